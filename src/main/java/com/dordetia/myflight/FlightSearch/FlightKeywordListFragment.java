/*
 * Shows one day's flights for a keyword search, as arrivals or departures according to the
 * isArrive argument, starting from a FlightResponseObject passed as JSON in the arguments.
 * onCreateView wires the views, selects the stored date and builds the request object. A date
 * change rebuilds the request, clears the cached response and calls getFlightList, which posts an
 * encrypted request and, on a reply, replaces the adapter and reapplies the last keyword. A row
 * tap fetches that flight's detail the same way and opens FlightDetailFragment with it. requestObj
 * must be built before getFlightList runs, and a null responseObject marks the list as needing a
 * reload.
 */
package com.dordetia.myflight.FlightSearch;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.DatePickerLayout;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightRequestObject;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlightKeywordListFragment extends _AbstractFragment {
    View rootView;

    FlightKeywordSearchAdapter flightListAdapter;

    RecyclerView flightListView;

    CustomTextView noResultView;

    LinearLayoutManager linearLayoutManager;

    int nearFlightIndex = 0;


    DatePickerLayout datePickerLayout;
    DatePickerLayout.OnDateChangeCallback onDateChangeCallback;
    FlightRequestObject requestObj;

    Boolean isArrive;
    int iskayword;

    /**
     * Last keyword given to filterWord; it is reapplied to each newly loaded list and copied to a
     * shared static field when a detail page opens.
     */
    private String tempKeyword = "";
    /**
     * Current list data; null means it must be reloaded, which both setUserVisibleHint and
     * getFlightList test.
     */
    public FlightResponseObject responseObject = null;
    /**
     * Most recent list request; onResponse drops replies from any other call.
     */
    private Call<FlightResponseObject> flightListCall;

    // Handler
    Handler updateContentHandler;
    /**
     * Posted with the CoreData.update_rate delay while visible and removed when hidden; both steps
     * run only when the handler is not null.
     */
    Runnable updateContentRunnable;

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_FLIGHT_KEYWORD_SEARCH;
    }

    @Override
    protected int setShowBottomBarIndex() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Any exception is caught and ignored, so a call made before onCreateView has assigned
        // datePickerLayout fails silently instead of crashing.
        try {
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {// Visible to user
                LogUtils.debug("Tom","at setUserVisibleHint isVisible");
                // With no cached list, the picker is reset to the shared selected date and the
                // request is rebuilt; no request is sent here.
                if (responseObject == null) {
                    datePickerLayout.selectDate(CoreData.FLIGHT_SELECT_DATE);
                    setFlightRequestObj();
                }
                if (updateContentHandler != null) {
                    LogUtils.debug("Tom","at setUserVisibleHint isVisible - updateContentHandler");
                    updateContentHandler.postDelayed(updateContentRunnable, CoreData.update_rate);
                }

            } else {
                LogUtils.debug("Tom","at setUserVisibleHint is NOT Visible");
                if (updateContentHandler != null) {
                    LogUtils.debug("Tom","at setUserVisibleHint NOT isVisible - updateContentHandler remove");
                    // Passing null removes every pending runnable and message on this handler,
                    // which stops the scheduled refresh.
                    updateContentHandler.removeCallbacksAndMessages(null);
                }
            }
        } catch (Exception exception) {
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_flight_list, container, false);
        // The arguments must hold isArrive and a JSON FlightResponseObject; a missing bundle
        // throws here, and findView reads responseObject.sectionList from this parse.
        isArrive = this.getArguments().getBoolean("isArrive");
        responseObject = new Gson().fromJson(getArguments().getString("FlightResponseObject"), FlightResponseObject.class);
        findView(rootView);
        // The date is selected before setFlightRequestObj so that the request and the adapter's
        // date filter read the same picker position.
        datePickerLayout.selectDate(CoreData.FLIGHT_SELECT_DATE);
        setFlightRequestObj();
        // The adapter was built with the unshifted picker position; this resets its filter to
        // position minus one, the same date the request uses.
        flightListAdapter.changeDate(DateUtils.getFullDateAsAString_yyyymmdd(datePickerLayout.getCurrentPosition() - 1));
        return rootView;
    }


    public  void setFlightRequestObj(){
        String direction = "";

        // isArrive is a Boolean, so it must be set before this runs or unboxing throws.
        if (isArrive)
            direction = "arr";
        else
            direction = "dep";
        // Position minus one becomes a yyyymmdd string, matching the date that onCreateView and
        // the date callback give the adapter filter.
        requestObj = new FlightRequestObject(DateUtils.getFullDateAsAString_yyyymmdd(datePickerLayout.getCurrentPosition() - 1), "", LocaleManger.getCurrentLanguage(getActivity(), 1), "", "true", direction);

    }

    public void findView(View view) {
        flightListView = (RecyclerView) view.findViewById(R.id.lv_fragment_flight);
        datePickerLayout = (DatePickerLayout) view.findViewById(R.id.dpl_fragment_flight);
        noResultView = (CustomTextView) view.findViewById(R.id.tv_fragment_keyword_flight);


        // Built from the argument data; getFlightList replaces this adapter after each successful
        // reload.
        flightListAdapter = new FlightKeywordSearchAdapter(getActivity(), responseObject.sectionList, isArrive, LocaleManger.getCurrentLanguage(getActivity(), 0), this,DateUtils.getFullDateAsAString_yyyymmdd(datePickerLayout.getCurrentPosition()));

        linearLayoutManager = new LinearLayoutManager(getActivity());
        datePickerLayout.setupLayout(CoreData.DATE_PICKER_FLIGHT);

        flightListView.setLayoutManager(linearLayoutManager);
        flightListView.setAdapter(flightListAdapter);
        flightListView.addOnItemTouchListener(recyclerItemClickListener);

         // The cached response is cleared first, which lets getFlightList(true) pass its guard and
         // send the request for the new date.
         onDateChangeCallback = new DatePickerLayout.OnDateChangeCallback() {
            @Override
            public void onDateChange(int currentPosition) {
                setFlightRequestObj();
                responseObject = null;
                flightListAdapter.changeDate(DateUtils.getFullDateAsAString_yyyymmdd(datePickerLayout.getCurrentPosition() - 1));
                getFlightList(true);
            }
        };
        datePickerLayout.setUpOnDateChangeListener(onDateChangeCallback);

    }

    public void filterWord(String keyword) {
        // Stored so that a reload can apply the same keyword to the new adapter.
        tempKeyword = keyword;
        flightListAdapter.filterList(keyword);
    }

    RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(getActivity(), flightListView, new RecyclerItemClickListener.OnItemClickListener() {

        @Override
        public void onItemClick(final View view, final int position) {
            // The position indexes the adapter's filtered list, so the flight fetched is the one
            // in the tapped row.
            getFlightDetail(flightListAdapter.getItemFromList(position));
        }

        @Override
        public void onLongItemClick(View view, int position) {
        }

    });

    public void toFlightDeatilFragment(FlightDetailResponseObject flightDetailResponseObject) {
        // The keyword is kept in a static field that lives beyond this fragment instance.
        CoreData.FLIGHT_HISTORY_SEARCH_WORD = tempKeyword;
        FlightDetailFragment fragment = new FlightDetailFragment();
        final Bundle args = new Bundle();
        // The detail object travels as JSON in the arguments, together with the direction flag.
        args.putString("FlightDetailResponseObject", new Gson().toJson(flightDetailResponseObject));
        args.putBoolean("isArrive", isArrive);
        fragment.setArguments(args);

        // When the fragment is detached, getActivity() returns null and no detail page opens.
        if (getActivity() != null)
            ((MainActivity) getActivity()).addFragment(fragment);
    }

    /**
     * True hides the no-result text and false shows it; the adapter's setList passes whether its
     * shown list has items.
     */
    public void updateLayout(Boolean rightNow) {
        if (rightNow) {
            noResultView.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    public void getFlightList(final Boolean isloading) {
        // && binds tighter than ||, so the request goes out when no list is cached and the
        // direction is known, or whenever isloading is false. Example: after a date change
        // responseObject is null, so getFlightList(true) sends.
        if (responseObject == null && isArrive != null || !isloading) {
            try {
                ((MainActivity) getActivity()).showLoadingDialog();
            } catch (Exception e) {
            }
            // The encrypted request is sent as a text/plain body of the form params=<value>.
            String params = "params=" + EncryptionUtils.encryptFlight(requestObj);
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);
            Call<FlightResponseObject> call1 = ((MainActivity) getActivity()).apiInterface.GET_FLIGHT_LIST(body);
            // Saved before enqueue so that onResponse can tell this call apart from any later one.
            flightListCall = call1;
            call1.enqueue(new Callback<FlightResponseObject>() {
                @Override
                public void onResponse(Call<FlightResponseObject> call, Response<FlightResponseObject> response) {
                    try {
                        ((MainActivity) getActivity()).closeLoadingDialog();
                    } catch (Exception e) {
                    }
                    // A null body, as for a non-2xx reply, keeps the old list and no-result state.
                    // A reply to a request that a newer one has replaced is ignored.
                    if (response.body() != null && call == flightListCall) {
                        System.gc();
                        // The body is non-null inside this branch, so this call hides the
                        // no-result text.
                        updateLayout(response.body() != null);
                        if (response.body() != null) {
                            responseObject = response.body();
                            // A fresh adapter is built for the new sections with the same shifted
                            // date, then the stored keyword is filtered again so the rows shown
                            // match the last keyword.
                            flightListAdapter = new FlightKeywordSearchAdapter(getActivity(), responseObject.sectionList, isArrive, LocaleManger.getCurrentLanguage(getActivity(), 0), FlightKeywordListFragment.this,DateUtils.getFullDateAsAString_yyyymmdd(datePickerLayout.getCurrentPosition()-1));
                            flightListView.setAdapter(flightListAdapter);
                            flightListAdapter.filterList(tempKeyword);
                        }
                    }
                }
                @Override
                public void onFailure(Call<FlightResponseObject> call, Throwable t) {
                    // A failure closes the dialog and shows the network message; errors raised
                    // while the fragment is detached are swallowed.
                    try {
                        ((MainActivity) getActivity()).closeLoadingDialog();
                        ((MainActivity) getActivity()).showOneBtnDialog(getContext().getString(R.string.msg_network_config), getContext().getString(R.string.confrim));
                    }catch(Exception e){
                    }
                }
            });
        }
    }

    public void getFlightDetail(FlightResponseObject.FlightInfo flight) {
        // A null flight sends no request and shows no dialog.
        if (flight != null) {
            // The detail request carries the flight number, language variant 1 and the record id
            // taken from the list row.
            FlightDetailRequestObject flightDetailRequestObject = new FlightDetailRequestObject(flight.flight, LocaleManger.getCurrentLanguage(getActivity(), 1), flight.recordId);
            try {
                ((MainActivity) getActivity()).showLoadingDialog();
            } catch (Exception e) {}
            String params = "params=" + EncryptionUtils.encryptFlightDetail(flightDetailRequestObject);
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), params);
            // Detail calls are not tracked the way list calls are, so every reply with a body
            // opens a detail page.
            Call<FlightDetailResponseObject> call = ((MainActivity) getActivity()).apiInterface.GET_FLIGHT_DETAIL(body);
            call.enqueue(new Callback<FlightDetailResponseObject>() {
                @Override
                public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                    try {
                        ((MainActivity) getActivity()).closeLoadingDialog();
                    } catch (Exception e) {}
                    // With no body the dialog closes and the network message shows.
                    if (response.body() != null) {
                        toFlightDeatilFragment(response.body());
                    } else {
                        try {
                            ((MainActivity) getActivity()).showOneBtnDialog(getContext().getString(R.string.msg_network_config), getContext().getString(R.string.confrim));
                        } catch (Exception e) {}
                    }
                }

                @Override
                public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                    try {
                        ((MainActivity) getActivity()).closeLoadingDialog();
                        ((MainActivity) getActivity()).showOneBtnDialog(getActivity().getString(R.string.msg_network_config), getActivity().getString(R.string.confrim));
                    }catch(Exception e){
                    }
                }
            });
        }
    }
}
