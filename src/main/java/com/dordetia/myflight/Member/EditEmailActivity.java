/*
 * Changes the signed-in member's email address through a chain of asynchronous server calls. When
 * the confirm button is tapped, the typed address is checked locally for emptiness and format,
 * then sent to the server to see whether it is available. If it is, the user must prove who they
 * are, either by fingerprint followed by a third-party token check or by typing their password.
 * Only after that succeeds is the whole profile resubmitted with the new email, and the email
 * verification screen is opened. Its result decides whether this screen finishes and reports
 * success to its caller.
 */
package com.dordetia.myflight.Member;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FingerPrintUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.CheckEmailObject;
import com.dordetia.myflight.Utils.object.CheckPwdObject;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.ProfileEditObject;
import com.dordetia.myflight.Utils.object.ProfileObject;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EditEmailActivity extends _AbstractActivity {

    private Context mContext;
    private View view=null;

    private AppCompatButton btn_confirm;
    private CustomEditText edt_email;

    /**
     * Profile passed in by the launching screen; postProfileEdit copies every field except email
     * from it, so it must be non-null by the time the edit is posted.
     */
    private ProfileObject.DataBean mProfileObject;
    public static final int EDITEMAIL_REQ_CODE = 0x150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_email);
        new HeaderWrapper(this,getString(R.string.registration_email_address),HeaderWrapper.SHOW_BACK_TITLE);
        // init must run first because the listener and click setup below use the views it finds.
        init();
        initChangedListener();
        initClicker();
        initNotificationBar();
    }

    private void init(){
        // Read from the intent extra "data" without a null check; a launch without that extra
        // leaves this null and postProfileEdit will throw a NullPointerException.
        mProfileObject=(ProfileObject.DataBean) this.getIntent().getSerializableExtra("data");
        this.mContext = this;
        edt_email = findViewById(R.id.edt_email);
        btn_confirm = findViewById(R.id.btn_confirm);
    }

    private void initChangedListener() {
        edt_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field shows the disabled background. Any other length shows the enabled
                // one.
                if (edt_email.getText().toString().length() >= 1){
                    btn_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_enable));
                }
                else if (edt_email.getText().toString().length() == 0) {
                    btn_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_unenable));
                }
            }
        });
    }


    private void initClicker() {
        // throttleFirst lets a click through and then drops further clicks for 200 ms, so a quick
        // double tap starts only one availability check.
        RxView.clicks(btn_confirm).throttleFirst(200L, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) {
                        // The same trimmed text is tested three ways: empty shows the enter-email
                        // prompt, present but failing StringUtils.isEmail shows the invalid-email
                        // prompt, and only a valid address reaches the server.
                        if (TextUtils.isEmpty(edt_email.getText().toString().trim())){
                            showCenterNewOneBtnDialog(getString(R.string.registration_enter_email),getString(R.string.ok), true,null);
                        }else if (!TextUtils.isEmpty(edt_email.getText().toString().trim())
                                && !StringUtils.isEmail(edt_email.getText().toString().trim())){
                            showCenterNewOneBtnDialog(getString(R.string.registration_valid_email),getString(R.string.ok), true,null);
                        }else {
                            checkIsEmail(edt_email.getText().toString().trim());
                        }
                    }
                });

    }

    //check is use email yet
    private void checkIsEmail(String inputEmail) {
        // The loading dialog opened here is closed first thing in both onResponse and onFailure,
        // so no path leaves it on screen.
        showLoadingDialog();
        Retrofit retrofit = ApiClient.getClient();
        final ApiInterface mBKIService = retrofit.create(ApiInterface.class);

        Map<String, String> map = new HashMap<String, String>();

        String appLang = LocaleManger.getSparkingLanguage(mContext);
        map.put("email", inputEmail.toLowerCase());
        map.put("lang", appLang);

        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/isEmailAvailable";
        mBKIService.POST_CheckEmail(url,map).enqueue(new Callback<CheckEmailObject>() {
            @Override
            public void onResponse(Call<CheckEmailObject> call, Response<CheckEmailObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    // Status code 0 means the check passed and moves on to identity confirmation.
                    // The branches that follow handle an expired token by logging out, a server
                    // message by showing it, and a missing body or empty message with the generic
                    // connection-failure text.
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        UseTouchID();
                    } else if (response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                        handlerAccessTokenExpire(EditEmailActivity.this, getResources().getString(R.string.registration_login_time_out),true);
                    } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckEmailObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }
        });
    }

    /**
     * Confirms identity by password. It is called from every password dialog in this class and
     * leads to postProfileEdit on status 0.
     */
    final void checkPwd(String inputPwd) {
        showLoadingDialog();
        Retrofit retrofit = ApiClient.getClient();
        final ApiInterface ApiInterface = retrofit.create(ApiInterface.class);
        Map<String, String> map = new HashMap<String, String>();
        final String appLang = LocaleManger.getSparkingLanguage(mContext);
        // The password is sent exactly as typed, without trimming, unlike the email.
        map.put("password", inputPwd);
        map.put("lang", appLang);

        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/checkpassword";
        // The access token is sent along with the body, so an expired session comes back as
        // TOKEN_EXPIRE_CODE and is handled below.
        ApiInterface.POST_CheckPwd(url, CoreData.ACCESS_TOKEN, map).enqueue(new Callback<CheckPwdObject>() {
            @Override
            public void onResponse(Call<CheckPwdObject> call, Response<CheckPwdObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        // The email is read again from the field at this point rather than being
                        // passed through, so it is whatever the field holds now.
                        postProfileEdit(edt_email.getText().toString().trim());
                    } else if (response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                        handlerAccessTokenExpire(EditEmailActivity.this, getResources().getString(R.string.registration_login_time_out),true);
                    } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok),true, null);
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok),true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckPwdObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok),true, null);
            }
        });
    }

    /**
     * Final step of the flow, reached from checkPwd or checkThirdToken on success. The server
     * takes the whole profile, so every field is copied unchanged from mProfileObject and only
     * email carries the new value.
     */
    private void postProfileEdit(String inputEmail) {
        showLoadingDialog();
        Retrofit retrofit = ApiClient.getClient();
        final ApiInterface mBKIService = retrofit.create(ApiInterface.class);

        Map<String, String> map = new HashMap<String, String>();
        String appLang = LocaleManger.getSparkingLanguage(mContext);

        //default
        map.put("phoneCode", mProfileObject.getPhoneCodeValue());
        map.put("mobilePhone", mProfileObject.getMobilePhone());
        //changed value
        map.put("email",inputEmail.toLowerCase());
        //default
        map.put("title",mProfileObject.getTitleValue());
        map.put("lastName", mProfileObject.getLastName());
        map.put("firstName", mProfileObject.getFirstName());

        map.put("country", mProfileObject.getCountryValue());
        map.put("birthdayYear", mProfileObject.getBirthdayYear());
        map.put("birthdayMonth", mProfileObject.getBirthdayMonth());
        // Password and verification code are sent as empty strings, because this request changes
        // only the email.
        map.put("password", "");
        map.put("verificationCode", "");
        map.put("lang", appLang);

        map.put("isHaveAirportPass", mProfileObject.isHaveAirportPass());
        // Both image flags are false, so the request does not ask the server to replace either
        // stored image.
        map.put("isNewImg", String.valueOf(false));
        map.put("isNewImgBack", String.valueOf(false));
        // The four airport-pass keys are added only when the flag is exactly the string "1"; for
        // "0" they are left out of the request entirely.
        if (mProfileObject.isHaveAirportPass().equals("1")) {
            map.put("companyName", mProfileObject.getCompanyNameValue());
            map.put("permitExpiryDate", mProfileObject.getPermitExpiryDate());
            map.put("permitNumber", mProfileObject.getPermitNumber());
            map.put("otherCompany", mProfileObject.getOtherCompany());
        }
        map.put("isConsent",mProfileObject.getIsConsent());

        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/editProfile";
        mBKIService.POST_Profile_Edit(url, CoreData.ACCESS_TOKEN, map).enqueue(new Callback<ProfileEditObject>() {
            @Override
            public void onResponse(Call<ProfileEditObject> call, Response<ProfileEditObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        Intent verification = new Intent(mContext, VerificationByEmailActivity.class);
                        // This static shared value is set before startActivityForResult, so it is
                        // already stored when the verification screen starts.
                        CoreData.verificationByEmailType = "edit";
                        // Verify_Email_CODE is the request code matched in onActivityResult.
                        startActivityForResult(verification, VerificationByEmailActivity.Verify_Email_CODE);
                    } else if (response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                        handlerAccessTokenExpire(EditEmailActivity.this, getResources().getString(R.string.registration_login_time_out),true);
                    }else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok),true, null);
                    }  else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok),true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileEditObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok),true, null);
            }
        });
    }

    /**
     * Only Verify_Email_CODE with result 17408 counts as success: it passes 30464 back to the caller
     * and closes. Any other result leaves the user here to try again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than Verify_Email_CODE need nothing beyond the super call.
        switch (requestCode) {
            case VerificationByEmailActivity.Verify_Email_CODE:
                switch (resultCode) {
                    default:
                        break;

                    case 17408:
                        setResult(30464);
                        finish();
                        break;
                }
                break;
        }
    }


    /**
     * Text field of the most recently shown password dialog. Each OK listener reads it when
     * clicked, so the value checked is whatever is typed at that moment.
     */
    CustomEditText tmpEtPwd;

    //Touch ID
    Dialog touchIDDialog;
    /**
     * Recreated on every UseTouchID call, while touchIDDialog is built only once; the dialog's
     * listeners read this field at click time, so they always stop the newest instance.
     */
    FingerPrintUtils mFingerUtils;

    private void initFingerDialog() {
        // Built lazily, once per activity, and reused when identity is confirmed again later.
        if (touchIDDialog == null) {
            touchIDDialog = showLoginDialog(mContext,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            touchIDDialog.dismiss();
                            touchIDDialog.cancel();
                            // The fingerprint listener is stopped before the password dialog
                            // opens, so a late fingerprint match cannot also start
                            // checkThirdToken.
                            mFingerUtils.stopsFingerPrintListener();
                            tmpEtPwd = showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_confirm), getString(R.string.cancel),
                                    getString(R.string.ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // A dialog with no text does nothing on OK; the user
                                            // stays in the dialog or cancels.
                                            if (tmpEtPwd != null && !tmpEtPwd.getText().toString().isEmpty() &&
                                                    !TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                                                checkPwd(tmpEtPwd.getText().toString());
                                            }
                                        }
                                    }, false, true);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second listener only closes the dialog and stops listening,
                            // leaving the user on the email form with nothing sent.
                            touchIDDialog.dismiss();
                            touchIDDialog.cancel();
                            mFingerUtils.stopsFingerPrintListener();
                        }
                    });
        }
    }

    //use fingerPrint
    private void UseTouchID() {
        // Fingerprint support requires API 23 (M) or newer; older devices always go to the
        // password dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerUtils = new FingerPrintUtils(this);

            if (mFingerUtils.getmFingerprintManager().isHardwareDetected()) {
                // The fingerprint path is used only when all four hold: fingerprints are enrolled,
                // the user has turned on fingerprint login, a third-party token record exists for
                // the logged-in user name, and that token is non-empty. If any one fails, the
                // password dialog is used instead.
                if (mFingerUtils.getmFingerprintManager().hasEnrolledFingerprints()
                        && SharedPreferencesUtils.getUserUseFinger(mContext)
                        && FlightBookmarkDB.getThird_TokenByUserName(SharedPreferencesUtils.getLoginUserName(mContext), mContext)
                        && !TextUtils.isEmpty(FlightBookmarkDB.getThird_TokenForUserName(mContext, SharedPreferencesUtils.getLoginUserName(mContext)))) {
                    // The callback is set before the dialog is built and shown, so the listener is
                    // already in place by the time the dialog appears.
                    setFingPrintCallback();
                    initFingerDialog();
                    showTouchIDDoalog();
                } else {
                    // Hardware is present but the conditions above are not met, so the user falls
                    // back to the password.
                    tmpEtPwd = showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_confirm), getString(R.string.cancel),
                            getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                                        checkPwd(tmpEtPwd.getText().toString());
                                    }
                                }
                            }, false, true);
                }
            } else {
                // No fingerprint hardware, so the password dialog is the only option.
                tmpEtPwd = showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_confirm), getString(R.string.cancel),
                        getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                                    checkPwd(tmpEtPwd.getText().toString());
                                }
                            }
                        }, false, true);
            }
        } else {
            tmpEtPwd = showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_confirm), getString(R.string.cancel),
                    getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tmpEtPwd != null && !tmpEtPwd.getText().toString().isEmpty() &&
                                    !TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                                checkPwd(tmpEtPwd.getText().toString());
                            }
                        }
                    }, false, true);
        }
    }

    /**
     * Dismisses only while showing, so calling it when the dialog is null or hidden does nothing.
     */
    final void closeTouchIDDialog() {
        if (touchIDDialog != null && touchIDDialog.isShowing()) {
            touchIDDialog.dismiss();
            touchIDDialog.cancel();
        }
    }

    private void showTouchIDDoalog() {
        // Showing only when not already visible keeps a repeated call from stacking a second show
        // on the same dialog.
        if (touchIDDialog != null && !touchIDDialog.isShowing()) {
            touchIDDialog.show();
        }
    }

    private void setFingPrintCallback() {
        // Routes each fingerprint outcome: an error gives up on fingerprint and asks for the
        // password, a success checks the stored third-party token, and a failed match only tells
        // the user.
        mFingerUtils.setFingerPrintListener(new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                //认证错误
                mFingerUtils.stopsFingerPrintListener();
                closeTouchIDDialog();
                tmpEtPwd = showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_confirm), getString(R.string.cancel),
                        getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (tmpEtPwd != null && !tmpEtPwd.getText().toString().isEmpty() &&
                                        !TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                                    checkPwd(tmpEtPwd.getText().toString());
                                }
                            }
                        }, false, true);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // Help hints are passed to super only and are not shown to the user.
                super.onAuthenticationHelp(helpMsgId, helpString);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                // Listening is stopped and the dialog closed before the network call, so no
                // further fingerprint events arrive while the token is checked.
                mFingerUtils.stopsFingerPrintListener();
                closeTouchIDDialog();

                checkThirdToken();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                //认证失败
                showCenterNewOneBtnDialog(getString(R.string.registration_fingerprint_failed), getString(R.string.ok), true, null);
            }
        });
    }

    //校验token是否过期
    final void checkThirdToken() {
        // The token comes from the local database, keyed by the logged-in user name; UseTouchID
        // has already required it to be non-empty before this path can run.
        String thirdToken = FlightBookmarkDB.getThird_TokenForUserName(mContext, SharedPreferencesUtils.getLoginUserName(mContext));
        Map<String, String> map = new HashMap<>();
        String appLang = LocaleManger.getSparkingLanguage(mContext);
        map.put("thirdToken", thirdToken);
        map.put("lang", appLang);

        String domain = Environment.DOMAIN_API_MEMBER();
        String url = domain + "HkiaScheduled/checkThirdToken";

        Retrofit retrofit = ApiClient.getClient();
        final ApiInterface service = retrofit.create(ApiInterface.class);
        service.POST_CHECK_THIRD_TOKEN(url, CoreData.ACCESS_TOKEN, map).enqueue(new Callback<HttpResult<Boolean>>() {
            @Override
            public void onResponse(Call<HttpResult<Boolean>> call, Response<HttpResult<Boolean>> response) {
                // The status object is null-checked before its code is read; a missing body or
                // status goes to the generic failure branch below.
                if (response.body() != null && response.body().getStatus() != null) {
                    int status = response.body().getStatus().getCode();
                    if (status == 0) {
                        // On status 0 there is no closeLoadingDialog call here; postProfileEdit
                        // opens and closes its own loading dialog.
                        postProfileEdit(edt_email.getText().toString().trim());
                    } else if (status == CoreData.TOKEN_EXPIRE_CODE) {
                        handlerAccessTokenExpire(EditEmailActivity.this, getResources().getString(R.string.registration_login_time_out),true);
                    } else {
                        // Every branch other than success and token expiry closes the loading
                        // dialog before showing a message.
                        closeLoadingDialog();
                        if (response.body()!=null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                            showCenterNewOneBtnDialog(response.body().getStatus().getMessage(),getString(R.string.ok), true,null);
                        } else {
                            showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip),getString(R.string.ok), true,null);
                        }
                    }
                } else {
                    closeLoadingDialog();
                    showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip)
                            ,getString(R.string.ok), true, null);
                }
            }

            @Override
            public void onFailure(Call<HttpResult<Boolean>> call, Throwable t) {
                // A network failure shows the same generic connection message as a missing body or
                // status.
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip)
                        ,getString(R.string.ok), true, null);
            }
        });
    }

}
