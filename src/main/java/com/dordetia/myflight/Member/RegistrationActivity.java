/*
 * Runs the member sign-up screen. It fills the pickers from stored title data, checks each text
 * field as focus leaves it, and checks the whole form again on confirm. With both email and phone
 * filled it posts the register call and opens email verification. With phone only it asks the
 * server to verify the number and hands a PhoneRegistrationObject to the mobile verification
 * screen. A Facebook sign-up either does the same or checks email and phone, registers, logs in
 * with the Facebook token and may bind it for fingerprint login. Staff photos are compressed on a
 * worker thread, and a main-thread Handler resumes the chosen path.
 */
package com.dordetia.myflight.Member;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.facebook.AccessToken;
import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.IosDialog.ActionSheetDialog;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.BitmapUtils;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FingerPrintUtils;
import com.dordetia.myflight.Utils.LanguageUtil;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.PatternUtil;
import com.dordetia.myflight.Utils.PhoneRegistrationObject;
import com.dordetia.myflight.Utils.PictureUtil;
import com.dordetia.myflight.Utils.ServiceUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.ThirdPartLoginObject;
import com.dordetia.myflight.Utils.object.BoundThirdToken;
import com.dordetia.myflight.Utils.object.CheckEmailObject;
import com.dordetia.myflight.Utils.object.CheckPhoneObject;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.LoginObject;
import com.dordetia.myflight.Utils.object.Member.Country;
import com.dordetia.myflight.Utils.object.Member.TitlePhoneCountryObject;
import com.dordetia.myflight.Utils.object.VerifyPhoneNumberObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends _AbstractActivity {
    /**
     * Request codes passed to startActivityForResult. onActivityResult uses them to tell a camera
     * capture (10) from an album pick (20), while mCurrentTakePhotoSource tells which side of the
     * pass the result belongs to.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 10;
    private static final int REQUEST_CODE_SELECT_PICTURE = 20;
    /**
     * Keys that pick the rule applied by validaEditTextData. Types with no branch of their own
     * there, such as the two name types, pass unless the country code is empty.
     */
    private static final String TYPE_EMAIL = "type_email";
    private static final String TYPE_PHONE = "type_phone";
    private static final String TYPE_LAST_NAME = "type_last_name";
    private static final String TYPE_FIRST_NAME = "type_first_name";
    private static final String TYPE_PASS = "type_password";
    private static final String TYPE_PASS_CONFIRM = "type_pass_confirm";
    private static final String TYPE_YEAR = "type_year";
    private static final String TYPE_MONTH = "type_month";
    private static final String TYPE_PERMIT_NUMBER = "type_permit_number";
    private static final String TYPE_COMPANY_NAME = "type_company_name";
    /**
     * Fixed file names for the staff pass photos. createImageFile writes camera output under these
     * names in the album directory, so a retake of the same side overwrites the same file. The
     * same names go to the server as imageName and imageNameBack.
     */
    private static final String PHOTO_NAME_FRONT = "staff_front.jpg";
    private static final String PHOTO_NAME_BACK = "staff_back.jpg";
    /**
     * Side markers stored in mCurrentTakePhotoSource and passed to removePhoto. The photo
     * callbacks compare against them to decide whether the front or the back views and path are
     * updated.
     */
    private static final String FRONT = "Front";
    private static final String BACK = "Back";
    /**
     * Message codes the compression thread sends to handler. The first three resume the email,
     * phone or Facebook path once both Base64 strings are set; COMPRESS_TYPE_ERROR only closes the
     * loading dialog and leaves the user on the form.
     */
    private static final int COMPRESS_TYPE_EMAIL = 0;
    private static final int COMPRESS_TYPE_PHONE = 1;
    private static final int COMPRESS_TYPE_FACEBOOK = 2;
    private static final int COMPRESS_TYPE_ERROR = 3;

    /**
     * Set to this activity in onCreate and used wherever a Context is needed, including inside the
     * anonymous Retrofit callbacks and dialog listeners.
     */
    private Context mContext;
    /**
     * countryCode holds the value of the selected phone code entry, and countryIso the locale of
     * the Country matching that value. getStructuredNumber combines both to parse the phone
     * number. An empty countryCode makes validaEditTextData and validaData fail at once with the
     * country code message.
     */
    private String countryCode, countryIso = "";
    private CheckBox cbx_rule_one, cbx_rule_two;
    /**
     * Guard used while focus is sent back to a field that failed. It is set true before that jump,
     * which stops the field giving up focus from being validated again and pushed onto
     * errorEditList. A focus gain that finds errorEditList empty sets it back to false.
     */
    private boolean isVerify = false;
    private CustomEditText edt_first_name, edt_last_name, edt_email, edt_phone_number, edt_password, edt_confirm_password, edt_permit_number, edt_email_for_facebook, edt_company_name;
    private CustomTextView tv_title, tv_country, tvBirthday, tv_rule_one, tv_rule_two, txt_permit_expiry_date, txt_company_name;
    private IconFontTextView tv_area_code;
    private LinearLayout ll_staff_take_photo, ll_remove_front, ll_remove_back, ll_image_front, ll_image_back;
    private AppCompatCheckBox cb_staff;
    private RelativeLayout rel_staff, rel_take_front, rel_take_back, rl_for_facebook, rl_email_group, rel_company_name;
    private ImageView img_staff_front, img_staff_back;
    private AppCompatButton btnConfirm;
    /**
     * birthdayYear and birthdayMonth come from the two-wheel dialog and become empty when "-" is
     * chosen. The three expiryDate parts come from the three-wheel dialog and are joined
     * year-month-day for the permit expiry. registrationType, facebookEmail and facebookUserId are
     * read from the launching intent.
     */
    private String birthdayYear, birthdayMonth, registrationType, facebookEmail, facebookUserId, expiryDateYear, expiryDateMonth, expiryDateDay;
    /**
     * Stack of fields that failed validation when they lost focus. The next field to gain focus
     * pops the most recent entry and moves focus back to it, so the user is returned to the last
     * bad field first.
     */
    private List<EditText> errorEditList;
    /**
     * Fields that checkLastEditText looks up by id and that focusJump clears. It is filled in init
     * in a fixed order.
     */
    private List<EditText> editTextList;
    /**
     * Shared libphonenumber instance. onCreate creates it from the context before any focus change
     * or picker tap can call checkPhoneNumber.
     */
    private static PhoneNumberUtil mPhoneNumberUtil;
    /**
     * Parsed from stored JSON in initData. Its four lists are copied into the bean lists below:
     * their labels fill the pickers, while the m*Value strings keep the value of the picked entry,
     * which is what the requests send.
     */
    private TitlePhoneCountryObject.DataBean dataBean;
    private List<Country> countries = new ArrayList<>();
    private List<TitlePhoneCountryObject.DataBean.PhoneCodeBean> mPhoneCodeBeans = new ArrayList<>();
    private List<TitlePhoneCountryObject.DataBean.TitleBean> mTitleBeans = new ArrayList<>();
    private String mTitleValue = "";
    private List<TitlePhoneCountryObject.DataBean.CountryBean> mCountryBeans = new ArrayList<>();
    private String mCountryValue = "";
    private List<TitlePhoneCountryObject.DataBean.CompanyBean> mCompanyNameBeans = new ArrayList<>();
    /**
     * Stays empty until a company with a non-empty value is picked. validaData treats empty as no
     * company chosen when mCompanyName is NOTOTHER.
     */
    private String mCompanyValue = "";
    /**
     * Year and month lists read by the SHOW_LIST_BIRTH_* branches of showListDialog. presetData
     * fills mCountYear + 1 = 101 years and mCountMonth = 12 months.
     */
    private List<String> mBirthYear = new ArrayList<>();
    private final int mCountYear = 100;
    private List<String> mBirthMonth = new ArrayList<>();
    private final int mCountMonth = 12;

    /**
     * Tags passed to showListDialog, so its shared item handler knows which bean list the picked
     * index refers to and which values to update.
     */
    private static final String SHOW_LIST_AREA_CODE = "SHOW_LIST_AREA_CODE";
    private static final String SHOW_LIST_TITLE = "SHOW_LIST_TITLE";
    private static final String SHOW_LIST_COUNTRY = "SHOW_LIST_COUNTRY";
    private static final String SHOW_LIST_BIRTH_YEAR = "SHOW_LIST_BIRTH_YEAR";
    private static final String SHOW_LIST_BIRTH_MONTH = "SHOW_LIST_BIRTH_MONTH";
    private static final String SHOW_LIST_COMPANY_NAME = "SHOW_LIST_COMPANY_NAME";
    private static final String TYPE_FACEBOOK = "type_facebook";

    /**
     * Absolute paths of the chosen front and back photos. They are set by createImageFile before
     * the camera opens, or from the album cursor. An empty or null path means no photo for that
     * side, which validaData rejects when the staff box is checked.
     */
    private String mCurrentPhotoPath_Front;
    private String mCurrentPhotoPath_Back;
    /**
     * Which side, FRONT or BACK, the pending camera or album request is for. Being static, it is
     * shared by every instance of this activity; finish resets it to empty.
     */
    private static String mCurrentTakePhotoSource = "";
    /**
     * Base64 of the compressed photos. compressBimapAndGenBase64 writes them on the worker thread,
     * and the request builders read them after the handler message arrives. removePhoto sets them
     * to empty, and then empty image fields are sent.
     */
    private String frontBase64, backBase64;
    /**
     * Main-thread handler created in initHandler; the worker thread posts compression results to
     * it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        mContext = this;
        // Created here so that checkPhoneNumber, reached from focus listeners and pickers, always
        // finds an instance.
        mPhoneNumberUtil = PhoneNumberUtil.createInstance(mContext);
        new HeaderWrapper(this, getString(R.string.registration_registration), HeaderWrapper.SHOW_BACK_TITLE);
        errorEditList = new ArrayList<>();
        editTextList = new ArrayList<>();
        // init must run first, because initIntent, the listeners and presetData all use the views
        // it looks up. initData comes last so that the first title and phone code replace the
        // layout's placeholder text.
        init();
        initIntent();
        initHandler();
        initListener();
        textWatch();
        initData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        registrationType = intent.getStringExtra("type");
        facebookEmail = intent.getStringExtra("email");
        facebookUserId = intent.getStringExtra("facebookUserId");
        // Requires the intent to carry a "type" extra, since equals is called on it. For FACEBOOK
        // the dedicated email row replaces the normal email group, prefilled with the email from
        // the intent when one came with it.
        if (registrationType.equals("FACEBOOK")) {
            rl_for_facebook.setVisibility(View.VISIBLE);
            rl_email_group.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(facebookEmail)) {
                edt_email_for_facebook.setText(facebookEmail);
            } else {
                // No email came with the Facebook sign-up, so the empty field is given a different
                // background to mark it.
                edt_email_for_facebook.setBackground(getResources().getDrawable(R.drawable.one_button_dialog_bg));
            }
        } else {
            rl_for_facebook.setVisibility(View.GONE);
        }

    }

    private void init() {
        cbx_rule_one = (CheckBox) findViewById(R.id.cbx_rule_one);
        cbx_rule_two = (CheckBox) findViewById(R.id.cbx_rule_two);
        tv_area_code = (IconFontTextView) findViewById(R.id.tv_area_code);
        tv_title = (CustomTextView) findViewById(R.id.tv_title);
        tv_country = (CustomTextView) findViewById(R.id.tv_country);
        tvBirthday = (CustomTextView) findViewById(R.id.tv_birthday);
        tv_rule_one = (CustomTextView) findViewById(R.id.tv_rule_one);
        tv_rule_two = (CustomTextView) findViewById(R.id.tv_rule_two);
        edt_email_for_facebook = (CustomEditText) findViewById(R.id.edt_email_for_facebook);
        edt_email = (CustomEditText) findViewById(R.id.edt_email);
        edt_phone_number = (CustomEditText) findViewById(R.id.edt_phone_number);
        edt_last_name = (CustomEditText) findViewById(R.id.edt_last_name);
        edt_first_name = (CustomEditText) findViewById(R.id.edt_first_name);
        edt_password = (CustomEditText) findViewById(R.id.edt_password);
        edt_confirm_password = (CustomEditText) findViewById(R.id.edt_confirm_password);
        edt_permit_number = (CustomEditText) findViewById(R.id.edt_permit_number);
        txt_permit_expiry_date = (CustomTextView) findViewById(R.id.txt_permit_expiry_date);
        rel_company_name = (RelativeLayout) findViewById(R.id.rel_company_name);
        rel_staff = (RelativeLayout) findViewById(R.id.rel_staff);
        txt_company_name = (CustomTextView) findViewById(R.id.txt_company_name);
        edt_company_name = (CustomEditText) findViewById(R.id.edt_company_name);
        rl_email_group = (RelativeLayout) findViewById(R.id.rl_email_group);
        cb_staff = (AppCompatCheckBox) findViewById(R.id.cb_staff);
        ll_staff_take_photo = (LinearLayout) findViewById(R.id.ll_staff_take_photo);
        rel_take_front = (RelativeLayout) findViewById(R.id.rel_take_front);
        rel_take_back = (RelativeLayout) findViewById(R.id.rel_take_back);
        ll_image_front = (LinearLayout) findViewById(R.id.ll_image_front);
        ll_image_back = (LinearLayout) findViewById(R.id.ll_image_back);
        img_staff_front = (ImageView) findViewById(R.id.img_staff_front);
        img_staff_back = (ImageView) findViewById(R.id.img_staff_back);
        ll_remove_front = (LinearLayout) findViewById(R.id.ll_remove_front);
        ll_remove_back = (LinearLayout) findViewById(R.id.ll_remove_back);
        btnConfirm = (AppCompatButton) findViewById(R.id.btn_confirm_regist);
        rl_for_facebook = (RelativeLayout) findViewById(R.id.rl_for_facebook);
        // Only these seven fields take part in checkLastEditText and focusJump; the Facebook email
        // field and the free-text company field are left out.
        editTextList.clear();
        editTextList.add(edt_email);
        editTextList.add(edt_phone_number);
        editTextList.add(edt_last_name);
        editTextList.add(edt_first_name);
        editTextList.add(edt_password);
        editTextList.add(edt_confirm_password);
        editTextList.add(edt_permit_number);
        initNotificationBar();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // A no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread. So although the message comes from the compression thread, postRegister, the
        // permission flow and every dialog run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Both photos are encoded, so the email path can send the register request
                    // with the Base64 fields filled.
                    case COMPRESS_TYPE_EMAIL:
                        closeLoadingDialog();
                        postRegister();
                        break;
                    // Phone-only path: goes on to server phone verification with the current
                    // registration type.
                    case COMPRESS_TYPE_PHONE:
                        closeLoadingDialog();
                        requestReadSMSPermissions(registrationType);
                        break;
                    // Facebook path after compression. Without an email the phone is verified
                    // directly with type FACEBOOK; with one, the email is checked first and, if it
                    // is free, phone availability next.
                    case COMPRESS_TYPE_FACEBOOK:
                        closeLoadingDialog();
                        if (TextUtils.isEmpty(edt_email_for_facebook.getText().toString())) {
                            requestReadSMSPermissions("FACEBOOK");
                        } else {
                            checkIsEmail(edt_email_for_facebook.getText().toString(), true);
                        }
                        break;
                    // Compression failed; the loading dialog closes and nothing is sent, so the
                    // user can confirm again.
                    case COMPRESS_TYPE_ERROR:
                        closeLoadingDialog();
                        break;
                }
            }
        };
    }

    private void initData() {
        Gson gson = new Gson();
        // Expects SharedPreferencesUtils.getTitleData to hold a JSON DataBean. Each of its four
        // lists may be null, and the matching bean list then stays empty, which later makes its
        // picker open nothing.
        String data = SharedPreferencesUtils.getTitleData(mContext);
        dataBean = gson.fromJson(data, TitlePhoneCountryObject.DataBean.class);
        mPhoneCodeBeans.clear();
        mTitleBeans.clear();
        mCountryBeans.clear();
        mCompanyNameBeans.clear();
        if (dataBean.getPhoneCode() != null) {
            mPhoneCodeBeans.addAll(dataBean.getPhoneCode());
        }
        if (dataBean.getTitle() != null) {
            mTitleBeans.addAll(dataBean.getTitle());
        }
        if (dataBean.getCountry() != null) {
            mCountryBeans.addAll(dataBean.getCountry());
        }
        if (dataBean.getCompany() != null) {
            mCompanyNameBeans.addAll(dataBean.getCompany());
        }
        // presetData runs after the bean lists are filled because it takes the first title and the
        // first phone code as defaults.
        presetData();
    }

    private void presetData() {

        // Country.getAll supplies the code-to-locale table that returnCountryIso searches when a
        // phone code is chosen.
        if (countries != null) {
            countries.clear();
            countries.addAll(Country.getAll(mContext));
        }

        //birth year
        mBirthYear.clear();
        // Counts down from 100 to 0 so the years come out ascending: with current year Y the list
        // runs Y-100, Y-99 … Y, 101 entries.
        for (int i = mCountYear; i >= 0; i--) {
            int year = Calendar.getInstance().get(Calendar.YEAR);
            mBirthYear.add(String.valueOf(year - i));
        }
        //birth month
        mBirthMonth.clear();
        // Months are plain "1" to "12" here, unlike the zero-padded lists the wheel dialogs build.
        for (int i = 0; i < mCountMonth; i++) {
            mBirthMonth.add(String.valueOf(i + 1));
        }

        // The first title is the default; its label is shown and its value kept in mTitleValue for
        // the requests.
        if (mTitleBeans != null && !mTitleBeans.isEmpty()) {
            tv_title.setText(mTitleBeans.get(0).getLabel());
            mTitleValue = mTitleBeans.get(0).getValue();
        }
        // The first phone code is the default. Its value becomes countryCode, the text in
        // parentheses of its label is shown with an arrow icon, and countryIso is looked up from
        // the same value. A label "Label (12)" shows as "12" followed by the icon.
        if (mPhoneCodeBeans != null && !mPhoneCodeBeans.isEmpty()) {
            countryCode = mPhoneCodeBeans.get(0).getValue();
            tv_area_code.setText(returnCountryCode(mPhoneCodeBeans.get(0).getLabel()) + " " + mContext.getResources().getText(R.string.icon_arrow_down));
            countryIso = returnCountryIso(mPhoneCodeBeans.get(0).getValue());
        }
        // The span covers the whole link string. updateDrawState colours and underlines it, and
        // onClick opens the terms page.
        final String str_terms_two = getString(R.string.registration_terms_privacy_two);
        SpannableString spn_term_two = new SpannableString(str_terms_two);
        spn_term_two.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.coupon_blue));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                toTermsAndConditionsPage();
            }
        }, 0, str_terms_two.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same link styling for the privacy text, opening the privacy page instead.
        final String str_terms_four = getString(R.string.registration_terms_privacy_four);
        SpannableString spn_term_four = new SpannableString(str_terms_four);
        spn_term_four.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.coupon_blue));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                toPrivacyPage();
            }
        }, 0, str_terms_four.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod delivers taps to the ClickableSpans, and a transparent highlight
        // hides the tap flash. The sentence is then built piece by piece with append, with the two
        // links placed between the plain fragments.
        tv_rule_one.setMovementMethod(LinkMovementMethod.getInstance());
        tv_rule_one.setText("");
        tv_rule_one.setHighlightColor(Color.TRANSPARENT);
        tv_rule_one.append(getString(R.string.registration_terms_privacy_one));
        tv_rule_one.append(" ");
        tv_rule_one.append(spn_term_two);
        tv_rule_one.append(" ");
        tv_rule_one.append(getString(R.string.registration_terms_privacy_three));
        tv_rule_one.append(" ");
        tv_rule_one.append(spn_term_four);
        // For the ja and ko languages one more fragment is appended after the privacy link and
        // before the closing fragment.
        if (LocaleManger.getSparkingLanguage(mContext).equals("ja") || LocaleManger.getSparkingLanguage(mContext).equals("ko")) {
            tv_rule_one.append(getString(R.string.registration_terms_privacy_five));
        }
        tv_rule_one.append(getString(R.string.registration_pics_three));

        // Builds the second rule text the same way, with a single link to the pics page and an
        // extra fragment for ja and ko.
        final String str_pics_two = getString(R.string.registration_pics_two);
        SpannableString spn_pics_two = new SpannableString(str_pics_two);
        spn_pics_two.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(mContext.getResources().getColor(R.color.coupon_blue));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                toPicsPage();
            }
        }, 0, str_pics_two.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_rule_two.setMovementMethod(LinkMovementMethod.getInstance());
        tv_rule_two.setText("");
        tv_rule_two.setHighlightColor(Color.TRANSPARENT);
        tv_rule_two.append(getString(R.string.registration_pics_one));
        tv_rule_two.append(" ");
        tv_rule_two.append(spn_pics_two);
        tv_rule_two.append(" ");
        if (LocaleManger.getSparkingLanguage(mContext).equals("ja") || LocaleManger.getSparkingLanguage(mContext).equals("ko")) {
            tv_rule_two.append(getString(R.string.registration_pics_four));
        }
        tv_rule_two.append(getString(R.string.registration_pics_three));
    }

    @SuppressLint("CheckResult")
    private void initListener() {
        // throttleFirst drops taps that come within 500 ms of a handled one. The picker handlers
        // first run checkLastEditText, so leaving a field by tapping a picker still validates it,
        // and a failure keeps the picker closed.
        RxView.clicks(tvBirthday).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            if (checkLastEditText()) {
                List<String> list_year = new ArrayList<>();
                List<String> list_month = new ArrayList();
                Calendar cal = Calendar.getInstance();
                int nowYear = cal.get(Calendar.YEAR);
                int nowMonth = cal.get(Calendar.MONTH) + 1;
                // Years run from 1900 to the current year, with "-" appended last so a year can be
                // cleared.
                for (int i = 1900; i <= nowYear; i++) {
                    list_year.add(String.valueOf(i));
                }
                list_year.add("-");
                // The month list starts with "-". When the chosen year is the current one, or none
                // is chosen yet, it stops at the current month, so no future birth month is
                // offered.
                if (!TextUtils.isEmpty(birthdayYear)) {
                    if (TextUtils.equals(birthdayYear, String.valueOf(nowYear))) {
                        list_month.add("-");
                        // i <= 8 pads months 1 to 9 as "01" … "09"; i from 9 gives "10" to "12".
                        for (int i = 0; i < nowMonth; i++) {
                            if (i <= 8) {
                                list_month.add("0" + (i + 1));
                            } else {
                                list_month.add(String.valueOf(i + 1));
                            }
                        }
                    } else {
                        list_month.add("-");
                        for (int i = 0; i < 12; i++) {
                            if (i <= 8) {
                                list_month.add("0" + (i + 1));
                            } else {
                                list_month.add(String.valueOf(i + 1));
                            }
                        }
                    }
                } else {
                    list_month.add("-");
                    for (int i = 0; i < nowMonth; i++) {
                        if (i <= 8) {
                            list_month.add("0" + (i + 1));
                        } else {
                            list_month.add(String.valueOf(i + 1));
                        }
                    }
                }
                // Default year index size - 2 is the entry just before "-", the current year.
                // Default month index 1 is "01", skipping "-". A stored value missing from the
                // rebuilt list gives -1, and showTwoLoopers then does not set that wheel's
                // position.
                int yearIndex = !TextUtils.isEmpty(birthdayYear) ? list_year.indexOf(birthdayYear) : list_year.size() - 2;
                int monthIndex = !TextUtils.isEmpty(birthdayMonth) ? list_month.indexOf(birthdayMonth) : 1;
                showTwoLoopers(list_month, list_year, monthIndex, yearIndex);
            }
        });
        // Expiry picker; dates start from tomorrow. Years run from tomorrow's year to five years
        // on, six entries, and none of the three lists has a "-" entry.
        RxView.clicks(txt_permit_expiry_date).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            if (checkLastEditText()) {
                List<String> list_year = new ArrayList<>();
                List<String> list_month = new ArrayList();
                List<String> list_day = new ArrayList();
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 1);
                int nowYear = cal.get(Calendar.YEAR);
                int nowMonth = cal.get(Calendar.MONTH) + 1;
                // The calendar is moved to tomorrow, so the day list for tomorrow's month starts at
                // tomorrow, not today. On the 15th, nowDay is 16, the loop starts at index 15, and
                // the first day offered is "16".
                int nowDay = cal.get(Calendar.DAY_OF_MONTH);
                for (int i = nowYear; i <= nowYear + 5; i++) {
                    list_year.add(String.valueOf(i));
                }
                if (!TextUtils.isEmpty(expiryDateYear)) {
                    if (TextUtils.equals(expiryDateYear, String.valueOf(nowYear))) {
                        // When the stored year equals tomorrow's year, months start at tomorrow's
                        // month: if that is 10, the list is "10", "11", "12".
                        for (int i = nowMonth - 1; i < 12; i++) {
                            if (i <= 8) {
                                list_month.add("0" + (i + 1));
                            } else {
                                list_month.add(String.valueOf(i + 1));
                            }
                        }
                    } else {
                        for (int i = 0; i < 12; i++) {
                            if (i <= 8) {
                                list_month.add("0" + (i + 1));
                            } else {
                                list_month.add(String.valueOf(i + 1));
                            }
                        }
                    }
                } else {
                    // Nothing stored yet, so months also start at tomorrow's month, matching the
                    // first year in the list.
                    for (int i = nowMonth - 1; i < 12; i++) {
                        if (i <= 8) {
                            list_month.add("0" + (i + 1));
                        } else {
                            list_month.add(String.valueOf(i + 1));
                        }
                    }
                }
                // The day count comes from the stored year and month when both are set, otherwise
                // from tomorrow's month, through getDaysByYearMonth.
                int monthDaysCount = (!TextUtils.isEmpty(expiryDateYear) && !TextUtils.isEmpty(expiryDateMonth)) ? getDaysByYearMonth(Integer.valueOf(expiryDateYear), Integer.valueOf(expiryDateMonth)) : getDaysByYearMonth(nowYear, nowMonth);
                // Zero-padded like the list entries, so it can be compared with the stored
                // expiryDateMonth string.
                String mMonth = String.valueOf(nowMonth);
                if (nowMonth < 10) {
                    mMonth = "0" + nowMonth;
                }
                if (!TextUtils.isEmpty(expiryDateMonth)) {
                    // Days start at tomorrow only when the stored year and month are tomorrow's.
                    // Any other stored month gets the full range from 1 to monthDaysCount.
                    if (!TextUtils.isEmpty(expiryDateYear) && TextUtils.equals(expiryDateYear, String.valueOf(nowYear)) && TextUtils.equals(expiryDateMonth, mMonth)) {
                        for (int i = nowDay - 1; i < monthDaysCount; i++) {
                            if (i <= 8) {
                                list_day.add("0" + (i + 1));
                            } else {
                                list_day.add(String.valueOf(i + 1));
                            }
                        }
                    } else {
                        for (int i = 0; i < monthDaysCount; i++) {
                            if (i <= 8) {
                                list_day.add("0" + (i + 1));
                            } else {
                                list_day.add(String.valueOf(i + 1));
                            }
                        }
                    }
                } else {
                    // No month stored, so days run from tomorrow to the end of tomorrow's month.
                    for (int i = nowDay - 1; i < monthDaysCount; i++) {
                        if (i <= 8) {
                            list_day.add("0" + (i + 1));
                        } else {
                            list_day.add(String.valueOf(i + 1));
                        }
                    }
                }
                // Index 0 defaults select tomorrow's year, month and day. A stored value missing
                // from its rebuilt list gives -1, which showTwoLoopers skips.
                int yearIndex = !TextUtils.isEmpty(expiryDateYear) ? list_year.indexOf(expiryDateYear) : 0;
                int monthIndex = !TextUtils.isEmpty(expiryDateMonth) ? list_month.indexOf(expiryDateMonth) : 0;
                int dayIndex = !TextUtils.isEmpty(expiryDateDay) ? list_day.indexOf(expiryDateDay) : 0;
                // The six-argument overload opens the day, month and year wheels, and takes the
                // lists and indexes in that order.
                showTwoLoopers(list_day, list_month, list_year, dayIndex, monthIndex, yearIndex);
            }
        });
        // An empty title list opens nothing. Otherwise the labels are listed in bean order, which
        // showListDialog relies on to map the picked index back to a bean.
        RxView.clicks(tv_title).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            if (checkLastEditText()) {
                if (mTitleBeans != null && mTitleBeans.size() > 0) {
                    String[] list_title = new String[mTitleBeans.size()];
                    for (int i = 0; i < mTitleBeans.size(); i++) {
                        list_title[i] = mTitleBeans.get(i).getLabel();
                    }
                    showListDialog(tv_title, list_title, SHOW_LIST_TITLE);
                }
            }
        });
        // Area code picker. The chosen entry updates countryCode and countryIso and moves focus to
        // the phone field.
        RxView.clicks(tv_area_code).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            if (checkLastEditText()) {
                if (mPhoneCodeBeans != null && mPhoneCodeBeans.size() > 0) {
                    String[] list_area_code = new String[mPhoneCodeBeans.size()];
                    for (int i = 0; i < mPhoneCodeBeans.size(); i++) {
                        list_area_code[i] = mPhoneCodeBeans.get(i).getLabel();
                    }
                    showListDialog(tv_area_code, list_area_code, SHOW_LIST_AREA_CODE);
                }
            }
        });
        // Country picker, with labels from mCountryBeans; the picked value goes to mCountryValue.
        RxView.clicks(tv_country).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            if (checkLastEditText()) {
                if (mCountryBeans != null && mCountryBeans.size() > 0) {
                    String[] list_country = new String[mCountryBeans.size()];
                    for (int i = 0; i < mCountryBeans.size(); i++) {
                        list_country[i] = mCountryBeans.get(i).getLabel();
                    }
                    showListDialog(tv_country, list_country, SHOW_LIST_COUNTRY);
                }
            }
        });
        // Tapping anywhere on the staff row flips the checkbox, which fires the change listener
        // below.
        RxView.clicks(rel_staff).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            if (cb_staff.isChecked()) {
                cb_staff.setChecked(false);
            } else {
                cb_staff.setChecked(true);
            }
        });
        // Checking the box shows the photo section. Each side shows its preview when its ImageView
        // still holds a drawable, and the take-photo panel otherwise. Unchecking only hides the
        // section, so paths and Base64 strings are kept.
        cb_staff.setOnCheckedChangeListener((compoundButton, check) -> {
            if (check) {
                ll_staff_take_photo.setVisibility(View.VISIBLE);
                if (ll_image_front != null && img_staff_front != null) {
                    if (img_staff_front.getDrawable() != null) {
                        rel_take_front.setVisibility(View.GONE);
                        ll_image_front.setVisibility(View.VISIBLE);
                    } else {
                        rel_take_front.setVisibility(View.VISIBLE);
                        ll_image_front.setVisibility(View.GONE);
                    }
                }
                if (ll_image_back != null && img_staff_back != null) {
                    if (img_staff_back.getDrawable() != null) {
                        rel_take_back.setVisibility(View.GONE);
                        ll_image_back.setVisibility(View.VISIBLE);
                    } else {
                        rel_take_back.setVisibility(View.VISIBLE);
                        ll_image_back.setVisibility(View.GONE);
                    }
                }
            } else {
                ll_staff_take_photo.setVisibility(View.GONE);
            }
        });
        // The side is recorded before the action sheet opens, so the album or camera result that
        // follows is applied to the front views and path.
        RxView.clicks(rel_take_front).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            mCurrentTakePhotoSource = FRONT;
            new ActionSheetDialog(RegistrationActivity.this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(getString(R.string.registration_photo_select), ActionSheetDialog.SheetItemColor.Blue, which -> {
                        requestOpenAlbumPermissions();
                    })
                    .addSheetItem(getString(R.string.registration_photo_take), ActionSheetDialog.SheetItemColor.Blue, which -> {
                        requestCameraPermissions();
                    }).show();
        });
        // Same as the front panel, for the back side.
        RxView.clicks(rel_take_back).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            mCurrentTakePhotoSource = BACK;
            new ActionSheetDialog(RegistrationActivity.this)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem(getString(R.string.registration_photo_select), ActionSheetDialog.SheetItemColor.Blue, which -> {
                        requestOpenAlbumPermissions();
                    })
                    .addSheetItem(getString(R.string.registration_photo_take), ActionSheetDialog.SheetItemColor.Blue, which -> {
                        requestCameraPermissions();
                    }).show();
        });
        // A tap on a preview opens StaffImageViewActivity with the stored path; with no path the
        // tap is ignored.
        RxView.clicks(img_staff_front).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            if (TextUtils.isEmpty(mCurrentPhotoPath_Front)) return;
            Intent photo_front = new Intent().setClass(mContext, StaffImageViewActivity.class);
            photo_front.putExtra("imagePath", mCurrentPhotoPath_Front);
            mContext.startActivity(photo_front);
        });
        RxView.clicks(img_staff_back).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            if (TextUtils.isEmpty(mCurrentPhotoPath_Back)) return;
            Intent photo_front = new Intent().setClass(mContext, StaffImageViewActivity.class);
            photo_front.putExtra("imagePath", mCurrentPhotoPath_Back);
            mContext.startActivity(photo_front);
        });
        // The remove buttons clear the side's preview, path and Base64 through removePhoto.
        RxView.clicks(ll_remove_front).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            removePhoto(FRONT);
        });
        RxView.clicks(ll_remove_back).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            removePhoto(BACK);
        });
        // Confirm taps are throttled to one per second and do nothing until the first rule box is
        // checked. After that, validaData runs the full check and, if everything passes, calls
        // intentOrRegister.
        RxView.clicks(btnConfirm).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> {
            if (cbx_rule_one.isChecked()) {
                validaData();
            }
        });
        // The first rule box's state is mirrored in isCheckedTerms, and all it changes here is the
        // confirm button's background.
        cbx_rule_one.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isCheckedTerms = isChecked;
            checkDataIsEmpty();
        });
        // Company picker. An entry with an empty value switches to OTHER and shows the free-text
        // company field.
        RxView.clicks(txt_company_name).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(aVoid -> {
            if (checkLastEditText()) {
                if (mCompanyNameBeans != null && mCompanyNameBeans.size() > 0) {
                    String[] list_company_name = new String[mCompanyNameBeans.size()];
                    for (int i = 0; i < mCompanyNameBeans.size(); i++) {
                        list_company_name[i] = mCompanyNameBeans.get(i).getLabel();
                    }
                    showListDialog(txt_company_name, list_company_name, SHOW_LIST_COMPANY_NAME);
                }
            }
        });
    }

    /**
     * Returns the number of days in a 1-based month. The day is set to 1 first, so today's day of
     * month cannot spill into the next month when the fields are resolved. Rolling the date back
     * one from the 1st then wraps within the same month to its last day: month 2 of a leap year
     * gives 29, month 4 gives 30.
     */
    public int getDaysByYearMonth(int year, int month) {

        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DATE, 1);
        a.roll(Calendar.DATE, -1);
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }

    private int lastEditId = -1;

    /**
     * Validates the field that last had focus, before a picker opens. It returns true when no
     * field has had focus yet (-1), when that field is empty, or when the field has no rule here,
     * such as email or the names. Password, confirm password and phone are checked; the permit
     * number is checked only while the photo section is visible.
     */
    private boolean checkLastEditText() {
        boolean check = true;
        if (lastEditId != -1) {
            check = true;
            for (EditText edit : editTextList) {
                if (edit != null && edit.getId() == lastEditId) {
                    if (!TextUtils.isEmpty(edit.getText().toString())) {
                        String text = edit.getText().toString();
                        if (lastEditId == R.id.edt_password) {
                            check = validaEditTextData(TYPE_PASS);
                        } else if (lastEditId == R.id.edt_confirm_password) {
                            check = validaEditTextData(TYPE_PASS_CONFIRM);
                        } else if (lastEditId == R.id.edt_phone_number) {
                            check = validaEditTextData(TYPE_PHONE);
                        } else if (ll_staff_take_photo.getVisibility() == View.VISIBLE) {
                            if (lastEditId == R.id.edt_permit_number) {
                                check = validaEditTextData(TYPE_PERMIT_NUMBER);
                            }
                        }
                    }
                    // The id matched, so the search stops whether or not a check ran.
                    break;
                }
            }
        }
        return check;
    }

    private void textWatch() {
        // Each field's listener follows one pattern. On losing focus, the field is validated
        // unless a jump back is in progress, and pushed onto errorEditList if it fails. On gaining
        // focus, a non-empty phone number is rechecked if the phone was the last field; then this
        // field becomes lastEditId and, if an error is pending, that field is popped and given
        // focus.
        edt_company_name.setOnFocusChangeListener((view, isFocus) -> {
            if (!isFocus) {
                if (!isVerify && !validaEditTextData(TYPE_COMPANY_NAME)) {
                    errorEditList.add(edt_company_name);
                }
            } else {
                // A wrong phone number sends focus back to the phone field and returns before
                // lastEditId changes, because the phone field does no check of its own when it
                // loses focus.
                if (lastEditId == edt_phone_number.getId() && !TextUtils.isEmpty(edt_phone_number.getText().toString())) {
                    if (!checkPhoneNumber(edt_phone_number.getText().toString().trim())) {
                        edt_phone_number.requestFocus();
                        showCenterNewOneBtnDialog(getString(R.string.registeration_phone_no_correct), getString(R.string.ok), true, null);
                        return;
                    }
                }
                lastEditId = edt_company_name.getId();
                edt_company_name.setCursorVisible(true);
                // The popped field takes focus from this one, and since isVerify is now true, this
                // field's loss handler skips validation. The popped field's own focus gain pops
                // again while entries remain, and clears isVerify once the list is empty.
                if (errorEditList.size() > 0) {
                    isVerify = true;
                    edt_company_name.setCursorVisible(false);
                    EditText editText = errorEditList.remove(errorEditList.size() - 1);
                    editText.setFocusable(true);
                    editText.setCursorVisible(true);
                    editText.requestFocus();
                } else {
                    isVerify = false;
                }
            }
        });
        // The permit number follows the same pattern; its rule requires a value that passes
        // StringUtils.isPhone.
        edt_permit_number.setOnFocusChangeListener((view, isFocus) -> {
            if (!isFocus) {
                if (!isVerify && !validaEditTextData(TYPE_PERMIT_NUMBER)) {
                    errorEditList.add(edt_permit_number);
                }
            } else {
                if (lastEditId == edt_phone_number.getId() && !TextUtils.isEmpty(edt_phone_number.getText().toString())) {
                    if (!checkPhoneNumber(edt_phone_number.getText().toString().trim())) {
                        edt_phone_number.requestFocus();
                        showCenterNewOneBtnDialog(getString(R.string.registeration_phone_no_correct), getString(R.string.ok), true, null);
                        return;
                    }
                }
                lastEditId = edt_permit_number.getId();
                edt_permit_number.setCursorVisible(true);
                if (errorEditList.size() > 0) {
                    isVerify = true;
                    edt_permit_number.setCursorVisible(false);
                    EditText editText = errorEditList.remove(errorEditList.size() - 1);
                    editText.setFocusable(true);
                    editText.setCursorVisible(true);
                    editText.requestFocus();
                } else {
                    isVerify = false;
                }
            }
        });
        // The email follows the same pattern; an empty email passes, since validaEditTextData only
        // format-checks a filled one.
        edt_email.setOnFocusChangeListener((view, isFocus) -> {
            if (!isFocus) {
                if (!isVerify && !validaEditTextData(TYPE_EMAIL)) {
                    errorEditList.add(edt_email);
                }
            } else {
                if (lastEditId == edt_phone_number.getId() && !TextUtils.isEmpty(edt_phone_number.getText().toString())) {
                    if (!checkPhoneNumber(edt_phone_number.getText().toString().trim())) {
                        edt_phone_number.requestFocus();
                        showCenterNewOneBtnDialog(getString(R.string.registeration_phone_no_correct), getString(R.string.ok), true, null);
                        return;
                    }
                }
                lastEditId = edt_email.getId();
                edt_email.setCursorVisible(true);
                if (errorEditList.size() > 0) {
                    isVerify = true;
                    edt_email.setCursorVisible(false);
                    EditText editText = errorEditList.remove(errorEditList.size() - 1);
                    editText.setFocusable(true);
                    editText.setCursorVisible(true);
                    editText.requestFocus();
                } else {
                    isVerify = false;
                }
            }
        });
        // The phone field only records itself and handles pending errors on focus gain. Its number
        // is checked when another tracked field gains focus or a picker is tapped.
        edt_phone_number.setOnFocusChangeListener((view, isFocus) -> {
            if (!isFocus) {
                // the phone number is checked when the next field gains focus
            } else {
                lastEditId = edt_phone_number.getId();
                edt_phone_number.setCursorVisible(true);
                if (errorEditList.size() > 0) {
                    isVerify = true;
                    edt_phone_number.setCursorVisible(false);
                    EditText editText = errorEditList.remove(errorEditList.size() - 1);
                    editText.setFocusable(true);
                    editText.setCursorVisible(true);
                    editText.requestFocus();
                } else {
                    isVerify = false;
                }
            }
        });
        // Last name has no rule of its own in validaEditTextData, so losing focus fails only when
        // countryCode is empty.
        edt_last_name.setOnFocusChangeListener((view, isFocus) -> {
            if (!isFocus) {
                if (!isVerify && !validaEditTextData(TYPE_LAST_NAME)) {
                    errorEditList.add(edt_last_name);
                }
            } else {
                if (lastEditId == edt_phone_number.getId() && !TextUtils.isEmpty(edt_phone_number.getText().toString())) {
                    if (!checkPhoneNumber(edt_phone_number.getText().toString().trim())) {
                        edt_phone_number.requestFocus();
                        showCenterNewOneBtnDialog(getString(R.string.registeration_phone_no_correct), getString(R.string.ok), true, null);
                        return;
                    }
                }
                // view is edt_last_name, so this records the same id as edt_last_name.getId().
                lastEditId = view.getId();
                edt_last_name.setCursorVisible(true);
                if (errorEditList.size() > 0) {
                    isVerify = true;
                    edt_last_name.setCursorVisible(false);
                    EditText editText = errorEditList.remove(errorEditList.size() - 1);
                    editText.setFocusable(true);
                    editText.setCursorVisible(true);
                    editText.requestFocus();
                } else {
                    isVerify = false;
                }
            }
        });
        // First name behaves exactly like last name.
        edt_first_name.setOnFocusChangeListener((view, isFocus) -> {
            if (!isFocus) {
                if (!isVerify && !validaEditTextData(TYPE_FIRST_NAME)) {
                    errorEditList.add(edt_first_name);
                }
            } else {
                if (lastEditId == edt_phone_number.getId() && !TextUtils.isEmpty(edt_phone_number.getText().toString())) {
                    if (!checkPhoneNumber(edt_phone_number.getText().toString().trim())) {
                        edt_phone_number.requestFocus();
                        showCenterNewOneBtnDialog(getString(R.string.registeration_phone_no_correct), getString(R.string.ok), true, null);
                        return;
                    }
                }
                lastEditId = view.getId();
                edt_first_name.setCursorVisible(true);
                if (errorEditList.size() > 0) {
                    isVerify = true;
                    edt_first_name.setCursorVisible(false);
                    EditText editText = errorEditList.remove(errorEditList.size() - 1);
                    editText.setFocusable(true);
                    editText.setCursorVisible(true);
                    editText.requestFocus();
                } else {
                    isVerify = false;
                }
            }
        });
        // On focus loss the password is checked only for format, and only when something is typed;
        // validaData enforces that it is present.
        edt_password.setOnFocusChangeListener((view, isFocus) -> {
            if (!isFocus) {
                if (!isVerify && !validaEditTextData(TYPE_PASS)) {
                    errorEditList.add(edt_password);
                }
            } else {
                if (lastEditId == edt_phone_number.getId() && !TextUtils.isEmpty(edt_phone_number.getText().toString())) {
                    if (!checkPhoneNumber(edt_phone_number.getText().toString().trim())) {
                        edt_phone_number.requestFocus();
                        showCenterNewOneBtnDialog(getString(R.string.registeration_phone_no_correct), getString(R.string.ok), true, null);
                        return;
                    }
                }
                lastEditId = view.getId();
                edt_password.setCursorVisible(true);
                if (errorEditList.size() > 0) {
                    isVerify = true;
                    edt_password.setCursorVisible(false);
                    EditText editText = errorEditList.remove(errorEditList.size() - 1);
                    editText.setFocusable(true);
                    editText.setCursorVisible(true);
                    editText.requestFocus();
                } else {
                    isVerify = false;
                }
            }
        });
        // On focus loss a non-empty confirmation is checked for format and then for equality with
        // the password.
        edt_confirm_password.setOnFocusChangeListener((view, isFocus) -> {
            if (!isFocus) {
                if (!isVerify && !validaEditTextData(TYPE_PASS_CONFIRM)) {
                    errorEditList.add(edt_confirm_password);
                }
            } else {
                if (lastEditId == edt_phone_number.getId() && !TextUtils.isEmpty(edt_phone_number.getText().toString())) {
                    if (!checkPhoneNumber(edt_phone_number.getText().toString().trim())) {
                        edt_phone_number.requestFocus();
                        showCenterNewOneBtnDialog(getString(R.string.registeration_phone_no_correct), getString(R.string.ok), true, null);
                        return;
                    }
                }
                lastEditId = edt_confirm_password.getId();
                edt_confirm_password.setCursorVisible(true);
                if (errorEditList.size() > 0) {
                    isVerify = true;
                    edt_confirm_password.setCursorVisible(false);
                    EditText editText = errorEditList.remove(errorEditList.size() - 1);
                    editText.setFocusable(true);
                    editText.setCursorVisible(true);
                    editText.requestFocus();
                } else {
                    isVerify = false;
                }
            }
        });
    }

    /**
     * Second check of the Facebook path, reached after the email is found free. It posts phone
     * code, number and language with the access token. Status 0 goes on to
     * PostRegistrationFacebook, and 100008 shows the registration_phone_used dialog. Anything else
     * shows the server message or a connection-failure tip. isFinishing skips all UI once the
     * activity is closing.
     */
    private void postIsPhoneAvailable() {
        showLoadingDialog();
        Map<String, String> params = new HashMap();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        String phoneNumber = edt_phone_number.getText().toString().trim();
        params.put("phoneCode", countryCode);
        params.put("mobilePhone", phoneNumber);
        params.put("lang", lang);
        String endAction = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/istelephoneavailable";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<CheckPhoneObject> objectCall = apiInterface.POST_CheckPhone(endAction, CoreData.ACCESS_TOKEN, params);
        objectCall.enqueue(new Callback<CheckPhoneObject>() {
            @Override
            public void onResponse(Call<CheckPhoneObject> call, Response<CheckPhoneObject> response) {
                if (!isFinishing()) {
                    closeLoadingDialog();
                    if (response != null && response.body() != null && response.body().getStatus() != null) {
                        if (response.body().getStatus().getCode() == 0) {
                            PostRegistrationFacebook();
                        } else if (response.body().getStatus().getCode() == 100008) {
                            showCenterNewOneBtnDialog(getString(R.string.registration_phone_used), getString(R.string.ok), true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeDialog();
                                }
                            });
                        } else if (!TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                            showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                        } else {
                            showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                        }
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckPhoneObject> call, Throwable t) {
                if (!isFinishing()) {
                    closeLoadingDialog();
                    showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                }
            }
        });
    }

    /**
     * Asks the server to verify the phone number. On status 0 it does not register here. Instead
     * it packs every form value into a PhoneRegistrationObject and opens
     * VerificationByMobileActivity with it as the "data" extra. type must be non-null, and
     * "FACEBOOK" adds the Facebook token and email.
     */
    private void postVerifyPhoneNumber(String type) {
        showLoadingDialog();
        Map<String, String> params = new HashMap();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        String phoneNumber = edt_phone_number.getText().toString().trim();
        params.put("phoneCode", countryCode);
        params.put("mobilePhone", phoneNumber);
        params.put("lang", lang);
        String endAction = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/verifyPhoneNumber";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<VerifyPhoneNumberObject> objectCall = apiInterface.POST_VerifyPhoneNumber(endAction, params);
        objectCall.enqueue(new Callback<VerifyPhoneNumberObject>() {
            @Override
            public void onResponse(Call<VerifyPhoneNumberObject> call, Response<VerifyPhoneNumberObject> response) {
                if (!isFinishing()) {
                    closeLoadingDialog();
                    if (response != null) {
                        if (response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 0) {
                            Intent intent = new Intent(mContext, VerificationByMobileActivity.class);
                            PhoneRegistrationObject phoneRegistrationObject = new PhoneRegistrationObject();
                            phoneRegistrationObject.setPhoneCode(countryCode);
                            phoneRegistrationObject.setMobilePhone(phoneNumber);
                            phoneRegistrationObject.setTitle(mTitleValue);
                            phoneRegistrationObject.setLastName(edt_last_name.getText().toString());
                            phoneRegistrationObject.setFirstName(edt_first_name.getText().toString());
                            // A country label still equal to the please-select prompt means none
                            // was picked, so an empty country is sent.
                            phoneRegistrationObject.setCountry(tv_country.getText().toString().equals(getString(R.string.registration_please_select)) ? "" : mCountryValue);
                            // Unset birthday parts are sent as empty strings.
                            phoneRegistrationObject.setBirthdayYear(TextUtils.isEmpty(birthdayYear) ? "" : birthdayYear);
                            phoneRegistrationObject.setBirthdayMonth(TextUtils.isEmpty(birthdayMonth) ? "" : birthdayMonth);
                            phoneRegistrationObject.setPassword(edt_password.getText().toString());
                            // isHaveAirportPass is "1" here when the staff box is checked and a
                            // front photo path exists.
                            if (cb_staff.isChecked()) {
                                if (!TextUtils.isEmpty(mCurrentPhotoPath_Front)) {
                                    phoneRegistrationObject.setIsHaveAirportPass("1");
                                } else {
                                    phoneRegistrationObject.setIsHaveAirportPass("0");
                                }
                            } else {
                                phoneRegistrationObject.setIsHaveAirportPass("0");
                            }
                            phoneRegistrationObject.setEmail(edt_email.getText().toString());
                            // Empty Base64 sends empty data, type and name fields rather than
                            // leaving them out.
                            if (!TextUtils.isEmpty(frontBase64)) {
                                phoneRegistrationObject.setBase64EncodedData(frontBase64);
                                phoneRegistrationObject.setImageType("image/jpeg");
                                phoneRegistrationObject.setImageName(PHOTO_NAME_FRONT);
                            } else {
                                phoneRegistrationObject.setBase64EncodedData("");
                                phoneRegistrationObject.setImageType("");
                                phoneRegistrationObject.setImageName("");
                            }
                            if (!TextUtils.isEmpty(backBase64)) {
                                phoneRegistrationObject.setBase64EncodedDataBack(backBase64);
                                phoneRegistrationObject.setImageTypeBack("image/jpeg");
                                phoneRegistrationObject.setImageNameBack(PHOTO_NAME_BACK);
                            } else {
                                phoneRegistrationObject.setBase64EncodedDataBack("");
                                phoneRegistrationObject.setImageTypeBack("");
                                phoneRegistrationObject.setImageNameBack("");
                            }
                            phoneRegistrationObject.setPermitNumber(edt_permit_number.getText().toString());
                            // The permit expiry is the three picked parts joined with "-", year
                            // first.
                            phoneRegistrationObject.setPermitExpiryDate(expiryDateYear + "-" + expiryDateMonth + "-" + expiryDateDay);
                            phoneRegistrationObject.setCompanyName(txt_company_name.getText().toString().equals(getString(R.string.registration_please_select)) ? "" : mCompanyValue);
                            phoneRegistrationObject.setIsConsent(cbx_rule_two.isChecked() ? "1" : "0");
                            phoneRegistrationObject.setOtherCompanyName((mCompanyName == CompanyName.OTHER) ? edt_company_name.getText().toString().trim() : "");
                            // Facebook sign-ups take the current access token, and the Facebook
                            // email field in place of edt_email. CoreData.verificationByMobileType
                            // is set to "facebook" or "register" to match.
                            if(type.equals("FACEBOOK")){
                                phoneRegistrationObject.setFacebookToken(AccessToken.getCurrentAccessToken().getToken());
                                phoneRegistrationObject.setEmail(edt_email_for_facebook.getText().toString());
                                CoreData.verificationByMobileType = "facebook";
                            }else{
                                CoreData.verificationByMobileType = "register";
                            }
                            intent.putExtra("data", phoneRegistrationObject);
                            mContext.startActivity(intent);
                        } else if (response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 100008) {
                            showCenterNewOneBtnDialog(getString(R.string.registration_phone_used), getString(R.string.ok), true, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeDialog();
                                }
                            });
                        } else if (response.body() != null && response.body().getStatus() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                            showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                        } else {
                            showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<VerifyPhoneNumberObject> call, Throwable t) {
                if (!isFinishing()) {
                    closeLoadingDialog();
                    showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                }
            }
        });
    }

    /**
     * Email-and-phone path. It sends every form field, with the email lowercased, to the register
     * endpoint. On status 0 it opens VerificationByEmailActivity with
     * CoreData.verificationByEmailType set to "register"; other statuses show the server message
     * or a connection-failure tip.
     */
    private void postRegister() {
        showLoadingDialog();
        Map<String, String> params = new HashMap();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        String phoneNumber = edt_phone_number.getText().toString().trim();
        params.put("phoneCode", countryCode);
        params.put("mobilePhone", phoneNumber);
        params.put("email", edt_email.getText().toString().toLowerCase());
        params.put("title", mTitleValue);
        params.put("lastName", edt_last_name.getText().toString());
        params.put("firstName", edt_first_name.getText().toString());
        params.put("country", tv_country.getText().toString().equals(getString(R.string.registration_please_select)) ? "" : mCountryValue);
        params.put("birthdayYear", TextUtils.isEmpty(birthdayYear) ? "" : birthdayYear);
        params.put("birthdayMonth", TextUtils.isEmpty(birthdayMonth) ? "" : birthdayMonth);
        params.put("password", edt_password.getText().toString());
        // The pass flag needs the staff box and both photo paths.
        if (cb_staff.isChecked()) {
            if (!TextUtils.isEmpty(mCurrentPhotoPath_Front) && !TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                params.put("isHaveAirportPass", "1");
            } else {
                params.put("isHaveAirportPass", "0");
            }
        } else {
            params.put("isHaveAirportPass", "0");
        }
        if (!TextUtils.isEmpty(frontBase64)) {
            params.put("base64EncodedData", frontBase64);
            params.put("imageType", "image/jpeg");
            params.put("imageName", PHOTO_NAME_FRONT);
        } else {
            params.put("base64EncodedData", "");
            params.put("imageType", "");
            params.put("imageName", "");
        }
        if (!TextUtils.isEmpty(backBase64)) {
            params.put("base64EncodedDataBack", backBase64);
            params.put("imageTypeBack", "image/jpeg");
            params.put("imageNameBack", PHOTO_NAME_BACK);
        } else {
            params.put("base64EncodedDataBack", "");
            params.put("imageTypeBack", "");
            params.put("imageNameBack", "");
        }
        // The company name is sent only for NOTOTHER with a picked label. OTHER sends "" here, and
        // the typed name goes in otherCompany; a label still at the prompt also sends "".
        params.put("companyName", (mCompanyName == CompanyName.NOTOTHER && mCompanyValue != null ? (txt_company_name.getText().toString().equals(getString(R.string.registration_please_select)) ? "" : mCompanyValue) : ""));
        params.put("permitExpiryDate", expiryDateYear + "-" + expiryDateMonth + "-" + expiryDateDay);
        params.put("permitNumber", edt_permit_number.getText().toString());
        params.put("isConsent", cbx_rule_two.isChecked() ? "1" : "0");
        params.put("otherCompany", (mCompanyName == CompanyName.OTHER) ? edt_company_name.getText().toString().trim() : "");
        params.put("lang", lang);
        String endAction = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/register";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<VerifyPhoneNumberObject> objectCall = apiInterface.POST_Register(endAction, params);
        objectCall.enqueue(new Callback<VerifyPhoneNumberObject>() {
            @Override
            public void onResponse(Call<VerifyPhoneNumberObject> call, Response<VerifyPhoneNumberObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    if (response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 0) {
                        Intent intent = new Intent(mContext, VerificationByEmailActivity.class);
                        CoreData.verificationByEmailType = "register";
                        mContext.startActivity(intent);
                    } else if (response.body() != null && response.body().getStatus() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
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
     * Facebook registration, after email and phone are found free. It sends mostly the same fields
     * as postRegister, but the Facebook email goes as typed, the pass flag follows the checkbox
     * alone, and facebookUserToken comes from the current Facebook AccessToken. Success saves the
     * Facebook user id as the login name, marks a Facebook login and logs in with the same token.
     */
    private void PostRegistrationFacebook() {
        showLoadingDialog();
        Map<String, String> params = new HashMap();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        String phoneNumber = edt_phone_number.getText().toString().trim();
        params.put("phoneCode", countryCode);
        params.put("mobilePhone", phoneNumber);
        params.put("email", edt_email_for_facebook.getText().toString());
        params.put("title", mTitleValue);
        params.put("lastName", edt_last_name.getText().toString());
        params.put("firstName", edt_first_name.getText().toString());
        params.put("country", tv_country.getText().toString().equals(getString(R.string.registration_please_select)) ? "" : mCountryValue);
        params.put("birthdayYear", TextUtils.isEmpty(birthdayYear) ? "" : birthdayYear);
        params.put("birthdayMonth", TextUtils.isEmpty(birthdayMonth) ? "" : birthdayMonth);
        params.put("password", edt_password.getText().toString());
        params.put("isHaveAirportPass", cb_staff.isChecked() ? "1" : "0");
        params.put("facebookUserToken", AccessToken.getCurrentAccessToken().getToken());
        if (!TextUtils.isEmpty(frontBase64)) {
            params.put("base64EncodedData", frontBase64);
            params.put("imageType", "image/jpeg");
            params.put("imageName", PHOTO_NAME_FRONT);
        } else {
            params.put("base64EncodedData", "");
            params.put("imageType", "");
            params.put("imageName", "");
        }
        if (!TextUtils.isEmpty(backBase64)) {
            params.put("base64EncodedDataBack", backBase64);
            params.put("imageTypeBack", "image/jpeg");
            params.put("imageNameBack", PHOTO_NAME_BACK);
        } else {
            params.put("base64EncodedDataBack", "");
            params.put("imageTypeBack", "");
            params.put("imageNameBack", "");
        }
        // An OTHER choice sends mCompanyValue, which showListDialog set to empty, so the typed
        // name again travels only in otherCompany.
        params.put("companyName", txt_company_name.getText().toString().equals(getString(R.string.registration_please_select)) ? "" : mCompanyValue);
        params.put("permitExpiryDate", expiryDateYear + "-" + expiryDateMonth + "-" + expiryDateDay);
        params.put("permitNumber", edt_permit_number.getText().toString());
        params.put("isConsent", cbx_rule_two.isChecked() ? "1" : "0");
        params.put("otherCompany", (mCompanyName == CompanyName.OTHER) ? edt_company_name.getText().toString().trim() : "");
        params.put("lang", lang);
        String endAction = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/facebookRegister";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<ThirdPartLoginObject> objectCall = apiInterface.POST_FACEBOOK_REGISTRATION(endAction, params);
        objectCall.enqueue(new Callback<ThirdPartLoginObject>() {
            @Override
            public void onResponse(Call<ThirdPartLoginObject> call, Response<ThirdPartLoginObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    if (response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 0) {
                        SharedPreferencesUtils.setLoginUserName(mContext, facebookUserId);
                        SharedPreferencesUtils.setFacebookLogin(mContext, true);
                        postLoginByThird(AccessToken.getCurrentAccessToken().getToken());
                    } else if (response.body() != null && response.body().getStatus() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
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

    /**
     * Logs in with the Facebook token plus device and push identifiers. On status 0 it stores the
     * access token and login type in preferences and CoreData and starts the token-expiry service.
     * It then settles fingerprint login before returning to MainActivity.
     */
    private void postLoginByThird(String thirdToken) {
        showLoadingDialog();
        Map<String, String> params = new HashMap();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        params.put("thirdToken", thirdToken);
        params.put("device_id", CoreData.INSTALLATION_ID);
        params.put("loginType", "Facebook");
        params.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("lang", lang);
        params.put("deviceType", CoreData.BAIDU_DT);
        params.put("baiduUserId", SharedPreferencesUtils.getBaiduUserId(mContext));
        params.put("gcmToken", SharedPreferencesUtils.getFcmToken(mContext));
        String endAction = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/loginByThird";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginObject> objectCall = apiInterface.POST_LOGINThirdPart(endAction, params);
        objectCall.enqueue(new Callback<LoginObject>() {
            @Override
            public void onResponse(Call<LoginObject> call, Response<LoginObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    if (response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 0) {
                        LoginObject.DataBean data = response.body().getData();
                        LanguageUtil.putLangToCp(mContext);
                        SharedPreferencesUtils.judgeLoginSuccessTimes(mContext);
                        // The token goes both to preferences and to CoreData.ACCESS_TOKEN, which
                        // checkThirdToken and postBoundThirdToken send in their requests right
                        // after.
                        SharedPreferencesUtils.setAccessToken(mContext, data.getToken());
                        CoreData.ACCESS_TOKEN = data.getToken();
                        SharedPreferencesUtils.setLoginType(mContext, data.getProfileDetailOutObject().getLoginType());
                        CoreData.loginType = data.getProfileDetailOutObject().getLoginType();
                        ServiceUtils.startTokenExpireService(mContext);
                        CoreData.LOGIN_COUNT = data.getProfileDetailOutObject().isHasLogin();
                        // When getThird_TokenByUserName returns false for this Facebook user and
                        // the device has fingerprint hardware with an enrolled finger, the user is
                        // asked right away whether to save a token. In every other case the server
                        // is asked whether one is already bound.
                        if (!FlightBookmarkDB.getThird_TokenByUserName(facebookUserId, mContext)) {
                            FingerPrintUtils fingerPrintUtils = new FingerPrintUtils(RegistrationActivity.this);
                            if (fingerPrintUtils.getmFingerprintManager().isHardwareDetected() && fingerPrintUtils.getmFingerprintManager().hasEnrolledFingerprints()) {
                                popSaveThirdTokenDialog(thirdToken);
                            } else {
                                checkThirdToken(thirdToken);
                            }
                        } else {
                            checkThirdToken(thirdToken);
                        }
                    } else if (response.body() != null && response.body().getStatus() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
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
     * Applies the rule for one field type and shows a dialog on the first failure. A missing
     * country code fails every type. Empty optional fields pass, so email, password and confirm
     * password are only format-checked when filled.
     */
    private boolean validaEditTextData(String type) {
        if (TextUtils.isEmpty(countryCode)) {
            showCenterNewOneBtnDialog(getString(R.string.registration_input_contrycode), getString(R.string.ok), true, null);
            return false;
        }
        if (StringUtils.isEquals(type, TYPE_PHONE)) {
            // Text made only of spaces trims to empty and shows the wrong-number dialog; a truly
            // empty field returns false with no dialog.
            if (TextUtils.isEmpty(edt_phone_number.getText().toString().trim())) {
                if (!TextUtils.isEmpty(edt_phone_number.getText().toString())) {
                    showCenterNewOneBtnDialog(getString(R.string.registeration_phone_no_correct), getString(R.string.ok), true, null);
                }
                return false;
            } else if (!checkPhoneNumber(edt_phone_number.getText().toString().trim())) {
                showCenterNewOneBtnDialog(getString(R.string.registeration_phone_no_correct), getString(R.string.ok), true, null);
                return false;
            }
        }
        if (StringUtils.isEquals(type, TYPE_EMAIL)) {
            if (!TextUtils.isEmpty(edt_email.getText().toString().trim()) && !StringUtils.isEmail(edt_email.getText().toString().trim())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_email_no_correct), getString(R.string.ok), true, null);
                return false;
            }
        }
        if (StringUtils.isEquals(type, TYPE_PERMIT_NUMBER)) {
            if (TextUtils.isEmpty(edt_permit_number.getText().toString().trim())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_enter_permit_number), getString(R.string.ok), true, null);
                return false;
            } else if (!StringUtils.isPhone(edt_permit_number.getText().toString().trim())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_enter_permit_number_valid), getString(R.string.ok), true, null);
                return false;
            }
        }
        // The typed company name is required only when OTHER was picked.
        if (mCompanyName == CompanyName.OTHER) {
            if (StringUtils.isEquals(type, TYPE_COMPANY_NAME) && TextUtils.isEmpty(edt_company_name.getText().toString().trim())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_enter_company_name), getString(R.string.ok), true, null);
                return false;
            }
        }
        if (StringUtils.isEquals(type, TYPE_PASS)) {
            if (!TextUtils.isEmpty(edt_password.getText().toString()) && !PatternUtil.isPassword(edt_password.getText().toString())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_pwd_format_nocorrect), getString(R.string.ok), true, null);
                return false;
            }
        }
        // The confirmation must match the password format before it is compared with the password.
        if (StringUtils.isEquals(type, TYPE_PASS_CONFIRM)) {
            if (!TextUtils.isEmpty(edt_confirm_password.getText().toString())) {
                if (!PatternUtil.isPassword(edt_confirm_password.getText().toString())) {
                    showCenterNewOneBtnDialog(getString(R.string.registration_pwd_format_nocorrect), getString(R.string.ok), true, null);
                    return false;
                } else if (!edt_password.getText().toString().equals(edt_confirm_password.getText().toString())) {
                    showCenterNewOneBtnDialog(getString(R.string.registeration_pwd_no_same), getString(R.string.ok), true, null);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Full check on confirm, in form order: country code, phone, email format, last and first
     * name, password and confirmation. For staff it then checks the permit number, expiry date,
     * company and both photos, and finally the terms box. The first failure shows its message and
     * stops, moving focus to the field where one is named; success calls intentOrRegister.
     */
    private void validaData() {
        if (TextUtils.isEmpty(countryCode)) {
            showCenterNewOneBtnDialog(getString(R.string.registration_input_contrycode), getString(R.string.ok), true, null);
            return;
        }
        if (TextUtils.isEmpty(edt_phone_number.getText().toString().trim())) {
            showCenterNewOneBtnDialog(getString(R.string.retistration_enter_phone), getString(R.string.ok), true, null);
            focusJump(edt_phone_number);
            return;
        }
        // The number is known to be non-empty here, so this checks only that it is valid.
        if (!TextUtils.isEmpty(edt_phone_number.getText().toString().trim()) && !checkPhoneNumber(edt_phone_number.getText().toString().trim())) {
            showCenterNewOneBtnDialog(getString(R.string.registeration_phone_no_correct), getString(R.string.ok), true, null);
            return;
        }
        if (!TextUtils.isEmpty(edt_email.getText().toString().trim()) && !StringUtils.isEmail(edt_email.getText().toString().trim())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_email_no_correct), getString(R.string.ok), true, null);
            return;
        }
        if (TextUtils.isEmpty(edt_last_name.getText().toString().trim())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_input_lastname), getString(R.string.ok), true, null);
            focusJump(edt_last_name);
            return;
        }
        if (TextUtils.isEmpty(edt_first_name.getText().toString().trim())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_input_firstname), getString(R.string.ok), true, null);
            focusJump(edt_first_name);
            return;
        }
        if (TextUtils.isEmpty(edt_password.getText().toString())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_input_pwd), getString(R.string.ok), true, null);
            focusJump(edt_password);
            return;
        } else if (!PatternUtil.isPassword(edt_password.getText().toString())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_pwd_format_nocorrect), getString(R.string.ok), true, null);
            return;
        }
        if (TextUtils.isEmpty(edt_confirm_password.getText().toString())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_input_confirm_pwd), getString(R.string.ok), true, null);
            focusJump(edt_confirm_password);
            return;
        } else if (!PatternUtil.isPassword(edt_confirm_password.getText().toString())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_pwd_format_nocorrect), getString(R.string.ok), true, null);
            return;
        } else if (!edt_password.getText().toString().equals(edt_confirm_password.getText().toString())) {
            showCenterNewOneBtnDialog(getString(R.string.registeration_pwd_no_same), getString(R.string.ok), true, null);
            return;
        }
        if (cb_staff.isChecked()) {
            if (TextUtils.isEmpty(edt_permit_number.getText().toString().trim())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_enter_permit_number), getString(R.string.ok), true, null);
                focusJump(edt_permit_number);
                return;
            } else if (!StringUtils.isPhone(edt_permit_number.getText().toString().trim())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_enter_permit_number_valid), getString(R.string.ok), true, null);
                focusJump(edt_permit_number);
                return;
            }
            // Any part left unset means the expiry dialog was never confirmed.
            if (TextUtils.isEmpty(expiryDateYear) || TextUtils.isEmpty(expiryDateMonth) || TextUtils.isEmpty(expiryDateDay)) {
                showCenterNewOneBtnDialog(getString(R.string.registration_enter_permit_expiry_date), getString(R.string.ok), true, null);
                return;
            }
            if (mCompanyName == CompanyName.OTHER) {
                if (TextUtils.isEmpty(edt_company_name.getText().toString())) {
                    showCenterNewOneBtnDialog(getString(R.string.registration_enter_company_name), getString(R.string.ok), true, null);
                    return;
                }
            }

            // NOTOTHER with an empty value means no company has been picked yet, since
            // mCompanyValue starts empty.
            if (mCompanyName == CompanyName.NOTOTHER) {
                if (TextUtils.isEmpty(mCompanyValue)) {
                    showCenterNewOneBtnDialog(getString(R.string.registration_enter_company_name), getString(R.string.ok), true, null);
                    return;
                }
            }

            if (TextUtils.isEmpty(mCurrentPhotoPath_Front) || TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                showCenterNewOneBtnDialog(getString(R.string.registeration_upload_image), getString(R.string.ok), true, null);
                return;
            }
        }
        if (!cbx_rule_one.isChecked()) {
            showCenterNewOneBtnDialog(getString(R.string.registration_no_choice_rule_one), "OK", true, null);
            return;
        }

        intentOrRegister();
    }

    /**
     * Clears focus and hides the cursor on every tracked field, then focuses the target. Clearing
     * focus runs the focused field's loss listener, so that field may still be validated and
     * pushed onto errorEditList before the target gains focus.
     */
    private void focusJump(EditText editText) {
        for (int i = 0; i < editTextList.size(); i++) {
            editTextList.get(i).clearFocus();
            editTextList.get(i).setCursorVisible(false);
        }
        editText.setFocusable(true);
        editText.setCursorVisible(true);
        editText.requestFocus();
    }

    /**
     * Chooses the send path once validaData has passed. With the staff box checked, the photos are
     * compressed first and the handler resumes the path; otherwise the path starts directly.
     * Facebook sign-ups branch on whether a Facebook email was entered. Others branch on whether
     * an email was entered, since validaData already required the phone number.
     */
    private void intentOrRegister() {
        if (registrationType.equals("FACEBOOK")) {
            if (cb_staff.isChecked()) {
                if (!TextUtils.isEmpty(mCurrentPhotoPath_Front) && !TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                    showLoadingDialog();
                    // Decoding and compressing both images run off the main thread. The loading
                    // dialog stays up until the handler message closes it.
                    new Thread(() -> {
                        compressBimapAndGenBase64("facebook");
                    }).start();
                }
            } else {
                if (TextUtils.isEmpty(edt_email_for_facebook.getText().toString())) {
                    requestReadSMSPermissions("FACEBOOK");
                } else {
                    checkIsEmail(edt_email_for_facebook.getText().toString(), true);
                }
            }
        } else {
            // Email and phone both filled: register directly and finish with email verification.
            if (!TextUtils.isEmpty(edt_email.getText().toString()) && !TextUtils.isEmpty(edt_phone_number.getText().toString())) {
                if (cb_staff.isChecked()) {
                    if (!TextUtils.isEmpty(mCurrentPhotoPath_Front) && !TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                        showLoadingDialog();
                        new Thread(() -> {
                            compressBimapAndGenBase64("email");
                        }).start();
                    }
                } else {
                    postRegister();
                }
            } else if (!TextUtils.isEmpty(edt_phone_number.getText().toString()) && TextUtils.isEmpty(edt_email.getText().toString())) {
                if (cb_staff.isChecked()) {
                    if (!TextUtils.isEmpty(mCurrentPhotoPath_Front) && !TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                        showLoadingDialog();
                        new Thread(() -> {
                            compressBimapAndGenBase64("phone");
                        }).start();
                    }
                } else {
                    requestReadSMSPermissions(registrationType);
                }
            }
        }
    }

    private void facebookRegistrationType() {
        PostRegistrationFacebook();
    }

    /**
     * OTHER means the picked company entry has an empty value and the free-text company field is
     * used. NOTOTHER means a listed company, or none picked yet.
     */
    public enum CompanyName {OTHER, NOTOTHER}

    CompanyName mCompanyName = CompanyName.NOTOTHER;

    boolean isCheckedTerms;

    /**
     * Only swaps the confirm button's background. The button still receives taps, which its
     * handler ignores while the first rule box is unchecked.
     */
    private void checkDataIsEmpty() {
        btnConfirm.setBackgroundDrawable(isCheckedTerms ? getResources().getDrawable(R.drawable.payment_method_enable) : getResources().getDrawable(R.drawable.payment_method_unenable));
    }

    /**
     * True only when the number parses with the current country code and libphonenumber calls it
     * valid. Any exception during the check leaves the result false.
     */
    public boolean checkPhoneNumber(String number) {
        boolean numberMatch = false;
        try {
            if (mPhoneNumberUtil.isValidNumber(getStructuredNumber(number))) {
                numberMatch = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numberMatch;
    }

    public Phonenumber.PhoneNumber getStructuredNumber(String inputNumber) {
        try {
            // The country code is prefixed with "+", so "12" and "345" parse as "+12345", with
            // countryIso as the default region. A parse failure returns null.
            Phonenumber.PhoneNumber pn = mPhoneNumberUtil.parse("+" + countryCode + inputNumber, countryIso);
            return pn;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * CLEAR_TOP brings an existing MainActivity forward and drops the activities above it, and the
     * isLogin extra goes with it. The overridden finish then also clears the photos.
     */
    private void goBackToMemberFragment() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("isLogin", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void showListDialog(CustomTextView main_tv, String[] list_name, String titleStr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The picked index is used on the same bean list that built the labels, so both must keep
        // the same order.
        builder.setItems(list_name, (dialogInterface, i) -> {
            if (TextUtils.equals(titleStr, SHOW_LIST_AREA_CODE)) {
                // An empty code value shows only the arrow icon; otherwise the text in the label's
                // parentheses is shown. Focus then jumps to the phone field, so the number is next
                // checked against the new code.
                countryCode = mPhoneCodeBeans.get(i).getValue();
                if (TextUtils.isEmpty(countryCode)) {
                    main_tv.setText(countryCode + " " + mContext.getResources().getText(R.string.icon_arrow_down));
                } else {
                    main_tv.setText(returnCountryCode(mPhoneCodeBeans.get(i).getLabel()) + " " + mContext.getResources().getText(R.string.icon_arrow_down));
                }
                countryIso = returnCountryIso(mPhoneCodeBeans.get(i).getValue());
                focusJump(edt_phone_number);
            } else if (TextUtils.equals(titleStr, SHOW_LIST_TITLE)) {
                main_tv.setText(mTitleBeans.get(i).getLabel());
                mTitleValue = mTitleBeans.get(i).getValue();
            } else if (TextUtils.equals(titleStr, SHOW_LIST_COUNTRY)) {
                main_tv.setText(mCountryBeans.get(i).getLabel());
                main_tv.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
                mCountryValue = mCountryBeans.get(i).getValue();
            } else if (TextUtils.equals(titleStr, SHOW_LIST_BIRTH_YEAR)) {
                main_tv.setText(mBirthYear.get(i));
                main_tv.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
            } else if (TextUtils.equals(titleStr, SHOW_LIST_BIRTH_MONTH)) {
                main_tv.setText(mBirthMonth.get(i));
                main_tv.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
            } else if (TextUtils.equals(titleStr, SHOW_LIST_COMPANY_NAME)) {
                // An entry with an empty value is the OTHER choice: the free-text field is shown
                // and cleared, and mCompanyValue is reset. Any other entry is a listed company and
                // hides the field.
                if (TextUtils.isEmpty(mCompanyNameBeans.get(i).getValue())) {
                    mCompanyName = CompanyName.OTHER;
                    mCompanyValue = "";
                    rel_company_name.setVisibility(View.VISIBLE);
                    edt_company_name.setText("");
                } else {
                    mCompanyName = CompanyName.NOTOTHER;
                    mCompanyValue = mCompanyNameBeans.get(i).getValue();
                    rel_company_name.setVisibility(View.GONE);
                }
                main_tv.setText(mCompanyNameBeans.get(i).getLabel());
            }
        });
        showListShowDialog(builder);
    }


    /**
     * Returns the locale of the first Country whose numeric code, as text, equals the phone code
     * value, or an empty string when none matches.
     */
    private String returnCountryIso(String value) {
        String countryIso = "";
        if (countries != null && countries.size() > 0) {
            for (Country country : countries) {
                if (TextUtils.equals(String.valueOf(country.code), value)) {
                    countryIso = country.locale;
                    break;
                }
            }
        }
        return countryIso;
    }

    private void takePhoto() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Intent openCam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCam.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.dordetia.myflight.fileprovider", createImageFile()));
            openCam.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(openCam, REQUEST_CODE_TAKE_PICTURE);
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile())), REQUEST_CODE_TAKE_PICTURE);
        }
    }

    private void openSysAlbum() {
        // ACTION_PICK on the external images collection; the result comes back under
        // REQUEST_CODE_SELECT_PICTURE.
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Resets one side to its empty state: take-photo panel visible, preview hidden, Base64 and
     * path empty, and the drawable removed. The staff checkbox listener reads that drawable to
     * decide which panel to show.
     */
    private void removePhoto(String source) {
        try {
            if (StringUtils.isEquals(source, FRONT)) {
                rel_take_front.setVisibility(View.VISIBLE);
                ll_image_front.setVisibility(View.GONE);
                frontBase64 = "";
                mCurrentPhotoPath_Front = "";
                img_staff_front.setImageDrawable(null);
            } else if (StringUtils.isEquals(source, BACK)) {
                rel_take_back.setVisibility(View.VISIBLE);
                ll_image_back.setVisibility(View.GONE);
                backBase64 = "";
                mCurrentPhotoPath_Back = "";
                img_staff_back.setImageDrawable(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the fixed photo file for the current side in the album directory and records its
     * path; with no side set it returns null and records nothing.
     */
    private File createImageFile() {
        File image = null;
        if (StringUtils.isEquals(mCurrentTakePhotoSource, FRONT)) {
            image = new File(PictureUtil.getAlbumDir(), PHOTO_NAME_FRONT);
            mCurrentPhotoPath_Front = image.getAbsolutePath();
        } else if (StringUtils.isEquals(mCurrentTakePhotoSource, BACK)) {
            image = new File(PictureUtil.getAlbumDir(), PHOTO_NAME_BACK);
            mCurrentPhotoPath_Back = image.getAbsolutePath();
        }
        return image;
    }

    /**
     * Runs on a worker thread. Each photo file is decoded, compressed with BitmapUtils, encoded as
     * Base64 without padding, and stored in its field and in preferences, front first. The type
     * picks the message for handler: "phone", "email", or Facebook for anything else. Any
     * exception, such as a missing file, sends COMPRESS_TYPE_ERROR instead.
     */
    private void compressBimapAndGenBase64(String type) {
        try {
            Bitmap BitFront;
            // try-with-resources closes each stream as soon as its bitmap is decoded.
            try (FileInputStream frontStream = new FileInputStream(mCurrentPhotoPath_Front)) {
                BitFront = BitmapFactory.decodeStream(frontStream);
            }
            frontBase64 = Base64.encodeToString(BitmapUtils.compressImage(BitFront), Base64.NO_PADDING);
            SharedPreferencesUtils.setUploadImage_Front(mContext, frontBase64);
            Bitmap BitBack;
            try (FileInputStream backStream = new FileInputStream(mCurrentPhotoPath_Back)) {
                BitBack = BitmapFactory.decodeStream(backStream);
            }
            backBase64 = Base64.encodeToString(BitmapUtils.compressImage(BitBack), Base64.NO_PADDING);
            SharedPreferencesUtils.setUploadImage_Back(mContext, backBase64);
            if(type.equals("phone")){
                Message msg = handler.obtainMessage();
                msg.what = COMPRESS_TYPE_PHONE;
                handler.sendMessage(msg);
            }else if(type.equals("email")){
                Message msg = handler.obtainMessage();
                msg.what = COMPRESS_TYPE_EMAIL;
                handler.sendMessage(msg);
            }else{
                Message msg = handler.obtainMessage();
                msg.what = COMPRESS_TYPE_FACEBOOK;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = COMPRESS_TYPE_ERROR;
            handler.sendMessage(msg);
        }
    }

    /**
     * Any file in the album directory counts as a captured photo; a cancelled camera never gets here.
     * Otherwise the side's path is cleared and the take-photo panel comes back.
     */
    private void takePhotoResult() {
        try {
            // Rebuilds a File from the album directory's string form and lists it; a non-empty
            // listing is taken as a capture.
            File dir = new File(String.valueOf(PictureUtil.getAlbumDir()));
            File[] files = dir.listFiles();
            if (files.length > 0) {
                if (StringUtils.isEquals(mCurrentTakePhotoSource, FRONT)) {
                    // createImageFile returns the same fixed file again. The random signature
                    // keeps Glide from serving a cached earlier image stored under that name.
                    Glide.with(this)
                            .load(createImageFile())
                            .signature(new StringSignature(UUID.randomUUID().toString()))
                            .into(img_staff_front);
                    rel_take_front.setVisibility(View.GONE);
                    ll_image_front.setVisibility(View.VISIBLE);
                } else if (StringUtils.isEquals(mCurrentTakePhotoSource, BACK)) {
                    Glide.with(this)
                            .load(createImageFile())
                            .signature(new StringSignature(UUID.randomUUID().toString()))
                            .into(img_staff_back);
                    rel_take_back.setVisibility(View.GONE);
                    ll_image_back.setVisibility(View.VISIBLE);
                }
            } else {
                if (StringUtils.isEquals(mCurrentTakePhotoSource, FRONT)) {
                    mCurrentPhotoPath_Front = "";
                    rel_take_front.setVisibility(View.VISIBLE);
                    ll_image_front.setVisibility(View.GONE);
                } else if (StringUtils.isEquals(mCurrentTakePhotoSource, BACK)) {
                    mCurrentPhotoPath_Back = "";
                    rel_take_back.setVisibility(View.VISIBLE);
                    ll_image_back.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void selectPhotoResult(String selectImagePath) {
        if (StringUtils.isEquals(mCurrentTakePhotoSource, FRONT)) {
            // The random signature forces Glide to load again rather than reuse a cached image for
            // the same path.
            Glide.with(this)
                    .load(selectImagePath)
                    .signature(new StringSignature(UUID.randomUUID().toString()))
                    .into(img_staff_front);
            rel_take_front.setVisibility(View.GONE);
            ll_image_front.setVisibility(View.VISIBLE);
        } else if (StringUtils.isEquals(mCurrentTakePhotoSource, BACK)) {
            Glide.with(this)
                    .load(selectImagePath)
                    .signature(new StringSignature(UUID.randomUUID().toString()))
                    .into(img_staff_back);
            rel_take_back.setVisibility(View.GONE);
            ll_image_back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears both photos and the static side marker before closing, so the next registration
     * screen starts with no side selected.
     */
    @Override
    public void finish() {
        removePhoto(FRONT);
        removePhoto(BACK);
        mCurrentTakePhotoSource = "";
        super.finish();

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            // A cancelled camera clears this side's path, which was set before the camera opened.
            if (resultCode == RESULT_OK) {
                takePhotoResult();
            } else if (StringUtils.isEquals(mCurrentTakePhotoSource, FRONT)) {
                mCurrentPhotoPath_Front = "";
            } else if (StringUtils.isEquals(mCurrentTakePhotoSource, BACK)) {
                mCurrentPhotoPath_Back = "";
            }
        } else if (requestCode == REQUEST_CODE_SELECT_PICTURE) {
            // The picked image's file path is read from the MediaStore DATA column, since
            // compression later opens the photo with a FileInputStream on that path. A null cursor
            // returns without changing anything; a result with no data clears the side.
            if (data != null && data.getData() != null) {
                final Uri selectedImage = data.getData();
                final String[] filePathColumn = { MediaStore.Images.Media.DATA };
                final Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                if (cursor == null) {
                    return;
                }
                cursor.moveToFirst();
                final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (StringUtils.isEquals(mCurrentTakePhotoSource, FRONT)) {
                    mCurrentPhotoPath_Front = cursor.getString(columnIndex);
                    selectPhotoResult(mCurrentPhotoPath_Front);
                } else if (StringUtils.isEquals(mCurrentTakePhotoSource, BACK)) {
                    mCurrentPhotoPath_Back = cursor.getString(columnIndex);
                    selectPhotoResult(mCurrentPhotoPath_Back);
                }
                cursor.close();
            } else {
                if (StringUtils.isEquals(mCurrentTakePhotoSource, FRONT)) {
                    mCurrentPhotoPath_Front = "";
                    rel_take_front.setVisibility(View.VISIBLE);
                    ll_image_front.setVisibility(View.GONE);
                } else if (StringUtils.isEquals(mCurrentTakePhotoSource, BACK)) {
                    mCurrentPhotoPath_Back = "";
                    rel_take_back.setVisibility(View.VISIBLE);
                    ll_image_back.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * With both camera and storage write permissions granted, the camera opens at once. Otherwise
     * both are requested and the per-permission results are ignored; once the request completes,
     * the camera opens only if both are now granted.
     */
    private void requestCameraPermissions() {
        RxPermissions rxPermission = new RxPermissions(RegistrationActivity.this);
        if (rxPermission.isGranted(Manifest.permission.CAMERA) && rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            takePhoto();
        } else {
            rxPermission.requestEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Permission>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Permission permission) {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                    if (rxPermission.isGranted(Manifest.permission.CAMERA) && rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        takePhoto();
                    }
                }
            });
        }
    }

    /**
     * Same pattern for the album, which needs only the read storage permission.
     */
    private void requestOpenAlbumPermissions() {
        RxPermissions rxPermission = new RxPermissions(RegistrationActivity.this);
        if (rxPermission.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openSysAlbum();
        } else {
            rxPermission.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Observer<Permission>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(Permission permission) {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                    if (rxPermission.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        openSysAlbum();
                    }
                }
            });
        }
    }

    /**
     * Forwards straight to server phone verification with the given type.
     */
    private void requestReadSMSPermissions(String type) {
        postVerifyPhoneNumber(type);
    }

    /**
     * Opens PolicyWebView on the terms page, whose file name ends with the current language code;
     * the link text doubles as the page title.
     */
    private void toTermsAndConditionsPage() {
        Intent policyIntent = new Intent().setClass(this, PolicyWebView.class);
        policyIntent.putExtra(CoreData.FULL_WB_CONTENT, Environment.DOMAIN_API_FLIGHT() + "hkiasvr/membership/tnc_" + LocaleManger.getCurrentLanguage(mContext, 0) + ".html");
        policyIntent.putExtra(CoreData.FULL_WB_TITLE, getString(R.string.registration_terms_privacy_two));
        startActivity(policyIntent);
    }

    /**
     * Same as the terms page, for the privacy policy.
     */
    private void toPrivacyPage() {
        Intent policyIntent = new Intent().setClass(this, PolicyWebView.class);
        policyIntent.putExtra(CoreData.FULL_WB_CONTENT, Environment.DOMAIN_API_FLIGHT() + "hkiasvr/membership/privacy_policy_" + LocaleManger.getCurrentLanguage(mContext, 0) + ".html");
        policyIntent.putExtra(CoreData.FULL_WB_TITLE, getString(R.string.registration_terms_privacy_four));
        startActivity(policyIntent);
    }

    /**
     * Same again, for the pics page linked from the second rule text.
     */
    private void toPicsPage() {
        Intent policyIntent = new Intent().setClass(this, PolicyWebView.class);
        policyIntent.putExtra(CoreData.FULL_WB_CONTENT, Environment.DOMAIN_API_FLIGHT() + "hkiasvr/membership/pics_" + LocaleManger.getCurrentLanguage(mContext, 0) + ".html");
        policyIntent.putExtra(CoreData.FULL_WB_TITLE, getString(R.string.registration_pics_two));
        startActivity(policyIntent);
    }

    /**
     * Asks whether to use fingerprint login. One listener turns it on in preferences and binds the
     * token with postBoundThirdToken; the other turns it off and returns to MainActivity.
     */
    private void popSaveThirdTokenDialog(String thirdToken) {
        showCenterNewTwoBtnDialog(getString(R.string.registration_touch_home_button), getString(R.string.cancel), getString(R.string.ok), true, view -> {
            closeDialog();
            SharedPreferencesUtils.setUserUseFinger(mContext, true);
            postBoundThirdToken(thirdToken);
        }, view -> {
            closeDialog();
            SharedPreferencesUtils.setUserUseFinger(mContext, false);
            goBackToMemberFragment();
        });
    }

    /***
     * server check whether has saved
     * @param thirdToken
     */
    private void checkThirdToken(String thirdToken) {
        Map<String, String> params = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        params.put("thirdToken", thirdToken);
        params.put("lang", lang);
        String endAction = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/checkThirdToken";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult<Boolean>> objectCall = apiInterface.POST_CHECK_THIRD_TOKEN(endAction, CoreData.ACCESS_TOKEN, params);
        objectCall.enqueue(new Callback<HttpResult<Boolean>>() {
            @Override
            public void onResponse(Call<HttpResult<Boolean>> call, Response<HttpResult<Boolean>> response) {
                // Status 0 switches fingerprint use on without asking. A null body, any other
                // status except token expiry, or a network failure falls back to asking the user.
                closeLoadingDialog();
                if (response.body() != null && response.body().getStatus() != null) {
                    int checkCode = response.body().getStatus().getCode();
                    switch (checkCode) {
                        case 0:
                            /***
                             * Exist, can touch login
                             */
                            SharedPreferencesUtils.setUserUseFinger(mContext, true);
                            goBackToMemberFragment();
                            break;
                        case CoreData.TOKEN_EXPIRE_CODE:
                            /**
                             * access token expired
                             */
                            handlerAccessTokenExpire(RegistrationActivity.this, getResources().getString(R.string.registration_login_time_out), true);
                            break;
                        default:
                            /***
                             * Not exist or other errors
                             */
                            popSaveThirdTokenDialog(thirdToken);
                            break;
                    }
                } else {
                    closeLoadingDialog();
                    popSaveThirdTokenDialog(thirdToken);
                }
            }

            @Override
            public void onFailure(Call<HttpResult<Boolean>> call, Throwable t) {
                closeLoadingDialog();
                popSaveThirdTokenDialog(thirdToken);
            }
        });
    }

    /**
     * Binds the Facebook token for fingerprint login. A status 0 reply with data stores the
     * returned link token under the Facebook user id in FlightBookmarkDB. Whether or not that
     * happens, the screen returns to MainActivity.
     */
    private void postBoundThirdToken(String thirdToken) {
        showLoadingDialog();
        Map<String, String> params = new HashMap();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        params.put("thirdToken", thirdToken);
        params.put("type", "TouchID");
        params.put("lang", lang);
        String endAction = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/boundThirdToken";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<BoundThirdToken> objectCall = apiInterface.POST_BOUNDTHIRDTOKEN(endAction, CoreData.ACCESS_TOKEN, params);
        objectCall.enqueue(new Callback<BoundThirdToken>() {
            @Override
            public void onResponse(Call<BoundThirdToken> call, Response<BoundThirdToken> response) {
                closeLoadingDialog();
                if (response != null && response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 0 && response.body().getData() != null) {
                    FlightBookmarkDB.saveThird_Token(facebookUserId, response.body().getData().getLINKTOKEN(), mContext);
                    SharedPreferencesUtils.setLoginUserName(mContext, facebookUserId);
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
     * Checks that the lowercased email is free. Status 0 goes on to postIsPhoneAvailable when
     * isCheckMobilePhone is true, and status 100014 shows the registration_email_used dialog.
     * Anything else shows a connection-failure tip.
     */
    private void checkIsEmail(String email, boolean isCheckMobilePhone) {
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        params.put("email", email.toLowerCase());
        params.put("lang", lang);
        String endAction = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/isEmailAvailable";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<CheckEmailObject> objectCall = apiInterface.POST_CheckEmail(endAction, params);
        objectCall.enqueue(new Callback<CheckEmailObject>() {
            @Override
            public void onResponse(Call<CheckEmailObject> call, Response<CheckEmailObject> response) {
                closeLoadingDialog();
                if (response != null) {
                    if (response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 0) {
                        if (isCheckMobilePhone) {
                            postIsPhoneAvailable();
                        }
                    } else if (response.body() != null && response.body().getStatus() != null && response.body().getStatus().getCode() == 100014) {
                        showCenterNewOneBtnDialog(getString(R.string.registration_email_used), getString(R.string.ok), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeDialog();
                            }
                        });
                    } else {
                        showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                closeDialog();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<CheckEmailObject> call, Throwable t) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeDialog();
                    }
                });
            }
        });
    }

    /**
     * Show two Loopers
     */
    public Dialog showTwoLoopers(final List<String> loopers_one, final List<String> loopers_two, final int loopers_one_index, final int loopers_two_index) {
        // Opens the month and year wheels for the birthday: the first list feeds the month wheel
        // and the second the year wheel. An index of -1 leaves that wheel's position unset.
        // closeDialog runs first because the inherited dialog field is reused.
        closeDialog();
        dialog = new Dialog(this, R.style.customIOSDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_registration_choose_birthday, null);
        CustomTextView cancel_tv = (CustomTextView) view.findViewById(R.id.tv_cancel);
        final WheelView month_wv = (WheelView) view.findViewById(R.id.month_wv);
        month_wv.setCyclic(false);//Infinite loop variable
        final WheelView year_wv = (WheelView) view.findViewById(R.id.year_wv);
        year_wv.setCyclic(false);//Infinite loop variable
        month_wv.setAdapter(new ArrayWheelAdapter<>(loopers_one));
        year_wv.setAdapter(new ArrayWheelAdapter<>(loopers_two));
        if (loopers_one_index > -1) {
            month_wv.setCurrentItem(loopers_one_index);
        }
        if (loopers_two_index > -1) {
            year_wv.setCurrentItem(loopers_two_index);
        }
        // Picking a year rebuilds the month list in place, stopping at the current month for the
        // current year. The OK handler therefore reads the month from the list the wheel now
        // shows.
        year_wv.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                String year = loopers_two.get(index);
                Calendar cal = Calendar.getInstance();
                if (TextUtils.equals(year, String.valueOf(cal.get(Calendar.YEAR)))) {
                    if (month_wv != null) {
                        int nowMonth = cal.get(Calendar.MONTH) + 1;
                        loopers_one.clear();
                        loopers_one.add("-");
                        for (int i = 0; i < nowMonth; i++) {
                            if (i <= 8) {
                                loopers_one.add("0" + (i + 1));
                            } else {
                                loopers_one.add(String.valueOf(i + 1));
                            }
                        }
                        month_wv.setAdapter(new ArrayWheelAdapter<>(loopers_one));
                    }
                } else {
                    loopers_one.clear();
                    loopers_one.add("-");
                    for (int i = 0; i < 12; i++) {
                        if (i <= 8) {
                            loopers_one.add("0" + (i + 1));
                        } else {
                            loopers_one.add(String.valueOf(i + 1));
                        }
                    }
                    month_wv.setAdapter(new ArrayWheelAdapter<>(loopers_one));
                }
            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        CustomTextView ok_tv = (CustomTextView) view.findViewById(R.id.tv_ok);
        // "-" on either wheel stores an empty value and shows "-". For example, month "03" with
        // year "-" shows "03 -" and leaves birthdayYear empty.
        ok_tv.setOnClickListener(v -> {
            try {
                String birthday = "";
                if (month_wv != null && month_wv.getAdapter() != null) {
                    birthdayMonth = loopers_one.get(month_wv.getCurrentItem());
                    if (!TextUtils.equals("-", birthdayMonth)) {
                        birthday += birthdayMonth + " ";
                    } else {
                        birthday += "- ";
                        birthdayMonth = "";
                    }
                }
                if (year_wv != null && year_wv.getAdapter() != null) {
                    birthdayYear = loopers_two.get(year_wv.getCurrentItem());
                    if (!TextUtils.equals("-", birthdayYear)) {
                        birthday += birthdayYear;
                    } else {
                        birthday += "-";
                        birthdayYear = "";
                    }
                }
                tvBirthday.setText(TextUtils.isEmpty(birthday) ? "- -" : birthday);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog window is 350 dp square and sits at the bottom of the screen.
        lp.width = LayoutUtils.getDpAsPixel(getBaseContext(), 350);
        lp.height = LayoutUtils.getDpAsPixel(getBaseContext(), 350);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        // A dialog already showing is dismissed before show, and any error from show is caught and
        // logged.
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Show three Loopers
     */
    public Dialog showTwoLoopers(final List<String> loopers_one, final List<String> loopers_two, final List<String> loopers_three, final int loopers_one_index, final int loopers_two_index, final int loopers_three_index) {
        // Opens the day, month and year wheels for the permit expiry, with the lists in that
        // order. Changing the year rebuilds the months and calls the month wheel's onItemSelected,
        // whose listener rebuilds the days, so the three wheels stay in step.
        closeDialog();
        dialog = new Dialog(this, R.style.customIOSDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_registration_choose_expiry, null);
        CustomTextView cancel_tv = (CustomTextView) view.findViewById(R.id.tv_cancel);
        final WheelView day_wv = (WheelView) view.findViewById(R.id.day_wv);
        day_wv.setCyclic(false);//Infinite loop variable
        final WheelView month_wv = (WheelView) view.findViewById(R.id.month_wv);
        month_wv.setCyclic(false);//Infinite loop variable
        final WheelView year_wv = (WheelView) view.findViewById(R.id.year_wv);
        year_wv.setCyclic(false);//Infinite loop variable
        day_wv.setAdapter(new ArrayWheelAdapter<>(loopers_one));
        month_wv.setAdapter(new ArrayWheelAdapter<>(loopers_two));
        year_wv.setAdapter(new ArrayWheelAdapter<>(loopers_three));
        if (loopers_one_index > -1) {
            day_wv.setCurrentItem(loopers_one_index);
        }
        if (loopers_two_index > -1) {
            month_wv.setCurrentItem(loopers_two_index);
        }
        if (loopers_three_index > -1) {
            year_wv.setCurrentItem(loopers_three_index);
        }
        // For the current year, months start at this month; for other years all twelve are
        // offered. The month wheel is reset to its first item before the day list is refreshed.
        year_wv.setOnItemSelectedListener(index -> {
            String year = loopers_three.get(index);
            Calendar cal = Calendar.getInstance();
            if (TextUtils.equals(year, String.valueOf(cal.get(Calendar.YEAR)))) {
                if (month_wv != null) {
                    int nowMonth = cal.get(Calendar.MONTH) + 1;
                    loopers_two.clear();
                    for (int i = nowMonth - 1; i < 12; i++) {
                        if (i <= 8) {
                            loopers_two.add("0" + (i + 1));
                        } else {
                            loopers_two.add(String.valueOf(i + 1));
                        }
                    }
                    month_wv.setAdapter(new ArrayWheelAdapter<>(loopers_two));
                    month_wv.setCurrentItem(0);
                    month_wv.onItemSelected();
                }
            } else {
                loopers_two.clear();
                for (int i = 0; i < 12; i++) {
                    if (i <= 8) {
                        loopers_two.add("0" + (i + 1));
                    } else {
                        loopers_two.add(String.valueOf(i + 1));
                    }
                }
                month_wv.setAdapter(new ArrayWheelAdapter<>(loopers_two));
                month_wv.setCurrentItem(0);
                month_wv.onItemSelected();
            }
        });
        // Rebuilds the day list for the shown year and month. In the current month it starts from
        // the day after today: when today is the 20th, the first day is "21".
        month_wv.setOnItemSelectedListener(index -> {
            loopers_one.clear();
            String mYear = loopers_three.get(year_wv.getCurrentItem());
            String mMonth = loopers_two.get(index);
            Calendar cal = Calendar.getInstance();
            int nowYear = cal.get(Calendar.YEAR);
            int nowMonth = cal.get(Calendar.MONTH) + 1;
            int nowDay = cal.get(Calendar.DAY_OF_MONTH) + 1;
            String nowMonthStr = String.valueOf(nowMonth);
            if (nowMonth < 10) {
                nowMonthStr = "0" + nowMonth;
            }
            // Integer.valueOf can read these entries because every month and year item in the
            // lists is digits.
            int monthDaysCount = getDaysByYearMonth(Integer.valueOf(mYear), Integer.valueOf(mMonth));
            if (TextUtils.equals(mYear, String.valueOf(nowYear)) && TextUtils.equals(mMonth, nowMonthStr)) {
                for (int i = nowDay - 1; i < monthDaysCount; i++) {
                    if (i <= 8) {
                        loopers_one.add("0" + (i + 1));
                    } else {
                        loopers_one.add(String.valueOf(i + 1));
                    }
                }
            } else {
                for (int i = 0; i < monthDaysCount; i++) {
                    if (i <= 8) {
                        loopers_one.add("0" + (i + 1));
                    } else {
                        loopers_one.add(String.valueOf(i + 1));
                    }
                }
            }
            day_wv.setAdapter(new ArrayWheelAdapter<>(loopers_one));
            day_wv.setCurrentItem(0);
        });
        cancel_tv.setOnClickListener(v -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        CustomTextView ok_tv = (CustomTextView) view.findViewById(R.id.tv_ok);
        // Stores each picked part in its expiryDate field for the requests and shows them as
        // day/month/year, for example "05/11/" followed by the year.
        ok_tv.setOnClickListener(v -> {
            try {
                String year = "";
                if (day_wv != null && day_wv.getAdapter() != null) {
                    expiryDateDay = loopers_one.get(day_wv.getCurrentItem());
                    if (!TextUtils.equals("-", expiryDateDay)) {
                        year += expiryDateDay + "/";
                    } else {
                        year += "- ";
                        expiryDateDay = "";
                    }
                }
                if (month_wv != null && month_wv.getAdapter() != null) {
                    expiryDateMonth = loopers_two.get(month_wv.getCurrentItem());
                    if (!TextUtils.equals("-", expiryDateMonth)) {
                        year += expiryDateMonth + "/";
                    } else {
                        year += "- ";
                        expiryDateMonth = "";
                    }
                }
                if (year_wv != null && year_wv.getAdapter() != null) {
                    expiryDateYear = loopers_three.get(year_wv.getCurrentItem());
                    if (!TextUtils.equals("-", expiryDateYear)) {
                        year += expiryDateYear;
                    } else {
                        year += "-";
                        expiryDateYear = "";
                    }
                }
                txt_permit_expiry_date.setText(TextUtils.isEmpty(year) ? "- -" : year);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = LayoutUtils.getDpAsPixel(getBaseContext(), 350);
        lp.height = LayoutUtils.getDpAsPixel(getBaseContext(), 350);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Reformats a month, year or month-year string into the current language's display form. type
     * 3 parses "MM-yyyy", type 1 "MM", and any other type "yyyy", always with an English parser.
     * English output for type 1 turns "03" into "Mar". A string that does not parse is logged and
     * gives an empty result.
     */
    public String convertDate(String date, Context mContext, int type) {
        String dateStr = "";
        String mFormatter_one = "yyyy";
        SimpleDateFormat format_one = null;
        if (type == 3) {
            mFormatter_one = "MM-yyyy";
            if (LocaleManger.getCurrentLanguage(mContext, 0).equals("en")) {
                format_one = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
            } else if (LocaleManger.getCurrentLanguage(mContext, 0).equals("kr")) {
                format_one = new SimpleDateFormat("yyyy년MM월", Locale.KOREA);
            } else if (LocaleManger.getCurrentLanguage(mContext, 0).equals("jp")) {
                format_one = new SimpleDateFormat("yyyy年MM月", Locale.JAPAN);
            } else {
                format_one = new SimpleDateFormat("yyyy年MM月", Locale.TAIWAN);
            }
        } else if (type == 1) {
            mFormatter_one = "MM";
            if (LocaleManger.getCurrentLanguage(mContext, 0).equals("en")) {
                format_one = new SimpleDateFormat("MMM", Locale.ENGLISH);
            } else if (LocaleManger.getCurrentLanguage(mContext, 0).equals("kr")) {
                format_one = new SimpleDateFormat("MM월", Locale.KOREA);
            } else if (LocaleManger.getCurrentLanguage(mContext, 0).equals("jp")) {
                format_one = new SimpleDateFormat("MM月", Locale.JAPAN);
            } else {
                format_one = new SimpleDateFormat("MM月", Locale.TAIWAN);
            }
        } else {
            mFormatter_one = "yyyy";
            if (LocaleManger.getCurrentLanguage(mContext, 0).equals("en")) {
                format_one = new SimpleDateFormat("yyyy", Locale.ENGLISH);
            } else if (LocaleManger.getCurrentLanguage(mContext, 0).equals("kr")) {
                format_one = new SimpleDateFormat("yyyy년", Locale.KOREA);
            } else if (LocaleManger.getCurrentLanguage(mContext, 0).equals("jp")) {
                format_one = new SimpleDateFormat("yyyy年", Locale.JAPAN);
            } else {
                format_one = new SimpleDateFormat("yyyy年", Locale.TAIWAN);
            }
        }
        SimpleDateFormat format_two = new SimpleDateFormat(mFormatter_one, Locale.ENGLISH);
        try {
            Date _date = format_two.parse(date);
            dateStr = format_one.format(_date);
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.debug("DateUtils", "catch in convertToFlightDetailDate");
        }
        return dateStr;
    }


    /**
     * Returns the text right after the first "(" up to the next ")", or to the end if none
     * follows. "Label (12)" gives "12", and a label without "(" gives an empty string.
     */
    public String returnCountryCode(String str) {
        Pattern p = Pattern.compile("(?<=\\()[^\\)]+");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

}
