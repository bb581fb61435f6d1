/*
 * Checks an email address against a smart parking booking reference, then either cancels the
 * booking or starts choosing a parking time. A confirm tap first validates the email locally, then
 * sends bookRefNo, email and locale to the verification endpoint, and only a Boolean true in the
 * response continues. In cancel mode a second request goes to the cancel endpoint, and on success
 * toConfirmPayActivity returns the booking marked cancelled. Otherwise the server time is fetched
 * and passed to ChooseParkingTimeActivity, and onActivityResult forwards that child's result to
 * this activity's caller.
 */
package com.dordetia.myflight.SmartParking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.ChooseBookCarParkTime;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class SmartParkEmailVerificationActivity extends _AbstractActivity {
    private AppCompatButton btnConfirm;
    /**
     * Read once from the "cancel" extra; it picks the cancel path after verification and shows the
     * cancel notice.
     */
    private boolean cancel;
    /**
     * Turns true only in toConfirmPayActivity, and is returned under "cancel" for request code 0.
     */
    private boolean cancelSuccess = false;
    private AppCompatEditText etEmail;
    /**
     * The booking from the "info" extra; it must be present, since onCreate reads its reference
     * number at once.
     */
    private SmartParkInfoEntity mInfo;
    private AppCompatTextView tvBookReferenceNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);
        new HeaderWrapper(this, R.string.smart_parking_email_verification, HeaderWrapper.SHOW_BACK_TITLE);
        this.mInfo = getIntent().getParcelableExtra("info");
        // Defaults to false, giving the reserve path when the extra is absent.
        this.cancel = getIntent().getBooleanExtra("cancel", false);
        this.tvBookReferenceNumber = (AppCompatTextView) findViewById(R.id.tv_book_reference_number);
        this.etEmail = (AppCompatEditText) findViewById(R.id.et_email);
        this.btnConfirm = (AppCompatButton) findViewById(R.id.btn_confirm);
        // Appends the reference number after the label text the layout already holds, separated by
        // one space.
        this.tvBookReferenceNumber.setText(this.tvBookReferenceNumber.getText() + " " + this.mInfo.getBookRefNo());
        if (this.cancel) {
            // The cancel notice is shown only in cancel mode.
            findViewById(R.id.ll_cancel_email_verification).setVisibility(View.VISIBLE);
        }
        // throttleFirst passes only the first click in each one-second window, so a quick double
        // tap sends one request, not two.
        RxView.clicks(this.btnConfirm).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            public void accept(@NonNull Object o) throws Exception {
                // Empty text is checked before the format so that it gets its own message. The
                // text is not trimmed, so spaces alone pass this check and go on to isEmail.
                if (SmartParkEmailVerificationActivity.this.etEmail.getText().toString().isEmpty()) {
                    SmartParkEmailVerificationActivity.this.showNewOneBtnDialog(SmartParkEmailVerificationActivity.this.getString(R.string.smart_parking_enter_email),
                            SmartParkEmailVerificationActivity.this.getString(R.string.ok), null, true);
                    return;
                }
                if (!StringUtils.isEmail(SmartParkEmailVerificationActivity.this.etEmail.getText().toString())) {
                    SmartParkEmailVerificationActivity.this.showNewOneBtnDialog(SmartParkEmailVerificationActivity.this.getString(R.string.smart_parking_enter_a_valid_email_address),
                            SmartParkEmailVerificationActivity.this.getString(R.string.ok), null, true);
                    return;
                }
                // From here, every branch of the first callback closes this loading dialog before
                // it shows any result.
                SmartParkEmailVerificationActivity.this.showLoadingDialog();
                String url = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_EMAIL_VERIFICATION;
                Map<String, String> params = new HashMap<>();
                params.put("bookRefNo", SmartParkEmailVerificationActivity.this.mInfo.getBookRefNo());
                params.put("email", SmartParkEmailVerificationActivity.this.etEmail.getText().toString());
                // Verification takes its locale from getSparkingLanguage, while the cancel request
                // below builds its own from getCurrentLanguage.
                params.put("locale", LocaleManger.getSparkingLanguage(SmartParkEmailVerificationActivity.this));
                // enqueue runs the request in the background, and on Android Retrofit delivers the
                // callbacks on the main thread, which is why they show dialogs directly.
                ApiClient.getClient().create(ApiInterface.class).SMART_PARK_BOOKING_EMAIL_VERIFICATION(url, params).enqueue(new retrofit2.Callback<HttpResult<Object>>() {
                    public void onResponse(Call<HttpResult<Object>> call, Response<HttpResult<Object>> response) {
                        // Closed before branching, so the follow-up cancel or time request runs
                        // with no loading dialog shown.
                        SmartParkEmailVerificationActivity.this.closeLoadingDialog();
                        // Success needs a 2xx response whose body data is a Boolean set to true. A
                        // null body, an HTTP error, false, or data of another type such as the
                        // string "true" all go to the else branch.
                        if (response != null && response.isSuccessful() && response.body() != null
                                && response.body().getData() != null && response.body().getData() instanceof Boolean
                                && (Boolean) response.body().getData()) {
                            // Cancel mode sends a second request. The email is read from the field
                            // again, so it is whatever text the field holds when the first
                            // response arrives.
                            if (SmartParkEmailVerificationActivity.this.cancel) {
                                String cancelUrl = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_CANCEL;
                                Map<String, String> cancelParams = new HashMap<>();
                                cancelParams.put("bookRefNo", SmartParkEmailVerificationActivity.this.mInfo.getBookRefNo());
                                cancelParams.put("email", SmartParkEmailVerificationActivity.this.etEmail.getText().toString());
                                String lan = LocaleManger.getCurrentLanguage(SmartParkEmailVerificationActivity.this.getBaseContext(), 0);
                                // map the app language code to the locale expected by the parking server
                                cancelParams.put("locale",
                                        lan.equals("tc") ? "zh_tw"
                                        : lan.equals("sc") ? "zh_cn"
                                        : lan.equals("jp") ? "ja"
                                        : lan.equals("kr") ? "ko" : "en");
                                // The cancel call reuses the verification interface method, and
                                // only the URL passed in selects the cancel endpoint.
                                ApiClient.getClient().create(ApiInterface.class).SMART_PARK_BOOKING_EMAIL_VERIFICATION(cancelUrl, cancelParams).enqueue(new retrofit2.Callback<HttpResult<Object>>() {
                                    public void onResponse(Call<HttpResult<Object>> cancelCall, Response<HttpResult<Object>> cancelResponse) {
                                        SmartParkEmailVerificationActivity.this.closeLoadingDialog();
                                        // The same Boolean-true rule as the verification response
                                        // decides whether the cancel succeeded.
                                        if (cancelResponse != null && cancelResponse.isSuccessful() && cancelResponse.body() != null
                                                && cancelResponse.body().getData() != null
                                                && cancelResponse.body().getData() instanceof Boolean
                                                && (Boolean) cancelResponse.body().getData()) {
                                            // Both tapping OK and dismissing the dialog lead to
                                            // toConfirmPayActivity, so the result is returned
                                            // whichever way the dialog closes.
                                            SmartParkEmailVerificationActivity.this.showCenterNewOneBtnDialog(SmartParkEmailVerificationActivity.this.getString(R.string.smart_parking_your_booking_has_been_successfully_cancelled),
                                                    SmartParkEmailVerificationActivity.this.getString(R.string.ok), false, new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    SmartParkEmailVerificationActivity.this.toConfirmPayActivity();
                                                }
                                            });
                                            SmartParkEmailVerificationActivity.this.setDialogDissmissListener(new DialogInterface.OnDismissListener() {
                                                public void onDismiss(DialogInterface dialog) {
                                                    SmartParkEmailVerificationActivity.this.toConfirmPayActivity();
                                                }
                                            });
                                        } else {
                                            // A failed or false cancel keeps this activity open
                                            // with the email still entered.
                                            SmartParkEmailVerificationActivity.this.showNewOneBtnDialog(SmartParkEmailVerificationActivity.this.getString(R.string.smart_parking_booking_not_found_please_try_again),
                                                    SmartParkEmailVerificationActivity.this.getString(R.string.smart_parking_continue), null, true);
                                        }
                                    }

                                    public void onFailure(Call<HttpResult<Object>> cancelCall, Throwable e) {
                                        // Any exception thrown while closing or showing the
                                        // dialogs is printed and dropped, so this failure callback
                                        // does not throw.
                                        try {
                                            SmartParkEmailVerificationActivity.this.closeLoadingDialog();
                                            e.printStackTrace();
                                            SmartParkEmailVerificationActivity.this.showNewOneBtnDialog(SmartParkEmailVerificationActivity.this.getString(R.string.smart_parking_booking_not_found_please_try_again),
                                                    SmartParkEmailVerificationActivity.this.getString(R.string.ok), null, true);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                // Outside cancel mode the server time string is fetched and handed
                                // on; it is not parsed here.
                                ApiClient.getClient().create(ApiInterface.class).GET_SERVER_SYSTYEM_TIME(Environment.DOMAIN_API_SPARKING() + CoreData.API_GET_JAVA_SYSTEM_TIME).enqueue(new retrofit2.Callback<HttpResult<String>>() {
                                    public void onResponse(Call<HttpResult<String>> timeCall, Response<HttpResult<String>> timeResponse) {
                                        // Retrofit leaves the body null for HTTP errors, so those
                                        // land in the else branch along with empty time strings.
                                        if (timeResponse.body() != null && timeResponse.body().getData() != null
                                                && !TextUtils.isEmpty(timeResponse.body().getData())) {
                                            SmartParkEmailVerificationActivity.this.closeLoadingDialog();
                                            // FlurryHelper logs FLURRY_SMART_CAR_PARK_RESERVE_NOW
                                            // only on this branch, once a usable server time has
                                            // arrived.
                                            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_RESERVE_NOW);
                                            // The time picker starts on the entry-date choice, and
                                            // the booking and the raw server time go with it.
                                            ChooseBookCarParkTime time = new ChooseBookCarParkTime();
                                            time.setChooseType(ChooseBookCarParkTime.CHOOSE_ENTRY_DATE_TYPE);
                                            ChooseParkingTimeActivity.toHere(SmartParkEmailVerificationActivity.this.mInfo, time,
                                                    SmartParkEmailVerificationActivity.this, timeResponse.body().getData());
                                        } else {
                                            SmartParkEmailVerificationActivity.this.closeLoadingDialog();
                                            SmartParkEmailVerificationActivity.this.showNewOneBtnDialog(SmartParkEmailVerificationActivity.this.getString(R.string.smart_parking_conection_fail_tip),
                                                    SmartParkEmailVerificationActivity.this.getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    // The Continue button only closes the dialog; the
                                                    // user stays here and may tap confirm again.
                                                    SmartParkEmailVerificationActivity.this.closeDialog();
                                                }
                                            }, true);
                                        }
                                    }

                                    // A network failure shows the same connection message and
                                    // Continue button as an empty time string does.
                                    public void onFailure(Call<HttpResult<String>> timeCall, Throwable e) {
                                        SmartParkEmailVerificationActivity.this.closeLoadingDialog();
                                        e.printStackTrace();
                                        SmartParkEmailVerificationActivity.this.showNewOneBtnDialog(SmartParkEmailVerificationActivity.this.getString(R.string.smart_parking_conection_fail_tip),
                                                SmartParkEmailVerificationActivity.this.getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                            public void onClick(View view) {
                                                SmartParkEmailVerificationActivity.this.closeDialog();
                                            }
                                        }, true);
                                    }
                                });
                            }
                        } else {
                            SmartParkEmailVerificationActivity.this.closeLoadingDialog();
                            // A non-empty server status message is shown as it is; otherwise the
                            // generic booking-not-found text is used.
                            if (response != null && response.body() != null && response.body().getStatus() != null
                                    && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                                SmartParkEmailVerificationActivity.this.showNewOneBtnDialog(response.body().getStatus().getMessage(),
                                        SmartParkEmailVerificationActivity.this.getString(R.string.ok), null, true);
                            } else {
                                SmartParkEmailVerificationActivity.this.showNewOneBtnDialog(SmartParkEmailVerificationActivity.this.getString(R.string.smart_parking_booking_not_found_please_try_again),
                                        SmartParkEmailVerificationActivity.this.getString(R.string.ok), null, true);
                            }
                        }
                    }

                    // A network failure of the verification call shows the booking-not-found
                    // message, the same text as a rejected email.
                    public void onFailure(Call<HttpResult<Object>> call, Throwable e) {
                        try {
                            SmartParkEmailVerificationActivity.this.closeLoadingDialog();
                            e.printStackTrace();
                            SmartParkEmailVerificationActivity.this.showNewOneBtnDialog(SmartParkEmailVerificationActivity.this.getString(R.string.smart_parking_booking_not_found_please_try_again),
                                    SmartParkEmailVerificationActivity.this.getString(R.string.ok), null, true);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }
        });
        initNotificationBar();
        // Prefills the email only when both the access token and the stored login email are
        // non-empty. This runs after the click handler has been set up.
        if (!TextUtils.isEmpty(CoreData.ACCESS_TOKEN) && !TextUtils.isEmpty(SharedPreferencesUtils.getLoginEmail(this))) {
            this.etEmail.setText(SharedPreferencesUtils.getLoginEmail(this));
        }
    }

    /**
     * Marks the booking as cancelled locally and returns it to the caller. The result carries
     * cancel true, status "Cancelled", change 1 and result code RESULT_OK, and the activity
     * then closes.
     */
    private void toConfirmPayActivity() {
        Intent intent = new Intent();
        intent.putExtra("cancel", true);
        this.cancelSuccess = true;
        this.mInfo.setStatus("Cancelled");
        this.mInfo.setChange(1);
        intent.putExtra("info", this.mInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with non-null data is handled; any other result leaves this activity
        // open.
        if (resultCode == RESULT_OK && data != null) {
            // Request code 202: the returned "info", "time" and "success" extras are copied into a
            // fresh intent and passed to this activity's caller, and this activity closes. A
            // missing "success" becomes false.
            if (requestCode == 202) {
                SmartParkInfoEntity infoEntity = data.getParcelableExtra("info");
                ChooseBookCarParkTime time = data.getParcelableExtra("time");
                boolean ok = data.getBooleanExtra("success", false);
                // A new Intent replaces data, so only these three extras travel on and any other
                // extras from the child are dropped.
                data = new Intent();
                data.putExtra("time", time);
                data.putExtra("info", infoEntity);
                data.putExtra("success", ok);
                setResult(RESULT_OK, data);
                finish();
            } else if (requestCode == 0) {
                boolean ok = data.getBooleanExtra("success", false);
                data = new Intent();
                data.putExtra("success", ok);
                data.putExtra("cancel", this.cancelSuccess);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
