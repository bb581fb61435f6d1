/*
 * Shows one day's arrival or departure flights, chosen by the "isArrive" argument, and refreshes
 * them on a timer while the fragment is visible. Each load posts an encrypted request built by
 * setFlightRequestObj, stores the reply in responseObject, finds the nearest flight and flattens
 * the dated sections into one adapter list. A Handler on the fragment drives the refresh cycle,
 * and MainBus events can force a reload, change the day or close the loading dialog. Tapping a row
 * loads that flight's detail and opens a detail fragment with the reply serialized as JSON.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.FlightSearch.adapter.FlightListAdapter;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightRequestObject;
import com.dordetia.myflight.Utils.object.FlightResponseObject;
import com.dordetia.myflight.Wear.WearHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlightListFragment extends _AbstractFragment {

    Context mContext;

    /**
     * Read once from the arguments; it picks "arr" or "dep" in requests, the adapter layout, the
     * analytics event and the keyword-search index.
     */
    Boolean isArrive;
    RecyclerView flightListView;
    LinearLayoutManager linearLayoutManager;
    FlightListAdapter flightListAdapter;
    RecyclerItemClickListener recyclerItemClickListener;
    NestedScrollView sl_result;
    CustomTextView noResultTextview;

    FlightRequestObject requestObj;

    /**
     * Flattened adapter position of the record whose recordId equals responseObject.nearindex;
     * used only when FLIGHT_SELECT_DATE is 1.
     */
    int nearFlightIndex = 0;

    /**
     * Last list reply; null means nothing is loaded yet, so the next timed run fetches with the
     * loading dialog instead of redrawing from cache.
     */
    public FlightResponseObject responseObject = null;
    /**
     * Set only after findView has built the views, so visibility callbacks that arrive earlier do
     * nothing.
     */
    boolean isInitFinish;

    /**
     * Kept across view recreation so the list and its adapter survive going off screen and coming
     * back.
     */
    View rootView;

    Disposable mDisposable;

    /**
     * Bound to the Looper of the thread that constructs the fragment; all three runnables are
     * posted here, so they run in turn and never overlap.
     */
    private Handler mHandler = new Handler();

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_FLIGHT_SEARCH;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        mContext = getActivity();

        MainBus.getInstance().getBusObservable().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(refreshFlightData);

    }

    /**
     * This can be called before the view exists; calToUpdateTime then returns early, and any
     * exception is swallowed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            calToUpdateTime();
        } catch (Exception e) {
        }
    }

    /**
     * Starts the refresh cycle when the fragment is visible; when hidden,
     * removeCallbacksAndMessages(null) drops every pending runnable on mHandler.
     */
    public void calToUpdateTime() {
        if (!isInitFinish)
            return;

        if (getUserVisibleHint()) {
            getDataOrUpdateList();
        } else {
            if (mHandler != null)
                mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Start time of the latest load request, set by getFlightList and by the runnables; compared
     * with update_rate to decide when the next load is due.
     */
    private long lastTime;
    private Runnable mRunnableGetDataOrUpdateList, mRunnableUpdateList;

    /**
     * Posts a quick first pass after 32 ms and the periodic reload after update_rate. Each call
     * posts both again without removing earlier posts, so hiding the fragment through
     * calToUpdateTime is what clears them.
     */
    private void getDataOrUpdateList() {
        if (mRunnableGetDataOrUpdateList == null) {
            mRunnableGetDataOrUpdateList = new Runnable() {
                @Override
                public void run() {
                    if (responseObject == null) {
                        lastTime = System.currentTimeMillis();
                        setFlightRequestObj(CoreData.FLIGHT_SELECT_DATE - 1);
                        getFlightList(true);
                    } else {
                        Calendar cal_lastTime = Calendar.getInstance();
                        cal_lastTime.setTimeInMillis(lastTime);
                        Calendar cal_now = Calendar.getInstance();


                        // reload when the day of month has changed since the last load
                        if (cal_lastTime.get(Calendar.DATE) != cal_now.get(Calendar.DATE)) {
                            setFlightRequestObj(CoreData.FLIGHT_SELECT_DATE - 1);
                            getFlightList(true);
                        } else {
                            updateList();
                        }

                    }

                    // A load is due once a full update_rate has passed since lastTime; a reload
                    // with data already cached runs without the dialog.
                    if (mHandler != null) {
                        long curTime = System.currentTimeMillis();
                        if (curTime - lastTime >= CoreData.update_rate) {
                            getFlightList(responseObject != null ? false : true);
                            lastTime = curTime;
                        } else {
                            // Waits only the remaining part of the period: with an update rate of
                            // 60000 ms and a load 45000 ms ago, the delay is 15000 ms.
                            mHandler.postDelayed(mRunnableUpdateList, CoreData.update_rate - (curTime - lastTime));
                        }
                    }
                }
            };
            mHandler.postDelayed(mRunnableGetDataOrUpdateList, 32L);
        } else {
            mHandler.postDelayed(mRunnableGetDataOrUpdateList, 32L);
        }

        // Periodic reload: it always rebuilds the request for the selected date, shows the dialog,
        // refreshes the bookmarked list on the watch, then schedules itself again.
        if (mRunnableUpdateList == null) {
            mRunnableUpdateList = new Runnable() {
                @Override
                public void run() {

                    LogUtils.debug("Tom", "at findView of flight list");
                    setFlightRequestObj(CoreData.FLIGHT_SELECT_DATE - 1);
                    getFlightList(true);
                    WearHelper.getInstance(mContext).createLargeBookmarkedList();

                    mHandler.postDelayed(this, CoreData.update_rate);
                    lastTime = System.currentTimeMillis();
                }
            };
            mHandler.postDelayed(mRunnableUpdateList, CoreData.update_rate);
        } else {
            mHandler.postDelayed(mRunnableUpdateList, CoreData.update_rate);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the view only on the first call; later calls reuse rootView and only
        // detach it from its old parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_flight_list, container, false);

            // Bundle.getBoolean returns false when the key is absent, which gives a departure
            // list.
            isArrive = getArguments().getBoolean("isArrive");

            responseObject = null;

            findView(rootView);

            isInitFinish = true;
        } else {
            // avoid the error "The specified child already has a parent"
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }

        // Runs on both paths, so a returning view is redrawn from the cached reply or reloaded
        // after 32 ms.
        calToUpdateTime();

        return rootView;
    }

    /**
     * Must run before getFlightList, which sends whatever requestObj holds. Timed callers pass
     * FLIGHT_SELECT_DATE - 1, so a selected date of 1 gives offset 0.
     */
    public void setFlightRequestObj(int dayOffset) {
        String at = isArrive ? "arr" : "dep";
        String searchType = "true";

        requestObj = new FlightRequestObject(DateUtils.getFullDateAsAString_yyyymmdd(dayOffset),
                "", LocaleManger.getCurrentLanguage(mContext, 1), "", searchType, at);
    }

    /**
     * The adapter starts with no list; rows appear only after updateList has passed it one.
     */
    public void findView(View rootView) {
        flightListView = (RecyclerView) rootView.findViewById(R.id.lv_fragment_flight);
        sl_result = (NestedScrollView) rootView.findViewById(R.id.sl_result);
        noResultTextview = (CustomTextView) rootView.findViewById(R.id.tv_fragment_flight);
        flightListAdapter = new FlightListAdapter(mContext, null, isArrive, LocaleManger.getCurrentLanguage(mContext, 0), false, false, this);
        linearLayoutManager = new LinearLayoutManager(mContext);
        flightListView.setLayoutManager(linearLayoutManager);
        flightListView.setAdapter(flightListAdapter);
        // A tap loads details only when the adapter returns a record for that position; long
        // presses are ignored.
        recyclerItemClickListener = new RecyclerItemClickListener(mContext, flightListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FlightResponseObject.FlightInfo flightLeg = flightListAdapter.getItemFromList(position);
                if (flightLeg != null)
                    getFlightDetail(flightLeg);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });
        flightListView.addOnItemTouchListener(recyclerItemClickListener);
    }


    /**
     * Flattens the sections in order into one list, so positions match the ones
     * searchNearPositionById computes. Any exception, such as a null responseObject, is printed
     * and the views stay as they were.
     */
    public void updateList() {
        try {
            // An empty section list shows the no-result area but keeps whatever text the view
            // already has.
            if (responseObject.sectionList.size() == 0) {
                sl_result.setVisibility(View.VISIBLE);
                noResultTextview.setVisibility(View.VISIBLE);
                flightListView.setVisibility(View.GONE);
            } else {
                sl_result.setVisibility(View.GONE);
                noResultTextview.setVisibility(View.GONE);
                flightListView.setVisibility(View.VISIBLE);

                // Example: sections of 3 and 2 records give a list of 5, and positions 0 and 3 get
                // their section's scheduledDate as displayTime. This changes the records held by
                // responseObject itself.
                ArrayList<FlightResponseObject.FlightInfo> list = new ArrayList<>();

                for (int i = 0; i < responseObject.sectionList.size(); i++) {
                    String header = responseObject.sectionList.get(i).scheduledDate;
                    for (int j = 0; j < responseObject.sectionList.get(i).recordList.size(); j++) {
                        list.add(responseObject.sectionList.get(i).recordList.get(j));

                        // the first flight of each section carries the section's date
                        if (j == 0)
                            list.get(list.size() - 1).displayTime = header;

                    }
                }
                flightListAdapter.setList(list);
                flightListAdapter.updateList(list);

                // Only a selected date of 1 jumps to the nearest flight; other days start at the
                // top.
                if (CoreData.FLIGHT_SELECT_DATE == 1)
                    linearLayoutManager.scrollToPosition(nearFlightIndex);
                else
                    linearLayoutManager.scrollToPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike updateList, this also sets the no-result message text.
     */
    public void updateResultLayout(Boolean isNoResult) {
        if (isNoResult) {
            sl_result.setVisibility(View.VISIBLE);
            noResultTextview.setText(mContext.getString(R.string.no_flight_result));
            noResultTextview.setVisibility(View.VISIBLE);
            flightListView.setVisibility(View.GONE);
        } else {
            sl_result.setVisibility(View.GONE);
            noResultTextview.setVisibility(View.GONE);
            flightListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Adds up the section sizes before each section so a match gives a position in the flattened
     * list.
     */
    public void searchNearPositionById() {
        if (CoreData.FLIGHT_SELECT_DATE == 1) {
            int splitSize = 0;

            for (int i = 0; i < responseObject.sectionList.size(); i++) {
                for (int j = 0; j < responseObject.sectionList.get(i).recordList.size(); j++) {
                    if (responseObject.sectionList.get(i).recordList.get(j).recordId.equals(responseObject.nearindex)) {
                        // Example: with sections of 4 and 3 records and a match at j = 1 in the
                        // second section, the index is 4 + 1 = 5. The break ends only this
                        // section's scan.
                        nearFlightIndex = splitSize + j;
                        break;
                    }
                }

                splitSize += responseObject.sectionList.get(i).recordList.size();
            }
        }
        // Redraws for every date; when no record matches, the earlier index is kept.
        updateList();
    }

    /**
     * Sends requestObj; pass true to show the loading dialog. A successful reply does not close it
     * here; the rxKey_closeFlightListDataDialog bus event does that later.
     */
    public void getFlightList(Boolean isShowLoading) {
        // Set before the request, so the timestamp posted on success is the request's start time,
        // and the timed runnables measure their period from here.
        lastTime = System.currentTimeMillis();

        if (isShowLoading)
            try {
                ((MainActivity) mContext).showLoadingDialog();
            } catch (Exception e) {
            }

        // update date picker ui
        Bundle bundle = new Bundle();
        // The date picker is told to refresh even when the request is skipped just below.
        bundle.putString("key", "rxKey_refreshDatePickerUI");
        MainBus.getInstance().post(bundle);


        if (mContext == null || ((MainActivity) mContext).isFinishing())
            return;

        if (mContext instanceof MainActivity) {
            // Created lazily and kept on the activity; getFlightDetail uses the same field and
            // does not create it.
            if (((MainActivity) mContext).apiInterface == null)
                ((MainActivity) mContext).apiInterface = ApiClient.getClient().create(ApiInterface.class);

            // The server reads one form-style "params" field holding the encrypted request, sent
            // as text/plain.
            String tmpParam = "params=" + EncryptionUtils.encryptFlight(requestObj);

            RequestBody params = RequestBody.create(MediaType.parse("text/plain"), tmpParam);

            String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/searchFlightInfoSection";

            ((MainActivity) mContext).apiInterface.GET_FLIGHT_LIST(url, params).enqueue(new Callback<FlightResponseObject>() {
                @Override
                public void onResponse(Call<FlightResponseObject> call, Response<FlightResponseObject> response) {

                    // A null body closes the loading dialog; nothing here closes it on success.
                    if ((response.body()) == null) {
                        if (isShowLoading)
                            try {
                                ((MainActivity) mContext).closeLoadingDialog();
                            } catch (Exception e) {
                            }
                        return;
                    }

                    if (response.body() != null) {
                        // A new reply replaces the cached one before the nearest index is searched
                        // and the list is redrawn.
                        responseObject = response.body();
                        searchNearPositionById();

                        Bundle bundle_updateTime = new Bundle();
                        bundle_updateTime.putString("key", "rxKey_updateLastUpdateTime");
                        bundle_updateTime.putLong("value", lastTime);
                        MainBus.getInstance().post(bundle_updateTime);
                    }
                }

                @Override
                public void onFailure(Call<FlightResponseObject> call, Throwable t) {
                    // A failure on a silent timed reload shows nothing; the old list stays.
                    if (isShowLoading)
                        try {
                            ((MainActivity) mContext).closeLoadingDialog();
                            ((MainActivity) mContext).showOneBtnDialog(
                                    mContext.getString(R.string.msg_network_config),
                                    mContext.getString(R.string.confrim));
                        } catch (Exception e) {
                        }
                }
            });
        }
    }

    /**
     * Shows the loading dialog, sends the encrypted detail request for this record, and opens the
     * detail fragment on success.
     */
    public void getFlightDetail(FlightResponseObject.FlightInfo flightInfo) {
        if (flightInfo == null || mContext == null)
            return;

        FlightDetailRequestObject requestDetailObj = new FlightDetailRequestObject(flightInfo.flight,
                LocaleManger.getCurrentLanguage(mContext, 1), flightInfo.recordId);

        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
        }
        String tmpParam = "params=" + EncryptionUtils.encryptFlightDetail(requestDetailObj);

        RequestBody params = RequestBody.create(MediaType.parse("text/plain"), tmpParam);

        LogUtils.debug("FlightListFrag", tmpParam);

        String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetail";

        ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(url, params).enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {

                try {
                    ((MainActivity) mContext).closeLoadingDialog();

                    // This local hides the responseObject field, so the cached flight list is not
                    // replaced by the detail reply.
                    FlightDetailResponseObject responseObject = response.body();
                    // Only resultCode "100" opens the detail page; other codes show the server
                    // message. A null body shows the network message after the dialog has closed.
                    if (responseObject == null) {
                        ((MainActivity) mContext).showOneBtnDialog(
                                mContext.getString(R.string.msg_network_config),
                                mContext.getString(R.string.confrim));
                        return;
                    }
                    // Any exception in this block, such as a null result or data, is swallowed
                    // after the dialog has already closed.
                    if (responseObject.result.resultCode.equals("100")) {
                        toFlightDeatilFragment(response.body());
                    } else {
                        ((MainActivity) mContext).showOneBtnDialog(
                                responseObject.data.serverMsg,
                                mContext.getString(R.string.confrim));
                    }
                } catch (Exception e) {
                }

                if (response.body() == null)
                    return;
            }


            @Override
            public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showOneBtnDialog(
                            mContext.getString(R.string.msg_network_config),
                            mContext.getString(R.string.confrim));
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Stores in the shared static LATEST_INDEX the keyword-search index that matches this list's
     * direction before opening the search.
     */
    public void toFlightKeywordSearchFragment() {
        FlightKeywordSearchFragment fragment;
        fragment = new FlightKeywordSearchFragment();

        Bundle bundle = new Bundle();
        FlightKeywordSearchFragment.LATEST_INDEX = !isArrive ? FlightKeywordSearchFragment.DEP_INDEX : FlightKeywordSearchFragment.ARR_INDEX;
        bundle.putBoolean("isArrive", isArrive);
        fragment.setArguments(bundle);

        if (mContext != null)
            MainActivity.class.cast(this.mContext).addFragment(fragment);
    }

    public void toFlightDeatilFragment(FlightDetailResponseObject responseObject) {
        FlightDetailFragment frag = new FlightDetailFragment();
        FlightKeywordSearchFragment.LATEST_INDEX = !isArrive ? FlightKeywordSearchFragment.DEP_INDEX : FlightKeywordSearchFragment.ARR_INDEX;
        Bundle bundle = new Bundle();

        Gson gson = new Gson();
        // The reply is passed as a JSON string under this key, and the detail fragment must read
        // the same key.
        bundle.putString("FlightDetailResponseObject", gson.toJson(responseObject));
        bundle.putBoolean("isArrive", isArrive);
        frag.setArguments(bundle);

        if (isArrive) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_FLIGHT_DETAIL);
        } else {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_FLIGHT_DETAIL);
        }

        if (mContext != null)
            MainActivity.class.cast(this.mContext).addFragment(frag);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            setTopToolBar();
        }
    }

    /**
     * Stopping cancels the three runnables and empties the adapter; the cached responseObject is
     * kept, so a later onCreateView redraws from it.
     */
    @Override
    public void onStop() {
        super.onStop();

        CoreData.FLIGHT_HISTORY_SEARCH_WORD = CoreData.FLIGHT_SEARCH_WORD_HISTORY;

        if (mHandler != null) {
            if (mRunnableCloseDialog != null)
                mHandler.removeCallbacks(mRunnableCloseDialog);
            if (mRunnableGetDataOrUpdateList != null)
                mHandler.removeCallbacks(mRunnableGetDataOrUpdateList);
            if (mRunnableUpdateList != null)
                mHandler.removeCallbacks(mRunnableUpdateList);
        }
        // clear the list while the fragment is stopped
        if (flightListAdapter != null) {
            // A fresh empty list is passed to both adapter methods, matching the way updateList
            // hands over its list.
            ArrayList<FlightResponseObject.FlightInfo> list = new ArrayList<>();
            flightListAdapter.setList(list);
            flightListAdapter.updateList(list);
        }
    }

    private Runnable mRunnableCloseDialog;
    /**
     * Receives every Bundle posted on MainBus on the main thread, including this fragment's own
     * rxKey_refreshDatePickerUI posts, which match no branch here and are ignored.
     */
    private Observer<Object> refreshFlightData = new Observer<Object>() {
        @Override
        public void onSubscribe(Disposable d) {
            mDisposable = d;
        }

        @Override
        public void onNext(Object o) {
            // The cast assumes every bus event is a Bundle; a null one is skipped.
            Bundle bundle = (Bundle) o;
            if (bundle != null) {
                String tmpKey = bundle.getString("key");

                if (!TextUtils.isEmpty(tmpKey) && tmpKey.equals("rxKey_refreshFlightListData")) {

                    int selectedDate = bundle.getInt("value");

                    // Here the value is used as the day offset as it stands, not minus one.
                    // Clearing the cache makes the next timed pass fetch with the dialog instead
                    // of redrawing old data.
                    setFlightRequestObj(selectedDate);
                    responseObject = null;
                    getFlightList(true);
                } else if (!TextUtils.isEmpty(tmpKey) && tmpKey.equals("rxKey_refreshFlightList")) {
                    // Restarts or stops the timed cycle according to the current visibility.
                    calToUpdateTime();
                } else if (!TextUtils.isEmpty(tmpKey) && tmpKey.equals("rxKey_updateFlightList")) {
                    setFlightRequestObj(CoreData.FLIGHT_SELECT_DATE - 1);
                    getFlightList(true);
                } else if (!StringUtils.isBlank(tmpKey) && tmpKey.equals("rxKey_closeFlightListDataDialog")) {
                    // Closes the dialog 500 ms after the event; the runnable is created once and
                    // reused, and onStop cancels it.
                    if (mRunnableCloseDialog == null) {
                        mRunnableCloseDialog = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ((MainActivity) mContext).closeLoadingDialog();
                                } catch (Exception e) {

                                }
                            }
                        };
                        mHandler.postDelayed(mRunnableCloseDialog, 500L);
                    } else {
                        mHandler.postDelayed(mRunnableCloseDialog, 500L);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Ends the bus subscription made in onCreate, using the Disposable saved in onSubscribe.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDisposable != null)
            mDisposable.dispose();
    }


    @Override
    protected int setShowBottomBarIndex() {
        return 1;
    }
}
