/*
 * Handles callbacks from the Baidu push service and turns incoming pushes into either a system
 * notification or an in-app prompt. onBind stores the returned ids in shared preferences and posts
 * a bus event. onMessage parses the pass-through JSON into a title, text, flight fields and a
 * type. Along the way it may acknowledge baggage pushes to the server and update the unread badge.
 * It then hands off to showFlightStatusPushDialog when the type is blank, or to
 * showBaggagePushDialog for the known types. Both display methods post a system notification when
 * the app is not in front; otherwise they open MainActivity or ask the current activity to show a
 * notification bar. onMessage and onNotificationArrived share the static counter
 * CoreData.UNREAD_SPECIAL_ANNO_COUNT.
 */
package com.dordetia.myflight.Push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dordetia.myflight.Base.ActivityLifecycleCallbacks;
import com.dordetia.myflight.Base.ActivityManager;
import com.dordetia.myflight.Base.HKIAApplication;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.badge.BadgeUtil;
import com.dordetia.myflight.Utils.object.InAppPushObject;

import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The tag callbacks and onUnbind only log. onBind, onMessage and onNotificationArrived are the
 * only callbacks that change app state.
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
    public static final String TAG = "Push-Baidu";

    /**
     * Reassigned from the application object on every onMessage call. It is read only to decide
     * whether the app is in the foreground.
     */
    private ActivityLifecycleCallbacks activityLifecycleCallbacks;
    /**
     * 绑定请求的结果通过onBind返回。绑定成功后保存channel id和user id，并通知刷新推送token。
     *
     * @param context   BroadcastReceiver的执行Context
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id
     * @param userId    应用user id
     * @param channelId 应用channel id
     * @param requestId 向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        LogUtils.debug(TAG, responseString);

        // Only a zero error code counts as a successful bind; any other code is logged above and
        // otherwise ignored.
        if (errorCode == 0) {
            LogUtils.debug(TAG, "绑定成功");

            if (userId != null) {
                // The channel id is stored through setBaiduUser and the user id through
                // setBaiduUserId. Both are saved only when userId is non-null.
                SharedPreferencesUtils.setBaiduUser(context , channelId);
                SharedPreferencesUtils.setBaiduUserId(context , userId);

                Bundle bundle = new Bundle();
                // Bus subscribers match on the "key" string, so this value must stay in step with
                // whoever listens for it.
                bundle.putString("key", "rxKey_refreshFcmToken");
                MainBus.getInstance().post(bundle);
            }
        }
    }


    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString;
        LogUtils.debug(TAG, messageString);

        // 自定义内容获取方式，mykey对应透传消息推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            // The value read for "mykey" is discarded, so this block only affects logging of a
            // stack trace when customContentString is not valid JSON.
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 解析message
        String title = "";
        String content = "";
        String type = "";
        String recordId ="";
        String flightNo = "";
        String gid = "";
        String isArrival = "";
        // "NULL" is a sentinel meaning no gate id. showFlightStatusPushDialog compares against
        // this exact string to choose between the map and flight destinations.
        String mapExtID = "NULL";

        try {
            JSONObject messageJson = new JSONObject(message);
            // getString throws JSONException when "title" is absent, which skips all parsing below
            // and lands in the catch block. An empty title falls back to the app name.
            if (messageJson.getString("title").equals("")) {
                title = HKIAApplication.getInstance().getResources().getString(R.string.app_name);
            } else {
                title = messageJson.getString("title");
            }
            String unreadCount = "";
            try {
                // optJSONObject returns null when "custom_content" is missing, and the resulting
                // exception is caught here, so unreadCount stays empty and no badge update
                // happens.
                unreadCount = messageJson.optJSONObject("custom_content").getString("badge");
            } catch (Exception ex){
                ex.printStackTrace();
            }

            content = messageJson.getString("description");
            // Unlike the line above, this getJSONObject throws when "custom_content" is missing.
            // At that point content has already been set from "description", so the catch block
            // keeps it.
            JSONObject customContent = messageJson.getJSONObject("custom_content");

            // A blank or missing "type" marks a flight status push. All four flight fields are
            // then required, and any missing one throws JSONException and abandons the rest of
            // parsing.
            if(StringUtils.isBlank(customContent.optString("type"))) {
                recordId = customContent.getString("recordId");
                flightNo = customContent.getString("flightNo");
                gid = customContent.getString("gid");
                isArrival = customContent.getString("isArrival");
                try {
                    // gateExtId is read separately so that a payload without it still succeeds.
                    // mapExtID then keeps the "NULL" sentinel.
                    mapExtID = customContent.getString("gateExtId");
                    LogUtils.debug(TAG, "gate id: " + mapExtID + " desc: " + content);
                } catch (Exception ex){
                    // gateExtId is optional
                }
            }else {
                type = customContent.optString("type");

                // "baggage" and "ecoupon" are compared with String.equals, the other types with
                // TextUtils.equals. type is non-null here because optString never returns null.
                if (type.equals("baggage")) {
                    if (!StringUtils.isBlank(customContent.optString("baggage-type"))) {
                        // Only a "baggage-type" of exactly "lost" gets the lost-item title. A
                        // blank or any other value falls back to the general baggage title.
                        if(customContent.optString("baggage-type").equals("lost")) {
                            title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.push_lost_title);
                        } else {
                            title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.baggage_push_title);
                        }
                    } else {
                        title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.baggage_push_title);
                    }
                    // type is already set before this read. If "historyId" is missing, the
                    // exception skips the server call but the push is still shown as a baggage
                    // push. A value of "0" or a negative number also skips the acknowledgement.
                    String historyId = customContent.getString("historyId");
                    if(!TextUtils.isEmpty(historyId) && Long.parseLong(historyId) > 0) {
                        sendBaggagePushToServer(Long.parseLong(historyId));
                    }
                } else if (TextUtils.equals("ROAD_CONDITION", type)) {
                    title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.road_conditions);
                } else if (TextUtils.equals("SPECIAL_NOTICE", type)) {
                    // SPECIAL_NOTICE reads the same flight fields as the blank-type branch.
                    // However, dispatch below sends it to showBaggagePushDialog, which does not
                    // use these fields.
                    recordId = customContent.getString("recordId");
                    flightNo = customContent.getString("flightNo");
                    gid = customContent.getString("gid");
                    isArrival = customContent.getString("isArrival");
                    try {
                        mapExtID = customContent.getString("gateExtId");
                        LogUtils.debug(TAG, "gate id: " + mapExtID + " desc: " + content);
                    } catch (Exception ex){
                        // gateExtId is optional
                    }
                } else if (TextUtils.equals("BAGGAGE_MAINTENANCE", type)) {
                    title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.baggage_push_title);
                    // Same pattern as the baggage branch, but it acknowledges through the
                    // maintenance endpoint. The title is always the general baggage title.
                    String historyId = customContent.getString("historyId");
                    if(!TextUtils.isEmpty(historyId) && Long.parseLong(historyId) > 0) {
                        sendBaggageMaintenancePushToServer(Long.parseLong(historyId));
                    }
                } else if (type.equals("ecoupon")) {
                    title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.coupon_my_coupon);
                }
            }

            // isDigitsOnly rejects signs and spaces before parsing. For example, a badge of "12"
            // sets the shared counter to 12, sets the launcher badge to 12, and broadcasts 12. A
            // digit string too long for an int throws in parseInt and is caught below, leaving the
            // counter unchanged.
            if(!TextUtils.isEmpty(unreadCount) && TextUtils.isDigitsOnly(unreadCount)) {
                int unreadMessageCount = 0;
                try {
                    // This overwrites the shared counter with the server's value.
                    // onNotificationArrived, by contrast, only increments it locally.
                    CoreData.UNREAD_SPECIAL_ANNO_COUNT = Integer.parseInt(unreadCount);
                    unreadMessageCount = CoreData.UNREAD_SPECIAL_ANNO_COUNT;
                    BadgeUtil.sendBadgeNotification(null, 100, HKIAApplication.getInstance(),
                            unreadMessageCount, unreadMessageCount, false);

                    // The broadcast is sent through the application context with a plain action
                    // string. Any receiver registered for "INBOX_UNREAD_COUNT" gets the count in
                    // the "unread_count" extra.
                    Intent intentBroadcast = new Intent("INBOX_UNREAD_COUNT");
                    intentBroadcast.putExtra("unread_count", Integer.parseInt(unreadCount));
                    HKIAApplication.getInstance().sendBroadcast(intentBroadcast);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.debug(TAG, "JSON error!" + e.toString());

            // The raw message is used as the body only when parsing failed before "description"
            // was read. For example, if message is plain text and not JSON, the title becomes the
            // app name and the text becomes the whole message. A failure after content was set
            // keeps the partially parsed values.
            if (content.equals("")) {
                title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.app_name);
                content = message;
            }
        }


        // The cast assumes the application class is HKIAApplication. Any exception from isFront
        // leaves appRunning false, so the push is shown as a system notification.
        activityLifecycleCallbacks = ((HKIAApplication) context.getApplicationContext()).activityLifecycleCallbacks;
        boolean appRunning = false;
        try {
            appRunning = activityLifecycleCallbacks.isFront();
        } catch (Exception ex) {
        }

        // Dispatch uses only type. A non-blank type that is not one of the five known values shows
        // nothing, although its side effects (badge and server acknowledgement) have already
        // happened.
        if (StringUtils.isBlank(type)) {
            showFlightStatusPushDialog(context,appRunning, recordId,flightNo,gid,title,content,isArrival,mapExtID);
        } else if (TextUtils.equals(type, "SPECIAL_NOTICE")) {
            showBaggagePushDialog(context,appRunning, title, content, type);
        } else if (type.equals("baggage")) {
            showBaggagePushDialog(context,appRunning, title, content, type);
        } else if (TextUtils.equals("ROAD_CONDITION", type)) {
            showBaggagePushDialog(context,appRunning, title, content, type);
        } else if (TextUtils.equals("BAGGAGE_MAINTENANCE", type)) {
            showBaggagePushDialog(context,appRunning, title, content, type);
        } else if (TextUtils.equals(type, "ecoupon")) {
            showBaggagePushDialog(context,appRunning, title, content, type);
        }
    }

    /**
     * 接收通知到达的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        LogUtils.debug(TAG, notifyString);

        // 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                } else if (!customJson.isNull("gype") &&
                        TextUtils.equals("SPECIAL_NOTICE", customJson.getString("gype"))) {
                    // The counter is incremented locally here instead of being read from the
                    // payload. A later onMessage carrying a "badge" value replaces it.
                    CoreData.UNREAD_SPECIAL_ANNO_COUNT ++;
                    BadgeUtil.sendBadgeNotification(null, 100, HKIAApplication.getInstance(), CoreData.UNREAD_SPECIAL_ANNO_COUNT, CoreData.UNREAD_SPECIAL_ANNO_COUNT, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收通知点击的函数。
     *
     * @param context             上下文
     * @param title               推送的通知的标题
     * @param description         推送的通知的描述
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        // The "mykey" value is read and discarded, so a click triggers nothing beyond logging.
        // Navigation on tap comes from the PendingIntent built in the display methods.
        String notifyString = "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContentString;
        LogUtils.debug(TAG, notifyString);

        // 自定义内容获取方式，mykey对应通知推送时自定义内容中设置的键
        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param sucessTags 设置成功的tag
     * @param failTags   设置失败的tag
     * @param requestId  请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        // The tag callbacks only log the outcome, so failed tags are not retried anywhere in this
        // class.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LogUtils.debug(TAG, responseString);
    }

    /**
     * delTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param sucessTags 成功删除的tag
     * @param failTags   删除失败的tag
     * @param requestId  请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        LogUtils.debug(TAG, responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param tags      当前应用设置的所有tag。
     * @param requestId 请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        LogUtils.debug(TAG, responseString);
    }

    /**
     * 解绑的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示解绑成功
     * @param requestId 请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        LogUtils.debug(TAG, responseString);

        if (errorCode == 0) {
            LogUtils.debug(TAG, "解绑成功");
        }
    }

    /**
     * Maps the push type to the constants that MainActivity and the in-app bar use to route the
     * user. An unmatched type would leave pushType empty and inAppPushType 0, but onMessage only
     * calls this with the five matched types.
     */
    private void showBaggagePushDialog(Context context, boolean appRunning, String title, String desc, String type) {

        String pushType = "";
        int inAppPushType = 0;

        if (TextUtils.equals(type, "ROAD_CONDITION")) {
            pushType = CoreData.PUSH_ROAD_CONDITION;
            inAppPushType = CoreData.INAPP_PUSH_ROAD_CONDITION;
        } else if (TextUtils.equals(type, "baggage")) {
            pushType = CoreData.PUSH_BAGGAGE_PUSH;
            inAppPushType = CoreData.INAPP_PUSH_BAGGAGE;
        } else if (TextUtils.equals(type, "BAGGAGE_MAINTENANCE")) {
            pushType = CoreData.PUSH_BAGGAGE_MAINTENANCE;
            inAppPushType = CoreData.INAPP_PUSH_BAGGAGE_MAINTENANCE;
        } else if (TextUtils.equals(type, "ecoupon")){
            pushType = CoreData.PUSH_ECOUPON;
            inAppPushType = CoreData.INAPP_PUSH_ECOUPON;
        } else if (TextUtils.equals(type, "SPECIAL_NOTICE")){
            pushType = CoreData.PUSH_SPECIAL_NOTICE;
            inAppPushType = CoreData.INAPP_PUSH_SPECIAL_NOTICE;
        }

        // When the app is not in front, a system notification is posted and the method returns
        // early, so the in-app path below never runs for the same push.
        if (!appRunning){
            LogUtils.debug(TAG,"inBackground is true");
            NotificationManager notificationManager;
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder mynotibuilder;
            // A random id per notification keeps earlier ones in the tray instead of replacing
            // them. Two pushes only replace each other if the random ids collide.
            int notificationId = new Random().nextInt(Integer.MAX_VALUE);

            Intent notificationIntent = new Intent(context , MainActivity.class);
            // The time-based action makes each Intent distinct, so PendingIntent.getActivity with
            // the same request code 0 does not reuse an earlier PendingIntent. Without it,
            // FLAG_UPDATE_CURRENT would overwrite the extras of notifications already posted.
            notificationIntent.setAction("actionstring" + System.currentTimeMillis());
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task on tap,
            // discarding whatever activities were on that task.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.putExtra(CoreData.INTENT_FROM, pushType);

            PendingIntent contentIntent = PendingIntent.getActivity(context , 0, notificationIntent , PendingIntent.FLAG_UPDATE_CURRENT);
            // From Android O a channel id is required and sound and lights come from the channel
            // settings. The "HKIA" channel must therefore exist for the notification to appear.
            // Older versions set sound and lights directly on the builder instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mynotibuilder = new Notification.Builder(context ,"HKIA")
                        .setContentTitle(title)
                        .setContentText(desc)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_airport))
                        .setContentIntent(contentIntent);
            }else{
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mynotibuilder = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setContentText(desc)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_airport))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setSound(soundUri)
                        .setContentIntent(contentIntent);

            }

            // The small icon is set after the version branch so both builders get it. Android will
            // not post a notification without one.
            mynotibuilder.setSmallIcon(R.drawable.pushsmall);

            // 含子文本的通知
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            // The big text style lets long descriptions expand past the single collapsed line of
            // setContentText.
            bigTextStyle.bigText(desc);
            mynotibuilder.setStyle(bigTextStyle);

            Notification mynotification = mynotibuilder.build();
            notificationManager.notify(notificationId, mynotification);
            return;
        }


        // In the foreground path, if no current activity is tracked, nothing is shown and the push
        // is dropped silently.
        _AbstractActivity activity = ActivityManager.getInstance().getCurActivity();
        if (activity != null) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // SINGLE_TOP lets an existing MainActivity at the top of the task receive this Intent
            // instead of creating a second instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(CoreData.PUSH_APP_IS_RUNNING, appRunning);
            intent.putExtra(CoreData.PUSH_BAGGAGE_TITLE, title);
            intent.putExtra(CoreData.PUSH_BAGGAGE_DESC, desc);
            intent.putExtra(CoreData.INTENT_FROM, pushType);

            // If the user is already on MainActivity, it is started directly with the push extras.
            // Any other screen gets an in-app notification bar that carries the same Intent for
            // later use.
            if (activity instanceof MainActivity) {
                context.startActivity(intent);
            } else {
                InAppPushObject data = new InAppPushObject(intent, desc, inAppPushType, title);
                activity.showOtherNotificationBar(data);
            }
        }
    }
    /**
     * Builds the destination Intent with the same three-way choice in both the background and
     * foreground paths. When all of recordId, flightNo and gid are blank, it shows a general
     * notice. Otherwise it opens the map when mapExtID is not the "NULL" sentinel, and the flight
     * detail screen in all other cases.
     */
    private void showFlightStatusPushDialog(Context context, boolean appRunning, String recordId,String flightNo,String gid,String title,String desc,String isArrival, String mapExtID) {
        if (!appRunning) {
            LogUtils.debug(TAG, "inBackground is true");
            NotificationManager notificationManager;
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder mynotibuilder;
            int notificationId = new Random().nextInt(Integer.MAX_VALUE);

            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setAction("actionstring" + System.currentTimeMillis());
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // The notice case carries no flight extras. For example, a push with only a title and
            // description, no custom fields, ends up here.
            if (StringUtils.isBlank(recordId) && StringUtils.isBlank(flightNo) && StringUtils.isBlank(gid)) {
                notificationIntent.putExtra(CoreData.INTENT_FROM, CoreData.PUSH_INTENT_NOTICE);
            } else if (!mapExtID.equals("NULL")) {
                notificationIntent.putExtra(CoreData.INTENT_FROM, CoreData.PUSH_INTENT_MAP);
                notificationIntent.putExtra(CoreData.PUSH_FLIGHTRECID,recordId);
                notificationIntent.putExtra(CoreData.PUSH_FLIGHTID,flightNo);
                notificationIntent.putExtra(CoreData.PUSH_FLIGHTGID,gid);
                notificationIntent.putExtra(CoreData.PUSH_FLIGHTISARR,isArrival);
                notificationIntent.putExtra(CoreData.PUSH_INTENT_MAP_POIID, mapExtID);
                LogUtils.debug(TAG, "extID: " + mapExtID);
            } else {
                notificationIntent.putExtra(CoreData.INTENT_FROM, CoreData.PUSH_INTENT_FROM);
                notificationIntent.putExtra(CoreData.PUSH_FLIGHTRECID,recordId);
                notificationIntent.putExtra(CoreData.PUSH_FLIGHTID,flightNo);
                notificationIntent.putExtra(CoreData.PUSH_FLIGHTGID,gid);
                notificationIntent.putExtra(CoreData.PUSH_FLIGHTISARR,isArrival);
            }

            // The same unique-action technique as in showBaggagePushDialog keeps each
            // notification's flight extras separate despite the shared request code 0.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mynotibuilder = new Notification.Builder(context ,"HKIA")
                        .setContentTitle(title)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(desc)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_airport))
                        .setContentIntent(contentIntent);
            } else {
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mynotibuilder = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(desc)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_airport))
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setSound(soundUri)
                        .setContentIntent(contentIntent);
            }

            mynotibuilder.setSmallIcon(R.drawable.pushsmall);

            // 含子文本的通知
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(desc);
            mynotibuilder.setStyle(bigTextStyle);

            Notification mynotification = mynotibuilder.build();
            notificationManager.notify(notificationId, mynotification);
        } else {
            _AbstractActivity activity = ActivityManager.getInstance().getCurActivity();
            if (activity != null) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(CoreData.PUSH_APP_IS_RUNNING, appRunning);
                intent.putExtra(CoreData.PUSH_FLIGHT_DESC, desc);
                // inAppPushType is assigned in every branch below and is used only when the
                // current activity is not MainActivity.
                int inAppPushType;
                if (StringUtils.isBlank(recordId) && StringUtils.isBlank(flightNo) && StringUtils.isBlank(gid)) {
                    intent.putExtra(CoreData.INTENT_FROM, CoreData.PUSH_INTENT_NOTICE);
                    inAppPushType = CoreData.INAPP_PUSH_NOTICE;
                } else if (!mapExtID.equals("NULL")) {
                    intent.putExtra(CoreData.INTENT_FROM, CoreData.PUSH_INTENT_MAP);
                    intent.putExtra(CoreData.PUSH_FLIGHTRECID,recordId);
                    intent.putExtra(CoreData.PUSH_FLIGHTID,flightNo);
                    intent.putExtra(CoreData.PUSH_FLIGHTGID,gid);
                    intent.putExtra(CoreData.PUSH_FLIGHTISARR,isArrival);
                    intent.putExtra(CoreData.PUSH_INTENT_MAP_POIID, mapExtID);
                    inAppPushType = CoreData.INAPP_PUSH_MAP;
                } else {
                    intent.putExtra(CoreData.INTENT_FROM, CoreData.PUSH_INTENT_FROM);
                    intent.putExtra(CoreData.PUSH_FLIGHTRECID,recordId);
                    intent.putExtra(CoreData.PUSH_FLIGHTID,flightNo);
                    intent.putExtra(CoreData.PUSH_FLIGHTGID,gid);
                    intent.putExtra(CoreData.PUSH_FLIGHTISARR,isArrival);
                    inAppPushType = CoreData.INAPP_PUSH_TYPE_FLIGHT;
                }

                if (activity instanceof MainActivity) {
                    context.startActivity(intent);
                } else {
                    InAppPushObject data = new InAppPushObject(intent, desc, inAppPushType, title);
                    activity.showOtherNotificationBar(data);
                }
            }
        }
    }

    /**
     * Acknowledges a received baggage push by POSTing its history id, so the server can update its
     * push history. For example, historyId 42 produces a URL ending in
     * "updatePushHistory?historyId=42".
     */
    private void sendBaggagePushToServer(final long historyId) {
        try {
            String url = Environment.DOMAIN_API_PUSH() + "HkiaScheduled/baggage/updatePushHistory?historyId=" + historyId;

            ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
            Call<ResponseBody> call = api.POST_RECEIVE_BAGGAGE_PUSH_TO_SERVER(url);
            // enqueue runs the request asynchronously, so onMessage does not wait for it. The
            // response body is ignored, and failures are only printed, with no retry.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as sendBaggagePushToServer but against the maintenance history endpoint. It is
     * called from onMessage only for BAGGAGE_MAINTENANCE pushes with a positive history id.
     */
    private void sendBaggageMaintenancePushToServer(final long historyId) {
        try {
            String url = Environment.DOMAIN_API_PUSH() + "HkiaScheduled/baggage/updateMaintenancePushHistory?historyId=" + historyId;

            ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
            Call<ResponseBody> call = api.POST_RECEIVE_BAGGAGE_MAINTENANCE_PUSH_TO_SERVER(url);
            // As with the baggage acknowledgement, the response body is ignored and failures are
            // only printed, with no retry.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
