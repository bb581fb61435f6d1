/*
 * Shows a refreshing list of arriving flights for the date chosen in a date picker, with
 * bookmarked flights grouped into one block. When the fragment becomes visible or the date
 * changes, it reloads bookmarks, builds the request and fetches the list. searchNearPositionById
 * then finds the flat index of the "near" flight, and updateList builds the adapter list from the
 * sections and the bookmarks. A Handler refetches in the background every CoreData.update_rate
 * while the page is shown. Tapping a row fetches its detail and opens FlightDetailFragment, whose
 * record id is kept in CoreData so the next list load scrolls back to it.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.dordetia.myflight.CommonUI.DatePickerLayoutFlight;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.FlightSearch.FlightDetailFragment;
import com.dordetia.myflight.FlightSearch.FlightListAdapter;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.MainBus;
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

public class HomeFlightListArrFragmentNew extends _AbstractFragment{

    /**
     * Set to the host activity in onCreate and cast to MainActivity throughout for dialogs, the
     * API interface and fragment navigation.
     */
    Context mContext;
    View V;
    RecyclerView flightListView;
    CustomTextView noResultTextview;
    FlightListAdapter flightListAdapter;
    LinearLayoutManager linearLayoutManager;
    DatePickerLayoutFlight datePickerLayout;
    DatePickerLayoutFlight.OnDateChangeCallback onDateChangeCallback;
    RecyclerItemClickListener recyclerItemClickListener;

    /**
     * Bookmarked flights from FlightBookmarkDB; updateList matches only their recordId against the
     * records in the response.
     */
    List<FlightDetailRequestObject> flightDetailRequestList;

    /**
     * Selects "arr" in the request and is passed to the adapter and the detail fragment.
     */
    Boolean isArrive = true;
    /**
     * Flat index of the near flight in the combined sections; it keeps its previous value when no
     * record matches.
     */
    int nearFlightIndex = 0;

    FlightRequestObject requestObj;
    /**
     * Null means no data is held, which is what lets getFlightList(true) send a request.
     */
    FlightResponseObject responseObject = null;

    Handler updateContentHandler;
    Runnable updateContentRunnable;

    ArrayList<FlightResponseObject.FlightInfo> flightList;
    ArrayList<FlightResponseObject.FlightInfo> topTrackList;

    /**
     * Whether the most recent getFlightList call opened a loading dialog; searchNearPositionById
     * and updateList read it to decide whether to open or close one.
     */
    boolean isShowLoadingDialog = true;

    @Override
    protected int setShowBottomBarIndex() {
        return 0;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_HIDE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        mContext = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts only when the page is visible; removing pending callbacks first keeps a
        // second copy of the runnable from being queued.
        if(updateContentHandler != null && getUserVisibleHint()){
            updateContentHandler.removeCallbacks(updateContentRunnable);
            updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V = inflater.inflate(R.layout.view_home_flight_list_new, container, false);

        // Clears held data and resets the selected picker position to 1, which the delayed
        // selectDate in findView then applies.
        responseObject = null;
        CoreData.FLIGHT_SELECT_DATE = 1;

        findView(V);

        // findView has just created the handler, so this starts polling for each new view.
        if(updateContentHandler != null){
            updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
        }

        // The subscription is stored by classicViewScribe.onSubscribe and disposed in
        // onDestroyView, so each created view holds one.
        MainBus.getInstance().getBusObservable().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(classicViewScribe);

        return V;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible clears the held response, reloads bookmarks, fetches with a dialog and
        // starts polling. Becoming hidden drops every queued message so polling stops. Any
        // exception here is ignored.
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if(isVisibleToUser){
                responseObject = null;
                getFlightBookmarkList();

                getFlightList(true);
                if(updateContentHandler != null) {
                    updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
                }
            }else{
                if(updateContentHandler != null){
                    updateContentHandler.removeCallbacksAndMessages(null);
                }
            }
        }catch (Exception e) {}

    }

    public void findView(View V) {
        flightListView = V.findViewById(R.id.lv_view_home_flight);
        datePickerLayout = V.findViewById(R.id.dpl_view_home_flight);
        noResultTextview = V.findViewById(R.id.tv_view_home_flight);

        // The adapter starts with no list; updateList supplies one after each response.
        flightListAdapter = new FlightListAdapter(mContext, null, isArrive, LocaleManger.getCurrentLanguage(mContext, 0), false, true);
        linearLayoutManager = new LinearLayoutManager(mContext);

        flightListView.setLayoutManager(linearLayoutManager);
        flightListView.setAdapter(flightListAdapter);

        // A new date discards the old response and empties the list, rebuilds requestObj for the
        // new position, then fetches with a dialog.
        onDateChangeCallback = new DatePickerLayoutFlight.OnDateChangeCallback() {
            @Override
            public void onDateChange(int currentDate) {
                responseObject = null;
                flightListAdapter.updateList(new ArrayList<FlightResponseObject.FlightInfo>());
                setFlightRequestObj();
                getFlightList(true);
            }
        };

        datePickerLayout.setUpOnDateChangeListener(onDateChangeCallback);
        datePickerLayout.setupLayout(CoreData.DATE_PICKER_FLIGHT);

        // A tap fetches the detail of the record at that position; positions without an item are
        // ignored.
        recyclerItemClickListener = new RecyclerItemClickListener(mContext, flightListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FlightResponseObject.FlightInfo item = flightListAdapter.getItemFromList(position);
                if(item != null){
                    getFlightDetail(item);
                }
            }
            @Override
            public void onLongItemClick(View view, int position) {

            }
        });
        flightListView.addOnItemTouchListener(recyclerItemClickListener);

        updateContentHandler = new Handler();
        // Fetches without a dialog, then reposts itself, so polling runs until
        // removeCallbacksAndMessages is called in onStop or when the page is hidden.
        updateContentRunnable = new Runnable() {
            @Override
            public void run() {
                getFlightList(false);
                updateContentHandler.postDelayed(this, CoreData.update_rate);
            }
        };

        // The initial date is selected 32 ms later, after the picker has been laid out.
        datePickerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                datePickerLayout.selectDate(CoreData.FLIGHT_SELECT_DATE);
            }
        }, 32);

    }

    /**
     * Flattens the response sections into one adapter list. Untracked records keep their section
     * order, each section's first untracked record gets the date label, and tracked records form
     * one block inserted either near the near flight or at the top.
     */
    public void updateList() {
        try {
            // A missing response or missing sections only empties the adapter (missing sections
            // also close the loading dialog). The visibility of the list and the "no result" text
            // is left unchanged.
            if (responseObject == null) {
                flightListAdapter.updateList(new ArrayList<FlightResponseObject.FlightInfo>());
                return;
            }

            if (responseObject.sectionList == null) {
                flightListAdapter.updateList(new ArrayList<FlightResponseObject.FlightInfo>());
                if (isShowLoadingDialog) {
                    ((MainActivity) mContext).closeLoadingDialog();
                }
                return;
            }

            // An empty section list shows the "no result" text instead of the list.
            if (responseObject.sectionList.size() == 0) {
                noResultTextview.setVisibility(View.VISIBLE);
                flightListView.setVisibility(View.GONE);
            } else {

                noResultTextview.setVisibility(View.GONE);
                flightListView.setVisibility(View.VISIBLE);

                boolean isTrack = false;

                // If bookmarks were never loaded, an empty list is used, so every record counts as
                // untracked.
                if(flightDetailRequestList == null){
                    flightDetailRequestList = new ArrayList<FlightDetailRequestObject>();
                }

                String displayDate;

                // Fresh lists on each call, so the adapter never receives the list it was given
                // last time.
                topTrackList = new ArrayList<FlightResponseObject.FlightInfo>();
                flightList = new ArrayList<FlightResponseObject.FlightInfo>();

                for (int i = 0; i < responseObject.sectionList.size(); i++) {
                    displayDate = (responseObject.sectionList.get(i).scheduledDate);
                    // The size before this section is added; the first untracked record of the
                    // section makes the size equal sectionStart + 1.
                    int sectionStart = flightList.size();
                    for (int k = 0; k < responseObject.sectionList.get(i).recordList.size(); k++) {

                        isTrack = false;

                        // bookmarked flights are collected separately and shown on top
                        for(FlightDetailRequestObject flightDetailRequestObject : flightDetailRequestList){

                            if(responseObject.sectionList.get(i).recordList.get(k).recordId.equals(flightDetailRequestObject.recordId)) {
                                isTrack = true;
                                break;
                            }

                        }

                        if(isTrack){
                            // The record itself is flagged, so the flag persists on the object
                            // held in responseObject.
                            responseObject.sectionList.get(i).recordList.get(k).isTrack = isTrack;
                            topTrackList.add(responseObject.sectionList.get(i).recordList.get(k));
                        }else{
                            flightList.add(responseObject.sectionList.get(i).recordList.get(k));
                        }

                        // The first untracked record of each section carries the section's
                        // scheduled date as its displayTime, so the list shows a date label where
                        // each section starts.
                        if(!isTrack && flightList.size() == sectionStart + 1) {

                            flightList.get(flightList.size()-1).displayTime = displayDate;

                        }
                    }
                }

                // Without any tracked records the list is just the untracked records in section
                // order.
                if(topTrackList.size() > 0) {

                    if(datePickerLayout.getCurrentPosition() == 1){

                        // On position 1 the block goes at nearFlightIndex, clamped to the list
                        // size. nearFlightIndex counts tracked records too, so with 5 untracked
                        // records and an index of 7 the block is appended at 5.
                        flightList.addAll(Math.min(nearFlightIndex, flightList.size()), topTrackList);

                    }else {

                        // On the other pages the block goes above the first item, so the date
                        // label moves from that item to the first tracked flight. This keeps the
                        // label at the top of the list. With every flight tracked, it is the first
                        // section's.
                        if (flightList.isEmpty()) {
                            topTrackList.get(0).displayTime = responseObject.sectionList.get(0).scheduledDate;
                        } else {
                            topTrackList.get(0).displayTime = flightList.get(0).displayTime;
                            flightList.get(0).displayTime = "";
                        }
                        flightList.addAll(0, topTrackList);

                    }

                }

                flightListAdapter.updateList(flightList);

                // Position 1 scrolls to the near flight; other dates start at the top.
                if(datePickerLayout.getCurrentPosition() == 1) {
                    linearLayoutManager.scrollToPosition(nearFlightIndex);
                }else{
                    linearLayoutManager.scrollToPosition(0);
                }

            }

            // The dialog is closed only when the latest getFlightList call opened one.
            if(!isShowLoadingDialog){
                return;
            }
            try {
                ((MainActivity)mContext).closeLoadingDialog();
            }catch (Exception e){

            }

        }catch (Exception e){

            // Any exception is only logged, and the adapter keeps whatever list it already had.
            e.printStackTrace();

        }
    }

    private void getFlightBookmarkList(){

        // Each bookmark entry is read by the keys flightNum, ID, time and date.
        JSONArray jsonArray = FlightBookmarkDB.getBookmarkList(mContext);

        // The stored list is always replaced, so an empty table clears it. An entry missing a
        // field is skipped, not added.
        flightDetailRequestList = new ArrayList<FlightDetailRequestObject>();
        if(jsonArray.length() > 0 ) {

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // The language code comes from getCurrentLanguage with mode 1, the same mode
                    // used for the list and detail requests.
                    flightDetailRequestList.add(new FlightDetailRequestObject(
                            jsonArray.getJSONObject(i).getString("flightNum"),
                            LocaleManger.getCurrentLanguage(mContext, 1),
                            jsonArray.getJSONObject(i).getString("ID"),
                            jsonArray.getJSONObject(i).getString("time"),
                            jsonArray.getJSONObject(i).getString("date")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Chooses the record to scroll to, preferring the id saved by toFlightDeatilFragment over the
     * server's nearindex, converts it to a flat index and rebuilds the list.
     */
    public void searchNearPositionById() {
        if(isShowLoadingDialog) {
            try {
                ((MainActivity) mContext).showLoadingDialog();
            } catch (Exception e) {

            }
        }
        if (responseObject != null) {

            String nearIndex;

            // A saved detail record id wins, so returning from a detail page scrolls back to that
            // flight.
            if(StringUtils.isBlank(CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC)){
                nearIndex = responseObject.nearindex;
            }else{
                nearIndex = CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC;
            }

            int lassItemCount = 0;

            if (responseObject.sectionList != null && responseObject.sectionList.size() > 0) {
                for (int i = 0; i < responseObject.sectionList.size(); i++) {
                    for (int j = 0; j < responseObject.sectionList.get(i).recordList.size(); j++) {
                        // The break ends only the inner loop, so later sections are still scanned
                        // and a later match would replace the index.
                        if (responseObject.sectionList.get(i).recordList.get(j).recordId.equals(nearIndex)) {
                            // nearFlightIndex is the flat position in the combined list. It adds j
                            // to lassItemCount, the running total of the previous sections' sizes.
                            // For example, with sections of 5 and 3 records and a match at j = 2
                            // in the second section, the index is 7.
                            nearFlightIndex = j + lassItemCount;
                            break;
                        }
                    }
                    lassItemCount += responseObject.sectionList.get(i).recordList.size();
                }
                // The saved id is used once: it is cleared after a non-empty section list has been
                // searched.
                if(!StringUtils.isBlank(CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC)) {
                    CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC = "";
                }
            }

            // updateList also closes the loading dialog opened above when isShowLoadingDialog is
            // set.
            updateList();

        } else {

            // Without a response the list is simply emptied.
            flightListAdapter.updateList(new ArrayList<FlightResponseObject.FlightInfo>());

        }
    }

    /**
     * Builds the list request for the picker's date, passing position minus one, so position 1
     * passes 0; the last argument carries "arr" or "dep".
     */
    public void setFlightRequestObj() {

        String s = isArrive ? "arr" : "dep";

        requestObj = new FlightRequestObject(DateUtils.getFullDateAsAString_yyyymmdd(datePickerLayout.getCurrentPosition() - 1),
                "",
                LocaleManger.getCurrentLanguage(mContext, 1),
                "",
                "true",
                s);

    }

    /**
     * Since && binds tighter than ||, the guard is (responseObject == null && isArrive != null) ||
     * !showLoadingDialog. Background refreshes always fetch, while a dialog fetch is sent only
     * when no response is held. With a response held, getFlightList(true) does nothing.
     */
    public void getFlightList(final Boolean showLoadingDialog) {
        // Stored before the request, so a poll with false that starts before an earlier response
        // arrives changes what that response's handling sees.
        isShowLoadingDialog = showLoadingDialog;
        if (responseObject == null && isArrive != null || !showLoadingDialog) {

            if (showLoadingDialog) {
                ((MainActivity) mContext).showLoadingDialog();
            }

            // Needs requestObj to have been built by setFlightRequestObj; the body is the
            // form-style text "params=" plus the encrypted request, sent as text/plain.
            String para = "params=" + EncryptionUtils.encryptFlight(requestObj);

            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), para);

            Call<FlightResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_LIST(
                    requestBody
            );

            // Retrofit runs the call in the background and, on Android, delivers these callbacks
            // on the main thread, so the UI is updated directly.
            call.enqueue(new Callback<FlightResponseObject>() {
                @Override
                public void onResponse(Call<FlightResponseObject> call, Response<FlightResponseObject> response) {

                    if (showLoadingDialog) {
                        try {
                            ((MainActivity)mContext).closeLoadingDialog();
                        }catch (Exception e){

                        }
                    }

                    // A missing body leaves the held response and the list as they were.
                    if (response.body() != null) {
                        if (response.body() != null) {
                            responseObject = response.body();
                            searchNearPositionById();
                        }
                    }

                }

                @Override
                public void onFailure(Call<FlightResponseObject> call, Throwable t) {

                    if (showLoadingDialog) {
                        try {
                            ((MainActivity) mContext).closeLoadingDialog();
                            ((MainActivity) mContext).showOneBtnDialog(getContext().getString(R.string.msg_network_config), getContext().getString(R.string.confrim));
                        } catch (Exception e){

                        }
                    }

                }
            });

        }
    }

    /**
     * Always shows the loading dialog, whatever isShowLoadingDialog holds, and closes it in both
     * callbacks.
     */
    public void getFlightDetail(final FlightResponseObject.FlightInfo flightInfo) {

        FlightDetailRequestObject flightDetailRequestObject = new FlightDetailRequestObject(
                flightInfo.flight,
                LocaleManger.getCurrentLanguage(mContext, 1),
                flightInfo.recordId);

        try{
            ((MainActivity)mContext).showLoadingDialog();
        }catch (Exception e){

        }

        String para = "params=" + EncryptionUtils.encryptFlightDetail(flightDetailRequestObject);

        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), para);

        Call<FlightDetailResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(
                requestBody);


        call.enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {

                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }catch (Exception e){

                }

                // A missing body is reported with the same network message as a failed call.
                if (response.body() != null) {
                    toFlightDeatilFragment(response.body());
                } else {
                    try {
                        ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {

                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                }catch (Exception e){

                }

            }
        });

    }

    /**
     * Passes the detail response to the new fragment as a JSON string under the key
     * "FlightDetailResponseObject", together with isArrive.
     */
    public void toFlightDeatilFragment(FlightDetailResponseObject flightDetailResponseObject) {
        FlightDetailFragment flightDetailFragment = new FlightDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FlightDetailResponseObject", new Gson().toJson(flightDetailResponseObject));
        bundle.putBoolean("isArrive", isArrive);
        flightDetailFragment.setArguments(bundle);

        // searchNearPositionById uses this id on the next list load to scroll back to the opened
        // flight.
        CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC = flightDetailResponseObject.data.scheduledInfo.recordId;

        if(mContext != null) {
            ((MainActivity) mContext).addFragment(flightDetailFragment);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            setTopToolBar();
        }
    }

    /**
     * Stops polling whenever the fragment is stopped; onResume starts it again if the page is
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(updateContentHandler != null){
            updateContentHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Ends the bus subscription made in onCreateView, so events stop reaching a fragment without a
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (classicViewDisposable != null) {
            classicViewDisposable.dispose();
        }
    }

    private Disposable classicViewDisposable;

    /**
     * Reacts only to Bundle events whose key is rxKey_refreshClassicViewData. It reloads bookmarks
     * without rebuilding the list, so the new bookmarks take effect on the next updateList.
     */
    private Observer<Object> classicViewScribe = new Observer<Object>() {
        @Override
        public void onSubscribe(Disposable d) {
            classicViewDisposable = d;
        }

        @Override
        public void onNext(Object object) {
            Bundle bundle = (Bundle)object;

            if(bundle != null){
                String key = bundle.getString("key");
                if(!TextUtils.isEmpty(key)){
                    if(key.equals("rxKey_refreshClassicViewData")){
                        getFlightBookmarkList();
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

}
