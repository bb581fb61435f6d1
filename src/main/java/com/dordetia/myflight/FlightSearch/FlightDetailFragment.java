/*
 * Shows the details of one arrival or departure flight. The data comes from one of three sources,
 * chosen from the fragment arguments: a chatbot-style request, a serialized response passed in
 * directly, or a flight number with a record id. Each accepted network response replaces
 * flightDetailResponseObject and is rendered by setView. setView fills the status and detail
 * views, the via list, a self-rotating pager of flight parts, click handlers, shared CoreData
 * fields and the map. Two Handlers drive repeating work: one cycles the pager, the other refetches
 * flight and road-condition data. onResume restarts both and onPause/onStop cancel them. mContext
 * is cast to MainActivity for the loading dialog, toolbar and navigation.
 */
package com.dordetia.myflight.FlightSearch;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.dordetia.myflight.Base.HKIAApplication;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CarPark.RoadConditionsActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.TransportSearchView;
import com.dordetia.myflight.DepArrProcedure.DepArrMainFragment;
import com.dordetia.myflight.FlightSearch.adapter.AirlineFlightAdapter;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.EncryptionUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.FlightDetailForChatBotRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.RoadConditionDescriptionEntity;
import com.dordetia.myflight.Wear.WearHelper;
import com.dordetia.myflight.Weather.ThirdWeatherDetailsFragmentNew;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The root view V is inflated once and reused, so the fields below keep their values across
 * repeated onCreateView calls while the fragment instance lives.
 */
public class FlightDetailFragment extends _AbstractFragment {
    Context mContext;
    /**
     * Read from the "isArrive" argument in onCreateView. It selects the top bar, the "A"/"D"
     * road-condition query, which port call the via list skips, the analytics events and whether
     * the weather link is shown.
     */
    public boolean isArrive;
    /**
     * Latest flight data. When no chatbot request exists, a refresh with a null argument rebuilds
     * its request from this object's mainFlightNum and scheduledInfo.recordId, so it must be set
     * before such a refresh runs.
     */
    public FlightDetailResponseObject flightDetailResponseObject;
    /**
     * Set only on the chatbot path. Whenever it is non-null, both onResume and the update runnable
     * refresh through the chatbot endpoint instead of getFlightStatus.
     */
    public FlightDetailForChatBotRequestObject flightDetailRequestObject;

    FlightDetailDetailView flightDetailDetailView;
    FlightDetailStatusView flightDetailStatusView;
    TransportSearchView transportSearchView;

    /**
     * date_strike is an overlay drawn over the original date; setDate shows it only when the
     * status carries a different day.
     */
    View V,date_strike;
    ViewPager vp_airline;
    /**
     * Result of CommonHKIA.checkGoogleService, set in initGoogleMap. -1 removes the map, while 0
     * and -2 enable road-condition refreshes. It stays at its default 0 until initGoogleMap runs,
     * so an early onResume also requests road conditions.
     */
    private int checkGsm;
    GoogleMap mMap;
    SupportMapFragment mapFragment;
    AppCompatImageView ivOpenGoogle;

    /**
     * Besides choosing the toolbar layout, this writes CoreData.FLIGHT_POSITION as a side effect:
     * 0 for arrival and 1 for departure.
     */
    @Override
    protected int setTopToolBar(){
        int topBar;
        if (isArrive) {
            CoreData.FLIGHT_POSITION = 0;
            topBar = CoreData.TOPBAR_FLIGHT_DETAIL_ARRIVE;
        }else{
            CoreData.FLIGHT_POSITION = 1;
            topBar = CoreData.TOPBAR_FLIGHT_DETAIL_DEPARTURE;
        }
        return topBar;
    }
    TabLayout tl_indicator;
    CustomTextView via,procedure,airline,date,new_date,dest_tag,tv_dest,dest;
    ImageView iv_title;
    AirlineFlightAdapter airlineFlightAdapter;
    /**
     * airlineChangeHandler rotates the flight-part pager and is created only in setView when there
     * are at least two parts. updateContentHandler repeats the data refresh and is created in
     * findView.
     */
    Handler airlineChangeHandler,updateContentHandler;
    Runnable airlineChangeRunnable,updateContentRunnable;
    /**
     * Page index kept in step with the pager by onPageSelected and advanced by
     * airlineChangeRunnable.
     */
    int currentViewpagerPage = 0;
    /**
     * Filled only on the third path in onCreateView, where the "RecordId" argument is present.
     */
    public String flightNo,recordId;
    private String flightNumber, flightId, flightSchedule, flightType;
    /**
     * Request built on the record-id path. onResume and the update runnable reuse it only when
     * neither a chatbot request nor a response object is present.
     */
    public FlightDetailRequestObject requestObject;
    ScrollView sv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // With retain-instance off, the fragment is recreated on configuration changes instead of
        // keeping V and the handlers.
        setRetainInstance(false);
    }

    /**
     * Stops the embedded map and cancels pending pager and refresh callbacks so they do not fire
     * while the fragment is paused. Exceptions here are printed and swallowed so super.onPause
     * always runs.
     */
    @Override
    public void onPause() {
        try {
            if (mapFragment != null && mapFragment.isAdded() && !mapFragment.isDetached()) {
                mapFragment.onPause();
            }

            if (airlineChangeHandler != null) {
                airlineChangeHandler.removeCallbacks(airlineChangeRunnable);
            }

            if (updateContentHandler != null) {
                updateContentHandler.removeCallbacks(updateContentRunnable);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting leaves exactly one pending rotation, even when resume follows a
        // pause that did not cancel it.
        if (airlineChangeHandler != null) {
            airlineChangeHandler.removeCallbacks(airlineChangeRunnable);
            airlineChangeHandler.postDelayed(airlineChangeRunnable,CoreData.scrolling_rate);
        }

        // Remove-then-add keeps the scroll listener registered once, because onStop removes it and
        // resume may run several times.
        if (sv != null && onScrollChangedListener != null) {
            sv.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
            sv.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        }

        // The refresh uses the same precedence as updateContentRunnable: chatbot request first,
        // then a rebuild from the current response, then the record-id request. A null argument
        // makes the response handlers call upDateContent instead of the full setView path.
        if (flightDetailRequestObject != null) {
            getFlightDetailForChatBot(null);
        } else if (flightDetailResponseObject != null) {
            getFlightStatus(null);
        } else if (requestObject != null){
            getFlightStatus(requestObject);
        }

        // Road conditions are refreshed only for the checkGsm results 0 and -2; -1 has already
        // hidden the map and road-condition view.
        if(checkGsm == 0 ||checkGsm == -2){
            getRoadConditionStatus();
        }

        // Restarts the periodic refresh. The runnable reposts itself every CoreData.update_rate
        // once it starts.
        if (updateContentHandler != null && updateContentRunnable != null) {
            updateContentHandler.removeCallbacks(updateContentRunnable);
            updateContentHandler.postDelayed(updateContentRunnable,CoreData.update_rate);
        }
        try {
            if (mapFragment != null && mapFragment.isAdded() && !mapFragment.isDetached()) {
                mapFragment.onResume();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Requires non-null arguments, because getArguments() is read without a check. The first call
     * inflates and starts loading; later calls detach the cached V from its old parent and return
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (V == null) {
            V = inflater.inflate(R.layout.fragment_flight_detail, container, false);
            isArrive = getArguments().getBoolean("isArrive");
            findView(V);

            // The chatbot path is taken when the chatbot flight-number argument is non-blank; its
            // id, schedule and type arguments are read alongside it.
            if(!StringUtils.isBlank(getArguments().getString(CoreData.MYFLIGHT_FLIGHT_DETAIL_NO_CHATBOT))){
                flightNumber = getArguments().getString(CoreData.MYFLIGHT_FLIGHT_DETAIL_NO_CHATBOT);
                flightId = getArguments().getString(CoreData.MYFLIGHT_FLIGHT_DETAIL_ID_CHATBOT);
                flightSchedule = getArguments().getString(CoreData.MYFLIGHT_FLIGHT_DETAIL_SCHEDULE_CHATBOT);
                flightType = getArguments().getString(CoreData.MYFLIGHT_FLIGHT_DETAIL_TYPE_CHATBOT);
                flightDetailRequestObject = new FlightDetailForChatBotRequestObject(flightId,flightNumber,flightSchedule,flightType,SharedPreferencesUtils.getBaiduUser(mContext), LocaleManger.getCurrentLanguage(mContext,1));
                // Passing a non-null request makes the response handler also call
                // setTopToolBarContent, as on a first load.
                getFlightDetailForChatBot(flightDetailRequestObject);
            }else if (getArguments().getString("RecordId") == null) {
                Gson gson = new Gson();
                String json = getArguments().getString("FlightDetailResponseObject");
                flightDetailResponseObject = gson.fromJson(json, FlightDetailResponseObject.class);
                setView();
                setTopToolBarContent();
                // Reports the entry with the main flight number, "Arrival" or "Departure", and the
                // date and scheduled time joined by a single space.
                if(mContext != null && mContext instanceof MainActivity){
                    ((MainActivity) mContext).uploadEnterFlightDetail(String.valueOf(flightDetailResponseObject.data.mainFlightNum),isArrive?"Arrival":"Departure",flightDetailResponseObject.data.date + " " + flightDetailResponseObject.data.scheduledInfo.time);
                }
            } else {
                // The record-id path sends FlightNo, the current language and RecordId to
                // getFlightStatus. The non-null argument makes the response run setView and
                // setTopToolBarContent.
                flightNo = getArguments().getString("FlightNo");
                recordId = getArguments().getString("RecordId");
                requestObject = new FlightDetailRequestObject(flightNo, LocaleManger.getCurrentLanguage(mContext,1), recordId);
                getFlightStatus(requestObject);
            }
        } else {
            // Do not inflate the layout again.
            // The returned View of onCreateView will be added into the fragment.
            // However it is not allowed to be added twice even if the parent is same.
            // So we must remove the view from the existing parent view group(it will be added back).
            ViewGroup parent = (ViewGroup) V.getParent();
            if (parent != null)
                parent.removeView(V);
        }
        return V;
    }

    /**
     * Runs at the end of every setView, so each full render looks up the map fragment again and
     * re-checks the Google services state.
     */
    public void initGoogleMap() {

        RelativeLayout rl_google_map = V.findViewById(R.id.rl_google_map);

        mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.fragment_view_map);

        checkGsm = CommonHKIA.checkGoogleService(getActivity());

        // -1: Google services unavailable, so the map is removed
        if (checkGsm == -1) {
            if(mapFragment != null) {
                try {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state, instead of throwing.
                    getChildFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            rl_google_map.setVisibility(View.GONE);
            if (transportSearchView != null) {
                transportSearchView.hideRoadCondition();
            }
        }else if (mapFragment != null) {
            MapsInitializer.initialize(getActivity());
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    try{
                        // All gestures are disabled, so the map works as a fixed traffic preview;
                        // the separate open button is the way into the full road-conditions
                        // screen.
                        mMap.setIndoorEnabled(true);
                        mMap.getUiSettings().setMyLocationButtonEnabled(false);
                        mMap.getUiSettings().setScrollGesturesEnabled(false);
                        mMap.getUiSettings().setAllGesturesEnabled(false);
                        mMap.setTrafficEnabled(true);
                        mMap.setBuildingsEnabled(true);
                        final  RxPermissions rxPermissions = new RxPermissions(getActivity());
                        // From API 23, location needs a runtime grant. If it is missing, it is
                        // requested, and the callback calls initLocation only when the permission
                        // is granted.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                mMap.setMyLocationEnabled(true);
                                initLocation();
                            }else{
                                rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Permission>() {
                                    @Override
                                    public void accept(Permission permission) throws Exception {
                                        if(permission.granted){
                                            initLocation();
                                        }
                                    }
                                });
                            }
                        }else{
                            mMap.setMyLocationEnabled(true);
                            initLocation();
                        }

                        // The camera is centred on the midpoint of these two corners at a fixed
                        // zoom of 10.88; the bounds themselves are not used to fit the view.
                        LatLng southwest = new LatLng(22.31238937,113.93635764);
                        LatLng northeast = new LatLng(22.35849652,114.08137929);
                        LatLngBounds bounds =  LatLngBounds.builder().include(southwest).include(northeast).build();
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 10.88f));
                        // While the camera moves, the ScrollView is told not to intercept touch
                        // events, so it does not take over the map's touch sequence.
                        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                            @Override
                            public void onCameraMove() {
                                if (null != sv) {
                                    sv.requestDisallowInterceptTouchEvent(true);
                                }
                            }
                        });
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            ivOpenGoogle = V.findViewById(R.id.iv_open_google_map);
            ivOpenGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.startActivity(new Intent(getActivity(), RoadConditionsActivity.class));
                }
            });

            // Road conditions are fetched every time the map is set up, on top of the periodic
            // refresh.
            getRoadConditionStatus();
        }else{
            rl_google_map.setVisibility(View.GONE);
            if (transportSearchView != null) {
                transportSearchView.hideRoadCondition();
            }
        }
    }

    /**
     * Registers a location-change listener whose callback body is empty; it runs only after the
     * map is ready, since it uses mMap.
     */
    private void initLocation(){
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
            }
        });
    }


    /**
     * Must run before setView, which uses every view bound here. It also creates
     * updateContentRunnable, which does nothing until onResume posts it.
     */
    public void findView(View v) {
        sv = (ScrollView)v.findViewById(R.id.sv_fragment_flight_detail);
        vp_airline = (ViewPager) v.findViewById(R.id.vp_fragment_flight_detail);
        tl_indicator = (TabLayout) v.findViewById(R.id.tl_fragment_flight_detail);
        via = (CustomTextView) v.findViewById(R.id.tv_fragment_flight_detail_via);
        iv_title = (ImageView) v.findViewById(R.id.iv_title);
        date = (CustomTextView) v.findViewById(R.id.tv_fragment_flight_detail_date);
        new_date = (CustomTextView) v.findViewById(R.id.tv_fragment_flight_detail_date_new);
        date_strike = (View) v.findViewById(R.id.v_fragment_flight_detail_date_cover);
        dest_tag = (CustomTextView) v.findViewById(R.id.tv_fragment_flight_detail_from_to);
        tv_dest = (CustomTextView) v.findViewById(R.id.tv_fragment_flight_detail_destination);
        dest = (CustomTextView) v.findViewById(R.id.tv_fragment_flight_about_dest);
        procedure = (CustomTextView) v.findViewById(R.id.tv_fragment_flight_dep_arr_pro);
        airline = (CustomTextView) v.findViewById(R.id.tv_fragment_flight_about_airline);
        flightDetailStatusView = (FlightDetailStatusView) v.findViewById(R.id.fdsv_fragment_flight_detail);
        flightDetailDetailView = (FlightDetailDetailView) v.findViewById(R.id.fddv_fragment_flight_detail);
        transportSearchView = (TransportSearchView) v.findViewById(R.id.tsv_fragment_flight_detail);
        // The header separator is loaded as a bitmap through CommonHKIA.readBitMap rather than set
        // as a drawable resource.
        iv_title.setImageBitmap(CommonHKIA.readBitMap(mContext,R.drawable.separator_curve_blue));
        updateContentHandler = new Handler();
        updateContentRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick follows the same refresh precedence as onResume, refreshes the
                // wearable bookmark list, then posts itself again. It runs until a handler removes
                // it in onPause or onStop.
                LogUtils.debug("Sam", "at detail page update");

                if (flightDetailRequestObject != null) {
                    getFlightDetailForChatBot(null);
                } else if (flightDetailResponseObject != null) {
                    getFlightStatus(null);
                } else if (requestObject != null) {
                    getFlightStatus(requestObject);
                }

                if (checkGsm == 0 ||checkGsm == -2) {
                    getRoadConditionStatus();
                }
                // refresh the wearable bookmark list
                WearHelper.getInstance(mContext).createLargeBookmarkedList();
                updateContentHandler.postDelayed(this, CoreData.update_rate);
            }
        };
    }

    /**
     * Requires flightDetailResponseObject with data, scheduledInfo.flightParts, portCalls and
     * statusAndLocation. It is called on every first load and on every chatbot response that has
     * result code "100".
     */
    public void setView() {
        // A weather preference of "0" hides the destination link. Uppercasing the current text
        // gives the same result when setView runs again.
        if(SharedPreferencesUtils.getWeatherShowOrNot(mContext).equals("0")){
            dest.setVisibility(View.GONE);
        }else{
            dest.setVisibility(View.VISIBLE);
            dest.setText(dest.getText().toString().toUpperCase());
        }
        procedure.setText(procedure.getText().toString().toUpperCase());
        airline.setText(airline.getText().toString().toUpperCase());
        // parseBoolean is true only for "true" in any letter case. Any other value, including
        // null, takes the departure branch with the "to" label.
        if (Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
            dest_tag.setText(mContext.getResources().getString(R.string.flight_from));
            tv_dest.setText(flightDetailResponseObject.data.mainAirport);
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL);
        }else{
            dest_tag.setText(mContext.getResources().getString(R.string.flight_to));
            tv_dest.setText(flightDetailResponseObject.data.mainAirport);
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL);
        }

        flightDetailStatusView.setupLayout(flightDetailResponseObject);
        flightDetailDetailView.setupLayout(flightDetailResponseObject);
        transportSearchView.setupLayout(isArrive, true);

        setDate();

        // The via list appears only with more than one port call. For arrivals, the call with
        // sequence "0" is skipped; for departures, the one whose sequence equals size - 1 is
        // skipped. Example: a departure with sequences "0", "1", "2" skips "2" and shows the names
        // of "0" and "1", joined by ", ".
        if (flightDetailResponseObject.data.portCalls.size() > 1) {
            via.setVisibility(View.VISIBLE);
            String viaName = "";

            for (int i = 0; i < flightDetailResponseObject.data.portCalls.size(); i++) {
                if (isArrive) {
                    if(flightDetailResponseObject.data.portCalls.get(i).sequence.equals("0")){
                        continue;
                    }
                }else{
                    if(flightDetailResponseObject.data.portCalls.get(i).sequence.equals(String.valueOf(flightDetailResponseObject.data.portCalls.size() -1))){
                        continue;
                    }
                }
                if (!viaName.isEmpty()) {
                    viaName += ", ";
                }

                // The port name column is picked by language code: en, tc, kr or jp, with
                // portnameSc used for any other code.
                if (LocaleManger.getCurrentLanguage(mContext,0).equals("en")) {
                    viaName += flightDetailResponseObject.data.portCalls.get(i).portnameEn;
                }else if (LocaleManger.getCurrentLanguage(mContext,0).equals("tc")) {
                    viaName += flightDetailResponseObject.data.portCalls.get(i).portnameTc;
                }else if (LocaleManger.getCurrentLanguage(mContext,0).equals("kr")) {
                    viaName += flightDetailResponseObject.data.portCalls.get(i).portnameKr;
                }else if (LocaleManger.getCurrentLanguage(mContext,0).equals("jp")) {
                    viaName += flightDetailResponseObject.data.portCalls.get(i).portnameJp;
                } else {
                    viaName += flightDetailResponseObject.data.portCalls.get(i).portnameSc;
                }
            }
            via.setText(mContext.getResources().getString(R.string.flight_via) +" " + viaName);
        } else {
            via.setVisibility(View.GONE);
        }


        airlineFlightAdapter = new AirlineFlightAdapter(mContext, flightDetailResponseObject.data.scheduledInfo.flightParts);
        vp_airline.setPageTransformer(false, new FadePageTransformer());
        vp_airline.setAdapter(airlineFlightAdapter);
        // Old listeners are cleared first, so repeated setView calls do not stack page listeners
        // on the same pager.
        vp_airline.clearOnPageChangeListeners();
        vp_airline.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Any page change, manual or automatic, records the page and restarts the rotation
                // delay, so a swipe gets a full interval before the next auto-advance.
                currentViewpagerPage = position;
                if (airlineChangeHandler != null && airlineChangeRunnable != null) {
                    airlineChangeHandler.removeCallbacks(airlineChangeRunnable);
                    airlineChangeHandler.postDelayed(airlineChangeRunnable,CoreData.scrolling_rate);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With fewer than two flight parts, the indicator is hidden and no new rotation is
        // created.
        if (flightDetailResponseObject.data.scheduledInfo.flightParts.size() < 2) {
            tl_indicator.setVisibility(View.GONE);
        } else {
            tl_indicator.setupWithViewPager(vp_airline);
            if (airlineChangeHandler != null) {
                // Pending callbacks on the previous handler are cancelled before it is replaced,
                // so only one rotation loop runs after a re-render.
                airlineChangeHandler.removeCallbacksAndMessages(null);
            }
            airlineChangeHandler = new Handler();
            airlineChangeRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps at the last page. With three parts (count 3), the sequence is 0 to 1
                    // to 2, then back to 0 because 2 is at least count - 1.
                    if (currentViewpagerPage >= airlineFlightAdapter.getCount() - 1) {
                        currentViewpagerPage = 0;
                    } else {
                        currentViewpagerPage++;
                    }
                    vp_airline.setCurrentItem(currentViewpagerPage, true);
                    // Removing before reposting keeps a single pending rotation, even though
                    // onPageSelected also reposts when setCurrentItem changes the page.
                    airlineChangeHandler.removeCallbacks(airlineChangeRunnable);
                    airlineChangeHandler.postDelayed(this,CoreData.scrolling_rate);
                }
            };
            airlineChangeHandler.postDelayed(airlineChangeRunnable,CoreData.scrolling_rate);
        }

        // Created and registered only once; onResume and onStop then move it on and off the
        // observer. It shows the toolbar's flight details once the scroll passes 100 px and hides
        // them otherwise. Any exception, such as a failed cast, is ignored.
        if (onScrollChangedListener == null){
            onScrollChangedListener = () -> {
                try {
                    if (sv.getScrollY() > 100) {
                        ((MainActivity) mContext).showTopToolBarDetailsLayout();
                    } else {
                        ((MainActivity) mContext).hideTopToolBarDetailsLayout();
                    }
                }catch (Exception e){

                }
            };
            sv.getViewTreeObserver().addOnScrollChangedListener(onScrollChangedListener);
        }

        // Arrivals always hide the destination link, overriding the weather preference above.
        // Departures open the weather page for the destination.
        if (isArrive) {
            dest.setVisibility(View.GONE);
        }
        else{
            dest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL_ABOUT_DEST);
                    getLocationWeather();
                }
            });
        }
        procedure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isArrive) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL_PROCE);
                }else{
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL_PROCE);
                }
                DepArrMainFragment depArrMainFragment = new DepArrMainFragment();
                Bundle bundle = new Bundle();
                // The procedure screen is opened with a back arrow, since it is pushed on top of
                // this detail page.
                bundle.putBoolean("showBackArrow",true);
                depArrMainFragment.setArguments(bundle);
                if (null != mContext) {
                    ((MainActivity) mContext).addFragment(depArrMainFragment);
                }
            }
        });
        airline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards the click, since the listener reads the response object when it fires,
                // not when it is set.
                if (flightDetailResponseObject == null) {
                    return;
                }
                if(isArrive) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL_ABOUT_AIRPORT);
                }else{
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL_ABOUT_AIRPORT);
                }
                FlightDetailABAirlineFragment fragment = new FlightDetailABAirlineFragment();
                fragment.setFLightData(flightDetailResponseObject);
                if (null != mContext) {
                    ((MainActivity) mContext).addFragment(fragment);
                }
            }
        });
        // Publishes share data through static CoreData fields. The flight number comes from the
        // first flight part, so flightParts must be non-empty here.
        CoreData.FLIGHT_DETAIL_SHARE_ISARRIVAL = isArrive;
        CoreData.FLIGHT_DETAIL_SHARE_TO = flightDetailResponseObject.data.mainAirport;
        CoreData.FLIGHT_DETAIL_FLIGHT_NUM = flightDetailResponseObject.data.scheduledInfo.flightParts.get(0).flightNum;
        CoreData.FLIGHT_DETAIL_RECORD_ID = flightDetailResponseObject.data.scheduledInfo.recordId;
        initGoogleMap();
    }
    /**
     * Shared by setView, onResume and onStop. It stays null until the first setView, which is why
     * onResume checks it.
     */
    ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    /**
     * Joins all flight-part numbers with ", ", so parts "A1" and "B2" become "A1, B2". The toolbar
     * also gets the from/to label and the main airport; errors from the MainActivity cast are
     * ignored.
     */
    public void setTopToolBarContent() {
        String displayNo = "";
        for (int i = 0; i < flightDetailResponseObject.data.scheduledInfo.flightParts.size(); i++) {
            if (i != 0) {
                displayNo += ", ";
            }
            displayNo += flightDetailResponseObject.data.scheduledInfo.flightParts.get(i).flightNum;
        }

        String tag;
        if (Boolean.parseBoolean(flightDetailResponseObject.data.arrival)) {
            tag = mContext.getResources().getString(R.string.flight_from);
        } else {
            tag = mContext.getResources().getString(R.string.flight_to);

        }
        try {
            ((MainActivity) mContext).setTopToolBarDetails(displayNo, tag,flightDetailResponseObject.data.mainAirport);
        }catch (Exception e){

        }
    }

    /**
     * Does nothing unless the fragment is unfinished and attached. It sends a GET with the locale
     * and "A" or "D", and shows the loading dialog before the call is queued.
     */
    public synchronized void getRoadConditionStatus() {
        if (notFinish() && isAdded()) {
            final String VERSION = "HkiaScheduled/roadCondition/getRoadConditionDescription";
            String url = Environment.DOMAIN_API_MEMBER() + VERSION;
            Map<String,String> params = new HashMap<>();
            params.put("locale", LocaleManger.getSparkingLanguage(HKIAApplication.getInstance().getContext()));
            params.put("arrivalDepartuer", isArrive ? "A" : "D");
            Call<HttpResult<RoadConditionDescriptionEntity>> call = ApiClient.getClient().create(ApiInterface.class).GET_ROAD_CONDITION_STATUS(url,params);

            ((MainActivity) mContext).showLoadingDialog();

            call.enqueue(new Callback<HttpResult<RoadConditionDescriptionEntity>>() {
                @Override
                public void onResponse(Call<HttpResult<RoadConditionDescriptionEntity>> call, Response<HttpResult<RoadConditionDescriptionEntity>> response) {
                    // The dialog is closed only if the fragment is still attached when the reply
                    // arrives. The road condition is applied only when the body and its data are
                    // both present.
                    if (notFinish() && isAdded()) {
                        ((MainActivity) mContext).closeLoadingDialog();
                        if (transportSearchView != null && response.body() != null && response.body().getData() != null) {
                            transportSearchView.setRoadCondition(response.body().getData());
                        }
                    }
                }

                @Override
                public void onFailure(Call<HttpResult<RoadConditionDescriptionEntity>> call, Throwable t) {
                    if (notFinish() && isAdded()) {
                        ((MainActivity) mContext).closeLoadingDialog();
                    }
                }
            });
        }

    }

    /**
     * The lighter refresh path: only the status view, detail view and date are updated. The via
     * list, pager, handlers and map are left as they were.
     */
    public void upDateContent() {
        flightDetailStatusView.update(flightDetailResponseObject);
        flightDetailDetailView.update(flightDetailResponseObject);
        setDate();
    }

    /**
     * The original date always comes from data.date. A non-empty day derived from the status shows
     * that day without a year and covers the original date with the strike overlay; an empty
     * result hides both.
     */
    public void setDate(){
        String dateInOtherDay;

        dateInOtherDay = FlightHelper.getDayInStatus(flightDetailResponseObject.data.statusAndLocation.status);
        date.setText(DateUtils.convertToFlightDetailDate(flightDetailResponseObject.data.date, mContext));

        if (!dateInOtherDay.equals("")) {
            date.setTypeface(null);
            String temp = DateUtils.convertToFlightDetailDateWithoutYear(dateInOtherDay, mContext);
            new_date.setVisibility(View.VISIBLE);
            date_strike.setVisibility(View.VISIBLE);
            new_date.setText(temp);
        }else{
            date_strike.setVisibility(View.GONE);
            new_date.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the first port call. Both its English and local names must be non-empty, and each is
     * cut at its first "/", so "A/B" becomes "A". The city code is passed on unchanged.
     */
    public void getLocationWeather(){
        if (notFinish() && isAdded()) {
            String locationEn = flightDetailResponseObject.data.portCalls.get(0).portnameEn;
            String locationHk = flightDetailResponseObject.data.portCalls.get(0).portname;
            if (!TextUtils.isEmpty(locationEn) && !TextUtils.isEmpty(locationHk)) {
                if (locationEn.contains("/")) {
                    locationEn = locationEn.substring(0, locationEn.indexOf("/"));
                }
                if (locationHk.contains("/")) {
                    locationHk = locationHk.substring(0, locationHk.indexOf("/"));
                }
                ((MainActivity) mContext).addFragment(ThirdWeatherDetailsFragmentNew.newInstance(locationHk, locationEn, flightDetailResponseObject.data.citycode));
            }
        }
    }

    public void getFlightDetailForChatBot(FlightDetailForChatBotRequestObject f) {
        if (mContext == null) {
            return;
        }
        try{
            ((MainActivity) mContext).showLoadingDialog();
        }catch (Exception ex){

        }

        // A null argument means a refresh using the stored chatbot request. The body is "params="
        // followed by the encrypted request, sent as text/plain.
        String params = "";
        if (f == null) {
            if (flightDetailRequestObject == null) {
                return;
            } else {
                params = "params="+ EncryptionUtils.encryptFlightDetailForChatbot(flightDetailRequestObject);
            }
        } else {
            params = "params="+ EncryptionUtils.encryptFlightDetailForChatbot(f);
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), params);
        String VERSION = "Hkia/api/getFlightDetailByRobot";
        String url = Environment.DOMAIN_API_FLIGHT() + VERSION;

        // The call goes through MainActivity's apiInterface, so mContext must be a MainActivity.
        Call<FlightDetailResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL_FOR_CHATBOT(url, requestBody);

        call.enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    if (response.body() == null) {
                        return;
                    }

                    if (response.body() != null) {
                        // The body is stored before the result code is checked, so a reply with a
                        // code other than "100" still replaces the current data, but the views are
                        // not redrawn.
                        flightDetailResponseObject = response.body();

                        if (!flightDetailResponseObject.result.resultCode.equals("100")) {
                            return;
                        } else {
                            // Accepted replies always rebuild the full view. A first load, with a
                            // non-null argument, also sets the toolbar, while a refresh also runs
                            // upDateContent.
                            setView();
                            if (null != f) {
                                setTopToolBarContent();
                            } else {
                                upDateContent();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();

                }
            }
        });
    }

    public void getFlightStatus(FlightDetailRequestObject f) {
        LogUtils.debug("Sam", "at detail page getFlightStatus");
        if (mContext == null) {
            return;
        }
        try{
            ((MainActivity) mContext).showLoadingDialog();
        }catch (Exception ex){

        }

        // This local shadows the chatbot-request field of the same name. A null argument rebuilds
        // the request from the current response's main flight number and record id, so that
        // response must already exist.
        FlightDetailRequestObject flightDetailRequestObject;
        if (f == null) {
            flightDetailRequestObject = new FlightDetailRequestObject(flightDetailResponseObject.data.mainFlightNum,
                    LocaleManger.getCurrentLanguage(mContext, 1), flightDetailResponseObject.data.scheduledInfo.recordId);
        } else {
            flightDetailRequestObject = f;
        }
        String params = "params="+ EncryptionUtils.encryptFlightDetail(flightDetailRequestObject);

        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), params);
        String VERSION = "Hkia/api/getFlightInfoDetail";
        String url = Environment.DOMAIN_API_FLIGHT() + VERSION;

        Call<FlightDetailResponseObject> call = ((MainActivity) mContext).apiInterface.GET_FLIGHT_DETAIL(url, requestBody);

        call.enqueue(new Callback<FlightDetailResponseObject>() {
            @Override
            public void onResponse(Call<FlightDetailResponseObject> call, Response<FlightDetailResponseObject> response) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();

                    if (response.body() == null) {
                        return;
                    }

                    if (response.body() != null) {
                        // Here data is replaced only when the result code is "100", so a rejected
                        // reply keeps the previous flight data.
                        if (!response.body().result.resultCode.equals("100")) {
                            return;
                        } else {
                            flightDetailResponseObject = response.body();
                            // A first load, with a non-null argument, does the full setView and
                            // toolbar setup. A refresh only calls upDateContent, so the via list,
                            // pager and map keep their first-load state.
                            if (null != f) {
                                setView();
                                setTopToolBarContent();
                            } else {
                                upDateContent();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<FlightDetailResponseObject> call, Throwable t) {
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Requires sv, which findView binds during the first onCreateView. Every pending message
        // on both handlers is dropped, not only the known runnables.
        sv.getViewTreeObserver().removeOnScrollChangedListener(onScrollChangedListener);
        if (airlineChangeHandler != null) {
            airlineChangeHandler.removeCallbacksAndMessages(null);
        }

        if (updateContentHandler != null) {
            updateContentHandler.removeCallbacksAndMessages(null);
        }
        super.onStop();
    }
    @Override
    protected int setShowBottomBarIndex() {
        // Tells the base fragment which bottom-bar item to mark; this page always uses index 1.
        return 1;
    }


    @Override
    public void onDestroy() {
        // The map is cleared and the child map fragment removed only while it is still added; the
        // removal is skipped once the child manager is destroyed. The toolbar's detail layout is
        // then hidden, which needs mContext to be a MainActivity.
        if (mapFragment != null && mapFragment.isAdded() && !mapFragment.isDetached()) {
            if(mMap != null){
                mMap.clear();
            }
            if(!getChildFragmentManager().isDestroyed()) {
                getChildFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
            }
        }
        ((MainActivity) mContext).hideTopToolBarDetailsLayout();
        super.onDestroy();
    }
}
