/*
 * Hosts every screen as a fragment in frame_main_activity and keeps the shared chrome around it in
 * step: the toolbar and its search box, the five-tab bottom bar, a font-size panel, a full-screen
 * ad and a sliding in-app notification bar. Navigation comes from tab taps, toolbar buttons, map
 * SDK callbacks, broadcasts and intents routed in onNewIntent. All of it goes through
 * addBaseFragment, addFragment, addFragmentWithHideCurrentFragment, removeTopFragment and
 * removeAllFragment. Pages call setTopToolBar and updateBottomBarLayout to restyle the chrome for
 * themselves. Queued in-app pushes wait in pushObjectList and are shown one at a time; index 0 is
 * the one on screen.
 */
package com.dordetia.myflight.Base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dordetia.myflight.ArtCulture.ArtCultureDetailFragment;
import com.dordetia.myflight.ArtCulture.ArtCultureFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalAddTagFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalEditDetailFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalFirstUseFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalHowToUseFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalListFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalNoticeSetUpFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalReadyRegisterFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalSendEmailFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalVerificationFragment;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalWelcomeBackFragment;
import com.dordetia.myflight.CarPark.CarParkInformationFragment;
import com.dordetia.myflight.ChatBot.ChatBotFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.WebDetailFragment;
import com.dordetia.myflight.Coupond.CouponListActivity;
import com.dordetia.myflight.DepArrProcedure.DepArrDetailFragment;
import com.dordetia.myflight.Facilities.FacilitiesListFragment;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.FlightSearch.FlightDetailFragment;
import com.dordetia.myflight.FlightSearch.FlightTabListFragment;
import com.dordetia.myflight.FlightSearch.FlightTabSearchListFragment;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.Home.MenuSettingFragment;
import com.dordetia.myflight.Home.NoticeDetailFragment;
import com.dordetia.myflight.Home.NotificationListFragment;
import com.dordetia.myflight.Member.MemberFragment;
import com.dordetia.myflight.Member.WelcomeActivity;
import com.dordetia.myflight.More.MoreFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Setting.AppTNCFragment;
import com.dordetia.myflight.Setting.SettingFragment;
import com.dordetia.myflight.Setting.TutorialFragment;
import com.dordetia.myflight.ShopDine.Category.ShopDineCategoriesSearchFragment;
import com.dordetia.myflight.ShopDine.Location.ShopDineLocationSearchFragment;
import com.dordetia.myflight.ShopDine.Search.ShopAndDineSearchFragment;
import com.dordetia.myflight.ShopDine.ShopAndDineFragment;
import com.dordetia.myflight.SmartParking.SmartParkingFragment;
import com.dordetia.myflight.SmartParking.phase2.InstantParkingFragment;
import com.dordetia.myflight.Transport.CoachKeywordSearchFragment;
import com.dordetia.myflight.Transport.FerryCoachSearchFragment;
import com.dordetia.myflight.Transport.HongkongShenzhenLinkFragment;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.TransportSearch.TransportSearchFragment;
import com.dordetia.myflight.UsefulInfo.UsefulInfoMainFragment;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CommonUtil;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.ObjectUtils;
import com.dordetia.myflight.Utils.ServiceUtils;
import com.dordetia.myflight.Utils.ShareHelper;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.SoftKeyBoardListener;
import com.dordetia.myflight.Utils.SoundPoolUtil;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.SubscribeArtFavoriteObject;
import com.dordetia.myflight.Utils.SubscribeFavoriteObject;
import com.dordetia.myflight.Utils.SubscribeShopFavoriteObject;
import com.dordetia.myflight.Utils.object.AppPushForward;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.ChooseBookCarParkTime;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InAppPushObject;
import com.dordetia.myflight.Utils.object.MainTransportObject;
import com.dordetia.myflight.Utils.object.MapGetPOIMapping;
import com.dordetia.myflight.Utils.object.OperatorBaggageData;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;
import com.dordetia.myflight.Utils.object.ShopAndDineSearchObject;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.dordetia.myflight.Wear.WearHelper;
import com.dordetia.myflight.Weather.WeatherForecastFragment;
import com.dordetia.myflight.Weather.WeatherSearchFragment;
import com.dordetia.myflight.Wifi.WifiConnector;
import com.dordetia.myflight.Wifi.WifiMainFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fensara.mapsdk.app.PMPMapFragment;
import com.fensara.mapsdk.app.PMPPOIDetailFragment;
import com.fensara.mapsdk.external.BackButtonOnClickCallback;
import com.fensara.mapsdk.external.OpenBrowserCallback;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.external.POIDetailCallback;
import com.fensara.mapsdk.external.TabBarVisibilityUpdateCallback;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.zenmeria.arsignagecamerasdk.ARSignageTranslationFragment;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single host activity: every screen is shown in frame_main_activity. It drives the toolbar,
 * search box and bottom menu, and sends search and access history to the CMS API.
 * The main activity. It configures the top toolbar for each screen, including its
 * title, buttons and click handlers.
 */
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends _AbstractActivity implements View.OnClickListener {

    /**
     * Passed as "FlightNo" when the flight broadcast in onCreate opens a detail page. That
     * broadcast supplies only the record id and the arrival flag, so the number comes from this
     * static instead.
     */
    public static String flightID = "";
    public static boolean goToFlightPage;
    /**
     * Static, so the yellow Wi-Fi banner from showWifiNotice appears at most once per process, not
     * once per activity instance. It is never reset in the shown code.
     */
    private static boolean hadShowWifi = false;
    /**
     * Kept in step with the soft keyboard by the SoftKeyBoardListener registered in onCreate: true
     * while the keyboard is up, false once it hides. Static, so other classes can read it without
     * a reference to this activity.
     */
    public static boolean isShowingIMM = false;
    public static boolean offWatchReload;
    /**
     * Filled once in onCreate from WearHelper.getInstance(this). Being static, it stays reachable
     * after this activity instance is gone.
     */
    public static WearHelper wearHelper;

    // Top Bar
    public IconFontTextView iv_top_bar_left, iv_top_bar_right_1, iv_top_bar_right_2, iv_top_bar_search_clear;

    /**
     * Last home info body stored by getHomeInfo, which may be null after a failed or empty reply.
     * putContentToWebView looks ad news ids up in its latest_news list and does nothing while it
     * is null.
     */
    PromotionHomeResponseObject promotionHomeResponseObject;

    /**
     * Points at this activity and is set first in onCreate. Several callbacks cast it back to
     * MainActivity, and the preference helpers take it as their Context.
     */
    Context context;

    /**
     * Support fragment manager set in findView. addBaseFragment and addFragment return early while
     * it is still null.
     */
    FragmentManager fragmentManager;

    /**
     * True when the current intent's INTENT_FROM carried the chatbot marker. onNewIntent then
     * pushes pages onto the back stack instead of replacing the base page, so back returns to the
     * screen shown before.
     */
    private boolean isFromChatBot = false;
    /**
     * Last text seen by EdtTextWatcher. When afterTextChanged reports the same text again,
     * keywordSearchHandler is skipped.
     */
    private String tempEditText = null;
    CallbackManager callbackManager;
    ShareDialog fbshareDialog;
    Dialog shareDialog;

    /**
     * The base home page. The MYFLIGHT_MAP intent reuses it, and onActivityResult asks it to
     * refresh smart parking info. A tap on the home tab or a toolbar back that rebuilds home
     * replaces it with a new instance.
     */
    HomeFragment homeFragment;

    /**
     * Built with the Wearable API in initGoogleApiClient. onStop disconnects it when it is
     * connected.
     */
    public GoogleApiClient mGoogleApiClient;


    //Declare Layout Components (Start)
    //View
    View v_cover;

    // Top Bar
    Toolbar tb_top_bar;

    CustomTextView tv_top_bar_main, tv_top_bar_status, tv_top_bar_location, tv_top_bar_title;

    public CustomEditText et_top_bar;


    // Crazy Ads
    PromotionHomeResponseObject.CrazyAdvertisement crazyAdsObject = null;
    View crazy_ads_view;
    LinearLayout rl_crazy_ads;
    ImageView iv_crazy_ads_img;
    AppCompatButton btn_close_ad;
    private AppCompatButton btn_i_have_known;

    //Top_bar_seraching
    LinearLayout rl_top_bar_search;
    CustomTextView tv_top_bar_search_keyword, tv_top_bar_search_date;
    //Declare Layout Components (End)

    //Font Size
    RelativeLayout rl_font;
    AppCompatSeekBar sb_font;
    CustomTextView tv_set_txt_size;

    // Bottombar General
    LinearLayout ll_bottom_menu;
    /**
     * Tab icons in bar-position order: tab1, tab2, tab5, tab3, tab4. Position 2 is therefore tab5
     * and position 4 is tab4. tv_tab_list below uses the same order, and updateBottomBarLayout
     * indexes both lists by position.
     */
    ArrayList<IconFontTextView> iv_tab_list;
    ArrayList<CustomTextView> tv_tab_list;
    FrameLayout fl_fragment_container;

    // Tab1
    LinearLayout ll_tab1;
    IconFontTextView tv_tab1_img;
    CustomTextView tv_tab1;

    // Tab2
    LinearLayout ll_tab2;
    IconFontTextView tv_tab2_img;
    CustomTextView tv_tab2;

    // Tab3
    LinearLayout ll_tab3;
    IconFontTextView tv_tab3_img;
    CustomTextView tv_tab3;

    // Tab4
    LinearLayout ll_tab4;
    IconFontTextView tv_tab4_img;
    CustomTextView tv_tab4;

    // Tab5
    LinearLayout ll_tab5;
    IconFontTextView tv_tab5_img;
    CustomTextView tv_tab5;

    // top_bar_changer
    LinearLayout ll_top_bar_search, ll_top_bar_right, ll_top_bar_details;
    /**
     * Last index passed to setTopToolBar, stored before that method may switch it to TOPBAR_HIDE
     * because a map is showing. It is -1 until the first call.
     */
    int topBar_index = -1;

    /**
     * Created in findView and registered on the fragment manager. It re-hides the chrome whenever
     * a map page comes back to the top of the container.
     */
    FragmentManager.OnBackStackChangedListener onBackStackChangedListener;
    /**
     * Registered in onCreate for the unread-count and in-app push actions. finish() unregisters
     * it, not onDestroy.
     */
    private BroadcastReceiver receiver;
    private SoftKeyBoardListener mKeyListener;// 监听键盘


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before the helpers below read it, such as the font seek bar in
        // setListener and the preference calls in updateBottomBarLayout.
        context = this;
        setContentView(R.layout.activity_main);
        writeUUIDFile();

        // set new UUID
        CoreData.INSTALLATION_ID = SharedPreferencesUtils.getRandomUUID(HKIAApplication.getInstance());

        // findView has to run first. setListener and updateBottomBarLayout dereference the views
        // and the two tab lists it builds, and would throw on nulls otherwise.
        findView();
        setListener();
        setCherryPickSDK();
        // Position 0 colours the home tab blue. Like every position except 4, it also wipes the
        // four shop and dine filter histories.
        updateBottomBarLayout(0);

        // Flurry init
        FlurryAgent.init(this, CoreData.FLURRY_KEY);

        // add home fragment as base
        homeFragment = new HomeFragment();
        // Home is added as the base page with no back stack entry. Pages opened by the intent
        // routing below therefore stack on top of it.
        addBaseFragment(homeFragment);

        //initialed connector
        CoreData.WIFICONNECTOR = new WifiConnector(this, "HK Airport WiFi (WNETPBIAP)", "YOUR_WIFI_PASSWORD");

        // Must exist before onNewIntent runs, since its push handlers append InAppPushObject
        // entries and showNotificationBar reads index 0.
        pushObjectList = new ArrayList<>();

        // The launch intent goes through the same delayed router as later intents. A push or deep
        // link that cold-started the app therefore still opens its page.
        onNewIntent(getIntent());

        wearHelper = WearHelper.getInstance(this);

        initGoogleApiClient();
        initFacebook();

        //add some close logic to save the memory
        registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                // When the UI is hidden, Glide's memory cache is emptied completely. At every
                // level the cache is then also trimmed by Glide's own rules for that level.
                if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    Glide.get(getApplicationContext()).clearMemory();
                }
                Glide.get(getApplicationContext()).trimMemory(level);
            }

            @Override
            public void onLowMemory() {
                Glide.get(getApplicationContext()).clearMemory();
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }
        });


        // The POI mapping is fetched only while CoreData.mapGetPOIMapping is null, so once per
        // process after a reply. Until then getPOIIDByCatKey returns "".
        if (CoreData.mapGetPOIMapping == null)
            getPOIID();

        try {
            //get data from from update app
            if (getIntent() != null && (getIntent().getStringExtra(CoreData.INTENT_FROM).equals(CoreData.MYFLIGHT_FIRST_OPEN_APP) || getIntent().getStringExtra(CoreData.INTENT_FROM).equals(CoreData.MYFLIGHT_UPDATE_APP))) {
                getHomeInfo(false);
            } else {
                getHomeInfo(true);
            }
        } catch (Exception ex) {
            getHomeInfo(true);
        }

        // With Bluetooth off, a dialog offers to open the system Bluetooth settings as a new task.
        // If that screen cannot be started, the exception is only printed. The negative button
        // just cancels the dialog.
        if (!CommonHKIA.getBluetoothStatus()) {
            CommonHKIA.showAlertDialog(this, getString(R.string.home_bluetooth_connection), getString(R.string.scanner_to_setting), getString(R.string.cancel), true, (dialogInterface, id) -> {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, (dialogInterface, id) -> {
                dialogInterface.cancel();
            }, true);
        }

        // Bus events are produced on a new thread but observed on the main thread, so
        // mainFcmSubscribe may touch views.
        MainBus.getInstance().getBusObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mainFcmSubscribe);

        // register soft key listener
        mKeyListener = new SoftKeyBoardListener(this);
        // Only the shared isShowingIMM flag is updated; the keyboard height is not used.
        mKeyListener.setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                isShowingIMM = true;
            }

            @Override
            public void keyBoardHide(int height) {
                isShowingIMM = false;
            }
        });

        // reload fragment when login mode
        if (getIntent().getBooleanExtra("isLogin", false)) {

            checkUploadRecordSearch();

            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_MEMBER);
            removeAllFragment();
            MemberFragment memberFragment = new MemberFragment();
            memberFragment.isFromLogin = true;
            addFragment(memberFragment);
            updateBottomBarLayout(2);
        }

        //notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "HKIA";
            String channelName = "HKIA1";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(channelId, channelName, importance);
        }


        /* >>> receiver for specific noti message */

        receiver = new BroadcastReceiver() {
            // Handles in-app push broadcasts. INBOX_UNREAD_COUNT only updates the home page badge.
            // Every other action needs the serialized "foward" extra; it closes the other
            // activities and opens the page for that push type.
            @Override
            public void onReceive(Context context, Intent data) {
                String action = data.getAction();

                final AppPushForward appPushForward = (AppPushForward) data.getSerializableExtra("foward");

                if (TextUtils.equals(action, "INBOX_UNREAD_COUNT")) {
                    // update unread count in noti center
                    int unreadCount = data.getIntExtra("unread_count", CoreData.UNREAD_SPECIAL_ANNO_COUNT);

                    // Update Unread Count base on current fragment
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment != null) {
                        if (currentFragment instanceof HomeFragment) {
                            ((HomeFragment) currentFragment).updateUnReadCount(unreadCount);
                        }
                    }
                    return;
                }

                // Without the forward payload or an action there is nothing to route, so the
                // broadcast is ignored.
                if (null == appPushForward || TextUtils.isEmpty(action)) {
                    return;
                }

                // All other activities are closed first, so the page opened below is the one the
                // user sees.
                ActivityManager.getInstance().clearAllWithoudMainActivity();

                if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_TYPE_FLIGHT))) {                           // Flight

                    FlightDetailFragment flightDetailFragment = new FlightDetailFragment();
                    Bundle bundle = new Bundle();

                    // getFlightDepArr "A" opens the arrival layout; any other value opens the
                    // departure layout.
                    bundle.putBoolean("isArrive", appPushForward.getFlightDepArr().equals("A"));
                    bundle.putString("FlightNo", flightID);
                    bundle.putString("RecordId", appPushForward.getFlightRecID());
                    flightDetailFragment.setArguments(bundle);
                    addFragment(flightDetailFragment);
                    LogUtils.debug("MainActivity", "addFragment flightDetailFragment");
                    updateBottomBarLayout(1);

                } else if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_FROM_CP))) {                     // CP

                    String url = appPushForward.getCpActionUrl();
                    // Old-scheme links and links containing isExternal=y leave the app through
                    // ACTION_VIEW. Other http links open in the in-app web view with bottom_bar
                    // -1. Anything else is ignored.
                    if (url.contains(CoreData.MYFLIGHT_OLD_URL_SCHEME) || url.contains("isExternal=y")) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } else if (url.contains("http")) {
                        CustomWebViewFragment cwv = new CustomWebViewFragment();
                        Bundle b = new Bundle();
                        b.putString("wb_url", url);
                        b.putInt("bottom_bar", -1);
                        cwv.setArguments(b);
                        addFragment(cwv);
                    }

                } else if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_MAP))) {                          // Map

                    // Only the first queued push is read for the POI id. With an empty queue, or
                    // one whose first entry has no intent, the map broadcast does nothing.
                    if (pushObjectList != null && !pushObjectList.isEmpty() && pushObjectList.get(0).intent != null) {
                        hideNotification();
                        String[] poiids = {pushObjectList.get(0).intent.getStringExtra(CoreData.PUSH_INTENT_MAP_POIID)};
                        callMapFragmentByPoiIDFloorName(poiids, null);
                        updateBottomBarLayout(0);
                    }

                } else if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_BAGGAGE))) {                    // Baggage

                    hideNotification();
                    // Home is rebuilt as the base and the baggage list goes on top, so back from
                    // the list lands on home. The bar is set to position 0.
                    addBaseFragment(new HomeFragment());
                    addFragment(new BaggageArrivalListFragment());
                    updateBottomBarLayout(0);

                } else if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_ROAD_CONDITION))) {               // Road

                    hideNotification();
                    addBaseFragment(new HomeFragment());
                    addFragment(new TransportSearchFragment());
                    updateBottomBarLayout(0);

                } else if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_NOTICE))) {                      // Notice

                    // A notice push only hides the notification bar; no page opens.
                    hideNotification();

                } else if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_BAGGAGE_MAINTENANCE))) {         // Baggage Maintenance

                    hideNotification();
                    addBaseFragment(new HomeFragment());
                    addFragment(new BaggageArrivalListFragment());
                    updateBottomBarLayout(0);

                } else if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_ECOUPON))) {                      // Ecoupon

                    hideNotification();
                    addBaseFragment(new HomeFragment());
                    addFragment(new NotificationListFragment());
                    updateBottomBarLayout(0);

                } else if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_SPECIAL_NOTICE))) {               // Special Notice

                    hideNotification();
                    addBaseFragment(new HomeFragment());
                    addFragment(new NotificationListFragment());
                    updateBottomBarLayout(0);

                }

            }
        };

        // Registration errors are only printed, so the activity still starts without push routing.
        try {

            /* >>> Register receiver for specific noti message */
            IntentFilter filter = new IntentFilter();
            filter.addAction("INBOX_UNREAD_COUNT");
            filter.addAction(String.valueOf(CoreData.INAPP_PUSH_TYPE_FLIGHT));
            filter.addAction(String.valueOf(CoreData.INAPP_PUSH_FROM_CP));
            filter.addAction(String.valueOf(CoreData.INAPP_PUSH_MAP));
            filter.addAction(String.valueOf(CoreData.INAPP_PUSH_BAGGAGE));
            filter.addAction(String.valueOf(CoreData.INAPP_PUSH_ROAD_CONDITION));
            filter.addAction(String.valueOf(CoreData.INAPP_PUSH_NOTICE));
            filter.addAction(String.valueOf(CoreData.INAPP_PUSH_BAGGAGE_MAINTENANCE));
            filter.addAction(String.valueOf(CoreData.INAPP_PUSH_ECOUPON));
            filter.addAction(String.valueOf(CoreData.INAPP_PUSH_SPECIAL_NOTICE));
            // From Android 13 a context-registered receiver must declare whether it is exported.
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs only when both an access token and a member id are stored. The sync status is read
        // under the key "accessToken_memberId"; a value of 1 asks the member to migrate local
        // data.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getAccessToken(MainActivity.this)) && !TextUtils.isEmpty(SharedPreferencesUtils.getMagentoId(MainActivity.this))) {
            if (SharedPreferencesUtils.getMemberSyncStatus(MainActivity.this, SharedPreferencesUtils.getAccessToken(MainActivity.this) + "_" + SharedPreferencesUtils.getMagentoId(MainActivity.this)) == 1) {
                showCenterNewOneBtnDialog(getString(R.string.me_my_migrate_data), getString(R.string.ok), true, view -> {
                    // After OK, flight and account records are re-registered with the map SDK on
                    // background threads, LOGIN_COUNT is set to -1 and baggage data is
                    // transferred. The status is then stored as 0 so the prompt does not repeat
                    // for that key.
                    closeDialog();
                    threadForUpdateUserFlight();
                    threadForUpdateUserAccount();
                    CoreData.LOGIN_COUNT = -1;
                    transferBaggageData();
                    SharedPreferencesUtils.setMemberSyncStatus(this, CoreData.ACCESS_TOKEN + "_" + CoreData.ACCESS_MagentoId, 0);

                });
            }
        }

    }

    /**
     * Registers the user's flight record with the map SDK on a new thread, off the main thread.
     * The FCM token is sent when present; otherwise the value from getBaiduUser takes its place.
     */
    private void threadForUpdateUserFlight() {
        Thread thread = new Thread() {
            @Override
            public void run() {

                String token = SharedPreferencesUtils.getFcmToken(MainActivity.this);
                if (!TextUtils.isEmpty(token))
                    PMPMapSDK.updateUserFlight(CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId, token);
                else
                    PMPMapSDK.updateUserFlight(CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId, SharedPreferencesUtils.getBaiduUser(MainActivity.this));


            }
        };
        thread.start();
    }

    /**
     * Same token choice as threadForUpdateUserFlight, for the account record. The thread is
     * started and not kept.
     */
    private void threadForUpdateUserAccount() {
        Thread thread = new Thread() {
            @Override
            public void run() {

                String token = SharedPreferencesUtils.getFcmToken(MainActivity.this);
                if (!TextUtils.isEmpty(token))
                    PMPMapSDK.updateUserAccount(CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId, token);
                else
                    PMPMapSDK.updateUserAccount(CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId, SharedPreferencesUtils.getBaiduUser(MainActivity.this));

            }
        };
        thread.start();
    }

    /**
     * Moves guest baggage records to the member account, but only when the preferences say baggage
     * data exists. member_email is added only for a login name that passes StringUtils.isEmail.
     * The loading dialog closes on either outcome while the activity is alive; the reply body is
     * not read.
     */
    public void transferBaggageData() {
        if (SharedPreferencesUtils.getBaggageListDataIsHave(this)) {
            showLoadingDialog();
            Map<String, String> map = new HashMap<>();
            map.put("token", SharedPreferencesUtils.getBaiduUser(this));
            map.put("token_type", "baidu");
            map.put("device_id", SharedPreferencesUtils.getBaiduUser(this));
            map.put("new_device_id", CoreData.INSTALLATION_ID);
            map.put("member_id", CoreData.ACCESS_MagentoId);
            map.put("token_gcm", SharedPreferencesUtils.getFcmToken(this));
            map.put("access_token", CoreData.ACCESS_TOKEN);
            map.put("lang", LocaleManger.getCurrentLanguage(this, 0));
            String email = SharedPreferencesUtils.getLoginUserName(this);
            if (!TextUtils.isEmpty(email) && StringUtils.isEmail(email)) {
                map.put("member_email", email);
            }
            Call<OperatorBaggageData> call = ApiClient.getClient().create(ApiInterface.class).BAGGAGE_TRANSFER_DATA(Environment.DOMAIN_API_CMS() + "/api/baggage/TransferGuestBaggageToMember", map);
            call.enqueue(new Callback<OperatorBaggageData>() {
                @Override
                public void onResponse(Call<OperatorBaggageData> call, Response<OperatorBaggageData> response) {
                    if (!isFinishing()) {
                        closeLoadingDialog();
                    }

                }

                @Override
                public void onFailure(Call<OperatorBaggageData> call, Throwable t) {
                    if (!isFinishing()) {
                        closeLoadingDialog();
                    }

                }
            });
        }


    }

    /**
     * Moves the member's baggage records to this installation id. Unlike transferBaggageData it
     * shows no loading dialog and sends no lang, access token or email. Both outcomes are ignored.
     */
    public void transfterToNewDevice() {
        if (SharedPreferencesUtils.getBaggageListDataIsHave(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("token", SharedPreferencesUtils.getBaiduUser(this));
            map.put("token_type", "baidu");
            map.put("token_gcm", SharedPreferencesUtils.getFcmToken(this));
            map.put("device_id", SharedPreferencesUtils.getBaiduUser(this));
            map.put("new_device_id", CoreData.INSTALLATION_ID);
            map.put("member_id", CoreData.ACCESS_MagentoId);

            Call<OperatorBaggageData> call = ApiClient.getClient().create(ApiInterface.class).BAGGAGE_TRANSFER_TO_NEW_DEVICE(Environment.DOMAIN_API_CMS() + "/api/baggage/transferMemberToNewDevice", map);
            call.enqueue(new Callback<OperatorBaggageData>() {
                @Override
                public void onResponse(Call<OperatorBaggageData> call, Response<OperatorBaggageData> response) {

                }

                @Override
                public void onFailure(Call<OperatorBaggageData> call, Throwable t) {

                }
            });
        }
    }


    /**
     * Clears guest baggage data on the server. With skipMemberEmail true, member_email is left out
     * even for a valid login email. A failure shows the connection-failure dialog; a reply only
     * closes the loading dialog.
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
                            showCenterNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), true, null);
                        }
                    }
                });
    }

    /**
     * Builds the client with the Wearable API only; connect is not called here. onStop disconnects
     * it when it is connected.
     */
    public void initGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .build();
    }

    /**
     * Toggles the font panel and the cover view together. The cover's click listener calls
     * hideFontBar, so a tap outside the panel closes both.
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
        // With CoreData.onBackPress false, back does nothing but log.
        if (CoreData.onBackPress) {
            // With entries on the back stack, the top page is handled by its type. With none, only
            // the base page is left, and an exit confirmation appears.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                Fragment currentFragment = getCurrentFragment();
                // Map and AR pages are popped at once with popBackStackImmediate, and a garbage
                // collection is then requested.
                if (currentFragment != null && (currentFragment instanceof PMPMapFragment || currentFragment instanceof ARSignageTranslationFragment)) {
                    fragmentManager.popBackStackImmediate();
                    System.gc();
                } else if (currentFragment != null && (currentFragment instanceof PMPPOIDetailFragment)) {
                    // For a POI detail page, the first attached PMPMapFragment is removed and
                    // nothing is popped. The stack is popped only when no map is attached or the
                    // fragment list is empty.
                    if (fragmentManager.getFragments() == null || fragmentManager.getFragments().isEmpty()) {
                        fragmentManager.popBackStackImmediate();
                    } else {
                        boolean canPop = true;
                        for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                            if (fragmentManager.getFragments().get(i) != null && fragmentManager.getFragments().get(i) instanceof PMPMapFragment) {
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
                    // One entry left means this pop returns to the base page. The home tab is
                    // coloured, CURRENT_BOTTOM_BAR is reset to 0, and MainBus asks the home page
                    // to refresh data for the stored page mode, personalize or classic.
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
                    // Leaving the shop and dine search page asks the shop and dine page, over
                    // MainBus, to refresh before super pops the entry.
                    if (currentFragment != null && currentFragment instanceof ShopAndDineSearchFragment) {
                        Bundle data = new Bundle();
                        data.putString("key", "rxKey_refresh_shopAndDine");
                        MainBus.getInstance().post(data);
                    }
                    super.onBackPressed();
                }
            } else {
                // Yes stops the token expiry service, finishes this activity, clears the tracked
                // activities and ends the process with System.exit(0). No just dismisses the
                // dialog.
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
        // Layout tab5 takes the main_menu_bottom_tab4 string and layout tab4 the tab5 string. This
        // matches the list order below, where tab5 sits at index 2 and tab4 at index 4.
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
        // This order fixes the positions used by updateBottomBarLayout and onClick: 0 is tab1
        // (home), 1 tab2 (flights), 2 tab5 (member), 3 tab3 (shop and dine) and 4 tab4 (more).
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
        // When the back stack changes and the page now in the container is a map, the toolbar and
        // bottom menu are hidden again. This covers popping back to a map that was hidden under
        // another page.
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
        fragmentManager.addOnBackStackChangedListener(onBackStackChangedListener);

        // Extra View
        crazy_ads_view = (View) findViewById(R.id.view_cover_main_activity_ads);
        rl_crazy_ads = (LinearLayout) findViewById(R.id.ads_main_activity_main);
        iv_crazy_ads_img = (ImageView) findViewById(R.id.iv_main_activity_ads);

        // A single tap on the notification bar is reported as a tap only while a push is queued.
        // The bar's onTouch then opens that push; otherwise the touch is handled as a swipe.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (pushObjectList != null && !pushObjectList.isEmpty()) {
                    return true;
                }
                return false;
            }
        });

        // throttleFirst keeps the first tap and drops further taps for 500 ms, so one press sends
        // at most one ignore request.
        RxView.clicks(btn_i_have_known).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) {
                hideCrazyAds();
                // The tag is the ad object set by setCrazyAds. The ignore request, with the ad id
                // and the getBaiduUser value as device id, is sent only when it is present; its
                // reply is ignored.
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
                // setCrazyAds tags this button with the ad id string. With that tag, closeAd
                // reports the close; without it, the ad is only hidden and the close event logged.
                if (btn_close_ad.getTag() != null && btn_close_ad.getTag() instanceof String) {
                    closeAd(btn_close_ad.getTag().toString());
                } else {
                    hideCrazyAds();
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SPLASH_ADS_CLOSE);
                }
            }
        });
    }

    public void setListener() {
        ll_tab1.setOnClickListener(this);
        ll_tab2.setOnClickListener(this);
        ll_tab3.setOnClickListener(this);
        ll_tab5.setOnClickListener(this);
        ll_tab4.setOnClickListener(this);
        initNotificationTabAnimation();
        sb_font.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts from the stored scale, so a release without any movement stores the same
            // value again.
            float currentValue = SharedPreferencesUtils.getFontSize(context);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps linearly to scale: 0 gives 1.0, 30 gives 1.3 and 50 gives 1.5.
                this.currentValue = (progress + 100) / 100.0F;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new scale is stored and passed to the map SDK only on release. It is pushed
                // to the current page only when that page is one of the six text pages listed; any
                // other page is not told and the case is logged.
                SharedPreferencesUtils.setFontSize(context, this.currentValue);
                PMPMapSDK.setFontScale(currentValue);
                Fragment tempFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                if (tempFragment != null) {
                    if (tempFragment instanceof WebDetailFragment) {
                        ((WebDetailFragment) tempFragment).updateTextSize();
                    } else if (tempFragment instanceof DepArrDetailFragment) {
                        ((DepArrDetailFragment) tempFragment).updateTextSize();
                    } else if (tempFragment instanceof FacilitiesListFragment) {
                        ((FacilitiesListFragment) tempFragment).updateTextSize();
                    } else if (tempFragment instanceof ArtCultureDetailFragment) {
                        ((ArtCultureDetailFragment) tempFragment).updateTextSize();
                    } else if (tempFragment instanceof NoticeDetailFragment) {
                        ((NoticeDetailFragment) tempFragment).updateTextSize();
                    } else if (tempFragment instanceof HongkongShenzhenLinkFragment){
                        ((HongkongShenzhenLinkFragment) tempFragment).updateTextSize();
                    } else {
                        LogUtils.debug("MainActivity", "Case cannot catch!!!!");
                    }
                }
            }
        });

        float fontSize = SharedPreferencesUtils.getFontSize(context);
        // The inverse of the mapping above: a stored 1.5 gives progress 50. The float product is
        // cast to int, which drops any fraction.
        sb_font.setProgress((int) (100 * fontSize - 100));

        // iv_top_bar_search_clear function
        iv_top_bar_search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is captured before clearing, because clearing fires the text watcher
                // with "". On the shop search page the removed keyword is then logged under the
                // current tab with isToSlide true. The clear icon is hidden either way.
                if (!et_top_bar.getText().toString().isEmpty()) {
                    String keyword = et_top_bar.getText().toString();
                    et_top_bar.getText().clear();
                    Fragment f = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (f != null && f instanceof ShopAndDineSearchFragment) {
                        ShopAndDineSearchFragment fragment = (ShopAndDineSearchFragment) f;
                        String text = fragment.getTabViewText();
                        if (!TextUtils.isEmpty(text)) {
                            uploadRecordSearchKeyword(fragment.getTabViewText(), true, keyword);
                        }
                    }
                }
                iv_top_bar_search_clear.setVisibility(View.INVISIBLE);
            }
        });

        et_top_bar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus forces the soft keyboard open with SHOW_FORCED.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Losing focus hides the keyboard for this field's window.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(et_top_bar.getWindowToken(), 0);
                }
            }
        });
        // Every edit goes through EdtTextWatcher, which forwards distinct texts to
        // keywordSearchHandler.
        et_top_bar.addTextChangedListener(new EdtTextWatcher());

        v_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFontBar();
            }
        });

        iv_crazy_ads_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is hidden first. A news_id then opens in-app content, or else a url opens
                // outside the app. In both cases closeAd reports the ad, by id, as closed. Nothing
                // happens while the activity is finishing.
                if (!isFinishing()) {
                    hideCrazyAds();
                    if (iv_crazy_ads_img.getTag() != null) {
                        if (iv_crazy_ads_img.getTag() instanceof PromotionHomeResponseObject.CrazyAdvertisement) {
                            PromotionHomeResponseObject.CrazyAdvertisement data;
                            data = (PromotionHomeResponseObject.CrazyAdvertisement) iv_crazy_ads_img.getTag();
                            if (!StringUtils.isBlank(data.news_id))
                                putContentToWebView(data.news_id);
                            else if (!TextUtils.isEmpty(data.url)) {
                                Intent i = new Intent();
                                i.setAction(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(data.url));
                                startActivity(i);
                                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SPLASH_ADS_CLOSE);
                            }
                            closeAd(data.id);
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the ad and logs the close event. For a non-empty id it also reports the close with the
     * device id; the reply is ignored.
     */
    private void closeAd(@android.support.annotation.NonNull String id) {
        hideCrazyAds();
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SPLASH_ADS_CLOSE);
        if (!TextUtils.isEmpty(id)) {
            Map<String, String> map = new HashMap<>();
            map.put("advertisement_id", id);
            map.put("device_id", SharedPreferencesUtils.getBaiduUser(MainActivity.this));
            map.put("device", "android");

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<HttpResult<String>> responseCall = apiInterface.CLOSE_AD(Environment.DOMAIN_API_CMS() + "api/content/advertisementClose", map);
            responseCall.enqueue(new Callback<HttpResult<String>>() {
                @Override
                public void onResponse(Call<HttpResult<String>> call, Response<HttpResult<String>> response) {
                }

                @Override
                public void onFailure(Call<HttpResult<String>> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Turns the search box's edits into keywordSearchHandler calls, once per distinct text. Only
     * afterTextChanged does any work.
     */
    class EdtTextWatcher implements TextWatcher {

        @Override // 编辑框的内容发生改变之前的回调方法
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override // 编辑框的内容正在发生改变时的回调方法 >>用户正在输入
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override // 编辑框的内容改变以后的回调方法
        public void afterTextChanged(Editable s) {
            // A null tempEditText means no text has been seen yet, so the first change always goes
            // through. Later changes go through only when the text differs from the last one seen.
            if (tempEditText != null) {
                if (!StringUtils.isEquals(tempEditText, s.toString())) {
                    keywordSearchHandler(s.toString());
                }
            } else {
                keywordSearchHandler(s.toString());
            }
            tempEditText = s.toString();
        }
    }

    /**
     * Wires the map SDK callbacks to this activity and sets the SDK language and push identity.
     * The language ids are: tc 2, sc 3, jp 4, kr 5, anything else 1. The push token is the FCM
     * token when not blank, otherwise the getBaiduUser value. Notifications are enabled last.
     */
    public void setCherryPickSDK() {
        PMPMapSDK.setOnBackButtonClickedCallback(new BackButtonOnClickCallback() {
            @Override
            public void onMenuClicked(PMPMapFragment pmpMapActivity) {
                // The SDK's menu button acts like system back, so onBackPressed's map branch pops
                // the map.
                onBackPressed();
            }
        });

        PMPMapSDK.setTabBarVisibilityUpdateCallback(new TabBarVisibilityUpdateCallback() {
            public void updateTabBarVisibilityUpdate(boolean showTabbar) {
                // Showing the bar uses index 3, which setShowBottomMenu treats as visible; hiding
                // uses -1.
                if (!showTabbar) {
                    setShowBottomMenu(-1);
                } else {
                    setShowBottomMenu(3);
                }
            }
        });

        PMPMapSDK.setOnPOIDetailCallback(new POIDetailCallback() {
            // toggles the POI's favourite subscription
            public void onBookmarkClicked(String poiID) {
                // A stored favourite is cancelled by its subscription id, and nothing is sent when
                // that id is missing. A new favourite is subscribed as a one-element id array.
                if (FlightBookmarkDB.isMyShopFaviority(poiID, context)) {
                    String faviorityId = FlightBookmarkDB.getMyShopFaviorityId(poiID, context);
                    if (faviorityId != null) {
                        postCancelSubscribeFavorite(faviorityId, poiID);
                    }
                } else
                    postSubscribeFavorite(new String[]{poiID});
            }

            @Override
            public boolean retrievePOIBookmarkStatus(String poiID) {
                // The SDK draws the bookmark state from the local favourites table only; no
                // request is made.
                return FlightBookmarkDB.isMyShopFaviority(poiID, context);
            }

            @Override
            public void onShareButtonClicked(String poiID, String poiTitle, String thumbnailURL, String POGUrlString_poiUrl) {
                LogUtils.debug("Tom_", "onShareButtonClicked is " + poiID + " " + poiTitle + " " + thumbnailURL + " " + POGUrlString_poiUrl);
                // shopDetailShareTXT reads these two CoreData fields, so they are set before the
                // share dialog builds its text.
                CoreData.SHOP_POIID = poiID;
                CoreData.SHOP_TITLE = poiTitle;
                showShareDialog(shopDetailShareTXT());
            }

            @Override
            public void onBrandShareButtonClicked(String brandId, String brandTitle) {
                // Brand shares reuse the shop fields and the shopDetail share type, with the brand
                // id as poiId.
                CoreData.SHOP_POIID = brandId;
                CoreData.SHOP_TITLE = brandTitle;
                showShareDialog(shopDetailShareTXT());

            }

            @Override
            public void onFoodOrderingServicesBtnClicked(String poiId) {
            }
        });

        // Opens the page on top of the current one with a back arrow, through addFragment's
        // replace.
        PMPMapSDK.setOpenShoppingAndDiningCallback(new Runnable() {
            @Override
            public void run() {
                ShopAndDineFragment fragment = new ShopAndDineFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("showBackArrow", true);
                fragment.setArguments(bundle);
                addFragment(fragment);
            }
        });

        PMPMapSDK.setOpenArtAndCultureCallback(new Runnable() {
            @Override
            public void run() {
                ArtCultureFragment fragment = new ArtCultureFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("showBackArrow", true);
                fragment.setArguments(bundle);
                addFragment(fragment);
            }
        });

        PMPMapSDK.setOnOpenBrowserCallback(new OpenBrowserCallback() {
            @Override
            public void openBrowser(String urlString) {
                LogUtils.debug("MainActivity", "openBrowser: " + urlString.replaceAll(" ",""));
                // App-scheme links go out through ACTION_VIEW with every space removed.
                // isExternal=y links open unchanged in an external app. Anything else opens in the
                // in-app web view.
                if (urlString.contains("hkgmyflight://")) {
                    Uri uri = Uri.parse(urlString.replaceAll(" ",""));
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    i.setData(uri);
                    startActivity(i);
                } else if (!TextUtils.isEmpty(urlString) && urlString.contains("isExternal=y")) {
                    // open the external browser when the link contains isExternal=y
                    Uri uri = Uri.parse(urlString);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    CustomWebViewFragment fragment = new CustomWebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("wb_url", urlString);
                    fragment.setArguments(bundle);
                    addFragment(fragment);
                }
            }
        });

        if (LocaleManger.getCurrentLanguage(this, 0).equals("tc"))
            PMPMapSDK.setLangID(2, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ? SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android", CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        else if (LocaleManger.getCurrentLanguage(this, 0).equals("sc"))
            PMPMapSDK.setLangID(3, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ? SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android", CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        else if (LocaleManger.getCurrentLanguage(this, 0).equals("kr"))
            PMPMapSDK.setLangID(5, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ? SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android", CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        else if (LocaleManger.getCurrentLanguage(this, 0).equals("jp"))
            PMPMapSDK.setLangID(4, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ? SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android", CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        else
            PMPMapSDK.setLangID(1, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ? SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android", CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        PMPMapSDK.setEnableNotification(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any notification sound still ringing stops when the screen leaves the foreground.
        SoundPoolUtil.getInstance().stopSoundRing();
    }

    /**
     * Sends a Bluetooth-triggered message to the member inbox, stamped with the current local time
     * as "yyyy-MM-dd HH:mm:ss". Status code 0 refreshes the notification list or home notices,
     * whichever is showing. Any other code, or a failure, stores the message locally through
     * FlightBookmarkDB.saveBlueToolData. Nothing is sent while finishing.
     */
    public void uploadCPBlueToolData(String title, String message) {
        if (!isFinishing()) {
            String postUrl = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userInbox/saveCpMessage";
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());
            String uploadTime = formatter.format(curDate);

            Map<String, String> map = new HashMap<>();
            map.put("title", title);
            map.put("content", message);
            map.put("deviceType", "android");
            map.put("deviceId", CoreData.INSTALLATION_ID);
            map.put("updateTime", uploadTime);
            map.put("externalUserId", CoreData.ACCESS_MagentoId);
            ApiInterface apiInterface;
            apiInterface = com.dordetia.myflight.Utils.Networking.ApiClient.getClient().create(ApiInterface.class);
            Call<HttpResult> call = apiInterface.POST_CP_PUSH_DATA(postUrl, map);
            call.enqueue(new Callback<HttpResult>() {
                @Override
                public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                    if (!isFinishing() && response != null) {
                        if (response.body() != null && response.body().getStatus().getCode() == 0) {
                            Fragment current = getCurrentFragment();
                            if (current != null && current instanceof NotificationListFragment) {
                                ((NotificationListFragment) current).getSpecialNoticeList();
                            } else if (current != null && current instanceof HomeFragment) {
                                ((HomeFragment) current).getSpecialNote();
                            }
                        } else {
                            FlightBookmarkDB.saveBlueToolData(title, message, uploadTime, context);
                        }
                    }
                }

                @Override
                public void onFailure(Call<HttpResult> call, Throwable t) {
                    if (!isFinishing())
                        FlightBookmarkDB.saveBlueToolData(title, message, uploadTime, context);
                }
            });

        }
    }

	@Override
	public void onClick(View v) {
        // Each tab returns early when its page is already current, so a repeated tap does not
        // rebuild it. Otherwise pending shop search text is logged, the event recorded, the bar
        // coloured and the page swapped.
        Fragment fragment = getCurrentFragment();
        switch (v.getId()) {
            case R.id.ll_menu_main_bottom_tab1:
                if (fragment != null && fragment instanceof HomeFragment) {
                    return;
                }
                checkUploadRecordSearch();
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_HOME);
                updateBottomBarLayout(0);
                CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC = "";
                homeFragment = new HomeFragment();
                // Home goes in as the base page, which clears the whole back stack. The flight
                // detail record id for the classic view is reset first.
                addBaseFragment(homeFragment);
                break;
            case R.id.ll_menu_main_bottom_tab2:
                if (fragment != null && fragment instanceof FlightTabSearchListFragment) {
                    return;
                }
                checkUploadRecordSearch();
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_FLIGHT);
                updateBottomBarLayout(1);
                CoreData.FLIGHT_DETAIL_RECORD_ID = "";
                // The other tabs pop everything above the base page and push their own page, so
                // back from a tab page returns to that base.
                removeAllFragment();
                LogUtils.debug("Push-外部浏览器", "跳转FlightList:底部栏第二位");
                // The flight list opens at CoreData.FLIGHT_LAST_POSITION, the last viewed
                // position.
                FlightTabSearchListFragment tFlightTabSearchListFragment = FlightTabSearchListFragment.newInstance(1, CoreData.FLIGHT_LAST_POSITION);
                addFragment(tFlightTabSearchListFragment);
                break;
            case R.id.ll_menu_main_bottom_tab3:
                if (fragment != null && fragment instanceof ShopAndDineFragment) {
                    return;
                }
                checkUploadRecordSearch();
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_SHOP_DINE);
                updateBottomBarLayout(3);
                removeAllFragment();
                addFragment(new ShopAndDineFragment());
                break;
            case R.id.ll_menu_main_bottom_tab4:
                if (fragment != null && fragment instanceof MoreFragment) {
                    return;
                }
                checkUploadRecordSearch();
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_MORE);
                updateBottomBarLayout(4);
                removeAllFragment();
                addFragment(new MoreFragment());
                break;
            case R.id.ll_menu_main_bottom_tab5:
                if (fragment != null && fragment instanceof MemberFragment) {
                    return;
                }
                // When local data still waits for upload, it is sent and this tap opens nothing.
                // Shop and art favourites and bookmarked flights are read from the local database.
                if(exitDataNotUpload()){
                    uploadLocalData(CommonUtil.getSavedShopListFromDb(this),CommonUtil.getSavedArtListFromDb(this),CommonUtil.getBookmarkFlight(this));
                    return;
                }

                // Without an access token, the welcome activity handles login instead of the
                // member page.
                if(TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
                    startActivity(new Intent(this, WelcomeActivity.class));
                    return;
                }

                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_MEMBER);
                updateBottomBarLayout(2);
                removeAllFragment();
                addFragment(new MemberFragment());
                break;
        }

	}

    /*
    If a coupon login message is pending and the member page is not shown, handle the expired access token.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(CouponListActivity.sCouponLoginText) && getCurrentFragment() != null &&
                !(getCurrentFragment() instanceof MemberFragment)) {
            handlerAccessTokenExpire(this, getResources().getString(R.string.registration_login_time_out), false);
            CouponListActivity.sCouponLoginText = "";
        }
    }

    /**
     * Indexes 0 to 3 show the bar. Anything else hides it, such as -1 from the map or 4 from the
     * AR page.
     */
    public void setShowBottomMenu(int index) {
        if (index >= 0 && index < 4) {
            ll_bottom_menu.setVisibility(View.VISIBLE);
        }else{
            ll_bottom_menu.setVisibility(View.GONE);
        }
    }

    /**
     * Colours the tab at position blue and the other four gray, in iv_tab_list order. For example,
     * position 3 colours tab3 and position 2 colours tab5.
     */
    public void updateBottomBarLayout(int position) {

        // Every position except 4 wipes the stored shop location, shop category, dine category and
        // entertainment category histories.
        if(position !=4 ) {
            SharedPreferencesUtils.setShopLocationSearchHistory(context, new ArrayList<>());
            SharedPreferencesUtils.setShopCategoriesSearchHistory(context, new ArrayList<>());
            SharedPreferencesUtils.setDineCategoriesSearchHistory(context, new ArrayList<>());
            SharedPreferencesUtils.setEntertainmentCategoriesSearchHistory(context, new ArrayList<>());
        }

        // Assumes both lists hold exactly five views, as built in findView.
        for (int i = 0; i < 5; i++) {
            if(i==position) {
                iv_tab_list.get(i).setTextColor(getResources().getColor(R.color.accessibility_shortcut_view_text_blue_color));
                tv_tab_list.get(i).setTextColor(getResources().getColor(R.color.accessibility_shortcut_view_text_blue_color));
            }else {
                iv_tab_list.get(i).setTextColor(getResources().getColor(R.color.accessibility_gray_color));
                tv_tab_list.get(i).setTextColor(getResources().getColor(R.color.accessibility_gray_color));
            }
        }
    }

    //set TopBar
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setTopToolBar(int index) {
        // The toolbar views are shared by every screen. Each call first resets the details and
        // search layouts and shows the toolbar and title; then one branch sets the title, colour,
        // icons and click listeners. A view a branch leaves alone keeps what the previous screen
        // set, such as right icons when ll_top_bar_right is not touched.
        topBar_index = index;
        ll_top_bar_details.setVisibility(View.GONE);
        ll_top_bar_search.setVisibility(View.GONE);
        tv_top_bar_title.setVisibility(View.VISIBLE);
        tb_top_bar.setVisibility(View.VISIBLE);
        rl_top_bar_search.setVisibility(View.GONE);
        // The map screen shows no toolbar
        Fragment pmpMapFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
        if (pmpMapFragment instanceof PMPMapFragment) {
            index = CoreData.TOPBAR_HIDE;
        }

        // HIDE and HOME both hide the toolbar; topBar_index still keeps the requested index.
        if (index == CoreData.TOPBAR_HIDE) {
            tb_top_bar.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_HOME) {
            tb_top_bar.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_HOME_MENU_SETTING) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            tv_top_bar_title.setText(R.string.menu_setting_title);
            ll_top_bar_right.setVisibility(View.GONE);

            // Back here only asks the menu settings page to save its order. Nothing is popped in
            // this listener.
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHORTCUT_BACK);
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (currentFragment instanceof MenuSettingFragment) {
                        ((MenuSettingFragment) currentFragment).saveMenuSettingPirority();
                    }
                }
            });

        } else if (index == CoreData.TOPBAR_FLIGHT_SEARCH) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            // Back from the flight list clears the stack and rebuilds home as the base page, on
            // bar position 0.
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAllFragment();
                    updateBottomBarLayout(0);
                    homeFragment = new HomeFragment();
                    addBaseFragment(homeFragment);
                }
            });

            tv_top_bar_title.setText(R.string.main_menu_bottom_tab2);
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setText(getResources().getString(R.string.icon_search));
            iv_top_bar_right_1.setCustomContentDescription(getResources().getString(R.string.acc_search));
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_scanner));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.scanner_title_describe));
            // Both right icons act only when a FlightTabListFragment is current; on any other page
            // a tap does nothing.
            iv_top_bar_right_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (currentFragment instanceof FlightTabListFragment) {
                        ((FlightTabListFragment) currentFragment).toKeywordFragment();
                    }
                }
            });
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    // FLIGHT_POSITION 0 is logged as an arrival scan, and any other value as a
                    // departure scan.
                    if (CoreData.FLIGHT_POSITION == 0) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_SCAN);
                    } else {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_SCAN);
                    }
                    if (currentFragment instanceof FlightTabListFragment) {
                        ((FlightTabListFragment) currentFragment).toScannerFragment();
                    }

                }
            });


            // appBarState -1 or 0 keeps the title and shows the bottom menu. Any other value swaps
            // in the search summary and hides the bottom menu.
            if (CoreData.appBarState == -1 || CoreData.appBarState == 0) {
                hideTopToolBarSearchLayout();
            } else {
                showTopToolBarSearchLayout();
            }



        } else if (index == CoreData.TOPBAR_SHOP_DINE) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAllFragment();
                    updateBottomBarLayout(0);

                    homeFragment = new HomeFragment();
                    addBaseFragment(homeFragment);
                }
            });

            tv_top_bar_title.setText(R.string.main_menu_bottom_tab3);
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setText(getResources().getString(R.string.icon_search));
            iv_top_bar_right_1.setCustomContentDescription(getResources().getString(R.string.acc_search));
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_map_indicator));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.home_map));

            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // SHOP_DINE_POSITION picks the analytics event: 0 promo, 1 shop, 2 dine,
                    // anything else entertainment. The map then opens over the hidden shop and
                    // dine page.
                    if (CoreData.SHOP_DINE_POSITION == 0) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_PROMO_MAP);
                    } else if (CoreData.SHOP_DINE_POSITION == 1) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_SHOP_MAP);
                    } else if (CoreData.SHOP_DINE_POSITION == 2) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_DINE_MAP);
                    } else {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_ENTER_MAP);
                    }
                    callMapFragment();
                }
            });
            iv_top_bar_right_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    // Search acts only when the shop and dine page is current.
                    if (currentFragment instanceof ShopAndDineFragment) {
                        ((ShopAndDineFragment) currentFragment).toKeywordFragment();
                    }
                }
            });
        } else if (index == CoreData.TOPBAR_FACILITIES_SERVICES_DETAIL) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tv_top_bar_title.setText(R.string.main_menu_bottom_tab3);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The facilities detail page pops itself; the right icon opens the font panel.
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_text_size));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });
        } else if (index == CoreData.TOPBAR_SHOP_DINE_LOCATION_SEARCH) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tv_top_bar_title.setText(getResources().getString(R.string.change_location));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLIT_LOCATION_DONE);
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    try {
                        // On done, the location page's adapter stores its history. A true result
                        // means the user changed something, and only then is the page popped.
                        // Either way, the shop and dine filter is re-run over MainBus and the
                        // three cached result sizes go back to -1. Any exception, such as another
                        // page being current, is swallowed.
                        boolean isUserChange = ((ShopDineLocationSearchFragment) currentFragment).shopDineLocationSearchAdapter.setShopDineSearchHistory(true);
                        if (isUserChange) {
                            removeTopFragment();
                        }
                        Bundle filterBundle = new Bundle();
                        filterBundle.putString("key", "rxKey_filter_shopAndDine");
                        MainBus.getInstance().post(filterBundle);
                        ShopAndDineSearchObject.getInstance().setShopDataSize(-1);
                        ShopAndDineSearchObject.getInstance().setDineDataSize(-1);
                        ShopAndDineSearchObject.getInstance().setEntertainmentDataSize(-1);
                    } catch (Exception e) {
                    }
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_SHOP_DINE_CATEGORIES_SEARCH) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tv_top_bar_title.setText(getResources().getString(R.string.change_category));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SHOP_DINE_FLIT_CATE_DONE);
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    try {
                        // Same steps as the location branch, using the category page's adapter.
                        boolean isUserChange = ((ShopDineCategoriesSearchFragment) currentFragment).shopDineCategoriesSearchAdapter.setShopDineSearchHistory(true);
                        if (isUserChange) {
                            removeTopFragment();
                        }
                        Bundle filterBundle = new Bundle();
                        filterBundle.putString("key", "rxKey_filter_shopAndDine");
                        MainBus.getInstance().post(filterBundle);
                        ShopAndDineSearchObject.getInstance().setShopDataSize(-1);
                        ShopAndDineSearchObject.getInstance().setDineDataSize(-1);
                        ShopAndDineSearchObject.getInstance().setEntertainmentDataSize(-1);
                    } catch (Exception e) {
                    }
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_FERRY_SEARCH || index == CoreData.TOPBAR_COACH_SEARCH) {
            tb_top_bar.setVisibility(View.VISIBLE);
            // Ferry uses the green colour and the first menu_transport_item title; coach uses
            // orange and the second.
            if (index == CoreData.TOPBAR_FERRY_SEARCH) {
                tb_top_bar.setBackgroundColor(getResources().getColor(R.color.ferry_green));
                tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_transport_item)[0]);

            } else {
                tb_top_bar.setBackgroundColor(getResources().getColor(R.color.coach_orange));
                tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_transport_item)[1]);
            }
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_search));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.acc_search));
            // Search acts only when the ferry or coach search page is current.
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (currentFragment instanceof FerryCoachSearchFragment) {
                        ((FerryCoachSearchFragment) currentFragment).toKeywordFragment();
                    }
                }
            });
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_TRANSPORT_SEARCH || index == CoreData.TOPBAR_TRANSPORT_ROUTE_RESLUT) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            // The transport search page takes item 0 of menu_main_transportation; the route result
            // page takes the detail header string.
            if (index == CoreData.TOPBAR_TRANSPORT_SEARCH) {
                tv_top_bar_title.setText("");
                tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_transportation)[0]);
            } else {
                tv_top_bar_title.setText(getResources().getString(R.string.transport_detail_page_header));
            }
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_FLIGHT_DETAIL_ARRIVE || index == CoreData.TOPBAR_FLIGHT_DETAIL_DEPARTURE) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            // Arrival and departure differ only in the title; both share via flightDetailShareTXT.
            if (index == CoreData.TOPBAR_FLIGHT_DETAIL_ARRIVE) {
                tv_top_bar_title.setText(getResources().getString(R.string.flight_arrival_detail_tag));
            } else {
                tv_top_bar_title.setText(getResources().getString(R.string.flight_departure_detail_tag));
            }
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_share));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.share_to));

            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // FLIGHT_POSITION 0 is logged as an arrival share and any other value as a
                    // departure share.
                    if (CoreData.FLIGHT_POSITION == 0) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL_SHARE);
                    } else {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL_SHARE);
                    }
                    showShareDialog(flightDetailShareTXT());
                }
            });
        } else if (index == CoreData.TOPBAR_WIFI_MAIN) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            ll_top_bar_right.setVisibility(View.GONE);
            tv_top_bar_title.setText(getResources().getString(R.string.wifi_btn_yes_sec));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returning from a Wi-Fi page opened with WIFIBOTTOMBAR -1 also asks for the
                    // ad again and logs the event. Other values only pop.
                    removeTopFragment();
                    if (WifiMainFragment.WIFIBOTTOMBAR == -1) {
                        setCrazyAds();
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SPLASH_WIFI_BACK);
                    }
                }
            });

        } else if (index == CoreData.TOPBAR_DEPARR_MAIN) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            ll_top_bar_right.setVisibility(View.GONE);
            tv_top_bar_title.setText(getResources().getString(R.string.deparr_title));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();

                }
            });

        } else if (index == CoreData.TOPBAR_SETTING) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();

                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SETTING_BACK);
                }
            });
            // The title is item 3 of menu_main_personalized.
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_personalized)[3]);
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_DEPARR_DET) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.deparr_title));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (
                index == CoreData.TOPBAR_WEB_DETAIL
        ) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_text_size));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_BOOKMARK) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            ll_top_bar_right.setVisibility(View.GONE);
            // The bookmark page takes item 2 of menu_main_personalized as its title.
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_personalized)[2]);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

        } else if (index == CoreData.TOPBAR_FERRY_DETAIL) {
            // The ferry and coach detail branches do not set toolbar visibility; the reset at the
            // top has already made it visible.
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.ferry_green));
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_transport_item)[0]);

            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_share));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.share_to));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareDialog(ferryDetailShareTXT());
                }
            });
        } else if (index == CoreData.TOPBAR_COACH_DETAIL) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.coach_orange));
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_transport_item)[1]);

            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_share));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.share_to));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShareDialog(coachDetailShareTXT());
                }
            });
        } else if (index == CoreData.TOPBAR_CAR_PARK) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_transportation)[2]);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_CAR_PARK_AVAILABILITY) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getString(R.string.car_park_space));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_CAR_PARK_CHARGE) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getString(R.string.car_park_charge));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_WEATHER) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_enjoy)[3]);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the weather page was opened from a search list, back pops twice and
                    // clears the marker. Every back from weather also clears haveWeatherSearch.
                    if (!StringUtils.isBlank(CoreData.flightDetailWeatherTemp)) {
                        if (CoreData.flightDetailWeatherTemp.equals("searchList")) {
                            removeTopFragment();
                            CoreData.flightDetailWeatherTemp = "";

                        }
                    }
                    CoreData.haveWeatherSearch = false;
                    removeTopFragment();
                }
            });
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_search));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.acc_search));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_WEATHER_SEARCH);
                    // The icon toggles. While a weather search is open it closes it; otherwise it
                    // opens one after clearing the stored flight search word.
                    if (CoreData.haveWeatherSearch) {
                        CoreData.haveWeatherSearch = false;
                        removeTopFragment();
                    } else {
                        CoreData.FLIGHT_HISTORY_SEARCH_WORD = "";
                        addFragment(WeatherSearchFragment.newInstance());
                    }
                }
            });
        } else if (index == CoreData.TOPBAR_WEATHER_SEARCH) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setVisibility(View.GONE);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            // The search box replaces the title, takes focus and starts empty with the weather
            // hint, which is also its spoken description.
            rl_top_bar_search.setVisibility(View.VISIBLE);
            et_top_bar.requestFocus();
            et_top_bar.setText("");
            et_top_bar.setContentDescription(getResources().getString(R.string.keyword_weather_search));
            et_top_bar.setHint(getResources().getString(R.string.keyword_weather_search));

        } else if (index == CoreData.TOPBAR_FLIGHT_KEYWORD_SEARCH) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            // Back pops this page and then rebuilds home as the base; addBaseFragment clears what
            // remains.
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                    updateBottomBarLayout(0);
                    homeFragment = new HomeFragment();
                    addBaseFragment(homeFragment);
                }
            });

            tv_top_bar_title.setText(R.string.main_menu_bottom_tab2);
            ll_top_bar_right.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the icon keeps its space in the layout.
            iv_top_bar_right_1.setVisibility(View.INVISIBLE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_scanner));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.scanner_title_describe));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment currentFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (CoreData.FLIGHT_POSITION == 0) {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_SCAN);
                    } else {
                        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_SCAN);
                    }
                    // The scanner opens only from the flight keyword search page.
                    if (currentFragment instanceof FlightTabSearchListFragment) {
                        ((FlightTabSearchListFragment) currentFragment).toScannerFragment();
                    }

                }
            });


            if (CoreData.appBarState == -1 || CoreData.appBarState == 0) {
                hideTopToolBarSearchLayout();
            } else {
                showTopToolBarSearchLayout();
            }

        } else if (index == CoreData.TOPBAR_SHOP_DINE_KEYWORD_SEARCH_NEW) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setVisibility(View.GONE);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            // Back pops the keyword page and asks the shop and dine page, over MainBus, to
            // refresh.
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                    Bundle filterBundle = new Bundle();
                    filterBundle.putString("key", "rxKey_refresh_shopAndDine");
                    MainBus.getInstance().post(filterBundle);
                }
            });

            rl_top_bar_search.setVisibility(View.VISIBLE);
            et_top_bar.requestFocus();
            // The box is refilled with the stored keyword. setText fires the text watcher, so the
            // search page filters straight away.
            et_top_bar.setText(SharedPreferencesUtils.getShopAndDineSearchKeyWord(this));
        } else if (index == CoreData.TOPBAR_FACL_SERV) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_essentials)[2]);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_CHATBOT_BACK) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.chatbot_title));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            // Back from the chat bot rebuilds home as the base, dropping every page above it.
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addBaseFragment(new HomeFragment());
                }

            });
            ll_top_bar_right.setVisibility(View.GONE);
        }
        else if (index == CoreData.TOPBAR_FACL_SERV_DETAIL) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_essentials)[2]);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });

        } else if (index == CoreData.TOPBAR_ART_CULT) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.art_culture_inner_page_title));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_ART_CULT_DETAIL) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getStringArray(R.array.menu_main_enjoy)[0]);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });

        } else if (index == CoreData.TOPBAR_FERRY_KEYWORD_SEARCH) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.ferry_green));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setVisibility(View.GONE);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            rl_top_bar_search.setVisibility(View.VISIBLE);
            et_top_bar.requestFocus();
            et_top_bar.setText("");
            // The hint follows FerryCoachSearchFragment.CHECKED_IDX: 0 gives the arrival hint, any
            // other value the departure hint.
            if (FerryCoachSearchFragment.CHECKED_IDX == 0) {
                et_top_bar.setHint(getResources().getString(R.string.keyword_ferry_search_arrive));
            } else {
                et_top_bar.setHint(getResources().getString(R.string.keyword_ferry_search_departure));
            }


        } else if (index == CoreData.TOPBAR_COACH_KEYWORD_SEARCH) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.coach_orange));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setVisibility(View.GONE);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            rl_top_bar_search.setVisibility(View.VISIBLE);
            et_top_bar.setText("");
            // The hint follows CoachKeywordSearchFragment.isArrive.
            if (CoachKeywordSearchFragment.isArrive) {
                et_top_bar.setHint(getResources().getString(R.string.keyword_coach_search_arrive));
            } else {
                et_top_bar.setHint(getResources().getString(R.string.keyword_coach_search_departure));
            }

        } else if (index == CoreData.TOPBAR_NOTICE_DETAIL) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.home_announcement));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_text_size));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });
        } else if (index == CoreData.TOPBAR_NOTICE_LIST) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.me_home));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setText(getResources().getString(R.string.icon_inbox_read_all));
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_inbox_delete_all));
            // Read all and delete all act only when the notification list is current.
            iv_top_bar_right_1.setOnClickListener(view -> {
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    if (currentFragment instanceof NotificationListFragment) {
                        ((NotificationListFragment) currentFragment).readAllMsgs();
                    }
                }
            });
            iv_top_bar_right_2.setOnClickListener(view -> {
                Fragment currentFragment = getCurrentFragment();
                if (currentFragment != null) {
                    if (currentFragment instanceof NotificationListFragment) {
                        ((NotificationListFragment) currentFragment).deleteAllMsg();
                    }
                }
            });
        } else if (index == CoreData.TOPBAR_USEFUL_INFO) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            ll_top_bar_right.setVisibility(View.GONE);
            tv_top_bar_title.setText(getResources().getString(R.string.useful_info_title));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_USEFUL_INFO_DETAIL) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.useful_info_title));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });
        } else if (index == CoreData.TOPBAR_SETTING_DETAIL_TNC) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.setting_term_conditions));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            // On these policy and contact pages the text size icon is set but stays GONE.
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_MEMBER_TNC) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.registration_terms_privacy_two));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

        } else if (index == CoreData.TOPBAR_MEMBER_PICS) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.registration_pics_two));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

        } else if (index == CoreData.TOPBAR_MEMBER_PP) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.registration_terms_privacy_four));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

        } else if (index == CoreData.TOPBAR_SETTING_DETAIL_PRI) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.setting_privacy_policy));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_SETTING_DETAIL_ACC) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.setting_accessibility_statement));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_SETTING_DETAIL_CON_US) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.setting_contact_us));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_right_2.setText(R.string.icon_text_size);
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_AIRLINE_LOUNGE) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.flight_about_the_airline));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.GONE);

            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
        } else if (index == CoreData.TOPBAR_HK_SZ_LINK) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.coach_orange));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.transport_coach_airport_link));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getResources().getString(R.string.icon_text_size));
            iv_top_bar_right_2.setCustomContentDescription(getResources().getString(R.string.setting_language_size));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayFontSizeBar();
                }
            });
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });

        } else if (index == CoreData.TOPBAR_MORE) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.main_menu_bottom_tab5));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAllFragment();
                    updateBottomBarLayout(0);
                    homeFragment = new HomeFragment();
                    addBaseFragment(homeFragment);
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_TNC) {
            // TOPBAR_TNC sets only the colour and title; the left icon keeps whatever the previous
            // screen set.
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            tb_top_bar.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(getResources().getString(R.string.setting_term_conditions));

        } else if (index == CoreData.TOPBAR_BAGGAGE_TNC) {
            // The baggage T&C branches set no toolbar visibility and no content description on the
            // back icon; the reset above already shows the toolbar.
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_tnc_title);
        } else if (index == CoreData.TOPBAR_BAGGAGE_TNC_SETTING) {
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.setting_term_conditions_baggage);
        } else if (index == CoreData.TOPBAR_TRANSPORT_TNC) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setCustomContentDescription(getResources().getString(R.string.acc_back));
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(getResources().getString(R.string.transport_tnc));
            ll_top_bar_right.setVisibility(View.GONE);

        } else if (index == CoreData.TOPBAR_BAGGAGE_BACK) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_HOWTOUSE) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_first_how_to_use);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_BOOKMARK_BACK) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Two pops remove this page and the one under it. popBackStack only queues
                    // each pop, and both run after the click returns.
                    removeTopFragment();
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_BACK_CLOSE) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setText(R.string.icon_close);
            iv_top_bar_right_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close asks first whether to discard unsaved input. Yes rebuilds home as the
                    // base, then opens the first-use page when CoreData.TYPE is "First" and the
                    // baggage list otherwise.
                    CommonHKIA.showAlertDialog(context, getString(R.string.baggage_dialog_unSave), getString(R.string.yes), getString(R.string.no), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            addBaseFragment(new HomeFragment());
                            if (CoreData.TYPE.equals("First")) {
                                addFragment(new BaggageArrivalFirstUseFragment());
                            } else {
                                addFragment(new BaggageArrivalListFragment());
                            }
                        }
                    }, null, true);
                }
            });
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_CLOSE) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.GONE);
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setText(R.string.icon_close);
            iv_top_bar_right_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Close rebuilds home with the baggage list on top, with no confirmation.
                    addBaseFragment(new HomeFragment());
                    addFragment(new BaggageArrivalListFragment());
                }
            });
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_BACK_ADD_QUESTION) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.VISIBLE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.VISIBLE);
            iv_top_bar_right_2.setText(getString(R.string.icon_help));
            iv_top_bar_right_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addFragment(new BaggageArrivalHowToUseFragment());
                }
            });
        } else if (index == CoreData.TOPBAR_BAGGAGE_FOUND_BACK) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back confirms first, then pops this page and the one beneath.
                    CommonHKIA.showAlertDialog(context, getString(R.string.baggage_dialog_unSave), getString(R.string.yes), getString(R.string.no), true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            removeTopFragment();
                            removeTopFragment();
                        }
                    }, null, true);

                }
            });
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_BACK_READY) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeTopFragment();
                    removeTopFragment();
                }
            });
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOPBAR_BAGGAGE_ONLY_TITLE) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.GONE);
            tv_top_bar_title.setText(R.string.baggage_title);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
        } else if (index == CoreData.TOP_BAR_SMART_PARKING_BACK) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            tv_top_bar_title.setText(R.string.smart_parking);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When hideOrShow is true, the parking page goes back to its introduction,
                    // passing its edit-order state. Otherwise it resets and its entry, named by
                    // class, is popped together with everything above it.
                    Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (fragment instanceof SmartParkingFragment) {
                        SmartParkingFragment currentFragment = (SmartParkingFragment) fragment;
                        boolean hideOrShow = currentFragment.hideOrShow();
                        if (hideOrShow) {
                            currentFragment.showIntrondutionAndHideChoosePark(currentFragment.isInEditOrder());
                        } else {
                            currentFragment.setResetUI();
                            fragmentManager.popBackStackImmediate(currentFragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            // The title shows only while the parking chooser is visible; otherwise it is blank.
            Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
            if (fragment instanceof SmartParkingFragment) {
                boolean show = ((SmartParkingFragment) fragment).chooseViewIsVisible();
                if (show) {
                    tv_top_bar_title.setText(R.string.smart_parking);
                } else {
                    tv_top_bar_title.setText("");
                }
            }
        } else if (index == CoreData.TOP_BAR_INSTANT_PAY_BACK) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if (fragment instanceof InstantParkingFragment) {
                        InstantParkingFragment currentFragment = (InstantParkingFragment) fragment;
                        // needReset true means the payment page is reset instead of left.
                        // Otherwise its named entry is popped inclusively.
                        if (currentFragment.needReset()) {
                            currentFragment.resetUI(false);
                        } else {
                            fragmentManager.popBackStackImmediate(currentFragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                }
            });
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
            if (fragment instanceof InstantParkingFragment) {
                tv_top_bar_title.setText(R.string.smart_parking_online_payment);
            }
        }else if (index == CoreData.TOP_BAR_ME_BACK) {
            tb_top_bar.setVisibility(View.VISIBLE);
            tb_top_bar.setBackgroundColor(getResources().getColor(R.color.top_tool_bar));
            iv_top_bar_left.setVisibility(View.VISIBLE);
            tv_top_bar_title.setText(R.string.registeration_my_profile);
            ll_top_bar_right.setVisibility(View.GONE);
            iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
            iv_top_bar_right_1.setVisibility(View.GONE);
            iv_top_bar_right_2.setVisibility(View.GONE);
            iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back goes through onBackPressed, so the usual back stack rules apply.
                    onBackPressed();
                }
            });

        }

    }

    /**
     * Logs a search keyword under searchKeywordCat. With isToSlide false, the box text is sent and
     * an empty box sends nothing. With isToSlide true, Tabkeyword is sent even when the box is
     * empty. The params start from ObjectUtils.getDefaultParams; failures are only printed.
     */
    public void uploadRecordSearchKeyword(String searchKeywordCat, boolean isToSlide, String Tabkeyword) {
        if (!TextUtils.isEmpty(et_top_bar.getText().toString()) || isToSlide) {
            Map<String, String> params = ObjectUtils.getDefaultParams(getApplicationContext());
            params.put("search_keyword", isToSlide ? Tabkeyword : et_top_bar.getText().toString());
            params.put("search_category", searchKeywordCat);

            Call<ResponseBody> uploadKeywordCatApi = apiInterface.SAVE_SEARCH_HISTORY(Environment.DOMAIN_API_CMS() + "api/baggage/SaveSearchHistory", params);
            uploadKeywordCatApi.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * The tab name becomes both the hint and the spoken description of the search box.
     */
    public void onShopDineTabChange(CharSequence text) {
        et_top_bar.setContentDescription(text);
        et_top_bar.setHint(text);
    }

    /**
     * For pages that style the toolbar themselves. It shows the back arrow, which pops the top
     * page.
     */
    public void setTopToolBarBackArrow() {
        iv_top_bar_left.setVisibility(View.VISIBLE);
        iv_top_bar_left.setText(R.string.icon_arrow_left_with_line);
        iv_top_bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeTopFragment();
            }
        });
    }

    public void setTopToolBarTitle(String title) {
        tv_top_bar_title.setText(title);
    }

    public void setTopToolBarBackgroundColor(int color) {
        tb_top_bar.setBackgroundColor(color);
    }

    public void setTopToolBarDetails(String main, String status, String location) {
        tv_top_bar_main.setText(main);
        tv_top_bar_status.setText(status);
        tv_top_bar_location.setText(location);
    }

    public void setTopFlightSearchHint(String hintText) {
        et_top_bar.setHint(hintText);
    }

    /**
     * Details and title share the title slot, so showing one hides the other.
     */
    public void showTopToolBarDetailsLayout() {
        tv_top_bar_title.setVisibility(View.GONE);
        ll_top_bar_details.setVisibility(View.VISIBLE);
    }

    public void hideTopToolBarDetailsLayout() {
        tv_top_bar_title.setVisibility(View.VISIBLE);
        ll_top_bar_details.setVisibility(View.GONE);
    }

    public void setTopToolBarSearchKeyWords(String keyword, String dateFrom) {
        tv_top_bar_search_keyword.setText(keyword);
        tv_top_bar_search_date.setText(dateFrom);
    }

    /**
     * The search summary hides the bottom menu. hideTopToolBarSearchLayout brings it back with
     * index 0.
     */
    public void showTopToolBarSearchLayout() {
        tv_top_bar_title.setVisibility(View.GONE);
        ll_top_bar_search.setVisibility(View.VISIBLE);
        ll_bottom_menu.setVisibility(View.GONE);
    }

    public void hideTopToolBarSearchLayout() {
        tv_top_bar_title.setVisibility(View.VISIBLE);
        ll_top_bar_search.setVisibility(View.GONE);
        setShowBottomMenu(0);
    }

    /**
     * Updates the clear icon and line mode, then forwards the keyword to the current page when it
     * is a ferry or coach search, shop and dine search or weather search. Other pages ignore the
     * text.
     */
    public void keywordSearchHandler(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            iv_top_bar_search_clear.setVisibility(View.INVISIBLE);
            et_top_bar.setSingleLine(false);
        } else {
            iv_top_bar_search_clear.setVisibility(View.VISIBLE);
            et_top_bar.setSingleLine(true);
            // Non-empty text is single line, with the caret moved to the end.
            et_top_bar.setSelection(et_top_bar.getText().toString().length());
        }

        Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
        if (fragment != null) {
            if (fragment instanceof FerryCoachSearchFragment) {
                ((FerryCoachSearchFragment) fragment).filterWord(keyword);

            } else if (fragment instanceof ShopAndDineSearchFragment) {
                ((ShopAndDineSearchFragment) fragment).inputSearch(false,keyword);
            } else if (fragment instanceof WeatherSearchFragment) {
                ((WeatherSearchFragment) fragment).filterSearchResult(keyword);
            }
        }

    }

    public void showSearchFlightEt() {
        //Flight
        Fragment fragment = getCurrentFragment();
        if (null != fragment) {
            if (fragment instanceof FlightTabSearchListFragment) {
                ((FlightTabSearchListFragment) fragment).popInputKeyword();
            }
        }
    }

    public void closeSearchFlightEt() {
        //Flight
        Fragment fragment = getCurrentFragment();
        if (null != fragment) {
            if (fragment instanceof FlightTabSearchListFragment) {
                ((FlightTabSearchListFragment) fragment).closeIMM();
            }
        }
    }

    /**
     * Queues a pop of the top page, then replaces the container with fragment under an unnamed
     * back stack entry. Both are queued on the manager and run in that order.
     */
    public void changeFragment(Fragment fragment) {
        removeTopFragment();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.frame_main_activity, fragment);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    //With Remove old
    public void addBaseFragment(Fragment fragment) {
        // Makes fragment the root page. The stack is cleared and this replace is not added to it,
        // so back from it reaches the exit dialog. commitAllowingStateLoss lets it run after the
        // state is saved, but such a commit can be lost if that state is restored.
        if (fragmentManager == null) return;
        removeAllFragment();
        System.gc();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_main_activity, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        fragmentTransaction.commitAllowingStateLoss();
    }

    // Shows a loading dialog for about a second while an AR signage fragment opens
    public void addFragment(Fragment fragment) {
        if (fragmentManager == null) return;
        boolean isARSignage = fragment instanceof ARSignageTranslationFragment;
        if (isARSignage)
            showLoadingDialog();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_main_activity, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        // The entry is named by the fragment's simple class name. removeAllFragment and the
        // parking back buttons find entries by that name.
        fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();

        if (isARSignage)
            iv_crazy_ads_img.postDelayed(() -> closeLoadingDialog(), 1000);
    }

    public void addFragment(final Fragment fragment, boolean isBackgroundTransparent) {
        // Runs the same replace as addFragment 128 ms later, posted on the container view's queue.
        // There is no null check on fragmentManager.
        fl_fragment_container.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.frame_main_activity, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
                fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
                fragmentTransaction.commitAllowingStateLoss();
            }
        }, 128);
    }

    /**
     * Hide the last fragment then show the new fragment which is added to backStack
     */
    public void addFragmentWithHideCurrentFragment(Fragment fragment) {
        if (fragmentManager != null) {
            boolean isMap = fragment instanceof PMPMapFragment;
            if (isMap)
                showLoadingDialog();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The current page is hidden, not removed, so its views and state stay under the new
            // page. Popping the entry shows it again.
            if (!fragmentManager.getFragments().isEmpty() && fragmentManager.findFragmentById(R.id.frame_main_activity) != null) {
                fragmentTransaction.hide(fragmentManager.findFragmentById(R.id.frame_main_activity));
            }
            fragmentTransaction.add(R.id.frame_main_activity, fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
            fragmentTransaction.commitAllowingStateLoss();

            // The map page gets the same one-second loading dialog as AR pages.
            if (isMap)
                iv_crazy_ads_img.postDelayed(() -> closeLoadingDialog(), 1000);
        }
    }

    public void replaceHomeFragment() {
        addBaseFragment(new HomeFragment());
    }

    /**
     * Pops the top page when there is one, logging pending shop search text first. An empty stack
     * does nothing. popBackStack only queues the pop.
     */
    public void removeTopFragment() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            try {
                checkUploadRecordSearch();

               fragmentManager.popBackStack();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Logs the box text under the shop search page's current tab name, when that page is current
     * and has a tab name. It runs before pages are left, so typed text is recorded first.
     */
    private void checkUploadRecordSearch() {
        Fragment fragment = getCurrentFragment();
        if (null != fragment)
            if (fragment instanceof ShopAndDineSearchFragment) {

                ShopAndDineSearchFragment temp = (ShopAndDineSearchFragment) fragment;
                if (!TextUtils.isEmpty(temp.getTabViewText())) {
                    uploadRecordSearchKeyword(temp.getTabViewText(),false,"");
                }
            }
    }

    /**
     * Logs a visit to a flight page, but nothing is sent for an empty accessDetail.
     * accessFlightDate is read as "dd-MMMMM-yyyy HH:mm" in English and sent as "yyyy-MM-dd HH:mm".
     * If it does not parse, access_flight_date is left out and the rest is still sent.
     */
    public void uploadEnterFlightDetail(String accessDetail, String accessCat, String accessFlightDate) {
        if (!TextUtils.isEmpty(accessDetail)) {
            Map<String, String> params = ObjectUtils.getDefaultParams(getApplicationContext());
            params.put("access_detail", accessDetail);
            params.put("access_category", accessCat);
            try {
                // When parsing, SimpleDateFormat accepts full or short English month names here,
                // whatever the number of M letters.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMMMM-yyyy HH:mm", Locale.ENGLISH);
                Date date2 = sdf.parse(accessFlightDate);
                sdf.applyPattern("yyyy-MM-dd HH:mm");
                params.put("access_flight_date", sdf.format(date2));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Call<ResponseBody> mAccessFlightHistoryApi = apiInterface.SAVE_FLIGHT_ACCESS_HISTORY(Environment.DOMAIN_API_CMS() + "api/baggage/saveFlightAccessHistory", params);
            mAccessFlightHistoryApi.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Logs a visit under accessCat. When the shop search page is current with text in the box,
     * that text is logged under the same category too.
     */
    public void uploadEnterAccessHistory(String accessDetail, String accessCat) {
        if (!TextUtils.isEmpty(accessDetail)) {
            Map<String, String> params = ObjectUtils.getDefaultParams(getApplicationContext());
            params.put("access_detail", accessDetail);
            params.put("access_category", accessCat);

            Call<ResponseBody> mAccessHistoryApi = apiInterface.SAVE_ACCESS_HISTORY(Environment.DOMAIN_API_CMS() + "api/baggage/saveAccessHistory", params);
            mAccessHistoryApi.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
            if (!TextUtils.isEmpty(et_top_bar.getText().toString())) {
                Fragment curFragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                if (curFragment != null && curFragment instanceof ShopAndDineSearchFragment) {
                    uploadRecordSearchKeyword(accessCat, false,"");
                }
            }
        }
    }

    public void removeAllFragment() {
        try {
            // Popping to null with POP_BACK_STACK_INCLUSIVE queues removal of every entry. The
            // counts read next may therefore still include them.
            fragmentManager.popBackStack(null, fragmentManager.POP_BACK_STACK_INCLUSIVE);

            //Also pop map and AR fragments left on the back stack
            int backCount = fragmentManager.getBackStackEntryCount();
            if (backCount > 0) {
                for (int i = 0; i < backCount; i++) {
                    FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                    if (entry != null) {
                        if (TextUtils.equals(entry.getName(), PMPMapFragment.class.getSimpleName())
                                || TextUtils.equals(entry.getName(), ARSignageTranslationFragment.class.getSimpleName()))
                            fragmentManager.popBackStackImmediate(entry.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            }

            //Remove remaining map and AR fragments
            if (fragmentManager.getFragments() != null && fragmentManager.getFragments().size() > 0) {
                for (int i = 0; i < fragmentManager.getFragments().size(); ++i) {
                    Fragment fragment = fragmentManager.getFragments().get(i);
                    if (fragment != null)
                        if (fragment instanceof PMPMapFragment || fragment instanceof ARSignageTranslationFragment)
                            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detach and attach rebuild the page's view. The tab and font labels are read again from
     * resources, so they follow the current configuration.
     */
    public void refreshFragment(Fragment fragment) {
        fragmentManager.beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();

        //reset bottom menu txt
        tv_tab1.setText(getString(R.string.main_menu_bottom_tab1));
        tv_tab2.setText(getString(R.string.main_menu_bottom_tab2));
        tv_tab3.setText(getString(R.string.main_menu_bottom_tab3));
        tv_tab5.setText(getString(R.string.main_menu_bottom_tab4));
        tv_tab4.setText(getString(R.string.main_menu_bottom_tab5));

        //reset top menu txt
        tv_set_txt_size.setText(getString(R.string.font_size));

    }

    /**
     * Map pages open over a hidden current page, with the toolbar hidden first. The back stack
     * listener keeps it hidden whenever a map returns to the top.
     */
    public void callMapFragment() {
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(new PMPMapFragment());
    }

    public void callMapFragmentByPoiId_strArr(String[] poiIdArr) {
        // A null array opens nothing; otherwise the ids go in as POI_IDS.
        if (poiIdArr == null) return;
        PMPMapFragment pmpMapFragment = new PMPMapFragment();
        Intent intent = new Intent();
        intent.putExtra("POI_IDS", poiIdArr);
        pmpMapFragment.setArguments(intent.getExtras());
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(pmpMapFragment);
    }

    public void callMapFragmentByPoiIDFloorName(String[] poiIdArr, String[] floor) {

        // Unlike the other map openers, null ids are passed on unchecked. FLOOR_NAME is added only
        // when floors are given.
        PMPMapFragment pmpMapFragment = new PMPMapFragment();
        Intent intent = new Intent();
        intent.putExtra("POI_IDS", poiIdArr);
        if (floor != null) {
            intent.putExtra("FLOOR_NAME", floor);
        }
        pmpMapFragment.setArguments(intent.getExtras());
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(pmpMapFragment);
    }

    public void callMapFragmentByBrandID(String brandId, String floorName) {
        if (brandId == null) return;
        PMPMapFragment pmpMapFragment = new PMPMapFragment();
        Intent intent = new Intent();
        intent.putExtra("BRAND_ID", brandId);
        if (floorName != null)
            intent.putExtra("FLOOR_NAME", floorName);
        pmpMapFragment.setArguments(intent.getExtras());
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(pmpMapFragment);
    }

    public void callMapFragmentByPOI_CATEGORY_ID(String poiCategoryId, String floorName) {
        if (poiCategoryId == null) return;
        PMPMapFragment pmpMapFragment = new PMPMapFragment();
        Intent intent = new Intent();
        intent.putExtra("POI_CATEGORY_ID", poiCategoryId);
        if (floorName != null)
            intent.putExtra("FLOOR_NAME", floorName);
        pmpMapFragment.setArguments(intent.getExtras());
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(pmpMapFragment);
    }

    public void callMapFragmentByPOI_CATEGORY_IDWithHiddenFragment(String poiCategoryId, String floorName) {
        if (poiCategoryId == null) return;
        PMPMapFragment pmpMapFragment = new PMPMapFragment();
        Intent intent = new Intent();
        intent.putExtra("POI_CATEGORY_ID", poiCategoryId);
        if (floorName != null)
            intent.putExtra("FLOOR_NAME", floorName);
        pmpMapFragment.setArguments(intent.getExtras());
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(pmpMapFragment);
    }

    public void callMapFragmentByPoiId_strArrWithAdd(String[] poiIdArr) {
        if (poiIdArr == null) return;
        PMPMapFragment pmpMapFragment = new PMPMapFragment();
        Intent intent = new Intent();
        intent.putExtra("POI_IDS", poiIdArr);
        pmpMapFragment.setArguments(intent.getExtras());
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(pmpMapFragment);
    }

    /**
     * Opens a news item from the ad. A value containing "http" is the page url. Any other value is
     * a news id, replaced by the detail of the matching latest_news entry; the last match wins.
     * With no match, or before home info arrives, nothing opens.
     */
    public void putContentToWebView(String news_url) {
        if (promotionHomeResponseObject == null || promotionHomeResponseObject.result == null || promotionHomeResponseObject.result.latest_news == null)
            return;
        hideCrazyAds();

        String detail = "";
        if (!news_url.contains("http")) {
            for (int i = 0; i < promotionHomeResponseObject.result.latest_news.contents.size(); i++) {
                if (promotionHomeResponseObject.result.latest_news.contents.get(i).id.equals(news_url)) {
                    detail = promotionHomeResponseObject.result.latest_news.contents.get(i).detail;
                }
            }
        } else {
            detail = news_url;
        }

        LogUtils.debug(MainActivity.class.getSimpleName(), "ads newsID:" + news_url + "details: " + detail);

        // go to webview
        if (!detail.equals("")) {
            CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("wb_url", detail);
            bundle.putInt(CoreData.FULL_WB_TITLE, 1);
            customWebViewFragment.setArguments(bundle);
            addFragment(customWebViewFragment);
        }

    }

    /**
     * Fetches home info for the current language. The weather, baggage and transport flags are
     * saved to preferences; the ad is requested only when isShowAD is true and home is still
     * current. Failures are ignored.
     */
    public void getHomeInfo(final boolean isShowAD) {

        Map<String, String> params = new HashMap<>();
        params.put("lang", LocaleManger.getCurrentLanguage(this, 0));
        params.put("device", "android");
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<PromotionHomeResponseObject> tPromotionHomeApi = apiInterface.GET_PROMOTION_HOME(Environment.DOMAIN_API_CMS() + "api/getHomeInfo", params);
        tPromotionHomeApi.enqueue(new Callback<PromotionHomeResponseObject>() {
            @Override
            public void onResponse(Call<PromotionHomeResponseObject> call, Response<PromotionHomeResponseObject> response) {
                if (MainActivity.this.isFinishing()) return;

                // A null body, or one without a result, replaces any earlier result, so
                // putContentToWebView stops working until the next successful call.
                promotionHomeResponseObject = response.body();
                if (promotionHomeResponseObject != null && promotionHomeResponseObject.result != null) {
                    SharedPreferencesUtils.setWeatherShowOrNot(context, promotionHomeResponseObject.result.enable_weather);
                    SharedPreferencesUtils.setBaggageShowOrNot(context, promotionHomeResponseObject.result.enable_baggage);
                    SharedPreferencesUtils.setTransportShowOrNot(context, promotionHomeResponseObject.result.enable_transport);
                    initCrazyAds(isShowAD);
                }
            }

            @Override
            public void onFailure(Call<PromotionHomeResponseObject> call, Throwable t) {
                return;
            }

        });
    }

    /**
     * The ad shows only over home. A reply that arrives after the user has moved to another page
     * is dropped.
     */
    public void initCrazyAds(boolean iHomeFragment) {
        if (iHomeFragment) {
            Fragment frag = fragmentManager.findFragmentById(R.id.frame_main_activity);
            if (frag instanceof HomeFragment) {
                setCrazyAds();
            } else {
                // else ads late response, don't show.
                LogUtils.debug("MainActivity", "ads too late reply, don't show");
            }
        }
    }

    /**
     * Requests ads for this device and language, and shows the first crazy_ad_new entry when it
     * has a banner. The close button gets the ad id, the ignore button and the image get the ad
     * object, and the ignore button shows only when allow_ignore is 1. Failures are ignored.
     */
    public void setCrazyAds() {
        ApiInterface adsNotification = ApiClient.getClient().create(ApiInterface.class);
        adsNotification.GET_CRAZY_ADS(Environment.DOMAIN_API_CMS() + CoreData.CRAZY_ADS, SharedPreferencesUtils.getBaiduUser(this), "android", LocaleManger.getCurrentLanguage(MainActivity.this, 0)).enqueue(new Callback<PromotionHomeResponseObject>() {
            @Override
            public void onResponse(Call<PromotionHomeResponseObject> call, Response<PromotionHomeResponseObject> response) {
                // An ad that comes back after the screen is destroyed is dropped: Glide refuses a
                // destroyed activity. So is one that comes back after another screen (a link's)
                // has taken home's place, as initCrazyAds drops a late home info reply.
                if (isDestroyed() || !(fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof HomeFragment)) return;
                if (response.body() != null) {
                    if (response.body().result != null) {
                        if (response.body().result.crazy_ad_new != null && !response.body().result.crazy_ad_new.isEmpty()) {
                            crazyAdsObject = response.body().result.crazy_ad_new.get(0).advertisement;
                            if (crazyAdsObject != null && !TextUtils.isEmpty(crazyAdsObject.banner)) {

                                showCrazyAds();
                                btn_close_ad.setTag(crazyAdsObject.id);
                                btn_i_have_known.setTag(crazyAdsObject);
                                iv_crazy_ads_img.setTag(crazyAdsObject);
                                btn_close_ad.setTag(crazyAdsObject.id);
                                btn_close_ad.setVisibility(View.VISIBLE);
                                btn_i_have_known.setVisibility(crazyAdsObject.allow_ignore == 1 ? View.VISIBLE : View.GONE);
                                Glide
                                        .with(MainActivity.this)
                                        .load(crazyAdsObject.banner)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(iv_crazy_ads_img);
                                // The ad name becomes the image's spoken description.
                                iv_crazy_ads_img.setContentDescription(crazyAdsObject.name);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PromotionHomeResponseObject> call, Throwable t) {
            }
        });
    }

    /**
     * The cover and the ad panel are shown together; any exception is only printed.
     */
    public void showCrazyAds() {
        try {
            crazy_ads_view.setVisibility(View.VISIBLE);
            rl_crazy_ads.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideCrazyAds() {
        try {
            crazy_ads_view.setVisibility(View.GONE);
            rl_crazy_ads.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the map POI mapping into CoreData.mapGetPOIMapping, storing a null body too.
     * closeLoadingDialog is wrapped, so an exception there does not stop the store. A failure
     * shows the network-config dialog.
     */
    public void getPOIID() {
        String url = Environment.DOMAIN_API_CMS() + CoreData.MAP_POI_MAPPING_URL;
        apiInterface.GET_POI_MAPPING_LIST(url).enqueue(new Callback<MapGetPOIMapping>() {
            @Override
            public void onResponse(Call<MapGetPOIMapping> call, Response<MapGetPOIMapping> response) {
                try {
                    closeLoadingDialog();
                } catch (Exception e) {
                }

                CoreData.mapGetPOIMapping = response.body();
            }

            @Override
            public void onFailure(Call<MapGetPOIMapping> call, Throwable t) {
                try {
                    closeLoadingDialog();
                } catch (Exception e) {
                }
                showOneBtnDialog(context.getString(R.string.msg_network_config), context.getString(R.string.confrim));
            }
        });
    }

    /**
     * Returns the id of the first entry whose category equals type and whose map_key equals key.
     * That is brand_id when the entry's type is MAP_TYPE_BRAND_ID and brand_id is set, poi_id
     * otherwise. Returns "" before the mapping loads, when nothing matches and on any exception,
     * for example a null field.
     */
    public String getPOIIDByCatKey(String type, String key) {
        try {
            if (CoreData.mapGetPOIMapping == null) {
                return "";
            } else if (type != null && key != null) {
                for (int i = 0; i < CoreData.mapGetPOIMapping.result.size(); i++) {
                    if (CoreData.mapGetPOIMapping.result.get(i).category.equals(type) && CoreData.mapGetPOIMapping.result.get(i).map_key.equals(key)) {
                        String type_ = CoreData.MAP_TYPE_POI_ID;
                        try {
                            if (CoreData.mapGetPOIMapping.result.get(i).type.equals(CoreData.MAP_TYPE_BRAND_ID))
                                if (CoreData.mapGetPOIMapping.result.get(i).brand_id != null)
                                    type_ = CoreData.MAP_TYPE_BRAND_ID;
                        } catch (Exception e) {
                        }
                        if (type_.equals(CoreData.MAP_TYPE_BRAND_ID))
                            return CoreData.mapGetPOIMapping.result.get(i).brand_id;
                        else
                            return CoreData.mapGetPOIMapping.result.get(i).poi_id;
                    }
                }
            } else if (type == null && key != null) {
                for (int i = 0; i < CoreData.mapGetPOIMapping.result.size(); i++) {
                    if ((CoreData.mapGetPOIMapping.result.get(i).map_key.equals(key) && CoreData.mapGetPOIMapping.result.get(i).category.equals(type) && CoreData.mapGetPOIMapping.result.get(i).map_key.equals(key))) {
                        String type_ = CoreData.MAP_TYPE_POI_ID;
                        try {
                            if (CoreData.mapGetPOIMapping.result.get(i).type.equals(CoreData.MAP_TYPE_BRAND_ID))
                                if (CoreData.mapGetPOIMapping.result.get(i).brand_id != null)
                                    type_ = CoreData.MAP_TYPE_BRAND_ID;
                        } catch (Exception e) {
                        }
                        if (type_.equals(CoreData.MAP_TYPE_BRAND_ID))
                            return CoreData.mapGetPOIMapping.result.get(i).brand_id;
                        else
                            return CoreData.mapGetPOIMapping.result.get(i).poi_id;
                    }

                }
            }


        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * Opens the map by brand over a hidden current page. callMapFragmentWithCategory uses
     * addFragment instead and replaces the page.
     */
    public void callMapFragmentWithBrandId(String brandId) {
        PMPMapFragment mapFragment = new PMPMapFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BRAND_ID", brandId);
        mapFragment.setArguments(bundle);
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragmentWithHideCurrentFragment(mapFragment);
    }

    public void callMapFragmentWithCategory(String category) {
        PMPMapFragment mapFragment = new PMPMapFragment();
        Bundle bundle = new Bundle();
        bundle.putString("POI_CATEGORY_ID", category);
        mapFragment.setArguments(bundle);
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragment(mapFragment);
    }

    /**
     * The POI detail page replaces the current page. Back from it goes through onBackPressed's POI
     * detail branch.
     */
    public void callPOIDetailFragment(String poiId) {
        PMPPOIDetailFragment mapFragment = new PMPPOIDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PMP_POI_ID", poiId);
        mapFragment.setArguments(bundle);
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragment(mapFragment);
    }

    public void callBrandDetailFragment(String id) {
        PMPPOIDetailFragment mapFragment = new PMPPOIDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("PMP_BRAND_ID", id);
        mapFragment.setArguments(bundle);
        setTopToolBar(CoreData.TOPBAR_HIDE);
        addFragment(mapFragment);
    }

    /**
     * Uses the same language ids as the map SDK: tc 2, sc 3, jp 4, kr 5, others 1. Index 4 then
     * hides the bottom bar, since setShowBottomMenu shows only 0 to 3.
     */
    public void callARSignageTranslationFragment() {
        ARSignageTranslationFragment arSignageTranslationActivity = new ARSignageTranslationFragment();

        if (LocaleManger.getCurrentLanguage(this, 0).equals("tc"))
            arSignageTranslationActivity.setLangID(2);
        else if (LocaleManger.getCurrentLanguage(this, 0).equals("sc"))
            arSignageTranslationActivity.setLangID(3);
        else if (LocaleManger.getCurrentLanguage(this, 0).equals("jp"))
            arSignageTranslationActivity.setLangID(4);
        else if (LocaleManger.getCurrentLanguage(this, 0).equals("kr"))
            arSignageTranslationActivity.setLangID(5);
        else
            arSignageTranslationActivity.setLangID(1);
        setTopToolBar(CoreData.TOPBAR_HIDE);
        setShowBottomMenu(4);
        addFragment(arSignageTranslationActivity);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		final Intent finalIntent = intent;
		LogUtils.debug("MainActivity","onNewIntent");
		// Routing runs 200 ms later on a main-thread Handler. Any exception inside is printed and
		// ends the routing for that intent.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
					try {
					/* 各種判斷 ************************************************************/
					ActivityManager.getInstance().clearAllWithoudMainActivity();
                    // A NotificationURL is handled first, and INTENT_FROM is still routed after
                    // it. isExternal=y opens externally. The app scheme opens through ACTION_VIEW
                    // with spaces removed and the extra taken off the intent. Anything else opens
                    // in the in-app web view without a bottom bar.
                    if (finalIntent.getStringExtra("NotificationURL") != null) {
                        String url = finalIntent.getStringExtra("NotificationURL");
                        if (!TextUtils.isEmpty(url) && url.contains("isExternal=y")) {
                            try {
                                Uri uri = Uri.parse(url);
                                Intent webIntent = new Intent();
                                webIntent.setAction(Intent.ACTION_VIEW);
                                webIntent.setData(uri);
								startActivity(webIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if(url.startsWith("hkgmyflight://")){
                                finalIntent.removeExtra("NotificationURL");
                                Uri uri = Uri.parse(url.replaceAll(" ",""));
                                Intent webIntent = new Intent();
                                webIntent.setAction(Intent.ACTION_VIEW);
                                webIntent.setData(uri);
                                startActivity(webIntent);
                        } else {
                            if (url.contains("isExternal=y")) {
                                try {
                                    Uri uri = Uri.parse(url);
                                    Intent webIntent = new Intent();
                                    webIntent.setAction(Intent.ACTION_VIEW);
                                    webIntent.setData(uri);
									startActivity(webIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                String wb_url = url;
                                CustomWebViewFragment fragment = new CustomWebViewFragment();
                                Bundle b = new Bundle();
                                b.putString("wb_url", wb_url);
                                //No Bottom Bar
                                b.putInt("bottom_bar", -1);
                                fragment.setArguments(b);
                                addFragment(fragment);
                            }
                        }
                    }
					String intent_action = finalIntent.getStringExtra(CoreData.INTENT_FROM);
					
					// A chatbot marker anywhere in the action sets isFromChatBot and is stripped.
					// For example, the marker followed by MYFLIGHT_MAP routes as MYFLIGHT_MAP with
					// the flag set.
					if(!TextUtils.isEmpty(intent_action) && intent_action.contains(CoreData.MYFLIGHT_TYPE_CHATBOT)){
						isFromChatBot = true;
						intent_action = intent_action.replaceAll(CoreData.MYFLIGHT_TYPE_CHATBOT, "");
					}else{
						isFromChatBot = false;
					}
					
					// Flight push. With the app running, a map page gets the SDK banner with a
					// flightDetail deep link, and other pages queue an in-app push and show the
					// bar. A push opened with the app not running goes straight to the detail
					// page. Home data is refreshed in every case.
					if (TextUtils.equals(intent_action, CoreData.PUSH_INTENT_FROM)) {
						//來自於Push
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							if (fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment) {
								String user_type = getResources().getString(R.string.push_dep);
								if(finalIntent.getStringExtra(CoreData.PUSH_FLIGHTISARR).equals("A")){
									user_type = getResources().getString(R.string.push_arrival);
								}else{
									user_type = getResources().getString(R.string.push_dep);
								}
								String Rec_Id = finalIntent.getStringExtra(CoreData.PUSH_FLIGHTRECID);
								// The deep link carries the pushed flight number and record id, so
								// a tap on the SDK banner opens that flight.
								String deepLink =  "hkgmyflight://flightDetail&flightNum="+ finalIntent.getStringExtra(CoreData.PUSH_FLIGHTID) + "&recordId="+Rec_Id ;
								//In App 顯示方法呼叫
								PMPMapSDK.showNotification(user_type, finalIntent.getStringExtra(CoreData.PUSH_FLIGHT_DESC), deepLink);
							} else {
								//app 在使用中時
								//app 是使用中狀態且Push 是觸發狀態
								//傳是否為 A or D 資料給UI
								String getInAppMessage = finalIntent.getStringExtra(CoreData.PUSH_FLIGHT_DESC);
								String push_type = "";
								int inAppType = CoreData.INAPP_PUSH_TYPE_FLIGHT;
								if(finalIntent.getStringExtra(CoreData.PUSH_FLIGHTISARR).equals("A")){
									push_type = getResources().getString(R.string.push_arrival);
								}else{
									push_type = getResources().getString(R.string.push_dep);
								}
								InAppPushObject pushObject = new InAppPushObject(finalIntent, getInAppMessage, inAppType, push_type);
								pushObjectList.add(pushObject);
								LogUtils.debug("MainActivity","Push - \u89e6\u53d1 Intent:" + CoreData.PUSH_INTENT_FROM);
								showNotificationBar();
								
							}
						} else {
							//app 不在工作狀態時
							hideNotification();
							pushClickToFlightDetail(finalIntent);
						}


                        //刷新主頁資料
                        Bundle b = new Bundle();
                        if (SharedPreferencesUtils.getHomePageModeStatus(context).equals(CoreData.mode_personalize)) {
                            b.putString("key", "rxKey_refreshPersonalizeData");
                            MainBus.getInstance().post(b);
                        } else {
                            b.putString("key", "rxKey_refreshClassicViewData");
                            MainBus.getInstance().post(b);
                        }
                    } else if (TextUtils.equals(intent_action, CoreData.PUSH_INTENT_MAP)) {
						
						// Map push follows the flight pattern, with a map deep link carrying the
						// pushed POI id.
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							if (fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment) {
								String user_type = getResources().getString(R.string.push_dep);
								if(finalIntent.getStringExtra(CoreData.PUSH_FLIGHTISARR).equals("A")){
									user_type = getResources().getString(R.string.push_arrival);
								}else{
									user_type = getResources().getString(R.string.push_dep);
								}
								String deepLink =  "hkgmyflight://map?poiIDS="+ finalIntent.getStringExtra(CoreData.PUSH_INTENT_MAP_POIID);
								//In App Push 顯示
								PMPMapSDK.showNotification(user_type, finalIntent.getStringExtra(CoreData.PUSH_FLIGHT_DESC), deepLink);
							} else {
								//app 在使用中時
								//傳是否為 A or D 資料給UI
								String getInAppMessage = finalIntent.getStringExtra(CoreData.PUSH_FLIGHT_DESC);
								String push_type = "";
								int inAppType = CoreData.INAPP_PUSH_MAP;
								
								if(finalIntent.getStringExtra(CoreData.PUSH_FLIGHTISARR).equals("A")){
									push_type = getResources().getString(R.string.push_arrival);
								}else{
									push_type = getResources().getString(R.string.push_dep);
								}
								InAppPushObject pushObject = new InAppPushObject(finalIntent, getInAppMessage, inAppType, push_type);
								//app 是使用中狀態
								pushObjectList.add(pushObject);
								LogUtils.debug("MainActivity","Push - \u89e6\u53d1 Intent:" + CoreData.PUSH_INTENT_MAP);
								showNotificationBar();
							}
						} else {
							//app 不在工作狀態時
							//取出POI ID
							LogUtils.debug("MainActivity", "map extID from intent push: " + finalIntent.getStringExtra(CoreData.PUSH_INTENT_MAP_POIID));
							// A map already on top is popped, so the new map with the pushed POI
							// takes its place.
							if (fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment) {
								fragmentManager.popBackStack();
							}
							callMapFragmentByPoiId_strArr(new String[]{finalIntent.getStringExtra(CoreData.PUSH_INTENT_MAP_POIID)});
						}
					} else if (TextUtils.equals(intent_action, CoreData.PUSH_INTENT_NOTICE)) {
						
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							if (fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment) {
								String getInAppMessage = finalIntent.getStringExtra(CoreData.PUSH_FLIGHT_DESC);
								String user_type = getResources().getString(R.string.home_announcement);
								PMPMapSDK.showNotification(user_type, getInAppMessage, "hkgmyflight://");
							} else {
								//傳是否為 A or D 資料給UI
								String getInAppMessage = finalIntent.getStringExtra(CoreData.PUSH_FLIGHT_DESC);
								String push_type = getResources().getString(R.string.wifi_btn_yes_sec);
								int inAppType = CoreData.INAPP_PUSH_NOTICE;
								InAppPushObject pushObject = new InAppPushObject(finalIntent, getInAppMessage, inAppType, push_type);
								//app 是使用中狀態
								pushObjectList.add(pushObject);
								LogUtils.debug("MainActivity","Push - \u89e6\u53d1 Intent:" + CoreData.PUSH_INTENT_NOTICE);
								showNotificationBar();
							}
						} else {
							// A notice opened with the app not running just opens the bare app
							// scheme through ACTION_VIEW.
							Uri uri = Uri.parse("hkgmyflight://");
							Intent webIntent = new Intent();
							webIntent.setAction(Intent.ACTION_VIEW);
							webIntent.setData(uri);
							startActivity(webIntent);
						}
					} else if (TextUtils.equals(intent_action, CoreData.PUSH_BAGGAGE_PUSH)) {
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							if (fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment) {
								String message = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_DESC);
								String user_type = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_TITLE);
								PMPMapSDK.showNotification(user_type, message, "hkgmyflight://ArrivalBaggageNotice");
							} else {
								String title = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_TITLE);
								String message = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_DESC);
								int inAppType = CoreData.INAPP_PUSH_BAGGAGE;
								InAppPushObject pushObject = new InAppPushObject(finalIntent, message, inAppType, title);
								//app 是使用中狀態
								pushObjectList.add(pushObject);
								showNotificationBar();
							}
						} else {
							// Baggage pushes opened with the app not running rebuild home with the
							// baggage list on top.
							addBaseFragment(new HomeFragment());
							addFragment(new BaggageArrivalListFragment());
						}
					} else if (TextUtils.equals(intent_action, CoreData.PUSH_BAGGAGE_MAINTENANCE)) {
						// Unlike the other push types, baggage maintenance is queued even over a
						// map; no SDK banner is used.
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							String title = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_TITLE);
							String message = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_DESC);
							int inAppType = CoreData.INAPP_PUSH_BAGGAGE_MAINTENANCE;
							InAppPushObject pushObject = new InAppPushObject(finalIntent, message, inAppType, title);
							//app 是使用中狀態
							pushObjectList.add(pushObject);
							showNotificationBar();
						} else {
							addBaseFragment(new HomeFragment());
							addFragment(new BaggageArrivalListFragment());
						}
					} else if (TextUtils.equals(intent_action, CoreData.PUSH_ROAD_CONDITION)) {
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
								String title = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_TITLE);
								String message = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_DESC);
								int inAppType = CoreData.INAPP_PUSH_ROAD_CONDITION;
								InAppPushObject pushObject = new InAppPushObject(finalIntent, message, inAppType, title);
								//app 是使用中狀態
								pushObjectList.add(pushObject);
								showNotificationBar();
								
								/* 如果在Tab Related Fragment就直接呼叫API更新 ****************************************/
								Fragment currentF = getCurrentFragment();
								if(currentF != null){
									if(currentF instanceof FlightDetailFragment){
										((FlightDetailFragment) currentF).getRoadConditionStatus();
									}else if(currentF instanceof TransportSearchFragment){
										((TransportSearchFragment) currentF).getRoadConditionStatus();
									}else if(currentF instanceof CarParkInformationFragment){
										((CarParkInformationFragment) currentF).getRoadConditionStatus();
									}
								}
							} else {
							addBaseFragment(new HomeFragment());
							addFragment(new TransportSearchFragment());
						}
					} else if (TextUtils.equals(intent_action, CoreData.INTENT_WIFI)) {
						// The Wi-Fi notice shows at most once per day, when the stored
						// "dd-MM-yyyy" date differs from today's. Over a map the SDK banner is
						// used. Elsewhere it is queued only while no bar is on screen, and its
						// click listener is cleared first. Today's date is stored in both cases.
						SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
						Calendar cal = Calendar.getInstance();
						String today = sdf.format(cal.getTime());
						if (SharedPreferencesUtils.getLastShowWifiDialogDate(context).equals("")
								|| !SharedPreferencesUtils.getLastShowWifiDialogDate(context).equals(today)) {
							if (fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment) {
								String user_type = getResources().getString(R.string.home_announcement);
								String message = getResources().getString(R.string.wifi_yellow_dialog);
								PMPMapSDK.showNotification(user_type, message, "");
							} else {
								
								rl_notification.setOnClickListener(null);
								if (rl_notification.getVisibility() != View.VISIBLE) {
									String push_type = getResources().getString(R.string.wifi_btn_yes_sec);
									String getInAppMessage = getResources().getString(R.string.wifi_yellow_dialog);
									int inAppType = CoreData.INAPP_PUSH_TYPE_WIFI;
									InAppPushObject pushObject = new InAppPushObject(null, getInAppMessage, inAppType, push_type);
									//app 是使用中狀態
									pushObjectList.add(pushObject);
									LogUtils.debug("MainActivity","Push - \u89e6\u53d1 Intent:" + CoreData.INTENT_WIFI);
									showNotificationBar();
								}
							}
							SharedPreferencesUtils.setLastShowWifiDialogDate(context, today);
						}else{
							LogUtils.debug("MainActivity","ShardPreference: " + SharedPreferencesUtils.getLastShowWifiDialogDate(context) + " Today: " + today);
						}
					} else if (TextUtils.equals(intent_action, CoreData.INTENT_WEAR_FLIGHT_DETAIL)) {
						boolean isArrive = finalIntent.getBooleanExtra(CoreData.WEAR_IS_ARRIVAL, false);
						String GID = finalIntent.getStringExtra(CoreData.WEAR_RECORDID);
						LogUtils.debug("MainActivity", "GID: " + GID + "isArrive: " + (isArrive ? "true" : "false"));
						// The wear intent gives only a record id and the arrival flag; FlightNo
						// stays empty.
						FlightDetailFragment f = new FlightDetailFragment();
						Bundle b = new Bundle();
						b.putBoolean("isArrive", isArrive);
						b.putString("FlightNo", "");
						b.putString("RecordId", GID);
						f.setArguments(b);
						
						addFragment(f);
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.INTENT_WEAR_FLIGHT_LIST)){
						LogUtils.debug("Push-\u5916\u90e8\u6d4f\u89c8\u5668", "\u8df3\u8f6cFlightList:INTENT_WEAR_FLIGHT_LIST");
						FlightTabSearchListFragment f = FlightTabSearchListFragment.newInstance(1,CoreData.FLIGHT_LAST_POSITION);
						// From the chat bot the list is pushed over it; otherwise the list
						// replaces the stack as the base page.
						if(isFromChatBot){
							addFragment(f);
						}else{
							addBaseFragment(f);
						}
						
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_SEARCH_FLIGHT_ARR)){
						LogUtils.debug("Push-\u5916\u90e8\u6d4f\u89c8\u5668", "\u8df3\u8f6cFlightList:MYFLIGHT_SEARCH_FLIGHT_ARR");
						// The second argument is the list position: 0 for the arrival search
						// action and 1 for departure.
						FlightTabSearchListFragment f = FlightTabSearchListFragment.newInstance(1,0);
						if(isFromChatBot){
							addFragment(f);
						}else{
							addBaseFragment(f);
						}
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_SEARCH_FLIGHT_DEP)){
						LogUtils.debug("Push-\u5916\u90e8\u6d4f\u89c8\u5668", "\u8df3\u8f6cFlightList:MYFLIGHT_SEARCH_FLIGHT_DEP");
						FlightTabSearchListFragment f = FlightTabSearchListFragment.newInstance(1,1);
						if(isFromChatBot){
							addFragment(f);
						}else{
							addBaseFragment(f);
						}
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_FLIGHT_DETAIL_CHATBOT)){
						String flightNo = finalIntent.getStringExtra(CoreData.MYFLIGHT_FLIGHT_DETAIL_NO_CHATBOT);
						String recordId = finalIntent.getStringExtra(CoreData.MYFLIGHT_FLIGHT_DETAIL_ID_CHATBOT);
						String date = finalIntent.getStringExtra(CoreData.MYFLIGHT_FLIGHT_DETAIL_SCHEDULE_CHATBOT);
						String transport = finalIntent.getStringExtra(CoreData.MYFLIGHT_FLIGHT_DETAIL_TYPE_CHATBOT);
						// Arrival is chosen only when the transport type equals "Arrival".
						openFlightDetail(flightNo,recordId,date,transport, transport.equals("Arrival"));
						
					} else if(TextUtils.equals(intent_action, CoreData.INTENT_URL_SCHEME)){
						String flightNumber = finalIntent.getStringExtra(CoreData.MYFLIGHT_FLIGHT_NO);
						String recordId = finalIntent.getStringExtra(CoreData.MYFLIGHT_RECORD_ID);
						boolean isArr= finalIntent.getBooleanExtra("isArrive", false);
						openFlightDetail(flightNumber, recordId, isArr);
						
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_LOCAL_TRANS)){
						
						Fragment f = new TransportSearchFragment();
						if(isFromChatBot){
							addFragment(f);
						}else{
							addBaseFragment(f);
						}
						
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_FIRST_OPEN_APP)){
						AppTNCFragment f = new AppTNCFragment();
						addFragment(f);
						
						// The extra is removed from the activity's own intent, which may not be
						// finalIntent when a later intent is routed. The log line then reads
						// finalIntent.
						getIntent().removeExtra(CoreData.INTENT_FROM);
						LogUtils.debug("MainAcctivity", "First Open App " + finalIntent.getStringExtra(CoreData.INTENT_FROM));
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_UPDATE_APP) ){
						
						TutorialFragment f = new TutorialFragment();
						Bundle b = new Bundle();
						b.putBoolean("fromTNC", true);
						f.setArguments(b);
						addFragment(f);
						
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_SKYPIER_FERRY) ){
						
						Bundle b = new Bundle();
						b.putString("Transport", "Ferry");
						FerryCoachSearchFragment f = new FerryCoachSearchFragment();
						f.setArguments(b);
						addFragment(f);
						
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_COACH_SKY_LIMO) ){
						
						Bundle b = new Bundle();
						b.putString("Transport", "Coach");
						FerryCoachSearchFragment f = new FerryCoachSearchFragment();
						f.setArguments(b);
						addFragment(f);
						
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_SETTING) ){
						
						SettingFragment f = new SettingFragment();
						addFragment(f);
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CLOSE_BROWSER) ){
						//Nothing to do when the external browser is closed
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_PASSENGER_GUIDE) ){
						
						UsefulInfoMainFragment f = new UsefulInfoMainFragment();
						addFragment(f);
						
						//Normal Items, Hide all defaullt / PMP ads
						hideCrazyAds();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_MAP) ){
						// From the chat bot the map opens over the chat page. Otherwise home is
						// restored as the base first.
						if(!isFromChatBot){
							addBaseFragment(homeFragment);
						}
						callMapFragment();
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CP_CASE1)){
						// CP case 1 passes POI ids with optional floor names. Case 2 passes its
						// ids as POI ids, case 3 a category id and case 4 a brand id.
						String[] poiIDs = finalIntent.getStringArrayExtra(CoreData.MYFLIGHT_CP_VAR1);
						String[] floorName = null;
						try {
							floorName = finalIntent.getStringArrayExtra(CoreData.MYFLIGHT_CP_VAR2);
						} catch (Exception e) {
						}
						callMapFragmentByPoiIDFloorName(poiIDs, floorName);
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CP_CASE2)){
						LogUtils.debug("MainActivity-CASE2","onNewIntent");
						String[] categoryIDs = finalIntent.getStringArrayExtra(CoreData.MYFLIGHT_CP_VAR1);
						callMapFragmentByPoiIDFloorName(categoryIDs,null);
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CP_CASE3)){
						String categoryName = finalIntent.getStringExtra(CoreData.MYFLIGHT_CP_VAR1);
						callMapFragmentByPOI_CATEGORY_ID(categoryName, null);
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CP_CASE4)){
						String categoryName = finalIntent.getStringExtra(CoreData.MYFLIGHT_CP_VAR1);
						callMapFragmentByBrandID(categoryName, null);
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_BAGGAGE) ){
						
						// Baggage opens only when the home info flag stored by getHomeInfo is "1".
						// getTagList then chooses between the first-use page and the list.
						if(SharedPreferencesUtils.getBaggageShowOrNot(context).equals("1")){
							getTagList();
						}
						
					}  else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_ARTS) ){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_ART_CULT);
						ArtCultureFragment artFragment = new ArtCultureFragment();
						addFragment(artFragment);
					}  else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_STAY) ){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_WIFI);
						WifiMainFragment wifiFragment = new WifiMainFragment();
						// WIFIBOTTOMBAR 3 means back from this Wi-Fi page only pops; only -1 asks
						// for the ad again.
						wifiFragment.WIFIBOTTOMBAR = 3;
						addFragment(wifiFragment);
						CoreData.WIFIFRAG = wifiFragment;
					}  else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_LOCAL_SPORT) ){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TRANSPORT_TO_FROM);
						Fragment transportSearchFragment = new TransportSearchFragment();
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
						}
						addFragment(transportSearchFragment);
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_LOCAL_SPORT_AEL)){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TRANSPORT_TO_FROM);
						Bundle b = new Bundle();
						
						TransportSearchFragment transportSearchFragment = new TransportSearchFragment();
						transportSearchFragment.setArguments(b);
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
							getContent(CoreData.MYFLIGHT_LOCAL_SPORT_AEL);
						}else{
							getContent(CoreData.MYFLIGHT_LOCAL_SPORT_AEL);
						}
					}else if(intent_action.contains(CoreData.MYFLIGHT_LOCAL_TRANS_SEARCH)){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TRANSPORT_TO_FROM);
						
						Fragment transportSearchFragment = new TransportSearchFragment();
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
						}
						
						Bundle b = new Bundle();
						String url = intent_action;
						url = url.replace(CoreData.MYFLIGHT_TYPE_CHATBOT, "");
						b.putString("params", url);
						transportSearchFragment.setArguments(b);
						addFragment(transportSearchFragment);
					}
					else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_LOCAL_SPORT_BUS) ){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TRANSPORT_TO_FROM);
						TransportSearchFragment transportSearchFragment = new TransportSearchFragment();
						Bundle b = new Bundle();
						b.putString("type",CoreData.MYFLIGHT_LOCAL_SPORT_BUS);
						transportSearchFragment.setArguments(b);
						
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
							// For bus and taxi, as for AEL, the page opened is the one getContent
							// picks from its reply.
							getContent(CoreData.MYFLIGHT_LOCAL_SPORT_BUS);
						}else{
							getContent(CoreData.MYFLIGHT_LOCAL_SPORT_BUS);
						}
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_LOCAL_SPORT_TAXI) ){
						FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_MORE_TRANSPORT_TO_FROM);
						TransportSearchFragment transportSearchFragment = new TransportSearchFragment();
						Bundle b = new Bundle();
						b.putString("type",CoreData.MYFLIGHT_LOCAL_SPORT_TAXI);
						transportSearchFragment.setArguments(b);
						
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
							getContent(CoreData.MYFLIGHT_LOCAL_SPORT_TAXI);
						}else{
							getContent(CoreData.MYFLIGHT_LOCAL_SPORT_TAXI);
						}
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CARPARK_AVAILABILITY) ){
						
						CarParkInformationFragment carParkInFragment = new CarParkInformationFragment();
						Bundle b = new Bundle();
						b.putString("type", CoreData.MYFLIGHT_CARPARK_AVAILABILITY);
						carParkInFragment.setArguments(b);
						
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
						}
						((MainActivity)context).addFragment(carParkInFragment);
						
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CARPARK_PRICE)){
						CarParkInformationFragment carParkInFragment = new CarParkInformationFragment();
						Bundle b = new Bundle();
						b.putString("type", CoreData.MYFLIGHT_CARPARK_PRICE);
						carParkInFragment.setArguments(b);
						
						if(!isFromChatBot){
							addBaseFragment(new HomeFragment());
						}
						((MainActivity)context).addFragment(carParkInFragment);
						
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_CARPARK_BOOKING)){
						
						SmartParkingFragment f = new SmartParkingFragment();
						addFragment(f);
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_BAGGAGE_HTGMT)){
						addFragment(new BaggageArrivalHowToUseFragment());
					}else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_HKWEATHER)){
						
						if(SharedPreferencesUtils.getWeatherShowOrNot(context).equals("1")){
							
							// The four tab names pair with the four forecast paths by index.
							String tagString[] = new String[]{
									context.getResources().getString(R.string.flight_hong_kong),
									context.getResources().getString(R.string.weather_shekou),
									context.getResources().getString(R.string.weather_shenhen),
									context.getResources().getString(R.string.weather_macao),
							};
							
							String cityUrl[] = new String[]{
									"/q/zmw:00000.21.45005.json",				//HK
									"/q/22.480000,113.920000.json",		//Shekou
									"/q/22.64102936,113.80256653.json",	//Shenzhen
									"/q/22.15999985,113.56500244.json",		//Macau
							};
							
							addFragment(WeatherForecastFragment.newInstance(tagString, cityUrl));
						}
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_SETTING_LANGUAGE)){
						// Language change rebuilds home, more and settings in that order and sets
						// bar position 4. It then tells the bookmark widget, limited to this
						// package, and registers notices and the member and map SDK language
						// again.
						addBaseFragment(new HomeFragment());
						addFragment(new MoreFragment());
						addFragment(new SettingFragment());
						
						updateBottomBarLayout(4);
						//Widget Intent reg
						Intent intent = new Intent();
						intent.setAction("com.dordetia.myflight.widget.TrackMyBookMarkWidget.CHANGED_LANG_FT");
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
						
						RegAirportNotice();
						//Regiseter from language setting
						regThirdLanguage();
					} else if(TextUtils.equals(intent_action, CoreData.PUSH_ECOUPON)){
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							String title = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_TITLE);
							String message = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_DESC);
							int inAppType = CoreData.INAPP_PUSH_ECOUPON;
							InAppPushObject pushObject = new InAppPushObject(finalIntent, message, inAppType, title);
							//app 是使用中狀態
							pushObjectList.add(pushObject);
							showNotificationBar();
						} else {
							addBaseFragment(new HomeFragment());
							addFragment(new NotificationListFragment());
						}
					} else if(TextUtils.equals(intent_action, CoreData.PUSH_SPECIAL_NOTICE)){
						if (finalIntent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false)) {
							String title = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_TITLE);
							String message = finalIntent.getStringExtra(CoreData.PUSH_BAGGAGE_DESC);
							int inAppType = CoreData.INAPP_PUSH_SPECIAL_NOTICE;
							InAppPushObject pushObject = new InAppPushObject(finalIntent, message, inAppType, title);
							//app 是使用中狀態
							pushObjectList.add(pushObject);
							showNotificationBar();
						} else {
							addBaseFragment(new HomeFragment());
							addFragment(new NotificationListFragment());
						}
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_TYPE_LOGIN_OR_REG)){
						// Login or register opens the member page on position 2. The coupon link
						// does the same and also opens the coupon list when an access token
						// exists.
						removeAllFragment();
						MemberFragment memberFragment = new MemberFragment();
						addFragment(memberFragment);
						updateBottomBarLayout(2);
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_TYPE_COUPON)){
						removeAllFragment();
						MemberFragment memberFragment = new MemberFragment();
						addFragment(memberFragment);
						
						if (!TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
							Intent i = new Intent(MainActivity.this, CouponListActivity.class);
							startActivity(i);
						}
						updateBottomBarLayout(2);
					} else if(TextUtils.equals(intent_action, CoreData.MYFLIGHT_TYPE_WELCOME)){

						// Welcome: a guest gets home on position 0 plus the welcome activity; a
						// member goes straight to the member page.
						if (TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
							removeAllFragment();
							addBaseFragment(new HomeFragment());
							updateBottomBarLayout(0);
							Intent i = new Intent(MainActivity.this, WelcomeActivity.class);
							startActivity(i);
						} else {
							removeAllFragment();
							addFragment(new MemberFragment());
							updateBottomBarLayout(2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 200);
		
	}

    /**
     * Hides the font panel and its cover, whatever their state.
     */
    public void hideFontBar(){
        rl_font.setVisibility(View.GONE);
        v_cover.setVisibility(View.GONE);

    }

    /**
     * For a logged-in member, the server gets the language from getSparkingLanguage; the reply is
     * ignored. In every case the map SDK gets the language id and push token as in
     * setCherryPickSDK.
     */
    public void regThirdLanguage() {
        if(!TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
            Map<String, String> params = new HashMap<>();
            params.put("lang", LocaleManger.getSparkingLanguage(this));
            params.put("push_token", SharedPreferencesUtils.getBaiduUser(this));
            params.put("device_id", CoreData.INSTALLATION_ID);
            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/syncUserLanguage";
            Call<HttpResult> call = ApiClient.getClient().create(ApiInterface.class).POST_SYNC_USER_LANGUAGE(url, CoreData.ACCESS_TOKEN, params);
            call.enqueue(new retrofit2.Callback<HttpResult>() {
                @Override
                public void onResponse(Call<HttpResult> call, Response<HttpResult> response) {
                }

                @Override
                public void onFailure(Call<HttpResult> call, Throwable t) {
                }
            });
        }
        if(LocaleManger.getCurrentLanguage(this,0).equals("tc"))
        {
            PMPMapSDK.setLangID(2, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ?
                    SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android",
                    CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        } else if(LocaleManger.getCurrentLanguage(this,0).equals("sc")){
            PMPMapSDK.setLangID(3, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ?
                    SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android",
                    CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        } else if(LocaleManger.getCurrentLanguage(this,0).equals("kr")){
            PMPMapSDK.setLangID(5, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ?
                    SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android",
                    CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        } else if(LocaleManger.getCurrentLanguage(this,0).equals("jp")){
            PMPMapSDK.setLangID(4, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ?
                    SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android",
                    CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        } else{
            PMPMapSDK.setLangID(1, "0", StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(this)) ?
                    SharedPreferencesUtils.getBaiduUser(this) : SharedPreferencesUtils.getFcmToken(this), "Android",
                    CoreData.INSTALLATION_ID, CoreData.ACCESS_MagentoId);
        }

        PMPMapSDK.setEnableNotification(true);
    }

    /**
     * Opens a flight detail page by number and record id, on top of the current page.
     */
    public void openFlightDetail(String FlightNo, String RecordId, boolean isArrive) {
        FlightDetailFragment FlightDetailFragment = new FlightDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FlightNo", FlightNo);
        bundle.putString("RecordId", RecordId);
        bundle.putBoolean("isArrive", isArrive);
        FlightDetailFragment.setArguments(bundle);
        addFragment(FlightDetailFragment);
    }

    /**
     * The chatbot variant passes number, record id, schedule and type under the chatbot keys
     * instead of FlightNo and RecordId.
     */
    public void openFlightDetail(String FlightNo, String RecordId, String SchedDt, String Type, boolean isArrive) {
        FlightDetailFragment FlightDetailFragment = new FlightDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CoreData.MYFLIGHT_FLIGHT_DETAIL_NO_CHATBOT, FlightNo);
        bundle.putString(CoreData.MYFLIGHT_FLIGHT_DETAIL_ID_CHATBOT, RecordId);
        bundle.putString(CoreData.MYFLIGHT_FLIGHT_DETAIL_SCHEDULE_CHATBOT,SchedDt);
        bundle.putString(CoreData.MYFLIGHT_FLIGHT_DETAIL_TYPE_CHATBOT,Type);
        bundle.putBoolean("isArrive", isArrive);
        FlightDetailFragment.setArguments(bundle);
        addFragment(FlightDetailFragment);
    }

    /**
     * symbol is a regular expression, as String.split takes. "1,2,3" split on "," gives three
     * parts, but a symbol such as "." or "|" must be escaped to split on the character itself.
     */
    public String[] splitBySymbol(String num,String symbol){
        String[] nums = num.split(symbol);
        return nums;
    }

    /**
     * Opens the flight detail from a push intent; PUSH_FLIGHTISARR "A" means arrival. The log line
     * calls equals on that extra, so the extra must be present.
     */
    public void pushClickToFlightDetail(Intent intent) {
        String flightRecID = intent.getStringExtra(CoreData.PUSH_FLIGHTRECID);
        String flightNo = intent.getStringExtra(CoreData.PUSH_FLIGHTID);
        String flightDate = intent.getStringExtra(CoreData.PUSH_FLIGHTGID);
        String isArrive = intent.getStringExtra(CoreData.PUSH_FLIGHTISARR);
        boolean isRunning = intent.getBooleanExtra(CoreData.PUSH_APP_IS_RUNNING, false);
        String pushDesc = intent.getStringExtra(CoreData.PUSH_FLIGHT_DESC);

        LogUtils.debug("MainActivity", "flightRecID: " + flightRecID + "FlightNo: " + flightNo
                + "isArrive" + (isArrive.equals("A") ? "Yes" : "No") + " RecordID: " + flightRecID);
        FlightDetailFragment FlightDetailFragment = new FlightDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isArrive", isArrive.equals("A") ? true : false);
        bundle.putString("FlightNo", flightNo);
        bundle.putString("RecordId", flightRecID);
        FlightDetailFragment.setArguments(bundle);
        addFragment(FlightDetailFragment);

        LogUtils.debug("MainActivity", "addFragment flightDetailFragment");

    }

    /**
     * Queues the Wi-Fi banner only when the bar is hidden and the banner has not shown in this
     * process. The static flag is set before showing.
     */
    public void showWifiNotice() {
        if (rl_notification != null && rl_notification.getVisibility() != View.VISIBLE && !hadShowWifi) {
            // 触发了黄色通知栏
            hadShowWifi = true;
            String WifiType = getResources().getString(R.string.wifi_btn_yes_sec);
            InAppPushObject WifiPushObject = new InAppPushObject(null,getResources().getString(R.string.wifi_yellow_dialog),
                    CoreData.INAPP_PUSH_TYPE_WIFI,WifiType);
            pushObjectList.add(WifiPushObject);
            LogUtils.debug("MainActivity", "Push - 触发 Intent:" + CoreData.INTENT_WIFI);
            showNotificationBar();
        }
    }

    /**
     * openAnim's start marks a bar as on screen, and its end starts a 20000 ms timer with
     * notificationRun on rl_notification. hideNotification and an upward swipe remove that timer.
     */
    public void initNotificationTabAnimation() {
        openAnim = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.mid2bot);
        openAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isShowingDialogFlag = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils.debug("MainActivity", "Push - 开始倒计时20秒");
                rl_notification.postDelayed(notificationRun, 20000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }


        });
        closeAnim = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.bot2mid);
        closeAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Closing finishes the current entry: index 0 is the one on screen, so it is
                // dropped here and the next one, if any, is shown. A tap that hides the bar drops
                // it too.
                rl_notification.setVisibility(View.GONE);

                if (!pushObjectList.isEmpty()) {
                    pushObjectList.remove(0);
                }
                isShowingDialogFlag = false;

                // 只有当推送集合中有这个值的时候，再次进行判断
                if (!pushObjectList.isEmpty()) {
                    LogUtils.debug("MainActivity", "Push - CloseAnim");
                    showNotificationBar();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
    }

    /**
     * Precondition: pushObjectList is not empty, since index 0 is read straight away. While a bar
     * is already showing (isShowingDialogFlag), this plays the sound and re-applies index 0, which
     * is still the entry on screen. A newly added entry waits until closeAnim ends or a tap hides
     * the bar.
     */
    public void showNotificationBar() {
        SoundPoolUtil.getInstance().startSoundRing(context);
        LogUtils.debug("MainActivity", "Push - Title:" + pushObjectList.get(0).title);
        if(pushObjectList.get(0).type == CoreData.INAPP_PUSH_BAGGAGE){
            iv_main_activity_notification_img.setText(R.string.icon_smart_baggage_old);
        }else{
            iv_main_activity_notification_img.setText(R.string.icon_home_notice);
        }
        tv_not_title.setText(pushObjectList.get(0).title);
        tv_not_content.setText(pushObjectList.get(0).content);

        rl_notification.setOnTouchListener(new View.OnTouchListener() {
            float down_value = 0.0f, up_value = 0.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A recognised single tap opens the push at index 0 according to its type. Any
                // other touch is tracked as a possible swipe.
                if (gestureDetector.onTouchEvent(event)) {
                    if (pushObjectList.get(0).type == CoreData.INAPP_PUSH_TYPE_FLIGHT) {
                        // Self填充内容 - 航班详细
                        hideNotification();
                        pushClickToFlightDetail(pushObjectList.get(0).intent);
                    } else if (pushObjectList.get(0).type == CoreData.INAPP_PUSH_FROM_CP) {
                        // CP填充内容
                        if(fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment){
                            fragmentManager.popBackStack();
                        }
                        String CPActionURL = pushObjectList.get(0).intent.getStringExtra("CPActionURL");
                        if(CPActionURL.contains(CoreData.MYFLIGHT_OLD_URL_SCHEME)|| CPActionURL.contains("isExternal=y")){
                            Uri uri = Uri.parse(CPActionURL);
                            Intent actionIntent = new Intent();
                            actionIntent.setAction("android.intent.action.VIEW");
                            actionIntent.setData(uri);
                            startActivity(actionIntent);
                        }else if(CPActionURL.contains("http")){
                            CustomWebViewFragment fragment = new CustomWebViewFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("wb_url", CPActionURL);
                            bundle.putInt("bottom_bar", -1);
                            fragment.setArguments(bundle);
                            addFragment(fragment);
                        }
                    } else if(pushObjectList.get(0).type == CoreData.INAPP_PUSH_TYPE_WIFI) {
                        LogUtils.debug("Wifi", "Yellow Banner Click");
                        hideNotification();
                    } else if (pushObjectList.get(0).type == CoreData.INAPP_PUSH_MAP) {
                        // 机场地图
                        hideNotification();
                        LogUtils.debug("Push Map","Push To Map");
                        String[] NeedPointIDs = new String[]{pushObjectList.get(0).intent.getStringExtra(CoreData.PUSH_INTENT_MAP_POIID)};
                        callMapFragmentByPoiIDFloorName(NeedPointIDs, null);
                    } else if (pushObjectList.get(0).type == CoreData.INAPP_PUSH_BAGGAGE) {
                        // 行李到达编号页面
                        hideNotification();
                        addBaseFragment(new HomeFragment());
                        addFragment(new BaggageArrivalListFragment());
                    } else if (pushObjectList.get(0).type == CoreData.INAPP_PUSH_ROAD_CONDITION) {
                        // 交通工具情况
                        hideNotification();
                        addFragment(new TransportSearchFragment());
                    } else if (pushObjectList.get(0).type == CoreData.INAPP_PUSH_NOTICE) {
                        // 不需要再跳转
                        hideNotification();
                    } else if (pushObjectList.get(0).type == CoreData.INAPP_PUSH_BAGGAGE_MAINTENANCE) {
                        // 行李到达编号页面
                        hideNotification();
                        addBaseFragment(new HomeFragment());
                        addFragment(new BaggageArrivalListFragment());
                    } else if (pushObjectList.get(0).type == CoreData.INAPP_PUSH_ECOUPON) {
                        // 消息列表
                        hideNotification();
                        addBaseFragment(new HomeFragment());
                        addFragment(new NotificationListFragment());
                    } else if (pushObjectList.get(0).type == CoreData.INAPP_PUSH_SPECIAL_NOTICE) {
                        // 消息列表
                        hideNotification();
                        addBaseFragment(new HomeFragment());
                        addFragment(new NotificationListFragment());
                    }
                    // A tap that hid the bar finishes the entry on screen and shows the next one,
                    // as closeAnim's end does.
                    if (rl_notification.getVisibility() == View.GONE && !pushObjectList.isEmpty()) {
                        pushObjectList.remove(0);
                        if (!pushObjectList.isEmpty()) {
                            showNotificationBar();
                        }
                    }
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            up_value = 0f;
                            down_value = 0f;
                            down_value = event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            up_value = event.getY();
                            // 向上滑动超过通知栏高度的30%时关闭
                            if ((down_value - up_value) > (0.3 * rl_notification.getHeight())) {
                                rl_notification.removeCallbacks(notificationRun);
                                closeAnim.cancel();
                                rl_notification.startAnimation(closeAnim);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Always true, so the bar consumes every touch and nothing under it receives them.
                return true;
            }
        });
        // Only start the slide-in when nothing is on screen; otherwise the closing animation, or a
        // tap, will show this entry later.
        if (!isShowingDialogFlag) {
            LogUtils.debug("MainActivity", "isShowingDialogFlag is false");
            rl_notification.setVisibility(View.VISIBLE);
            rl_notification.startAnimation(openAnim);
        } else {
            LogUtils.debug("MainActivity", "isShowingDialogFlag is true");
        }

    }

    // 隐藏通知

    private void hideNotification() {
        // Hides the bar at once and clears the on-screen flag, so the next showNotificationBar
        // slides in again. The queue is left to the caller: the tap handler drops index 0
        // afterwards.
        if (openAnim != null) {
            openAnim.cancel();
        }

        if (closeAnim != null) {
            closeAnim.cancel();
        }

        rl_notification.removeCallbacks(notificationRun);
        rl_notification.setVisibility(View.GONE);
        isShowingDialogFlag = false;
    }

    public void showShareDialog(String Content) {
        LogUtils.error("lang", "showShareDialog: " + LocaleManger.getCurrentLanguage(this, 0));
        // Rows follow R.array.share_item: 0 to 4 call ShareHelper's facebook, wechat, weibo,
        // twitter and email methods. The dialog closes after any row.
        final String[] ShareTo = getResources().getStringArray(R.array.share_item);
        shareDialog = new Dialog(this);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shareDialog.setContentView(R.layout.view_picker_share);

        // 关闭button
        CustomTextView tv_social_share_cancel = (CustomTextView) shareDialog.findViewById(R.id.tv_social_share_cancel);
        tv_social_share_cancel.setText(getResources().getString(R.string.cancel));
        tv_social_share_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
            }
        });

        ListView lv_share = (ListView) shareDialog.findViewById(R.id.lv_social_share);
        ShareAdapter shareAdapter = new ShareAdapter(this, new ArrayList<>(Arrays.asList(ShareTo)));
        lv_share.setAdapter(shareAdapter);
        lv_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    ShareHelper.shareToFacebook(context, Content);
                } else if (position == 1) {
                    // 微信分享
                    ShareHelper.shareToWechat(context, Content);
                } else if (position == 2) {
                    // 微博分享
                    ShareHelper.shareToWeibo(context, Content);
                } else if (position == 3) {
                    // Newlines in the twitter text are sent as %0A.
                    ShareHelper.shareToTwitter(context, Content.replaceAll("\n", "%0A"));
                } else if (position == 4) {
                    // Email
                    ShareHelper.shareToEmail(context, Content);
                }
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }

    /**
     * For example, poiId "123" and title "Shop" give "Shop", a newline, then the CMS domain
     * followed by site/share?type=shopDetail&poiId=123.
     */
    public String shopDetailShareTXT() {
        String SHARE_URL_TEXT = "site/share" + "?type=shopDetail&poiId=" + CoreData.SHOP_POIID;
        return CoreData.SHOP_TITLE + "\n" + Environment.DOMAIN_API_CMS() + SHARE_URL_TEXT;
    }

    public String flightDetailShareTXT() {
        // Spaces are removed from the flight number, and the separators are encoded as %26, unlike
        // the plain & in the shop link.
        String SHARE_URL_TEXT = "site/share" + "?type=flightDetail%26flightNum=" + CoreData.FLIGHT_DETAIL_FLIGHT_NUM.replaceAll(" ", "") + "%26recordId=" + CoreData.FLIGHT_DETAIL_RECORD_ID;
        String SHARE_CONTENT = getString(CoreData.FLIGHT_DETAIL_SHARE_ISARRIVAL ? R.string.flight_arrival : R.string.flight_departure) + "\n" + CoreData.FLIGHT_DETAIL_SHARE_TO;
        return SHARE_CONTENT + "\n" + Environment.DOMAIN_API_CMS() + SHARE_URL_TEXT;
    }

    public String ferryDetailShareTXT() {

        // The ferry date is read as "dd MMM yyyy" in the default locale and written as
        // "dd-MM-yyyy" in English. A parse failure leaves it empty. It goes into the link as
        // flightNum.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String DataStr = "";
        try {
            DataStr = sdf2.format(sdf.parse(CoreData.FERRY_DETAIL_DATE));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        String SHARE_URL_TEXT = "site/share" + "?type=SkypierFerryDetail&recordId=" + CoreData.FERRY_DETAIL_RECORD_ID + "&flightNum=" + DataStr;
        String SHARE_CONTENT = getString(CoreData.FERRY_DETAIL_SHARE_ISARRIVAL ? R.string.transport_ferry_arr : R.string.transport_ferry_dep) + "\n" + CoreData.FERRY_DETAIL_SHARE_TO;
        return SHARE_CONTENT + "\n" + Environment.DOMAIN_API_CMS() + SHARE_URL_TEXT;
    }

    public String coachDetailShareTXT() {
        String SHARE_URL_TEXT = "site/share" + "?type=CoachSkyLimoDetail&recordId=" + CoreData.COACH_DETAIL_RECORD_ID;
        String SHARE_CONTENT = getString(CoreData.COACH_DETAIL_SHARE_ISARRIVAL ? R.string.transport_coach_arr : R.string.transport_coach_dep) + "\n" + CoreData.COACH_DETAIL_SHARE_TO;
        return SHARE_CONTENT + "\n" + Environment.DOMAIN_API_CMS() + SHARE_URL_TEXT;
    }

    public String artCultDetailShareTXT() {
        // The art link also encodes its separator as %26.
        String SHARE_URL_TEXT = "site/share" + "?type=artCulture%26recordId=" + CoreData.ART_CULT_ID;
        return CoreData.ART_CULT_TITLE + "\n" + Environment.DOMAIN_API_CMS() + SHARE_URL_TEXT;
    }

    public void initFacebook() {
        // Initialises the Facebook SDK and creates the callback manager and share dialog used by
        // shareToFacebook.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        fbshareDialog = new ShareDialog(this);
    }

    public void shareToFacebook(ShareLinkContent shareLinkContent) {
        // The link is shown only when the share dialog can show link content.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            fbshareDialog.show(shareLinkContent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the Flurry session started in onStart and disconnects the wear client when it is
        // connected.
        FlurryAgent.onEndSession(this);
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the last Wi-Fi notice date, so the next launch may show the notice again. It also
        // stops the banner timer, dismisses the share dialog, releases the keyboard listener and
        // mMainDisposable, and resets the shop and dine keyword and search object before super.
        SharedPreferencesUtils.setLastShowWifiDialogDate(context,"");
        LogUtils.debug("Lifecycle", "Lifecycle test!! onDestory");
        if (rl_notification != null && notificationRun != null) {
            rl_notification.removeCallbacks(notificationRun);
        }
        if (shareDialog != null) {
            shareDialog.hide();
            shareDialog.dismiss();
        }

        if (mKeyListener != null) {
            mKeyListener.clear();
        }
        if (mMainDisposable != null) {
            mMainDisposable.dispose();
        }

        //shopanddine
        SharedPreferencesUtils.setShopAndDineSearchKeyWord(this, "");
        ShopAndDineSearchObject.mShopAndDineSearchObject = null;

        super.onDestroy();
    }

    @Override
    public void finish() {
        // Pages are removed and the receiver unregistered here, before super.finish. Any exception
        // is printed and finish still goes ahead.
        try {
            if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                removeAllFragment();
            }
            if (receiver != null) {
                unregisterReceiver(receiver);
            }

            //Unregister wifi
            CoreData.WIFICONNECTOR.unRegWifiReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start opens a Flurry session with debug logging and logs a page view and the splash
        // event.
        FlurryAgent.onStartSession(this, CoreData.FLURRY_KEY);
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.DEBUG);
        FlurryAgent.onPageView();
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_SPLASH);
        LogUtils.debug("Lifecycle", "Lifecycle test!! onStart");
    }

    /**
     * Back handling depends on the fragment in frame_main_activity. The InstantParkingFragment
     * reset, the ready-register page's removals and the search pages consume the key by returning
     * true; every other case falls through to super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
            if (fragment != null) {
                // A back key pops this page and the one under it and consumes the key.
                if (fragment instanceof BaggageArrivalReadyRegisterFragment) {//RegisteredFragment不需要保存

                    removeTopFragment();
                    removeTopFragment();
                    return true;

                } else if (fragment instanceof BaggageArrivalAddTagFragment) {//NewTagFragment需alert
                    CommonHKIA.showAlertDialog(context, getString(R.string.baggage_dialog_unSave),
                            getString(R.string.yes), getString(R.string.no), true
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    removeTopFragment();
                                    removeTopFragment();

                                }
                            }, null, true);
                } else if (fragment instanceof SmartParkingFragment) {
                    // Here the intro is shown when hideOrShow is true, and the key then goes on to
                    // super.
                    if (((SmartParkingFragment) fragment).hideOrShow()) {
                        ((SmartParkingFragment) fragment).showIntrondutionAndHideChoosePark(((SmartParkingFragment) fragment).isInEditOrder());
                    }
                } else if (fragment instanceof InstantParkingFragment) {
                    boolean needReeset = ((InstantParkingFragment) fragment).needReset();
                    if (needReeset) {
                        ((InstantParkingFragment) fragment).resetUI(false);
                        return true;
                    }
                } else if (fragment instanceof ShopDineLocationSearchFragment) {//返回时做历史记录的存储
                    ShopDineLocationSearchFragment f = (ShopDineLocationSearchFragment) fragment;
                    boolean canCallBack = f.shopDineLocationSearchAdapter.setShopDineSearchHistory(true);
                    if (canCallBack) {
                        removeTopFragment();
                    }
                    return true;

                } else if (fragment instanceof ShopDineCategoriesSearchFragment) {//返回时做历史记录的存储
                    ShopDineCategoriesSearchFragment f = (ShopDineCategoriesSearchFragment) fragment;
                    boolean canCallBack = f.shopDineCategoriesSearchAdapter.setShopDineSearchHistory(true);
                    if (canCallBack) {
                        removeTopFragment();
                    }
                    return true;
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The smart parking page receives every touch first. On the baggage form pages, a press
     * outside the focused CustomEditText hides the keyboard. Touches reach the views through
     * super; an exception swallows the event with false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
            if (fragment != null) {
                if (fragment instanceof SmartParkingFragment) {
                    ((SmartParkingFragment) fragment).listenerTouchEvent(event);
                } else {
                    if (getCurrentFocus() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                        View v = getCurrentFocus();
                        if (fragment instanceof BaggageArrivalAddTagFragment
                                || fragment instanceof BaggageArrivalEditDetailFragment
                                || fragment instanceof BaggageArrivalNoticeSetUpFragment
                                || fragment instanceof BaggageArrivalSendEmailFragment
                                || fragment instanceof BaggageArrivalVerificationFragment
                                || fragment instanceof BaggageArrivalWelcomeBackFragment) {
                            if (isShouldHideKeyboard(v, event)) {
                                hideKeyboard(v.getWindowToken());
                            }
                        }
                    }
                }
            }
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passes a paid booking to the smart parking page, only when it is current, and sets the
     * activity title.
     */
    public void changedAleadyPayBooking(SmartParkInfoEntity smartParkInfoEntity, ChooseBookCarParkTime chooseBookCarParkTime) {
        Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
        if (fragment instanceof SmartParkingFragment) {
            setTitle(R.string.smart_parking);
            ((SmartParkingFragment) fragment).updateBookParking(smartParkInfoEntity, chooseBookCarParkTime);
        }

    }

    /**
     * True only when v is a CustomEditText and the press lies outside its bounds; the edges count
     * as outside. For a field at left 0 and width 100, a raw x of 100 is outside. Any other
     * focused view gives false.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && v instanceof CustomEditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击EditText的事件，忽略它。

                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }

    /**
     * A null token does nothing. HIDE_NOT_ALWAYS leaves a keyboard that was forced open in place.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /*********************************************************
     * Baggage Arrival Notice Code => Start
     **********************************************************************/
    private void getTagList() {
        // The loading dialog is opened first; showing it may throw, and that is only printed.
        try {
            showLoadingDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String host = Environment.DOMAIN_API_CMS() + "api/baggage/getTagList";
        Map<String, String> params = new HashMap<>();
        // The request is only sent when the user token, the FCM token and the installation id are
        // all non-blank; otherwise the loading dialog is closed again.
        if (!StringUtils.isBlank(SharedPreferencesUtils.getBaiduUser(context))
                && !StringUtils.isBlank(SharedPreferencesUtils.getFcmToken(context))
                && !StringUtils.isBlank(CoreData.INSTALLATION_ID)) {
            params.put("token", SharedPreferencesUtils.getBaiduUser(context));
            params.put("token_gcm", SharedPreferencesUtils.getFcmToken(context));
            params.put("token_type", "baidu");
            params.put("lang", LocaleManger.getCurrentLanguage(context, 0));
            params.put("new_device_id", CoreData.INSTALLATION_ID);
            params.put("member_id", CoreData.ACCESS_MagentoId);

            Call<BaggageSetupObject> call2 = ApiClient.getClient().create(ApiInterface.class).GET_BAGGAGE_LIST(host, params);

            call2.enqueue(new retrofit2.Callback<BaggageSetupObject>() {
                @Override
                public void onResponse(Call<BaggageSetupObject> call, Response<BaggageSetupObject> response) {
                    if (!isFinishing()) {
                        try {
                            BaggageSetupObject baggageSetupObject = response.body();
                            closeLoadingDialog();
                            if (baggageSetupObject != null) {
                                // Status 0 opens the first-use page for a new device, the list
                                // otherwise. Two flags are stored first: airline when any airline
                                // tag exists, and has-data when airline or other tags exist. Any
                                // other status offers a retry that calls getTagList again.
                                if (baggageSetupObject.getStatus() == 0) {
                                    _AbstractFragment fragment;
                                    if (baggageSetupObject.getResult().getNew_device()) {
                                        fragment = new BaggageArrivalFirstUseFragment();
                                    } else {
                                        fragment = new BaggageArrivalListFragment();
                                    }
                                    //set tag list data to shardPreference
                                    if (baggageSetupObject.getResult().getTag_info() != null) {
                                        int airlineCount = baggageSetupObject.getResult().getTag_info().getAirline().size();
                                        int airportCount = baggageSetupObject.getResult().getTag_info().getOther().size();
                                        if (airlineCount > 0) {
                                            //is airline data
                                            SharedPreferencesUtils.setBaggageListDataIsAirline(context, true);
                                        } else {
                                            //is airport data
                                            SharedPreferencesUtils.setBaggageListDataIsAirline(context, false);
                                        }
                                        if (airlineCount <= 0 && airportCount <= 0) {
                                            //because all count is 0 ,so is have data end false
                                            SharedPreferencesUtils.setBaggageListDataIsHave(context, false);
                                        } else {//have any tag airport or airline
                                            //is have tag data
                                            SharedPreferencesUtils.setBaggageListDataIsHave(context, true);
                                        }
                                    }
                                    addFragment(fragment);
                                } else {
                                    CommonHKIA.showAlertDialog(context, context.getString(R.string.msg_network_problem), context.getString(R.string.ok),
                                            context.getString(R.string.cancel), true, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                    getTagList();
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }, false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaggageSetupObject> call, Throwable t) {
                    // A failure closes the dialog and offers the same retry while the activity is
                    // alive.
                    try {
                        if (!isFinishing()) {
                            closeLoadingDialog();
                            CommonHKIA.showAlertDialog(MainActivity.this,
                                    MainActivity.this.getResources().getString(R.string.msg_network_problem),
                                    MainActivity.this.getResources().getString(R.string.ok),
                                    MainActivity.this.getResources().getString(R.string.cancel),
                                    true, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            getTagList();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    }, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            closeLoadingDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Request 205 is a smart parking result carrying info, time and cancel and hide flags.
            // Request 100 is speech input from askSpeechInput. Both need RESULT_OK and data.
            if (requestCode == 205) {
                if (homeFragment != null) {
                    final SmartParkInfoEntity smartParkInfoEntity = data.getParcelableExtra("info");
                    final ChooseBookCarParkTime chooseBookCarParkTime = data.getParcelableExtra("time");
                    boolean isCancel = data.getBooleanExtra("cancel", false);
                    boolean isHideNoAction = data.getBooleanExtra("hide", false);
                    if (smartParkInfoEntity != null) {

                        // A cancel or hide result only refreshes home's parking info. Otherwise
                        // the booking page opens and, 256 ms later, receives the booking.
                        if(isCancel||isHideNoAction){// if status is Cancel
                            if (homeFragment != null) {
                                homeFragment.updateSmartInfo();
                            }
                        }else {// open booking page
                            addFragment(new SmartParkingFragment());

                            iv_crazy_ads_img.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    changedAleadyPayBooking(smartParkInfoEntity, chooseBookCarParkTime);
                                }
                            }, 256);
                        }

                    }
                }
            } else if (requestCode == 100) {
                if (resultCode == RESULT_OK && data != null) {
                    Fragment fragment = fragmentManager.findFragmentById(R.id.frame_main_activity);
                    if(fragment instanceof ChatBotFragment){
                        // The first recognised phrase goes to the chat bot page, when it is
                        // current.
                        ArrayList<String> result = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        ((ChatBotFragment)fragment).setMicInputMessage(result.get(0));
                    }


                }
            }
        }
    }

    /**
     * The language is the locale tag with any TW replaced by HK. Without a speech recogniser, the
     * ActivityNotFoundException is ignored and nothing happens.
     */
    public void askSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleManger.getCurrentLanguage(this,1).contains("TW")?
                LocaleManger.getCurrentLanguage(this,1).replace("TW","HK"):
                LocaleManger.getCurrentLanguage(this,1));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                "Hi speak something");
        try {
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException a) {

        }
    }

    public Fragment getCurrentFragment() {
        // The page in frame_main_activity, or null when the container is empty.
        return fragmentManager.findFragmentById(R.id.frame_main_activity);
    }

    /**
     * Loads the local transport information and opens the page for the given type
     **/
    public void getContent(final String type) {
        ((MainActivity) context).showLoadingDialog();
        // A reply needs at least two groups. The page is then chosen from the first group: AEL
        // goes to airport_express, bus to public_bus and taxi to taxi.
        String host = Environment.DOMAIN_API_CMS() + "api/getInformationByGroup";
        Map<String, String> params = new HashMap<>();
        params.put("type", "local_transport");
        params.put("lang", LocaleManger.getCurrentLanguage(context, 0));
        ((MainActivity) context).apiInterface.GET_MAIN_TRANSPORT_LIST(host, params).enqueue(new retrofit2.Callback<MainTransportObject>() {
            @Override
            public void onResponse(Call<MainTransportObject> call, Response<MainTransportObject> response) {
                if (context != null && context instanceof MainActivity && !((MainActivity) context).isFinishing()) {
                    closeLoadingDialog();
                    if (response.body() != null && response.body().result != null && response.body().result.group != null && !response.body().result.group.isEmpty()) {
                        if (response.body().result.group.size() >= 2) {
                            if (!StringUtils.isBlank(type)) {
                                if (TextUtils.equals(type, CoreData.MYFLIGHT_LOCAL_SPORT_AEL)) {
                                    gotoPage(response.body(), 0);
                                } else if (TextUtils.equals(type, CoreData.MYFLIGHT_LOCAL_SPORT_BUS)) {
                                    gotoPage(response.body(), 1);
                                } else if (TextUtils.equals(type, CoreData.MYFLIGHT_LOCAL_SPORT_TAXI)) {
                                    gotoPage(response.body(), 2);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MainTransportObject> call, Throwable t) {
                // A failure only closes the loading dialog.
                if (context != null && context instanceof MainActivity && !((MainActivity) context).isFinishing())
                    ((MainActivity) context).closeLoadingDialog();
            }
        });
    }

    /**
     * Opens the first content of group 0 whose key matches type: 0 airport_express, 1 public_bus,
     * 2 taxi. No match opens nothing.
     */
    public void gotoPage(MainTransportObject result, int type) {
        if (result != null && result.result != null && result.result.group != null && result.result.group.size() > 0) {
            for (int i = 0; i < result.result.group.get(0).contents.size(); i++) {
                MainTransportObject.Contents node = result.result.group.get(0).contents.get(i);
                if (type == 0) {
                    if (TextUtils.equals(node.key, "airport_express")) {
                        gotoDetailPage(node.title, node.detail, node.image, false);
                        break;
                    }
                } else if (type == 1) {
                    if (TextUtils.equals(node.key, "public_bus")) {
                        gotoDetailPage(node.title, node.detail, node.image, false);
                        break;
                    }
                } else if (type == 2) {
                    if (TextUtils.equals(node.key, "taxi")) {
                        gotoDetailPage(node.title, node.detail, node.image, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The detail page opens over a hidden current page. left_btn 1 is added only when showLeftNavi
     * is true.
     */
    public void gotoDetailPage(String title, String detail, String Imagefile,boolean showLeftNavi) {
        WebDetailFragment web = new WebDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("web_detail_title", title);
        bundle.putString("web_detail_html", detail);
        bundle.putString("web_detail_image", Imagefile);
        if(showLeftNavi){
            bundle.putInt("left_btn",1);
        }
        web.setArguments(bundle);
        addFragmentWithHideCurrentFragment(web);
    }

    /*
     * subscride My ,Shop Faviorities to server
     */


    private void postSubscribeFavorite(String[] favoriteIds) {
        // Subscribes shop favourites for this device; the ids are sent as a JSON array made by
        // Gson. On code 0, each returned entry is saved locally as a shop or art favourite by its
        // type. The token-expiry code triggers the login timeout handler. The dialog closes in
        // every case.
        showLoadingDialog();
        Map<String, String> params = new HashMap<>();
        String lang = LocaleManger.getSparkingLanguage(context);
        params.put("device_id", CoreData.INSTALLATION_ID);
        params.put("favoriteType", "SHOPPING");
        Gson gson = new Gson();
        params.put("favoriteIds", gson.toJson(favoriteIds));
        params.put("lang", lang);

        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/subscribeFavorite";
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        apiService.POST_SUBSCRIBEFAVIORITE(url, CoreData.ACCESS_TOKEN, params).enqueue(new retrofit2.Callback<SubscribeFavoriteObject>() {
            @Override
            public void onResponse(@NonNull Call<SubscribeFavoriteObject> call, @NonNull Response<SubscribeFavoriteObject> response) {
                if (response != null) {
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        for (int i = 0;i < response.body().getData().size();i++) {
                            SubscribeFavoriteObject.MyFaviorityData subscribeFav = response.body().getData().get(i);
                            if (subscribeFav.getFavoriteType().equals("SHOPPING")) {
                                FlightBookmarkDB.saveMyShopFaviority(subscribeFav.getId(), subscribeFav.getFavoriteType(), subscribeFav.getFavoriteId(), context);
                            } else if (subscribeFav.getFavoriteType().equals("ART")) {
                                FlightBookmarkDB.saveMyArtFaviority(subscribeFav.getId(), subscribeFav.getFavoriteType(), subscribeFav.getFavoriteId(), context);
                            }
                        }
                    } else if (response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE) {
                        handlerAccessTokenExpire(
                                ((MainActivity) context),
                                getResources().getString(com.dordetia.myflight.R.string.registration_login_time_out),
                                true);
                    }
                }
                closeLoadingDialog();
            }

            @Override
            public void onFailure(@NonNull Call<SubscribeFavoriteObject> call, @NonNull Throwable t) {
                closeLoadingDialog();

            }
        });
    }

    /**
     * Cancels a subscription by its id. On code 0, the shop favourite is removed locally by
     * favoriteId. The token-expiry code triggers the login timeout handler.
     */
    private void postCancelSubscribeFavorite(String subId, String favoriteId) {
        showLoadingDialog();
        String lang = LocaleManger.getSparkingLanguage(context);
        Map<String, String> params = new HashMap<>();
        params.put("device_id", CoreData.INSTALLATION_ID);
        params.put("subscribeId", subId);
        params.put("lang", lang);
        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/cancelSubscribeFavorite";
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        apiService.POST_CANCLE_SUBSCRIBEFAVIORITE(url, CoreData.ACCESS_TOKEN, params).enqueue(new retrofit2.Callback<HttpResult>() {
            @Override
            public void onResponse(@NonNull Call<HttpResult> call, @NonNull Response<HttpResult> response) {
                if (response != null) {
                    if (response.body() != null && response.body().getStatus().getCode() == 0) {
                        FlightBookmarkDB.removeMyShopFaviority(favoriteId, context);
                    }else if(response.body() != null && response.body().getStatus().getCode() == CoreData.TOKEN_EXPIRE_CODE){
                        handlerAccessTokenExpire(
                                ((MainActivity)context),
                                getResources().getString(com.dordetia.myflight.R.string.registration_login_time_out),
                                true);
                    }
                }
                closeLoadingDialog();
            }

            @Override
            public void onFailure(@NonNull Call<HttpResult> call, @NonNull Throwable t) {
                closeLoadingDialog();
            }
        });
    }

    /*
     * Uploads local shop and art favorites and bookmarked flights to the server
     */
    public void uploadLocalData(String[] shopIds, String[] artIds, Long[] flightIds) {
        // Builds up to three requests. Shop and art favourites are added only when their arrays
        // are not empty, and bookmarked flights only while NEED_TO_UPLOAD_FLIGHT_AGAIN is set.
        // Each runs on an io thread and is observed on the main thread.
        showLoadingDialog();
        final List<Observable<?>> requests = new LinkedList<>();

        if (shopIds.length > 0) {
            Map<String, String> params = new HashMap<>();
            String lang = LocaleManger.getSparkingLanguage(this);
            params.put("device_id", CoreData.INSTALLATION_ID);
            params.put("favoriteType", "SHOPPING");
            Gson gson = new Gson();
            params.put("favoriteIds", gson.toJson(shopIds));
            params.put("lang", lang);

            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/subscribeFavorite";
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Observable<SubscribeShopFavoriteObject> observable = apiService.POST_LOCAL_SHOP_FAVIORITE(url, CoreData.ACCESS_TOKEN, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            requests.add(observable);
        }

        if (artIds.length > 0) {
            Map<String, String> params = new HashMap<>();
            String lang = LocaleManger.getSparkingLanguage(this);
            params.put("device_id", CoreData.INSTALLATION_ID);
            params.put("favoriteType", "ART");
            Gson gson = new Gson();
            params.put("favoriteIds", gson.toJson(artIds));
            params.put("lang", lang);

            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/myFavorite/subscribeFavorite";
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Observable<SubscribeArtFavoriteObject> observable = apiService.POST_LOCAL_ART_FAVIORITE(url, CoreData.ACCESS_TOKEN, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            requests.add(observable);
        }

        if (CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN) {
            String lang = LocaleManger.getSparkingLanguage(this);
            // The flights go out as hand-built JSON text, skipping null ids. For example, ids 5
            // and 7 give {"syncFlightVos":[5,7]}.
            StringBuilder jasonStringBuilder = new StringBuilder();
            jasonStringBuilder.append("{");
            jasonStringBuilder.append("\"syncFlightVos\"");
            jasonStringBuilder.append(":[");

            for (int i = 0; i < flightIds.length; i++) {
                if (flightIds[i] != null) {
                    jasonStringBuilder.append((flightIds[i])).append(i == flightIds.length - 1 ? "" : ",");
                }
            }
            jasonStringBuilder.append("]");
            jasonStringBuilder.append("}");
            Map<String, String> params = new HashMap<>();

            params.put("device_id", CoreData.INSTALLATION_ID);
            params.put("push_token", SharedPreferencesUtils.getBaiduUser(this));
            params.put("syncDataVo", jasonStringBuilder.toString());
            params.put("lang", lang);


            String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/system/syncUserData";
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Observable<HttpResult> observable = apiService.POST_LOCAL_BOOK_MARK_FLIGHT(url, CoreData.ACCESS_TOKEN, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            requests.add(observable);
        }


        // combineLatest emits once every request has emitted. Each Retrofit call emits one reply,
        // so onNext runs once with all replies, keyed "0", "1", "2" in request order. A failure of
        // any one goes to onError instead.
        Observable<LinkedHashMap<String, Object>> combined = Observable.combineLatest(requests, new Function<Object[], LinkedHashMap<String, Object>>() {
            @Override
            public LinkedHashMap<String, Object> apply(@NonNull Object[] responses) {
                LinkedHashMap<String, Object> result = new LinkedHashMap<>();
                int key = 0;
                for (Object response : responses) {
                    result.put("" + key, response);
                    key++;
                }
                return result;
            }
        });

        combined.subscribe(new Observer<LinkedHashMap<String, Object>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull LinkedHashMap<String, Object> result) {
                closeLoadingDialog();
                if (result != null && result.size() > 0) {
                    if (!isFinishing()) {
                        int reLogin = 0;
                        for (Map.Entry<String, Object> entry : result.entrySet()) {
                            Object obj = result.get(entry.getKey());
                            // A successful favourite reply deletes the uploaded local rows; a
                            // failed one offers an upload retry. A successful flight reply clears
                            // NEED_TO_UPLOAD_FLIGHT_AGAIN.
                            if (obj instanceof SubscribeShopFavoriteObject) {
                                if (((SubscribeShopFavoriteObject) obj).getStatus().getCode() == 0) {
                                    FlightBookmarkDB.removeShop(HKIAApplication.getInstance().getContext());
                                } else {
                                    showUPLoadAgainDialog();
                                }
                            } else if (obj instanceof SubscribeArtFavoriteObject) {
                                if (((SubscribeArtFavoriteObject) obj).getStatus().getCode() == 0) {
                                    FlightBookmarkDB.removeArt(HKIAApplication.getInstance().getContext());
                                } else {
                                    showUPLoadAgainDialog();
                                }
                            } else if (obj instanceof HttpResult) {
                                if (((HttpResult) obj).getStatus().getCode() == 0) {
                                    CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN = false;
                                }
                            }
                            if(reLogin ==2){
                                if(TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
                                    return;
                                }else {
                                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOTTOM_MEMBER);
                                    updateBottomBarLayout(2);
                                    removeAllFragment();
                                    MemberFragment mInstance = new MemberFragment();
                                    addFragment(mInstance);
                                }
                            }

                        }
                    }
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                e.printStackTrace();
                if (!isFinishing()) {
                    closeLoadingDialog();
                    showUPLoadAgainDialog();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void setLeftButtonTMP(int i) {

    }
}
