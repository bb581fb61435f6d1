/*
 * Builds and pushes the RemoteViews for every placed TrackMyBookMarkWidget. An instance resolves
 * the widget ids when constructed. loading and loadComplete swap the spinner and the refresh icon,
 * and the two click setters wire provider broadcasts. bindListViewAdapter connects the list to
 * TrackMyBookMarkService, whose factory calls applyFlightView for each row, and
 * notifyAppWidgetViewDataChanged makes that factory reload its data. Row text comes from the
 * application's current-language context, and airline logos are loaded synchronously through
 * Glide.
 */
package com.dordetia.myflight.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.dordetia.myflight.Base.HKIAApplication;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.FlightCardEntity;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import java.util.ArrayList;
import java.util.Calendar;

public class TrackFlightRemoteViews extends RemoteViews {

    private Context mContext;
    private AppWidgetManager mAppWidgetManager;
    /**
     * Ids of all widgets of this provider at construction time; loading and loadComplete update
     * exactly these.
     */
    private int[] mAppWidgetIds;

    public TrackFlightRemoteViews(Context context) {
        super(context.getPackageName(), R.layout.track_my_book_mark_widget);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        mAppWidgetIds = getAppWidgetIds();
    }

    /**
     * Returns every id currently placed for the provider, which may be an empty array when no
     * widget is on the home screen.
     */
    private int[] getAppWidgetIds() {
        final ComponentName bigCompName = new ComponentName(mContext, getAppWidgetProvider());
        return mAppWidgetManager.getAppWidgetIds(bigCompName);
    }

    private Class<? extends AppWidgetProvider> getAppWidgetProvider() {
        return TrackMyBookMarkWidget.class;
    }

    /**
     * Shows the spinner and hides the refresh icon; loadComplete undoes this, and
     * MyBookmarkRemoteViewFactory calls it when its request ends.
     */
    public void loading() {
        setViewVisibility(R.id.widget_loading, View.VISIBLE);
        setViewVisibility(R.id.iv_refresh, View.GONE);
        mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
    }

    public void loadComplete() {
        setViewVisibility(R.id.widget_loading, View.GONE);
        setViewVisibility(R.id.iv_refresh, View.VISIBLE);

        // The empty-list text is set again here so it follows the current app language.
        setTextViewText(R.id.tv_empty, HKIAApplication.getInstance().getCurLangCtx().getResources().getString(R.string.bookmark_flights_no_data));

        mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
    }

    private Intent getProviderIntent() {
        return new Intent(mContext, getAppWidgetProvider());
    }

    /**
     * Both click setters use request code 0 and no flags, so their PendingIntents stay distinct
     * only because their actions differ.
     */
    protected void setOnRefreshClickPendingIntent() {
        final Intent intent = getProviderIntent();
        intent.setAction("com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_REFRESH");
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        setOnClickPendingIntent(R.id.iv_refresh, pendingIntent);
    }

    protected void setOnOpenAppClickPendingIntent() {
        final Intent intent = getProviderIntent();
        intent.setAction("com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_OPEN_APP");
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        setOnClickPendingIntent(R.id.iv_hkg_logo, pendingIntent);
    }

    /**
     * The list, if given, travels in the service intent's extras to MyBookmarkRemoteViewFactory's
     * constructor, which shows it as the rows before any network reply arrives.
     */
    protected void bindListViewAdapter(ArrayList<FlightCardEntity> list) {
        final Intent lvIntent = new Intent(mContext, TrackMyBookMarkService.class);

        if (list != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", list);
            lvIntent.putExtras(bundle);
        }

        lvIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetIds);
        setRemoteAdapter(R.id.lv_track_my_book_mark, lvIntent);
        // The host shows tv_empty whenever the adapter reports zero rows.
        setEmptyView(R.id.lv_track_my_book_mark, R.id.tv_empty);

        setTextViewText(R.id.tv_empty, HKIAApplication.getInstance().getCurLangCtx().getResources().getString(R.string.bookmark_flights_no_data));

        final Intent clickIntentTemplate = new Intent(mContext, TrackMyBookMarkWidget.class);
        clickIntentTemplate.setAction("com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_CLICK");
        // Setting the data to the intent's own URI makes that URI part of the intent's identity
        // when PendingIntents are matched, and FLAG_UPDATE_CURRENT refreshes the extras of an
        // existing match. Each row's fill-in intent then adds its "flight" extra to this template.
        clickIntentTemplate.setData(Uri.parse(clickIntentTemplate.toUri(Intent.URI_INTENT_SCHEME)));
        final PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(mContext, 0,
                clickIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
        setPendingIntentTemplate(R.id.lv_track_my_book_mark, clickPendingIntentTemplate);
        final ComponentName bigCompName = new ComponentName(mContext, getAppWidgetProvider());
        // Updates by component name, which also covers widgets placed after mAppWidgetIds was
        // read.
        mAppWidgetManager.updateAppWidget(bigCompName, this);
    }

    /**
     * Ids are fetched anew. The host then calls onDataSetChanged on the factory, which starts a
     * fresh network load.
     */
    protected void notifyAppWidgetViewDataChanged() {
        int[] appWidgetIds = getAppWidgetIds();
        mAppWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.lv_track_my_book_mark);
    }

    /**
     * Builds one list row for MyBookmarkRemoteViewFactory.getViewAt. flight.statusAndLocation and
     * flight.scheduledInfo must be non-null because they are dereferenced without checks.
     */
    protected RemoteViews applyFlightView(FlightCardEntity flight, int position) {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.item_my_track_flight);

        Context context = HKIAApplication.getInstance().getCurLangCtx();

        // An estimated time parsed from the status wins; if it is blank, the scheduled time is
        // shown after the date instead.
        String flightTime = FlightHelper.getEstTime(flight.statusAndLocation.status);
        String flightDate;
        String dayInStatus = FlightHelper.getDayInStatus(flight.statusAndLocation.status);
        // A day parsed from the status has its slashes turned into hyphens and "-" plus the
        // current year appended before formatting; otherwise the flight's own date is formatted.
        // In both cases, hyphens in the result become spaces.
        if (!StringUtils.isBlank(dayInStatus)) {
            flightDate = DateUtils.convertToBookMarkDate(dayInStatus.replaceAll("/", "-") + "-" + Calendar.getInstance().get(Calendar.YEAR), context);
            flightDate = flightDate.replaceAll("-", " ");
        } else {
            flightDate = DateUtils.convertToFlightDetailDate(flight.date, context);
            flightDate = flightDate.replaceAll("-", " ");
        }

        if (StringUtils.isBlank(flightTime)) {
            rv.setTextViewText(R.id.tv_flight_time, flightDate + " " + flight.scheduledInfo.time);
        } else {
            rv.setTextViewText(R.id.tv_flight_time, flightDate + " " + flightTime);
        }

        rv.setTextViewText(R.id.tv_city, !TextUtils.isEmpty(flight.mainAirport) ? flight.mainAirport : "");

        rv.setTextViewText(R.id.tv_terminal_name_tip, context.getResources().getString(R.string.flight_terminal));

        //land
        if (Boolean.parseBoolean(flight.arrival)) {
            // Only a flight.arrival string equal to "true", ignoring case, takes this branch; null
            // or any other value is treated as a departure.
            rv.setTextViewText(R.id.tv_belong_to_what_kind, context.getResources().getString(R.string.arrivals));
            rv.setTextViewText(R.id.tv_flight_action, context.getResources().getString(R.string.flight_from));
            String hallTip = context.getResources().getString(R.string.flight_arrival_hall);
            String hallTipStr = hallTip + " " + (!StringUtils.isBlank(flight.statusAndLocation.hall) ? flight.statusAndLocation.hall : "--");
            SpannableString ss = new SpannableString(hallTipStr);
            // Only the value is bolded: with a 4-character label, the space sits at index 4, so
            // the span runs from 5 to the end, covering the hall or "--".
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), hallTip.length() + 1, hallTipStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            rv.setTextViewText(R.id.tv_destination_tip, ss);
            rv.setTextViewText(R.id.tv_baggage_count, !StringUtils.isBlank(flight.statusAndLocation.reclaimBelt) ? flight.statusAndLocation.reclaimBelt : "--");
            // Arrivals always show terminal T1 rather than a value taken from the flight.
            rv.setTextViewText(R.id.tv_terminal_name, "T1");
            rv.setTextViewText(R.id.tv_baggage_tip, context.getResources().getString(R.string.flight_baggage_reclaim));
        } else {
            // Departures show the terminal, the boarding gate and a check-in counter line, each
            // falling back to "--" when blank.
            rv.setTextViewText(R.id.tv_belong_to_what_kind, context.getResources().getString(R.string.departures));
            rv.setTextViewText(R.id.tv_flight_action, context.getResources().getString(R.string.flight_to));
            rv.setTextViewText(R.id.tv_terminal_name, !StringUtils.isBlank(flight.statusAndLocation.terminal) ? flight.statusAndLocation.terminal : "--");
            rv.setTextViewText(R.id.tv_baggage_tip, context.getResources().getString(R.string.flight_boarding_gate));
            rv.setTextViewText(R.id.tv_baggage_count, !StringUtils.isBlank(flight.statusAndLocation.gate) ? flight.statusAndLocation.gate : "--");


            String counterTip = context.getResources().getString(R.string.flight_check_in);
            String counterTipStr = counterTip + " " + (!StringUtils.isBlank(flight.statusAndLocation.checkIn) ? flight.statusAndLocation.checkIn : "--");


            rv.setTextViewText(R.id.tv_baggage_count, !StringUtils.isBlank(flight.statusAndLocation.gate) ? flight.statusAndLocation.gate : "--");
            rv.setTextViewText(R.id.tv_terminal_name, !StringUtils.isBlank(flight.statusAndLocation.terminal) ? flight.statusAndLocation.terminal : "--");
            // Same bolding as the arrival hall line: only the counter value after the label and
            // its space is bolded.
            SpannableString ss = new SpannableString(counterTipStr);
            ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), counterTip.length() + 1, counterTipStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            rv.setTextViewText(R.id.tv_destination_tip, ss);
        }


        // Fills up to three airline slots in order. Parts beyond the third are not shown, and
        // slots past the part count keep the layout's defaults.
        if (flight.scheduledInfo.flightParts != null && !flight.scheduledInfo.flightParts.isEmpty()) {
            int airlineSize = flight.scheduledInfo.flightParts.size();
            if(airlineSize == 1){
                setAirlineData(rv,flight.scheduledInfo.flightParts.get(0),R.id.iv_sub_airline_one_logo, R.id.tv_sub_airline_one_name);
            }else if(airlineSize == 2){
                setAirlineData(rv,flight.scheduledInfo.flightParts.get(0),R.id.iv_sub_airline_one_logo, R.id.tv_sub_airline_one_name);
                setAirlineData(rv,flight.scheduledInfo.flightParts.get(1),R.id.iv_sub_airline_two_logo, R.id.tv_sub_airline_two_name);
            }else if(airlineSize >=3){
                setAirlineData(rv,flight.scheduledInfo.flightParts.get(0),R.id.iv_sub_airline_one_logo, R.id.tv_sub_airline_one_name);
                setAirlineData(rv,flight.scheduledInfo.flightParts.get(1),R.id.iv_sub_airline_two_logo, R.id.tv_sub_airline_two_name);
                setAirlineData(rv,flight.scheduledInfo.flightParts.get(2),R.id.iv_sub_airline_three_logo, R.id.tv_sub_airline_three_name);
            }
        }

        // The fill-in extra is merged into the list's click template, so a tap broadcasts
        // TRACK_MY_BOOK_MARK_CLICK carrying this flight to the provider.
        final Intent fillInIntent = new Intent();
        fillInIntent.putExtra("flight", flight);
        rv.setOnClickFillInIntent(R.id.flight_container, fillInIntent);
        return rv;
    }

    /**
     * Sets the flight number text, or "--", then loads the logo as a centre-cropped bitmap of 24
     * by 18 dp, converted to pixels for this context.
     */
    private void setAirlineData(RemoteViews rv, FlightResponseObject.FlightParts flightParts,@IdRes int iconId, @IdRes int nameId){
        rv.setTextViewText(nameId, !StringUtils.isBlank(flightParts.flightNum) ? flightParts.flightNum : "--");

        FutureTarget<Bitmap> futureTarget =
                Glide.with(mContext)
                        .load(flightParts.smallLogoUrl)
                        .asBitmap()
                        .centerCrop()
                        .into(LayoutUtils.getDpAsPixel(mContext, 24f), LayoutUtils.getDpAsPixel(mContext, 18f));

        Bitmap logo = null;
        try {
            // get() blocks the calling thread until Glide finishes. On any error the stack trace
            // is printed and the image view keeps its previous content.
            logo = futureTarget.get();
            rv.setImageViewBitmap(iconId, logo);
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, so the Glide target is released either way.
            Glide.clear(futureTarget);
        }
    }

}
