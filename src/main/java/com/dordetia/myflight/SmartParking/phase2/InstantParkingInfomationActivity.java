/*
 * Shows a confirmation screen for a short-term parking booking. It reads the booking details and a
 * countdown time from the launching intent, then shows the location, times, fee and fee breakdown.
 * The user must enter an email and tick two clause boxes before paying. A countdown runs
 * throughout, and when it expires a dialog appears and the screen finishes with a "timeout"
 * result. Pressing continue validates the inputs, posts a payment request and, on success, opens
 * PaymentActivity with the remaining time. The isOtherTime flag picks which of the two entities
 * supplies times, fee, breakdown and payment fields, and the time-picker and payment screens hand
 * back new data or time through onActivityResult.
 */
package com.dordetia.myflight.SmartParking.phase2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.InstantTableView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.SmartParking.PaymentActivity;
import com.dordetia.myflight.SmartParking.SmartParkingClickSpan;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InstantDetailEntity;
import com.dordetia.myflight.Utils.object.InstantPaymentEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lcodecore.extextview.RemainTimeOutTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/**
 * description: phase2 新的短期泊车信息确认Activity
 */
public class InstantParkingInfomationActivity extends _AbstractActivity {

    /**
     * Countdown view; it is paused before leaving for the time picker or payment screen and
     * restarted from its remaining time when those return.
     */
    private RemainTimeOutTextView tvRemain;
    private AppCompatButton btnPayment;
    /**
     * Clause check marks: empty text means unticked and the icon glyph means ticked; check() and
     * the continue handler read this text as the checkbox state.
     */
    private IconFontTextView tvRuleFst, tvRuleSec;
    private CustomEditText etEmail;
    private InstantTableView table;
    private CustomTextView tvAmount, tvReChooseTime, tvParking, tvEntryTime, tvExitTime;
    /**
     * mInfo holds the first-time booking data and mTmpInfo the other-time data; isOtherTime
     * chooses which one drives times, fee, breakdown and the payment request, while the parking
     * name always comes from mInfo.
     */
    private InstantDetailEntity mInfo;
    private InstantDetailEntity mTmpInfo;

    /**
     * Last successful payment response, filled in confirm() before PaymentActivity is opened.
     */
    private InstantPaymentEntity mPayment;
    private boolean isOtherTime;
    /**
     * Language code used to format the entry and exit dates.
     */
    private String lan;

    /**
     * Packs both entities, the flag and the remaining countdown time into the intent and starts
     * this screen for a result under CoreData.GET_INSTANT_PAY_RESULT; the caller receives either a
     * "timeout" flag or a "success" flag, from timeOutHandle or onActivityResult.
     */
    public static void toHere(Activity activity, long time, InstantDetailEntity data, InstantDetailEntity otherTimeData, boolean isOtherTime) {
        Intent intent = new Intent(activity, InstantParkingInfomationActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("firstTime", data);
        mBundle.putParcelable("otherTime", otherTimeData);
        mBundle.putBoolean("isOtherTime", isOtherTime);
        mBundle.putLong("time", time);
        intent.putExtras(mBundle);
        activity.startActivityForResult(intent, CoreData.GET_INSTANT_PAY_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_confirm);
        initView();

    }

    /**
     * Wires all views and listeners and fills them from the launching extras; it must run after
     * setContentView, since every findViewById here depends on that layout.
     */
    protected void initView() {
        new HeaderWrapper(this, R.string.car_park_parking_infomation, HeaderWrapper.SHOW_BACK_TITLE);

        // Expects the extras built by toHere: mInfo is dereferenced below without a null check, so
        // it must be supplied, and mTmpInfo must be supplied whenever isOtherTime is true.
        Bundle mBundle = getIntent().getExtras();
        mInfo = mBundle.getParcelable("firstTime");
        mTmpInfo = mBundle.getParcelable("otherTime");
        isOtherTime = mBundle.getBoolean("isOtherTime");
        lan = LocaleManger.getCurrentLanguage(this, 0);
        // 倒计时TextView
        tvRemain = findViewById(R.id.tv_remain_confirm_time);
        // 继续按钮
        btnPayment = findViewById(R.id.btn_payment_method);
        // 已阅读条款checkbox
        tvRuleFst = findViewById(R.id.cbx_rule_one);
        tvRuleSec = findViewById(R.id.cbx_rule_two);
        // 邮箱输入框
        etEmail = findViewById(R.id.et_email);
        // 详情表格
        table = findViewById(R.id.table);
        // 总费用
        tvAmount = findViewById(R.id.tv_amount);
        // 重新选择泊车时间
        tvReChooseTime = findViewById(R.id.tv_edit_parking_time);
        // 泊车地点
        tvParking = findViewById(R.id.tv_parking_location_name);
        // 入场时间
        tvEntryTime = findViewById(R.id.tv_entry_date);
        // 出场时间
        tvExitTime = findViewById(R.id.tv_exit_date);

        tvParking.setText(!TextUtils.isEmpty(mInfo.getParkingName()) ? mInfo.getParkingName() : "");
        String entryDate = (isOtherTime ? mTmpInfo : mInfo).getEntryTime();
        String exitDate = (isOtherTime ? mTmpInfo : mInfo).getScheduleExitTime();
        ((CustomTextView) findViewById(R.id.tv_entry_date)).setText(DateUtils.getDateInDDMMMYYYForInstant(entryDate, lan));
        ((CustomTextView) findViewById(R.id.tv_exit_date)).setText(DateUtils.getDateInDDMMMYYYForInstant(exitDate, lan));
        try {
            //条款设置
            CustomTextView tvRuleOne = findViewById(R.id.tv_rule_one);
            CustomTextView tvRuleTwo = findViewById(R.id.tv_rule_two);
            String ruleOne = getString(R.string.smart_parking_new_clause_one_new);
            String ruleOneKey = getString(R.string.smart_parking_hong_kong_international_air_port_new);
            // Each clause string is a format with one placeholder filled by the key phrase; the
            // phrase's position in the result is then found so that only that phrase becomes
            // clickable.
            String format1 = String.format(Locale.getDefault(), ruleOne, ruleOneKey);
            int index1 = format1.indexOf(ruleOneKey);
            SpannableString spanString = new SpannableString(format1);
            SmartParkingClickSpan clickSpan1 = new SmartParkingClickSpan(ruleOneKey, this, true);
            // If the key phrase is not found, indexOf gives -1 and setSpan throws; the catch below
            // swallows the exception, so the rest of this block is skipped.
            spanString.setSpan(clickSpan1, index1, index1 + ruleOneKey.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvRuleOne.setText(spanString);
            // A LinkMovementMethod is needed for the click span to receive taps.
            tvRuleOne.setMovementMethod(new LinkMovementMethod());

            String ruleTwo = getString(R.string.smart_parking_new_clause_two_new);
            String ruleTwoKey = getString(R.string.smart_parking_private);
            String format2 = String.format(Locale.getDefault(), ruleTwo, ruleTwoKey);
            int index2 = format2.indexOf(ruleTwoKey);
            SpannableString spanString2 = new SpannableString(format2);
            SmartParkingClickSpan clickSpan2 = new SmartParkingClickSpan(ruleTwoKey, this, true);
            spanString2.setSpan(clickSpan2, index2, index2 + ruleTwoKey.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvRuleTwo.setText(spanString2);
            tvRuleTwo.setMovementMethod(new LinkMovementMethod());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 设置默认TextView
        tvRemain.setOtherText();

        // A missing or non-positive "time" extra falls back to 600, because getLong gives 0 when
        // the key is absent; the countdown therefore always starts with a positive value.
        long milsec = 600;
        long time = mBundle.getLong("time");
        tvRemain.setPassTime(time <= 0 ? milsec : time, true);
        tvRemain.setCallback(new RemainTimeOutTextView.RemainTimeCallback() {
            @Override
            public void onTimeOut() {
                // The callback can fire after the user has left, so nothing is shown once the
                // screen is finishing.
                if (!isFinishing()) {
                    closeLoadingDialog();
                    showNewOneBtnDialog(getString(R.string.smart_parking_the_booking_reservation_time_is_over_new), getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            timeOutHandle();
                        }
                    }, true);
                    // Both the OK button and any other dismissal lead to timeOutHandle, so the
                    // screen closes with the timeout result however the dialog ends.
                    InstantParkingInfomationActivity.this.setDialogDissmissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            timeOutHandle();
                        }
                    });

                }

            }
        });
        // 政策条款按钮点击监听
        RxView.clicks(tvRuleFst).throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // Toggles the clause tick: an empty label becomes the icon glyph and a ticked one
                // becomes empty, then the button look is refreshed. throttleFirst drops further
                // taps within 200 ms of one that was handled, so a quick double tap does not
                // untick at once.
                boolean b = tvRuleFst.getText().toString().isEmpty();
                tvRuleFst.setText(b ? "\ue828" : "");
                check();
            }
        });
        // 政策条款按钮点击监听
        RxView.clicks(tvRuleSec).throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                boolean b = tvRuleSec.getText().toString().isEmpty();
                tvRuleSec.setText(b ? "\ue828" : "");
                check();
            }
        });
        // 输入框监听，变化后监听
        RxTextView.textChanges(etEmail).debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(@NonNull CharSequence charSequence) throws Exception {
                check();
            }
        });
        // 点击继续，进入支付流程
        RxView.clicks(btnPayment).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // Checks run in a fixed order: empty email, invalid email, first clause, then
                // second clause. The first failure shows its dialog and stops, and only when all
                // pass does confirm() send the request. The background set by check() is only
                // visual, so taps always reach this handler, and only this path tests the email
                // format.
                if (etEmail.getText().toString().isEmpty()) {
                    showNewOneBtnDialog(getString(R.string.smart_parking_enter_email)
                            , getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeDialog();
                                    etEmail.requestFocus();
                                }
                            }, true);
                    return;
                }
                if (!StringUtils.isEmail(etEmail.getText().toString())) {
                    showNewOneBtnDialog(getString(R.string.smart_parking_enter_a_valid_email_address)
                            , getString(R.string.smart_parking_continue),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeDialog();
                                    etEmail.requestFocus();
                                }
                            }, true);
                    return;
                }
                if (tvRuleFst.getText().toString().isEmpty()

                ) {
                    showNewOneBtnDialog(getResources().getString(R.string.smart_parking_alert_rule_one_and_rule_one)
                            , getString(R.string.smart_parking_continue),
                            null, true);
                    return;
                }
                if (tvRuleSec.getText().toString().isEmpty()

                ) {
                    showNewOneBtnDialog(getResources().getString(R.string.smart_parking_alert_rule_one_and_rule_two)
                            , getString(R.string.smart_parking_continue),
                            null, true);
                    return;
                }
                confirm();
            }
        });
        // 重新选择泊车时间
        RxView.clicks(tvReChooseTime).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // The countdown is paused and its remaining time passed on, so the time picker
                // continues the same deadline; onActivityResult restarts the countdown on return.
                tvRemain.pauseRecord();
                InstantParkingChooseTimeActivity.toHere(InstantParkingInfomationActivity.this, tvRemain.getRemainTime(), true, mInfo, mTmpInfo, isOtherTime);
            }
        });

        // 设置基础数据 表格
        setData();

        // 处理状态栏
        initNotificationBar();
        // 若已登录，自动填充邮箱
        if (!TextUtils.isEmpty(CoreData.ACCESS_TOKEN) && !TextUtils.isEmpty(SharedPreferencesUtils.getLoginEmail(InstantParkingInfomationActivity.this))) {
            etEmail.setText(SharedPreferencesUtils.getLoginEmail(InstantParkingInfomationActivity.this));
        }

    }

    /**
     * Renders the fields that depend on the chosen entity; it runs at start and again after the
     * time picker returns new data. The parking name is not refreshed here. For example, a fee of
     * 120 is shown as "$120".
     */
    private void setData() {
        String entryTime = (isOtherTime ? mTmpInfo : mInfo).getEntryTime();
        String scheduleExitTime = (isOtherTime ? mTmpInfo : mInfo).getScheduleExitTime();
        tvEntryTime.setText(DateUtils.getDateInDDMMMYYYForInstant(entryTime, lan));
        tvExitTime.setText(DateUtils.getDateInDDMMMYYYForInstant(scheduleExitTime, lan));
        tvAmount.setText("$" + (isOtherTime ? mTmpInfo : mInfo).getFee());
        table.setData((isOtherTime ? mTmpInfo : mInfo).getBreakdownList());
    }

    /**
     * Gives the button its enabled background only when the email is non-empty and both clauses
     * are ticked; any missing item gives the disabled one. Returns early once the screen is
     * finishing, since debounced events may arrive late. Calls are serialized on the activity
     * instance.
     */
    private synchronized void check() {
        if (isFinishing())
            return;
        if (etEmail.getText().toString().isEmpty()) {
            ViewCompat.setBackground(btnPayment, getResources().getDrawable(R.drawable.payment_method_unenable));
            return;
        }
        if (tvRuleFst.getText().toString().isEmpty()

        ) {
            ViewCompat.setBackground(btnPayment, getResources().getDrawable(R.drawable.payment_method_unenable));
            return;
        }

        if (tvRuleSec.getText().toString().isEmpty()

        ) {
            ViewCompat.setBackground(btnPayment, getResources().getDrawable(R.drawable.payment_method_unenable));
            return;
        }

        ViewCompat.setBackground(btnPayment, getResources().getDrawable(R.drawable.payment_method_enable));
    }

    /**
     * Shows a loader and posts the payment request, with its parameters in the URL query; the
     * loader is closed in both callbacks.
     */
    private void confirm() {
        showLoadingDialog();
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.DOMAIN_API_SPARKING())
                .append(CoreData.API_POST_INSTANT_PAYMENT)
                .append("entryMethod=").append((isOtherTime ? mTmpInfo : mInfo).getEntryMethod())
                .append("&entryCard=").append((isOtherTime ? mTmpInfo : mInfo).getPaymentCardNum())
                .append("&pvNr=").append((isOtherTime ? mTmpInfo : mInfo).getPvNr())
                .append("&email=").append(Uri.encode(etEmail.getText().toString()))
                .append("&locale=").append(LocaleManger.getSparkingLanguage(InstantParkingInfomationActivity.this))
                .append("&scheduleExitTime=").append((isOtherTime ? mTmpInfo : mInfo).getScheduleExitTime());

        ApiClient.getClient().create(ApiInterface.class).INSTANT_PAYMENT_PAYMENT(builder.toString()).enqueue(new retrofit2.Callback<HttpResult<InstantPaymentEntity>>() {
            @Override
            public void onResponse(Call<HttpResult<InstantPaymentEntity>> call, Response<HttpResult<InstantPaymentEntity>> response) {
                // The reply can arrive after the user has left, so the finishing check stops any
                // UI work then.
                if (isFinishing())
                    return;
                closeLoadingDialog();
                // A reply counts as success only with a body, data and a non-empty payment
                // reference number; anything else shows the connection-failure dialog.
                if (response.body() == null || response.body().getData() == null || TextUtils.isEmpty(response.body().getData().getPaymentRefNo())) {
                    showNewOneBtnDialog(getResources().getString(R.string.smart_parking_conection_fail_tip)
                            , getString(R.string.smart_parking_continue),
                            null, true);
                } else {
                    mPayment = response.body().getData();
                    // The countdown is paused and the typed email copied into both email fields of
                    // the response before it is handed on. PaymentActivity gets the remaining time
                    // and request code 203, whose reply is handled in onActivityResult.
                    tvRemain.pauseRecord();
                    mPayment.setEmail(etEmail.getText().toString());
                    mPayment.setEmailAddress(etEmail.getText().toString());
                    PaymentActivity.toHere(InstantParkingInfomationActivity.this, mPayment, PaymentActivity.INSTANT_PAYMENT_TYPE, tvRemain.getRemainTime(), 203);
                }
            }

            @Override
            public void onFailure(Call<HttpResult<InstantPaymentEntity>> call, Throwable t) {
                if (isFinishing())
                    return;
                // Network or conversion failures show the same connection-failure dialog as an
                // unusable reply.
                t.printStackTrace();
                closeLoadingDialog();
                showNewOneBtnDialog(getResources().getString(R.string.smart_parking_conection_fail_tip)
                        , getString(R.string.smart_parking_continue),
                        null, true);
            }
        });

    }

    /**
     * Returns RESULT_OK with "timeout" set to true to the caller and closes. The finishing check
     * makes later calls do nothing once finish has run, whether they come from the dialog's button
     * or its dismiss listener.
     */
    private void timeOutHandle() {
        if (isFinishing())
            return;
        closeDialog();
        Intent data = new Intent();
        data.putExtra("timeout", true);
        setResult(RESULT_OK, data);
        InstantParkingInfomationActivity.this.finish();
    }

    @Override
    public void onDestroy() {
        // Stopping the countdown and clearing its callback keeps onTimeOut from firing against a
        // destroyed activity.
        if (tvRemain != null) {
            tvRemain.stop();
            tvRemain.setCallback(null);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // time picker left without a result: continue the countdown from the time remaining
        if (requestCode == CoreData.GET_INSTANT_TIME_RESULT && (null == data || resultCode != RESULT_OK)) {
            // pauseRecord was called before the picker opened, so restarting from getRemainTime
            // resumes the same deadline.
            tvRemain.setPassTime(tvRemain.getRemainTime(), true);
        }

        // RESULT_OK replies with data are handled below; the payment screen's back is one of them
        // and returns the "remain" time.
        if (resultCode == RESULT_OK && data != null) {
            // Reply from PaymentActivity. A "remain" extra means the user came back from payment,
            // so the dialog is closed and the countdown restarted from that time. Without it the
            // payment is over, and its "success" flag is forwarded to this screen's caller before
            // finishing.
            if (203 == requestCode) {
                if (tvRemain != null) {
                    tvRemain.stop();
                }
                long time = data.getLongExtra("remain", -1);
                if (time != -1) {
                    closeDialog();
                    tvRemain.setPassTime(time, true);
                } else {
                    boolean success = data.getBooleanExtra("success", false);
                    Intent successIntent = new Intent();
                    successIntent.putExtra("success", success);
                    setResult(RESULT_OK, successIntent);
                    InstantParkingInfomationActivity.this.finish();
                }

            } else if (CoreData.GET_INSTANT_TIME_RESULT == requestCode) {
                // Reply from the time picker. A timeout closes this screen too. Otherwise the new
                // entities and flag replace the current ones, the countdown restarts from the
                // returned "time" (600 when that is absent or non-positive), and setData redraws
                // the dependent fields.
                boolean timeout = data.getBooleanExtra("timeout", false);
                if (timeout) {
                    timeOutHandle();
                } else {
                    mInfo = data.getParcelableExtra("firstTime");
                    mTmpInfo = data.getParcelableExtra("otherTime");
                    // Read under the key "isOhterTime", which the picker must use; without it the
                    // flag defaults to false and mInfo is shown.
                    isOtherTime = data.getBooleanExtra("isOhterTime", false);

                    long milsec = 600;
                    long time = data.getLongExtra("time", -1);
                    tvRemain.setPassTime(time <= 0 ? milsec : time, true);
                    setData();
                }

            }
        }

    }

}
