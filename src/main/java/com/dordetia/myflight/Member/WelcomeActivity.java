/*
 * Welcome screen with three ways in: joining as a new member, the plain login screen, and Facebook
 * login. Joining first makes sure the title, phone-code and country lists are cached in
 * SharedPreferences as JSON, then loads the baggage tag list, may check that a returned email is
 * still free, and opens RegistrationActivity. Facebook login goes from the SDK callback to a Graph
 * "me" request and then to the server's loginByThird call. Success stores the access token and
 * then either offers fingerprint binding or checks a locally stored third-party token; two
 * Facebook error codes lead to registration instead. The fields facebookUserId, facebookEmail and
 * mFacebookToken are filled by the Facebook callbacks and read by the requests that follow.
 */
package com.dordetia.myflight.Member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FingerPrintUtils;
import com.dordetia.myflight.Utils.LanguageUtil;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.ServiceUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.BoundThirdToken;
import com.dordetia.myflight.Utils.object.CheckEmailObject;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.LoginObject;
import com.dordetia.myflight.Utils.object.Member.TitlePhoneCountryObject;
import com.jakewharton.rxbinding2.view.RxView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeActivity extends _AbstractActivity {
    /**
     * Request codes for activities started from here. Registration is always started with
     * REG_REQ_CODE, and onActivityResult ignores its result.
     */
    public static final int REG_REQ_CODE = 0x110;
    public static final int LOG_INREQ_CODE = 0x120;
    public static final int MEMBER_REQ_CODE = 0x130;
    // UI references.
    private AppCompatButton btnJoinNow;
    private CustomTextView tvLogIn;
    private IconFontTextView tvLogWithFacebook,ivBack;
    private Context mContext;
    private FingerPrintUtils mFingerUtils;
    /**
     * Set from the Graph response through optString, so it holds an empty string rather than null
     * when the response has no email field. It is passed to registration as a prefilled email.
     */
    private String facebookEmail;
    /**
     * Facebook user id taken from the login result. It is the key for third-party tokens in
     * FlightBookmarkDB and is also stored as the login user name.
     */
    private String facebookUserId ;
    /**
     * Created anew on each Facebook tap. It stays null until the first tap, which is why
     * onActivityResult checks it before forwarding.
     */
    private CallbackManager callbackManager;

    /**
     * Facebook access token string from the current login. It is sent as thirdToken to
     * loginByThird and bound later if the user accepts fingerprint login after a failed token
     * check.
     */
    private String mFacebookToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_or_regist);
        // Activity context kept for the preference, database and intent calls made inside the
        // async callbacks.
        mContext   = WelcomeActivity.this;

        // Header with an empty title and a back button only; setAlpha is applied so the background
        // image shows behind it.
        HeaderWrapper hwrapper = new HeaderWrapper(this, "", HeaderWrapper.SHOW_BACK_TITLE);
        hwrapper.setAlpha();

        ImageView ivBg=findViewById(R.id.iv_background);
        Glide.with(this).load(R.drawable.hkia_welcome_bg)
                .into(ivBg);
        ivBack = findViewById(R.id.tv_left_back);
        btnJoinNow = (AppCompatButton) findViewById(R.id.btn_join_in);
        tvLogIn =  findViewById(R.id.tv_log_in);
        tvLogWithFacebook =  findViewById(R.id.tv_log_in_with_facebook);

        // throttleFirst drops any further taps within 500 ms of the first, so a double tap starts
        // only one request chain. If no title data is cached, it is fetched first with type
        // "COMMON", and that fetch goes on to getTagList when it succeeds.
        RxView.clicks(btnJoinNow).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            if(TextUtils.isEmpty(SharedPreferencesUtils.getTitleData(mContext))){
                getTitleAreaCodeCounty("COMMON");
            }else {
                getTagList();
            }
        });

        // The login screen is started with a "fromWelcome" marker, not for a result.
        RxView.clicks(tvLogIn).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            Intent intent = new Intent(mContext, LoginActivitiy.class);
            intent.putExtra("type", "fromWelcome");
            startActivity(intent);
        });

        // The SDK login UI opens first and the callback is registered right after. The SDK result
        // only comes back later through onActivityResult, so it reaches the new callbackManager.
        RxView.clicks(tvLogWithFacebook).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            LoginManager.getInstance().logInWithReadPermissions(WelcomeActivity.this, Arrays.asList("public_profile", "email"));
            loginwithfacebook();
        });


        initNotificationBar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REG_REQ_CODE:
                break;

            case LOG_INREQ_CODE:
                if (resultCode == 0x1100) {
                    setResult(0x2200);
                    finish();
                }
                break;
            default:
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }
    /**
     * Fetches the title, phone-code and country lists. The data is cached only when all three
     * lists are non-empty, so a partial answer leaves the cache as it was and the next attempt
     * fetches again. The type decides what follows: "COMMON" goes on to getTagList, and any other
     * value goes on to intentType("FACEBOOK").
     */
    private void getTitleAreaCodeCounty(String type){
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("lang", LocaleManger.getSparkingLanguage(mContext));
        String url = Environment.DOMAIN_API_MEMBER()+"HkiaScheduled/getTitlePhoneCodeAndCountry";
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        Call<TitlePhoneCountryObject> call = service.GET_TITLE_AREACODE_COUNTRY(url, params);
        call.enqueue(new Callback<TitlePhoneCountryObject>() {
            @Override
            public void onResponse(Call<TitlePhoneCountryObject> call, Response<TitlePhoneCountryObject> response) {
                closeLoadingDialog();
                if(response != null){
                    // Status code 0 means success. Any other code, or a missing body, falls
                    // through to the error dialog below.
                    if(response.body() != null && response.body().getStatus().getCode() == 0){
                        TitlePhoneCountryObject.DataBean data = response.body().getData();
                        // A list that is missing or empty counts as a connection failure and
                        // nothing is cached.
                        if(data == null || data.getCountry() == null || data.getCountry().isEmpty() || data.getTitle() == null || data.getTitle().isEmpty() || data.getPhoneCode() == null || data.getPhoneCode().isEmpty()){
                            showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                            return;
                        }
                        SharedPreferencesUtils.setTitleData(mContext, new Gson().toJson(response.body().getData()));

                        // The cache was just written with all three lists non-empty, so
                        // intentType's own check passes and registration opens without another
                        // fetch.
                        if (type.equals("COMMON")){
                            getTagList();
                        } else {
                            intentType("FACEBOOK");
                        }
                    }else{
                        // The server's status message is shown when there is one; otherwise a
                        // generic connection-failure text is shown.
                        String errorMsg = "";
                        if(response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())){
                            errorMsg = response.body().getStatus().getMessage();
                        }else{
                            errorMsg = getString(R.string.smart_parking_conection_fail_tip);
                        }
                        showCenterNewOneBtnDialog(errorMsg, getString(R.string.ok), true, null);
                    }
                }
            }
            @Override
            public void onFailure(Call<TitlePhoneCountryObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }
        });
    }

    /**
     * Registers a fresh CallbackManager with the singleton LoginManager. onSuccess records the
     * user id and then requests the profile, onCancel does nothing, and onError shows a failure
     * dialog.
     */
    public void loginwithfacebook() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The user id is stored before the Graph request because getFacebookInfo's
                        // callback, postLoginByThird and the later token checks all read this
                        // field.
                        facebookUserId  = loginResult.getAccessToken().getUserId();
                        getFacebookInfo(loginResult.getAccessToken().getToken());


                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        showCenterNewOneBtnDialog(getString(R.string.registration_facebook_login_failue), getString(R.string.ok), true, null);
                    }
                });


    }

    /**
     * Logs in to the member server with the Facebook token plus device id, push tokens and
     * language. On status 0 it stores the access token and login type in both preferences and
     * CoreData, starts the token-expiry service, and sets the has-logged-in flag. It then looks up
     * a third-party token saved locally for this Facebook user.
     */
    private void postLoginByThird(final String thirdToken) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        String language = LocaleManger.getSparkingLanguage(mContext);
        params.put("thirdToken", thirdToken);
        params.put("device_id", CoreData.INSTALLATION_ID);
        params.put("loginType", "Facebook");
        params.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("lang", language);
        params.put("deviceType", CoreData.BAIDU_DT);
        params.put("baiduUserId", SharedPreferencesUtils.getBaiduUserId(mContext));
        params.put("gcmToken", SharedPreferencesUtils.getFcmToken(mContext));
        String url = Environment.DOMAIN_API_MEMBER()+"HkiaScheduled/loginByThird";
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginObject> call = service.POST_LOGINThirdPart(url, params);
        call.enqueue(new Callback<LoginObject>() {
            @Override
            public void onResponse(Call<LoginObject> call, Response<LoginObject> response) {
                closeLoadingDialog();
                if(response != null){
                    if( response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 0 ){

                        LoginObject.DataBean o = response.body().getData();
                        // put lang to cp
                        LanguageUtil.putLangToCp(mContext);
                        SharedPreferencesUtils.setAccessToken(mContext, o.getToken());
                        // The in-memory copy is sent as the access token by checkThirdToken and
                        // postBoundThirdToken, so it must be set before either of them runs.
                        CoreData.ACCESS_TOKEN = o.getToken();

                        SharedPreferencesUtils.setLoginType(mContext, o.getProfileDetailOutObject().getLoginType());
                        CoreData.loginType = o.getProfileDetailOutObject().getLoginType();

                        // start token expire service
                        ServiceUtils.startTokenExpireService(mContext);
                        //set has login
                        CoreData.LOGIN_COUNT = o.getProfileDetailOutObject().isHasLogin();

                        // If no local token is stored, fingerprint binding is offered only when
                        // the hardware is present and at least one fingerprint is enrolled;
                        // otherwise the app goes straight to MainActivity. If a token is stored,
                        // it is read back from FlightBookmarkDB and sent to checkThirdToken.
                        boolean result = FlightBookmarkDB.getThird_TokenByUserName(facebookUserId, WelcomeActivity.this.mContext);
                        if(!result){
                            if (mFingerUtils == null) {
                                mFingerUtils = new FingerPrintUtils(WelcomeActivity.this);
                            }
                            if (mFingerUtils.getmFingerprintManager().isHardwareDetected()
                                    && mFingerUtils.getmFingerprintManager().hasEnrolledFingerprints()) {
                                popSaveThirdTokenDialog(thirdToken);
                            } else {
                                goBackToMemberFragment();
                            }
                        }else {
                            //已经存第三方登录成功
                            String localThirdToken = FlightBookmarkDB.getThird_TokenForUserName(WelcomeActivity.this.mContext, facebookUserId);
                            //传本地第三方token,后台check后返回是否成功
                            checkThirdToken(localThirdToken);
                        }

                    }else{
                        // Either of these two Facebook error codes leads to Facebook registration
                        // with the email and user id prefilled. Registration needs complete title
                        // data, so it is fetched with "FACEBOOK" when missing, and that fetch ends
                        // in the same registration launch through intentType.
                        if((response.body() != null && response.body().getStatus().getCode() == CoreData.FACEBOOK_ERROR_521001) || (response.body() != null && response.body().getStatus().getCode() == CoreData.FACEBOOK_ERROR_522002)){
                           String returnTitleData =  SharedPreferencesUtils.getTitleData(mContext);
                           // An empty JSON object "{}" is treated the same as no cached data.
                           if(TextUtils.isEmpty(returnTitleData) || TextUtils.equals("{}",returnTitleData)){
                               getTitleAreaCodeCounty("FACEBOOK");
                           }else {
                               // The cached JSON is parsed back, and each of the three lists must
                               // be present and non-empty before registration can open.
                               TitlePhoneCountryObject.DataBean titleDataList = new Gson().fromJson(SharedPreferencesUtils.getTitleData(mContext), TitlePhoneCountryObject.DataBean.class);
                               if(titleDataList.getCountry() == null || titleDataList.getCountry().isEmpty() || titleDataList.getTitle() == null || titleDataList.getTitle().isEmpty() || titleDataList.getPhoneCode() == null || titleDataList.getPhoneCode().isEmpty()){
                                   getTitleAreaCodeCounty("FACEBOOK");
                                   return;
                               }
                               Intent intent = new Intent(mContext, RegistrationActivity.class);
                               intent.putExtra("type", "FACEBOOK");
                               intent.putExtra("email", facebookEmail);
                               intent.putExtra("facebookUserId", facebookUserId);
                               startActivityForResult(intent, REG_REQ_CODE);
                           }

                        }else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())){
                            // For other failure codes the server's message is shown when present,
                            // or the generic connection-failure text when it is not.
                            showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                        } else{
                            showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                        }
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
     * Sends the locally stored third-party token, with the current access token, for the server to
     * check. Code 0 turns on fingerprint use and refreshes the local token and the Facebook login
     * flags, then opens MainActivity. TOKEN_EXPIRE_CODE goes to the base class expiry handler. Any
     * other code, a missing body, or a network failure offers rebinding through
     * showTouchIdBoundThirdToken.
     */
    private void checkThirdToken(String thirdToken){
        Map<String, String> params = new HashMap<>();
        String language = LocaleManger.getSparkingLanguage(mContext);
        params.put("thirdToken", thirdToken);
        params.put("lang", language);

        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/checkThirdToken";
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        retrofit2.Call<HttpResult<Boolean>> call = service.POST_CHECK_THIRD_TOKEN(url, CoreData.ACCESS_TOKEN, params);
        call.enqueue(new retrofit2.Callback<HttpResult<Boolean>>() {
            @Override
            public void onResponse(retrofit2.Call<HttpResult<Boolean>> call, retrofit2.Response<HttpResult<Boolean>> response) {
                closeLoadingDialog();
                if (response.body() != null && response.body().getStatus() != null) {
                    int code = response.body().getStatus().getCode();
                    if (code == 0) {
                        SharedPreferencesUtils.setUserUseFinger(mContext, true);
                        // thirdToken here is the token read from local storage, so the same value
                        // is saved again under the same user id.
                        if (!TextUtils.isEmpty(facebookUserId) && !TextUtils.isEmpty(thirdToken)) {
                            SharedPreferencesUtils.setFacebookLogin(WelcomeActivity.this.mContext, true);
                            SharedPreferencesUtils.setLoginUserName(WelcomeActivity.this.mContext, facebookUserId);
                            FlightBookmarkDB.saveThird_Token(facebookUserId, thirdToken, WelcomeActivity.this.mContext);
                        }
                        //登陆成功
                        goBackToMemberFragment();
                    } else if (code == CoreData.TOKEN_EXPIRE_CODE) {
                        handlerAccessTokenExpire(WelcomeActivity.this, getResources().getString(R.string.registration_login_time_out), true);
                    } else {
                        showTouchIdBoundThirdToken();
                    }
                } else {
                    closeLoadingDialog();
                    showTouchIdBoundThirdToken();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<HttpResult<Boolean>> call, Throwable t) {
                closeLoadingDialog();
                showTouchIdBoundThirdToken();
            }
        });

    }
    /**
     * Offers fingerprint binding when fingerprints are enrolled, and goes to MainActivity
     * otherwise. Accepting binds mFacebookToken, the token from this session, rather than the
     * local token that just failed its check. Declining records fingerprint use as off.
     */
    private void showTouchIdBoundThirdToken(){
        if (mFingerUtils == null)
            mFingerUtils = new FingerPrintUtils(WelcomeActivity.this);
        if (mFingerUtils.getmFingerprintManager().isHardwareDetected() && mFingerUtils.getmFingerprintManager().hasEnrolledFingerprints()) {
            showCenterNewTwoBtnDialog(getString(R.string.registration_touch_home_button),
                    getString(R.string.cancel), getString(R.string.ok), true,
                    v -> {
                        closeDialog();
                        postBoundThirdToken(mFacebookToken);
                    },
                    v -> {
                        closeDialog();
                        SharedPreferencesUtils.setUserUseFinger(WelcomeActivity.this.mContext, false);
                        goBackToMemberFragment();
                    });
        } else {
           goBackToMemberFragment();
        }
    }
    /**
     * Binds a third-party token for "TouchID" use. On status 0 it stores the LINKTOKEN returned by
     * the server, not the token it sent, under facebookUserId, along with the fingerprint and
     * Facebook login flags. Whether the call succeeds, returns an error code, or fails on the
     * network, it always ends in MainActivity, so a failed binding never stops the login.
     */
    private void postBoundThirdToken(String thirdToken){
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        String language = LocaleManger.getSparkingLanguage(mContext);
        params.put("thirdToken", thirdToken);
        params.put("type", "TouchID");
        params.put("lang", language);

        String url = Environment.DOMAIN_API_MEMBER()+"HkiaScheduled/boundThirdToken";
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        Call<BoundThirdToken> call = service.POST_BOUNDTHIRDTOKEN(url, CoreData.ACCESS_TOKEN, params);
        call.enqueue(new Callback<BoundThirdToken>() {
            @Override
            public void onResponse(Call<BoundThirdToken> call, Response<BoundThirdToken> response) {
                closeLoadingDialog();
                if(response != null && response.body() != null && response.body().getStatus().getCode() == 0){
                    SharedPreferencesUtils.setUserUseFinger(mContext,true);

                    FlightBookmarkDB.saveThird_Token(facebookUserId,response.body().getData().getLINKTOKEN(),mContext);
                    //将facebook Id 存在本地
                    SharedPreferencesUtils.setLoginUserName(mContext,facebookUserId);
                    SharedPreferencesUtils.setFacebookLogin(mContext,true);
                }
                goBackToMemberFragment();
            }
            @Override
            public void onFailure(Call<BoundThirdToken> call, Throwable t) {
                closeLoadingDialog();
                goBackToMemberFragment();
            }
        });
    }

    /**
     * Loads the baggage tag setup from the CMS, using the push tokens, installation id and member
     * id. On status 0, an email in the result is checked for availability before registration;
     * without an email, registration opens directly. Any other status or a network failure shows
     * the connection-failure dialog.
     */
    private void getTagList() {
        showLoadingDialog();
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/getTagList";
        Map<String, String> params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(mContext));
        params.put("token_type", "baidu");
        params.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        params.put("member_id", CoreData.ACCESS_MagentoId);
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        Call<BaggageSetupObject> call = service.GET_BAGGAGE_LIST(url, params);
        call.enqueue(new Callback<BaggageSetupObject>() {
            @Override
            public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    if (response.body() != null && (response.body().getStatus() == 0)) {
                        if (!TextUtils.isEmpty(response.body().getResult().getEmail())){
                            checkIsEmail(response.body().getResult().getEmail());
                        }else {
                            intentType("COMMON");
                        }
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaggageSetupObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }
        });
    }

    /**
     * Checks whether the email is free, after lowercasing it so the check ignores case. Code 0
     * continues to common registration, 100014 shows the already-registered message and stays on
     * this screen, and any other result shows the server message or the generic text.
     */
    private void checkIsEmail(String email){
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        String language = LocaleManger.getSparkingLanguage(mContext);
        params.put("email", email.toLowerCase());
        params.put("lang", language);

        String url = Environment.DOMAIN_API_MEMBER()+"HkiaScheduled/isEmailAvailable";
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        Call<CheckEmailObject> call = service.POST_CheckEmail(url,params);
        call.enqueue(new Callback<CheckEmailObject>() {
            @Override
            public void onResponse(Call<CheckEmailObject> call, Response<CheckEmailObject> response) {
                closeLoadingDialog();
                if(response != null){
                    if( response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 0 ){
                        intentType("COMMON");
                    }else if(response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 100014){
                        showCenterNewOneBtnDialog(getString(R.string.registration_email_registered), getString(R.string.ok), true, null);
                    }else {
                        if (response.body() != null && response.body().getStatus() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())){
                            showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                        } else{
                            showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                        }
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
     * Requests id, name and email for the SDK's current access token. The callback runs when the
     * request finishes and only then starts postLoginByThird, so facebookEmail is set before login
     * by the time registration may need it.
     */
    public void getFacebookInfo(final String facebookToken) {


        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        // The if has no braces, so it guards only the email assignment. The token
                        // is stored and the login request sent even when object is null, and
                        // facebookEmail then keeps its earlier value.
                        if (object != null)

                            facebookEmail = object.optString("email");
                        mFacebookToken = facebookToken;
                        postLoginByThird(mFacebookToken);

                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();

        return;
    }
    /**
     * CLEAR_TOP brings an existing MainActivity in the task forward and removes the activities
     * above it. The "isLogin" extra tells MainActivity a login just happened, and this screen
     * finishes in any case.
     */
    private void goBackToMemberFragment() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("isLogin", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
        finish();
    }

    /**
     * token is the thirdToken just sent to loginByThird. Accepting binds it, while declining turns
     * fingerprint use off and opens MainActivity.
     */
    private void popSaveThirdTokenDialog(final String token) {
        showCenterNewTwoBtnDialog(getString(R.string.registration_touch_home_button),
                getString(R.string.cancel), getString(R.string.ok), true,
                v -> {
                    closeDialog();
                    postBoundThirdToken(token);
                },
                v -> {
                    closeDialog();
                    SharedPreferencesUtils.setUserUseFinger(WelcomeActivity.this.mContext, false);
                    goBackToMemberFragment();
                });
    }
    /**
     * Opens registration only when the cached title data is present and complete; otherwise it
     * fetches the data again. For "COMMON" that fetch goes on into getTagList, which repeats the
     * tag-list and email checks before returning here. Any other type comes straight back here as
     * "FACEBOOK".
     */
    private void intentType(String type){
         if(TextUtils.isEmpty(SharedPreferencesUtils.getTitleData(mContext)) || TextUtils.equals("{}",SharedPreferencesUtils.getTitleData(mContext))){
             getTitleAreaCodeCounty(type);
         }else {
            TitlePhoneCountryObject.DataBean titleDataList = new Gson().fromJson(SharedPreferencesUtils.getTitleData(mContext), TitlePhoneCountryObject.DataBean.class);
            if(titleDataList.getCountry() == null || titleDataList.getCountry().isEmpty() || titleDataList.getTitle() == null || titleDataList.getTitle().isEmpty() || titleDataList.getPhoneCode() == null || titleDataList.getPhoneCode().isEmpty()){
                getTitleAreaCodeCounty(type);
                return;
            }

            // Common registration carries only the type. Facebook registration also carries the
            // email from the Graph response and the Facebook user id.
            if (type.equals("COMMON")){
                Intent intent = new Intent(mContext, RegistrationActivity.class);
                intent.putExtra("type", "COMMON");
                startActivityForResult(intent, REG_REQ_CODE);
            }else {
                Intent intent = new Intent(mContext, RegistrationActivity.class);
                intent.putExtra("type", "FACEBOOK");
                intent.putExtra("email", facebookEmail);
                intent.putExtra("facebookUserId", facebookUserId);
                startActivityForResult(intent, REG_REQ_CODE);
            }
        }

    }

}
