/*
 * Builds and runs the settings screen: language choice, home-page mode, two push-notice switches,
 * a road-condition notice choice, an accessibility switch, and rows that open terms, privacy,
 * contact, membership and baggage documents. onCreateView calls setView, which binds the views,
 * maps the stored language code to a row index and a map SDK language id, sends the language tag
 * to the server and re-sends any enabled notice registrations. setContent then paints the stored
 * state and attaches the listeners. For notices the stored preferences hold the confirmed state: a
 * switch change sends a register or deregister request, and the flag is written only when the
 * server answers "1". On any other outcome the callbacks flip the switch back, setting an ignore
 * flag first so the listener does not treat that flip as a user toggle.
 */
package com.dordetia.myflight.Setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.dordetia.myflight.Base.HKIAApplication;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.Member.PolicyWebView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetTagLangObject;
import com.dordetia.myflight.Utils.object.PushRoadConditionSettingObject;
import com.dordetia.myflight.Utils.object.PushSettingObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for the settings tab; it is also the click listener for the usage-tips row, which
 * onClick dispatches by view id.
 */
public class SettingFragment extends _AbstractFragment implements View.OnClickListener {
    View rootView;

    /**
     * Set from getActivity in onCreateView before setView runs; later code casts it to
     * MainActivity for loading dialogs and API access, and passes it to preference reads.
     */
    Context activityContext;
    CustomTextView versionTV;
    /**
     * Language rows; the lists built in setView hold them in the order en, tc, sc, kr, jp, so a
     * row's list position equals currentLangIndex.
     */
    RelativeLayout engLayout,tcLayout,scLayout,jpLayout,krLayout;
    /**
     * Home-page mode rows; setMode highlights one of them from the stored mode value.
     */
    RelativeLayout personalizeLayout, classicLayout;
    RelativeLayout usageTipLayout;
    RelativeLayout termLayout;
    RelativeLayout privacyLayout;
    RelativeLayout accessiblitylayout;
    RelativeLayout contactlayout;
    RelativeLayout memberTerms;
    RelativeLayout memberPolicy;
    RelativeLayout memberPersonal;

    RelativeLayout rl_terms_baggage;
    RelativeLayout rl_baggage_terms;
    RelativeLayout rl_baggage_pics;

    /**
     * Labels and check icons for the language rows; setUpLanguageUI recolours the labels and shows
     * or hides the icons by index.
     */
    CustomTextView engTextView,tcTextView,scTextView,krTextView,jpTextView;
    CustomTextView personalizeTextView,classicTextView;
    CustomTextView receiveLatestNoticeTextView;
    CustomTextView receiveNoticeTextView;
    IconFontTextView engImageView,tcImageView,scImageView,krImageView,jpImageView;
    IconFontTextView personalizeImageView,classicImageView;
    /**
     * Airport-notice, latest-flight-notice and accessibility switches; the first two are reverted
     * by server callbacks, the last is driven only by local storage.
     */
    SwitchCompat receiveNoticeSc;
    SwitchCompat receiveLatestNoticeSc;
    SwitchCompat disabilitySc;

    /**
     * One-shot guard for receiveNoticeSc: when true, the next onCheckedChanged call only resets it
     * to false, so a switch flip made by a server callback sends no new request.
     */
    Boolean ignoreNoticeSwitch = false;
    /**
     * Same one-shot guard for receiveLatestNoticeSc, set by RegLatestNotice and UnRegLatestNotice
     * before they revert the switch.
     */
    Boolean ignoreLatestNoticeSwitch = false;
    /**
     * Three parallel lists filled in setView in the same order; setUpLanguageUI loops over the
     * size of this one and indexes the other two with the same i, so all three need equal length
     * and matching order.
     */
    ArrayList<RelativeLayout> lugunageLayoutList;
    ArrayList<IconFontTextView> languageImageList;
    ArrayList<CustomTextView> languageTextList;

    /**
     * Road-condition option labels and check icons; a non-empty icon text marks the selected
     * option, and the click handlers in setView read it to skip a tap on the option already
     * chosen.
     */
    CustomTextView tvReceiveFlight;
    CustomTextView tvReceiveAll;
    IconFontTextView iftvReiceiveFlight;
    IconFontTextView iftvReiceiveAll;





    /**
     * Language code read from LocaleManger in setView and compared against "tc", "sc", "kr" and
     * "jp".
     */
    String currentLang;

    /**
     * Row index of the current language: 0 en, 1 tc, 2 sc, 3 kr, 4 jp. The document rows in
     * setContent also use it to pick the localized file, URL or content constant.
     */
    int currentLangIndex = 0;

    /**
     * Bottom bar index reported to the base fragment for this screen; the value is fixed at 3.
     */
    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }
    /**
     * Top bar type for this screen, taken from CoreData.
     */
    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_SETTING;
    }


    /**
     * activityContext must be set before setView, which reads preferences and calls the map SDK
     * with it, and setView must finish before setContent, which uses the views and the
     * currentLangIndex it fills.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        activityContext = getActivity();
        setView(view);
        setContent();
        // Records one analytics event each time the view is created.
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING);
        return view;
    }


    /**
     * The Disposables returned by the two RxView subscribe calls at the end are not kept; the
     * annotation silences the lint check on that.
     */
    @SuppressLint("CheckResult")
    public void setView(View rootView){
        engLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_en);
        tcLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_tc);
        scLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_sc);
        krLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_kr);
        jpLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_jp);

        engTextView = (CustomTextView) rootView.findViewById(R.id.tv_fragment_setting_en);
        tcTextView = (CustomTextView) rootView.findViewById(R.id.tv_fragment_setting_tc);
        scTextView = (CustomTextView) rootView.findViewById(R.id.tv_fragment_setting_sc);
        krTextView = (CustomTextView) rootView.findViewById(R.id.tv_fragment_setting_kr);
        jpTextView = (CustomTextView) rootView.findViewById(R.id.tv_fragment_setting_jp);

        engImageView = (IconFontTextView) rootView.findViewById(R.id.iv_fragment_setting_en);
        tcImageView = (IconFontTextView) rootView.findViewById(R.id.iv_fragment_setting_tc);
        scImageView = (IconFontTextView) rootView.findViewById(R.id.iv_fragment_setting_sc);
        krImageView = (IconFontTextView) rootView.findViewById(R.id.iv_fragment_setting_kr);
        jpImageView = (IconFontTextView) rootView.findViewById(R.id.iv_fragment_setting_jp);

        personalizeLayout =(RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_personalize);
        classicLayout =(RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_classic);
        personalizeTextView =(CustomTextView) rootView.findViewById(R.id.tv_fragment_setting_personalize);
        classicTextView =(CustomTextView) rootView.findViewById(R.id.tv_fragment_setting_classic);
        personalizeImageView =(IconFontTextView) rootView.findViewById(R.id.iv_fragment_setting_personalize);
        classicImageView =(IconFontTextView) rootView.findViewById(R.id.iv_fragment_setting_classic);

        versionTV = (CustomTextView) rootView.findViewById(R.id.tv_version);
        // The version label is the localized prefix string followed directly by the app version
        // name, with no separator added here.
        versionTV.setText(getResources().getString(R.string.setting_version)+CoreData.getAppVersionName(activityContext));

        // Insertion order must match currentLangIndex: en 0, tc 1, sc 2, kr 3, jp 4.
        lugunageLayoutList = new ArrayList<>();
        lugunageLayoutList.add(engLayout);
        lugunageLayoutList.add(tcLayout);
        lugunageLayoutList.add(scLayout);
        lugunageLayoutList.add(krLayout);
        lugunageLayoutList.add(jpLayout);

        languageTextList = new ArrayList<>();
        languageTextList.add(engTextView);
        languageTextList.add(tcTextView);
        languageTextList.add(scTextView);
        languageTextList.add(krTextView);
        languageTextList.add(jpTextView);

        languageImageList = new ArrayList<>();
        languageImageList.add(engImageView);
        languageImageList.add(tcImageView);
        languageImageList.add(scImageView);
        languageImageList.add(krImageView);
        languageImageList.add(jpImageView);

        // Switch views and their state labels; setContent sets a label to the "on" text and green
        // colour only when the stored flag is true.
        receiveNoticeSc = (SwitchCompat) rootView.findViewById(R.id.sc_fragment_setting_airport_push);
        receiveLatestNoticeSc = (SwitchCompat)rootView.findViewById(R.id.sc_fragment_setting_latest_push);
        receiveNoticeTextView = (CustomTextView)rootView.findViewById(R.id.tv_fragment_setting_airport_push);
        receiveLatestNoticeTextView = (CustomTextView)rootView.findViewById(R.id.tv_fragment_setting_latest_push);

        disabilitySc = (SwitchCompat) rootView.findViewById(R.id.sc_fragment_setting_disability_use);

        usageTipLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_usage_tips);
        termLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_usage_term);
        privacyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_usage_private_policy);
        accessiblitylayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_usage_access);
        contactlayout = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_setting_usage_contact);

        memberTerms = (RelativeLayout) rootView.findViewById(R.id.rl_member_terms);
        memberPolicy = (RelativeLayout) rootView.findViewById(R.id.rl_member_policy);
        memberPersonal = (RelativeLayout) rootView.findViewById(R.id.rl_member_personal);

        rl_terms_baggage = rootView.findViewById(R.id.rl_terms_baggage);
        rl_baggage_terms = rootView.findViewById(R.id.rl_baggage_terms);
        rl_baggage_pics = rootView.findViewById(R.id.rl_baggage_pics);
        tvReceiveFlight = rootView.findViewById(R.id.tv_road_condition_note);
        iftvReiceiveFlight = rootView.findViewById(R.id.iv_fragment_receive_flight);
        iftvReiceiveAll = rootView.findViewById(R.id.iv_fragment_receive_all);
        tvReceiveAll = rootView.findViewById(R.id.tv_road_condition_track_introduction);

        // Only this row routes through the fragment's own onClick; each other row gets its
        // listener in setContent.
        usageTipLayout.setOnClickListener(this);

        // Read once per view build; a language change finishes this activity and restarts
        // MainActivity, so the value does not go stale within one screen.
        currentLang = LocaleManger.getCurrentLanguage(getActivity(), 0);
        // map SDK language ids: en:1 tc:2 sc:3 kr:5 jp:4
        int langID;
        // Example: stored code "kr" sets currentLangIndex 3 and map id 5; "jp" sets 4 and 4. A
        // code matched by none of these tests, including "en", falls to the else branch.
        if(currentLang.equals("tc")){
            currentLangIndex = 1;
            langID = 2;
        }else if(currentLang.equals("sc")){
            currentLangIndex = 2;
            langID = 3;
        }else if(currentLang.equals("kr")){
            currentLangIndex = 3;
            langID = 5;
        }else if(currentLang.equals("jp")){
            currentLangIndex = 4;
            langID = 4;
        }else{
            // Fallback for every unmatched code: English row 0 and map id 1.
            currentLangIndex = 0;
            langID = 1;
        }

        /**MapSDK related**/
        PMPMapSDK.setLangID(langID,
                "0",
                StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(activityContext)) ?
                        SharedPreferencesUtils.getBaiduUser(getActivity()) :
                        SharedPreferencesUtils.getFcmToken(activityContext),
                "Android",
                CoreData.INSTALLATION_ID,
                CoreData.ACCESS_MagentoId);
        /**MapSDK End**/

        setTagLang();
        // Each notice registration is sent when the view is built only if its stored flag is on.
        // Retrofit delivers the results on the main thread after onCreateView returns,
        // so the switch listeners from setContent are already attached when a result handler flips
        // a switch.
        if(SharedPreferencesUtils.getAllowReceiveAirportPush(getActivity())) RegAirportNotice(getActivity());
        // The map SDK notification flag is not changed here; setContent sets it from the stored
        // latest-flight value.
        if(SharedPreferencesUtils.getAllowReceiveLatestPush(getActivity())) RegLatestNotice(getActivity());

        // refresh road condition push setting ui
        int result = SharedPreferencesUtils.getAllowReceiveRoadConditionPush(activityContext)? 0 : 1;
        // A stored flag of true means flight-tracking notices only, so true gives option 0 and
        // false gives option 1; the screen starts from storage, not from the server.
        setRoadConditionUI(result);
        RelativeLayout when =  rootView.findViewById(R.id.rl_road_condition_receict_when_flight_track);
        RelativeLayout all =  rootView.findViewById(R.id.rl_road_condition_receict_all);
        // throttleFirst passes the first tap and drops further taps for 500 ms, so a double tap
        // sends one request. A non-empty check icon means option 0 is already selected, so the tap
        // is ignored and nothing is sent.
        RxView.clicks(when).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
            if (!TextUtils.isEmpty(iftvReiceiveFlight.getText().toString())) return;

            // receive only flight tracking related push: 0
            RegOrUnRegRoadCondition(0);
        });
        // Same rule for the "all" option; the options change only after RegOrUnRegRoadCondition
        // gets a "1" answer, so a failed request leaves the old selection visible.
        RxView.clicks(all).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(click -> {
            if (!TextUtils.isEmpty(iftvReiceiveAll.getText().toString())) return;

            // receive all push need to set result as 1
            RegOrUnRegRoadCondition(1);
        });
    }

    /**
     * Paints the language rows from one index: the matching row gets the blue label, a visible
     * check icon and the "selected" accessibility description; each other row gets grey, an
     * invisible icon and an empty description. Example: index 2 highlights the sc row and greys
     * en, tc, kr and jp. An index outside 0 to 4 leaves all rows grey.
     */
    public void setUpLanguageUI(int index){
        for(int i = 0; i < lugunageLayoutList.size(); i++){
            if(i == index) {
                languageTextList.get(i).setTextColor(getActivity().getResources().getColor(R.color.bottom_menu_blue));
                languageImageList.get(i).setVisibility(View.VISIBLE);
                languageImageList.get(i).setCustomContentDescription(mContext.getResources().getString(R.string.accessibility_selected));
            }else{
                languageTextList.get(i).setTextColor(getActivity().getResources().getColor(R.color.bottom_menu_grey));
                languageImageList.get(i).setVisibility(View.INVISIBLE);
                languageImageList.get(i).setCustomContentDescription("");
            }
        }
    }

    /**
     * 设置 road condition ui
     * @param index 0 : 接收 航班跟踪有关的通知
     *              1 : 接收 所有路况信息的通知
     */
    public void setRoadConditionUI(int index) {
        // The check glyph is placed only in the option equal to index, so for 0 the flight option
        // shows it and the all option's icon text becomes empty; that emptiness is what lets the
        // all option's click handler proceed.
        tvReceiveFlight.setTextColor(index == 0 ? mContext.getResources().getColor(R.color.bottom_menu_blue) : mContext.getResources().getColor(R.color.bottom_menu_grey));
        iftvReiceiveFlight.setText(index == 0 ? mContext.getResources().getText(R.string.icon_circle_nike) : "");
        tvReceiveAll.setTextColor(index == 1 ? mContext.getResources().getColor(R.color.bottom_menu_blue) : mContext.getResources().getColor(R.color.bottom_menu_grey));
        iftvReiceiveAll.setText(index == 1 ? mContext.getResources().getText(R.string.icon_circle_nike) : "");
        // The accessibility description follows the same choice, so screen readers announce
        // "selected" on the option that shows the check.
        if(index == 0){
            iftvReiceiveFlight.setCustomContentDescription(mContext.getResources().getString(R.string.accessibility_selected));
            iftvReiceiveAll.setCustomContentDescription("");
        }else{
            iftvReiceiveAll.setCustomContentDescription(mContext.getResources().getString(R.string.accessibility_selected));
            iftvReiceiveFlight.setCustomContentDescription("");
        }
    }

    /**
     * Highlights the personalize row when the stored home-page mode equals
     * CoreData.mode_personalize; any other stored value highlights the classic row. Only the
     * chosen row's label, icon and description are set here.
     */
    public void setMode(){
        if(SharedPreferencesUtils.getHomePageModeStatus(getActivity()).equals(CoreData.mode_personalize)) {
            personalizeTextView.setTextColor(getActivity().getResources().getColor(R.color.bottom_menu_blue));
            personalizeImageView.setVisibility(View.VISIBLE);
            personalizeImageView.setCustomContentDescription(mContext.getResources().getString(R.string.accessibility_selected));
            classicImageView.setCustomContentDescription("");
        }else{
            classicTextView.setTextColor(getActivity().getResources().getColor(R.color.bottom_menu_blue));
            classicImageView.setVisibility(View.VISIBLE);
            classicImageView.setCustomContentDescription(mContext.getResources().getString(R.string.accessibility_selected));
            personalizeImageView.setCustomContentDescription("");
        }
    }



    /**
     * Reads an asset text file and returns its lines joined into one string. A missing file or any
     * read error prints the stack trace and returns an empty string, so callers pass "" on to the
     * web view rather than failing. The reader is closed by try-with-resources.
     */
    public String getFromAssets(String filename){
        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader( getResources().getAssets().open(filename) ))) {
            String line="";
            String Result="";
            // readLine strips each line terminator and += appends the next line directly, so "a"
            // and "b" on two lines become "ab".
            while((line = bufReader.readLine()) != null)
                Result += line;
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Paints the stored state first and attaches listeners afterwards; because the switches are
     * set before their listeners exist, these initial setChecked calls send no requests and log no
     * events.
     */
    public void setContent(){

        setUpLanguageUI(currentLangIndex);
        setMode();
        // Only the on state is painted here; when the stored flag is false the switch and label
        // keep what the layout defines.
        if(SharedPreferencesUtils.getAllowReceiveAirportPush(getActivity())){
            receiveNoticeSc.setChecked(true);
            receiveNoticeTextView.setText(getActivity().getResources().getString(R.string.on));
            receiveNoticeTextView.setTextColor(getActivity().getResources().getColor(R.color.home_menu_setting_item_switch_green));

        }
        // The map SDK notification flag is set in both branches, so it mirrors the stored
        // latest-flight flag on each screen build.
        if(SharedPreferencesUtils.getAllowReceiveLatestPush(getActivity())){
            receiveLatestNoticeSc.setChecked(true);
            PMPMapSDK.setEnableNotification(true);
            receiveLatestNoticeTextView.setText(getActivity().getResources().getString(R.string.on));
            receiveLatestNoticeTextView.setTextColor(getActivity().getResources().getColor(R.color.home_menu_setting_item_switch_green));
        }else{
            PMPMapSDK.setEnableNotification(false);
        }



        // The accessibility switch reflects the stored setting, set before its listener below so
        // no event is logged at startup.
        if(SharedPreferencesUtils.getSettingDisability(activityContext)){
            disabilitySc.setChecked(true);
        }else{
            disabilitySc.setChecked(false);
        }

        // Accessibility changes stay local: an analytics event, the map SDK disability flag and
        // the stored setting, with no server call and no revert path.
        disabilitySc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked == true){
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_ELEVATOR_ON);
                }else{
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_ELEVATOR_OFF);
                }
                PMPMapSDK.setIsDisability(isChecked);
                SharedPreferencesUtils.setSettingDisability(activityContext,isChecked);
            }
        });

        // Chooses register or deregister from the stored flag, not from isChecked. Example: stored
        // false, the user turns the switch on and RegAirportNotice runs; if the server rejects it,
        // the callback sets ignoreNoticeSwitch true and unchecks the switch, and this listener
        // then only clears the guard.
        receiveNoticeSc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(ignoreNoticeSwitch){
                    ignoreNoticeSwitch = false;
                }else {
                    if(isChecked){
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_NOTIF_1_ON);
                    }else{
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_NOTIF_1_OFF);
                    }

                    // The stored flag changes only on a server "1" answer, so it tells whether the
                    // server currently holds the registration.
                    if(!SharedPreferencesUtils.getAllowReceiveAirportPush(getActivity())){
                        RegAirportNotice(getActivity());
                    }else{
                        UnRegAirportNotice(getActivity());
                    }
                }
            }
        });

        // Same pattern as the airport switch, guarded by ignoreLatestNoticeSwitch and choosing
        // register or deregister from the stored latest-flight flag.
        receiveLatestNoticeSc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(ignoreLatestNoticeSwitch){
                    ignoreLatestNoticeSwitch = false;
                }else {
                    if(isChecked){
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_NOTIF_2_ON);
                    }else{
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_NOTIF_2_OFF);
                    }

                    if(!SharedPreferencesUtils.getAllowReceiveLatestPush(getActivity())){
                        RegLatestNotice(getActivity());
                    }else{
                        UnRegLatestNotice(getActivity());
                    }
                }
            }
        });

        // Each language row passes its analytics key and Locale; updateLanguageSetting returns
        // early when that locale is already active and otherwise restarts the app UI.
        engLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLanguageSetting(FlurryHelper.FLURRY_SETTING_LANG_EN, Locale.ENGLISH, 1);

            }
        });

        tcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLanguageSetting(FlurryHelper.FLURRY_SETTING_LANG_TC, Locale.TRADITIONAL_CHINESE, 2 );
            }
        });
        scLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLanguageSetting(FlurryHelper.FLURRY_SETTING_LANG_SC, Locale.SIMPLIFIED_CHINESE, 3 );
            }
        });
        krLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLanguageSetting(FlurryHelper.FLURRY_SETTING_LANG_KR, Locale.KOREA, 5 );
            }
        });
        jpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLanguageSetting(FlurryHelper.FLURRY_SETTING_LANG_JP, Locale.JAPAN, 4 );
            }
        });

        // Tapping the mode already active logs the event and returns without writing or
        // refreshing; otherwise the new mode is stored before refreshFragment is called.
        personalizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_PERSONAL_MODE);
                if(SharedPreferencesUtils.getHomePageModeStatus(getActivity()).equals(CoreData.mode_personalize)){
                    return;
                }
                SharedPreferencesUtils.setHomePageModeStatus(getActivity(),CoreData.mode_personalize);
                refreshFragment();
            }
        });

        // Mirror of the personalize row for CoreData.mode_classic.
        classicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_CLASSIC_MODE);
                if(SharedPreferencesUtils.getHomePageModeStatus(getActivity()).equals(CoreData.mode_classic)){
                    return;
                }else {
                    SharedPreferencesUtils.setHomePageModeStatus(getActivity(),CoreData.mode_classic);
                    refreshFragment();
                }
            }
        });

        // Terms are shown as inline HTML read from a per-language asset file; the file is read on
        // the main thread when the row is tapped.
        termLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_TERM_COND);
                FullWebviewFragment fullWebviewFragment = new FullWebviewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("wbTerm","wbTerm");
                bundle.putString(CoreData.FULL_WB_TYPE,CoreData.FULL_WB_TYPE_HTML);
                // Index 1 tc, 2 sc, 3 kr and 4 jp pick their files; index 0 or any other value
                // falls to the English file. Example: index 3 loads hk_tnc_kr.html.
                if(currentLangIndex == 1){
                    bundle.putString(CoreData.FULL_WB_CONTENT,getFromAssets("hk_tnc_tc.html"));
                }else if(currentLangIndex == 2){
                    bundle.putString(CoreData.FULL_WB_CONTENT,getFromAssets("hk_tnc_sc.html"));
                }else if(currentLangIndex == 3){
                    bundle.putString(CoreData.FULL_WB_CONTENT,getFromAssets("hk_tnc_kr.html"));
                }else if(currentLangIndex == 4){
                    bundle.putString(CoreData.FULL_WB_CONTENT,getFromAssets("hk_tnc_jp.html"));
                }else{
                    bundle.putString(CoreData.FULL_WB_CONTENT,getFromAssets("hk_tnc_en.html"));
                }
                bundle.putInt(CoreData.FULL_WB_TITLE,CoreData.TOPBAR_SETTING_DETAIL_TNC);
                fullWebviewFragment.setArguments(bundle);
                addFragment(fullWebviewFragment);
            }
        });

        // Privacy opens by URL type, built as the flight API domain plus a per-language path
        // constant from CoreData, chosen by the same index rules as the terms row.
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_PRIVACY);
                FullWebviewFragment fullWebviewFragment = new FullWebviewFragment();
                Bundle bundle = new Bundle();

                bundle.putString(CoreData.FULL_WB_TYPE,CoreData.FULL_WB_TYPE_URL);
                if(currentLangIndex == 1){
                    bundle.putString(CoreData.FULL_WB_CONTENT, Environment.DOMAIN_API_FLIGHT() + CoreData.FULL_WB_PRI_TCH);

                }else if(currentLangIndex == 2){
                    bundle.putString(CoreData.FULL_WB_CONTENT,Environment.DOMAIN_API_FLIGHT()+CoreData.FULL_WB_PRI_SCH);
                }else if(currentLangIndex == 3){
                    bundle.putString(CoreData.FULL_WB_CONTENT,Environment.DOMAIN_API_FLIGHT()+CoreData.FULL_WB_PRI_KR);
                }else if(currentLangIndex == 4){
                    bundle.putString(CoreData.FULL_WB_CONTENT,Environment.DOMAIN_API_FLIGHT()+CoreData.FULL_WB_PRI_JP);
                }else{
                    bundle.putString(CoreData.FULL_WB_CONTENT,Environment.DOMAIN_API_FLIGHT()+CoreData.FULL_WB_PRI_ENG);
                }
                bundle.putInt(CoreData.FULL_WB_TITLE,CoreData.TOPBAR_SETTING_DETAIL_PRI);
                fullWebviewFragment.setArguments(bundle);
                addFragment(fullWebviewFragment);
            }
        });

        // Accessibility content is a CoreData constant passed with the HTML type, chosen by the
        // same index rules.
        accessiblitylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_ACCESSIBILITY);
                FullWebviewFragment fullWebviewFragment = new FullWebviewFragment();
                Bundle bundle = new Bundle();
                bundle.putString(CoreData.FULL_WB_TYPE,CoreData.FULL_WB_TYPE_HTML);
                if(currentLangIndex == 1){
                    bundle.putString(CoreData.FULL_WB_CONTENT,CoreData.FULL_WB_ACC_TCH);
                }else if(currentLangIndex == 2){
                    bundle.putString(CoreData.FULL_WB_CONTENT,CoreData.FULL_WB_ACC_SCH);
                }else if(currentLangIndex == 3){
                    bundle.putString(CoreData.FULL_WB_CONTENT,CoreData.FULL_WB_ACC_KR);
                }else if(currentLangIndex == 4){
                    bundle.putString(CoreData.FULL_WB_CONTENT,CoreData.FULL_WB_ACC_JP);
                }else{
                    bundle.putString(CoreData.FULL_WB_CONTENT,CoreData.FULL_WB_ACC_ENG);
                }
                bundle.putInt(CoreData.FULL_WB_TITLE,CoreData.TOPBAR_SETTING_DETAIL_ACC);
                fullWebviewFragment.setArguments(bundle);
                addFragment(fullWebviewFragment);
            }
        });

        // Contact row with the same index-to-content mapping and the contact-us title.
        contactlayout.setOnClickListener(view -> {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_CONTACT);
            FullWebviewFragment fullWebviewFragment = new FullWebviewFragment();
            Bundle bundle = new Bundle();
            bundle.putString(CoreData.FULL_WB_TYPE,CoreData.FULL_WB_TYPE_HTML);
            if(currentLangIndex == 1){
                bundle.putString(CoreData.FULL_WB_CONTENT,CoreData.FULL_WB_ABT_TCH);
            }else if(currentLangIndex == 2){
                bundle.putString(CoreData.FULL_WB_CONTENT,CoreData.FULL_WB_ABT_SCH);
            }else if(currentLangIndex == 3){
                bundle.putString(CoreData.FULL_WB_CONTENT,CoreData.FULL_WB_ABT_KR);
            }else if(currentLangIndex == 4) {
                bundle.putString(CoreData.FULL_WB_CONTENT,CoreData.FULL_WB_ABT_JP);
            }else{
                bundle.putString(CoreData.FULL_WB_CONTENT,CoreData.FULL_WB_ABT_ENG);
            }
            bundle.putInt(CoreData.FULL_WB_TITLE,CoreData.TOPBAR_SETTING_DETAIL_CON_US);
            fullWebviewFragment.setArguments(bundle);
            addFragment(fullWebviewFragment);
        });

        // The three membership rows open PolicyWebView as an activity, not as a fragment inside
        // MainActivity.
        memberTerms.setOnClickListener(view -> {
            toMemberTerms();
        });

        memberPolicy.setOnClickListener(view -> {
            toMemberPrivacy();
        });

        memberPersonal.setOnClickListener(view -> {
            toMemberPics();
        });
        // Opens SettingBaggageTermsFragment through the host MainActivity.
        rl_terms_baggage.setOnClickListener(view -> {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_TERM_COND);
            ((MainActivity) getActivity()).addFragment(new SettingBaggageTermsFragment());

        });

        rl_baggage_terms.setOnClickListener(view -> {
            String url = "file:///android_asset/baggage_service_" + LocaleManger.getCurrentLanguage(mContext, 0) + ".html";
            CustomWebViewFragment bbWebviewFragment = new CustomWebViewFragment();
            Bundle bbBundle = new Bundle();
            bbBundle.putString("wb_url", url);
            bbBundle.putBoolean("goneBtn",true);
            bbWebviewFragment.setArguments(bbBundle);
            // The fragment may be detached by the time of the tap, so the fragment is pushed only
            // while an activity is attached.
            if(getActivity() != null) {
                ((MainActivity) getActivity()).addFragment(bbWebviewFragment);
            }

        });

        // Same as the row above, with the baggage_plcs_ asset prefix.
        rl_baggage_pics.setOnClickListener(view -> {
            String url = "file:///android_asset/baggage_plcs_" + LocaleManger.getCurrentLanguage(mContext, 0) + ".html";
            CustomWebViewFragment bbWebviewFragment = new CustomWebViewFragment();
            Bundle bbBundle = new Bundle();
            bbBundle.putString("wb_url", url);
            bbBundle.putBoolean("goneBtn",true);
            bbWebviewFragment.setArguments(bbBundle);
            if(getActivity() != null) {
                ((MainActivity) getActivity()).addFragment(bbWebviewFragment);
            }
        });
    }


    /**
     * Each membership page URL is the flight API domain, a fixed membership path, and the language
     * code plus .html; for code "sc" the terms page is tnc_sc.html under that path. The title is a
     * localized string resource.
     */
    private void toMemberTerms() {
        Intent intent = new Intent().setClass(mContext, PolicyWebView.class);
        intent.putExtra(CoreData.FULL_WB_CONTENT, Environment.DOMAIN_API_FLIGHT() + "hkiasvr/membership/tnc_" + LocaleManger.getCurrentLanguage(mContext, 0) + ".html");
        intent.putExtra(CoreData.FULL_WB_TITLE, getString(R.string.setting_term_conditions));
        startActivity(intent);
    }
    private void toMemberPrivacy() {
        Intent intent = new Intent().setClass(mContext, PolicyWebView.class);
        intent.putExtra(CoreData.FULL_WB_CONTENT, Environment.DOMAIN_API_FLIGHT() + "hkiasvr/membership/privacy_policy_" + LocaleManger.getCurrentLanguage(mContext, 0) + ".html");
        intent.putExtra(CoreData.FULL_WB_TITLE, getString(R.string.registration_terms_privacy_four));
        startActivity(intent);
    }

    private void toMemberPics() {
        Intent intent = new Intent().setClass(mContext, PolicyWebView.class);
        intent.putExtra(CoreData.FULL_WB_CONTENT, Environment.DOMAIN_API_FLIGHT() + "hkiasvr/membership/pics_" + LocaleManger.getCurrentLanguage(mContext, 0) + ".html");
        intent.putExtra(CoreData.FULL_WB_TITLE, getString(R.string.registration_pics_two));
        startActivity(intent);
    }

    /**
     * Logs the choice and clears stored title data before the same-language check, so both happen
     * even when nothing else changes. For a new language it stores the locale string, applies it,
     * tells the bookmark widget to refresh, restarts MainActivity in a fresh task and finishes
     * this activity.
     */
    private void updateLanguageSetting(String flurryKey, Locale local, int seletIndex) {
        FlurryHelper.logFlurryEventWithNoPara(flurryKey);
        SharedPreferencesUtils.setTitleData(mContext, "");
        if (LocaleManger.checkIsSameLanguage(getActivity(), local)) return;
        LogUtils.debug("语言","Setting-updateLanguageSetting-l:"+local.getLanguage());
        LogUtils.debug("语言","Setting-updateLanguageSetting-c:"+local.getCountry());
        LogUtils.debug("语言","Setting-updateLanguageSetting-l.toString:"+local.toString());
        // Locale.toString gives the stored form, for example "zh_TW" for
        // Locale.TRADITIONAL_CHINESE, "ko_KR" for Locale.KOREA and "en" for Locale.ENGLISH.
        SharedPreferencesUtils.setCurrentLanguage(activityContext, local.toString());
        LocaleManger.updateLanguageByCurrentLanguage(activityContext.getApplicationContext());

        //lanuguage setting needs update widget contents
        Intent intent1 = new Intent();
        // The broadcast carries the widget's language-changed action and is limited to this app's
        // package by setPackage.
        intent1.setAction("com.dordetia.myflight.widget.TrackMyBookMarkWidget.CHANGED_LANG");
        intent1.setPackage(getActivity().getPackageName());
        getActivity().sendBroadcast(intent1);

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra(CoreData.INTENT_FROM,CoreData.MYFLIGHT_SETTING_LANGUAGE);
        // NEW_TASK together with CLEAR_TASK removes the existing task's activities and starts
        // MainActivity as its new root, so every screen is created again in the new language; the
        // extra tells MainActivity the start came from this setting.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // The current activity is ended as well.
        getActivity().finish();
    }

    /* Set App Language on server */
    private void setTagLang() {
        // Sends the current language tag to the CMS baggage endpoint. The loading dialog is shown
        // and closed inside try blocks because activityContext is cast to MainActivity, and a
        // failure only closes the dialog.
        try {
            ((MainActivity)activityContext).showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = Environment.DOMAIN_API_CMS() + "api/baggage/SetTagLang";
        // Form values: the stored push user token with a fixed token_type, the current language
        // code and the installation id.
        Map<String,String> values = new HashMap<>();
        values.put("token", SharedPreferencesUtils.getBaiduUser(activityContext));
        values.put("token_type", "baidu");
        values.put("lang", LocaleManger.getCurrentLanguage(getActivity(), 0));
        values.put("new_device_id", CoreData.INSTALLATION_ID);
        // The call is queued asynchronously; onCreateView does not wait for it.
        ApiClient.getClient().create(ApiInterface.class).BAGGAGE_SET_LANG(url, values).enqueue(new Callback<BaggageSetTagLangObject>() {
            @Override
            public void onResponse(Call<BaggageSetTagLangObject> call, Response<BaggageSetTagLangObject> response) {
                try {
                    ((MainActivity)activityContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // response.body() is null for a non-success HTTP status, in which case nothing
                // else happens.
                BaggageSetTagLangObject baggageSetTagLangObject = null;
                try{
                    baggageSetTagLangObject = response.body();
                } catch (Exception e){
                    e.printStackTrace();
                }

                if(baggageSetTagLangObject != null){
                    baggageSetTagLangObject.getResult().getSuccess();
                }
            }

            @Override
            public void onFailure(Call<BaggageSetTagLangObject> call, Throwable t) {
                try {
                    ((MainActivity)activityContext).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置 路况信息通知的接收方式
     * @param value 0 : 接收 航班跟踪有关的通知
     *              1 : 接收 所有路况信息的通知
     */
    public void RegOrUnRegRoadCondition(int value) {
        // Sets the road-condition notice mode on the server: 0 for flight-tracking notices only, 1
        // for all. The options and stored flag change only after a "1" answer; until then the
        // previous selection stays visible. Exceptions while building or sending the request are
        // printed and swallowed.
        try {
            ((MainActivity)getActivity()).showLoadingDialog();

            //STEP1 API
            String url = Environment.DOMAIN_API_FLIGHT()+"HkiaPush/api/setNotificationSetting";
            // Payload fields: push user id and token, device type, OS release, the language from
            // LocaleManger with argument 1, the FCM token, the mode as a string, and the account
            // and installation ids.
            PushRoadConditionSettingObject pushSO = new PushRoadConditionSettingObject(SharedPreferencesUtils.getBaiduUserId(activityContext),
                    SharedPreferencesUtils.getBaiduUser(activityContext),
                    CoreData.BAIDU_DT,
                    android.os.Build.VERSION.RELEASE,
                    LocaleManger.getCurrentLanguage(activityContext,1),
                    SharedPreferencesUtils.getFcmToken(activityContext),
                    String.valueOf(value),
                    CoreData.ACCESS_MagentoId,
                    CoreData.INSTALLATION_ID);

            //STEP1.1 ENCRYPT DATA
            String pushSOString = EncryptionUtils.encryptPushRoadConditionSetting(pushSO);
            // The encrypted settings are sent as a single params= field in a text/plain body.
            String bodyString = "params=" + pushSOString;
            RequestBody reqBody = RequestBody.create(MediaType.parse("text/plain"), bodyString);

            //STEP2 INTERFACE CALL
            ((MainActivity)activityContext).apiInterface.ROAD_CONDITION_PUSH(url, reqBody).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // After the fragment is finished or detached the callback returns at once,
                    // touching neither the dialog nor the views.
                    if(notFinish() && isAdded()){
                        ((MainActivity)getActivity()).closeLoadingDialog();
                    }else{
                        return;
                    }
                    // With no body the dialog is already closed and the selection stays as before.
                    if(response.body() == null) return;
                    JSONArray result = null;
                    try {
                        result = new JSONArray(response.body().string());
                        // A body of [1] or ["1"] both give "1" here, since toString turns the
                        // number 1 into "1". An empty array makes get(0) throw, which the catch
                        // below handles.
                        if(result.get(0).toString().equals("1")){
                            // The stored flag is true for mode 0 and false for mode 1, matching
                            // how setView maps it back to an option.
                            SharedPreferencesUtils.setAllowRoadConditionPush(HKIAApplication.getInstance().getContext(), value == 0);
                            setRoadConditionUI(value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure redraws the options from the stored flag, so the
                        // screen shows the last confirmed mode.
                        setRoadConditionUI(SharedPreferencesUtils.getAllowReceiveRoadConditionPush(activityContext)? 0 : 1);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure leaves the selection unchanged and, while attached, shows
                    // the network message dialog.
                    if(notFinish() && isAdded()){
                        ((MainActivity)getActivity()).closeLoadingDialog();
                        ((MainActivity)getActivity()).showOneBtnDialog(getContext().getString(R.string.msg_network_config), (getContext().getString(R.string.confrim)));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 接收 又机场和代码有关的通知
     */
    public void RegAirportNotice(Context context) {
        // On a "1" answer the stored flag is set to true. Any other answer, parse error or network
        // failure puts the switch back to off, with ignoreNoticeSwitch set when the switch is on,
        // so the revert does not trigger UnRegAirportNotice. The dialog casts are wrapped because
        // getActivity may no longer be a MainActivity or may be null.
        try {
            ((MainActivity)getActivity()).showLoadingDialog();
        } catch (Exception e) {

        }
        //STEP1 API
        String url = Environment.DOMAIN_API_FLIGHT()+"HkiaPush/api/regnotification";
        // Same payload fields as the road-condition call, without a mode; context must be a
        // MainActivity because its apiInterface sends the request.
        PushSettingObject pushSO = new PushSettingObject(
                SharedPreferencesUtils.getBaiduUserId(context),
                SharedPreferencesUtils.getBaiduUser(context),
                CoreData.BAIDU_DT,
                android.os.Build.VERSION.RELEASE,
                LocaleManger.getCurrentLanguage(context,1),
                SharedPreferencesUtils.getFcmToken(context),
                CoreData.ACCESS_MagentoId,
                CoreData.INSTALLATION_ID);

        //STEP1.1 ENCRYPT DATA
        String pushSOString = EncryptionUtils.encryptPushSetting(pushSO);
        // Same params= text/plain body form as the other push calls.
        String bodyString = "params=" + pushSOString;
        RequestBody reqBody = RequestBody.create(MediaType.parse("text/plain"), bodyString);

        //STEP2 INTERFACE CALL
        ((MainActivity)context).apiInterface.REG_AIRPORT_NOTICE(url, reqBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ((MainActivity)getActivity()).closeLoadingDialog();
                } catch (Exception e) {

                }
                // With no body the method returns here, and neither the switch nor the stored flag
                // changes.
                if(response.body() == null)return;

                JSONArray result = null;
                try {
                    // body().string() reads the whole body once; an IOException from that read is
                    // handled like a rejected answer.
                    result = new JSONArray(response.body().string());
                    if(result == null){
                        // isChecked is copied into the guard, so the guard is set only when
                        // setChecked(false) really changes the switch and fires the listener.
                        ignoreNoticeSwitch = receiveNoticeSc.isChecked();
                        receiveNoticeSc.setChecked(false);
                    }else if(result.length()==0){
                        ignoreNoticeSwitch = receiveNoticeSc.isChecked();
                        receiveNoticeSc.setChecked(false);
                    }else if(result.get(0).toString().equals("1")){
                        SharedPreferencesUtils.setAllowReceiveAirportPush(getActivity(), true);
                    }else{
                        ignoreNoticeSwitch = receiveNoticeSc.isChecked();
                        receiveNoticeSc.setChecked(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ignoreNoticeSwitch = receiveNoticeSc.isChecked();
                    receiveNoticeSc.setChecked(false);
                } catch (IOException e) {
                    e.printStackTrace();
                    ignoreNoticeSwitch = receiveNoticeSc.isChecked();
                    receiveNoticeSc.setChecked(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The switch is reverted before the dialog calls, so the revert happens even if
                // those calls throw.
                ignoreNoticeSwitch = receiveNoticeSc.isChecked();
                receiveNoticeSc.setChecked(false);
                try {
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    ((MainActivity)getActivity()).showOneBtnDialog(getContext().getString(R.string.msg_network_config), (getContext().getString(R.string.confrim)));
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * 取消 又机场和代码有关的通知
     */
    public void UnRegAirportNotice(Context context) {
        // Deregisters airport notices, the reverse of RegAirportNotice: a "1" answer stores the
        // flag as off, while any other answer, a read error or a network failure sets
        // ignoreNoticeSwitch and turns the switch back on.
        try {
            ((MainActivity)getActivity()).showLoadingDialog();
        } catch (Exception e) {

        }
        //STEP1 API
        String url = Environment.DOMAIN_API_FLIGHT()+"HkiaPush/api/deregnotification";
        PushSettingObject pushSO = new PushSettingObject(
                SharedPreferencesUtils.getBaiduUserId(context),
                SharedPreferencesUtils.getBaiduUser(context),
                CoreData.BAIDU_DT,
                android.os.Build.VERSION.RELEASE,
                LocaleManger.getCurrentLanguage(context,1),
                SharedPreferencesUtils.getFcmToken(context),
                CoreData.ACCESS_MagentoId,
                CoreData.INSTALLATION_ID);

        //STEP1.1 ENCRYPT DATA
        String pushSOString = EncryptionUtils.encryptPushSetting(pushSO);
        String bodyString = "params=" + pushSOString;
        RequestBody reqBody = RequestBody.create(MediaType.parse("text/plain"), bodyString);

        //STEP2 INTERFACE CALL
        ((MainActivity)context).apiInterface.DEREG_AIRPORT_NOTICE(url, reqBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ((MainActivity)getActivity()).closeLoadingDialog();
                } catch (Exception e) {

                }

                // With no body the method returns, leaving the switch off and the stored flag on.
                if(response.body() == null)return;
                JSONArray result = null;
                try {
                    result = new JSONArray(response.body().string());
                    if(result == null){
                        // The guard is set before forcing the switch on, so the listener call that
                        // follows only clears it instead of sending a new register request.
                        ignoreNoticeSwitch = true;
                        receiveNoticeSc.setChecked(true);
                    }else if(result.length()==0){
                        ignoreNoticeSwitch = true;
                        receiveNoticeSc.setChecked(true);
                    }else if(result.get(0).toString().equals("1")){
                        // The stored flag goes off only on a "1" answer.
                        SharedPreferencesUtils.setAllowReceiveAirportPush(getActivity(), false);
                    }else{
                        ignoreNoticeSwitch = true;
                        receiveNoticeSc.setChecked(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ignoreNoticeSwitch = true;
                    receiveNoticeSc.setChecked(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    ignoreNoticeSwitch = true;
                    receiveNoticeSc.setChecked(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    ((MainActivity)getActivity()).showOneBtnDialog(getContext().getString(R.string.msg_network_config), (getContext().getString(R.string.confrim)));
                } catch (Exception e) {

                }
                // On failure the dialog is closed first, then the switch is reverted to on.
                ignoreNoticeSwitch = true;
                receiveNoticeSc.setChecked(true);
            }
        });
    }

    /**
     * 接收 最新航班资讯通知
     */
    public void RegLatestNotice(Context context) {
        // Registers latest-flight notices with the same flow as RegAirportNotice, using
        // ignoreLatestNoticeSwitch, and also enables the map SDK notifications on success.
        try {
            ((MainActivity)getActivity()).showLoadingDialog();
        } catch (Exception e) {

        }
        //STEP1 API
        String url = Environment.DOMAIN_API_FLIGHT()+"HkiaPush/api/regFlightNotification";
        PushSettingObject pushSO = new PushSettingObject(
                SharedPreferencesUtils.getBaiduUserId(context),
                SharedPreferencesUtils.getBaiduUser(context),
                CoreData.BAIDU_DT,
                android.os.Build.VERSION.RELEASE,
                LocaleManger.getCurrentLanguage(context,1),
                SharedPreferencesUtils.getFcmToken(context),
                CoreData.ACCESS_MagentoId,
                CoreData.INSTALLATION_ID);

        //STEP1.1 ENCRYPT DATA
        String pushSOString = EncryptionUtils.encryptPushSetting(pushSO);
        String bodyString = "params=" + pushSOString;
        RequestBody reqBody = RequestBody.create(MediaType.parse("text/plain"), bodyString);

        //STEP2 INTERFACE CALL
        ((MainActivity)context).apiInterface.REG_LATEST_FLIGHT_NOTICE(url, reqBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ((MainActivity)getActivity()).closeLoadingDialog();
                } catch (Exception e) {

                }
                if(response.body() == null)return;

                JSONArray result = null;
                try {
                    result = new JSONArray(response.body().string());
                    if(result == null){
                        // The guard copies isChecked so it is set only when the revert will really
                        // fire the listener.
                        ignoreLatestNoticeSwitch = receiveLatestNoticeSc.isChecked();
                        receiveLatestNoticeSc.setChecked(false);
                    }else if(result.length()==0){
                        ignoreLatestNoticeSwitch = receiveLatestNoticeSc.isChecked();
                        receiveLatestNoticeSc.setChecked(false);
                    }else if(result.get(0).toString().equals("1")){
                        // On "1" both the stored flag and the map SDK notification flag are turned
                        // on, keeping them in step as setContent does.
                        SharedPreferencesUtils.setAllowReceiveLatestPush(getActivity(), true);
                        PMPMapSDK.setEnableNotification(true);
                    }else{
                        ignoreLatestNoticeSwitch = receiveLatestNoticeSc.isChecked();
                        receiveLatestNoticeSc.setChecked(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ignoreLatestNoticeSwitch = receiveLatestNoticeSc.isChecked();
                    receiveLatestNoticeSc.setChecked(false);
                } catch (IOException e) {
                    e.printStackTrace();
                    ignoreLatestNoticeSwitch = receiveLatestNoticeSc.isChecked();
                    receiveLatestNoticeSc.setChecked(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failure reverts the switch before the dialog calls, as in RegAirportNotice.
                ignoreLatestNoticeSwitch = receiveLatestNoticeSc.isChecked();
                receiveLatestNoticeSc.setChecked(false);
                try {
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    ((MainActivity)getActivity()).showOneBtnDialog(getContext().getString(R.string.msg_network_config), (getContext().getString(R.string.confrim)));
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * 取消 最新航班资讯通知
     */
    public void UnRegLatestNotice(Context context) {
        // Deregisters latest-flight notices: on "1" the stored flag and the map SDK notifications
        // are turned off, and every other outcome forces the switch back on with the guard set
        // first.
        try {
            ((MainActivity)getActivity()).showLoadingDialog();
        } catch (Exception e) {

        }
        //STEP1 API
        String url = Environment.DOMAIN_API_FLIGHT()+"HkiaPush/api/deregFlightNotification";
        PushSettingObject pushSO = new PushSettingObject(
                SharedPreferencesUtils.getBaiduUserId(context),
                SharedPreferencesUtils.getBaiduUser(context),
                CoreData.BAIDU_DT,
                android.os.Build.VERSION.RELEASE,
                LocaleManger.getCurrentLanguage(context,1),
                SharedPreferencesUtils.getFcmToken(context),
                CoreData.ACCESS_MagentoId,
                CoreData.INSTALLATION_ID);

        //STEP1.1 ENCRYPT DATA
        String pushSOString = EncryptionUtils.encryptPushSetting(pushSO);
        String bodyString = "params=" + pushSOString;
        RequestBody reqBody = RequestBody.create(MediaType.parse("text/plain"), bodyString);

        //STEP2 INTERFACE CALL
        ((MainActivity)context).apiInterface.DEREG_LATEST_FLIGHT_NOTICE(url, reqBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    ((MainActivity)getActivity()).closeLoadingDialog();
                } catch (Exception e) {

                }

                if(response.body() == null)return;
                JSONArray result = null;
                try {
                    result = new JSONArray(response.body().string());
                    if(result == null){
                        ignoreLatestNoticeSwitch = true;
                        receiveLatestNoticeSc.setChecked(true);
                    }else if(result.length()==0){
                        ignoreLatestNoticeSwitch = true;
                        receiveLatestNoticeSc.setChecked(true);
                    }else if(result.get(0).toString().equals("1")){
                        // The stored flag goes off only on a "1" answer, and the map SDK flag
                        // follows it on the next line.
                        SharedPreferencesUtils.setAllowReceiveLatestPush(getActivity(), false);
                        PMPMapSDK.setEnableNotification(false);
                    }else{
                        ignoreLatestNoticeSwitch = true;
                        receiveLatestNoticeSc.setChecked(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ignoreLatestNoticeSwitch = true;
                    receiveLatestNoticeSc.setChecked(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    ignoreLatestNoticeSwitch = true;
                    receiveLatestNoticeSc.setChecked(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                try {
                    ((MainActivity)getActivity()).closeLoadingDialog();
                    ((MainActivity)getActivity()).showOneBtnDialog(getContext().getString(R.string.msg_network_config), (getContext().getString(R.string.confrim)));
                } catch (Exception e) {

                }
                // The revert runs after the dialog calls, with the guard set so the listener sends
                // nothing.
                ignoreLatestNoticeSwitch = true;
                receiveLatestNoticeSc.setChecked(true);
            }
        });

    }

    /**
     * Asks MainActivity to refresh this fragment and to reload home info with false; does nothing
     * when detached. Called after a home-page mode change has been stored.
     */
    public void refreshFragment(){
        if(getActivity() != null) {
            ((MainActivity) getActivity()).refreshFragment(SettingFragment.this);
            ((MainActivity)getActivity()).getHomeInfo(false);
        }
    }

    /**
     * Pushes a fragment through MainActivity; silently does nothing when the fragment is detached.
     */
    public void addFragment(Fragment fragment){
        if(getActivity() != null) {
            ((MainActivity) getActivity()).addFragment(fragment);
        }
    }

    /**
     * Only the usage-tips id is handled; clicks from any other view fall through the switch and do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_fragment_setting_usage_tips:
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_TIPS);
                addFragment(new TutorialFragment());
                break;
        }
    }


}
