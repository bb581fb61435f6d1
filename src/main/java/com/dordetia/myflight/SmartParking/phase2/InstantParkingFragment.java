/*
 * Lets the user enter either a three-part credit card number or an eight-character number for the
 * OCTOPUS entry method, checks it, and searches for parking orders tied to that card. Results fill
 * a RecyclerView; tapping a row sends a second request with that row's pvNr and exit time and
 * opens InstantParkingChooseTimeActivity with the first detail returned. Two checkboxes form a
 * mutually exclusive pair through their change listeners, and validateContent checks whichever
 * input belongs to the checked one. The llSearchResult and llInstantIntroduction panels swap
 * visibility between input and results. When another screen returns success with either of two
 * request codes, onActivityResult simulates a search click so the list is reloaded.
 */
package com.dordetia.myflight.SmartParking.phase2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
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
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InstantDetailEntity;
import com.dordetia.myflight.Utils.object.InstantParkingEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.zhy.adapter.recyclerview.wrapper.BaseItemClickCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment hosted by MainActivity, whose loading dialog, popup and one-button dialog it uses;
 * every cast of getActivity() assumes that host.
 */
public class InstantParkingFragment extends _NewAbstractFragment {

    private IconFontTextView btnSearch;
    /**
     * Kept mutually exclusive by their listeners: exactly one of them is checked once either has
     * been set, and that one decides which input is validated and which entry method is sent.
     */
    private AppCompatCheckBox cbClassicPay, cbOctopus;
    /**
     * The credit card number is split into parts of 4, 2 and 4 characters, and the octopus number
     * is one field of 8.
     */
    private CustomEditText etCreditCardPartOne, etCreditCardPartTwo, etCreditCardPartThree, etOctopusNumber;

    private CustomTextView tvOctopusCardNumberRequired, tvCreditCardNumberRequired;
    private RecyclerView recyInstant;
    /**
     * Shows the orders from the first search; each row's click callback starts the detail request.
     */
    private InstantPayAdapter<InstantParkingEntity> mAdapter;
    private LinearLayout llSearchResult, llInstantIntroduction;
    private RelativeLayout rlClassicPayInput, rlOctopusInput, rlOct, rlCredit;
    private CustomTextView tvPaymentType, tvPaymentCardNumber, tvSelectYourParkingInformationTip;
    private IconFontTextView tvOctopusTip;
    private CustomTextView tvEditParkingInformation;
    /**
     * Backs the adapter; a successful search replaces it with the response's own list, and a
     * failed one clears whatever list it currently holds.
     */
    private List<InstantParkingEntity> list = new ArrayList<>();

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instant_parking_and_payment, container, false);
    }

    @Override
    protected void initView(View view) {
        btnSearch = (IconFontTextView) view.findViewById(R.id.btn_search_my_booking);
        cbClassicPay = (AppCompatCheckBox) view.findViewById(R.id.cb_android_pay_and_classic_pay);
        cbOctopus = (AppCompatCheckBox) view.findViewById(R.id.cb_octopus);
        etCreditCardPartOne = (CustomEditText) view.findViewById(R.id.et_credit_card_part_one);
        etCreditCardPartTwo = (CustomEditText) view.findViewById(R.id.et_credit_card_part_two);
        etCreditCardPartThree = (CustomEditText) view.findViewById(R.id.et_credit_card_part_three);
        etOctopusNumber = (CustomEditText) view.findViewById(R.id.et_octopus_number);
        tvOctopusCardNumberRequired = (CustomTextView) view.findViewById(R.id.tv_octopus_card_number_required);
        tvCreditCardNumberRequired = (CustomTextView) view.findViewById(R.id.tv_credit_card_number_required);

        llSearchResult = (LinearLayout) view.findViewById(R.id.ll_search_my_instant_parking);
        llInstantIntroduction =  (LinearLayout) view.findViewById(R.id.ll_parking_information);
        tvPaymentType = (CustomTextView) view.findViewById(R.id.tv_payment_type);
        tvPaymentCardNumber = (CustomTextView) view.findViewById(R.id.tv_payment_card_number);
        tvEditParkingInformation = (CustomTextView) view.findViewById(R.id.tv_edit_parking_information);
        rlClassicPayInput = (RelativeLayout) view.findViewById(R.id.rl_classic_pay_input);
        rlOctopusInput = (RelativeLayout) view.findViewById(R.id.rl_octopus_input);
        tvOctopusTip = (IconFontTextView) view.findViewById(R.id.iftv_octopus_info);
        tvSelectYourParkingInformationTip = (CustomTextView) view.findViewById(R.id.tv_select_your_parking_information_tip);

        rlCredit = (RelativeLayout) view.findViewById(R.id.rl_credit);
        rlOct = (RelativeLayout) view.findViewById(R.id.rl_octopus);
        // Tapping the whole row only checks the box, so the checkbox listener below does the panel
        // switching and unchecks the other option.
        rlCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbClassicPay.setChecked(true);
            }
        });
        // Same as the credit row: checking cbOctopus runs its listener, which unchecks
        // cbClassicPay and shows the octopus input.
        rlOct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbOctopus.setChecked(true);
            }
        });
        recyInstant = (RecyclerView) view.findViewById(R.id.recyclerview_choose_parking_information);
        recyInstant.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new InstantPayAdapter<>(getActivity(), R.layout.item_instant_pay, list);
        // Each entity already carries the entry method and card number stamped on it by the first
        // search, so a row click repeats them and adds the row's own pvNr and exit time.
        mAdapter.setCallback(new BaseItemClickCallback<InstantParkingEntity>() {
            @Override
            public void onItemClick(InstantParkingEntity entity) {
                if (entity != null) {
                    searchCardNumber(entity.getEntryMethod(), entity.getPaymentCardNum(), entity);
                }
            }
        });
        recyInstant.setAdapter(mAdapter);
        // Puts a fixed character and a space in front of the localized search label.
        btnSearch.setText("\ue831 " + mContext.getString(R.string.smart_parking_search));

        //Set View listener
        etCreditCardPartOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Moves focus on to the two-character part as soon as the first part reaches 4
                // characters, so the number can be typed without tapping between fields.
                if ((editable.length() == 4)) {
                    etCreditCardPartTwo.requestFocus();
                }
                // needShowError false never shows an error; here it only hides a required label
                // left over from an earlier failed search.
                validateContent(false);
            }
        });
        etCreditCardPartTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The middle part holds only 2 characters before focus moves to the last part.
                if ((editable.length() == 2)) {
                    etCreditCardPartThree.requestFocus();
                }
                validateContent(false);
            }
        });
        etCreditCardPartThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ((editable.length() == 4)) {
                    // With needShowError false this hides the credit card required label once all
                    // parts are filled; focus is not moved.
                    checkCreditCardNumberLength(false);
                }
                validateContent(false);
            }
        });
        etOctopusNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The octopus error label is hidden once the field holds more than one character;
                // a single character leaves it showing.
                if (editable.length() > 1 && tvOctopusCardNumberRequired.getVisibility() == View.VISIBLE) {
                    tvOctopusCardNumberRequired.setVisibility(View.GONE);
                }
                validateContent(false);
            }
        });
        cbClassicPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton button, boolean checked) {
                // Mirrors the state onto the other box; setChecked only fires a listener when the
                // state really changes, so the pair settles after one bounce. Example: unchecking
                // cbClassicPay checks cbOctopus, whose listener sets cbClassicPay false, which is
                // already its state, and stops.
                cbOctopus.setChecked(!checked);
                if (checked) {
                    rlClassicPayInput.setVisibility(View.VISIBLE);
                    rlOctopusInput.setVisibility(View.GONE);
                    validateContent(false);
                    etCreditCardPartOne.performClick();
                    // The octopus input is hidden now, so its error label would be stale.
                    tvOctopusCardNumberRequired.setVisibility(View.GONE);
                } else {
                    validateContent(false);
                }
            }
        });
        cbOctopus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Reverse of the credit card listener; a checked octopus box hides the credit card
                // input and shows the octopus one.
                cbClassicPay.setChecked(!checked);
                if (checked) {
                    rlClassicPayInput.setVisibility(View.GONE);
                    rlOctopusInput.setVisibility(View.VISIBLE);
                    validateContent(false);
                    etOctopusNumber.performClick();
                } else {
                    validateContent(false);
                }
            }
        });
        //Use RxJava to avoid double click quickly
        RxView.clicks(btnSearch)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Validation here shows errors and moves focus or opens a dialog; an
                        // invalid input stops the click before any request.
                        if (!validateContent(true)) {
                            return;
                        }

                        // Builds the card string the server expects. Example: parts "1234", "56",
                        // "7890" give "123456*7890"; for OCTOPUS the raw field text is sent.
                        searchCardNumber(cbOctopus.isChecked() ? "OCTOPUS" : "CREDIT_CARD",
                                (cbOctopus.isChecked() ? etOctopusNumber.getText().toString() :
                                        etCreditCardPartOne.getText().toString() + etCreditCardPartTwo.getText().toString() + "*" + etCreditCardPartThree.getText().toString()));
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // A 500 ms throttle keeps repeated taps from stacking popup windows.
        RxView.clicks(tvOctopusTip)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        ((MainActivity) getActivity()).showSparkingPopupWindow(tvOctopusTip, getString(R.string.smart_parking_about_octopus));
                    }
                });

        RxView.clicks(tvEditParkingInformation)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        // Goes back to the input panel while keeping the typed numbers, so the
                        // user can edit and search again.
                        resetUI(false);
                    }
                });
    }

    /**
     * Shows the input panel and hides the results; with isClearInput true it also empties every
     * field and selects credit card.
     */
    public void resetUI(boolean isClearInput) {
        llSearchResult.setVisibility(View.VISIBLE);
        llInstantIntroduction.setVisibility(View.GONE);
        if (isClearInput) {
            etOctopusNumber.setText("");
            etCreditCardPartOne.setText("");
            etCreditCardPartTwo.setText("");
            etCreditCardPartThree.setText("");
            etCreditCardPartOne.requestFocus();
            // Through the checkbox listener this also unchecks octopus and shows the credit card
            // input, if octopus was selected.
            cbClassicPay.setChecked(true);
            tvOctopusCardNumberRequired.setVisibility(View.GONE);
        }
    }

    /**
     * True while the results panel is visible, i.e. after a search has been shown and not yet
     * reset.
     */
    public boolean needReset() {
        return llInstantIntroduction.getVisibility() == View.VISIBLE;
    }

    /**
     * First lookup: fetches all orders for the card. The query is appended straight onto the host
     * and path constants, so the path constant must end where a query can begin.
     */
    private void searchCardNumber(String entryMethod, String cardNo) {
        String hostname = Environment.DOMAIN_API_SPARKING();
        String path = CoreData.API_POST_INSTANT_SEARCH_PAYMENT_CARD_ORDER;
        String lang = LocaleManger.getSparkingLanguage(mContext);
        ((MainActivity) getActivity()).showLoadingDialog();
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        service.INSTANT_PAYMENT_SEARCH_ORDER(hostname + path + "entryMethod=" + entryMethod + "&entryCard=" + cardNo + "&locale=" + lang).enqueue(new Callback<HttpResult<List<InstantParkingEntity>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<InstantParkingEntity>>> call, Response<HttpResult<List<InstantParkingEntity>>> response) {
                // Skips the response once the fragment is detached or notFinish() is false, so no
                // view or activity is touched.
                if (!notFinish() || !isAdded()) return;
                ((MainActivity) getActivity()).closeLoadingDialog();
                // Success needs a body, non-null data, a status whose code is 0, and a non-empty
                // list; anything else falls into the not-found branch below.
                if (response != null && response.body() != null && response.body().getData() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 0
                        && !response.body().getData().isEmpty()) {
                    list = response.body().getData();
                    if(list == null || list.isEmpty()) { list = new ArrayList<>();}
                    for(InstantParkingEntity p: list){
                        // Stamps each row with the entry method and card used, since the row click
                        // needs them for the detail request.
                        p.setEntryMethod(entryMethod);
                        p.setPaymentCardNum(cardNo);
                    }
                    // The label follows the checkbox state at response time, not the entryMethod
                    // argument, so switching options during the request changes the label.
                    tvPaymentType.setText(cbOctopus.isChecked() ? getString(R.string.smart_parking_octopus_card_number_new) : getString(R.string.smart_parking_credit_card_number_locale_new));
                    // Eight characters are shown unchanged; otherwise the first six digits are
                    // kept and the star at index 6 is skipped. Example: "123456*7890" becomes
                    // "1234 56** **** 7890".
                    tvPaymentCardNumber.setText((cardNo.length() == 8) ? cardNo : cardNo.substring(0, 4) + " " + cardNo.substring(4, 6) + "** **** " + cardNo.substring(7, cardNo.length()));
                    llSearchResult.setVisibility(View.GONE);
                    llInstantIntroduction.setVisibility(View.VISIBLE);
                    tvSelectYourParkingInformationTip.setText(R.string.smart_parking_select_your_parking_infomation);
                    mAdapter.updateData(list);
                } else {
                    // A not-found result still switches to the results panel, with an empty list
                    // and the not-found tip instead of the selection hint.
                    list.clear();
                    tvPaymentType.setText(cbOctopus.isChecked() ? getString(R.string.smart_parking_octopus_card_number_new) : getString(R.string.smart_parking_credit_card_number_locale_new));
                    tvPaymentCardNumber.setText((cardNo.length() == 8) ? cardNo : cardNo.substring(0, 4) + " " + cardNo.substring(4, 6) + "** **** " + cardNo.substring(7, cardNo.length()));
                    llSearchResult.setVisibility(View.GONE);
                    llInstantIntroduction.setVisibility(View.VISIBLE);
                    tvSelectYourParkingInformationTip.setVisibility(View.VISIBLE);
                    tvSelectYourParkingInformationTip.setText(R.string.smart_parking_not_found);
                    mAdapter.updateData(list);
                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<InstantParkingEntity>>> call, Throwable t) {
                if (!notFinish() || !isAdded()) return;
                ((MainActivity) getActivity()).closeLoadingDialog();
                t.printStackTrace();
                ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
            }
        });
    }

    /**
     * Second lookup, for one chosen order: adds pvNr and a digits-only exit time to the same query
     * as the first search.
     */
    private void searchCardNumber(String entryMethod, String cardNo, InstantParkingEntity entity) {
        StringBuilder path = new StringBuilder()
                .append(Environment.DOMAIN_API_SPARKING())
                .append(CoreData.API_POST_INSTANT_SEARCH_PAYMENT_CARD_ORDER)
                .append("entryMethod=").append(entryMethod)
                .append("&entryCard=").append(cardNo)
                .append("&locale=").append(LocaleManger.getSparkingLanguage(mContext));
        if(entity != null) {
            // Only added when an entity is given; the row callback always passes a non-null
            // entity.
            path.append("&pvNr=").append(entity.getPvNr())
                    .append("&scheduleExitTime=");
            // keep only the digits of the timestamp
            for(int i = 0; i < entity.getTimestamp().length(); i++) {
                // Drops every non-digit character from the timestamp. Example: "12:30" is sent as
                // "1230".
                char c = entity.getTimestamp().charAt(i);
                if(c >= '0' && c <= '9') {
                    path.append(c);
                }
            }
        }
        ((MainActivity) getActivity()).showLoadingDialog();
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        service.INSTANT_PAYMENT_SELECT_ORDER(path.toString()).enqueue(new Callback<HttpResult<List<InstantDetailEntity>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<InstantDetailEntity>>> call, final Response<HttpResult<List<InstantDetailEntity>>> response) {
                if (!notFinish() || !isAdded()) return;
                ((MainActivity) getActivity()).closeLoadingDialog();
                // Needs isSuccess() and at least one detail; only the first detail is used.
                if (response != null && response.body() != null && response.body().isSuccess() && response.body().getData() != null && !response.body().getData().isEmpty()) {
                    // The detail gets the card and method of the row so the next screen can use
                    // them.
                    response.body().getData().get(0).setPaymentCardNum(cardNo);
                    response.body().getData().get(0).setEntryMethod(entryMethod);
                    // Started from this fragment so its result reaches onActivityResult below.
                    InstantParkingChooseTimeActivity.toHere(InstantParkingFragment.this, response.body().getData().get(0));
                } else if (response != null && response.body() != null && response.body().getStatus() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                    ((MainActivity) getActivity()).showNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.smart_parking_continue), null, true);
                } else {
                    ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_booking_not_found_please_try_again), getString(R.string.smart_parking_continue), null, true);
                }
            }

            // A transport failure shows the connection tip rather than not-found.
            @Override
            public void onFailure(Call<HttpResult<List<InstantDetailEntity>>> call, Throwable t) {
                if (!notFinish() || !isAdded()) return;
                ((MainActivity) getActivity()).closeLoadingDialog();
                t.printStackTrace();
                ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
            }
        });
    }

    /**
     * Valid only when the three parts total 10 characters (4 + 2 + 4); the characters themselves
     * are not checked. With needShowError, focus goes to the first part whose length is wrong.
     */
    private boolean checkCreditCardNumberLength(boolean needShowError) {
        boolean isValidate = (etCreditCardPartOne.getText().toString() +
                etCreditCardPartTwo.getText().toString() +
                etCreditCardPartThree.getText().toString()).length() == 10;
        tvCreditCardNumberRequired.setVisibility(!isValidate && needShowError ? View.VISIBLE : View.GONE);
        if (needShowError && !isValidate) {
            // Checked in field order, so the earliest short part gets focus even if later parts
            // are short too.
            if (etCreditCardPartOne.getText().length() != 4) {
                etCreditCardPartOne.requestFocus();
            } else if (etCreditCardPartTwo.getText().length() != 2) {
                etCreditCardPartTwo.requestFocus();
            } else if (etCreditCardPartThree.getText().length() != 4) {
                etCreditCardPartThree.requestFocus();
            }
        }
        return isValidate;
    }

    /**
     * Dispatches on the checked box. Octopus is valid only at exactly 8 characters; when errors
     * are requested an invalid value shows the label and a dialog whose button closes it and
     * focuses the field.
     */
    private boolean validateContent(boolean needShowError) {
        if (cbClassicPay.isChecked()) {
            return checkCreditCardNumberLength(needShowError);
        } else {
            boolean isValidate = !etOctopusNumber.getText().toString().isEmpty() && etOctopusNumber.getText().toString().length() == 8;
            tvOctopusCardNumberRequired.setVisibility(!isValidate && needShowError ? View.VISIBLE : View.GONE);
            // Passing false as the last argument makes this dialog different from the failure
            // dialogs, which pass true; its button listener closes the dialog itself.
            if (needShowError && !isValidate) {
                ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_about_octopus), getString(R.string.smart_parking_continue), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) getActivity()).closeDialog();
                        etOctopusNumber.requestFocus();
                    }
                }, false);
            }
            return isValidate;
        }
    }

    /**
     * Both request codes are handled the same way: only RESULT_OK with non-null data, a success
     * flag true and a timeout flag false triggers a refresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == CoreData.GET_INSTANT_TIME_RESULT) {
                boolean isTimeout = data.getBooleanExtra("timeout", false);
                boolean isSuccess = data.getBooleanExtra("success", false);
                if (!isTimeout && isSuccess) {
                    // performClick goes through the RxView stream, so the one-second throttle and
                    // validation apply and the search repeats with the current inputs.
                    btnSearch.performClick();
                }
            } else if (CoreData.GET_INSTANT_PAY_RESULT == requestCode) {
                boolean isTimeout = data.getBooleanExtra("timeout", false);
                boolean isSuccess = data.getBooleanExtra("success", false);
                if (!isTimeout && isSuccess) {
                    btnSearch.performClick();
                }
            }
        }
    }

    @Override
    protected int setTopToolBar() {
        // Picks the back-style top bar for this screen.
        return CoreData.TOP_BAR_INSTANT_PAY_BACK;
    }

    @Override
    protected int setShowBottomBarIndex() {
        // Marks the bottom bar entry at index 1 as the current one.
        return 1;
    }
}
