package com.dordetia.myflight.Base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalListFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.FlightSearch.FlightDetailFragment;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.Home.NotificationListFragment;
import com.dordetia.myflight.Member.MemberFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.TransportSearch.TransportSearchFragment;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.SoftKeyBoardListener;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.AppPushForward;
import com.dordetia.myflight.Utils.object.OperatorBaggageData;
import com.dordetia.myflight.Utils.object.PromotionHomeResponseObject;
import com.dordetia.myflight.Wear.WearHelper;
import com.dordetia.myflight.Wifi.WifiConnector;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.fensara.mapsdk.external.PMPMapSDK;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("SetJavaScriptEnabled")
@Instrumented
public class MainActivity extends _AbstractActivity implements View.OnClickListener {

    public static String flightID = "";
    public static boolean goToFlightPage;
    private static boolean hadShowWifi;
    public static boolean isShowingIMM = false;
    public static boolean offWatchReload;
    public static WearHelper wearHelper;

    // Context.RECEIVER_NOT_EXPORTED, honoured from API level 33
    private static final int RECEIVER_NOT_EXPORTED_FLAG = 0x4;

    // Top Bar
    public IconFontTextView iv_top_bar_left, iv_top_bar_right_1, iv_top_bar_right_2, iv_top_bar_search_clear;

    PromotionHomeResponseObject promotionHomeResponseObject;

    Context context;

    FragmentManager fragmentManager;

    private boolean isFromChatBot = false;
    private String tempEditText = null;
    CallbackManager callbackManager;
    ShareDialog fbshareDialog;
    Dialog shareDialog;

    HomeFragment homeFragment;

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
    int topBar_index = -1;

    FragmentManager.OnBackStackChangedListener onBackStackChangedListener;
    private BroadcastReceiver receiver;
    private SoftKeyBoardListener mKeyListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);
        writeUUIDFile();

        // set new UUID
        CoreData.INSTALLATION_ID = SharedPreferencesUtils.getRandomUUID(HKIAApplication.getInstance());

        findView();
        setListener();
        setCherryPickSDK();
        updateBottomBarLayout(0);

        // Flurry init
        FlurryAgent.init(this, CoreData.FLURRY_KEY);

        // add home fragment as base
        homeFragment = new HomeFragment();
        addBaseFragment(homeFragment);

        //initialed connector
        CoreData.WIFICONNECTOR = new WifiConnector(this, "HK Airport WiFi (WNETPBIAP)", "YOUR_WIFI_PASSWORD");

        pushObjectList = new ArrayList<>();

        onNewIntent(getIntent());

        wearHelper = WearHelper.getInstance(this);

        initGoogleApiClient();
        initFacebook();

        //add some close logic to save the memory
        registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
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

        if (!CommonHKIA.getBluetoothStatus()) {
            CommonHKIA.showAlertDialog(getParent(), getString(R.string.home_bluetooth_connection), getString(R.string.scanner_to_setting), getString(R.string.cancel), true, (dialogInterface, id) -> {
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

        MainBus.getInstance().getBusObservable()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mainFcmSubscribe);

        // register soft key listener
        mKeyListener = new SoftKeyBoardListener(this);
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

                if (null == appPushForward || TextUtils.isEmpty(action)) {
                    return;
                }

                ActivityManager.getInstance().clearAllWithoudMainActivity();

                if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_TYPE_FLIGHT))) {                           // Flight

                    FlightDetailFragment flightDetailFragment = new FlightDetailFragment();
                    Bundle bundle = new Bundle();

                    bundle.putBoolean("isArrive", appPushForward.getFlightDepArr().equals("A"));
                    bundle.putString("FlightNo", flightID);
                    bundle.putString("RecordId", appPushForward.getFlightRecID());
                    flightDetailFragment.setArguments(bundle);
                    addFragment(flightDetailFragment);
                    LogUtils.debug("MainActivity", "addFragment flightDetailFragment");
                    updateBottomBarLayout(1);

                } else if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_FROM_CP))) {                     // CP

                    String url = appPushForward.getCpActionUrl();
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

                    if (pushObjectList != null && !pushObjectList.isEmpty() && pushObjectList.get(0).intent != null) {
                        hideNotification();
                        String[] poiids = {pushObjectList.get(0).intent.getStringExtra(CoreData.PUSH_INTENT_MAP_POIID)};
                        callMapFragmentByPoiIDFloorName(poiids, null);
                        updateBottomBarLayout(0);
                    }

                } else if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_BAGGAGE))) {                    // Baggage

                    hideNotification();
                    addBaseFragment(new HomeFragment());
                    addFragment(new BaggageArrivalListFragment());
                    updateBottomBarLayout(0);

                } else if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_ROAD_CONDITION))) {               // Road

                    hideNotification();
                    addBaseFragment(new HomeFragment());
                    addFragment(new TransportSearchFragment());
                    updateBottomBarLayout(0);

                } else if (TextUtils.equals(action, String.valueOf(CoreData.INAPP_PUSH_NOTICE))) {                      // Notice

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
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED_FLAG);
            } else {
                registerReceiver(receiver, filter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(SharedPreferencesUtils.getAccessToken(MainActivity.this)) && !TextUtils.isEmpty(SharedPreferencesUtils.getMagentoId(MainActivity.this))) {
            if (SharedPreferencesUtils.getMemberSyncStatus(MainActivity.this, SharedPreferencesUtils.getAccessToken(MainActivity.this) + "_" + SharedPreferencesUtils.getMagentoId(MainActivity.this)) == 1) {
                showCenterNewOneBtnDialog(getString(R.string.me_my_migrate_data), getString(R.string.ok), true, view -> {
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

}
