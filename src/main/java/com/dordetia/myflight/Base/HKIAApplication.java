/*
 * Sets up process-wide services when the app starts and keeps the running instance in a static
 * field. onCreate stores the instance, installs multidex, and starts Flurry and the map SDK. It
 * registers a proximity callback that turns a region-entry message into either an in-app bar on
 * MainActivity or a system notification. It then registers the activity lifecycle tracker, gives
 * Glide its own view tag id, and hooks memory callbacks that shrink Glide's cache.
 */
package com.dordetia.myflight.Base;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.zenmeria.pmpmap.datamodel.MapState;
import com.flurry.android.FlurryAgent;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.object.InAppPushObject;
import com.fensara.mapsdk.app.PMPMapFragment;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.external.ProximityCallback;
import com.fensara.mapsdk.external.ProximityMessage;

import java.util.Random;

public class HKIAApplication extends MultiDexApplication {
    /**
     * Set first thing in onCreate so code that runs later can reach the application through
     * getInstance.
     */
    private static HKIAApplication instance;

    // Fully qualified: Application.ActivityLifecycleCallbacks would otherwise shadow it
    public com.dordetia.myflight.Base.ActivityLifecycleCallbacks activityLifecycleCallbacks = new com.dordetia.myflight.Base.ActivityLifecycleCallbacks();

    @Override
    public void onCreate(){
        instance = this;
        MultiDex.install(this);
        super.onCreate();
        // Initialize Flurry SDK
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(this, CoreData.FLURRY_KEY);

        // The SDK is initialised before its proximity callback and main activity class are set
        // below.
        PMPMapSDK.onApplicationCreate(this);

        PMPMapSDK.setProximityCallback(new ProximityCallback() {
            @Override
            public void onProximityClicked(int index, String PushID, MapState mapState) {

            }

            @Override
            public void onProximityEnterRegion(int index, String PushID, boolean hasGestureType,ProximityMessage proximityMessage) {
                // Acts only when MainActivity is the current activity; otherwise the message is
                // dropped.
                if (ActivityManager.getInstance().getCurActivity() instanceof MainActivity) {
                    final MainActivity activity = (MainActivity) ActivityManager.getInstance().getCurActivity();
                    try{
                        // Skips the message when the activity is finishing or when the map
                        // fragment already occupies the main frame.
                        if(!activity.isFinishing() && !((activity.fragmentManager.findFragmentById(R.id.frame_main_activity) instanceof PMPMapFragment))){
                            //在外部和后台时弹出推送信
                            LogUtils.debug("Push-外部浏览器","MainActivity-Proximity:at onProximityEnterRegion");

                            //判断当前语言下对应推送信息
                            int language = 1;
                            // Maps the current language code to the index that the
                            // ProximityMessage getters take: tc gives 2, sc gives 3, jp gives 4,
                            // kr gives 5, and any other code keeps 1.
                            if (LocaleManger.getCurrentLanguage(activity, 0).equals("tc")) {
                                language = 2;
                            } else if (LocaleManger.getCurrentLanguage(activity, 0).equals("sc")) {
                                language = 3;
                            } else if (LocaleManger.getCurrentLanguage(activity, 0).equals("kr")) {
                                language = 5;
                            } else if (LocaleManger.getCurrentLanguage(activity, 0).equals("jp")) {
                                language = 4;
                            }

                            //获取ActionUrl,Title,Message
                            String actionUrl = proximityMessage.getActionUrl(language);
                            String CPTitle = proximityMessage.getTitle(language);
                            String CPMessage = proximityMessage.getMessage(language);

                            //上传蓝牙推送数据
                            if(!TextUtils.isEmpty(CPTitle)||!TextUtils.isEmpty(CPMessage)){
                                // Uploads only when the title or the message is non-empty.
                                activity.uploadCPBlueToolData(CPTitle,CPMessage);
                            }

                            LogUtils.debug("Push-外部浏览器","MainActivity-Proximity:ActionUrl:"+actionUrl+",Title:"+proximityMessage.getTitle(language)+",Content:"+proximityMessage.getMessage(language));
                            if(!hasGestureType){
                                //app在前台时，用应用内通知栏提示
                                LogUtils.debug("Push-外部浏览器","MainActivity-Proximity:Open App");

                                Intent intent = new Intent();
                                intent.putExtra("CPTitle",proximityMessage.getTitle(language));
                                intent.putExtra("CPActionURL",actionUrl);

                                // Queued on the activity's push list, which showNotificationBar
                                // then displays.
                                InAppPushObject inAppPushObject = new InAppPushObject(intent,proximityMessage.getMessage(language),CoreData.INAPP_PUSH_FROM_CP,proximityMessage.getTitle(language));
                                activity.pushObjectList.add(inAppPushObject);
                                activity.showNotificationBar();
                            }else{
                                //app在后台时，用系统通知提示
                                LogUtils.debug("Push-外部浏览器","MainActivity-Proximity:Close App");

                                // A random non-negative id keeps a new notification from replacing
                                // an earlier one unless the ids collide.
                                int id = new Random().nextInt(Integer.MAX_VALUE);
                                Intent intent = new Intent(activity, MainActivity.class);
                                // A time-stamped action makes each Intent distinct under
                                // Intent.filterEquals. With request code 0 and
                                // FLAG_UPDATE_CURRENT, this keeps a new notification from
                                // overwriting the NotificationURL of an older pending one.
                                intent.setAction("actionstring" + System.currentTimeMillis());
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // setFlags replaces the flag added above, leaving SINGLE_TOP and
                                // CLEAR_TOP, so a MainActivity already on top receives the intent
                                // through onNewIntent instead of a new instance being started.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("NotificationURL",actionUrl);
                                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                Notification notification;

                                // From Android O a notification must name a channel, and Android
                                // does not show notifications posted to a channel id that has not
                                // been created.
                                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                                    notification = new Notification.Builder(getBaseContext(), "HKIA")
                                            .setContentTitle(proximityMessage.getTitle(language))
                                            .setContentText(proximityMessage.getMessage(language))
                                            .setWhen(System.currentTimeMillis())
                                            .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_airport))
                                            .setAutoCancel(true)
                                            .setSmallIcon(R.drawable.pushsmall)
                                            .setContentIntent(pendingIntent)
                                            .build();
                                }else {
                                    // Before O, sound and lights are set on the notification
                                    // itself, using the default notification ringtone.
                                    Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    notification = new Notification.Builder(getBaseContext())
                                            .setContentTitle(proximityMessage.getTitle(language))
                                            .setWhen(System.currentTimeMillis())
                                            .setContentText(proximityMessage.getMessage(language))
                                            .setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), R.drawable.bg_airport))
                                            .setAutoCancel(true)
                                            .setSmallIcon(R.drawable.pushsmall)
                                            .setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.bg_airport))
                                            .setDefaults(Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND)
                                            .setSound(defaultSoundUri)
                                            .setContentIntent(pendingIntent)
                                            .build();
                                }
                                NotificationManager mNotificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
                                mNotificationManager.notify(id, notification);
                            }
                        }
                    }catch (Exception e){
                        // Any exception from building or posting is printed and swallowed, so it
                        // does not propagate into the map SDK's callback.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onProximityExitRegion(int i) {

            }
        });

        // On Android N and later, replaces the VM policy with one built from a new builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        // Glide then stores its request under this id instead of the plain view tag, so it does
        // not clash with view holders kept through setTag.
        ViewTarget.setTagId(R.id.glide_tag);
        registerComponentCallbacks(new ComponentCallbacks2() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onLowMemory() {
                // Drops Glide's whole in-memory cache when the system reports low memory.
                Glide.get(getApplicationContext()).clearMemory();
            }

            @Override
            public void onTrimMemory(int level) {
                // When the UI is hidden the whole memory cache is dropped, and every level is also
                // passed on to Glide's trimMemory.
                if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    //应用界面被隐藏
                    Glide.get(getApplicationContext()).clearMemory();
                }
                Glide.get(getApplicationContext()).trimMemory(level);
            }
        });

        try {
            // Wrapped so that a failure here is only printed and does not stop application start.
            PMPMapSDK.setMainActivityClass(MainActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the context that LocaleManger produces for the current language; the method is
     * synchronized on the application instance.
     */
    public synchronized Context getCurLangCtx() {
        return LocaleManger.updateLanguageByCurrentLanguage(this);
    }

    /**
     * Synchronized on the class; returns null until onCreate has stored the instance.
     */
    public static synchronized HKIAApplication getInstance(){
        return instance;
    }

    public Application getContext(){
        return this;
    }
}
