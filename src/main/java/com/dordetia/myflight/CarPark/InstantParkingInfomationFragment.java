/*
 * Shows an instant car-park payment screen. The entity and time passed through newInstance fill in
 * the plate, location, entry date and time, and a list of fee intervals, while a countdown limits
 * how long the user may stay. Picking a fee, typing an email and ticking the rule icon each call
 * check(), which only swaps the payment button's background between its enabled and disabled
 * drawables. A button click checks the same inputs again, plus the email format, and then
 * genPayment() posts the request and passes the result to PaymentActivity. When that activity
 * returns, onActivityResult either restarts the countdown with the time it reports or leaves the
 * screen.
 */
package com.dordetia.myflight.CarPark;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.PaymentActivity;
import com.dordetia.myflight.SmartParking.SmartParkingClickSpan;
import com.dordetia.myflight.SmartParking.adapter.InstantPayTimeListAdapter;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InstantParkingEntity;
import com.dordetia.myflight.Utils.object.InstantPaymentEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lcodecore.extextview.RemainTimeOutTextView;
import com.zhy.adapter.recyclerview.wrapper.BaseItemClickCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Depends on the host activity being a MainActivity: every dialog, loading indicator and exit goes
 * through a cast of getActivity().
 */
public class InstantParkingInfomationFragment extends _NewAbstractFragment {
    private InstantParkingEntity mInfo;
    private String hkTime;
    private RemainTimeOutTextView tvRemain;
    private CustomTextView tv_hk_time;
    /**
     * Fee row currently selected in the list. It stays null until the first tap, and it gates both
     * check() and the payment click.
     */
    private InstantParkingEntity.InstantFee fee;
    private AppCompatButton btnPayment;
    private AppCompatEditText etEmail;
    private RecyclerView recList;
    /**
     * Payment data from the last usable genPayment response, handed on to PaymentActivity.
     */
    private InstantPaymentEntity mPayment;
    private InstantPayTimeListAdapter<InstantParkingEntity.InstantFee> mAdapter;
    /**
     * Read only in onResume, where true makes the activity remove this screen. While it is false,
     * resuming leaves the screen in place.
     */
    private boolean needTo = false;
    private IconFontTextView tvRule;

    /**
     * Both argument keys must match the ones read in initView, and the entity is stored as a
     * Parcelable.
     */
    public static InstantParkingInfomationFragment newInstance(@NonNull InstantParkingEntity entity, String hkTime) {
        InstantParkingInfomationFragment fragment = new InstantParkingInfomationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("info", entity);
        bundle.putString("hktime", hkTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instant_exit_time_confirm, container, false);
    }

    @Override
    protected void initView(View view) {
        mInfo = getArguments().getParcelable("info");
        hkTime = getArguments().getString("hktime");
        tvRemain = view.findViewById(R.id.tv_remain_confirm_time);
        tv_hk_time = view.findViewById(R.id.tv_hk_time);

        // Replaces the raw argument with its display form. The HKT suffix below is added only when
        // the converted value is non-empty.
        hkTime = DateUtils.convertToSmartParkTime(hkTime, getContext());

        tv_hk_time.setText(!TextUtils.isEmpty(hkTime) ? hkTime + getResources().getString(R.string.smart_parking_hkt) : "");
        btnPayment = view.findViewById(R.id.btn_payment_method);
        tvRule = view.findViewById(R.id.iftv_rule_one);
        recList = view.findViewById(R.id.recycler_exit_time_list);
        etEmail = view.findViewById(R.id.et_email);

        recList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter draws the entity's fee list, and the callback below changes the checked flag
        // on those same items before calling notifyDataSetChanged.
        mAdapter = new InstantPayTimeListAdapter<>(getActivity(), R.layout.item_instant_payment_time, mInfo.getFeeList());
        mAdapter.setCallback(new BaseItemClickCallback<InstantParkingEntity.InstantFee>() {
            @Override
            public void onItemClick(InstantParkingEntity.InstantFee item) {
                recList.stopNestedScroll();
                // Keeps a single selection by unchecking the previous fee before checking the new
                // one. Tapping the same row again unchecks and then rechecks that same object, so
                // it stays selected.
                if (fee == null) {
                    fee = item;
                    fee.setChecked(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    fee.setChecked(false);
                    fee = item;
                    fee.setChecked(true);
                    mAdapter.notifyDataSetChanged();
                }
                check();
            }
        });
        recList.setAdapter(mAdapter);
        CustomTextView tvRuleIntroduction = view.findViewById(R.id.tv_rule);

        String ruleTextOne = getString(R.string.smart_parking_confirm_booking_rule_one);

        String termsText = getString(R.string.setting_term_conditions);
        String privacyText = getString(R.string.smart_parking_privacy);

        // The two link texts fill the format's placeholders, and the lookups below find where each
        // one landed so the spans cover exactly that text. If either text is missing from the
        // result, indexOf returns -1 and setSpan gets a negative start.
        ruleTextOne = String.format(Locale.getDefault(), ruleTextOne, termsText, privacyText);

        int aIdx = ruleTextOne.indexOf(termsText);
        int bIdx = ruleTextOne.indexOf(privacyText);

        AppCompatButton btnName = view.findViewById(R.id.btn_vehicle_lisence_number);
        btnName.setText(!TextUtils.isEmpty(mInfo.getCarPlateNo()) ? mInfo.getCarPlateNo() : "");

        if (!TextUtils.isEmpty(mInfo.getEntryTime())) {
            // Needs an entry time of at least 10 characters. It shows characters 8 and 9, then a
            // colon, then everything from index 10, so a 12-character value abcdefgh1234 is shown
            // as 12:34.
            String time = mInfo.getEntryTime().substring(8, 10);
            time += ":" + mInfo.getEntryTime().substring(10, mInfo.getEntryTime().length());
            CustomTextView tvDate = view.findViewById(R.id.tv_entry_date);
            tvDate.setText(DateUtils.getDateInDDMMMYYY(mInfo.getEntryTime(), mContext));
            CustomTextView tvTime = view.findViewById(R.id.tv_entry_time);
            tvTime.setText(time);
        }

        CustomTextView tvLocation = view.findViewById(R.id.tv_parking_location_name);
        tvLocation.setText(!TextUtils.isEmpty(mInfo.getParkingName()) ? mInfo.getParkingName() : "");
        // throttleFirst drops further taps within 200 ms, so one tap toggles the rule only once.
        RxView.clicks(tvRule).
                throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                // toggles the check mark icon glyph; empty text means unchecked
                tvRule.setText(tvRule.getText().toString().isEmpty() ? "\ue828" : "");
                check();
            }
        });

        SpannableString ss = new SpannableString(ruleTextOne);

        ss.setSpan(new SmartParkingClickSpan(termsText, getActivity(), false), aIdx, aIdx + termsText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new SmartParkingClickSpan(privacyText, getActivity(), false), bIdx, bIdx + privacyText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvRuleIntroduction.setText(ss);
        // Without a LinkMovementMethod the click spans would not receive taps.
        tvRuleIntroduction.setMovementMethod(new LinkMovementMethod());

        tvRemain.setOtherText();
        // Starts the countdown at 10 * 60 = 600. The first listener of the timeout dialog restarts
        // it with the same value.
        tvRemain.setPassTime(10 * 60, true);
        tvRemain.setCallback(new RemainTimeOutTextView.RemainTimeCallback() {
            @Override
            public void onTimeOut() {
                // Shows the timeout dialog only while the fragment is attached and visible. It
                // first closes any loading dialog, for example one still open for a pending
                // payment request.
                if (notFinish() && isAdded() && getUserVisibleHint()) {
                    ((MainActivity) getActivity()).closeLoadingDialog();

                    ((MainActivity) getActivity()).showNewTwoBtnDialog(getString(R.string.smart_parking_the_booking_reservation_time_is_over_new),
                            getString(R.string.cancel), getString(R.string.smart_parking_continue),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((MainActivity) getActivity()).closeDialog();
                                    tvRemain.setPassTime(10 * 60, true);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timeOutHandle();
                                }
                            }, false, true);
                }
            }
        });

        // Debounced on the main thread, so check() runs once the user has paused typing for 200 ms
        // rather than on every keystroke.
        RxTextView.textChanges(etEmail).debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull CharSequence charSequence) throws Exception {
                check();
            }
        });

        RxView.clicks(btnPayment).
                throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                // The tests run in a fixed order and stop at the first failure: fee, empty email,
                // email format, rule tick. genPayment() is called only when all of them pass, and
                // it depends on fee being non-null.
                if (fee == null) {
                    ((MainActivity) getActivity()).showNewOneBtnDialog(getResources().getString(R.string.smart_parking_please_select_exit_date_and_time_new), getString(R.string.smart_parking_continue), null, true);
                } else if (etEmail.getText().toString().isEmpty()) {
                    ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_enter_email), getString(R.string.smart_parking_continue), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) getActivity()).closeDialog();
                            etEmail.requestFocus();
                        }
                    }, true);
                } else if (!StringUtils.isEmail(etEmail.getText().toString())) {
                    ((MainActivity) getActivity()).showNewOneBtnDialog(getString(R.string.smart_parking_enter_a_valid_email_address), getString(R.string.smart_parking_continue), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) getActivity()).closeDialog();
                            etEmail.requestFocus();
                        }
                    }, true);
                } else if (tvRule.getText().toString().isEmpty()) {
                    ((MainActivity) getActivity()).showNewOneBtnDialog(getResources().getString(R.string.smart_parking_alert_rule_one_and_rule_one), getString(R.string.smart_parking_continue), null, true);
                } else {
                    genPayment();
                }
            }
        });
    }

    /**
     * Changes only the button's background, and the button stays clickable, so the click handler
     * repeats these tests. The email format is not tested here, so a non-empty but invalid address
     * still shows the enabled drawable.
     */
    private synchronized void check() {
        if (notFinish() && isAdded()) {
            if (fee == null) {
                ViewCompat.setBackground(btnPayment, getResources().getDrawable(R.drawable.payment_method_unenable));
            } else if (etEmail.getText().toString().isEmpty()) {
                ViewCompat.setBackground(btnPayment, getResources().getDrawable(R.drawable.payment_method_unenable));
            } else if (tvRule.getText().toString().isEmpty()) {
                ViewCompat.setBackground(btnPayment, getResources().getDrawable(R.drawable.payment_method_unenable));
            } else {
                ViewCompat.setBackground(btnPayment, getResources().getDrawable(R.drawable.payment_method_enable));
            }
        }
    }


    /**
     * Only reached after the click handler has confirmed that fee is set. The query is built by
     * plain concatenation, with the email URL-encoded before it is appended.
     */
    private void genPayment() {
        ((MainActivity) getActivity()).showLoadingDialog();

        // The parameters are appended after the base URL and endpoint path in the order
        // entryMethod, entryCard, pvNr, interval, email. Only the email is encoded.
        String url = CoreData.SPARKING_URL + CoreData.API_POST_INSTANT_PAYMENT +
                "entryMethod=" + mInfo.getEntryMethod() +
                "&entryCard=" + mInfo.getPaymentCardNum() + "&pvNr=" + mInfo.getPvNr() +
                "&interval=" + fee.getInterval() + "&email=" + Uri.encode(etEmail.getText().toString());

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // The call runs asynchronously, and its callback can arrive after the fragment has gone.
        // The notFinish and isAdded guards prevent touching the activity in that case.
        apiInterface.INSTANT_PAYMENT_PAYMENT(url).enqueue(new Callback<HttpResult<InstantPaymentEntity>>() {
            @Override
            public void onResponse(Call<HttpResult<InstantPaymentEntity>> call, Response<HttpResult<InstantPaymentEntity>> response) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) getActivity()).closeLoadingDialog();
                    // A response counts as usable only if it has a body, non-null data and a
                    // non-empty payment reference. Anything else shows the connection-failure
                    // dialog.
                    if (response.body() != null && response.body().getData() != null && !TextUtils.isEmpty(response.body().getData().getPaymentRefNo())) {
                        mPayment = response.body().getData();
                        // The countdown is paused before its remaining time is passed to
                        // PaymentActivity. The result comes back through onActivityResult with
                        // request code 203.
                        tvRemain.pauseRecord();
                        PaymentActivity.toHere(InstantParkingInfomationFragment.this, mPayment, etEmail.getText().toString(), PaymentActivity.INSTANT_PAYMENT_TYPE, tvRemain.getRemainTime(), 203);
                    } else {
                        ((MainActivity) getActivity()).showNewOneBtnDialog(getResources().getString(R.string.smart_parking_conection_fail_tip), getString(R.string.smart_parking_continue), null, true);
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResult<InstantPaymentEntity>> call, Throwable t) {
                if (notFinish() && isAdded()) {
                    t.printStackTrace();
                    ((MainActivity) getActivity()).closeLoadingDialog();
                    ((MainActivity) getActivity()).showNewOneBtnDialog(getResources().getString(R.string.smart_parking_conection_fail_tip), getString(R.string.smart_parking_continue), null, true);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Exits through the activity when needTo is true. Otherwise resuming changes nothing.
        if (needTo) {
            ((MainActivity) getActivity()).removeAndUpdateCarParkingUI();
        }
    }

    /**
     * Reached from the second listener of the timeout dialog. It closes the dialog and has the
     * activity remove this screen and refresh the car-park UI.
     */
    private void timeOutHandle() {
        if (notFinish() && isAdded()) {
            ((MainActivity) getActivity()).closeDialog();
            ((MainActivity) getActivity()).removeAndUpdateCarParkingUI();
        }
    }


    @Override
    public void onDestroy() {
        // Stopping the countdown and clearing its callback stops onTimeOut from firing against a
        // destroyed fragment.
        if (tvRemain != null) {
            tvRemain.stop();
            tvRemain.setCallback(null);
        }
        super.onDestroy();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not compared, so any OK result that carries data is handled here. The
        // timer is stopped first because both branches either restart it or leave.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (tvRemain != null) {
                tvRemain.stop();
            }
            long remainTime = data.getLongExtra("remain", -1);
            // -1 is the default, meaning the extra is absent. A present value restarts the
            // countdown from the time PaymentActivity reports back, in the same units that
            // getRemainTime handed over.
            if (remainTime != -1) {
                ((MainActivity) getActivity()).closeDialog();
                tvRemain.setPassTime(remainTime, true);
            } else {
                // Both values of the success flag lead to the same exit through
                // removeAndUpdateCarParkingUI.
                boolean suc = data.getBooleanExtra("success", false);
                if (suc) {
                    ((MainActivity) getActivity()).removeAndUpdateCarParkingUI();
                } else {
                    ((MainActivity) getActivity()).removeAndUpdateCarParkingUI();
                }
            }
        }
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOP_BAR_INSTANT_PAY_BACK;
    }
}
