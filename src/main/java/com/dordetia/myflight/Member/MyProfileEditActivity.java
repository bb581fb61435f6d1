/*
 * Lets a signed-in member edit their profile: name, title, country, birth month and year, news and
 * consent choices, and the airport staff permit with front and back photos. onCreate reads the
 * current profile from the intent, binds views and attaches listeners, and only then fills the
 * form, so setChecked calls made while filling already reach those listeners. Pressing confirm
 * runs validaData, which also decides isConsent, then asks for a fingerprint or the password. A
 * passed fingerprint leads to checkThirdToken, which calls postProfileEdit directly or through
 * compressBimapAndGenBase64 when new photos must be sent. Photo picking and capture store a path
 * per side, routed by the static mCurrentTakePhotoSource, and the wheel dialogs write the birthday
 * and permit expiry fields that the upload later reads.
 */
package com.dordetia.myflight.Member;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.view.WheelView;
import com.google.gson.Gson;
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
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FingerPrintUtils;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.PictureUtil;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.Member.TitlePhoneCountryObject;
import com.dordetia.myflight.Utils.object.ProfileEditObject;
import com.dordetia.myflight.Utils.object.ProfileObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on the base activity for the loading dialog, the one-button and edit dialogs, the list
 * dialog helper, the shared dialog field, closeDialog, the notification bar and access-token
 * expiry handling.
 */
public class MyProfileEditActivity extends _AbstractActivity {

    Context mContext;

    /**
     * Public request code other screens can pass when starting this activity for a result. On a
     * successful save this screen returns result code 0x3300 through setResult before finishing.
     */
    public static final int PROFILE_Edit_REQ_CODE = 320;

    private View view_line;

    private ScrollView sl_edit;

    private RelativeLayout ll_airport_staff;

    private RelativeLayout ll_subscription;

    private RelativeLayout rl_birthday;

    private RelativeLayout rl_permit_expiry_date;

    private CustomEditText edt_first_name;

    private CustomEditText edt_last_name;

    private CustomEditText edt_permit_number;

    private CustomTextView txt_expiry_day;

    private CustomTextView txt_expiry_month;

    private CustomTextView txt_expiry_year;

    private CustomEditText edt_company_name;

    private CustomTextView tv_company_name;

    private CustomTextView tv_country;

    private AppCompatButton btn_confirm;

    private CustomTextView tv_title;

    private CustomTextView txt_latest_news_note;

    private CustomTextView txt_status;

    private CustomTextView tv_confirm;

    private RelativeLayout rl_title;

    private RelativeLayout rl_country;

    private RelativeLayout rl_month;

    private RelativeLayout rl_year;

    private RelativeLayout rl_other_company_name;

    private RelativeLayout rel_cbx_consent;

    private CustomTextView txt_birthday_month;

    private CustomTextView txt_birthday_year;

    AppCompatCheckBox cb_staff;

    private AppCompatCheckBox cb_subscription;

    private LinearLayout ll_staff_take_photo;

    private RelativeLayout rel_take_front;

    private RelativeLayout rel_take_back;

    private RelativeLayout rl_company_name;

    private LinearLayout ll_image_front;

    private LinearLayout ll_image_back;

    private ImageView img_staff_front;

    private ImageView img_staff_back;

    private LinearLayout ll_remove_front;

    private LinearLayout ll_remove_back;

    private IconFontTextView tvIamAPStaff;

    private CheckBox cbx_rule_one;

    /**
     * Mirrors the cbx_rule_one check box. Its change listener keeps this value in step, and
     * validaData reads it to decide what isConsent is sent.
     */
    public enum PicsConsent {
        CONSENT,
        NOTCONSENT
    }

    /**
     * Starts as NOTCONSENT and only becomes CONSENT through the profile's isConsent value "1" or
     * through the check box being ticked.
     */
    PicsConsent mPicsConsent = PicsConsent.NOTCONSENT;

    private ProfileObject.DataBean mProfileObject;

    /**
     * Records which side, FRONT or BACK, the next album pick or camera shot belongs to; every
     * result handler and createImageFile branch on it. Being static it is shared by all instances
     * and outlives a recreated activity in the same process, and finish() resets it to "".
     */
    private static String mCurrentTakePhotoSource = "";
    private static final String FRONT = "Front";
    private static final String BACK = "Back";
    /**
     * Fixed file names in the album directory, so a new capture for one side overwrites the
     * previous file for that side. The same names are sent as imageName and imageNameBack in
     * postProfileEdit.
     */
    private static final String PHOTO_NAME_FRONT = "staff_front.jpg";
    private static final String PHOTO_NAME_BACK = "staff_back.jpg";
    /**
     * Request codes that onActivityResult uses to tell a camera capture from an album pick.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 10;
    private static final int REQUEST_CODE_SELECT_PICTURE = 20;
    /**
     * Defaults that hold until initData runs; when the activity starts without a profile extra
     * they stay NONE, SUBSCRIPTION and NOTOTHER.
     */
    MyProfileDetailsActivity.StaffStatus mStaffStatus = MyProfileDetailsActivity.StaffStatus.NONE;
    MyProfileDetailsActivity.NewsSubscription mNewsSubscription = MyProfileDetailsActivity.NewsSubscription.SUBSCRIPTION;
    RegistrationActivity.CompanyName mCompanyName = RegistrationActivity.CompanyName.NOTOTHER;


    /**
     * Base64 text of the compressed photos, filled only by compressBimapAndGenBase64 just before
     * postProfileEdit and reset to "" by removePhoto.
     */
    private String frontBase64;
    private String backBase64;
    /**
     * Absolute path of the chosen or captured photo per side. An empty or null value means no new
     * photo for that side, which is exactly what validaData, checkThirdToken and postProfileEdit
     * test when choosing whether to send images.
     */
    String mCurrentPhotoPath_Front;
    String mCurrentPhotoPath_Back;

    /**
     * Keys passed to showListDialog so one click handler there knows which list and which state
     * fields the chosen row updates.
     */
    private static final String SHOW_LIST_BIRTH_MONTH = "SHOW_LIST_BIRTH_MONTH";
    private static final String SHOW_LIST_BIRTH_YEAR = "SHOW_LIST_BIRTH_YEAR";
    private static final String SHOW_LIST_TITLE = "SHOW_LIST_TITLE";
    private static final String SHOW_LIST_COUNTRY = "SHOW_LIST_COUNTRY";
    private static final String SHOW_LIST_COMPANY_NAME = "SHOW_LIST_COMPANY_NAME";

    /**
     * Option lists read from the cached title, country and company JSON in initData. Dialog rows
     * are built from these lists in the same order, so a row index maps straight back to its bean.
     */
    private List<TitlePhoneCountryObject.DataBean.CountryBean> mCountryBeans = new ArrayList<>();
    private List<TitlePhoneCountryObject.DataBean.CompanyBean> mCompanyNameBeans = new ArrayList<>();

    /**
     * Server value of the chosen country, sent by postProfileEdit; the label shown in tv_country
     * is kept separately and only used to detect the placeholder.
     */
    private String mCountryValue = "";

    /**
     * Server value of the chosen company. It is "" when the free-text other entry is chosen, and
     * in that case edt_company_name supplies the name instead.
     */
    private String mCompanyNameValue = "";

    private List<TitlePhoneCountryObject.DataBean.TitleBean> mTitleBeans = new ArrayList<>();

    private String mTitleValue = "";

    /**
     * Birth year and month option lists built by presetData; with mCountYear at 100 the year list
     * holds 101 entries ending at the current year, and the month list holds 12 entries.
     */
    private List<String> mBirthYear = new ArrayList<>();
    private final int mCountYear = 100;
    private List<String> mBirthMonth = new ArrayList<>();
    private final int mCountMonth = 12;

    private View view = null;
    private TitlePhoneCountryObject.DataBean dataBean;

    FingerPrintUtils mFingerUtils;

    /**
     * Start as null, set either by the birthday wheel's confirm button or by validaData reading
     * the text views. showBirthDayDialog uses them to preselect wheel rows and to cap the month
     * list.
     */
    private String tvBirthYear;
    private String tvBirthMonth;

    /**
     * Fingerprint prompt, created once by initFingerDialog and reused on later confirms;
     * closeTouchIDDialog dismisses it only when showing.
     */
    Dialog touchIDDialog;
    /**
     * Password field returned by showNewTwoBtnEditDialog; the dialog's confirm callback reads it
     * to call checkPwd.
     */
    CustomEditText tmpEtPwd;

    /**
     * Permit expiry parts as strings, taken from splitting the stored date, from the wheel's
     * confirm button, or re-read in validaData. postProfileEdit joins them as year-month-day with
     * "-".
     */
    String expiryDateYear;
    String expiryDateMonth;
    String expiryDateDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        new HeaderWrapper(this, R.string.my_profile_detail, HeaderWrapper.SHOW_BACK_TITLE);
        // The profile to edit arrives as a Serializable extra under "data". When it is missing,
        // initData is skipped and the form keeps its layout defaults and the default states above.
        mProfileObject = (ProfileObject.DataBean) getIntent().getSerializableExtra("data");
        init();
        // Listeners are attached before initData on purpose: setChecked calls while filling the
        // form then update mNewsSubscription, mPicsConsent and the photo area through them.
        initClicker();
        initNotificationBar();
        if (mProfileObject != null) {
            initData(mProfileObject);
        }
    }


    @SuppressLint("CheckResult")
    private void init() {
        this.mContext = this;
        // Binds every view once; later methods assume these fields are set, so init must run
        // before initClicker and initData.
        view_line = findViewById(R.id.view_line);
        sl_edit = findViewById(R.id.sl_edit);
        ll_airport_staff = findViewById(R.id.rel_airport_staff);
        ll_subscription = findViewById(R.id.rel_subscription);
        rl_birthday = findViewById(R.id.rl_birthday);
        rl_permit_expiry_date = findViewById(R.id.rl_permit_expiry_date);
        edt_first_name = findViewById(R.id.edt_first_name);
        edt_last_name = findViewById(R.id.edt_last_name);
        edt_permit_number = findViewById(R.id.edt_permit_number);
        txt_expiry_day = findViewById(R.id.edt_expiry_day);
        txt_expiry_month = findViewById(R.id.edt_expiry_month);
        txt_expiry_year = findViewById(R.id.edt_expiry_year);
        edt_company_name = findViewById(R.id.edt_company_name);
        tv_company_name = findViewById(R.id.tv_company_name);
        tv_country = findViewById(R.id.tv_country);
        btn_confirm = findViewById(R.id.btn_confirm);
        tv_title = findViewById(R.id.tv_title);
        txt_latest_news_note = findViewById(R.id.txt_latest_news_note);
        txt_status = findViewById(R.id.txt_status);
        tv_confirm = findViewById(R.id.tv_confirm);
        rl_title = findViewById(R.id.rl_title);
        rl_country = findViewById(R.id.rl_country);
        rl_month = findViewById(R.id.rl_month);
        rl_year = findViewById(R.id.rl_year);
        rl_other_company_name = findViewById(R.id.rl_other_company_name);
        rel_cbx_consent = findViewById(R.id.rel_cbx_consent);
        txt_birthday_month = findViewById(R.id.tv_month);
        txt_birthday_year = findViewById(R.id.tv_year);
        cb_staff = findViewById(R.id.cb_staff);
        cb_subscription = findViewById(R.id.cb_subscription);
        ll_staff_take_photo = findViewById(R.id.ll_staff_take_photo);
        rel_take_front = findViewById(R.id.rel_take_front);
        rel_take_back = findViewById(R.id.rel_take_back);
        rl_company_name = findViewById(R.id.rl_company_name);
        ll_image_front = findViewById(R.id.ll_image_front);
        ll_image_back = findViewById(R.id.ll_image_back);
        img_staff_front = findViewById(R.id.img_staff_front);
        img_staff_back = findViewById(R.id.img_staff_back);
        ll_remove_front = findViewById(R.id.ll_remove_front);
        ll_remove_back = findViewById(R.id.ll_remove_back);
        tvIamAPStaff = findViewById(R.id.iftv_i_am_airport_staff);

        cbx_rule_one = findViewById(R.id.cbx_rule_one);


        // The whole registration_pics_two string becomes one clickable span, from index 0 to its
        // length, that opens the policy page through toPicsPage.
        String pics_two = getString(R.string.registration_pics_two);
        SpannableString pics_two_SPS = new SpannableString(pics_two);
        pics_two_SPS.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link part in the coupon blue colour with an underline so it reads as a
                // link inside the plain note text.
                ds.setColor(mContext.getResources().getColor(R.color.coupon_blue));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                toPicsPage();
            }
        }, 0, pics_two.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
        // transparent highlight hides the default tap colour on the link.
        txt_latest_news_note.setMovementMethod(LinkMovementMethod.getInstance());
        // Clears the text first so the appends below build the note from nothing: part one, a
        // space, the link, a space, an optional extra part, then part three.
        txt_latest_news_note.setText("");
        txt_latest_news_note.setHighlightColor(Color.TRANSPARENT);

        txt_latest_news_note.append(getString(R.string.registration_pics_one));
        txt_latest_news_note.append(" ");
        txt_latest_news_note.append(pics_two_SPS);
        txt_latest_news_note.append(" ");
        // For Japanese or Korean the extra registration_pics_four sentence is placed before part
        // three, so the sentence order differs only for those two languages.
        if (LocaleManger.getSparkingLanguage(mContext).equals("ja") || LocaleManger.getSparkingLanguage(mContext).equals("ko")) {
            txt_latest_news_note.append(getString(R.string.registration_pics_four));
        }
        txt_latest_news_note.append(getString(R.string.registration_pics_three));
    }

    private void initData(ProfileObject.DataBean _ProfileObject) {
        Gson gson = new Gson();
        // Option lists come from JSON cached in SharedPreferences and parsed with Gson. If the
        // cache is empty or parses to null, the three lists stay empty and the title, country and
        // company click handlers then open no dialog because they check the list size.
        String titleString = SharedPreferencesUtils.getTitleData(this);
        dataBean = gson.fromJson(titleString, TitlePhoneCountryObject.DataBean.class);
        if (dataBean != null) {
            if (dataBean.getTitle() != null) {
                mTitleBeans.addAll(dataBean.getTitle());
            }
            if (dataBean.getCountry() != null) {
                mCountryBeans.addAll(dataBean.getCountry());
            }
            if (dataBean.getCompany() != null) {
                mCompanyNameBeans.addAll(dataBean.getCompany());
            }
        }
        // The stored server values are copied so an unchanged form still posts the same title,
        // country and company values.
        mTitleValue = _ProfileObject.getTitleValue();
        mCountryValue = _ProfileObject.getCountryValue();
        mCompanyNameValue = _ProfileObject.getCompanyNameValue();
        edt_first_name.setText(_ProfileObject.getFirstName());
        // Places the cursor after the last character of the first name so typing continues at the
        // end.
        edt_first_name.setSelection(_ProfileObject.getFirstName().length());
        edt_last_name.setText(_ProfileObject.getLastName());
        // The country text and colour are replaced only for a non-empty label; otherwise the
        // layout placeholder stays, which postProfileEdit later detects and sends as "".
        if (!TextUtils.isEmpty(_ProfileObject.getCountryLable())) {
            tv_country.setText(_ProfileObject.getCountryLable());
            tv_country.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
        }

        if (!TextUtils.isEmpty(_ProfileObject.getBirthdayMonth())) {
            txt_birthday_month.setText(_ProfileObject.getBirthdayMonth());
            txt_birthday_month.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
        }
        if (!TextUtils.isEmpty(_ProfileObject.getBirthdayYear())) {
            txt_birthday_year.setText(_ProfileObject.getBirthdayYear());
            txt_birthday_year.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
        }
        tv_title.setText(_ProfileObject.getTitleLable());
        edt_permit_number.setText(TextUtils.isEmpty(_ProfileObject.getPermitNumber()) ? "" : _ProfileObject.getPermitNumber());

        // The stored permit expiry date is split on "-" into year, month and day, so a value
        // shaped YYYY-MM-DD fills the three fields with its three parts; the fields mirror the
        // text views for showPermitExpiryDateDialog to preselect.
        txt_expiry_year.setText(TextUtils.isEmpty(_ProfileObject.getPermitExpiryDate()) ? "" : _ProfileObject.getPermitExpiryDate().split("-")[0]);
        expiryDateYear = txt_expiry_year.getText().toString();

        txt_expiry_month.setText(TextUtils.isEmpty(_ProfileObject.getPermitExpiryDate()) ? "" : _ProfileObject.getPermitExpiryDate().split("-")[1]);
        expiryDateMonth = txt_expiry_month.getText().toString();

        txt_expiry_day.setText(TextUtils.isEmpty(_ProfileObject.getPermitExpiryDate()) ? "" : _ProfileObject.getPermitExpiryDate().split("-")[2]);
        expiryDateDay = txt_expiry_day.getText().toString();

        // The free-text company mode is used only when the profile has an other-company name and
        // the company list has an entry with an empty value. Without such an entry the screen
        // falls back to the fixed-company mode, showing the stored label or the please-select
        // text.
        if (!TextUtils.isEmpty(_ProfileObject.getOtherCompany())) {
            if (!TextUtils.isEmpty(companyListOther())) {
                mCompanyName = RegistrationActivity.CompanyName.OTHER;
                rl_other_company_name.setVisibility(View.VISIBLE);
                tv_company_name.setText(companyListOther());
                tv_company_name.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
                edt_company_name.setText(_ProfileObject.getOtherCompany());
            } else {
                mCompanyName = RegistrationActivity.CompanyName.NOTOTHER;
                rl_other_company_name.setVisibility(View.GONE);
                tv_company_name.setText(TextUtils.isEmpty(_ProfileObject.getCompanyNameLabel()) ? getString(R.string.registration_please_select) : _ProfileObject.getCompanyNameLabel());
                tv_company_name.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
            }
        } else {
            mCompanyName = RegistrationActivity.CompanyName.NOTOTHER;
            rl_other_company_name.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(_ProfileObject.getCompanyNameLabel())) {
                tv_company_name.setText(_ProfileObject.getCompanyNameLabel());
                tv_company_name.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
            }
        }

        // isHaveAirportPass "0" means no application and leaves the staff check box usable. With
        // "1", each pass_app_status string maps to one StaffStatus; "1" with any other status, or
        // any other isHaveAirportPass value, becomes NOTSTATUS.
        if (TextUtils.equals(_ProfileObject.isHaveAirportPass(), "0")) {
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.NONE;
        } else if (TextUtils.equals(_ProfileObject.isHaveAirportPass(), "1") && TextUtils.equals(_ProfileObject.getPass_app_status(), "1343")) {
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.PENDING;
        } else if (TextUtils.equals(_ProfileObject.isHaveAirportPass(), "1") && TextUtils.equals(_ProfileObject.getPass_app_status(), "1344")) {
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.APPROVED;
        } else if (TextUtils.equals(_ProfileObject.isHaveAirportPass(), "1") && TextUtils.equals(_ProfileObject.getPass_app_status(), "1345")) {
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.REJECTED;
        } else if (TextUtils.equals(_ProfileObject.isHaveAirportPass(), "1") && TextUtils.equals(_ProfileObject.getPass_app_status(), "1347")) {
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.EXPIRED;
        } else if (TextUtils.equals(_ProfileObject.isHaveAirportPass(), "1") && TextUtils.equals(_ProfileObject.getPass_app_status(), "1352")) {
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.TOBEEXPIRED;
        } else {
            mStaffStatus = MyProfileDetailsActivity.StaffStatus.NOTSTATUS;
        }

        // One isConsent flag drives both the news subscription and the consent box. Values other
        // than "0" and "1" leave both at their defaults, SUBSCRIPTION and NOTCONSENT.
        if (TextUtils.equals(_ProfileObject.getIsConsent(), "0")) {
            mNewsSubscription = MyProfileDetailsActivity.NewsSubscription.NOTSUBSCRIPTION;
            mPicsConsent = PicsConsent.NOTCONSENT;
        } else if (TextUtils.equals(_ProfileObject.getIsConsent(), "1")) {
            mNewsSubscription = MyProfileDetailsActivity.NewsSubscription.SUBSCRIPTION;
            mPicsConsent = PicsConsent.CONSENT;
        }

        // updateCheckBoxStatus applies the derived states first; the setChecked calls below then
        // override the boxes from the profile flags. A CompoundButton notifies its listener only
        // when the state actually changes, so only a real change moves mNewsSubscription or
        // redraws the photo area.
        updateCheckBoxStatus();
        if (_ProfileObject.isSelectStaff()) {
            cb_staff.setChecked(true);
        } else {
            cb_staff.setChecked(false);
        }

        if (_ProfileObject.isSelectSubscription()) {
            cb_subscription.setChecked(true);
        } else {
            cb_subscription.setChecked(false);
        }
        // Builds the birth year and month lists after the profile data, independent of what was
        // loaded.
        presetData();
    }

    /**
     * Returns the label of the first company entry whose value is empty, which showListDialog also
     * treats as the free-text other choice. Returns "" when no such entry exists, and initData
     * reads that as no other option available.
     */
    private String companyListOther() {
        for (int i = 0; i < mCompanyNameBeans.size(); i++) {
            if (TextUtils.isEmpty(mCompanyNameBeans.get(i).getValue())) {
                return mCompanyNameBeans.get(i).getLabel();
            }
        }
        return "";
    }

    private void updateCheckBoxStatus() {
        // For NONE the status label and icon are emptied and hidden and the staff check box is
        // shown unchecked with the photo area hidden. Every other status hides the check box and
        // shows the photo area, since the permit is already on record.
        switch (mStaffStatus) {
            case NONE:
                txt_status.setVisibility(View.GONE);
                txt_status.setTextColor(Color.TRANSPARENT);
                txt_status.setText("");

                tvIamAPStaff.setVisibility(View.GONE);
                tvIamAPStaff.setTextColor(Color.TRANSPARENT);
                tvIamAPStaff.setText("");

                cb_staff.setVisibility(View.VISIBLE);
                cb_staff.setChecked(false);
                updateUiForTakePhoto(false);
                break;
            case PENDING:
                txt_status.setVisibility(View.VISIBLE);
                // Each status pairs a colour with a label and an icon-font glyph; REJECTED and
                // EXPIRED share the expired colour and glyph but keep their own label text.
                txt_status.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_pending));
                txt_status.setText(R.string.registration_staff_status_pending);
                tvIamAPStaff.setVisibility(View.VISIBLE);
                tvIamAPStaff.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_pending));
                tvIamAPStaff.setText(getString(R.string.icon_status_pending));
                cb_staff.setVisibility(View.GONE);
                updateUiForTakePhoto(true);
                break;
            case APPROVED:
                txt_status.setVisibility(View.VISIBLE);
                txt_status.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_approved));
                txt_status.setText(R.string.registration_staff_status_approved);
                tvIamAPStaff.setVisibility(View.VISIBLE);
                tvIamAPStaff.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_approved));
                tvIamAPStaff.setText(getString(R.string.icon_circle_nike));
                cb_staff.setVisibility(View.GONE);
                updateUiForTakePhoto(true);
                break;
            case REJECTED:
                txt_status.setVisibility(View.VISIBLE);
                txt_status.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_expired));
                txt_status.setText(R.string.registration_staff_status_rejected);
                tvIamAPStaff.setVisibility(View.VISIBLE);
                tvIamAPStaff.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_expired));
                tvIamAPStaff.setText(getString(R.string.icon_status_expired));
                cb_staff.setVisibility(View.GONE);
                updateUiForTakePhoto(true);
                break;
            case EXPIRED:
                txt_status.setVisibility(View.VISIBLE);
                txt_status.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_expired));
                txt_status.setText(R.string.registration_staff_status_expired);
                tvIamAPStaff.setVisibility(View.VISIBLE);
                tvIamAPStaff.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_expired));
                tvIamAPStaff.setText(getString(R.string.icon_status_expired));
                cb_staff.setVisibility(View.GONE);
                updateUiForTakePhoto(true);
                break;
            case TOBEEXPIRED:
                txt_status.setVisibility(View.VISIBLE);
                txt_status.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_tobeexpired));
                txt_status.setText(R.string.registration_staff_status_tobeexpired);
                tvIamAPStaff.setVisibility(View.VISIBLE);
                tvIamAPStaff.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_tobeexpired));
                tvIamAPStaff.setText(getString(R.string.icon_status_to_be_expired));
                cb_staff.setVisibility(View.GONE);
                updateUiForTakePhoto(true);
                break;
            // NOTSTATUS hides both labels and the check box while still showing the photo area, so
            // the user can still upload new photos.
            case NOTSTATUS:
                tvIamAPStaff.setVisibility(View.GONE);
                txt_status.setVisibility(View.GONE);
                cb_staff.setVisibility(View.GONE);
                updateUiForTakePhoto(true);
                break;
        }
        // The listeners are already attached, so these setChecked calls also toggle the news note
        // and consent row visibility and keep mPicsConsent in step with the box.
        switch (mNewsSubscription) {
            case SUBSCRIPTION:
                cb_subscription.setChecked(true);
                break;
            case NOTSUBSCRIPTION:
                cb_subscription.setChecked(false);
                break;
        }

        switch (mPicsConsent) {
            case CONSENT:
                cbx_rule_one.setChecked(true);
                break;
            case NOTCONSENT:
                cbx_rule_one.setChecked(false);
                break;
        }
    }

    /**
     * When _void is true the photo area and its divider show, and each side shows its thumbnail if
     * the ImageView already holds a drawable or its take-photo button if not. When false the whole
     * area hides but photos and paths stay as they are.
     */
    private void updateUiForTakePhoto(boolean _void) {
        if (_void) {
            ll_staff_take_photo.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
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
            view_line.setVisibility(View.GONE);
        }
    }

    /**
     * Resets one side to its take-photo button and clears its Base64 text, image and path. The
     * empty path is what later checks read as no new photo; any exception is only printed.
     */
    private void removePhoto(String _Sourece) {
        try {
            if (StringUtils.isEquals(_Sourece, FRONT)) {
                rel_take_front.setVisibility(View.VISIBLE);
                ll_image_front.setVisibility(View.GONE);
                frontBase64 = "";
                img_staff_front.setImageDrawable(null);
                mCurrentPhotoPath_Front = "";
            } else if (StringUtils.isEquals(_Sourece, BACK)) {
                rel_take_back.setVisibility(View.VISIBLE);
                ll_image_back.setVisibility(View.GONE);
                backBase64 = "";
                img_staff_back.setImageDrawable(null);
                mCurrentPhotoPath_Back = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system picker for images from external storage; the chosen item comes back in
     * onActivityResult with REQUEST_CODE_SELECT_PICTURE.
     */
    private void openSysAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }


    /**
     * Opens the album at once when read access is already granted; otherwise it asks and re-checks
     * the grant when the request stream completes, so a denial just leaves the screen as it was.
     */
    private void requestOpenAlbumPermissions() {
        final RxPermissions rxPermission = new RxPermissions(this);
        if (rxPermission.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            openSysAlbum();
        } else {
            rxPermission.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe(new Observer<Permission>() {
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
                            // requestEach emits one Permission per requested name and then
                            // completes, so checking here runs after the user has answered.
                            if (rxPermission.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                openSysAlbum();
                            }
                        }
                    });
        }
    }

    /**
     * The camera path needs both camera and write access, because the capture is written to a file
     * in the album directory; both are requested together and re-checked on completion.
     */
    private void requestCameraPermissions() {
        final RxPermissions rxPermission = new RxPermissions(this);
        if (rxPermission.isGranted(Manifest.permission.CAMERA) && rxPermission.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            takePhoto();
        } else {
            rxPermission.requestEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Observer<Permission>() {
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
     * Verifies the stored third-party token with the member API after a fingerprint match. On code
     * 0 it chooses how to save, based on staff status, the staff box and which photo paths are
     * set.
     */
    final void checkThirdToken(String token) {
        Map<String, String> params = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        params.put("thirdToken", token);
        params.put("lang", lang);
        // The endpoint is built from the environment's member domain plus a fixed path, and the
        // call carries the current access token.
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/checkThirdToken";

        ApiClient.getClient().create(ApiInterface.class).POST_CHECK_THIRD_TOKEN(url, CoreData.ACCESS_TOKEN, params).enqueue(new Callback<HttpResult<Boolean>>() {
            @Override
            public void onResponse(Call<HttpResult<Boolean>> call, final Response<HttpResult<Boolean>> response) {

                // A missing body or status counts as a connection failure and shows the generic
                // tip.
                if (response.body() != null && response.body().getStatus() != null) {
                    int code = response.body().getStatus().getCode();

                    if (code == 0) {
                        showLoadingDialog();
                        // STAFF
                        if (mStaffStatus == MyProfileDetailsActivity.StaffStatus.NONE && !cb_staff.isChecked()) {
                            postProfileEdit("");
                        } else if (mStaffStatus == MyProfileDetailsActivity.StaffStatus.NONE && cb_staff.isChecked()) {
                            if (TextUtils.isEmpty(mCurrentPhotoPath_Front) || TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                                closeLoadingDialog();
                                showCenterNewOneBtnDialog(getString(R.string.registeration_upload_image), getString(R.string.ok), true, null);
                                return;
                            }
                            compressBimapAndGenBase64(token);
                        } else if (mStaffStatus != MyProfileDetailsActivity.StaffStatus.NONE
                                ) {
                            if (TextUtils.isEmpty(mCurrentPhotoPath_Front) && TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                                postProfileEdit("");
                            } else if (!TextUtils.isEmpty(mCurrentPhotoPath_Front) && !TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                                compressBimapAndGenBase64(token);
                            } else {
                                closeLoadingDialog();
                                showCenterNewOneBtnDialog(getString(R.string.registeration_upload_image), getString(R.string.ok), true, null);
                                return;
                            }

                        }
                    } else if (code == CoreData.TOKEN_EXPIRE_CODE) {
                        closeLoadingDialog();
                        handlerAccessTokenExpire(MyProfileEditActivity.this, getResources().getString(R.string.registration_login_time_out), true);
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

    /**
     * Below API 24 a plain file URI is handed to the camera app. From API 24 on the file is shared
     * through the FileProvider as a content URI with read permission, because file URIs can't be
     * passed to other apps there.
     */
    private void takePhoto() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile())), REQUEST_CODE_TAKE_PICTURE);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.dordetia.myflight.fileprovider", createImageFile()));
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);
        }
    }

    /**
     * Returns the fixed file for the current side and stores its absolute path in that side's path
     * field as a side effect. It returns null when the source is neither FRONT nor BACK.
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

    private boolean validaData() {
        // Checks run in a fixed order and stop at the first failure, showing its message: last
        // name, first name, birth month, birth year, month and year together, staff permit fields,
        // then the consent choice.
        if (TextUtils.isEmpty(edt_last_name.getText().toString().trim())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_input_lastname), getString(R.string.ok), true, null);
            return false;
        } else if (TextUtils.isEmpty(edt_first_name.getText().toString().trim())) {
            showCenterNewOneBtnDialog(getString(R.string.registration_input_firstname), getString(R.string.ok), true, null);
            return false;
        } else {
            tvBirthMonth = txt_birthday_month.getText().toString();
            if (!TextUtils.isEmpty(tvBirthMonth)) {
                // The month text is parsed as a number, so "05" counts as 5; values outside 1 to
                // 12 are refused.
                if (Integer.parseInt(tvBirthMonth) <= 0 || Integer.parseInt(tvBirthMonth) > 12) {
                    showCenterNewOneBtnDialog(getString(R.string.registration_input_correct_month), getString(R.string.ok), true, null);
                    return false;
                }
            }
        }

        tvBirthYear = txt_birthday_year.getText().toString();
        if (!TextUtils.isEmpty(tvBirthYear)) {
            // The birth year must lie between 1900 and the current year, inclusive.
            if (Integer.parseInt(tvBirthYear) < 1900 || Integer.parseInt(tvBirthYear) > Integer.parseInt(DateUtils.getCurrentYear())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_input_correct_year), getString(R.string.ok), true, null);
                return false;
            }
        }


        if (!TextUtils.isEmpty(tvBirthMonth) && !TextUtils.isEmpty(tvBirthYear)) {
            // The year and month strings are joined, for example "1990" and "05" into "199005",
            // and compared with the current year and month joined the same way; a true result from
            // DateUtils.getTimeCompare refuses the month.
            if (DateUtils.getTimeCompare(tvBirthYear + tvBirthMonth, DateUtils.getCurrentYear() + DateUtils.getCurrentMonth())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_input_correct_month), getString(R.string.ok), true, null);
                return false;
            }
        }

        // The nested ternary reduces to one rule: permit checks run unless the status is NONE and
        // the staff box is unticked.
        if (((mStaffStatus == MyProfileDetailsActivity.StaffStatus.NONE && !cb_staff.isChecked()) ? false :
                (mStaffStatus == MyProfileDetailsActivity.StaffStatus.NONE && cb_staff.isChecked()) ? true :
                        (mStaffStatus != MyProfileDetailsActivity.StaffStatus.NONE
                                ) ? true : false)) {

            // The permit number must be non-blank and must pass StringUtils.isPhone.
            if (TextUtils.isEmpty(edt_permit_number.getText().toString().trim())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_enter_permit_number), getString(R.string.ok), true, null);
                return false;
            } else if (!StringUtils.isPhone(edt_permit_number.getText().toString().trim())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_enter_permit_number_valid), getString(R.string.ok), true, null);
                return false;
            }

            // The expiry parts are re-read from the text views so the fields that postProfileEdit
            // joins match what is shown.
            expiryDateYear = txt_expiry_year.getText().toString();
            expiryDateMonth = txt_expiry_month.getText().toString();
            expiryDateDay = txt_expiry_day.getText().toString();
            if (TextUtils.isEmpty(expiryDateYear)
                    || TextUtils.isEmpty(expiryDateMonth)
                    || TextUtils.isEmpty(expiryDateDay)) {
                showCenterNewOneBtnDialog(getString(R.string.registration_enter_permit_expiry_date), getString(R.string.ok), true, null);
                return false;
            }

            // In free-text mode a typed company name is required; in list mode a non-empty company
            // value must have been chosen.
            if (mCompanyName == RegistrationActivity.CompanyName.OTHER && TextUtils.isEmpty(edt_company_name.getText().toString())) {
                showCenterNewOneBtnDialog(getString(R.string.registration_enter_company_name), getString(R.string.ok), true, null);
                return false;
            }

            if (mCompanyName == RegistrationActivity.CompanyName.NOTOTHER && TextUtils.isEmpty(mCompanyNameValue)) {
                showCenterNewOneBtnDialog(getString(R.string.registration_enter_company_name), getString(R.string.ok), true, null);
                return false;
            }

            // Mirrors checkThirdToken: a new application needs both photos, while an existing
            // status accepts none or both but never just one.
            if (mStaffStatus == MyProfileDetailsActivity.StaffStatus.NONE && cb_staff.isChecked()) {
                if (TextUtils.isEmpty(mCurrentPhotoPath_Front) || TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                    showCenterNewOneBtnDialog(getString(R.string.registeration_upload_image), getString(R.string.ok), true, null);
                    return false;
                }
            } else if (mStaffStatus != MyProfileDetailsActivity.StaffStatus.NONE) {
                if (!(TextUtils.isEmpty(mCurrentPhotoPath_Front) && TextUtils.isEmpty(mCurrentPhotoPath_Back))) {
                    if (TextUtils.isEmpty(mCurrentPhotoPath_Front) || TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                        showCenterNewOneBtnDialog(getString(R.string.registeration_upload_image), getString(R.string.ok), true, null);
                        return false;
                    }
                }
            }
        }

        // isConsent is decided here and read later by postProfileEdit, so validation must run
        // first. If the profile had no consent, subscribing now also needs the consent box ticked.
        // If it had consent, unticking that box just sends "0". Other stored values leave
        // isConsent as it was.
        if (mProfileObject != null) {
            if (!StringUtils.isEmpty(mProfileObject.getIsConsent()) && TextUtils.equals(mProfileObject.getIsConsent(), "0")) {
                if (mNewsSubscription == MyProfileDetailsActivity.NewsSubscription.NOTSUBSCRIPTION) {
                    isConsent = "0";
                } else if (mNewsSubscription == MyProfileDetailsActivity.NewsSubscription.SUBSCRIPTION) {
                    if (mPicsConsent == PicsConsent.CONSENT) {
                        isConsent = "1";
                    } else if (mPicsConsent == PicsConsent.NOTCONSENT) {
                        showCenterNewOneBtnDialog(getString(R.string.registration_consent_pics), getString(R.string.ok), true, null);
                        return false;
                    }
                }
            } else if (!StringUtils.isEmpty(mProfileObject.getIsConsent()) && TextUtils.equals(mProfileObject.getIsConsent(), "1")) {
                if (mNewsSubscription == MyProfileDetailsActivity.NewsSubscription.NOTSUBSCRIPTION) {
                    isConsent = "0";
                } else if (mNewsSubscription == MyProfileDetailsActivity.NewsSubscription.SUBSCRIPTION) {
                    if (mPicsConsent == PicsConsent.CONSENT) {
                        isConsent = "1";
                    } else if (mPicsConsent == PicsConsent.NOTCONSENT) {
                        isConsent = "0";
                    }
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds both lists from scratch, so calling it again doesn't add duplicates.
     */
    private void presetData() {
        mBirthYear.clear();
        // Counting i down from 100 to 0 lists years in ascending order, from the current year
        // minus 100 up to the current year, 101 entries in all.
        for (int i = mCountYear; i >= 0; i--) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            mBirthYear.add(String.valueOf(year - i));
        }

        mBirthMonth.clear();
        // Month entries are "1" to "12" without a leading zero, unlike the zero-padded months in
        // the wheel dialogs.
        for (int i = 0; i < mCountMonth; i++) {
            mBirthMonth.add(String.valueOf(i + 1));
        }

    }

    /**
     * @Description show list dialog
     */
    private void showListDialog(final CustomTextView view, String[] ListData, final String type) {
            // The picked row index is looked up in the list matching the type, which works because
            // the row labels were built from that same list in order.
            AlertDialog.Builder brithAlertDialog = new AlertDialog.Builder(mContext);

            brithAlertDialog.setItems(ListData, (dialog, which) -> {
                if (TextUtils.equals(type, SHOW_LIST_BIRTH_YEAR)) {
                    view.setText(mBirthYear.get(which));
                    view.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
                } else if (TextUtils.equals(type, SHOW_LIST_BIRTH_MONTH)) {
                    view.setText(mBirthMonth.get(which));
                    view.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
                } else if (TextUtils.equals(type, SHOW_LIST_TITLE)) {
                    // Choosing a title changes the text and mTitleValue but leaves the text colour
                    // untouched, unlike the other list types.
                    view.setText(mTitleBeans.get(which).getLabel());
                    mTitleValue = mTitleBeans.get(which).getValue();
                } else if (TextUtils.equals(type, SHOW_LIST_COUNTRY)) {
                    view.setText(mCountryBeans.get(which).getLabel());
                    mCountryValue = mCountryBeans.get(which).getValue();
                    view.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
                } else if (TextUtils.equals(type, SHOW_LIST_COMPANY_NAME)) {
                    // An entry with an empty value switches to free-text mode: it clears the
                    // stored value and the typed name and shows the input row. Any other entry
                    // stores its value and hides that row.
                    if (TextUtils.isEmpty(mCompanyNameBeans.get(which).getValue())) {
                        mCompanyName = RegistrationActivity.CompanyName.OTHER;
                        mCompanyNameValue = "";
                        rl_other_company_name.setVisibility(View.VISIBLE);
                        edt_company_name.setText("");
                    } else {
                        mCompanyName = RegistrationActivity.CompanyName.NOTOTHER;
                        mCompanyNameValue = mCompanyNameBeans.get(which).getValue();
                        rl_other_company_name.setVisibility(View.GONE);
                    }
                    view.setText(mCompanyNameBeans.get(which).getLabel());
                    view.setTextColor(getResources().getColor(R.color.smart_parking_dark_grey));
                }
            });

        showListShowDialog(brithAlertDialog);
    }

    /**
     * Sets up the click and check listeners of the form.
     */
    @SuppressLint("CheckResult")
    private void initClicker() {

        // Every tap handler here keeps only the first click in each 500 ms window. Tapping the
        // staff row flips the check box, whose own listener then redraws the photo area.
        RxView.clicks(ll_airport_staff)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    if (cb_staff.isChecked()) {
                        cb_staff.setChecked(false);
                    } else {
                        cb_staff.setChecked(true);
                    }
                });


        RxView.clicks(ll_subscription)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    if (cb_subscription.isChecked()) {
                        cb_subscription.setChecked(false);
                    } else {
                        cb_subscription.setChecked(true);
                    }
                });

        // Keeps mPicsConsent equal to the box, including changes made by setChecked in
        // updateCheckBoxStatus.
        cbx_rule_one.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mPicsConsent = PicsConsent.CONSENT;
            } else {
                mPicsConsent = PicsConsent.NOTCONSENT;
            }
        });

        // Ticking or unticking the staff box shows or hides the photo area, while any chosen
        // photos and paths are kept.
        cb_staff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updateUiForTakePhoto(isChecked);
        });

        // Subscribing shows the consent note and the consent box row; unsubscribing hides them.
        // The consent state itself is kept, and validaData weighs it only when subscribing.
        cb_subscription.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mNewsSubscription = MyProfileDetailsActivity.NewsSubscription.SUBSCRIPTION;
                txt_latest_news_note.setVisibility(View.VISIBLE);
                rel_cbx_consent.setVisibility(View.VISIBLE);
                // The scroll waits 64 ms so it runs after the newly shown rows are laid out,
                // letting the view scroll down to them.
                cb_subscription.postDelayed(() -> sl_edit.fullScroll(ScrollView.FOCUS_DOWN),64);
            } else {
                mNewsSubscription = MyProfileDetailsActivity.NewsSubscription.NOTSUBSCRIPTION;
                txt_latest_news_note.setVisibility(View.GONE);
                rel_cbx_consent.setVisibility(View.GONE);
            }
        });

        RxView.clicks(rel_take_front)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    // The side is recorded before the action sheet opens, so the later album or
                    // camera result is applied to the front photo.
                    mCurrentTakePhotoSource = FRONT;
                    new ActionSheetDialog(MyProfileEditActivity.this)
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem(MyProfileEditActivity.this.getString(R.string.registration_photo_select), ActionSheetDialog.SheetItemColor.Blue, which -> requestOpenAlbumPermissions())
                            .addSheetItem(MyProfileEditActivity.this.getString(R.string.registration_photo_take), ActionSheetDialog.SheetItemColor.Blue, which -> requestCameraPermissions())
                            .show();
                });

        RxView.clicks(rel_take_back)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    mCurrentTakePhotoSource = BACK;
                    new ActionSheetDialog(MyProfileEditActivity.this)
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem(MyProfileEditActivity.this.getString(R.string.registration_photo_select), ActionSheetDialog.SheetItemColor.Blue, which -> requestOpenAlbumPermissions())
                            .addSheetItem(MyProfileEditActivity.this.getString(R.string.registration_photo_take), ActionSheetDialog.SheetItemColor.Blue, which -> requestCameraPermissions())
                            .show();
                });

        // Tapping a thumbnail opens the full image by its path; it does nothing while that side
        // has no path.
        RxView.clicks(img_staff_front)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    if (TextUtils.isEmpty(mCurrentPhotoPath_Front)) {
                        return;
                    }

                    Intent intent = new Intent().setClass(mContext, StaffImageViewActivity.class);
                    intent.putExtra("imagePath", mCurrentPhotoPath_Front);
                    mContext.startActivity(intent);
                });

        RxView.clicks(img_staff_back)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    if (TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                        return;
                    }

                    Intent intent = new Intent().setClass(mContext, StaffImageViewActivity.class);
                    intent.putExtra("imagePath", mCurrentPhotoPath_Back);
                    mContext.startActivity(intent);
                });

        RxView.clicks(ll_remove_front)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> removePhoto(FRONT));

        RxView.clicks(ll_remove_back)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> removePhoto(BACK));

        // Confirm runs validation first; only a valid form reaches the fingerprint or password
        // step, and saving happens after that.
        RxView.clicks(btn_confirm)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    if (validaData()) {
                        UseTouchID();
                    }
                });

        RxView.clicks(rl_title)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    // The title dialog opens only when the title list has entries; its labels keep
                    // the list order so the picked index maps back to the bean.
                    if (mTitleBeans.size() > 0) {
                        String[] titleString = new String[mTitleBeans.size()];
                        for (int i = 0; i < mTitleBeans.size(); i++) {
                            titleString[i] = mTitleBeans.get(i).getLabel();
                        }
                        showListDialog(tv_title, titleString, SHOW_LIST_TITLE);
                    }
                });

        RxView.clicks(rl_country)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    if (mCountryBeans != null && mCountryBeans.size() > 0) {
                        String[] countryString = new String[mCountryBeans.size()];
                        for (int i = 0; i < mCountryBeans.size(); i++) {
                            countryString[i] = mCountryBeans.get(i).getLabel();
                        }
                        showListDialog(tv_country, countryString, SHOW_LIST_COUNTRY);
                    }
                });

        RxView.clicks(rl_company_name)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    if (mCompanyNameBeans != null && mCompanyNameBeans.size() > 0) {
                        String[] countryString = new String[mCompanyNameBeans.size()];
                        for (int i = 0; i < mCompanyNameBeans.size(); i++) {
                            countryString[i] = mCompanyNameBeans.get(i).getLabel();
                        }
                        showListDialog(tv_company_name, countryString, SHOW_LIST_COMPANY_NAME);
                    }
                });

        // The row and both birthday text views all open the same two-wheel birthday dialog.
        RxView.clicks(rl_birthday)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    showBirthDayDialog();
                });

        RxView.clicks(txt_birthday_month)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    showBirthDayDialog();
                });

        RxView.clicks(txt_birthday_year)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    showBirthDayDialog();
                });

        RxView.clicks(rl_permit_expiry_date)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                });

        // The three expiry text views all open the three-wheel expiry dialog.
        RxView.clicks(txt_expiry_day)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    showPermitExpiryDateDialog();
                });

        RxView.clicks(txt_expiry_month)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    showPermitExpiryDateDialog();
                });

        RxView.clicks(txt_expiry_year)
                .throttleFirst(500L, TimeUnit.MILLISECONDS)//防暴击
                .subscribe(throttleFirstAction -> {
                    showPermitExpiryDateDialog();
                });
    }

    private void showBirthDayDialog() {

        List<String> YearList = new ArrayList<>();
        List<String> MonthList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        //获取年份
        int year = calendar.get(Calendar.YEAR);
        //获取月初Calendar是从0开始的。
        int month = calendar.get(Calendar.MONTH) + 1;
        // The year wheel runs from 1900 to the current year with "-" appended last, so "-" can
        // clear the year.
        for (int i = 1900; i <= year; i++) {
            YearList.add("" + i);
        }
        YearList.add("-");

        int selectYear;
        int selectMonth;
        // Months start with "-" to allow no month. When the stored year is the current year, or no
        // year is stored yet, months stop at the current month; for example in month 3 the list is
        // "-", "01", "02", "03". Any other year offers all 12.
        if (!TextUtils.isEmpty(tvBirthYear)) {
            if (TextUtils.equals(tvBirthYear, String.valueOf(year))) {
                MonthList.add("-");
                for (int i = 0; i < month; i++) {
                    if (i <= 8) {
                        MonthList.add("0" + (i + 1));
                    } else {
                        MonthList.add(String.valueOf(i + 1));
                    }
                }
            } else {
                MonthList.add("-");
                for (int i = 0; i < 12; i++) {
                    if (i <= 8) {
                        MonthList.add("0" + (i + 1));
                    } else {
                        MonthList.add(String.valueOf(i + 1));
                    }
                }
            }
        } else {
            MonthList.add("-");
            for (int i = 0; i < month; i++) {
                if (i <= 8) {
                    MonthList.add("0" + (i + 1));
                } else {
                    MonthList.add(String.valueOf(i + 1));
                }
            }
        }

        // With no stored year the year wheel starts at size minus 2, the current year, since "-"
        // sits last.
        if (!TextUtils.isEmpty(tvBirthYear)) {
            selectYear = YearList.indexOf(tvBirthYear);
        } else {
            selectYear = YearList.size() - 2;
        }
        // With no stored month the wheel starts at index 1, "01", since "-" is at index 0. A
        // stored month missing from the list gives -1, which showTwoLoopers skips.
        if (!TextUtils.isEmpty(tvBirthMonth)) {
            selectMonth = MonthList.indexOf(tvBirthMonth);
        } else {
            selectMonth = 1;
        }

        // Months go in as the first list and years as the second; in the two-wheel dialog these
        // fill the month and year wheels.
        showTwoLoopers(MonthList, YearList, selectMonth, selectYear);

    }

    private void showPermitExpiryDateDialog() {

        List<String> YearList = new ArrayList<>();
        List<String> MonthList = new ArrayList<>();
        List<String> DateList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Every limit in this dialog is measured from tomorrow, so the earliest date offered is
        // the day after today.
        calendar.add(Calendar.DATE, 1);

        //获取年份
        int year = calendar.get(Calendar.YEAR);
        //获取月初Calendar是从0开始的。
        int month = calendar.get(Calendar.MONTH) + 1;
        // This is tomorrow's day number, not today's. The day lists for tomorrow's month start
        // from it, so today itself can't be picked.
        int date = calendar.get(Calendar.DATE);
        // Offers six years, from tomorrow's year up to five years later.
        for (int i = year; i <= year + 5; i++) {
            YearList.add("" + i);
        }
        // A stored year outside that range gives -1; the block below then replaces all three shown
        // parts with tomorrow's year, month and day, zero-padded to two digits.
        int selectYear = YearList.indexOf(expiryDateYear);
        String switchYear = expiryDateYear;
        String switchMonth = expiryDateMonth;
        String switchDate = expiryDateDay;
        if (!TextUtils.isEmpty(expiryDateYear)) {
            if (selectYear == -1) {
                switchYear = String.valueOf(year);
                if (month < 10) {
                    switchMonth = "0" + String.valueOf(month);
                } else {
                    switchMonth = String.valueOf(month);
                }

                if (date < 10) {
                    switchDate = "0" + String.valueOf(date);
                } else {
                    switchDate = String.valueOf(date);
                }
            }

            // In tomorrow's year the months start at tomorrow's month, for example "05" to "12"
            // when tomorrow is in May. Any later year offers "01" to "12", and with nothing stored
            // the list also starts at tomorrow's month.
            if (TextUtils.equals(switchYear, String.valueOf(year))) {
                for (int i = month - 1; i < 12; i++) {
                    if (i <= 8) {
                        MonthList.add("0" + (i + 1));
                    } else {
                        MonthList.add(String.valueOf(i + 1));
                    }
                }
            } else {
                for (int i = 0; i < 12; i++) {
                    if (i <= 8) {
                        MonthList.add("0" + (i + 1));
                    } else {
                        MonthList.add(String.valueOf(i + 1));
                    }
                }
            }
        } else {
            for (int i = month - 1; i < 12; i++) {
                if (i <= 8) {
                    MonthList.add("0" + (i + 1));
                } else {
                    MonthList.add(String.valueOf(i + 1));
                }
            }
        }

        // The day count comes from the shown year and month, or tomorrow's when none is stored.
        // updateDayWheel recomputes it once the month wheel moves.
        int total = !TextUtils.isEmpty(switchYear) && !TextUtils.isEmpty(switchMonth)
                ? getDaysByYearMonth(Integer.valueOf(switchYear), Integer.valueOf(switchMonth))
                : getDaysByYearMonth(year, month);
        // localDay is tomorrow's month zero-padded, to compare with the two-digit month strings.
        String localDay = String.valueOf(month);
        if (month < 10) {
            localDay = "0" + month;
        }
        if (!TextUtils.isEmpty(switchMonth)) {
            // Days start at tomorrow's day only when the shown year and month are tomorrow's; for
            // example tomorrow being day 28 of a 30-day month gives "28", "29" and "30". Otherwise
            // days run from "01" to the month's length.
            if ((!TextUtils.isEmpty(switchYear) && TextUtils.equals(switchYear, String.valueOf(year))) && TextUtils.equals(switchMonth, localDay)) {
                for (int i = date - 1; i < total; i++) {
                    if (i <= 8) {
                        DateList.add("0" + (i + 1));
                    } else {
                        DateList.add(String.valueOf(i + 1));
                    }
                }
            } else {
                for (int i = 0; i < total; i++) {
                    if (i <= 8) {
                        DateList.add("0" + (i + 1));
                    } else {
                        DateList.add(String.valueOf(i + 1));
                    }
                }
            }
        } else {
            for (int i = date - 1; i < total; i++) {
                if (i <= 8) {
                    DateList.add("0" + (i + 1));
                } else {
                    DateList.add(String.valueOf(i + 1));
                }
            }
        }

        // Each wheel preselects the index of its shown value; a value missing from its list gives
        // -1, and showTwoLoopers then leaves that wheel at its first row.
        if (!TextUtils.isEmpty(switchYear)) {
            selectYear = YearList.indexOf(switchYear);
        } else {
            selectYear = 0;
        }
        int selectMonth = !TextUtils.isEmpty(switchMonth) ? MonthList.indexOf(switchMonth) : 0;
        int selectDate = !TextUtils.isEmpty(switchDate) ? DateList.indexOf(switchDate) : 0;

        // Days, months and years go in that order into the three-wheel dialog.
        showTwoLoopers(DateList, MonthList, YearList, selectDate, selectMonth, selectYear);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera clears this side's path; otherwise takePhotoResult decides from the
        // album directory whether a shot exists.
        if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            if (resultCode == RESULT_OK) {
                takePhotoResult();
            } else if (StringUtils.isEquals(mCurrentTakePhotoSource, FRONT)) {
                mCurrentPhotoPath_Front = "";
            } else if (StringUtils.isEquals(mCurrentTakePhotoSource, BACK)) {
                mCurrentPhotoPath_Back = "";
            }
        } else if (requestCode == REQUEST_CODE_SELECT_PICTURE) {
            // For an album pick the file path is read from the MediaStore DATA column of the
            // returned URI; a null cursor ends handling with the side left as it was.
            if (data != null && data.getData() != null) {
                Uri fileUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver()
                        .query(fileUri, filePathColumn, null, null, null);
                if (cursor == null) {
                    return;
                }
                // Only the first row is read, since the picked URI refers to one image; the path
                // goes to the current side's path field and its thumbnail.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (StringUtils.isEquals(mCurrentTakePhotoSource, FRONT)) {
                    mCurrentPhotoPath_Front = cursor.getString(columnIndex);
                    selectPhotoResult(mCurrentPhotoPath_Front);
                } else if (StringUtils.isEquals(mCurrentTakePhotoSource, BACK)) {
                    mCurrentPhotoPath_Back = cursor.getString(columnIndex);
                    selectPhotoResult(mCurrentPhotoPath_Back);
                }
                // The cursor is closed after the path has been read for the side.
                cursor.close();
            } else {
                // A pick that returns no data clears the current side's path and shows its
                // take-photo button again.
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

    private void selectPhotoResult(String mCurrentPhotoPath) {
        if (StringUtils.isEquals(mCurrentTakePhotoSource, FRONT)) {
            // A random UUID signature gives each load a new cache key, so Glide reloads the file
            // even when a side reuses a path it loaded before.
            Glide.with(this).load(mCurrentPhotoPath).signature(new StringSignature(UUID
                    .randomUUID().toString())).into(img_staff_front);
            rel_take_front.setVisibility(View.GONE);
            ll_image_front.setVisibility(View.VISIBLE);
        } else if (StringUtils.isEquals(mCurrentTakePhotoSource, BACK)) {
            Glide.with(this).load(mCurrentPhotoPath).signature(new StringSignature(UUID
                    .randomUUID().toString())).into(img_staff_back);
            rel_take_back.setVisibility(View.GONE);
            ll_image_back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears both photos and paths and the static side marker before closing, so a later instance
     * starts with no side selected. This also runs after a successful save.
     */
    @Override
    public void finish() {
        removePhoto(FRONT);
        removePhoto(BACK);
        mCurrentTakePhotoSource = "";
        super.finish();
    }

    /**
     * Set result after taking photo
     */
    private void takePhotoResult() {
        try {
            File[] files = PictureUtil.getAlbumDir().listFiles();
            // Any file in the album directory counts as a result. createImageFile then yields this
            // side's fixed file and re-sets its path before Glide loads it.
            if (files.length > 0) {
                if (StringUtils.isEquals(mCurrentTakePhotoSource, FRONT)) {
                    Glide.with(this).load(createImageFile()).signature(new StringSignature(UUID
                            .randomUUID().toString())).into(img_staff_front);
                    rel_take_front.setVisibility(View.GONE);
                    ll_image_front.setVisibility(View.VISIBLE);
                } else if (StringUtils.isEquals(mCurrentTakePhotoSource, BACK)) {
                    Glide.with(this).load(createImageFile()).signature(new StringSignature(UUID
                            .randomUUID().toString())).into(img_staff_back);
                    rel_take_back.setVisibility(View.GONE);
                    ll_image_back.setVisibility(View.VISIBLE);
                }
            } else {
                // An empty album directory clears this side's path and brings back its take-photo
                // button; any exception, including a null file list, is only printed.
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

    /**
     * 图片压缩后生base64
     */
    final void compressBimapAndGenBase64(String _password) {
        // Decodes each side's file, compresses it with BitmapUtils and encodes the bytes as Base64
        // without padding, then posts. try-with-resources closes each stream even when decoding
        // fails.
        showLoadingDialog();
        try {
            // A failure decoding or compressing either file is caught, the loading dialog closes,
            // the upload prompt shows and nothing is sent.
            byte[] frontImage;
            try (FileInputStream frontIn = new FileInputStream(mCurrentPhotoPath_Front)) {
                frontImage = BitmapUtils.compressImage(BitmapFactory.decodeStream(frontIn));
            }
            frontBase64 = Base64.encodeToString(frontImage, Base64.NO_PADDING);
            byte[] backImage;
            try (FileInputStream backIn = new FileInputStream(mCurrentPhotoPath_Back)) {
                backImage = BitmapUtils.compressImage(BitmapFactory.decodeStream(backIn));
            }
            backBase64 = Base64.encodeToString(backImage, Base64.NO_PADDING);
            // Posting happens only after both Base64 strings are built, because postProfileEdit
            // reads frontBase64 and backBase64 directly.
            postProfileEdit(_password);
        } catch (Exception e) {
            e.printStackTrace();
            closeLoadingDialog();
            showCenterNewOneBtnDialog(getString(R.string.registeration_upload_image), getString(R.string.ok), true, null);
        }
    }

    /**
     * Consent value sent with the profile, set by validaData before saving. When empty,
     * postProfileEdit sends "0".
     */
    String isConsent = "0";

    final void postProfileEdit(String _password) {
        Map<String, String> params = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(mContext);
        // Phone and email are taken from the original profile, not from the form, and the email is
        // lowercased before sending.
        params.put("phoneCode", mProfileObject.getPhoneCodeValue());
        params.put("mobilePhone", mProfileObject.getMobilePhone());
        params.put("email", mProfileObject.getEmail().toLowerCase());
        params.put("title", mTitleValue);
        // Names are passed through StringUtils.genUtf8 before going into the form map.
        params.put("lastName", StringUtils.genUtf8(edt_last_name.getText().toString()));
        params.put("firstName", StringUtils.genUtf8(edt_first_name.getText().toString()));
        // A country still showing the please-select text is sent as "", otherwise the stored
        // value; the birthday placeholders "YYYY" and "MM" are likewise sent as "".
        params.put("country", tv_country.getText().toString().equals(getString(R.string.registration_please_select)) ? "" : mCountryValue);
        params.put("birthdayYear", txt_birthday_year.getText().toString().equals("YYYY") ? "" : txt_birthday_year.getText().toString());
        params.put("birthdayMonth", txt_birthday_month.getText().toString().equals("MM") ? "" : txt_birthday_month.getText().toString());
        // The password argument is either "" or the token or password handed in by the caller.
        params.put("password", _password);
        params.put("verificationCode", "");
        params.put("lang", lang);
        // check isHaveAirportPass
        if (mStaffStatus == MyProfileDetailsActivity.StaffStatus.NONE && !cb_staff.isChecked()) {
            params.put("isNewImg", String.valueOf(false));
            params.put("isNewImgBack", String.valueOf(false));
            params.put("isHaveAirportPass", String.valueOf(0));
        } else if (mStaffStatus == MyProfileDetailsActivity.StaffStatus.NONE && cb_staff.isChecked()) {
            if (TextUtils.isEmpty(mCurrentPhotoPath_Front) || TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.registeration_upload_image), getString(R.string.ok), true, null);
                return;
            }
            params.put("base64EncodedData", frontBase64);
            params.put("imageType", "image/jpeg");
            params.put("imageName", PHOTO_NAME_FRONT);
            params.put("isNewImg", String.valueOf(true));
            params.put("base64EncodedDataBack", backBase64);
            params.put("imageTypeBack", "image/jpeg");
            params.put("imageNameBack", PHOTO_NAME_BACK);
            params.put("isNewImgBack", String.valueOf(true));
            params.put("isHaveAirportPass", String.valueOf(1));
        } else if (mStaffStatus != MyProfileDetailsActivity.StaffStatus.NONE) {
            // An existing status with no new photos sends isHaveAirportPass 1 with both images
            // marked not new, so the stored images stay. Both photos replace them, while one photo
            // alone stops with the upload prompt.
            if (TextUtils.isEmpty(mCurrentPhotoPath_Front) && TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                params.put("isNewImg", String.valueOf(false));
                params.put("isNewImgBack", String.valueOf(false));
                params.put("isHaveAirportPass", String.valueOf(1));
            } else {
                if (TextUtils.isEmpty(mCurrentPhotoPath_Front) || TextUtils.isEmpty(mCurrentPhotoPath_Back)) {
                    closeLoadingDialog();
                    showCenterNewOneBtnDialog(getString(R.string.registeration_upload_image), getString(R.string.ok), true, null);
                    return;
                }
                params.put("base64EncodedData", frontBase64);
                params.put("imageType", "image/jpeg");
                params.put("imageName", PHOTO_NAME_FRONT);
                params.put("isNewImg", String.valueOf(true));
                params.put("base64EncodedDataBack", backBase64);
                params.put("imageTypeBack", "image/jpeg");
                params.put("imageNameBack", PHOTO_NAME_BACK);
                params.put("isNewImgBack", String.valueOf(true));
                params.put("isHaveAirportPass", String.valueOf(1));
            }
        }
        // companyName is sent only in list mode and otherCompany only in free-text mode, so
        // exactly one of them can carry a name.
        params.put("companyName", (mCompanyName == RegistrationActivity.CompanyName.NOTOTHER && mCompanyNameValue != null) ? mCompanyNameValue : "");
        // Joined as year-month-day with "-", the same shape initData splits on load.
        params.put("permitExpiryDate", expiryDateYear + "-" + expiryDateMonth + "-" + expiryDateDay);
        params.put("permitNumber", edt_permit_number.getText().toString());
        params.put("isConsent", TextUtils.isEmpty(isConsent) ? "0" : isConsent);
        params.put("otherCompany", mCompanyName == RegistrationActivity.CompanyName.OTHER ? edt_company_name.getText().toString().trim() : "");

        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/editProfile";

        ApiClient.getClient().create(ApiInterface.class)
                .POST_Profile_Edit(url, CoreData.ACCESS_TOKEN, params).enqueue(new Callback<ProfileEditObject>() {
            @Override
            public void onResponse(Call<ProfileEditObject> call, final Response<ProfileEditObject> response) {
                // On success close the page, otherwise show the server message
                closeLoadingDialog();

                if (response != null) {
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        // Success returns result code 0x3300 to the caller and closes the screen,
                        // which also clears the photos through finish().
                        setResult(0x3300);
                        finish();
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

    /**
     * Builds the fingerprint dialog once. The first callback stops listening, closes it and opens
     * the password dialog; the second dismisses it and stops listening.
     */
    private void initFingerDialog() {
        if (touchIDDialog == null) {
            touchIDDialog = showLoginDialog(mContext, view -> {
                mFingerUtils.stopsFingerPrintListener();
                closeTouchIDDialog();
                initPwdDialog();
            }, view -> {
                touchIDDialog.dismiss();
                touchIDDialog.cancel();
                mFingerUtils.stopsFingerPrintListener();
            });
        }
    }

    private void UseTouchID() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0才用，才能检测指纹
            mFingerUtils = new FingerPrintUtils(this);
            // Falls back to the password dialog unless the device has fingerprint hardware, an
            // enrolled fingerprint, the user's fingerprint setting on, and a non-empty third token
            // stored for the logged-in user name.
            if (!mFingerUtils.getmFingerprintManager().isHardwareDetected() || (!mFingerUtils.getmFingerprintManager().hasEnrolledFingerprints() || !SharedPreferencesUtils.getUserUseFinger(this.mContext))
                    || (!FlightBookmarkDB.getThird_TokenByUserName(SharedPreferencesUtils.getLoginUserName(this.mContext), this.mContext)) || TextUtils.isEmpty(FlightBookmarkDB.getThird_TokenForUserName(this.mContext, SharedPreferencesUtils.getLoginUserName(this.mContext)))) {
                initPwdDialog();
            } else {
                // The listener must be set before the dialog shows, so a match arriving at once is
                // handled.
                setFingPrintCallback();
                initFingerDialog();
                showTouchIDDoalog();
            }
        } else {
            // Devices below API 23 always confirm with the password.
            initPwdDialog();
        }
    }

    private void initPwdDialog() {
        tmpEtPwd = showNewTwoBtnEditDialog(getString(R.string.registration_enter_pwd_confirm), getString(R.string.cancel), getString(R.string.ok),
                v -> {
                    // Only a non-empty entry is checked; an empty confirm does nothing.
                    if (tmpEtPwd != null && !tmpEtPwd.getText().toString().isEmpty() && !TextUtils.isEmpty(tmpEtPwd.getText().toString())) {
                        checkPwd(tmpEtPwd.getText().toString());
                    }
                }, false, true);
    }

    /**
     * Dismisses the fingerprint dialog only while it is showing, so calling it twice is harmless.
     */
    final void closeTouchIDDialog() {
        if (touchIDDialog != null && touchIDDialog.isShowing()) {
            touchIDDialog.dismiss();
            touchIDDialog.cancel();
        }
    }

    private void showTouchIDDoalog() {
        if (touchIDDialog != null && !touchIDDialog.isShowing()) touchIDDialog.show();
    }

    private void setFingPrintCallback() {
        mFingerUtils.setFingerPrintListener(new FingerPrintUtils.FingerprintListener() {
            @Override
            public void onAuthenticateSuccess() {
                closeTouchIDDialog();
                // A match reuses the token cached in CoreData.THIRD_TOKEN, or loads it for the
                // logged-in user from FlightBookmarkDB, caches it and then verifies it.
                if (!TextUtils.isEmpty(CoreData.THIRD_TOKEN)) {
                    checkThirdToken(CoreData.THIRD_TOKEN);
                } else {
                    String third_token = FlightBookmarkDB.getThird_TokenForUserName(mContext, SharedPreferencesUtils.getLoginUserName(mContext));
                    CoreData.THIRD_TOKEN = third_token;
                    checkThirdToken(CoreData.THIRD_TOKEN);
                }
            }

            @Override
            public void onAuthenticateFail(String error) {
                // A non-matching finger only shows a short toast, and the prompt stays open for
                // another try.
                Toast.makeText(getApplicationContext(), getString(R.string.finger_print_show_info), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAuthenticateError(int errMsgId, CharSequence errString) {
                // Lockout or cancellation stops listening, closes the prompt and falls back to the
                // password dialog; other error codes are left to the prompt.
                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    mFingerUtils.stopsFingerPrintListener();
                    closeTouchIDDialog();
                    initPwdDialog();
                }
            }

            @Override
            public void onStartAuthenticateResult(boolean isSuccess) {
            }

        });
    }

    /**
     * Skipped once the activity is finishing. Otherwise it shows the loading dialog and posts the
     * password with the language; PwdCheckCallback receives this activity and the entered password
     * to handle the reply.
     */
    final void checkPwd(String _pwd) {
        if (!isFinishing()) {
            showLoadingDialog();
            Map<String, String> params = new HashMap<>();
            String lang = LocaleManger.getSparkingLanguage(mContext);
            params.put("password", _pwd);
            params.put("lang", lang);
            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/checkpassword";

            ApiClient.getClient().create(ApiInterface.class).POST_CheckPwd(url, CoreData.ACCESS_TOKEN, params).enqueue(new PwdCheckCallback(this, _pwd));
        }
    }

    private void toPicsPage() {
        Intent intent = new Intent().setClass(this, PolicyWebView.class);
        StringBuilder fullContent = new StringBuilder();
        // The page URL joins the flight domain, a fixed path, the current language code and
        // ".html"; the link text doubles as the page title.
        fullContent.append(Environment.DOMAIN_API_FLIGHT());
        fullContent.append("hkiasvr/membership/pics_");
        fullContent.append(LocaleManger.getCurrentLanguage(mContext, 0));
        fullContent.append(".html");
        intent.putExtra(CoreData.FULL_WB_CONTENT, fullContent.toString());
        intent.putExtra(CoreData.FULL_WB_TITLE, getString(R.string.registration_pics_two));
        startActivity(intent);
    }


    /**
     * 滚轮选择器
     *
     * @param brithdayAry 日期集合
     * @param monthAry    月份集合
     * @param yearAry     年份集合
     */
    public Dialog showTwoLoopers(final List<String> brithdayAry, final List<String> monthAry, final List<String> yearAry, int select_date,
                                 int select_month, int select_year) {
        // Closes any earlier dialog held in the shared field and builds a new one, so only one
        // wheel dialog exists at a time.
        closeDialog();
        dialog = new Dialog(this, R.style.customIOSDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_registration_choose_expiry, null);
        CustomTextView tv_cancel = (CustomTextView) view.findViewById(R.id.tv_cancel);
        final WheelView dateWV = (WheelView) view.findViewById(R.id.day_wv);
        dateWV.setCyclic(false);
        final WheelView monthWV = (WheelView) view.findViewById(R.id.month_wv);
        monthWV.setCyclic(false);
        final WheelView yearWV = (WheelView) view.findViewById(R.id.year_wv);
        yearWV.setCyclic(false);

        // The passed lists back the wheels directly, and the listeners below clear and refill
        // monthAry and brithdayAry in place; the confirm button therefore reads the refreshed
        // lists.
        dateWV.setAdapter(new ArrayWheelAdapter<String>(brithdayAry));
        monthWV.setAdapter(new ArrayWheelAdapter<String>(monthAry));
        yearWV.setAdapter(new ArrayWheelAdapter<String>(yearAry));
        // Negative indexes, meaning a value not found, leave the wheel at its first row.
        if (select_date > -1) {
            dateWV.setCurrentItem(select_date);
        }
        if (select_month > -1) {
            monthWV.setCurrentItem(select_month);
        }
        if (select_year > -1) {
            yearWV.setCurrentItem(select_year);
        }

        yearWV.setOnItemSelectedListener(index->{
                String year = yearAry.get(index);

                Calendar calendar = Calendar.getInstance();
                int nowYear = calendar.get(Calendar.YEAR);
                // 该年是否是当年
                boolean isThisYear = false;
                // Compares with the current calendar year, so in this year the months start at the
                // current month; for example in month 11 only "11" and "12" remain.
                if (TextUtils.equals(year, String.valueOf(nowYear))) {
                    isThisYear = true;
                } else {
                    isThisYear = false;
                }

                if (isThisYear) {
                    if (monthWV != null) {

                        int month = calendar.get(Calendar.MONTH) + 1;
                        monthAry.clear();
                        for (int i = month - 1; i < 12; i++) {
                            if (i <= 8) {
                                monthAry.add("0" + (i + 1));
                            } else {
                                monthAry.add(String.valueOf(i + 1));
                            }
                        }

                        monthWV.setAdapter(new ArrayWheelAdapter<String>(monthAry));
                        monthWV.setCurrentItem(0);
                        // After swapping the month list and moving to its first row, this fires
                        // the month wheel's selection listener so the day wheel is rebuilt for the
                        // new month.
                        monthWV.onItemSelected();
                    }
                } else {
                    monthAry.clear();
                    for (int i = 0; i < 12; i++) {
                        if (i <= 8) {
                            monthAry.add("0" + (i + 1));
                        } else {
                            monthAry.add(String.valueOf(i + 1));
                        }
                    }
                    monthWV.setAdapter(new ArrayWheelAdapter<String>(monthAry));
                    monthWV.setCurrentItem(0);
                    monthWV.onItemSelected();
                }
        });
        // A new month rebuilds the day list for the selected year and month through
        // updateDayWheel.
        monthWV.setOnItemSelectedListener(index -> updateDayWheel(this, brithdayAry, yearAry, yearWV, monthAry, dateWV, index));

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        CustomTextView tv_ok = (CustomTextView) view.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads each wheel's current row from its list and stores the expiry parts;
                    // the text views are then updated to match, and the fields feed validaData and
                    // postProfileEdit.
                    int i = 0;
                    if (dateWV != null) {
                        WheelAdapter adapter = dateWV.getAdapter();// 获取适配器
                        if (adapter != null) {
                            i = dateWV.getCurrentItem();// 获取选中项索引
                            expiryDateDay = brithdayAry.get(i);// 获取选中项
                        }
                    }
                    if (monthWV != null) {
                        WheelAdapter adapter = monthWV.getAdapter();// 获取适配器
                        if (adapter != null) {
                            i = monthWV.getCurrentItem();// 获取选中项索引
                            expiryDateMonth = monthAry.get(i);// 获取选中项
                        }
                    }
                    if (yearWV != null) {
                        WheelAdapter adapter = yearWV.getAdapter();// 获取适配器
                        if (adapter != null) {
                            i = yearWV.getCurrentItem();// 获取选中项索引
                            expiryDateYear = yearAry.get(i);// 获取选中项
                        }
                    }

                    txt_expiry_year.setText(expiryDateYear);
                    txt_expiry_month.setText(expiryDateMonth);
                    txt_expiry_day.setText(expiryDateDay);

                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is 350 by 350 dp and anchored to the bottom of the window.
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

    public Dialog showTwoLoopers(final List<String> brithdayAry, final List<String> monthAry, int select_date, int select_month) {
        closeDialog();
        dialog = new Dialog(this, R.style.customIOSDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_registration_choose_birthday, null);
        CustomTextView tv_cancel = (CustomTextView) view.findViewById(R.id.tv_cancel);
        // In this two-wheel version the first list fills the month wheel and the second the year
        // wheel, despite the local names.
        final WheelView dateWV = (WheelView) view.findViewById(R.id.month_wv);
        dateWV.setCyclic(false);
        final WheelView monthWV = (WheelView) view.findViewById(R.id.year_wv);
        monthWV.setCyclic(false);

        dateWV.setAdapter(new ArrayWheelAdapter<String>(brithdayAry));
        monthWV.setAdapter(new ArrayWheelAdapter<String>(monthAry));
        if (select_date > -1) {
            dateWV.setCurrentItem(select_date);
        }
        if (select_month > -1) {
            monthWV.setCurrentItem(select_month);
        }

        // Choosing the current year limits months to "-" plus up to the current month; any other
        // year, "-" included, offers all twelve. The month wheel's selected row isn't changed.
        monthWV.setOnItemSelectedListener(index->{
                String year = monthAry.get(index);

                Calendar calendar = Calendar.getInstance();
                int nowYear = calendar.get(Calendar.YEAR);
                // 该年是否是当年
                boolean isThisYear = false;
                if (TextUtils.equals(year, String.valueOf(nowYear))) {
                    isThisYear = true;
                } else {
                    isThisYear = false;
                }

                if (isThisYear) {
                    if (dateWV != null) {

                        int month = calendar.get(Calendar.MONTH) + 1;
                        brithdayAry.clear();
                        brithdayAry.add("-");
                        for (int i = 0; i < month; i++) {
                            if (i <= 8) {
                                brithdayAry.add("0" + (i + 1));
                            } else {
                                brithdayAry.add(String.valueOf(i + 1));
                            }
                        }

                        dateWV.setAdapter(new ArrayWheelAdapter<String>(brithdayAry));
                    }
                } else {
                    brithdayAry.clear();
                    brithdayAry.add("-");
                    for (int i = 0; i < 12; i++) {
                        if (i <= 8) {
                            brithdayAry.add("0" + (i + 1));
                        } else {
                            brithdayAry.add(String.valueOf(i + 1));
                        }
                    }
                    dateWV.setAdapter(new ArrayWheelAdapter<String>(brithdayAry));
                }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        CustomTextView tv_ok = (CustomTextView) view.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int i = 0;
                    if (dateWV != null) {
                        WheelAdapter adapter = dateWV.getAdapter();// 获取适配器
                        if (adapter != null) {
                            i = dateWV.getCurrentItem();// 获取选中项索引
                            // "-" on either wheel is stored as "", so the birthday can be cleared
                            // and postProfileEdit sends it empty.
                            tvBirthMonth = brithdayAry.get(i);// 获取选中项
                            if (TextUtils.equals("-", tvBirthMonth)) {
                                tvBirthMonth = "";
                            }
                        }
                    }
                    if (monthWV != null) {
                        WheelAdapter adapter = monthWV.getAdapter();// 获取适配器
                        if (adapter != null) {
                            i = monthWV.getCurrentItem();// 获取选中项索引
                            tvBirthYear = monthAry.get(i);// 获取选中项
                            if (TextUtils.equals("-", tvBirthYear)) {
                                tvBirthYear = "";
                            }
                        }
                    }

                    // The text views show the picked values, and validaData re-reads them from
                    // there.
                    txt_birthday_month.setText(tvBirthMonth);
                    txt_birthday_year.setText(tvBirthYear);

                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
     * 根据年 月 获取对应的月份 天数
     */
    public int getDaysByYearMonth(int year, int month) {
        // Sets day 1 of the given month, then rolls the day back by one. roll wraps inside the
        // month without changing it, landing on the last day: April gives 30 and a leap-year
        // February 29.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE, -1);
        int maxDate = calendar.get(Calendar.DATE);
        return maxDate;
    }

    /**
     * Refills the day wheel for the selected year and month; in the current month
     * the days start from tomorrow.
     */
    public static void updateDayWheel(MyProfileEditActivity activity, List<String> brithdayAry, List<String> yearAry, WheelView yearWV, List<String> monthAry, WheelView dateWV, int index) {
        brithdayAry.clear();
        // The year comes from the year wheel's current row and the month from the index just
        // selected.
        String year = yearAry.get(yearWV.getCurrentItem());// 获取选中项
        String StrMonth = monthAry.get(index);// 获取选中项

        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        // nowDate is tomorrow's day number within the current month, used as the first day in the
        // current year and month; for example today being day 10 starts the list at "11".
        int nowDate = calendar.get(Calendar.DATE) + 1;
        String nowDay = String.valueOf(nowMonth);
        if (nowMonth < 10) {
            nowDay = "0" + nowMonth;
        }
        // The list length follows the selected month, so switching from a 31-day month to a 30-day
        // one drops "31".
        int total = activity.getDaysByYearMonth(Integer.valueOf(year), Integer.valueOf(StrMonth));
        if (TextUtils.equals(year, String.valueOf(nowYear)) && TextUtils.equals(StrMonth, nowDay)) {
            for (int i = nowDate - 1; i < total; i++) {
                if (i <= 8) {
                    brithdayAry.add("0" + (i + 1));
                } else {
                    brithdayAry.add(String.valueOf(i + 1));
                }
            }
        } else {
            for (int i = 0; i < total; i++) {
                if (i <= 8) {
                    brithdayAry.add("0" + (i + 1));
                } else {
                    brithdayAry.add(String.valueOf(i + 1));
                }
            }
        }

        dateWV.setAdapter(new ArrayWheelAdapter<String>(brithdayAry));
        // After the refill the day wheel goes back to its first row, so an earlier day index can't
        // point past the new list.
        dateWV.setCurrentItem(0);
    }
}
