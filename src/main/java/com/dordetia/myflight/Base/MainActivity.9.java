package com.dordetia.myflight.Base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalListFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.FlightSearch.FlightDetailFragment;
import com.dordetia.myflight.Home.HomeFragment;
import com.dordetia.myflight.Home.NotificationListFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.TransportSearch.TransportSearchFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.ShareHelper;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.SoundPoolUtil;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InAppPushObject;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.fensara.mapsdk.app.PMPMapFragment;
import com.fensara.mapsdk.external.PMPMapSDK;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

@Instrumented
@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends _AbstractActivity implements View.OnClickListener {

    Context context;
    FragmentManager fragmentManager;
    RelativeLayout rl_font;
    View v_cover;

    public void hideFontBar(){
        rl_font.setVisibility(View.GONE);
        v_cover.setVisibility(View.GONE);

    }

    /**
     * The language sync with the server runs only when an access token is present, and its result
     * is ignored. The map SDK language is set every time.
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
        // Map SDK language IDs: tc=2, sc=3, jp=4, kr=5, any other code=1. The push token is the
        // FCM token, or the getBaiduUser value when the FCM token is blank.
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
     * Uses the CoreData chatbot keys, not "FlightNo"/"RecordId", so FlightDetailFragment tells the
     * two entry paths apart by which keys are present.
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
     * symbol is a regular expression, so "." or "|" must be escaped. Trailing empty pieces are
     * dropped: "a,b,," gives ["a","b"].
     */
    public String[] splitBySymbol(String num,String symbol){
        String[] nums = num.split(symbol);
        return nums;
    }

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
        // Only "A" means arrival; every other value opens the departure view.
        bundle.putBoolean("isArrive", isArrive.equals("A") ? true : false);
        bundle.putString("FlightNo", flightNo);
        bundle.putString("RecordId", flightRecID);
        FlightDetailFragment.setArguments(bundle);
        addFragment(FlightDetailFragment);

        LogUtils.debug("MainActivity", "addFragment flightDetailFragment");

    }

    /**
     * Static, so the Wi-Fi banner is queued at most once per process, even if the activity is
     * recreated. It is also skipped while another bar is visible.
     */
    private static boolean hadShowWifi = false;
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

    public void initNotificationTabAnimation() {
        openAnim = AnimationUtils.loadAnimation(
                getApplicationContext(),
                R.anim.mid2bot);
        openAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Set when the slide-in starts, not when it ends, so a second push arriving
                // mid-animation does not restart it.
                isShowingDialogFlag = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LogUtils.debug("MainActivity", "Push - 开始倒计时20秒");
                // The bar stays up 20 seconds after it slides in; notificationRun fires then
                // unless a swipe or tap removes the callback first.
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
                // dropped here and the next one, if any, is shown. Nothing else in this class
                // removes entries.
                rl_notification.setVisibility(View.GONE);

                if (!pushObjectList.isEmpty()) {
                    pushObjectList.remove(0);
                }
                // The flag must be cleared before showNotificationBar, or the next entry would be
                // queued but never animated in.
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
     * is still the entry on screen. A newly added entry waits until closeAnim ends.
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
                // A tap recognised by gestureDetector acts on the head entry. Any other touch is
                // tracked as a possible upward swipe.
                if (gestureDetector.onTouchEvent(event)) {
                    if (pushObjectList.get(0).type == CoreData.INAPP_PUSH_TYPE_FLIGHT) {
                        // Self填充内容 - 航班详细
                        hideNotification();
                        pushClickToFlightDetail(pushObjectList.get(0).intent);
                    } else if (pushObjectList.get(0).type == CoreData.INAPP_PUSH_FROM_CP) {
                        // CP填充内容
                        if(fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment){
                            // A map screen on top is popped first, so the URL target opens above
                            // what was under it.
                            fragmentManager.popBackStack();
                        }
                        String CPActionURL = pushObjectList.get(0).intent.getStringExtra("CPActionURL");
                        // Links with the old app scheme or marked isExternal=y go to any app that
                        // handles ACTION_VIEW. Other links containing "http" open in the in-app
                        // web view. Anything else does nothing.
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
                        // Home is added as the base first, and the list is then added on top of
                        // it.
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
                                // Stop the 20 second timer so it cannot close the bar a second
                                // time, and cancel closeAnim so it restarts from the beginning.
                                rl_notification.removeCallbacks(notificationRun);
                                closeAnim.cancel();
                                rl_notification.startAnimation(closeAnim);
                            }
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        });
        // Only start the slide-in when nothing is on screen; otherwise the closing animation will
        // show this entry later.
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

    Dialog shareDialog;

    public void showShareDialog(String Content) {
        LogUtils.error("lang", "showShareDialog: " + LocaleManger.getCurrentLanguage(this, 0));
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
                // Checked so that a tap on cancel after the dialog has already closed does
                // nothing.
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
                // Positions must stay in the same order as the R.array.share_item entries shown in
                // the list.
                if (position == 0) {
                    ShareHelper.shareToFacebook(context, Content);
                } else if (position == 1) {
                    // 微信分享
                    ShareHelper.shareToWechat(context, Content);
                } else if (position == 2) {
                    // 微博分享
                    ShareHelper.shareToWeibo(context, Content);
                } else if (position == 3) {
                    // Line breaks are sent percent-encoded as %0A for this target only.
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

    public String shopDetailShareTXT() {
        String SHARE_URL_TEXT = "site/share" + "?type=shopDetail&poiId=" + CoreData.SHOP_POIID;
        return CoreData.SHOP_TITLE + "\n" + Environment.DOMAIN_API_CMS() + SHARE_URL_TEXT;
    }

    public String flightDetailShareTXT() {
        // %26 is the percent-encoded "&". Spaces are stripped from the flight number, so "CX 100"
        // becomes "CX100".
        String SHARE_URL_TEXT = "site/share" + "?type=flightDetail%26flightNum=" + CoreData.FLIGHT_DETAIL_FLIGHT_NUM.replaceAll(" ", "") + "%26recordId=" + CoreData.FLIGHT_DETAIL_RECORD_ID;
        String SHARE_CONTENT = getString(CoreData.FLIGHT_DETAIL_SHARE_ISARRIVAL ? R.string.flight_arrival : R.string.flight_departure) + "\n" + CoreData.FLIGHT_DETAIL_SHARE_TO;
        return SHARE_CONTENT + "\n" + Environment.DOMAIN_API_CMS() + SHARE_URL_TEXT;
    }

    public String ferryDetailShareTXT() {

        // Parses "dd MMM yyyy" with the default locale and rewrites it as "dd-MM-yyyy" with
        // English rules. If parsing fails, the date parameter is sent empty.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String DataStr = "";
        try {
            DataStr = sdf2.format(sdf.parse(CoreData.FERRY_DETAIL_DATE));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The converted date goes out under the flightNum parameter, and this URL uses a plain
        // "&".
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
        String SHARE_URL_TEXT = "site/share" + "?type=artCulture%26recordId=" + CoreData.ART_CULT_ID;
        return CoreData.ART_CULT_TITLE + "\n" + Environment.DOMAIN_API_CMS() + SHARE_URL_TEXT;
    }

}
