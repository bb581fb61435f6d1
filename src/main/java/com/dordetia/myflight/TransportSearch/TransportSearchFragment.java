/*
 * Runs the airport ground-transport search screen. One end of a route is an airport entry from a
 * fixed three-item list, and the other end is text the user types. That text is resolved through a
 * keyword-search request and a picker dialog, and then both coordinates go to a route-search
 * request whose results fill the result list layout. The field status decides which end is the
 * airport (0 start, 1 destination), and swapLocation flips it together with which row shows the
 * free-text field and which shows the airport picker. Text watchers post a delayed
 * AutoCompleteRunnable that calls search, while the changedFromSwap and changedFromDialog flags
 * stop programmatic text changes from clearing a chosen location. Alongside the search, the screen
 * loads two horizontal information lists, and when a map fragment is present it shows a static
 * traffic map and polls a road-condition request while resumed.
 */
package com.dordetia.myflight.TransportSearch;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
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
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.RecyclerItemClickListener;
import com.dordetia.myflight.CommonUI.WebDetailFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.MainTransportObject;
import com.dordetia.myflight.Utils.object.MainTransportObject.Contents;
import com.dordetia.myflight.Utils.object.RoadConditionDescriptionEntity;
import com.dordetia.myflight.Utils.object.TestLocationResult;
import com.dordetia.myflight.Utils.object.TestLocationResult.LocationObject;
import com.dordetia.myflight.Utils.object.TrafficSearchResult;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosted by MainActivity: every network callback casts mContext to MainActivity to open or close
 * its shared loading dialog or show a message dialog, so the fragment must be attached to that
 * activity for these paths to work.
 */
public class TransportSearchFragment extends _AbstractFragment {

    /**
     * Kept after onCreateView so later callbacks, such as the road-condition response, can still
     * look up views by id.
     */
    View rootView;
    List<String> strings;
    RecyclerView recyclerView;
    RecyclerView recyclerView1;

    Context mContext;
    /**
     * Upper and lower text fields. Which one holds the typed non-airport place follows status: the
     * lower one when status is 0, the upper one when status is 1.
     */
    CustomEditText etFromWhere, etToWhere;
    /**
     * tvFromWhere and tvToWhere are the airport picker labels; the two covers display a picked
     * place's name over an edit field that has been made invisible.
     */
    CustomTextView tvFromWhere, tvToWhere, tv_upper_cover, tv_lower_cover;
    Dialog picker_dialog;
    LinearLayout rlSwap;
    RelativeLayout rl_view_transport_search_main_transport_more;
    IconFontTextView ivSearch, ivClearFrom, ivClearTo;
    IconFontTextView iv_arrow;
    IconFontTextView ictxt_public_left, ictxt_public_right, ictxt_other_left,
            ictxt_other_right;
    /**
     * Its visibility tells the rest of the screen whether results are showing (GONE means not
     * yet), which selects between the two analytics event variants in several handlers.
     */
    TransportResultListLayout transportListLayout;
    private SupportMapFragment mapFragment;
    private AppCompatImageView ivOpenGoogle;
    private GoogleMap mMap;

    RelativeLayout rl_upper_textview, rl_upper_picker, rl_lower_textview,
            rl_lower_picker;
    /**
     * Position in fixed_airport_location of the airport end when the screen is opened from
     * arguments, so it must be 0, 1 or 2.
     */
    int index;
    CustomEditText.EditTextImeBackListener listFromWhere, listToWhere;
    /**
     * Set whenever either field's text is about to change or the selection changes, and cleared on
     * IME search or back; search() uses it to choose between its two validation paths.
     */
    boolean isKeyboardShowing = false;
    boolean shouldAutoSearch = false;
    /**
     * When true, searchTransport shrinks the non-airport end's search radius from 200 to 50.
     */
    boolean enableLessWalk = false;
    int currentMapType = -1;
    /**
     * Read from the FromSection argument in onCreateView; -1 means none was given and the bottom
     * bar index falls back to 3.
     */
    int bundleFrom = -1;
    /**
     * Desired direction from the isFromAirpot argument, 0 when missing; searchFromBundle swaps
     * until status equals it.
     */
    int statusFromBundle;
    /**
     * Scratch holder used only while swapLocation exchanges the two ends.
     */
    TestLocationResult.LocationObject temp;
    /**
     * from_location and to_location are the resolved route ends, and a route search runs only when
     * both are non-null. non_airport_location is parsed from the arguments and put back on the
     * non-airport end by searchTransport(true).
     */
    LocationObject from_location, to_location, non_airport_location;
    ArrayList<LocationObject> fixed_airport_location;

    /**
     * Delayed auto searches for the lower and upper fields. They are created at the end of
     * onCreateView and are null before that, which the watchers check.
     */
    private AutoCompleteRunnable mToWhereRun;
    private AutoCompleteRunnable mFromRun;
    /**
     * Polling pair that repeats the road-condition request; only initGoogleMap creates them, and
     * only when a map fragment exists.
     */
    private Handler updateContentHandler;
    private Runnable updateContentRunnable;

    /**
     * True from the start of searchTransport until its callback runs; the information-list failure
     * callback reads it to avoid closing the route search's loading dialog.
     */
    public boolean callingRouteAPI = false;
    /**
     * Set once a route response has been shown, so onHiddenChanged can restore the result layout
     * when this fragment becomes visible again.
     */
    public boolean isInResultList = false;
    boolean shouldShowBackButton = false;

    /**
     * Sender tags carried into the picker dialog to say which field a pick fills.
     * searchPointByRegion compares against the literals "et_upper" and "et_lower", so changing a
     * value here means changing it there too.
     */
    private final String FROM_TYPE = "et_upper";
    private final String TO_TYPE = "et_lower";
    private final String TO_PICK_TYPE = "rl_lower_picker";
    private final int FROM_AIRPORT = 0;
    private final int TO_AIRPORT = 1;

    int status = 0; // 0 = from airport, 1 = to airport

    private String entity = null;
    private String type = "";

    @Override
    protected int setShowBottomBarIndex() {
        if (bundleFrom != -1)
            return bundleFrom;
        else
            return 3;
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_TRANSPORT_SEARCH;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained across configuration changes, so all state here is rebuilt
        // from the arguments when the view is recreated.
        setRetainInstance(false);
        // Stored once here; setFixedAirportList and every callback read it, and the callbacks cast
        // it to MainActivity.
        mContext = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order below matters: the airport list, views and listeners must exist before the
        // arguments write text into the fields and possibly start searches.
        rootView = inflater.inflate(R.layout.fragment_transport_search,
                container, false);
        // Must run before anything reads fixed_airport_location, and it needs mContext from
        // onCreate to load the localized names.
        setFixedAirportList();
        // Default state matches status 0: entry 0 of the airport list is the start and the
        // destination is still empty.
        from_location = fixed_airport_location.get(0);
        to_location = null;
        // findView also starts the information-list request and the map setup and assigns
        // mTransationInfo, and setUpListener attaches the text watchers, so both must precede the
        // argument handling that sets field text and calls searchFromBundle.
        findView(rootView);
        setUpListener();
        // Map type 1 matches the default from-airport layout.
        updateMap(1);
        if (getArguments() != null) {
            String transport_info = getArguments().getString("params");
            if (!TextUtils.isEmpty(transport_info)) {
                String temp;

                // The from value runs from after "from=" to the end of the string, while the to
                // value stops at the next "&", so only a string with from last parses cleanly.
                // Example "to=1&from=Central": the from value is "Central", then "1&from=Central"
                // is cut to "1".
                temp = transport_info.substring(transport_info
                        .indexOf("from=") + 5);
                String nonAirportLocation = temp;

                temp = transport_info.substring(transport_info.indexOf("to=") + 3);
                temp = temp.substring(0, temp.indexOf("&"));

                // A numeric to value means the airport is the destination. In the example, index 1
                // picks terminal 1 and "Central" becomes the typed start; an index of 3 or more
                // makes getCurrentLocation return null, and then nothing is filled in.
                if (TextUtils.isDigitsOnly(temp)) {
                    int indexNum = Integer.parseInt(temp);
                    LocationObject airportLocation = getCurrentLocation(indexNum,
                            fixed_airport_location);
                    if (airportLocation != null) {
                        // mToWhereRun and mFromRun are still null at this point, so these setText
                        // calls run the watchers without posting any auto search.
                        etFromWhere.setText(nonAirportLocation);
                        etToWhere.setText(getText(airportLocation));
                        // Assigned after setText because the lower field's watcher clears
                        // to_location on every text change not flagged as coming from a swap or a
                        // dialog pick.
                        to_location = airportLocation;
                        index = indexNum;
                        tvFromWhere.setText(nonAirportLocation);
                        tvToWhere.setText(getText(airportLocation));
                        // The start stays unresolved so that the search click below sends the
                        // typed text to the keyword search.
                        from_location = null;
                        // With status still 0, swapLocation(false) only switches the rows to the
                        // to-airport layout, sets status to 1 and map type 4. It copies no text,
                        // exchanges no locations, and starts no route search because from_location
                        // is null.
                        swapLocation(false);
                        // Clicking search calls search(false, 1). The setText calls above left
                        // isKeyboardShowing true and from_location null, so the upper text goes to
                        // the keyword search and the user picks the start in the result dialog.
                        ivSearch.performClick();
                    }
                } else {
                    // Otherwise a numeric from value means the airport is the start. Example
                    // "to=Central&from=0": nonAirportLocation is "0" and temp is "Central", so
                    // entry 0 becomes the start and "Central" the typed destination.
                    if (TextUtils.isDigitsOnly(nonAirportLocation)) {
                        int indexNum = Integer.parseInt(nonAirportLocation);
                        LocationObject airportLocation = getCurrentLocation(indexNum,
                                fixed_airport_location);
                        if (airportLocation != null) {
                            // Status 0 already matches the default layout, so no swap is needed on
                            // this path.
                            status = 0;
                            etToWhere.setText(temp);
                            etFromWhere.setText(getText(airportLocation));
                            // Assigned after setText for the same watcher reason as the
                            // destination above.
                            from_location = airportLocation;
                            tvFromWhere.setText(getText(airportLocation));
                            tvToWhere.setText(temp);
                            // from_location is set and to_location is null here, so search sends
                            // the lower text to the keyword search.
                            ivSearch.performClick();
                        }
                    }
                }
            } else {
                // Without a params string, the arguments describe an already resolved place: the
                // direction, the airport index and the place as JSON.
                bundleFrom = getArguments().getInt("FromSection", -1);
                statusFromBundle = getArguments().getInt("isFromAirpot", 0);
                index = getArguments().getInt("Fixed_list_index", 0);
                Gson gson = new Gson();
                // The place arrives as a JSON string of LocationObject; searchFromBundle reads its
                // fields directly, so a missing argument must not reach it.
                non_airport_location = gson.fromJson(
                        getArguments().getString("Non_airport_location"),
                        LocationObject.class);
                shouldShowBackButton = getArguments().getBoolean("showBackArrow", false);
                searchFromBundle();

            }
        }
        FlurryHelper
                .logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_TO_FROM_CITY);

        // Created last so that argument handling cannot post an auto search.
        // FROM_LISTENER_CALLBACK and TO_LISTENER_CALLBACK are instance field initializers, so they
        // already hold 1 and 2 here even though they are declared further down.
        mToWhereRun = new AutoCompleteRunnable(TO_LISTENER_CALLBACK);
        mFromRun = new AutoCompleteRunnable(FROM_LISTENER_CALLBACK);
        return rootView;
    }

    /**
     * Returns Place_name when it is not blank, otherwise the localized name for the current app
     * language. Any code other than sc, tc, jp and kr falls back to the English field.
     */
    private String getText(LocationObject location) {
        String language = LocaleManger.getCurrentLanguage(mContext, 0);
        if (StringUtils.isBlank(location.Place_name)) {
            if (TextUtils.equals("sc", language))
                return location.Place_name_SC;
            else if (TextUtils.equals("tc", language))
                return location.Place_name_TC;
            else if (TextUtils.equals("jp", language))
                return location.Place_name_JP;
            else if (TextUtils.equals("kr", language))
                return location.Place_name_KR;
            else
                return location.Place_name_EN;
        } else
            return location.Place_name;
    }

    /**
     * Returns the entry at pos, or null when the list is null, empty or holds pos or fewer items.
     * For the three-entry airport list, 0 to 2 resolve and 3 gives null.
     */
    private LocationObject getCurrentLocation(int pos,
            ArrayList<LocationObject> locationList) {
        if (locationList != null && !locationList.isEmpty() && locationList.size() > pos)
            return locationList.get(pos);
        else
            return null;
    }

    /**
     * Has three outcomes. When the Google services check returns -1, the map fragment is removed
     * and its container hidden. When a map fragment is found, it gets the map setup, an immediate
     * road-condition request and a polling runnable. When no map fragment is found, the container
     * is just hidden.
     */
    public void initGoogleMap() {
        LinearLayout ll_GoogleMap = (LinearLayout) rootView
                .findViewById(R.id.ll_google_map);

        mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.fragment_view_map);

        if (CommonHKIA.checkGoogleService(getActivity()) == -1) {
            if (mapFragment != null) {
                try {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // state is saved; any exception is printed and the container is hidden anyway.
                    getChildFragmentManager().beginTransaction()
                            .remove(mapFragment).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ll_GoogleMap.setVisibility(View.GONE);
        } else if (mapFragment != null) {

            ivOpenGoogle = (AppCompatImageView) rootView
                    .findViewById(R.id.iv_open_google_map);
            // Tapping this icon opens RoadConditionsActivity; the embedded map itself takes no
            // gestures.
            ivOpenGoogle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.startActivity(new Intent(mContext, RoadConditionsActivity.class));
                }
            });

            // Initializes the Maps SDK so CameraUpdateFactory can be used in the ready callback
            // below.
            MapsInitializer.initialize(getActivity());
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    try {
                        mMap.setIndoorEnabled(true);
                        mMap.getUiSettings().setMyLocationButtonEnabled(
                                false);
                        mMap.getUiSettings().setScrollGesturesEnabled(false);
                        // With every gesture disabled and traffic shown, the map acts as a fixed
                        // traffic view; any exception in this block is printed and leaves the map
                        // as it is.
                        mMap.getUiSettings().setAllGesturesEnabled(false);
                        mMap.setTrafficEnabled(true);

                        mMap.setBuildingsEnabled(true);
                        // On API 23 and above, the my-location layer is enabled only once
                        // ACCESS_FINE_LOCATION is granted, either already or through the runtime
                        // request; a denial leaves it off. Below 23, the permission is granted at
                        // install, so it is enabled directly.
                        RxPermissions rxPermissions = new RxPermissions(getActivity());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                mMap.setMyLocationEnabled(true);
                                initLocation();
                            } else {
                                rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                                        .subscribe(new Consumer<Permission>() {
                                            @Override
                                            public void accept(Permission permission) throws Exception {
                                                if (permission.granted) {
                                                    mMap.setMyLocationEnabled(true);
                                                    initLocation();
                                                }
                                            }
                                        });
                            }
                        } else {
                            mMap.setMyLocationEnabled(true);
                            initLocation();
                        }

                        // The camera centres on the middle of this box at a fixed zoom of 10.88
                        // instead of fitting the bounds, so the box only supplies the centre
                        // point.
                        LatLng southWest = new LatLng(22.31238937, 113.93635764);
                        LatLng northEast = new LatLng(22.35849652, 114.08137929);
                        LatLngBounds bounds = LatLngBounds.builder()
                                .include(southWest).include(northEast).build();
                        CameraUpdate camera = CameraUpdateFactory
                                .newLatLngZoom(bounds.getCenter(), 10.88f);
                        mMap.moveCamera(camera);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // First road-condition request right away; later ones come from the polling runnable.
            getRoadConditionStatus();

            updateContentHandler = new Handler();
            // Re-posts itself after each run with a delay of CoreData.update_rate, and also
            // re-posts when a request throws. It only starts once onResume posts it, and onPause
            // and onStop end the loop by dropping every pending post.
            updateContentRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        getRoadConditionStatus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateContentHandler.postDelayed(this,
                            CoreData.update_rate);
                }
            };
        } else
            ll_GoogleMap.setVisibility(View.GONE);

    }

    private void initLocation() {
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // First poll one second after resuming; after that the runnable's own re-post sets the
        // interval.
        if (updateContentHandler != null && updateContentRunnable != null)
            updateContentHandler.postDelayed(updateContentRunnable, 1000);
        try {
            // The child map fragment's onResume is forwarded by hand only while it is added and
            // not detached; exceptions are printed rather than thrown.
            if (mapFragment != null && mapFragment.isAdded()
                    && !mapFragment.isDetached())
                mapFragment.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Show the toolbar back arrow when requested by the caller
        if (shouldShowBackButton) {
            ((MainActivity) mContext).setTopToolBarBackArrow();
        }
    }

    @Override
    public void onPause() {
        // removeCallbacksAndMessages(null) drops every pending post on this handler, which stops
        // the polling loop until the next resume.
        if (updateContentHandler != null)
            updateContentHandler.removeCallbacksAndMessages(null);
        try {
            if (mapFragment != null && mapFragment.isAdded()
                    && !mapFragment.isDetached())
                mapFragment.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // Repeats the cancel from onPause, so the loop stays stopped even if onStop is reached
        // with a post pending.
        if (updateContentHandler != null)
            updateContentHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * Get Road Condition status
     */
    public synchronized void getRoadConditionStatus() {
        // Does nothing while the activity is finishing or the fragment is not added. Each request
        // opens the loading dialog, and either callback closes it only while the fragment is still
        // attached.
        if (notFinish() && isAdded()) {
            String url = Environment.DOMAIN_API_MEMBER()
                    + "HkiaScheduled/roadCondition/getRoadConditionDescription";
            Map<String, String> param = new HashMap<>();
            // The locale parameter is computed from the application context, so it does not depend
            // on this fragment's activity.
            param.put("locale",
                    LocaleManger.getSparkingLanguage((HKIAApplication.getInstance().getContext())));
            ApiInterface apiService = ApiClient.getClient().create(
                    ApiInterface.class);
            Call<HttpResult<RoadConditionDescriptionEntity>> call = apiService
                    .GET_ROAD_CONDITION_STATUS(url,param);
            ((MainActivity) mContext).showLoadingDialog();
            call.enqueue(new Callback<HttpResult<RoadConditionDescriptionEntity>>() {
                @Override
                public void onResponse(
                        Call<HttpResult<RoadConditionDescriptionEntity>> call,
                        Response<HttpResult<RoadConditionDescriptionEntity>> response) {
                    if (notFinish() && isAdded()) {
                        ((MainActivity) mContext).closeLoadingDialog();
                        // A null body or null data leaves the previous description and image in
                        // place.
                        if (null != response.body() && null != response.body().getData()) {
                            CustomTextView descriptionTv = ((CustomTextView) rootView
                                    .findViewById(R.id.tv_road_condition_status));
                            // An empty description shows as empty text. A road status of exactly
                            // "slow" selects the slow image, and any other value, including null,
                            // selects the normal one.
                            descriptionTv.setText(TextUtils.isEmpty(response
                                    .body().getData().getConditionDecsription()) ? ""
                                    : response.body().getData().getConditionDecsription());

                            ((AppCompatImageView) rootView
                                    .findViewById(R.id.iv_road_condition_status_photo))
                                    .setImageResource(TextUtils.equals(
                                            "slow",
                                            response.body().getData()
                                                    .getRoadStatus()) ? R.drawable.road_condition_slow
                                            : R.drawable.road_condition_normal);
                        }
                    }
                }

                @Override
                public void onFailure(
                        Call<HttpResult<RoadConditionDescriptionEntity>> call,
                        Throwable t) {
                    // A failed request only closes the dialog; the last shown status stays on
                    // screen.
                    if (notFinish() && isAdded()) {
                        ((MainActivity) mContext).closeLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * Brings status in line with the isFromAirpot argument, writes the place names into the
     * fields, hides the info block and starts a route search. It needs non_airport_location to be
     * non-null. Example: isFromAirpot 1 with the default status 0 swaps first, so the status 1
     * branch runs.
     */
    public void searchFromBundle() {
        // Here swapLocation(true) starts from the default state, where the lower field is empty.
        // It copies no text, leaves from_location null and to_location on entry 0, and starts no
        // search because one end is null.
        if (statusFromBundle != status)
            swapLocation(true);

        String language = LocaleManger.getCurrentLanguage(mContext, 0);
        if (status == 0) {
            // The lower field's watcher clears to_location when setText runs below;
            // searchTransport(true) at the end assigns it again from non_airport_location.
            to_location = non_airport_location;
            if (StringUtils.isBlank(to_location.Place_name)) {
                if (language.equals("tc"))
                    etToWhere.setText(to_location.Place_name_TC);
                else if (language.equals("sc"))
                    etToWhere.setText(to_location.Place_name_SC);
                else if (language.equals("kr"))
                    etToWhere.setText(to_location.Place_name_KR);
                else if (language.equals("jp"))
                    etToWhere.setText(to_location.Place_name_JP);
                else
                    etToWhere.setText(to_location.Place_name_EN);
            } else
                etToWhere.setText(to_location.Place_name);
        } else {
            // Uses the index from the arguments, so it must be 0, 1 or 2.
            to_location = fixed_airport_location.get(index);
            from_location = non_airport_location;

            String fromLocationName = "";
            String toLocationName = "";

            // Same name rule as getText: a non-blank Place_name wins, otherwise the localized
            // field for the app language, with English as the fallback.
            if (StringUtils.isBlank(from_location.Place_name)) {
                if (language.equals("tc"))
                    fromLocationName = from_location.Place_name_TC;
                else if (language.equals("sc"))
                    fromLocationName = from_location.Place_name_SC;
                else if (language.equals("kr"))
                    fromLocationName = from_location.Place_name_KR;
                else if (language.equals("jp"))
                    fromLocationName = from_location.Place_name_JP;
                else
                    fromLocationName = from_location.Place_name_EN;
            } else
                fromLocationName = from_location.Place_name;

            if (StringUtils.isBlank(to_location.Place_name)) {
                if (language.equals("tc"))
                    toLocationName = to_location.Place_name_TC;
                else if (language.equals("sc"))
                    toLocationName = to_location.Place_name_SC;
                else if (language.equals("kr"))
                    toLocationName = to_location.Place_name_KR;
                else if (language.equals("jp"))
                    toLocationName = to_location.Place_name_JP;
                else
                    toLocationName = to_location.Place_name_EN;
            } else
                toLocationName = to_location.Place_name;

            // The upper setText clears from_location through the watcher; searchTransport(true)
            // puts it back.
            etFromWhere.setText(fromLocationName);
            // Only the picker label gets the airport name, because in status 1 the lower row is
            // the picker.
            tvToWhere.setText(toLocationName);
        }
        // mTransationInfo is assigned in findView, so this method must not run before findView.
        mTransationInfo.setVisibility(View.GONE);
        // Passing true makes searchTransport put non_airport_location back on the non-airport end
        // before building the request.
        searchTransport(true);
    }

    /**
     * Only records the type, here and in the shared CoreData.current_searchType. Callers pass 1
     * for the from-airport layout, 4 for the to-airport layout or picker entry 0, 2 for entry 1
     * and 3 for later entries.
     */
    public void updateMap(int type) {
        currentMapType = type;
        CoreData.current_searchType = type;
    }

    /**
     * Builds the three airport choices in a fixed order that indexes elsewhere rely on: 0 the
     * general airport name, 1 terminal 1, 2 terminal 2. Entries 0 and 1 share coordinates, so the
     * route request is the same for either; only entry 2 differs. Only Place_name is filled, so
     * name lookups use it and ignore the per-language fields.
     */
    public void setFixedAirportList() {
        fixed_airport_location = new ArrayList<LocationObject>();
        fixed_airport_location.clear();

        for (int i = 0; i < 3; i++) {
            LocationObject locationObject = new LocationObject();
            if (i == 0) {
                locationObject.Place_name = mContext
                        .getString(R.string.transport_hkia);
                locationObject.latitude = "22.3152591739";
                locationObject.longitude = "113.9350645832";
                fixed_airport_location.add(locationObject);
            } else if (i == 1) {
                locationObject.Place_name = mContext
                        .getString(R.string.terminal_1);
                locationObject.latitude = "22.3152591739";
                locationObject.longitude = "113.9350645832";
                fixed_airport_location.add(locationObject);
            } else if (i == 2) {
                locationObject.Place_name = mContext
                        .getString(R.string.terminal_2);
                locationObject.latitude = "22.3160850951";
                locationObject.longitude = "113.9378584003";
                fixed_airport_location.add(locationObject);
            }
        }
    }

    /**
     * Besides looking up views, this starts the information-list request and the map setup, and
     * hands this fragment to the result list layout. mTransationInfo is only assigned at the very
     * end.
     */
    public void findView(View rootView) {
        etFromWhere = (CustomEditText) rootView
                .findViewById(R.id.tv_etran_upper_edittext);
        etToWhere = (CustomEditText) rootView
                .findViewById(R.id.tv_etran_lower_edittext);
        ivSearch = (IconFontTextView) rootView.findViewById(R.id.iv_etran_swap);
        iv_arrow = (IconFontTextView) rootView
                .findViewById(R.id.iv_etran_lower_arrow);
        ivClearFrom = (IconFontTextView) rootView
                .findViewById(R.id.btn_etran_upper_cancel);
        ivClearTo = (IconFontTextView) rootView
                .findViewById(R.id.btn_etran_lower_cancel);
        rlSwap = (LinearLayout) rootView.findViewById(R.id.rl_etran_search);
        rl_upper_picker = (RelativeLayout) rootView
                .findViewById(R.id.rl_etran_upper_picker);
        rl_upper_textview = (RelativeLayout) rootView
                .findViewById(R.id.rl_etran_upper_textview);
        rl_lower_picker = (RelativeLayout) rootView
                .findViewById(R.id.rl_etran_lower_picker);
        rl_lower_textview = (RelativeLayout) rootView
                .findViewById(R.id.rl_etran_lower_textview);

        tvFromWhere = (CustomTextView) rootView
                .findViewById(R.id.tv_etran_upper_text);
        tvToWhere = (CustomTextView) rootView
                .findViewById(R.id.tv_etran_lower_text);
        tv_lower_cover = (CustomTextView) rootView
                .findViewById(R.id.tv_etran_lower_cover);
        tv_upper_cover = (CustomTextView) rootView
                .findViewById(R.id.tv_etran_upper_cover);
        transportListLayout = (TransportResultListLayout) rootView
                .findViewById(R.id.rl_fragment_transport_search_resultlist);

        ictxt_public_left = (IconFontTextView) rootView
                .findViewById(R.id.ictxt_public_left);
        ictxt_public_right = (IconFontTextView) rootView
                .findViewById(R.id.ictxt_public_right);
        ictxt_other_left = (IconFontTextView) rootView
                .findViewById(R.id.ictxt_other_left);
        ictxt_other_right = (IconFontTextView) rootView
                .findViewById(R.id.ictxt_other_right);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.lst_public);
        recyclerView1 = (RecyclerView) rootView.findViewById(R.id.lst_others);

        rl_view_transport_search_main_transport_more = (RelativeLayout) rootView
                .findViewById(R.id.rl_view_transport_search_main_transport_more);

        // Setting this array replaces any input filters the fields had, leaving only the emoji
        // filter on each.
        etFromWhere.setFilters(new InputFilter[] { CommonHKIA.EMOJI_FILTER });
        etToWhere.setFilters(new InputFilter[] { CommonHKIA.EMOJI_FILTER });
        mainTranSetUp();
        initGoogleMap();
        transportListLayout.setUp(this, null);
        mTransationInfo = (LinearLayout) rootView
                .findViewById(R.id.ll_transation_info);
    }

    /**
     * This sets up two horizontal lists, public (group 0) and others (group 1), and fetches their
     * content. The loading dialog opened here is closed when the response arrives.
     */
    private void mainTranSetUp() {
        // Each RecyclerView needs its own layout manager instance, so two horizontal managers are
        // built.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(mContext);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView1.setLayoutManager(layoutManager1);

        // The first adapter shows group 0 (public) and the second group 1 (others) once the
        // response arrives; until then both lists are empty.
        speedHourAdapter = new SpeedHourAdapter(mContext);
        speedHourAdapter1 = new SpeedHourAdapter(mContext);

        recyclerView.setAdapter(speedHourAdapter);
        recyclerView1.setAdapter(speedHourAdapter1);

        recyclerItemClickListener = new RecyclerItemClickListener(mContext,
                recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // The item is read from the adapter that was filled; when it returns null,
                        // the tap does nothing.
                        Contents _content = speedHourAdapter
                                .getItemFromList(position);

                        if (_content != null) {
                            String web_detail_title = _content.title;
                            String web_detail_html = _content.detail;
                            String web_detail_image = _content.image;
                            gotoDetailPage(web_detail_title, web_detail_html,
                                    web_detail_image, false);
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                });

        recyclerItemClickListener1 = new RecyclerItemClickListener(mContext,
                recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        Contents _content = speedHourAdapter1
                                .getItemFromList(position);

                        if (_content != null) {
                            String web_detail_title = _content.title;
                            String web_detail_html = _content.detail;
                            String web_detail_image = _content.image;
                            gotoDetailPage(web_detail_title, web_detail_html,
                                    web_detail_image, false);
                        }
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                });

        recyclerView.addOnItemTouchListener(recyclerItemClickListener);
        recyclerView1.addOnItemTouchListener(recyclerItemClickListener1);

        // The more row looks in group 1 for the item whose id is "20" and opens its detail page
        // with the transport-info flag. When several match, the last wins; when none match, the
        // page opens with empty strings. Before the list has loaded, mainTransportObject is null,
        // and the catch makes the tap do nothing.
        rl_view_transport_search_main_transport_more
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String web_detail_title = "";
                        String web_detail_html = "";
                        String web_detail_image = "";
                        try {
                            for (int i = 0; i < mainTransportObject.result.group
                                    .get(1).contents.size(); i++) {
                                if (mainTransportObject.result.group.get(1).contents
                                        .get(i).id.equals("20")) {
                                    web_detail_title = mainTransportObject.result.group
                                            .get(1).contents.get(i).title;
                                    web_detail_html = mainTransportObject.result.group
                                            .get(1).contents.get(i).detail;
                                    web_detail_image = mainTransportObject.result.group
                                            .get(1).contents.get(i).image;
                                }
                            }
                            FlurryHelper
                                    .logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_LINK);

                            FlurryHelper
                                    .logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_USEFUL_LINK);

                            FlurryHelper
                                    .logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_NUMBER_LIST);

                            gotoDetailPage(web_detail_title, web_detail_html,
                                    web_detail_image, true);
                        } catch (Exception e) {
                        }

                    }
                });
        ((MainActivity) getActivity()).showLoadingDialog();
        // Requests the local_transport information group in the current app language; the response
        // fills both lists.
        String url = Environment.DOMAIN_API_CMS() + "api/getInformationByGroup";
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "local_transport");
        map.put("lang",
                LocaleManger.getCurrentLanguage(mContext, 0));

        Call<MainTransportObject> call = ((MainActivity) mContext).apiInterface
                .GET_MAIN_TRANSPORT_LIST(url, map);
        call.enqueue(new Callback<MainTransportObject>() {
            @Override
            public void onResponse(Call<MainTransportObject> call,
                    Response<MainTransportObject> response) {
                // Instead of isAdded, this checks only that the hosting MainActivity is not
                // finishing before touching views.
                if (mContext != null && mContext instanceof MainActivity
                        && !((MainActivity) mContext).isFinishing()) {
                    if (response.body() != null
                            && response.body().result != null
                            && response.body().result.group != null
                            && !response.body().result.group.isEmpty()) {

                        // Fewer than two groups leaves both lists empty and mainTransportObject
                        // null, though the dialog below still closes.
                        if (response.body().result.group.size() >= 2) {
                            mainTransportObject = response.body();
                            speedHourAdapter
                                    .setList(mainTransportObject.result.group
                                            .get(0));
                            speedHourAdapter1
                                    .setList(mainTransportObject.result.group
                                            .get(1));

                            // The arrow decision needs the laid-out width, so it waits for the
                            // next global layout and then removes itself so that it runs only
                            // once.
                            recyclerView
                                    .getViewTreeObserver()
                                    .addOnGlobalLayoutListener(
                                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @Override
                                                public void onGlobalLayout() {
                                                    recyclerView
                                                            .getViewTreeObserver()
                                                            .removeGlobalOnLayoutListener(
                                                                    this);

                                                    // Arrows show for more than three public items, or
                                                    // when a third of the list width is under 50 dp.
                                                    // Example: four items always show them; three items
                                                    // on a 120 dp list give 40, which is under 50, so
                                                    // they show; on a 360 dp list, 120 hides them.
                                                    // INVISIBLE keeps their space in the layout.
                                                    if (mainTransportObject.result.group
                                                            .get(0).contents
                                                            .size() > 3) {
                                                        ictxt_public_left
                                                                .setVisibility(View.VISIBLE);
                                                        ictxt_public_right
                                                                .setVisibility(View.VISIBLE);
                                                    } else if (DisplayUtil
                                                            .px2dip(
                                                                    mContext,
                                                                    recyclerView
                                                                            .getWidth())
                                                            / 3 < 50) {
                                                        ictxt_public_left
                                                                .setVisibility(View.VISIBLE);
                                                        ictxt_public_right
                                                                .setVisibility(View.VISIBLE);
                                                    } else {
                                                        ictxt_public_left
                                                                .setVisibility(View.INVISIBLE);
                                                        ictxt_public_right
                                                                .setVisibility(View.INVISIBLE);
                                                    }
                                                }
                                            });

                            recyclerView1
                                    .getViewTreeObserver()
                                    .addOnGlobalLayoutListener(
                                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                                @Override
                                                public void onGlobalLayout() {
                                                    recyclerView1
                                                            .getViewTreeObserver()
                                                            .removeGlobalOnLayoutListener(
                                                                    this);

                                                    // Same rule for the other list, with thresholds of
                                                    // four items and 100 dp. Example: five items show
                                                    // the arrows; four items on a 270 dp list give 90
                                                    // and show them; on a 330 dp list, 110 hides them.
                                                    if (mainTransportObject.result.group
                                                            .get(1).contents
                                                            .size() > 4) {
                                                        ictxt_other_left
                                                                .setVisibility(View.VISIBLE);
                                                        ictxt_other_right
                                                                .setVisibility(View.VISIBLE);
                                                    } else if (DisplayUtil
                                                            .px2dip(
                                                                    mContext,
                                                                    recyclerView1
                                                                            .getWidth())
                                                            / 3 < 100) {
                                                        ictxt_other_left
                                                                .setVisibility(View.VISIBLE);
                                                        ictxt_other_right
                                                                .setVisibility(View.VISIBLE);
                                                    } else {
                                                        ictxt_other_left
                                                                .setVisibility(View.INVISIBLE);
                                                        ictxt_other_right
                                                                .setVisibility(View.INVISIBLE);
                                                    }
                                                }
                                            });

                        }
                    }
                    ((MainActivity) mContext).closeLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<MainTransportObject> call, Throwable t) {
                if (mContext != null && mContext instanceof MainActivity
                        && !((MainActivity) mContext).isFinishing()) {

                    // A route search in flight uses the same loading dialog, so it is left open
                    // for that search's callback to close; the network message shows either way.
                    if (!callingRouteAPI)
                        ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showOneBtnDialog(mContext
                            .getString(R.string.msg_network_config), mContext
                            .getString(R.string.confrim));
                }
            }
        });

    }

    /**
     * Opens a WebDetailFragment through MainActivity, which hides this fragment; onHiddenChanged
     * restores the result title when it comes back. The left_btn key is only put for the more
     * link, so other detail pages get no such key. Nothing happens once the activity is finishing
     * or this fragment is not added.
     */
    public void gotoDetailPage(String startTitle, String startHtml,
            String startImage, boolean showTransportInfo) {
        if (notFinish() && isAdded()) {
            WebDetailFragment detailPage = new WebDetailFragment();
            Bundle b = new Bundle();
            b.putString("web_detail_title", startTitle);
            b.putString("web_detail_html", startHtml);
            b.putString("web_detail_image", startImage);
            if (showTransportInfo) {
                b.putInt("left_btn", 1);
            }
            detailPage.setArguments(b);
            ((MainActivity) getActivity())
                    .addFragmentWithHideCurrentFragment(detailPage);
        }
    }

    /**
     * Wires every control. It must run before any programmatic setText that relies on the watchers
     * clearing or keeping locations.
     */
    public void setUpListener() {
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes status as the callback code; search carries it unchanged into
                // searchPointByRegion and the picker dialog.
                search(false, status);
            }
        });
        rlSwap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A user swap copies the typed text across and exchanges the two ends.
                swapLocation(true);
            }
        });
        ivClearFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The watcher fired by this setText also cancels a pending auto search; the
                // location is then nulled so the next search cannot reuse the old point.
                etFromWhere.setText("");
                from_location = null;
                ivClearFrom.setVisibility(View.GONE);
            }
        });

        ivClearTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etToWhere.setText("");
                to_location = null;
                ivClearTo.setVisibility(View.GONE);
            }
        });
        tv_upper_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the cover that shows a picked name brings back the edit field for
                // typing.
                enableUpperEditText();

            }
        });
        etFromWhere.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                    int count, int after) {
                // Any change not caused by swapLocation or a dialog pick drops the chosen start,
                // so edited text must be resolved again before a route search.
                isKeyboardShowing = true;
                if (!changedFromSwap && !changedFromDialog)
                    from_location = null;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (!s.toString().isEmpty()) {
                    ivClearFrom.setVisibility(View.VISIBLE);
                    // Auto search is only posted while the upper field is the typed end, that is,
                    // status 1.
                    if (mFromRun != null && status == TO_AIRPORT) {

                        // A programmatic change uses up both flags and cancels any pending run, so
                        // the next edit by the user is handled normally.
                        if (changedFromDialog || changedFromSwap) {
                            changedFromSwap = false;
                            changedFromDialog = false;
                            etFromWhere.removeCallbacks(mFromRun);
                        } else {
                            // Each edit by the user restarts a 5 s timer, since both branches
                            // cancel the pending run and post it again. Once the runnable has
                            // started (startSearch true), further edits post nothing until a
                            // search callback clears the flags. Example: typing at 0 s and 3 s
                            // fires the search at 8 s.
                            if (!mFromRun.waitToStart
                                    && !mFromRun.startSearch) {
                                mFromRun.setWaitToStart(true);
                                etFromWhere.removeCallbacks(mFromRun);
                                etFromWhere.postDelayed(mFromRun, 5000);
                            } else if (mFromRun.waitToStart
                                    && !mFromRun.startSearch) {
                                mFromRun.setWaitToStart(true);
                                etFromWhere.removeCallbacks(mFromRun);
                                etFromWhere.postDelayed(mFromRun, 5000);
                            }
                        }
                    }
                } else {
                    // Emptying the field cancels a pending run and resets its flags, unless its
                    // search is already running.
                    if (mFromRun != null && !mFromRun.isStartSearch()) {
                        etFromWhere.removeCallbacks(mFromRun);
                        mFromRun.setWaitToStart(false);
                        mFromRun.setStartSearch(false);
                    }
                    ivClearFrom.setVisibility(View.GONE);
                    etFromWhere.setHint(mContext.getResources().getString(
                            R.string.transport_org));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etFromWhere.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                    KeyEvent keyEvent) {
                // actionId is masked so that flag bits combined with the action code do not hide
                // IME_ACTION_SEARCH.
                int id = actionId & EditorInfo.IME_MASK_ACTION;
                switch (id) {
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                    break;
                case EditorInfo.IME_ACTION_SEARCH: {
                    isKeyboardShowing = false;

                    // Non-empty text goes straight to the keyword search; from_location is nulled
                    // so only a pick in the result dialog can set it.
                    if (!textView.getText().toString().isEmpty()) {
                        ivClearFrom.setVisibility(View.GONE);
                        from_location = null;
                        disableEditText(etFromWhere);
                        searchPointByRegion(textView.getText().toString(),
                                FROM_TYPE, false, status);
                    }
                    break;
                }
                default:
                    break;
                }
                // Returning false lets the default IME handling continue after this.
                return false;
            }
        });
        // Closing the keyboard with back searches texts of two or more characters; the clear
        // button hides in every case.
        listFromWhere = new CustomEditText.EditTextImeBackListener() {
            @Override
            public void onImeBack(CustomEditText ctrl, String text) {
                isKeyboardShowing = false;
                if (!text.isEmpty() && text.length() >= 2) {
                    from_location = null;
                    searchPointByRegion(text, FROM_TYPE, false, status);
                }
                ivClearFrom.setVisibility(View.GONE);
            }

            @Override
            public void onselectChange(int value) {
                // A positive value shows the clear button; the start is dropped unless a swap is
                // under way, as in the text watcher.
                isKeyboardShowing = true;
                if (!changedFromSwap)
                    from_location = null;

                if (value > 0) {
                    ivClearFrom.setVisibility(View.VISIBLE);
                }
            }
        };

        etFromWhere.setOnEditTextImeBackListener(listFromWhere);

        tv_lower_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableLowerEditText();
            }
        });
        etToWhere.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start,
                    int count, int after) {
                // Same rule as the upper field: only swap or dialog changes keep the chosen
                // destination.
                if (!changedFromSwap && !changedFromDialog)
                    to_location = null;

                isKeyboardShowing = true;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (!s.toString().isEmpty()) {
                    ivClearTo.setVisibility(View.VISIBLE);
                    // The lower field is the typed end in status 0. Unlike the upper field, it
                    // needs at least two characters before a run is posted, so a single character
                    // posts nothing.
                    if (mToWhereRun != null && status == FROM_AIRPORT) {

                        if (changedFromDialog || changedFromSwap) {
                            changedFromSwap = false;
                            changedFromDialog = false;
                            etToWhere.removeCallbacks(mToWhereRun);
                        } else {
                            if (!mToWhereRun.waitToStart
                                    && !mToWhereRun.startSearch && s.length() >= 2) {
                                mToWhereRun.setWaitToStart(true);
                                etToWhere.removeCallbacks(mToWhereRun);
                                etToWhere.postDelayed(mToWhereRun, 5000);
                            } else if (mToWhereRun.waitToStart
                                    && !mToWhereRun.startSearch && s.length() >= 2) {
                                etToWhere.removeCallbacks(mToWhereRun);
                                mToWhereRun.setWaitToStart(true);
                                etToWhere.postDelayed(mToWhereRun, 5000);
                            }
                        }

                    }
                } else {
                    // Emptying the field cancels a pending run and resets its flags unless its
                    // search is already running, and the destination hint comes back.
                    if (mToWhereRun != null && !mToWhereRun.isStartSearch()) {
                        etToWhere.removeCallbacks(mToWhereRun);
                        mToWhereRun.setWaitToStart(false);
                        mToWhereRun.setStartSearch(false);
                    }
                    ivClearTo.setVisibility(View.GONE);
                    etToWhere.setHint(mContext.getResources().getString(
                            R.string.transport_dest));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etToWhere.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId,
                    KeyEvent keyEvent) {
                int id = actionId & EditorInfo.IME_MASK_ACTION;
                switch (id) {
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                    break;
                case EditorInfo.IME_ACTION_SEARCH: {
                    isKeyboardShowing = false;

                    // The IME search on this field cancels and resets the lower runnable before
                    // its own keyword search; searchPointByRegion would cancel it too, but it
                    // would leave the flags set.
                    if (mToWhereRun != null) {
                        etToWhere.removeCallbacks(mToWhereRun);
                        mToWhereRun.setWaitToStart(false);
                        mToWhereRun.setStartSearch(false);
                    }

                    if (!textView.getText().toString().isEmpty()) {
                        ivClearTo.setVisibility(View.GONE);
                        to_location = null;
                        disableEditText(etToWhere);
                        searchPointByRegion(textView.getText().toString(),
                                TO_TYPE, false, status);
                    }
                    break;
                }
                default:
                    break;
                }
                return false;
            }
        });
        // Same back-key and selection rules as the upper field, applied to the destination.
        listToWhere = new CustomEditText.EditTextImeBackListener() {
            @Override
            public void onImeBack(CustomEditText ctrl, String text) {
                isKeyboardShowing = false;
                if (!text.isEmpty() && text.length() >= 2) {
                    to_location = null;
                    searchPointByRegion(text, TO_TYPE, false, status);
                }
                ivClearTo.setVisibility(View.GONE);
            }

            @Override
            public void onselectChange(int value) {
                if (!changedFromSwap)
                    to_location = null;
                isKeyboardShowing = true;
                if (value > 0) {
                    ivClearTo.setVisibility(View.VISIBLE);
                }
            }
        };
        etToWhere.setOnEditTextImeBackListener(listToWhere);
        // The lower picker row and its arrow both open the fixed airport list with TO_PICK_TYPE;
        // the upper picker row gets no listener here.
        rl_lower_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectLocationDialog(fixed_airport_location,
                        TO_PICK_TYPE, status);
            }
        });
        iv_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectLocationDialog(fixed_airport_location,
                        TO_PICK_TYPE, status);
            }
        });
    }

    // --------------------------------------Search Begin---------------------------------------------------
    private void search(boolean isRunnable, int listenerCallback) {
        if (notFinish() && isAdded()) {
            if (SharedPreferencesUtils.getTransportShowOrNot(mContext).equals(
                    "0")) {
                if (isAdded())
                    CommonHKIA.showAlertDialog(mContext,
                            getString(R.string.msg_network_config),
                            mContext.getString(R.string.confrim), "", false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                }
                            }, null, true);
            } else {
                if (isKeyboardShowing) {
                    if (from_location != null && to_location != null) {
                        searchTransport(false);
                    } else {
                        // The analytics event depends on whether results are already on screen.
                        if (transportListLayout.getVisibility() == View.GONE) {
                            FlurryHelper
                                    .logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_SWITCH);
                        } else {
                            FlurryHelper
                                    .logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_RESULT_SWITCH);
                        }
                        if (from_location == null) {
                            // from location validation , check edit text if
                            // empty
                            if (!etFromWhere.getText().toString().isEmpty()) {
                                ivClearFrom.setVisibility(View.GONE);
                                shouldAutoSearch = true;
                                searchPointByRegion(etFromWhere.getText()
                                        .toString(), FROM_TYPE, isRunnable,
                                        listenerCallback);
                                disableEditText(etFromWhere);
                            } else
                                ((MainActivity) mContext)
                                        .showOneBtnDialog(
                                                mContext.getResources()
                                                        .getString(
                                                                R.string.transport_empty_location),
                                                mContext.getResources()
                                                        .getString(R.string.ok));

                        } else {
                            // to location validation , check edit text if
                            // empty
                            if (!etToWhere.getText().toString().isEmpty()) {
                                ivClearTo.setVisibility(View.GONE);
                                shouldAutoSearch = true;
                                searchPointByRegion(etToWhere.getText()
                                        .toString(), TO_TYPE, isRunnable,
                                        listenerCallback);
                                disableEditText(etToWhere);
                            } else
                                ((MainActivity) mContext)
                                        .showOneBtnDialog(
                                                mContext.getResources()
                                                        .getString(
                                                                R.string.transport_empty_location),
                                                mContext.getResources()
                                                        .getString(R.string.ok));
                        }
                    }
                } else {
                    // Example: from_location holds the airport entry, to_location is null and the
                    // lower text is "Central". "Central" goes to the keyword search with TO_TYPE,
                    // and picking a result sets to_location and starts the route search.
                    if (from_location == null) {
                        if (etFromWhere.getText().toString().isEmpty()) {
                            ((MainActivity) mContext)
                                    .showOneBtnDialog(
                                            mContext.getResources().getString(
                                                    R.string.transport_empty_location),
                                            mContext.getResources().getString(
                                                    R.string.ok));
                            enableUpperEditText();
                        } else
                            searchPointByRegion(etFromWhere.getText()
                                    .toString(), FROM_TYPE, isRunnable,
                                    listenerCallback);
                    } else if (to_location == null) {
                        if (etToWhere.getText().toString().isEmpty()) {
                            ((MainActivity) mContext)
                                    .showOneBtnDialog(
                                            mContext.getResources().getString(
                                                    R.string.transport_empty_location),
                                            mContext.getResources().getString(
                                                    R.string.ok));
                            enableLowerEditText();
                        } else
                            searchPointByRegion(etToWhere.getText().toString(),
                                    TO_TYPE, isRunnable, listenerCallback);
                    } else {
                        searchTransport(false);
                    }
                }
            }
        }
    }

    // ---------------------------------------Search End-----------------------------------------------------

    @Override
    public void onDestroy() {
        // The map is cleared and its fragment removed only while it is added and the child manager
        // is not yet destroyed.
        if (mapFragment != null && mapFragment.isAdded()
                && !mapFragment.isDetached()) {
            if (mMap != null)
                mMap.clear();
            if (!getChildFragmentManager().isDestroyed())
                getChildFragmentManager().beginTransaction()
                        .remove(mapFragment).commitAllowingStateLoss();
        }

        // Each runnable is removed from both fields, so no pending auto search can call search
        // after the fragment is gone.
        if (mToWhereRun != null) {
            etToWhere.removeCallbacks(mToWhereRun);
            etFromWhere.removeCallbacks(mToWhereRun);
        }

        if (mFromRun != null) {
            etFromWhere.removeCallbacks(mFromRun);
            etToWhere.removeCallbacks(mFromRun);
        }

        super.onDestroy();
    }

    /**
     * Set around programmatic text changes so the watchers keep from_location and to_location. The
     * matching onTextChanged branch clears them again when that field is the typed end.
     */
    private boolean changedFromDialog = false;
    private boolean changedFromSwap = false;

    // ---------------------------------------Swap Begin--------------------------------------------
    public void swapLocation(boolean showEditText) {
        // Keeps the watchers from nulling locations during the setText calls below. It is cleared
        // again at the end because the watchers reset it only when the edited field is already the
        // typed end, which is not yet the case during the swap.
        changedFromSwap = true;
        if (status == FROM_AIRPORT) {
            rl_upper_picker.setVisibility(View.GONE);
            rl_upper_textview.setVisibility(View.VISIBLE);
            ;
            // Example: status 0, start is the airport entry, and the destination is a picked place
            // with text "Central". The upper text becomes "Central", the start becomes that place,
            // the destination becomes the airport entry, status becomes 1, and since both ends are
            // set a route search runs.
            if (!etToWhere.getText().toString().isEmpty() && showEditText) {
                etFromWhere.setText(etToWhere.getText().toString());
            } else {
                ivClearFrom.setVisibility(View.GONE);
            }
            rl_lower_picker.setVisibility(View.VISIBLE);
            if (showEditText)
                tvToWhere.setText(mContext.getResources().getString(
                        R.string.transport_hkia));
            rl_lower_textview.setVisibility(View.GONE);
            if (showEditText) {
                temp = from_location;
                from_location = to_location;
                to_location = temp;
            }

            ivClearFrom.setVisibility(View.GONE);
            status = TO_AIRPORT;
            updateMap(4);
        } else {
            rl_lower_picker.setVisibility(View.GONE);
            rl_lower_textview.setVisibility(View.VISIBLE);
            ;
            // This direction copies the upper text whatever showEditText is.
            if (!etFromWhere.getText().toString().isEmpty()) {
                etToWhere.setText(etFromWhere.getText().toString());
            } else {
                ivClearTo.setVisibility(View.GONE);
            }
            rl_upper_picker.setVisibility(View.VISIBLE);
            rl_upper_textview.setVisibility(View.GONE);

            LocationObject temp = new LocationObject();
            temp = from_location;
            // The airport start is always entry 0 after this swap, whatever terminal was picked
            // before.
            from_location = fixed_airport_location.get(0);
            to_location = temp;
            ivClearTo.setVisibility(View.GONE);
            status = FROM_AIRPORT;
            updateMap(1);
        }
        if (from_location != null && to_location != null) {
            searchTransport(false);
        }
        changedFromSwap = false;
    }

    // -------------------------------------------Swap----------------------------------------------

    public void searchAfterLessWalkChange() {
        // Reruns the route search for the current ends, so the radius in searchTransport reflects
        // the current enableLessWalk value; with an end missing it does nothing.
        if (from_location != null && to_location != null) {
            searchTransport(false);
        }
    }

    /**
     * Replaces the cover label with the edit field, focuses it and asks for the soft keyboard; the
     * clear button shows only when there is text.
     */
    public void enableUpperEditText() {
        etFromWhere.setVisibility(View.VISIBLE);
        tv_upper_cover.setVisibility(View.GONE);
        etFromWhere.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etFromWhere, InputMethodManager.SHOW_IMPLICIT);
        if (!etFromWhere.getEditableText().toString().isEmpty())
            ivClearFrom.setVisibility(View.VISIBLE);
    }

    /**
     * Same as enableUpperEditText for the destination field and its cover.
     */
    public void enableLowerEditText() {
        etToWhere.setVisibility(View.VISIBLE);
        tv_lower_cover.setVisibility(View.GONE);
        etToWhere.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etToWhere, InputMethodManager.SHOW_IMPLICIT);
        if (!etToWhere.getEditableText().toString().isEmpty())
            ivClearTo.setVisibility(View.VISIBLE);
    }

    public void changeToListResultView() {
        // Any exception while setting the toolbar title is ignored, so the layout change below
        // still happens.
        try {
            ((MainActivity) mContext)
                    .setTopToolBarTitle(mContext.getResources().getString(
                            R.string.transport_detail_page_header));
        } catch (Exception e) {
        }

        // While results show, the more-link row and the info block are hidden.
        transportListLayout.setVisibility(View.VISIBLE);
        rl_view_transport_search_main_transport_more
                .setVisibility(View.GONE);
        mTransationInfo.setVisibility(View.GONE);
        if (getView() != null)
            getView().requestFocus();
    }

    private SpeedHourAdapter speedHourAdapter = null, speedHourAdapter1 = null;
    MainTransportObject mainTransportObject;
    RecyclerItemClickListener recyclerItemClickListener,
            recyclerItemClickListener1;
    private LinearLayout mTransationInfo;

    /******************************
     * START - Search Transport API *
     *****************************/
    public void searchTransport(Boolean fromNonAirportLocation) {

        // Marks a route search in flight so the information-list failure path leaves the shared
        // loading dialog open.
        callingRouteAPI = true;

        if (fromNonAirportLocation) {
            if (status != FROM_AIRPORT) {
                from_location = non_airport_location;

                if (transportListLayout.getVisibility() == View.GONE) {
                    FlurryHelper
                            .logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_TO);
                } else {
                    FlurryHelper
                            .logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_RESULT_TO);
                }
            } else {
                to_location = non_airport_location;

                if (transportListLayout.getVisibility() == View.GONE) {
                    FlurryHelper
                            .logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_FROM);
                } else {
                    FlurryHelper
                            .logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_RESULT_FROM);
                }
            }
        }

        ((MainActivity) mContext).showLoadingDialog();
        String url = Environment.DOMAIN_API_CMS()
                + "api/default/GetRouteSearchList";
        // No check guards the reads below, so a null end fails at this point.
        shouldAutoSearch = false;
        Map<String, String> map = new HashMap<String, String>();

        // Force to use Latlong for searching
        map.put("olat", from_location.latitude);
        map.put("olon", from_location.longitude);
        map.put("dlat", to_location.latitude);
        map.put("dlon", to_location.longitude);

        String language = LocaleManger.getCurrentLanguage(mContext, 0);

        // The route API takes the language in the form given by getLanguageCapital rather than the
        // raw app code used by other requests.
        map.put("lang", CommonHKIA.getLanguageCapital(language));

        // Place_name is used only when both ends have it; otherwise both ends use the localized
        // field for the app language, with English for other codes.
        if (!StringUtils.isBlank(from_location.Place_name)
                && !StringUtils.isBlank(to_location.Place_name)) {
            CoreData.eTran_start_point = from_location.Place_name;
            CoreData.eTran_destination = to_location.Place_name;
        } else {
            if (language.equals("sc")) {
                CoreData.eTran_start_point = from_location.Place_name_SC;
                CoreData.eTran_destination = to_location.Place_name_SC;
            } else if (language.equals("tc")) {
                CoreData.eTran_start_point = from_location.Place_name_TC;
                CoreData.eTran_destination = to_location.Place_name_TC;
            } else if (language.equals("kr")) {
                CoreData.eTran_start_point = from_location.Place_name_KR;
                CoreData.eTran_destination = to_location.Place_name_KR;
            } else if (language.equals("jp")) {
                CoreData.eTran_start_point = from_location.Place_name_JP;
                CoreData.eTran_destination = to_location.Place_name_JP;
            } else {
                CoreData.eTran_start_point = from_location.Place_name_EN;
                CoreData.eTran_destination = to_location.Place_name_EN;
            }
        }

        // The airport end always gets a 400 radius; the other end gets 200, or 50 with
        // enableLessWalk. Example: status 1 with enableLessWalk false sends is_from_airport 0,
        // dradius 400 and oradius 200.
        if (status == FROM_AIRPORT) {
            map.put("is_from_airport", "1");
            map.put("oradius", "400");

            if (enableLessWalk)
                map.put("dradius", "50");
            else
                map.put("dradius", "200");
        } else {
            map.put("is_from_airport", "0");

            map.put("dradius", "400");

            if (enableLessWalk)
                map.put("oradius", "50");
            else
                map.put("oradius", "200");
        }

        Call<TrafficSearchResult> call = ((MainActivity) mContext).apiInterface
                .GET_ROUTE_SEARCH(url, map);
        call.enqueue(new Callback<TrafficSearchResult>() {
            @Override
            public void onResponse(Call<TrafficSearchResult> call,
                    Response<TrafficSearchResult> response) {
                // The dialog closes and the in-flight flag clears only while the fragment is
                // attached.
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    callingRouteAPI = false;
                    isInResultList = true;
                    // To toolbar
                    if (transportListLayout.getVisibility() == View.GONE) {
                        changeToListResultView();
                    }

                    // update List
                    if (response.body() != null)
                        transportListLayout.updateArrayList(response.body().result);
                    // Clearing both runnables' flags lets the next edit post a new auto search.
                    if (mToWhereRun != null) {
                        mToWhereRun.setWaitToStart(false);
                        mToWhereRun.setStartSearch(false);
                    }
                    if (mFromRun != null) {
                        mFromRun.setWaitToStart(false);
                        mFromRun.setStartSearch(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<TrafficSearchResult> call, Throwable t) {
                // The flags are reset even when the fragment is detached; only the dialog handling
                // needs it attached.
                callingRouteAPI = false;
                if (mToWhereRun != null) {
                    mToWhereRun.setWaitToStart(false);
                    mToWhereRun.setStartSearch(false);
                }
                if (mFromRun != null) {
                    mFromRun.setWaitToStart(false);
                    mFromRun.setStartSearch(false);
                }

                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showOneBtnDialog(
                            mContext.getString(R.string.msg_network_config),
                            mContext.getString(R.string.confrim));
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (isInResultList)// check is fragment is on result list
                changeToListResultView();
        }
    }

    /******************************
     * END - Search Transport API *
     *****************************/

    // --------------------------------------Search Point Begin---------------------------------
    private int FROM_LISTENER_CALLBACK = 1;
    /**
     * Together with FROM_LISTENER_CALLBACK (1), this code is given to an AutoCompleteRunnable and
     * passed unchanged through search and searchPointByRegion to showSelectLocationDialog.
     */
    private int TO_LISTENER_CALLBACK = 2;

    /**
     * Looks up places matching text through the keyword search (page 1, mode 1) and opens a picker
     * with the results, tagged with senderAction. A direct call cancels both pending auto
     * searches, while a call from a runnable leaves them. The loading dialog opens without an
     * attachment check; the callbacks close it.
     */
    private void searchPointByRegion(String text, String senderAction,
            boolean isRunnable, int listenCallBack) {
        ((MainActivity) mContext).showLoadingDialog();
        if (mToWhereRun != null && !isRunnable) {
            etToWhere.removeCallbacks(mToWhereRun);
        }
        if (mFromRun != null && !isRunnable) {
            etFromWhere.removeCallbacks(mFromRun);
        }
        String url = Environment.DOMAIN_API_CMS()
                + "api/default/GetTypingKeywordSearch";
        Map<String, String> map = new HashMap<String, String>();
        map.put("querykey", text);
        map.put("page", "1");
        map.put("mode", "1");
        // Uses the raw app language code, unlike the route search, which capitalizes it.
        map.put("lang", LocaleManger.getCurrentLanguage(mContext, 0));
        Call<TestLocationResult> call = ((MainActivity) mContext).apiInterface
                .GET_SEARCH_BY_KEYWORD(url, map);

        call.enqueue(new Callback<TestLocationResult>() {
            @Override
            public void onResponse(Call<TestLocationResult> call,
                    Response<TestLocationResult> response) {
                if (notFinish() && isAdded() && response != null
                        && response.body() != null) {
                    // Both runnables are reset before the dialog opens, so typing after this posts
                    // a fresh auto search.
                    if (mToWhereRun != null) {
                        mToWhereRun.setWaitToStart(false);
                        mToWhereRun.setStartSearch(false);
                    }
                    if (mFromRun != null) {
                        mFromRun.setWaitToStart(false);
                        mFromRun.setStartSearch(false);
                    }
                    ((MainActivity) mContext).closeLoadingDialog();

                    // One or more results open the picker. An empty or null list brings back the
                    // clear button and keyboard for the field named by senderAction and shows a
                    // no-location message; only FROM_TYPE and TO_TYPE reach this method.
                    if (response.body().result != null
                            && !response.body().result.isEmpty())
                        showSelectLocationDialog(response.body().result,
                                senderAction, listenCallBack);
                    else {
                        if (senderAction.equals("et_upper")) {
                            if (!etFromWhere.getText().toString().isEmpty())
                                ivClearFrom.setVisibility(View.VISIBLE);
                            InputMethodManager imm = (InputMethodManager) mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etFromWhere,
                                    InputMethodManager.SHOW_IMPLICIT);
                        } else if (senderAction.equals("et_lower")) {
                            if (!etToWhere.getText().toString().isEmpty())
                                ivClearTo.setVisibility(View.VISIBLE);
                            InputMethodManager imm = (InputMethodManager) mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(etToWhere,
                                    InputMethodManager.SHOW_IMPLICIT);
                        }
                        shouldAutoSearch = false;
                        ((MainActivity) mContext).showOneBtnDialog(mContext
                                .getString(R.string.transport_msg_no_location),
                                mContext.getString(R.string.ok));
                    }
                } else {
                    // an error answer or an empty body ends the search as a failed request does
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<TestLocationResult> call, Throwable t) {
                // Resets the flags only while attached, unlike the route search failure, which
                // resets them in every case.
                if (notFinish() && isAdded()) {
                    ((MainActivity) mContext).closeLoadingDialog();
                    ((MainActivity) mContext).showOneBtnDialog(
                            mContext.getString(R.string.msg_network_config),
                            mContext.getString(R.string.confrim));
                    if (mToWhereRun != null) {
                        mToWhereRun.setWaitToStart(false);
                        mToWhereRun.setStartSearch(false);
                    }
                    if (mFromRun != null) {
                        mFromRun.setWaitToStart(false);
                        mFromRun.setStartSearch(false);
                    }
                }
            }
        });
    }

    /**
     * Builds a new bottom dialog on each call and keeps it in picker_dialog. The chosen item sets
     * the location for the end named by senderAction and starts a route search when both ends are
     * set.
     */
    public void showSelectLocationDialog(
            ArrayList<LocationObject> location_obs, final String senderAction,
            int listenCallBack) {

        picker_dialog = new Dialog(mContext);

        picker_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        picker_dialog.setContentView(R.layout.picker_transport_search_location);

        picker_dialog.getWindow().setGravity(Gravity.BOTTOM);

        CustomTextView tvOK = (CustomTextView) picker_dialog
                .findViewById(R.id.tv_etran_location_cancel);
        // The button shows the cancel text; tapping it dismisses without changing either location.
        tvOK.setText(mContext.getResources().getString(R.string.cancel));
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shouldAutoSearch = false;
                if (picker_dialog.isShowing()) {
                    picker_dialog.dismiss();
                }
            }
        });

        ListView lv = (ListView) picker_dialog
                .findViewById(R.id.lv_etran_location);
        LocationAdapter location_adapter = new LocationAdapter(location_obs,
                mContext);
        lv.setAdapter(location_adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int pos, long l) {
                // Keeps the watchers from clearing the location while setText runs below; the
                // watcher resets the flag when the edited field is the typed end.
                changedFromDialog = true;
                if (transportListLayout.getVisibility() == View.GONE) {
                    FlurryHelper
                            .logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_SELECT_PLACE);
                } else {
                    FlurryHelper
                            .logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_SEARCH_RESULT_SELECT_PLACE);
                }
                String language = LocaleManger.getCurrentLanguage(mContext, 0);
                // For a typed end, both the edit field and its cover get the name. The edit field
                // is then made invisible so the cover shows the pick until it is tapped.
                if (TextUtils.equals(senderAction, FROM_TYPE)) {
                    if (!StringUtils.isBlank(location_obs.get(pos).Place_name)) {
                        etFromWhere.setText(location_obs.get(pos).Place_name);
                        tv_upper_cover
                                .setText(location_obs.get(pos).Place_name);
                    } else {
                        if (language.equals("tc")) {
                            etFromWhere
                                    .setText(location_obs.get(pos).Place_name_TC);
                            tv_upper_cover
                                    .setText(location_obs.get(pos).Place_name_TC);
                        } else if (language.equals("sc")) {
                            etFromWhere
                                    .setText(location_obs.get(pos).Place_name_SC);
                            tv_upper_cover
                                    .setText(location_obs.get(pos).Place_name_SC);
                        } else if (language.equals("kr")) {
                            etFromWhere
                                    .setText(location_obs.get(pos).Place_name_KR);
                            tv_upper_cover
                                    .setText(location_obs.get(pos).Place_name_KR);
                        } else if (language.equals("jp")) {
                            etFromWhere
                                    .setText(location_obs.get(pos).Place_name_JP);
                            tv_upper_cover
                                    .setText(location_obs.get(pos).Place_name_JP);
                        } else {
                            etFromWhere
                                    .setText(location_obs.get(pos).Place_name_EN);
                            tv_upper_cover
                                    .setText(location_obs.get(pos).Place_name_EN);
                        }
                    }
                    etFromWhere.setVisibility(View.INVISIBLE);
                    tv_upper_cover.setVisibility(View.VISIBLE);
                    // Assigned after setText, so the pick holds even though the watcher runs
                    // during setText.
                    from_location = location_obs.get(pos);
                    ivClearFrom.setVisibility(View.GONE);
                } else if (TextUtils.equals(senderAction, TO_TYPE)) {
                    if (StringUtils.isBlank(location_obs.get(pos).Place_name)) {
                        if (language.equals("tc")) {
                            etToWhere.setText(location_obs.get(pos).Place_name_TC);
                            tv_lower_cover
                                    .setText(location_obs.get(pos).Place_name_TC);
                        } else if (language.equals("sc")) {
                            etToWhere.setText(location_obs.get(pos).Place_name_SC);
                            tv_lower_cover
                                    .setText(location_obs.get(pos).Place_name_SC);
                        } else if (language.equals("kr")) {
                            etToWhere.setText(location_obs.get(pos).Place_name_KR);
                            tv_lower_cover
                                    .setText(location_obs.get(pos).Place_name_KR);
                        } else if (language.equals("jp")) {
                            etToWhere.setText(location_obs.get(pos).Place_name_JP);
                            tv_lower_cover
                                    .setText(location_obs.get(pos).Place_name_JP);
                        } else {
                            etToWhere.setText(location_obs.get(pos).Place_name_EN);
                            tv_lower_cover
                                    .setText(location_obs.get(pos).Place_name_EN);
                        }
                    } else {
                        etToWhere.setText(location_obs.get(pos).Place_name);
                        tv_lower_cover.setText(location_obs.get(pos).Place_name);
                    }
                    etToWhere.setVisibility(View.INVISIBLE);
                    tv_lower_cover.setVisibility(View.VISIBLE);
                    to_location = location_obs.get(pos);
                    ivClearTo.setVisibility(View.GONE);
                } else if (TextUtils.equals(senderAction, TO_PICK_TYPE)) {
                    if (StringUtils.isBlank(location_obs.get(pos).Place_name)) {
                        if (language.equals("tc"))
                            tvToWhere
                                    .setText(location_obs.get(pos).Place_name_TC);
                        else if (language.equals("sc"))
                            tvToWhere
                                    .setText(location_obs.get(pos).Place_name_SC);
                        else if (language.equals("kr"))
                            tvToWhere
                                    .setText(location_obs.get(pos).Place_name_KR);
                        else if (language.equals("jp"))
                            tvToWhere
                                    .setText(location_obs.get(pos).Place_name_JP);
                        else
                            tvToWhere
                                    .setText(location_obs.get(pos).Place_name_EN);
                    } else
                        tvToWhere.setText(location_obs.get(pos).Place_name);

                    if (pos == 0)
                        updateMap(4);
                    else if (pos == 1)
                        updateMap(2);
                    else
                        updateMap(3);

                    to_location = location_obs.get(pos);
                    // tvToWhere has no watcher to clear the flag, so it is reset here.
                    changedFromDialog = false;
                }

                if (picker_dialog.isShowing()) {
                    picker_dialog.dismiss();
                }

                // A pick that completes both ends starts the route search straight away.
                if (to_location != null && from_location != null) {
                    searchTransport(false);
                }
            }
        });
        if (!picker_dialog.isShowing()) {
            picker_dialog.show();
        }
    }

    // --------------------------------------Search Point End---------------------------------

    // -----------------------------------------------Class definition &
    // Interface-------------------------------------------------------------------------------
    public void disableEditText(CustomEditText editText) {
    }

    /**
     * Delayed auto search for one field. waitToStart is true while a run is posted; startSearch is
     * true from the moment it runs until a keyword or route search callback clears both. The
     * watchers read this pair to decide whether to post again. listenCallback is the code passed
     * on to search.
     */
    private class AutoCompleteRunnable implements Runnable {
        int listenCallback;
        boolean waitToStart;
        boolean startSearch;

        AutoCompleteRunnable(int listenCallback) {
            this.listenCallback = listenCallback;
        }

        public boolean isWaitToStart() {
            return waitToStart;
        }

        public void setWaitToStart(boolean waitToStart) {
            this.waitToStart = waitToStart;
        }

        public boolean isStartSearch() {
            return startSearch;
        }

        public void setStartSearch(boolean startSearch) {
            this.startSearch = startSearch;
        }

        @Override
        public void run() {
            // Switching the flags first makes the watchers stop posting while this search is under
            // way.
            waitToStart = false;
            startSearch = true;
            // Hides the keyboard through the lower field's window token; both fields sit in this
            // fragment's window, so it closes whichever field was typed in.
            if (etToWhere != null) {
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        etToWhere.getWindowToken(), 0);
            }
            // Passing true tells searchPointByRegion not to cancel the runnables, since this one
            // is the caller. isKeyboardShowing is normally still true from the edits, so the text
            // of the unresolved end goes to the keyword search.
            search(true, listenCallback);
        }
    }

}
