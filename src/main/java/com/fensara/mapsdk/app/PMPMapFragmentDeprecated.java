/*
 * Runs a map screen on top of a native map engine, reached through a PMPMapConfig, and adds
 * search, route overview, turn-by-turn navigation and indoor positioning around it. onCreate
 * builds the UI, registers engine callbacks, starts polling PMPDataManager and initialises the
 * engine; once the engine reports it is ready, loadMapData fills the POI list and restores a POI
 * or map state passed in the fragment arguments. A POI chosen from the list, the search activity
 * or a map tap goes through showPoi or showSelectedPoi; startNavigation computes routes and opens
 * the overview, and exitOverViewMode switches the engine to navigation mode. selectedPoi,
 * pathResults, mapState and the static dataLoaded flag are shared by these paths and by the engine
 * and positioning callbacks. onResume registers the broadcast receivers and sensors, and onPause
 * unregisters them.
 */
package com.fensara.mapsdk.app;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.pmpmap.BasePMPMapFragment;
import com.zenmeria.pmpmap.CompassManager;
import com.zenmeria.pmpmap.LocationHelper;
import com.zenmeria.pmpmap.PMPConfigActivity;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapConfig;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.circleprogress.CircleProgressView;
import com.zenmeria.pmpmap.circleprogress.TextMode;
import com.zenmeria.pmpmap.datamodel.MapState;
import com.zenmeria.pmpmap.datamodel.PathResult;
import com.zenmeria.pmpmap.ui.BottomHolderView;
import com.zenmeria.pmpmap.ui.ErrorHeaderView;
import com.zenmeria.pmpmap.ui.ErrorView;
import com.zenmeria.pmpmap.ui.NavTopView;
import com.zenmeria.pmpmap.ui.ProximityView;
import com.zenmeria.pmpmap.ui.SearchOverView;
import com.zenmeria.pmpmap.ui.ViewStatEvent;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.cms.CmsDataManager;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.Promotions;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.location.ErrorCode;
import com.fensara.mapsdk.location.IndoorLevel;
import com.fensara.mapsdk.location.LocationTracker;
import com.fensara.mapsdk.location.PMPBeacon;
import com.fensara.mapsdk.location.PMPLocation;
import com.fensara.mapsdk.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PMPMapFragmentDeprecated extends BasePMPMapFragment implements ActivityCompat.OnRequestPermissionsResultCallback, PMPMapConfig.MapModeChangeCallback {

  /**
   * Replaced by the MAP_STATE argument in loadMapData when one is given; updateMapState writes
   * indoorMode into it before it is handed to the launch and proximity callbacks.
   */
  protected MapState mapState = new MapState();

  /**
   * The POI the whole screen works on: set by list, search and map selection and by
   * startNavigation, read by the route overview, the navigation views and the analytics paths, and
   * cleared on deselection, exit from the overview and closing navigation.
   */
  protected Pois selectedPoi;

  /**
   * Restored from MapState.isIndoor() in loadMapData and copied back into mapState by
   * updateMapState.
   */
  protected boolean indoorMode = false;
  protected boolean firstIndoorFix = true;

  private FrameLayout offlineView;
  private Button offlineRetryButton;
  private CircleProgressView progressView;
  private RelativeLayout loadingLayout;
  private RelativeLayout searchLayout;
  private TextView modeText;

  /**
   * Reads the outer pois field directly, so notifyDataSetChanged must follow any new assignment of
   * pois.
   */
  private PoiListAdapter poiAdapter;

  private Button locateMeButton;
  private NavTopView navTopView;
  private BottomHolderView bottomHolderView;
  private ProximityView proximityView;
  private ErrorHeaderView errorHeaderView;
  private SearchOverView searchOverView;

  private PMPMapConfig mapConfig;
  private ArrayList<Pois> pois;
  /**
   * Null until startNavigation assigns it; both the search list click and the search activity
   * result set it back to null before a new POI is chosen.
   */
  private ArrayList<PathResult> pathResults;
  /**
   * Set on each indoor fix and cleared when the indoor region is left; while it is non-null,
   * showSearchResults takes the route-selection branch instead of the error checks.
   */
  private PMPLocation indoorLocation;
  /**
   * Set when applyRouteToPoi enters navigation mode and cleared when navigation is closed; while
   * it is true, a switch to map mode 0 leaves the navigation header visible.
   */
  private boolean navigationActive = false;
  private BroadcastReceiver invalidSessionReceiver;

  /**
   * Holds the pending task that hides modeText, so each new indoor fix can cancel it before
   * posting a fresh one.
   */
  private Runnable hideModeRunnable;
  /**
   * Built with the no-argument constructor, so it posts to the looper of the thread that creates
   * the fragment.
   */
  private Handler handler = new Handler(); // for hiding indoor mode UI

  private Location location;

  /**
   * Turns the engine's remaining seconds into whole minutes: 150 s gives 2.5, which "%.0f" rounds
   * half-up to "3"; the default locale decides the digits.
   */
  private String getRemainingMinutesText() {
    return String.format("%.0f", mapConfig.pmpGetLastSearchRemainTimeInSec() / 60f);
  }

  /**
   * Device density taken from DisplayMetrics in onCreate; the map methods divide pixel sizes by it
   * to pass dp values to the engine, so nothing that converts may run before onCreate has set it.
   */
  private float displayDensity;

  /**
   * Formats the remaining distance as whole metres, for example 123.6 becomes "124".
   */
  private String getRemainingDistanceText() {
    return String.format("%.0f", mapConfig.pmpGetLastSearchRemainDistanceInMeter());
  }

  ///////////////////////////////////////////////////////////////////////////
  // Indoor Mode
  ///////////////////////////////////////////////////////////////////////////

  private boolean indoorEnabled = false;
  private BroadcastReceiver gpsStateReceiver;
  private BroadcastReceiver deviceStateReceiver;
  /**
   * Counts the 500 ms polls made by retryDataLoad; the offline retry button sets it back to 0 so a
   * new cycle of polls can start.
   */
  private int retryCount = 0;
  /**
   * Mirrors whether the search overview is visible, as reported by its ViewStatEvent;
   * clearPoiSelection, exit-region handling and onResume all read it.
   */
  private boolean overViewEnabled = false;
  /**
   * Static and volatile: shared by every instance of this fragment, and cleared in onDestroy when
   * the engine is reset.
   */
  private static volatile boolean dataLoaded;
  private boolean locateMeRequested = false;
  private boolean fromSearch;
  /**
   * Set by the locate-me button and cleared by loadMapData when it restores a POI or a map state.
   */
  private boolean followUser = true;
  private boolean searchActive = false;
  private ListView searchListView;

  /**
   * Matched as a substring, so every preference key that contains it is removed in onCreate, not
   * just one exact key.
   */
  private final String mPushAlreadyShowKey;
  private final String mLogTag;
  /**
   * Request code of the debug configuration activity; onActivityResult compares against it to
   * re-apply the engine configuration.
   */
  private final int mConfigRequestCode;
  private final String mDrivingMode;
  private final String mWalkingMode;

  private final float mapScale;
  private final PointF[] boundaryPoints;
  private final int cameraDistance;
  private final int retryLimit;

  /**
   * Base top offset for the compass; updateCompassOffset adds to it by bottom-holder stage and by
   * whether the proximity banner is visible.
   */
  private final int defaultCompassOffset;
  private final int minCompassOffset;
  private final int midCompassOffset;
  private final int maxCompassOffset;

  /**
   * Registered in onResume for two filters, Bluetooth state changes and location provider changes,
   * so one onReceive handles both.
   */
  private final BroadcastReceiver bluetoothReceiver;
  private final BroadcastReceiver connectivityReceiver;



  /**
   * Sets the fixed constants and builds the two broadcast receivers; the receivers call
   * showErrorHeader, so they only work once onCreate has looked up errorHeaderView.
   */
  public PMPMapFragmentDeprecated() {
    mPushAlreadyShowKey = "PUSH_ALREAD_SHOW";
    mLogTag = "PMPMapActivity";
    mConfigRequestCode = 2;
    mDrivingMode = "DRIVING";
    mWalkingMode = "WALKING";

    boundaryPoints = new PointF[] {
            new PointF(22.287960f, 114.209694f), new PointF(22.287891f, 114.214940f),
            new PointF(22.285656f, 114.215030f), new PointF(22.285866f, 114.210800f)
    };
    defaultCompassOffset = 10;
    mapScale = 19.2f;
    cameraDistance = 250;
    minCompassOffset = 51;
    midCompassOffset = 69;
    maxCompassOffset = 90;
    retryLimit = 15;

    // For a Bluetooth change the checks run in order Bluetooth, network, location service, and the
    // first failure wins; if all pass, type stays None and the header is hidden.
    bluetoothReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        LocationErrorType type = LocationErrorType.None;

        //for BT
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
          // Any state other than STATE_ON, including the turning-on and turning-off states and a
          // missing extra (default -1), counts as Bluetooth disabled.
          if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) != BluetoothAdapter.STATE_ON) {
            type = LocationErrorType.BluetoothDisabled;
          } else if (!isNetworkConnected()) {
            type = LocationErrorType.NetworkConnection;
          } else if (!LocationHelper.isLocationAvailable(context)) {
            type = LocationErrorType.LocationServiceDisabled;
          }
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
          // A provider change only reports a location error when both the GPS and the network
          // providers are off; otherwise the header is hidden, even if it was showing a Bluetooth
          // or network error.
          final LocationManager manager = (LocationManager) context
                  .getSystemService(Context.LOCATION_SERVICE);

          if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                  && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            type = LocationErrorType.LocationServiceDisabled;
          }
        } else {
          // Any other action returns without touching the header.
          return;
        }

        showErrorHeader(type);
      }
    };

    // Checks in a different order from bluetoothReceiver: network first, then Bluetooth, then the
    // location service; with all three fine it hides the header.
    connectivityReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        LocationErrorType type = LocationErrorType.None;

        if (!isNetworkConnected()) {
          type = LocationErrorType.NetworkConnection;
        } else {
          BluetoothAdapter bluetoothAdapter;
          // From API 18 on the adapter comes from the BluetoothManager system service, on older
          // releases from getDefaultAdapter; a device with no adapter is reported as Bluetooth
          // disabled.
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            BluetoothManager bluetoothManager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
          } else {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
          }

          if (bluetoothAdapter == null
                  || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            type = LocationErrorType.BluetoothDisabled;
          } else if (!LocationHelper.isLocationAvailable(context)) {
            type = LocationErrorType.LocationServiceDisabled;
          }

        }

        showErrorHeader(type);
      }
    };
  }

  /**
   * Looks up a string resource by its name in the SDK application's package at runtime, so the
   * name must exist as a string resource; returns "" when no application is set in PMPMapSDK.
   */
  public static String getStringByName(String name) {
    if (PMPMapSDK.getApplication() != null) {
      int resId = PMPMapSDK.getApplication().getResources().getIdentifier(name, "string",
              PMPMapSDK.getApplication().getPackageName());
      return PMPMapSDK.getApplication().getString(resId);
    }
    return "";
  }

  /**
   * Backs the search ListView with the outer pois list; each row shows only the localized POI
   * name.
   */
  private class PoiListAdapter extends BaseAdapter {
    public Pois getPoi(int position) {
      return pois.get(position);
    }

    @Override
    public int getCount() {
      // A null list, before loadMapData has run, shows as an empty list instead of failing.
      return pois == null ? 0 : pois.size();
    }

    @Override
    public Object getItem(int position) {
      return getPoi(position);
    }

    @Override
    public long getItemId(int position) {
      // The POI id is cast to long, so a fractional id would be truncated.
      return (long) pois.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses a recycled row when the ListView offers one and inflates pmp_cell_search only when
      // it does not.
      View view = convertView;
      if (view == null) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        view = inflater.inflate(R.layout.pmp_cell_search, null);
      }

      TextView textView = (TextView) view.findViewById(R.id.tv_name);
      textView.setText(MapUtils.getLocalizedText(getPoi(position).getName()));
      return view;
    }

  }

  /**
   * Looks up every view, sets its listener, and shows the loading overlay; onCreate calls it after
   * searchLayout is assigned, since the debug branch here attaches a listener to that view.
   */
  private void initViews(View view) {
    progressView = (CircleProgressView) view.findViewById(R.id.cp_progress);
    loadingLayout = (RelativeLayout) view.findViewById(R.id.rl_loading);

    // Sets the progress spinner to spin without text, with equal bar and rim widths and no
    // contour.
    progressView.setTextMode(TextMode.VALUE);
    progressView.setShowTextWhileSpinning(false);
    progressView.setBarWidth(20);
    progressView.setRimWidth(20);
    progressView.setContourSize(0);
    progressView.spin();

    // STOP TOUCH THROUGH from loadingLayout
    loadingLayout.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true; // STOP TOUCH for loading
      }
    });

    showLoading();

    ImageView backButton = (ImageView) view.findViewById(R.id.iv_back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });

    // Only with the DEBUG_ENABLE argument does a long press on the search bar open
    // PMPConfigActivity; its result comes back through onActivityResult with mConfigRequestCode.
    if (getArguments().getBoolean("DEBUG_ENABLE", false)) {
      // Debug only
      searchLayout.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          Intent intent = new Intent(getActivity(), PMPConfigActivity.class);
          startActivityForResult(intent, mConfigRequestCode);
          return true;
        }
      });
    }

    proximityView = (ProximityView) view.findViewById(R.id.pv_banner);
    proximityView.setProximityListener(new ProximityView.ProximityListener() {
      @Override
      public void onProximityClick() {

        // Acts only when the banner carries a promotion; the banner's major id and the promotion's
        // external id are passed to openProximityDetail with the current map state.
        if (proximityView.getPromotion() != null) {
          Promotions promotions = (Promotions) proximityView.getPromotion();
          openProximityDetail(proximityView.getMajorID(),promotions.getExternalId(),mapState);
          HashMap<String, Object> data = new HashMap<>();
          data.put("origin", "banner");
          data.put("promotionId", promotions.getExternalId());
          data.put("proximityId", proximityView.getMajorID());
          AnalyticsLogger.getInstance().logEvent("PROXIMITY_OPEN_DETAIL");
        }
      }

      @Override
      public void onProximityClose() {
        setProximityVisibility(View.GONE);
      }

      @Override
      public void onTipDismissed() {

      }
    });

    // The bottom holder gets the shared map config and reports stage changes, navigation requests
    // and POI taps back here.
    bottomHolderView = (BottomHolderView) view.findViewById(R.id.v_bottom_view);
    bottomHolderView.setPMPMapConfigReference(mapConfig);
    bottomHolderView.setBottomHolderListener(new BottomHolderView.BottomHolderListener() {
      @Override
      public void onStageChanged(int newStage) {
        // Each stage change moves the compass, since the stage decides the offset.
        updateCompassOffset();
      }

      @Override
      public void onStartNavigation(Pois poi) {
        // startNavigation assigns pathResults before the size check below reads it; the node ids
        // of the first path are joined with commas, for example "12,15,20".
        startNavigation(poi);
        if(pathResults.size()>0) {
          HashMap<String, Object> data = new HashMap<>();
          PathResult pr = pathResults.get(0);
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < pr.getPathNodes().size(); i ++) {
            sb.append(pr.getPathNodes().get(i).getCurrentVertex().getNode_id());
            if (i != pr.getPathNodes().size() - 1) {
              sb.append(',');
            }
          }
          data.put("poiId", (int)poi.getId());
          data.put("pathIds", sb.toString());
          data.put("origin", fromSearch ? "search" : "map");
        }
      }

      @Override
      public void onPoiClicked(Pois poi) {
        // Writes the indoor flag into mapState first, so the launch callback receives the current
        // state.
        updateMapState();
        openLaunchDetail(poi.getExternalId(), mapState);
      }
    });

    searchOverView = (SearchOverView) view.findViewById(R.id.sov_overview);
    searchOverView.setViewStatEvent(new ViewStatEvent() {
        @Override
        public void onViewStatChanged(int visible) {
            // Keeps overViewEnabled and the bottom holder in step with whether the overview is
            // visible.
            setOverViewEnabled(visible == View.VISIBLE);
        }
    });

    searchOverView.setNavigationListener(new SearchOverView.NavigationListener() {
      @Override
      public void onExit() {
        // exit
        if(pathResults != null && pathResults.size() > 0) {
          HashMap<String, Object> data = new HashMap<>();
          PathResult pr = pathResults.get(0);
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < pr.getPathNodes().size(); i ++) {
            sb.append(pr.getPathNodes().get(i).getCurrentVertex().getNode_id());
            if (i != pr.getPathNodes().size() - 1) {
              sb.append(',');
            }
          }
          data.put("poiId", (int)selectedPoi.getId());
          data.put("pathIds", sb.toString());
        }

        mapConfig.pmpClearSearhResult();
        mapConfig.pmpHideOverViewMode();
        hideSearchOverView();
        searchActive = false;
        Pois searchedPoi = selectedPoi;
        selectedPoi = null;
        Maps map = MapUtils.findMap(getActivity(), searchedPoi);
        // True for a covered POI on a non-static map or one with no map found; showPoi then takes
        // its selectPoiById branch for such a POI. A null POI, a not-covered POI or a static map
        // resets the bottom holder to stage 0.
        boolean naviToPoi = (map == null ? true : !map.getStaticMap()) && searchedPoi != null && !searchedPoi.getNotCovered();
        if (naviToPoi) {
          showPoi(searchedPoi);
        } else {
          bottomHolderView.setStage(0);
        }
      }

      @Override
      public void onRouteChanged(int index, SearchOverView searchOverView) {
        // Makes the engine use the route the user picked, then refreshes the labels and re-frames
        // the overview on the same POI.
        mapConfig.pmpSetCurrentPathResult(searchOverView.getCurrentPathIndex());
        updateSearchOverViewInfo();
        showOverViewMode(selectedPoi);
        if(pathResults != null && pathResults.size() > 0) {
          HashMap<String, Object> data = new HashMap<>();
          PathResult pr = pathResults.get(0);
          StringBuffer sb = new StringBuffer();
          for (int i = 0; i < pr.getPathNodes().size(); i ++) {
            sb.append(pr.getPathNodes().get(i).getCurrentVertex().getNode_id());
            if (i != pr.getPathNodes().size() - 1) {
              sb.append(',');
            }
          }
          data.put("poiId", (int)selectedPoi.getId());
          data.put("pathIds", sb.toString());
        }
      }

      @Override
      public void onStartNavigation() {
        exitOverViewMode();
      }
    });

    searchListView = (ListView) view.findViewById(R.id.lv_search);
    poiAdapter = new PoiListAdapter();
    searchListView.setAdapter(poiAdapter);
    searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Clears any earlier routes, so a route from the previous POI cannot be used for the new
        // one.
        pathResults = null;
        Pois poi = (Pois) adapterView.getAdapter().getItem(index);
        selectedPoi = poi;
        animateSearchListOut();
        // The POI id is cast to int for the lookup; the list slides out while the map selects the
        // POI.
        selectPoiById((int) selectedPoi.getId());
      }
    });
    searchListView.setVisibility(View.GONE);

    navTopView = (NavTopView) view.findViewById(R.id.v_nav_top);
    navTopView.setVisibility(View.GONE);
    navTopView.setCloseNavigationListener(new NavTopView.CloseNavigationListener() {
      @Override
      public void onCloseNavigation() {
        if (selectedPoi != null) {
          HashMap<String,Object> data = new HashMap<>();
          data.put("poiId",(int) selectedPoi.getId());
          // Reports step 2 as destination_arrival, step 3 as bypass_destination and any other step
          // as navigating.
          data.put("state",
                  mapConfig.pmpGetCurrentNavitaionStep() == 2 ?
                          "destination_arrival" :
                          mapConfig.pmpGetCurrentNavitaionStep() == 3 ?
                                  "bypass_destination" : "navigating");
        }
        // Leaves navigation: back to map mode 0, the route is cleared and the bottom holder
        // returns to stage 0.
        navigationActive = false;
        mapConfig.pmpSetMapMode(0);
        mapConfig.pmpClearSearhResult();
        selectedPoi = null;
        bottomHolderView.setStage(0);
      }
    });

    locateMeButton = (Button) view.findViewById(R.id.btn_locate_me);
    bottomHolderView.setGoogleMapLocateMeButtonReference(locateMeButton);
    // Only sets the flags and the button icon; it does not move the camera itself.
    locateMeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        locateMeRequested = true;
        followUser = true;
        locateMeButton.setBackgroundResource(R.drawable.btn_location_on);
      }
    });

    // Installs a listener whose callbacks are all empty.
    LocationHelper.getInstance(getActivity()).setListener(new LocationListener() {

      @Override
      public void onLocationChanged(Location location) {
      }

      @Override
      public void onProviderDisabled(String provider) {
      }

      @Override
      public void onProviderEnabled(String provider) {
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
      }
    });

    modeText = (TextView) view.findViewById(R.id.tv_mode);

    offlineRetryButton = (Button) view.findViewById(R.id.btn_offline_retry);
    offlineView = (FrameLayout) view.findViewById(R.id.fl_offline_view);
    // Starts a fresh load cycle: loading overlay on, compass reset, the poll counter back to 0,
    // then polling again.
    offlineRetryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showLoading();
        CompassManager.getInstance(getActivity()).reset();
        retryCount = 0;
        retryDataLoad();
      }
    });

  }

  /**
   * Shows the header first, then hides it again in the default branch, so LocationErrorType.None
   * and any other unlisted type leave it hidden; each listed type shows its named string resource.
   */
  private void showErrorHeader(LocationErrorType type) {
    String label = "";
    errorHeaderView.setVisibility(View.VISIBLE);
    switch (type) {
      default:
        errorHeaderView.setVisibility(View.GONE);
        break;
      case LocationServiceDisabled:
        label = getStringByName("PMPMAP_ERROR_HEADER_NO_LOCATION_SERVICE");
        errorHeaderView.errorLabel.setText(label);
        break;
      case BluetoothDisabled:
        label = getStringByName("PMPMAP_ERROR_HEADER_BLT_MSG");
        errorHeaderView.errorLabel.setText(label);
        break;
      case NetworkConnection:
        label = getStringByName("PMPMAP_ERROR_HEADER_NETWORK_CONNECTION");
        errorHeaderView.errorLabel.setText(label);
        break;
      case NoGPSSignal:
        label = getStringByName("PMPMAP_ERROR_HEADER_NO_GPS");
        errorHeaderView.errorLabel.setText(label);
        break;
    }
  }
  ///////////////////////////////////////////////////////////////////////////
  // Events
  ///////////////////////////////////////////////////////////////////////////

  private void selectPoiById(int poiId) {
    // An id with no matching POI does nothing, so neither the bottom holder nor the engine
    // changes.
    Pois searchedPoi = MapUtils.findPois(getActivity(), poiId);

    if (searchedPoi == null) {
      return;
    }

    showSelectedPoi(searchedPoi);

    // Uses the centre of the map container in dp: with x 0, width 1080 and density 3, width/2 is
    // integer-divided to 540, and 540 / 3 gives 180.
    float px = mapContainer.getX() / displayDensity
            + mapContainer.getWidth() / 2 / displayDensity;
    float py = mapContainer.getY() / displayDensity
            + mapContainer.getHeight() / 2 / displayDensity;
    mapConfig.pmpForceSelectPOI(px, py, (int) searchedPoi.getId(),
            (float) searchedPoi.getX(), (float) searchedPoi.getY(),
            (int) searchedPoi.getMapId());

  }

  /**
   * After any change of visibility, both the banner position and the compass offset are
   * recomputed, since both depend on whether the banner shows.
   */
  private void setProximityVisibility(int visibility) {
    proximityView.setVisibility(visibility);
    updateProximityPosition();
    updateCompassOffset();
  }

  /**
   * Clears any earlier search result, makes poi the selection, asks the engine for possible paths
   * to it, then frames it in the overview and shows the route panel or an error.
   */
  private void startNavigation(Pois poi) {
    PMPMapConfig config = mapConfig;

    config.pmpClearSearhResult();
    selectedPoi = poi;

    // for navigation
    pathResults = config.pmpSearchPossiblePathByPOI(-1, (int) poi.getId(), true);
    showOverViewMode(poi);
    showSearchResults();
  }

  /**
   * Gives the engine the map's centre and the usable size in dp; the height leaves out the
   * overview header and footer so the POI is framed in the space between them.
   */
  private void showOverViewMode(Pois poi) {
    float w = mapContainer.getWidth() / displayDensity;
    float h = mapContainer.getHeight() / displayDensity
            - SearchOverView.HEADER_HEIGHT - SearchOverView.FOOTER_HEIGHT;
    float px = mapContainer.getX() / displayDensity + mapContainer.getWidth() / 2 / displayDensity;
    float py = mapContainer.getY() / displayDensity + mapContainer.getHeight() / 2 / displayDensity;
    mapConfig.pmpShowOverViewMode(px, py, w, h, (float) poi.getX(), (float) poi.getY(), true);

  }

  /**
   * Enters navigation mode only if the POI has node ids and at least one route exists; the return
   * value tells exitOverViewMode whether to close the overview. poi must not be null.
   */
  private boolean applyRouteToPoi(Pois poi) {
    boolean result = false;

    if (poi.getNodeIds().size() > 0) {
      navTopView.setThemeBackground();
      if (pathResults != null && pathResults.size() > 0) {
        navigationActive = true;
        // navigation mode
        mapConfig.pmpSetMapMode(1);
        navTopView.setPoi(poi);
        result = true;
      }
    }
    return result;
  }

  /**
   * Runs on the UI thread once the engine is ready, or straight from a later successful poll; it
   * marks data as loaded for this engine, fills the list and then restores a POI or a map state
   * from the arguments.
   */
  private void loadMapData() {
    dataLoaded = true;
    LocationHelper.getInstance(getActivity()).setActivity(getActivity());

      pois = PMPDataManager.getInstance(getActivity())
              .getResponseData().getPois();
      poiAdapter.notifyDataSetChanged();

    registerIndoorCallbacks();

    // The restore work is posted with a 500 ms delay, while hideLoading at the end runs at once,
    // so the overlay goes away before the POI or state is applied.
    Handler h = new Handler();
    if (!getArguments().containsKey("MAP_STATE")) {
        followUser = false;
        String pois_id = getArguments().getString("POI_IDS");
        // A POI_IDS value that is not a number keeps -1, so the match below can then only succeed
        // on the external id.
        double double_poi_id = -1;
        try {
            double_poi_id = Double.parseDouble(pois_id);
        } catch (Exception e) {
        }
        // With no POI_IDS the screen just opens with no selection.
        if (TextUtils.isEmpty(pois_id)){
            hideLoading();
            return;
        }
        CmsDataManager pmpCmsManager = CmsDataManager.getInstance(getActivity());
        for (final Pois poi : pmpCmsManager.getResponseData().getPois()) {
            // Matches either the external id string or the numeric id; the first match is shown
            // and the loop stops. The lookup here uses CmsDataManager, while the list above reads
            // PMPDataManager.
            if (poi.getExternalId().equals(pois_id) || poi.getId() == double_poi_id) {
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPoi(poi);
                    }
                }, 500);
                break;
            }
        }
    } else {
      followUser = false;
      // A saved state replaces the field, and the engine is put in mode 0 before the delayed
      // restore runs.
      mapState = (MapState) getArguments().getSerializable("MAP_STATE");

      indoorMode = mapState.isIndoor();
      mapConfig.pmpSetMapMode(0);
      h.postDelayed(new Runnable() {
        @Override
        public void run() {
          // valid POI
          if (PMPMapFragmentDeprecated.this.mapState.getMapMode() == 1) {
            for (Pois poi : PMPDataManager
                    .getInstance(getActivity())
                    .getResponseData().getPois()) {
              if (poi.getId() == mapState.getSelectedPOIId()) {
                selectedPoi = poi;
                break;
              }
            }

            if (selectedPoi != null) {
              startNavigation(selectedPoi);
              exitOverViewMode();
            }
            runOnGLThread(new Runnable() {
              @Override
              public void run() {
                nativeSetMapState(mapState);
              }
            });
          } else {
            // A positive selected id re-opens that POI through showPoi; otherwise the saved state
            // is applied directly on the GL thread.
            if (mapState.getSelectedPOIId() > 0) {
              CmsDataManager pmpCmsManager = CmsDataManager
                      .getInstance(getActivity());

              for (Pois poi : pmpCmsManager
                      .getResponseData().getPois()) {
                if (poi.getId() == mapState.getSelectedPOIId()) {
                  showPoi(poi);
                  break;
                }
              }
            } else {
              runOnGLThread(new Runnable() {
                @Override
                public void run() {
                  nativeSetMapState(mapState);
                }
              });
            }
          }
        }
      }, 500);

    }

    hideLoading();
  }

  /**
   * Polls the data manager every 500 ms, up to 40 times; if the data is still missing after
   * roughly 20 seconds of polls, the offline view is shown and the overlay hidden.
   */
  private void retryDataLoad() {
    if (retryCount < 40) {
      ++retryCount;

      new Handler().postDelayed(new Runnable() {

        @Override
        public void run() {
          PMPDataManager manager = PMPDataManager.getInstance(getActivity());
          if (manager.isDataLoaded()) {
            offlineView.setVisibility(View.GONE);

            // dataLoaded is static and cleared when the engine is reset in onDestroy, so once
            // loadMapData has run for the current engine, later successful polls reload the map
            // data directly. Before that, the loaded JSON is handed to the
            // native engine, and loadMapData is reached from the engine-initialised callback.
            if (dataLoaded) {
              loadMapData();
            } else {
              String offlineData = manager.getResponseData()
                      .getJsonObject().toString();
              mapConfig.pmpNativeParseJson(offlineData);
              mapConfig.applyNewConfig();
            }
          } else {
            retryDataLoad();
          }
        }

      }, 500);
    } else {
      offlineView.setVisibility(View.VISIBLE);
      hideLoading();
    }
  }

  /**
   * Must follow registerMapCallbacks, since the engine-ready callback that leads to loadMapData is
   * set there.
   */
  private void initEngine() {
    mapConfig.pmpInit();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Loading
  ///////////////////////////////////////////////////////////////////////////
  private void showLoading() {
    loadingLayout.setVisibility(View.VISIBLE);
  }

  private void hideLoading() {
    loadingLayout.setVisibility(View.GONE);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Map Callbacks
  ///////////////////////////////////////////////////////////////////////////

  private void registerMapCallbacks() {
    // The engine may report readiness on another thread, so loadMapData is run on the UI thread.
    mapConfig.setMapEngineInitialFinishCallback(new PMPMapConfig.MapEngineInitialFinishCallback() {
      @Override
      public void onMapEngineInitialFinish() {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadMapData();
          }
        });
      }
    });

    // Mode changes arrive in onMapModeChanged.
    mapConfig.setMapModeChangeCallback(this);

    mapConfig.setPoiCallback(new PMPMapConfig.PoiCallback() {
      @Override
      public void onPoiSelected(final int poiId) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // A tap on the map marks the selection as not coming from search before the bottom
            // holder is updated; an unknown id gives null, which showSelectedPoi ignores.
            fromSearch = false;
            Pois poi = MapUtils.findPois(getActivity(), poiId);

            showSelectedPoi(poi);
          }
        });
      }

      @Override
      public void onPromotionSelected(final int promotionId) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Open promotion detail
            Promotions promotion = MapUtils.findPromotion(getActivity(), promotionId);

            // Only a promotion found by id opens the detail, passing -1 as the major id.
            if (promotion != null) {
              HashMap<String,Object> data = new HashMap<>();
              data.put("origin","poi");
              data.put("promotionId", promotion.getExternalId());
              data.put("proximityId", promotion.getId());
              AnalyticsLogger.getInstance().logEvent("PROXIMITY_OPEN_DETAIL");
              openProximityDetail(-1, promotion.getExternalId(),mapState);
            }
          }
        });
      }

      @Override
      public void onPoiDeselected() {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // clearPoiSelection itself refuses to deselect during navigation or overview.
            clearPoiSelection();
          }
        });
      }
    });

    mapConfig.setArrivedDestinationCallback(new PMPMapConfig.ArrivedDestinationCallback() {
      @Override
      public void onArrivedDestination() {
        // A not-covered destination gets its own header background; either way the bottom holder
        // returns to stage 0.
        if (selectedPoi != null && selectedPoi.getNotCovered()) {
          navTopView.setNotCoveredBackground();
        } else {
          navTopView.setArrivedBackground();
        }
        bottomHolderView.setStage(0);
      }

      @Override
      public void onBypassDestination() {
        // Passing the destination switches the header and moves the bottom holder to stage 3.
        navTopView.setBypassBackground();
        bottomHolderView.setStage(3);
      }
    });

    mapConfig
            .setStepMessageUpdateCallback(new PMPMapConfig.StepMessageUpdateCallback() {

              @Override
              public void onStepMessageUpdate(int iconIndex, String physicalFloorName,
                            String msg, String distance, float x, float y) {
                // Forwards each navigation step message, with its icon, floor name, distance and
                // position, to the header view.
                navTopView.updateNavInfo(
                        iconIndex,
                        physicalFloorName,
                        msg,
                        distance, x, y);
              }
            });
  }

  /**
   * Routes the positioning callbacks to the engine and the UI; loadMapData calls it, and onDestroy
   * removes the listener again.
   */
  private void registerIndoorCallbacks() {

    CompassManager.getInstance(getActivity())
            .setListener(new CompassManager.PositioningListener() {
              @Override
              public void didOutdoorLocationsUpdated() {
                Log.i("PMPMapActivity", "didOutdoorLocationsUpdated ");
              }

              @Override
              public void didIndoorExitRegion() {
                Log.i("PMPMapActivity", "didIndoorExitRegion");
                // Leaving the region drops the indoor fix, so showSearchResults falls back to its
                // error checks.
                indoorLocation = null;
                mapConfig.pmpOnExitIndoor();
                boolean shouldPrompt = false;

                // Only an active navigation (mode 1) or a visible overview is closed, and only
                // then is the dialog shown; its two buttons have no actions of their own.
                if (mapConfig.pmpGetMapMode() == 1) {
                  shouldPrompt = true;
                  navTopView.closeNavigation();
                } else {
                  if (overViewEnabled) {
                    shouldPrompt = true;
                    searchOverView.close();
                  }
                }

                if (shouldPrompt) {
                  new AlertDialog.Builder(getActivity())
                          .setTitle("")
                          .setMessage(
                                  getString(R.string.PMPMAP_NAV_EXIT_REGION))
                          .setPositiveButton(android.R.string.yes,
                                  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {

                                    }
                                  })
                          .setNegativeButton(android.R.string.no,
                                  new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {

                                    }
                                  })
                          .setIcon(android.R.drawable.ic_dialog_alert)
                          .show();
                }
              }

              @Override
              public void didIndoorLocationUpdated(
                      IndoorLevel level,
                      PMPLocation location) {
                Log.i("PMPMapActivity",
                        "didIndoorLocationUpdated "
                                + location.getX() + " "
                                + location.getY());
                // Fixes that arrive before the engine has finished initialising are not sent to
                // the engine but are still stored.
                if (mapConfig.isInitFinish()) {
                  mapConfig.pmpOnIndoorLocationUpdate(
                          level.getId(), location);
                }
                indoorLocation = location;

                if (firstIndoorFix) {
                  firstIndoorFix = false;
                }

                // Each fix shows the mode label and restarts its 15000 ms hide timer, so the label
                // disappears 15 seconds after the last fix.
                modeText.setVisibility(View.VISIBLE);
                if (hideModeRunnable != null) {
                  handler.removeCallbacks(hideModeRunnable);
                }
                hideModeRunnable = new Runnable() {
                  @Override
                  public void run() {
                    modeText.setVisibility(View.GONE);
                  }
                };
                handler.postDelayed(hideModeRunnable, 15000);

                // In navigation mode each fix refreshes the remaining distance, time and
                // destination name in the bottom holder.
                if (mapConfig.pmpGetMapMode() == 1) {
                  String distanceStr = getRemainingDistanceText();
                  String timeStr = getRemainingMinutesText();
                  bottomHolderView.setNavDistance(distanceStr
                          + getString(R.string.PMPMAP_METER));
                  bottomHolderView.setNavTime(timeStr
                          + getString(R.string.PMPMAP_MINS));

                  if (selectedPoi != null) {
                    bottomHolderView
                            .setDestinationName(MapUtils.getLocalizedText(selectedPoi.getName()));
                  }
                }
              }

              @Override
              public void didIndoorTransmissionsUpdated(
                      List<PMPBeacon> list) {
                Log.i("PMPMapActivity",
                        "didIndoorTransmissionsUpdated size = "
                                + (list == null ? 0 : list.size()));
                // Passes the beacon list, which may be null, straight to the engine.
                mapConfig.pmpSetBeacons(list);
              }

              @Override
              public void didCompassUpdated(double degree) {
              }

              @Override
              public void didError(ErrorCode code) {
                Log.d("PMPMapActivity", "didError:" + code);
              }
            });

  }

  ///////////////////////////////////////////////////////////////////////////
  // Sensors
  ///////////////////////////////////////////////////////////////////////////

  private SensorManager sensorManager;
  private SensorEventListener sensorListener;
  private Sensor accelerometer;
  private Sensor magnetometer;
  private float compassDegrees;

  // low-pass filtered sensor readings
  private float[] accelSmoothed = new float[3];
  private float[] magnetSmoothed = new float[3];

  private float[] lastAccelValues = new float[3];
  private float[] lastMagnetValues = new float[3];
  private float[] lastRotationMatrix = new float[9];
  private float[] gravity = new float[3];
  private float[] geomagnetic = new float[3];
  private float[] rotationMatrix = new float[9];
  private float[] orientationValues = new float[3];
  private float[] orientationDegrees = new float[3];
  private float[] rotationMatrix4x4 = new float[16];
  private float[] remappedMatrix = new float[16];
  private float[] remappedOrientation = new float[3];

  /**
   * Builds a compass from the accelerometer and magnetometer; the sensors are registered in
   * onResume and unregistered in onPause.
   */
  private void initSensors() {
    sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
    sensorListener = new SensorEventListener() {
      @Override
      public void onSensorChanged(SensorEvent event) {
        synchronized (this) {

          // Low-pass filter: each reading moves the smoothed value 3 %, so from 0 a reading of 9.8
          // gives 0.294, and many events are needed to settle.
          float alpha = 0.97f;

          if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelSmoothed[0] = alpha * accelSmoothed[0] + (1 - alpha) * event.values[0];
            accelSmoothed[1] = alpha * accelSmoothed[1] + (1 - alpha) * event.values[1];
            accelSmoothed[2] = alpha * accelSmoothed[2] + (1 - alpha) * event.values[2];
          }

          if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetSmoothed[0] = alpha * magnetSmoothed[0] + (1 - alpha) * event.values[0];
            magnetSmoothed[1] = alpha * magnetSmoothed[1] + (1 - alpha) * event.values[1];
            magnetSmoothed[2] = alpha * magnetSmoothed[2] + (1 - alpha) * event.values[2];
          }

          float R[] = new float[9];
          float I[] = new float[9];
          // Uses the smoothed vectors; until both are large enough, getRotationMatrix returns
          // false and compassDegrees keeps its last value.
          boolean success = SensorManager.getRotationMatrix(R, I, accelSmoothed, magnetSmoothed);
          if (success) {
            float orientation[] = new float[3];
            SensorManager.getOrientation(R, orientation);
            compassDegrees = (float) Math.toDegrees(orientation[0]); // azimuth
            // Brings the azimuth into 0 to 360: -90 becomes 270, while 45 gives 405 % 360 = 45.
            compassDegrees = (compassDegrees + 360) % 360;
          }
        }

        // Sent on every sensor event, even when no new heading could be computed.
        mapConfig.pmpOnCompassUpdate(compassDegrees);
      }

      @Override
      public void onAccuracyChanged(Sensor sensor, int i) {

      }
    };

    // getDefaultSensor returns null on a device without that sensor.
    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Main Stuff
  ///////////////////////////////////////////////////////////////////////////

  private void updateCompassOffset() {
    // Sums the compass top offset: the banner adds 30 except in stage 1, and the stage adds its
    // own amount; with the banner visible in stage 3 the result is 10 + 30 + 20 = 60.
    int topOffset = defaultCompassOffset;

    if (proximityView != null && proximityView.getVisibility() == View.VISIBLE
            && bottomHolderView.getBottomHolderStage() != 1) {
      topOffset += 30;
    }
    switch (bottomHolderView.getBottomHolderStage()) {
      case 1:
        // The compound assignment casts the float back to int, so any fraction of the
        // header-height term is dropped.
        topOffset += (SearchOverView.HEADER_HEIGHT / displayDensity) * 2;
        mapConfig.pmpSetCompassTopOffsetPx(topOffset);
        break;
      case 2:
        topOffset += 8;
        mapConfig.pmpSetCompassTopOffsetPx(topOffset);
        break;
      case 3:
        topOffset += 20;
        mapConfig.pmpSetCompassTopOffsetPx(topOffset);
        break;
      default:
        mapConfig.pmpSetCompassTopOffsetPx(topOffset);
    }
  }

  /**
   * Shows the overview panel, then either the route selection or one error view with a retry that
   * reruns startNavigation for the same POI.
   */
  private void showSearchResults() {
    boolean hasNetwork = isNetworkConnected();
    boolean hasBluetooth = false;
    // Reads Bluetooth through getDefaultAdapter and treats a missing adapter as disabled.
    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (mBluetoothAdapter != null) {
      hasBluetooth = mBluetoothAdapter.isEnabled();
    }

    searchOverView.setVisibility(View.VISIBLE);

    // Error codes shown: 3 when the POI has no node ids or no path was found, 1 when there is no
    // network, 5 when Bluetooth is off, 2 when the location service is off, and 4 otherwise while
    // no location is held.
    if (selectedPoi != null && selectedPoi.getNodeIds().size() != 0) {

      // With an indoor fix the bottom holder goes to stage 1; an empty path list shows the
      // no-route error and stops before route selection.
      if (indoorLocation != null) {
        bottomHolderView.setIndoorLocationDetected(true);
        bottomHolderView.setStage(1);
        if (pathResults.size() == 0) {
          searchOverView.showError(3,
            new ErrorView.RetryCallback() {
              @Override
              public void onRetry() {
                startNavigation(selectedPoi);
              }
            });
          return;
        }

        searchOverView.hideError();
        searchOverView.setShowRouteSelection(true);
        // Starts on the first route and fills the labels from the engine's last search.
        searchOverView.setCurrentPathIndex(0);
        updateSearchOverViewInfo();
      } else {
        searchOverView.setShowRouteSelection(false);
        if (!hasNetwork) {
          searchOverView.showError(1,
            new ErrorView.RetryCallback() {
              @Override
              public void onRetry() {
                startNavigation(selectedPoi);
              }
            });
        } else if (!hasBluetooth) { // Bluetooth off
          searchOverView.showError(5,
            new ErrorView.RetryCallback() {
              @Override
              public void onRetry() {
                startNavigation(selectedPoi);
              }
            });
        } else if (!LocationHelper.isLocationAvailable(getActivity())) { // Location service off
          searchOverView.showError(2,
            new ErrorView.RetryCallback() {
              @Override
              public void onRetry() {

              }
            });
        } else {
          if (location != null) { // Location is acquired
            searchOverView.hideError();
          } else {
           searchOverView.showError(4,
                    new ErrorView.RetryCallback() {
                      @Override
                      public void onRetry() {
                        startNavigation(selectedPoi);
                      }
                    });
          }
        }

      }
    } else {
      searchOverView.showError(3,
        new ErrorView.RetryCallback() {
          @Override
          public void onRetry() {
            startNavigation(selectedPoi);
          }
        });
    }
  }

  /**
   * Also puts the bottom holder back to stage 0.
   */
  private void hideSearchOverView() {
    searchOverView.setVisibility(View.GONE);
    bottomHolderView.setStage(0);
  }

  /**
   * Needs pathResults and selectedPoi set; the distance shows in brackets, for example "(124"
   * followed by the metre string and ")".
   */
  private void updateSearchOverViewInfo() {
    searchOverView.setTotalNumberOfResult(pathResults.size());
    searchOverView
            .setRouteDistance("(" + getRemainingDistanceText()
                    + getString(R.string.PMPMAP_METER) + ")");
    searchOverView.setTime(getRemainingMinutesText() + getString(R.string.PMPMAP_MINS));
    searchOverView.setDestName(MapUtils.getLocalizedText(selectedPoi.getName()));
  }

  /**
   * Moves only a visible banner: 44 dp from the top in map modes 0 and 2, 95 dp in any other mode.
   */
  private void updateProximityPosition() {

    if (proximityView.getVisibility() == View.VISIBLE) {
      int mapMode = mapConfig.pmpGetMapMode();
      if (mapMode == 0
              || mapMode == 2) {
        proximityView.setY(displayDensity * 44.0f);
      } else {
        proximityView.setY(displayDensity * 95.0f);
      }
    }
  }

  private void animateSearchListOut() {
    // Slides the list up by its own height over 300 ms and hides it only when the animation ends.
    ObjectAnimator animation = ObjectAnimator.ofFloat(searchListView, "translationY",
      -searchListView.getHeight());
    animation.setInterpolator(new AccelerateDecelerateInterpolator());
    animation.setDuration(300);
    animation.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {

      }

      @Override
      public void onAnimationEnd(Animator animation) {
        searchListView.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    animation.start();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Native Map Callbacks
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public void onMapModeChanged(final int mapMode) {
    // Engine callback: the UI work is moved to the UI thread, and the banner is placed again first
    // since its position depends on the mode.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateProximityPosition();

        switch (mapMode) {
          case 1:
            if (pathResults != null && pathResults.size() > 0) {
              bottomHolderView.setStage(2);
              navTopView.setVisibility(View.VISIBLE);
            }
            break;
          // Mode 0 hides the navigation header unless navigation is still active and then falls
          // through into case 2, so both modes clear searchActive; mode 1 shows the header only if
          // routes exist.
          case 0:
            if(!navigationActive) {
              navTopView.setVisibility(View.GONE);
            }
          case 2:
            searchActive = false;
            break;
        }
      }
    });
  }

  ///////////////////////////////////////////////////////////////////////////
  // Getters / Setters
  ///////////////////////////////////////////////////////////////////////////

  public void openProximityDetail(int majorID, String promotionId, MapState mapState) {
    // Open Proximity Detail
    updateMapState();
    // Nothing happens when no proximity callback is registered; otherwise the screen is left
    // through onBackPressed before the callback gets the ids and the map state.
    if (PMPMapSDK.getProximityCallback() != null) {
      getActivity().onBackPressed();
      PMPMapSDK.getProximityCallback().onProximityClicked(majorID, promotionId, mapState);
    }
  }

  public void showPoi(Pois poi) {
    if (poi == null) {
      return;
    }
    Maps map = MapUtils.findMap(getActivity(), poi);
    // Reads as (map found and static) or not covered: such POIs go straight to route search, any
    // other POI is selected on the map.
    boolean naviToPoi = map != null && map.getStaticMap() || poi.getNotCovered();
    if (naviToPoi) {
      startNavigation(poi);
    } else {
      selectPoiById((int) poi.getId());
    }
  }

  public void openLaunchDetail(String lunchId, MapState mapState) {
    if (PMPMapSDK.getLaunchDetailCallback() != null) {
      getActivity().onBackPressed();
      // The id sent comes from selectedPoi, so a POI must be selected whenever a launch-detail
      // callback is registered.
      PMPMapSDK.getLaunchDetailCallback().onLaunchDetailClicked(selectedPoi.getExternalId(), mapState);
    }
  }

  /**
   * Called from the overview's visibility events; the bottom holder is told as well.
   */
  public void setOverViewEnabled(boolean enabled) {
    overViewEnabled = enabled;
    bottomHolderView.setOverViewModeEnable(enabled);
  }

  public void showSelectedPoi(Pois poi) {
    if (poi == null) {
      return;
    }

    // Ignored while the engine is in overview mode; selecting the POI that is already selected, by
    // equals, leaves the bottom holder as it is.
    if (!mapConfig.pmpIsEnableOverViewMode()) {
      if (selectedPoi == null || !selectedPoi.equals(poi)) {
        selectedPoi = poi;
        bottomHolderView.setPOI(poi);
        bottomHolderView.setStage(4);
      }
    }
  }

  /**
   * Returns false when the fragment is not attached to an activity.
   */
  public boolean isNetworkConnected() {
    if (getActivity() == null) {
      return false;
    }

    ConnectivityManager connectivity = (ConnectivityManager)getActivity().getSystemService(
      Context.CONNECTIVITY_SERVICE);
    NetworkInfo infos = connectivity.getActiveNetworkInfo();

      // A network that is still connecting counts as connected.
      return infos != null && infos.isConnectedOrConnecting();

  }

  /**
   * Deselects only when something is selected and the map is not navigating and no overview is
   * open, either in the engine or on screen.
   */
  public void clearPoiSelection() {
    if (selectedPoi != null && mapConfig.pmpGetMapMode() != 1
            && !mapConfig.pmpIsEnableOverViewMode() && !overViewEnabled) {
      bottomHolderView.setStage(0);
      selectedPoi = null;
    }
  }

  /**
   * If no route could be applied, the overview stays open.
   */
  public void exitOverViewMode() {
      if (applyRouteToPoi(selectedPoi)) {
          mapConfig.pmpHideOverViewMode();
          hideSearchOverView();
      }
  }

  /**
   * The native call runs after the indoor flag is written into mapState.
   */
  private void updateMapState() {
    mapState.setIndoor(indoorMode);
    nativeUpdateMapState();
  }

  ///////////////////////////////////////////////////////////////////////////
  // Native Methods
  ///////////////////////////////////////////////////////////////////////////

  public native void nativeSetLangId(int langId);

  public native void nativeUpdateMapState();

  public native void nativeSetScreenInfo(float density, int w, int h);

  /**
   * Called through runOnGLThread in loadMapData.
   */
  public native void nativeSetMapState(MapState mapState);

  ///////////////////////////////////////////////////////////////////////////
  // Activity
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Handle Config
    if (requestCode == mConfigRequestCode) {
      // The debug configuration screen has returned, so the engine re-applies its configuration.
      mapConfig.applyNewConfig();
    } else if (requestCode == PMPSearchActivity.REQUEST_CODE) {
      if (data != null) {
        fromSearch = true;
        // A missing extra gives id 0; if no POI matches, selected stays null and showPoi ignores
        // it.
        int poiId = data.getIntExtra(PMPSearchActivity.RESULT_CODE_POI_ID, 0);
        Log.d("PMPMapActivity", "Select POI Id:" + poiId);
        Pois poi = null;
        pathResults = null;

        PMPDataManager pmpCmsManager = PMPDataManager.getInstance(getActivity());

        for (Pois tmpPoi : pmpCmsManager.getResponseData().getPois()) {
          if ((int)tmpPoi.getId() == poiId) {
            poi = tmpPoi;
            break;
          }
        }

        animateSearchListOut();
        final Pois selected = poi;
        // The 500 ms delay is longer than the 300 ms slide-out of the list, so the list has
        // finished moving before the POI is shown.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            showPoi(selected);
          }
        }, 500);
      }

    }
  }

  /**
   * Order matters: language and screen info go to the native side first, then the layout is
   * inflated into mapContainer, views and callbacks are wired, polling starts and the engine is
   * initialised last.
   */
  @Override
  public void onCreate(Bundle savedInstanceStated) {
    super.onCreate(savedInstanceStated);

    int pmpLangId = PMPMapSDK.getLangID();
    Configuration config = new Configuration(this.getResources()
            .getConfiguration());
    // Language id 1 selects English and 2 Traditional Chinese; any other id keeps the current
    // locale.
    switch (pmpLangId){
      case 1:
        config.locale = Locale.ENGLISH;
        break;
      case 2:
        config.locale = Locale.TRADITIONAL_CHINESE;
        break;
    }
    this.getResources().updateConfiguration(config,
            this.getResources().getDisplayMetrics());
    nativeSetLangId(pmpLangId);

    // Every later step uses mapConfig, so it must be set before initViews and
    // registerMapCallbacks.
    mapConfig = PMPMapConfig.getSharedConfig(this);

    DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    displayDensity = metrics.density;
    nativeSetScreenInfo(displayDensity, metrics.widthPixels, metrics.heightPixels);
    Log.d("PMPMapActivity", "deviceDensity:" + displayDensity + " w: "
            + metrics.widthPixels + "h:" + metrics.heightPixels);

    // Removes every saved key containing mPushAlreadyShowKey, so those entries start over each
    // time the fragment is created.
    Map<String, ?> map = MapUtils.getPreferences(getActivity()).getAll();
    SharedPreferences.Editor editor = MapUtils.getPreferences(getActivity()).edit();
    for (Map.Entry<String, ?> entry : map.entrySet()) {
      if (entry.getKey().contains(mPushAlreadyShowKey)) {
        editor.remove(entry.getKey());
      }
    }
    editor.commit();

    // The screen's layout is added on top of the map inside mapContainer, filling it.
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.pmp_activity_main, null);
    view.setLayoutParams(new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    mapContainer.addView(view);

    ImageView backButton = (ImageView) view.findViewById(R.id.iv_back);
    searchLayout = (RelativeLayout) view.findViewById(R.id.rl_search);

    backButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (PMPMapSDK.getOnBackButtonClickedCallback() == null) {
          getActivity().onBackPressed();
        }
      }
    });

    ImageView searchButton = (ImageView) view
            .findViewById(R.id.iv_search);

    searchButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    // -- UI Start
    invalidSessionReceiver = new BroadcastReceiver() {
      // On the session-invalid broadcast, another full-size layout is added over the map.
      @Override
      public void onReceive(Context context, Intent intent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_main_invalid_session, null);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mapContainer.addView(view);
      }
    };

    // Must be found before onResume and the receivers call showErrorHeader.
    errorHeaderView = (ErrorHeaderView) view.findViewById(R.id.error_header);
    IntentFilter filter = new IntentFilter("BROADCAST_INVALID_SESSION");
    getActivity().registerReceiver(invalidSessionReceiver, filter);
    initViews(view);
    registerMapCallbacks();
    initSensors();

    // -- UI End

    retryDataLoad();
    // retryDataLoad, just before, only posts its first check for 500 ms later, so the engine
    // starts initialising before the first poll.
    initEngine();

  }

  @Override
  public void onDestroy() {
    // Resetting the engine and clearing the static flag together mean that the next fragment
    // instance parses the JSON again before it loads map data.
    mapConfig.pmpResetEngine();
    dataLoaded = false;
    // Registered in onCreate, so it is unregistered here; the other two receivers are only
    // unregistered when they are set.
    getActivity().unregisterReceiver(invalidSessionReceiver);

    if (gpsStateReceiver != null) {
      getActivity().unregisterReceiver(gpsStateReceiver);
    }
    if (deviceStateReceiver != null) {
      getActivity().unregisterReceiver(deviceStateReceiver);
    }

    LocationHelper.getInstance(getActivity()).stopLocationUpdates();
    CompassManager.getInstance(getActivity()).setListener(null);
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();

    // Undoes onResume: unregisterReceiver throws for a receiver that is not registered, so both
    // methods must keep registering and unregistering the same receivers.
    LocationTracker.getInstance(getActivity()).stop();
    getActivity().unregisterReceiver(bluetoothReceiver);
    getActivity().unregisterReceiver(connectivityReceiver);

    sensorManager.unregisterListener(sensorListener, accelerometer);
    sensorManager.unregisterListener(sensorListener, magnetometer);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      // Only request code 31 is handled; other codes do nothing.
      case 31: {
        LocationErrorType type = LocationErrorType.None;

        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          CompassManager.getInstance(getActivity()).start();
          LocationHelper.getInstance(getActivity()).setActivity(getActivity());

          // start listening again if is on overview
          if (searchOverView.getVisibility() == View.VISIBLE) {
            // A route overview that was open is rebuilt now that positioning has started.
            startNavigation(selectedPoi);
          }

          BluetoothAdapter mBluetoothAdapter;
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            BluetoothManager mBluetoothManager = (BluetoothManager) getActivity()
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = mBluetoothManager.getAdapter();
          } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
          }

          //check Bluetooth
          if (mBluetoothAdapter == null || mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            type = LocationErrorType.BluetoothDisabled;
          } else {
            if (!isNetworkConnected()) {
              type = LocationErrorType.NetworkConnection;
            }
          }
        } else {
          // A denied or cancelled request shows the location-service error.
          type = LocationErrorType.LocationServiceDisabled;
        }

        showErrorHeader(type);
        break;
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    LocationTracker.getInstance(getActivity()).start();

    IntentFilter bluetoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
    getActivity().registerReceiver(bluetoothReceiver, bluetoothFilter);

    IntentFilter gpsIntent = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
    // The same receiver is registered a second time for provider changes, which is why its
    // onReceive checks the action.
    getActivity().registerReceiver(bluetoothReceiver, gpsIntent);

    IntentFilter connectivityIntent = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
    getActivity().registerReceiver(connectivityReceiver, connectivityIntent);

    sensorManager.registerListener(sensorListener,
            accelerometer,
            SensorManager.SENSOR_DELAY_GAME);
    sensorManager.registerListener(sensorListener,
            magnetometer,
            SensorManager.SENSOR_DELAY_GAME);
    CompassManager.getInstance(getActivity()).start();

    // An open overview is rebuilt 500 ms after resuming.
    if (overViewEnabled) {
      Handler h = new Handler();
      h.postDelayed(new Runnable() {
        @Override
        public void run() {
          startNavigation(selectedPoi);
        }
      }, 500);
    }

    LocationErrorType type = LocationErrorType.None;

    // Checks in order location service, Bluetooth, network; the first failure is shown.
    if (!LocationHelper.isLocationAvailable(getActivity())) {
      type = LocationErrorType.LocationServiceDisabled;
    } else {
      BluetoothAdapter mBluetoothAdapter;
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
        BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
      } else {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      }

      //check Bluetooth
      if (mBluetoothAdapter == null || mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
        type = LocationErrorType.BluetoothDisabled;
      } else {
        if (!isNetworkConnected()) {
          type = LocationErrorType.NetworkConnection;
        }
      }
    }

    // showErrorHeader with None hides the header. The provider check below runs only when no error
    // was found above, so it never hides the header set just above.
    showErrorHeader(type);

    LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
    LocationErrorType providerType = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)||
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)?
            LocationErrorType.None : LocationErrorType.LocationServiceDisabled;
    if (type == LocationErrorType.None) {
      showErrorHeader(providerType);
    }
  }
}
