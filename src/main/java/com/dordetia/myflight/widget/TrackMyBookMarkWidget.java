/*
 * Handles broadcasts for the bookmark widget and turns each custom action into a view update or an
 * activity launch. onUpdate rebuilds the widget through updateAppWidget, which attaches the
 * refresh and open-app click intents and an empty list adapter, then pushes the views. onReceive
 * matches the intent action against TrackWidgetConstant values. Refresh-style actions call loading
 * and notifyAppWidgetViewDataChanged on a new TrackFlightRemoteViews. The data-done action rebinds
 * the adapter with the delivered list, and the click or open actions start SplashActivity in a new
 * task.
 */
package com.dordetia.myflight.widget;

import android.annotation.TargetApi;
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

/**
 * Implementation of App Widget functionality.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class TrackMyBookMarkWidget extends AppWidgetProvider {

    /**
     * The appWidgetId argument is not read: the views are pushed by ComponentName, so every
     * instance of this provider receives the same RemoteViews in one call.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        TrackFlightRemoteViews mViews = new TrackFlightRemoteViews(context);
        mViews.setOnRefreshClickPendingIntent();
        mViews.setOnOpenAppClickPendingIntent();
        // The list starts from an empty ArrayList; the data-done branch of onReceive later rebinds
        // it with a loaded list.
        mViews.bindListViewAdapter(new ArrayList<FlightCardEntity>());
        appWidgetManager.updateAppWidget(new ComponentName(context, TrackMyBookMarkWidget.class), mViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Below Ice Cream Sandwich (API 14) this returns before building any views and also skips
        // super.onUpdate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action goes straight to AppWidgetProvider, which dispatches only the
        // standard widget actions.
        if (TextUtils.isEmpty(intent.getAction())) {
            super.onReceive(context, intent);
            return;
        }
        // Manual refresh, auto refresh and language change all run these same two calls on a fresh
        // TrackFlightRemoteViews.
        if (TextUtils.equals(TrackWidgetConstant.TRACK_MY_BOOK_MARK_REFRESH, action)) {
            TrackFlightRemoteViews mViews = new TrackFlightRemoteViews(context);
            mViews.loading();
            mViews.notifyAppWidgetViewDataChanged();
        } else if (TextUtils.equals(TrackWidgetConstant.TRACK_MY_BOOK_MARK_MORE, action)) {
            Intent intentWeb = new Intent(context, SplashActivity.class);
            intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentWeb);
        } else if (TextUtils.equals(TrackWidgetConstant.TRACK_MY_BOOK_MARK_CLICK, action)) {
            // The click only acts when the extra exists and is a FlightCardEntity; otherwise
            // nothing is launched.
            if (intent.getSerializableExtra("flight") != null && intent.getSerializableExtra("flight") instanceof FlightCardEntity) {
                FlightCardEntity flight = (FlightCardEntity) intent.getSerializableExtra("flight");
                // The link joins the old URL scheme and the detail path with flightNo and recordId
                // as query parameters, so scheduledInfo must be non-null here.
                String url = CoreData.MYFLIGHT_OLD_URL_SCHEME + CoreData.MYFLIGHT_FLIGHT_DETAIL + "?flightNo=" + flight.mainFlightNum + "&recordId=" + flight.scheduledInfo.recordId;
                url = url.trim();
                Intent intentWeb = new Intent(context, SplashActivity.class);
                intentWeb.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                Bundle bundle = new Bundle();
                // Boolean.parseBoolean yields true only for "true" in any case, so null or text
                // such as "1" gives false.
                bundle.putBoolean("isArrive", Boolean.parseBoolean(flight.arrival));
                intentWeb.putExtras(bundle);
                intentWeb.setData(content_url);
                //抽离activity放在新的task 而不是原task
                intentWeb.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentWeb);
            }
        } else if (TextUtils.equals(TrackWidgetConstant.TRACK_MY_BOOK_MARK_AUTO_REFRESH, action)) {
            TrackFlightRemoteViews mViews = new TrackFlightRemoteViews(context);
            mViews.loading();
            mViews.notifyAppWidgetViewDataChanged();
        }else if (TextUtils.equals(TrackWidgetConstant.TRACK_MY_BOOK_MARK_GET_DATA_DONE, action)) {
            if (intent.getSerializableExtra("list") != null) {
                ArrayList<FlightCardEntity> list = (ArrayList<FlightCardEntity>) intent.getSerializableExtra("list");
                TrackFlightRemoteViews mViews = new TrackFlightRemoteViews(context);
                mViews.setOnRefreshClickPendingIntent();
                mViews.setOnOpenAppClickPendingIntent();
                mViews.bindListViewAdapter(list);
                // The list is notified only when the sender set "first" to true; without that
                // extra the adapter is rebound but no reload is requested.
                boolean isFirst = intent.getBooleanExtra("first", false);
                if (isFirst)
                    mViews.notifyAppWidgetViewDataChanged();
            }
        } else if (TextUtils.equals(TrackWidgetConstant.TRACK_MY_BOOK_OPEN_APP, action)) {
            Intent intent1 = new Intent(context, SplashActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        } else if (TextUtils.equals(TrackWidgetConstant.CHANGE_LANGE, action)) {
            TrackFlightRemoteViews mViews = new TrackFlightRemoteViews(context);
            mViews.loading();
            mViews.notifyAppWidgetViewDataChanged();
        }
        // This also runs after each custom branch, so standard widget broadcasts such as
        // APPWIDGET_UPDATE still reach onUpdate.
        super.onReceive(context, intent);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }


}
