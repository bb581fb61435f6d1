package com.fensara.mapsdk.app;

import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.zenmeria.pmpmap.CameraPermissionHelper;
import com.zenmeria.pmpmap.Coord;
import com.zenmeria.pmpmap.MapSettings.PMPMapListener;
import com.zenmeria.pmpmap.PMPAugmentedRealityCallback;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapConfig;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.PMPMapControllerCallback;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.CoreEngineListener;
import com.zenmeria.pmpmap.core.RouteStepIndicator;
import com.zenmeria.pmpmap.sensor.MotionManager;
import com.zenmeria.pmpmap.tts.TTSManager;
import com.zenmeria.pmpmap.ui.ErrorHeaderView;
import com.zenmeria.pmpmap.ui.ProximityView;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.adapter.CurrentMapHolder;
import com.fensara.mapsdk.app.view.ARNavigatingFooterView;
import com.fensara.mapsdk.app.view.CircularProgressListener;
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
import com.fensara.mapsdk.cms.CmsFlightManager;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.Promotions;
import com.fensara.mapsdk.cms.model.Result;
import com.fensara.mapsdk.cms.model.SaveUserFlightResponse;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.external.PMPNotification;
import com.fensara.mapsdk.utils.ContentUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Map screen fragment. It wires the 2D map, route overview, navigation, AR calibration, TTS and
 * proximity banner views, and switches between them by view mode.
 */
public class PMPMapFragment extends Fragment implements TextToSpeech.OnInitListener,
        Toolbar.OnMenuItemClickListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener,
        PMPAugmentedRealityCallback, PMPMapControllerCallback, CoreEngineListener, PMPMapListener {


	private FrameLayout footerContainer;
    FrameLayout arContainer3;
    private Toolbar toolbar;
    private ErrorHeaderView errorHeader;
    private RouteOverviewHeaderView routeOverviewHeader;
    private NavigatingHeaderView navigatingHeader;
    private ImageButton locationButton;
    private ImageButton chooseStartButton;
    private Button recenterButton;
    private DepthLayout depthLayout;
    private ImageView directionArrow;
    private ProximityView proximityView;
    private CurrentMapHolder mapListAdapter;

    View overlayView;
    View arTransitionBackground;
    ImageView arrowView;

    RelativeLayout rootLayout;
    FragmentCallback callback;
    private int viewMode = 0;
    private int routeStepIndex = 0;
    private int navigationState = 0;//3 state to deal with the close button press
    private Pois selectedPoi;
    private Pois fromPoi;
    private Pois toPoi;
    private Pois bannerPois;


    /* AR Stuffs */
    int screenWidthPx;
    int thickProgressBarHeight;
    int fillWidth;//width of progress bar fill
    int progressOffset;

    View calibratingProgressView;
    ImageView rightTrackFill;
    ImageView rightTrackEmpty;
    ImageView arIconOff;
    ImageView arIconOn;
    TextView calibratingStatusLabel;
    View calibratingHintsView;


    /**
     * Auto-hide delay in milliseconds: 20000 ms is 20 seconds.
     */
    long autoHideDelay = 20000L;
    Timer timer2;
    boolean calibrationFailed = false;

    /**
     * TimerTask runs on the Timer's background thread, not the UI thread.
     */
    public class ViewTimerTask extends TimerTask {
        @Override
        public void run() {
            triggerARClose();
        }
    }

    boolean arPending = false;
    /**
     * Runs on the Timer's background thread, like ViewTimerTask.
     */
    public class CalibrationCheckTask extends TimerTask {

        @Override
        public void run() {
              handleCalibrationCheck();
        }

    }

    /**
     * onShow() is called at the end of onCreateView() when a callback is set.
     */
    public interface FragmentCallback {
        void onShow();

        void onHide();
    }


    /* AR calibration */
    View calibrationMask;
    ImageView leftTrackFill;
    ImageView leftTrackEmpty;
    ImageView compassImageView;
    CircularProgressbar progressBar;
    ImageView airportBackground;
    ImageView arReadyIcon;
    TextView titleText;
    TextView subtitleText;
    HorizontalScrollView floorScrollView;
    ImageButton arToggleButton;
    Button actionButton;
    int calibrationProgress;
    boolean arModeEnabled;
    /* end */

    private TTSManager ttsManager;


    /* AR Tilt up reminder */
    View arPlaceholderView;
    ImageView footerIcon;
    Button footerButton;

    /* AR Compass button */
    private View arOverlayView;
    /* AR TTS button */
    private View arOverlayContainer;
    /* AR TTS control panel */
    private TTSControlPanelView ttsPanel;
    private FrameLayout arContainer;

    /* Interact block view */
    View interactionBlocker;
    View bottomDivider;
    ImageView iconView;
    ImageView interactionBlockFrameView;
    View hintContainer;
    TextView hintText;

    /* Next step hint */
    View nextStepHolder;
    TextView nextStepMessage;
    ImageView nextStepIcon;
    ImageView nextStepBlockerIcon;
    TextView nextStepBlockerLabel;

	private View areaView;
	private NotificationView notificationView;
	private View selectionHeaderView;
	private ListView floorList;
	private FloorItemView floorItem;

    private View arContainer2;


	private POISelectionFooterView poiSelectionFooter;
    private Space anchorView;
	private POIGroupFooterView poiGroupFooter;
	private NavigatingFooterView navigatingFooter;
	private ARNavigatingFooterView arNavigatingFooter;
	private RouteOverviewFooterView routeOverviewFooter;

	private StartPointSelectionFooterView startPointFooter;

    /* start navigation button */
    private View arView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Search results are cleared each time the view is created, so a recreated map starts
        // without the previous results.
        CoreEngine.getInstance().clearSearchResult();

        // The language must be applied before the layout is inflated and before any getString()
        // call below. Otherwise those texts resolve in the previous locale. Unknown language IDs
        // fall back to English.
        Configuration config = new Configuration(getResources().getConfiguration());
        switch (PMPMapSDK.getLangID()) {
            case 1:
                config.locale = Locale.ENGLISH;
                break;
            case 2:
                config.locale = Locale.TRADITIONAL_CHINESE;
                break;
            case 3:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 4:
                config.locale = Locale.JAPANESE;
                break;
            case 5:
                config.locale = Locale.KOREAN;
                break;
            default:
                config.locale = Locale.ENGLISH;
                break;
        }
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        View rootView = inflater.inflate(R.layout.pmp_map_fragment, container, false);


        calibrationMask = rootView.findViewById(R.id.calibration_mask);
        leftTrackFill = (ImageView) calibrationMask.findViewById(R.id.progress_bar_thin);
        leftTrackEmpty = (ImageView) calibrationMask.findViewById(R.id.progress_bar_thin_grey);
        titleText = (TextView) calibrationMask.findViewById(R.id.calibratingLabel);
        subtitleText = (TextView) calibrationMask.findViewById(R.id.calibratingDescLabel);
        compassImageView =(ImageView) calibrationMask.findViewById(R.id.man_walk);

        progressBar= (CircularProgressbar) calibrationMask.findViewById(R.id.circle_progressBar);
        progressBar.setListener(new CircularProgressListener() {
            @Override
            public void onProgressCompleted() {
                // The ready state, and the only place actionButton is enabled, is reached only
                // when the progress animation completes with calibrationProgress at 3. Any other
                // value leaves the button disabled.
                if(calibrationProgress == 3) {
                    arReadyIcon.setVisibility(View.VISIBLE);
                    titleText.setText(getResources().getString(R.string.PMP_AR_IS_READY));
                    subtitleText.setText(getResources().getString(R.string.PMP_AR_SWITCH_TO_2D));
                    actionButton.setEnabled(true);
                }
            }
        });



        // arReadyIcon is assigned after the listener is registered. The listener reads the field
        // when the callback fires, so the progress bar must not complete before this line runs.
        arReadyIcon = (ImageView) calibrationMask.findViewById(R.id.calibration_completed_screen);

        floorScrollView = (HorizontalScrollView) calibrationMask.findViewById(R.id.airport_bg_scroll_view);
        // Returning true consumes every touch, so the user cannot scroll the background. Only code
        // can move it.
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
        // The blocker consumes all touches so they never reach the views beneath it while it is
        // visible.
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
        calibratingHintsView.requestLayout();

        arPlaceholderView = rootView.findViewById(R.id.tilt_up_holder);
        arPlaceholderView.setVisibility(View.INVISIBLE);
        View arPlaceholderContentView = arPlaceholderView.findViewById(R.id.tilt_up_content_holder);
        footerIcon = (ImageView) arPlaceholderContentView.findViewById(R.id.tilt_up_image_view);
        // The cast requires the image view's drawable to be an AnimationDrawable. Any other
        // drawable throws a ClassCastException here.
        AnimationDrawable animDrawable = (AnimationDrawable) footerIcon.getDrawable();
        animDrawable.start();
        footerButton = (Button) arPlaceholderContentView.findViewById(R.id.tilt_up_button);
        footerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                arPlaceholderView.setVisibility(View.INVISIBLE);
                arPending = true;
            }
        });
        final CheckBox footerCheckBox = (CheckBox) arPlaceholderContentView.findViewById(R.id.tilt_up_checkBox);
        // The checkbox means "don't remind again", so it shows the inverse of the stored reminder
        // flag.
        footerCheckBox.setChecked(!PMPMapConfig.getSharedConfig().getShowARReminder(this.getContext()));
        footerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The inverse is stored, so a checked box turns the AR reminder off.
                PMPMapConfig.getSharedConfig().setShowARReminder(PMPMapFragment.this.getContext(), !isChecked);

            }
        });
        // Adds 10dp to the existing left padding, converted to pixels and rounded. At density 2.0,
        // 10 × 2.0 + 0.5 = 20.5, which truncates to 20 px.
        footerCheckBox.setPadding((int) (10.0f * getResources().getDisplayMetrics().density + 0.5f) + footerCheckBox.getPaddingLeft(), footerCheckBox.getPaddingTop(), footerCheckBox.getPaddingRight(), footerCheckBox.getPaddingBottom());
        DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
        float screenHeight = displaymetrics.heightPixels /  displaymetrics.density;
        float screenWidth = displaymetrics.widthPixels /  displaymetrics.density;

        // Screen width in raw pixels, unlike the dp values computed just above.
        screenWidthPx = (int) displaymetrics.widthPixels;
        thickProgressBarHeight = (int) getResources().getDimension(R.dimen.progress_bar_thick_height);

        ((ViewGroup.LayoutParams)calibratingProgressView.getLayoutParams()).height = 0;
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
        // On success ttsManager is non-null. Code that shows the TTS button later checks for that.
        try {
            // the TTS button is only offered when the Google TTS engine is installed
            PackageManager pm = getContext().getPackageManager();
            pm.getPackageInfo("com.google.android.tts", 0);
            ttsManager = new TTSManager(getActivity(), this);
            ttsManager.initialize();
        } catch (PackageManager.NameNotFoundException e) {
            // Without the engine, ttsManager stays null and the TTS button is hidden. The compass
            // button keeps only its right margin; its left, top and bottom margins are set to 0.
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

        float zDepth = 6000f;
        float depth = (zDepth * scale);
        depthLayout.setDepth(zDepth);
        // Tilts the depth layout 65 degrees about the X axis and stretches it, giving the arrow a
        // perspective view.
        depthLayout.setRotationX(65f);
        depthLayout.setScaleX(1.8f);
        depthLayout.setScaleY(1.4f);


        AnimationDrawable animation = (AnimationDrawable) directionArrow.getDrawable();
        animation.start();

        routeOverviewFooter = (RouteOverviewFooterView) rootView.findViewById(R.id.view_footer_route_overview);
        floorItem = (FloorItemView) rootView.findViewById(R.id.route_overview_floor_holder);
        floorItem.setSelectedStatus(true);
        startPointFooter = (StartPointSelectionFooterView) rootView.findViewById(R.id.view_footer_startpoint_selection);


        if (MotionManager.getInstance(getActivity()).isSupportMotion()) {
            //ar supporting
            navigatingFooter.arSwitch.setVisibility(View.INVISIBLE);
        } else {
            navigatingFooter.arSwitch.setVisibility(View.VISIBLE);
            navigatingFooter.arSwitch.setChecked(false);
        }

        navigatingFooter.settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the settings button toggles the panel. While it opens, the AR label is
                // drawn black when motion is supported, and grey (black at about 54% alpha, 0x8a)
                // otherwise.
                if (navigatingFooter.settingsPanel.getVisibility() == View.VISIBLE) {
                    navigatingFooter.settingsPanel.setVisibility(View.GONE);
                } else {
                    navigatingFooter.settingsPanel.setVisibility(View.VISIBLE);
                    if (MotionManager.getInstance(getActivity()).isSupportMotion()) {
                        navigatingFooter.arToggleLabel.setTextColor(Color.parseColor("#000000"));
                        navigatingFooter.arSwitch.setChecked(PMPMapConfig.getSharedConfig().getEnableARNavigation(PMPMapFragment.this.getContext()));
                    } else {
                        navigatingFooter.arToggleLabel.setTextColor(Color.parseColor("#8a000000"));
                    }
                    navigatingFooter.arToggleLabel.setText(getResources().getString(R.string.PMP_ENABLE_AR_NAV));
                }
            }
        });

        navigatingFooter.arToggleRow.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {


                // Without camera permission the switch and the stored preference stay unchanged,
                // and only a dialog is shown.
                if (MotionManager.getInstance(getActivity()).isSupportMotion()) {
                    //ar supporting
                    if (CameraPermissionHelper.hasCameraPermission(getActivity())) {
                        // Flip the switch first, then store its new state. The preference always
                        // matches what the switch shows.
                        navigatingFooter.arSwitch.setChecked(!navigatingFooter.arSwitch.isChecked());
                        PMPMapConfig.getSharedConfig().setEnableARNavigation(PMPMapFragment.this.getContext(), navigatingFooter.arSwitch.isChecked());
                        if (navigatingFooter.arSwitch.isChecked()) {
                            if (arPlaceholderView.getVisibility() == View.INVISIBLE && PMPMapConfig.getSharedConfig().getShowARReminder(getContext())) {
                                arPlaceholderView.setVisibility(View.VISIBLE);
                            }

                            Map<String, String> map3 = new HashMap<String, String>();
                            // The ID is sent as "0" when no destination is set.
                            map3.put("destination_poi_id", toPoi != null ? "" + (int) toPoi.getId() : "0");
                            if (navigatingFooter.arSwitch.isChecked()) {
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
        proximityView.setProximityListener(new ProximityView.ProximityListener() {
            @Override
            public void onBannerClicked() {
                // The banner content is handled by its runtime type. Promotions use their first
                // message, so at least one promotion message is required.
                if (proximityView.getPromotion() instanceof Promotions) {
                    Promotions promotion = (Promotions) proximityView.getPromotion();
                    Log.i("test", "onBannerClicked Promotions url = " + ContentUtils.getLocalizedValue(promotion.getPromotionMessages().get(0).getActionUrls()));
                    // Non-empty localized details open in an in-app browser fragment stacked on
                    // fragment_container. Otherwise the action URL goes to the host's browser
                    // callback, and nothing happens if no callback is registered.
                    if (ContentUtils.getLocalizedValue(promotion.getPromotionMessages().get(0).getDetails()).length() > 0) {
                        PMPBrowserFragment fragment = new PMPBrowserFragment();
                        fragment.setContent(ContentUtils.getLocalizedValue(promotion.getPromotionMessages().get(0).getDetails()), false);
                        PMPMapFragment.this.getChildFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).addToBackStack(null).commit();

                    } else {
                        if (PMPMapSDK.getOpenBrowserCallback() != null) {
                            PMPMapSDK.getOpenBrowserCallback().openBrowser(ContentUtils.getLocalizedValue(promotion.getPromotionMessages().get(0).getActionUrls()));
                        }
                    }

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("promotion_id", "" + (int) promotion.getId());
                    map.put("type", "" + promotion.getMessageType());
                    map.put("sent_major_id", "" + promotion.getReceivedMajor());

                    SaveUserFlightResponse resp = CmsFlightManager.getInstance(PMPMapFragment.this.getContext()).getSavedFlightResponse();
                    // Flight fields are added only when a saved flight response exists. Gate and
                    // flight number are added only when non-empty. Times are truncated to int.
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
            public void onBannerHidden() {
            }

            @Override
            public void onActionButtonClicked() {
                proximityView.setVisibility(View.GONE);
                // The current destination is copied to bannerPois before the search is opened and
                // navigation is reset.
                bannerPois = toPoi;
                openSearchAround(true);

                resetNavigation();
            }
        });

        nextStepHolder = rootView.findViewById(R.id.next_step_holder);
        View nextStepDirectionBox = nextStepHolder.findViewById(R.id.next_step_direction_box_holder);
        nextStepMessage = (TextView) nextStepDirectionBox.findViewById(R.id.next_step_message);
        nextStepIcon = (ImageView) nextStepDirectionBox.findViewById(R.id.next_step_icon);
        View nextStepBlocker = nextStepHolder.findViewById(R.id.next_step_blocker_holder);
        nextStepBlockerIcon = (ImageView) nextStepBlocker.findViewById(R.id.next_step_blocker_view_background)
                .findViewById(R.id.next_step_blocker_icon);
        nextStepBlockerLabel = (TextView) nextStepBlocker.findViewById(R.id.next_step_blocker_label);

        setViewMode(0);

        setShowSelectionHeader(false);
        setShowArea(false);
        poiSelectionFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPoiDetail();
            }
        });
        arView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                // Modes 1, 7 and 8 open the route overview and mode 2 starts navigation. This
                // button does nothing in any other view mode.
                switch (viewMode) {
                    case 1:
                    case 7:
                    case 8:
                        showRouteOverview();
                        break;
                    case 2:
                        calibrationFailed = false;
						startNavigation();
						// The reroute threshold is set only after navigation has been started.
						CoreEngine.getInstance().setRerouteThreshold(20.0F);

                        SharedPreferences.Editor editor = ContentUtils.getSharedPreferences(getContext()).edit();
                        // Mode 2 expects selectedPoi to be set. The cast keeps only the integer
                        // part of the ID. commit() writes synchronously.
                        editor.putInt("RESUME_POI_ID", (int) selectedPoi.getId());
                        editor.commit();

                        //AR support?
                        if (MotionManager.getInstance(getActivity()).isSupportMotion()) {
                            if (PMPMapConfig.getSharedConfig().getEnableARNavigation(getContext())) {

                            }

                            // The tilt-up reminder is shown only if it is not already showing and
                            // the user has not turned it off.
                            if (arPlaceholderView.getVisibility() == View.INVISIBLE && PMPMapConfig.getSharedConfig().getShowARReminder(getContext())) {
                                arPlaceholderView.setVisibility(View.VISIBLE);
                            }

                            CameraPermissionHelper.requestCameraPermission(PMPMapFragment.this);
                        } else {
                            // On devices without motion support, the AR preference is forced off,
                            // so AR navigation cannot stay enabled from an earlier session.
                            PMPMapConfig.getSharedConfig().setEnableARNavigation(PMPMapFragment.this.getContext(), false);
                            navigatingFooter.arSwitch.setChecked(false);
                        }

                        // The TTS button is shown only when the TTS manager was created. The
                        // compass button is then moved directly below it. This branch expects
                        // toPoi to be set, because its ID is read without a null check.
                        if (ttsManager != null) {
                            arOverlayContainer.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arOverlayView.getLayoutParams();
                            layoutParams.removeRule(RelativeLayout.BELOW);
                            layoutParams.addRule(RelativeLayout.BELOW, R.id.btn_tts);
                            layoutParams.topMargin = 0;
                            arOverlayView.setLayoutParams(layoutParams);
                            arOverlayView.requestLayout();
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

        routeOverviewHeader.setOnCloseClickedListener(new Runnable() {
            public void run() {
                notificationView.setNotificationType(1);
                resetNavigation();
                showPOIGroupIfNeeded();
                stopWalkTimer();

                Map<String, String> map = new HashMap<String, String>();
                map.put("from_POI", fromPoi != null ? "" + (int) fromPoi.getId() : "0");
                map.put("to_POI", toPoi != null ? "" + (int) toPoi.getId() : "0");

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
        routeOverviewHeader.setOnChangeDisabilityModeListener(new Runnable() {
            public void run() {
                // The disability setting must be stored before the path is redrawn, so the new
                // route uses it.
                PMPMapSDK.setIsDisability(routeOverviewHeader.getDisabilityModeSwitchState());
                drawWalkingPath();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("is_on", routeOverviewHeader.getDisabilityModeSwitchState() ? "1" : "0");
                AnalyticsLogger.getInstance().logEvent("Navigate_Show_Routes_Lift", map);
            }
        });

        navigatingHeader.setOnCloseClickedListener(new Runnable() {
            public void run() {
                // AR is exited only if the camera layer is visible.
                if (rootLayout.getVisibility() == View.VISIBLE) {
                    setCameraVisibility(false);
                    exitARMode();
                }
                resetNavigation();
                Map<String, Object> map2 = new HashMap<String, Object>();
                map2.put("type", 0);
                AnalyticsLogger.getInstance().logEvent("Ar_Calibrate_Stop", map2);

                Map<String, String> map = new HashMap<String, String>();
                map.put("from_POI", fromPoi != null ? "" + (int) fromPoi.getId() : "0");
                map.put("to_POI", toPoi != null ? "" + (int) toPoi.getId() : "0");
                // The "state" entry is omitted when navigationState is outside 1 to 3.
                switch (navigationState) {
                    case 1:
                        map.put("state", "navigating");
                        break;
                    case 2:
                        map.put("state", "destination_arrival");
                        break;
                    case 3:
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
                setViewMode(4);
            }
        });


        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                locateMe();
            }
        });

        arOverlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In map mode 1 the button toggles the compass. In other modes it only resets the
                // rotation, and only while the compass is off; with the compass on, it does
                // nothing.
                if (CoreEngine.getInstance().getMapMode() == 1) {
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

        arOverlayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the TTS control panel. The open or close event counts view mode 5 as
                // navigating.
                if (arContainer.getVisibility() != View.VISIBLE) {
                    arContainer.setVisibility(View.VISIBLE);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("is_navigating", getViewMode() == 5 ? "1" : "0");
                    map.put("to_POI", toPoi != null ? "" + (int) toPoi.getId() : "0");

                    AnalyticsLogger.getInstance().logEvent("Voice_Open", map);

                } else {
                    arContainer.setVisibility(View.INVISIBLE);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("is_navigating", getViewMode() == 5 ? "1" : "0");
                    map.put("to_POI", toPoi != null ? "" + (int) toPoi.getId() : "0");

                    AnalyticsLogger.getInstance().logEvent("Voice_Close", map);

                }

            }
        });

        recenterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recentering works only when an indoor location is known.
                if (CoreEngine.getInstance().getIndoorLocation() != null) {

                    // The starting map and screen centre are captured before any map switch, so
                    // the analytics event records both before and after. They stay 0 when there is
                    // no map adapter.
                    int fromMapId = 0;
                    int x1 = 0;
                    int y1 = 0;
                    if (mapListAdapter != null) {
                        fromMapId = (int) mapListAdapter.getCurrentMap().getId();
                        x1 = PMPMapController.getInstance().getScreenCenterX();
                        y1 = PMPMapController.getInstance().getScreenCenterY();
                    }
                    // The location's map ID is a string and must parse as an integer, or a
                    // NumberFormatException is thrown.
                    int markerId = Integer.parseInt(CoreEngine.getInstance().getIndoorLocation().getMapId());
                    Maps curMap = null;
                    List<Maps> maps = PMPDataManager.getInstance(getActivity()).getResponseData().getMaps();
                    for (Maps m: maps) {
                        // curMap stays null if no map has this ID.
                        if ((int) m.getId() == markerId) {
                            curMap = m;
                            break;
                        }
                    }


                    if (mapListAdapter != null) {
                        if (mapListAdapter.getCurrentMap().getId() != markerId) {
                            PMPMapFragment.this.setSelectedMap(curMap, false);
                        } 
                    }
                    // Each tap flips recenter mode on or off.
                    if (CoreEngine.getInstance().isRecenterModeEnable()) {
                        CoreEngine.getInstance().setRecenterModeEnable(false);
                    } else {
                        CoreEngine.getInstance().setRecenterModeEnable(true);
                    }


                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("from_map", "" + fromMapId);
                    map.put("to_map", mapListAdapter != null ? "" + (int) mapListAdapter.getCurrentMap().getId() : "0");
                    map.put("from_x", x1);
                    map.put("from_y", y1);
                    map.put("to_x", "" + PMPMapController.getInstance().getScreenCenterX());
                    map.put("to_y", "" + PMPMapController.getInstance().getScreenCenterY());
                    AnalyticsLogger.getInstance().logEvent("Navigate_Recenter", map);
                }



            }
        });








        // Replaces the click listener set earlier on the same footer. Both call showPoiDetail().
        poiSelectionFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPoiDetail();
            }
        });
        this.setupToolbar();

		routeOverviewFooter.setOnNextClickListner(new Runnable() {

			public void run() {
                routeStepIndex++;
                // Clamp to the second-to-last indicator, because the step after it is read as
                // well. With 5 indicators the index stops at 3 and the next step is index 4.
                if (routeStepIndex >= CoreEngine.getInstance().getRouteStepIndicators().length - 2) {
                    routeStepIndex = CoreEngine.getInstance().getRouteStepIndicators().length - 2;
                }
                RouteStepIndicator[] indicators = CoreEngine.getInstance().getRouteStepIndicators();
                RouteStepIndicator currentIndicator = indicators[routeStepIndex];
                RouteStepIndicator nextIndicator = indicators[routeStepIndex + 1];
                // skip over consecutive steps of path type 10
                if (currentIndicator.getPathType() == 10 && nextIndicator.getPathType() == 10) {
                    this.run();
                } else {
				    PMPMapFragment.this.updateRouteNavButtons();
				    PMPMapFragment.this.toggleRouteOverview();
                }
			}
		});

		routeOverviewFooter.setOnPreviousClickListener(new Runnable() {

			public void run() {
                routeStepIndex--;
                
                
                int offset = 0;
                // When needsRouteOverview() is true, the index may go down to -1, a position
                // before the first indicator. The indicator lookup below is skipped for that
                // value.
                if (needsRouteOverview())
                    offset = -1;
                
                if (routeStepIndex < offset) {
                    routeStepIndex = offset;
                }
                
                CoreEngine controller = CoreEngine.getInstance();
                // Guards the array read, so indicators[-1] is never accessed when the offset
                // allows -1.
                if (routeStepIndex >= 0) {
                
                    RouteStepIndicator[] indicators = controller.getRouteStepIndicators();
                    RouteStepIndicator currentIndicator = indicators[routeStepIndex];
                    RouteStepIndicator nextIndicator = indicators[routeStepIndex + 1];
                    
                    
                    // Steps back past pairs of path type 10 by re-running the handler. The return
                    // stops the outer call from updating the buttons a second time.
                    if (currentIndicator.getPathType() == 10 && nextIndicator.getPathType() == 10) {
                        this.run();
                        return;
                    }
                
                }
                
                PMPMapFragment.this.updateRouteNavButtons();
				PMPMapFragment.this.toggleRouteOverview();
			}
		});
        // getLayoutTransition() returns a transition only if the root layout enables layout-change
        // animations. Enabling CHANGING also animates size changes, such as the height-0 collapses
        // set on the calibration views.
        LayoutTransition lt = ((ViewGroup) rootView).getLayoutTransition();
        lt.enableTransitionType(LayoutTransition.CHANGING);

        Log.v("Map Fragment", "on create view");
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            String[] pois = bundle.getStringArray("POI_IDS");
            String brandId = bundle.getString("BRAND_ID");
            String cateId = bundle.getString("POI_CATEGORY_ID");
            // Any non-empty POI ID list, brand ID or category ID starts the fragment in view mode
            // 6. Otherwise it stays in mode 0, set above.
            if ((pois != null && pois.length > 0) || brandId != null || cateId != null) {
                this.setViewMode(6);
            }




        }
        // Runs after the motion-support check above, so the AR switch ends up visible whatever
        // that check decided.
        navigatingFooter.arStatusView.setVisibility(View.INVISIBLE);
        navigatingFooter.arSwitch.setVisibility(View.VISIBLE);
        // onShow() is delivered only if the callback was assigned before the view is created.
        if (callback != null) {
            callback.onShow();
        }
        navigatingHeader.setIconImage(android.R.color.transparent);
        // The host is told to show its tab bar every time this view is created.
        PMPMapFragment.this.notifyTabBarVisibility(true);
        return rootView;
    }
}
