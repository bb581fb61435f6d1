/*
 * Turns incoming FCM data messages into either an in-app banner or a system notification.
 * onMessageReceived reads title, text, badge count, flight fields and a "type" from the data map.
 * It chooses a localized title per type and, for the two baggage types, reports receipt to the
 * push server. A blank type goes to showFlightStatusPushDialog; the five known types go to
 * showBaggagePushDialog. Both display methods branch on whether the activity lifecycle callbacks
 * report the app in the foreground. In the foreground they hand an Intent to the current activity;
 * otherwise they post a notification whose tap opens MainActivity with the same routing extras.
 */
package com.dordetia.myflight.Fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dordetia.myflight.Base.ActivityLifecycleCallbacks;
import com.dordetia.myflight.Base.ActivityManager;
import com.dordetia.myflight.Base.HKIAApplication;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.badge.BadgeUtil;
import com.dordetia.myflight.Utils.object.InAppPushObject;

import java.util.Map;
import java.util.Random;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Push-Fcm";
    /**
     * Re-read from the application object on every message, and only used to ask whether the app
     * is in the foreground.
     */
    private ActivityLifecycleCallbacks activityLifecycleCallbacks;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "FROM:" + remoteMessage.getFrom());

        // Notification-only messages with an empty data map skip all handling and are just logged
        // at the end.
        if (remoteMessage.getData().size() > 0) {
            try {
                LogUtils.debug(TAG, "Message data:" + remoteMessage.getData());
                boolean appRunning;


                String title = "";
                String recId = "";
                String flightId = "";
                String flightGid = "";
                String isArrival = "";
                String poiId = "";

                String type = "";
                String historyId = "";
                Map<String, String> map = remoteMessage.getData();
                // A blank "title" falls back to the app name in the current language; the type
                // branch below may still override it.
                if (StringUtils.isBlank(map.get("title"))) {
                    title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.app_name);
                } else {
                    title = map.get("title");
                }

                String desc = map.get("MSG");
                String unreadSpecialAnno = map.get("badge");
                // containsValue checks every value in the map, not a key. Any field equal to
                // "SPECIAL_NOTICE", normally "type", makes the flight and gate fields get captured
                // here as well.
                if (map.containsValue("SPECIAL_NOTICE")) {
                    recId = map.get("recordId");
                    flightId = map.get("flightNo");
                    flightGid = map.get("gid");
                    isArrival = map.get("isArrival");
                    try {
                        poiId = map.get("gateExtId");
                        LogUtils.debug(TAG, "gate id: " + poiId + " desc: " + desc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //set badge num
                if (!TextUtils.isEmpty(unreadSpecialAnno) && TextUtils.isDigitsOnly(unreadSpecialAnno)) {
                    try {
                        CoreData.UNREAD_SPECIAL_ANNO_COUNT = Integer.parseInt(unreadSpecialAnno);
                        BadgeUtil.sendBadgeNotification(null, 100, HKIAApplication.getInstance(), CoreData.UNREAD_SPECIAL_ANNO_COUNT, CoreData.UNREAD_SPECIAL_ANNO_COUNT, false);
                        // Broadcast lets any open inbox screen refresh its unread counter without
                        // polling.
                        Intent intent = new Intent("INBOX_UNREAD_COUNT");
                        intent.putExtra("unread_count", Integer.parseInt(unreadSpecialAnno));
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Typed messages get a type-specific title. An untyped message is treated as a
                // flight status push and takes its flight and gate fields from the else branch.
                if (!StringUtils.isBlank(map.get("type"))) {
                    type = map.get("type");
                    if (type.equals("baggage")) {
                        if (!StringUtils.isBlank(map.get("baggage-type"))) {
                            // For a "baggage" push, a "baggage-type" of "lost" selects the
                            // lost-baggage title; any other value or a missing one uses the
                            // generic baggage title.
                            if (map.get("baggage-type").equals("lost")) {
                                title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.push_lost_title);
                            } else {
                                title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.baggage_push_title);
                            }
                        } else {
                            title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.baggage_push_title);
                        }
                        historyId = map.get("historyId");
                        if (!TextUtils.isEmpty(historyId)) {
                            // Receipt is acknowledged only for a positive id. For example "42"
                            // posts updatePushHistory?historyId=42, while "0" sends nothing. A
                            // non-numeric id throws, lands in the outer catch, and no banner or
                            // notification is shown for that message.
                            if (Long.parseLong(historyId) > 0) {
                                sendBaggagePushToServer(Long.parseLong(historyId));
                            }
                        }
                    } else if (TextUtils.equals("ROAD_CONDITION", type)) {
                        title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.road_conditions);
                    } else if (TextUtils.equals("BAGGAGE_MAINTENANCE", type)) {
                        title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.baggage_push_title);
                        historyId = map.get("historyId");
                        if (!TextUtils.isEmpty(historyId)) {
                            if (Long.parseLong(historyId) > 0) {
                                // Same acknowledgement rule as the baggage branch, sent to the
                                // maintenance history endpoint.
                                sendBaggageMaintenancePushToServer(Long.parseLong(historyId));
                            }
                        }
                    } else if (TextUtils.equals("ecoupon", type)) {
                        title = HKIAApplication.getInstance().getCurLangCtx().getString(R.string.coupon_my_coupon);
                    }
                } else {
                    recId = map.get("recordId");
                    flightId = map.get("flightNo");
                    flightGid = map.get("gid");
                    isArrival = map.get("isArrival");
                    try {
                        poiId = map.get("gateExtId");
                        LogUtils.debug(TAG, "gate id: " + poiId + " desc: " + desc);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Casts the application context, so this service depends on running inside
                // HKIAApplication.
                activityLifecycleCallbacks = ((HKIAApplication) getBaseContext().getApplicationContext()).activityLifecycleCallbacks;
                try {
                    // Any failure while asking the lifecycle callbacks counts as background, so
                    // the message falls through to a system notification.
                    appRunning = activityLifecycleCallbacks.isFront();
                } catch (Exception e) {
                    appRunning = false;
                }
                // Only blank types and the five listed types are displayed. A type outside that
                // list, such as "SPECIAL_NOTICE" written in another case, is parsed but never
                // shown.
                if (StringUtils.isBlank(type)) {
                    showFlightStatusPushDialog(appRunning, recId, flightId, flightGid, title, desc, isArrival, poiId);
                } else if (TextUtils.equals(type, "SPECIAL_NOTICE")) {
                    showBaggagePushDialog(appRunning, title, desc, type);
                } else if (type.equals("baggage")) {
                    showBaggagePushDialog(appRunning, title, desc, type);
                } else if (TextUtils.equals("ROAD_CONDITION", type)) {
                    showBaggagePushDialog(appRunning, title, desc, type);
                } else if (TextUtils.equals("BAGGAGE_MAINTENANCE", type)) {
                    showBaggagePushDialog(appRunning, title, desc, type);
                } else if (TextUtils.equals("ecoupon", type)) {
                    showBaggagePushDialog(appRunning, title, desc, type);
                }
            } catch (Exception e) {
                // One catch covers parsing and display, so any runtime error drops the message
                // silently after the stack trace.
                e.printStackTrace();
            }


        }
        LogUtils.debug(TAG, remoteMessage.getData().toString());

    }

    /**
     * Fire-and-forget POST telling the push server the baggage push for historyId arrived; runs
     * asynchronously on Retrofit's queue.
     */
    private void sendBaggagePushToServer(long historyId) {
        try {
            String url = Environment.DOMAIN_API_PUSH() + "HkiaScheduled/baggage/updatePushHistory?historyId=" + historyId;

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<ResponseBody> call = apiInterface.POST_RECEIVE_BAGGAGE_PUSH_TO_SERVER(url);
            // The response is ignored and failures are only printed, so the display path never
            // waits for or depends on this call.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same asynchronous acknowledgement as sendBaggagePushToServer, aimed at the maintenance
     * history endpoint.
     */
    private void sendBaggageMaintenancePushToServer(long historyId) {
        try {
            String url = Environment.DOMAIN_API_PUSH() + "HkiaScheduled/baggage/updateMaintenancePushHistory?historyId=" + historyId;

            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<ResponseBody> call = apiInterface.POST_RECEIVE_BAGGAGE_MAINTENANCE_PUSH_TO_SERVER(url);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-flight push. It maps the type to an INTENT_FROM value and an in-app push type,
     * then shows an in-app banner or a system notification depending on appRunning.
     */
    private void showBaggagePushDialog(boolean appRunning, String title, String desc, String type) {

        // Defaults are kept for an unmatched type: an empty INTENT_FROM and push type 0.
        String from = "";
        int pushType = 0;
        if (TextUtils.equals(type, "ROAD_CONDITION")) {
            from = CoreData.PUSH_ROAD_CONDITION;
            pushType = CoreData.INAPP_PUSH_ROAD_CONDITION;
        } else if (TextUtils.equals(type, "baggage")) {
            from = CoreData.PUSH_BAGGAGE_PUSH;
            pushType = CoreData.INAPP_PUSH_BAGGAGE;
        } else if (TextUtils.equals(type, "BAGGAGE_MAINTENANCE")) {
            from = CoreData.PUSH_BAGGAGE_MAINTENANCE;
            pushType = CoreData.INAPP_PUSH_BAGGAGE_MAINTENANCE;
        } else if (TextUtils.equals(type, "ecoupon")) {
            from = CoreData.PUSH_ECOUPON;
            pushType = CoreData.INAPP_PUSH_ECOUPON;
        } else if (TextUtils.equals(type, "SPECIAL_NOTICE")) {
            from = CoreData.PUSH_SPECIAL_NOTICE;
            pushType = CoreData.INAPP_PUSH_SPECIAL_NOTICE;
        }

        /** appRunning */
        if (appRunning) {
            // If no current activity is registered while the app is in front, the push is dropped
            // with nothing shown.
            _AbstractActivity activity = ActivityManager.getInstance().getCurActivity();
            if (activity != null) {
                final Intent intent = new Intent(getBaseContext(), MainActivity.class);
                // NEW_TASK is required when starting an activity from a service context.
                // SINGLE_TOP lets an existing MainActivity at the top take the Intent through
                // onNewIntent instead of being recreated.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(CoreData.PUSH_APP_IS_RUNNING, appRunning);
                intent.putExtra(CoreData.PUSH_BAGGAGE_TITLE, title);
                intent.putExtra(CoreData.PUSH_BAGGAGE_DESC, desc);
                intent.putExtra(CoreData.INTENT_FROM, from);

                // MainActivity handles the extras itself. Any other screen shows its own in-app
                // bar carrying the Intent, so tapping the bar can still open MainActivity.
                if (activity instanceof MainActivity) {
                    getBaseContext().startActivity(intent);
                } else {
                    activity.showOtherNotificationBar(new InAppPushObject(intent, desc, pushType, title));
                }
            }
        } else {

            /** !appRunning */
            int count = new Random().nextInt(Integer.MAX_VALUE);

            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            // PendingIntents are matched on action, so a per-millisecond action stops
            // FLAG_UPDATE_CURRENT at request code 0 from overwriting the extras of an earlier,
            // still-visible notification.
            intent.setAction("actionstring" + System.currentTimeMillis());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TASK together with NEW_TASK discards any existing task, so a tap starts
            // MainActivity fresh as the task root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(CoreData.INTENT_FROM, from);
            PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder mBuilder;
            // From Android O a channel id is required, and sound and lights come from the "HKIA"
            // channel. Only the older builder sets defaults and the notification sound directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new Notification.Builder(getBaseContext(), "HKIA")
                        .setContentTitle(title)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(desc)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.bg_airport))
                        .setContentIntent(pIntent);

            } else {
                Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                mBuilder = new Notification.Builder(getBaseContext())
                        .setContentTitle(title)
                        .setContentText(desc)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.bg_airport))
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                        .setSound(alertSound)
                        .setContentIntent(pIntent);
            }

            // A small icon is mandatory; Android rejects a notification built without one.
            mBuilder.setSmallIcon(R.drawable.pushsmall);
            // BigTextStyle lets a long description expand instead of being cut to one line.
            mBuilder.setStyle(new Notification.BigTextStyle().bigText(desc));

            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager = (NotificationManager) getBaseContext().
                    getSystemService(ns);
            mNotificationManager.notify(count, mBuilder.build());
        }


    }

    /**
     * Shows a flight status push. From the record id and gate id it picks one of three
     * destinations: a notice, a flight detail, or a map at the gate. It then posts a notification
     * when in the background, or hands the Intent to the current activity when in the foreground.
     */
    private void showFlightStatusPushDialog(boolean appRunning, String recId, String flightId, String flightGid, String title, String desc,
                                            String isArrival, String poiId) {

        if (!appRunning) {
            int count = new Random().nextInt(Integer.MAX_VALUE);

            Intent intent = new Intent(getBaseContext(), MainActivity.class);
            intent.setAction("actionstring" + System.currentTimeMillis());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // With a blank record id the tap opens a notice view without flight extras. Otherwise
            // the flight fields are passed, and a gate id switches the destination to the map with
            // the gate POI id added.
            if (StringUtils.isBlank(recId) && StringUtils.isBlank(recId) && StringUtils.isBlank(recId)) {
                intent.putExtra(CoreData.INTENT_FROM, CoreData.PUSH_INTENT_NOTICE);
            } else {
                if (StringUtils.isBlank(poiId)) {
                    intent.putExtra(CoreData.INTENT_FROM, CoreData.PUSH_INTENT_FROM);
                    intent.putExtra(CoreData.PUSH_FLIGHTRECID, recId);
                    intent.putExtra(CoreData.PUSH_FLIGHTID, flightId);
                    intent.putExtra(CoreData.PUSH_FLIGHTGID, flightGid);
                    intent.putExtra(CoreData.PUSH_FLIGHTISARR, isArrival);
                } else {
                    intent.putExtra(CoreData.INTENT_FROM, CoreData.PUSH_INTENT_MAP);
                    intent.putExtra(CoreData.PUSH_FLIGHTRECID, recId);
                    intent.putExtra(CoreData.PUSH_FLIGHTID, flightId);
                    intent.putExtra(CoreData.PUSH_FLIGHTGID, flightGid);
                    intent.putExtra(CoreData.PUSH_FLIGHTISARR, isArrival);
                    intent.putExtra(CoreData.PUSH_INTENT_MAP_POIID, poiId);
                }

            }
            // Unique action set above keeps this PendingIntent separate from earlier flight
            // notifications despite request code 0.
            PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder mBuilder;
            NotificationManager mNotificationManager = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                mBuilder = new Notification.Builder(getBaseContext(), "HKIA")
                        .setContentTitle(title)
                        .setContentText(desc)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.bg_airport))
                        .setContentIntent(pIntent);

            } else {
                Uri alertSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                mBuilder = new Notification.Builder(getBaseContext())
                        .setContentTitle(title)
                        .setWhen(System.currentTimeMillis())
                        .setContentText(desc)
                        .setAutoCancel(true)
                        .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.bg_airport))
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                        .setSound(alertSound)
                        .setContentIntent(pIntent);
            }

            mBuilder.setSmallIcon(R.drawable.pushsmall);
            mBuilder.setStyle(new Notification.BigTextStyle().bigText(desc));
            mNotificationManager.notify(count, mBuilder.build());
        }

        // Mutually exclusive with the background branch above, so each message produces exactly
        // one of the two outcomes.
        if (appRunning) {
            _AbstractActivity activity = ActivityManager.getInstance().getCurActivity();
            final Intent intent = new Intent(getBaseContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(CoreData.PUSH_APP_IS_RUNNING, appRunning);
            intent.putExtra(CoreData.PUSH_FLIGHT_DESC, desc);

            // In-app push type chosen alongside INTENT_FROM: notice, flight, or map, following the
            // same record id and gate id rules as the background branch.
            int type = 0;
            if (StringUtils.isBlank(recId) && StringUtils.isBlank(recId) && StringUtils.isBlank(recId)) {
                intent.putExtra(CoreData.INTENT_FROM, CoreData.PUSH_INTENT_NOTICE);
                type = CoreData.INAPP_PUSH_NOTICE;
            } else {
                if (StringUtils.isBlank(poiId)) {
                    intent.putExtra(CoreData.INTENT_FROM, CoreData.PUSH_INTENT_FROM);
                    intent.putExtra(CoreData.PUSH_FLIGHTRECID, recId);
                    intent.putExtra(CoreData.PUSH_FLIGHTID, flightId);
                    intent.putExtra(CoreData.PUSH_FLIGHTGID, flightGid);
                    intent.putExtra(CoreData.PUSH_FLIGHTISARR, isArrival);
                    type = CoreData.INAPP_PUSH_TYPE_FLIGHT;
                } else {
                    intent.putExtra(CoreData.INTENT_FROM, CoreData.PUSH_INTENT_MAP);
                    intent.putExtra(CoreData.PUSH_FLIGHTRECID, recId);
                    intent.putExtra(CoreData.PUSH_FLIGHTID, flightId);
                    intent.putExtra(CoreData.PUSH_FLIGHTGID, flightGid);
                    intent.putExtra(CoreData.PUSH_FLIGHTISARR, isArrival);
                    intent.putExtra(CoreData.PUSH_INTENT_MAP_POIID, poiId);
                    type = CoreData.INAPP_PUSH_MAP;
                }

            }
            // With no current activity the Intent is built but discarded, and nothing is shown.
            if (activity != null) {
                if (activity instanceof MainActivity) {
                    getBaseContext().startActivity(intent);
                } else {
                    activity.showOtherNotificationBar(new InAppPushObject(intent, desc, type, title));
                }
            }
        }
    }


}
