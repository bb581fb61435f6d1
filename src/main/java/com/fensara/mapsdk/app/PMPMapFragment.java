package com.fensara.mapsdk.app;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.zenmeria.pmpmap.MapSceneHolder;
import com.zenmeria.pmpmap.PermissionChecker;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.CoreEngineListener;
import com.zenmeria.pmpmap.core.RouteStepIndicator;
import com.zenmeria.pmpmap.tts.TTSManager;
import com.zenmeria.pmpmap.ui.ErrorHeaderView;
import com.zenmeria.pmpmap.ui.ProximityView;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.adapter.FloorListAdapter;
import com.fensara.mapsdk.app.view.ARNavigatingFooterView;
import com.fensara.mapsdk.app.view.CircularProgressbar;
import com.fensara.mapsdk.app.view.DepthLayout;
import com.fensara.mapsdk.app.view.FloorItemView;
import com.fensara.mapsdk.app.view.NavigatingFooterView;
import com.fensara.mapsdk.app.view.NavigatingHeaderView;
import com.fensara.mapsdk.app.view.NotificationView;
import com.fensara.mapsdk.app.view.POIGroupFooterView;
import com.fensara.mapsdk.app.view.POISelectionFooterView;
import com.fensara.mapsdk.app.view.RouteOverviewFooterView;
import com.fensara.mapsdk.app.view.RouteOverviewHeaderView;
import com.fensara.mapsdk.app.view.StartPointSelectionFooterView;
import com.fensara.mapsdk.app.view.TTSControlPanelView;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.location.PMPLocation;
import com.fensara.mapsdk.utils.MapUtils;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import com.zenmeria.pmpmap.CameraHelper;
import com.zenmeria.pmpmap.Coord;
import com.zenmeria.pmpmap.DynamicFloorData;
import com.zenmeria.pmpmap.PMPMapConfig;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.fensara.mapsdk.cms.model.Areas;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.external.PMPMapSDK;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import com.zenmeria.pmpmap.MapSettings;
import com.zenmeria.pmpmap.analytics.aws.mobilehelper.util.ThreadUtils;
import com.fensara.mapsdk.cms.UserCloudClient;
import com.fensara.mapsdk.cms.model.MapImage;
import com.fensara.mapsdk.cms.model.PMPProximityServerManagerNotifier;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Result;
import com.fensara.mapsdk.cms.model.SaveUserFlightResponse;
import com.fensara.mapsdk.location.ErrorCode;
import com.fensara.mapsdk.location.LocationManager;
import java.nio.charset.Charset;
import java.util.Map;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import com.zenmeria.pmpmap.datamodel.Edge;
import com.zenmeria.pmpmap.sensor.MotionManager;
import com.fensara.mapsdk.external.PMPNotification;
import com.fensara.mapsdk.location.LocationSource;
import com.fensara.mapsdk.location.PMPBeacon;
import android.animation.LayoutTransition;
import android.content.pm.PackageManager;
import android.Manifest;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.zenmeria.pmpmap.MapSettings.PMPMapListener;
import com.fensara.mapsdk.app.view.CircularProgressListener;
import com.fensara.mapsdk.cms.model.Promotions;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import com.fensara.mapsdk.cms.PMPPOIByDuration;
import com.fensara.mapsdk.cms.model.Message;
import com.fensara.mapsdk.cms.model.PromotionMessage;
import com.fensara.mapsdk.cms.model.SaveUserLocationResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import com.zenmeria.pmpmap.ui.ProximityType;
import com.fensara.mapsdk.app.adapter.PoiAdapter;
import com.fensara.mapsdk.cms.model.Brands;
import com.fensara.mapsdk.cms.model.Tags;
import java.util.Collections;
import java.util.Comparator;
import android.view.animation.Transformation;

/**
 * Implements every listener interface itself, so the engine, map controller, TTS engine, toolbar
 * and gesture detector all call back into this one object. Most callbacks end by changing view
 * visibility directly or by moving to another mode through setViewMode and the route helpers.
 */
public class PMPMapFragment extends Fragment implements TextToSpeech.OnInitListener, Toolbar.OnMenuItemClickListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, PMPAugmentedRealityCallback, PMPMapControllerCallback, CoreEngineListener, PMPMapListener {



    /**
     * Runs on the Timer's background thread, so it only hands off to triggerARClose, which posts
     * the navigating header's close action to the UI thread. startCloseTimer schedules it 20
     * seconds after an arrival message.
     */
    public class ViewTimerTask extends TimerTask {
        @Override
        public void run() {
            PMPMapFragment.this.triggerARClose();
        }
    }


    /**
     * Scheduled by startCalibrationTimer after autoHideDelay (20000 ms). It runs off the UI
     * thread, which is why handleCalibrationCheck posts its view work through ThreadUtils before
     * touching any view.
     */
    public class CalibrationCheckTask extends TimerTask {
        @Override
        public void run() {
            PMPMapFragment.this.handleCalibrationCheck();
        }
    }


    /**
     * Host hook for visibility: onShow is called at the end of onCreateView, and onHide from the
     * delayed task in setupContent, 700 ms after content has loaded.
     */
    public interface FragmentCallback {
        void onShow();
        void onHide();
    }

    public static final String BRAND_ID = "BRAND_ID";

    public static final String FLOOR_NAME = "FLOOR_NAME";

    /**
     * Values for the "display_option" argument read in onStart; option 1 or 2 opens search every
     * time the fragment starts, and 0 leaves the map as it is.
     */
    public static final int PMPMapFragmentDisplayOptionAroundBoardingGate = 2;

    public static final int PMPMapFragmentDisplayOptionAroundMe = 1;

    public static final int PMPMapFragmentDisplayOptionDefault = 0;

    /**
     * Header mode values stored by setHeaderMode and returned by getHeaderMode; no shown branch
     * changes the view for either value.
     */
    public static final int PMPMapHeaderNormal = 0;

    public static final int PMPMapHeaderTitleAndClose = 1;

    public static final String PMPMapViewBlockerBypassed = "3";

    public static final String PMPMapViewBlockerFaceDown = "2";

    public static final String PMPMapViewBlockerFollowPath = "1";

    public static final String PMPMapViewBlockerNone = "0";

    public static final String PMPMapViewBlockerOthers = "5";

    public static final String PMPMapViewBlockerTransport = "4";

    /**
     * Values of viewMode. setViewMode switches on them to choose headers, footers, buttons and
     * toolbar menu, and setSelectedPOI maps each mode to the next one when a POI is selected or
     * cleared.
     */
    public static final int PMPMapViewModeNavigating = 5;

    public static final int PMPMapViewModeNormal = 0;

    public static final int PMPMapViewModePOIGroupCollapse = 4;

    public static final int PMPMapViewModePOIGroupExpend = 3;

    public static final int PMPMapViewModePOIGroupOnly = 6;

    public static final int PMPMapViewModePOIGroupWithPOIInfo = 7;

    public static final int PMPMapViewModePOIInfo = 1;

    public static final int PMPMapViewModePOISelection = 8;

    public static final int PMPMapViewModeRouteOverview = 2;

    /**
     * Argument keys. A non-empty POI_IDS array, or a BRAND_ID or POI_CATEGORY_ID string, starts
     * the fragment in the POI-group-only mode, turns auto focus off and has the close menu hand
     * control back to the host.
     */
    public static final String POI_CATEGORY_ID = "POI_CATEGORY_ID";

    public static final String POI_IDS = "POI_IDS";

    public static final String POI_TITLE = "POI_TITLE";

    /**
     * Static cache of the private "data" preferences file, created on first use by
     * getUserDefaultString or setUserDefaultString and then shared by every instance of this
     * class.
     */
    public static SharedPreferences mySharedPreferences;

    private static boolean firstLoad = false;

    /**
     * Static, so it keeps its value when the fragment is recreated. showResumeAlertMsgBox shows
     * its dialog only while this is false and sets it itself; didIndoorLocationUpdated also sets
     * it after handling the first fix.
     */
    static boolean initialLocationHandled = false;

    ImageView arIconOff;

    ImageView arIconOn;

    ImageView leftTrackFill;

    ImageView rightTrackFill;

    View calibratingProgressView;

    TextView calibratingStatusLabel;

    View calibratingHintsView;

    View interactionBlocker;

    View hintContainer;

    ImageView hintImageView;

    ImageView interactionBlockFrameView;

    View fingerView;

    TextView hintText;

    View nextStepContainer;

    TextView nextStepMessage;

    ImageView nextStepIcon;

    TextView nextStepBlockerLabel;

    int progressMax;

    /**
     * Full screen width in pixels, set in onCreateView; setProgress splits it between the thick
     * left and right tracks, for example 540 and 540 px at 50% on a 1080 px screen.
     */
    int screenWidthPx;

    int scrollerWidth;

    /**
     * Full width of the thin track from the progress_bar_thin_width dimension; setProgress splits
     * it the same way as screenWidthPx.
     */
    int fillWidth;

    /**
     * Last percentage passed to setProgress, from 0 to 100.
     */
    int progressOffset;

    private POIGroupFooterView poiGroupFooter;

    private NavigatingFooterView navigatingFooter;

    private ARNavigatingFooterView arNavigatingFooter;

    private DepthLayout depthLayout;

    private ImageView directionArrow;

    private RouteOverviewFooterView routeOverviewFooter;

    private StartPointSelectionFooterView startPointFooter;

    private Space anchorView;

    private View selectionHeaderView;

    private View areaView;

    private NotificationView notificationView;

    /**
     * Mirrors the area banner's visibility; setShowArea writes it and isShowArea reads it.
     */
    private boolean areaShown;

    /**
     * Chooses which end of the route selectLocationForPath fills: true sets the start (fromPoi),
     * false the destination (toPoi). selectStartLocation sets it and selectDestination clears it.
     */
    private boolean gateSelected;

    private FloorListAdapter mapListAdapter;

    /**
     * POI shown in the info footer and the target of navigation. It changes through
     * setSelectedPOI, and showResumeNavigation also assigns it directly before calling
     * setSelectedPOI.
     */
    private Pois selectedPoi;

    /**
     * Mirrors the selection header's visibility, written by setShowSelectionHeader.
     */
    private boolean routeActive;

    /**
     * Copied from the showList argument of showPOIListOnMap. When a POI is cleared in the
     * group-with-info mode, true returns to the expanded list and false to the group-only mode.
     */
    private boolean hasStartLocation;

    /**
     * True once showRouteOverview has seeded a route; a later showRouteOverview then treats the
     * selection as a route end through selectLocationForPath. resetNavigation clears it, and
     * onMapModeChanged and some modes hide the location button while it is set.
     */
    private boolean hasRouteSelection;

    /**
     * Route start. null means the route starts at the current indoor fix; drawWalkingPath,
     * onMapModeChanged and selectStartLocation branch on that.
     */
    private Pois fromPoi;

    /**
     * Route destination, logged in analytics and passed to the voice panel when navigation starts.
     */
    private Pois toPoi;

    /**
     * Destination saved when the proximity tip is dismissed; a later deselect in a plain mode with
     * the close button on top copies it back into toPoi and reopens search-around.
     */
    private Pois bannerPois;

    private FrameLayout frameLayout;

    View footerBottomPlaceHolder;

    ImageView footerIcon;

    Button footerButton;

    /**
     * Child fragment that owns the GL map scene. initMapFragment creates it, onResume hands it to
     * PMPMapController and onPause removes it there.
     */
    private MapSceneHolder cocosFragment;

    private MapSceneHolder.CocosCallback cocosCallback;

    private Toolbar toolbar;

    /**
     * Local-broadcast receiver for "BROADCAST_NOTIFICATION_ACTION" that shows the notification
     * carried in the intent in the proximity banner; registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver connectivityReceiver;

    private ProximityView proximityView;

    private RouteOverviewHeaderView routeOverviewHeader;

    private NavigatingHeaderView navigatingHeader;

    private ErrorHeaderView errorHeader;

    private View arOverlayView;

    private View arOverlayContainer;

    private TTSControlPanelView ttsPanel;

    private FrameLayout footerContainer;

    private ListView floorList;

    private FloorItemView floorItem;

    private ImageButton locationButton;

    private ImageButton chooseStartButton;

    private Button recenterButton;

    private View arView;

    private View arViewContainer;

    private POISelectionFooterView poiSelectionFooter;

    /**
     * Created only when the TTS engine package lookup in onCreateView succeeds, so every
     * voice-related branch checks it for null first.
     */
    private TTSManager ttsManager;

    /**
     * Set by onPause when it pauses a running TTS manager, so onResume unpauses only a manager
     * that onPause itself paused.
     */
    private boolean ttsResumePending;

    /**
     * True when the arguments named POIs, a brand or a category. It is reported as from_external
     * in analytics and cleared after the close menu logs it.
     */
    private boolean fromExternal;

    /**
     * onCameraFacedFront reacts to the phone being raised only while this is false.
     */
    private boolean bluetoothRegistered;

    /**
     * Guards nativeSetGLFrameSize so the native GL frame size is set at most once per fragment
     * instance.
     */
    private boolean glFrameSized;

    private GestureDetectorCompat gestureDetector;

    /**
     * Start of the current double-tap window in epoch milliseconds; onDoubleTap measures elapsed
     * time from it.
     */
    private long lastTapTime;

    /**
     * Copy of the last location taken when AR mode is entered. didIndoorLocationUpdated measures
     * movement from it to decide whether to restart the calibration check timer; startNavigation
     * clears it.
     */
    private PMPLocation lastKnownLocation;

    FragmentCallback callback;

    FrameLayout mapContainer;

    RelativeLayout rootLayout;

    FrameLayout glFrameLayout;

    /**
     * Arrival close timer from startCloseTimer. A non-null value means one is already pending, so
     * further arrival messages do not schedule a second one.
     */
    Timer timer;

    /**
     * Cancelled and cleared in stopAllTimers together with the arrival timer.
     */
    Timer triggerARCloseTimer;

    View arPlaceholderView;

    View overlayView;

    View arTransitionBackground;

    boolean arModeEnabled;

    ImageView arrowView;

    TextView arTitleLabel;

    TextView arDescriptionLabel;

    HorizontalScrollView floorScrollView;

    CircularProgressbar progressBar;

    ImageView iconView;

    ImageView arReadyIcon;

    ImageButton arCloseButton;

    Button arSwitchButton;

    /**
     * Current screen mode, one of the PMPMapViewMode constants. Change it only through
     * setViewMode, which also rebuilds the toolbar menu, footers and button anchors.
     */
    private int viewMode = PMPMapViewModeNormal;

    private int headerMode = PMPMapHeaderNormal;

    boolean initialized = false;

    private int routeStepStart = 0;

    private int routeStepEnd = 0;

    private boolean firstLocationUpdate = true;

    /**
     * Location problem shown by updateErrorHeader; set by the Bluetooth, location and connectivity
     * receiver and by the location permission result.
     */
    LocationErrorType errorState = LocationErrorType.None;

    private boolean followUser = true;

    private int retryCount = 0;

    long arTimeout = 20000L;

    boolean arShowing = false;

    boolean calibrationStarted = false;

    /**
     * Also used as a once-only latch: setProgress sets it at 100%, each on-the-way step clears it,
     * and the arrival and bypass branches flip it so each of their destination events logs once.
     */
    boolean arReady = false;

    boolean arDismissed = false;

    /**
     * Double taps counted inside the current 3 second window; two more after the one that opened
     * the window toggle the debug mode.
     */
    private int tapCount = 0;

    private boolean gestureHandled = false;


    /**
     * Listens for volume changes. When the ringer is silent or vibrate it turns voice guidance off
     * in the TTS panel; a change back to normal only logs and does not turn voice on again.
     * Registered in onCreate, unregistered in onDestroy.
     */
    private BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Map Fragment", "voice change");
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    Log.d("Map Fragment", "voice change normal");
                    break;

                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE: {
                    Log.d("Map Fragment", "voice changeSILENT/VIBRATE");
                    ttsPanel.setEnableVoice(false);
                    break;
                }
            }

        }
    };


    // Re-evaluates the error state whenever the Bluetooth adapter changes state
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            BluetoothAdapter adapter;
            // On API levels above JELLY_BEAN_MR1 the adapter comes from BluetoothManager,
            // otherwise from the static default adapter; checkBluetoothState and the location
            // permission result use the same branch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            } else {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }
            // The order of checks sets the precedence: Bluetooth off wins, then location service
            // off, then no network, and only when all pass is the error cleared and beacon
            // scanning started. For example Bluetooth on and no network gives NetworkConnection
            // and no scan.
            if (adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON) {
                if (!PermissionChecker.isLocationServiceEnabled(context)) {
                    errorState = LocationErrorType.LocationServiceDisabled;
                } else if (!MapUtils.isNetworkAvailable(context)) {
                    errorState = LocationErrorType.NetworkConnection;
                } else {
                    errorState = LocationErrorType.None;
                    startPositioning();
                }
            } else {
                errorState = LocationErrorType.BluetoothDisabled;
            }
            // Runs on every broadcast of the three registered actions, so the header always shows
            // the newest errorState.
            updateErrorHeader();
        }
    };

    /**
     * Set by startNavigation when the destination id is among the gate ids. On arrival it switches
     * the banner to the search-around-gate message, on bypass to the gate proximity type, and
     * normal mode clears it again.
     */
    private AtomicBoolean gateReached = new AtomicBoolean();

    /**
     * When set, the normal and POI info modes use the close toolbar menu, and clearing the
     * selection in a plain mode reopens search-around with the banner destination.
     */
    public AtomicBoolean isShowCloseButtonOnTop;


    /**
     * Both flags are created here; gateReached is also created at its declaration, so it starts
     * false either way.
     */
    public PMPMapFragment() {
        gateReached = new AtomicBoolean();
        isShowCloseButtonOnTop = new AtomicBoolean();
    }


    /**
     * Cancels the arrival close timer held in timer; nulling the field lets the next arrival
     * message schedule a new one.
     */
    private void stopWalkTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Restarts the walking figure's frame animation from its first frame, starts the stepwise
     * translation chain from -500 to -100 and pans the airport background from scroll 0.
     * manWalkAnimation hands off to animateTranslation, which calls back here when it finishes, so
     * the sequence loops for as long as the figure keeps animating.
     */
    private void startWalkAnimation () {
        ((AnimationDrawable)compassImageView.getDrawable()).stop();
        ((AnimationDrawable)compassImageView.getDrawable()).selectDrawable(0);
        ((AnimationDrawable)compassImageView.getDrawable()).start();
        manWalkAnimation(-500f, -100f, 0f, 10f, 1000);
        floorScrollView.setScrollX(0);
        animateScroll();
    }

    /**
     * Two animators on scrollX: the first pans to 800 over 2 s, the second waits 3 s and pans to
     * 2448 over 3 s. The second starts from wherever the first left the view, so the background
     * pans in two legs.
     */
    private void animateScroll () {
        ObjectAnimator animation = ObjectAnimator.ofInt(floorScrollView, "scrollX", 800);
        animation.setDuration(2000);
        animation.start();
        ObjectAnimator animation2 = ObjectAnimator.ofInt(floorScrollView, "scrollX", 2448);
        animation2.setDuration(3000);
        animation2.setStartDelay(3000);
        animation2.start();
    }


    /**
     * Marks the active category in the filter submenu. Item 0 stands for all and is ticked when
     * the focus category id is 0; every other item is ticked when its item id equals the focus id.
     * Each title is rebuilt as a span, so font, 15 dp size and colour are reset on every call.
     * setViewMode and category picks call it.
     */
    private void refreshFilterMenu() {
        int selectedCategory = PMPMapController.getInstance().getFocusPOICategoryId();
        MenuItem menu = toolbar.getMenu().findItem(R.id.menu_map_filter);
        // findItem returns null when the inflated menu has no filter item, and then nothing is
        // styled.
        if (menu != null) {
            int white = Color.parseColor("#757575");
            int blue = Color.parseColor("#3D75C0");
            for (int i = 0; i < menu.getSubMenu().size(); i++) {
                MenuItem subMenu = menu.getSubMenu().getItem(i);
                SpannableString s = new SpannableString(subMenu.getTitle().toString());
                s.setSpan(new TypefaceSpan("sans-serif-medium"), 0, s.length(), 0);
                s.setSpan(new AbsoluteSizeSpan(15, true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (i == 0) {
                    if (selectedCategory == 0) {
                        subMenu.setIcon(R.drawable.icon_tick);
                        s.setSpan(new ForegroundColorSpan(blue), 0, s.length(), 0);
                    } else {
                        subMenu.setIcon(null);
                        s.setSpan(new ForegroundColorSpan(white), 0, s.length(), 0);
                    }
                } else {
                    if (selectedCategory > 0 && subMenu.getItemId() == selectedCategory) {
                        subMenu.setIcon(R.drawable.icon_tick);
                        s.setSpan(new ForegroundColorSpan(blue), 0, s.length(), 0);
                    } else {
                        subMenu.setIcon(null);
                        s.setSpan(new ForegroundColorSpan(white), 0, s.length(), 0);
                    }
                }
                subMenu.setTitle(s);
            }
        }
    }


    /**
     * One 200 ms hop of the walking figure 50 px to the right, with y between 0 and 20 so the
     * figure bobs. Each hop schedules the next from onAnimationEnd until x reaches toPosition,
     * then restarts the whole walk through startWalkAnimation. Only the first hop carries the
     * start offset; later hops pass 0.
     */
    private void animateTranslation (float fromPosition, final float toPosition, final float yFrom, final float yTo, long offset) {
        final float nextPosition = fromPosition + 50f;
        TranslateAnimation transitionAnimation = new TranslateAnimation(fromPosition, nextPosition, yFrom, yTo);
        transitionAnimation.setDuration(200);
        transitionAnimation.setStartOffset(offset);
        transitionAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Exact float equality is reached because the walk steps are whole multiples of
                // 50: from -100, ten hops of 50 give exactly 400.
                if (nextPosition == toPosition) {
                    startWalkAnimation ();

                } else {
                    // Swaps the y range on each hop, so hops alternate between 20 to 0 and 0 to
                    // 20.
                    if (yFrom == 0) {
                        animateTranslation (nextPosition, toPosition, 20f, 0f, 0);
                    } else {
                        animateTranslation (nextPosition, toPosition, 0f, 20f, 0);
                    }

                }

            }
        });
        compassImageView.startAnimation(transitionAnimation);

    }


    private void setProgressIndex(int progress) {
    }


    /**
     * Zooms the map to the box spanned by two route step indicators, leaving room for the header,
     * notification, error header, floor dropdown and footer, then selects the floor that step
     * belongs to. It returns at once when either index is past the end of the indicator array.
     * toggleRouteOverview uses it for the whole route (first to last) and for one step (i to i +
     * 1).
     */
    private void fitRouteSteps(int step1, int step2) {
        RouteStepIndicator[] steps = CoreEngine.getInstance().getRouteStepIndicators();
        if (!(steps.length > step2 && steps.length > step1)) {
            return;
        }
        RouteStepIndicator start = steps[step1];
        RouteStepIndicator end = steps[step2];
        float left = start.getX(), bottom = start.getY(), right = start.getX(), top = start.getY();
        left = Math.min(Float.MAX_VALUE, start.getX());
        bottom = Math.min(Float.MAX_VALUE, start.getY());
        right = Math.max(Float.MIN_VALUE, start.getX());
        top = Math.max(Float.MIN_VALUE, start.getY());
        if (step2 <= steps.length - 1) {
            end = steps[step2];
            // Grows the box to include the end indicator; the RectF holds the minimum x and y as
            // left and bottom and the maximums as right and top.
            left = Math.min(left, end.getX());
            bottom = Math.min(bottom, end.getY());
            right = Math.max(right, end.getX());
            top = Math.max(top, end.getY());
        }
        RectF rect = new RectF(left, bottom, right, top);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int floorDropdownHeight = 56;
        float widthPadding = 20, heightPadding = 20;


        RectF padding = new RectF();
        padding.left = widthPadding;
        padding.right = widthPadding;
        // Pixel heights are summed with 56 for the dropdown, converted with the density and then
        // 20 is added. Example: header 300 px, notification and error 0, density 3 gives (300 +
        // 56) / 3 = 118.67, plus 20 is 138.67.
        padding.top = (float) (((int) (routeOverviewHeader.getHeight() + notificationView.getHeight() + errorHeader.getHeight() + floorDropdownHeight)) / dm.density) + heightPadding;
        // The footer gets 24 extra before the density conversion and 20 after, the same way as the
        // top.
        padding.bottom = (float) (((int) (routeOverviewFooter.getHeight() + 24)) / dm.density) + heightPadding;

        PMPMapController.getInstance().fitBounds(rect, padding, true, true);
        // Floor to show: the first pair (step1 0) shows the start indicator's own map, the last
        // pair (step1 = length - 2) shows the floor the end indicator leads to, and any other pair
        // the floor the start leads to. With 5 indicators, step1 3 picks end.getNextMapId().
        int mapId = start.getNextMapId();
        if (step1 <= 0) {
            mapId = start.getMapId();
        } else if (step1 == steps.length - 2) {
            mapId = end.getNextMapId();
        } else {
            mapId = start.getNextMapId();
        }


        // The floor is switched only when it differs from the shown one, so an unchanged floor
        // logs no Main_Select_Floor event.
        if (mapListAdapter != null) {
            if (mapListAdapter.getSelectedFloor().getId() != mapId) {
                for (Maps map : PMPDataManager.getInstance(getActivity()).getResponseData().getMaps()) {
                    if (map.getId() == mapId) {
                        setSelectedMap(map, true);
                        break;
                    }
                }
            }

            floorItem.setTitle(mapListAdapter.getSelectedFloor().getName());
        }
        // The badge is cleared and the floor chip marked selected even without an adapter.
        floorItem.setIndictorText(null);
        floorItem.setSelected(true);

    }


    /**
     * Drives the calibration progress UI for a percentage from 0 to 100: the circular bar and four
     * track widths. Left tracks get fraction of their full width and right tracks the rest, so 50
     * with fillWidth 200 on a 1080 px screen gives 100/100 thin and 540/540 thick. Animation time
     * scales with the value: 1000 ms at 100, 500 ms at 50.
     */
    private void setProgress(final int newValue, boolean animate) {
        progressOffset = newValue;
        float fraction = newValue / 100f;
        long duration = (long) (1000f * fraction);

        if (animate) {
            progressBar.animateProgress(100f * fraction, true);
            ResizeAnimation resizeAnimation = new ResizeAnimation(leftTrackEmpty, (int) (fillWidth * fraction), 0, true);
            resizeAnimation.setDuration(duration);
            leftTrackEmpty.startAnimation(resizeAnimation);
            ResizeAnimation filLeft = new ResizeAnimation(leftTrackFill, (int) (screenWidthPx * fraction), 0, true);
            filLeft.setDuration(duration);
            leftTrackFill.startAnimation(filLeft);

            ResizeAnimation fillRightView = new ResizeAnimation(rightTrackEmpty, (int) (fillWidth * (1f - fraction)), 0, true);
            fillRightView.setDuration(duration);
            rightTrackEmpty.startAnimation(fillRightView);
            ResizeAnimation animationfillRight = new ResizeAnimation(rightTrackFill, (int) (screenWidthPx * (1f - fraction)), 0, true);
            animationfillRight.setDuration(duration);
            rightTrackFill.startAnimation(animationfillRight);

            // Only the last of the four resize animations reports its end, and the ready state is
            // applied there when the value is 100.
            animationfillRight.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (newValue == 100) {
                        arIconOn.setVisibility(View.VISIBLE);
                        arIconOff.setVisibility(View.INVISIBLE);
                        calibratingStatusLabel.setText(getResources().getString(R.string.PMP_AR_IS_READY));
                        arReadyIcon.setVisibility(View.VISIBLE);
                        arReady = true;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            // Without animation the widths are written directly; setViewMode resets the bar to 0
            // this way on every mode change.
            progressBar.animateProgress(100f * fraction, true);
            leftTrackEmpty.getLayoutParams().width = (int) (fillWidth * fraction);
            leftTrackEmpty.requestLayout();
            leftTrackFill.getLayoutParams().width = (int) (screenWidthPx * fraction);
            leftTrackFill.requestLayout();
            rightTrackEmpty.getLayoutParams().width = (int) (fillWidth * (1f - fraction));
            rightTrackEmpty.requestLayout();
            rightTrackFill.getLayoutParams().width = (int) (screenWidthPx * (1f - fraction));
            rightTrackFill.requestLayout();
            if (newValue == 100) {
                arIconOn.setVisibility(View.VISIBLE);
                arIconOff.setVisibility(View.INVISIBLE);
                calibratingStatusLabel.setText(getResources().getString(R.string.PMP_AR_SWITCH_TO_2D));
                arReadyIcon.setVisibility(View.VISIBLE);
                arReady = true;
            }
        }
    }


    /**
     * Selects the floor whose id equals the location's map id parsed as an integer; a non-numeric
     * map id throws NumberFormatException, and no matching floor leaves the selection unchanged.
     */
    private void selectMapForLocation(PMPLocation location) {
        PMPDataManager pmpDataManager = PMPDataManager.getInstance(getActivity());

        for (Maps map : pmpDataManager.getResponseData().getMaps()) {

            if (map.getId() == Integer.parseInt(location.getMapId())) {
                setSelectedMap(map, true);

                break;
            }
        }
    }


    /**
     * After a 1 s pause, slides the transition background up by its own height over 400 ms and
     * holds the end position, then hides the overlay and runs finish if given.
     */
    private void hideOverlay(final Runnable finish) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -arTransitionBackground.getHeight());
        animation.setStartOffset(1000);
        animation.setDuration(400);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overlayView.setVisibility(View.GONE);
                if (finish != null) {
                    finish.run();
                }
            }
        });
        arTransitionBackground.startAnimation(animation);
    }


    /**
     * Starts the arrow animation and slides the background up from its own height to 0 over 400
     * ms, covering the screen. Once covered it runs hideAnimationStartListener, then hideOverlay
     * with the other runnable as its finish. runARTransition passes its two runnables in swapped
     * order to fit these roles.
     */
    private void showOverlay(final Runnable hideOverlay, final Runnable hideAnimationStartListener) {

        ((AnimationDrawable)arrowView.getDrawable()).start();
        TranslateAnimation animation = new TranslateAnimation(0, 0, arTransitionBackground.getHeight(), 0);
        animation.setDuration(400);
        animation.setRepeatCount(0);
        animation.setFillBefore(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideAnimationStartListener != null) {
                    hideAnimationStartListener.run();
                }
                hideOverlay(hideOverlay);
            }
        });
        arTransitionBackground.startAnimation(animation);

        // The overlay becomes visible at once while the slide plays.
        overlayView.setVisibility(View.VISIBLE);
    }


    /**
     * Opens the filter fragment over the map on the back stack. With a destination set, it looks
     * that POI up in the loaded data by id and passes it with the back-to-browsing flag; with no
     * destination or no match the fragment gets an empty bundle.
     */
    private void openSearchAround(final boolean uncollapse) {
        Pois gatePOI = null;
        if (toPoi != null) {
            gatePOI = CollectionUtils.find(PMPDataManager.getInstance(getActivity()).getResponseData().getPois(), new Predicate<Pois>() {
                @Override
                public boolean evaluate(Pois object) {
                    return object.getId() == toPoi.getId();
                }
            });
        }

        PoiFilterFragment searchAroundFragment = new PoiFilterFragment();
        Bundle args = new Bundle();
        if (gatePOI != null) {
            args.putParcelable("ARGS_GATE", gatePOI);
            args.putBoolean("ARGS_BACK_TO_BROWSING", uncollapse);
        }
        searchAroundFragment.setArguments(args);

        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, searchAroundFragment, "PMPSearchAroundFragment").addToBackStack(null).commit();
    }

    private boolean autoFocusEnabled = true;

    long autoHideDelay = 20000L;

    private boolean arActive = false;

    boolean arEnabled = false;

    Timer timer2;

    ImageView compassImageView;

    Button actionButton;






    /**
     * Runs from onActivityCreated. It sets the native GL frame size once, creates the scene holder
     * and adds it to pmp_map_holder. The holder's callback runs resetTask on the UI thread when
     * the scene resets, then detaches itself, so only the first reset after this call is handled.
     */
    private void initMapFragment() {

        if (!glFrameSized) {
            // Set the initial GL frame size from the display size in dp
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float density = metrics.density;
            final int frameWidth = (int) (metrics.widthPixels / density);
            final int frameHeight = (int) (metrics.heightPixels / density);
            // The frame size is passed in dp: a 1080 x 1920 px screen at density 3 gives 360 x
            // 640. The first argument is fixed at 2.0 whatever the device density.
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
                    // Taken before setupContent, which creates the floor adapter on its first
                    // call, so the POI group is shown again only when an adapter already existed
                    // before the reset.
                    boolean updateSelection = (mapListAdapter != null);
                    setupContent();
                    if (updateSelection) showPOIGroupIfNeeded();
                    checkBluetoothState();
                }

                // Leave AR view
                if (nativeShowingARScene()) {
                    exitARMode();
                }
                // After a reset AR is off, and the navigation header, footer and direction arrow
                // are hidden whatever mode was active.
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
                    // The reset can arrive from the scene's thread, so the view work is posted to
                    // the UI thread; a detached fragment skips it entirely.
                    getActivity().runOnUiThread(resetTask);
                    // Detaches the callback after the first reset; later resets reach no callback
                    // until a new one is set.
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
        // The group footer keeps a reference to the scene holder.
        poiGroupFooter.setCocosFragmentReference(cocosFragment);
    }


    /**
     * Shows the area banner for 3 seconds. With error it shows the not-in-coverage text. Otherwise
     * it names the engine's current area, in bold at the end of the formatted message, falling
     * back to the airport string for an empty name; with no area nothing is shown. It returns at
     * once when the fragment is not added.
     */
    private void showAreaMessage(final boolean error) {
        if (!isAdded()) return;
        TextView text = (TextView) areaView.findViewById(R.id.area_msg);
        if (error) {
            text.setText(getString(R.string.PMPMAP_NOT_IN_COVERAGE));
            setShowArea(true);
            // The hide is posted with a 3000 ms delay; every call posts its own hide.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setShowArea(false);
                }
            }, 3000);
        } else {
            Areas foundArea = CoreEngine.getInstance().getArea();
            // In this branch only a non-null area leads to a banner.
            if (foundArea != null || error) {
                if (foundArea != null) {
                    String currentArea = MapUtils.getLocalizedText(foundArea.getName());
                    if (currentArea == null || currentArea.length() == 0) {
                        currentArea = getString(R.string.PMPMAP_AIRPORT);
                    }
                    String msg = String.format(getString(R.string.PMPMAP_CURRENT_AREA_MSG), currentArea);
                    SpannableString string = new SpannableString(msg);
                    // Bold covers the last currentArea.length() characters of the message, so the
                    // area name has to sit at the very end of the formatted string for the bold to
                    // fall on it.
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


    /**
     * Sets title, colours, icons and listeners. Touches on the toolbar go to the gesture detector,
     * which counts double taps for the debug toggle, and to the toolbar itself; returning false
     * lets the normal touch handling go on.
     */
    private void setupToolbar() {

        // Setup the toolbar
        toolbar.setTitle(R.string.PMPMAP_TITLE);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setOnMenuItemClickListener(this);

        // Set a double tap listener
        gestureDetector = new GestureDetectorCompat(getActivity(), this);
        gestureDetector.setOnDoubleTapListener(this);
        toolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Map Fragment", "onTouch");
                gestureDetector.onTouchEvent(event);
                toolbar.onTouchEvent(event);
                return false;
            }
        });

        // The back arrow clears POI focus, category and selection on the map before handing
        // control to the host's back callback, when one is registered.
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
     * Asks the host to show or hide its tab bar; route and navigation screens hide it and browsing
     * shows it. Does nothing when no callback is registered.
     */
    private void notifyTabBarVisibility(boolean show) {
        if (PMPMapSDK.getTabBarVisibilityUpdateCallback() != null) {
            PMPMapSDK.getTabBarVisibilityUpdateCallback().updateTabBarVisibilityUpdate(show);
        }
    }


    /**
     * Shows the header with the message for the current errorState; None and any other value hide
     * it. Messages are looked up by resource name through getLocalizedString.
     */
    private void updateErrorHeader() {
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


    /**
     * Loads data-dependent UI once the engine or scene is ready. It passes the SDK language to the
     * native layer, creates the floor adapter on the first call (current floor first, otherwise
     * the default map), wires floor picks and the initial mode, and after 700 ms selects the POI
     * or shows the requested group and scrolls to the floor. Later calls only re-bind the existing
     * adapter. Called from onEngineInitialDone, onMapSceneInitated and the scene reset task.
     */
    private void setupContent() {
        Log.d("Map Fragment", "setupContent");
        String langCode;
        // Language ids map to the codes the native layer takes; any id not listed gets "en".
        switch (PMPMapSDK.getLangID()) {
            case PMPMapSDK.Language_TraditionalChinese:
                langCode = "zh-Hant";
                break;
            case PMPMapSDK.Language_SimplifiedChinese:
                langCode = "zh-Hans";
                break;
            case PMPMapSDK.Language_Japanese:
                langCode = "ja";
                break;
            case PMPMapSDK.Language_Korean:
                langCode = "ko";
                break;
            default:
                langCode = "en";
                break;
        }
        nativeSetLangId(PMPMapSDK.getLangID(), langCode);
        if (mapListAdapter != null) {
            floorList.setAdapter(mapListAdapter);
        } else {
            ResponseData data = PMPDataManager.getInstance(getActivity()).getResponseData();
            if (data != null) {
                if (data.getMaps() != null) {
                    mapListAdapter = new FloorListAdapter(data.getMaps());
                    // The adapter may already hold a selected floor; a floor is chosen here only
                    // when it does not.
                    if (mapListAdapter.getSelectedFloor() == null) {
                        // Select the current floor, otherwise the default map
                        boolean found = false;
                        for (Maps map : data.getMaps()) {
                            if (map.getId() == PMPMapController.getInstance().getCurrentFloorId()) {
                                mapListAdapter.setSelectedFloor(map);
                                found = true;
                                break;
                            }
                        }
                        // With no map matching the controller's current floor, the first map
                        // flagged default is chosen; when none is flagged the selection stays
                        // null.
                        if (!found) {
                            for (Maps map : data.getMaps()) {
                                if (map.getDefaultProperty()) {
                                    mapListAdapter.setSelectedFloor(map);
                                    break;
                                }
                            }
                        }
                    }
                    // A floor picked by the user keeps navigation following the user by turning
                    // recenter mode on while navigating, and otherwise switches the engine to
                    // plain browsing.
                    mapListAdapter.setFloorSelectedListener(new FloorListAdapter.FloorSelectedListener() {
                        @Override
                        public void onFloorSelected(Maps maps) {
                            setSelectedMap(maps, true);
                            if (getViewMode() == PMPMapViewModeNavigating) {
                                CoreEngine.getInstance().setRecenterModeEnable(true);
                            } else {
                                CoreEngine.getInstance().setMapMode(CoreEngine.MapModeBrowsing);
                            }
                        }
                    });
                    floorList.setAdapter(mapListAdapter);
                }
                initContentViews();
                updateErrorHeader();
                // Re-applies the current mode so the toolbar menu is rebuilt now that the POI
                // categories have loaded.
                setViewMode(viewMode);
                // Any of the three external argument keys turns auto focus off, so the first
                // location fix does not pull the map away from the requested POIs.
                if (getArguments() != null && (getArguments().getStringArray("POI_IDS") != null
                        || getArguments().getString("BRAND_ID") != null
                        || getArguments().getString("POI_CATEGORY_ID") != null)) {
                    fromExternal = true;
                    autoFocusEnabled = false;
                }
                // The 700 ms delay runs the selection after the rest of the setup; isAdded guards
                // against the fragment having been removed meanwhile.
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
                            // Scrolls the floor list to the adapter's selected floor;
                            // setSelectedMap ignores a null map.
                            setSelectedMap(mapListAdapter.getSelectedFloor(), true);
                        }
                    }
                }, 700);
            }
        }
    }


    /**
     * Replaces the child container with the search fragment on the back stack, passing this
     * fragment's arguments along. Nothing happens until response data has loaded.
     */
    private void openSearch() {
        if (PMPDataManager.getInstance(getActivity()).getResponseData() != null) {
            SearchResultFragment fragment = new SearchResultFragment();
            fragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit();
            AnalyticsLogger.getInstance().logEvent("Search_Open");
        }
    }


    /**
     * True only with an indoor fix, a selected POI and a path found by the engine; searchPathByPOI
     * also leaves its search result in the engine.
     */
    private boolean canNavigateToSelectedPoi() {
        if (CoreEngine.getInstance().getIndoorLocation() != null && selectedPoi != null) {
            return CoreEngine.getInstance().searchPathByPOI((int) selectedPoi.getId());
        }
        return false;
    }


    /**
     * Looks up a string resource by name in the SDK application's package and returns an empty
     * string when no application is set. getIdentifier returns 0 for an unknown name, and
     * getString(0) then throws Resources.NotFoundException.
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
     * Same lookup, but read through a context whose configuration locale is forced to the given
     * language, so the text comes from that language's resources whatever the device locale.
     * Unknown language ids use English.
     */
    public static String getLocalizedStringWithSpecifiedLanguage(String key, int langID) {
        String strValue = "";
        if (PMPMapSDK.getApplication() != null) {
            Context localizedContext = PMPMapSDK.getApplication();
            Configuration configuration = localizedContext.getResources().getConfiguration();
            Configuration tempConfiguration = new Configuration(configuration);
            switch (langID) {
                case PMPMapSDK.Language_English: {
                    tempConfiguration.setLocale(Locale.ENGLISH);
                    break;
                }
                case PMPMapSDK.Language_TraditionalChinese: {
                    tempConfiguration.setLocale(Locale.TRADITIONAL_CHINESE);
                    break;
                }
                case PMPMapSDK.Language_SimplifiedChinese: {
                    tempConfiguration.setLocale(Locale.SIMPLIFIED_CHINESE);
                    break;
                }
                case PMPMapSDK.Language_Japanese: {
                    tempConfiguration.setLocale(Locale.JAPANESE);
                    break;
                }
                case PMPMapSDK.Language_Korean: {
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
     * Variant keyed by the codes setupContent produces: "en", "zh-Hant", "zh-Hans", "ja" and "ko";
     * any other code uses English.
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


    /**
     * Returns defaultValue when no application is set. The preferences file "data" is opened once
     * in private mode and cached in the static field.
     */
    public static String getUserDefaultString(String key, String defaultValue) {
        String strValue = defaultValue;
        if (PMPMapSDK.getApplication() != null) {
            // The preferences object is created once and cached for all later reads and writes.
            if (mySharedPreferences == null) {
                mySharedPreferences = PMPMapSDK.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
            }
            strValue = mySharedPreferences.getString(key, defaultValue);
        }
        return strValue;
    }


    /**
     * Begins turn-by-turn guidance to selectedPoi and needs both an indoor fix and a selected POI,
     * otherwise does nothing. It resets AR state, starts calibration and fills the footers; when a
     * path is found it switches engine and view to navigating, resets the zoom and shows the
     * user's floor. It then records whether the destination is a gate and logs Navigate_Start with
     * both ends, distance and the AR setting.
     */
    private void startNavigation() {
        if (CoreEngine.getInstance().getIndoorLocation() != null && selectedPoi != null) {
            arActive = false;
            lastKnownLocation = null;

            // Start calibration
            CoreEngine.getInstance().startCalibration();
            // Notification type 1 is set before the path search, replacing any check notification
            // from the preview.
            notificationView.setNotificationType(1);
            navigatingFooter.setPOIName(MapUtils.getLocalizedText(selectedPoi.getName()));
            arNavigatingFooter.setPOIName(MapUtils.getLocalizedText(selectedPoi.getName()));

            // The path is searched again here; with no path the view mode and engine mode stay as
            // they were.
            if (CoreEngine.getInstance().searchPathByPOI((int) selectedPoi.getId())) {
                PMPMapController.getInstance().setEnablePathOverview(false);
                // Sends a not-navigating update first, so header and footer start blank before the
                // engine's first real step message.
                onStepStepMessageUpdate(CoreEngine.NavigationStepNotNavigating, null, null, null, 0, 0);
                CoreEngine.getInstance().setMapMode(CoreEngine.MapModeNavigating);
                Coord coord = PMPMapController.getInstance().getMapCoord();
                // Zoom goes back to the data's default scale before navigation starts following
                // the user.
                coord.scale = (float) PMPDataManager.getInstance(getActivity()).getResponseData().getMapDefaultZoom();
                PMPMapController.getInstance().setMapCoord(coord);
                setViewMode(PMPMapViewModeNavigating);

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
            // Overview is turned off even when no path was found.
            PMPMapController.getInstance().setOverviewing(false);

            // Find the destination gate
            Integer poiId = CollectionUtils.find(PMPDataManager.getInstance(getActivity()).getResponseData().getGateIds(), new Predicate<Integer>() {
                // Reads toPoi's id for each gate id, so toPoi must be set whenever the gate list
                // has entries.
                public boolean isGate(Integer poiId) {
                    return poiId.intValue() == toPoi.getId();
                }

                @Override
                public boolean evaluate(Integer object) {
                    return isGate(object);
                }
            });
            // find returns null when no gate id matches, so gateReached is true only for a gate
            // destination.
            gateReached.set(poiId != null);

            // Log analytics
            HashMap<String, String> data = new HashMap<>();
            data.put("from_POI", fromPoi != null ? ("" + (int) fromPoi.getId()) : "0");
            data.put("to_POI", toPoi != null ? ("" + (int) toPoi.getId()) : "0");
            data.put("route_distance", "" + CoreEngine.getInstance().getNavigationTotalDistance());
            if (PMPMapConfig.getSharedConfig().getEnableARNavigation(getContext())) {
                data.put("ar_is_on", "1");
            } else {
                data.put("ar_is_on", "0");
            }
            AnalyticsLogger.getInstance().logEvent("Navigate_Start", data);
            // An empty map clears every floor badge.
            changeMapIndicator(new HashMap<>(), false);
        }
    }


    /**
     * Returns the fragment to plain browsing: puts the compass button back under the TTS button,
     * clears header text, route ends and selection, resets view and engine modes, clears the saved
     * journey (-1 means none), hides the path overview, shows the tab bar, clears the engine's
     * search result and stops both timers. Close buttons, the close menu and tip dismissal all use
     * it.
     */
    private void resetNavigation() {
        if (ttsManager != null) {
            arOverlayContainer.setVisibility(View.VISIBLE);
            // Anchors the compass button directly below the TTS button with no top margin, undoing
            // the margin of 4 that showRouteOverview sets while the TTS button is hidden.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arOverlayView.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.btn_tts);
            layoutParams.topMargin = 0;
            arOverlayView.setLayoutParams(layoutParams);
            arOverlayView.requestLayout();
            ttsPanel.clearDestinationPoiId();
        }
        navigatingHeader.setInstruction("");
        navigatingHeader.setIconImage(android.R.color.transparent);

        setShowSelectionHeader(false);
        // Clearing hasRouteSelection makes the next showRouteOverview seed a new route instead of
        // updating an end.
        hasRouteSelection = false;
        fromPoi = null;
        toPoi = null;
        arEnabled = false;

        setSelectedPOI(null);
        PMPMapController.getInstance().setFocusPOIIds(null);
        changeMapIndicator(new HashMap<>(), false);
        setViewMode(PMPMapViewModeNormal);
        CoreEngine.getInstance().setMapMode(CoreEngine.MapModeBrowsing);
        PMPMapController.getInstance().setOverviewing(false);
        SharedPreferences.Editor preferences = MapUtils.getPreferences(getContext()).edit();
        // -1 is the no-journey value that didIndoorLocationUpdated and showResumeNavigation test
        // for.
        preferences.putInt("RESUME_POI_ID", -1);
        preferences.commit();
        PMPMapController.getInstance().setEnablePathOverview(false);
        notifyTabBarVisibility(true);
        // The engine's search result is cleared through the scene holder's GL thread rather than
        // on the UI thread.
        cocosFragment.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                CoreEngine.getInstance().clearSearchResult();
            }
        });
        stopWalkTimer();
        cancelCalibrationTimer();
    }




    TextView titleText;
    TextView subtitleText;

    FrameLayout cameraContainer;
    FrameLayout arContainer3;

    ImageButton arToggleButton;

    ImageView compassImage;
    ImageView airportBackground;


    /**
     * Current step of the route preview: -1 for the whole-route overview, otherwise 0 to length -
     * 2, the start of an indicator pair.
     */
    private int routeStepIndex = 0;

    /**
     * Set when no bearing was recorded in time; while true the front-facing raise does not show
     * AR. The route-overview start button clears it.
     */
    boolean calibrationFailed = false;

    boolean arPending = false;

    /**
     * Set by the first front-facing raise that passes the checks; the next such raise shows AR.
     * Cleared by the calibration check and by normal mode.
     */
    boolean arPendingShow = false;

    // Set once the camera permission has been requested, so it is asked only once.
    boolean cameraPermissionRequested = false;

    /**
     * Opens the detail fragment for selectedPoi when it has a brand or one of its categories is
     * flagged as having details; otherwise tapping the footer does nothing. Categories are matched
     * in the flattened list, and the first category id found with details decides. Logs
     * Search_View_Poi when it opens.
     */
    private void showPoiDetail() {
        if (selectedPoi != null) {
            boolean needShow = false;
            if (selectedPoi.getBrandId() != 0) {
                needShow = true;
            }

            if (!needShow && selectedPoi.getPoiCategoryIds() != null &&
                    selectedPoi.getPoiCategoryIds().size() != 0) {
                for (Integer categoryId : selectedPoi.getPoiCategoryIds()) {
                    boolean found = false;
                    for (PoiCategories poiCategory : PMPDataManager.getInstance(getActivity()).getResponseData().getFlattenPoiCategories()) {
                        if (poiCategory.getId() == categoryId) {
                            // A matching category without details ends the inner search, and the
                            // outer loop goes on with the POI's next category id.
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
                args.putString("PMP_POI_ID", "" + (int) selectedPoi.getId());
                detailActivity.setArguments(args);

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


    /**
     * Enables the previous and next buttons for routeStepIndex. The first position is -1 when
     * there is an overview step, else 0; the last is length - 2, the start of the final pair. With
     * 5 indicators and an overview: -1 enables next only, 3 previous only, and 0 to 2 both.
     */
    private void updateRouteNavButtons() {
        RouteStepIndicator[] steps = CoreEngine.getInstance().getRouteStepIndicators();
        int index;
        if (needsRouteOverview()) {
            index = -1;
        }else {
            index = 0;
        }
        // The last-position check comes first, so with 2 indicators and no overview, where first
        // and last are both 0, only previous is enabled.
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
     * Index -1 turns path overview on and fits the first and last indicators; any other index
     * turns overview off and fits that step and the next.
     */
    private void toggleRouteOverview() {
        RouteStepIndicator[] steps = CoreEngine.getInstance().getRouteStepIndicators();
        // An empty indicator array would make the fit indices negative; fitRouteSteps returns
        // early for indices out of range only at the top end.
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
     * Handles the locate-me button and needs both an indoor fix and data. It resets the zoom to
     * the data default; in browsing mode it switches to the fix's floor, enters locate-me mode and
     * logs the move from the old screen centre and floor. A press while already in locate-me
     * toggles the compass. In any other mode only the zoom is reset.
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
             fromFloor = (int) mapListAdapter.getSelectedFloor().getId();
             fromX = (int) PMPMapController.getInstance().getScreenCenterX();
             fromY = (int) PMPMapController.getInstance().getScreenCenterY();
        }

        // The old screen centre and floor are read before the zoom and floor change so the log can
        // compare them with the new ones.
        Coord oldMapCoord = PMPMapController.getInstance().getMapCoord();
        oldMapCoord.scale = (float) PMPDataManager.getInstance(getActivity()).getResponseData().getMapDefaultZoom();
        PMPMapController.getInstance().setMapCoord(oldMapCoord);
        Maps currentMap = null;
        switch (CoreEngine.getInstance().getMapMode()) {
            case CoreEngine.MapModeBrowsing:
                // center floor, center my pos
                int newMapId = Integer.parseInt(CoreEngine.getInstance().getIndoorLocation().getMapId());
                // currentMap stays null when no map has the fix's map id; setSelectedMap then
                // ignores it.
                for (Maps map : PMPDataManager.getInstance(getActivity()).getResponseData().getMaps()) {
                    if ((int) map.getId() == newMapId) {
                        currentMap = map;
                        break;
                    }
                }
                if (mapListAdapter != null) {
                    if (mapListAdapter.getSelectedFloor().getId() != newMapId) {
                        // switch the map
                        setSelectedMap(currentMap,true);
                    }
                }
                CoreEngine.getInstance().setMapMode(CoreEngine.MapModeLocateMe);
                // The event name depends on the view: route overview and navigating log
                // Navigate_Locate_Me, any other view Main_Locate_Me. from_x and from_y are put as
                // numbers, the to values as strings.
                Map params = new HashMap<>();
                params.put("from_floor_id", "" + fromFloor);
                params.put("to_floor_id", mapListAdapter != null?
                        "" + (int) mapListAdapter.getSelectedFloor().getId() : "0");
                params.put("from_x", fromX);
                params.put("from_y", fromY);
                params.put("to_x", "" + (int) PMPMapController.getInstance().getScreenCenterX());
                params.put("to_y", "" + (int) PMPMapController.getInstance().getScreenCenterY());
                if (viewMode == PMPMapViewModeRouteOverview || viewMode == PMPMapViewModeNavigating) {
                    AnalyticsLogger.getInstance().logEvent("Navigate_Locate_Me", params);
                }else {
                    AnalyticsLogger.getInstance().logEvent("Main_Locate_Me", params);
                }
                break;
            case CoreEngine.MapModeLocateMe:
                // toggle the compass
                if (CoreEngine.getInstance().isCompassEnable()) {
                    CoreEngine.getInstance().setCompassEnable(false);
                }else {
                    CoreEngine.getInstance().setCompassEnable(true);
                }
                // In locate-me mode onMapModeChanged shows the compass-on icon while the compass
                // is enabled, else the location-on icon.
                CoreEngine.getInstance().setMapMode(CoreEngine.MapModeLocateMe);
                break;
            default:
                break;
        }
    }


    /**
     * Decides whether the route preview gets a separate overview step. It computes the scale that
     * fits the first and last indicators into the screen minus header, notification, error header,
     * 56 for the floor chip, footer, 24 and 20 margins, and compares it with the smallest image
     * threshold of the selected floor. A fitting scale at or below the threshold adds the overview
     * step. Needs at least one indicator and a selected floor.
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
            currentMap = mapListAdapter.getSelectedFloor();
            // With no images the threshold stays Float.MAX_VALUE, so every scale is at or below it
            // and the overview step is always added.
            Float threshold = Float.MAX_VALUE;
            if (currentMap.getImages() != null) {
                for (MapImage image : currentMap.getImages()) {
                    // Keeps the smaller value: thresholds 3, 1.5 and 2 leave 1.5.
                    threshold = threshold > image.getThreshold() ? image.getThreshold() : threshold;
                }
            }
            Log.d("Map Fragment", "needOverview scale:" + mapScale);
            if (mapScale <= threshold) {
                needsRouteOverview = true;
            }
        }

        return needsRouteOverview;
    }


    /**
     * Implemented in the native library loaded with the map scene; passes the SDK language id
     * together with the code chosen in setupContent.
     */
    private native void nativeSetLangId(int langId, String code);


    /**
     * Native GL frame size, called once from initMapFragment with the screen size in dp.
     */
    private native void nativeSetGLFrameSize(float density, int width, int height);


    /**
     * True while the native scene is the AR scene; AR toggling checks it together with arEnabled
     * before entering or leaving AR.
     */
    private native boolean nativeShowingARScene();


    /**
     * Fetches the user's saved flight and pushes record id, preferred identifier, gate, status and
     * departure time to the AR view, each as an empty string when missing. A failed fetch leaves
     * the AR view unchanged.
     */
    private void updateFlightInfo () {
        UserCloudClient.createInstance(getContext()).fetchSavedFlight(new PMPProximityServerManagerNotifier() {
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
     * Shows the not-in-coverage banner when Bluetooth is on and location permission is granted yet
     * there is no indoor fix. Unlike the Bluetooth receiver it does not change errorState or the
     * error header.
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
            // Bluetooth counts as usable only in STATE_ON; turning on or off counts as off.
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
     * Creates a full-size frame once, lets CameraHelper attach the camera preview to it, and adds
     * it to rootLayout. onPause and onDestroyView null the field, so the next call builds a fresh
     * container.
     */
    private void ensureCameraContainer() {
        if (cameraContainer == null) {
            cameraContainer = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            cameraContainer.setLayoutParams(params);

            CameraHelper.getInstance(getContext()).showPreview(getContext(), cameraContainer);
            rootLayout.addView(cameraContainer);
        }
    }


    /**
     * Returns true only when no permission request is in flight, the device has a camera and
     * permission is granted; then it also makes sure the preview container exists. Without
     * permission it asks once and returns false, and onRequestPermissionsResult clears the
     * in-flight flag.
     */
    private boolean checkCamera() {

        boolean ret = false;
        // Valid request state?
        if (!cameraPermissionRequested) {
            if (CameraHelper.hasCamera(getContext())) {
                // Permission exists?
                if (CameraHelper.hasCameraPermission(getContext())) {
                    ensureCameraContainer();
                    ret = true;
                } else {
                    CameraHelper.getInstance(getContext());
                    CameraHelper.requestCameraPermission(this);
                    cameraPermissionRequested = true;
                }
            } else {
                Log.e("Map Fragment", "no camera in this device");
            }
        }
        return ret;
    }


    /**
     * Enters AR and hides the tilt-up placeholder only when checkCamera passes; otherwise the
     * placeholder stays as it was.
     */
    private void tryStartARScene() {
        if (checkCamera()) {
            enterARMode();
            arPlaceholderView.setVisibility(View.GONE);
        }
    }

    /**
     * Decodes the bytes as UTF-8 and stores them under key in the cached "data" preferences with
     * apply, so the write happens asynchronously. Returns "success" or "fail" depending only on
     * whether an application is set.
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
     * Shows the camera layer and asks the map controller to show the AR scene between the toolbar
     * and the AR footer, using the camera's horizontal view angle. The current navigation step
     * value picks the AR path flags: 2 hides recalculation, 3 also hides the path and shows its
     * distance, any other value shows everything. The saved flight is passed along with empty
     * strings for missing fields. 2D chrome and the floor list are hidden and the screen stays on
     * until exitARMode.
     */
    private void enterARMode() {
        setCameraVisibility(true);

        arActive = true;

        PMPLocation currentLocation = LocationManager.getInstance().getLastLocation();
        // The location is copied only when none is held, so movement is measured from where AR
        // first started on this route; startNavigation clears it for the next route.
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
        SaveUserFlightResponse response = UserCloudClient.getInstance().getFlightResponse();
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
                CameraHelper.getInstance(getContext()).getHorizontalViewAngle2(),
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
        // Collapses the calibration progress bar to zero height while the AR scene shows.
        calibratingProgressView.getLayoutParams().height = 0;
        calibratingProgressView.requestLayout();

        arNavigatingFooter.setVisibility(View.VISIBLE);
        arOverlayView.setVisibility(View.GONE);
        recenterButton.setVisibility(View.GONE);
        // Recenter mode is turned off in AR, matching the hidden recenter button.
        CoreEngine.getInstance().setRecenterModeEnable(false);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (ttsManager != null) {
            // The voice button is hidden during AR only when a TTS manager exists; exitARMode
            // shows it again under the same condition.
            arOverlayContainer.setVisibility(View.GONE);
        }


        setProgressIndex(indicatorCount);

        updateFlightInfo();
    }


    /**
     * Undoes enterARMode: removes the AR callback, drops the ABOVE rule from the map holder, swaps
     * the map scene back in, hides the camera, re-selects the destination POI on the map, restores
     * the 2D navigation header and footer and lets the screen sleep again. It does not change
     * arEnabled; callers set that themselves.
     */
    private void exitARMode() {
        PMPMapController.getInstance().removeARCallback(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arContainer3.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ABOVE);

        arContainer3.setLayoutParams(layoutParams);
        PMPMapController.getInstance().replaceSceneWithMapScene();

        setCameraVisibility(false);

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
     * Called from the timer thread; runs the navigating header's close action on the UI thread,
     * which leaves AR, logs and resets navigation. Skipped when the fragment has no activity.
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
     * Runs when the calibration check timer fires. With bearing records present nothing happens.
     * With none, pending AR is cancelled; when AR is not on screen calibration is only marked
     * failed, otherwise AR is turned off behind the transition overlay, and after the overlay has
     * slid away AR is exited and a failure dialog is shown.
     */
    private void handleCalibrationCheck() {
        if (getActivity() != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Check should we dismiss AR view
                    if (CoreEngine.getInstance().getBearingRecordCount() == 0) {
                        // Cancelling the pending show means a later front-facing raise has to
                        // start over.
                        arPendingShow = false;
                        if (!arEnabled || !nativeShowingARScene()) {
                            calibrationFailed = true;
                        }else {
                            Log.d("Map Fragment", "Dismiss AR");

                            // dismiss AR mode
                            arEnabled = false;
                            // The direction arrow is hidden at once, before the overlay animation
                            // finishes.
                            depthLayout.setVisibility(View.INVISIBLE);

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
     * Daemon timer that runs CalibrationCheckTask once after autoHideDelay (20 s).
     * didIndoorLocationUpdated starts one only while no timer is held, cancelling any previous one
     * first.
     */
    private void startCalibrationTimer() {
        timer2 = new Timer(true);
        timer2.schedule(new CalibrationCheckTask(), autoHideDelay);
    }


    /**
     * Cancelling also nulls the field, which lets didIndoorLocationUpdated start a new check.
     */
    private void cancelCalibrationTimer() {
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
    }


    /**
     * Daemon timer: 20 seconds after the arrival message ViewTimerTask closes navigation.
     */
    private void startCloseTimer() {
        timer = new Timer(true);
        timer.schedule(new ViewTimerTask(), 20 * 1000);
    }


    /**
     * Adds toolbarInset pixels to the toolbar's current layout height; repeated calls add up.
     */
    public void adjustToolbarHeight(int toolbarInset) {
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height += toolbarInset;
    }



    /**
     * Replaces the floor badge texts, keyed by map id with count strings, and redraws the list.
     * With forceToSelect it scrolls to the selected floor, or to the top when none is selected. An
     * empty map clears every badge.
     */
    public void changeMapIndicator(HashMap currFloor, boolean forceToSelect) {
        if (mapListAdapter != null) {
            mapListAdapter.setIndicatorTexts(currFloor);
            mapListAdapter.notifyDataSetChanged();
            if (forceToSelect) {
                if (mapListAdapter.getSelectedFloor() != null) {
                    floorList.setSelection(mapListAdapter.indexOfFloor(mapListAdapter.getSelectedFloor()));
                }else {
                    floorList.setSelection(0);
                }
            }
        }
    }


    /**
     * Called when start-point selection closes; recomputes and redraws the route with the current
     * ends.
     */
    public void closeSelectLocation() {
        drawWalkingPath();
    }


    @Override
    public void didIndoorExitRegion() {
        // Leaving the indoor region shows the not-in-coverage banner for 3 seconds.
        showAreaMessage(true);
    }


    @Override
    public void didCompassUpdated(double compass) {
    }


    @Override
    public void didError(ErrorCode error) {
    }


    /**
     * Next-step blocker holder. Its visibility, together with interactionBlocker's, tells
     * onCameraFacedFront whether guidance is on screen.
     */
    View footerDividerView;

    /**
     * Calibration steps reached, 0 to 3; setViewMode resets it on every mode change.
     */
    int calibrationProgress;

    /**
     * Voice control panel frame, toggled by the TTS button and closed by any touch on the map once
     * TTS is ready.
     */
    private FrameLayout arContainer;



    /**
     * Shows and turns the 3D direction arrow only while navigating with the floor list hidden, as
     * it is in AR; in any other state the arrow is hidden.
     */
    @Override
    public void onARPathDirectionUpdate(final int direction, final float degrees) {
        if (floorList.getVisibility() != View.VISIBLE && CoreEngine.getInstance().getMapMode() == CoreEngine.MapModeNavigating) {

            // The degrees from the engine become the arrow's rotation about the screen axis.
            float rotation = degrees;
            // Until at least one bearing has been recorded, degrees is not used and the arrow points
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



    /**
     * Moves calibration progress forward in thirds: index 1 gives 33, 2 gives 66 and 3 gives 100,
     * which marks AR ready. An index at or below the current progress is ignored, so the bar never
     * moves back.
     */
    @Override
    public void onCalibratingStatusIndexChange(int index) {
        if (this.calibrationProgress <= 3 && index > this.calibrationProgress) {
            this.calibrationProgress = index;
            setProgress((int) (this.calibrationProgress / 3f * 100), true);
        }
    }


    public FragmentCallback getCallback() {
        return this.callback;
    }


    public MapSceneHolder.CocosCallback getCocosFragmentCallback() {
        return this.cocosCallback;
    }


    @Override
    public void didOutdoorLocationsUpdated() {

    }


    /**
     * Handles each indoor fix once the scene exists and the fragment is resumed. The first fix
     * with auto focus on switches to browsing, hides the loading hint, shows the area banner,
     * selects the fix's floor and offers once to resume a saved journey. Later fixes in navigating
     * or locate-me mode follow the user across floors and, during AR, restart the calibration
     * check after enough movement. Every handled fix updates the AR footer's location text.
     */
    @Override
    public void didIndoorLocationUpdated(LocationSource indoorLocation, PMPLocation pmpLocation) {
        if (PMPMapController.getInstance().isMapSceneInitated() && cocosFragment.getMapScene() != null && isResumed()) {
            if (autoFocusEnabled) {
                CoreEngine.getInstance().setMapMode(CoreEngine.MapModeBrowsing);
                hideProgress();
                showAreaMessage(false);
                selectMapForLocation(pmpLocation);
                // Auto focus is used only once; later fixes in browsing mode do not move the floor
                // list.
                autoFocusEnabled = false;


                // The flag lives on the shared config, so the resume offer is made at most once
                // while that config keeps it set, not once per fragment.
                if (!PMPMapConfig.getSharedConfig().myResumeDialogShowed) {
                    SharedPreferences preferences = MapUtils.getPreferences(getContext());
                    // -1 means no saved journey; a saved id that matches no POI shows nothing.
                    int poiId = preferences.getInt("RESUME_POI_ID", -1);
                    if (poiId != -1) {
                        List<Pois> poiList = PMPDataManager.getInstance(null).getResponseData().getPois();
                        for (Pois aPoi : poiList) {
                            if (aPoi.getId() == poiId) {
                                showResumeAlertMsgBox(aPoi);
                                break;
                            }
                        }
                    }

                    PMPMapConfig.getSharedConfig().myResumeDialogShowed = true;
                }


                initialLocationHandled = true;
            } else if (CoreEngine.getInstance().getMapMode() == CoreEngine.MapModeNavigating || CoreEngine.getInstance().getMapMode() == CoreEngine.MapModeLocateMe) {
                // Auto show the location map if on different floor

                int mapId = -1;
                if (mapListAdapter != null && mapListAdapter.getSelectedFloor() != null) {
                    mapId = (int) mapListAdapter.getSelectedFloor().getId();
                }

                final int fMapId = Integer.parseInt(pmpLocation.getMapId());

                if (mapId != fMapId) {
                    // Follows the user to another floor only when the list shows a different
                    // floor.
                    selectMapForLocation(pmpLocation);

                }

                // The movement check runs only while AR is active and no calibration check timer
                // is held.
                if (arActive && timer2 == null) {
                    double mapScale = PMPDataManager.getInstance(getActivity()).getResponseData().getMapScale();
                    if (lastKnownLocation != null) {


                        // Calculate the distance between two points
                        double lastX = lastKnownLocation.getX();
                        // Straight-line distance in map units divided by the data's map scale: a
                        // move of (30, 40) units at scale 10 gives 50 / 10 = 5, which reaches the
                        // threshold and starts a check.
                        double lastY = lastKnownLocation.getY();
                        double currentX = pmpLocation.getX();
                        double currentY = pmpLocation.getY();
                        double quadsumX = Math.pow((lastX - currentX), 2d);
                        double quadsumY = Math.pow((lastY - currentY), 2d);
                        double distance = Math.sqrt(quadsumX + quadsumY) / mapScale;
                        if (distance >= 5d) {
                            cancelCalibrationTimer();
                            startCalibrationTimer();

                        }
                    }


                }
            }

            arNavigatingFooter.setCurrentLoc(
                    CoreEngine.getInstance().getCurrentAreaName() + " " + CoreEngine.getInstance().getCurrentMapName());
        }
    }


    @Override
    public void didIndoorTransmissionsUpdated(List<PMPBeacon> list) {

        // Beacon readings are copied into the shared config only from real scanning, never during
        // a simulation.
        if (!LocationManager.getInstance().isSimulating()) {
            PMPMapConfig.getSharedConfig().setBeacons(list);
        }
    }


    /**
     * Computes and shows the route between fromPoi, or the current fix when fromPoi is null, and
     * toPoi. With neither a fix nor a start POI it hides the route controls and stops. On success
     * it shows duration, floor chip and any check notification, sets the first step and fits the
     * view once the header and floor chip are laid out. On failure it shows a not-found dialog,
     * keeps the destination selected and resets the start to "choose start point".
     */
    public void drawWalkingPath() {

        PMPMapController.getInstance().setOverviewing(true);

        PMPMapController.getInstance().setFocusPOIIds(null);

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

        if (fromId == -1) {
            // With no start POI the path is searched from the current fix, and the start button
            // and location button show.
            pathFound = CoreEngine.getInstance().searchPathByPOI(toId);
            arView.setVisibility(View.VISIBLE);
            locationButton.setVisibility(View.VISIBLE);
        } else {
            // Identical start and end count as no path without asking the engine.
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

            // Floor to show: the fix's map when the route starts here, else the start POI's map.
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
                floorItem.setTitle(mapListAdapter.getSelectedFloor().getName());
            }
            floorItem.setIndictorText(null);
            floorItem.setSelected(true);

            int[] t = new int[1];
            // Reads selectedPoi's id for the schedule parse, so selectedPoi must be set whenever a
            // path is found.
            CoreEngine.getInstance().parseScheduleByPOIID((int) selectedPoi.getId(), t);
            if (CoreEngine.getInstance().checkResultPathType(Edge.PathType.Immigration_Check)) {
                notificationView.setNotificationType(NotificationView.NOTIFICATION_NOTCLOSE);
            } else if (CoreEngine.getInstance().checkResultPathType(Edge.PathType.Security_Check)) {
                notificationView.setNotificationType(NotificationView.NOTIFICATION_CONTROL);
            } else {
                notificationView.setNotificationType(1);
            }

            // The step index starts at -1 (overview) or 0, matching the first position in
            // updateRouteNavButtons.
            if (needsRouteOverview()) {
                routeStepIndex = -1;
            } else {
                routeStepIndex = 0;
            }

            updateRouteNavButtons();
            // Step buttons show only with more than two indicators, that is more than one step
            // pair.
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
                    // Fitting needs measured heights; when either view is still 0 high the fit is
                    // skipped. The same listener sits on two views and removes itself only from
                    // the one that fired, so it can run once for each.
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

            // Uses the framework dialog with the not-found title string as its message.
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
     * First phase of the walk loop: 200 ms hops of 40 px from fromX, y alternating between 0 and
     * 20, until x equals toX, then hands off to animateTranslation towards 400 with duration as
     * its start offset. From -500 to -100 that is ten hops.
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

        // The scene holder goes into pmp_map_holder, which exists only after onCreateView has
        // inflated the layout.
        initMapFragment();
    }


    /**
     * Any activity result, whatever its request code, re-applies the shared map config.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Map Fragment", "onActivityResult:requestCode" + requestCode + " resultCode:" + resultCode);
        PMPMapConfig.getSharedConfig().applyNewConfig();
    }


    @Override
    public void onAreaChanged(Areas area) {
        showAreaMessage(false);
    }



    /**
     * Logs the open, registers the receivers and reads the path look-ahead distance. The state
     * receiver is registered three times with one action each, so Bluetooth, location provider and
     * connectivity changes all re-check errorState; the single unregisterReceiver call in
     * onDestroy removes all three registrations.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsLogger.getInstance().logEvent("Main_Open_Map");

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

        getActivity().registerReceiver(bluetoothStateReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
        getActivity().registerReceiver(bluetoothStateReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
        getActivity().registerReceiver(bluetoothStateReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.media.VOLUME_CHANGED_ACTION");
        getActivity().registerReceiver(ringerModeReceiver, filter2);

        SharedPreferences preferences = getContext().getSharedPreferences("PREF_PMP_LOCATION_SETTINGS", Context.MODE_PRIVATE);
        // Look-ahead distance defaults to 20 when the setting has never been saved.
        CoreEngine.getInstance().setPathForeSeeingDistance(preferences.getInt(getString(R.string.Preference_PathForeSeeingDistance),20));
    }


    /**
     * While navigating, lowering the phone with AR on screen turns AR off: it logs Ar_Toggle with
     * is_on 0, covers the screen with the transition overlay, leaves AR once covered and shows the
     * floor list. Outside navigation it only leaves an AR scene that is still showing with AR
     * flagged off.
     */
    @Override
    public void onCameraFacedDown() {

        if (CoreEngine.getInstance().getMapMode() == CoreEngine.MapModeNavigating) {
            if (!arPending && arPlaceholderView.getVisibility() == View.VISIBLE) {

            }
            if (arEnabled && nativeShowingARScene()) {
                Log.d("Map Fragment", "Dismiss AR");
                arEnabled = false;
                depthLayout.setVisibility(View.INVISIBLE);
                // log event

                if (toPoi != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("destination_poi_id", (int) toPoi.getId());
                    // is_calibrated is 1 only when the AR view shows and calibration has finished.
                    params.put("is_calibrated",
                            PMPMapController.getInstance().isARViewShowing() && !PMPMapController.getInstance()
                                    .isCalibrating() ? "1" : "0");
                    params.put("is_on", "0");
                    AnalyticsLogger.getInstance().logEvent("Ar_Toggle", params);
                }

                // The first runnable runs after the overlay has slid away and the second once it
                // covers the screen, so the switch to the map happens out of sight.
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



    /**
     * Raising the phone while navigating may show AR. It needs motion support, no blocker or
     * next-step hint on screen, AR off, AR navigation enabled and a usable camera. The first such
     * raise only sets arPendingShow; the next, with calibration not failed, plays the overlay,
     * starts the AR scene once covered and logs Ar_Toggle on. When guidance is on screen and AR is
     * showing, AR is dismissed instead.
     */
    @Override
    public void onCameraFacedFront() {
        if (!bluetoothRegistered && MotionManager.getInstance(getActivity()).isSupportMotion()) {

            Log.d("Map Fragment", "Map - onCameraFacedFront : " + nativeShowingARScene());

            if (CoreEngine.getInstance().getMapMode() == CoreEngine.MapModeNavigating) {
                // Both views are INVISIBLE when neither the interaction blocker nor the next-step
                // blocker is shown; toggleInteractionBlocker and setViewMode set them.
                if (interactionBlocker.getVisibility() == View.INVISIBLE &&
                        footerDividerView.getVisibility() == View.INVISIBLE) {

                    // checkCamera is evaluated last, only after the cheaper checks pass, because
                    // it may prompt for camera permission.
                    if (!arEnabled && !nativeShowingARScene()
                            && PMPMapConfig.getSharedConfig().getEnableARNavigation(getContext()) && checkCamera()) {
                        if (arPendingShow && !calibrationFailed) {
                            Log.d("Map Fragment", "Show AR");

                            showOverlay(new Runnable() {
                                @Override
                                public void run() {

                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // The voice panel is hidden before the AR scene starts.
                                    arContainer.setVisibility(View.INVISIBLE);
                                    tryStartARScene();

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

                            // The floor list hides and arEnabled is set right away, before the
                            // overlay finishes.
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


    /**
     * Last state from onStepStepMessageUpdate; the close handler logs it as navigating,
     * destination_arrival or bypass_destination.
     */
    private int navigationState = CoreEngine.NavigationStepNotNavigating;

    int thickProgressBarHeight;

    ImageView rightTrackEmpty;



    /* AR calibration */
    View calibrationMask;

    ImageView leftTrackEmpty;

    View bottomDivider;


    /* Next step hint */
    View nextStepHolder;

    ImageView nextStepBlockerIcon;

    private View arContainer2;



    /**
     * Forces the resources to the SDK language, inflates the layout, binds every view and wires
     * listeners for calibration, AR, voice, route and navigation controls, proximity banners and
     * route stepping. It starts in normal mode, or in POI-group-only when the arguments name POIs,
     * a brand or a category, and finally tells the host the map is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Clears any search result left in the engine from an earlier view.
        CoreEngine.getInstance().clearSearchResult();

        // Copies the configuration and overrides its locale so later getString calls on these
        // resources use the SDK language; unknown ids use English.
        Configuration config = new Configuration(getResources().getConfiguration());
        switch (PMPMapSDK.getLangID()) {
            case PMPMapSDK.Language_English:
                config.locale = Locale.ENGLISH;
                break;
            case PMPMapSDK.Language_TraditionalChinese:
                config.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case PMPMapSDK.Language_SimplifiedChinese:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case PMPMapSDK.Language_Japanese:
                config.locale = Locale.JAPANESE;
                break;
            case PMPMapSDK.Language_Korean:
                config.locale = Locale.KOREAN;
                break;
            default:
                config.locale = Locale.ENGLISH;
                break;
        }
        // The resources object is updated in place, so the locale applies to everything reading
        // these resources.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        View rootView = inflater.inflate(R.layout.pmp_map_fragment, container, false);


        calibrationMask = rootView.findViewById(R.id.calibration_mask);
        leftTrackFill = (ImageView) calibrationMask.findViewById(R.id.progress_bar_thin);
        leftTrackEmpty = (ImageView) calibrationMask.findViewById(R.id.progress_bar_thin_grey);
        titleText = (TextView) calibrationMask.findViewById(R.id.calibratingLabel);
        subtitleText = (TextView) calibrationMask.findViewById(R.id.calibratingDescLabel);
        compassImageView =(ImageView) calibrationMask.findViewById(R.id.man_walk);

        progressBar= (CircularProgressbar) calibrationMask.findViewById(R.id.circle_progressBar);
        // When the circular bar completes with calibration at step 3, the ready icon and texts
        // show and the done button is enabled.
        progressBar.setListener(new CircularProgressListener() {
            @Override
            public void onProgressComplete() {
                if(calibrationProgress == 3) {
                    arReadyIcon.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.PMP_AR_IS_READY));
                    subtitleText.setText(getResources().getString(R.string.PMP_AR_SWITCH_TO_2D));
                    actionButton.setEnabled(true);
                }
            }
        });



        arReadyIcon = (ImageView) calibrationMask.findViewById(R.id.calibration_completed_screen);

        floorScrollView = (HorizontalScrollView) calibrationMask.findViewById(R.id.airport_bg_scroll_view);
        // Returns true to swallow touches, so only the animation scrolls the background.
        floorScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        airportBackground = (ImageView) calibrationMask.findViewById(R.id.airport_bg);

        arToggleButton=(ImageButton) calibrationMask.findViewById(R.id.calibrating_close_btn);
        arToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        actionButton=(Button) calibrationMask.findViewById(R.id.calibrating_done_btn);
        // Disabled until the circular bar completes calibration.
        actionButton.setEnabled(false);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        interactionBlocker = rootView.findViewById(R.id.interaction_blocker_view);
        interactionBlocker.setVisibility(View.INVISIBLE);
        bottomDivider = interactionBlocker.findViewById(R.id.interaction_block_one_step_view);
        hintContainer = bottomDivider.findViewById(R.id.interaction_block_one_step_view_background);
        interactionBlockFrameView = (ImageView) hintContainer.findViewById(R.id.interaction_block_one_step_frame_image_view);
        iconView = (ImageView) hintContainer.findViewById(R.id.interaction_block_one_step_icon_image_view);
        hintText = (TextView) bottomDivider.findViewById(R.id.interaction_block_one_step_label);
        // Consumes every touch, so the map underneath cannot be used while the blocker shows.
        interactionBlocker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        fillWidth = (int) getResources().getDimension(R.dimen.progress_bar_thin_width);
        progressOffset = 0;
        calibratingProgressView = rootView.findViewById(R.id.calibrating_progress_bar_view);
        rightTrackFill = (ImageView) calibratingProgressView.findViewById(R.id.progress_bar_thick);
        rightTrackEmpty = (ImageView) calibratingProgressView.findViewById(R.id.progress_bar_thick_grey);
        arIconOff = (ImageView) calibratingProgressView.findViewById(R.id.icon_cal_compass);
        arIconOn = (ImageView) calibratingProgressView.findViewById(R.id.icon_cal_done);
        calibratingStatusLabel = (TextView) calibratingProgressView.findViewById(R.id.calibratingStatusLabel);
        arIconOn.setVisibility(View.INVISIBLE);
        calibratingStatusLabel.setText(getResources().getString(R.string.PMP_AR_CALIBRATING));

        calibratingHintsView = rootView.findViewById(R.id.calibrating_hints_view);
        ((ViewGroup.LayoutParams)calibratingHintsView.getLayoutParams()).height = 0;
        // The hints view starts collapsed at zero height.
        calibratingHintsView.requestLayout();

        arPlaceholderView = rootView.findViewById(R.id.tilt_up_holder);
        arPlaceholderView.setVisibility(View.INVISIBLE);
        View arPlaceholderContentView = arPlaceholderView.findViewById(R.id.tilt_up_content_holder);
        footerIcon = (ImageView) arPlaceholderContentView.findViewById(R.id.tilt_up_image_view);
        AnimationDrawable animDrawable = (AnimationDrawable) footerIcon.getDrawable();
        animDrawable.start();
        footerButton = (Button) arPlaceholderContentView.findViewById(R.id.tilt_up_button);
        // Dismissing the tilt-up hint hides it and marks AR as pending.
        footerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                arPlaceholderView.setVisibility(View.INVISIBLE);
                arPending = true;
            }
        });
        final CheckBox footerCheckBox = (CheckBox) arPlaceholderContentView.findViewById(R.id.tilt_up_checkBox);
        // The checkbox means do-not-remind, so it holds the inverse of the stored show-reminder
        // flag in both directions.
        footerCheckBox.setChecked(!PMPMapConfig.getSharedConfig().getShowARReminder(this.getContext()));
        footerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                PMPMapConfig.getSharedConfig().setShowARReminder(PMPMapFragment.this.getContext(), !isChecked);

            }
        });
        // Adds 10 dp, rounded to pixels, to the left padding: at density 3 that is (int)(30 + 0.5)
        // = 30 px.
        footerCheckBox.setPadding((int) (10.0f * getResources().getDisplayMetrics().density + 0.5f) + footerCheckBox.getPaddingLeft(), footerCheckBox.getPaddingTop(), footerCheckBox.getPaddingRight(), footerCheckBox.getPaddingBottom());
        DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
        float screenHeight = displaymetrics.heightPixels /  displaymetrics.density;
        float screenWidth = displaymetrics.widthPixels /  displaymetrics.density;

        screenWidthPx = (int) displaymetrics.widthPixels;
        thickProgressBarHeight = (int) getResources().getDimension(R.dimen.progress_bar_thick_height);

        ((ViewGroup.LayoutParams)calibratingProgressView.getLayoutParams()).height = 0;
        // The thick progress bar starts collapsed and is shown by the calibration flow.
        calibratingProgressView.requestLayout();

        overlayView = rootView.findViewById(R.id.ar_transition);
        arTransitionBackground = overlayView.findViewById(R.id.background);
        arrowView = (ImageView) overlayView.findViewById(R.id.loading_view);

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        routeOverviewHeader = (RouteOverviewHeaderView) rootView.findViewById(R.id.view_header_route_overview);
        navigatingHeader = (NavigatingHeaderView) rootView.findViewById(R.id.view_header_navigating);
        areaView = rootView.findViewById(R.id.area_view);
        selectionHeaderView = rootView.findViewById(R.id.selection_header_view);
        notificationView = (NotificationView) rootView.findViewById(R.id.notification_view);
        errorHeader = (ErrorHeaderView) rootView.findViewById(R.id.error_header);

        arOverlayView = rootView.findViewById(R.id.btn_compass);
        arOverlayContainer = rootView.findViewById(R.id.btn_tts);
        this.arContainer = (FrameLayout) rootView.findViewById(R.id.frame_layout_tts_control_panel);
        ttsPanel = (TTSControlPanelView) rootView.findViewById(R.id.tts_contol_panel_view);
        try {
            // the TTS button is only offered when the Google TTS engine is installed
            PackageManager pm = getContext().getPackageManager();
            // getPackageInfo throws NameNotFoundException when the TTS engine package is not
            // installed, which sends control to the catch branch.
            pm.getPackageInfo("com.google.android.tts", 0);
            ttsManager = new TTSManager(getActivity(), this);
            // TTSManager reports back through onInit, which binds the panel on success and hides
            // the voice button otherwise.
            ttsManager.initialize();
        } catch (PackageManager.NameNotFoundException e) {
            // Without the engine the voice button is hidden and the compass button's left, top and
            // bottom margins are zeroed while its right margin is kept.
            arOverlayContainer.setVisibility(View.INVISIBLE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) arOverlayView.getLayoutParams();
            DisplayMetrics metrics =  getResources().getDisplayMetrics();
            layoutParams.setMargins(0, 0, layoutParams.rightMargin , 0);
        }


        floorList = (ListView) rootView.findViewById(R.id.floor_switch_listview);
        locationButton = (ImageButton) rootView.findViewById(R.id.btn_locate_me);
        recenterButton = (Button) rootView.findViewById(R.id.btn_recenter);
        recenterButton.setText(getLocalizedString("PMPMAP_NAV_RECENTER"));
        recenterButton.setTextColor(Color.parseColor("#878787"));
        arView = rootView.findViewById(R.id.btn_start_nav);
        anchorView = (Space) rootView.findViewById(R.id.btnSpace);
        chooseStartButton = (ImageButton) rootView.findViewById(R.id.btn_choose_start_pt);

        arContainer2 = rootView.findViewById(R.id.footer_content);
        poiSelectionFooter = (POISelectionFooterView) rootView.findViewById(R.id.view_footer_poi_selection);
        poiGroupFooter = (POIGroupFooterView) rootView.findViewById(R.id.view_footer_poi_group);
        navigatingFooter = (NavigatingFooterView) rootView.findViewById(R.id.view_footer_navigating);
        arNavigatingFooter = (ARNavigatingFooterView) rootView.findViewById(R.id.view_footer_navigating_ar);
        directionArrow = (ImageView) rootView.findViewById(R.id.direction_arrow);
        depthLayout = (DepthLayout) rootView.findViewById(R.id.depth_layout);
        float scale = getResources().getDisplayMetrics().density;

        // The arrow layout is tilted 65 degrees about the x axis and scaled 1.8 wide and 1.4 tall
        // at depth 6000.
        float zDepth = 6000f;
        float depth = (zDepth * scale);
        depthLayout.setDepth(zDepth);
        depthLayout.setRotationX(65f);
        depthLayout.setScaleX(1.8f);
        depthLayout.setScaleY(1.4f);


        AnimationDrawable animation = (AnimationDrawable) directionArrow.getDrawable();
        animation.start();

        routeOverviewFooter = (RouteOverviewFooterView) rootView.findViewById(R.id.view_footer_route_overview);
        floorItem = (FloorItemView) rootView.findViewById(R.id.route_overview_floor_holder);
        floorItem.setSelectedStatus(true);
        startPointFooter = (StartPointSelectionFooterView) rootView.findViewById(R.id.view_footer_startpoint_selection);


        // With motion support the AR switch starts hidden; without it the switch shows unchecked.
        // Both are overridden near the end of this method, which makes the switch visible.
        if (MotionManager.getInstance(getActivity()).isSupportMotion()) {
            //ar supporting
            navigatingFooter.arNavSwitch.setVisibility(View.INVISIBLE);
        } else {
            navigatingFooter.arNavSwitch.setVisibility(View.VISIBLE);
            navigatingFooter.arNavSwitch.setChecked(false);
        }

        // Toggles the AR options panel; opening it refreshes the label colour and, with motion
        // support, the switch from the stored setting. Without motion support the label is greyed.
        navigatingFooter.showAROptionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (navigatingFooter.aROptionsLayout.getVisibility() == View.VISIBLE) {
                    navigatingFooter.aROptionsLayout.setVisibility(View.GONE);
                } else {
                    navigatingFooter.aROptionsLayout.setVisibility(View.VISIBLE);
                    if (MotionManager.getInstance(getActivity()).isSupportMotion()) {
                        navigatingFooter.enableARNavLabel.setTextColor(Color.parseColor("#000000"));
                        navigatingFooter.arNavSwitch.setChecked(PMPMapConfig.getSharedConfig().getEnableARNavigation(PMPMapFragment.this.getContext()));
                    } else {
                        navigatingFooter.enableARNavLabel.setTextColor(Color.parseColor("#8a000000"));
                    }
                    navigatingFooter.enableARNavLabel.setText(getResources().getString(R.string.PMP_ENABLE_AR_NAV));
                }
            }
        });

        // With motion support and camera permission, flips AR navigation and stores it; turning it
        // on shows the tilt-up reminder when enabled and logs the change. Without permission it
        // shows the permission-denied dialog, and without motion support a not-supported dialog.
        navigatingFooter.enableARNavigationButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                if (MotionManager.getInstance(getActivity()).isSupportMotion()) {
                    //ar supporting
                    if (CameraHelper.hasCameraPermission(getActivity())) {
                        navigatingFooter.arNavSwitch.setChecked(!navigatingFooter.arNavSwitch.isChecked());
                        PMPMapConfig.getSharedConfig().setEnableARNavigation(PMPMapFragment.this.getContext(), navigatingFooter.arNavSwitch.isChecked());
                        if (navigatingFooter.arNavSwitch.isChecked()) {
                            if (arPlaceholderView.getVisibility() == View.INVISIBLE && PMPMapConfig.getSharedConfig().getShowARReminder(getContext())) {
                                arPlaceholderView.setVisibility(View.VISIBLE);
                            }

                            Map<String, String> map3 = new HashMap<String, String>();
                            map3.put("destination_poi_id", toPoi != null ? "" + (int) toPoi.getId() : "0");
                            if (navigatingFooter.arNavSwitch.isChecked()) {
                                map3.put("is_on", "1");
                            } else {
                                    map3.put("is_on", "0");
                            }
                            AnalyticsLogger.getInstance().logEvent("Ar_Disable_Ar_Mode", map3);
                        }
                    } else {

                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.ARSTC_CAMERA_PERMISSION_DENIED_TITLE)
                                .setMessage(R.string.ARSTC_CAMERA_PERMISSION_DENIED)
                                .setPositiveButton(R.string.ARSTC_CONFIRM, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();
                    }

                } else {
                    //ar not supported
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

                    builder.setTitle("").setMessage(R.string.PMP_AR_NAV_NOT_SUPPORTED);

                    builder.setPositiveButton("OK", null);
                    builder.show();
                }

            }
        });


        footerContainer = (FrameLayout) rootView.findViewById(R.id.fragment_container);
        arContainer3 = (FrameLayout) rootView.findViewById(R.id.pmp_map_holder);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.cameraContainer);

        proximityView = (ProximityView) rootView.findViewById(R.id.pv_banner);
        // Banner click: a promotion opens its detail text in a browser fragment when there is any,
        // else its action URL through the host, and logs the click with saved flight data; a
        // notification opens its URL through the host. Only a promotion's first message is used.
        proximityView.setProximityListener(new ProximityView.ProximityListener() {
            @Override
            public void onProximityClick() {
                if (proximityView.getPromotion() instanceof Promotions) {
                    Promotions promotion = (Promotions) proximityView.getPromotion();
                    Log.i("test", "onBannerClicked Promotions url = " + MapUtils.getLocalizedText(promotion.getPromotionMessages().get(0).getActionUrls()));
                    // Non-empty detail text is shown inside the app; empty detail text falls back
                    // to the action URL.
                    if (MapUtils.getLocalizedText(promotion.getPromotionMessages().get(0).getDetails()).length() > 0) {
                        PMPBrowserFragment fragment = new PMPBrowserFragment();
                        fragment.setContent(MapUtils.getLocalizedText(promotion.getPromotionMessages().get(0).getDetails()), false);
                        PMPMapFragment.this.getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).addToBackStack(null).commit();

                    } else {
                        if (PMPMapSDK.getOpenBrowserCallback() != null) {
                            PMPMapSDK.getOpenBrowserCallback().openBrowser(MapUtils.getLocalizedText(promotion.getPromotionMessages().get(0).getActionUrls()));
                        }
                    }

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("promotion_id", "" + (int) promotion.getId());
                    map.put("type", "" + promotion.getMessageType());
                    map.put("sent_major_id", "" + promotion.getReceivedMajor());

                    SaveUserFlightResponse resp = UserCloudClient.getInstance().getFlightResponse();
                    if (resp != null && resp.getResult() != null) {
                        Result result = resp.getResult();
                        if (result.getGate() != null && result.getGate().length() > 0) {
                            map.put("gate_code", result.getGate());
                        }
                        if (result.getFlightNo() != null && result.getFlightNo().length() > 0) {
                            map.put("flight_no", result.getFlightNo());
                        }
                        map.put("best_of_time", "" + (int) result.getBestOfTime());
                        map.put("travel_time", "" + (int) result.getTravelTime());
                    }

                    AnalyticsLogger.getInstance().logEvent("Detail_Promotion", map);


                } else if (proximityView.getPromotion() instanceof PMPNotification) {
                    PMPNotification promotion = (PMPNotification) proximityView.getPromotion();
                    Log.i("test", "onBannerClicked PMPNotification url = " + promotion.getUrl());
                    if (PMPMapSDK.getOpenBrowserCallback() != null) {
                        PMPMapSDK.getOpenBrowserCallback().openBrowser(promotion.getUrl());
                    }
                } else {
                    Log.i("test", "onBannerClicked Unknow");
                }

            }

            @Override
            public void onProximityClose() {
            }

            // Dismissing the tip hides the banner, remembers the destination in bannerPois, opens
            // search-around that returns to browsing, and ends navigation.
            @Override
            public void onTipDismissed() {
                proximityView.setVisibility(View.GONE);
                bannerPois = toPoi;
                openSearchAround(true);

                resetNavigation();
            }
        });

        nextStepHolder = rootView.findViewById(R.id.next_step_holder);
        View nextStepDirectionBox = nextStepHolder.findViewById(R.id.next_step_direction_box_holder);
        nextStepMessage = (TextView) nextStepDirectionBox.findViewById(R.id.next_step_message);
        nextStepIcon = (ImageView) nextStepDirectionBox.findViewById(R.id.next_step_icon);
        footerDividerView = nextStepHolder.findViewById(R.id.next_step_blocker_holder);
        nextStepBlockerIcon = (ImageView) footerDividerView.findViewById(R.id.next_step_blocker_view_background)
                .findViewById(R.id.next_step_blocker_icon);
        nextStepBlockerLabel = (TextView) footerDividerView.findViewById(R.id.next_step_blocker_label);

        // Initial mode; replaced further down by POI-group-only when the arguments name POIs, a
        // brand or a category.
        setViewMode(PMPMapViewModeNormal);

        setShowSelectionHeader(false);
        setShowArea(false);
        poiSelectionFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPoiDetail();
            }
        });
        // The action button moves the flow forward: from POI info, group-with-info or selection it
        // opens the route overview, and from the route overview it starts navigation. Other modes
        // ignore it.
        arView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                switch (viewMode) {
                    case PMPMapViewModePOIInfo:
                    case PMPMapViewModePOIGroupWithPOIInfo:
                    case PMPMapViewModePOISelection:
                        showRouteOverview();
                        break;
                    case PMPMapViewModeRouteOverview:
                        // Cleared so AR can be offered again on the new route.
                        calibrationFailed = false;
						startNavigation();
						// The reroute threshold is set to 20 once navigation has started.
						CoreEngine.getInstance().setRerouteThreshold(20.0F);

                        SharedPreferences.Editor editor = MapUtils.getPreferences(getContext()).edit();
                        // Saves the destination so the journey can be offered again after a
                        // restart; resetNavigation and the resume dialog set it back to -1.
                        // selectedPoi must be set here.
                        editor.putInt("RESUME_POI_ID", (int) selectedPoi.getId());
                        editor.commit();

                        //AR support?
                        if (MotionManager.getInstance(getActivity()).isSupportMotion()) {
                            if (PMPMapConfig.getSharedConfig().getEnableARNavigation(getContext())) {

                            }

                            if (arPlaceholderView.getVisibility() == View.INVISIBLE && PMPMapConfig.getSharedConfig().getShowARReminder(getContext())) {
                                arPlaceholderView.setVisibility(View.VISIBLE);
                            }

                            // With motion support camera permission is requested at navigation
                            // start; without it AR navigation is switched off and the switch
                            // unchecked.
                            CameraHelper.requestCameraPermission(PMPMapFragment.this);
                        } else {
                            PMPMapConfig.getSharedConfig().setEnableARNavigation(PMPMapFragment.this.getContext(), false);
                            navigatingFooter.arNavSwitch.setChecked(false);
                        }

                        if (ttsManager != null) {
                            arOverlayContainer.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arOverlayView.getLayoutParams();
                            layoutParams.removeRule(RelativeLayout.BELOW);
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.btn_tts);
                            layoutParams.topMargin = 0;
                            arOverlayView.setLayoutParams(layoutParams);
                            arOverlayView.requestLayout();
                            // toPoi gives the destination to the voice panel, so it must be set
                            // here.
                            ttsPanel.setDestinationPoiId(((int) toPoi.getId()));

                        }
                        break;
                }
            }
        });
        chooseStartButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRouteOverview();
            }
        });

        // Closing the route preview resets navigation, shows an externally requested POI group
        // again and logs the route ends, which were read into the map before the reset cleared
        // them.
        routeOverviewHeader.setOnCloseClickedListener(new Runnable() {
            public void run() {
                notificationView.setNotificationType(1);
                Map<String, String> map = new HashMap<String, String>();
                map.put("from_POI", fromPoi != null ? "" + (int) fromPoi.getId() : "0");
                map.put("to_POI", toPoi != null ? "" + (int) toPoi.getId() : "0");

                resetNavigation();
                showPOIGroupIfNeeded();
                stopWalkTimer();

                AnalyticsLogger.getInstance().logEvent("Navigate_Close_Preview", map);
            }
        });
        routeOverviewHeader.setOnChangeStartLocationListener(new Runnable() {
            public void run() {
                selectStartLocation();
            }
        });
        routeOverviewHeader.setOnChangeDestinationListener(new Runnable() {
            public void run() {
                selectDestination();
            }
        });
        // Flips the SDK's accessible-route flag from the header switch and redraws the route with
        // it.
        routeOverviewHeader.setOnChangeDisabilityModeListener(new Runnable() {
            public void run() {
                PMPMapSDK.setIsDisability(routeOverviewHeader.getDisabilityModeSwitchState());
                drawWalkingPath();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("is_on", routeOverviewHeader.getDisabilityModeSwitchState() ? "1" : "0");
                AnalyticsLogger.getInstance().logEvent("Navigate_Show_Routes_Lift", map);
            }
        });

        // Closing navigation leaves AR when the camera layer is visible, logs an AR calibration
        // stop and a close with the last step state, then resets. triggerARClose also runs this
        // when the arrival timer fires.
        navigatingHeader.setOnCloseClickedListener(new Runnable() {
            public void run() {
                if (rootLayout.getVisibility() == View.VISIBLE) {
                    setCameraVisibility(false);
                    exitARMode();
                }
                Map<String, Object> map2 = new HashMap<String, Object>();
                map2.put("type", 0);
                AnalyticsLogger.getInstance().logEvent("Ar_Calibrate_Stop", map2);

                Map<String, String> map = new HashMap<String, String>();
                map.put("from_POI", fromPoi != null ? "" + (int) fromPoi.getId() : "0");
                map.put("to_POI", toPoi != null ? "" + (int) toPoi.getId() : "0");
                // Any state other than the three listed logs the close without a state key.
                switch (navigationState) {
                    case CoreEngine.NavigationStepOnTheWay:
                        map.put("state", "navigating");
                        break;
                    case CoreEngine.NavigationStepArrived:
                        map.put("state", "destination_arrival");
                        break;
                    case CoreEngine.NavigationStepBypassed:
                        map.put("state", "bypass_destination");
                        break;
                }
                AnalyticsLogger.getInstance().logEvent("Navigate_Close", map);
                resetNavigation();
            }
        });
        poiGroupFooter.setOnExpandButtonClickedListener(new Runnable() {


            public void run() {

                showPOIGroupList();
            }
        });
        poiGroupFooter.setOnCollapseEventListener(new Runnable() {

            public void run() {
                setViewMode(PMPMapViewModePOIGroupCollapse);
            }
        });


        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                locateMe();
            }
        });

        // While navigating the compass button toggles compass mode; otherwise, with the compass
        // off, it turns the map back to north.
        arOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CoreEngine.getInstance().getMapMode() == CoreEngine.MapModeNavigating) {
                    if (CoreEngine.getInstance().isCompassEnable()) {
                        CoreEngine.getInstance().setCompassEnable(false);
                    } else {
                        CoreEngine.getInstance().setCompassEnable(true);
                    }
                } else if (!CoreEngine.getInstance().isCompassEnable()) {
                    // reset the map rotation to north
                    Coord oldCoord = PMPMapController.getInstance().getMapCoord();
                    oldCoord.rotation = 0;
                    PMPMapController.getInstance().setMapCoord(oldCoord);
                }


            }
        });

        // The voice button toggles the voice panel and logs the open or close with the navigating
        // flag and destination.
        arOverlayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (arContainer.getVisibility() != View.VISIBLE) {
                    arContainer.setVisibility(View.VISIBLE);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("is_navigating", getViewMode() == PMPMapViewModeNavigating ? "1" : "0");
                    map.put("to_POI", toPoi != null ? "" + (int) toPoi.getId() : "0");

                    AnalyticsLogger.getInstance().logEvent("Voice_Open", map);

                } else {
                    arContainer.setVisibility(View.INVISIBLE);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("is_navigating", getViewMode() == PMPMapViewModeNavigating ? "1" : "0");
                    map.put("to_POI", toPoi != null ? "" + (int) toPoi.getId() : "0");

                    AnalyticsLogger.getInstance().logEvent("Voice_Close", map);

                }

            }
        });

        // Recenter toggles recenter mode, first switching the floor list to the fix's floor
        // without scrolling, and logs the old and new screen centre. Needs an indoor fix.
        recenterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CoreEngine.getInstance().getIndoorLocation() != null) {

                    int fromMapId = 0;
                    int x1 = 0;
                    int y1 = 0;
                    if (mapListAdapter != null) {
                        fromMapId = (int) mapListAdapter.getSelectedFloor().getId();
                        x1 = PMPMapController.getInstance().getScreenCenterX();
                        y1 = PMPMapController.getInstance().getScreenCenterY();
                    }
                    int markerId = Integer.parseInt(CoreEngine.getInstance().getIndoorLocation().getMapId());
                    Maps curMap = null;
                    List<Maps> maps = PMPDataManager.getInstance(getActivity()).getResponseData().getMaps();
                    for (Maps m: maps) {
                        if ((int) m.getId() == markerId) {
                            curMap = m;
                            break;
                        }
                    }


                    if (mapListAdapter != null) {
                        if (mapListAdapter.getSelectedFloor().getId() != markerId) {
                            PMPMapFragment.this.setSelectedMap(curMap, false);
                        } 
                    }
                    if (CoreEngine.getInstance().isRecenterModeEnable()) {
                        CoreEngine.getInstance().setRecenterModeEnable(false);
                    } else {
                        CoreEngine.getInstance().setRecenterModeEnable(true);
                    }


                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("from_map", "" + fromMapId);
                    map.put("to_map", mapListAdapter != null ? "" + (int) mapListAdapter.getSelectedFloor().getId() : "0");
                    map.put("from_x", x1);
                    map.put("from_y", y1);
                    map.put("to_x", "" + PMPMapController.getInstance().getScreenCenterX());
                    map.put("to_y", "" + PMPMapController.getInstance().getScreenCenterY());
                    AnalyticsLogger.getInstance().logEvent("Navigate_Recenter", map);
                }



            }
        });








        poiSelectionFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPoiDetail();
            }
        });
        this.setupToolbar();

		// Next step: advances one and clamps at the last pair, length - 2. A step that starts a
		// pair of APM indicators is passed over by running the handler again, so consecutive APM
		// legs show as one. With 6 indicators where 1, 2 and 3 are APM: from 0 next reaches 1,
		// sees an APM pair, runs again and stops at 2.
		routeOverviewFooter.setOnNextClickListner(new Runnable() {

			public void run() {
                routeStepIndex++;
                if (routeStepIndex >= CoreEngine.getInstance().getRouteStepIndicators().length - 2) {
                    routeStepIndex = CoreEngine.getInstance().getRouteStepIndicators().length - 2;
                }
                RouteStepIndicator[] indicators = CoreEngine.getInstance().getRouteStepIndicators();
                RouteStepIndicator currentIndicator = indicators[routeStepIndex];
                RouteStepIndicator nextIndicator = indicators[routeStepIndex + 1];
                // skip over consecutive APM steps
                if (routeStepIndex < indicators.length - 2 && currentIndicator.getPathType() == CoreEngine.PathTypeAPM && nextIndicator.getPathType() == CoreEngine.PathTypeAPM) {
                    // The recursion stops at the last pair because the check needs an index below
                    // length - 2, so it cannot loop forever.
                    this.run();
                } else {
				    PMPMapFragment.this.updateRouteNavButtons();
				    PMPMapFragment.this.toggleRouteOverview();
                }
			}
		});

		// Previous step: moves back one, never below -1 when there is an overview step or below 0
		// without one.
		routeOverviewFooter.setOnPreviousClickListener(new Runnable() {

			public void run() {
                routeStepIndex--;
                
                
                int offset = 0;
                if (needsRouteOverview())
                    offset = -1;
                
                if (routeStepIndex < offset) {
                    routeStepIndex = offset;
                }
                
                CoreEngine controller = CoreEngine.getInstance();
                // At -1 there is no indicator pair to inspect, so it goes straight to the
                // overview.
                if (routeStepIndex >= 0) {
                
                    RouteStepIndicator[] indicators = controller.getRouteStepIndicators();
                    RouteStepIndicator currentIndicator = indicators[routeStepIndex];
                    RouteStepIndicator nextIndicator = indicators[routeStepIndex + 1];
                    
                    
                    // Steps back past pairs of APM steps by re-running the handler. The return
                    // stops the outer call from updating the buttons a second time.
                    if (routeStepIndex > offset && currentIndicator.getPathType() == CoreEngine.PathTypeAPM && nextIndicator.getPathType() == CoreEngine.PathTypeAPM) {
                        this.run();
                        return;
                    }
                
                }
                
                PMPMapFragment.this.updateRouteNavButtons();
				PMPMapFragment.this.toggleRouteOverview();
			}
		});
        // Animates size changes of the root's children; showPOIListOnMap turns this off while it
        // rearranges the views.
        LayoutTransition lt = ((ViewGroup) rootView).getLayoutTransition();
        lt.enableTransitionType(LayoutTransition.CHANGING);

        Log.v("Map Fragment", "on create view");
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            String[] pois = bundle.getStringArray("POI_IDS");
            String brandId = bundle.getString("BRAND_ID");
            String cateId = bundle.getString("POI_CATEGORY_ID");
            // Starts in group-only mode when at least one POI id, a brand or a category is given.
            if ((pois != null && pois.length > 0) || brandId != null || cateId != null) {
                this.setViewMode(PMPMapViewModePOIGroupOnly);
            }




        }
        // The loading label hides and the AR switch shows whatever the motion support check chose
        // earlier.
        navigatingFooter.switchLoadingLabel.setVisibility(View.INVISIBLE);
        navigatingFooter.arNavSwitch.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onShow();
        }
        navigatingHeader.setIconImage(android.R.color.transparent);
        PMPMapFragment.this.notifyTabBarVisibility(true);
        return rootView;
    }

    /**
     * Set by onMapCoordUpdate from the zoom against the floor's smallest image threshold; it
     * controls the floor list only in normal mode. setViewMode reads the separate hideFloorList
     * instead.
     */
    private boolean _hideFloorList = true;


    /**
     * An engine-side deselect clears the selection, which walks the view mode back through
     * setSelectedPOI.
     */
    @Override
    public void onDeselectAllPOI() {
        setSelectedPOI(null);
    }


    /**
     * Stops TTS and unregisters the three receivers registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ttsManager != null) {
            ttsManager.shutdown();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(connectivityReceiver);
        getActivity().unregisterReceiver(bluetoothStateReceiver);
        getActivity().unregisterReceiver(ringerModeReceiver);
    }


    /**
     * Logs the close, puts the engine in the unknown map mode, removes this listener, stops timers
     * and drops the camera container; onStart turns the unknown mode back into browsing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("Map Fragment", "onDestroyView");
        AnalyticsLogger.getInstance().logEvent("Main_Close_Map");
        CoreEngine.getInstance().setMapMode(CoreEngine.MapModeUnknown);
        CoreEngine.getInstance().removeListener(this);
        stopAllTimers();
        cancelCalibrationTimer();
        cameraContainer = null;
    }


    /**
     * Debug toggle through repeated double taps. A double tap more than 3 s after the window start
     * opens a new window; two more within 3 s flip the controller's debug mode and reset. Example:
     * double taps at 0 s, 1 s and 2 s toggle; at 0 s and 4 s the window only restarts.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        Log.d("Map Fragment", "onDoubleTap");
        long currentTimeMillis = System.currentTimeMillis();
        long elapsed = currentTimeMillis - lastTapTime;
        // Repeated double taps within 3 seconds toggle the debug mode
        if (elapsed > 3000L) {
            lastTapTime = currentTimeMillis;
            tapCount = 0;
            Log.d("Map Fragment", "onDoubleTap reset - " + elapsed);
        } else {
            tapCount++;
            Log.d("Map Fragment", "onDoubleTap count++" + tapCount);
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


    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }


    /**
     * Loads content once the engine has initialised; setupContent creates the floor adapter only
     * on its first call.
     */
    @Override
    public void onEngineInitialDone() {
        setupContent();
    }


    @Override
    public void onEntryLiftDetected(double x, double y) {}


    @Override
    public void onEntryShuttleBusDetected(double x, double y) {}


    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY) {
        return false;
    }


    /**
     * Shows the promotion in the banner on every zone change; entered is not checked.
     */
    @Override
    public void onInZone(Promotions promotions, boolean entered) {
        proximityView.showPromotion(promotions);
    }


    @Override
    public void onInit(int status) {
        // On any status other than SUCCESS the voice button is hidden and the panel never gets a
        // manager.
        if (status == TextToSpeech.SUCCESS) {
            // With TTS ready the panel gets the manager, and any touch on the map's GL view closes
            // an open voice panel and logs it. Returning false leaves the touch to the map.
            ttsPanel.bindTtsManager(ttsManager);
            cocosFragment.getGLView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (PMPMapFragment.this.arContainer.getVisibility() == View.VISIBLE) {
                        PMPMapFragment.this.arContainer.setVisibility(View.INVISIBLE);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("is_navigating", PMPMapFragment.this.getViewMode() == PMPMapViewModeNavigating ? "1" : "0");
                        AnalyticsLogger.getInstance().logEvent("Voice_Close", map);
                    }
                    return false;
                }
            });
        } else {
            arOverlayContainer.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onLongPress(MotionEvent event) {}


    /**
     * Keeps the compass button turned to the map direction plus map rotation and decides its
     * visibility: while navigating it shows unless AR is on; otherwise only when the map is
     * rotated. It then shows the floor list in normal mode only when the zoom is at or above the
     * floor's smallest image threshold.
     */
    @Override
    public void onMapCoordUpdate(Coord coord) {
        // Example: a map direction of 30 and a map rotation of 15 turn the button 45 degrees.
        arOverlayView.setRotation((float) PMPDataManager.getInstance(null).getResponseData().getMapDirection() + coord.rotation);
        if (CoreEngine.getInstance().getMapMode() == CoreEngine.MapModeNavigating) {
            if (!arEnabled) {
                arOverlayView.setVisibility(View.VISIBLE);
            } else {
                arOverlayView.setVisibility(View.GONE);
            }
        } else if (coord.rotation == 0.0F) {
            arOverlayView.setVisibility(View.GONE);
        } else {
            arOverlayView.setVisibility(View.VISIBLE);
        }
        if (mapListAdapter != null && mapListAdapter.getSelectedFloor() != null) {
            // Smallest non-zero threshold among the map images
            float minThreshold = 0.0F;
            for (MapImage image : mapListAdapter.getSelectedFloor().getImages()) {
                // A threshold is taken when none is held yet or when it is not larger. For
                // thresholds 2, 1.5, 3 this gives 2, then 1.5, then 1.5. With no images minThreshold stays
                // 0, so any scale of at least 0 shows the floor list.
                minThreshold = minThreshold != 0.0F && !(image.getThreshold() < minThreshold) ? minThreshold : image.getThreshold();
            }
            // A scale equal to the threshold shows the floor list.
            if (coord.scale < minThreshold) {
                _hideFloorList = true;
            } else if (coord.scale >= minThreshold) {
                _hideFloorList = false;
            }
        }
        if (viewMode == PMPMapViewModeNormal) {
            if (_hideFloorList) {
                floorList.setVisibility(View.INVISIBLE);
            } else {
                floorList.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Sets the location and recenter buttons for a new engine map mode. During route selection
     * with a start POI, or without an indoor fix, the location button is hidden and nothing else
     * changes.
     */
    @Override
    public void onMapModeChanged(int mode) {
        int locationVisibility = View.VISIBLE;
        int recenterVisibility = View.GONE;
        Log.d("Map Fragment", "onMapModeChanged:" + mode);
        if (hasRouteSelection && (fromPoi != null || CoreEngine.getInstance().getIndoorLocation() == null)) {
            locationButton.setVisibility(View.GONE);
        } else {
            int locationIcon = R.drawable.btn_location_off;
            // The navigating mode hides the location button and shows recenter only in recenter
            // mode. The locate-me mode swaps the icon to compass or location on. Any other mode
            // shows the location button with the off icon and hides recenter.
            switch (mode) {
                case CoreEngine.MapModeNavigating:
                    // In recenter mode the recenter button replaces the location button; without
                    // it both are hidden.
                    if (CoreEngine.getInstance().isRecenterModeEnable()) {
                        locationVisibility = View.GONE;
                        recenterVisibility = View.VISIBLE;
                        break;
                    }
                    locationVisibility = View.GONE;
                    break;
                case CoreEngine.MapModeLocateMe:
                    locationIcon = CoreEngine.getInstance().isCompassEnable() ? R.drawable.btn_compass_on
                            : R.drawable.btn_location_on;
                    break;
                default:
                    break;
            }
            // Visibility is written only when it changes.
            if (locationButton.getVisibility() != locationVisibility) {
                locationButton.setVisibility(locationVisibility);
            }
            if (recenterButton.getVisibility() != recenterVisibility) {
                recenterButton.setVisibility(recenterVisibility);
            }
            locationButton.setImageResource(locationIcon);
        }
    }


    /**
     * When the scene is ready it loads content, shows an externally requested POI group once the
     * floor adapter exists, and shows the coverage banner when needed.
     */
    @Override
    public void onMapSceneInitated() {
        setupContent();
        if (mapListAdapter != null) {
            showPOIGroupIfNeeded();
        }
        checkBluetoothState();
    }


    /**
     * Toolbar menu. Search opens search; close resets navigation, logs the group footer's POIs
     * and, for externally opened maps, hands back to the host; the filter entry only logs. Any
     * other item is a category filter whose id is the category id, or the all item; both set the
     * map's focus category, refresh the ticks and log a type.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        PMPMapController controller = PMPMapController.getInstance();
        if (itemId == R.id.menu_search) {
            openSearch();
        } else if (itemId == R.id.menu_close) {
            resetNavigation();
            HashMap<String, Object> map = new HashMap<>();
            if (poiGroupFooter.getGroupAdapter() != null && poiGroupFooter.getGroupAdapter().getPois() != null
                    && poiGroupFooter.getGroupAdapter().getPois().size() > 0) {
                // searched_poi_id joins the group's POI ids with commas, for example "12,34".
                ArrayList list = new ArrayList<>();
                for (PMPPOIByDuration duration : poiGroupFooter.getGroupAdapter().getPois()) {
                    list.add(Integer.valueOf((int) duration.poi.getId()));
                }
                map.put("searched_poi_id", TextUtils.join(",", list));
                map.put("from_external", fromExternal ? "1" : "0");
                fromExternal = false;
            }
            AnalyticsLogger.getInstance().logEvent("Navigate_Cancel_Poi", map);
            if (getArguments() != null) {
                Log.v("Map Fragment", "get argument in onMenuItemClick()");
                Bundle arguments = getArguments();
                String[] poiIds = arguments.getStringArray("POI_IDS");
                String brandId = arguments.getString("BRAND_ID");
                String poiCategoryId = arguments.getString("POI_CATEGORY_ID");
                if ((poiIds != null && poiIds.length != 0 || brandId != null || poiCategoryId != null)
                        && PMPMapSDK.getOnBackButtonClickedCallback() != null) {
                    // Only maps opened for external POIs, a brand or a category hand control back
                    // to the host when closed.
                    PMPMapSDK.getOnBackButtonClickedCallback().onMenuClicked(this);
                }
            }
        } else if (itemId == R.id.menu_map_filter) {
            AnalyticsLogger.getInstance().logEvent("Filter_Display");
        } else {
            String initials = "";
            String type;
            if (itemId != R.id.menu_map_filter_all) {
                // The item id is used directly as the focus category id, because setViewMode added
                // each category item with its category id.
                controller.setFocusPOICategoryId(itemId);
                // Category menu item ids are category ids, so the category is looked up by id.
                final int categoryId = itemId;
                PoiCategories category = CollectionUtils.find(PMPDataManager.getInstance(null).getResponseData().getPoiCategories(), new Predicate<PoiCategories>() {
                    @Override
                    public boolean evaluate(PoiCategories object) {
                        return (int) object.getId() == categoryId;
                    }
                });
                // Uses the content of the category's first name entry, not the localized text.
                String content = category.getName().get(0).getContent();
                // Collect the first letter of each word of the category name
                int wordStart = 1;
                // Example: "Food & Drinks" gives initials "FD", so item 7 logs the type "FD_7";
                // non-letters end a word and are never collected.
                for (int index = 0; index < content.length(); index++) {
                    if (wordStart != 0) {
                        if (Character.isLetter(content.charAt(index))) {
                            initials = initials + content.charAt(index);
                            wordStart = 0;
                        }
                    } else if (!Character.isLetter(content.charAt(index))) {
                        wordStart = 1;
                    }
                }
                type = initials + "_" + itemId;
            } else {
                controller.setFocusPOICategoryId(0);
                type = "All";
            }
            refreshFilterMenu();
            HashMap map = new HashMap<>();
            map.put("type", "" + type);
            AnalyticsLogger.getInstance().logEvent("Filter_Display_By_Catalog", map);
        }
        return true;
    }


    /**
     * A POI tapped on the map is selected unless the route overview or navigation is showing. It
     * is found by id in the loaded list, and the tap is logged even when no POI matches.
     */
    @Override
    public void onPOISelect(int poiId) {
        switch (getViewMode()) {
            case PMPMapViewModeRouteOverview:
            case PMPMapViewModeNavigating:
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
                    } while (pois.getId() != poiId);
                    if (pois != null) {
                        setSelectedPOI(pois);
                    }
                    HashMap map = new HashMap<>();
                    map.put("searched_poi_id", "" + poiId);
                    AnalyticsLogger.getInstance().logEvent("Search_By_Map", map);
                    break;
                }
        }
    }


    @Override
    public void onPathTypeChecked(int type, int direction, int targetFloorId, int targetAreaId, int isRouteTransition, int entranceFloorId, int entranceAreaId) {
        toggleInteractionBlocker(type, direction, targetFloorId, targetAreaId, isRouteTransition, entranceFloorId, entranceAreaId);
    }


    /**
     * Detaches from the controller, releases the camera and its preview when AR navigation is
     * enabled, and pauses a running TTS manager while remembering to resume it.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.v("Map Fragment", "on Pause");
        PMPMapController.getInstance().setCocosFragment(null);
        PMPMapController.getInstance().removeCallback(this);
        if (PMPMapConfig.getSharedConfig().getEnableARNavigation(getContext())) {
            CameraHelper.getInstance(getContext()).releaseCamera();
            CameraHelper.getInstance(getContext()).hidePreview(getContext(), cameraContainer);
            cameraContainer = null;
        }
        if (ttsManager != null && !ttsManager.paused) {
            ttsResumePending = true;
            ttsManager.paused = true;
        }
    }


    /**
     * Any result clears the camera request flag so checkCamera may ask again. Code 2 comes from
     * the location request in onResume: it rebuilds errorState and restarts beacon scanning. For
     * code 32 each granted result enters AR when the device faces front, and each denied one turns
     * AR navigation off and shows the camera-denied dialog. Other codes use the default handling
     * and refresh map settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        cameraPermissionRequested = false;
        switch (requestCode) {
            case 2:
                {
                    BluetoothAdapter adapter;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        adapter = ((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                    } else {
                        adapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    // Bluetooth off takes precedence, then location service off, then no network.
                    if (adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON) {
                        // Precedence matches the state receiver: Bluetooth off first, then
                        // location service off, then no network.
                        if (!PermissionChecker.isLocationServiceEnabled(getActivity())) {
                            errorState = LocationErrorType.LocationServiceDisabled;
                        } else if (!MapUtils.isNetworkAvailable(getActivity())) {
                            errorState = LocationErrorType.NetworkConnection;
                        } else {
                            errorState = LocationErrorType.None;
                            checkBluetoothState();
                        }
                    } else {
                        errorState = LocationErrorType.BluetoothDisabled;
                    }
                    updateErrorHeader();
                    LocationManager locationManager = LocationManager.getInstance();
                    // Scanning is stopped and started again after every location result, granted
                    // or not.
                    locationManager.stopScanning();
                    locationManager.startScanning();
                    break;
                }
            case 32:
                for (int index = 0; index < permissions.length; index++) {
                    // AR mode is entered only when the device faces front.
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[index]);
                        if (CoreEngine.getInstance().getDeviceFacing() == CoreEngine.DeviceFacingFront) {
                            ensureCameraContainer();
                            enterARMode();
                        }
                    } else if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        PMPMapConfig.getSharedConfig().setEnableARNavigation(getContext(), false);
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.ARSTC_CAMERA_PERMISSION_DENIED_TITLE)
                                .setMessage(R.string.ARSTC_CAMERA_PERMISSION_DENIED)
                                .setPositiveButton(R.string.ARSTC_CONFIRM, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        System.out.println("Permissions --> Permission Denied: " + permissions[index]);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                MapSettings.getInstance(getActivity()).refresh();
                break;
        }
    }


    /**
     * Builds a flight detail link from the record id and the flight number with spaces removed,
     * and hands it to the host's browser callback. Needs a non-empty record id, and flightNumber
     * must be non-null.
     */
    @Override
    public void onRequestShowFlightDetails(String recordId, String flightNumber) {
        if (!TextUtils.isEmpty(recordId) && recordId != null && recordId.length() > 0) {
            String url = String.format("travelapp://flightDetail?recordId=%s&flightNum=%s", recordId, flightNumber.replace(" ", ""));
            if (PMPMapSDK.getOpenBrowserCallback() != null) {
                PMPMapSDK.getOpenBrowserCallback().openBrowser(url);
            }
        }
    }


    @Override
    public void onReroute() {}


    @Override
    public void onResetBypassDest() {}


    /**
     * Refreshes settings, registers with the engine and controller, resumes the camera for AR
     * navigation, asks once for fine location with request code 2, writes default location
     * settings on first launch, and unpauses TTS when onPause paused it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.v("Map Fragment", "on Resume");
        MapSettings.getInstance(getActivity()).refresh();
        CoreEngine.getInstance().addListener(this);
        PMPMapController.getInstance().addCallback(this);
        PMPMapController.getInstance().setCocosFragment(cocosFragment);
        if (PMPMapConfig.getSharedConfig().getEnableARNavigation(getContext())) {
            checkCamera();
            CameraHelper.getInstance(getContext()).resumeCamera();
        }
        // The request is skipped once the system would show a rationale, that is after a plain
        // denial.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        }
        if (cocosFragment != null && PMPMapController.getInstance().isMapSceneInitated()) {}
        PermissionChecker.isLocationServiceEnabled(getActivity());
        Resources resources = getResources();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PREF_PMP_LOCATION_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Write default settings on first launch
        if (!sharedPreferences.contains(resources.getString(R.string.Preference_Debug))) {
            // The debug key doubles as the first-launch marker for the defaults: smoothing factor
            // 0.5, sample size 10, scan window 30, logging off.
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
        // Each threshold key is seeded from the engine's current value only when missing, so
        // stored changes stay.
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
        if (ttsManager != null && ttsResumePending) {
            ttsResumePending = false;
            ttsManager.paused = false;
        }
    }


    @Override
    public void onReturnToRoute() {}


    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        return true;
    }


    /**
     * On the UI thread, when notifications are enabled, finds the promotion by id and shows it in
     * the banner unless the server's display-until time has passed. A missing or non-positive
     * timestamp means no limit. Each promotion message's localized text overwrites one shared
     * Message, so the last message wins.
     */
    @Override
    public void onShopNearByPromoMessage(int promotionId, int referenceId) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (PMPMapSDK.isEnableNotifiation()) {
                        SaveUserLocationResponse response = UserCloudClient.getInstance().getLocationResponse();
                        ResponseData data = PMPDataManager.getInstance(PMPMapFragment.this.getActivity()).getResponseData();
                        if (data != null && data.getPromotions() != null) {
                            Iterator<Promotions> iterator = data.getPromotions().iterator();
                            Promotions promotions;
                            do {
                                if (!iterator.hasNext()) {
                                    return;
                                }
                                promotions = iterator.next();
                            } while (promotions.getId() != promotionId);
                            // Example: a timestamp of 0 gives Long.MAX_VALUE, so the promotion
                            // always shows.
                            long displayUntil = response != null && response.getResult() != null
                                    && response.getResult().getPromotionDisplayUntilTimestamp() > 0L
                                    ? response.getResult().getPromotionDisplayUntilTimestamp() : Long.MAX_VALUE;
                            if (System.currentTimeMillis() < displayUntil) {
                                Message message = new Message();
                                if (promotions.getPromotionMessages() != null) {
                                    for (PromotionMessage promotionMessage : promotions.getPromotionMessages()) {
                                        message.setContent(MapUtils.getLocalizedText(promotionMessage.getMessages()));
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


    ImageView arIndicatorView;

    private int blockerType = 0;

    private boolean hideFloorList = true;

    long timerDelay = 20000L;


    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }


    /**
     * Display options 1 and 2 open search on every start. The unknown map mode never survives a
     * restart and is reset to browsing.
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

        if (CoreEngine.getInstance().getMapMode() == CoreEngine.MapModeUnknown) {
            CoreEngine.getInstance().setMapMode(CoreEngine.MapModeBrowsing);
        }
    }


    /**
     * Updates the navigation header and footers for each engine step state and logs arrival and
     * bypass. On the way it shows the instruction, distance and whole remaining minutes; arrival
     * starts the 20 s close timer and may show the gate message; bypass stops that timer. Ignored
     * while the fragment is not added.
     */
    @Override
    public void onStepStepMessageUpdate(int state, String instruction, String distance, String streetName, float turn, float number) {
        Log.d("Map Fragment", "onStepStepMessageUpdate :" + instruction);
        if (this.isAdded()) {
            navigationState = state;
            switch (state) {
            case CoreEngine.NavigationStepOnTheWay:
                navigatingHeader.setBackgroundColor(getResources().getColor(R.color.themeColor));

                navigatingHeader.setInstruction(instruction);
                navigatingHeader.setDistance(number);
                navigatingHeader.setIconImage(streetName);

                // The engine's remaining time is divided by 60 and rounded up with a minimum of 1:
                // 61 gives 2 and the plural string, 30 gives 1 and the singular string.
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

                arReady = false;

                break;
            case CoreEngine.NavigationStepArrived:
                // A pending timer is kept, so repeated arrival messages do not restart the 20 s
                // countdown.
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
                        // arReady was cleared by the last on-the-way message, so
                        // Navigate_Arrival_Dest logs once per arrival while Navigate_Arrival logs
                        // on every arrival message.
                        arReady = true;
                        // logging
                        dimentions.put("view", arEnabled ? "ar" : "2d");
                        AnalyticsLogger.getInstance().logEvent("Navigate_Arrival_Dest", dimentions);
                    }
                }

                break;
            case CoreEngine.NavigationStepBypassed:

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
                        // The bypass destination event logs only if an arrival set arReady before
                        // it, and clears it again.
                        arReady = false;
                        dimentions.put("view", arEnabled ? "ar" : "2d");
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
     * Makes the next selectLocationForPath fill the destination.
     */
    public void selectDestination() {
        gateSelected = false;
    }


    /**
     * Places poi at the route end chosen by gateSelected, updates the header text and redraws the
     * route; a null poi only keeps the overview on and hides the tab bar.
     */
    public void selectLocationForPath(Pois poi) {

        if (poi != null) {
            if (gateSelected) {
                fromPoi = poi;
                routeOverviewHeader.setFromLocationAlpha(1.0f);
                routeOverviewHeader.setFromLocation(MapUtils.getLocalizedText(fromPoi.getName()));
            } else {
                toPoi = poi;
                routeOverviewHeader.setToLocation(MapUtils.getLocalizedText(toPoi.getName()));
            }
            drawWalkingPath();
        }

        PMPMapController.getInstance().setOverviewing(true);

        notifyTabBarVisibility(false);
    }


    /**
     * Enters pick-on-map mode: clears selection and focus, shows the tab bar, clears badges and
     * scrolls the floor list, then titles the toolbar. setViewMode runs after the title is set,
     * and in this mode its close-menu branch does not reset the title.
     */
    public void selectPOIOnMap() {

        setSelectedPOI(null);

        notifyTabBarVisibility(true);

        changeMapIndicator(new HashMap(), true);

        toolbar.setTitle(getResources().getString(R.string.PMPMAP_CHOOSE_ON_MAP));

        setViewMode(PMPMapViewModePOISelection);

        PMPMapController.getInstance().setOverviewing(false);

        PMPMapController.getInstance().setFocusPOIIds(null);
    }


    /**
     * Opens the start-point search with the destination as argument, only when there is neither a
     * start POI nor a fix; gateSelected makes the picked POI the route start.
     */
    public void selectStartLocation() {
        if (fromPoi == null && CoreEngine.getInstance().getIndoorLocation() == null) {

            gateSelected = true;
            CoreEngine.getInstance().clearSearchResult();

            if (PMPDataManager.getInstance(getActivity()).getResponseData() != null) {
                SearchResultFragment2 fragment = new SearchResultFragment2();
                Bundle bundle = new Bundle();
                bundle.putParcelable("ARGS_DESTINATION", toPoi);
                fragment.setArguments(bundle);

                getChildFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.fragment_container, fragment).commit();
            }
        }
    }


    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }


    /**
     * Posts to the UI thread so callers on any thread can show or hide the camera root.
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


    public void setCocosFragmentCallback(MapSceneHolder.CocosCallback callback) {
        this.cocosCallback = callback;
    }


    /**
     * Focuses the given POIs and badges each floor with how many are on it. Example: ids on maps
     * 1, 1 and 2 give {1: "2", 2: "1"}. Every id must exist in the POI map; null clears focus and
     * all badges.
     */
    public void setForcuPOIIds(List<Integer> focusPOIIds) {

        HashMap map = new HashMap();

        if (focusPOIIds != null) {
            int count;
            Map<Integer, Pois> poiMap = PMPDataManager.getInstance(getActivity()).getResponseData().getPoisMap();
            for (Integer poiId : focusPOIIds) {
                Pois p = poiMap.get(poiId);
                if (map.containsKey((int) p.getMapId())) {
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
        case PMPMapHeaderNormal:
            break;
        }
    }


    /**
     * Selects the floor in the list, optionally scrolls to it and logs Main_Select_Floor every
     * time; a null map or a missing adapter does nothing.
     */
    public void setSelectedMap(Maps selectedMap, boolean scrollToView) {
        if (mapListAdapter != null) {
            if (selectedMap != null) {
                mapListAdapter.setSelectedFloor(selectedMap);
                mapListAdapter.notifyDataSetChanged();
                if (scrollToView) {
                    floorList.setSelection(mapListAdapter.indexOfFloor(selectedMap));
                }
                // logging
                Map<String, String> dimentions = new HashMap<String, String>();
                dimentions.put("selected_floor_id", "" + (int) selectedMap.getId());
                AnalyticsLogger.getInstance().logEvent("Main_Select_Floor", dimentions);
            }
        }
    }


    /**
     * Central selection change. Selecting fills the footers, switches to the POI's floor, stops
     * auto focus and moves to the matching mode: group modes go to group-with-info, route and
     * navigation stay, selection stays, all others go to POI info. Clearing removes the map
     * selection and walks back: the expanded list collapses, group-with-info returns to the list
     * or group-only by hasStartLocation, and plain modes return to normal.
     */
    public void setSelectedPOI(Pois selectedPoi) {
        this.selectedPoi = selectedPoi;
        if (selectedPoi != null) {
            autoFocusEnabled = false;

            poiSelectionFooter.setPOIName(MapUtils.getLocalizedText(selectedPoi.getName()));
            poiSelectionFooter.setAddress(MapUtils.buildPoiAddress(getActivity(), selectedPoi));

            startPointFooter.setPOIName(getResources().getString(R.string.PMPMAP_CHOOSE_START_PT_SUBTITLE));
            startPointFooter.setAddress(getResources().getString(R.string.PMPMAP_SELECT_CONFIRMATION));
            // switch the floor list to the floor of the selected POI
            if (mapListAdapter != null) {
                Maps selectedMap = mapListAdapter.getSelectedFloor();
                // The floor list moves only when the POI lies on another map.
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
            case PMPMapViewModeRouteOverview:
            case PMPMapViewModeNavigating:
                break;
            case PMPMapViewModePOIGroupExpend:
            case PMPMapViewModePOIGroupCollapse:
            case PMPMapViewModePOIGroupOnly:
            case PMPMapViewModePOIGroupWithPOIInfo:
                setViewMode(PMPMapViewModePOIGroupWithPOIInfo);
                break;
            case PMPMapViewModePOISelection:
                setViewMode(PMPMapViewModePOISelection);
                break;
            default:
                routeOverviewHeader.setToLocation(MapUtils.getLocalizedText(selectedPoi.getName()));
                setViewMode(PMPMapViewModePOIInfo);
                break;
            }
        } else {

            PMPMapController.getInstance().deselectAllPOI();

            switch (viewMode) {
            case PMPMapViewModeRouteOverview:
            case PMPMapViewModePOIGroupCollapse:
            case PMPMapViewModeNavigating:
            case PMPMapViewModePOIGroupOnly:
                break;
            case PMPMapViewModePOIGroupExpend:
                setViewMode(PMPMapViewModePOIGroupCollapse);
                break;
            case PMPMapViewModePOIGroupWithPOIInfo:
                if (hasStartLocation) {
                    setViewMode(PMPMapViewModePOIGroupExpend);
                } else {
                    setViewMode(PMPMapViewModePOIGroupOnly);
                }
                break;
            case PMPMapViewModePOISelection:
                setViewMode(PMPMapViewModePOISelection);
                break;
            default:
                // With the close button on top, clearing in a plain mode restores the banner
                // destination and reopens search-around.
                if (isShowCloseButtonOnTop.get()) {
                    toPoi = bannerPois;
                    openSearchAround(false);
                }
                setViewMode(PMPMapViewModeNormal);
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


    public void setShowSelectionHeader(boolean visible) {
        // routeActive mirrors the selection header.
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
     * Applies a screen mode. It resets blockers and calibration progress, hides every header and
     * footer and shows the toolbar; the mode's case then shows its own set and chooses the
     * location button's anchor and the toolbar menu. Finally it rebuilds the menu with category
     * filters and refreshes the ticks. Every state change goes through it, so each case must show
     * everything it needs.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        blockerType = 0;
        calibrationProgress = 0;
        // Progress returns to 0 without animation on every mode change.
        setProgress(0, false);
        interactionBlocker.setVisibility(View.INVISIBLE);
        footerDividerView.setVisibility(View.INVISIBLE);

        if (viewMode != PMPMapViewModeNormal) {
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
        // The location button's ABOVE rule is dropped here and re-added for the anchor the mode
        // picks.
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) locationButton.getLayoutParams();
        relativeLayoutParams.removeRule(RelativeLayout.ABOVE);

        int id = arContainer2.getId();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) floorList.getLayoutParams();
        // 25 dp left and bottom margins via densityDpi / 160: at 480 dpi that is 75 px each.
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

        if (LocationManager.getInstance().getLastLocation() != null) {
            proximityView.refresh();
        }

        setShowSelectionHeader(false);

        switch (viewMode) {
        case PMPMapViewModeNormal:
            if (isShowCloseButtonOnTop.get()) {
                menu = R.menu.pmp_map_toolbar_close;
            }
            id = anchorView.getId();
            chooseStartButton.setVisibility(View.GONE);
            arView.setVisibility(View.GONE);
            locationButton.setVisibility(View.VISIBLE);

            // Leaving navigation forgets the gate state and hides a showing banner.
            if (gateReached.get()) {
                if (proximityView.isShowing()) {
                    proximityView.setVisibility(View.GONE);
                }
                gateReached.set(false);
            }

            proximityView.resetProximityType(ProximityType.Gate);

            calibratingProgressView.getLayoutParams().height = 0;
            calibratingProgressView.requestLayout();
            calibrationProgress = 0;
            calibratingStatusLabel.setText("Calibration in progress...");
            arIconOn.setVisibility(View.INVISIBLE);
            arIconOff.setVisibility(View.VISIBLE);
            arPendingShow = false;
            arPending = false;

            depthLayout.setVisibility(View.INVISIBLE);
            // Returning to normal also resets calibration in the engine and clears any pending AR.
            CoreEngine.getInstance().resetCalibration();

            break;
        case PMPMapViewModePOIInfo:
            if (isShowCloseButtonOnTop.get()) {
                menu = R.menu.pmp_map_toolbar_close;
            }
            id = arView.getId();
            chooseStartButton.setVisibility(View.GONE);
            poiSelectionFooter.setVisibility(View.VISIBLE);
            arView.setVisibility(View.VISIBLE);
            locationButton.setVisibility(View.VISIBLE);
            break;
        case PMPMapViewModeRouteOverview:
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
        case PMPMapViewModePOIGroupExpend:
            id = anchorView.getId();
            menu = R.menu.pmp_map_toolbar_close;

            chooseStartButton.setVisibility(View.GONE);
            locationButton.setVisibility(View.GONE);
            arView.setVisibility(View.GONE);
            floorList.setVisibility(View.GONE);

            poiGroupFooter.setVisibility(View.VISIBLE);
            poiGroupFooter.setExpaned(true);

            // The expanded list raises the floor list with a 60 dp bottom margin.
            lp.setMargins((25 * displayMetrics.densityDpi) / 160, 0, 0, (60 * displayMetrics.densityDpi) / 160);

            break;
        case PMPMapViewModePOIGroupCollapse:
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
        case PMPMapViewModeNavigating:
            // AR navigation shows the AR footer and hides the floor list; 2D navigation shows
            // recenter, header and footer.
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
        case PMPMapViewModePOIGroupOnly:
            id = anchorView.getId();
            locationButton.setVisibility(View.VISIBLE);

            arView.setVisibility(View.GONE);
            menu = R.menu.pmp_map_toolbar_close;
            chooseStartButton.setVisibility(View.GONE);

            break;
        case PMPMapViewModePOIGroupWithPOIInfo:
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
        case PMPMapViewModePOISelection:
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

        // id defaults to the footer content view, so the location button is anchored above it
        // unless the mode chose another view.
        if (id != 0) {
            relativeLayoutParams.addRule(RelativeLayout.ABOVE, id);
        }

        // The menu is cleared and inflated on every call, so the category items have to be added
        // again each time.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menu);

        if (menu == R.menu.pmp_map_toolbar_close) {
            toolbar.setNavigationIcon(R.drawable.icon_blank);
        } else {
            toolbar.setTitle(R.string.PMPMAP_TITLE);
            toolbar.setNavigationIcon(R.drawable.icon_back);

            // Category items get order 1, 2 and so on after the all item; start-point categories
            // are skipped, and item ids are category ids, which onMenuItemClick relies on.
            int idx = 1;
            if (PMPDataManager.getInstance(getActivity()).getResponseData() != null) {
                // find filter sub menu from toolbar menu.
                MenuItem item = toolbar.getMenu().findItem(R.id.menu_map_filter);
                for (PoiCategories categories : PMPDataManager.getInstance(getActivity()).getResponseData().getPoiCategories()) {
                    // create sub item for each filter item.
                    if (!categories.isStartPoint()) {
                        String text = MapUtils.getLocalizedText(categories.getName());

                        item.getSubMenu().add(0, (int) categories.getId(), idx, text);
                        idx++;
                    }
                }
            }

        }

        locationButton.setLayoutParams(relativeLayoutParams);
        locationButton.requestLayout();
        floorList.setLayoutParams(lp);
        floorList.requestLayout();

        refreshFilterMenu();

        Log.d("Map Fragment", "View Mode:" + viewMode);
    }



    /**
     * Shows the POIs named by the arguments unless navigating. A FLOOR_NAME argument selects that
     * floor first. POI external ids, then a brand external id, then a category external id are
     * tried in that order; a missing brand does nothing, while a missing category or a category
     * without POIs shows a not-found dialog.
     */
    public void showPOIGroupIfNeeded() {
        Log.v("Map Fragment", "showPoiGroupOfNeeded");
        if (getViewMode() == PMPMapViewModeNavigating)
            return;

        if (getArguments() != null) {
            Bundle arguments = getArguments();
            String poiIds[] = arguments.getStringArray("POI_IDS");
            String brandId = arguments.getString("BRAND_ID");
            String poiCategoryId = arguments.getString("POI_CATEGORY_ID");

            String floorName = arguments.getString("FLOOR_NAME");
            if (!TextUtils.isEmpty(floorName))
            {
                List<Maps> list = PMPDataManager.getInstance(getActivity()).getResponseData().getMaps();
                for(Maps map : list)
                {
                    if (map.getName().equals(floorName))
                    {
                        setSelectedMap(map,true);
                        PMPMapController.getInstance().setCurrnetFloorById((int)map.getId());
                        break;
                    }
                }
            }

            Log.d("Map Fragment", "POI_IDS: " + poiIds);
            Log.d("Map Fragment", "BRAND_ID:" + brandId);
            Log.d("Map Fragment", "poiCategoryId: " + poiCategoryId);

            if(poiIds!=null && poiIds.length != 0) {
                List<Pois> pois = new ArrayList<Pois>();
                List<String> poiNames = new ArrayList<String>();

                for(String id : poiIds) {
                    for(Pois p : PMPDataManager.getInstance(getActivity()).getResponseData().getPois()) {
                        // Each external id matches at most one POI and unknown ids are skipped;
                        // without POI_TITLE the names are joined with " / ".
                        if((p.getExternalId()!=null) && (p.getExternalId().equals(id))) {
                            pois.add(p);
                            String name = MapUtils.getLocalizedText(p.getName());
                            poiNames.add(name);
                            break;
                        }
                    }

                }

                String title = arguments.getString("POI_TITLE", null);
                // The last argument marks a single matched POI, which is then selected and
                // centred.
                showPOIListOnMap(pois, TextUtils.isEmpty(title) ? TextUtils.join(" / ", poiNames) : title, true, true, true, pois.size() == 1);
            } else if (!TextUtils.isEmpty(brandId)) {
                PMPDataManager cm=PMPDataManager.getInstance(null);
                ResponseData data = cm.getResponseData();
                
                Brands targetBrand = null;
                for(Brands brand : data.getBrands()) {
                    if(brand.getExternalId()!=null && brand.getExternalId().equals(brandId)) {
                        targetBrand= brand;
                        break;
                    }
                }
                if (targetBrand==null){
                    return; // Not Found Brand
                }

                List<Pois> pois = new ArrayList<Pois>();
                for(Pois p : data.getPois()) {
                    if(p.getBrandId() == targetBrand.getId()){
                        pois.add(p);
                    }
                }

                showPOIListOnMap(pois,targetBrand,true,true, true, pois.size() == 1);
            } else if (!TextUtils.isEmpty(poiCategoryId)) {

                PMPDataManager cm=PMPDataManager.getInstance(null);
                ResponseData data = cm.getResponseData();

                PoiCategories targetTag = null;
                for(PoiCategories t : data.getFlattenPoiCategories()) {
                    if(t.getExternalId()!=null && t.getExternalId().equals(poiCategoryId)) {
                        targetTag= t;
                        break;
                    }
                }

                if(targetTag == null) {
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
                    alert.setTitle(getResources().getString(R.string.PMPMAP_ERROR_RESULT_NOT_FOUND)).setMessage("");
                    alert.show();

                    return;
                }
                else {

                    List<Pois> pois = new ArrayList<Pois>();
                    boolean isMismatchType = false;
                    for (Pois p : data.getPois()) {
                        for (Integer id : p.getPoiCategoryIds()) {
                            if (id.intValue() == targetTag.getId()) {
                                pois.add(p);
                                isMismatchType = true;
                                break;
                            }
                        }
                    }

                    // Whether the list opens expanded follows the category's has-details flag.
                    showPOIListOnMap(pois, targetTag, targetTag.isHasDetails(), true, true, pois.size() == 1);

                    // The flag becomes true as soon as one POI matches, so this dialog shows only
                    // when none does; showPOIListOnMap has already shown its own not-found dialog
                    // for the empty list.
                    if (!isMismatchType) {
                        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
                        alert.setTitle(getResources().getString(R.string.PMPMAP_ERROR_RESULT_NOT_FOUND)).setMessage("");
                        alert.show();
                    }
                }

            }
        }
    }


    public void showPOIGroupList() {
        setViewMode(PMPMapViewModePOIGroupExpend);
    }


    /**
     * Shows a group of POIs: focuses them, badges floors with counts, titles the toolbar, fills
     * the group footer and picks the mode from showList and the count. The target is the POI with
     * the smallest duration in PMPPOIByDuration, else the first; the floor may switch to it and
     * the map centres on it, leaving room for the list when shown. Layout change animation is off
     * meanwhile. An empty or null list shows a not-found dialog.
     */
    public void showPOIListOnMap(List<Pois> pois, Object title, boolean showList, boolean checkPoiFloor, boolean forceSwitchFloor, boolean singlePOI) {
        Log.d("Map Fragment", "showPOIListOnMap");

        if (pois == null || pois.size() == 0) {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
            alert.setTitle(getResources().getString(R.string.PMPMAP_ERROR_RESULT_NOT_FOUND)).setMessage("");
            alert.show();
            return;
        }

        LayoutTransition layoutTransition = null;
        if (getView() != null) {
            layoutTransition = ((ViewGroup) getView()).getLayoutTransition();
            layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        }

        hasStartLocation = showList;

        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;

        float maxX = Float.MIN_VALUE;
        float maxY = Float.MIN_VALUE;

        HashMap<Integer, String> floorBadgesDict = new HashMap<>();
        List<Integer> poiIdsList = new ArrayList<Integer>();

        Pois poiOnFloor = null;

        String poiFloorName = getArguments() != null ? getArguments().getString("FLOOR_NAME") : null;

        for (Pois poi : pois) {
            poiIdsList.add((int) poi.getId());

            if (checkPoiFloor) {
                int count = 0;

                if (floorBadgesDict.containsKey((int) poi.getMapId())) {
                    count = Integer.parseInt(floorBadgesDict.get((int) poi.getMapId()));
                }

                count++;
                floorBadgesDict.put((int) poi.getMapId(), "" + count);

            }

            if (mapListAdapter != null && poiOnFloor == null) {
                if (poi.getMapId() == mapListAdapter.getSelectedFloor().getId())
                    poiOnFloor = poi;
            }

            if (mapListAdapter != null && poi.getMapId() == mapListAdapter.getSelectedFloor().getId()) {
                minX = (float) Math.min(minX, poi.getX());
                minY = (float) Math.min(minY, poi.getY());

                maxX = (float) Math.max(maxX, poi.getX());
                maxY = (float) Math.max(maxY, poi.getY());
            }
        }


        PMPMapController.getInstance().deselectAllPOI();

        if (checkPoiFloor) {

            PMPMapController.getInstance().setFocusPOIIds(poiIdsList);
            changeMapIndicator(floorBadgesDict, true);

        } else {

            // Without floor checks no POI is focused and the badges stay empty.
            PMPMapController.getInstance().setFocusPOIIds(new ArrayList<Integer>());
            changeMapIndicator(floorBadgesDict, true);
        }
        Pois seletedPOI = pois.get(0);
        // Title: a category's localized name, a tag's content, and for any other type, including a
        // string, the first POI's name.
        if (title != null && title instanceof PoiCategories) {
            toolbar.setTitle(MapUtils.getLocalizedText(((PoiCategories) title).getName()));
        } else if(title != null && title instanceof Tags){
            toolbar.setTitle(((Tags) title).getContent());
        } else {
            toolbar.setTitle(MapUtils.getLocalizedText(seletedPOI.getName()));
        }


        PMPMapConfig.getSharedConfig().pmpSetMapMode(0);


        PoiAdapter listAdapter = new PoiAdapter(pois);
        listAdapter.setPoiClickListener(new PoiAdapter.PoiClickListener() {
            // Tapping a list entry switches to browsing, selects the POI and centres it at half
            // the screen size in dp.
            @Override
            public void onPoiClicked(Pois poi) {

                CoreEngine.getInstance().setMapMode(CoreEngine.MapModeBrowsing);
                setSelectedPOI(poi);
                PMPMapController.getInstance().setSelectedPOIId((int) poi.getId());

                DisplayMetrics m = getResources().getDisplayMetrics();
                float width = m.widthPixels / m.density;
                float height = m.heightPixels / m.density;

                PMPMapController.getInstance().jumpToPosition((float) poi.getX(), (float) poi.getY(), width / 2, height / 2);

                HashMap<String, Object> params = new HashMap<>();
                params.put("selected_poi_id", (int) poi.getId());
                params.put("selected_floor", (int) poi.getMapId());
                params.put("from_external", fromExternal ? "1" : "0");

                AnalyticsLogger.getInstance().logEvent("Search_Multi_Floors_Poi", params);

            }
        });

        // The footer gets the container height minus the toolbar height as its offset.
        int offsetBottom = (int) (footerContainer.getHeight() - toolbar.getHeight());


        poiGroupFooter.bindGroupAdapter(listAdapter, offsetBottom);

        if (showList) {
            setViewMode(PMPMapViewModePOIGroupExpend);
        } else {
            if (pois.size() > 1)
                setViewMode(PMPMapViewModePOIGroupOnly);
            else
                setViewMode(PMPMapViewModeNormal);
        }

        List<PMPPOIByDuration> list = PMPPOIByDuration.getAll();
        List<PMPPOIByDuration> convertedList = new ArrayList<>();
        for (PMPPOIByDuration item : list) {
            for (Pois poi : pois) {
                if (item.poi.getId() == poi.getId()) {
                    convertedList.add(new PMPPOIByDuration(poi, item.duration));
                    break;

                }
            }

        }
        // Ascending by duration; equal durations keep their order because Collections.sort is
        // stable.
        Collections.sort(convertedList, new Comparator<PMPPOIByDuration>() {
            @Override
            public int compare(PMPPOIByDuration o1, PMPPOIByDuration o2) {
                return o1.duration < o2.duration ? -1 : o1.duration == o2.duration ? 0 : 1;
            }
        });

        Pois targetPoi;
        if (convertedList.size() > 0) {
            targetPoi = convertedList.get(0).poi;
        } else {
            targetPoi = pois.get(0);
        }

        // The floor switches only when forced, no FLOOR_NAME argument pinned a floor, and the
        // target lies on another floor.
        if (forceSwitchFloor && TextUtils.isEmpty(poiFloorName) && mapListAdapter != null && targetPoi.getMapId() != mapListAdapter.getSelectedFloor().getId()) {

            List<Maps> list_m = PMPDataManager.getInstance(getActivity()).getResponseData().getMaps();
            for (Maps map : list_m) {
                if (map.getId() == targetPoi.getMapId()) {
                    setSelectedMap(map, true);
                    break;
                }
            }
        }


        DisplayMetrics m = getResources().getDisplayMetrics();
        float width = m.widthPixels / m.density;
        float height = m.heightPixels / m.density;
        if (singlePOI) {
            CoreEngine.getInstance().setMapMode(CoreEngine.MapModeBrowsing);
            setSelectedPOI(targetPoi);
            PMPMapController.getInstance().setSelectedPOIId((int) targetPoi.getId());
            PMPMapController.getInstance().jumpToPosition((float) targetPoi.getX(), (float) targetPoi.getY(), width / 2, height / 2);
        } else {
            if (forceSwitchFloor) {

                RectF areaRect = new RectF(minX, minY, maxX, maxY);


                final float x = targetPoi != null ? (float) targetPoi.getX() : 0;
                final float y = targetPoi != null ? (float) targetPoi.getY() : 0;

                // Centres the target POI once the footer has been laid out, leaving room for the list when shown.
                View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {


                        Integer poiCount = 1;
                        if (mapListAdapter != null && floorBadgesDict.containsKey(mapListAdapter.getSelectedFloor().getId())) {
                            poiCount = Integer.parseInt(floorBadgesDict.get((double) mapListAdapter.getSelectedFloor().getId()));
                        }


                        float offsetX = 0, offsetY = 0;
                        if (showList) {
                            // With the list showing the POI sits in the middle of the area above
                            // the footer. Example: height 640, footer 200, view bottom 40 gives
                            // top 400, anchor 200, offsetY 320 - 200 = 120.
                            offsetX = width / 2;

                            float offsetHeight = poiGroupFooter.getHeight() / m.density;
                            float bottomMargin = getView().getBottom() / m.density;
                            float top_ = height - offsetHeight - bottomMargin;
                            float anchorOffset = top_ / 2;

                            offsetY = height / 2 - anchorOffset;
                        } else {
                            offsetX = width / 2;
                            offsetY = height / 2;


                        }

                        PMPMapController.getInstance().jumpToPosition(x, y, offsetX, offsetY);

                        v.removeOnLayoutChangeListener(this);
                    }
                };
                poiGroupFooter.addOnLayoutChangeListener(listener);

                // Without the list no footer layout change is expected, so the listener runs at
                // once with dummy bounds.
                if (showList == false) {
                    listener.onLayoutChange(poiGroupFooter, 0, 0, 0, 0, 0, 0, 0, 0);
                }

            }

        }

        if (layoutTransition != null)
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
    }



    /**
     * Offers, once while the static flag is unset, to resume the saved journey to poi. Cancel
     * clears the saved id; okay continues in showResumeNavigation.
     */
    public void showResumeAlertMsgBox(Pois poi) {
        if (initialLocationHandled == false) {
            initialLocationHandled = true;
            String msg = String.format(getResources().getString(R.string.PMP_RESUME_LAST_JOURNEY_MSG), MapUtils.getLocalizedText(poi.getName()));


            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
            alert.setTitle(getResources().getString(R.string.PMP_RESUME_LAST_JOURNEY_TOPIC));
            alert.setMessage(msg)
                    .setNegativeButton(getResources().getString(R.string.PMPMAP_CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SharedPreferences.Editor editor = MapUtils.getPreferences(getContext()).edit();
                            editor.putInt("RESUME_POI_ID", -1);
                            editor.commit();
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.PMPMAP_OKAY), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showResumeNavigation();
                        }
                    })
                    .show();
        }
    }



    /**
     * Selects the saved destination if it still exists, opens the route overview and clears the
     * saved id. With no match the overview opens for the current selection, or returns at once
     * when there is none.
     */
    public void showResumeNavigation() {

        int poiId = MapUtils.getPreferences(getContext()).getInt("RESUME_POI_ID", -1);
        if (poiId != -1) {
            PMPDataManager cm = PMPDataManager.getInstance(null);


            for (Pois poi : cm.getResponseData().getPois()) {
                if (poi.getId() == poiId) {
                    selectedPoi = poi;
                    setSelectedPOI(poi);
                    break;
                }
            }
        }

        showRouteOverview();
        SharedPreferences.Editor editor = MapUtils.getPreferences(getContext()).edit();
        editor.putInt("RESUME_POI_ID", -1);
        editor.commit();
    }


    ImageView directionIconView;
    ImageView statusIconView;

    long timerDelayMillis = 20000L;


    /**
     * Opens the route preview for selectedPoi. With a fix it first checks a path exists. It clears
     * focus and pops all child fragments. With a route already selected it only updates a route
     * end. Otherwise it sets the destination and shows the preview from the current location,
     * warning when the destination is shown as closed, showing check notifications and fitting
     * after layout; without a fix it asks for a start point. Logs Navigate_Start_Preview.
     */
    public void showRouteOverview() {
        if (selectedPoi == null) {
            return;
        }

        boolean needCheck = CoreEngine.getInstance().getIndoorLocation() != null
                && selectedPoi != null;
        if (needCheck && !canNavigateToSelectedPoi()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("")
                    .setMessage(
                            getResources().getString(
                                    R.string.PMPMAP_ERROR_PATH_NOT_FOUND_TITLE));
            builder.show();
            return;
        }

        if (ttsManager != null)
        {
            // reset the margin
            arOverlayContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arOverlayView
                    .getLayoutParams();
            // Top margin 4 while the voice button is hidden; resetNavigation sets it back to 0.
            lp.topMargin = 4;
            arOverlayView.setLayoutParams(lp);
            arOverlayView.requestLayout();
        }

        PMPMapController.getInstance().setFocusPOIIds(null);

        FragmentManager fm = getChildFragmentManager();

        // Pops every child fragment, such as search or detail screens, so the preview is on top.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // compose path
        if (hasRouteSelection) {
            // A second call with a route already selected re-enters the preview and passes the
            // selection to selectLocationForPath.
            CoreEngine.getInstance().setMapMode(CoreEngine.MapModeBrowsing);

            setViewMode(PMPMapViewModeRouteOverview);
            PMPMapController.getInstance().setOverviewing(true);
            selectLocationForPath(selectedPoi);

            notifyTabBarVisibility(false);

        } else {
            hasRouteSelection = true;
            fromPoi = null;
            toPoi = selectedPoi;

            routeOverviewHeader
                    .setToLocation(MapUtils.getLocalizedText(toPoi.getName()));

            CoreEngine.getInstance().setMapMode(CoreEngine.MapModeBrowsing);

            int currentIndoorFloorId = -1;
            if (CoreEngine.getInstance().getIndoorLocation() != null) {
                currentIndoorFloorId = Integer.parseInt(CoreEngine.getInstance()
                        .getIndoorLocation().getFloorId());
                // When the fix's floor differs from the shown one, the controller's current floor
                // moves to it; the list itself switches after a path is found.
                if (currentIndoorFloorId != mapListAdapter.getSelectedFloor()
                        .getId()) {
                    Iterator<Maps> iter = PMPDataManager.getInstance(
                            getActivity()).getResponseData().getMaps().iterator();
                    while (iter.hasNext()) {
                        Maps item = iter.next();
                        if (item.getId() == currentIndoorFloorId) {
                            PMPMapController.getInstance()
                                    .setCurrnetFloorById(
                                            (int) item
                                                    .getId());
                            break;
                        }
                    }
                }

            }
            setViewMode(PMPMapViewModeRouteOverview);
            PMPMapController.getInstance().setOverviewing(true);

            if (CoreEngine.getInstance().getIndoorLocation() != null) {
                locationButton.setVisibility(View.VISIBLE);

                routeOverviewHeader.setFromLocationAlpha(1f);
                routeOverviewHeader
                        .setFromLocation(getResources().getString(
                                R.string.PMPMAP_CURRENT_LOCATION));

                if (CoreEngine.getInstance().searchPathByPOI(
                        (int) selectedPoi.getId())) {
                    routeOverviewFooter.setDuration(CoreEngine
                            .getInstance().getNavigationTotalTime());


                    if (mapListAdapter != null) {

                        Iterator<Maps> iter = PMPDataManager.getInstance(
                                getActivity()).getResponseData().getMaps().iterator();
                        while (iter.hasNext()) {
                            Maps item = iter.next();
                            if (item.getId() == currentIndoorFloorId) {
                                setSelectedMap(item, true);
                                break;
                            }
                        }

                        floorItem.setTitle(mapListAdapter.getSelectedFloor().getName());

                    }

                    floorItem.setIndictorText(null);
                    floorItem.setSelected(true);

                    int[] scheduleArrayLimit = new int[1];
                    CoreEngine.getInstance().parseScheduleByPOIID(
                            (int) selectedPoi.getId(), scheduleArrayLimit);

                    // A limit of 0 or less from the schedule parse shows the closed warning with
                    // the business hours; proceed keeps the preview and cancel closes it.
                    if (scheduleArrayLimit[0] <= 0) {
                        String warningMsg = getString(
                                R.string.PMPMAP_NAV_POI_CLOSED_MSG,
                                MapUtils.getLocalizedText(selectedPoi.getName()),
                                MapUtils.getLocalizedText(selectedPoi.getBusinessHours()));

                        String btnProceed = getString(R.string.PMPMAP_PROCEED);
                        String btnCancel = getString(R.string.PMPMAP_CANCEL);

                        final AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setTitle("").setMessage(warningMsg);

                        builder.setPositiveButton(btnProceed,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // do nothing
                                    }
                                });

                        builder.setNegativeButton(btnCancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        routeOverviewHeader
                                                .getOnCloseClickedListener().run();
                                    }
                                });

                        builder.show();
                    }

                    if (CoreEngine.getInstance().checkResultPathType(
                            Edge.PathType.Immigration_Check)) {
                        notificationView
                                .setNotificationType(2);
                    } else if (CoreEngine.getInstance().checkResultPathType(
                            Edge.PathType.Security_Check)) {
                        notificationView
                                .setNotificationType(4);
                    } else {
                        notificationView
                                .setNotificationType(1);
                    }



                    // The step index starts at -1 or 0 exactly as in drawWalkingPath.
                    if (needsRouteOverview()) {
                        routeStepIndex = -1;
                    } else {
                        routeStepIndex = 0;
                    }
                    updateRouteNavButtons();


                    if (CoreEngine.getInstance().getRouteStepIndicators().length > 2) {
                        routeOverviewFooter.setShowStep(true);
                    } else {
                        routeOverviewFooter.setShowStep(false);
                    }

                    final View.OnLayoutChangeListener action = new View.OnLayoutChangeListener() {

                        @Override
                        public void onLayoutChange(View v, int left, int top,
                                                   int right, int bottom, int oldLeft, int oldTop,
                                                   int oldRight, int oldBottom) {
                            if (routeOverviewHeader.getHeight() != 0
                                    && routeOverviewFooter.getHeight() != 0) {
                                toggleRouteOverview();
                            }

                            v.removeOnLayoutChangeListener(this);
                        }
                    };
                    routeOverviewHeader.addOnLayoutChangeListener(action);
                    floorItem.addOnLayoutChangeListener(action);

                    notifyTabBarVisibility(false);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("")
                            .setMessage(
                                    getResources()
                                            .getString(
                                                    R.string.PMPMAP_ERROR_PATH_NOT_FOUND_TITLE));
                    builder.show();
                    locationButton.setVisibility(View.GONE);
                    arView.setVisibility(View.GONE);
                    floorItem.setVisibility(View.GONE);
                    routeOverviewFooter.setVisibility(View.GONE);
                }

            } else {
                routeOverviewHeader.setFromLocationAlpha(.5f);
                routeOverviewHeader
                        .setFromLocation(getResources().getString(
                                R.string.PMPMAP_CHOOSE_START_POINT));

                locationButton.setVisibility(View.GONE);
                arView.setVisibility(View.GONE);
                floorItem.setVisibility(View.GONE);
                routeOverviewFooter.setVisibility(View.GONE);
                notifyTabBarVisibility(false);
            }
            // Logged for both the fix and the no-fix branch.
            Map<String, Object> eventParams = new HashMap<>();
            eventParams.put("from_POI", fromPoi != null ? "" + (int) fromPoi.getId() : "0");
            eventParams.put("to_POI", toPoi != null ? "" + (int) toPoi.getId() : "0");
            eventParams.put("route_distance", CoreEngine.getInstance()
                    .getNavigationTotalDistance());
            eventParams.put("total_route_phases", CoreEngine.getInstance()
                    .getRouteStepIndictorsSize());
            AnalyticsLogger.getInstance().logEvent("Navigate_Start_Preview",
                    eventParams);

        }
    }


    /**
     * Animates a view's width or height from its size at construction to a target by writing
     * layout params on every frame. Horizontal changes width only; vertical also anchors the view
     * below selection_header_holder. Example: width 100 to 300 at interpolated time 0.25 gives
     * 150.
     */
    public class ResizeAnimation extends Animation {
        private final int targetHeight;
        private View view;
        private final int targetWidth;
        private int startHeight;
        private int startWidth;
        private boolean horizontal;

        public ResizeAnimation(View view, int targetWidth, int targetHeight,
                               boolean horizontal) {
            this.view = view;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            // The start size is read when the animation is built, so the view should already be
            // laid out; an unmeasured view starts from 0.
            this.startWidth = view.getWidth();
            this.startHeight = view.getHeight();
            this.horizontal = horizontal;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            int newHeight;
            int newWidth;
            if (horizontal) {
                newWidth = startWidth + (int) ((targetWidth - startWidth) * interpolatedTime);
                view.getLayoutParams().width = newWidth;
            } else {
                newHeight = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                layoutParams.removeRule(RelativeLayout.BELOW);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.selection_header_holder);
                layoutParams.height = newHeight;
                view.getLayoutParams().height = newHeight;
                view.setLayoutParams(layoutParams);
            }

            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

    }


    /**
     * Shows guidance for a path section. When the type changes to something other than normal it
     * logs a checkpoint category. Escalators, stairs and lifts show the next-step box with a turn
     * arrow, label and mask image; immigration, security and customs checks, APM and shuttle bus
     * show a full-screen blocker with message and icon. Other types hide both.
     */
    public void toggleInteractionBlocker(int type, int direction,
                                         int targetFloorId, int targetAreaId, int isRouteTransition,
                                         int entranceFloorId, int entranceAreaId) {

        if (type != blockerType && type != CoreEngine.PathTypeNormal) {
            // analytic: checkpoint category of the blocker type
            int cpType = 0;
            // Customs and any type not listed log category 0.
            switch (type) {
                case CoreEngine.PathTypeEscalatorUp:
                case CoreEngine.PathTypeEscalatorDown:
                    cpType = 1;
                    break;
                case CoreEngine.PathTypeStaircaseUp:
                case CoreEngine.PathTypeStaircaseDown:
                    cpType = 2;
                    break;
                case CoreEngine.PathTypeLiftUp:
                case CoreEngine.PathTypeLiftDown:
                    cpType = 3;
                    break;
                case CoreEngine.PathTypeImmigrationCheck:
                    cpType = 4;
                    break;
                case CoreEngine.PathTypeAPM:
                    cpType = 5;
                    break;
                case CoreEngine.PathTypeShuttleBus:
                    cpType = 6;
                    break;
                case CoreEngine.PathTypeSecurityCheck:
                    cpType = 7;
                    break;
                case CoreEngine.PathTypeArrivalImmigrationCheck:
                    cpType = 8;
                    break;
                default:
                    break;
            }
            Map<String, Object> eventParams = new HashMap<String, Object>();
            if (selectedPoi != null) {
                eventParams.put("destination_poi_id", selectedPoi.getId());
            }
            eventParams.put("status", cpType);
            eventParams.put("view", arEnabled ? "ar" : "2d");
            AnalyticsLogger.getInstance().logEvent(
                    "Navigate_Checkpoint_In_Place", eventParams);
        }
        // Stored even for the normal type, so a later change back to a blocker type logs again.
        blockerType = type;

        Maps targetMap = null;
        Maps entranceMap = null;
        // Finds the target and entrance floors by id; escalator, stair and lift types need the
        // target floor, whose name is formatted into the hint.
        Iterator<Maps> iter = PMPDataManager.getInstance(null).getResponseData().getMaps().iterator();
        while (iter.hasNext()) {
            Maps item = iter.next();
            if (item.getId() == targetFloorId)
                targetMap = item;
            if (item.getId() == entranceFloorId)
                entranceMap = item;
            if (targetMap != null && entranceMap != null)
                break;
        }

        Areas targetArea = null;
        Areas entranceArea = null;
        Iterator<Areas> iter2 = PMPDataManager.getInstance(null).getResponseData().getAreas().iterator();
        while (iter2.hasNext()) {
            Areas item = iter2.next();
            Log.d("Map Fragment", "toggleInteractionBlocker: area id =  "
                    + item.getId());
            Log.d("Map Fragment", "toggleInteractionBlocker: area id =  "
                    + targetAreaId);

            if (item.getId() == targetAreaId)
                targetArea = item;
            if (item.getId() == entranceAreaId)
                entranceArea = item;
            if (targetArea == entranceArea)
                break;
        }

        String hintText = null;
        String labelText = null;
        int iconResId = -1;
        int maskResId = -1;
        boolean showMask = false;
        boolean showInteraction = false;

        switch (type) {
            case CoreEngine.PathTypeEscalatorUp:
                showMask = true;
                hintText = String.format(
                        getString(R.string.PMP_NAV_MASK_ESACLATOR_UP),
                        targetMap.getName());
                iconResId = R.drawable.icon_escalator_up;
                maskResId = R.drawable.mask_escalator;
                labelText = getString(R.string.PMP_AR_PLEASE_HOLD_HANDRAIL);
                break;
            case CoreEngine.PathTypeEscalatorDown:
                showMask = true;
                hintText = String.format(
                        getString(R.string.PMP_NAV_MASK_ESACLATOR_DOWN),
                        targetMap.getName());
                iconResId = R.drawable.icon_escalator_down;
                maskResId = R.drawable.mask_escalator;
                labelText = getString(R.string.PMP_AR_PLEASE_HOLD_HANDRAIL);
                break;
            case CoreEngine.PathTypeStaircaseUp:
                showMask = true;
                hintText = String.format(
                        getString(R.string.PMP_NAV_MASK_STAIR_UP),
                        targetMap.getName());
                iconResId = R.drawable.icon_stair_up;
                maskResId = R.drawable.mask_stairs;
                labelText = getString(R.string.PMP_AR_PLEASE_WATCH_YOUR_STEP);
                break;
            case CoreEngine.PathTypeStaircaseDown:
                showMask = true;
                hintText = String.format(
                        getString(R.string.PMP_NAV_MASK_STAIR_DOWN),
                        targetMap.getName());
                iconResId = R.drawable.icon_stair_down;
                maskResId = R.drawable.mask_stairs;
                labelText = getString(R.string.PMP_AR_PLEASE_WATCH_YOUR_STEP);
                break;
            case CoreEngine.PathTypeLiftUp:
                showMask = true;
                hintText = String.format(
                        getString(R.string.PMP_NAV_MASK_LIFT_UP),
                        targetMap.getName());
                iconResId = -1;
                maskResId = R.drawable.mask_lift;
                labelText = getString(R.string.PMP_AR_PLEASE_MIND_THE_DOOR);
                break;
            case CoreEngine.PathTypeLiftDown:
                showMask = true;
                hintText = String.format(
                        getString(R.string.PMP_NAV_MASK_LIFT_DOWN),
                        targetMap.getName());
                iconResId = -1;
                maskResId = R.drawable.mask_lift;
                labelText = getString(R.string.PMP_AR_PLEASE_MIND_THE_DOOR);
                break;
            case CoreEngine.PathTypeImmigrationCheck:
            case CoreEngine.PathTypeArrivalImmigrationCheck:
                hintText = getString(R.string.PMPMAP_NAV_BLOCKER_MSG_IMMIGRATION_CHECK_NO_PHONE);
                iconResId = R.drawable.mask_immigration;
                showInteraction = true;
                break;
            case CoreEngine.PathTypeSecurityCheck:
                hintText = getString(R.string.PMPMAP_NAV_BLOCKER_MSG_SECURITY_WARNING);
                iconResId = R.drawable.mask_immigration;
                showInteraction = true;
                break;
            case CoreEngine.PathTypeCustomCheck:
                hintText = getString(R.string.PMPMAP_NAV_BLOCKER_MSG_CUSTOM_WARNING);
                iconResId = R.drawable.mask_customs;
                showInteraction = true;
                break;

            case CoreEngine.PathTypeAPM:
                hintText = getString(R.string.PMP_AR_PLEASE_MIND_THE_DOOR);
                iconResId = R.drawable.mask_apm;
                showInteraction = true;
                break;
            case CoreEngine.PathTypeShuttleBus:
                hintText = getString(R.string.PMP_AR_PLEASE_MIND_THE_DOOR);
                iconResId = R.drawable.mask_shuttle;
                showInteraction = true;
                break;
            default:
                break;
        }

        // Mask path: next-step box with the turn arrow, label and mask image, while the one-step
        // hint view is hidden.
        if (showMask) {
            bottomDivider.setVisibility(View.INVISIBLE);
            footerDividerView.setVisibility(View.VISIBLE);
            nextStepMessage.setVisibility(View.VISIBLE);
            nextStepIcon.setVisibility(View.VISIBLE);

            int navStepIconResId;
            // Left and slight left share one arrow, right and slight right another; any other
            // direction shows straight.
            switch (direction) {
                case CoreEngine.StepDirection_Left:
                case CoreEngine.StepDirection_SlightLeft:
                    navStepIconResId = R.drawable.icon_small_turn_left;
                    break;
                case CoreEngine.StepDirection_Right:
                case CoreEngine.StepDirection_SlightRight:
                    navStepIconResId = R.drawable.icon_small_turn_right;
                    break;
                default:
                    navStepIconResId = R.drawable.icon_small_straight;
                    break;
            }
            nextStepMessage.setText(getResources().getString(
                    R.string.PMPMAP_NAV_STEP_NEXT));
            nextStepIcon.setImageResource(navStepIconResId);

            navigatingHeader
                    .setIconImage(iconResId);
            nextStepBlockerLabel.setText(labelText);
            nextStepBlockerIcon.setImageResource(maskResId);
        } else {
            // Hint path: shows text and icon in the one-step view; the normal type passes null
            // text here.
            footerDividerView.setVisibility(View.INVISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            this.hintText.setText(hintText);
            iconView.setImageResource(iconResId);
        }

        // The blocker covers the screen and swallows touches, so it shows only for check points,
        // APM and shuttle bus.
        if (showInteraction) {
            interactionBlocker.setVisibility(View.VISIBLE);
        } else {
            interactionBlocker.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Positioning follows the beacons; scanning starts once the CMS data has loaded.
     */
    private void startPositioning() {
        LocationManager.getInstance().startScanning();
    }


    /**
     * Hides the "locating" hint once the first position is known.
     */
    private void hideProgress() {
        if (getView() != null) {
            getView().findViewById(R.id.rl_loading).setVisibility(View.GONE);
        }
    }


    /**
     * Shows the selected floor once the floor list exists.
     */
    private void initContentViews() {
        if (mapListAdapter.getSelectedFloor() != null) {
            floorItem.setTitle(mapListAdapter.getSelectedFloor().getName());
        }
    }


    /**
     * Cancels the arrival timer and the AR close timer; the calibration timer has its own cancel
     * method.
     */
    private void stopAllTimers() {
        stopWalkTimer();
        if (triggerARCloseTimer != null) {
            triggerARCloseTimer.cancel();
            triggerARCloseTimer = null;
        }
    }


    /**
     * The AR transition: covered runs when the overlay covers the screen, done when it is gone.
     */
    private void runARTransition(Runnable covered, Runnable done) {
        showOverlay(done, covered);
    }


    /**
     * The map holds one building, so there is no building floor picker to show.
     */
    @Override
    public void onInsideBuilding(DynamicFloorData buildingDynamicData, boolean shouldShow) {
    }
}
