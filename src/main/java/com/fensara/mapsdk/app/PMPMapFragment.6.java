package com.fensara.mapsdk.app;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.pmpmap.ARCameraManager;
import com.zenmeria.pmpmap.Coord;
import com.zenmeria.pmpmap.LocationServiceUtils;
import com.zenmeria.pmpmap.MapSceneHolder;
import com.zenmeria.pmpmap.MapSettings;
import com.zenmeria.pmpmap.PMPAugmentedRealityCallback;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapConfig;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.PMPMapControllerCallback;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.CoreEngineListener;
import com.zenmeria.pmpmap.tts.TTSManager;
import com.zenmeria.pmpmap.ui.ProximityView;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.adapter.CurrentMapHolder;
import com.fensara.mapsdk.app.view.CircularProgressbar;
import com.fensara.mapsdk.app.view.POIGroupFooterView;
import com.fensara.mapsdk.app.view.TTSControlPanelView;
import com.fensara.mapsdk.cms.CmsManager;
import com.fensara.mapsdk.cms.PMPPOIByDuration;
import com.fensara.mapsdk.cms.UserLocationManager;
import com.fensara.mapsdk.cms.model.MapImage;
import com.fensara.mapsdk.cms.model.Message;
import com.fensara.mapsdk.cms.model.Name;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.PromotionMessage;
import com.fensara.mapsdk.cms.model.Promotions;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.cms.model.SaveUserLocationResponse;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.location.LocationManager;
import com.fensara.mapsdk.utils.AppUtils;
import com.fensara.mapsdk.utils.ListUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimerTask;

/**
 * Map screen fragment. It is the listener for text to speech start-up, toolbar menu clicks,
 * gestures, AR, map controller and core engine events, and map settings. Visibility values passed
 * to setVisibility below are the Android constants 0 VISIBLE, 4 INVISIBLE and 8 GONE.
 */
public class PMPMapFragment extends Fragment implements TextToSpeech.OnInitListener, Toolbar.OnMenuItemClickListener,
        GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, PMPAugmentedRealityCallback,
        PMPMapControllerCallback, CoreEngineListener, MapSettings.PMPMapListener {
    ImageView arIconOff;
    private POIGroupFooterView poiGroupFooter;
    private CurrentMapHolder mapListAdapter;
    private boolean hasRouteSelection;
    private Pois fromPoi;
    private MapSceneHolder cocosFragment;
    private BroadcastReceiver localBroadcastReceiver;
    private ProximityView proximityView;
    private View compassView;
    private View ttsButton;
    private TTSControlPanelView ttsPanel;
    private FrameLayout ttsPanelContainer;
    private ListView floorList;
    private ImageButton locationButton;
    private Button recenterButton;
    private TTSManager ttsManager;
    private boolean ttsResumePending;
    private boolean fromExternal;
    private long lastTapTime;
    RelativeLayout rootLayout;
    FrameLayout cameraContainer;
    View overlayView;
    ImageView leftTrackFillView;
    TextView titleText;
    TextView subtitleText;
    HorizontalScrollView floorScrollView;
    CircularProgressbar progressBar;
    Button actionButton;
    private int viewMode = 0;
    boolean arEnabled = false;
    ErrorState errorState = ErrorState.None;
    private boolean _hideFloorList = true;
    long autoHideDelay = 20000L;
    boolean cameraPermissionRequested = false;
    private int tapCount = 0;

    /**
     * Runs on the Timer's background thread, not the UI thread.
     */
    public class ViewTimerTask extends TimerTask {
        @Override
        public void run() {
            PMPMapFragment.this.triggerARClose();
        }
    }

    /**
     * Runs on the Timer's background thread, not the UI thread.
     */
    public class CalibrationCheckTask extends TimerTask {
        @Override
        public void run() {
            PMPMapFragment.this.handleCalibrationCheck();
        }
    }

    @Override
    public void onDeselectAllPOI() {
        setSelectedPOI(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ttsManager != null) {
            ttsManager.shutdown();
        }
        // These receivers are unregistered here, so they must have been registered before this
        // fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localBroadcastReceiver);
        getActivity().unregisterReceiver(bluetoothStateReceiver);
        getActivity().unregisterReceiver(ringerModeReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Map Fragment", "onDestroyView");
        AnalyticsLogger.getInstance().logEvent("Main_Close_Map");
        CoreEngine.getInstance().setMapMode(3);
        // Stops engine callbacks from reaching this fragment once its views are gone.
        CoreEngine.getInstance().removeListener(this);
        stopAllTimers();
        cancelCalibrationTimer();
        cameraContainer = null;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        Log.d("Map Fragment", "onDoubleTap");
        long currentTimeMillis = System.currentTimeMillis();
        // lastTapTime is only moved on a reset, so the 3 second window is counted from the double
        // tap that opened it, not from the latest one.
        long l = currentTimeMillis - lastTapTime;
        // Repeated double taps within 3 seconds toggle the debug mode
        if (l > 3000L) {
            lastTapTime = currentTimeMillis;
            tapCount = 0;
            Log.d("Map Fragment", "onDoubleTap reset - " + l);
        } else {
            tapCount++;
            Log.d("Map Fragment", "onDoubleTap count++" + tapCount);
            // The double tap that opens the window does not count. For example, double taps at 0
            // s, 1 s and 2 s give tapCount 0, 1, 2 and the third one toggles debug. Setting
            // lastTapTime to 0 makes the next double tap open a fresh window.
            if (tapCount >= 2) {
                Log.d("Map Fragment", "Toggle debug");
                lastTapTime = 0L;
                PMPMapController.getInstance().setDebug(!PMPMapController.getInstance().isDebug());
                tapCount = 0;
            }
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return true;
    }

    /**
     * Returning true on down lets the GestureDetector go on to report taps, double taps and
     * scrolls for this touch.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public void onEngineInitialDone() {
        setupContent();
    }

    @Override
    public void onEntryLiftDetected(double d1, double d2) {}

    @Override
    public void onEntryShuttleBusDetected(double d1, double d2) {}

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float f1, float f2) {
        return false;
    }

    @Override
    public void onInZone(Promotions promotions, boolean z) {
        proximityView.showPromotion(promotions);
    }

    @Override
    public void onInit(int status) {
        // 0 is TextToSpeech.SUCCESS. On any other status the voice button is hidden and the panel
        // never gets a manager.
        if (status == 0) {
            ttsPanel.setTTSManager(ttsManager);
            cocosFragment.getGLView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // A touch on the map closes an open voice panel. Returning false leaves the
                    // touch to the map itself, so panning still works.
                    if (PMPMapFragment.this.ttsPanelContainer.getVisibility() == 0) {
                        PMPMapFragment.this.ttsPanelContainer.setVisibility(4);
                        HashMap<String, Object> map = new HashMap<>();
                        // View mode 5 is reported as navigating.
                        map.put("is_navigating", PMPMapFragment.this.getViewMode() == 5 ? "1" : "0");
                        AnalyticsLogger.getInstance().logEvent("Voice_Close", map);
                    }
                    return false;
                }
            });
        } else {
            ttsButton.setVisibility(4);
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {}

    @Override
    public void onMapCoordUpdate(Coord coord) {
        // The compass shows the map's own direction from the CMS plus the current map rotation.
        float f1 = (float) CmsManager.getInstance().getResponseData().getMapDirection() + coord.rotation;
        compassView.setRotation(f1);
        // In map mode 1 the compass follows the AR state. In other modes it is hidden only while
        // the map is unrotated.
        if (CoreEngine.getInstance().getMapMode() == 1) {
            if (!arEnabled) {
                compassView.setVisibility(0);
            } else {
                compassView.setVisibility(8);
            }
        } else if (coord.rotation == 0.0F) {
            compassView.setVisibility(8);
        } else {
            compassView.setVisibility(0);
        }
        if (mapListAdapter != null && mapListAdapter.getCurrentMap() != null) {
            // Smallest non-zero threshold among the map images
            float f2 = 0.0F;
            for (MapImage image : mapListAdapter.getCurrentMap().getImages()) {
                // A threshold is taken when none is held yet or when it is not larger. For
                // thresholds 2, 1.5, 3 this gives 2, then 1.5, then 1.5. With no images f2 stays
                // 0, so any scale of at least 0 shows the floor list.
                f2 = f2 != 0.0F && !(image.getThreshold() < f2) ? f2 : image.getThreshold();
            }
            if (coord.scale < f2) {
                _hideFloorList = true;
            } else if (coord.scale >= f2) {
                _hideFloorList = false;
            }
        }
        // The floor list is only shown or hidden here in view mode 0. The flag is still updated in
        // other modes.
        if (viewMode == 0) {
            if (_hideFloorList) {
                floorList.setVisibility(4);
            } else {
                floorList.setVisibility(0);
            }
        }
    }

    @Override
    public void onMapModeChanged(int i) {
        int i1 = 0;
        int i2 = 8;
        Log.d("Map Fragment", "onMapModeChanged:" + i);
        // While a route is being picked from a start POI, or with no indoor location, the location
        // button is hidden and the recenter button is left as it is.
        if (hasRouteSelection && (fromPoi != null || CoreEngine.getInstance().getIndoorLocation() == null)) {
            locationButton.setVisibility(8);
        } else {
            int btn_location_off = R.drawable.btn_location_off;
            // i1 is the location button visibility and i2 the recenter button visibility. Mode 1
            // hides the location button and shows recenter only in recenter mode. Mode 2 swaps the
            // icon to compass or location on. Any other mode shows the location button with the
            // off icon and hides recenter.
            switch (i) {
                case 1:
                    if (CoreEngine.getInstance().isRecenterModeEnable()) {
                        i1 = 8;
                        i2 = 0;
                        break;
                    }
                    i1 = 8;
                    break;
                case 2:
                    btn_location_off = CoreEngine.getInstance().isCompassEnable() ? R.drawable.btn_compass_on
                            : R.drawable.btn_location_on;
                    break;
                default:
                    break;
            }
            // Visibility is only set when it changes.
            if (locationButton.getVisibility() != i1) {
                locationButton.setVisibility(i1);
            }
            if (recenterButton.getVisibility() != i2) {
                recenterButton.setVisibility(i2);
            }
            locationButton.setImageResource(btn_location_off);
        }
    }

    @Override
    public void onMapSceneInitated() {
        setupContent();
        if ((mapListAdapter != null ? 1 : 0) != 0) {
            showPOIGroupIfNeeded();
        }
        checkBluetoothState();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        PMPMapController instance = PMPMapController.getInstance();
        if (itemId == R.id.menu_search) {
            openSearch();
        } else if (itemId == R.id.menu_close) {
            resetNavigation();
            HashMap<String, Object> map = new HashMap<>();
            // The searched POI ids and fromExternal are reported, and fromExternal cleared, only
            // when the footer holds results.
            if (poiGroupFooter.getGroupAdapter() != null && poiGroupFooter.getGroupAdapter().getItems() != null
                    && poiGroupFooter.getGroupAdapter().getItems().size() > 0) {
                ArrayList list = new ArrayList<>();
                for (PMPPOIByDuration duration : poiGroupFooter.getGroupAdapter().getItems()) {
                    list.add(Integer.valueOf((int) duration.poi.getId()));
                }
                map.put("searched_poi_id", ListUtils.join(list));
                map.put("from_external", fromExternal ? "1" : "0");
                fromExternal = false;
            }
            AnalyticsLogger.getInstance().logEvent("Navigate_Cancel_Poi", map);
            if (getArguments() != null) {
                Log.v("Map Fragment", "get argument in onMenuItemClick()");
                Bundle arguments = getArguments();
                String[] stringArray = arguments.getStringArray("POI_IDS");
                String string1 = arguments.getString("BRAND_ID");
                String string2 = arguments.getString("POI_CATEGORY_ID");
                // The back callback fires only when the fragment was opened with POI ids, a brand
                // or a category.
                if ((stringArray != null && stringArray.length != 0 || string1 != null || string2 != null)
                        && PMPMapSDK.getOnBackButtonClickedCallback() != null) {
                    PMPMapSDK.getOnBackButtonClickedCallback().onMenuClicked(this);
                }
            }
        } else if (itemId == R.id.menu_map_filter) {
            AnalyticsLogger.getInstance().logEvent("Filter_Display");
        } else {
            String s = "";
            String s1;
            if (itemId != R.id.menu_map_filter_all) {
                instance.setFocusPOICategoryId(itemId);
                // Category menu item ids are used as 1-based positions in the CMS category list,
                // so id 3 reads element 2.
                String content = ((Name) ((PoiCategories) CmsManager.getInstance().getResponseData().getPoiCategories()
                        .get(itemId - 1)).getName().get(0)).getContent();
                // Collect the first letter of each word of the category name
                int i = 1;
                // Keeps the first letter of each run of letters, case unchanged. For example,
                // "Food and Drink" with id 3 gives "FaD", then "FaD_3".
                for (int i1 = 0; i1 < content.length(); i1++) {
                    if (i != 0) {
                        if (Character.isLetter(content.charAt(i1))) {
                            s = s + content.charAt(i1);
                            i = 0;
                        }
                    } else if (!Character.isLetter(content.charAt(i1))) {
                        i = 1;
                    }
                }
                String s2 = s + "_";
                s1 = s2 + itemId;
            } else {
                instance.setFocusPOICategoryId(0);
                s1 = "All";
            }
            refreshFilterMenu();
            HashMap map = new HashMap<>();
            map.put("type", "" + s1);
            AnalyticsLogger.getInstance().logEvent("Filter_Display_By_Catalog", map);
        }
        return true;
    }

    @Override
    public void onPOISelect(int i) {
        // In view modes 2 and 5 map taps do not change the selection.
        switch (getViewMode()) {
            case 2:
            case 5:
                break;
            default:
                {
                    Iterator<Pois> iterator = PMPDataManager.getInstance(getActivity()).getResponseData().getPois().iterator();
                    Pois pois;
                    do {
                        if (!iterator.hasNext()) {
                            pois = null;
                            break;
                        }
                        pois = iterator.next();
                    } while (pois.getId() != i);
                    // pois stays null when no POI has this id. The analytics event is still
                    // logged.
                    if (pois != null) {
                        setSelectedPOI(pois);
                    }
                    HashMap map = new HashMap<>();
                    map.put("searched_poi_id", "" + i);
                    AnalyticsLogger.getInstance().logEvent("Search_By_Map", map);
                    break;
                }
        }
    }

    @Override
    public void onPathTypeChecked(int i, int i1, int i2, int i3, int i4, int i5, int i6) {
        toggleInteractionBlocker(i, i1, i2, i3, i4, i5, i6);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("Map Fragment", "on Pause");
        PMPMapController.getInstance().setCocosFragment(null);
        PMPMapController.getInstance().removeCallback(this);
        // The camera is detached and its container dropped on every pause while AR is enabled.
        if (ARCameraManager.isAREnabled(getContext())) {
            ARCameraManager.getInstance(getContext()).stopPreview();
            ARCameraManager.getInstance(getContext()).detachCamera(getContext(), cameraContainer);
            cameraContainer = null;
        }
        // Only speech that was playing is marked for resume.
        if (ttsManager != null && !ttsManager.paused) {
            ttsResumePending = true;
            ttsManager.paused = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Cleared for every request code, before the result is handled.
        cameraPermissionRequested = false;
        switch (requestCode) {
            case 2:
                {
                    BluetoothAdapter adapter;
                    // BluetoothManager exists from API 18. Older devices use the default adapter.
                    if (Build.VERSION.SDK_INT > 17) {
                        adapter = ((BluetoothManager) getActivity().getSystemService("bluetooth")).getAdapter();
                    } else {
                        adapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    // 12 is BluetoothAdapter.STATE_ON. Bluetooth off takes precedence, then
                    // location service off, then no network.
                    if (adapter != null && adapter.getState() == 12) {
                        if (!LocationServiceUtils.isLocationServiceEnabled(getActivity())) {
                            errorState = ErrorState.LocationServiceDisabled;
                        } else if (!AppUtils.isNetworkAvailable(getActivity())) {
                            errorState = ErrorState.NetworkConnection;
                        } else {
                            errorState = ErrorState.None;
                            checkBluetoothState();
                        }
                    } else {
                        errorState = ErrorState.BluetoothDisabled;
                    }
                    updateErrorHeader();
                    // Scanning is restarted whatever the error state turned out to be.
                    LocationManager locationManager = LocationManager.getInstance(getActivity());
                    locationManager.stopScanning();
                    locationManager.startScanning();
                    break;
                }
            case 32:
                for (int i1 = 0; i1 < permissions.length; i1++) {
                    // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED. AR mode is entered only
                    // when the device facing is 1.
                    if (grantResults[i1] == 0) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i1]);
                        if (CoreEngine.getInstance().getDeviceFacing() == 1) {
                            ensureCameraContainer();
                            enterARMode();
                        }
                    } else if (grantResults[i1] == -1) {
                        // A denial turns AR navigation off in the shared config, not just for this
                        // session.
                        PMPMapConfig.getSharedConfig().setEnableARNavigation(getContext(), false);
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.ARSTC_CAMERA_PERMISSION_DENIED_TITLE)
                                .setMessage(R.string.ARSTC_CAMERA_PERMISSION_DENIED)
                                .setPositiveButton(R.string.ARSTC_CONFIRM, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        System.out.println("Permissions --> Permission Denied: " + permissions[i1]);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                MapSettings.getInstance(getActivity()).refresh();
                break;
        }
    }

    @Override
    public void onRequestShowFlightDetails(String s, String s1) {
        if (!TextUtils.isEmpty(s) && s != null && s.length() > 0) {
            // Spaces are removed from the flight number before it goes into the link.
            String s2 = String.format("travelapp://flightDetail?recordId=%s&flightNum=%s", s, s1.replace(" ", ""));
            if (PMPMapSDK.getOpenBrowserCallback() != null) {
                PMPMapSDK.getOpenBrowserCallback().openBrowser(s2);
            }
        }
    }

    @Override
    public void onReroute() {}

    @Override
    public void onResetBypassDest() {}

    @Override
    public void onResume() {
        super.onResume();
        Log.v("Map Fragment", "on Resume");
        MapSettings.getInstance(getActivity()).refresh();
        CoreEngine.getInstance().addListener(this);
        PMPMapController.getInstance().addCallback(this);
        PMPMapController.getInstance().setCocosFragment(cocosFragment);
        if (ARCameraManager.isAREnabled(getContext())) {
            checkCamera();
            ARCameraManager.getInstance(getContext()).startPreview();
        }
        // Location permission is requested only when it is missing and no rationale is due.
        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") != 0
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                "android.permission.ACCESS_FINE_LOCATION")) {
            requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 2);
        }
        if (cocosFragment != null && PMPMapController.getInstance().isMapSceneInitated()) {}
        LocationServiceUtils.isLocationServiceEnabled(getActivity());
        Resources resources = getResources();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PREF_PMP_LOCATION_SETTINGS", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Write default settings on first launch
        if (!sharedPreferences.contains(resources.getString(R.string.Preference_Debug))) {
            editor.putBoolean(resources.getString(R.string.Preference_Debug), false);
            MapSettings settings = MapSettings.getInstance(getActivity());
            settings.setSmoothingEnabled(true);
            settings.setMapMatchingEnabled(true);
            settings.setStepDetectionEnabled(true);
            settings.setCompassFilterEnabled(true);
            settings.setSmoothingFactor(0.5F);
            settings.setSampleSize(10);
            settings.setScanWindow(30);
            settings.setLoggingEnabled(false);
            settings.setCompassFilterEnabled(true);
        }
        // Each threshold is seeded from the engine's current value only if it has no stored value
        // yet, so existing user values are kept.
        if (!sharedPreferences.contains(resources.getString(R.string.Preference_DestinationThreshold))) {
            editor.putFloat(resources.getString(R.string.Preference_DestinationThreshold),
                    CoreEngine.getInstance().getDestinationThreshold());
        }
        if (!sharedPreferences.contains(resources.getString(R.string.Preference_PassDestinataionThreshold))) {
            editor.putFloat(resources.getString(R.string.Preference_PassDestinataionThreshold),
                    CoreEngine.getInstance().getBypassDestinationThreshold());
        }
        if (!sharedPreferences.contains(resources.getString(R.string.Preference_RerouteThreshold))) {
            editor.putFloat(resources.getString(R.string.Preference_RerouteThreshold),
                    CoreEngine.getInstance().getRerouteThreshold());
        }
        editor.commit();
        // Resumes speech only if onPause paused it. Speech the user paused stays paused.
        if (ttsManager != null && ttsResumePending) {
            ttsResumePending = false;
            ttsManager.paused = false;
        }
    }

    @Override
    public void onReturnToRoute() {}

    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float f1, float f2) {
        return true;
    }

    @Override
    public void onShopNearByPromoMessage(int promotionId, int referenceId) {
        if (getActivity() != null) {
            // Promotion lookup and display run on the UI thread because this callback can come
            // from elsewhere.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PMPMapSDK.isEnableNotifiation()) {
                        SaveUserLocationResponse response = UserLocationManager.getInstance().getLastResponse();
                        ResponseData data = PMPDataManager.getInstance(PMPMapFragment.this.getActivity()).getResponseData();
                        if (data != null && data.getPromotions() != null) {
                            Iterator<Promotions> iterator = data.getPromotions().iterator();
                            Promotions promotions;
                            do {
                                // An unknown promotion id is dropped without showing anything.
                                if (!iterator.hasNext()) {
                                    return;
                                }
                                promotions = iterator.next();
                            } while (promotions.getId() != promotionId);
                            // A missing response or a timestamp of 0 or less means no display
                            // limit.
                            long l = response != null && response.getResult() != null
                                    && response.getResult().getPromotionDisplayUntilTimestamp() > 0L
                                    ? response.getResult().getPromotionDisplayUntilTimestamp() : Long.MAX_VALUE;
                            if (System.currentTimeMillis() < l) {
                                Message message = new Message();
                                // A promotion with no message list is not shown.
                                if (promotions.getPromotionMessages() != null) {
                                    // Every message overwrites the same Message object, so the
                                    // promotion ends with one message holding the last localized
                                    // content.
                                    for (PromotionMessage message1 : promotions.getPromotionMessages()) {
                                        message.setContent(AppUtils.getLocalizedContent(message1.getMessages()));
                                        promotions.setMessage(new ArrayList<>(Arrays.asList(new Message[]{message})));
                                    }
                                    promotions.setReferenceId(referenceId);
                                    PMPMapFragment.this.proximityView.showPromotion(promotions);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onShouldShowCalibrationMaskLayer() {}

    @Override
    public void onShowPress(MotionEvent event) {}
}
