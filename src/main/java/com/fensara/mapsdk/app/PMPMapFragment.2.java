package com.fensara.mapsdk.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.pmpmap.Coord;
import com.zenmeria.pmpmap.MapSceneHolder;
import com.zenmeria.pmpmap.PMPAugmentedRealityCallback;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapConfig;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.PMPMapControllerCallback;
import com.zenmeria.pmpmap.PMPMapSettings;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.CoreEngineListener;
import com.zenmeria.pmpmap.tts.TTSManager;
import com.zenmeria.pmpmap.ui.ErrorHeaderView;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.adapter.CurrentMapHolder;
import com.fensara.mapsdk.app.view.ARNavigatingFooterView;
import com.fensara.mapsdk.app.view.DepthLayout;
import com.fensara.mapsdk.app.view.NavigatingFooterView;
import com.fensara.mapsdk.app.view.NavigatingHeaderView;
import com.fensara.mapsdk.app.view.NotificationView;
import com.fensara.mapsdk.app.view.POIGroupFooterView;
import com.fensara.mapsdk.app.view.TTSControlPanelView;
import com.fensara.mapsdk.cms.model.Areas;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.location.PMPLocation;
import com.fensara.mapsdk.utils.ContentUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

/**
 * Map screen fragment that hosts the map scene in a child fragment and receives callbacks from
 * text-to-speech, the toolbar, gestures, AR, the map controller, the core engine and map settings.
 */
public class PMPMapFragment extends Fragment implements TextToSpeech.OnInitListener, Toolbar.OnMenuItemClickListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, PMPAugmentedRealityCallback, PMPMapControllerCallback, CoreEngineListener, PMPMapSettings.PMPMapListener {

    /**
     * Static, so the GL frame size is set once per process and not again by later instances of
     * this fragment.
     */
    private static boolean glFrameSized = false;
    private POIGroupFooterView poiGroupFooter;
    private NavigatingFooterView navigatingFooter;
    private ARNavigatingFooterView arNavigatingFooter;
    private DepthLayout depthLayout;
    private View areaView;
    private NotificationView notificationView;
    private CurrentMapHolder mapListAdapter;
    private Pois selectedPoi;
    private boolean hasRouteSelection;
    private Pois fromPoi;
    private Pois toPoi;
    private MapSceneHolder cocosFragment;
    private MapSceneHolder.CocosCallback cocosCallback;
    private Toolbar toolbar;
    private NavigatingHeaderView navigatingHeader;
    private ErrorHeaderView errorHeader;
    private View arOverlayView;
    private View ttsButton;
    private TTSControlPanelView ttsPanel;
    private ListView floorList;
    private TTSManager ttsManager;
    private boolean fromExternal;
    private GestureDetectorCompat gestureDetector;
    private PMPLocation lastKnownLocation;
    private int viewMode = 0;
    private boolean autoFocusEnabled = true;
    PMPMapFragmentCallback callback;
    ErrorState errorState = ErrorState.None;
    long autoHideDelay = 20000L;
    private boolean arActive = false;
    boolean arEnabled = false;
    private AtomicBoolean gateReached = new AtomicBoolean(); // whether the navigation destination is a gate

    Timer timer;
    Timer timer2;
    ImageView arrowView, leftTrackFillView;
    ImageView compassImageView, arIconOff;
    Button actionButton;
    RelativeLayout rootLayout;
    HorizontalScrollView floorScrollView;

    /**
     * java.util.Timer runs this on its own background thread, so onPrimaryTimer is not called on
     * the UI thread.
     */
    public class PrimaryTimerTask extends TimerTask {
        @Override
        public void run() {
            PMPMapFragment.this.onPrimaryTimer();
        }
    }

    /**
     * Like PrimaryTimerTask, this runs on the Timer's background thread, not the UI thread.
     */
    public class SecondaryTimerTask extends TimerTask {
        @Override
        public void run() {
            PMPMapFragment.this.onSecondaryTimer();
        }
    }

    /**
     * Must run after the views are bound, because poiGroupFooter is dereferenced at the end.
     */
    private void initMapFragment() {

        if (!glFrameSized) {
            // Set the initial GL frame size from the display size in dp
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float density = metrics.density;
            // The frame is sized in dp, not pixels. For example, 1080x1920 px at density 3.0 gives
            // 360x640.
            final int frameWidth = (int) (metrics.widthPixels / density);
            final int frameHeight = (int) (metrics.heightPixels / density);
            nativeSetGLFrameSize(2.0f, frameWidth, frameHeight);
            glFrameSized = true;
        }

        FragmentManager fm = getChildFragmentManager();
        cocosFragment = new MapSceneHolder();

        // Create a runnable to reset map fragment state
        Runnable resetTask = new Runnable() {
            @Override
            public void run() {

                // Reset focus POI
                PMPMapController.getInstance().setFocusPOIIds(null);
                PMPMapController.getInstance().setFocusPOICategoryId(0);
                PMPMapController.getInstance().deselectAllPOI();

                // Reload content
                if (PMPDataManager.getInstance(getActivity()).getResponseData() != null) {
                    // Checked before setupContent runs, because setupContent creates the adapter
                    // when it is null. The POI group is re-shown only if an adapter already
                    // existed.
                    boolean updateSelection = (mapListAdapter != null);
                    setupContent();
                    if (updateSelection) showPOIGroupIfNeeded();
                    checkBluetoothState();
                }

                // Leave AR view
                if (nativeShowingARScene()) {
                    exitARMode();
                }
                // Cleared even when no AR scene was showing.
                arEnabled = false;

                navigatingHeader.setVisibility(View.GONE);
                navigatingFooter.setVisibility(View.GONE);
                depthLayout.setVisibility(View.INVISIBLE);
            }
        };

        // Create a new cocos callback
        cocosCallback = new MapSceneHolder.CocosCallback() {
            @Override
            public void onSceneReady(MapSceneHolder mapSceneHolder) {
            }

            @Override
            public void onSceneReset() {
                // Run the reset task on UI thread
                if (getActivity() != null) {
                    // The scene reset can arrive off the UI thread, so the view work is posted to
                    // it. If the fragment is detached, nothing runs and the callback stays set.
                    getActivity().runOnUiThread(resetTask);
                    // After one reset, the callback is removed, so later scene resets do not post
                    // the task again until a callback is set anew.
                    cocosFragment.setCallback(null);
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        };

        cocosFragment.setCallback(cocosCallback);
        fm.beginTransaction().add(R.id.pmp_map_holder, cocosFragment).commit();
        poiGroupFooter.setCocosFragmentReference(cocosFragment);
    }

    private void showAreaMessage(final boolean error) {
        // getString and getView need an attached fragment.
        if (!isAdded()) return;
        TextView text = (TextView) areaView.findViewById(R.id.area_msg);
        if (error) {
            text.setText(getString(R.string.PMPMAP_NOT_IN_COVERAGE));
            setShowArea(true);
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setShowArea(false);
                }
            }, 3000);
        } else {
            Areas foundArea = CoreEngine.getInstance().getArea();
            // In this branch, a message is shown only when the engine reports an area. Without
            // one, nothing is shown.
            if (foundArea != null || error) {
                if (foundArea != null) {
                    String currentArea = ContentUtils.getLocalizedName(foundArea.getName());
                    // A null or empty localized name falls back to the generic airport label.
                    if (currentArea == null || currentArea.length() == 0) {
                        currentArea = getString(R.string.PMPMAP_AIRPORT);
                    }
                    String msg = String.format(getString(R.string.PMPMAP_CURRENT_AREA_MSG), currentArea);
                    SpannableString string = new SpannableString(msg);
                    // Bolds the last currentArea.length() characters. This lands on the area name
                    // only when the localized format ends with the placeholder. For example, "You
                    // are at Gate 5" (17 chars) with "Gate 5" (6 chars) bolds 11..17.
                    string.setSpan(new StyleSpan(Typeface.BOLD), msg.length() - currentArea.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setText(string);
                } else if (error) {
                    text.setText(getString(R.string.PMPMAP_NOT_IN_COVERAGE));
                }
                setShowArea(true);
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setShowArea(false);
                    }
                }, 3000);
            }
        }
    }

    private void setupToolbar() {

        // Setup the toolbar
        toolbar.setTitle(R.string.PMPMAP_TITLE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setOnMenuItemClickListener(this);

        // Set a double tap listener
        gestureDetector = new GestureDetectorCompat(getActivity(), this);
        gestureDetector.setOnDoubleTapListener(this);
        // Touches go to the gesture detector for double taps, then to the toolbar itself.
        // Returning false leaves the event unconsumed.
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Map Fragment", "onTouch");
                gestureDetector.onTouchEvent(event);
                toolbar.onTouchEvent(event);
                return false;
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reset focus POI
                PMPMapController.getInstance().setFocusPOIIds(null);
                PMPMapController.getInstance().setFocusPOICategoryId(0);
                PMPMapController.getInstance().deselectAllPOI();

                if (PMPMapSDK.getOnBackButtonClickedCallback() != null) {
                    PMPMapSDK.getOnBackButtonClickedCallback().onMenuClicked(PMPMapFragment.this);
                }
            }
        });
    }

    /**
     * Does nothing when no tab bar callback is registered.
     */
    private void notifyTabBarVisibility(boolean show) {
        if (PMPMapSDK.getTabBarVisibilityUpdateCallback() != null) {
            PMPMapSDK.getTabBarVisibilityUpdateCallback().updateTabBarVisibilityUpdate(show);
        }
    }

    private void updateErrorHeader() {
        // Shown first, then hidden again by the default case. None, and any state without a case,
        // hides the header.
        errorHeader.setVisibility(View.VISIBLE);
        switch (errorState) {
            case LocationServiceDisabled:
                errorHeader.messageText.setText(getLocalizedString("PMPMAP_ERROR_HEADER_NO_LOCATION_SERVICE"));
                break;
            case NetworkConnection:
                errorHeader.messageText.setText(getLocalizedString("PMPMAP_ERROR_HEADER_NETWORK_CONNECTION"));
                break;
            case NoGPSSignal:
                errorHeader.messageText.setText(getLocalizedString("PMPMAP_ERROR_HEADER_NO_GPS"));
                break;
            case BluetoothDisabled:
                errorHeader.messageText.setText(getLocalizedString("PMPMAP_ERROR_HEADER_BLT_MSG"));
                break;
            default:
                errorHeader.setVisibility(View.GONE);
                break;
        }
    }

    private void setupContent() {
        Log.d("Map Fragment", "setupContent");
        String langCode;
        // Lang id mapping is 2 to zh-Hant, 3 to zh-Hans, 4 to ja, 5 to ko, and anything else
        // (including 1) to en. It matches getLocalizedStringWithSpecifiedLanguage.
        switch (PMPMapSDK.getLangID()) {
            case 2:
                langCode = "zh-Hant";
                break;
            case 3:
                langCode = "zh-Hans";
                break;
            case 4:
                langCode = "ja";
                break;
            case 5:
                langCode = "ko";
                break;
            default:
                langCode = "en";
                break;
        }
        nativeSetLangId(PMPMapSDK.getLangID(), langCode);
        // Once the adapter exists, later calls only reattach it. The view setup and the delayed
        // selection below run only on the call that creates it.
        if (mapListAdapter != null) {
            floorList.setAdapter(mapListAdapter);
        } else {
            ResponseData data = PMPDataManager.getInstance(getActivity()).getResponseData();
            if (data != null) {
                if (data.getMaps() != null) {
                    mapListAdapter = new CurrentMapHolder(data.getMaps());
                    // Selection order is the engine's current floor first, then the first map
                    // flagged as default. If neither matches, nothing is selected.
                    if (mapListAdapter.getSelectedMap() == null) {
                        // Select the current floor, otherwise the default map
                        boolean found = false;
                        for (Maps map : data.getMaps()) {
                            if (map.getId() == PMPMapController.getInstance().getCurrentFloorId()) {
                                mapListAdapter.setSelectedMap(map);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            for (Maps map : data.getMaps()) {
                                if (map.getDefaultProperty()) {
                                    mapListAdapter.setSelectedMap(map);
                                    break;
                                }
                            }
                        }
                    }
                    mapListAdapter.setOnMapSelectedListener(new CurrentMapHolder.OnMapSelectedListener() {
                        @Override
                        public void onMapSelected(Maps maps) {
                            setSelectedMap(maps, true);
                            // View mode 5 is the mode startNavigation sets. While navigating,
                            // picking a floor re-enables recentering instead of resetting the map
                            // mode.
                            if (getViewMode() == 5) {
                                CoreEngine.getInstance().setRecenterModeEnable(true);
                            } else {
                                CoreEngine.getInstance().setMapMode(0);
                            }
                        }
                    });
                    floorList.setAdapter(mapListAdapter);
                }
                initContentViews();
                updateErrorHeader();
                setViewMode(viewMode);
                // Opening with POI ids, a brand or a category marks the fragment as opened from
                // outside and turns off auto focus.
                if (getArguments() != null && (getArguments().getStringArray("POI_IDS") != null
                        || getArguments().getString("BRAND_ID") != null
                        || getArguments().getString("POI_CATEGORY_ID") != null)) {
                    fromExternal = true;
                    autoFocusEnabled = false;
                }
                // The Handler is bound to the calling thread's looper. isAdded is rechecked
                // because the fragment may be detached during the 700 ms. A selected POI takes
                // priority over the POI group.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            if (callback != null) {
                                callback.onHide();
                            }
                            if (selectedPoi != null) {
                                setSelectedPOI(selectedPoi);
                            } else {
                                showPOIGroupIfNeeded();
                            }
                            setSelectedMap(mapListAdapter.getSelectedMap(), true);
                        }
                    }
                }, 700);
            }
        }
    }

    private void openSearch() {
        // Search opens only after data has loaded. It shares this fragment's arguments and is on
        // the back stack, so back returns to the map.
        if (PMPDataManager.getInstance(getActivity()).getResponseData() != null) {
            SearchFragment fragment = new SearchFragment();
            fragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit();
            AnalyticsLogger.getInstance().logEvent("Search_Open");
        }
    }

    /**
     * False without an indoor location or a selected POI. Otherwise the path search result
     * decides.
     */
    private boolean canNavigateToSelectedPoi() {
        if (CoreEngine.getInstance().getIndoorLocation() != null && selectedPoi != null) {
            return CoreEngine.getInstance().searchPathByPOI((int) selectedPoi.getId());
        }
        return false;
    }

    /**
     * Returns "" when no application is set. The key must name an existing string resource:
     * getIdentifier returns 0 for unknown names, and getString(0) throws
     * Resources.NotFoundException.
     */
    public static String getLocalizedString(String key) {
        String strValue = "";
        if (PMPMapSDK.getApplication() != null) {
            int stringID = PMPMapSDK.getApplication().getResources().getIdentifier(key, "string", PMPMapSDK.getApplication().getPackageName());
            strValue = PMPMapSDK.getApplication().getString(stringID);
        }
        return strValue;
    }

    /**
     * The id is resolved from the application's resources, then read through a context with the
     * overridden locale. Ids 1 and unknown values give English.
     */
    public static String getLocalizedStringWithSpecifiedLanguage(String key, int langID) {
        String strValue = "";
        if (PMPMapSDK.getApplication() != null) {
            Context localizedContext = PMPMapSDK.getApplication();
            Configuration configuration = localizedContext.getResources().getConfiguration();
            // A copy is changed, so the application's own configuration keeps its locale.
            Configuration tempConfiguration = new Configuration(configuration);
            switch (langID) {
                case 1: {
                    tempConfiguration.setLocale(Locale.ENGLISH);
                    break;
                }
                case 2: {
                    tempConfiguration.setLocale(Locale.TRADITIONAL_CHINESE);
                    break;
                }
                case 3: {
                    tempConfiguration.setLocale(Locale.SIMPLIFIED_CHINESE);
                    break;
                }
                case 4: {
                    tempConfiguration.setLocale(Locale.JAPANESE);
                    break;
                }
                case 5: {
                    tempConfiguration.setLocale(Locale.KOREAN);
                    break;
                }
                default:
                    tempConfiguration.setLocale(Locale.ENGLISH);
                    break;
            }
            localizedContext = localizedContext.createConfigurationContext(tempConfiguration);
            int stringID = PMPMapSDK.getApplication().getResources().getIdentifier(key, "string", PMPMapSDK.getApplication().getPackageName());
            strValue = localizedContext.getResources().getString(stringID);
        }
        return strValue;
    }

    /**
     * Codes match those built in setupContent, and unknown codes give English. A null langCode
     * throws NullPointerException in the string switch.
     */
    public static String getLocalizedStringWithSpecifiedLanguage(String key, String langCode) {
        String strValue = "";
        if (PMPMapSDK.getApplication() != null) {
            Context localizedContext = PMPMapSDK.getApplication();
            Configuration configuration = localizedContext.getResources().getConfiguration();
            Configuration tempConfiguration = new Configuration(configuration);
            switch (langCode) {
                case "en": {
                    tempConfiguration.setLocale(Locale.ENGLISH);
                    break;
                }
                case "zh-Hant": {
                    tempConfiguration.setLocale(Locale.TRADITIONAL_CHINESE);
                    break;
                }
                case "zh-Hans": {
                    tempConfiguration.setLocale(Locale.SIMPLIFIED_CHINESE);
                    break;
                }
                case "ja": {
                    tempConfiguration.setLocale(Locale.JAPANESE);
                    break;
                }
                case "ko": {
                    tempConfiguration.setLocale(Locale.KOREAN);
                    break;
                }
                default:
                    tempConfiguration.setLocale(Locale.ENGLISH);
            }
            localizedContext = localizedContext.createConfigurationContext(tempConfiguration);
            int stringID = PMPMapSDK.getApplication().getResources().getIdentifier(key, "string", PMPMapSDK.getApplication().getPackageName());
            strValue = localizedContext.getResources().getString(stringID);
        }
        return strValue;
    }

    public static SharedPreferences mySharedPreferences;

    /**
     * Returns defaultValue when no application is set. The preferences file "data" is opened once
     * in mode 0 (private) and cached in the static field.
     */
    public static String getUserDefaultString(String key, String defaultValue) {
        String strValue = defaultValue;
        if (PMPMapSDK.getApplication() != null) {
            if (mySharedPreferences == null) {
                mySharedPreferences = PMPMapSDK.getApplication().getSharedPreferences("data", 0);
            }
            strValue = mySharedPreferences.getString(key, defaultValue);
        }
        return strValue;
    }

    private void startNavigation() {
        // Nothing happens without an indoor location and a selected POI.
        if (CoreEngine.getInstance().getIndoorLocation() != null && selectedPoi != null) {
            arActive = false;
            lastKnownLocation = null;

            // Start calibration
            CoreEngine.getInstance().startCalibration();
            notificationView.setNotificationType(1);
            navigatingFooter.setPOIName(ContentUtils.getLocalizedName(selectedPoi.getName()));
            arNavigatingFooter.setPOIName(ContentUtils.getLocalizedName(selectedPoi.getName()));

            // The map mode, zoom, view mode 5, floor and tab bar change only when a path is found.
            if (CoreEngine.getInstance().searchPathByPOI((int) selectedPoi.getId())) {
                PMPMapController.getInstance().setEnablePathOverview(false);
                onStepStepMessageUpdate(0, null, null, null, 0, 0);
                CoreEngine.getInstance().setMapMode(1);
                Coord coord = PMPMapController.getInstance().getMapCoord();
                // Keeps the current map position but resets the zoom to the data's default.
                coord.scale = (float) PMPDataManager.getInstance(getActivity()).getResponseData().getMapDefaultZoom();
                PMPMapController.getInstance().setMapCoord(coord);
                setViewMode(5);

                // Update to current selected map
                int currentFloorIndex = Integer.parseInt(CoreEngine.getInstance().getIndoorLocation().getFloorId());
                List<Maps> maps = PMPDataManager.getInstance(getActivity()).getResponseData().getMaps();
                for (Maps map : maps) {
                    if (map.getId() == currentFloorIndex) {
                        setSelectedMap(map, true);
                        break;
                    }
                }

                notifyTabBarVisibility(false);
            }
            // Overview is turned off whether or not a path was found.
            PMPMapController.getInstance().setOverviewing(false);

            // Find the destination gate
            Integer poiId = CollectionUtils.find(PMPDataManager.getInstance(getActivity()).getResponseData().getGateIds(), new Predicate<Integer>() {
                public boolean isGate(Integer poiId) {
                    return poiId.intValue() == toPoi.getId();
                }

                @Override
                public boolean evaluate(Integer object) {
                    return isGate(object);
                }
            });
            gateReached.set(poiId != null);

            // Log analytics
            HashMap<String, String> data = new HashMap<>();
            // Ids are logged as integers, and a missing endpoint is logged as "0". For example, an
            // id of 123.0 becomes "123".
            data.put("from_POI", fromPoi != null ? ("" + (int) fromPoi.getId()) : "0");
            data.put("to_POI", toPoi != null ? ("" + (int) toPoi.getId()) : "0");
            data.put("route_distance", "" + CoreEngine.getInstance().getNavigationTotalDistance());
            // Records whether AR navigation is enabled in the config, not whether AR is currently
            // active.
            if (PMPMapConfig.getSharedConfig().getEnableARNavigation(getContext())) {
                data.put("ar_is_on", "1");
            } else {
                data.put("ar_is_on", "0");
            }
            AnalyticsLogger.getInstance().logEvent("Navigate_Start", data);
            // An empty map clears all indicators.
            changeMapIndicator(new HashMap<>(), false);
        }
    }

    private void resetNavigation() {
        if (ttsManager != null) {
            ttsButton.setVisibility(View.VISIBLE);
            // With text-to-speech, the AR overlay is re-anchored directly below the TTS button
            // with no top margin.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arOverlayView.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.btn_tts);
            layoutParams.topMargin = 0;
            arOverlayView.setLayoutParams(layoutParams);
            arOverlayView.requestLayout();
            ttsPanel.reset();
        }
        navigatingHeader.setInstruction("");
        navigatingHeader.setIconImage(android.R.color.transparent);

        setShowSelectionHeader(false);
        hasRouteSelection = false;
        fromPoi = null;
        toPoi = null;
        arEnabled = false;

        // Selection and focus are cleared before switching back to view mode 0.
        setSelectedPOI(null);
        PMPMapController.getInstance().setFocusPOIIds(null);
        changeMapIndicator(new HashMap<>(), false);
        setViewMode(0);
        CoreEngine.getInstance().setMapMode(0);
        PMPMapController.getInstance().setOverviewing(false);
        SharedPreferences.Editor preferences = ContentUtils.getPreferences(getContext()).edit();
        // -1 means there is no POI to resume. commit writes synchronously.
        preferences.putInt("RESUME_POI_ID", -1);
        preferences.commit();
        PMPMapController.getInstance().setEnablePathOverview(false);
        notifyTabBarVisibility(true);
        // Queued to the GL thread rather than run inline, so the search result may still exist
        // when this method returns.
        cocosFragment.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                CoreEngine.getInstance().clearSearchResult();
            }
        });
        stopWalkTimer();
        cancelCalibrationTimer();
    }

    /**
     * onHide is called 700 ms after content setup, if the fragment is still added.
     */
    public interface PMPMapFragmentCallback {
        void onShow();
        void onHide();
    }
}
