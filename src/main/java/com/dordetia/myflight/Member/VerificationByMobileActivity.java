/*
 * Verifies a mobile number with an SMS code, then submits one of three flows chosen by
 * CoreData.verificationByMobileType: phone registration, Facebook registration, or profile edit.
 * Registration details arrive once in a PhoneRegistrationObject intent extra, and the two identity
 * images come from shared preferences; every request reads them from fields. Where Google services
 * are present, an SmsRetriever broadcast receiver fills the code box on its own and is torn down
 * after a 30 second timeout, on resend, or in onDestroy. A successful registration leads to a
 * login, and a successful login leads to a fingerprint step that either checks a stored link token
 * or offers to bind a new one. Each successful path ends in goBackToMemberFragment, which reopens
 * MainActivity and closes this screen.
 */
package com.dordetia.myflight.Member;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FingerPrintUtils;
import com.dordetia.myflight.Utils.LanguageUtil;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.PhoneRegistrationObject;
import com.dordetia.myflight.Utils.ServiceUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.ThirdPartLoginObject;
import com.dordetia.myflight.Utils.object.BoundThirdToken;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.LoginObject;
import com.dordetia.myflight.Utils.object.ProfileEditObject;
import com.dordetia.myflight.Utils.object.VerifyPhoneNumberObject;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stores the registration data as plain fields so every request method can build its form map
 * without passing arguments. Network callbacks and dialog callbacks run later on the main thread
 * and read these same fields.
 */
public class VerificationByMobileActivity extends _AbstractActivity {

    /**
     * Set in onCreate before anything else runs, because getIntentExtra, every preference helper
     * and goBackToMemberFragment all read it.
     */
    Context mContext;

    private AppCompatButton btnSubmit;
    private CustomTextView tv_a1;
    private CustomTextView tvDone;
    /**
     * Written by the SMS receiver when a code is found, and read by every submit request as the
     * verificationCode value.
     */
    private CustomEditText edtVerificationCode;
    private CustomTextView tvResend;

    /**
     * Unlike the other registration values, this comes from shared preferences and not from the
     * intent. It is cleared after a successful registration and again in onDestroy.
     */
    private String base64EncodedData;//身份文件证書
    private String base64EncodedDataBack;//身份文件證書
    private String imageType;
    private String imageName;
    private String imageTypeBack;
    private String imageNameBack;
    /**
     * Sent with register and profile edit, and reused by postLogin, which also saves it to
     * preferences after a successful login.
     */
    String password;
    /**
     * May start with a plus sign. Every request strips it, so "+852" is sent as "852".
     */
    private String phoneCode;
    private String mobilePhone;
    private String email;
    private String title;
    private String lastName;
    private String firstName;
    private String country;
    private String birthdayYear, birthdayMonth;

    /**
     * Sent with each submit. In profile edit, permitExpiryDate is sent only when the airport-pass
     * flag is "1".
     */
    private String permitExpiryDate, isConsent;
    private String companyName;
    /**
     * postProfileEdit calls equals on this value, so it must be non-null on that path. A value of
     * "1" adds the company and permit keys to the form.
     */
    private String isHaveAirportPass;

    //其他航空公司
    private String otherCompanyName;
    //Fackbook拿到的Token
    private String facebookToken;
    //指纹密码
    private FingerPrintUtils mFingerUtils;

    public static String verificationByMobileType;

    /**
     * Created in startSmsAutoFill just before startVerify, which needs it non-null.
     */
    private SmsRetrieverClient mSmsRetrieverClient;

    private String permitNumber;
    /**
     * 30 * 1000 = 30000, which postDelayed reads as milliseconds, so the receiver is torn down 30
     * seconds after the retriever task finishes.
     */
    private final int MAX_TIMEOUT = 30 * 1000;
    /**
     * Null means no receiver is registered. Every teardown path unregisters it and then sets it to
     * null, so a later teardown does not unregister it a second time.
     */
    private SmsBroadcastReceiver mSmsReceiver;

    public static final int Edit_Mobile_Phone_CODE = 352;


    /**
     * Auto-fill starts before the views are bound. Broadcasts are delivered on the main thread, so
     * the receiver cannot write into edtVerificationCode until onCreate has returned and init has
     * assigned it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = VerificationByMobileActivity.this;
        setContentView(R.layout.activity_verify_phone_number);

        // Without Google services no receiver is registered, and the user must type the code.
        if (CommonHKIA.isHaveGoogleService(VerificationByMobileActivity.this)) {
            startSmsAutoFill();
        }

        new HeaderWrapper(VerificationByMobileActivity.this,
                getString(R.string.registration_registration_verification),
                HeaderWrapper.SHOW_BACK_TITLE);

        // Runs after mContext is set, because it reads the image strings from preferences through
        // it.
        getIntentExtra();

        init();
        // Must follow init, since it attaches a watcher to edtVerificationCode and changes
        // btnSubmit, both assigned there.
        editTextChangeColor();
        initNotificationBar();
    }

    /**
     * Creates the receiver on the first call. On a later call, such as a resend, it first
     * unregisters the old receiver and cancels its pending timeout. Otherwise the stale timeout
     * would call doTimeout, which acts on the current field and would unregister the new receiver
     * early.
     */
    private void startSmsAutoFill() {
        if (mSmsReceiver == null) {
            mSmsReceiver = new SmsBroadcastReceiver();
        } else {
            getApplicationContext().unregisterReceiver(mSmsReceiver);
            mSmsReceiver.cancelTimeout();
            mSmsReceiver = null;
            mSmsReceiver = new SmsBroadcastReceiver();
        }

        mSmsRetrieverClient = SmsRetriever.getClient(this);
        IntentFilter smsfilter = new IntentFilter();
        smsfilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Registered on the application context, so every unregister call also goes through
        // getApplicationContext to match.
        getApplicationContext().registerReceiver(mSmsReceiver, smsfilter);

        startVerify();
    }

    /**
     * Starts the retriever. Whether the task succeeds or fails, the 30 second timeout is armed, so
     * the receiver is always torn down even when no message comes. The null checks cover a
     * receiver already torn down, for example by onDestroy, before the task completes.
     */
    private void startVerify() {
        Task<Void> task = mSmsRetrieverClient.startSmsRetriever();

        task.addOnSuccessListener(v -> {
            if (mSmsReceiver != null) {
                mSmsReceiver.setTimeout();
            }
        });
        task.addOnFailureListener(e -> {
            if (mSmsReceiver != null) {
                mSmsReceiver.setTimeout();
            }
        });
    }

    /**
     * Declared as an inner class rather than static so it can reach edtVerificationCode,
     * MAX_TIMEOUT and the outer mSmsReceiver field.
     */
    class SmsBroadcastReceiver extends BroadcastReceiver {
        /**
         * A Handler built with no looper argument binds to the constructing thread's looper. That
         * is the main thread here, so doTimeout runs on the main thread.
         */
        Handler mHandler = new Handler();
        /**
         * Kept as a single Runnable instance so that removeCallbacks in cancelTimeout can find and
         * remove the exact object that postDelayed queued.
         */
        Runnable mRunnable = this::doTimeout;

        /**
         * Each call queues another delayed run. cancelTimeout removes all queued copies of
         * mRunnable.
         */
        public void setTimeout() {
            mHandler.postDelayed(mRunnable, MAX_TIMEOUT);
        }

        public void cancelTimeout() {
            mHandler.removeCallbacks(mRunnable);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null) {
                return;
            }

            if (TextUtils.equals(SmsRetriever.SMS_RETRIEVED_ACTION, intent.getAction())) {
                // The timeout is cancelled as soon as any retriever broadcast arrives. On SUCCESS
                // the receiver stays registered, so later messages are handled until a resend or
                // onDestroy.
                cancelTimeout();
                Bundle extras = intent.getExtras();
                // Reads the extras without a null check, expecting the status that the
                // SMS_RETRIEVED_ACTION broadcast carries. The status code selects the branch
                // below.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        String receiverMessage = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        if (!TextUtils.isEmpty(receiverMessage)) {

                            // Takes the first run of digits in the message. For example, "Your
                            // code is 482913, valid 5 min" fills in "482913", while the later "5"
                            // is ignored.
                            Pattern pattern = Pattern.compile("(\\d+)");
                            Matcher matcher = pattern.matcher(receiverMessage);
                            if (matcher.find()) {
                                // Group 0 is the whole match, which equals the single capture
                                // group for this pattern.
                                String OTP = matcher.group(0);
                                edtVerificationCode.setText(OTP);
                            }
                        }
                        break;
                    // On a retriever TIMEOUT the receiver is unregistered at once instead of
                    // waiting for the handler. Any other status code falls through the switch with
                    // no action.
                    case CommonStatusCodes.TIMEOUT:
                        doTimeout();
                        break;
                }
            }
        }

        /**
         * Reads the outer mSmsReceiver field rather than this, so it tears down whichever receiver
         * is current and does nothing when the field is already null.
         */
        private void doTimeout() {
            if (mSmsReceiver != null) {
                getApplicationContext().unregisterReceiver(mSmsReceiver);
                mSmsReceiver.cancelTimeout();
                mSmsReceiver = null;
            }
        }
    }

    //根据PhoneRegistrationObject对象提取Intent数据
    private void getIntentExtra() {
        // Expects a PhoneRegistrationObject under the "data" key. Its getters are called without a
        // null check on the object, so the extra must be present.
        if (getIntent() != null) {
            PhoneRegistrationObject phoneRegistrationObject = (PhoneRegistrationObject) getIntent().getSerializableExtra("data");
            this.phoneCode = phoneRegistrationObject.getPhoneCode();
            this.mobilePhone = phoneRegistrationObject.getMobilePhone();
            this.email = phoneRegistrationObject.getEmail();
            this.title = phoneRegistrationObject.getTitle();
            this.lastName = phoneRegistrationObject.getLastName();
            this.firstName = phoneRegistrationObject.getFirstName();
            this.country = phoneRegistrationObject.getCountry();
            this.birthdayYear = phoneRegistrationObject.getBirthdayYear();
            this.birthdayMonth = phoneRegistrationObject.getBirthdayMonth();
            this.password = phoneRegistrationObject.getPassword();
            this.isHaveAirportPass = phoneRegistrationObject.getIsHaveAirportPass();

            // The front image data is read from preferences while its type and name come from the
            // intent, so both sources must describe the same image.
            this.base64EncodedData = SharedPreferencesUtils.getUploadImage_Front(mContext);//前
            this.imageType = phoneRegistrationObject.getImageType();
            this.imageName = phoneRegistrationObject.getImageName();

            // The back image follows the same split as the front: data from preferences, type and
            // name from the intent.
            this.base64EncodedDataBack = SharedPreferencesUtils.getUploadImage_Back(mContext);//後
            this.imageTypeBack = phoneRegistrationObject.getImageTypeBack();
            this.imageNameBack = phoneRegistrationObject.getImageNameBack();

            this.companyName = phoneRegistrationObject.getCompanyName();
            this.permitExpiryDate = phoneRegistrationObject.getPermitExpiryDate();

            this.permitNumber = phoneRegistrationObject.getPermitNumber();
            this.isConsent = phoneRegistrationObject.getIsConsent();
            this.otherCompanyName = phoneRegistrationObject.getOtherCompanyName();
            // Kept separately from the Facebook SDK's current access token. postLoginByThird uses
            // this value for the stored-token lookup, while the login request itself uses the SDK
            // token.
            this.facebookToken = phoneRegistrationObject.getFacebookToken();
        }
    }

    /**
     * The lint suppression covers the two subscriptions below, whose returned Disposable values
     * are not kept.
     */
    @SuppressLint("CheckResult")
    private void init() {
        edtVerificationCode = (CustomEditText) findViewById(R.id.edt_verification_code);
        btnSubmit = (AppCompatButton) findViewById(R.id.btn_submit);
        tvResend = (CustomTextView) findViewById(R.id.tv_resend_sms);
        tvDone = (CustomTextView) findViewById(R.id.tv_done);
        // setFlags replaces all paint flags with the underline flag alone. The next line turns
        // anti-aliasing back on.
        tvResend.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvResend.getPaint().setAntiAlias(true);

        // throttleFirst lets the first click through and drops any others within one second. Two
        // taps 200 ms apart send only one resend request.
        RxView.clicks(tvResend).throttleFirst(1L, TimeUnit.SECONDS).subscribe(o -> {
            postVerifyPhoneNumber();
        });

        RxView.clicks(btnSubmit).throttleFirst(1L, TimeUnit.SECONDS).subscribe(o -> {
            // An empty code shows a prompt dialog and sends nothing. This check, not the button
            // colour, is what blocks an empty submit.
            if (TextUtils.isEmpty(edtVerificationCode.getText().toString())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_sms_verify_decribe_bottom), getString(R.string.ok), true, null);
            } else {
                // Routes on the CoreData mode string: "register" and "facebook" pick those flows,
                // and any other value falls to profile edit. equals is called on it, so it must be
                // set before the button is clicked.
                if (CoreData.verificationByMobileType.equals("register")) {
                    postRegister();

                } else if (CoreData.verificationByMobileType.equals("facebook")) {
                    PostRegistrationFacebook();
                } else {
                    postProfileEdit();
                }
            }
        });
    }

    /*
     * TextView输入后变色
     * */
    private void editTextChangeColor() {
        edtVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Changes only the background to look enabled or disabled. The button stays clickable
            // either way, and the empty-code check in init decides whether anything is sent.
            @Override
            public void afterTextChanged(Editable s) {
                if (edtVerificationCode.getText().toString().length() > 0) {
                    (btnSubmit).setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_enable));
                } else {
                    (btnSubmit).setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_unenable));
                }
            }
        });
    }

    //重新發送
    private void postVerifyPhoneNumber() {
        // Asks the server to send a new code. On status code 0 it restarts auto-fill, which
        // replaces the receiver and its timeout. Errors show the server message when it is
        // non-empty, and otherwise a generic connection dialog.
        showLoadingDialog();
        String url;
        Map<String, String> postParms = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        // Removes every plus sign. contains plus replace has the same result as replace alone,
        // e.g. "+852" becomes "852".
        postParms.put("phoneCode", phoneCode.contains("+") ? phoneCode.replace("+", "") : phoneCode);
        postParms.put("mobilePhone", mobilePhone);
        postParms.put("lang", lang);
        url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/verifyPhoneNumber";

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<VerifyPhoneNumberObject> call = apiService.POST_VerifyPhoneNumber(url, postParms);
        call.enqueue(new Callback<VerifyPhoneNumberObject>() {
            @Override
            public void onResponse(Call<VerifyPhoneNumberObject> call, Response<VerifyPhoneNumberObject> response) {
                closeLoadingDialog();
                // A null response leaves the screen as is. The loading dialog has already been
                // closed above.
                if (response != null) {
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        if (CommonHKIA.isHaveGoogleService(VerificationByMobileActivity.this)) {
                            startSmsAutoFill();
                        }
                    } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<VerifyPhoneNumberObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }

        });
    }


    /**
     * Sends the edited profile with the typed code. CoreData.ACCESS_TOKEN is passed as a separate
     * call argument, apart from the form map. Both image flags are sent as "false", and no image
     * data is included. Status code 0 returns a result to the caller and closes the screen. The
     * token-expiry code goes to handlerAccessTokenExpire, and other failures show a dialog.
     */
    private void postProfileEdit() {
        showLoadingDialog();
        String url;
        Map<String, String> postParms = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        postParms.put("phoneCode", phoneCode.contains("+") ? phoneCode.replace("+", "") : phoneCode);
        postParms.put("mobilePhone", mobilePhone);
        postParms.put("email", email.toLowerCase());
        postParms.put("title", title);
        postParms.put("lastName", lastName);
        postParms.put("firstName", firstName);
        postParms.put("country", country);
        postParms.put("birthdayYear", birthdayYear);
        postParms.put("birthdayMonth", birthdayMonth);
        postParms.put("password", password);
        postParms.put("verificationCode", edtVerificationCode.getText().toString());
        postParms.put("lang", lang);
        postParms.put("isHaveAirportPass", isHaveAirportPass);
        postParms.put("isNewImg", String.valueOf(false));
        postParms.put("isNewImgBack", String.valueOf(false));

        // Only when the flag is "1" do the permit keys appear in the map. For any other value they
        // are absent, not sent empty.
        if (isHaveAirportPass.equals("1")) {
            postParms.put("companyName", companyName);
            postParms.put("permitExpiryDate", permitExpiryDate);
            postParms.put("permitNumber", permitNumber);
            postParms.put("otherCompany", otherCompanyName);

        }
        postParms.put("isConsent", isConsent);
        url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/editProfile";

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ProfileEditObject> call = apiService.POST_Profile_Edit(url, CoreData.ACCESS_TOKEN, postParms);
        call.enqueue(new Callback<ProfileEditObject>() {
            @Override
            public void onResponse(Call<ProfileEditObject> call, Response<ProfileEditObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        // This result code is what the launching activity receives, and finish
                        // ends the flow without going through goBackToMemberFragment.
                        setResult(26112);
                        finish();
                    } else if (response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                        handlerAccessTokenExpire(VerificationByMobileActivity.this, getResources().getString(R.string.registration_login_time_out), true);
                    } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileEditObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }

        });
    }


    //会员注册
    private void postRegister() {
        showLoadingDialog();
        String url;
        Map<String, String> postParms = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        postParms.put("phoneCode", phoneCode.contains("+") ? phoneCode.replace("+", "") : phoneCode);
        postParms.put("mobilePhone", mobilePhone);
        postParms.put("email", email.toLowerCase());
        postParms.put("title", title);
        postParms.put("lastName", lastName);
        postParms.put("firstName", firstName);
        postParms.put("country", country);
        postParms.put("birthdayYear", birthdayYear);
        postParms.put("birthdayMonth", birthdayMonth);
        postParms.put("password", password);
        postParms.put("isHaveAirportPass", isHaveAirportPass);
        postParms.put("base64EncodedData", base64EncodedData);
        postParms.put("imageType", imageType);
        postParms.put("imageName", imageName);

        postParms.put("base64EncodedDataBack", base64EncodedDataBack);
        postParms.put("imageTypeBack", imageTypeBack);
        postParms.put("imageNameBack", imageNameBack);

        postParms.put("companyName", companyName);
        postParms.put("permitExpiryDate", permitExpiryDate);
        postParms.put("permitNumber", permitNumber);
        postParms.put("isConsent", isConsent);
        postParms.put("otherCompany", otherCompanyName);


        postParms.put("verificationCode", edtVerificationCode.getText().toString());
        postParms.put("lang", lang);
        url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/register";


        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<VerifyPhoneNumberObject> call = apiService.POST_Register(url, postParms);
        call.enqueue(new Callback<VerifyPhoneNumberObject>() {
            @Override
            public void onResponse(Call<VerifyPhoneNumberObject> call, Response<VerifyPhoneNumberObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        // The stored image strings are cleared before login starts, so they are
                        // gone even if the following login fails.
                        SharedPreferencesUtils.setUploadImage_Front(mContext, "");
                        SharedPreferencesUtils.setUploadImage_Back(mContext, "");
                        postLogin();
                    } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<VerifyPhoneNumberObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }

        });
    }

    /**
     * Builds the same form as postRegister plus facebookUserToken. On status code 0 it logs in
     * with the Facebook SDK's current access token instead of the facebookToken field.
     */
    private void PostRegistrationFacebook() {
        showLoadingDialog();
        String url;
        Map<String, String> postParms = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        postParms.put("phoneCode", phoneCode.contains("+") ? phoneCode.replace("+", "") : phoneCode);
        postParms.put("mobilePhone", mobilePhone);
        postParms.put("email", email.toLowerCase());
        postParms.put("title", title);
        postParms.put("lastName", lastName);

        postParms.put("firstName", firstName);
        postParms.put("country", country);
        postParms.put("birthdayYear", birthdayYear);
        postParms.put("birthdayMonth", birthdayMonth);
        postParms.put("password", password);
        postParms.put("isHaveAirportPass", isHaveAirportPass);
        postParms.put("facebookUserToken", facebookToken);

        postParms.put("base64EncodedData", base64EncodedData);
        postParms.put("imageType", imageType);
        postParms.put("imageName", imageName);

        postParms.put("base64EncodedDataBack", base64EncodedDataBack);
        postParms.put("imageTypeBack", imageTypeBack);
        postParms.put("imageNameBack", imageNameBack);

        postParms.put("companyName", companyName);
        postParms.put("permitExpiryDate", permitExpiryDate);
        postParms.put("permitNumber", permitNumber);
        postParms.put("isConsent", isConsent);
        postParms.put("otherCompany", otherCompanyName);


        postParms.put("verificationCode", edtVerificationCode.getText().toString());
        postParms.put("lang", lang);
        url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/facebookRegister";

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ThirdPartLoginObject> call = apiService.POST_FACEBOOK_REGISTRATION(url, postParms);
        call.enqueue(new Callback<ThirdPartLoginObject>() {
            @Override
            public void onResponse(Call<ThirdPartLoginObject> call, Response<ThirdPartLoginObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        postLoginByThird(AccessToken.getCurrentAccessToken().getToken());
                    } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ThirdPartLoginObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }

        });
    }


    //Facebook登录
    private void postLoginByThird(final String thirdToken) {
        showLoadingDialog();
        String url;
        Map<String, String> postParms = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        postParms.put("thirdToken", thirdToken);
        postParms.put("device_id", CoreData.INSTALLATION_ID);
        postParms.put("loginType", "Facebook");
        postParms.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));
        postParms.put("lang", lang);
        postParms.put("deviceType", CoreData.BAIDU_DT);
        postParms.put("baiduUserId", SharedPreferencesUtils.getBaiduUserId(mContext));
        postParms.put("gcmToken", SharedPreferencesUtils.getFcmToken(mContext));
        url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/loginByThird";


        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginObject> call = apiService.POST_LOGINThirdPart(url, postParms);
        call.enqueue(new Callback<LoginObject>() {
            @Override
            public void onResponse(Call<LoginObject> call, Response<LoginObject> response) {
                closeLoadingDialog();

                if (response != null) {
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        LoginObject.DataBean responseData = response.body().getData();

                        SharedPreferencesUtils.setFacebookLogin(mContext, true);
                        LanguageUtil.putLangToCp(mContext);
                        SharedPreferencesUtils.judgeLoginSuccessTimes(mContext);
                        SharedPreferencesUtils.setAccessToken(mContext, responseData.getToken());
                        CoreData.ACCESS_TOKEN = responseData.getToken();

                        SharedPreferencesUtils.setLoginType(mContext, responseData.getProfileDetailOutObject().getLoginType());
                        CoreData.loginType = responseData.getProfileDetailOutObject().getLoginType();
                        ServiceUtils.startTokenExpireService(mContext);
                        CoreData.LOGIN_COUNT = responseData.getProfileDetailOutObject().isHasLogin();

                        // When the boolean lookup for the email is false and the device reports
                        // fingerprint hardware with enrolled prints, the user is asked whether to
                        // bind. In every other case the stored token is checked through
                        // checkThirdToken, using facebookToken as the lookup key.
                        if (!FlightBookmarkDB.getThird_TokenByUserName(email, mContext)) {
                            mFingerUtils = new FingerPrintUtils(VerificationByMobileActivity.this);
                            if (mFingerUtils.getmFingerprintManager().isHardwareDetected() && mFingerUtils.getmFingerprintManager().hasEnrolledFingerprints()) {
                                popSaveThirdTokenDialog(thirdToken);
                            } else {
                                String CheckThirdToken = FlightBookmarkDB.getThird_TokenForUserName(mContext, facebookToken);
                                checkThirdToken(CheckThirdToken);
                            }
                        } else {
                            String CheckThirdToken = FlightBookmarkDB.getThird_TokenForUserName(mContext, facebookToken);
                            checkThirdToken(CheckThirdToken);
                        }

                    } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }

        });
    }

    /**
     * Shows a two-button prompt. One callback records that the fingerprint is in use and binds it
     * with thirdToken as the key. The other records that it is not in use and leaves the screen.
     * Both close the dialog first.
     */
    private void popSaveThirdTokenDialog(String thirdToken) {
        showCenterNewTwoBtnDialog(getString(R.string.registration_touch_home_button),
                getString(R.string.cancel),
                getString(R.string.ok),
                true,
                view -> {
                    closeDialog();
                    SharedPreferencesUtils.setUserUseFinger(mContext, true);
                    postBoundThirdToken(thirdToken);
                },
                view -> {
                    closeDialog();
                    SharedPreferencesUtils.setUserUseFinger(mContext, false);
                    goBackToMemberFragment();
                });
    }

    /*
     * 登录接口
     * */
    private void postLogin() {
        showLoadingDialog();
        String url;
        Map<String, String> postParms = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        String username;
        // Builds the username from the stripped code followed by the number, e.g. "+852" and
        // "91234567" give "85291234567".
        if (phoneCode.contains("+")) {
            username = phoneCode.replace("+", "") + mobilePhone;
        } else {
            username = phoneCode + mobilePhone;
        }
        postParms.put("username", username);
        postParms.put("password", password);
        postParms.put("device_id", CoreData.INSTALLATION_ID);
        postParms.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));

        postParms.put("lang", lang);
        postParms.put("deviceType", CoreData.BAIDU_DT);
        postParms.put("baiduUserId", SharedPreferencesUtils.getBaiduUserId(mContext));
        postParms.put("gcmToken", SharedPreferencesUtils.getFcmToken(mContext));
        url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/login";

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginObject> call = apiService.POST_LOGIN(url, postParms);
        call.enqueue(new Callback<LoginObject>() {
            @Override
            public void onResponse(Call<LoginObject> call, Response<LoginObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        LoginObject.DataBean responseData = response.body().getData();
                        SharedPreferencesUtils.setFacebookLogin(mContext, false);
                        LanguageUtil.putLangToCp(mContext);
                        SharedPreferencesUtils.setLoginUserName(mContext, username);
                        SharedPreferencesUtils.setLoginPassword(mContext, password);
                        SharedPreferencesUtils.setAccessToken(mContext, responseData.getToken());

                        SharedPreferencesUtils.setLoginType(mContext, responseData.getProfileDetailOutObject().getLoginType());
                        CoreData.loginType = responseData.getProfileDetailOutObject().getLoginType();

                        CoreData.ACCESS_TOKEN = responseData.getToken();
                        //保存MagentoId
                        CoreData.ACCESS_MagentoId = responseData.getProfileDetailOutObject().getMagentoId();
                        SharedPreferencesUtils.setMagentoId(mContext, CoreData.ACCESS_MagentoId);
                        //是否验证邮箱
                        SharedPreferencesUtils.setIsEmailComfirmed(mContext, responseData.getProfileDetailOutObject().isEmailComfirmed());
                        //是否第一次登录(首装)
                        CoreData.LOGIN_COUNT = responseData.getProfileDetailOutObject().isHasLogin();
                        //启动sessionToken失效服务
                        ServiceUtils.startTokenExpireService(mContext);

                        // A false lookup on a device with fingerprint hardware and enrolled prints
                        // leads to the bind prompt. Otherwise the stored token for this username
                        // is checked on the server.
                        if (!FlightBookmarkDB.getThird_TokenByUserName(username, mContext)) {
                            FingerPrintUtils fingerUtils = new FingerPrintUtils(VerificationByMobileActivity.this);
                            if (fingerUtils.getmFingerprintManager().isHardwareDetected() && fingerUtils.getmFingerprintManager().hasEnrolledFingerprints()) {
                                showCenterNewTwoBtnDialog(getString(R.string.registration_touch_home_button),
                                        getString(R.string.cancel),
                                        getString(R.string.ok),
                                        true,
                                        view -> {
                                            closeDialog();
                                            SharedPreferencesUtils.setUserUseFinger(mContext, true);
                                            // The username becomes the key under which
                                            // postBoundThirdToken saves the returned link token.
                                            postBoundThirdToken(username);
                                        },
                                        view -> {
                                            closeDialog();
                                            SharedPreferencesUtils.setUserUseFinger(mContext, false);
                                            SharedPreferencesUtils.setLoginUserName(mContext, username);
                                            goBackToMemberFragment();
                                        });
                            } else {
                                String CheckThirdToken = FlightBookmarkDB.getThird_TokenForUserName(mContext, username);
                                checkThirdToken(CheckThirdToken);
                            }
                        } else {
                            String CheckThirdToken = FlightBookmarkDB.getThird_TokenForUserName(mContext, username);
                            checkThirdToken(CheckThirdToken);
                        }
                    }
                    // Call on login API fail
                    else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }

        });
    }

    /**
     * Asks the server whether a stored token is still valid, sending CoreData.ACCESS_TOKEN with
     * it. Status code 0 turns fingerprint use on and leaves the screen. The token-expiry code goes
     * to handlerAccessTokenExpire. Any other code, a null body or status, or a network failure
     * falls to showTouchIdBoundThirdToken, which can offer a fresh binding.
     */
    final void checkThirdToken(String thirdToken) {
        String url;
        Map<String, String> postParms = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        postParms.put("thirdToken", thirdToken);
        postParms.put("lang", lang);
        url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/checkThirdToken";
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult<Boolean>> call = apiService.POST_CHECK_THIRD_TOKEN(url, CoreData.ACCESS_TOKEN, postParms);
        call.enqueue(new Callback<HttpResult<Boolean>>() {
            @Override
            public void onResponse(Call<HttpResult<Boolean>> call, Response<HttpResult<Boolean>> response) {
                closeLoadingDialog();
                // response is used without a null check here, unlike the other callbacks, which
                // test it first.
                HttpResult<Boolean> responseData = response.body();
                if (responseData == null || responseData.getStatus() == null) {
                    closeLoadingDialog();
                    showTouchIdBoundThirdToken();
                    return;
                }

                int CODE = responseData.getStatus().getCode();
                if (CODE == 0) {
                    SharedPreferencesUtils.setUserUseFinger(mContext, true);
                    goBackToMemberFragment();
                } else if (CODE == CoreData.TOKEN_EXPIRE_CODE) {
                    handlerAccessTokenExpire(VerificationByMobileActivity.this, getResources().getString(R.string.registration_login_time_out), true);
                } else {
                    showTouchIdBoundThirdToken();
                }
            }

            @Override
            public void onFailure(Call<HttpResult<Boolean>> call, Throwable t) {
                closeLoadingDialog();
                showTouchIdBoundThirdToken();
            }
        });
    }

    /**
     * Reuses mFingerUtils when postLoginByThird already created it. Without fingerprint hardware
     * or enrolled prints it leaves the screen at once. Otherwise it prompts, and accepting binds
     * with the stripped code plus number, e.g. "85291234567", as the key.
     */
    private void showTouchIdBoundThirdToken() {
        if (mFingerUtils == null) {
            mFingerUtils = new FingerPrintUtils(this);
        }
        if (mFingerUtils.getmFingerprintManager().isHardwareDetected() && mFingerUtils.getmFingerprintManager().hasEnrolledFingerprints()) {
            showCenterNewTwoBtnDialog(getString(R.string.registration_touch_home_button), getString(R.string.cancel), getString(R.string.ok), true, view -> {
                closeDialog();
                String phone = (phoneCode.contains("+") ? phoneCode.replace("+", "") : phoneCode) + mobilePhone;
                postBoundThirdToken(phone);
            }, view -> {
                closeDialog();
                SharedPreferencesUtils.setUserUseFinger(mContext, false);
                goBackToMemberFragment();
            });
        } else {
            goBackToMemberFragment();
        }
    }

    //Touch ID
    final void postBoundThirdToken(String username) {
        showLoadingDialog();
        String url;
        Map<String, String> postParms = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        postParms.put("thirdToken", "");
        postParms.put("type", "TouchID");
        postParms.put("lang", lang);
        url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/boundThirdToken";
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<BoundThirdToken> call = apiService.POST_BOUNDTHIRDTOKEN(url, CoreData.ACCESS_TOKEN, postParms);
        call.enqueue(new Callback<BoundThirdToken>() {
            @Override
            public void onResponse(Call<BoundThirdToken> call, Response<BoundThirdToken> response) {
                closeLoadingDialog();
                if (response != null && response.body() != null) {
                    if (response.body().getStatus().getCode() == 0) {
                        FlightBookmarkDB.saveThird_Token(username, response.body().getData().getLINKTOKEN(), mContext);
                        goBackToMemberFragment();
                    } else {
                        goBackToMemberFragment();
                    }
                }
            }

            @Override
            public void onFailure(Call<BoundThirdToken> call, Throwable t) {
                closeLoadingDialog();
                goBackToMemberFragment();
            }

        });
    }

    /**
     * Clears both stored image strings so a later screen does not find them. It also unregisters
     * the receiver and cancels its timeout so no queued doTimeout runs after the activity is gone.
     * The null check matters because unregistering an unregistered receiver throws
     * IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferencesUtils.setUploadImage_Front(mContext, "");
        SharedPreferencesUtils.setUploadImage_Back(mContext, "");
        if (mSmsReceiver != null) {
            getApplicationContext().unregisterReceiver(mSmsReceiver);
            mSmsReceiver.cancelTimeout();
            mSmsReceiver = null;
        }
    }

    /**
     * Reopens MainActivity with isLogin set to true. FLAG_ACTIVITY_CLEAR_TOP clears any activities
     * above an existing MainActivity in the task, and finish then removes this screen.
     */
    final void goBackToMemberFragment() {
        Intent loginIntent = new Intent(mContext, MainActivity.class);
        loginIntent.putExtra("isLogin", true);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(loginIntent);
        finish();
    }

}
