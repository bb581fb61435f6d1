/*
 * Shows the member's profile, which is passed in the launching intent, and sends taps to the edit
 * screens for profile, email, phone and password. onCreate finds the views, picks the email-based
 * or phone-based layout, fills the fields through initData and wires the click handlers. onResume
 * then turns the derived staff-pass and newsletter states into checkbox, label and icon states.
 * When an edit screen returns one of the listed result codes, getProfile fetches the profile
 * again, shows it again and caches it as JSON in shared preferences. mProfileObject is the shared
 * state: the handlers pass it to the edit screens, and the checkbox listeners write selection
 * flags into it.
 */
package com.dordetia.myflight.Member;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.Member.TitlePhoneCountryObject;
import com.dordetia.myflight.Utils.object.MyProfileDetailEntity;
import com.dordetia.myflight.Utils.object.ProfileObject;
import com.jakewharton.rxbinding2.view.RxView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class MyProfileDetailsActivity extends _AbstractActivity {

    protected TitlePhoneCountryObject.DataBean DataBean;

    /**
     * Staff-pass state derived in initData. NONE means no pass and is the only state that shows
     * the tickable checkbox. NOTSTATUS covers any pass/status combination that initData does not
     * recognise, and it hides the whole staff indicator.
     */
    public enum StaffStatus {
        NONE,
        APPROVED,
        PENDING,
        TOBEEXPIRED,
        REJECTED,
        EXPIRED,
        NOTSTATUS
    }
    /**
     * Newsletter state read from the consent field. SUBSCRIPTION locks the checkbox ticked and
     * disabled.
     */
    public enum NewsSubscription {
        SUBSCRIPTION,
        NOTSUBSCRIPTION
    }

    /**
     * Written by initData and read only by updateCheckBoxStatus, so a new value reaches the views
     * only when that method runs, on resume or after a refresh.
     */
    StaffStatus mStaffStatus = StaffStatus.NONE;
    NewsSubscription mNewsSubscription = NewsSubscription.NOTSUBSCRIPTION;

    private Context mContext;
    /**
     * The profile on screen. A successful getProfile replaces it as a whole. The same instance is
     * serialized into each edit screen's intent, with the selectStaff and selectSubscription flags
     * that this screen sets on it.
     */
    private ProfileObject.DataBean mProfileObject;
    private MyProfileDetailEntity mEntity;
    private RelativeLayout rl_first_name, rl_last_name,rl_pwd,rl_title,rl_region,
            rl_email_for_email_type,rl_phone_for_email_type,rl_email_for_phone_type,rl_phone_for_phone_type,
            rl_birthday,rl_airport_staff,rl_subscription,rl_link,rl_facebook;
    private IconFontTextView tv_email_icon,tv_email_for_email_type_icon,tv_email_icon_for_email_type,tv_email_icon_not_empty,
            tv_phone_icon_for_phone_type,tv_phone_icon_for_email_type,tvIamAPStaff;
    private CustomTextView tv_title,tv_first_name,tv_last_name,tv_pwd,tv_country,
            tv_phone_for_phone_type,tv_email_for_email_type,tv_phone_for_email_type,tv_birthday, txt_status,tv_edit,
            email_type_tv_email;
    private CheckBox cb_staff,cb_subscription;
    private LinearLayout ll_pwd,ll_email_type,ll_phone_type,ll_phone_for_email_type,ll_phone_for_phone_type;
    private RelativeLayout ll_email_empty,ll_email_not_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_details);

        // The profile arrives as a Serializable extra under "data", the same key this screen uses
        // when it starts the edit screens.
        mProfileObject = (ProfileObject.DataBean) getIntent().getSerializableExtra("data");
        HeaderWrapper wrapperTop = new HeaderWrapper(MyProfileDetailsActivity.this, getResources().getString(R.string.my_profile_detail) , HeaderWrapper.SHOW_BACK_TITLE);

        // init must run first, because initData and the handlers use the view fields it fills.
        init();
        if (mProfileObject!=null){
            // No email selects the phone-based block; otherwise the email-based one. The choice is
            // made only here, so a later refresh through getProfile never switches layouts.
            if (TextUtils.isEmpty(mProfileObject.getEmail())){
                ll_phone_type.setVisibility(View.VISIBLE);
                ll_email_type.setVisibility(View.GONE);
            }else {
                ll_phone_type.setVisibility(View.GONE);
                ll_email_type.setVisibility(View.VISIBLE);
            }


            initData(mProfileObject);
        }
        // Handlers are attached here, before onResume, so the setChecked calls in
        // updateCheckBoxStatus pass through the checked-change listeners and keep the selection
        // flags in step.
        initClicker();

        initNotificationBar();
    }

    /**
     * Looks up each view field once; no profile data is read here. The rl_country view is kept in
     * rl_region.
     */
    private void init() {
        mContext = this;
        ll_pwd = findViewById(R.id.ll_pwd);
        ll_phone_for_phone_type = findViewById(R.id.ll_phone_for_phone_type);
        ll_phone_for_email_type = findViewById(R.id.ll_phone_for_email_type);
        email_type_tv_email = findViewById(R.id.email_type_tv_email);
        ll_email_not_empty = findViewById(R.id.ll_email_not_empty);
        ll_email_empty = findViewById(R.id.ll_email_empty);
        ll_phone_type = findViewById(R.id.ll_phone_type);
        ll_email_type = findViewById(R.id.ll_email_type);
        rl_email_for_email_type = findViewById(R.id.rl_email_for_email_type);
        rl_phone_for_email_type = findViewById(R.id.rl_phone_for_email_type);
        rl_email_for_phone_type = findViewById(R.id.rl_email_for_phone_type);
        rl_phone_for_phone_type = findViewById(R.id.rl_phone_for_phone_type);
        rl_airport_staff = findViewById(R.id.rl_airport_staff);
        rl_subscription = findViewById(R.id.rl_subscription);
        rl_pwd = findViewById(R.id.rl_pwd);
        rl_link = findViewById(R.id.rl_link);
        rl_title = findViewById(R.id.rl_title);
        rl_first_name = findViewById(R.id.rl_first_name);
        rl_last_name = findViewById(R.id.rl_last_name);
        rl_region = findViewById(R.id.rl_country);
        rl_birthday = findViewById(R.id.rl_birthday);
        tv_phone_for_phone_type = findViewById(R.id.tv_phone_for_phone_type);
        tv_email_for_email_type = findViewById(R.id.tv_email_for_email_type);
        tv_phone_for_email_type = findViewById(R.id.tv_phone_for_email_type);
        tv_title = findViewById(R.id.tv_title);
        tv_first_name = findViewById(R.id.tv_first_name);
        tv_last_name = findViewById(R.id.tv_last_name);
        tv_country = findViewById(R.id.tv_country);
        tv_birthday = findViewById(R.id.tv_birthday);
        tv_edit = findViewById(R.id.tv_edit);
        tv_email_icon = findViewById(R.id.tv_email_icon);
        tv_phone_icon_for_phone_type = findViewById(R.id.tv_phone_icon_for_phone_type);
        tv_phone_icon_for_email_type = findViewById(R.id.tv_phone_icon_for_email_type);
        tv_email_icon_not_empty = findViewById(R.id.tv_email_icon_not_empty);
        tv_email_for_email_type_icon = findViewById(R.id.tv_email_for_email_type_icon);
        tv_email_icon_for_email_type = findViewById(R.id.tv_email_icon_for_email_type);
        rl_facebook = findViewById(R.id.rl_facebook);
        cb_staff = findViewById(R.id.cb_staff);
        cb_subscription = findViewById(R.id.cb_subscription);
        txt_status = findViewById(R.id.txt_status);
        tvIamAPStaff = findViewById(R.id.iftv_i_am_airport_staff);
    }

    /**
     * Writes one profile into the same views and derives mStaffStatus and mNewsSubscription. It
     * runs from onCreate and again after each successful getProfile.
     */
    private void initData(ProfileObject.DataBean data){

        // An empty email shows ll_email_not_empty, whose tap opens the email editor, and hides
        // ll_email_empty. An email that is present does the reverse.
        if (TextUtils.isEmpty(data.getEmail())){
            ll_email_empty.setVisibility(View.GONE);
            ll_email_not_empty.setVisibility(View.VISIBLE);
        }else {
            ll_email_empty.setVisibility(View.VISIBLE);
            ll_email_not_empty.setVisibility(View.GONE);
        }

        // A confirmed email turns the icons green and hides the extra indicator
        // tv_email_for_email_type_icon. An unconfirmed one greys the icons and shows the
        // indicator. The email text colour is the same in both branches.
        if (data.isEmailComfirmed()){
            tv_email_icon.setTextColor(mContext.getResources().getColor(R.color.coupon_shop_green));
            tv_email_icon_for_email_type.setTextColor(mContext.getResources().getColor(R.color.coupon_shop_green));
            tv_email_for_email_type_icon.setVisibility(View.GONE);
            tv_email_for_email_type.setTextColor(mContext.getResources().getColor(R.color.smart_parking_dark_grey));
        }else {
            tv_email_icon.setTextColor(mContext.getResources().getColor(R.color.my_profile__gray));
            tv_email_for_email_type_icon.setVisibility(View.VISIBLE);
            tv_email_icon_for_email_type.setTextColor(mContext.getResources().getColor(R.color.my_profile__gray));
            tv_email_for_email_type.setTextColor(mContext.getResources().getColor(R.color.smart_parking_dark_grey));
        }
        // Phone confirmation only recolours the two phone icons, except that an unconfirmed phone
        // also dims the phone-type number text. The confirmed branch does not set that text
        // colour.
        if (data.isPhoneComfirmed()){
            tv_phone_icon_for_phone_type.setTextColor(mContext.getResources().getColor(R.color.coupon_shop_green));
            tv_phone_icon_for_email_type.setTextColor(mContext.getResources().getColor(R.color.coupon_shop_green));
        }else {
            tv_phone_icon_for_phone_type.setTextColor(mContext.getResources().getColor(R.color.my_profile__gray));
            tv_phone_icon_for_email_type.setTextColor(mContext.getResources().getColor(R.color.my_profile__gray));
            tv_phone_for_phone_type.setTextColor(mContext.getResources().getColor(R.color.my_profile_detail_half_past_transpant));
        }

        // The email-type email text is set only when the email is non-empty.
        if (!TextUtils.isEmpty(data.getEmail())){
            tv_email_for_email_type.setText(data.getEmail());
        }



        // Both phone rows get the same text: code "44" with number "7000000" gives "+44 7000000".
        tv_phone_for_phone_type.setText("+" + data.getPhoneCodeValue() + " " + data.getMobilePhone());
        tv_phone_for_email_type.setText("+" + data.getPhoneCodeValue() + " " + data.getMobilePhone());

        tv_title.setText(data.getTitleLable());
        tv_first_name.setText(data.getFirstName());
        tv_last_name.setText(data.getLastName());
        tv_country.setText(data.getCountryLable());

        // The four branches cover each empty/non-empty combination, so the birthday text is always
        // overwritten, with a placeholder for a missing part. Month "" and year "1990" give
        // "MM/1990", "05" and "" give "05/YYYY", "05" and "1990" give "05/1990", and two empty
        // parts give an empty text.
        if (TextUtils.isEmpty(data.getBirthdayMonth()) && !TextUtils.isEmpty(data.getBirthdayYear()) ){
            tv_birthday.setText("MM/"+data.getBirthdayYear());
        }else if (TextUtils.isEmpty(data.getBirthdayYear()) && !TextUtils.isEmpty(data.getBirthdayMonth())){
            tv_birthday.setText(data.getBirthdayMonth() +"/" + "YYYY");
        }else if (!TextUtils.isEmpty(data.getBirthdayMonth()) && !TextUtils.isEmpty(data.getBirthdayYear())){
            tv_birthday.setText(data.getBirthdayMonth() + "/" + data.getBirthdayYear());
        }else if (TextUtils.isEmpty(data.getBirthdayMonth()) &&TextUtils.isEmpty(data.getBirthdayYear())){
            tv_birthday.setText("");
        }

        // Unlike tv_email_for_email_type above, this view is set even when the email is empty.
        email_type_tv_email.setText(data.getEmail());
        try {
            // The Facebook row is only ever made visible, for status "1". No branch hides it, so
            // other values leave whatever visibility it already had.
            if (TextUtils.equals("1",data.getFacebookStatus())){
                rl_facebook.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        //Airport staff pass: "0" -> no pass, "1" -> pass application status decides the state
        if (TextUtils.equals(data.isHaveAirportPass(),"0")){
            mStaffStatus = StaffStatus.NONE;
        }else if (TextUtils.equals(data.isHaveAirportPass(),"1") && TextUtils.equals(data.getPass_app_status(), "1343")){
            mStaffStatus = StaffStatus.PENDING;
        }else if (TextUtils.equals(data.isHaveAirportPass(),"1") && TextUtils.equals(data.getPass_app_status(), "1344")){
            mStaffStatus = StaffStatus.APPROVED;
        }else if (TextUtils.equals(data.isHaveAirportPass(),"1") && TextUtils.equals(data.getPass_app_status(), "1345")){

            mStaffStatus = StaffStatus.REJECTED;
        }else if (TextUtils.equals(data.isHaveAirportPass(),"1") && TextUtils.equals(data.getPass_app_status(), "1347")){
            mStaffStatus = StaffStatus.EXPIRED;
        }else if (TextUtils.equals(data.isHaveAirportPass(),"1") && TextUtils.equals(data.getPass_app_status(), "1352")){
            mStaffStatus = StaffStatus.TOBEEXPIRED;
        }else {
            // Reached for any pass value other than "0" and "1", and for "1" with a status not
            // listed above. For example, "1" with status "1344" stops at APPROVED, while "1" with
            // an empty status ends here.
            mStaffStatus = StaffStatus.NOTSTATUS;
        }

        //Newsletter subscription status    1->subscripted
        if (TextUtils.equals(data.getIsConsent(), "0")){
            // A consent value other than "0" or "1" matches neither branch and keeps the previous
            // mNewsSubscription, which is NOTSUBSCRIPTION at first.
            mNewsSubscription = NewsSubscription.NOTSUBSCRIPTION;
        }else if (TextUtils.equals(data.getIsConsent(), "1")){
            mNewsSubscription = NewsSubscription.SUBSCRIPTION;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the derived states on each resume, including the return from an edit screen.
        // Android delivers onActivityResult before onResume, so a box that a click handler ticked
        // is reset here to the last loaded state. A refresh started in onActivityResult applies
        // the states again when its response arrives.
        updateCheckBoxStatus();
    }

    /**
     * Maps the two enum states onto the staff checkbox, status label and status icon, and onto the
     * newsletter checkbox. Because the checked-change listeners are attached, each setChecked here
     * that changes a box also writes selectStaff or selectSubscription on mProfileObject.
     */
    private void updateCheckBoxStatus() {
        switch (mStaffStatus) {
            case NONE:
                txt_status.setVisibility(View.GONE);
                // Colour 0 is fully transparent, so the hidden label carries no leftover status
                // colour if it is shown later.
                txt_status.setTextColor(0);//clear color
                txt_status.setText("");

                tvIamAPStaff.setVisibility(View.GONE);
                tvIamAPStaff.setTextColor(0);//clear color
                tvIamAPStaff.setText("");

                // Only NONE shows the checkbox, and always unticked, so the member can tick it to
                // open the editor with selectStaff set.
                cb_staff.setVisibility(View.VISIBLE);
                cb_staff.setChecked(false);
                break;

            case PENDING:
                txt_status.setVisibility(View.VISIBLE);
                txt_status.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_pending));
                txt_status.setText(R.string.registration_staff_status_pending);

                tvIamAPStaff.setVisibility(View.VISIBLE);
                tvIamAPStaff.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_pending));
                tvIamAPStaff.setText(getString(R.string.icon_status_pending));

                // Each pass state replaces the checkbox with a label and an icon in that state's
                // colour.
                cb_staff.setVisibility(View.GONE);
                break;

            case APPROVED:
                txt_status.setVisibility(View.VISIBLE);
                txt_status.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_approved));
                txt_status.setText(R.string.registration_staff_status_approved);

                tvIamAPStaff.setVisibility(View.VISIBLE);
                tvIamAPStaff.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_approved));
                tvIamAPStaff.setText(getString(R.string.icon_circle_nike));

                cb_staff.setVisibility(View.GONE);
                break;

            // REJECTED shares its colour and icon with EXPIRED; only the label text differs.
            case REJECTED:
                txt_status.setVisibility(View.VISIBLE);
                txt_status.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_expired));
                txt_status.setText(R.string.registration_staff_status_rejected);

                tvIamAPStaff.setVisibility(View.VISIBLE);
                tvIamAPStaff.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_expired));
                tvIamAPStaff.setText(getString(R.string.icon_status_expired));
                cb_staff.setVisibility(View.GONE);
                break;

            case EXPIRED:
                txt_status.setVisibility(View.VISIBLE);
                txt_status.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_expired));
                txt_status.setText(R.string.registration_staff_status_expired);

                tvIamAPStaff.setVisibility(View.VISIBLE);
                tvIamAPStaff.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_expired));
                tvIamAPStaff.setText(getString(R.string.icon_status_expired));

                cb_staff.setVisibility(View.GONE);
                break;

            case TOBEEXPIRED:
                txt_status.setVisibility(View.VISIBLE);
                txt_status.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_tobeexpired));
                txt_status.setText(R.string.registration_staff_status_tobeexpired);

                tvIamAPStaff.setVisibility(View.VISIBLE);
                tvIamAPStaff.setTextColor(mContext.getResources().getColor(R.color.registration_staff_status_tobeexpired));
                tvIamAPStaff.setText(getString(R.string.icon_status_to_be_expired));

                cb_staff.setVisibility(View.GONE);
                break;
            // NOTSTATUS hides all three views but, unlike NONE, leaves their text, colour and
            // checked state as they were.
            case NOTSTATUS:
                txt_status.setVisibility(View.GONE);
                cb_staff.setVisibility(View.GONE);
                tvIamAPStaff.setVisibility(View.GONE);
                break;
        }

        switch (mNewsSubscription){
            case SUBSCRIPTION:
                // A subscribed member sees a ticked, disabled box. The row's click handler still
                // opens the editor.
                cb_subscription.setChecked(true);
                cb_subscription.setEnabled(false);
                break;

            case NOTSUBSCRIPTION:
                cb_subscription.setChecked(false);
                cb_subscription.setEnabled(true);
                break;
        }
    }

    /**
     * Each handler uses throttleFirst, which passes the first click and drops further clicks
     * within 500 ms, so a double tap does not start an edit screen twice. The profile, email and
     * phone screens get mProfileObject under "data"; the password screen gets no extras.
     */
    @SuppressLint("CheckResult")
    private void initClicker(){
        RxView.clicks(rl_airport_staff).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
            // Tapping the row toggles the box. Ticking it also opens MyProfileEditActivity with
            // PROFILE_Edit_REQ_CODE. Unticking only clears the box, and the checked-change
            // listener then clears selectStaff.
            if (cb_staff.isChecked()){
                cb_staff.setChecked(false);
            }else {
                cb_staff.setChecked(true);
                Intent intent = new Intent(mContext,MyProfileEditActivity.class);
                Bundle bundle = new Bundle();
                mProfileObject.setSelectStaff(true);
                bundle.putSerializable("data", mProfileObject);
                intent.putExtras(bundle);
                startActivityForResult(intent,MyProfileEditActivity.PROFILE_Edit_REQ_CODE);
            }
        });

        RxView.clicks(rl_subscription).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
            // When already subscribed, the row always keeps the box ticked and opens the editor
            // with selectSubscription set. Otherwise it toggles like the staff row and opens the
            // editor only when ticking.
            if (mNewsSubscription == NewsSubscription.SUBSCRIPTION) {
                cb_subscription.setChecked(true);
                Intent intent = new Intent(mContext,MyProfileEditActivity.class);
                Bundle bundle = new Bundle();
                mProfileObject.setSelectSubscription(true);
                bundle.putSerializable("data", mProfileObject);
                intent.putExtras(bundle);
                startActivityForResult(intent,MyProfileEditActivity.PROFILE_Edit_REQ_CODE);
            }else {
                if (cb_subscription.isChecked()){
                   cb_subscription.setChecked(false);
                }else {
                   cb_subscription.setChecked(true);
                    Intent intent = new Intent(mContext,MyProfileEditActivity.class);
                    Bundle bundle = new Bundle();
                    mProfileObject.setSelectSubscription(true);
                    bundle.putSerializable("data", mProfileObject);
                    intent.putExtras(bundle);
                    startActivityForResult(intent,MyProfileEditActivity.PROFILE_Edit_REQ_CODE);
                }

            }


        });

        // Checked once, at setup: the email row opens the email editor only if the email was
        // unconfirmed when the screen was created. A later refresh neither adds nor removes this
        // handler.
        if (!mProfileObject.isEmailComfirmed()){
            RxView.clicks(rl_email_for_email_type).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
                Intent intent = new Intent(mContext,EditEmailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",mProfileObject);
                intent.putExtras(bundle);
                startActivityForResult(intent,EditEmailActivity.EDITEMAIL_REQ_CODE);

            });
        }

        // Always attached. This is the block that initData shows when the email is empty.
        RxView.clicks(ll_email_not_empty).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
            Intent intent = new Intent(mContext,EditEmailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data",mProfileObject);
            intent.putExtras(bundle);
            startActivityForResult(intent,EditEmailActivity.EDITEMAIL_REQ_CODE);

        });

        // Opens the general editor without setting a selection flag here. Any flags already set on
        // mProfileObject by the checkboxes still go with it.
        RxView.clicks(tv_edit).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
            Intent intent = new Intent(mContext,MyProfileEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", mProfileObject);
            intent.putExtras(bundle);
            startActivityForResult(intent,MyProfileEditActivity.PROFILE_Edit_REQ_CODE);
        });

        // The phone rows of the email-based and phone-based layouts open the same phone editor.
        RxView.clicks(ll_phone_for_email_type).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
            Intent intent = new Intent(mContext,EditMobilePhoneActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", mProfileObject);
            intent.putExtras(bundle);
            startActivityForResult(intent,EditMobilePhoneActivity.Edit_Mobile_Phone_CODE);

        });

        RxView.clicks(ll_phone_for_phone_type).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
            Intent intent = new Intent(mContext,EditMobilePhoneActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", mProfileObject);
            intent.putExtras(bundle);
            startActivityForResult(intent,EditMobilePhoneActivity.Edit_Mobile_Phone_CODE);

        });

        // The password screen's Change_Pwd_REQ_CODE has the same value as the email screen's
        // EDITEMAIL_REQ_CODE, so both share one result branch.
        RxView.clicks(rl_pwd).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
            Intent intent = new Intent(mContext,ChangePwdActivity.class);
            startActivityForResult(intent,ChangePwdActivity.Change_Pwd_REQ_CODE);

        });
        // A second way into the same password screen, with the same request code as rl_pwd.
        RxView.clicks(ll_pwd).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
            Intent intent = new Intent(mContext,ChangePwdActivity.class);
            startActivityForResult(intent,ChangePwdActivity.Change_Pwd_REQ_CODE);

        });

        // A CompoundButton toggles itself before its click listener runs, so isChecked is already
        // the new state. Ticking opens the editor with selectStaff set; unticking does nothing
        // more here.
        RxView.clicks(cb_staff).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
            if (cb_staff.isChecked()){
                Intent intent = new Intent(mContext,MyProfileEditActivity.class);
                Bundle bundle = new Bundle();
                mProfileObject.setSelectStaff(true);
                bundle.putSerializable("data", mProfileObject);
                intent.putExtras(bundle);
                startActivityForResult(intent,MyProfileEditActivity.PROFILE_Edit_REQ_CODE);
            }
        });
        RxView.clicks(cb_subscription).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
            if (cb_subscription.isChecked()){
                Intent intent = new Intent(mContext,MyProfileEditActivity.class);
                Bundle bundle = new Bundle();
                mProfileObject.setSelectSubscription(true);
                bundle.putSerializable("data", mProfileObject);
                intent.putExtras(bundle);
                startActivityForResult(intent,MyProfileEditActivity.PROFILE_Edit_REQ_CODE);

            }
        });

        // Mirrors each box's checked state into mProfileObject's selection flags, whether the
        // change comes from a tap or from setChecked in code.
        cb_staff.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mProfileObject != null){
                mProfileObject.setSelectStaff(isChecked);
            }
        });

        cb_subscription.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mProfileObject != null){
                mProfileObject.setSelectSubscription(isChecked);
            }
        });
    }


    /**
     * Fetches the profile again with the current access token and the app language. On status code
     * 0 it replaces mProfileObject, shows it again, reapplies the checkbox states and caches it as
     * JSON. Only onActivityResult calls it.
     */
    private void getProfile(){
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        params.put("lang", LocaleManger.getSparkingLanguage(mContext));
        String BASE_URL = Environment.DOMAIN_API_MEMBER();
        String apiUrl = BASE_URL + "HkiaScheduled/profileDetail";
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<ProfileObject> call = apiInterface.GET_Profile(apiUrl,CoreData.ACCESS_TOKEN,params);
        call.enqueue(new retrofit2.Callback<ProfileObject>() {
            @Override
            public void onResponse(Call<ProfileObject> call, Response<ProfileObject> response) {

                // Returns before touching dialogs or views if the activity is closing.
                if (isFinishing())
                    return;
                closeLoadingDialog();

                if (response == null)
                    return;

                // Retrofit gives a null body for a non-2xx response, which falls through to the
                // generic connection message at the end.
                if (response.body() != null && response.body().getStatus().getCode() == 0) {
                    mProfileObject = response.body().getData();
                    initData(mProfileObject);
                    updateCheckBoxStatus();
                    Gson gson = new Gson();
                    // The TypeToken fixes the serialized type as ProfileObject.DataBean. The
                    // resulting JSON string is what setMyProfileDetails stores.
                    Type type = new com.google.gson.reflect.TypeToken<ProfileObject.DataBean>() {}.getType();
                    String jsonStr = gson.toJson(mProfileObject, type);
                    SharedPreferencesUtils.setMyProfileDetails(mContext,jsonStr);

                }else if (response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                    // An expired token goes to handlerAccessTokenExpire with the login time-out
                    // message instead of a plain dialog.
                    handlerAccessTokenExpire(MyProfileDetailsActivity.this, getResources().getString(R.string.registration_login_time_out), true);

                } else if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                    // Shows the server's own message when there is one; otherwise the generic
                    // connection message below.
                    showCenterNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok), true, null);
                } else {
                    showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                }
            }

            @Override
            public void onFailure(Call<ProfileObject> call, Throwable t) {
                // Network and conversion failures always end in the generic connection message.
                if (isFinishing())
                    return;
                closeLoadingDialog();
                showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
            }
        });

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code refreshes only for the result codes listed with it. Any other result,
        // such as a cancelled edit, leaves the shown data as it was, and onResume then resets the
        // checkboxes.
        if (requestCode == MyProfileEditActivity.PROFILE_Edit_REQ_CODE) {
            if (resultCode == 13056) {
             getProfile();
            }
        }else if (requestCode == EditEmailActivity.EDITEMAIL_REQ_CODE) {
            // For the email editor, either of two result codes starts a refresh.
            if (resultCode == 30464 || resultCode == 21760) {
                getProfile();
            }
        }else if (requestCode == ChangePwdActivity.Change_Pwd_REQ_CODE){
            if (resultCode == 21760){
                getProfile();
            }
        }else if (requestCode == EditMobilePhoneActivity.Edit_Mobile_Phone_CODE){
            if (resultCode == 26112){
                getProfile();
            }
        }
    }
}
