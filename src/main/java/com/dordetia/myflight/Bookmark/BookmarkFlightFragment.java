/*
 * Shows the user's bookmarked flights and keeps them refreshed while the screen is in front.
 * getCardList posts the device id, push token and language to the member API. It mirrors the
 * returned flights into FlightBookmarkDB and hands them to the list adapter. A Handler runnable
 * repeats the fetch every CoreData.update_rate and also rebuilds the wear bookmark list. onResume
 * fetches at once and restarts that timer, and onStop removes every pending post. Each response or
 * failure re-arms the timer, so the polling chain continues only while the fragment is resumed.
 */
package com.dordetia.myflight.Bookmark;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.HomeCardEntity;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Wear.WearHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookmarkFlightFragment extends _AbstractFragment {
    View V;

    BookmarkFlightListAdapter bookmarkFlightListAdapter;
    ListView lv;
    CustomTextView no_result;
    Handler updateContentHandler;
    Runnable updateContentRunnable;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_BOOKMARK;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no retained instance, the fragment is rebuilt on configuration change, and
        // onCreateView creates a new adapter and handler.
        this.setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getCardList();
        WearHelper.getInstance(mContext).createLargeBookmarkedList();

        // Removing the callback before posting stops repeated resumes from stacking several
        // polling chains.
        if (updateContentHandler != null) {
            updateContentHandler.removeCallbacks(updateContentRunnable);
            updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.fragment_bookmark_flight, container, false);
        findView(V);

        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOOKMARK_FLIGHT);
        return V;
    }

    public void findView(View v) {
        lv = (ListView) v.findViewById(R.id.lv_fragment_bookmark_flight);
        no_result = (CustomTextView) v.findViewById(R.id.tv_fragment_bookmark_flight_no_result);
        try {
            bookmarkFlightListAdapter = new BookmarkFlightListAdapter(mContext);
        } catch (Exception e) {

        }
        lv.setAdapter(bookmarkFlightListAdapter);

        // A no-argument Handler binds to the current thread's looper, so the runnable runs on the
        // UI thread, where it can touch views.
        updateContentHandler = new Handler();
        updateContentRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("Riley", "at bookmark flight page update");
                getCardList();
                WearHelper.getInstance(mContext).createLargeBookmarkedList();
                // Keeps the loop going by re-posting itself. When the fetch response arrives, this
                // pending post is replaced, so the interval is counted from the response.
                updateContentHandler.postDelayed(this, CoreData.update_rate);
            }
        };
    }

    @Override
    public void onStop() {
        super.onStop();
        // The null token clears every pending post of this handler, which ends the polling loop.
        if (updateContentHandler != null)
            updateContentHandler.removeCallbacksAndMessages(null);

    }


    public void getCardList() {
        ((MainActivity) mContext).showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("device_id", CoreData.INSTALLATION_ID);
        map.put("push_token", SharedPreferencesUtils.getBaiduUser(mContext));

        map.put("lang", LocaleManger.getSparkingLanguage(mContext));

        String url = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/homePage/homePageInfo";

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The access token goes with the request, and the map is the request body.
        Call<HttpResult<HomeCardEntity>> entityCall = apiInterface.POST_CARD_LIST(url, CoreData.ACCESS_TOKEN, map);
        entityCall.enqueue(new Callback<HttpResult<HomeCardEntity>>() {
            @Override
            public void onResponse(Call<HttpResult<HomeCardEntity>> call, Response<HttpResult<HomeCardEntity>> response) {
                // Both checks must pass before the activity or views are touched. A late response
                // for a detached fragment is dropped without re-arming the timer.
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();

                    if (response.body() == null || response.body().getData() == null || response.body().getData().getFLIGHTS() == null) {
                        // With no flight data, the adapter keeps its current rows, and the
                        // no-result view appears only if the adapter is empty.
                        no_result.setVisibility(bookmarkFlightListAdapter.getCount() < 1 ? View.VISIBLE : View.GONE);
                    } else {
                        // Unless NEED_TO_UPLOAD_FLIGHT_AGAIN is set, local bookmarks are wiped
                        // first, so the local store ends up matching the server list. When the
                        // flag is set, local rows are not deleted before the server flights are
                        // written.
                        if (!CoreData.NEED_TO_UPLOAD_FLIGHT_AGAIN)
                            FlightBookmarkDB.deleteAllBookmark(mContext);
                        FlightBookmarkDB.Bookmark(response.body().getData().getFLIGHTS(), mContext);
                        bookmarkFlightListAdapter.addFlight(response.body().getData().getFLIGHTS());
                        // A non-null but empty FLIGHTS list also shows the no-result view.
                        no_result.setVisibility(response.body().getData().getFLIGHTS() == null || response.body().getData().getFLIGHTS().isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    // Restarts the timer so the next refresh comes update_rate after this
                    // response, unless the fragment has stopped in the meantime.
                    if (updateContentHandler != null && isResumed()) {
                        updateContentHandler.removeCallbacks(updateContentRunnable);
                        updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResult<HomeCardEntity>> call, Throwable t) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    // After a failure, the one retry is scheduled after update_rate.
                    if (updateContentHandler != null && isResumed()) {
                        updateContentHandler.removeCallbacks(updateContentRunnable);
                        updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
                    }
                }
            }
        });
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 3;
    }
}
