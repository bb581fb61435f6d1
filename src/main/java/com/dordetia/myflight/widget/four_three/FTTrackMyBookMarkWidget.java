/*
 * Drives a home-screen flight list widget through FTTrackFlightRemoteViews. onUpdate installs the
 * refresh and open-app click intents and binds an empty list. onReceive then handles custom
 * broadcast actions: refresh, auto-refresh and language-change broadcasts show a loading state and
 * ask the list to reload, a data-done broadcast rebinds the list with the delivered flights, and
 * click, more and open-app broadcasts launch SplashActivity. No state is kept between calls, since
 * every branch builds a fresh FTTrackFlightRemoteViews.
 */
package com.dordetia.myflight.widget.four_three;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dordetia.myflight.Base.SplashActivity;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlightCardEntity;

import java.util.ArrayList;

public class FTTrackMyBookMarkWidget extends AppWidgetProvider {

    /**
     * Starts each widget with an empty list; real rows arrive later through the data-done
     * broadcast handled in onReceive.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        FTTrackFlightRemoteViews views = new FTTrackFlightRemoteViews(context);

        views.setOnRefreshClickPendingIntent();
        views.setOnOpenAppClickPendingIntent();
        views.bindListViewAdapter(new ArrayList<>());

        // Updating by ComponentName pushes the same views to every instance of this provider, so
        // the appWidgetId argument does not choose which one is drawn.
        appWidgetManager.updateAppWidget(new ComponentName(context, FTTrackMyBookMarkWidget.class), views);

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // On platforms older than API level 14 nothing is drawn, and super.onUpdate is skipped as
        // well.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        // update each of the app widgets
        for (int i = 0; i < appWidgetIds.length; ++i) {
            updateAppWidget(context, appWidgetManager, appWidgetIds[i]);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // A null or empty action skips every custom branch but still reaches super.onReceive,
        // which hands the standard widget broadcasts on to onUpdate and the other callbacks.
        if (!TextUtils.isEmpty(intent.getAction())) {

            if (TextUtils.equals("com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_REFRESH_FT",action)){
                FTTrackFlightRemoteViews views = new FTTrackFlightRemoteViews(context);
                views.loading();
                views.notifyAppWidgetViewDataChanged();

            }else if (TextUtils.equals("com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_MORE_FT",action)){
                Intent service = new Intent(context, SplashActivity.class);
                // A receiver context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(service);
            }else if (TextUtils.equals("com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_CLICK_FT",action)){
                // instanceof is already false for null, so only a FlightCardEntity extra gets past
                // this check; any other extra is ignored with no feedback.
                if (intent.getSerializableExtra("flight")!=null &&intent.getSerializableExtra("flight") instanceof FlightCardEntity ) {
                    FlightCardEntity flightCardEntity = (FlightCardEntity) intent.getSerializableExtra("flight");
                    // Builds a detail link from the CoreData scheme and path plus a query string,
                    // e.g. flight number AB123 and record id 42 append
                    // ?flightNo=AB123&recordId=42.
                    String href = CoreData.MYFLIGHT_OLD_URL_SCHEME +
                            CoreData.MYFLIGHT_FLIGHT_DETAIL +
                            "?flightNo=" + flightCardEntity.mainFlightNum +
                            "&recordId=" + flightCardEntity.scheduledInfo.recordId;
                    href = href.trim();

                    Intent intent2 = new Intent(context, SplashActivity.class);
                    intent2.setAction(Intent.ACTION_VIEW);
                    Bundle bundle = new Bundle();
                    // parseBoolean yields true only for "true" in any letter case; null or any
                    // other text gives false.
                    bundle.putBoolean("isArrive", Boolean.parseBoolean(flightCardEntity.arrival));
                    intent2.putExtras(bundle);
                    intent2.setData(Uri.parse(href));
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent2);
                }
            }else if (TextUtils.equals("com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_AUTO_REFRESH_FT",action)){
                FTTrackFlightRemoteViews views = new FTTrackFlightRemoteViews(context);
                views.loading();
                views.notifyAppWidgetViewDataChanged();
            }else if (TextUtils.equals("com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_GET_DATA_DONE_FT",action)){
                if (intent.getSerializableExtra("list")!=null) {
                    ArrayList<FlightCardEntity> list = (ArrayList<FlightCardEntity>) intent.getSerializableExtra("list");
                    FTTrackFlightRemoteViews views = new FTTrackFlightRemoteViews(context);
                    views.setOnRefreshClickPendingIntent();
                    views.setOnOpenAppClickPendingIntent();
                    views.bindListViewAdapter(list);
                    // The list is told to reload only when the sender sets "first" to true; the
                    // default is false.
                    if (intent.getBooleanExtra("first", false)) {
                        views.notifyAppWidgetViewDataChanged();
                    }
                }
            }else if (TextUtils.equals("com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_OPEN_APP_FT",action)){
                Intent intent2 = new Intent(context, SplashActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            }else if (TextUtils.equals("com.dordetia.myflight.widget.TrackMyBookMarkWidget.CHANGED_LANG_FT",action)){
                FTTrackFlightRemoteViews views = new FTTrackFlightRemoteViews(context);
                views.loading();
                views.notifyAppWidgetViewDataChanged();
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

}
