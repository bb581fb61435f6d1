/*
 * Shows one day's departure flights in a list, loaded from the flight-list API and refreshed in
 * the background. Two events clear responseObject and fetch with a loading dialog: a date picker
 * change, or the fragment becoming visible. A Handler runnable then re-fetches every
 * CoreData.update_rate without a dialog until the page is hidden or stopped. Each response goes
 * through searchNearPositionById, which finds the flat index of the flight to scroll to, then
 * through updateList, which takes bookmarked flights out of their sections and places them either
 * at that flight or at the top. Tapping a row fetches its details and opens FlightDetailFragment.
 * That flight's record id is kept in CoreData, so the next list load scrolls back to it.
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

public class HomeFlightListDepFragmentNew extends _AbstractFragment {
    Context mContext;
    View view;
    RecyclerView flightListView;
    FlightListAdapter flightListAdapter;
    CustomTextView noResultTextview;
    DatePickerLayoutFlight datePickerLayout;
    DatePickerLayoutFlight.OnDateChangeCallback onDateChangeCallback;
    RecyclerItemClickListener recyclerItemClickListener;
    /**
     * Bookmarked flights, rebuilt from FlightBookmarkDB; updateList treats a record as tracked
     * when its recordId matches an entry here.
     */
    List<FlightDetailRequestObject> flightDetailRequestList;
    FlightRequestObject requestObj;
    /**
     * Never reassigned in this class, so requests ask for "dep" and the adapter is built with
     * false; getFlightList also requires it to be non-null before a dialog-showing fetch.
     */
    Boolean isArrive = false;
    LinearLayoutManager linearLayoutManager;

    Handler updateContentHandler;
    Runnable updateContentRunnable;
    /**
     * Flat index of the flight to scroll to, counting records across all sections in response
     * order; set by searchNearPositionById, and kept from the previous response when nothing
     * matches.
     */
    int nearFlightIndex = 0;
    /**
     * Last list response; null means nothing is loaded for the current date, which is what lets a
     * dialog-showing getFlightList call through its guard.
     */
    FlightResponseObject responseObject = null;
    ArrayList<FlightResponseObject.FlightInfo> topTrackList;
    ArrayList<FlightResponseObject.FlightInfo> flightList;
    /**
     * Copy of the flag from the latest getFlightList call, read later by searchNearPositionById
     * and updateList to decide whether to show or close the loading dialog; background polls set
     * it to false.
     */
    boolean isShowLoadingDialog = true;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_HIDE;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.view_home_flight_list_new, container, false);
        responseObject = null;
        // Picker position selected shortly after findView; position 1 is day offset 0, because
        // setFlightRequestObj passes getCurrentPosition() - 1.
        CoreData.FLIGHT_SELECT_DATE = 1;
        findView(view);
        if (updateContentHandler != null) {
            // findView has just created the handler, so the first background refresh runs one
            // update_rate after the view is built.
            updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
        }
        // Each view gets its own bus subscription; onSubscribe keeps its disposable so
        // onDestroyView can end it.
        MainBus.getInstance().getBusObservable().subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(classicViewScribe);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
        mContext = getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                // do what you want to do when fragment visible
                responseObject = null;
                getFlightBookmarkList();
                getFlightList(true);
                if (updateContentHandler != null) {
                    updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
                }
            } else {
                if (updateContentHandler != null) {
                    // A hidden page drops every pending refresh, so it stops calling the API.
                    updateContentHandler.removeCallbacksAndMessages(null);
                }
            }
        } catch (Exception e) {

        }
    }

    public void findView(View view) {
        flightListView = (RecyclerView) view.findViewById(R.id.lv_view_home_flight);
        datePickerLayout = (DatePickerLayoutFlight) view.findViewById(R.id.dpl_view_home_flight);
        noResultTextview = (CustomTextView) view.findViewById(R.id.tv_view_home_flight);
        // The adapter starts with a null list; rows arrive only through updateList calls.
        flightListAdapter = new FlightListAdapter(mContext, null, isArrive, LocaleManger.getCurrentLanguage(mContext, 0),
                false, true);

        linearLayoutManager = new LinearLayoutManager(mContext);
        flightListView.setLayoutManager(linearLayoutManager);
        flightListView.setAdapter(flightListAdapter);
        onDateChangeCallback = new DatePickerLayoutFlight.OnDateChangeCallback() {
            @Override
            public void onDateChange(int currentPosition) {
                // A new date invalidates the loaded response. Clearing it and the rows first keeps
                // the old day's flights from showing, and requestObj is rebuilt for the new
                // position because it is built only here.
                responseObject = null;
                flightListAdapter.updateList(new ArrayList<FlightResponseObject.FlightInfo>());
                setFlightRequestObj();
                getFlightList(true);
            }
        };
        datePickerLayout.setUpOnDateChangeListener(onDateChangeCallback);
        datePickerLayout.setupLayout(CoreData.DATE_PICKER_FLIGHT);
        recyclerItemClickListener = new RecyclerItemClickListener(mContext, flightListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FlightResponseObject.FlightInfo item = flightListAdapter.getItemFromList(position);
                // Taps that yield no item are ignored.
                if (item != null) {
                    getFlightDetail(item);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        });
        flightListView.addOnItemTouchListener(recyclerItemClickListener);

        this.updateContentHandler = new Handler();
        // Reposts itself after each background fetch, so once posted it repeats every update_rate
        // until a removeCallbacks call clears it. It calls getFlightList(false), which skips the
        // loaded-response guard.
        updateContentRunnable = new Runnable() {
            @Override
            public void run() {
                getFlightList(false);
                updateContentHandler.postDelayed(this, CoreData.update_rate);
            }
        };
        // Selects CoreData.FLIGHT_SELECT_DATE, which onCreateView sets to 1 before calling
        // findView.
        datePickerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                datePickerLayout.selectDate(CoreData.FLIGHT_SELECT_DATE);
            }
        }, 32);
    }

    /**
     * Rebuilds the adapter rows from responseObject, nearFlightIndex and the bookmarks. When
     * isShowLoadingDialog is set, it closes the dialog that searchNearPositionById opened, even if
     * the rebuild throws.
     */
    public void updateList() {
        try {
            if (responseObject != null) {

                if (responseObject.sectionList != null) {
                    // An empty section list shows the no-result text in place of the list.
                    if (responseObject.sectionList.size() == 0) {
                        noResultTextview.setVisibility(View.VISIBLE);
                        flightListView.setVisibility(View.GONE);
                    } else {
                        noResultTextview.setVisibility(View.GONE);
                        flightListView.setVisibility(View.VISIBLE);
                        if (flightDetailRequestList == null) {
                            flightDetailRequestList = new ArrayList<FlightDetailRequestObject>();
                        }
                        topTrackList = new ArrayList<>();
                        flightList = new ArrayList<>();
                        // recordIndex is the flat position in response order, the same numbering
                        // nearFlightIndex uses.
                        int recordIndex = 0;
                        // trackInsertIndex becomes the near flight's position among untracked
                        // rows: it drops by one for each tracked record before that flight. With
                        // nearFlightIndex 5 and tracked records at flat positions 1 and 7, it ends
                        // at 4.
                        int trackInsertIndex = nearFlightIndex;
                        for (int i = 0; i < responseObject.sectionList.size(); i++) {
                            String displayDate = responseObject.sectionList.get(i).scheduledDate;
                            int sectionStart = flightList.size();

                            for (int k = 0; k < responseObject.sectionList.get(i).recordList.size(); k++) {
                                boolean isTrack = false;
                                // Linear scan of the bookmarks for each record, matching on
                                // recordId.
                                for (FlightDetailRequestObject flightDetailRequestObject : flightDetailRequestList) {
                                    if (responseObject.sectionList.get(i).recordList.get(k).recordId.equals(flightDetailRequestObject.recordId)) {
                                        isTrack = true;
                                        break;
                                    }
                                }
                                if (isTrack) {
                                    responseObject.sectionList.get(i).recordList.get(k).isTrack = isTrack;
                                    topTrackList.add(responseObject.sectionList.get(i).recordList.get(k));
                                    if (recordIndex < nearFlightIndex) {
                                        trackInsertIndex--;
                                    }
                                } else {
                                    flightList.add(responseObject.sectionList.get(i).recordList.get(k));
                                }

                                // the first untracked record of each section carries the section's date header
                                if (!isTrack && flightList.size() == sectionStart + 1) {
                                    flightList.get(flightList.size() - 1).displayTime = displayDate;

                                }
                                recordIndex++;
                            }

                        }

                        if (topTrackList.size() > 0) {
                            // On picker position 1, the tracked flights go in as one block where
                            // the near flight sits among the untracked rows, clamped to the list
                            // end. The index can't drop below 0, because it only falls for records
                            // before nearFlightIndex.
                            if (datePickerLayout.getCurrentPosition() == 1) {
                                flightList.addAll(Math.min(trackInsertIndex, flightList.size()), topTrackList);

                            } else {
                                // Otherwise they go on top, and the first row's date header moves
                                // to the first tracked flight so the date stays at the top. With
                                // every flight tracked, it is the first section's.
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

                        if (datePickerLayout.getCurrentPosition() == 1) {
                            // Scrolls to nearFlightIndex as computed over response order; other
                            // dates start at the top.
                            linearLayoutManager.scrollToPosition(nearFlightIndex);
                        } else {
                            linearLayoutManager.scrollToPosition(0);
                        }
                    }
                    // Reached only when sectionList is non-null; the null-sectionList branch
                    // closes the dialog itself.
                    if (isShowLoadingDialog) {
                        ((MainActivity) mContext).closeLoadingDialog();
                    }
                } else {
                    // A null section list clears the rows but leaves the no-result text and list
                    // visibility as they were.
                    flightListAdapter.updateList(new ArrayList<FlightResponseObject.FlightInfo>());
                    if (isShowLoadingDialog) {
                        ((MainActivity) mContext).closeLoadingDialog();
                    }
                }
            } else {
                flightListAdapter.updateList(new ArrayList<FlightResponseObject.FlightInfo>());
            }
        } catch (Exception e) {
            // The inner catch stops a failing close from escaping the outer handler.
            if (isShowLoadingDialog) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Rereads bookmarks from the local DB. The list is always replaced, so an empty DB clears
     * it. Entries missing a field are logged and skipped.
     */
    private void getFlightBookmarkList() {
        JSONArray jsonArray = FlightBookmarkDB.getBookmarkList(mContext);
        flightDetailRequestList = new ArrayList<>();
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    flightDetailRequestList.add(new FlightDetailRequestObject(jsonArray.getJSONObject(i).getString("flightNum"), LocaleManger.getCurrentLanguage(mContext, 1),
                            jsonArray.getJSONObject(i).getString("ID"), jsonArray.getJSONObject(i).getString("time"),
                            jsonArray.getJSONObject(i).getString("date")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the record to scroll to, stores its flat index in nearFlightIndex, then calls
     * updateList, which closes the loading dialog opened here.
     */
    public void searchNearPositionById() {
        if (isShowLoadingDialog) {
            try {
                ((MainActivity) mContext).showLoadingDialog();
            } catch (Exception e) {

            }
        }
        if (responseObject != null) {
            String nearIndex;
            // A record id left by toFlightDeatilFragment takes precedence over the server's
            // nearindex, so coming back from the detail page scrolls to the flight that was
            // opened.
            if (StringUtils.isBlank(CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC_DEP)) {
                nearIndex = responseObject.nearindex;
            } else {
                nearIndex = CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC_DEP;
            }

            // lassItemCount sums the sizes of the sections already scanned, turning an index
            // within a section into a flat one. With sections of 3 and 4 records and a match at j
            // = 2 of the second, the result is 3 + 2 = 5.
            int lassItemCount = 0;
            if (responseObject.sectionList != null && responseObject.sectionList.size() > 0) {
                for (int i = 0; i < responseObject.sectionList.size(); i++) {
                    for (int j = 0; j < responseObject.sectionList.get(i).recordList.size(); j++) {
                        if (responseObject.sectionList.get(i).recordList.get(j).recordId.equals(nearIndex)) {
                            nearFlightIndex = j + lassItemCount;
                            // break leaves only the inner loop, so later sections are still
                            // scanned and a later match would overwrite the index.
                            break;
                        }
                    }
                    lassItemCount += responseObject.sectionList.get(i).recordList.size();
                }
                // The stored id is cleared only after a non-empty response has been scanned, so it
                // applies to one load; later loads fall back to nearindex.
                if (!StringUtils.isBlank(CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC_DEP)) {
                    CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC_DEP = "";
                }
            }
            updateList();
        } else {
            flightListAdapter.updateList(new ArrayList<FlightResponseObject.FlightInfo>());
        }
    }

    // ------------------
    // API Calls
    // ------------------

    public void setFlightRequestObj() {
        // The picker position minus one is the day offset passed to DateUtils, so position 1 asks
        // for offset 0.
        String type = isArrive ? "arr" : "dep";
        requestObj = new FlightRequestObject(DateUtils.getFullDateAsAString_yyyymmdd(datePickerLayout.getCurrentPosition() - 1), "", LocaleManger.getCurrentLanguage(mContext, 1), "", "true", type);
    }

    /**
     * Sends the list request asynchronously. A non-null body replaces responseObject and flows
     * through searchNearPositionById into updateList.
     */
    public void getFlightList(final Boolean showLoadingDialog) {
        isShowLoadingDialog = showLoadingDialog;
        // A dialog-showing call runs only while nothing is loaded, so repeated visibility events
        // don't refetch a loaded day. Background polls (false) always run.
        if ((responseObject == null && isArrive != null) || !showLoadingDialog) {
            if (showLoadingDialog) {
                ((MainActivity) mContext).showLoadingDialog();
            }
            // The encrypted request object goes out as a text/plain body of the form
            // "params=<encrypted>".
            String para = "params=" + EncryptionUtils.encryptFlight(requestObj);
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), para);
            Call<FlightResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_LIST(requestBody);
            call.enqueue(new Callback<FlightResponseObject>() {

                @Override
                public void onResponse(Call<FlightResponseObject> call, Response<FlightResponseObject> response) {
                    if (showLoadingDialog) {
                        try {
                            ((MainActivity) mContext).closeLoadingDialog();
                        } catch (Exception e) {
                        }
                    }
                    // A null body leaves responseObject and the shown rows unchanged.
                    if (response.body() != null) {
                        if (response.body() != null) {
                            responseObject = response.body();
                            searchNearPositionById();

                        }
                    }

                }

                @Override
                public void onFailure(Call<FlightResponseObject> call, Throwable t) {
                    // Background poll failures are silent; only dialog-showing fetches report the
                    // network error.
                    if (showLoadingDialog) {
                        try {
                            ((MainActivity) mContext).closeLoadingDialog();
                            ((MainActivity) mContext).showOneBtnDialog(
                                    getContext().getString(R.string.msg_network_config),
                                    getContext().getString(R.string.confrim));
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches one flight's details and opens the detail page. The loading dialog is shown whatever
     * isShowLoadingDialog holds, and a failure always shows the network error dialog.
     */
    public void getFlightDetail(FlightResponseObject.FlightInfo item) {
        final FlightDetailRequestObject obj = new FlightDetailRequestObject(item.flight,
                LocaleManger.getCurrentLanguage(mContext, 1), item.recordId);

        try {
            ((MainActivity) mContext).showLoadingDialog();
        } catch (Exception e) {

        }
        String para = "params=" + EncryptionUtils.encryptFlightDetail(obj);
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), para);
        Call<FlightDetailResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(requestBody);
        call.enqueue(new Callback<FlightDetailResponseObject>() {

            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                try {
                    ((MainActivity) mContext).closeLoadingDialog();
                } catch (Exception e) {
                }
                if (response.body() != null) {
                    if (response.body() != null) {
                        toFlightDeatilFragment(response.body());
                    }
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
                }
            }
        });
    }

    public void toFlightDeatilFragment(FlightDetailResponseObject flightDetailResponseObject) {
        FlightDetailFragment flightDetailFragment = new FlightDetailFragment();

        Bundle bundle = new Bundle();
        // The detail page receives the response as a Gson JSON string under
        // "FlightDetailResponseObject", along with isArrive.
        bundle.putString("FlightDetailResponseObject", new Gson().toJson(flightDetailResponseObject));
        bundle.putBoolean("isArrive", isArrive);
        flightDetailFragment.setArguments(bundle);
        // Saved so the next searchNearPositionById scrolls back to this flight.
        CoreData.FLIGHT_DETAIL_RECORD_ID_CLASSIC_DEP = flightDetailResponseObject.data.scheduledInfo.recordId;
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
    public void onStart() {
        super.onStart();
        if (updateContentHandler != null && getUserVisibleHint()) {
            // Removing first stops a restart from leaving two pending runnables and doubling the
            // refresh rate; only a visible page resumes polling.
            updateContentHandler.removeCallbacks(updateContentRunnable);
            updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (updateContentHandler != null) {
            // A null token removes every pending callback and message, so nothing refreshes while
            // the fragment is stopped.
            updateContentHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (classicViewDisposable != null) {
            classicViewDisposable.dispose();
        }
    }

    private Disposable classicViewDisposable;

    private Observer<Object> classicViewScribe = new Observer<Object>() {

        @Override
        public void onComplete() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Object value) {
            // Bus values are cast to Bundle and only the key "rxKey_refreshClassicViewData" is
            // handled. It rereads the bookmarks without redrawing, so the change shows at the next
            // updateList.
            Bundle data = (Bundle) value;
            if (data != null) {
                String key = data.getString("key");
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals("rxKey_refreshClassicViewData")) {
                        getFlightBookmarkList();
                    }
                }
            }
        }

        @Override
        public void onSubscribe(Disposable d) {
            classicViewDisposable = d;
        }

    };
}
