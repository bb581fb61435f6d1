/*
 * Serves the widget list and runs a self-rearming refresh timer. onGetViewFactory hands each
 * list-binding intent to a new MyBookmarkRemoteViewFactory. Each creation of the service starts a
 * thread that broadcasts an auto-refresh to TrackMyBookMarkWidget once 120 seconds have passed
 * since the stored timestamp. The thread then arms an alarm to send that same broadcast 120
 * seconds later and stops the service.
 */
package com.dordetia.myflight.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.format.Time;
import android.widget.RemoteViewsService;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TrackMyBookMarkService extends RemoteViewsService implements Runnable{

    public static final String PREFERENCES_FILE_NAME = "hkia_widget_refresh_time";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The application context outlives this service, which stops itself soon after creation.
        return (new MyBookmarkRemoteViewFactory(this.getApplicationContext(), intent));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(this).start();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void run() {
        // The default of 0 makes the very first run always refresh.
        long time = getLong(this, "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_AUTO_REFRESH", 0);
        long now = System.currentTimeMillis();
        long toFreshSpace = now - time;
        // 6 * 20 * 1000 is 120000 ms. The timestamp is written before broadcasting, so any run
        // within the next 120 seconds skips the refresh.
        if(toFreshSpace >= 6 * 20 * 1000){ //超过120秒就进行刷新
            putLong(this, "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_AUTO_REFRESH", now);
            Intent intent2 = new Intent(this, TrackMyBookMarkWidget.class);
            intent2.setAction("com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_AUTO_REFRESH");
            this.sendBroadcast(intent2);
        }

        Intent intent = new Intent(this, TrackMyBookMarkWidget.class);
        intent.setAction("com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_AUTO_REFRESH");

        // The same component, action and request code yield a matching PendingIntent on each run,
        // so set replaces the previous alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        Time now2 = new Time();
        now2.set(System.currentTimeMillis() + 6 * 20 * 1000);
        long next = now2.toMillis(true);
        AlarmManager alarmService = (AlarmManager)getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP lets the alarm fire even while the device sleeps.
        alarmService.set(AlarmManager.RTC_WAKEUP, next, pendingIntent);

        stopSelf();
    }

    /**
     * Both helpers use the file named by PREFERENCES_FILE_NAME, and putLong commits synchronously
     * on the worker thread.
     */
    public long getLong(Context context, String key, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences("hkia_widget_refresh_time",
                Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    public boolean putLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("hkia_widget_refresh_time",
                Context.MODE_PRIVATE);
        return sp.edit().putLong(key, value).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and each
        // recreation runs onCreate's timer thread again.
        return START_STICKY;
    }
}
