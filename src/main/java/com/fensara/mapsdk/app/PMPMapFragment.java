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
import com.zenmeria.pmpmap.cocos.CocosCallback;
import com.zenmeria.pmpmap.listener.PMPMapListener;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.CoreEngineListener;
import com.zenmeria.pmpmap.core.RouteStepIndicator;
import com.zenmeria.pmpmap.tts.TTSManager;
import com.zenmeria.pmpmap.ui.ErrorHeaderView;
import com.zenmeria.pmpmap.ui.ProximityView;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.adapter.CurrentMapHolder;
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
import com.fensara.mapsdk.utils.ContentUtils;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

public class PMPMapFragment extends Fragment implements TextToSpeech.OnInitListener, Toolbar.OnMenuItemClickListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, PMPAugmentedRealityCallback, PMPMapControllerCallback, CoreEngineListener, PMPMapListener {

    /**
     * TimerTask.run executes on the Timer's own thread, so triggerARClose is called off the main
     * thread.
     */
    public class ViewTimerTask extends TimerTask {
        @Override
        public void run() {
            PMPMapFragment.this.triggerARClose();
        }
    }

    /**
     * Runs on the Timer's thread, like ViewTimerTask.
     */
    public class CalibrationCheckTask extends TimerTask {
        @Override
        public void run() {
            PMPMapFragment.this.handleCalibrationCheck();
        }
    }

    public interface FragmentCallback {
        void onShow();
        void onHide();
    }

    public static final String BRAND_ID = "BRAND_ID";
    public static final String FLOOR_NAME = "FLOOR_NAME";
    public static final int PMPMapFragmentDisplayOptionAroundBoardingGate = 2;
    public static final int PMPMapFragmentDisplayOptionAroundMe = 1;
    public static final int PMPMapFragmentDisplayOptionDefault = 0;
    public static final int PMPMapHeaderNormal = 0;
    public static final int PMPMapHeaderTitleAndClose = 1;
    public static final String PMPMapViewBlockerBypassed = "3";
    public static final String PMPMapViewBlockerFaceDown = "2";
    public static final String PMPMapViewBlockerFollowPath = "1";
    public static final String PMPMapViewBlockerNone = "0";
    public static final String PMPMapViewBlockerOthers = "5";
    public static final String PMPMapViewBlockerTransport = "4";
    public static final int PMPMapViewModeNavigating = 5;
    public static final int PMPMapViewModeNormal = 0;
    public static final int PMPMapViewModePOIGroupCollapse = 4;
    public static final int PMPMapViewModePOIGroupExpend = 3;
    public static final int PMPMapViewModePOIGroupOnly = 6;
    public static final int PMPMapViewModePOIGroupWithPOIInfo = 7;
    public static final int PMPMapViewModePOIInfo = 1;
    public static final int PMPMapViewModePOISelection = 8;
    public static final int PMPMapViewModeRouteOverview = 2;
    public static final String POI_CATEGORY_ID = "POI_CATEGORY_ID";
    public static final String POI_IDS = "POI_IDS";
    public static final String POI_TITLE = "POI_TITLE";
    public static SharedPreferences mySharedPreferences;
    private static boolean firstLoad = false;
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
    ImageView maskImage;
    TextView nextStepBlockerLabel;
    int progressMax;
    int screenWidthPx;
    int scrollerWidth;
    int fillWidth;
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
    private boolean areaShown;
    private boolean gateSelected;
    private CurrentMapHolder mapListAdapter;
    private Pois selectedPoi;
    private boolean routeActive;
    private boolean hasStartLocation;
    private boolean hasRouteSelection;
    private Pois fromPoi;
    private Pois toPoi;
    private Pois bannerPois;
    private FrameLayout frameLayout;
    View footerBottomPlaceHolder;
    ImageView footerIcon;
    Button footerButton;
    private MapSceneHolder cocosFragment;
    private CocosCallback cocosCallback;
    private Toolbar toolbar;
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
    private TTSManager ttsManager;
    private boolean ttsResumePending;
    private boolean fromExternal;
    private boolean bluetoothRegistered;
    private boolean glFrameSized;
    private GestureDetectorCompat gestureDetector;
    private long lastTapTime;
    private PMPLocation lastKnownLocation;
    FragmentCallback callback;
    FrameLayout mapContainer;
    RelativeLayout rootLayout;
    FrameLayout glFrameLayout;
    Timer timer;
    Timer triggerARCloseTimer;
    View arPlaceholderView;
    View overlayView;
    View arTransitionBackground;
    boolean arModeEnabled;
    ImageView arrowView;
    ImageView leftTrackFillView;
    TextView arTitleLabel;
    TextView arDescriptionLabel;
    HorizontalScrollView floorScrollView;
    CircularProgressbar progressBar;
    ImageView manImageView;
    ImageView iconView;
    ImageView arReadyIcon;
    ImageButton arCloseButton;
    Button arSwitchButton;
    ImageView rightTrackFillView;
    private int viewMode = 0;
    private int headerMode = 0;
    boolean initialized = false;
    private int routeStepStart = 0;
    private int routeStepEnd = 0;
    private boolean firstLocationUpdate = true;
    ErrorState errorState = ErrorState.None;
    private boolean followUser = true;
    private int retryCount = 0;
    long arTimeout = 20000L;
    boolean arShowing = false;
    boolean calibrationStarted = false;
    boolean arReady = false;
    boolean arDismissed = false;
    private int tapCount = 0;
    private boolean gestureHandled = false;

    /**
     * Silent or vibrate mode turns voice off. Returning to normal mode leaves the voice setting as
     * it is.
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
            // BluetoothManager is used from API 18 onward; older versions fall back to the default
            // adapter.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            } else {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }
            // Bluetooth off takes precedence, then location services, then network. Positioning
            // starts only when all three pass, and the header is refreshed in every case.
            if (adapter != null && adapter.getState() == BluetoothAdapter.STATE_ON) {
                if (!PermissionChecker.isLocationServiceEnabled(context)) {
                    errorState = ErrorState.LocationServiceDisabled;
                } else if (!ContentUtils.isNetworkAvailable(context)) {
                    errorState = ErrorState.NetworkConnection;
                } else {
                    errorState = ErrorState.None;
                    startPositioning();
                }
            } else {
                errorState = ErrorState.BluetoothDisabled;
            }
            updateErrorHeader();
        }
    };

    private AtomicBoolean gateReached = new AtomicBoolean();
    public AtomicBoolean isShowCloseButtonOnTop;

    public PMPMapFragment() {
        gateReached = new AtomicBoolean();
        isShowCloseButtonOnTop = new AtomicBoolean();
    }

    /**
     * A cancelled Timer cannot take new tasks, so it is dropped and must be recreated before
     * reuse.
     */
    private void stopWalkTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * AnimationDrawable.start() does nothing while already running. Stopping and selecting frame 0
     * first makes the walk restart from its first frame.
     */
    private void startWalkAnimation () {
        ((AnimationDrawable)manImageView.getDrawable()).stop();
        ((AnimationDrawable)manImageView.getDrawable()).selectDrawable(0);
        ((AnimationDrawable)manImageView.getDrawable()).start();
        manWalkAnimation(-500f, -100f, 0f, 10f, 1000);
        // Resets the scroll so animateScroll always starts from the left edge.
        floorScrollView.setScrollX(0);
        animateScroll();
    }
    /**
     * Scrolls to 800 over 2 s, holds for about 1 s, then scrolls on to 2448 over 3 s (the second
     * animator starts 3 s after the first). The whole sequence takes about 6 s.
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
     * Rebuilds the style of every filter entry from its plain title on each call, so earlier
     * colours and ticks are replaced. Exactly one entry is ticked when the focus category is 0 or
     * matches an item id.
     */
    private void refreshFilterMenu() {
        int selectedCategory = PMPMapController.getInstance().getFocusPOICategoryId();
        MenuItem menu = toolbar.getMenu().findItem(R.id.menu_map_filter);
        if (menu != null) {
            int white = Color.parseColor("#757575");
            int blue = Color.parseColor("#3D75C0");
            for (int i = 0; i < menu.getSubMenu().size(); i++) {
                MenuItem subMenu = menu.getSubMenu().getItem(i);
                SpannableString s = new SpannableString(subMenu.getTitle().toString());
                s.setSpan(new TypefaceSpan("sans-serif-medium"), 0, s.length(), 0);
                s.setSpan(new AbsoluteSizeSpan(15, true), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Entry 0 stands for category 0 and is ticked only when no category is focused.
                if (i == 0) {
                    if (selectedCategory == 0) {
                        subMenu.setIcon(R.drawable.icon_tick);
                        s.setSpan(new ForegroundColorSpan(blue), 0, s.length(), 0);
                    } else {
                        subMenu.setIcon(null);
                        s.setSpan(new ForegroundColorSpan(white), 0, s.length(), 0);
                    }
                } else {
                    // Other entries are matched by menu item id against the focused category id.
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
     * Moves the figure 50 px every 200 ms, chaining itself until nextPosition equals toPosition
     * exactly. toPosition must be reachable from fromPosition in whole 50 px steps, or the chain
     * never reaches it.
     */
    private void animateTranslation (float fromPosition, final float toPosition, final float yFrom, final float yTo, long offset) {
        final float nextPosition = fromPosition + 50f;
        TranslateAnimation transitionAnimation = new TranslateAnimation(fromPosition, nextPosition, yFrom, yTo);
        transitionAnimation.setDuration(200);
        // The offset delays only the first step; every chained step passes 0.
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

                if (nextPosition == toPosition) {
                    startWalkAnimation ();

                } else {
                    // Alternates the vertical move between 0→20 and 20→0, so the figure bobs on
                    // each step.
                    if (yFrom == 0) {
                        animateTranslation (nextPosition, toPosition, 20f, 0f, 0);
                    } else {
                        animateTranslation (nextPosition, toPosition, 0f, 20f, 0);
                    }

                }

            }
        });
        manImageView.startAnimation(transitionAnimation);

    }

    private void setProgressIndex(int progress) {
    }

    /**
     * Frames the part of the route between two step indicators and switches the floor selector to
     * the matching map. Does nothing unless both indices are below the number of indicators.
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
        // Header heights are summed in pixels and divided by density, then padded. For example,
        // header 168 + notification 0 + error 0 + 56 = 224; at density 2.0 that gives 112, plus 20
        // = 132.
        padding.top = (float) (((int) (routeOverviewHeader.getHeight() + notificationView.getHeight() + errorHeader.getHeight() + floorDropdownHeight)) / dm.density) + heightPadding;
        // For example, a 200 px footer + 24 = 224; at density 2.0 that is 112, plus 20 = 132.
        padding.bottom = (float) (((int) (routeOverviewFooter.getHeight() + 24)) / dm.density) + heightPadding;

        PMPMapController.getInstance().fitBounds(rect, padding, true);
        int mapId = start.getNextMapId();
        // The first pair shows the start step's own map. The last pair (step1 == length - 2) shows
        // the map the end step leads to. Any other pair shows the map the start step leads to.
        if (step1 <= 0) {
            mapId = start.getMapId();
        } else if (step1 == steps.length - 2) {
            mapId = end.getNextMapId();
        } else {
            mapId = start.getNextMapId();
        }


        if (mapListAdapter != null) {
            // Only switches when the floor differs. If no map has this id, the current floor stays
            // selected.
            if (mapListAdapter.getCurrentMap().getId() != mapId) {
                for (Maps map : PMPDataManager.getInstance(getActivity()).getData().getMaps()) {
                    if (map.getId() == mapId) {
                        setSelectedMap(map, true);
                        break;
                    }
                }
            }

            floorItem.setTitle(mapListAdapter.getCurrentMap().getName());
        }
        floorItem.setIndictorText(null);
        floorItem.setSelected(true);

    }

    /**
     * newValue is a percentage. For example, 50 gives fraction 0.5, a 500 ms duration, and
     * left/right fills of 200/200 when fillWidth is 400. Only exactly 100 marks AR as ready.
     */
    private void setProgress(final int newValue, boolean animate) {
        progressOffset = newValue;
        float fraction = newValue / 100f;
        long duration = (long) (1000f * fraction);

        if (animate) {
            progressBar.setProgress(100f * fraction, true);
            // The left fills grow to the fraction of their full width while the right fills shrink
            // to the remainder, so each pair always spans the full width.
            ResizeAnimation resizeAnimation = new ResizeAnimation(leftTrackFillView, (int) (fillWidth * fraction), 0, true);
            resizeAnimation.setDuration(duration);
            leftTrackFillView.startAnimation(resizeAnimation);
            ResizeAnimation filLeft = new ResizeAnimation(leftTrackFill, (int) (screenWidthPx * fraction), 0, true);
            filLeft.setDuration(duration);
            leftTrackFill.startAnimation(filLeft);

            ResizeAnimation fillRightView = new ResizeAnimation(rightTrackFillView, (int) (fillWidth * (1f - fraction)), 0, true);
            fillRightView.setDuration(duration);
            rightTrackFillView.startAnimation(fillRightView);
            ResizeAnimation animationfillRight = new ResizeAnimation(rightTrackFill, (int) (screenWidthPx * (1f - fraction)), 0, true);
            animationfillRight.setDuration(duration);
            rightTrackFill.startAnimation(animationfillRight);

            // The ready state is applied when the right screen-wide fill finishes. So with
            // animation, arReady becomes true only after the duration (1000 ms at 100).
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
            // Without animation, the widths are set directly and the ready state applies at once.
            // This branch shows a different label text than the animated one.
            progressBar.setProgress(100f * fraction, true);
            leftTrackFillView.getLayoutParams().width = (int) (fillWidth * fraction);
            leftTrackFillView.requestLayout();
            leftTrackFill.getLayoutParams().width = (int) (screenWidthPx * fraction);
            leftTrackFill.requestLayout();
            rightTrackFillView.getLayoutParams().width = (int) (fillWidth * (1f - fraction));
            rightTrackFillView.requestLayout();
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
     * location's map id is parsed as an int, so a non-numeric id throws NumberFormatException. If
     * no map matches, the selection is left unchanged.
     */
    private void selectMapForLocation(PMPLocation location) {
        PMPDataManager pmpDataManager = PMPDataManager.getInstance(getActivity());

        for (Maps map : pmpDataManager.getData().getMaps()) {

            if (map.getId() == Integer.parseInt(location.getMapId())) {
                setSelectedMap(map, true);

                break;
            }
        }
    }

    /**
     * Waits 1 s, then slides the transition background up by its own height over 400 ms.
     * Fill-after keeps it off screen; the overlay is then hidden before finish runs.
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
     * Slides the transition background up from below its height to its place. When that ends, it
     * runs hideAnimationStartListener and then starts hideOverlay, passing hideOverlay as the
     * final callback.
     */
    private void showOverlay(final Runnable hideOverlay, final Runnable hideAnimationStartListener) {

        ((AnimationDrawable)arrowView.getDrawable()).start();
        // If the background has not been laid out yet, its height is 0 and the slide covers no
        // distance.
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

        // The overlay is made visible after the animation is started. Fill-before keeps the
        // background at its starting offset until the slide begins.
        overlayView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the search-around screen on top of this fragment. The gate is looked up by toPoi's id
     * in the full POI list.
     */
    private void openSearchAround(final boolean uncollapse) {
        Pois gatePOI = null;
        if (toPoi != null) {
            gatePOI = CollectionUtils.find(PMPDataManager.getInstance(getActivity()).getData().getPois(), new Predicate<Pois>() {
                @Override
                public boolean evaluate(Pois object) {
                    return object.getId() == toPoi.getId();
                }
            });
        }

        PMPSearchAroundFragment searchAroundFragment = new PMPSearchAroundFragment();
        Bundle args = new Bundle();
        // Both the gate and the back-to-browsing flag are passed only when a gate was found. With
        // toPoi null, the screen opens with empty arguments.
        if (gatePOI != null) {
            args.putParcelable("ARGS_GATE", gatePOI);
            args.putBoolean("ARGS_BACK_TO_BROWSING", uncollapse);
        }
        searchAroundFragment.setArguments(args);

        // Added to the back stack so Back removes it and returns to the map.
        getChildFragmentManager().beginTransaction().add(R.id.fragment_container, searchAroundFragment, "PMPSearchAroundFragment").addToBackStack(null).commit();
    }
}
