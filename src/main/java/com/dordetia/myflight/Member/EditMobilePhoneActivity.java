/*
 * Lets a signed-in member replace the mobile number on their profile. The member picks a calling
 * code from a list loaded out of stored title data and types a number. The confirm tap checks the
 * number locally with libphonenumber, then asks the server whether it is available. An available
 * number leads to identity confirmation: by fingerprint plus a stored third-party token when the
 * device and user settings allow it, otherwise by re-entering the password. After confirmation an
 * SMS is requested and the verification screen opens with the profile copied into a
 * PhoneRegistrationObject, and its result code 26112 is passed on to this activity's caller. The
 * selected code is kept both in contryCode and in the area code label, and the requests read it
 * back from the label text.
 */
package com.dordetia.myflight.Member;

import android.app.AlertDialog;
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

import com.google.gson.Gson;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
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
import com.dordetia.myflight.Utils.PhoneRegistrationObject;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.CheckPhoneObject;
import com.dordetia.myflight.Utils.object.CheckPwdObject;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.Member.Country;
import com.dordetia.myflight.Utils.object.Member.TitlePhoneCountryObject;
import com.dordetia.myflight.Utils.object.ProfileObject;
import com.dordetia.myflight.Utils.object.SendSMSObject;
import com.jakewharton.rxbinding2.view.RxView;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class EditMobilePhoneActivity extends _AbstractActivity {
    private CustomEditText edt_phone_number;
    private AppCompatButton btn_confirm;
    private IconFontTextView tv_area_code;
    /**
     * Calling-code entries from the stored title data, in list order. Index 0 is the default
     * selection, and the area code dialog's item indexes map straight into this list.
     */
    private List<TitlePhoneCountryObject.DataBean.PhoneCodeBean> mPhoneCodeBeans = new ArrayList<>();
    private Context mContext;
    /**
     * Created anew on each fingerprint attempt in UseTouchID. The dialog listeners and callbacks
     * use whichever instance is current when they run.
     */
    private FingerPrintUtils mFingerUtils; //指紋驗證
    /**
     * Built once by initFingerDialog and reused. closeTouchIDDialog and showTouchIDDoalog do
     * nothing while it is null.
     */
    private Dialog touchIDDialog;
    private TitlePhoneCountryObject.DataBean dataBean;
    /**
     * Input field of the most recently opened password dialog. Each new dialog replaces it, and
     * the OK listeners read the password from it when tapped.
     */
    private CustomEditText tmpEtPwd;
    private final static String SHOW_LIST_AREA_CODE = "SHOW_LIST_AREA_CODE";
    /**
     * Static, so every instance shares it, and each init replaces it with a fresh instance built
     * from the current context.
     */
    private static PhoneNumberUtil mPhoneNumberUtil;
    /**
     * Selected calling code without the plus sign, for example "852". getStructuredNumber adds the
     * plus back when parsing.
     */
    private String contryCode;
    /**
     * Region code found for the selected calling code by returnCountryIso, or empty when no
     * Country entry matches.
     */
    private String countryIso = "";// HK,CN
    /**
     * Profile passed in under the "data" extra. sendSMS copies its fields, so it must be non-null
     * by the time an SMS succeeds.
     */
    private ProfileObject.DataBean mProfileObject;
    private List<Country> countries = new ArrayList<>();
    private View view = null;
    public static final int Edit_Mobile_Phone_CODE = 368;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_phone);
        new HeaderWrapper(EditMobilePhoneActivity.this, getString(R.string.registration_Chang_Mobile), HeaderWrapper.SHOW_BACK_TITLE);
        // init must run first because the later steps use the views and mContext it assigns.
        // initData also writes the default label into tv_area_code.
        init();
        initClicker();
        editTextChangeListener();
        initData();
        initNotificationBar();
    }

    private void init() {
        mContext = this;
        // Cast from the "data" extra, so the caller must put a ProfileObject.DataBean there.
        mProfileObject = (ProfileObject.DataBean) getIntent().getSerializableExtra("data");
        edt_phone_number = findViewById(R.id.edt_phone_number);
        btn_confirm = findViewById(R.id.btn_confirm);
        tv_area_code = findViewById(R.id.tv_area_code);
        mPhoneNumberUtil = PhoneNumberUtil.createInstance(mContext);
    }

    private void initData() {
        Gson gson = new Gson();
        // The stored JSON must parse to a bean with at least one phone code, since the first entry
        // is read with no check.
        String json = SharedPreferencesUtils.getTitleData((mContext));
        dataBean = gson.fromJson(json, TitlePhoneCountryObject.DataBean.class);
        mPhoneCodeBeans.clear();
        mPhoneCodeBeans.addAll(dataBean.getPhoneCode());
        // The label is "+", then the code, a space and the arrow icon, so requests recover the
        // code with trim().split(" ")[0]. For code 852 that token is "+852".
        contryCode = mPhoneCodeBeans.get(0).getValue();
        tv_area_code.setText("+" + mPhoneCodeBeans.get(0).getValue() + " " + mContext.getResources().getString(R.string.icon_arrow_down));
        // presetData reads the first entry of mPhoneCodeBeans, so it runs only after the list is
        // loaded.
        presetData();
    }

    private void editTextChangeListener() {
        // Only the confirm button's background follows the field. The button stays clickable
        // either way, and an empty number is rejected again in the click handler.
        edt_phone_number.addTextChangedListener(new TextWatcher() {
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
                if (edt_phone_number.getText().toString().length() >= 1) {
                    btn_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_enable));
                } else if (edt_phone_number.getText().toString().length() == 0) {
                    btn_confirm.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_unenable));
                }
            }

        });
    }

    private void initFingerDialog() {
        // Built once. Later fingerprint attempts reuse the same dialog and listeners, which read
        // the mFingerUtils field at click time and so reach the current instance.
        if (touchIDDialog == null) {
            touchIDDialog = showLoginDialog(mContext, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    touchIDDialog.dismiss();
                    touchIDDialog.cancel();
                    mFingerUtils.stopsFingerPrintListener();
                    // This password fallback reads the code and number from the views at the
                    // moment of the tap, not from UseTouchID's arguments.
                    tmpEtPwd = showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_confirm), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty password sends no request and leaves the dialog as it is.
                            if (!TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                                checkPwd(tmpEtPwd.getText().toString(), tv_area_code.getText().toString().trim().split(" ")[0], edt_phone_number.getText().toString().trim());
                            }
                        }
                    }, false, true);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This listener only closes the dialog and stops listening; no password dialog
                    // follows.
                    touchIDDialog.dismiss();
                    touchIDDialog.cancel();
                    mFingerUtils.stopsFingerPrintListener();
                }
            });
        }
    }

    /**
     * Picks how identity is confirmed before the SMS step. Fingerprint needs API 23 or later,
     * detected hardware, at least one enrolled finger, the user's stored fingerprint opt-in, and a
     * third-party token stored for the login user name. Every other case falls back to the
     * password dialog, whose OK tap runs checkPwd with these arguments.
     */
    private void UseTouchID(String phoneCode, String mobilePhone) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerUtils = new FingerPrintUtils(EditMobilePhoneActivity.this);
            //當前硬件支援指紋，當前至少有一枚指紋
            // 1.是否關聯過手機登入
            if (mFingerUtils.getmFingerprintManager().isHardwareDetected() && mFingerUtils.getmFingerprintManager().hasEnrolledFingerprints() && SharedPreferencesUtils.getUserUseFinger(mContext) && FlightBookmarkDB.getThird_TokenByUserName(SharedPreferencesUtils.getLoginUserName(mContext), mContext)) {
                // A non-empty token is required as well, because checkThirdToken later sends this
                // same stored token to the server.
                if (!TextUtils.isEmpty(FlightBookmarkDB.getThird_TokenForUserName(mContext, SharedPreferencesUtils.getLoginUserName(mContext)))) {
                    FlightBookmarkDB.getThird_TokenForUserName(mContext, SharedPreferencesUtils.getLoginUserName(mContext));
                    // The listener is set on the new mFingerUtils before the dialog is built and
                    // shown.
                    setFingPrintCallback();
                    initFingerDialog();
                    showTouchIDDoalog();
                } else {
                    // Reached when the stored token is empty; password entry uses the arguments
                    // passed in.
                    tmpEtPwd = showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_confirm), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                                checkPwd(tmpEtPwd.getText().toString(), phoneCode, mobilePhone);
                            }
                        }
                    }, false, true);
                }
            } else {
                // Reached when fingerprint hardware, enrolment, the user's opt-in or the stored
                // token flag is missing.
                tmpEtPwd = showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_confirm), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                            checkPwd(tmpEtPwd.getText().toString(), phoneCode, mobilePhone);
                        }
                    }
                }, false, true);
            }
        } else {
            // Below API 23 fingerprint is never offered.
            tmpEtPwd = showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_confirm), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                        checkPwd(tmpEtPwd.getText().toString(), phoneCode, mobilePhone);
                    }
                }
            }, false, true);
        }
    }

    private void closeTouchIDDialog() {
        // Does nothing when no dialog was ever built or when it is already hidden.
        if (touchIDDialog != null && touchIDDialog.isShowing()) {
            touchIDDialog.dismiss();
            touchIDDialog.cancel();
        }
    }

    private void showTouchIDDoalog() {
        if (touchIDDialog != null) {
            if (!touchIDDialog.isShowing()) {
                touchIDDialog.show();
            }
        }
    }

    /**
     * Registers the fingerprint callbacks. An error falls back to password entry, a match goes on
     * to checkThirdToken, and a finger that does not match only shows a message.
     */
    private void setFingPrintCallback() {
        //  3.指紋開始監聽
        mFingerUtils.setFingerPrintListener(new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                super.onAuthenticationError(errMsgId, errString);
                // 到達硬件設備驗證次數上限或者其他硬件錯誤
                mFingerUtils.stopsFingerPrintListener();
                // With listening stopped and the fingerprint dialog hidden, password entry takes
                // over, and its OK tap reads the code and number from the views.
                closeTouchIDDialog();
                tmpEtPwd = showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_confirm), getString(R.string.cancel), getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                            checkPwd(tmpEtPwd.getText().toString(), tv_area_code.getText().toString().trim().split(" ")[0], edt_phone_number.getText().toString().trim());
                        }
                    }
                }, false, true);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                // 部分需要御用者注意的資訊，例如「無法識別」> 「指紋不正確」等提示資訊
                super.onAuthenticationHelp(helpMsgId, helpString);

            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                // 指紋驗證成功(指紋驗證通過，接下來要做的事)
                super.onAuthenticationSucceeded(result);
                mFingerUtils.stopsFingerPrintListener();
                closeTouchIDDialog();
                // The fingerprint only unlocks the stored third-party token. The server check in
                // checkThirdToken decides whether the SMS is sent.
                checkThirdToken();
            }

            @Override
            public void onAuthenticationFailed() {
                // Listening is not stopped here, so the sensor stays active for another attempt
                // while the message shows.
                super.onAuthenticationFailed();
                //指紋驗證失敗
                showCenterNewOneBtnDialog(getString(R.string.registration_fingerprint_failed), getString(R.string.ok), true, null);
            }
        });
    }

    private void initClicker() {

        // throttleFirst passes the first tap and drops further taps for 500 ms, so a double tap
        // starts only one availability request. Checks run in order: calling code, non-empty
        // number, libphonenumber validity, then the server check.
        RxView.clicks(btn_confirm).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            // This also catches a picked entry with an empty value, whose label then has no code
            // before the arrow.
            if (TextUtils.isEmpty(contryCode)) {
                showCenterNewOneBtnDialog(getString(R.string.registration_input_contrycode), getString(R.string.ok), true, null);
                return;
            }
            if (TextUtils.isEmpty(edt_phone_number.getText().toString())) {
                showCenterNewOneBtnDialog(getString(R.string.retistration_enter_phone), getString(R.string.ok), true, null);
                return;
            }
            if (!checkPhoneNumber(edt_phone_number.getText().toString().trim())) {
                showCenterNewOneBtnDialog(getString(R.string.registeration_phone_no_correct), getString(R.string.ok), true, null);
                return;
            }
            //確認手機號是否適用
            checkIsPhone(tv_area_code.getText().toString().trim().split(" ")[0], edt_phone_number.getText().toString().trim());

        });

        // Labels are added in list order, so the tapped index selects the matching entry in
        // mPhoneCodeBeans.
        RxView.clicks(tv_area_code).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> {
            if (mPhoneCodeBeans != null && mPhoneCodeBeans.size() > 0) {
                String[] sCustomList = new String[mPhoneCodeBeans.size()];
                for (int i = 0; i < mPhoneCodeBeans.size(); i++) {
                    sCustomList[i] = (mPhoneCodeBeans.get(i).getLabel());
                }
                showListDialog(tv_area_code, sCustomList, SHOW_LIST_AREA_CODE);
            }
        });

    }


    /**
     * Only the SHOW_LIST_AREA_CODE type changes anything on selection; any other type just closes
     * the list.
     */
    private void showListDialog(final CustomTextView tv, String[] sCustomList, String ListType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(sCustomList, (dialog, which) -> {
            if (TextUtils.equals(ListType, SHOW_LIST_AREA_CODE)) {
                // contryCode, the label and countryIso are updated together, so local validation
                // and the requests see the same code.
                contryCode = mPhoneCodeBeans.get(which).getValue();
                // An empty value drops the plus sign, which leaves a label of a space and the
                // arrow.
                if (TextUtils.isEmpty(contryCode)) {
                    tv.setText(contryCode + " " + mContext.getResources().getText(R.string.icon_arrow_down));
                } else {
                    tv.setText("+" + contryCode + " " + mContext.getResources().getText(R.string.icon_arrow_down));
                }
                countryIso = returnCountryIso(mPhoneCodeBeans.get(which).getValue());
            }
        });
        showListShowDialog(builder);
    }

    /**
     * Linear search that compares each Country's code as text with the given value; for example,
     * code 852 matches "852". The first match wins, and no match gives "".
     */
    private String returnCountryIso(String value) {
        if (countries != null && countries.size() > 0) {
            for (Country country : countries) {
                if (TextUtils.equals(String.valueOf(country.code), value)) {
                    return country.locale;
                }
            }
        }
        return "";
    }

    private void presetData() {
        // Reloads the full Country list before looking up the region for the default entry, so
        // countryIso agrees with the default label set in initData.
        if (countries != null) {
            countries.clear();
            countries.addAll(Country.getAll(mContext));
        }
        countryIso = returnCountryIso(mPhoneCodeBeans.get(0).getValue());
    }

    /**
     * Asks the server whether the number can be used. The label's "+852" is sent as "852", and
     * status 0 moves on to UseTouchID with the arguments unchanged, so the plus reaches the later
     * steps.
     */
    private void checkIsPhone(final String phoneCode, final String mobilePhone) {
        showLoadingDialog();
        String url = "";
        Map<String, String> map = new HashMap<>();
        final String lang = LocaleManger.getSparkingLanguage(mContext);
        map.put("phoneCode", phoneCode.contains("+") ? phoneCode.replace("+", "") : phoneCode);
        map.put("mobilePhone", mobilePhone);
        map.put("lang", lang);
        url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/istelephoneavailable";
        ApiClient.getClient().create(ApiInterface.class).POST_CheckPhone(url, CoreData.ACCESS_TOKEN, map).enqueue(new retrofit2.Callback<CheckPhoneObject>() {
            @Override
            public void onResponse(Call<CheckPhoneObject> call, Response<CheckPhoneObject> response) {
                // The loading dialog is closed before any branch, including the early return on a
                // null response.
                closeLoadingDialog();
                if (response == null) return;
                if (response.body() != null && response.body().getStatus().getCode() == 0) {
                    UseTouchID(phoneCode, mobilePhone);
                } else if (response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                    // CoreData.TOKEN_EXPIRE_CODE hands off to the base class's expiry handling.
                    // Any other non-zero code shows the server's message, or the generic
                    // connection tip when that message is empty.
                    handlerAccessTokenExpire(EditMobilePhoneActivity.this, getResources().getString(R.string.registration_login_time_out), true);
                } else {
                    if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckPhoneObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }
        });
    }

    /**
     * Checks the re-entered password. Only the password and language are sent; phoneCode and
     * mobilePhone are carried through to the SMS step.
     */
    private void checkPwd(String password, final String phoneCode, final String mobilePhone) {
        showLoadingDialog();
        String url = "";
        Map<String, String> map = new HashMap<>();
        final String lang = LocaleManger.getSparkingLanguage(mContext);
        map.put("password", password);
        map.put("lang", lang);
        url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/checkpassword";
        ApiClient.getClient().create(ApiInterface.class).POST_CheckPwd(url, CoreData.ACCESS_TOKEN, map).enqueue(new retrofit2.Callback<CheckPwdObject>() {
            @Override
            public void onResponse(Call<CheckPwdObject> call, Response<CheckPwdObject> response) {
                closeLoadingDialog();
                if (response == null) return;
                if (response.body() != null && response.body().getStatus().getCode() == 0) {
                    requestReadSMSPermissions(phoneCode, mobilePhone);
                    // closeDialog runs only on success and on token expiry. Other statuses skip it
                    // and show a message instead.
                    closeDialog();
                } else if (response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                    closeDialog();
                    handlerAccessTokenExpire(EditMobilePhoneActivity.this, getResources().getString(R.string.registration_login_time_out), true);
                } else {
                    if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckPwdObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }
        });
    }

    /**
     * Requests the SMS code, and unlike the other requests here it passes no access token. The map
     * gets the code without the plus, but the PhoneRegistrationObject keeps phoneCode as received,
     * so "+852" reaches the verification screen with its plus.
     */
    private void sendSMS(final String phoneCode, final String mobilePhone) {
        showLoadingDialog();
        String url = "";
        Map<String, String> map = new HashMap<>();
        final String lang = LocaleManger.getSparkingLanguage(mContext);
        map.put("phoneCode", phoneCode.contains("+") ? phoneCode.replace("+", "") : phoneCode);
        map.put("mobilePhone", mobilePhone);
        map.put("lang", lang);
        url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/sendSms";
        ApiClient.getClient().create(ApiInterface.class).POST_Send_SMS(url, map).enqueue(new retrofit2.Callback<SendSMSObject>() {
            @Override
            public void onResponse(Call<SendSMSObject> call, Response<SendSMSObject> response) {
                closeLoadingDialog();
                if (response == null) return;
                // On status 0 each listed profile field is copied from mProfileObject into the
                // object passed as the "data" extra, next to the new code and number.
                if (response.body() != null && response.body().getStatus().getCode() == 0) {
                    Intent intent = new Intent(mContext, VerificationByMobileActivity.class);
                    PhoneRegistrationObject registrationObject = new PhoneRegistrationObject();
                    registrationObject.setPhoneCode(phoneCode);
                    registrationObject.setMobilePhone(mobilePhone);
                    registrationObject.setEmail(mProfileObject.getEmail());
                    registrationObject.setTitle(mProfileObject.getTitleValue());
                    registrationObject.setLastName(mProfileObject.getLastName());
                    registrationObject.setFirstName(mProfileObject.getFirstName());
                    registrationObject.setCountry(mProfileObject.getCountryValue());
                    registrationObject.setBirthdayYear(mProfileObject.getBirthdayYear());
                    registrationObject.setBirthdayMonth(mProfileObject.getBirthdayMonth());
                    registrationObject.setPassword(mProfileObject.getPassword());
                    registrationObject.setIsHaveAirportPass(mProfileObject.isHaveAirportPass());
                    registrationObject.setCompanyName(mProfileObject.getCompanyNameValue());
                    registrationObject.setPermitExpiryDate(mProfileObject.getPermitExpiryDate());
                    registrationObject.setPermitNumber(mProfileObject.getPermitNumber());
                    registrationObject.setIsConsent(mProfileObject.getIsConsent());
                    registrationObject.setOtherCompanyName(mProfileObject.getOtherCompany());
                    //unUse
                    registrationObject.setBase64EncodedData("");
                    registrationObject.setImageType("");
                    registrationObject.setImageName("");
                    intent.putExtra("data", registrationObject);
                    // Sets the shared CoreData flag to "edit" before launching the verification
                    // screen.
                    CoreData.verificationByMobileType = "edit";
                    // VerificationByMobileActivity's Edit_Mobile_Phone_CODE is matched in
                    // onActivityResult.
                    startActivityForResult(intent, VerificationByMobileActivity.Edit_Mobile_Phone_CODE);
                } else if (response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                    handlerAccessTokenExpire(EditMobilePhoneActivity.this, getResources().getString(R.string.registration_login_time_out), true);
                } else {
                    if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<SendSMSObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }
        });
    }

    /**
     * Only result code 26112 from the verification request is forwarded: this activity sets the
     * same code for its caller and finishes. Any other result or request code leaves the screen
     * open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case VerificationByMobileActivity.Edit_Mobile_Phone_CODE:
                if (resultCode == 26112) {
                    setResult(26112);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * True only when parsing succeeds and libphonenumber judges the number valid for the calling
     * code in contryCode.
     */
    public boolean checkPhoneNumber(String phoneNumber) {
        Phonenumber.PhoneNumber number = getStructuredNumber(phoneNumber);
        return number != null && mPhoneNumberUtil.isValidNumber(number);
    }

    public Phonenumber.PhoneNumber getStructuredNumber(String phoneNumber) {
        Phonenumber.PhoneNumber result = null;
        try {
            // The parsed text is "+", then contryCode, then the typed digits; for example "852"
            // and "12345678" give "+85212345678". With a leading plus the library takes the
            // calling code from the text, and countryIso acts only as the default region.
            result = mPhoneNumberUtil.parse("+" + contryCode + phoneNumber, countryIso);
        } catch (NumberParseException e) {
            // unparsable number is treated as invalid
        }
        return result;
    }

    /**
     * Forwards straight to sendSMS with the same arguments.
     */
    private void requestReadSMSPermissions(final String phoneCode, final String mobilePhone) {
        sendSMS(phoneCode, mobilePhone);
    }

    /**
     * Sends the third-party token stored for the logged-in user name to the server. Status 0
     * requests the SMS with the code and number read from the views at that moment.
     */
    private void checkThirdToken() {
        String thirdToken = "";
        String url = "";
        thirdToken = FlightBookmarkDB.getThird_TokenForUserName(mContext, SharedPreferencesUtils.getLoginUserName(mContext));
        Map<String, String> map = new HashMap<>();
        final String lang = LocaleManger.getSparkingLanguage(EditMobilePhoneActivity.this);
        map.put("thirdToken", thirdToken);
        map.put("lang", lang);
        url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/checkThirdToken";
        ApiClient.getClient().create(ApiInterface.class).POST_CHECK_THIRD_TOKEN(url, CoreData.ACCESS_TOKEN, map).enqueue(new retrofit2.Callback<HttpResult<Boolean>>() {
            @Override
            public void onResponse(Call<HttpResult<Boolean>> call, Response<HttpResult<Boolean>> response) {
                // A missing body or status is handled like a connection failure.
                if (response.body() != null && response.body().getStatus() != null) {
                    int statusCode = response.body().getStatus().getCode();
                    if (statusCode == 0) {
                        requestReadSMSPermissions(tv_area_code.getText().toString().trim().split(" ")[0], edt_phone_number.getText().toString().trim());
                    } else if (statusCode == CoreData.TOKEN_EXPIRE_CODE) {
                        closeLoadingDialog();
                        handlerAccessTokenExpire(EditMobilePhoneActivity.this, getResources().getString(R.string.registration_login_time_out), true);
                    } else {
                        closeLoadingDialog();
                        if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                            showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                        } else {
                            showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                        }
                    }

                } else {
                    closeLoadingDialog();
                    showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                }
            }

            @Override
            public void onFailure(Call<HttpResult<Boolean>> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }
        });
    }
}
