/*
 * Shows the arrival flight list for the date picked in a date picker, with bookmarked flights
 * grouped together and placed either near a record the server marks or at the top.
 * setFlightRequestObj builds the request, and getFlightList encrypts and sends it through the host
 * MainActivity's API interface. The response callback stores responseObject and runs
 * searchNearPositionById, which finds nearFlightIndex and then calls updateList to split, reorder
 * and pass the rows to FlightListAdapter. While the page is visible, a Handler runnable repeats a
 * silent fetch every CoreData.update_rate, and a MainBus subscription reloads bookmarks when
 * asked. Tapping a row fetches its detail and opens FlightDetailFragment.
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
import com.dordetia.myflight.CommonUI.HomeDatePickerLayout;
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

public class HomeFlightListArrFragment extends _AbstractFragment {
    /**
     * Set to the host activity in onCreate and cast to MainActivity for every dialog, API call and
     * navigation, so the fragment assumes that host.
     */
    Context mContext;
    View rootView;
    CustomTextView noResultTextview;
    RecyclerView flightListView;
    HomeDatePickerLayout datePickerLayout;
    LinearLayoutManager linearLayoutManager;
    HomeDatePickerLayout.OnHomeDateChangeCallback onDateChangeCallback;
    List<FlightDetailRequestObject> flightDetailRequestList;
    /**
     * Stays true in this class, so requests always ask for "arr" and the adapter and detail page
     * get the arrival flag.
     */
    Boolean isArrive = true;
    /**
     * Flat position, across all sections in response order, of the record whose recordId equals
     * the response's nearindex; when no record matches it keeps its earlier value.
     */
    int nearFlightIndex = 0;
    /**
     * Null means nothing is loaded. A getFlightList call with the loading dialog only fetches
     * while this is null, so callers reset it to force a reload.
     */
    FlightResponseObject responseObject=null;
    FlightListAdapter flightListAdapter;
    RecyclerItemClickListener recyclerItemClickListener;
    Handler updateContentHandler;
    Runnable updateContentRunnable;
    FlightRequestObject  requestObj;
    ArrayList<FlightResponseObject.FlightInfo> topTrackList;
    ArrayList<FlightResponseObject.FlightInfo> flightList;
    /**
     * Overwritten by each getFlightList call and read later by searchNearPositionById and
     * updateList to decide whether to show or close the loading dialog.
     */
    boolean isShowLoadingDialog=true;
    /**
     * Handle for the MainBus subscription, captured in onSubscribe and disposed in onDestroyView.
     */
    Disposable busDisposable;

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
        // Clears any pending refresh before posting a new one, so returning to the page restarts
        // the timer and does not stack runnables.
        if (getUserVisibleHint() && updateContentHandler!=null){
            updateContentHandler.removeCallbacksAndMessages(null);
            updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_home_flight_list,container,false);
        // Clearing the cached response makes the getFlightList(true) below fetch instead of
        // skipping.
        responseObject=null;
        findView(rootView);
        // Must follow findView, because it reads the date picker position, and must come before
        // getFlightList, which encrypts requestObj.
        setFlightRequestObj();
        getFlightList(true);
        if (updateContentHandler!=null){
            updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
        }
        // A new subscription is made each time the view is created and disposed in onDestroyView;
        // observeOn makes onNext run on the main thread.
        MainBus.getInstance().getBusObservable().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(classicViewScribe);
        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can run before onCreateView, when the views, handler and requestObj do not exist
        // yet, so any exception here is swallowed.
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                responseObject=null;
                // Bookmarks are reloaded before the fetch so that updateList can mark tracked
                // flights in the new response.
                getFlightBookmarkList();
                getFlightList(true);
                if (updateContentHandler!=null){
                    updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
                }
            } else {
                if (updateContentHandler!=null){
                    updateContentHandler.removeCallbacksAndMessages(null);
                }
            }
        } catch (Exception e) {

        }
    }

    public void findView(View rootView){
        flightListView=rootView.findViewById(R.id.lv_view_home_flight);
        datePickerLayout=rootView.findViewById(R.id.dpl_view_home_flight);
        noResultTextview=rootView.findViewById(R.id.tv_view_home_flight);
        // The adapter starts with no rows; updateList supplies them after each response.
        flightListAdapter = new FlightListAdapter(mContext, null, isArrive, LocaleManger.getCurrentLanguage(mContext, 0), false,true);
        linearLayoutManager=new LinearLayoutManager(mContext);

        datePickerLayout.setupLayout();
        flightListView.setLayoutManager(linearLayoutManager);
        flightListView.setAdapter(flightListAdapter);

        // Picking a new date rebuilds the request for that date and drops the cached response so
        // the fetch is not skipped.
        onDateChangeCallback=new HomeDatePickerLayout.OnHomeDateChangeCallback() {
            @Override
            public void onDateChange(int index) {
                setFlightRequestObj();
                responseObject=null;
                getFlightList(true);
            }
        };

        datePickerLayout.setUpOnDateChangeListener(onDateChangeCallback);

        recyclerItemClickListener=new RecyclerItemClickListener(mContext, flightListView,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows are looked up through the adapter because updateList reorders them, so the
                // position does not match the response order.
                FlightResponseObject.FlightInfo selectedFligtInfo = flightListAdapter.getItemFromList(position);
                if (null != selectedFligtInfo) {
                    getFlightDetail(selectedFligtInfo);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });
        flightListView.addOnItemTouchListener(recyclerItemClickListener);
        updateContentHandler=new Handler();
        // Each run does a silent fetch (no dialog, so it bypasses the cached-response check) and
        // reposts itself; it stops only when the handler's callbacks are removed.
        updateContentRunnable=new Runnable() {
            @Override
            public void run() {
                getFlightList(false);
                updateContentHandler.postDelayed(this, CoreData.update_rate);
            }
        };


    }
    public void updateList(){
        //show the no-result text when there's no result
        try {
            // Needs a non-null responseObject; it is only called after a response body has been
            // stored.
            if (responseObject.sectionList==null || responseObject.sectionList.size()==0) {
                noResultTextview.setVisibility(View.VISIBLE);
                flightListView.setVisibility(View.GONE);

            }else {
                noResultTextview.setVisibility(View.GONE);
                flightListView.setVisibility(View.VISIBLE);
                // If bookmarks were never loaded, the list stays empty and no record is treated as
                // tracked.
                if (flightDetailRequestList==null){
                    flightDetailRequestList=new ArrayList<>();
                }
                topTrackList=new ArrayList<>();
                flightList=new ArrayList<>();
                //track here
                for (int i=0;i<responseObject.sectionList.size();i++){
                    String displayDate=responseObject.sectionList.get(i).scheduledDate;
                    int sectionStart=flightList.size();
                    for (int k=0;k<responseObject.sectionList.get(i).recordList.size();k++){
                        boolean isTrack=false;
                        for (FlightDetailRequestObject flightDetailRequestObject:flightDetailRequestList){
                            // Matching uses only recordId, and the first match ends the search.
                            if (responseObject.sectionList.get(i).recordList.get(k).recordId.equals(flightDetailRequestObject.recordId)){
                                isTrack=true;
                                break;
                            }
                        }
                        if (isTrack){
                            responseObject.sectionList.get(i).recordList.get(k).isTrack=isTrack;
                            topTrackList.add(responseObject.sectionList.get(i).recordList.get(k));
                        }else {
                            flightList.add(responseObject.sectionList.get(i).recordList.get(k));
                        }
                        // The first untracked record of each section carries the section date.
                        if (!isTrack && flightList.size()==sectionStart+1){
                            flightList.get(flightList.size()-1).displayTime=displayDate;
                        }
                    }
                }
                if (topTrackList.size()>0){
                    // Tracked flights are inserted at nearFlightIndex, or at the end when the
                    // untracked list is shorter than that.
                    if (datePickerLayout.getCurrentPosition()==1){
                        // The cap avoids an IndexOutOfBoundsException when nearFlightIndex is past
                        // the end of the shorter untracked list.
                        flightList.addAll(Math.min(nearFlightIndex, flightList.size()), topTrackList);
                    }else {
                        // The date header moves from the first untracked row to the first tracked
                        // row so it stays on row 0. With every flight tracked, it is the first
                        // section's.
                        if (flightList.isEmpty()){
                            topTrackList.get(0).displayTime=responseObject.sectionList.get(0).scheduledDate;
                        }else {
                            topTrackList.get(0).displayTime=flightList.get(0).displayTime;
                            flightList.get(0).displayTime="";
                        }
                        flightList.addAll(0,topTrackList);
                    }
                }
                // The adapter gets the rebuilt list every time, so tracked flags and headers
                // reflect the current bookmark list.
                flightListAdapter.updateList(flightList);

                if (datePickerLayout.getCurrentPosition()==1){
                    // On picker position 1 the list opens at the near record; on other dates it
                    // opens at the top.
                    linearLayoutManager.scrollToPosition(nearFlightIndex);
                }else {
                    linearLayoutManager.scrollToPosition(0);
                }
            }
            // Closes the dialog opened by searchNearPositionById; the catch branch closes it too,
            // so an error does not leave it showing.
            if (isShowLoadingDialog){
                ((MainActivity)mContext).closeLoadingDialog();
            }

        }catch (Exception e){
            e.printStackTrace();
            if (isShowLoadingDialog){
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                }catch (Exception ignored){
                }
            }
        }
    }

    /**
     * Rebuilds the bookmark list from the database entries, so it is empty when there are none.
     * An entry missing any of the keys read below is skipped.
     */
    private void getFlightBookmarkList(){
        JSONArray jsonArray=FlightBookmarkDB.getBookmarkList(mContext);
        // The list is replaced rather than appended to, so removed bookmarks stop matching on the
        // next updateList.
        flightDetailRequestList=new ArrayList<>();
        if (jsonArray.length()>0){
            for (int i=0;i<jsonArray.length();i++){
                try {
                    flightDetailRequestList.add(new FlightDetailRequestObject(jsonArray.getJSONObject(i).getString("flightNum"),
                            LocaleManger.getCurrentLanguage(mContext, 1),  jsonArray.getJSONObject(i).getString("ID"), jsonArray.getJSONObject(i).getString("time"),jsonArray.getJSONObject(i).getString("date")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void searchNearPositionById(){
        // The response callback has already closed the first dialog, so a second one covers the
        // list rebuild and updateList closes it.
        if (isShowLoadingDialog){
            try {
                ((MainActivity)mContext).showLoadingDialog();
            }catch (Exception e){

            }
        }

        // The near index is only looked for on picker position 1, which setFlightRequestObj turns
        // into day offset 0; other dates keep the old nearFlightIndex but do not use it.
        if (datePickerLayout.getCurrentPosition()==1 && responseObject.sectionList!=null){
            int lassItemCount=0;
            for (int i = 0; i< responseObject.sectionList.size(); i++){
                for (int j = 0; j<responseObject.sectionList.get(i).recordList.size(); j++){
                    if (responseObject.sectionList.get(i).recordList.get(j).recordId.equals(responseObject.nearindex)){
                        // Example: with sections of 3 and 4 records and the match at j=2 in the
                        // second section, lassItemCount is 3, so nearFlightIndex is 5. The break
                        // only leaves the inner loop, so a match in a later section overwrites it.
                        nearFlightIndex=j+lassItemCount;
                        break;
                    }
                }
                // Running total of the sizes of the sections scanned so far.
                lassItemCount+= responseObject.sectionList.get(i).recordList.size();
            }
        }
        updateList();
    }
    public void setFlightRequestObj(){
        String dep_arr;
        if (isArrive){
            dep_arr="arr";
        }else{
            dep_arr="dep";
        }
        // The picker position minus one is passed to DateUtils as the day offset, and the other
        // fields are fixed apart from language and direction.
        requestObj = new FlightRequestObject(
                DateUtils.getFullDateAsAString_yyyymmdd(datePickerLayout.getCurrentPosition() - 1),
                "",LocaleManger.getCurrentLanguage(mContext,1),"","true",dep_arr);
    }
   public void getFlightList(Boolean showLoadingDialog) {
        isShowLoadingDialog=showLoadingDialog;
        //fetch when nothing is loaded yet, or always on a silent refresh
        if (responseObject==null && isArrive!=null || !showLoadingDialog) {
            if (showLoadingDialog){
                ((MainActivity)mContext).showLoadingDialog();
            }
            String para =
                    "params=" + EncryptionUtils.encryptFlight(requestObj);

            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), para);
            // The request is queued asynchronously, so the callbacks may run after the date or
            // visibility has changed.
            Call<FlightResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_LIST(requestBody);
            call.enqueue(new Callback<FlightResponseObject>() {
                @Override
                public void onResponse(Call<FlightResponseObject> call, Response<FlightResponseObject> response) {
                    if (showLoadingDialog){
                        try {
                            ((MainActivity)mContext).closeLoadingDialog();
                        }catch (Exception e){

                        }
                    }

                    if (response.body() != null) {
                        if (response.body() != null) {
                            responseObject=response.body();
                            // A null body leaves the old response and list untouched, and the
                            // dialog is already closed.
                            searchNearPositionById();
                        }
                    }
                }

                @Override
               public void onFailure(Call<FlightResponseObject> call, Throwable t) {
                    // Silent refreshes fail quietly; only fetches that showed a dialog report the
                    // network error.
                    if (showLoadingDialog){
                        try {
                            ((MainActivity)mContext).closeLoadingDialog();
                            ((MainActivity)mContext).showOneBtnDialog(getContext().getString(R.string.msg_network_config),  getContext().getString(R.string.confrim));
                        }catch (Exception e){

                        }
                    }
                }
            });
        }
    }
    public void getFlightDetail(FlightResponseObject.FlightInfo selectedFligtInfo) {
        // The detail request is keyed by the tapped row's flight number and recordId.
        FlightDetailRequestObject flightDetailRequestObject = new FlightDetailRequestObject(
                selectedFligtInfo.flight, LocaleManger.getCurrentLanguage(mContext, 1),
                selectedFligtInfo.recordId
        );
        try {

                ((MainActivity)mContext).showLoadingDialog();
            }catch (Exception e){

            }
        String para =
                "params=" + EncryptionUtils.encryptFlightDetail(flightDetailRequestObject);

        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), para);
        Call<FlightDetailResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(requestBody);
        call.enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                    try {
                        ((MainActivity)mContext).closeLoadingDialog();
                    }catch (Exception e){

                    }

                // A null body closes the dialog without opening the detail page.
                if (response.body() != null) {
                    toFlightDeatilFragment(response.body());
                }
            }

            @Override
            public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                try {
                    ((MainActivity)mContext).closeLoadingDialog();
                    ((MainActivity)mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config),  mContext.getString(R.string.confrim));
                }catch (Exception e){

                }
            }
        });

    }

    //goto Flight Deatil page from chossed Flight Info item
    public void toFlightDeatilFragment( FlightDetailResponseObject flightDetailResponseObject){
        FlightDetailFragment flightDetailFragment=new FlightDetailFragment();
        Bundle bundle=new Bundle();
        // The response is passed as a JSON string under this key, with isArrive beside it, so
        // FlightDetailFragment has to read the same keys.
        bundle.putString("FlightDetailResponseObject",new Gson().toJson(flightDetailResponseObject));
        bundle.putBoolean("isArrive", isArrive);

        flightDetailFragment.setArguments(bundle);
        if(mContext!=null){
            ((MainActivity)mContext).addFragment(flightDetailFragment);
        }

    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (!isHidden){
            setTopToolBar();
        }
    }

    private Observer<Object> classicViewScribe =new Observer<Object>() {
        @Override
        public void onComplete() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onSubscribe(Disposable d) {
            busDisposable=d;
        }
        @Override
        public void onNext(Object data) {
            // Each bus event is cast to Bundle, and only the refresh key is acted on.
            Bundle bundle=(Bundle) data;
            if (bundle !=null){
                String key =bundle.getString("key");
                if (!TextUtils.isEmpty(key)){
                    if (key.equals("rxKey_refreshClassicViewData")) {
                        //reload local bookmarks here
                        getFlightBookmarkList();
                    }
                }
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
        //clear callback runnable
        if (updateContentHandler!=null){
            // Stops the self-reposting refresh so no fetch runs while the fragment is stopped;
            // onResume or becoming visible starts it again.
            updateContentHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (busDisposable!=null){
            // Ends the bus subscription made in onCreateView so events stop reaching a destroyed
            // view.
            busDisposable.dispose();
        }
    }
}
