/*
 * Checks the login form, normalises the user name, and posts it with the password and the device's
 * push identifiers to the member login endpoint. On status code 0, the token, login type,
 * getMagentoId value and the credentials that were sent go both into SharedPreferences and into
 * CoreData's static fields. The token-expiry service is then started and MainActivity is brought
 * back with isLogin set. Any other result leaves the form open behind a one-button dialog.
 */
package com.dordetia.myflight.Member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LanguageUtil;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.ServiceUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.LoginObject;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The login screen: a member logs in with an e-mail address, or a mobile number with its country
 * code, and the password, then returns to the member tab. The forgotten-password link opens
 * ForgetPwdActivity.
 */
public class LoginActivitiy extends _AbstractActivity {

    /**
     * This activity itself, kept for the inner callbacks that need a Context.
     */
    private Context mContext;
    private CustomEditText edtEmail;
    private CustomEditText edtPassword;
    private AppCompatButton btnLogin;
    private CustomTextView tvForgetPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        new HeaderWrapper(this, getString(R.string.registration_log_in), HeaderWrapper.SHOW_BACK_TITLE);
        edtEmail = findViewById(R.id.edt_email);
        edtPassword = findViewById(R.id.edt_password);
        btnLogin = findViewById(R.id.btn_login);
        tvForgetPwd = findViewById(R.id.tv_forget_pwd);

        // throttleFirst passes the first click and drops any others within 500 ms, so a double tap
        // opens one ForgetPwdActivity, and on the button below sends one login request.
        RxView.clicks(tvForgetPwd).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(o -> startActivity(new Intent(mContext, ForgetPwdActivity.class)));
        RxView.clicks(btnLogin).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            String username = edtEmail.getText().toString().trim();
            if (TextUtils.isEmpty(username)) {
                showCenterNewOneBtnDialog(getString(R.string.registration_enter_email_or_phone), getString(R.string.ok), true, null);
            } else if (TextUtils.isEmpty(edtPassword.getText().toString())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_input_pwd), getString(R.string.ok), true, null);
            } else {
                // An e-mail address goes lowercased, a mobile number as its digits with the country code.
                postLogin(username.contains("@") ? username.toLowerCase() : username.replaceAll("[+\\s]", ""),
                        edtPassword.getText().toString());
            }
        });
        initNotificationBar();
    }

    private void postLogin(String username, String password) {
        // The loading dialog opened here is closed first thing in both onResponse and onFailure.
        showLoadingDialog();
        Map<String, String> postParms = new HashMap<>();
        postParms.put("username", username);
        postParms.put("password", password);
        postParms.put("device_id", CoreData.INSTALLATION_ID);
        postParms.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));
        postParms.put("lang", LocaleManger.getSparkingLanguage(mContext));
        postParms.put("deviceType", CoreData.BAIDU_DT);
        postParms.put("baiduUserId", SharedPreferencesUtils.getBaiduUserId(mContext));
        postParms.put("gcmToken", SharedPreferencesUtils.getFcmToken(mContext));
        // The endpoint is built on the member API domain that Environment returns at call time.
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/login";

        // enqueue sends the request off the main thread, and Retrofit on Android delivers both
        // callbacks on the main thread, so they can show dialogs directly.
        ApiClient.getClient().create(ApiInterface.class).POST_LOGIN(url, postParms).enqueue(new Callback<LoginObject>() {
            @Override
            public void onResponse(Call<LoginObject> call, Response<LoginObject> response) {
                closeLoadingDialog();
                // Status code 0 is the only success. body() is null for a non-2xx HTTP reply,
                // which then falls through to the generic failure dialog.
                if (response.body() != null && response.body().getStatus().getCode() == 0) {
                    LoginObject.DataBean responseData = response.body().getData();
                    SharedPreferencesUtils.setFacebookLogin(mContext, false);
                    LanguageUtil.putLangToCp(mContext);
                    // What is saved is the normalised user name and the password that were sent,
                    // not the text in the fields.
                    SharedPreferencesUtils.setLoginUserName(mContext, username);
                    SharedPreferencesUtils.setLoginPassword(mContext, password);
                    SharedPreferencesUtils.setAccessToken(mContext, responseData.getToken());
                    // The token is set both in SharedPreferences and in the process-wide CoreData
                    // field.
                    CoreData.ACCESS_TOKEN = responseData.getToken();
                    SharedPreferencesUtils.setLoginType(mContext, responseData.getProfileDetailOutObject().getLoginType());
                    CoreData.loginType = responseData.getProfileDetailOutObject().getLoginType();
                    CoreData.ACCESS_MagentoId = responseData.getProfileDetailOutObject().getMagentoId();
                    SharedPreferencesUtils.setMagentoId(mContext, CoreData.ACCESS_MagentoId);
                    SharedPreferencesUtils.setIsEmailComfirmed(mContext, responseData.getProfileDetailOutObject().isEmailComfirmed());
                    CoreData.LOGIN_COUNT = responseData.getProfileDetailOutObject().isHasLogin();
                    ServiceUtils.startTokenExpireService(mContext);

                    Intent intent = new Intent(mContext, MainActivity.class);
                    intent.putExtra("isLogin", true);
                    // FLAG_ACTIVITY_CLEAR_TOP removes every activity above an existing
                    // MainActivity in the task, and finish() closes this screen in any case.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                    showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                } else {
                    showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                }
            }

            @Override
            public void onFailure(Call<LoginObject> call, Throwable t) {
                closeLoadingDialog();
                // Network errors and bodies that cannot be read end up here and show the same
                // generic text as a reply without a message.
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }
        });
    }
}
