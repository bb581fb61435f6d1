/*
 * Lets a user ask for a password reset by email. The screen binds its views, swaps the continue
 * button's background as the field changes, checks the address on a throttled click, and posts the
 * lowercased address with a language value to the member API. A status code of 0 stores
 * "forgetpassword" in the static CoreData.verificationByEmailType and opens
 * VerificationByEmailActivity with the address. Any other reply shows the server's message or a
 * generic connection-failure dialog. onCreate must call init first, because the listener setup
 * uses the views that init looks up.
 */
package com.dordetia.myflight.Member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.ForgetPwdObject;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class ForgetPwdActivity extends _AbstractActivity {

        /**
         * Set to the activity itself in init. It is the context for the language lookup and for
         * starting the verification screen.
         */
        private Context mContext;
        private CustomEditText etEmail;
        private AppCompatButton btnContinue;

        /**
         * Header views from the layout. init hides the close icon and sets the title, and
         * initClicker makes the back view finish the screen.
         */
        private IconFontTextView iftv_smart_parking_header_close;
        private CustomTextView tv_smart_parking_header_title;
        private CustomTextView iftv_smart_parking_header_back;

        private CustomTextView txt_tips;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before init, because findViewById only finds these views once the layout
            // is set.
            setContentView(R.layout.activity_forget_pwd);
            // init has to run before the two listener setups, since they dereference etEmail,
            // btnContinue and the header back view.
            init();
            initClicker();
            initChangedListener();
            initNotificationBar();
        }

        private void init() {
            mContext = this;
            etEmail = (CustomEditText) findViewById(R.id.edt_email);
            btnContinue = (AppCompatButton) findViewById(R.id.btn_continue);

            iftv_smart_parking_header_close = (IconFontTextView)findViewById(R.id.iftv_smart_parking_header_close);
            tv_smart_parking_header_title = (CustomTextView)findViewById(R.id.tv_smart_parking_header_title);
            iftv_smart_parking_header_back = (CustomTextView)findViewById(R.id.iftv_smart_parking_header_back);

            txt_tips = (CustomTextView)findViewById(R.id.txt_tips);

            iftv_smart_parking_header_close.setVisibility(View.GONE);
            tv_smart_parking_header_title.setText(getString(R.string.registration_forgot_pwd));
            // The current tip text, the contact string and the value 2 go to
            // CommonHKIA.changeSearchContentStyle, and the result replaces the text.
            txt_tips.setText(CommonHKIA.changeSearchContentStyle(txt_tips.getText().toString(), getString(com.dordetia.myflight.R.string.registration_contactcs_first_part), 2));
            // LinkMovementMethod is what lets any ClickableSpan in the styled tip text react to
            // taps.
            txt_tips.setMovementMethod(LinkMovementMethod.getInstance());
        }

        private void initChangedListener() {
            // Only the background changes here and nothing calls setEnabled, so the button stays
            // clickable and the click handler must reject an empty field itself.
            etEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field shows the disabled background. Any other length shows the
                    // enabled one.
                    if (etEmail.getText().toString().length() >= 1) {
                        btnContinue.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_enable));
                    } else if (etEmail.getText().toString().length() == 0) {
                        btnContinue.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_unenable));
                    }
                }
            });
        }

        private void initClicker() {
            // throttleFirst passes the first click and drops the rest for 200 ms, so a double tap
            // sends one request. Taps at 0 and 150 ms give one event, and a tap at 250 ms passes
            // again.
            RxView.clicks(btnContinue)
                    .throttleFirst(200L, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object o) {

                            // The empty test uses the untrimmed text and the format test trims.
                            // Input of only spaces is not empty here, so it goes on to the format
                            // check.
                            if (TextUtils.isEmpty(etEmail.getText().toString())) {
                                showCenterNewOneBtnDialog(getString(R.string.registration_enter_email), getString(R.string.ok), true,null);
                            } else if (!StringUtils.isEmail(etEmail.getText().toString().trim())) {
                                if (!StringUtils.isEmail(etEmail.getText().toString().trim())) {
                                    showCenterNewOneBtnDialog(getString(R.string.registration_valid_email), getString(R.string.ok), true,null);
                                } else {
                                    postForgetPwd();
                                }
                            } else {
                                // Only non-empty text whose trimmed form passes
                                // StringUtils.isEmail reaches the request.
                                postForgetPwd();
                            }
                        }
                    });

            RxView.clicks(iftv_smart_parking_header_back)
                    .throttleFirst(200L, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(@NonNull Object o) {
                            finish();
                        }
                    });
        }

        private void postForgetPwd() {
            // The loading dialog opens before the call, and both callbacks close it before any
            // other step.
            showLoadingDialog();

            Map<String, String> fields = new HashMap<>();
            String header_lang = LocaleManger.getSparkingLanguage(mContext);
            String email = etEmail.getText().toString();
            fields.put("email", email.toLowerCase());
            fields.put("lang", header_lang);

            // The URL is built on every call from Environment.DOMAIN_API_MEMBER(), so it follows
            // whatever domain that returns at that moment.
            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/forgetPassword";
            // enqueue sends the request without blocking, and the callbacks below run once the
            // request completes or fails.
            ApiClient.getClient()
                    .create(ApiInterface.class)
                    .POST_Forget_Pwd(url, fields)
                    .enqueue(new retrofit2.Callback<ForgetPwdObject>() {
                        @Override
                        public void onResponse(Call<ForgetPwdObject> call, Response<ForgetPwdObject> response) {
                            closeLoadingDialog();
                            // With a null response the loading dialog is already closed and
                            // nothing else is shown.
                            if (response != null) {
                                if (response.body() != null && response.body().getStatus().getCode() == 0) {
                                    Intent intent = new Intent(mContext, VerificationByEmailActivity.class);
                                    intent.putExtra("email",email);
                                    // Set before startActivity because VerificationByEmailActivity
                                    // reads this static field in its onCreate to choose the
                                    // reset-password text.
                                    CoreData.verificationByEmailType = "forgetpassword";
                                    // This screen is not finished, so Back from the verification
                                    // screen returns here.
                                    mContext.startActivity(intent);
                                } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                                    showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true,null);
                                } else {
                                    showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true,null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ForgetPwdObject> call, Throwable t) {
                            // A transport or conversion failure gets the same generic dialog as an
                            // unreadable reply.
                            closeLoadingDialog();
                            showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true,null);
                        }
                    });
        }
    }
