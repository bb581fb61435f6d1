package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import com.zenmeria.pmpmap.PMPAugmentedRealityCallback;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.PMPMapControllerCallback;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.callback.CocosFragmentCallback;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.CoreEngineListener;
import com.zenmeria.pmpmap.listener.PMPMapListener;
import com.zenmeria.pmpmap.ui.ProximityType;
import com.zenmeria.pmpmap.ui.ProximityView;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.adapter.MapListAdapter;
import com.fensara.mapsdk.app.view.ARNavigatingFooterView;
import com.fensara.mapsdk.app.view.DepthLayout;
import com.fensara.mapsdk.app.view.FloorItemView;
import com.fensara.mapsdk.app.view.NavigatingFooterView;
import com.fensara.mapsdk.app.view.NavigatingHeaderView;
import com.fensara.mapsdk.app.view.POIGroupFooterView;
import com.fensara.mapsdk.app.view.POISelectionFooterView;
import com.fensara.mapsdk.app.view.RouteOverviewFooterView;
import com.fensara.mapsdk.app.view.RouteOverviewHeaderView;
import com.fensara.mapsdk.app.view.StartPointSelectionFooterView;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.location.PMPLocationManager;
import com.fensara.mapsdk.utils.ContentUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Map screen that swaps headers, footers and toolbar menus by viewMode (0 to 8). It also reacts to
 * navigation, AR and engine callbacks.
 */
public class PMPMapFragment extends Fragment implements TextToSpeech.OnInitListener, Toolbar.OnMenuItemClickListener,
        GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
        PMPAugmentedRealityCallback, PMPMapControllerCallback, CoreEngineListener, PMPMapListener {

    ImageView arIconOff;
    ImageView arIconOn;

    View calibratingProgressView;
    TextView calibratingStatusLabel;

    View interactionBlocker;
    View footerDividerView;

    int calibrationProgress;

    private POIGroupFooterView poiGroupFooter;

    private NavigatingFooterView navigatingFooter;

    private ARNavigatingFooterView arNavigatingFooter;

    private DepthLayout depthLayout;

    private RouteOverviewFooterView routeOverviewFooter;

    private StartPointSelectionFooterView startPointFooter;

    private Space anchorView;

    private View selectionHeaderView;
    private View areaView;

    private boolean routeActive;

    private boolean areaShown;

    private MapListAdapter mapListAdapter;

    private Pois selectedPoi;

    private boolean hasStartLocation;
    private boolean hasRouteSelection;

    private boolean gateSelected;

    private Pois fromPoi;
    private Pois toPoi;

    private Pois bannerPois;

    private CocosFragmentCallback cocosCallback;

    private Toolbar toolbar;

    private ProximityView proximityView;

    private RouteOverviewHeaderView routeOverviewHeader;
    private NavigatingHeaderView navigatingHeader;

    private ListView floorList;
    private FloorItemView floorItem;
    private ImageButton locationButton;
    private ImageButton chooseStartButton;
    private Button recenterButton;

    private View arView;
    private View arContainer2;

    private POISelectionFooterView poiSelectionFooter;

    private boolean arReady;

    FragmentCallback callback;

    RelativeLayout rootLayout;

    Timer timer;
    Timer timer2;

    boolean arPending;

    ImageView arrowView;

    HorizontalScrollView floorScrollView;

    ImageView arIndicatorView;

    private int viewMode = 0;
    private int headerMode = 0;
    boolean arEnabled = false;
    private int blockerType = 0;

    private boolean autoFocusEnabled = true;

    private boolean hideFloorList = true;

    private int navigationState = 0;

    long timerDelay = 20000L;

    boolean arPendingShow = false;

    /**
     * Set elsewhere; cleared when setViewMode returns to mode 0.
     */
    private AtomicBoolean gateReached = new AtomicBoolean();

    /**
     * Public so the host can set it; the shown code never assigns it.
     */
    public AtomicBoolean isShowCloseButtonOnTop;

    /**
     * java.util.Timer runs this on its own background thread, not the UI thread.
     */
    public class ViewTimerTask extends TimerTask {

        @Override
        public void run() {
            handleCalibrationCheck();
        }

    }

    public interface FragmentCallback {
        void onShow();

        void onHide();
    }

    /**
     * Returning true marks the tap as consumed.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return true;
    }

    /**
     * Display options 1 and 2 open search on every start. Map mode 3 never survives a restart and
     * is reset to 0.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getArguments() != null) {
            int option = getArguments().getInt("display_option", 0);
            if (option == 1 || option == 2) {
                openSearch();
            }
        }

        if (CoreEngine.getInstance().getMapMode() == 3) {
            CoreEngine.getInstance().setMapMode(0);
        }
    }

    @Override
    public void onStepStepMessageUpdate(int state, String instruction, String distance, String streetName, float turn, float number) {
        Log.d("Map Fragment", "onStepStepMessageUpdate :" + instruction);
        // getResources() and getString() throw IllegalStateException when the fragment is not
        // attached, so updates arriving while detached are dropped. The last state is kept in
        // navigationState only when attached.
        if (this.isAdded()) {
            navigationState = state;
            switch (state) {
            case 1:
                navigatingHeader.setBackgroundColor(getResources().getColor(R.color.themeColor));

                navigatingHeader.setInstruction(instruction);
                navigatingHeader.setDistance(number);
                navigatingHeader.setIconImage(streetName);

                // The remaining time is divided by 60, rounded up and clamped to at least 1. For
                // example, 90 gives 1.5, which becomes 2 and uses the plural string. 30 gives 0.5,
                // which becomes 1, and 0 is clamped to 1. The singular string is used only for
                // exactly 1.
                double remainTime = CoreEngine.getInstance().getNavigationTimeRemaining() / 60.0f;

                remainTime = Math.ceil(remainTime);

                if (remainTime < 1) {
                    remainTime = 1;
                }

                String navMsg = getString(R.string.PMPMAP_N_MINS);
                if (remainTime < 2) {
                    navMsg = getString(R.string.PMPMAP_N_MIN);
                }
                navigatingFooter.setDurationText(String.format(navMsg, String.format("%.0f", remainTime)));
                arNavigatingFooter.setDurationText(String.format(navMsg, String.format("%.0f", remainTime)));

                // Cleared on every progress update, so the next state-2 update logs
                // Navigate_Arrival_Dest once more. State 3 logs Navigate_Bypass_Dest only while
                // this is still true, which means after an arrival.
                arReady = false;

                break;
            case 2:
                // Repeated state-2 updates arrive while the user stays at the destination. The
                // null check keeps them from starting a second close timer.
                if (timer == null) {
                    startCloseTimer();

                }
                navigatingHeader.setBackgroundColor(getResources().getColor(R.color.nav_arrived_view_color));
                navigatingHeader.setInstruction(instruction);
                navigatingHeader.setDistance(0);
                navigatingHeader.setIconImage(streetName);
                navigatingFooter.setDurationText(getString(R.string.PMPMAP_NAV_ARRIVED));
                arNavigatingFooter.setDurationText(getString(R.string.PMPMAP_NAV_ARRIVED));
                if (gateReached.get()) {
                    proximityView.setMessage(getResources().getString(R.string.PMPMAP_SEARCH_AROUND_GATE));
                    updateFlightInfo();
                }

                // logging
                if (selectedPoi != null) {
                    Map<String, String> dimentions = new HashMap<String, String>();
                    dimentions.put("arrival_poi_id", selectedPoi != null ? "" + (int) selectedPoi.getId() : "0");
                    AnalyticsLogger.getInstance().logEvent("Navigate_Arrival", dimentions);

                    // Trigger once
                    if (!arReady) {
                        arReady = true;
                        // logging
                        dimentions.put("view", arEnabled ? "ar" : "2d");
                        AnalyticsLogger.getInstance().logEvent("Navigate_Arrival_Dest", dimentions);
                    }
                }

                break;
            case 3:

                stopWalkTimer();

                navigatingHeader.setBackgroundColor(getResources().getColor(R.color.nav_bypass_view_color));
                navigatingHeader.setInstruction(instruction);
                navigatingHeader.setDistance(0);
                navigatingHeader.setIconImage(streetName);
                navigatingFooter.setDurationText(getString(R.string.PMPMAP_NAV_ARRIVED));
                arNavigatingFooter.setDurationText(getString(R.string.PMPMAP_NAV_ARRIVED));
                if (gateReached.get()) {
                    proximityView.showProximityType(ProximityType.Gate);
                }

                // logging
                if (selectedPoi != null) {
                    Map<String, String> dimentions = new HashMap<String, String>();
                    dimentions.put("destination_poi_id", selectedPoi != null ? "" + (int) selectedPoi.getId() : "0");
                    AnalyticsLogger.getInstance().logEvent("Navigate_Bypass", dimentions);

                    // Trigger once
                    if (arReady) {
                        arReady = false;
                        dimentions.put("view", arEnabled ? "ar" : "2d");
                        // This copy carries the extra "a_view" key, so the Navigate_Bypass_Dest
                        // event has both "view" and "a_view" with the same value.
                        Map<String, String> dimentions2 = new HashMap<String, String>(dimentions);
                        dimentions2.put("a_view", arEnabled ? "ar" : "2d");
                        AnalyticsLogger.getInstance().logEvent("Navigate_Bypass_Dest", dimentions2);
                    }
                }

                break;
            default:
                break;
            }
        }
    }

    /**
     * Clearing gateSelected makes the next picked POI the destination.
     */
    public void selectDestination() {
        gateSelected = false;
    }

    /**
     * When gateSelected is set, the POI becomes the start point; otherwise it becomes the
     * destination. A null POI draws no path, but overview is still turned on and the tab bar still
     * hidden.
     */
    public void selectLocationForPath(Pois poi) {

        if (poi != null) {
            if (gateSelected) {
                fromPoi = poi;
                routeOverviewHeader.setFromLocationAlpha(1.0f);
                routeOverviewHeader.setFromLocation(ContentUtils.getLocalizedText(fromPoi.getName()));
            } else {
                toPoi = poi;
                routeOverviewHeader.setToLocation(ContentUtils.getLocalizedText(toPoi.getName()));
            }
            drawWalkingPath();
        }

        PMPMapController.getInstance().setOverviewing(true);

        notifyTabBarVisibility(false);
    }

    /**
     * Clears the selection, then enters mode 8. Clearing first means setSelectedPOI(null) runs its
     * own transition before mode 8 is applied. An empty indicator map removes all floor badges.
     */
    public void selectPOIOnMap() {

        setSelectedPOI(null);

        notifyTabBarVisibility(true);

        changeMapIndicator(new HashMap(), true);

        toolbar.setTitle(getResources().getString(R.string.PMPMAP_CHOOSE_ON_MAP));

        setViewMode(8);

        PMPMapController.getInstance().setOverviewing(false);

        PMPMapController.getInstance().setFocusPOIIds(null);
    }

    /**
     * Acts only when there is neither a start POI nor an indoor location. gateSelected is set even
     * when no picker opens because data is not loaded yet.
     */
    public void selectStartLocation() {
        if (fromPoi == null && CoreEngine.getInstance().getIndoorLocation() == null) {

            gateSelected = true;
            CoreEngine.getInstance().clearSearchResult();

            if (PMPDataManager.getInstance(getActivity()).getResponseData() != null) {
                DestinationPickerFragment fragment = new DestinationPickerFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("ARGS_DESTINATION", toPoi);
                fragment.setArguments(bundle);

                // The picker is added to the back stack, so Back returns to the map.
                getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit();
            }
        }
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * May be called off the UI thread, so the change is posted to it. Nothing happens when the
     * fragment has no activity.
     */
    public void setCameraVisibility(final boolean enable) {
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rootLayout != null) {
                        rootLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }

    public void setCocosFragmentCallback(CocosFragmentCallback callback) {
        this.cocosCallback = callback;
    }

    /**
     * Counts focused POIs per floor, keyed by map id, with the count stored as a String. For
     * example, three POIs on maps 5, 5 and 7 give {5:"2", 7:"1"}. A null list gives an empty map
     * and clears the focus.
     */
    public void setForcuPOIIds(List<Integer> focusPOIIds) {

        HashMap map = new HashMap();

        if (focusPOIIds != null) {
            int count;
            // The response data must already be loaded, and every id in the list must exist in
            // this map, because the result of get() is dereferenced directly.
            Map<Integer, Pois> poiMap = PMPDataManager.getInstance(getActivity()).getResponseData().getPoisMap();
            for (Integer poiId : focusPOIIds) {
                Pois p = poiMap.get(poiId);
                if (map.containsKey((int) p.getMapId())) {
                    // The count is stored as a String, so it is parsed back before incrementing.
                    count = Integer.parseInt((String) map.get((int) p.getMapId()));
                } else {
                    count = 0;
                }

                count++;

                map.put((int) p.getMapId(), "" + count);
            }
        }

        PMPMapController.getInstance().setFocusPOIIds(focusPOIIds);

        changeMapIndicator(map, false);
    }

    public void setHeaderMode(int headerMode) {
        this.headerMode = headerMode;
        switch (headerMode) {
        case 0:
            break;
        }
    }

    /**
     * With no adapter or a null map, nothing changes and no analytics event is sent.
     */
    public void setSelectedMap(Maps selectedMap, boolean scrollToView) {
        if (mapListAdapter != null) {
            if (selectedMap != null) {
                mapListAdapter.setSelectedMap(selectedMap);
                mapListAdapter.notifyDataSetChanged();
                if (scrollToView) {
                    // Scrolling to the row is optional, so callers that change the floor for
                    // another reason can keep the list where it is.
                    floorList.setSelection(mapListAdapter.getPosition(selectedMap));
                }
                // logging
                Map<String, String> dimentions = new HashMap<String, String>();
                dimentions.put("selected_floor_id", "" + (int) selectedMap.getId());
                AnalyticsLogger.getInstance().logEvent("Main_Select_Floor", dimentions);
            }
        }
    }

    /**
     * Stores the selection and moves to the view mode that fits it. With a POI, modes 2 and 5 are
     * left unchanged, 3, 4, 6 and 7 go to 7, 8 is re-applied, and all others go to 1. With null, 3
     * goes to 4, 7 goes to 3 or 6, 8 is re-applied, and 0, 1 and unlisted modes go to 0.
     */
    public void setSelectedPOI(Pois selectedPoi) {
        this.selectedPoi = selectedPoi;
        if (selectedPoi != null) {
            // A manual selection turns auto focus off.
            autoFocusEnabled = false;

            poiSelectionFooter.setPOIName(ContentUtils.getLocalizedText(selectedPoi.getName()));
            poiSelectionFooter.setAddress(ContentUtils.getAddress(getActivity(), selectedPoi));

            startPointFooter.setPOIName(getResources().getString(R.string.PMPMAP_CHOOSE_START_PT_SUBTITLE));
            startPointFooter.setAddress(getResources().getString(R.string.PMPMAP_SELECT_CONFIRMATION));
            // switch the floor list to the floor of the selected POI
            if (mapListAdapter != null) {
                Maps selectedMap = mapListAdapter.getSelectedMap();
                // Assumes the adapter already has a selected map, because its id is read without a
                // null check.
                if (selectedPoi.getMapId() != selectedMap.getId()) {
                    for (Maps map : PMPDataManager.getInstance(getActivity()).getResponseData().getMaps()) {
                        if (map.getId() == selectedPoi.getMapId()) {
                            setSelectedMap(map, true);
                            break;
                        }
                    }
                }
            }

            switch (viewMode) {
            case 2:
            case 5:
                break;
            case 3:
            case 4:
            case 6:
            case 7:
                setViewMode(7);
                break;
            case 8:
                // Mode 8 is applied again so its footers reflect the new selection.
                setViewMode(8);
                break;
            default:
                routeOverviewHeader.setToLocation(ContentUtils.getLocalizedText(selectedPoi.getName()));
                setViewMode(1);
                break;
            }
        } else {

            PMPMapController.getInstance().deselectAllPOI();

            switch (viewMode) {
            case 2:
            case 4:
            case 5:
            case 6:
                break;
            case 3:
                setViewMode(4);
                break;
            case 7:
                // Going back depends on whether a start location was already chosen: mode 3 if so,
                // mode 6 if not.
                if (hasStartLocation) {
                    setViewMode(3);
                } else {
                    setViewMode(6);
                }
                break;
            case 8:
                setViewMode(8);
                break;
            default:
                // isShowCloseButtonOnTop is never assigned in this class, so it must be set before
                // a deselection reaches this branch or setViewMode reaches mode 0 or 1. Otherwise
                // get() is called on null.
                if (isShowCloseButtonOnTop.get()) {
                    // Before going back to mode 0, the banner POI becomes the destination again
                    // and the search-around view is reopened.
                    toPoi = bannerPois;
                    openSearchAround(false);
                }
                setViewMode(0);
                break;
            }
        }
    }

    public void setShowArea(boolean show) {
        areaShown = show;

        if (show) {
            areaView.setVisibility(View.VISIBLE);
        } else {
            areaView.setVisibility(View.GONE);
        }
    }

    /**
     * routeActive follows the header's visibility.
     */
    public void setShowSelectionHeader(boolean visible) {
        routeActive = visible;
        if (visible) {

            TextView messageTextView = (TextView) selectionHeaderView.findViewById(R.id.area_msg);
            messageTextView.setText(getResources().getString(R.string.PMPMAP_SELECTION_MESSAGE));

            selectionHeaderView.setVisibility(View.VISIBLE);
        } else {
            selectionHeaderView.setVisibility(View.GONE);
        }
    }

    /**
     * Every call first resets the layout to a baseline (headers and footers GONE, toolbar shown,
     * selection header off, blocker and progress cleared) and only then lets the switch below show
     * what the mode needs. Any new view must be hidden here, or it will stay visible from the
     * previous mode.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        blockerType = 0;
        calibrationProgress = 0;
        setProgress(0, false);
        interactionBlocker.setVisibility(View.INVISIBLE);
        footerDividerView.setVisibility(View.INVISIBLE);

        // For every mode except 0, the floor list ends up VISIBLE at this point whenever an
        // adapter is set, whatever hideFloorList says. Modes 2, 3 and 5 override this further
        // down.
        if (viewMode != 0) {
            if (floorList.getVisibility() == View.VISIBLE) {
                if (hideFloorList) {
                    floorList.setVisibility(View.INVISIBLE);
                } else {
                    floorList.setVisibility(View.VISIBLE);
                }
            }

            if (mapListAdapter != null) {
                floorList.setVisibility(View.VISIBLE);
            }
        }

        // View id anchor for display button
        int menu = R.menu.pmp_map_toolbar_default;
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        // The ABOVE rule from the previous mode is removed first. It is re-added below with the
        // new anchor, so rules never pile up.
        relativeLayoutParams.removeRule(RelativeLayout.ABOVE);

        // Modes that do not pick an anchor (4 and 8) keep arContainer2 as the view the location
        // button sits above.
        int id = arContainer2.getId();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) floorList.getLayoutParams();
        // Converts dp to px. For example, 25 dp at 480 dpi is 25*480/160 = 75 px. Integer division
        // truncates, so 420 dpi gives 65 px, not 65.6. Modes 3 and 4 raise the bottom margin to 60
        // dp.
        lp.setMargins((25 * displayMetrics.densityDpi) / 160, 0, 0, (25 * displayMetrics.densityDpi) / 160);

        routeOverviewHeader.setVisibility(View.GONE);
        navigatingHeader.setVisibility(View.GONE);
        poiSelectionFooter.setVisibility(View.GONE);
        poiGroupFooter.setVisibility(View.GONE);
        navigatingFooter.setVisibility(View.GONE);
        arNavigatingFooter.setVisibility(View.GONE);

        depthLayout.setVisibility(View.INVISIBLE);

        routeOverviewFooter.setVisibility(View.GONE);
        startPointFooter.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);

        floorItem.setVisibility(View.GONE);
        recenterButton.setVisibility(View.GONE);

        if (PMPLocationManager.getInstance().getCurrentLocation() != null) {
            proximityView.refresh();
        }

        // Always hidden here. Mode 8 turns it back on inside the switch, so this call must stay
        // before the switch.
        setShowSelectionHeader(false);

        switch (viewMode) {
        case 0:
            if (isShowCloseButtonOnTop.get()) {
                menu = R.menu.pmp_map_toolbar_close;
            }
            id = anchorView.getId();
            chooseStartButton.setVisibility(View.GONE);
            arView.setVisibility(View.GONE);
            locationButton.setVisibility(View.VISIBLE);

            // The gate-reached state is cleared only on a return to mode 0, and the proximity view
            // is hidden only if it was showing.
            if (gateReached.get()) {
                if (proximityView.isShowing()) {
                    proximityView.setVisibility(View.GONE);
                }
                gateReached.set(false);
            }

            proximityView.resetProximityType(ProximityType.Gate);

            // Leaving to mode 0 collapses the calibration view, resets the AR flags and icons, and
            // resets the engine calibration. A later AR session then starts from zero progress.
            calibratingProgressView.getLayoutParams().height = 0;
            calibratingProgressView.requestLayout();
            calibrationProgress = 0;
            calibratingStatusLabel.setText("Calibration in progress...");
            arIconOn.setVisibility(View.INVISIBLE);
            arIconOff.setVisibility(View.VISIBLE);
            arPendingShow = false;
            arPending = false;

            depthLayout.setVisibility(View.INVISIBLE);
            CoreEngine.getInstance().resetCalibration();

            break;
        case 1:
            if (isShowCloseButtonOnTop.get()) {
                menu = R.menu.pmp_map_toolbar_close;
            }
            id = arView.getId();
            chooseStartButton.setVisibility(View.GONE);
            poiSelectionFooter.setVisibility(View.VISIBLE);
            arView.setVisibility(View.VISIBLE);
            locationButton.setVisibility(View.VISIBLE);
            break;
        case 2:
            locationButton.setVisibility(View.VISIBLE);
            floorList.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            chooseStartButton.setVisibility(View.GONE);

            arView.setVisibility(View.VISIBLE);

            routeOverviewHeader.setVisibility(View.VISIBLE);
            id = arView.getId();
            routeOverviewFooter.setVisibility(View.VISIBLE);

            floorItem.setVisibility(View.VISIBLE);

            proximityView.setVisibility(View.GONE);
            break;
        case 3:
            id = anchorView.getId();
            menu = R.menu.pmp_map_toolbar_close;

            chooseStartButton.setVisibility(View.GONE);
            locationButton.setVisibility(View.GONE);
            arView.setVisibility(View.GONE);
            floorList.setVisibility(View.GONE);

            poiGroupFooter.setVisibility(View.VISIBLE);
            poiGroupFooter.setExpaned(true);

            lp.setMargins((25 * displayMetrics.densityDpi) / 160, 0, 0, (60 * displayMetrics.densityDpi) / 160);

            break;
        case 4:
            menu = R.menu.pmp_map_toolbar_close;
            if (hasRouteSelection) {
                locationButton.setVisibility(View.GONE);
            } else {
                locationButton.setVisibility(View.GONE);
            }
            chooseStartButton.setVisibility(View.GONE);
            arView.setVisibility(View.GONE);

            poiGroupFooter.setVisibility(View.VISIBLE);
            poiGroupFooter.setExpaned(false);

            lp.setMargins((20 * displayMetrics.densityDpi) / 160, 0, 0, (60 * displayMetrics.densityDpi) / 160);

            break;
        case 5:
            if (arEnabled) {
                recenterButton.setVisibility(View.GONE);
                floorList.setVisibility(View.INVISIBLE);

                navigatingHeader.setVisibility(View.GONE);
                arNavigatingFooter.setVisibility(View.VISIBLE);
            } else {
                recenterButton.setVisibility(View.VISIBLE);
                if (!hideFloorList) {
                    floorList.setVisibility(View.VISIBLE);
                }

                navigatingHeader.setVisibility(View.VISIBLE);
                navigatingFooter.setVisibility(View.VISIBLE);
            }
            toolbar.setVisibility(View.GONE);

            id = anchorView.getId();
            locationButton.setVisibility(View.VISIBLE);

            arView.setVisibility(View.GONE);

            navigatingHeader.setBackgroundColor(getResources().getColor(R.color.themeColor));

            chooseStartButton.setVisibility(View.GONE);

            break;
        case 6:
            id = anchorView.getId();
            locationButton.setVisibility(View.VISIBLE);

            arView.setVisibility(View.GONE);
            menu = R.menu.pmp_map_toolbar_close;
            chooseStartButton.setVisibility(View.GONE);

            break;
        case 7:
            menu = R.menu.pmp_map_toolbar_close;
            id = arView.getId();
            poiSelectionFooter.setVisibility(View.VISIBLE);
            chooseStartButton.setVisibility(View.GONE);

            if (hasRouteSelection) {
                locationButton.setVisibility(View.GONE);

                arView.setVisibility(View.GONE);

                poiSelectionFooter.setVisibility(View.GONE);
                chooseStartButton.setVisibility(View.VISIBLE);
                startPointFooter.setVisibility(View.VISIBLE);
            } else {
                locationButton.setVisibility(View.VISIBLE);
                arView.setVisibility(View.VISIBLE);

                poiSelectionFooter.setVisibility(View.VISIBLE);
                chooseStartButton.setVisibility(View.GONE);
                startPointFooter.setVisibility(View.GONE);
            }
            break;
        case 8:
            // Mode 8 shows the start-point footer and button only once a POI is selected.
            setShowSelectionHeader(true);
            menu = R.menu.pmp_map_toolbar_close;
            locationButton.setVisibility(View.GONE);

            arView.setVisibility(View.GONE);
            if (selectedPoi != null) {
                startPointFooter.setVisibility(View.VISIBLE);
                chooseStartButton.setVisibility(View.VISIBLE);

            } else {
                chooseStartButton.setVisibility(View.GONE);
            }
            break;
        default:
            id = anchorView.getId();
            chooseStartButton.setVisibility(View.GONE);
            locationButton.setVisibility(View.VISIBLE);

            arView.setVisibility(View.GONE);
            break;

        }

        // A zero id is not used as an anchor, and the button keeps no ABOVE rule.
        if (id != 0) {
            relativeLayoutParams.addRule(RelativeLayout.ABOVE, id);
        }

        // The menu must be cleared before inflating. Otherwise items from earlier modes would pile
        // up.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menu);

        // The close menu gets a blank navigation icon and keeps the current title. Every other
        // mode gets the default title, the back icon and a fresh filter submenu.
        if (menu == R.menu.pmp_map_toolbar_close) {
            toolbar.setNavigationIcon(R.drawable.icon_blank);
        } else {
            toolbar.setTitle(R.string.PMPMAP_TITLE);
            toolbar.setNavigationIcon(R.drawable.icon_back);

            int idx = 1;
            if (PMPDataManager.getInstance(getActivity()).getResponseData() != null) {
                // find filter sub menu from toolbar menu.
                MenuItem item = toolbar.getMenu().findItem(R.id.menu_map_filter);
                for (PoiCategories categories : PMPDataManager.getInstance(getActivity()).getResponseData().getPoiCategories()) {
                    // create sub item for each filter item.
                    if (!categories.isStartPoint()) {
                        String text = ContentUtils.getLocalizedText(categories.getName());

                        // The item id is the category id cast to int, so a click can be mapped
                        // back to its category. The order starts at 1 and counts only
                        // non-start-point categories.
                        item.getSubMenu().add(0, (int) categories.getId(), idx, text);
                        idx++;
                    }
                }
            }

        }

        // Changed rules and margins take effect only after the params are set again and a layout
        // pass is requested.
        locationButton.setLayoutParams(relativeLayoutParams);
        locationButton.requestLayout();
        floorList.setLayoutParams(lp);
        floorList.requestLayout();

        // Runs after the menu is rebuilt, because the submenu items above are new on every call.
        refreshFilterMenu();

        Log.d("Map Fragment", "View Mode:" + viewMode);
    }

}
