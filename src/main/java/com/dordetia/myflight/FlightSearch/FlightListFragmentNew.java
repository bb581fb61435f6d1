/*
 * Shows one day's arrival or departure flight list, and in search mode filters it by a keyword.
 * onCreate reads the arguments from newInstance, and initView builds the adapter, the listeners,
 * the handler and the first request object. getFlightList posts the encrypted request; a good
 * response is stored in data, searchNearPositionById finds the record to scroll to, and updateList
 * flattens the sections into the adapter. Each good response, and onResume, posts a delayed
 * message to the handler; onResume and setUserVisibleHint also refetch when the last request is
 * stale. Tapping a row fetches its detail and opens FlightDetailFragment.
 */
package com.dordetia.myflight.FlightSearch;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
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
import com.dordetia.myflight.FlightSearch.adapter.FlightListSearchAdapter;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.Networking.NetWorkUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightRequestObject;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlightListFragmentNew extends _NewAbstractFragment {

    private RecyclerView flightListView;
    private IconFontTextView noResultTextview;
    /**
     * Flattened records of every section, in order; updateList clears and refills this same list
     * on every refresh and hands it to the adapter.
     */
    private ArrayList<FlightResponseObject.FlightInfo> mDatas = new ArrayList<>();
    /**
     * Day index from the arguments (default 1); setFlightRequestObj passes curDate - 1 to
     * DateUtils, so index 1 becomes 0.
     */
    private int curDate;
    /**
     * Rebuilt by setFlightRequestObj before each request so it carries the current date, language
     * and direction.
     */
    public FlightRequestObject requestParams;
    /**
     * Last parsed list response; null means there is nothing to show. hideFlightListView sets it
     * back to null, which makes filterList and setUserVisibleHint fetch again.
     */
    private FlightResponseObject data = null;
    private FlightListSearchAdapter mAdapter;
    private FlightRecordTimeUpdateHandler mHandler;
    private String date;
    private LinearLayoutManager lm;
    private FilterResultCallback callback;
    private RecyclerItemClickListener recyclerItemClickListener;
    private NestedScrollView sl_result;
    /**
     * Position in the flattened list that updateList scrolls to; recomputed from the response's
     * nearindex after every good response.
     */
    public int nearFlightIndex = 0;




    /**
     * Stores the keyword only; it is applied later, when the fragment becomes visible or a
     * response arrives while visible in search mode.
     */
    public void setText(String text) {
        searchText = text;
    }

    private String searchText;

    protected boolean isNeedUploadData = false;
    protected boolean canSwitch = false;

    /**
     * Refetches when at least one request has been sent and the last one is older than
     * CoreData.update_rate. For example, with a rate of 60000 ms and a request sent 90000 ms ago,
     * it refetches and returns early, and the response schedules the next refresh. Otherwise it
     * replaces any pending handler message with a new delayed one. Relies on mHandler, which
     * initView creates.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (callback != null) {
            if (CoreData.currentDate != null) {
                callback.onUpdateTime(CoreData.currentDate.getTime());
            } else {
                callback.onUpdateTime(System.currentTimeMillis());
            }
        }



        // if the last request is older than the update rate
        if (System.currentTimeMillis() - lastReqSuccessTime > CoreData.update_rate && lastReqSuccessTime != 0) {

            // call API
            setFlightRequestObj();
            getFlightList(true, requestParams, isArrive);
            return;

        }

        // set message to handler, refresh flight list after the update rate
        mHandler.removeCallbacksAndMessages(null);
        Message message = Message.obtain();
        message.what = FlightRecordTimeUpdateHandler.UPDATE_DELAY_TASK;
        // The direction rides along in the message, so the delayed task knows which list it
        // belongs to.
        message.obj = isArrive;
        mHandler.sendMessageDelayed(message, CoreData.update_rate);


    }

    /**
     * Acts only after newInstance has run and the page is shown. In search mode it reapplies the
     * stored keyword to existing sections and refetches only when the data is stale; with no data
     * or no adapter it forces a fetch. In list mode it refetches every time the page becomes
     * visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isLoadingComplete && isVisibleToUser) {

            if (isSearch) {
                if (data != null) {
                    if (data.sectionList != null && !data.sectionList.isEmpty()) {
                        if(mAdapter!=null && !TextUtils.isEmpty(searchText)){
                            mAdapter.getFilter().filter(searchText);
                        }
                    }
                }

                if (System.currentTimeMillis() - lastReqSuccessTime > CoreData.update_rate && lastReqSuccessTime != 0) {

                    // if the last request is older than the update rate

                    if (data != null && mAdapter != null) {

                        // if there was a flight list
                        // call API
                        setFlightRequestObj();
                        getFlightList(true, requestParams, isArrive);
                    } else {
                        forceUpdateFlightList();
                        isNeedUploadData = false;
                    }
                }
            } else if (!isSearch) {
                // ArrDep


                if (data != null && mAdapter != null) {
                    setFlightRequestObj();
                    getFlightList(true, requestParams, isArrive);
                } else {
                    forceUpdateFlightList();
                    isNeedUploadData = false;
                }

            }


        }
    }

    public void setCallback(FilterResultCallback callback) {
        this.callback = callback;
    }

    private boolean isSearch;
    /**
     * Static, so it is shared by all instances; the first newInstance call sets it to true and
     * nothing here resets it.
     */
    private static boolean isLoadingComplete = false;
    public boolean isArrive;

    /**
     * The bundle keys written here are the ones onCreate reads back with their defaults.
     */
    public static FlightListFragmentNew newInstance(boolean isArr, int dateIdx, String date, boolean
            isSearch) {
        FlightListFragmentNew fra = new FlightListFragmentNew();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isArr", isArr);
        bundle.putInt("dateIdx", dateIdx);
        bundle.putString("date", date);
        bundle.putBoolean("isSearch", isSearch);
        fra.setArguments(bundle);
        isLoadingComplete = true;
        return fra;
    }

    @Override
    protected int setTopToolBar() {
        // Search mode and plain list mode ask the base fragment for different top bars.
        return isSearch ? CoreData.TOPBAR_FLIGHT_KEYWORD_SEARCH : CoreData.TOPBAR_FLIGHT_SEARCH;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 1;
    }


    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flight_list, container, false);
    }

    /**
     * Switches day and fetches at once with the loading dialog; dateStr is only stored.
     */
    public void setCurDate(int date, @NonNull String dateStr) {
        this.curDate = date;
        this.date = dateStr;
        setFlightRequestObj();
        getFlightList(true, requestParams, isArrive);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was not made through newInstance, and this line
        // would then throw.
        isArrive = getArguments().getBoolean("isArr", false);
        curDate = getArguments().getInt("dateIdx", 1);
        date = getArguments().getString("date", "");
        isSearch = getArguments().getBoolean("isSearch", false);

    }


    @Override
    protected void initView(View rootView) {
        flightListView = (RecyclerView) rootView.findViewById(R.id.lv_fragment_flight);
        sl_result = (NestedScrollView) rootView.findViewById(R.id.sl_result);
        noResultTextview = (IconFontTextView) rootView.findViewById(R.id.tv_fragment_flight);
        // The adapter gets the language code with argument 0, while requests use argument 1.
        mAdapter = new FlightListSearchAdapter(mContext, isArrive, LocaleManger.getCurrentLanguage(mContext, 0),isSearch,null);
        // A callback is forwarded to the adapter only if setCallback ran before initView; a later
        // setCallback sets just the field.
        if (callback != null && mAdapter != null) {
            mAdapter.setFilterCallback(callback);
        }
        lm = new LinearLayoutManager(mContext);
        flightListView.setLayoutManager(lm);
        flightListView.setAdapter(mAdapter);
        // In search mode, a fling (settling state) while the keyboard is open closes the search
        // input, so the list can be read.
        flightListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    if (MainActivity.isShowingIMM) {
                        if ((isSearch && notFinish() && isAdded())) {
                            ((MainActivity) getActivity()).closeSearchFlightEt();
                        }
                    }

                }
            }
        });
        // In search mode the tapped position becomes nearFlightIndex, so the list returns there
        // until the next response recomputes it. The position indexes the adapter's current,
        // possibly filtered, list.
        recyclerItemClickListener = new RecyclerItemClickListener(mContext, flightListView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if(isSearch){
                    nearFlightIndex = position;
                }
                FlightResponseObject.FlightInfo plainObject = mAdapter.getItemFromList(position);

                if (plainObject != null) {
                    getFlightDetail(plainObject);
                }



            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        });
        flightListView.addOnItemTouchListener(recyclerItemClickListener);

        // The handler holds this fragment so that a delayed message can reach it; onStop and
        // onDestroy clear it.
        mHandler = new FlightRecordTimeUpdateHandler(this);

        // Only builds the request object; no request is sent here.
        setFlightRequestObj();

    }

    public void destroyList(){
        if(mAdapter!=null){
            mAdapter.destroyList();
        }
    }

    /**
     * The dimension string chooses arrivals or departures on the server, and the day comes from
     * curDate - 1.
     */
    public void setFlightRequestObj(){
        String dimension;
        if(isArrive){
            dimension = "arr";
        }else{
            dimension = "dep";
        }

        requestParams = new FlightRequestObject(DateUtils.getFullDateAsAString_yyyymmdd(curDate - 1), "", LocaleManger.getCurrentLanguage(mContext, 1), "", "true", dimension);
    }

    public boolean hadData(){
        return  data != null;
    }

    /**
     * Same as setFlightRequestObj plus a request with the loading dialog, so the request always
     * reflects the current fields.
     */
    public void forceUpdateFlightList(){
        setFlightRequestObj();
        getFlightList(true,requestParams,isArrive);
    }


    /**
     * Despite its name, it is set when a request is sent, not when it succeeds; 0 means no request
     * has been sent yet, and both staleness checks skip refreshing in that case.
     */
    private long lastReqSuccessTime = 0; // record last flight list request time


    /**
     * Runs only while the fragment is attached to a MainActivity; otherwise nothing is sent and
     * the timestamp is not updated. The API service is created lazily on the activity and shared
     * with getFlightDetail. The request object is encrypted into a text/plain body of the form
     * params=…, and the isArrive parameter is used only to tag the next refresh message.
     * Exceptions thrown while sending are printed and dropped.
     */
    public void getFlightList(final boolean showLoadingDialog, FlightRequestObject obj, final boolean isArrive) {
        try {
            if(notFinish()&&isAdded()&&mContext instanceof MainActivity){
                if (showLoadingDialog)
                    ((MainActivity) mContext).showLoadingDialog();

                // record request time
                lastReqSuccessTime = System.currentTimeMillis();

                // create api service if not exist
                if (((MainActivity) mContext).apiInterface == null)
                    ((MainActivity) mContext).apiInterface = ApiClient.getClient().create(ApiInterface.class);
                final String strParams = "params=" + EncryptionUtils.encryptFlight(obj);
                RequestBody body = RequestBody.create(MediaType.parse("text/plain"), strParams);
                String url = Environment.DOMAIN_API_FLIGHT() + "Hkia/api/searchFlightInfoSection";

                // performing a API call
                ((MainActivity) mContext).apiInterface.GET_FLIGHT_LIST(url, body).enqueue(new Callback<FlightResponseObject>() {
                    @Override
                    public void onResponse(Call<FlightResponseObject> call, Response<FlightResponseObject> response) {


                        // The fragment may have been detached while the call was in flight, so
                        // every UI step is skipped unless it is still attached.
                        if(notFinish()&&isAdded()){

                            // if return null, can not get flight info
                            if (response.body() == null) {
                                // server response cannot parse json to flight object
                                hideFlightListView();
                                ((MainActivity) getActivity()).closeLoadingDialog();
                                // The Comparable serves as a callback receiving the availability
                                // check's result; the configuration dialog appears only when the
                                // network is reported unavailable.
                                NetWorkUtils.isNetWorkAvailable(CoreData.NETWORK_AVAILABLE_DOMAIN, new Comparable<Boolean>() {
                                    @Override
                                    public int compareTo(Boolean isAvailable) {
                                        if (!isAvailable) {
                                            ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                                        }
                                        return 0;
                                    }
                                });
                                return;
                            }

                            // schedule next flight list refresh
                            mHandler.removeCallbacksAndMessages(null);
                            Message message = Message.obtain();
                            message.what = FlightRecordTimeUpdateHandler.UPDATE_DELAY_TASK;
                            message.obj = isArrive;
                            mHandler.sendMessageDelayed(message, CoreData.update_rate);

                            // set update time
                            if (callback != null) {

                                if (CoreData.currentDate != null) {
                                    callback.onUpdateTime(CoreData.currentDate.getTime());
                                } else {
                                    callback.onUpdateTime(System.currentTimeMillis());
                                }

                            }

                            if (response.body() != null) {
                                data = response.body();
                                // Passing a blank id makes it locate the server's nearindex record
                                // and then call updateList, which fills the adapter and closes the
                                // loading dialog.
                                searchNearPositionById("");


                                // In visible search mode with no keyword or no sections, the list
                                // is made visible when sections exist; otherwise the keyword
                                // filter is reapplied to the fresh data. The search field is shown
                                // in both cases.
                                if (isSearch && getUserVisibleHint()) {
                                    if (StringUtils.isBlank(searchText) || data == null || data.sectionList == null || data.sectionList.isEmpty()) {
                                        if (response.body().sectionList != null && !response.body().sectionList.isEmpty())
                                            showOrHideNoResultText(false, "");
                                    } else {
                                        // set adapter filter
                                        mAdapter.getFilter().filter(searchText);
                                    }

                                    ((MainActivity) mContext).showSearchFlightEt();
                                }
                            } else {
                                // server response cannot parse json to flight object

                                hideFlightListView();
                                try {
                                    ((MainActivity) getActivity()).closeLoadingDialog();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // check network availability

                                NetWorkUtils.isNetWorkAvailable(CoreData.NETWORK_AVAILABLE_DOMAIN, new Comparable<Boolean>() {
                                    @Override
                                    public int compareTo(Boolean isAvailable) {
                                        if (!isAvailable) {
                                            ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                                        }
                                        return 0;
                                    }
                                });

                            }

                        }

                    }

                    // The dialog is closed only if this call opened it, and the error view appears
                    // only when the page is visible. No refresh is scheduled after a failure.
                    @Override
                    public void onFailure(Call<FlightResponseObject> call, Throwable t) {
                        if (showLoadingDialog && notFinish() && isAdded())
                            ((MainActivity) mContext).closeLoadingDialog();
                        if(notFinish()&&isAdded()&&getUserVisibleHint()){
                            hideFlightListView();
                            NetWorkUtils.isNetWorkAvailable(CoreData.NETWORK_AVAILABLE_DOMAIN, new Comparable<Boolean>() {
                                @Override
                                public int compareTo(Boolean isAvailable) {
                                    if (!isAvailable) {
                                        ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                                    }
                                    return 0;
                                }
                            });
                        }


                    }
                });

            }


        }catch (Exception e){
            e.printStackTrace();
        }



    }


    /**
     * Pending refresh messages are dropped while stopped; onResume schedules a new one or
     * refetches.
     */
    @Override
    public void onStop() {
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * Empties the adapter and detaches the filter callback before releasing the list, so no filter
     * result reaches a destroyed fragment; then it clears the handler.
     */
    @Override
    public void onDestroy() {
        if(mAdapter!=null){
            mAdapter.setList(new ArrayList<FlightResponseObject.FlightInfo>());
            mAdapter.setFilterCallback(null);
            destroyList();
        }

        if (callback != null) {
            callback = null;
        }

        if (mHandler != null) {
            mHandler.clear();
        }

        super.onDestroy();
    }

    /**
     * Builds the detail request from the flight number, the language and the recordId, encrypts it
     * the same way as the list request, and posts it. It uses the apiInterface that getFlightList
     * creates on the activity.
     */
    public void getFlightDetail(FlightResponseObject.FlightInfo plainObject) {
        if (plainObject == null || mContext == null) {
            return;
        }

        FlightDetailRequestObject obj = new FlightDetailRequestObject(plainObject.flight, LocaleManger.getCurrentLanguage(mContext, 1), plainObject.recordId);
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {

        }
        final String strParams = "params=" + EncryptionUtils.encryptFlightDetail(obj);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), strParams);
        LogUtils.debug("FlightListFrag", strParams);
        ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(Environment.DOMAIN_API_FLIGHT() + "Hkia/api/getFlightInfoDetail", body).enqueue(new Callback<FlightDetailResponseObject>() {

            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                // Any exception while handling the reply, such as a missing resultCode or data, is
                // dropped, so the dialogs may not change.
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                    FlightDetailResponseObject object = response.body();
                    // A result code of "100" opens the detail page; any other code shows the
                    // server message. A null body or result shows the network message.
                    if (object == null || object.result == null) {
                        ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                    } else if (object.result.resultCode.equals("100")) {
                        // success, go to next fragment
                        toFlightDeatilFragment(response.body());
                    } else {
                        // error result, show server message
                        ((MainActivity) mContext).showOneBtnDialog(object.data.serverMsg, mContext.getString(R.string.confrim));
                    }
                } catch (Exception ex) {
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
     * The whole detail response is serialized to JSON under the key FlightDetailResponseObject, so
     * the receiving fragment must parse it with the same type. An analytics event is logged for
     * the chosen direction before the fragment is added.
     */
    public void toFlightDeatilFragment(FlightDetailResponseObject obj) {
        FlightDetailFragment frag = new FlightDetailFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();

        args.putString("FlightDetailResponseObject", gson.toJson(obj));
        args.putBoolean("isArrive", isArrive);
        frag.setArguments(args);         // set bundles
        if (isArrive) {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_FLIGHT_DETAIL);

        } else {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_FLIGHT_DETAIL);
        }
        if (mContext != null)
            ((MainActivity) mContext).addFragment(frag);
    }

    /**
     * Toggles the list's visibility opposite to the message's, and catches errors raised when the
     * views are not yet bound.
     */
    public void showOrHideNoResultText(boolean shouldShow, String text) {
        try {
            if (shouldShow) {
                sl_result.setVisibility(View.VISIBLE);
                noResultTextview.setText(text);
                noResultTextview.setVisibility(View.VISIBLE);
                flightListView.setVisibility(View.GONE);
            } else {
                sl_result.setVisibility(View.GONE);
                noResultTextview.setVisibility(View.GONE);
                flightListView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the String version, this one leaves the list's visibility unchanged and does not
     * catch errors.
     */
    public void showOrHideNoResultText(boolean shouldShow, SpannableString text) {
        if (shouldShow) {
            sl_result.setVisibility(View.VISIBLE);
            noResultTextview.setText(text);
            noResultTextview.setVisibility(View.VISIBLE);
        } else {
            sl_result.setVisibility(View.GONE);
            noResultTextview.setVisibility(View.GONE);
        }
    }

    /**
     * Without data it only starts a fetch and does not apply the keyword now; it is applied after
     * the response only if it was stored with setText. With data but no sections, nothing happens.
     */
    public void filterList(String keyword) {
        if (data == null) {
            forceUpdateFlightList();
        } else if (mAdapter != null && data != null && data.sectionList != null && !data.sectionList.isEmpty())
            mAdapter.getFilter().filter(keyword);
    }

    /**
     * Shows the network-problem message in place of the list and clears data, so hadData returns
     * false and the next visibility change forces a fetch.
     */
    private void hideFlightListView() {
        sl_result.setVisibility(View.VISIBLE);
        noResultTextview.setVisibility(View.VISIBLE);
        noResultTextview.setText(mContext.getResources().getString(R.string.msg_network_problem_flight));
        data = null;
        flightListView.setVisibility(View.GONE);
    }


    /**
     * Flattens sections into mDatas and marks each section's first record with its uppercased
     * date. For example, sections of 3 and 2 records give 5 items, with displayTime set at
     * positions 0 and 3. It then scrolls to nearFlightIndex; missing or empty sections show the
     * error view instead. Errors are printed and dropped.
     */
    public void updateList() {
        try {
            if (data != null) {
                if (data.sectionList != null && !data.sectionList.isEmpty()) {

                    if (data.sectionList != null && !data.sectionList.isEmpty()) {

                        sl_result.setVisibility(View.GONE);
                        noResultTextview.setVisibility(View.GONE);
                        flightListView.setVisibility(View.VISIBLE);
                        mDatas.clear();
                        String scheduledDate;
                        for (FlightResponseObject.SectionList s : data.sectionList) {
                            scheduledDate = s.scheduledDate;

                            // the first record of each section carries the section date
                            for (int i = 0; i < s.recordList.size(); i++) {
                                mDatas.add(s.recordList.get(i));
                                if(i == 0){
                                    mDatas.get(mDatas.size()-1).displayTime = scheduledDate.toUpperCase();
                                }
                            }
                        }
                        mAdapter.setList(mDatas);
                        mAdapter.notifyDataSetChanged();
                        ((MainActivity) getActivity()).closeLoadingDialog();
                        lm.scrollToPosition(nearFlightIndex);
                    }
                } else {
                    hideFlightListView();
                    ((MainActivity) getActivity()).closeLoadingDialog();
                }

            } else {
                hideFlightListView();
                ((MainActivity) getActivity()).closeLoadingDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing before initView has created the layout manager.
     */
    public void srollToOrigin(int position) {
        if(lm!=null){
            lm.scrollToPosition(position);
        }
    }

    /**
     * With a blank id it converts the server's nearindex record into a flattened position, preSize
     * plus j. For example, sections of 4 and 3 records with the match at j = 2 of the second give
     * 4 + 2 = 6. break leaves only the inner loop, so a later match overrides an earlier one, and
     * no match leaves 0. A non-blank id only clears CoreData.FLIGHT_DETAIL_RECORD_ID. Both paths
     * end in updateList.
     */
    public void searchNearPositionById(String recordId) {

        if (data == null) {
            return;
        } else {
            // search for near record
            if (StringUtils.isBlank(recordId)) {
                String nearindex = data.nearindex;
                if (data.sectionList != null && data.sectionList.size() > 0) {
                    int preSize = 0;
                    nearFlightIndex = 0;
                    for (int i = 0; i < data.sectionList.size(); i++) {
                        for (int j = 0; j < data.sectionList.get(i).recordList.size(); j++) {
                            if (data.sectionList.get(i).recordList.get(j).recordId.equals(nearindex)) {
                                nearFlightIndex = preSize + j;
                                break;
                            }
                        }
                        preSize += data.sectionList.get(i).recordList.size();
                    }
                } else {
                    hideFlightListView();
                    try {
                        ((MainActivity) getActivity()).closeLoadingDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                CoreData.FLIGHT_DETAIL_RECORD_ID = "";
            }
            updateList();
        }
    }
}
