package com.fensara.mapsdk.app;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.zenmeria.pmpmap.MapSettings;
import com.zenmeria.pmpmap.PMPAugmentedRealityCallback;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.PMPMapControllerCallback;
import com.zenmeria.pmpmap.PermissionChecker;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.analytics.aws.mobilehelper.util.ThreadUtils;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.CoreEngineListener;
import com.zenmeria.pmpmap.core.RouteStepIndicator;
import com.zenmeria.pmpmap.tts.TTSManager;
import com.zenmeria.pmpmap.ui.ErrorHeaderView;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.adapter.CurrentMapHolder;
import com.fensara.mapsdk.app.view.ARNavigatingFooterView;
import com.fensara.mapsdk.app.view.CircularProgressbar;
import com.fensara.mapsdk.app.view.DepthLayout;
import com.fensara.mapsdk.app.view.NavigatingFooterView;
import com.fensara.mapsdk.app.view.NavigatingHeaderView;
import com.fensara.mapsdk.app.view.NotificationView;
import com.fensara.mapsdk.app.view.RouteOverviewFooterView;
import com.fensara.mapsdk.app.view.RouteOverviewHeaderView;
import com.fensara.mapsdk.cms.CmsFlightManager;
import com.fensara.mapsdk.cms.model.MapImage;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.PMPProximityServerManagerNotifier;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.Result;
import com.fensara.mapsdk.cms.model.SaveUserFlightResponse;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.location.LocationError;
import com.fensara.mapsdk.location.LocationManager;
import com.fensara.mapsdk.location.PMPLocation;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the indoor map, route overview, step navigation and the camera-based AR view. It receives
 * the callbacks from the map controller, the engine and the AR layer.
 */
public class PMPMapFragment extends Fragment implements TextToSpeech.OnInitListener,
        Toolbar.OnMenuItemClickListener,
        GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener,
        PMPAugmentedRealityCallback,
        PMPMapControllerCallback,
        CoreEngineListener,
        MapSettings.PMPMapListener {

    TextView titleText, subtitleText;
    FrameLayout cameraContainer, arContainer3;
    RelativeLayout rootLayout;
    ImageButton arToggleButton;
    ImageView compassImage, airportBackground;
    ImageView arReadyIcon;
    Button actionButton;
    CircularProgressbar progressBar;
    ImageView arrowView;
    private NavigatingHeaderView navigatingHeader;
    private RouteOverviewHeaderView routeOverviewHeader;
    ImageView leftTrackFillView;
    private DepthLayout depthLayout;
    View overlayView,
            arHintView;
    private View arOverlayView,
            arOverlayContainer;
    ImageView compassImageView;
    HorizontalScrollView floorScrollView;
    View arPlaceholderView;
    private NavigatingFooterView navigatingFooter;
    private ErrorHeaderView errorHeader;
    private RouteOverviewFooterView routeOverviewFooter;
    private ARNavigatingFooterView arNavigatingFooter;
    Timer timer, timer2;
    View arTransitionBackground, calibratingProgressView;
    private Toolbar toolbar;

    private NotificationView notificationView;

    private ListView floorList;

    private CurrentMapHolder mapListAdapter;

    private PMPLocation lastKnownLocation;

    private Pois selectedPoi;

    private int viewMode = 0;

    private TTSManager ttsManager;

    private Button recenterButton;

    boolean arEnabled = false;

    /**
     * -1 means the route overview, and 0 and above are step pairs.
     */
    private int routeStepIndex = 0;

    /**
     * This is in milliseconds, so 20 s.
     */
    long autoHideDelay = 20 * 1000;

    boolean calibrationFailed = false;
    boolean arPending = false;
    boolean arPendingShow = false;
    // Set once the camera permission has been requested, so it is asked only once.
    boolean cameraPermissionRequested = false;


    private boolean arActive = false;

    /**
     * Shared by every instance and created lazily by setUserDefaultString.
     */
    public static SharedPreferences mySharedPreferences;


    public class ViewTimerTask extends TimerTask {
        @Override
        public void run() {
            triggerARClose();
        }
    }
    public class CalibrationCheckTask extends TimerTask {
        @Override
        public void run() {
            handleCalibrationCheck();
        }
    }
    private void showPoiDetail() {
        if (selectedPoi != null) {
            boolean needShow = false;
            if (selectedPoi.getBrandId() != 0) {
                needShow = true;
            }

            // Categories are checked only when there is no brand. The inner loop stops at the
            // first category with a matching id. The outer loop continues unless that category has
            // details, so a later category can still enable the detail view.
            if (!needShow && selectedPoi.getPoiCategoryIds() != null &&
                    selectedPoi.getPoiCategoryIds().size() != 0) {
                for (Integer categoryId : selectedPoi.getPoiCategoryIds()) {
                    boolean found = false;
                    for (PoiCategories poiCategory : PMPDataManager.getInstance(getActivity()).getResponseData().getFlattenPoiCategories()) {
                        if (poiCategory.getId() == categoryId) {
                            if (poiCategory.isHasDetails()) {
                                needShow = poiCategory.isHasDetails();
                                found = true;
                            }
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
            if (needShow) {
                PMPPOIDetailFragment detailActivity = new PMPPOIDetailFragment();

                Bundle args = new Bundle();
                // The (int) cast drops any fractional part of the id before it becomes a string.
                args.putString("PMP_POI_ID", "" + (int) selectedPoi.getId());
                detailActivity.setArguments(args);

                // The detail fragment is on the child back stack, so Back removes it and leaves
                // the map.
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, detailActivity)
                        .addToBackStack(null)
                        .commit();
                Map<String,String> paramMap = new HashMap<String,String>();
                paramMap.put("selected_poi_id",(int) selectedPoi.getId() + "");
                AnalyticsLogger.getInstance().logEvent("Search_View_Poi",paramMap);
            }
        }
    }

    private void updateRouteNavButtons() {
        RouteStepIndicator[] steps = CoreEngine.getInstance().getRouteStepIndicators();
        int index;
        // The first selectable index is -1, the overview, only when the route is too large to fit.
        // Otherwise stepping starts at 0.
        if (needsRouteOverview()) {
            index = -1;
        }else {
            index = 0;
        }
        // The last selectable step is steps.length - 2, because a step view fits the indicator
        // pair (routeStepIndex, routeStepIndex + 1). With 5 indicators, Next is disabled at index
        // 3. This test runs first, so it wins when the last step is also the first one.
        if (this.routeStepIndex == steps.length -1 - 1) {
            routeOverviewFooter.setEnableNextButton(false);
            routeOverviewFooter.setEnablePreviousButton(true);
        }else if (this.routeStepIndex == index) {
            routeOverviewFooter.setEnableNextButton(true);
            routeOverviewFooter.setEnablePreviousButton(false);
        }else {
            routeOverviewFooter.setEnableNextButton(true);
            routeOverviewFooter.setEnablePreviousButton(true);
        }


    }

    /**
     * routeStepIndex -1 fits the whole route from the first to the last indicator. Any other index
     * fits just that step and the next indicator.
     */
    private void toggleRouteOverview() {
        RouteStepIndicator[] steps = CoreEngine.getInstance().getRouteStepIndicators();
        if (routeStepIndex == -1) {
            // overview

            PMPMapController.getInstance().setEnablePathOverview(true);
            fitRouteSteps(0, steps.length - 1);
        }else {
            // step
            PMPMapController.getInstance().setEnablePathOverview(false);
            fitRouteSteps(routeStepIndex, routeStepIndex + 1);
        }
    }

    /**
     * Does nothing until there is an indoor fix and CMS data. The floor and screen centre are read
     * before anything moves, so analytics can report both where the view was and where it went.
     */
    private void locateMe() {
        if (CoreEngine.getInstance().getIndoorLocation() == null ||
                 PMPDataManager.getInstance(getActivity()).getResponseData() == null) {
            return;
        }
        int fromFloor = 0;
        int fromX = 0;
        int fromY = 0;
        if (mapListAdapter != null) {
             fromFloor = (int) mapListAdapter.getSelectedMap().getId();
             fromX = (int) PMPMapController.getInstance().getScreenCenterX();
             fromY = (int) PMPMapController.getInstance().getScreenCenterY();
        }

        Coord oldMapCoord = PMPMapController.getInstance().getMapCoord();
        // The zoom is reset to the default before any floor switch and is written back through
        // setMapCoord. Map modes other than 0 and 2 get only this reset.
        oldMapCoord.scale = (float) PMPDataManager.getInstance(getActivity()).getResponseData().getMapDefaultZoom();
        PMPMapController.getInstance().setMapCoord(oldMapCoord);
        Maps currentMap = null;
        switch (CoreEngine.getInstance().getMapMode()) {
            case 0:
                // center floor, center my pos
                int newMapId = Integer.parseInt(CoreEngine.getInstance().getIndoorLocation().getMapId());
                for (Maps map : PMPDataManager.getInstance(getActivity()).getResponseData().getMaps()) {
                    if ((int) map.getId() == newMapId) {
                        currentMap = map;
                        break;
                    }
                }
                if (mapListAdapter != null) {
                    if (mapListAdapter.getSelectedMap().getId() != newMapId) {
                        // switch the map
                        setSelectedMap(currentMap,true);
                    }
                }
                CoreEngine.getInstance().setMapMode(2);
                Map params = new HashMap<>();
                params.put("from_floor_id", "" + fromFloor);
                params.put("to_floor_id", mapListAdapter != null?
                        "" + (int) mapListAdapter.getSelectedMap().getId() : "0");
                params.put("from_x", fromX);
                params.put("from_y", fromY);
                params.put("to_x", "" + (int) PMPMapController.getInstance().getScreenCenterX());
                params.put("to_y", "" + (int) PMPMapController.getInstance().getScreenCenterY());
                // View modes 2 and 5 are logged as navigation. Every other mode is logged as a
                // main-screen event.
                if (viewMode == 2 || viewMode == 5) {
                    AnalyticsLogger.getInstance().logEvent("Navigate_Locate_Me", params);
                }else {
                    AnalyticsLogger.getInstance().logEvent("Main_Locate_Me", params);
                }
                break;
            // In mode 2, pressing again toggles the compass and leaves the mode at 2.
            case 2:
                // toggle the compass
                if (CoreEngine.getInstance().isCompassEnable()) {
                    CoreEngine.getInstance().setCompassEnable(false);
                }else {
                    CoreEngine.getInstance().setCompassEnable(true);
                }
                CoreEngine.getInstance().setMapMode(2);
                break;
            default:
                break;
        }
    }

    /**
     * Decides whether the route needs an overview. It takes the box spanned by the first and last
     * indicators only, so intermediate points do not widen it. There must be at least one
     * indicator, and mapListAdapter must be set.
     */
    private boolean needsRouteOverview() {
        RouteStepIndicator[] steps = CoreEngine.getInstance().getRouteStepIndicators();
        boolean needsRouteOverview = false;
        {
            // test screen size
            RouteStepIndicator newStep = steps[0];
            RouteStepIndicator oldStep = steps[steps.length - 1];
            float x1 = Math.min(Float.MAX_VALUE, newStep.getX());
            float y1 = Math.min(Float.MAX_VALUE, newStep.getY());
            float x2 = Math.max(Float.MIN_VALUE, newStep.getX());
            float y2 = Math.max(Float.MIN_VALUE, newStep.getY());
            x1 = Math.min(x1, oldStep.getX());
            y1 = Math.min(y1, oldStep.getY());
            x2 = Math.max(x2, oldStep.getX());
            y2 = Math.max(y2, oldStep.getY());
            RectF rect = new RectF(x1, y1, x2, y2);

            getResources().getDisplayMetrics();

            RectF viewportInsets = new RectF();
            viewportInsets.left = 20.0F;
            viewportInsets.right = 20.0F;
            // The top inset adds up every header stack plus fixed margins. With a 120 px header
            // and hidden notification and error views, it is 120 + 0 + 0 + 56 + 20 = 196.
            viewportInsets.top = routeOverviewHeader.getHeight() +
                    notificationView.getHeight() +
                    errorHeader.getHeight() +
                    56 +
                    20.0F;
            viewportInsets.bottom = routeOverviewFooter.getHeight() +
                    24 +
                    20.0F;
            Float mapScale = PMPMapController.getInstance().scaleForBounds(rect, viewportInsets);

            // get map threshold
            Maps currentMap = null;
            currentMap = mapListAdapter.getSelectedMap();
            // This is the smallest threshold among the map's images. With no images it stays at
            // Float.MAX_VALUE, so any fit scale asks for the overview.
            Float threshold = Float.MAX_VALUE;
            if (currentMap.getImages() != null) {
                for (MapImage image : currentMap.getImages()) {
                    threshold = threshold > image.getThreshold() ? image.getThreshold() : threshold;
                }
            }
            Log.d("Map Fragment", "needOverview scale:" + mapScale);
            // Fitting both route ends needs a zoom at or below the map's coarsest image threshold,
            // so the route gets a separate overview step.
            if (mapScale <= threshold) {
                needsRouteOverview = true;
            }
        }

        return needsRouteOverview;
    }

    private native void nativeSetLangId(int x, String code);

    private native void nativeSetGLFrameSize(float density, int width, int height);

    private native boolean nativeShowingARScene();

    /**
     * Fetches asynchronously. Empty or null fields are sent as "", so the AR view never receives
     * null. On failure, the AR view keeps whatever it showed before.
     */
    private void updateFlightInfo () {
        CmsFlightManager.with(getContext()).fetchUserFlight(new PMPProximityServerManagerNotifier() {
            @Override
            public void didSuccess(Object object) {
                if (object instanceof SaveUserFlightResponse) {
                    SaveUserFlightResponse response = (SaveUserFlightResponse) object;
                    if (response != null && response.getResult() != null) {
                        String flightNo = TextUtils.isEmpty(response.getResult().getMtelRecordId()) ? "" : response.getResult().getMtelRecordId();
                        String airline = TextUtils.isEmpty(response.getResult().getPreferredIdentifier()) ? "" : response.getResult().getPreferredIdentifier();
                        String gate = TextUtils.isEmpty(response.getResult().getGate()) ? "" : response.getResult().getGate();
                        String status = TextUtils.isEmpty(response.getResult().getFlightStatus()) ? "" : response.getResult().getFlightStatus();
                        String time = TextUtils.isEmpty(response.getResult().getDepartureTime()) ? "" : response.getResult().getDepartureTime();
                        PMPMapController.getInstance().updateUserFlightForARView(flightNo, airline, gate, status, time);
                    }
                }

            }

            @Override
            public void didFailure() {

            }
        });
    }

    /**
     * The out-of-area message appears only when positioning could work: Bluetooth is on, location
     * permission is granted, and there is still no indoor fix.
     */
    private void checkBluetoothState() {
        boolean enableBluetooth = false;

        BluetoothAdapter mBluetoothAdapter = null;
        // Initializes Bluetooth adapter.
        if (Build.VERSION.SDK_INT> Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager)getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Ensures Bluetooth is available on the device and it is enabled.
        if (mBluetoothAdapter != null && mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            enableBluetooth = true;
        }

        boolean allowLocationService = true;
        // Permission check
        if (!PermissionChecker.isLocationPermissionGranted(getContext())) {
            allowLocationService = false;
        }

        if (enableBluetooth && allowLocationService && CoreEngine.getInstance().getIndoorLocation() == null) {
            showAreaMessage(true);
        }
    }

    /**
     * Created once and reused. The container is added as the last child of rootLayout.
     */
    private void ensureCameraContainer() {
        if (cameraContainer == null) {
            cameraContainer = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            cameraContainer.setLayoutParams(params);

            ARCameraManager.getInstance(getContext()).attachPreview(getContext(), cameraContainer);
            rootLayout.addView(cameraContainer);
        }
    }

    /**
     * Returns true only when the device has a camera and permission is already granted. If
     * permission is missing, it requests it and returns false. After that first request, every
     * later call returns false.
     */
    private boolean checkCamera() {

        boolean ret = false;
        // Valid request state?
        if (!cameraPermissionRequested) {
            if (ARCameraManager.hasCamera(getContext())) {
                // Permission exists?
                if (ARCameraManager.hasCameraPermission(getContext())) {
                    ensureCameraContainer();
                    ret = true;
                } else {
                    // Creates the manager with this context before the static permission request.
                    ARCameraManager.getInstance(getContext());
                    ARCameraManager.requestCameraPermission(this);
                    cameraPermissionRequested = true;
                }
            } else {
                Log.e("Map Fragment", "no camera in this device");
            }
        }
        return ret;
    }

    private void tryStartARScene() {
        if (checkCamera()) {
            enterARMode();
            arPlaceholderView.setVisibility(View.GONE);
        }
    }
    /**
     * This is static, so it works without a fragment instance, using the application context. A
     * null value throws, and invalid UTF-8 bytes decode to replacement characters. apply() writes
     * in the background. The result is "fail" only when no application is set.
     */
    public static String setUserDefaultString(String key, byte[] value) {
        String result = "";
        Context context = PMPMapSDK.getApplication();
        if(context != null) {
            if (mySharedPreferences == null) {
                mySharedPreferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            }
            String defaultValue = new String(value, Charset.forName("UTF-8"));
            mySharedPreferences.edit().putString(key, defaultValue).apply();
            result = "success";
        }
        else {
            result = "fail";
        }
        return result;
    }
    /**
     * Shows the camera first, then hands the AR scene the current toolbar and footer heights. Both
     * views must already be laid out for these heights to be non-zero.
     */
    private void enterARMode() {
        setCameraVisibility(true);

        arActive = true;

        PMPLocation currentLocation = LocationManager.getInstance(getActivity()).getLastLocation();
        // The fix is copied only when none is stored, so re-entering AR keeps the first saved
        // location.
        if (lastKnownLocation == null && currentLocation != null) {
            lastKnownLocation = new PMPLocation(currentLocation.getX(),
                    currentLocation.getY(),
                    currentLocation.getZ(),
                    currentLocation.getMapId());
        }

        int indicatorCount = CoreEngine.getInstance().getCurrentNavigationStep();
        boolean showARPathDistance = false;
        boolean hideARPathRecal = false;
        boolean hideARPath = false;

        // Navigation step 2 hides only recalculation. Step 3 hides the path and recalculation and
        // shows the distance instead. Any other step leaves all three flags false.
        if (indicatorCount == 2) {
            showARPathDistance = false;
            hideARPathRecal = true;
            hideARPath = false;
        }else if (indicatorCount == 3){
            showARPathDistance = true;
            hideARPathRecal = true;
            hideARPath = true;
        }
        String recordId = "";
        String preferredIdentifier = "";
        String gate = "";
        String flightStatus = "";
        String departureTime = "";
        SaveUserFlightResponse response = CmsFlightManager.getInstance().getUserFlightResponse();
        if (response != null && response.getResult() != null) {
            Result result = response.getResult();
            recordId = TextUtils.isEmpty(result.getMtelRecordId()) ? ""  : result.getMtelRecordId();
            preferredIdentifier = TextUtils.isEmpty(result.getPreferredIdentifier()) ? ""  : result.getPreferredIdentifier();
            gate = TextUtils.isEmpty(result.getGate()) ? ""  : result.getGate();
            flightStatus = TextUtils.isEmpty(result.getFlightStatus()) ? ""  : result.getFlightStatus();
            departureTime = TextUtils.isEmpty(result.getDepartureTime()) ? ""  : result.getDepartureTime();

        }
        PMPMapController.getInstance().showAR(
                toolbar.getHeight(),
                arNavigatingFooter.getHeight(),
                ARCameraManager.getInstance(getContext()).getViewAngle(),
                hideARPath,
                hideARPathRecal,
                showARPathDistance,
                recordId,
                preferredIdentifier,
                gate,
                flightStatus,
                departureTime
                );

        floorList.setVisibility(View.INVISIBLE);

        navigatingHeader.setVisibility(View.GONE);
        navigatingFooter.setVisibility(View.GONE);
        calibratingProgressView.getLayoutParams().height = 0;
        calibratingProgressView.requestLayout();

        arNavigatingFooter.setVisibility(View.VISIBLE);
        arOverlayView.setVisibility(View.GONE);
        recenterButton.setVisibility(View.GONE);
        CoreEngine.getInstance().setRecenterModeEnable(false);

        // The screen is kept on only while AR runs. exitARMode clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (ttsManager != null) {
            arOverlayContainer.setVisibility(View.GONE);
        }


        setProgressIndex(indicatorCount);

        updateFlightInfo();
    }

    private void exitARMode() {
        PMPMapController.getInstance().removeARCallback(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arContainer3.getLayoutParams();
        // Dropping the ABOVE rule lets the container extend down again once the AR footer is
        // hidden.
        layoutParams.removeRule(RelativeLayout.ABOVE);

        arContainer3.setLayoutParams(layoutParams);
        PMPMapController.getInstance().replaceSceneWithMapScene();

        setCameraVisibility(false);

        // The POI is reselected after the map scene replaces the AR scene, so the new scene shows
        // the selection.
        if (selectedPoi != null) {
            PMPMapController.getInstance().setSelectedPOIId((int) selectedPoi.getId());
        }

        depthLayout.setVisibility(View.INVISIBLE);

        navigatingHeader.setVisibility(View.VISIBLE);
        navigatingFooter.setVisibility(View.VISIBLE);

        arNavigatingFooter.setVisibility(View.GONE);

        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (ttsManager != null) {
            arOverlayContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes through the navigating header's close listener, so it follows the same path as a user
     * tap. It is posted to the UI thread because the timer calls it from its own thread.
     */
    private void triggerARClose() {
        if (getActivity() != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navigatingHeader.getOnCloseClickedListener().run();
                }
            });
        }
    }


    /**
     * Runs on the timer thread, so the work is posted to the UI thread. The getActivity() check
     * skips it once the fragment is detached.
     */
    private void handleCalibrationCheck() {
        if (getActivity() != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Check should we dismiss AR view
                    if (CoreEngine.getInstance().getBearingRecordCount() == 0) {
                        arPendingShow = false;
                        // If AR is off or no AR scene is showing, there is nothing to dismiss, and
                        // only the failure flag is set.
                        if (!arEnabled || !nativeShowingARScene()) {
                            calibrationFailed = true;
                        }else {
                            Log.d("Map Fragment", "Dismiss AR");

                            // dismiss AR mode
                            arEnabled = false;
                            depthLayout.setVisibility(View.INVISIBLE);

                            // Leaving AR mode and showing the alert happen in the second runnable,
                            // after the transition. The floor list below is shown at once.
                            runARTransition(new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    calibrationFailed = true;
                                    exitARMode();
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle(R.string.AR_FIRST_CALIBRATION_FAIL_TITLE)
                                            .setMessage(R.string.AR_FIRST_CALIBRATION_FAIL_DESC)
                                            .setPositiveButton(R.string.AR_FIRST_CALIBRATION_FAIL_CONFRIM, new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .show();
                                }
                            });
                            floorList.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * A daemon timer, so it does not keep the process alive. It fires once after autoHideDelay.
     */
    private void startCalibrationTimer() {
        timer2 = new Timer(true);
        timer2.schedule(new CalibrationCheckTask(), autoHideDelay);
    }

    private void cancelCalibrationTimer() {
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
    }

    /**
     * This uses a fixed 20 s delay, not autoHideDelay.
     */
    private void startCloseTimer() {
        timer = new Timer(true);
        timer.schedule(new ViewTimerTask(), 20 * 1000);
    }

    /**
     * Each call adds the inset again, so call it once per inset. It expects a fixed pixel height,
     * since MATCH_PARENT and WRAP_CONTENT are negative constants.
     */
    public void adjustToolbarHeight(int toolbarInset) {
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += toolbarInset;
    }


    /**
     * When forceToSelect is set, the list scrolls to the selected map, or to the first row if none
     * is selected.
     */
    public void changeMapIndicator(HashMap currFloor, boolean forceToSelect) {
        if (mapListAdapter != null) {
            mapListAdapter.setFloorIndicators(currFloor);
            mapListAdapter.notifyDataSetChanged();
            if (forceToSelect) {
                if (mapListAdapter.getSelectedMap() != null) {
                    floorList.setSelection(mapListAdapter.getPosition(mapListAdapter.getSelectedMap()));
                }else {
                    floorList.setSelection(0);
                }
            }
        }
    }

    public void closeSelectLocation() {
        drawWalkingPath();
    }

    @Override
    public void didIndoorExitRegion() {
        showAreaMessage(true);
    }

    @Override
    public void didCompassUpdated(double compass) {
    }

    @Override
    public void didError(LocationError error) {
    }

}
