/*
 * Shows one day's arrival or departure flights on the home screen, fetched from a REST endpoint,
 * with bookmarked flights grouped into one block. initView builds the RecyclerView and adapter,
 * loads the bookmarks from FlightBookmarkDB and sends the list request. A successful response goes
 * through searchNearPositionById, which merges the sections and bookmarks into mDatas and picks a
 * scroll target, and then through updateList, which hands mDatas to the adapter. A
 * FlightRecordTimeUpdateHandler message is re-queued after each successful response and on resume,
 * and is removed on stop. Tapping a row fetches that flight's detail and opens
 * FlightDetailFragment; returning from it forces a reload in onResume.
 */
package com.dordetia.myflight.Home;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.FlightSearch.FlightDetailFragment;
import com.dordetia.myflight.FlightSearch.FlightRecordTimeUpdateHandler;
import com.dordetia.myflight.FlightSearch.adapter.FlightListSearchAdapter;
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

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects the "isArr" and "dateIdx" arguments written by newInstance, because onCreate reads them
 * from getArguments() without a null check.
 */
public class HomeFlightListFragment extends _NewAbstractFragment {

    private RecyclerView  flightListView;
    private NestedScrollView sl_result;
    private IconFontTextView noResultTextview;
    private LinearLayoutManager lm;
    /**
     * Display list rebuilt from scratch by searchNearPositionById on each response and passed to
     * the adapter's setList in updateList.
     */
    private ArrayList<FlightResponseObject.FlightInfo> mDatas = new ArrayList<>(); //data
    /**
     * Last non-null response body. It is null before the first load and after hideFlightListView,
     * and hadData, filterList and setUserVisibleHint use that to decide whether a fresh load is
     * needed.
     */
    private FlightResponseObject data = null;
    private FlightListSearchAdapter mAdapter;
    /**
     * Day index. setFlightRequestObj passes curDate - 1 to DateUtils, so the default of 1 read in
     * onCreate reaches DateUtils as 0.
     */
    private int curDate;
    public boolean isArrive;

    /**
     * Public flag asking for a reload the next time this page becomes visible; setUserVisibleHint
     * clears it once the reload has been issued.
     */
    public boolean isNeedUploadData = false;
    /**
     * Set true only at the end of initView, so setUserVisibleHint does not start a load before the
     * views, adapter and handler exist.
     */
    private boolean isFinish = false; // 页面第一次加载
    /**
     * Set by toFlightDeatilFragment after the detail page is added, and consumed by onResume to
     * force one reload.
     */
    private boolean isEnjoyDetail = false; // 是否由航班详情返回此页
    /**
     * Bookmarks as request objects, replaced by getFlightBookmarkList. searchNearPositionById
     * compares each record's recordId against these entries to mark tracked flights.
     */
    List<FlightDetailRequestObject> flightDetailRequestList = new ArrayList<>();

    /**
     * Schedules the periodic refresh of the flight list.
     */
    private FlightRecordTimeUpdateHandler mHandler;
    /**
     * Bus subscription captured in onSubscribe and disposed in onDestroy.
     */
    private Disposable mDisposable;

    private RecyclerItemClickListener recyclerItemClickListener;

    @Override
    public void onResume() {
        super.onResume();
        if (isEnjoyDetail) {
            isEnjoyDetail = false;
            forceUpdateFlightList();
        }
        // Removing every pending message first keeps at most one delayed refresh queued, even when
        // onResume runs repeatedly.
        mHandler.removeCallbacksAndMessages(null);
        //Schedule the next periodic refresh
        Message msgArr = Message.obtain();
        msgArr.what = FlightRecordTimeUpdateHandler.UPDATE_DELAY_TASK_FOR_HOME;
        // The handler receives the arrival flag as msg.obj, the same value getFlightList puts
        // there.
        msgArr.obj = isArrive;
        // The delay is CoreData.update_rate milliseconds, as Handler.sendMessageDelayed uses
        // milliseconds.
        mHandler.sendMessageDelayed(msgArr, CoreData.update_rate);
    }

    /**
     * Scroll target computed by searchNearPositionById, used once by updateList and then reset to
     * 0.
     */
    private int nearFlightIndex = 0;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        //this is to control if fragment is visible, and setup the data if it's null.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // No data or no adapter yet: load only if initView has finished, and clear the reload
            // flag only when a load was actually issued. With data present, reload only when
            // isNeedUploadData was set.
            if (data == null || mAdapter == null) {

                if (isFinish) {
                    forceUpdateFlightList();
                    isNeedUploadData = false;
                }
            } else if (isNeedUploadData) {
                isNeedUploadData = false;
                forceUpdateFlightList();
            }
        }
    }


    /**
     * Stores the direction and day index under "isArr" and "dateIdx", the keys onCreate reads
     * back.
     */
    public static HomeFlightListFragment newInstance(boolean isArr, int date) {

        Bundle args = new Bundle();
        HomeFlightListFragment fragment = new HomeFlightListFragment();
        args.putBoolean("isArr", isArr);
        args.putInt("dateIdx", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flight_list_home, container, false);
    }

    /**
     * Triggers a reload. forceUpdateFlightList does nothing while the fragment is not added, so
     * curDate is stored but only fetched by a later reload.
     */
    public void setCurDate(int date) {
        this.curDate = date;
        forceUpdateFlightList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isArrive = getArguments().getBoolean("isArr", false);
        curDate = getArguments().getInt("dateIdx", 1);
        // Also writes the shared CoreData.FLIGHT_SELECT_DATE, so the most recently created
        // instance decides its value.
        CoreData.FLIGHT_SELECT_DATE = getArguments().getInt("dateIdx", 1);
    }

    @Override
    protected void initView(View rootView) {
        flightListView = (RecyclerView) rootView.findViewById(R.id.lv_fragment_flight);
        sl_result = (NestedScrollView)rootView.findViewById(R.id.sl_result);
        noResultTextview = (IconFontTextView) rootView.findViewById(R.id.tv_fragment_flight);
        mAdapter = new FlightListSearchAdapter(mContext, isArrive, LocaleManger.getCurrentLanguage(mContext, 0), false,null);
        lm = new LinearLayoutManager(mContext);
        flightListView.setLayoutManager(lm);
        flightListView.setAdapter(mAdapter);
        // Maps a tap position to the adapter's item; a null item, such as a position outside the
        // list, is ignored.
        recyclerItemClickListener = new RecyclerItemClickListener(mContext, flightListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FlightResponseObject.FlightInfo item = mAdapter.getItemFromList(position);
                if (item != null) {
                    getFlightDetail(item.isTrack, item);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
                //do nothing
            }
        });
        flightListView.addOnItemTouchListener(recyclerItemClickListener);
        // The handler is created here, so onResume, onStop and getFlightList depend on initView
        // having run first.
        mHandler = new FlightRecordTimeUpdateHandler(this);
        // requestParams must be built before getFlightList, which receives it as an argument.
        setFlightRequestObj();

        // Bookmarks are read synchronously before the asynchronous list request, so the response
        // can be split into tracked and untracked flights.
        getFlightBookmarkList();
        getFlightList(true, requestParams, isArrive);

        //RX bus to refresh the data
        MainBus.getInstance().getBusObservable().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(classicViewScribe);

        // From here on setUserVisibleHint may start loads itself.
        isFinish = true;
    }

    /**
     * Bus events are cast to Bundle and read for a "key" string. Only
     * "rxKey_refreshClassicViewData" is handled, and it only reloads bookmarks, so the rows are
     * regrouped on the next list response. onError and onComplete do nothing.
     */
    private Observer<Object> classicViewScribe = new Observer<Object>() {

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onSubscribe(Disposable d) {
            mDisposable = d;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onNext(Object event) {
            //reload the bookmark list, if it received the message.
            Bundle bundle = (Bundle) event;
            if (bundle != null){
                String signal = bundle.getString("key");
                if (!TextUtils.isEmpty(signal)){
                    if (signal.equals("rxKey_refreshClassicViewData")){
                        getFlightBookmarkList();
                    }
                }
            }
        }
    };

    /**
     * Public request built by setFlightRequestObj and rebuilt before every forced reload.
     */
    public FlightRequestObject requestParams;
    public void destroyList(){
        mAdapter.destroyList();
    }

    /**
     * Encodes the direction as "arr" or "dep" and the day as a yyyymmdd string from DateUtils for
     * curDate - 1. For example, curDate 2 passes 1 to DateUtils. The other string arguments are
     * passed as fixed values.
     */
    public void setFlightRequestObj() {
        String isArr = "";
        if (isArrive) {
            isArr = "arr";
        } else {
            isArr = "dep";
        }
        requestParams = new FlightRequestObject(
                DateUtils.getFullDateAsAString_yyyymmdd(curDate - 1),
                "",
                LocaleManger.getCurrentLanguage(mContext, 1),
                "",
                "true",
                isArr);
    }


    /**
     * myFLight
     * @return if data is not null, means it already has flight list data.
     */
    public boolean hadData() {
        // Only this instance's last successful response counts; an error or empty result resets
        // data to null.
        return data != null;
    }

    /**
     * myFLight, force update the flight list with REST api call
     */
    public void forceUpdateFlightList() {
        // Both guards skip the reload when there is no context or the fragment is not attached,
        // because the request and UI steps need the activity.
        if (mContext != null) {
            if (isAdded()) {
                setFlightRequestObj();
                getFlightBookmarkList();
                getFlightList(true, requestParams, isArrive);
            }
        }
    }

    /**
     * myFlight function to get flight list
     * @param isLoadingDialog whether to show the loading dialog
     * @param flightRequest the flight list request
     * @param isArr whether arrivals are requested
     */
    public void getFlightList(final boolean isLoadingDialog, final FlightRequestObject flightRequest, final boolean isArr) {
        // The loading dialog is shown before the request and closed by updateList,
        // searchNearPositionById or the error paths. The try block absorbs a context that cannot
        // be cast to MainActivity.
        if (isLoadingDialog) {
            try {
                ((MainActivity) mContext).showLoadingDialog();
            } catch (Exception e) {

            }
        }
        if (mContext != null) {
            if (!((MainActivity) mContext).isFinishing()) {
                if (mContext instanceof MainActivity) {
                    // The Retrofit interface is created lazily and cached on the activity.
                    // getFlightDetail uses this cached instance without creating it, so a list
                    // request must have run first.
                    if (((MainActivity) mContext).apiInterface == null) {

                        ((MainActivity) mContext).apiInterface = ApiClient.getClient().create(ApiInterface.class);
                    }

                    //gen paras
                    String params = "params=" + EncryptionUtils.encryptFlight(flightRequest);
                    // The body is the literal "params=" followed by the encrypted request object,
                    // sent as text/plain.
                    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);
                    String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/searchFlightInfoSection";

                    //Retrofit call
                    Call<FlightResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_LIST(url, body);
                    // Retrofit delivers these callbacks on the Android main thread, so they may
                    // update views directly once the fragment is confirmed to be still attached.
                    call.enqueue(new Callback<FlightResponseObject>() {
                        @Override
                        public void onResponse(Call<FlightResponseObject> call, Response<FlightResponseObject> response) {
                            if (response.body() != null) {
                                // A response that arrives after the fragment has left its activity
                                // is dropped, so no views or dialogs are touched.
                                if (notFinish() && isAdded()) {
                                    //Schedule the next periodic refresh
                                    mHandler.removeCallbacksAndMessages(null);
                                    Message msgArr = Message.obtain();
                                    msgArr.what = FlightRecordTimeUpdateHandler.UPDATE_DELAY_TASK_FOR_HOME;
                                    msgArr.obj = isArr;
                                    mHandler.sendMessageDelayed(msgArr, CoreData.update_rate);

                                    if (response.body() != null) {
                                        data = response.body();
                                        // searchNearPositionById rebuilds mDatas and then calls
                                        // updateList, which closes the loading dialog.
                                        searchNearPositionById();
                                    } else {
                                        hideFlightListView();
                                        ((MainActivity) mContext).showOneBtnDialog(getContext().getString(R.string.msg_network_config),
                                                getContext().getString(R.string.confrim));
                                        try { //use try to remove loading dialog
                                            ((MainActivity) getActivity()).closeLoadingDialog();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else if (notFinish() && isAdded()) {
                                hideFlightListView();
                                ((MainActivity) mContext).showOneBtnDialog(getContext().getString(R.string.msg_network_config),
                                        getContext().getString(R.string.confrim));
                                try { //use try to remove loading dialog
                                    ((MainActivity) getActivity()).closeLoadingDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<FlightResponseObject> call, Throwable t) {
                            hideFlightListView();

                            if (notFinish() && isAdded()) {
                                ((MainActivity) mContext).showOneBtnDialog(getContext().getString(R.string.msg_network_config),
                                        getContext().getString(R.string.confrim));
                                // The dialog is closed only if this call opened it.
                                if (isLoadingDialog) {
                                    try {
                                        ((MainActivity) mContext).closeLoadingDialog();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Cancels the pending refresh so no request starts while the fragment is stopped; onResume
        // schedules a new one.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);//取消所有的Callback和Message
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Empties the adapter, then releases its list, clears the handler and ends the bus
        // subscription before the base class tears down.
        if(mAdapter!= null){
            mAdapter.setList(new ArrayList<FlightResponseObject.FlightInfo>());
            destroyList();
        }
        if(mHandler != null){
            mHandler.clear();
        }
        if (mDisposable != null){
            mDisposable.dispose();
        }

        super.onDestroy();
    }


    /**
     * click to get one flight information. Call REST "getFlightDetail".
     * @param isTrack whether the flight is bookmarked.
     * @param item is flight (FlightInfo)
     */
    public void getFlightDetail(final boolean isTrack, final FlightResponseObject.FlightInfo item) {
        // A null item or missing context ends the call before the loading dialog is shown.
        if (item == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        // The detail request carries the flight number, the current language and the row's
        // recordId.
        FlightDetailRequestObject flightDetailRequestObj =
                new FlightDetailRequestObject(item.flight,
                        LocaleManger.getCurrentLanguage(mContext, 1),
                        item.recordId);
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {

        }

        //gen paras.
        String params = "params=" + EncryptionUtils.encryptFlightDetail(flightDetailRequestObj);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);

        LogUtils.debug("FlightListFrag", params);

        String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetail";

        // Depends on apiInterface already having been created by getFlightList.
        Call<FlightDetailResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(url, body);
        call.enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                // All result handling sits inside the try, so any exception here, such as a
                // non-"100" result with null data, is swallowed after the dialog step.
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                    FlightDetailResponseObject flightDetailResponseObject = response.body();
                    // A resultCode of "100" opens the detail page; any other code shows the
                    // server's message. A null body or result shows the network message.
                    if (flightDetailResponseObject == null || flightDetailResponseObject.result == null) {
                        ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                    } else if (flightDetailResponseObject.result.resultCode.equals("100")) {
                        toFlightDeatilFragment(isTrack, response.body());
                    } else {
                        ((MainActivity) mContext).showOneBtnDialog(flightDetailResponseObject.data.serverMsg, mContext.getString(R.string.confrim));
                    }
                } catch (Exception e) {
                }
                if (response.body() == null) {
                    return;
                }
            }

            @Override
            public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                } catch (Exception e) {

                }
            }
        });


    }

    /**
     * to FlightDetailFragment
     * @param isTrack is bookmark clicked
     * @param data    REST return
     */
    public void toFlightDeatilFragment(boolean isTrack, FlightDetailResponseObject data) {
        // The response travels to the detail page as a JSON string under
        // "FlightDetailResponseObject", together with the direction flag.
        FlightDetailFragment ff = new FlightDetailFragment();
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        bundle.putString("FlightDetailResponseObject", gson.toJson(data));
        bundle.putBoolean("isArrive", isArrive);
        ff.setArguments(bundle);
        if (isArrive) {
            // Logs a separate analytics event for arrival and for departure details.
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_FLIGHT_DETAIL);
        } else {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_FLIGHT_DETAIL);
        }
        if (!isTrack) {
            // For an untracked flight, the record id is saved so the next searchNearPositionById
            // scrolls back to it; for a tracked flight the saved id is cleared.
            CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC = data.data.scheduledInfo.recordId;
        } else {
            CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC = "";
        }
        if (mContext != null) {
            ((MainActivity) mContext).addFragment(ff);
            // Only after the page is added is a reload queued for the next onResume.
            isEnjoyDetail = true;
        }
    }


    /**
     * This String variant also swaps the list's visibility; the SpannableString variant below
     * leaves the list's visibility unchanged.
     */
    public void showOrHideNoResultText(boolean isShow, String message) {
        if (isShow) {
            sl_result.setVisibility(View.VISIBLE);
            noResultTextview.setText(message);
            noResultTextview.setVisibility(View.VISIBLE);
            flightListView.setVisibility(View.GONE);
        } else {
            sl_result.setVisibility(View.GONE);
            noResultTextview.setVisibility(View.GONE);
            flightListView.setVisibility(View.VISIBLE);
        }
    }

    public void showOrHideNoResultText(boolean isShow, SpannableString message) {
        if (isShow) {
            sl_result.setVisibility(View.VISIBLE);
            noResultTextview.setText(message);
            noResultTextview.setVisibility(View.VISIBLE);
        } else {
            sl_result.setVisibility(View.GONE);
            noResultTextview.setVisibility(View.GONE);
        }
    }


    /**
     * myFlight. Filter the list by the keyword input by user.
     */
    public void filterList(String keyword) {
        if (data == null) {
            forceUpdateFlightList();
        } else {
            if (mAdapter != null) {
                mAdapter.getFilter().filter(keyword);
            }
        }
    }

    /**
     * Replaces the list with the network-problem text and resets data to null, so hadData returns
     * false and the next visible or filter call reloads.
     */
    private void hideFlightListView() {
        sl_result.setVisibility(View.VISIBLE);
        noResultTextview.setVisibility(View.VISIBLE);
        noResultTextview.setText(mContext.getResources().getString(R.string.msg_network_problem_flight));
        data = null;
        flightListView.setVisibility(View.GONE);
    }

    /**
     * This is using data and call flight list adapter to update view,
     * then scrolls the list to the nearest flight.
     */
    public void updateList() {
        // A null or empty section list shows the problem text. A non-empty one shows mDatas and
        // scrolls to nearFlightIndex. Any exception, such as null data, is printed and ignored.
        try {
            if (data.sectionList == null || (data.sectionList != null && data.sectionList.size() == 0)) {
                hideFlightListView();
                try { //use try to remove loading dialog
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (data.sectionList != null && data.sectionList.size() > 0) {
                sl_result.setVisibility(View.GONE);
                noResultTextview.setVisibility(View.GONE);
                flightListView.setVisibility(View.VISIBLE);
                mAdapter.setList(mDatas);  //加载航班信息
                mAdapter.notifyDataSetChanged();  //刷新
                try { //use try to remove loading dialog
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The index is reset right after scrolling, so a later update without a new target
                // starts at the top.
                lm.scrollToPosition(nearFlightIndex);
                nearFlightIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ArrayList<FlightResponseObject.FlightInfo> topTrackList;
    /**
     * The scroll target is a record id saved by the detail page, if one is pending; otherwise it
     * is the server's nearindex. Bookmarked records are taken out of their sections and inserted
     * together at that target, so they appear first where the list scrolls to.
     */
    public void searchNearPositionById() {
        if (data != null) {
            String nearId = "";
            if (StringUtils.isBlank(CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC)) {
                nearId = data.nearindex;
            } else {
                nearId = CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC;
            }
            if (data.sectionList != null && data.sectionList.size() > 0) {
                mDatas.clear();
                // The list can be null here if nothing has loaded bookmarks yet, and an empty list
                // leaves every record untracked.
                if(flightDetailRequestList==null)
                    flightDetailRequestList = new ArrayList<>();
                topTrackList = new ArrayList<>();
                for (FlightResponseObject.SectionList sectionList : data.sectionList) {
                    String date = sectionList.scheduledDate;
                    // The first untracked record added in each section gets the section's
                    // scheduledDate as its displayTime. For example, sections A[r1, r2 bookmarked,
                    // r3] and B[r4, r5] give mDatas [r1, r3, r4, r5], with r1 and r4 holding the
                    // dates.
                    int sectionStart = mDatas.size();
                    for (int i = 0; i < sectionList.recordList.size(); i++) {
                        boolean isTrack = false;
                        for(FlightDetailRequestObject bookmarkFlight : flightDetailRequestList){
                            if(sectionList.recordList.get(i).recordId.equals( bookmarkFlight.recordId )){
                                isTrack = true;
                                break;
                            }
                        }
                        if(isTrack){
                            // Only tracked records have isTrack set here; untracked records keep
                            // the value they were parsed with.
                            sectionList.recordList.get(i).isTrack = isTrack;
                            topTrackList.add(sectionList.recordList.get(i));
                        } else {
                            mDatas.add(sectionList.recordList.get(i));
                        }
                        // The first untracked record of each section carries the section's
                        // scheduledDate in displayTime.
                        if (!isTrack && mDatas.size() == sectionStart + 1) {
                            //get your record return date to set date.
                            mDatas.get(mDatas.size() - 1).displayTime = date;
                        }
                    }
                }

                if (mDatas.size() > 0) {
                    for (int i = 0; i < mDatas.size(); i++) {
                        // The first matching recordId wins. With no match the index keeps its
                        // previous value, which is normally 0 after updateList.
                        if (mDatas.get(i).recordId.equals(nearId)) {
                            nearFlightIndex = i;
                            break;
                        }
                    }
                }
                if(topTrackList.size() > 0){
                    // Continuing the example with target r4 at index 2: inserting [r2] gives [r1,
                    // r3, r2, r4, r5], and the scroll to index 2 shows r2 first.
                    mDatas.addAll(nearFlightIndex,topTrackList);
                }
                if (!StringUtils.isBlank(CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC)) {
                    // The saved detail id is used for one rebuild only, and later refreshes fall
                    // back to nearindex.
                    CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC = "";
                }
            } else {
                hideFlightListView();
                try { //use try to remove loading dialog
                    ((MainActivity) getActivity()).closeLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            updateList(); //call update when everything is done
        }
    }

    /**
     * get bookMark list and added to FlightDetailRequestObject
     */
    private void getFlightBookmarkList(){
        // Each stored entry must have the keys "flightNum", "ID", "time" and "date". An entry that
        // lacks one throws JSONException and is skipped, and the others are still added.
        JSONArray flightBookmarkList = FlightBookmarkDB.getBookmarkList( mContext );
        // Replaces the previous list, so bookmarks removed since the last read no longer match.
        flightDetailRequestList = new ArrayList<>();
        if(flightBookmarkList.length()>0){
            for (int i=0;i<flightBookmarkList.length();i++){
                try {
                    flightDetailRequestList.add(new FlightDetailRequestObject(
                            flightBookmarkList.getJSONObject(i).getString("flightNum"),
                            LocaleManger.getCurrentLanguage(mContext, 1),
                            flightBookmarkList.getJSONObject(i).getString("ID"),
                            flightBookmarkList.getJSONObject(i).getString("time"),
                            flightBookmarkList.getJSONObject(i).getString("date")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts a Bundle with key "rxKey_classicChangeDate" on the shared bus. This fragment's own
     * observer only handles the refresh key, so it ignores this event.
     */
    public void classicChangeDate(){
        //notify subscribers that the date has changed.
        Bundle bundle = new Bundle();
        bundle.putString("key","rxKey_classicChangeDate");
        MainBus.getInstance().post(bundle);
    }

    @Override
    protected int setTopToolBar() {
        // The top toolbar is hidden while this page is shown.
        return CoreData.TOPBAR_HIDE;
    }

    @Override
    protected int setShowBottomBarIndex() {
        // Bottom bar index 1 is highlighted for this page.
        return 1;
    }
}
