/*
 * Builds the RemoteViews for the 4*3 bookmark widget and routes each click it sets up to
 * FTTrackMyBookMarkWidget. The constructor caches the AppWidgetManager and the ids of that
 * provider's instances. loading and loadComplete toggle the spinner and refresh icon and push the
 * views to those ids. The click setters and bindListViewAdapter attach broadcasts that carry the
 * FT_ actions, and bindListViewAdapter points the list at TrackMyBookMarkService with an ft flag
 * and the flight list. applyFlightView renders one flight row, calling setAirlineData to fill each
 * airline slot with a logo that is loaded synchronously.
 */
package com.dordetia.myflight.widget.four_three;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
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
import com.dordetia.myflight.widget.TrackMyBookMarkService;
import com.dordetia.myflight.widget.TrackWidgetConstant;

import java.util.ArrayList;
import java.util.Calendar;

public class FTTrackFlightRemoteViews extends RemoteViews {
    private Context mContext;
    private AppWidgetManager mAppWidgetManager;
    /**
     * These ids are captured once in init; loading and loadComplete push to them, while
     * notifyAppWidgetViewDataChanged looks the ids up again.
     */
    private int[] mAppWidgetIds;

    public FTTrackFlightRemoteViews(Context context) {
        super(context.getPackageName(), R.layout.track_my_book_mark_widget);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mAppWidgetManager = AppWidgetManager.getInstance(mContext);
        // This must run after mAppWidgetManager is set, because getAppWidgetIds reads it.
        mAppWidgetIds = getAppWidgetIds();
    }

    private int[] getAppWidgetIds() {
        ComponentName name = new ComponentName(mContext, getAppWidgetProvider());
        return mAppWidgetManager.getAppWidgetIds(name);
    }

    /**
     * Every intent and id lookup in this class targets FTTrackMyBookMarkWidget, so these
     * broadcasts reach the 4*3 provider and not the other one.
     */
    private Class<? extends AppWidgetProvider> getAppWidgetProvider() {
        return FTTrackMyBookMarkWidget.class;
    }

    /**
     * Shows the spinner and hides the refresh icon; loadComplete reverses both and also resets the
     * empty text.
     */
    protected void loading() {
        setViewVisibility(R.id.widget_loading, View.VISIBLE);
        setViewVisibility(R.id.iv_refresh, View.GONE);
        mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
    }

    public void loadComplete() {
        setViewVisibility(R.id.widget_loading, View.GONE);
        setViewVisibility(R.id.iv_refresh, View.VISIBLE);
        setTextViewText(R.id.tv_empty, HKIAApplication.getInstance().getCurLangCtx().getResources().getString(R.string.bookmark_flights_no_data));
        mAppWidgetManager.updateAppWidget(mAppWidgetIds, this);
    }

    private Intent getProviderIntent() {
        return new Intent(mContext, getAppWidgetProvider());
    }

    protected void setOnRefreshClickPendingIntent() {
        Intent intent = getProviderIntent();
        intent.setAction(TrackWidgetConstant.FT_TRACK_MY_BOOK_MARK_REFRESH);
        // Request code 0 and flags 0 are shared with the open-app intent, but the actions differ,
        // so Android keeps two separate PendingIntents; with flags 0 an existing match is reused
        // unchanged.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        setOnClickPendingIntent(R.id.iv_refresh, pendingIntent);
    }


    protected void setOnOpenAppClickPendingIntent() {
        Intent intent = getProviderIntent();
        intent.setAction(TrackWidgetConstant.FT_TRACK_MY_BOOK_OPEN_APP);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        setOnClickPendingIntent(R.id.iv_hkg_logo, pendingIntent);
    }

    protected void bindListViewAdapter(ArrayList<FlightCardEntity> mList) {
        Intent intent = new Intent(mContext, TrackMyBookMarkService.class);
        intent.putExtra("ft", true); // 标识是否是4*3的widget
        // With a null list, only the ft flag and the ids are sent; otherwise the list travels as a
        // Serializable extra in a Bundle.
        if (mList != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", mList);
            intent.putExtras(bundle);
        }
        // The value is the whole int array of widget ids, not a single id.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetIds);
        setRemoteAdapter(R.id.lv_track_my_book_mark, intent);
        // tv_empty is shown in place of the list whenever the adapter reports zero items.
        setEmptyView(R.id.lv_track_my_book_mark, R.id.tv_empty);
        setTextViewText(R.id.tv_empty, HKIAApplication.getInstance().getCurLangCtx().getResources().getString(R.string.bookmark_flights_no_data));
        // 点击响应
        Intent it2 = new Intent(mContext, FTTrackMyBookMarkWidget.class);
        it2.setAction(TrackWidgetConstant.FT_TRACK_MY_BOOK_MARK_CLICK);
        // Using the intent's own URI as its data makes the data part of PendingIntent matching,
        // and FLAG_UPDATE_CURRENT replaces the extras of an existing match instead of keeping the
        // old ones.
        it2.setData(Uri.parse(it2.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(mContext, 0, it2, PendingIntent.FLAG_UPDATE_CURRENT);
        // On a row click, that row's fill-in intent from applyFlightView is merged into this
        // template, adding the flight extra to the FT click broadcast.
        setPendingIntentTemplate(R.id.lv_track_my_book_mark, pendingIntent2);
        // Pushing by ComponentName updates every instance of the 4*3 provider at once.
        mAppWidgetManager.updateAppWidget(new ComponentName(mContext, getAppWidgetProvider()), this);
    }

    protected void notifyAppWidgetViewDataChanged() {
        // The ids are queried afresh here rather than taken from the cached array, so widgets
        // added after construction also reload their list.
        int[] appWidgetIds = getAppWidgetIds();
        mAppWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds,
                R.id.lv_track_my_book_mark);
    }

    /**
     * Builds one list row: the date and time line, the arrival or departure labels and locations,
     * up to three airline parts, and the click payload.
     */
    public RemoteViews applyFlightView(FlightCardEntity entity, int position) {
        RemoteViews mWidgetItem = new RemoteViews(HKIAApplication.getInstance().getContext().getPackageName(),
                R.layout.item_my_track_flight);
        Context context = HKIAApplication.getInstance().getCurLangCtx();
        // When this status-derived time is blank, the row falls back to entity.scheduledInfo.time.
        String scheduleAndEst = FlightHelper.getEstTime(entity.statusAndLocation.status);
        // 去拿这个航班当前信息中日期，如果拿不到就是默认航班日期
        String dayInStatus = FlightHelper.getDayInStatus(entity.statusAndLocation.status);
        String scheduleAndEstDate;
        // When the status holds a day, its slashes become dashes and "-" plus the current year is
        // appended before formatting, then dashes in the result become spaces; without a day,
        // entity.date is formatted instead.
        if (!StringUtils.isBlank(dayInStatus)) {
            // 拿当前年
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            scheduleAndEstDate = DateUtils.convertToBookMarkDate(dayInStatus.replaceAll("/", "-") + "-" + year, context).replaceAll("-", " ");
        } else {
            scheduleAndEstDate = DateUtils.convertToFlightDetailDate(entity.date, context).replaceAll("-", " ");
        }
        if (StringUtils.isBlank(scheduleAndEst)) {
            mWidgetItem.setTextViewText(R.id.tv_flight_time, scheduleAndEstDate + " " + entity.scheduledInfo.time);
        } else {
            mWidgetItem.setTextViewText(R.id.tv_flight_time, scheduleAndEstDate + " " + scheduleAndEst);
        }
        mWidgetItem.setTextViewText(R.id.tv_city, !TextUtils.isEmpty(entity.mainAirport) ? entity.mainAirport : "");
        mWidgetItem.setTextViewText(R.id.tv_terminal_name_tip, context.getResources().getString(R.string.flight_terminal));
        // Only "true" in any case selects the arrival branch; null or any other text renders a
        // departure.
        if (Boolean.parseBoolean(entity.arrival)) {
            //arrive
            mWidgetItem.setTextViewText(R.id.tv_belong_to_what_kind, context.getResources().getString(R.string.arrivals));
            mWidgetItem.setTextViewText(R.id.tv_flight_action, context.getResources().getString(R.string.flight_from));
            String tipString = context.getResources().getString(R.string.flight_arrival_hall);
            String tipString2 = tipString + " " + (!StringUtils.isBlank(entity.statusAndLocation.hall) ? entity.statusAndLocation.hall : "--");
            SpannableString spannableString = new SpannableString(tipString2);
            // The bold span starts one past the label to skip the space and runs to the end, so
            // only the value is bold: a 4-character label with the value "A" gives length 6 and
            // bold over index 5 only.
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), tipString.length() + 1, tipString2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mWidgetItem.setTextViewText(R.id.tv_destination_tip, spannableString);
            // Blank values show "--" so the field never appears empty.
            mWidgetItem.setTextViewText(R.id.tv_baggage_count, !StringUtils.isBlank(entity.statusAndLocation.reclaimBelt) ? entity.statusAndLocation.reclaimBelt : "--");
            // Arrivals always show T1; only departures read the terminal from statusAndLocation.
            mWidgetItem.setTextViewText(R.id.tv_terminal_name, "T1");
            mWidgetItem.setTextViewText(R.id.tv_baggage_tip, context.getResources().getString(R.string.flight_baggage_reclaim));
        } else {
            //departuer
            mWidgetItem.setTextViewText(R.id.tv_belong_to_what_kind, context.getResources().getString(R.string.departures));
            mWidgetItem.setTextViewText(R.id.tv_flight_action, context.getResources().getString(R.string.flight_to));
            mWidgetItem.setTextViewText(R.id.tv_terminal_name, !StringUtils.isBlank(entity.statusAndLocation.terminal) ? entity.statusAndLocation.terminal : "--");
            mWidgetItem.setTextViewText(R.id.tv_baggage_tip, context.getResources().getString(R.string.flight_boarding_gate));
            mWidgetItem.setTextViewText(R.id.tv_baggage_count, !StringUtils.isBlank(entity.statusAndLocation.gate) ? entity.statusAndLocation.gate : "--");
            mWidgetItem.setTextViewText(R.id.tv_baggage_count, !StringUtils.isBlank(entity.statusAndLocation.gate) ? entity.statusAndLocation.gate : "--");
            String tipString = context.getResources().getString(R.string.flight_check_in);
            String tipString2 = tipString + " " + (!StringUtils.isBlank(entity.statusAndLocation.checkIn) ? entity.statusAndLocation.checkIn : "--");
            mWidgetItem.setTextViewText(R.id.tv_terminal_name, !StringUtils.isBlank(entity.statusAndLocation.terminal) ? entity.statusAndLocation.terminal : "--");
            SpannableString spannableString = new SpannableString(tipString2);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), tipString.length() + 1, tipString2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mWidgetItem.setTextViewText(R.id.tv_destination_tip, spannableString);
        }
        // At most three parts are drawn: a list of 5 fills slots one to three and ignores the
        // rest, and slots without a part keep the layout's defaults.
        if (entity.scheduledInfo.flightParts != null && !entity.scheduledInfo.flightParts.isEmpty()) {
            int size = entity.scheduledInfo.flightParts.size();
            if (size == 1) {
                setAirlineData(mWidgetItem, entity.scheduledInfo.flightParts.get(0), R.id.iv_sub_airline_one_logo, R.id.tv_sub_airline_one_name);
            } else if (size == 2) {
                setAirlineData(mWidgetItem, entity.scheduledInfo.flightParts.get(0), R.id.iv_sub_airline_one_logo, R.id.tv_sub_airline_one_name);
                setAirlineData(mWidgetItem, entity.scheduledInfo.flightParts.get(1), R.id.iv_sub_airline_two_logo, R.id.tv_sub_airline_two_name);
            } else if (size >= 3) {
                setAirlineData(mWidgetItem, entity.scheduledInfo.flightParts.get(0), R.id.iv_sub_airline_one_logo, R.id.tv_sub_airline_one_name);
                setAirlineData(mWidgetItem, entity.scheduledInfo.flightParts.get(1), R.id.iv_sub_airline_two_logo, R.id.tv_sub_airline_two_name);
                setAirlineData(mWidgetItem, entity.scheduledInfo.flightParts.get(2), R.id.iv_sub_airline_three_logo, R.id.tv_sub_airline_three_name);
            }
        }
        // 列表点击响应（单个点击事件）
        Intent fillInIntent = new Intent();
        // The "flight" key matches the one TrackMyBookMarkWidget reads for its click action.
        fillInIntent.putExtra("flight", entity);
        mWidgetItem.setOnClickFillInIntent(R.id.flight_container, fillInIntent);
        return mWidgetItem;
    }

    private void setAirlineData(RemoteViews mWidgetItem, FlightResponseObject.FlightParts part, @IdRes int iv_airline_logo, @IdRes int tv_airline) {
        mWidgetItem.setTextViewText(tv_airline, !StringUtils.isBlank(part.flightNum) ? part.flightNum : "--");
        // The target size is 24 by 18 dp converted to pixels, and get() blocks the calling thread
        // until Glide delivers the bitmap or fails.
        FutureTarget<Bitmap> futureTarget = Glide.with(mContext).load(part.smallLogoUrl).asBitmap().centerCrop().into(LayoutUtils.getDpAsPixel(mContext, 24.0F), LayoutUtils.getDpAsPixel(mContext, 18.0F));
        try {
            mWidgetItem.setImageViewBitmap(iv_airline_logo, futureTarget.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
