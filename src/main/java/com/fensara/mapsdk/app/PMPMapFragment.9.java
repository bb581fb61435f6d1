package com.fensara.mapsdk.app;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenmeria.pmpmap.PMPAugmentedRealityCallback;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.PMPMapControllerCallback;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.CoreEngineListener;
import com.zenmeria.pmpmap.datamodel.Edge;
import com.zenmeria.pmpmap.listener.PMPMapListener;
import com.zenmeria.pmpmap.tts.TTSManager;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.adapter.CurrentMapHolder;
import com.fensara.mapsdk.app.view.FloorItemView;
import com.fensara.mapsdk.app.view.NavigatingHeaderView;
import com.fensara.mapsdk.app.view.NotificationView;
import com.fensara.mapsdk.app.view.RouteOverviewFooterView;
import com.fensara.mapsdk.app.view.RouteOverviewHeaderView;
import com.fensara.mapsdk.cms.CmsManager;
import com.fensara.mapsdk.cms.model.Areas;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.utils.ContentUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment that hosts the map and routes into a preview. It also shows checkpoint blockers while
 * navigating and owns the timer tasks below.
 */
public class PMPMapFragment extends Fragment implements
        TextToSpeech.OnInitListener, Toolbar.OnMenuItemClickListener, GestureDetector.OnDoubleTapListener,
        GestureDetector.OnGestureListener, PMPAugmentedRealityCallback,
        PMPMapControllerCallback, CoreEngineListener, PMPMapListener {

    public interface FragmentCallback {

        void onShow();

        void onHide();
    }

    boolean arEnabled = false;
    boolean arPending;
    private CurrentMapHolder mapListAdapter;

    private View arView, arOverlayContainer, arOverlayView;
    View airportBackground, arReadyIcon;

    View interactionBlocker, bottomDivider, footerDividerView;
    ImageView nextStepIcon, iconView, maskImage, arrowView, directionIconView, statusIconView;
    TextView nextStepMessage, nextStepBlockerLabel, hintTextView;

    private RouteOverviewHeaderView routeOverviewHeader;
    private RouteOverviewFooterView routeOverviewFooter;
    private NavigatingHeaderView navigatingHeader;

    private boolean hasRouteSelection;
    private Pois fromPoi;
    private Pois toPoi;
    private Pois selectedPoi;

    private int routeStepIndex = 0;

    private TTSManager ttsManager;

    private ImageButton locationButton;
    private FloorItemView floorItem;
    private NotificationView notificationView;
    /**
     * Last type passed to toggleInteractionBlocker. A checkpoint analytics event is sent only when
     * a new non-zero type differs from this value.
     */
    private int blockerType = 0;
    Timer timer;
    /**
     * 20000 ms, which is 20 seconds.
     */
    long timerDelayMillis = 20000L;

    /**
     * Enters the route preview for selectedPoi and returns at once when nothing is selected. The
     * first call sets up the destination. Later calls, while hasRouteSelection is set, re-enter
     * the preview with the existing selection.
     */
    public void showRouteOverview() {
        if (selectedPoi == null) {
            return;
        }

        // A path can only be checked when an indoor location is known. Without one, the flow later
        // asks the user to pick a start point.
        boolean needCheck = CoreEngine.getInstance().getIndoorLocation() != null
                && selectedPoi != null;
        // When no path exists, an alert is shown and the method returns before any state is
        // changed.
        if (needCheck && !searchPathToSelectedPoi()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("")
                    .setMessage(
                            getResources().getString(
                                    R.string.PMPMAP_ERROR_PATH_NOT_FOUND_TITLE));
            builder.show();
            return;
        }

        // The AR overlay is hidden and its top margin put back to 4 px only when ttsManager
        // exists.
        if (ttsManager != null)
        {
            // reset the margin
            arOverlayContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arOverlayView
                    .getLayoutParams();
            lp.topMargin = 4;
            arOverlayView.setLayoutParams(lp);
            arOverlayView.requestLayout();
        }

        PMPMapController.getInstance().setFocusPOIIds(null);

        FragmentManager fm = getChildFragmentManager();

        // A null name with POP_BACK_STACK_INCLUSIVE clears the whole child back stack.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // compose path
        if (hasRouteSelection) {
            CoreEngine.getInstance().setMapMode(0);

            setViewMode(2);
            PMPMapController.getInstance().setOverviewing(true);
            selectLocationForPath(selectedPoi);

            notifyTabBarVisibility(false);

        } else {
            // Setting the flag here sends the next call into the other branch. fromPoi stays null
            // so that the start is the current location or one still to be chosen.
            hasRouteSelection = true;
            fromPoi = null;
            toPoi = selectedPoi;

            routeOverviewHeader
                    .setToLocation(ContentUtils.getLocalizedString(toPoi.getName()));

            CoreEngine.getInstance().setMapMode(0);

            // Stays -1 without an indoor location. Integer.parseInt throws NumberFormatException
            // when the floor id is not numeric.
            int currentIndoorFloorId = -1;
            if (CoreEngine.getInstance().getIndoorLocation() != null) {
                currentIndoorFloorId = Integer.parseInt(CoreEngine.getInstance()
                        .getIndoorLocation().getFloorId());
                // The controller switches floors only when the user's floor differs from the map
                // now shown.
                if (currentIndoorFloorId != mapListAdapter.getCurrentMap()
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
            setViewMode(2);
            PMPMapController.getInstance().setOverviewing(true);

            if (CoreEngine.getInstance().getIndoorLocation() != null) {
                locationButton.setVisibility(View.VISIBLE);

                routeOverviewHeader.setFromLocationAlpha(1f);
                routeOverviewHeader
                        .setFromLocation(getResources().getString(
                                R.string.PMPMAP_CURRENT_LOCATION));

                // Duration, floor selection, schedule check and notifications below all depend on
                // a path being found.
                if (CoreEngine.getInstance().searchPathByPOI(
                        (int) selectedPoi.getId())) {
                    routeOverviewFooter.setDuration(CoreEngine
                            .getInstance().getNavigationTotalTime());


                    // If no map matches currentIndoorFloorId, the selection is left unchanged and
                    // the title shows whatever map is current.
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

                        floorItem.setTitle(mapListAdapter.getCurrentMap().getName());

                    }

                    floorItem.setIndictorText(null);
                    floorItem.setSelected(true);

                    // One-element array used as an out-parameter: parseScheduleByPOIID writes a
                    // count into index 0. A value of zero or less shows the closed-POI warning.
                    int[] scheduleArrayLimit = new int[1];
                    CoreEngine.getInstance().parseScheduleByPOIID(
                            (int) selectedPoi.getId(), scheduleArrayLimit);

                    if (scheduleArrayLimit[0] <= 0) {
                        String warningMsg = getString(
                                R.string.PMPMAP_NAV_POI_CLOSED_MSG,
                                ContentUtils.getLocalizedString(selectedPoi.getName()),
                                ContentUtils.getLocalizedString(selectedPoi.getBusinessHours()));

                        String btnProceed = getString(R.string.PMPMAP_PROCEED);
                        String btnCancel = getString(R.string.PMPMAP_CANCEL);

                        final AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setTitle("").setMessage(warningMsg);

                        // Proceed only dismisses the dialog and keeps the route preview.
                        builder.setPositiveButton(btnProceed,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // do nothing
                                    }
                                });

                        // Cancel runs the header's close listener, the same action as tapping its
                        // close button.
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

                    // Immigration check wins over security check, and only one notification type
                    // is ever set per preview.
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



                    // An index of -1 starts on the overview before the first step. An index of 0
                    // starts on the first step directly.
                    if (needsRouteOverview()) {
                        routeStepIndex = -1;
                    } else {
                        routeStepIndex = 0;
                    }
                    updateRouteNavButtons();


                    // The step footer shows only with more than two indicators. For example, 3
                    // indicators show it and 2 do not.
                    if (CoreEngine.getInstance().getRouteStepIndicators().length > 2) {
                        routeOverviewFooter.setShowStep(true);
                    } else {
                        routeOverviewFooter.setShowStep(false);
                    }

                    // Added to both the header and floorItem. Each call removes it only from the
                    // view that fired, so it can run once per view. The toggle happens only if
                    // both header and footer already have a non-zero height.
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
                    // No path from the current location: alert, then hide the location, AR, floor
                    // and footer controls.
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
                // No indoor location: the start field is dimmed to half alpha and prompts for a
                // start point.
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
            // Ids are sent as strings, and "0" stands in for a null endpoint.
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
     * Resizes a view linearly from its size at construction to the target. For example, start
     * height 100 and target 300 at interpolatedTime 0.5 gives 200. Horizontal mode changes only
     * the width, and vertical mode only the height.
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
            // The start size is read when the animation is built, not when it starts. A view not
            // yet laid out gives 0.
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
                // Re-anchors the view below selection_header_holder on every frame, so the height
                // grows down from the header.
                layoutParams.removeRule(RelativeLayout.BELOW);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.selection_header_holder);
                layoutParams.height = newHeight;
                view.getLayoutParams().height = newHeight;
                view.setLayoutParams(layoutParams);
            }

            // The width branch changes layout params in place, so this request is what makes the
            // new width take effect.
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Returning true tells the framework the view's bounds change during the animation.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }

    }

    /**
     * Applies a checkpoint blocker for a path type. The same type values drive both the analytics
     * category and the UI.
     */
    public void toggleInteractionBlocker(int type, int direction,
                                         int targetFloorId, int targetAreaId, int isRouteTransition,
                                         int entranceFloorId, int entranceAreaId) {

        if (type != blockerType && type != 0) {
            // analytic: checkpoint category of the blocker type
            int cpType = 0;
            // Up and down variants share one category, so 2 and 3 both report 1. Types not listed,
            // such as 14, report 0.
            switch (type) {
                case 2:
                case 3:
                    cpType = 1;
                    break;
                case 4:
                case 5:
                    cpType = 2;
                    break;
                case 6:
                case 7:
                    cpType = 3;
                    break;
                case 9:
                    cpType = 4;
                    break;
                case 10:
                    cpType = 5;
                    break;
                case 11:
                    cpType = 6;
                    break;
                case 13:
                    cpType = 7;
                    break;
                case 15:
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
        // Stored after the analytics check so that the comparison above uses the previous type.
        blockerType = type;

        // Maps are matched by floor id. The loop stops once both are found, and a map stays null
        // when no id matches.
        Maps targetMap = null;
        Maps entranceMap = null;
        Iterator<Maps> iter = CmsManager.getInstance().getResponseData().getMaps().iterator();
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
        Iterator<Areas> iter2 = CmsManager.getInstance().getResponseData().getAreas().iterator();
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

        // Types 2 to 7 show the mask with the target floor name and a safety label; 6 and 7 have
        // no header icon. Types 9, 10, 11, 13, 14 and 15 show the interaction blocker with a hint
        // and icon. Any other type sets no text or icon.
        switch (type) {
            case 2:
                showMask = true;
                hintText = String.format(
                        getString(R.string.PMP_NAV_MASK_ESACLATOR_UP),
                        targetMap.getName());
                iconResId = R.drawable.icon_escalator_up;
                maskResId = R.drawable.mask_escalator;
                labelText = getString(R.string.PMP_AR_PLEASE_HOLD_HANDRAIL);
                break;
            case 3:
                showMask = true;
                hintText = String.format(
                        getString(R.string.PMP_NAV_MASK_ESACLATOR_DOWN),
                        targetMap.getName());
                iconResId = R.drawable.icon_escalator_down;
                maskResId = R.drawable.mask_escalator;
                labelText = getString(R.string.PMP_AR_PLEASE_HOLD_HANDRAIL);
                break;
            case 4:
                showMask = true;
                hintText = String.format(
                        getString(R.string.PMP_NAV_MASK_STAIR_UP),
                        targetMap.getName());
                iconResId = R.drawable.icon_stair_up;
                maskResId = R.drawable.mask_stairs;
                labelText = getString(R.string.PMP_AR_PLEASE_WATCH_YOUR_STEP);
                break;
            case 5:
                showMask = true;
                hintText = String.format(
                        getString(R.string.PMP_NAV_MASK_STAIR_DOWN),
                        targetMap.getName());
                iconResId = R.drawable.icon_stair_down;
                maskResId = R.drawable.mask_stairs;
                labelText = getString(R.string.PMP_AR_PLEASE_WATCH_YOUR_STEP);
                break;
            case 6:
                showMask = true;
                hintText = String.format(
                        getString(R.string.PMP_NAV_MASK_LIFT_UP),
                        targetMap.getName());
                iconResId = -1;
                maskResId = R.drawable.mask_lift;
                labelText = getString(R.string.PMP_AR_PLEASE_MIND_THE_DOOR);
                break;
            case 7:
                showMask = true;
                hintText = String.format(
                        getString(R.string.PMP_NAV_MASK_LIFT_DOWN),
                        targetMap.getName());
                iconResId = -1;
                maskResId = R.drawable.mask_lift;
                labelText = getString(R.string.PMP_AR_PLEASE_MIND_THE_DOOR);
                break;
            case 9:
            case 15:
                hintText = getString(R.string.PMPMAP_NAV_BLOCKER_MSG_IMMIGRATION_CHECK_NO_PHONE);
                iconResId = R.drawable.mask_immigration;
                showInteraction = true;
                break;
            case 13:
                hintText = getString(R.string.PMPMAP_NAV_BLOCKER_MSG_SECURITY_WARNING);
                iconResId = R.drawable.mask_immigration;
                showInteraction = true;
                break;
            case 14:
                hintText = getString(R.string.PMPMAP_NAV_BLOCKER_MSG_CUSTOM_WARNING);
                iconResId = R.drawable.mask_customs;
                showInteraction = true;
                break;

            case 10:
                hintText = getString(R.string.PMP_AR_PLEASE_MIND_THE_DOOR);
                iconResId = R.drawable.mask_apm;
                showInteraction = true;
                break;
            case 11:
                hintText = getString(R.string.PMP_AR_PLEASE_MIND_THE_DOOR);
                iconResId = R.drawable.mask_shuttle;
                showInteraction = true;
                break;
            default:
                break;
        }

        if (showMask) {
            bottomDivider.setVisibility(View.INVISIBLE);
            footerDividerView.setVisibility(View.VISIBLE);
            nextStepMessage.setVisibility(View.VISIBLE);
            nextStepIcon.setVisibility(View.VISIBLE);

            int navStepIconResId;
            // Directions 2 and 4 use the left-turn icon, and 3 and 5 the right-turn icon. Any
            // other value falls back to straight.
            switch (direction) {
                case 2:
                case 4:
                    navStepIconResId = R.drawable.icon_small_turn_left;
                    break;
                case 3:
                case 5:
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
            maskImage.setImageResource(maskResId);
        } else {
            footerDividerView.setVisibility(View.INVISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            hintTextView.setText(hintText);
            iconView.setImageResource(iconResId);
        }

        // INVISIBLE keeps the blocker's layout space while it is not shown.
        if (showInteraction) {
            interactionBlocker.setVisibility(View.VISIBLE);
        } else {
            interactionBlocker.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on the Timer's own background thread, not the UI thread.
     */
    public class ViewTimerTask extends TimerTask {
        public void run() {
            triggerARClose();
        }
    }

    /**
     * Also runs on the Timer's background thread.
     */
    public class CalibrationCheckTask extends TimerTask {
        public void run() {
            handleCalibrationCheck();
        }
    }
}
