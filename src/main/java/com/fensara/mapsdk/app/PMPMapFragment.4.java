package com.fensara.mapsdk.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.zenmeria.pmpmap.MapSceneHolder;
import com.zenmeria.pmpmap.PMPAugmentedRealityCallback;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapConfig;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.PMPMapControllerCallback;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.cocos.CocosCallback;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.CoreEngineListener;
import com.zenmeria.pmpmap.datamodel.Edge;
import com.zenmeria.pmpmap.sensor.MotionManager;
import com.zenmeria.pmpmap.settings.PMPMapListener;
import com.zenmeria.pmpmap.ui.ProximityView;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.adapter.CurrentMapHolder;
import com.fensara.mapsdk.app.view.ARNavigatingFooterView;
import com.fensara.mapsdk.app.view.DepthLayout;
import com.fensara.mapsdk.app.view.FloorItemView;
import com.fensara.mapsdk.app.view.NotificationView;
import com.fensara.mapsdk.app.view.RouteOverviewFooterView;
import com.fensara.mapsdk.app.view.RouteOverviewHeaderView;
import com.fensara.mapsdk.cms.CmsManager;
import com.fensara.mapsdk.cms.model.Areas;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.external.PMPNotification;
import com.fensara.mapsdk.location.IndoorLocation;
import com.fensara.mapsdk.location.LocationManager;
import com.fensara.mapsdk.location.PMPBeacon;
import com.fensara.mapsdk.location.PMPLocation;
import com.fensara.mapsdk.utils.ContentUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PMPMapFragment extends Fragment
        implements TextToSpeech.OnInitListener, Toolbar.OnMenuItemClickListener, GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, PMPAugmentedRealityCallback, PMPMapControllerCallback, CoreEngineListener,
        PMPMapListener {
    static boolean initialLocationHandled = false;
    View interactionBlocker;
    View footerDividerView;
    int calibrationProgress;
    FragmentCallback callback;
    Timer timer2;
    View arHintView;
    View overlayView;
    View arTransitionBackground;
    boolean arPending;
    ImageView arrowView;
    TextView subtitleText;
    HorizontalScrollView floorScrollView;
    ImageView compassImageView;
    ImageButton arToggleButton;
    Button actionButton;
    private MapSceneHolder cocosFragment;
    private CocosCallback cocosCallback;
    private boolean areaShown;
    private Pois selectedPoi;
    private Pois fromPoi;
    private Pois toPoi;
    private BroadcastReceiver connectivityReceiver;
    private ProximityView proximityView;
    private int viewMode = 0;
    private int headerMode = 0;
    private RouteOverviewHeaderView routeOverviewHeader;
    private ImageButton locationButton;
    private CurrentMapHolder mapListAdapter;
    private ListView floorList;
    private FloorItemView floorItem;
    private NotificationView notificationView;
    private ARNavigatingFooterView arNavigatingFooter;
    private RouteOverviewFooterView routeOverviewFooter;
    private DepthLayout depthLayout;
    private View arView;
    boolean arEnabled = false;
    private FrameLayout arContainer;
    private boolean bluetoothRegistered;
    private PMPLocation lastKnownLocation;
    private int routeStepIndex = 0;
    private boolean autoFocusEnabled = true;

    long autoHideDelay = 20000l;

    boolean calibrationFailed = false;

    boolean arPendingShow = false;

    private boolean arActive = false;


    @Override
    public void onARPathDirectionUpdate(final int i, final float v) {
        // The AR direction arrow is shown only in map mode 1 while the floor list is hidden.
        // Otherwise it is hidden, but only if it is currently visible.
        if (floorList.getVisibility() != View.VISIBLE && CoreEngine.getInstance().getMapMode() == 1) {

            float rotation = v;
            // Until at least one bearing has been recorded, v is not used and the arrow points
            // straight ahead at 0°.
            if (CoreEngine.getInstance().getBearingRecordCount() == 0) {
                rotation = 0;
            }

            depthLayout.setVisibility(View.VISIBLE);

            depthLayout.setRotation(rotation);
        } else {
            if (depthLayout.getVisibility() == View.VISIBLE) {
                depthLayout.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    public void onCalibratingStatusIndexChange(int i) {
        // Calibration progress only moves forward, and an index lower than the current one is
        // ignored. Index 3 maps to 100%, and index 1 maps to (int) (1 / 3f * 100) = 33.
        if (this.calibrationProgress <= 3 && i > this.calibrationProgress) {
            this.calibrationProgress = i;
            setProgress((int) (this.calibrationProgress / 3f * 100), true);
        }
    }

    public FragmentCallback getCallback() {
        return this.callback;
    }

    public CocosCallback getCocosFragmentCallback() {
        return this.cocosCallback;
    }

    @Override
    public void didOutdoorLocationsUpdated() {

    }

    @Override
    public void didIndoorLocationUpdated(IndoorLocation indoorLocation, PMPLocation pmpLocation) {
        // Location updates are ignored until the map scene exists and the fragment is resumed.
        if (PMPMapController.getInstance().isMapSceneInitated() && cocosFragment.getMapScene() != null && isResumed()) {
            // Only the first accepted fix does this: it resets to map mode 0 and jumps to the
            // fix's map, then autoFocusEnabled is cleared so later fixes take the other branch.
            if (autoFocusEnabled) {
                CoreEngine.getInstance().setMapMode(0);
                hideProgress();
                showAreaMessage(false);
                selectMapForLocation(pmpLocation);
                autoFocusEnabled = false;


                // The resume prompt is offered at most once per shared config. The flag is set
                // even when no saved POI id exists (-1) or no POI matches it, so the lookup is not
                // repeated.
                if (!PMPMapConfig.getSharedConfig().myResumeDialogShowed) {
                    SharedPreferences preferences = ContentUtils.getSharedPreferences(getContext());
                    int poiId = preferences.getInt("RESUME_POI_ID", -1);
                    if (poiId != -1) {
                        List<Pois> poiList = CmsManager.getInstance().getResponseData().getPois();
                        for (Pois aPoi : poiList) {
                            if (aPoi.getId() == poiId) {
                                showResumeAlertMsgBox(aPoi);
                                break;
                            }
                        }
                    }

                    PMPMapConfig.getSharedConfig().myResumeDialogShowed = true;
                }


                // This flag is static, so it stays set for every later instance of this fragment
                // in the process.
                initialLocationHandled = true;
            } else if (CoreEngine.getInstance().getMapMode() == 1 || CoreEngine.getInstance().getMapMode() == 2) {
                // Auto show the location map if on different floor

                int mapId = -1;
                // With no current map, mapId stays -1, so any fix switches the map.
                if (mapListAdapter != null && mapListAdapter.getCurrentMap() != null) {
                    mapId = (int) mapListAdapter.getCurrentMap().getId();
                }

                // Throws NumberFormatException if the location's map id is not numeric.
                final int fMapId = Integer.parseInt(pmpLocation.getMapId());

                if (mapId != fMapId) {
                    selectMapForLocation(pmpLocation);

                }

                // This runs only while AR is active and no calibration timer is pending (timer2
                // null). The map-unit distance is divided by mapScale before comparing with 5. For
                // example, a move from (0,0) to (30,40) with mapScale 10 gives 50 / 10 = 5, which
                // restarts the timer.
                if (arActive && timer2 == null) {
                    double mapScale = PMPDataManager.getInstance(getActivity()).getResponseData().getMapScale();
                    if (lastKnownLocation != null) {


                        // Calculate the distance between two points
                        double lastX = lastKnownLocation.getX();
                        double lastY = lastKnownLocation.getY();
                        double currentX = pmpLocation.getX();
                        double currentY = pmpLocation.getY();
                        double quadsumX = Math.pow((lastX - currentX), 2d);
                        double quadsumY = Math.pow((lastY - currentY), 2d);
                        double distance = Math.sqrt(quadsumX + quadsumY) / mapScale;
                        if (distance >= 5d) {
                            // Cancelling first keeps at most one calibration timer running.
                            cancelCalibrationTimer();
                            startCalibrationTimer();

                        }
                    }


                }
            }

            // Runs for every accepted fix, including the first one.
            arNavigatingFooter.setCurrentLoc(
                    CoreEngine.getInstance().getCurrentAreaName() + " " + CoreEngine.getInstance().getCurrentMapName());
        }
    }

    @Override
    public void didIndoorTransmissionsUpdated(List<PMPBeacon> list) {

        // While the location is simulated, real beacon scans are not written into the config, so
        // they cannot overwrite the simulated state.
        if (!LocationManager.getInstance().isSimulating()) {
            PMPMapConfig.getSharedConfig().setBeacons(list);
        }
    }

    public void drawWalkingPath() {

        PMPMapController.getInstance().setOverviewing(true);

        PMPMapController.getInstance().setFocusPOIIds(null);

        // Without an indoor fix and without a start POI there is no origin, so all route UI is
        // hidden and nothing is searched.
        if (CoreEngine.getInstance().getIndoorLocation() == null && fromPoi == null) {
            locationButton.setVisibility(View.GONE);
            arView.setVisibility(View.GONE);
            floorItem.setVisibility(View.GONE);
            routeOverviewFooter.setVisibility(View.GONE);
            return;
        }
        int fromId = -1;
        int toId = -1;

        if (fromPoi != null) {

            fromId = (int) fromPoi.getId();
        }
        if (toPoi != null) {
            toId = (int) toPoi.getId();

        }

        boolean pathFound;

        // fromId -1 means routing from the current location, and only that case offers AR and the
        // location button. If toPoi is null, toId -1 is passed to the search as is.
        if (fromId == -1) {
            pathFound = CoreEngine.getInstance().searchPathByPOI(toId);
            arView.setVisibility(View.VISIBLE);
            locationButton.setVisibility(View.VISIBLE);
        } else {
            // A start equal to the destination counts as "no path" without running the search.
            pathFound = fromId != toId && CoreEngine.getInstance().searchPathFromPOIToPOI(fromId, toId);
            arView.setVisibility(View.GONE);
        }

        if (toId != -1) {
            PMPMapController.getInstance().setSelectedPOIId(toId);
        }

        if (pathFound) {

            floorItem.setVisibility(View.VISIBLE);
            routeOverviewFooter.setVisibility(View.VISIBLE);
            routeOverviewFooter.setDuration(CoreEngine.getInstance().getNavigationTotalTime());

            // When fromId is -1, fromPoi is null, so the early return above guarantees
            // getIndoorLocation() is non-null here.
            int mapId = fromId == -1 ? Integer.parseInt(CoreEngine.getInstance().getIndoorLocation().getMapId()) : (int) fromPoi
                    .getMapId();
            if (mapListAdapter != null) {
                List<Maps> mapList = PMPDataManager.getInstance(getActivity()).getResponseData().getMaps();
                for (Maps cmsDMapModel : mapList) {
                    if (cmsDMapModel.getId() == mapId) {
                        setSelectedMap(cmsDMapModel, true);
                        break;
                    }
                }
                // If no map in the list matched mapId, the title shows whichever map was current
                // before.
                floorItem.setTitle(mapListAdapter.getCurrentMap().getName());
            }
            floorItem.setIndictorText(null);
            floorItem.setSelected(true);

            int[] t = new int[1];
            // selectedPoi must be non-null here. t is a one-element out-parameter.
            CoreEngine.getInstance().parseScheduleByPOIID((int) selectedPoi.getId(), t);
            // Immigration takes priority over security when the path contains both.
            if (CoreEngine.getInstance().checkResultPathType(Edge.PathType.Immigration_Check)) {
                notificationView.setNotificationType(2);
            } else if (CoreEngine.getInstance().checkResultPathType(Edge.PathType.Security_Check)) {
                notificationView.setNotificationType(4);
            } else {
                notificationView.setNotificationType(1);
            }

            // -1 stands for the overview position before the first route step.
            if (needsRouteOverview()) {
                routeStepIndex = -1;
            } else {
                routeStepIndex = 0;
            }

            updateRouteNavButtons();
            // Step display is enabled only when there are more than two step indicators.
            if (CoreEngine.getInstance().getRouteStepIndicators().length > 2) {
                routeOverviewFooter.setShowStep(true);
            } else {
                routeOverviewFooter.setShowStep(false);
            }


            // Show the route overview once header and footer have been laid out
            View.OnLayoutChangeListener ll = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    if (routeOverviewHeader.getHeight() != 0 && routeOverviewFooter.getHeight() != 0) {
                        toggleRouteOverview();
                    }
                    v.removeOnLayoutChangeListener(this);
                }
            };
            routeOverviewHeader.addOnLayoutChangeListener(ll);
            floorItem.addOnLayoutChangeListener(ll);


            notifyTabBarVisibility(false);

        } else {

            // When no path is found, the start point is cleared and shown faded at 0.5 alpha, so
            // the user has to choose a new origin.
            android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(getActivity());

            alertbox.setTitle("").setMessage(
                    getResources().getString(R.string.PMPMAP_ERROR_PATH_NOT_FOUND_TITLE));

            alertbox.show();

            // set focus to the destination point
            if (toId != -1) {
                PMPMapController.getInstance().setSelectedPOIId(toId);
            }
            PMPMapController.getInstance().setOverviewing(true);
            fromPoi = null;
            routeOverviewHeader.setFromLocationAlpha(0.5f);
            routeOverviewHeader.setFromLocation(getResources().getString(R.string.PMPMAP_CHOOSE_START_POINT));
            locationButton.setVisibility(View.GONE);
            arView.setVisibility(View.GONE);
            floorItem.setVisibility(View.GONE);
            routeOverviewFooter.setVisibility(View.GONE);
        }


    }

    /**
     * Moves the compass image 40 px right per 200 ms step and flips Y between 0 and 20 each step
     * to make a walking bob. The chain stops only when nextX equals toX exactly, so toX - fromX
     * must be a multiple of 40. For example, 0 to 120 takes steps 0→40, 40→80 and 80→120, then
     * hands over to animateTranslation. duration is only passed on to animateTranslation and never
     * used for the steps.
     */
    public void manWalkAnimation(final float fromX, final float toX, final float fromY, final float toY,
                                 final long duration) {
        final float nextX = fromX + 40;
        TranslateAnimation transformation = new TranslateAnimation(fromX, nextX, fromY, toY);
        transformation.setDuration(200);
        transformation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // fromY == 0 means this step went from 0 up to 20, so the next step goes from 20
                // back down to 0, and the reverse.
                if (nextX == toX) {
                    if (fromY == 0)
                        animateTranslation(nextX, 400f, 20f, 0f, duration);
                    else
                        animateTranslation(nextX, 400f, 0f, 20f, duration);
                } else {
                    if (fromY == 0)
                        manWalkAnimation(nextX, toX, 20f, 0f, duration);
                    else
                        manWalkAnimation(nextX, toX, 0f, 20f, duration);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        compassImageView.startAnimation(transformation);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initMapFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Map Fragment", "onActivityResult:requestCode" + requestCode + " resultCode:" + resultCode);
        // The shared config is reapplied after every activity result, whatever the request or
        // result code.
        PMPMapConfig.getSharedConfig().applyNewConfig();
    }

    @Override
    public void onAreaChanged(Areas area) {
        showAreaMessage(false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsLogger.getInstance().logEvent("Main_Open_Map");

        // The received extra may be null, and then nothing is shown. proximityView must be set
        // before a broadcast arrives.
        IntentFilter filter = new IntentFilter("BROADCAST_NOTIFICATION_ACTION");
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d("Map Fragment", "Notification!");
                PMPNotification notification = (PMPNotification) intent.getSerializableExtra("NOTIFICATION_KEY");
                if (notification != null) {
                    proximityView.showNotification(notification);
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(connectivityReceiver, filter);

        // One receiver is registered three times, once per action, so it receives Bluetooth,
        // location-provider and connectivity changes.
        getActivity().registerReceiver(bluetoothStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        getActivity().registerReceiver(bluetoothStateReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        getActivity().registerReceiver(bluetoothStateReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.media.VOLUME_CHANGED_ACTION");
        getActivity().registerReceiver(ringerModeReceiver, filter2);

        SharedPreferences preferences = getContext().getSharedPreferences("PREF_PMP_LOCATION_SETTINGS", Context.MODE_PRIVATE);
        // The path fore-seeing distance falls back to 20 when the preference has never been saved.
        CoreEngine.getInstance().setPathForeSeeingDistance(preferences.getInt(getString(R.string.Preference_PathForeSeeingDistance),20));
    }

    @Override
    public void onCameraFacedDown() {

        // In map mode 1, facing the camera down leaves AR. arEnabled is cleared at once, before
        // the overlay's end runnable calls exitARMode, so repeated callbacks do not start a second
        // exit. In other modes, a native AR scene that is still showing is closed directly.
        if (CoreEngine.getInstance().getMapMode() == 1) {
            if (!arPending && arHintView.getVisibility() == View.VISIBLE) {

            }
            if (arEnabled && nativeShowingARScene()) {
                Log.d("Map Fragment", "Dismiss AR");
                arEnabled = false;
                depthLayout.setVisibility(View.INVISIBLE);
                // log event

                if (toPoi != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("destination_poi_id", (int) toPoi.getId());
                    // is_calibrated is "1" only when the AR view is showing and calibration has
                    // finished.
                    params.put("is_calibrated",
                            PMPMapController.getInstance().isARViewShowing() && !PMPMapController.getInstance()
                                    .isCalibrating() ? "1" : "0");
                    params.put("is_on", "0");
                    AnalyticsLogger.getInstance().logEvent("Ar_Toggle", params);
                }

                showOverlay(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        exitARMode();

                    }
                });

                floorList.setVisibility(View.VISIBLE);
            }
        } else if (!arEnabled && nativeShowingARScene()) {
            exitARMode();
        }
    }


    @Override
    public void onCameraFacedFront() {
        // Nothing happens while bluetoothRegistered is set or when the device has no motion
        // support.
        if (!bluetoothRegistered && MotionManager.getInstance(getActivity()).isSupportMotion()) {

            Log.d("Map Fragment", "Map - onCameraFacedFront : " + nativeShowingARScene());

            if (CoreEngine.getInstance().getMapMode() == 1) {
                // AR may open only while the interaction blocker and footer divider are both
                // invisible. If either is visible, the else branch below leaves AR instead.
                if (interactionBlocker.getVisibility() == View.INVISIBLE &&
                        footerDividerView.getVisibility() == View.INVISIBLE) {

                    if (!arEnabled && !nativeShowingARScene()
                            && PMPMapConfig.getSharedConfig().getEnableARNavigation(getContext()) && checkCamera()) {
                        // The first qualifying call only sets arPendingShow, and AR actually opens
                        // on a later call. It never opens once calibrationFailed is set.
                        if (arPendingShow && !calibrationFailed) {
                            Log.d("Map Fragment", "Show AR");

                            showOverlay(new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    arContainer.setVisibility(View.INVISIBLE);
                                    tryStartARScene();

                                    // Logged after tryStartARScene, so is_calibrated reflects the
                                    // state right after starting the scene.
                                    if (toPoi != null) {
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("destination_poi_id", (int) toPoi.getId());
                                        params.put("is_calibrated",
                                                PMPMapController.getInstance().isARViewShowing() && !PMPMapController
                                                        .getInstance().isCalibrating() ? "1" : "0");
                                        params.put("is_on", "1");
                                        AnalyticsLogger.getInstance().logEvent("Ar_Toggle", params);
                                    }
                                }
                            });

                            floorList.setVisibility(View.GONE);
                            arEnabled = true;
                        } else {
                            arPendingShow = true;
                        }
                    } else if (!arEnabled) {
                    }
                } else if (arEnabled && nativeShowingARScene()) {
                    Log.d("Map Fragment", "Dismiss AR");
                    arEnabled = false;
                    depthLayout.setVisibility(View.INVISIBLE);
                    HashMap<String, Object> params = new HashMap<>();
                    showOverlay(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            exitARMode();
                        }
                    });

                    floorList.setVisibility(View.VISIBLE);
                }
            } else if (!arEnabled && nativeShowingARScene()) {
                exitARMode();
            }
        }
    }

    @Override
    public void onClearSearchResult() {
    }

    public int getViewMode() {
        return viewMode;
    }

    public int getHeaderMode() {
        return headerMode;
    }

    public boolean isShowArea() {
        return this.areaShown;
    }

    public Pois getSelectedPOI() {
        return this.selectedPoi;
    }

    @Override
    public void onAwayFromRoute() {
    }

    @Override
    public void onArrivalDestination() {
    }

    @Override
    public void onBypassDestination() {
    }


    public interface FragmentCallback {
        void onShow();

        void onHide();
    }

    /**
     * java.util.Timer runs this on its own background thread, not on the UI thread.
     */
    public class ViewTimerTask extends TimerTask {
        @Override
        public void run(){
            triggerARClose();
        }
    }

    /**
     * Also runs on the Timer's background thread.
     */
    public class CalibrationCheckTask extends TimerTask {
        @Override
        public void run(){
            handleCalibrationCheck();
        }
    }


}
