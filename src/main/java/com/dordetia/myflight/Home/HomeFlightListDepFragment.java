/*
 * Shows one day's departure or arrival flights, chosen by a date picker, and opens a flight's
 * detail page when it is tapped. onCreateView binds the views, builds the request from the picker
 * date and posts it through MainActivity's API interface; the response goes to
 * searchNearPositionById, which finds the near-flight index for today and calls updateList to
 * render. updateList pulls bookmarked flights out of the result and places them at the near-flight
 * position on today, or at the top on other days. A Handler re-requests the list silently every
 * CoreData.update_rate while the page is visible, and a bus event reloads the bookmark set.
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
import com.dordetia.myflight.Utils.LogUtils;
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

/***
 * This page show arr/dep flight list
 * if show departure flight list, isArrive should be false
 * if show arrival flight list, isArrive should be true
 *
 */
public class HomeFlightListDepFragment extends _AbstractFragment {

    View rootView;
    RecyclerView flightListView;
    CustomTextView noResultTextview;
    Context mContext;
    FlightListAdapter flightListAdapter;
    LinearLayoutManager linearLayoutManager;
    HomeDatePickerLayout datePickerLayout;
    HomeDatePickerLayout.OnHomeDateChangeCallback onDateChangeCallback;
    RecyclerItemClickListener recyclerItemClickListener;
    FlightRequestObject requestObj;
    /**
     * Chooses between the "dep" and "arr" request type and is passed to the adapter and to the
     * detail page.
     */
    Boolean isArrive = false;
    /**
     * Position of the server's near flight, counted over the records of every section, tracked
     * ones included.
     */
    int nearFlightIndex = 0;
    FlightResponseObject responseObject = null;
    /**
     * Holds the flag of the last getFlightList call, so searchNearPositionById and updateList know
     * whether a loading dialog is open to show or close.
     */
    boolean isShowLoadingDialog = true;
    Handler updateContentHandler;
    Runnable updateContentRunnable;
    /**
     * Bookmarked flights from FlightBookmarkDB; updateList compares their recordId with each
     * record to mark it as tracked.
     */
    List<FlightDetailRequestObject> flightDetailRequestList;
    ArrayList<FlightResponseObject.FlightInfo> topTrackList;
    ArrayList<FlightResponseObject.FlightInfo> flightList;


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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // responseObject is cleared so that getFlightList below passes its "no data yet" check and
        // really sends the request.
        rootView = inflater.inflate(R.layout.view_home_flight_list, container, false);
        responseObject = null;
        // findView must run before setFlightRequestObj, which reads the date picker, and that must
        // run before getFlightList, which sends requestObj.
        findView(rootView);
        setFlightRequestObj();
        getFlightList(true);

        if (updateContentHandler != null) {
            updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
        }
        // Each created view adds a new bus subscription; onSubscribe stores its Disposable, and
        // onDestroyView disposes it.
        MainBus.getInstance().getBusObservable().subscribeOn(Schedulers.newThread()).
            observeOn(AndroidSchedulers.mainThread()).subscribe(classicViewScribe);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
            try {
                super.setUserVisibleHint(isVisibleToUser);
                if (isVisibleToUser) {
                    LogUtils.debug("Alex","at setUserVisibleHint isVisible");
                    // Clearing responseObject forces getFlightList(true) to request again instead
                    // of keeping the old data.
                    responseObject = null;
                    getFlightBookmarkList();
                    getFlightList(true);
                    if (updateContentHandler != null) {
                        LogUtils.debug("Alex","at setUserVisibleHint isVisible - updateContentHandler");
                        updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
                    }
                } else {
                    LogUtils.debug("Alex","at setUserVisibleHint is NOT Visible");
                    if (updateContentHandler != null) {
                        LogUtils.debug("Alex","at setUserVisibleHint NOT isVisible - updateContentHandler remove");
                        // Removing every callback stops the periodic refresh while the page is not
                        // visible.
                        updateContentHandler.removeCallbacksAndMessages(null);

                    }
                }
            } catch (Exception e) {
            }
    }

    public void findView(View view) {

        flightListView = (RecyclerView) view.findViewById(R.id.lv_view_home_flight);
        datePickerLayout = (HomeDatePickerLayout) view.findViewById(R.id.dpl_view_home_flight);
        noResultTextview = (CustomTextView) view.findViewById(R.id.tv_view_home_flight);
        // The adapter starts with no data; updateList supplies the list once a response arrives.
        flightListAdapter = new FlightListAdapter(mContext, null,
                isArrive, LocaleManger.getCurrentLanguage(mContext, 0), false, true);
        linearLayoutManager = new LinearLayoutManager(mContext);

        datePickerLayout.setupLayout();
        flightListView.setLayoutManager(linearLayoutManager);
        flightListView.setAdapter(flightListAdapter);
        onDateChangeCallback = new HomeDatePickerLayout.OnHomeDateChangeCallback() {
            @Override
            public void onDateChange(int position) {
                // A new date needs a new request object, and responseObject must be null for
                // getFlightList(true) to send it.
                setFlightRequestObj();
                responseObject = null;
                getFlightList(true);
            }
        };
        datePickerLayout.setUpOnDateChangeListener(onDateChangeCallback);
        recyclerItemClickListener = new RecyclerItemClickListener(mContext, flightListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // getItemFromList can return null, and then the tap does nothing.
                FlightResponseObject.FlightInfo item = flightListAdapter.getItemFromList(position);
                if (item != null) {
                    getFlightDetail(item);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });
        flightListView.addOnItemTouchListener(recyclerItemClickListener);

        updateContentHandler = new Handler();
        updateContentRunnable = new Runnable() {
            @Override
            public void run() {
                // Passing false skips the loading dialog and also skips the responseObject check,
                // so this refresh always requests. The runnable then reposts itself, repeating
                // until the Handler's callbacks are removed.
                getFlightList(false);
                updateContentHandler.postDelayed(this, CoreData.update_rate);
            }
        };

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (busDisposable != null) {
            // Ends the bus subscription made in onCreateView, so events stop once the view is
            // gone.
            busDisposable.dispose();
        }
    }

    private Disposable busDisposable;

    private Observer<Object> classicViewScribe = new Observer<Object>(){
        public void onError(Throwable e){

        }
        public void onComplete(){

        }
        public void onSubscribe(Disposable d){
            busDisposable = d;
        }
        public void onNext(Object o) {
            // Only Bundles whose "key" is "rxKey_refreshClassicViewData" trigger work; a null
            // Bundle or an empty key is ignored.
            Bundle bundle = (Bundle)o;
            if(bundle != null) {
                String key = bundle.getString("key");
                if (!TextUtils.isEmpty(key))
                    if (key.equals("rxKey_refreshClassicViewData")) {
                        // Only the bookmark set is reloaded here; the tracked entries change the
                        // next time updateList runs.
                        getFlightBookmarkList();
                    }
            }

        }
    };
    /**
     * Rebuilds the shown list from responseObject. Records that match a bookmark go to
     * topTrackList with isTrack set, the others go to flightList, and each section's date label is
     * set on its first untracked record. For example, with sections of sizes 2 and 3 and one
     * bookmark in the second, flightList holds 4 records, labelled at index 0 and index 2.
     */
    public void updateList() {
        try {
                // A null responseObject throws here and the catch swallows it. A missing or empty
                // sectionList shows the no-result text instead of the list.
                if (responseObject.sectionList == null || responseObject.sectionList.size() == 0) {
                    noResultTextview.setVisibility(View.VISIBLE);
                    flightListView.setVisibility(View.GONE);
                } else {
                    noResultTextview.setVisibility(View.GONE);
                    flightListView.setVisibility(View.VISIBLE);

                    // Without bookmarks loaded yet, an empty list marks no record as tracked.
                    if (flightDetailRequestList == null)
                        flightDetailRequestList = new ArrayList<>();

                    // Both lists are created anew on each call, so tracked and untracked entries
                    // from an earlier response never carry over.
                    topTrackList = new ArrayList<>();
                    flightList = new ArrayList<>();

                    for (int i = 0; i < responseObject.sectionList.size(); i++) {
                        String displayDate = responseObject.sectionList.get(i).scheduledDate;
                        int sectionStart = flightList.size();
                        for (int k = 0; k < responseObject.sectionList.get(i).recordList.size(); k++) {
                            boolean isTrack = false;
                            // add to tapTrackList
                            for (FlightDetailRequestObject flightDetailRequestObject : flightDetailRequestList) {
                                if (responseObject.sectionList.get(i).recordList.get(k).recordId.equals(flightDetailRequestObject.recordId)) {
                                    isTrack = true;
                                    break;
                                }
                            }

                            if (isTrack) {
                                responseObject.sectionList.get(i).recordList.get(k).isTrack = isTrack;
                                topTrackList.add(responseObject.sectionList.get(i).recordList.get(k));
                            } else {
                                flightList.add(responseObject.sectionList.get(i).recordList.get(k));
                            }

                            // set section text
                            if (!isTrack && flightList.size() == sectionStart + 1) {
                                // The section date goes on the section's first untracked record.
                                flightList.get(flightList.size() - 1).displayTime = displayDate;
                            }
                        }
                    }

                    // put tapTrackList to flight list
                    //today: at the near flight
                    //other days: top of list
                    if (topTrackList.size() > 0) {
                        if (datePickerLayout.getCurrentPosition() == 1) {
                            // On today, tracked flights go in at the near-flight index, or at the
                            // end when the untracked list is shorter than that.
                            flightList.addAll(Math.min(nearFlightIndex, flightList.size()), topTrackList);
                        } else {
                            // On other days, the first section's date label moves from the first
                            // untracked entry to the first tracked one, so the label stays at the
                            // top of the list. With every flight tracked, it is the first section's.
                            if (flightList.isEmpty()) {
                                topTrackList.get(0).displayTime = responseObject.sectionList.get(0).scheduledDate;
                            } else {
                                topTrackList.get(0).displayTime = flightList.get(0).displayTime;
                                flightList.get(0).displayTime = "";
                            }
                            flightList.addAll(0, topTrackList);
                        }
                    }


                    // The adapter is given a new merged list; the arrays of responseObject itself
                    // are not what is shown.
                    flightListAdapter.updateList(flightList);

                    //scroll to position
                    if (datePickerLayout.getCurrentPosition() == 1) {
                        // On today the view opens at the near flight, on other days at the top.
                        linearLayoutManager.scrollToPosition(nearFlightIndex);
                    } else {
                        linearLayoutManager.scrollToPosition(0);
                    }
                }
                // Closes the dialog that searchNearPositionById opened for this same request.
                if(isShowLoadingDialog)
                    ((MainActivity) mContext).closeLoadingDialog();
        }catch (Exception e){
        }
    }

    private void getFlightBookmarkList() {
        // Each stored entry needs the keys "flightNum", "ID", "time" and "date"; an entry missing
        // one is logged and skipped while the rest are still added.
        JSONArray jsonArray = FlightBookmarkDB.getBookmarkList(mContext);
        // Rebuilt from the stored bookmarks, so it is empty when there are none.
        flightDetailRequestList = new ArrayList<>();
        if(jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    flightDetailRequestList.add(new FlightDetailRequestObject(
                            jsonArray.getJSONObject(i).getString("flightNum"),
                            LocaleManger.getCurrentLanguage(mContext, 1),
                            jsonArray.getJSONObject(i).getString("ID"),
                            jsonArray.getJSONObject(i).getString("time"),
                            jsonArray.getJSONObject(i).getString("date")
                    ));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /***
     * goto near flight position
     */

    public void searchNearPositionById() {
        // The dialog stays open until updateList closes it after rendering.
        if(isShowLoadingDialog) {
            try {
                ((MainActivity) mContext).showLoadingDialog();
            } catch (Exception e) {
            }
        }
        /**________Near Flight Position______**/
        if (datePickerLayout.getCurrentPosition() == 1 && responseObject.sectionList != null) {
            // Example: sections of 3 and 4 records, with nearindex matching the record at j = 1 of
            // the second section, give nearFlightIndex = 1 + 3 = 4.
            int lassItemCount = 0;
            for (int i = 0; i < responseObject.sectionList.size(); i++) {
                for (int j = 0; j < responseObject.sectionList.get(i).recordList.size(); j++) {
                    if (responseObject.sectionList.get(i).recordList.get(j).recordId.equals(responseObject.nearindex)) {
                        // The offset added to j is the record count of the sections before i.
                        // The break leaves only the inner loop, so a later match overwrites this
                        // one. If nearindex matches no record, nearFlightIndex keeps its value
                        // from the previous response.
                        nearFlightIndex = j + lassItemCount;
                        break;
                    }
                }
                lassItemCount += responseObject.sectionList.get(i).recordList.size();
            }
        }

        // Runs for every date, so other days still render, with only the near-flight search
        // limited to today.
        updateList();
    }

    /***
     * set up Flight List request Parameters
     */
    public void setFlightRequestObj() {
        // The request type follows isArrive: "dep" unless arrivals are shown.
        String flightType = "dep";
        if (isArrive) {
            flightType = "arr";
        }
        //date picker position 1 = today
        requestObj = new FlightRequestObject(DateUtils.getFullDateAsAString_yyyymmdd(datePickerLayout.getCurrentPosition() - 1),
                "", LocaleManger.getCurrentLanguage(mContext, 1), "", "true", flightType);
    }

    /***
     * request the flight list
     */
    public void getFlightList(Boolean showLoadingDialog) {
        // Remembered for searchNearPositionById and updateList, which run later from the response
        // callback.
        isShowLoadingDialog = showLoadingDialog;
        // && binds tighter than ||, so a request is sent either when no response is loaded yet or
        // always for a silent refresh. A call with the dialog while data is already loaded does
        // nothing, which is why callers clear responseObject first.
        if (responseObject == null && isArrive != null || !showLoadingDialog) {
            //loading dialog
            if(showLoadingDialog)
                ((MainActivity) mContext).showLoadingDialog();

            //parameters
            String para = "params=" + EncryptionUtils.encryptFlight(requestObj);
            // The request object is encrypted and sent as a plain-text body of the form
            // "params=<encrypted>".
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), para);

            //network call
            Call<FlightResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_LIST(requestBody);
            // Retrofit runs the call in the background and, on Android, delivers the callbacks on
            // the main thread, where the view updates happen.
            call.enqueue(new Callback<FlightResponseObject>() {
                @Override
                public void onResponse(Call<FlightResponseObject> call, Response<FlightResponseObject> response) {
                    if(showLoadingDialog) {
                        try {
                            ((MainActivity) mContext).closeLoadingDialog();
                        } catch (Exception e) {
                        }
                    }
                    // A null body, as with an error status, leaves the current list and
                    // responseObject unchanged.
                    if (response.body() != null) {
                        if (response.body() != null) {
                            responseObject = response.body();
                            searchNearPositionById();
                        }
                    }
                }

                @Override
                public void onFailure(Call<FlightResponseObject> call, Throwable t) {
                    // Silent refreshes fail without any message, so the periodic update never
                    // shows a dialog to the user.
                    if(showLoadingDialog) {
                        try {
                            ((MainActivity) mContext).closeLoadingDialog();
                            ((MainActivity) mContext).showOneBtnDialog(getContext().getString(R.string.msg_network_config),
                                    getContext().getString(R.string.confrim));
                        } catch (Exception e) {
                        }
                    }

                }
            });
        }
    }

    public void getFlightDetail(FlightResponseObject.FlightInfo info) {
        // The detail request is keyed by the tapped record's flight number and recordId, in the
        // current language.
        FlightDetailRequestObject flightDetailRequestObject = new FlightDetailRequestObject(info.flight,
                LocaleManger.getCurrentLanguage(mContext, 1), info.recordId);

        //loading dialog
        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {
        }

        //parameters
        String para = "params=" + EncryptionUtils.encryptFlightDetail(flightDetailRequestObject);
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), para);

        //network call
        Call<FlightDetailResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(requestBody);
        call.enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                }
                if (response.body() != null) {
                    // A non-null body opens the detail page; a null body shows the same network
                    // message as a failure does.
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
                } catch (Exception e) {
                }
            }
        });


    }

    public void toFlightDeatilFragment(FlightDetailResponseObject flightDetailResponseObject) {
        FlightDetailFragment flightDetailFragment = new FlightDetailFragment();
        Bundle bundle = new Bundle();
        // The response is passed as a JSON string under "FlightDetailResponseObject", along with
        // the arrival flag, for the detail fragment to read back.
        bundle.putString("FlightDetailResponseObject", new Gson().toJson(flightDetailResponseObject));
        bundle.putBoolean("isArrive", isArrive);
        flightDetailFragment.setArguments(bundle);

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
        // Stops the periodic refresh when the fragment stops; setUserVisibleHint or a new view
        // starts it again.
        if (updateContentHandler != null) {
            updateContentHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 0;
    }
}
