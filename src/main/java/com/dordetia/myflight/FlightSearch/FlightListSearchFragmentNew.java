/*
 * Shows the arrival or departure flight list for one day and opens a flight's detail page when a
 * row is tapped. initView reads the arguments written by newInstance, builds the adapter and click
 * listener, creates the update handler and starts the first fetch. getFlightList encrypts a
 * FlightRequestObject into a "params=..." text/plain body and sends it through the activity's
 * shared ApiInterface. On success it fills the adapter through setData and posts a delayed update
 * message. getFlightDetail opens FlightDetailFragment when the result code is "100". The code
 * casts its context to MainActivity throughout, and filterText hands search text to the adapter.
 */
package com.dordetia.myflight.FlightSearch;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._NewAbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightRequestObject;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Air - Flight list fragment view
 */

public class FlightListSearchFragmentNew extends _NewAbstractFragment {

    private FlightListSearchAdapter mAdapter;
    /**
     * Read from the "isArr" argument; picks "arr" or "dep" in each list request, the analytics
     * event, and the flag passed to the detail page.
     */
    public boolean isArrive;
    private RecyclerView flightListView;
    private CustomTextView noResultTextview;
    /**
     * Last list response body, replaced on each successful fetch.
     */
    private FlightResponseObject data = null;
    /**
     * Day index passed to DateUtils.getFullDateAsAString_yyyymmdd whenever a request is built;
     * initView falls back to 1 when the argument is missing.
     */
    private int curDate;
    /**
     * Date text that setCurDate compares alongside curDate; the request itself is built from
     * curDate only.
     */
    private String date;
    private FilterResultCallback filterCallback;
    private RecyclerItemClickListener recyclerItemClickListener;
    private FlightRequestObject requestObj;
    /**
     * Each successful list response posts a delayed UPDATE_DELAY_TASK to this handler; onDestroy
     * drops its pending messages.
     */
    private FlightRecordTimeUpdateHandler mHandler;
    /**
     * Empty-result view, shown by setData when the first section has no records.
     */
    private NestedScrollView sl_result;



    public void setCallback(FilterResultCallback filterCallback) {
        this.filterCallback = filterCallback;
    }

    /**
     * The three argument keys written here are read back under the same names in initView.
     */
    public static FlightListSearchFragmentNew newInstance(boolean isArr, int pos, String date) {
        FlightListSearchFragmentNew fragment = new FlightListSearchFragmentNew();

        Bundle args = new Bundle();
        args.putBoolean("isArr", isArr);
        args.putInt("dateIdx", pos);
        args.putString("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View inflaterLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flight_list, container, false);
    }


    public void setCurDate(int date, @NonNull String dateString) {



        // A refetch needs both the index and the text to differ from the current pair; if only one
        // of them changes, nothing is reloaded. The fields are updated before setFlightRequestObj
        // runs, so the new request carries the new day.
        if (this.curDate != date && !dateString.equals(this.date)) {
            this.curDate = date;
            this.date = dateString;
            getFlightList(true, setFlightRequestObj(), isArrive);
        }
    }

    @Override
    public void onDestroy() {
        // Removing every pending message keeps a queued two-minute update from reaching this
        // fragment after it is destroyed.
        if (mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler.clear();
        }

        super.onDestroy();
    }

    @Override
    protected void initView(View view) {

        // Missing arguments default to departure, day index 1 and an empty date string.
        isArrive = getArguments().getBoolean("isArr", false);
        curDate = getArguments().getInt("dateIdx", 1);
        date = getArguments().getString("date","");
        flightListView = (RecyclerView) view.findViewById(R.id.lv_fragment_flight);
        sl_result = (NestedScrollView) view.findViewById(R.id.sl_result);
        noResultTextview = (CustomTextView) view.findViewById(R.id.tv_fragment_flight);
        mAdapter = new FlightListSearchAdapter(mContext, isArrive, LocaleManger.getCurrentLanguage(mContext, 0), true, null);
        flightListView.setLayoutManager(new LinearLayoutManager(mContext));
        flightListView.setAdapter(mAdapter);

        // A tap resolves the row position to the adapter's item and loads its detail; a null item
        // is ignored, and long presses do nothing.
        this.recyclerItemClickListener = new RecyclerItemClickListener(mContext, flightListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FlightResponseObject.FlightInfo item = mAdapter.getItemFromList(position);
                if (item != null) {
                    getFlightDetail(item);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        });
        flightListView.addOnItemTouchListener(recyclerItemClickListener);

        // Must exist before the fetch below, because onResponse posts to it.
        mHandler = new FlightRecordTimeUpdateHandler(this);

        getFlightList(true, setFlightRequestObj(), isArrive);
    }



    /**
     * Builds a fresh request from the current curDate and isArrive on every call, so it has to run
     * after those fields change, as setCurDate does.
     */
    public FlightRequestObject setFlightRequestObj() {
        return new FlightRequestObject(
                DateUtils.getFullDateAsAString_yyyymmdd(curDate),
                "",
                LocaleManger.getCurrentLanguage(mContext, 1),
                "",
                "true",
                isArrive? "arr" : "dep"
        );
    }

    // call API for the flight list
    public void getFlightList(final boolean showLoadingDialog, FlightRequestObject req, final boolean isArr) {

        // The dialog is shown before the context checks below; any exception from the cast or the
        // call is ignored.
        if(showLoadingDialog) try {((MainActivity) mContext).showLoadingDialog();}catch (Exception e){}

        // Stops before any request when the context is missing, is not a MainActivity, or is
        // finishing.
        if (mContext == null || ((MainActivity)mContext).isFinishing() || !(mContext instanceof MainActivity)) return;

        // The ApiInterface is created once and stored on the activity; getFlightDetail uses that
        // stored instance without creating one.
        if (((MainActivity)mContext).apiInterface == null) {
            ((MainActivity)mContext).apiInterface = ApiClient.getClient().create(ApiInterface.class);
        }
        // The request object is encrypted and sent as a "params=..." string in a text/plain body.
        final String para = "params=" + EncryptionUtils.encryptFlight(req);
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), para);
        Call<FlightResponseObject> call = ((MainActivity)mContext).apiInterface.GET_FLIGHT_LIST(requestBody);
        call.enqueue(new Callback<FlightResponseObject>() {
            @Override
            public void onResponse(@NonNull Call<FlightResponseObject> call, @NonNull final Response<FlightResponseObject> response) {
                // Closes the dialog through getActivity, so a detached fragment throws here and
                // the exception is only printed.
                try {
                    ((MainActivity)getActivity()).closeLoadingDialog();
                }catch(Exception e){
                    e.printStackTrace();
                }

                // Views are touched only while the fragment is still added and notFinish() holds.
                if (response.body() != null && notFinish() && isAdded() && response.body() != null) {
                    data = response.body();
                    setData(data);
                    // schedule the periodic record time update
                    mHandler.removeMessages(FlightRecordTimeUpdateHandler.UPDATE_DELAY_TASK);
                    Message msg = Message.obtain();
                    msg.what = FlightRecordTimeUpdateHandler.UPDATE_DELAY_TASK;
                    // The direction travels as a boxed Boolean in msg.obj.
                    msg.obj = isArr;
                    long delayTime = 120000L;
                    mHandler.sendMessageDelayed(msg, delayTime);
                }
            }

            @Override
            public void onFailure(@NonNull Call<FlightResponseObject> call, @NonNull Throwable t) {
                // Failure feedback depends on showLoadingDialog: a fetch started without the
                // dialog fails with no message.
                if (showLoadingDialog) try{((MainActivity)mContext).closeLoadingDialog(); ((MainActivity)mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));}catch (Exception e){};
            }
        });
    }

    // call API for flight detail info.
    public void getFlightDetail(FlightResponseObject.FlightInfo info) {


        // Nothing is sent for a null item or when the fragment has no context.
        if (info == null || mContext == null) {
            return;
        }

        // The detail request is keyed by the item's flight and recordId and carries the language
        // code.
        FlightDetailRequestObject flightDetailRequestObject = new FlightDetailRequestObject(info.flight, LocaleManger.getCurrentLanguage(mContext, 1), info.recordId);

        try{((MainActivity)mContext).showLoadingDialog();}catch (Exception e){};

        // Encrypted the same way as the list request; the encoded parameter string is written to
        // the debug log.
        final String para = "params=" + EncryptionUtils.encryptFlightDetail(flightDetailRequestObject);
        RequestBody requestBody = RequestBody. create(MediaType.parse("text/plain"), para);
        LogUtils.debug("FlightListFrag", para);
        Call<FlightDetailResponseObject> call = ((MainActivity)mContext).apiInterface.GET_FLIGHT_DETAIL(requestBody);
        call.enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(@NonNull Call<FlightDetailResponseObject> call, @NonNull final Response<FlightDetailResponseObject> response) {
                // Any exception in this block, including from the casts, is swallowed, so such a
                // response shows no dialog.
                try{
                    ((MainActivity)mContext).closeLoadingDialog();
                    FlightDetailResponseObject flightDetailResponseObject = response.body();

                    // Result code "100" opens the detail page; any other code shows the server's
                    // message. A null body or result shows the network message.
                    if (flightDetailResponseObject == null || flightDetailResponseObject.result == null) {
                        ((MainActivity)mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                    } else if (flightDetailResponseObject.result.resultCode.equals("100")) {
                        toFlightDeatilFragment(response.body());
                    } else {
                        ((MainActivity)mContext).showOneBtnDialog(flightDetailResponseObject.data.serverMsg, mContext.getString(R.string.confrim));
                    }
                }catch(Exception e){}

                if (response.body() == null ) {
                }
            }

            @Override
            public void onFailure(@NonNull Call<FlightDetailResponseObject> call, @NonNull Throwable t) {
                // Unlike the list call, a failed detail request always closes the dialog and shows
                // the network message.
                try{
                    ((MainActivity)mContext).closeLoadingDialog();
                    ((MainActivity)mContext).showOneBtnDialog(mContext.getString(R.string.msg_network_config), mContext.getString(R.string.confrim));
                }catch(Exception e){}
            }
        });
    }

    public void toFlightDeatilFragment(FlightDetailResponseObject flightDetailResponseObject) {
        FlightDetailFragment flightDetailFragment = new FlightDetailFragment();

        // Stores in the static FlightKeywordSearchFragment.LATEST_INDEX which direction, arrival
        // or departure, the detail was opened from.
        FlightKeywordSearchFragment.LATEST_INDEX = isArrive? FlightKeywordSearchFragment.ARR_INDEX : FlightKeywordSearchFragment.DEP_INDEX;

        Bundle bundle = new Bundle();
        // The whole response goes to the detail page as a Gson JSON string under
        // "FlightDetailResponseObject", together with the direction flag.
        bundle.putString("FlightDetailResponseObject",  new Gson().toJson(flightDetailResponseObject));
        bundle.putBoolean("isArrive", isArrive);
        flightDetailFragment.setArguments(bundle);

        // Logs a separate analytics event for arrival and departure details.
        if(isArrive){
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_FLIGHT_DETAIL);
        } else {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_FLIGHT_DETAIL);
        }

        if(mContext != null)
            ((MainActivity)mContext).addFragment(flightDetailFragment);
    }

    /**
     * Does nothing until initView has created the adapter.
     */
    public void filterText(String filterStr) {
        if(null != mAdapter) {
            mAdapter.filterList(filterStr);
        }
    }

    private void setData(FlightResponseObject data) {
        // Only the first section's record list is shown; any further sections are ignored.
        if (data != null && data.sectionList != null && !data.sectionList.isEmpty() && data.sectionList.get(0).recordList != null && !data.sectionList.get(0).recordList.isEmpty()) {
            mAdapter.setList(data.sectionList.get(0).recordList);
            mAdapter.updateList(data.sectionList.get(0).recordList);
            flightListView.setVisibility(View.VISIBLE);
            sl_result.setVisibility(View.GONE);
        } else {
            // With no records, the empty view is shown and the list's visibility is left as it
            // was.
            sl_result.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int setShowBottomBarIndex(){
        return 1;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_FLIGHT_SEARCH;
    }
}
