package com.dordetia.myflight.Base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.zenmeria.arsignagecamerasdk.ARSignageTranslationFragment;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.dordetia.myflight.ChatBot.ChatBotFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.Home.MenuSettingFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.ShopDine.Search.ShopAndDineSearchFragment;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.ServiceUtils;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.OperatorBaggageData;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;
import com.jakewharton.rxbinding2.view.RxView;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.fensara.mapsdk.app.PMPMapFragment;
import com.fensara.mapsdk.app.PMPPOIDetailFragment;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

@SuppressLint("SetJavaScriptEnabled")
@Instrumented
public class MainActivity extends _AbstractActivity implements View.OnClickListener {
    public CustomEditText et_top_bar;
    public GoogleApiClient mGoogleApiClient;
    // Extra View
    View crazy_ads_view;
    Context context;
    LinearLayout ll_top_bar_details, ll_bottom_menu, ll_top_bar_search, ll_top_bar_right, ll_tab1, ll_tab2, ll_tab3, ll_tab4, ll_tab5, rl_top_bar_search, rl_crazy_ads;
    RelativeLayout rl_font;
    ImageView iv_crazy_ads_img;
    View v_cover;
    CustomTextView tv_tab1, tv_tab2, tv_tab3, tv_tab4, tv_tab5, tv_set_txt_size, tv_top_bar_main, tv_top_bar_status, tv_top_bar_location, tv_top_bar_search_keyword, tv_top_bar_search_date, tv_top_bar_title;
    IconFontTextView tv_tab1_img, tv_tab2_img, tv_tab3_img, tv_tab5_img, tv_tab4_img;
    Toolbar tb_top_bar;
    AppCompatSeekBar sb_font;
    private AppCompatButton btn_close_ad, btn_i_have_known;
    ArrayList<CustomTextView> tv_tab_list;
    ArrayList<IconFontTextView> iv_tab_list;
    FrameLayout fl_fragment_container;
    public IconFontTextView iv_top_bar_left, iv_top_bar_right_1, iv_top_bar_right_2, iv_top_bar_search_clear;
    FragmentManager fragmentManager;
    FragmentManager.OnBackStackChangedListener onBackStackChangedListener;

    /**
     * Asks the CMS to clear guest baggage data for this device. Both "token" and "device_id" carry
     * the stored Baidu user value.
     */
    public void cleanBaggageData(boolean skipMemberEmail) {
        showLoadingDialog();
        Map params = new HashMap<>();
        params.put("token", SharedPreferencesUtils.getBaiduUser(this));
        params.put("token_type", "baidu");
        params.put("token_gcm", SharedPreferencesUtils.getFcmToken(this));
        params.put("device_id", SharedPreferencesUtils.getBaiduUser(this));
        params.put("new_device_id", CoreData.INSTALLATION_ID);
        String email = SharedPreferencesUtils.getLoginUserName(this);
        // The member email is sent only when the caller does not skip it and the stored login name
        // is a non-empty, well-formed email. Otherwise the key is left out.
        if (!skipMemberEmail) {
            if (!TextUtils.isEmpty(email) && StringUtils.isEmail(email)) {
                params.put("member_email", email);
            }
        }
        ApiClient.getClient().create(ApiInterface.class)
                .BAGGAGE_CLEAN_DATA(Environment.DOMAIN_API_CMS() + "/api/baggage/ClearGuestBaggage", params)
                .enqueue(new retrofit2.Callback<OperatorBaggageData>() {
                    @Override
                    public void onResponse(Call<OperatorBaggageData> call, Response<OperatorBaggageData> response) {
                        // Both callbacks return without touching the UI if the activity is
                        // finishing, so the loading dialog and the error dialog are never shown on
                        // an activity that is closing.
                        if (!isFinishing()) {
                            closeLoadingDialog();
                            if (response.body() != null) {
                                response.body().getStatus();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<OperatorBaggageData> call, Throwable t) {
                        if (!isFinishing()) {
                            closeLoadingDialog();
                            // A network failure shows a single-button error dialog. A response
                            // with an error status shows nothing beyond closing the loading
                            // dialog.
                            showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                        }
                    }
                });
    }

    /**
     * Builds the client with the Wearable API only. It is not connected here.
     */
    public void initGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
    }

    /**
     * The font size panel and the cover view are always shown or hidden together, so the cover
     * never stays up without the panel.
     */
    public void displayFontSizeBar() {
        if (rl_font.getVisibility() == View.VISIBLE) {
            rl_font.setVisibility(View.GONE);
            v_cover.setVisibility(View.GONE);
        } else {
            rl_font.setVisibility(View.VISIBLE);
            v_cover.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        if (CoreData.onBackPress) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                Fragment currentFragment = getCurrentFragment();
                // Map and AR camera fragments are popped at once rather than through
                // super.onBackPressed(), and a collection is requested right after, since those
                // fragments are the ones dropped here before asking for a GC.
                if (currentFragment != null && (currentFragment instanceof PMPMapFragment || currentFragment instanceof ARSignageTranslationFragment)) {
                    fragmentManager.popBackStackImmediate();
                    System.gc();
                } else if (currentFragment != null && (currentFragment instanceof PMPPOIDetailFragment)) {
                    if (fragmentManager.getFragments() == null || fragmentManager.getFragments().isEmpty()) {
                        fragmentManager.popBackStackImmediate();
                    } else {
                        // From a POI detail page, back removes the first PMPMapFragment still held
                        // by the manager instead of popping, so the detail stays on top. Only when
                        // no map fragment is found is the back stack popped.
                        boolean canPop = true;
                        for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                            if (fragmentManager.getFragments().get(i) != null && fragmentManager.getFragments().get(i) instanceof PMPMapFragment) {
                                // The loop stops after the first match, so at most one map
                                // fragment is removed per back press.
                                fragmentManager.beginTransaction().remove(fragmentManager.getFragments().get(i)).commitAllowingStateLoss();
                                canPop = false;
                                break;
                            }
                        }
                        if (canPop) {
                            fragmentManager.popBackStackImmediate();
                        }
                    }
                } else if (currentFragment != null && currentFragment instanceof MenuSettingFragment) {
                    ((MenuSettingFragment) currentFragment).saveMenuSettingPirority();
                } else {
                    // Leaving the last back-stack entry returns to the home tab: the bottom bar is
                    // reset to 0 and the home screen is told to reload. The refresh key depends on
                    // the stored home page mode, personalize or classic.
                    if (fragmentManager.getBackStackEntryCount() == 1) {
                        updateBottomBarLayout(0);
                        if (currentFragment != null && currentFragment instanceof ChatBotFragment) {
                            System.gc();
                        }
                        updateBottomBarLayout(0);
                        CoreData.CURRENT_BOTTOM_BAR = 0;
                        Bundle dataCheck = new Bundle();
                        if (SharedPreferencesUtils.getHomePageModeStatus(context).equals(CoreData.mode_personalize)) {
                            dataCheck.putString("key", "rxKey_refreshPersonalizeData");
                            MainBus.getInstance().post(dataCheck);
                        } else {
                            dataCheck.putString("key", "rxKey_refreshClassicViewData");
                            MainBus.getInstance().post(dataCheck);
                        }
                    }
                    // Leaving shop and dine search posts a refresh so the screen underneath can
                    // reload its list.
                    if (currentFragment != null && currentFragment instanceof ShopAndDineSearchFragment) {
                        Bundle data = new Bundle();
                        data.putString("key", "rxKey_refresh_shopAndDine");
                        MainBus.getInstance().post(data);
                    }
                    // Every case that falls through to here pops through the normal activity path.
                    // The MenuSettingFragment branch above only saves the menu order and does not
                    // pop, so that screen stays open.
                    super.onBackPressed();
                }
            } else {
                // With an empty back stack, back asks before quitting. Choosing yes stops the
                // token expiry service, finishes this activity, clears the tracked activities and
                // ends the process.
                AlertDialog dialog_btn_exit = new AlertDialog.Builder(this).setMessage(getString(R.string.quit_app)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ServiceUtils.stopTokenExpireService(MainActivity.this);
                        dialog.dismiss();
                        finish();
                        ActivityManager.getInstance().clear();
                        System.exit(0); // kill the app process
                    }
                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
                dialog_btn_exit.show();
            }
        } else {
            // While CoreData.onBackPress is false, back presses are logged and otherwise ignored.
            LogUtils.debug("mainActivity", "onBackPress is false");
        }
    }

    public void findView() {
        fragmentManager = getSupportFragmentManager();
        fl_fragment_container = (FrameLayout) findViewById(R.id.frame_main_activity);
        btn_close_ad = (AppCompatButton) findViewById(R.id.btn_close_ad);
        btn_i_have_known = (AppCompatButton) findViewById(R.id.btn_i_have_known);
        ll_bottom_menu = (LinearLayout) findViewById(R.id.ll_menu_main_activity);
        ll_tab1 = (LinearLayout) findViewById(R.id.ll_menu_main_bottom_tab1);
        ll_tab1.setContentDescription(getString(R.string.main_menu_bottom_tab1));
        ll_tab2 = (LinearLayout) findViewById(R.id.ll_menu_main_bottom_tab2);
        ll_tab2.setContentDescription(getString(R.string.main_menu_bottom_tab2));
        ll_tab3 = (LinearLayout) findViewById(R.id.ll_menu_main_bottom_tab3);
        ll_tab3.setContentDescription(getString(R.string.main_menu_bottom_tab3));
        // The tab5 views take the main_menu_bottom_tab4 description and the tab4 views take
        // main_menu_bottom_tab5.
        ll_tab5 = (LinearLayout) findViewById(R.id.ll_menu_main_bottom_tab5);
        ll_tab5.setContentDescription(getString(R.string.main_menu_bottom_tab4));
        ll_tab4 = (LinearLayout) findViewById(R.id.ll_menu_main_bottom_tab4);
        ll_tab4.setContentDescription(getString(R.string.main_menu_bottom_tab5));
        rl_font = (RelativeLayout) findViewById(R.id.el_main_activity_size);
        tv_tab1_img = (IconFontTextView) findViewById(R.id.tv_menu_main_bottom_tab1_image);
        tv_tab1_img.setCustomContentDescription(getString(R.string.main_menu_bottom_tab1));
        tv_tab2_img = (IconFontTextView) findViewById(R.id.tv_menu_main_bottom_tab2_image);
        tv_tab2_img.setCustomContentDescription(getString(R.string.main_menu_bottom_tab2));
        tv_tab3_img = (IconFontTextView) findViewById(R.id.tv_menu_main_bottom_tab3_image);
        tv_tab3_img.setCustomContentDescription(getString(R.string.main_menu_bottom_tab3));
        tv_tab5_img = (IconFontTextView) findViewById(R.id.tv_menu_main_bottom_tab5_image);
        tv_tab5_img.setCustomContentDescription(getString(R.string.main_menu_bottom_tab4));
        tv_tab4_img = (IconFontTextView) findViewById(R.id.tv_menu_main_bottom_tab4_image);
        tv_tab4_img.setCustomContentDescription(getString(R.string.main_menu_bottom_tab5));
        // Both tab lists are filled in the order tab1, tab2, tab5, tab3, tab4. A position in these
        // lists therefore does not match the number in the view id; for example, index 2 holds the
        // tab5 views. The two lists must keep the same order so that an index picks the icon and
        // label of the same tab.
        iv_tab_list = new ArrayList<>();
        iv_tab_list.add(tv_tab1_img);
        iv_tab_list.add(tv_tab2_img);
        iv_tab_list.add(tv_tab5_img);
        iv_tab_list.add(tv_tab3_img);
        iv_tab_list.add(tv_tab4_img);
        tv_tab1 = (CustomTextView) findViewById(R.id.tv_menu_main_bottom_tab1);
        tv_tab1.setContentDescription(getString(R.string.main_menu_bottom_tab1));
        tv_tab2 = (CustomTextView) findViewById(R.id.tv_menu_main_bottom_tab2);
        tv_tab2.setContentDescription(getString(R.string.main_menu_bottom_tab2));
        tv_tab3 = (CustomTextView) findViewById(R.id.tv_menu_main_bottom_tab3);
        tv_tab3.setContentDescription(getString(R.string.main_menu_bottom_tab3));
        tv_tab5 = (CustomTextView) findViewById(R.id.tv_menu_main_bottom_tab5);
        tv_tab5.setContentDescription(getString(R.string.main_menu_bottom_tab4));
        tv_tab4 = (CustomTextView) findViewById(R.id.tv_menu_main_bottom_tab4);
        tv_tab4.setContentDescription(getString(R.string.main_menu_bottom_tab5));
        tv_set_txt_size = (CustomTextView) findViewById(R.id.tv_main_activity_size_text);
        tv_tab_list = new ArrayList<>();
        tv_tab_list.add(tv_tab1);
        tv_tab_list.add(tv_tab2);
        tv_tab_list.add(tv_tab5);
        tv_tab_list.add(tv_tab3);
        tv_tab_list.add(tv_tab4);
        tb_top_bar = (Toolbar) findViewById(R.id.tb_main_activity);
        iv_top_bar_left = (IconFontTextView) findViewById(R.id.iv_tb_main_activity_left);
        iv_top_bar_right_1 = (IconFontTextView) findViewById(R.id.iv_tb_main_activity_right_1);
        iv_top_bar_right_2 = (IconFontTextView) findViewById(R.id.iv_tb_main_activity_right_2);
        tv_top_bar_title = (CustomTextView) findViewById(R.id.tv_tb_main_activity_title);
        ll_top_bar_right = (LinearLayout) findViewById(R.id.ll_tb_main_activity_right);
        ll_top_bar_details = (LinearLayout) findViewById(R.id.ll_tb_main_activity_details);
        ll_top_bar_search = (LinearLayout) findViewById(R.id.ll_tb_main_activity_search);
        tv_top_bar_main = (CustomTextView) findViewById(R.id.tv_tb_main_activity_details_main);
        tv_top_bar_status = (CustomTextView) findViewById(R.id.tv_tb_main_activity_details_sub_status);
        tv_top_bar_location = (CustomTextView) findViewById(R.id.tv_tb_main_activity_details_sub_location);
        tv_top_bar_search_keyword = (CustomTextView) findViewById(R.id.tv_tb_main_activity_search_keyword);
        tv_top_bar_search_date = (CustomTextView) findViewById(R.id.tv_tb_main_activity_search_date);
        et_top_bar = (CustomEditText) findViewById(R.id.et_tb_main_activity);
        rl_top_bar_search = (LinearLayout) findViewById(R.id.el_tb_main_activity_edittext);
        iv_top_bar_search_clear = (IconFontTextView) findViewById(R.id.iv_tb_main_activity_clear_text);
        iv_top_bar_search_clear.setCustomContentDescription(this.getResources().getString(R.string.acc_back));
        rl_notification = (RelativeLayout) findViewById(R.id.el_main_activity_notification);
        iv_main_activity_notification_img = (IconFontTextView) findViewById(R.id.iv_main_activity_notification_img);
        tv_not_title = (CustomTextView) findViewById(R.id.tv_main_activity_notification_title);
        tv_not_content = (CustomTextView) findViewById(R.id.tv_main_activity_notification_content);
        sb_font = (AppCompatSeekBar) findViewById(R.id.sb_main_activity_size_text);
        v_cover = findViewById(R.id.view_cover_main_activity);
        // Whenever the back stack changes and a PMPMapFragment is the fragment in the main
        // container, the top bar is hidden and no bottom menu tab stays selected (-1).
        onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                if (currentFragment instanceof PMPMapFragment) {
                    setTopToolBar(CoreData.TOPBAR_HIDE);
                    setShowBottomMenu(-1);
                }
            }
        };

        // Extra View
        crazy_ads_view = (View) findViewById(R.id.view_cover_main_activity_ads);
        rl_crazy_ads = (LinearLayout) findViewById(R.id.ads_main_activity_main);
        iv_crazy_ads_img = (ImageView) findViewById(R.id.iv_main_activity_ads);

        // A single tap is reported as handled only while pushObjectList holds at least one item.
        // With a null or empty list the tap passes through.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (pushObjectList != null && !pushObjectList.isEmpty()) {
                    return true;
                }
                return false;
            }
        });

        // throttleFirst keeps the first tap and drops any further taps within the next 500 ms, so
        // a double tap sends at most one ignore request.
        RxView.clicks(btn_i_have_known).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) {
                // The ad is hidden before the tag is checked, so it closes even when no
                // advertisement object is attached. The ignore request is sent only when the tag
                // holds a CrazyAdvertisement, and its result is not used.
                hideCrazyAds();
                if (btn_i_have_known.getTag() != null && btn_i_have_known.getTag() instanceof PromotionHomeResponseObject.CrazyAdvertisement) {
                    PromotionHomeResponseObject.CrazyAdvertisement item = (PromotionHomeResponseObject.CrazyAdvertisement) btn_i_have_known.getTag();
                    Map params = new HashMap<>();
                    params.put("advertisement_id", item.id);
                    params.put("device_id", SharedPreferencesUtils.getBaiduUser(MainActivity.this));
                    params.put("device", "android");
                    ApiClient.getClient().create(ApiInterface.class)
                            .IGNORE_AD(Environment.DOMAIN_API_CMS() + "api/content/advertisementIgnore", params)
                            .enqueue(new retrofit2.Callback<HttpResult<String>>() {
                                @Override
                                public void onResponse(Call<HttpResult<String>> call, Response<HttpResult<String>> response) {

                                }

                                @Override
                                public void onFailure(Call<HttpResult<String>> call, Throwable t) {

                                }
                            });
                }
            }
        });

        RxView.clicks(btn_close_ad).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) {
                // A String tag is passed to closeAd(). Without one, the ad is hidden here and the
                // splash ad close event is logged.
                if (btn_close_ad.getTag() != null && btn_close_ad.getTag() instanceof String) {
                    closeAd(btn_close_ad.getTag().toString());
                } else {
                    hideCrazyAds();
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SPLASH_ADS_CLOSE);
                }
            }
        });
    }
}
