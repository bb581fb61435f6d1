/*
 * Shows a list of arrival or departure flights fetched from the server, refreshes it on a timer
 * while the fragment is visible, filters it by keyword and opens a detail page on tap.
 * getFlightList posts an encrypted request and stores the reply in data, then
 * searchNearPositionById finds the scroll target and updateList flattens the sections into the
 * adapter. SearchHandler re-arms DELAY_GET_DATA_TASK every CoreData.update_rate, rebuilding
 * requestObj before each scheduled fetch; lastTime is shared between that loop and
 * getDataOrUpdateList to space fetches. Visibility callbacks do nothing until onCreateView has
 * found the views and created the handler, which isInitFinish marks.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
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
import com.dordetia.myflight.Wear.WearHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlightListSearchFragment extends _AbstractFragment {

    /** 无结果时显示的布局 */
    NestedScrollView sl_result;
    /** 航班列表view */
    RecyclerView flightListView;
    /** 航班Adapter */
    FlightListSearchAdapter flightListSearchAdapter;
    /**
     * Sends taps on list rows to getFlightDetail; long presses are ignored.
     */
    RecyclerItemClickListener recyclerItemClickListener;
    /** 查询结果为空 */
    IconFontTextView noResultTextview;
    /** 航班列表的layoutManager */
    LinearLayoutManager linearLayoutManager;
    /** 根View */
    View rootView;

    /** 此Fragment是否初始化全部完成 (初始化全部完成后才能响应到Visible的改变) */
    boolean isInitFinish;

    /**
     * Cached in onCreate and cast to MainActivity wherever dialogs or the shared API interface are
     * needed.
     */
    Context mContext;
    /**
     * Position in the flattened list of the record whose id equals data.nearindex; it keeps its
     * previous value when no record matches.
     */
    int nearFlightIndex = 0;

    /** 上次刷新时间 (用于判断是否需要重新拿数据, 作数据刷新间隔) */
    private long lastTime;
    /** 使用Handler处理倒计时 (顺便避免内存泄露) */
    private SearchHandler mHandler;
    /** 航班List到港状态 */
    Boolean isArrive;
    /** 延时刷新数据的消息类型 */
    private final int DELAY_GET_DATA_TASK = 2;
    /** 初始调用参数 */
    FlightRequestObject requestObj;
    /** 航班数据结果 */
    public FlightResponseObject data = null;

    @Override
    protected int setTopToolBar() {
        // Selects the keyword-search toolbar for this page.
        return CoreData.TOPBAR_FLIGHT_KEYWORD_SEARCH;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained, so configuration changes recreate it with data back to
        // null.
        setRetainInstance(false);
        mContext = getActivity();
    }

    /**
     * Fragment 显示隐藏变动触发回调
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            // Exceptions are swallowed because the hint can change before the view exists;
            // calToUpdateTime also returns early until init is finished.
            super.setUserVisibleHint(isVisibleToUser);
            calToUpdateTime();
        }
        catch (Exception ex) {
            /** ignore */
        }
    }

    /**
     * 当此Fragment可见时记录刷新时间
     */
    public void calToUpdateTime() {
        if (!isInitFinish) {    // 初始化未完成不可调用
            return;
        }

        // Visible: fetch now or schedule the next fetch. Invisible: drop every pending message so
        // no polling runs in the background.
        if (getUserVisibleHint()) {
            getDataOrUpdateList();
        }
        // Invisible
        else {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * 记录刷新时间, 到时间更新数据
     */
    private void getDataOrUpdateList() {
        if (mHandler != null) {
            // Both branches arm the refresh, so a pending one is dropped first to keep one loop.
            mHandler.removeMessages(DELAY_GET_DATA_TASK);
            // Example: with update_rate 60000 and the last fetch 20000 ms ago, no fetch is made
            // and the next one is scheduled in 40000 ms; at 60000 ms or more it fetches at once.
            long now = System.currentTimeMillis();
            // 超过刷新频率则重新获取数据
            if ((now - lastTime) >= CoreData.update_rate) {
                // The loading dialog is shown only for the first load, while data is still null.
                getFlightList(data == null);
                lastTime = now;
                mHandler.sendEmptyMessageDelayed(DELAY_GET_DATA_TASK, CoreData.update_rate);
            }
            // 低于刷新频率则等待剩余时间后再刷新
            else {
                mHandler.sendEmptyMessageDelayed(DELAY_GET_DATA_TASK,
                        CoreData.update_rate - (now - lastTime));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated; it is detached from its old
        // parent so it can be returned again, as Android rejects adding a view that still has a
        // parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_flight_list, container, false);
            // Arguments must be set; getBoolean yields false when the key is absent, which selects
            // departures.
            isArrive = getArguments().getBoolean("isArrive");
            data = null;
            findView(rootView);
            // Views are found before isInitFinish is set, so visibility callbacks never reach null
            // views; the handler is created before getDataOrUpdateList, which does nothing without
            // it.
            isInitFinish = true;
            mHandler = new SearchHandler(this);
            getDataOrUpdateList();
        }
        else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * 接受关键字, 过滤listview
     */
    public void filterWord(String keyword){
        // No-op until findView has created the adapter.
        if(flightListSearchAdapter != null){
            flightListSearchAdapter.getFilter().filter(keyword);
        }
    }

    public void setFlightRequestObj(int interval) {
        // interval is a day offset; the handler passes CoreData.FLIGHT_SELECT_DATE - 1, so the
        // first selectable day gives offset 0.
        String dateString = DateUtils.getFullDateAsAString_yyyymmdd(interval);
        String arrorDep;
        if (isArrive) {
            arrorDep = "arr";
        }
        else {
            arrorDep = "dep";
        }
        // The request uses language variant 1, while the adapter in findView uses variant 0.
        requestObj = new FlightRequestObject(dateString, "",
                LocaleManger.getCurrentLanguage(mContext, 1),
                "", "true", arrorDep);
    }

    public void findView(View rootView) {
        flightListView = (RecyclerView) rootView.findViewById(R.id.lv_fragment_flight);
        sl_result = (NestedScrollView) rootView.findViewById(R.id.sl_result);

        noResultTextview = (IconFontTextView) rootView.findViewById(R.id.tv_fragment_flight);
        noResultTextview.setText("");// 避免重复一次noresult

        flightListSearchAdapter = new FlightListSearchAdapter(mContext, isArrive,
                LocaleManger.getCurrentLanguage(mContext, 0), true, this);
        linearLayoutManager = new LinearLayoutManager(mContext);
        flightListView.setLayoutManager(linearLayoutManager);
        flightListView.setAdapter(flightListSearchAdapter);
        recyclerItemClickListener = new RecyclerItemClickListener(
                mContext, flightListView,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row position is resolved through the adapter, and a null item is skipped.
                FlightResponseObject.FlightInfo flightInfo = flightListSearchAdapter.getItemFromList(position);
                if (flightInfo != null) {
                    getFlightDetail(flightInfo);
                }
            }
            @Override
            public void onLongItemClick(View view, int position) {
                //do nothing
            }
        });
        flightListView.addOnItemTouchListener(recyclerItemClickListener);
    }

    public void updateList() {
        // Locking on the class object serializes list updates across all instances; a failure such
        // as data being null is caught and only printed.
        synchronized (FlightListSearchFragment.class) {
            try {
                // An empty section list shows the no-result layout and closes any loading dialog.
                if (data.sectionList.size() == 0) {
                    sl_result.setVisibility(View.VISIBLE);
                    noResultTextview.setVisibility(View.VISIBLE);// 显示noresult
                    flightListView.setVisibility(View.GONE);
                    try {
                        ((MainActivity) mContext).closeLoadingDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    sl_result.setVisibility(View.GONE);
                    noResultTextview.setVisibility(View.GONE);// 不显示noresult
                    flightListView.setVisibility(View.VISIBLE);
                    // Sections are flattened in order and the first record of each section carries
                    // its date in displayTime. Example: sections A with 2 records and B with 3
                    // give 5 items, with dates on items 0 and 2.
                    ArrayList<FlightResponseObject.FlightInfo> list = new ArrayList<>();
                    for (int i = 0; i < data.sectionList.size(); i++) {
                        String date = data.sectionList.get(i).scheduledDate;
                        for (int j = 0; j < data.sectionList.get(i).recordList.size(); j++) {
                            list.add(data.sectionList.get(i).recordList.get(j));
                            // 第一个记录,给日期使用
                            if (j == 0) {
                                list.get(list.size() - 1).displayTime = date;
                            }
                        }
                    }
                    flightListSearchAdapter.setList(list);
                    flightListSearchAdapter.updateList(list);// 刷新
                    // With no saved keyword the loading dialog is closed here. Otherwise it is
                    // closed, and the saved keyword reapplied, only when this page's index equals
                    // FlightKeywordSearchFragment.LATEST_INDEX, which toFlightDeatilFragment sets
                    // to the page a detail was opened from.
                    if (StringUtils.isBlank(CoreData.FLIGHT_SEARCH_WORD_HISTORY)) {
                        try {
                            ((MainActivity) mContext).closeLoadingDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        int page = isArrive ? FlightKeywordSearchFragment.ARR_INDEX : FlightKeywordSearchFragment.DEP_INDEX;
                        if (page == FlightKeywordSearchFragment.LATEST_INDEX) {
                            try {
                                ((MainActivity) mContext).closeLoadingDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }// 更新数据完成，关闭loading
                            flightListSearchAdapter.getFilter().filter(CoreData.FLIGHT_SEARCH_WORD_HISTORY);// 用历史关键字过滤
                        }
                    }
                    // Only the first selectable day scrolls to the nearest flight; other days
                    // start at the top.
                    if (CoreData.FLIGHT_SELECT_DATE == 1) {
                        linearLayoutManager.scrollToPosition(nearFlightIndex);
                    } else {
                        linearLayoutManager.scrollToPosition(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 控制结果页显示
     * */
    public void updateResultLayout(Boolean isError, String err) {
        // On error, err is shown in the no-result text and the list is hidden.
        if (isError) {
            sl_result.setVisibility(View.VISIBLE);
            noResultTextview.setText(err);
            noResultTextview.setVisibility(View.VISIBLE);
            flightListView.setVisibility(View.GONE);
        } else {
            sl_result.setVisibility(View.GONE);
            noResultTextview.setVisibility(View.GONE);
            flightListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 通过返回的最近航班Id查找其在列表中的位置
     */
    public void searchNearPositionById() {
        // listSize counts the records of earlier sections, so listSize + j matches the flattened
        // order used by updateList. Example: section 0 has 4 records and the match is at j = 1 in
        // section 1, giving index 5.
        int listSize = 0;
        // 仅在选择第一天时定位
        if (CoreData.FLIGHT_SELECT_DATE == 1) {
            for (int i = 0; i < data.sectionList.size(); i++) {
                for (int j = 0; j < data.sectionList.get(i).recordList.size(); j++) {
                    if (data.sectionList.get(i).recordList.get(j).recordId.equals(data.nearindex)) {
                        nearFlightIndex = listSize + j;
                        break;
                    }
                }
                listSize += data.sectionList.get(i).recordList.size();
            }
        }
        // 显示列表
        updateList();
    }

    /**
     * 从Server拿数据, 失败时显示网络错误对话框
     * @param showDialog 是否显示dialog
     */
    public void getFlightList(final Boolean showDialog) {
        // The time is taken when the request starts, not when it answers; it is posted on the bus
        // only after a successful reply.
        lastTime = System.currentTimeMillis();// 记录刷新时间

        if (showDialog) {
            try {
                ((MainActivity) mContext).showLoadingDialog();
            } catch (Exception e) {
                // ignore
            }
        }

        // 发送RxBus以刷新日期选择UI
        Bundle bundle = new Bundle();
        // The bus message is posted before the context check, so the date picker refreshes even
        // when no request is sent.
        bundle.putString("key", "rxKey_refreshKeyWordDatePickerUI");
        MainBus.getInstance().post(bundle);

        if (mContext == null || ((MainActivity)mContext).isFinishing()
                || !(mContext instanceof MainActivity)) {
            return;
        }

        // The API interface is created lazily and stored on the activity; getFlightDetail uses it
        // without this check.
        if (((MainActivity) mContext).apiInterface == null) {
            ((MainActivity) mContext).apiInterface =
                    ApiClient.getClient().create(ApiInterface.class);
        }

        // The body is plain text of the form params=<encrypted requestObj>, so requestObj must
        // already be built.
        String requestParmas = "params=" + EncryptionUtils.encryptFlight(requestObj);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), requestParmas);
        String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/searchFlightInfoSection";
        Call<FlightResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_LIST(url, body);
        call.enqueue(new Callback<FlightResponseObject>() {
            @Override
            public void onResponse(Call<FlightResponseObject> call,
                    Response<FlightResponseObject> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses; the old data and
                // list are then left as they were.
                if (response.body() == null) {
                    if (showDialog) {
                        try {
                            ((MainActivity) mContext).closeLoadingDialog();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                    return;
                }
                if (response.body() != null) {
                    // Once data is set, later refreshes pass false for showDialog and run without
                    // the loading dialog.
                    data = response.body();
                    // 显示结果
                    searchNearPositionById();
                    // 刷新时间
                    Bundle bundle = new Bundle();
                    bundle.putString("key", "rxKey_updateLastUpdateTime");
                    bundle.putLong("value", lastTime);
                    MainBus.getInstance().post(bundle);
                }
            }

            @Override
            public void onFailure(Call<FlightResponseObject> call, Throwable t) {
                // Failures are reported only when the loading dialog was shown; background
                // refreshes fail silently.
                if (showDialog) {
                    try{
                        ((MainActivity) mContext).closeLoadingDialog();
                        ((MainActivity) mContext).showOneBtnDialog(
                                mContext.getString(R.string.msg_network_config),
                                mContext.getString(R.string.confrim));
                    }catch(Exception e){
                        // ignore
                    }
                }
            }
        });
    }

    public void getFlightDetail(FlightResponseObject.FlightInfo flightInfo) {
        if(flightInfo == null || mContext == null){
            return;
        }
        // The detail request carries the tapped record's flight and recordId in the request
        // language.
        FlightDetailRequestObject detailRequest =
                new FlightDetailRequestObject(flightInfo.flight,
                LocaleManger.getCurrentLanguage(mContext, 1),
                flightInfo.recordId);
        // The loading dialog is always shown here and closed in both callbacks.
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
            // ignore
        }
        String requestParmas = "params=" + EncryptionUtils.encryptFlightDetail(detailRequest);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), requestParmas);
        LogUtils.debug("FlightListFrag", requestParmas);
        String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetail";
        Call<FlightDetailResponseObject> call =
                ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(url, body);
        call.enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call,
                    Response<FlightDetailResponseObject> response) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                    FlightDetailResponseObject flightDetailResponse = response.body();
                    // Result code "100" means success. Any other code shows the server's message.
                    // If the body is null, the exception is caught after the dialog is closed and
                    // an error dialog is shown.
                    if(flightDetailResponse.result.resultCode.equals("100")){
                        toFlightDeatilFragment(response.body());
                    }
                    else{
                        ((MainActivity) mContext).showOneBtnDialog(flightDetailResponse.data.serverMsg,
                                mContext.getString(R.string.confrim));
                    }
                } catch (Exception e) {
                    try {
                        ((MainActivity) mContext).showOneBtnDialog(
                                mContext.getString(R.string.msg_network_config),
                                mContext.getString(R.string.confrim));
                    } catch (Exception ex) {
                        // ignore
                    }
                }
                if (response.body() == null) {
                    return;
                }
            }
            @Override
            public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showOneBtnDialog(
                            mContext.getString(R.string.msg_network_config),
                            mContext.getString(R.string.confrim));
                } catch (Exception e) {
                    // ignore
                }
            }
        });
    }

    public void toFlightDeatilFragment(FlightDetailResponseObject data) {
        FlightDetailFragment flightDetailFragment = new FlightDetailFragment();
        // 记录返回时的页面 (到港0, 离港1)
        FlightKeywordSearchFragment.LATEST_INDEX = !isArrive ? FlightKeywordSearchFragment.DEP_INDEX : FlightKeywordSearchFragment.ARR_INDEX;
        Bundle bundle = new Bundle();
        // The whole response travels as a JSON string under this key, so the detail fragment must
        // read the same key.
        bundle.putString("FlightDetailResponseObject", new Gson().toJson(data));
        bundle.putBoolean("isArrive", isArrive);
        flightDetailFragment.setArguments(bundle);
        // A different analytics event is logged for arrivals and departures.
        if (isArrive) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_FLIGHT_DETAIL);
        }
        else {
            FlurryHelper.logFlurryEventWithNoPara(
                    FlurryHelper.FLURRY_FLIGHT_DEPARTURE_FLIGHT_DETAIL);
        }
        if (mContext != null) {
            ((MainActivity) mContext).addFragment(flightDetailFragment);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setTopToolBar();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 保存历史数据
        CoreData.FLIGHT_HISTORY_SEARCH_WORD = CoreData.FLIGHT_SEARCH_WORD_HISTORY;
        // 清空匹配List Object (因为占内存)
        if (flightListSearchAdapter != null) {
            // Only the adapter list is emptied to save memory; data is kept, and the list is
            // refilled by the next updateList, which runs after a fetch.
            ArrayList<FlightResponseObject.FlightInfo> list = new ArrayList<>();
            flightListSearchAdapter.setList(list);
            flightListSearchAdapter.updateList(list);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending refreshes are dropped and the weak reference is cleared, so a queued message
        // cannot reach the destroyed fragment.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            if (mHandler.ref != null) {
                mHandler.ref.clear();
            }
        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the fragment alive.
     */
    public static class SearchHandler extends Handler {

        private WeakReference<FlightListSearchFragment> ref;

        public SearchHandler(FlightListSearchFragment fragment) {
            ref = new WeakReference<FlightListSearchFragment>(fragment);
        }

        private Fragment get() {
            if (ref != null && ref.get() != null) {
                return ref.get();
            }
            return null;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns null once the fragment has been collected or onDestroy cleared the
            // reference.
            if (get() == null) {
                return;
            }
            FlightListSearchFragment searchFragment = ref.get();
            // 到时间刷新列表
            if (msg.what == searchFragment.DELAY_GET_DATA_TASK) {
                // The request is rebuilt on each tick so a changed date selection takes effect.
                searchFragment.setFlightRequestObj(CoreData.FLIGHT_SELECT_DATE - 1);
                searchFragment.getFlightList(searchFragment.data == null);
                // 顺便更新一下Wear上的收藏航班列表
                WearHelper.getInstance(searchFragment.getContext()).createLargeBookmarkedList();
                // Re-arming here makes the refresh repeat; getDataOrUpdateList removes any pending
                // message before arming, so only one loop runs.
                sendEmptyMessageDelayed(searchFragment.DELAY_GET_DATA_TASK, CoreData.update_rate);
                // Overwrites the time getFlightList just recorded, with a slightly later value.
                searchFragment.lastTime = System.currentTimeMillis();
            }
        }
    }
}
