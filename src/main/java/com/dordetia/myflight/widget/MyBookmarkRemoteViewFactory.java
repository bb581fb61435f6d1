/*
 * Feeds the bookmark widget's list with at most two flight rows. The service creates it with an
 * intent whose "ft" extra picks one of two row builders and broadcast actions, and whose "list"
 * extra seeds the rows. Each onDataSetChanged starts an asynchronous POST whose reply replaces the
 * list, clears the loading state of both widget layouts and broadcasts the new list to the app's
 * own widget provider. getViewAt then builds each row from whatever the list holds at that moment.
 */
package com.dordetia.myflight.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlightCardEntity;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.HomeCardEntity;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.widget.four_three.FTTrackFlightRemoteViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Supplies the bookmarked flight rows for the widget list.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MyBookmarkRemoteViewFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context mContext;
    /**
     * Shared between the network callback, which refills it in place, and getCount and getViewAt,
     * which read it; it is only reassigned in the constructor.
     */
    private ArrayList<FlightCardEntity>  list = new ArrayList<>();
    /**
     * isFT selects the row builder and the broadcast action; isFirst stays true until the first
     * successful response, the only one that carries the "first" extra.
     */
    private boolean isFT, isFirst;


    public MyBookmarkRemoteViewFactory(Context context, Intent intent) {
        mContext = context;
        isFT = intent.getBooleanExtra("ft", false);
        isFirst = true;
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.getSerializable("list") != null) {
                list = (ArrayList<FlightCardEntity>) bundle.getSerializable("list");
            }
        }
    }

    /**
     * Returns at once, and the rows change only when the callback runs. Device id, push token and
     * language form the request body, and the access token is passed alongside.
     */
    public void getCardList() {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", CoreData.INSTALLATION_ID);
        params.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));
        params.put("lang", LocaleManger.getSparkingLanguage(mContext));


        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/homePage/homePageInfo";
        ApiClient.getClient().create(ApiInterface.class)
                .POST_CARD_LIST(url, CoreData.ACCESS_TOKEN, params)
                .enqueue(new Callback<HttpResult<HomeCardEntity>>() {
                    @Override
                    public void onResponse(Call<HttpResult<HomeCardEntity>> call, Response<HttpResult<HomeCardEntity>> response) {
                        // Clearing before the null checks means an empty or partial body leaves
                        // the widget with no rows rather than the old ones.
                        list.clear();
                        reset();
                        if (response.body() != null && response.body().getData() != null
                                && response.body().getData().getFLIGHTS() != null && !response.body().getData().getFLIGHTS().isEmpty()) {
                            list.addAll(response.body().getData().getFLIGHTS());
                        }

                        Intent intent = new Intent();
                        if (isFirst) {
                            isFirst = false;
                            intent.putExtra("first", true);
                        }
                        intent.setAction(isFT ? "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_GET_DATA_DONE_FT" : "com.dordetia.myflight.widget.TrackMyBookMarkWidget.TRACK_MY_BOOK_MARK_GET_DATA_DONE");
                        intent.setPackage(mContext.getPackageName());
                        intent.putExtra("list", list);
                        // 0x01000000: also deliver to receivers of apps in the background
                        intent.addFlags(16777216);
                        mContext.sendBroadcast(intent);
                    }

                    @Override
                    public void onFailure(Call<HttpResult<HomeCardEntity>> call, Throwable t) {
                        // On failure the list keeps its old rows and no broadcast is sent; only
                        // the loading indicators are cleared.
                        reset();
                    }
                });
    }


    /**
     * Each call builds fresh RemoteViews for both widget variants and calls loadComplete on them,
     * so placed widgets of either kind stop showing the loading state.
     */
    private void reset() {
        new FTTrackFlightRemoteViews(mContext).loadComplete();
        new TrackFlightRemoteViews(mContext).loadComplete();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        getCardList();
    }

    @Override
    public void onDestroy() {
        if (list != null) {
            list.clear();
        }
    }

    @Override
    public int getCount() {
        // Caps the rows at two: a list of five gives 2, a list of one gives 1, and an empty list
        // gives 0.
        int count = 0;
        if (list != null) {
            count = list.size() < 2 ? list.size() : 2;
        }
        return count;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = null;
        // Positions outside the list yield null instead of throwing.
        if (position >= 0 && position < list.size()) {
            FlightCardEntity flight = list.get(position);
            if (isFT) {
                rv = new FTTrackFlightRemoteViews(mContext).applyFlightView(flight, position);
            } else {
                rv = new TrackFlightRemoteViews(mContext).applyFlightView(flight, position);
            }
        }
        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, and hasStableIds declares them stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
