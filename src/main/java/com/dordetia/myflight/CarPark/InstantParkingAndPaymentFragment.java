/*
 * Looks up instant car-park payment records by the card used at entry. The search panel takes
 * either a 10-character credit card key split over three fields (4, 2 and 4 characters) or an
 * 8-character Octopus number, and two checkboxes choose between them as if they were radio
 * buttons. The throttled Search button runs validateContent(true) and, if that passes, calls
 * searchCardNumber with pvNr -1; the result replaces the search panel with a list of matching
 * records. Tapping a record calls searchCardNumber again with that record's pvNr; if the record
 * has a fee list, the server time is fetched and InstantParkingInfomationFragment opens. The text
 * watchers and checkbox listeners call validateContent(false) after each change, and resetUI
 * returns to the search panel.
 */
package com.dordetia.myflight.CarPark;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.adapter.InstantPayAdapter;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InstantParkingEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.zhy.adapter.recyclerview.wrapper.BaseItemClickCallback;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every dialog, popup, loading indicator and navigation call casts getActivity() to MainActivity,
 * so those paths need the fragment to be attached to a MainActivity.
 */
public class InstantParkingAndPaymentFragment extends _NewAbstractFragment {

    private IconFontTextView btn_search_my_booking,tvOctopusTip;
    private LinearLayout ll_search_my_instant_parking,ll_parking_information;
    private AppCompatCheckBox cb_android_pay_and_classic_pay,cb_octopus;
    private RelativeLayout rl_classic_pay_input,rl_octopus_input,rl_credit,rl_oct;
    private AppCompatEditText et_credit_card_part_one,et_credit_card_part_two,et_credit_card_part_three,et_octopus_number;
    private AppCompatTextView tv_payment_type,tv_payment_card_number,tv_edit_parking_information;
    private RecyclerView recyclerview_choose_parking_information;
    private CustomTextView tv_select_your_parking_information_tip;
    private AppCompatTextView tv_octopus_card_number_required,tv_credit_card_number_required;
    /**
     * Holds the data for the record list. The adapter is built on this instance, and
     * searchCardNumber later clears it or replaces the reference with response data, then passes
     * the current list to mAdapter.updateData.
     */
    private List<InstantParkingEntity> list = new ArrayList<>();
    private InstantPayAdapter<InstantParkingEntity> mAdapter;


    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instant_parking_and_payment, container, false);
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOP_BAR_INSTANT_PAY_BACK;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    protected void initView(View view) {
        btn_search_my_booking = (IconFontTextView) view.findViewById(R.id.btn_search_my_booking);
        cb_android_pay_and_classic_pay = (AppCompatCheckBox) view.findViewById(R.id.cb_android_pay_and_classic_pay);
        cb_octopus = (AppCompatCheckBox) view.findViewById(R.id.cb_octopus);
        et_credit_card_part_one = (AppCompatEditText) view.findViewById(R.id.et_credit_card_part_one);
        et_credit_card_part_two = (AppCompatEditText) view.findViewById(R.id.et_credit_card_part_two);
        et_credit_card_part_three = (AppCompatEditText) view.findViewById(R.id.et_credit_card_part_three);
        et_octopus_number = (AppCompatEditText) view.findViewById(R.id.et_octopus_number);
        tv_octopus_card_number_required = (AppCompatTextView) view.findViewById(R.id.tv_octopus_card_number_required);
        tv_credit_card_number_required = (AppCompatTextView) view.findViewById(R.id.tv_credit_card_number_required);
        ll_search_my_instant_parking = (LinearLayout) view.findViewById(R.id.ll_search_my_instant_parking);
        ll_parking_information = (LinearLayout) view.findViewById(R.id.ll_parking_information);
        tv_payment_type = (AppCompatTextView) view.findViewById(R.id.tv_payment_type);
        tv_payment_card_number = (AppCompatTextView) view.findViewById(R.id.tv_payment_card_number);
        tv_edit_parking_information = (AppCompatTextView) view.findViewById(R.id.tv_edit_parking_information);
        rl_classic_pay_input = (RelativeLayout) view.findViewById(R.id.rl_classic_pay_input);
        rl_octopus_input = (RelativeLayout) view.findViewById(R.id.rl_octopus_input);
        tvOctopusTip = (IconFontTextView) view.findViewById(R.id.iftv_octopus_info);
        tv_select_your_parking_information_tip = (CustomTextView) view.findViewById(R.id.tv_select_your_parking_information_tip);
        rl_credit=(RelativeLayout) view.findViewById(R.id.rl_credit);
        rl_oct=(RelativeLayout) view.findViewById(R.id.rl_octopus);


        // Tapping the whole credit-card row only checks its box; it is unchecked only through the
        // Octopus box's listener.
        rl_credit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_android_pay_and_classic_pay.setChecked(true);
            }
        });

        rl_oct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cb_octopus.setChecked(true);
            }
        });

        recyclerview_choose_parking_information = (RecyclerView)view.findViewById(R.id.recyclerview_choose_parking_information);
        recyclerview_choose_parking_information.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new InstantPayAdapter<>(getActivity(),R.layout.item_instant_pay,list);
        // A tap queries the server again for one record. The entity carries the entry method and
        // card number stamped on it by the previous search, plus its own pvNr, which is not -1, so
        // searchCardNumber takes the detail branch instead of the list branch.
        mAdapter.setCallback(new BaseItemClickCallback<InstantParkingEntity>() {
            @Override
            public void onItemClick(InstantParkingEntity instantParkingEntity) {
                if(instantParkingEntity != null){
                    searchCardNumber(instantParkingEntity.getEntryMethod(),instantParkingEntity.getPaymentCardNum(),instantParkingEntity.getPvNr());
                }
            }
        });
        recyclerview_choose_parking_information.setAdapter(mAdapter);

        btn_search_my_booking.setText("\ue831 Search");

        et_credit_card_part_one.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Focus moves on once the first group has its 4 characters. validateContent(false)
                // never shows an error label; it can only hide one that an earlier Search showed.
                if (s.length() == 4)
                    et_credit_card_part_two.requestFocus();
                validateContent(false);
            }
        });
        et_credit_card_part_two.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The middle group holds 2 characters, so focus moves on at length 2, matching the
                // 4-2-4 split that checkCreditCardNumberLength checks.
                if (s.length() == 2)
                    et_credit_card_part_three.requestFocus();
                validateContent(false);
            }
        });

        et_credit_card_part_three.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The last group has no field after it, so at 4 characters the quiet length check
                // runs instead of a focus change, which at most hides the error label.
                if (s.length() == 4)
                    checkCreditCardNumberLength(false);
                validateContent(false);
            }
        });


        et_octopus_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the Octopus error once at least 2 characters are typed, before the 8 that
                // validateContent requires.
                if (s.length() > 1)
                    if (tv_octopus_card_number_required.getVisibility() == View.VISIBLE)
                        tv_octopus_card_number_required.setVisibility(View.GONE);
                validateContent(false);
            }
        });
        // Setting the other box to the opposite state fires that box's listener, which sets this
        // box to the value it already holds. CompoundButton only notifies on a real state change,
        // so the exchange stops after one round. For example, checking credit card unchecks
        // Octopus, whose listener then calls setChecked(true) here, which does nothing.
        cb_android_pay_and_classic_pay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                cb_octopus.setChecked(!b);
                if (b){
                    rl_classic_pay_input.setVisibility(View.VISIBLE);
                    rl_octopus_input.setVisibility(View.GONE);
                    validateContent(false);
                    et_credit_card_part_one.performClick();
                    tv_octopus_card_number_required.setVisibility(View.GONE);
                }else{
                    validateContent(false);
                }

            }
        });
        cb_octopus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                cb_android_pay_and_classic_pay.setChecked(!b);
                if (b){
                    rl_classic_pay_input.setVisibility(View.GONE);
                    rl_octopus_input.setVisibility(View.VISIBLE);
                    validateContent(false);
                    et_octopus_number.performClick();
                }else{
                    validateContent(false);
                }
            }
        });

        // throttleFirst passes the first click and drops any further clicks in the next second, so
        // a quick double tap starts only one search.
        RxView.clicks(btn_search_my_booking).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {

                if (validateContent(true)) {

                    // Builds the card key that is sent. For a credit card it is part one + part
                    // two + "*" + part three, so "1234", "56" and "7890" give "123456*7890" (11
                    // characters), which the result display later splits around the asterisk. pvNr
                    // -1 asks for the record list.
                    searchCardNumber(cb_octopus.isChecked() ? "OCTOPUS" : "CREDIT_CARD", cb_octopus.isChecked() ? et_octopus_number.getText().toString() : et_credit_card_part_one.getText().toString() + et_credit_card_part_two.getText().toString() +"*"+ et_credit_card_part_three.getText().toString(),-1);
                }

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        // Shows the Octopus explanation in a popup anchored to the info icon, at most once per 500
        // ms.
        RxView.clicks(tvOctopusTip).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                ((MainActivity) getActivity()).showPopupWindow(tvOctopusTip, getString(R.string.smart_parking_about_octopus));
            }
        });

        RxView.clicks(tv_edit_parking_information).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // Returns to the search panel but keeps the typed number and the chosen payment
                // type, so the user can change them and search again.
                resetUI(false);
            }
        });


    }

    /**
     * Hides the result panel and shows the search panel. When isClear is true, it also empties all
     * four inputs, focuses the first credit-card group and leaves the credit-card box checked.
     */
    public void resetUI(boolean isClear){
        ll_search_my_instant_parking.setVisibility(View.VISIBLE);
        ll_parking_information.setVisibility(View.GONE);
        if (isClear){
            et_octopus_number.setText("");
            et_credit_card_part_one.setText("");
            et_credit_card_part_two.setText("");
            et_credit_card_part_three.setText("");
            et_credit_card_part_one.requestFocus();
            cb_android_pay_and_classic_pay.setChecked(true);
            tv_octopus_card_number_required.setVisibility(View.GONE);
        }
    }

    /**
     * True while the result panel is showing, that is, after a search has shown results and before
     * resetUI switches back.
     */
    public boolean needReset(){
        return  ll_parking_information.getVisibility() == View.VISIBLE;

    }

    /**
     * Works in two modes chosen by pvNr. With -1 it fetches every record for the card and lists
     * them. With any other value it fetches that record and, if the record has fees, opens the
     * detail fragment. The pvNr parameter is left out of the query string when pvNr is -1.
     */
    private void searchCardNumber(String entryMethod,String cardNo, int pvNr){
        String url = CoreData.SPARKING_URL + CoreData.API_POST_INSTANT_SEARCH_PAYMENT_CARD_ORDER + "entryMethod=" + entryMethod + "&entryCard=" + cardNo+ (pvNr != -1 ? "&pvNr="+pvNr : "");
        ((MainActivity) getActivity()).showLoadingDialog();

        ApiClient.getClient().create(ApiInterface.class).INSTANT_PAYMENT_SEARCH_ORDER(url).enqueue(new Callback<HttpResult<List<InstantParkingEntity>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<InstantParkingEntity>>> call, Response<HttpResult<List<InstantParkingEntity>>> response) {

                // The response can arrive after the user has left the screen. Returning early here
                // keeps the code from touching views or getActivity() once the fragment is no
                // longer added.
                if (!notFinish() || !isAdded()){
                    return;
                }

                ((MainActivity) getActivity()).closeLoadingDialog();
                // A missing body, data list or status, a non-zero status code and an empty list
                // are all handled alike: the result panel shows a not-found tip above an empty
                // list.
                if (response == null || response.body() == null || response.body().getData() == null  || response.body().getStatus() == null || response.body().getStatus().getCode() != 0 || response.body().getData().isEmpty()){
                    list.clear();
                    tv_payment_type.setText(cb_octopus.isChecked() ? getString(R.string.smart_parking_octopus_card_number_new) : getString(R.string.smart_parking_credit_card_number_locale_new));
                    // An 8-character Octopus number is shown as it is. The credit-card key is cut
                    // around the asterisk at index 6, so "123456*7890" becomes "1234 56** ****
                    // 7890".
                    tv_payment_card_number.setText(cardNo.length()==8?cardNo:cardNo.substring(0,4)+" "+ cardNo.substring(4,6)+"** **** " +cardNo.substring(7,cardNo.length()));
                    ll_search_my_instant_parking.setVisibility(View.GONE);
                    ll_parking_information.setVisibility(View.VISIBLE);
                    tv_select_your_parking_information_tip.setVisibility(View.VISIBLE);
                    tv_select_your_parking_information_tip.setText(R.string.smart_parking_not_found);
                    mAdapter.updateData(list);
                }else{

                    // The response list replaces the field reference, and the adapter receives it
                    // through updateData in the list branch.
                    list = response.body().getData();

                    if (list == null || list.isEmpty()){
                        list = new ArrayList<>();
                    }else{
                        // Each record gets the method and card of this search, so a later tap on
                        // it repeats the query with the same values.
                        for (InstantParkingEntity in : list){
                            in.setEntryMethod(entryMethod);
                            in.setPaymentCardNum(cardNo);
                        }
                    }

                    if (pvNr != -1) {//选中了parking infomation，需要进入下一页
                        // Only the first returned record is checked. A missing or empty fee list
                        // leads to a not-found dialog whose OK button returns to the search panel
                        // with the inputs kept.
                        if (list.get(0).getFeeList() != null && !list.get(0).getFeeList().isEmpty()){
                            // The server time is fetched before navigating and passed with the
                            // record to the detail fragment. A missing or empty time is treated as
                            // a connection failure, and the user stays on this screen.
                            ApiClient.getClient().create(ApiInterface.class).GET_SERVER_SYSTYEM_TIME(CoreData.SPARKING_URL + CoreData.API_GET_JAVA_SYSTEM_TIME).enqueue(new Callback<HttpResult<String>>() {
                                @Override
                                public void onResponse(Call<HttpResult<String>> call, Response<HttpResult<String>> response) {
                                    if (response.body() == null || response.body().getData() == null || TextUtils.isEmpty(response.body().getData())){
                                        if (!notFinish() || !isAdded()){
                                            return;
                                        }
                                        ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                ((MainActivity) getActivity()).closeDialog();
                                            }
                                        }, true);

                                        return;
                                    }

                                    if (!notFinish() || !isAdded()){
                                        return;
                                    }
                                    ((MainActivity) getActivity()).closeLoadingDialog();
                                    // The analytics event is logged only on this success path,
                                    // just before the detail fragment is added.
                                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_RESERVE_NOW);
                                    ((MainActivity) getActivity()).addFragment(InstantParkingInfomationFragment.newInstance(list.get(0),response.body().getData()));
                                }

                                @Override
                                public void onFailure(Call<HttpResult<String>> call, Throwable t) {
                                    if (!notFinish() || !isAdded()){
                                        return;
                                    }
                                    ((MainActivity) getActivity()).closeLoadingDialog();
                                    t.printStackTrace();
                                    ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ((MainActivity) getActivity()).closeDialog();
                                        }
                                    }, true);
                                }
                            });

                        }else{
                            ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_booking_not_found_please_try_again), getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    resetUI(false);
                                }
                            }, true);
                        }
                    } else {//选择内容中。
                        // Does the same panel swap as the not-found case, but sets the selection
                        // prompt text and gives the stamped records to the adapter.
                        tv_payment_type.setText(cb_octopus.isChecked() ? getString(R.string.smart_parking_octopus_card_number_new) : getString(R.string.smart_parking_credit_card_number_locale_new));
                        tv_payment_card_number.setText(cardNo.length()==8?cardNo:cardNo.substring(0,4)+" "+ cardNo.substring(4,6)+"** **** " +cardNo.substring(7,cardNo.length()));
                        ll_search_my_instant_parking.setVisibility(View.GONE);
                        ll_parking_information.setVisibility(View.VISIBLE);
                        tv_select_your_parking_information_tip.setText(R.string.smart_parking_select_your_parking_infomation);
                        mAdapter.updateData(list);
                    }
                }

            }

            @Override
            public void onFailure(Call<HttpResult<List<InstantParkingEntity>>> call, Throwable t) {
                // On a network failure the panels stay as they were; the loading indicator closes
                // and a one-button connection dialog appears.
                if (!notFinish() || !isAdded()){
                    return;
                }
                ((MainActivity) getActivity()).closeLoadingDialog();
                t.printStackTrace();
                ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
            }
        });
    }


    /**
     * Passes when the three groups together hold exactly 10 characters, as 4 + 2 + 4 do. When
     * showMsg is true and the length is wrong, it shows the required label and focuses the first
     * group whose length differs from 4, 2 and 4 in that order. When showMsg is false, the label
     * ends up hidden either way.
     */
    private boolean checkCreditCardNumberLength(boolean showMsg) {
        boolean isOK = new StringBuilder().append(et_credit_card_part_one.getText().toString()).append(et_credit_card_part_two.getText().toString())
                .append(et_credit_card_part_three.getText().toString()).toString().length() == 10 ? true : false;
        tv_credit_card_number_required.setVisibility(isOK ? View.GONE : (showMsg?View.VISIBLE:View.GONE));
        if (showMsg && !isOK){
            if (et_credit_card_part_one.getText().length() != 4){
                et_credit_card_part_one.requestFocus();
            }else if (et_credit_card_part_two.getText().length() != 2){
                et_credit_card_part_two.requestFocus();
            }else if (et_credit_card_part_three.getText().length() != 4){
                et_credit_card_part_three.requestFocus();
            }
        }
        return isOK;

    }

    /**
     * The credit-card box decides which check runs: checked means the 10-character card check,
     * unchecked means the Octopus number must be exactly 8 characters. With showMsg true, from
     * Search, a failure shows the error label, and for Octopus also a dialog that focuses the
     * field again when it is closed. With showMsg false, from the watchers and listeners, labels
     * are only hidden.
     */
    private boolean validateContent(boolean showMsg) {
        boolean isOK;
        if (cb_android_pay_and_classic_pay.isChecked()) {
            isOK = checkCreditCardNumberLength(showMsg);
        } else {
            isOK = !et_octopus_number.getText().toString().isEmpty() && et_octopus_number.getText().toString().length() == 8;
            tv_octopus_card_number_required.setVisibility(isOK ? View.GONE :( showMsg?View.VISIBLE:View.GONE) );
            if (showMsg && !isOK){

                ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_about_octopus), getString(R.string.smart_parking_continue), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).closeDialog();
                        // Focus goes back to the Octopus field only after the dialog has closed.
                        et_octopus_number.requestFocus();
                    }
                }, false);
            }
        }
        return isOK;
    }
}
