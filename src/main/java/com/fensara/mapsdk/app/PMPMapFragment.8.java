package com.fensara.mapsdk.app;

import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import com.zenmeria.pmpmap.PMPAugmentedRealityCallback;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapConfig;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.PMPMapControllerCallback;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmap.core.CoreEngineListener;
import com.zenmeria.pmpmap.sharedmap.PMPMapListener;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.app.adapter.CurrentMapHolder;
import com.fensara.mapsdk.app.adapter.PathSelectionListAdapter;
import com.fensara.mapsdk.app.view.POIGroupFooterView;
import com.fensara.mapsdk.cms.CmsManager;
import com.fensara.mapsdk.cms.PMPPOIByDuration;
import com.fensara.mapsdk.cms.model.Brands;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.cms.model.Tags;
import com.fensara.mapsdk.utils.ContentUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PMPMapFragment extends Fragment implements TextToSpeech.OnInitListener, Toolbar.OnMenuItemClickListener, GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, PMPAugmentedRealityCallback, PMPMapControllerCallback, CoreEngineListener, PMPMapListener {
    long autoHideDelay = 20000L;
    private CurrentMapHolder mapListAdapter;
    RelativeLayout rootLayout;
    HorizontalScrollView floorScrollView;
    private Toolbar toolbar;

    private boolean hasStartLocation;

    private FrameLayout footerContainer;
    private POIGroupFooterView poiGroupFooter;
    Timer timer;

    public interface FragmentCallback
    {
        void onShow();
        void onHide();
    }

    public class ViewTimerTask extends TimerTask {
        public void run() {
            triggerARClose();
        }
    }
    public class CalibrationCheckTask extends TimerTask
    {
        public void run()
        {
            handleCalibrationCheck();
        }
    }

    /**
     * Reads the launch arguments and shows one group of POIs. POI_IDS takes precedence over
     * BRAND_ID, which takes precedence over POI_CATEGORY_ID. Nothing happens in view mode 5 or
     * when the fragment has no arguments.
     */
    public void showPOIGroupIfNeeded() {
        Log.v("Map Fragment", "showPoiGroupOfNeeded");
        if (getViewMode() == 5)
            return;

        if (getArguments() != null) {
            Bundle arguments = getArguments();
            String poiIds[] = arguments.getStringArray("POI_IDS");
            String brandId = arguments.getString("BRAND_ID");
            String poiCategoryId = arguments.getString("POI_CATEGORY_ID");

            String floorName = arguments.getString("FLOOR_NAME");
            // When FLOOR_NAME is given, the first map whose name matches exactly is selected
            // before the group is shown. This pinned floor also stops showPOIListOnMap from
            // switching floors.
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

                // Each id takes only the first POI whose external id matches it. Ids with no match
                // are dropped, so the list can be shorter than POI_IDS, and a repeated id adds the
                // same POI twice.
                for(String id : poiIds) {
                    for(Pois p : PMPDataManager.getInstance(getActivity()).getResponseData().getPois()) {
                        if((p.getExternalId()!=null) && (p.getExternalId().equals(id))) {
                            pois.add(p);
                            String name = ContentUtils.getLocalizedString(p.getName());
                            poiNames.add(name);
                            break;
                        }
                    }

                }

                // A missing or empty POI_TITLE falls back to the matched names joined by " / ",
                // for example "Gate A / Gate B".
                String title = arguments.getString("POI_TITLE", null);
                showPOIListOnMap(pois, TextUtils.isEmpty(title) ? TextUtils.join(" / ", poiNames) : title, true, true, true, pois.size() == 1);
            } else if (!TextUtils.isEmpty(brandId)) {
                CmsManager cm=CmsManager.getInstance();
                ResponseData data = cm.getResponseData();
                
                Brands targetBrand = null;
                for(Brands brand : data.getBrands()) {
                    if(brand.getExternalId()!=null && brand.getExternalId().equals(brandId)) {
                        targetBrand= brand;
                        break;
                    }
                }
                if (targetBrand==null){
                    // An unknown brand returns without any alert, unlike an unknown category
                    // below.
                    return; // Not Found Brand
                }

                List<Pois> pois = new ArrayList<Pois>();
                for(Pois p : data.getPois()) {
                    // Brand membership is compared by internal id; the external id is only used to
                    // find the brand.
                    if(p.getBrandId() == targetBrand.getId()){
                        pois.add(p);
                    }
                }

                showPOIListOnMap(pois,targetBrand,true,true, true, pois.size() == 1);
            } else if (!TextUtils.isEmpty(poiCategoryId)) {

                CmsManager cm=CmsManager.getInstance();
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
                                // The flag becomes true once any POI carries the category, so this
                                // second alert appears only when no POI matched.
                                isMismatchType = true;
                                break;
                            }
                        }
                    }

                    // Whether the list is shown follows the category's isHasDetails flag.
                    showPOIListOnMap(pois, targetTag, targetTag.isHasDetails(), true, true, pois.size() == 1);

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
        setViewMode(3);
    }

    /**
     * A null or empty list shows the not-found alert and returns before any state changes. The
     * toolbar uses the title only for a PoiCategories or Tags object; any other title, including a
     * Brands or a String, falls back to the first POI's name.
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
        // CHANGING transitions stay off while the view mode and footer change, and are turned back
        // on at the end of this method.
        if (getView() != null) {
            layoutTransition = ((ViewGroup) getView()).getLayoutTransition();
            layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        }

        // hasStartLocation mirrors showList.
        hasStartLocation = showList;

        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;

        float maxX = Float.MIN_VALUE;
        float maxY = Float.MIN_VALUE;

        // Maps a map id to the count of POIs on it, stored as a string. For example, three POIs on
        // map 2 give {2: "3"}. It is filled only when checkPoiFloor is set; otherwise
        // changeMapIndicator receives an empty map.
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
                if (poi.getMapId() == mapListAdapter.getSelectedMap().getId())
                    poiOnFloor = poi;
            }

            // The bounds cover only POIs on the currently selected map.
            if (mapListAdapter != null && poi.getMapId() == mapListAdapter.getSelectedMap().getId()) {
                minX = (float) Math.min(minX, poi.getX());
                minY = (float) Math.min(minY, poi.getY());

                maxX = (float) Math.max(maxX, poi.getX());
                maxY = (float) Math.max(maxY, poi.getY());
            }
        }


        // The previous selection is cleared first. When checkPoiFloor is false, the focus list is
        // set to empty rather than left unchanged.
        PMPMapController.getInstance().deselectAllPOI();

        if (checkPoiFloor) {

            PMPMapController.getInstance().setFocusPOIIds(poiIdsList);
            changeMapIndicator(floorBadgesDict, true);

        } else {

            PMPMapController.getInstance().setFocusPOIIds(new ArrayList<Integer>());
            changeMapIndicator(floorBadgesDict, true);
        }
        Pois seletedPOI = pois.get(0);
        if (title != null && title instanceof PoiCategories) {
            toolbar.setTitle(ContentUtils.getLocalizedString(((PoiCategories) title).getName()));
        } else if(title != null && title instanceof Tags){
            toolbar.setTitle(((Tags) title).getContent());
        } else {
            toolbar.setTitle(ContentUtils.getLocalizedString(seletedPOI.getName()));
        }


        PMPMapConfig.getSharedConfig().pmpSetMapMode(0);


        PathSelectionListAdapter listAdapter = new PathSelectionListAdapter(pois);
        listAdapter.setOnPoiClickListener(new PathSelectionListAdapter.OnPoiClickListener() {
            @Override
            public void onPoiClick(Pois poi) {

                CoreEngine.getInstance().setMapMode(0);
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

        // Pixel height left for the list, for example a footer of 800 and a toolbar of 112 give
        // 688.
        int offsetBottom = (int) (footerContainer.getHeight() - toolbar.getHeight());


        poiGroupFooter.setAdapter(listAdapter, offsetBottom);

        // With the list shown the mode is 3; without it, mode 6 is used for several POIs and mode
        // 0 for a single POI.
        if (showList) {
            setViewMode(3);
        } else {
            if (pois.size() > 1)
                setViewMode(6);
            else
                setViewMode(0);
        }

        // Keeps only the stored duration entries whose POI is in this list, rebuilt around the
        // list's own Pois objects. Sorting ascending makes the shortest duration the target; for
        // example, durations 5, 2 and 9 pick the POI with 2. Collections.sort is stable, so ties
        // keep the stored order. With no matching entry, the first POI is the target.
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

        // The floor changes to the target's map only when no FLOOR_NAME argument pinned the floor
        // and the target lies on a different map.
        if (forceSwitchFloor && TextUtils.isEmpty(poiFloorName) && mapListAdapter != null && targetPoi.getMapId() != mapListAdapter.getSelectedMap().getId()) {

            List<Maps> list_m = PMPDataManager.getInstance(getActivity()).getResponseData().getMaps();
            for (Maps map : list_m) {
                if (map.getId() == targetPoi.getMapId()) {
                    setSelectedMap(map, true);
                    break;
                }
            }
        }


        // Screen size in dp. For example, 1080 px at density 3.0 gives 360, so width / 2 = 180
        // places the POI at the horizontal centre.
        DisplayMetrics m = getResources().getDisplayMetrics();
        float width = m.widthPixels / m.density;
        float height = m.heightPixels / m.density;
        // A single POI is selected and centred at once. With several POIs, the map is centred only
        // when forceSwitchFloor is set; otherwise the camera does not move.
        if (singlePOI) {
            CoreEngine.getInstance().setMapMode(0);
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
                        if (mapListAdapter != null && floorBadgesDict.containsKey(mapListAdapter.getSelectedMap().getId())) {
                            poiCount = Integer.parseInt(floorBadgesDict.get((double) mapListAdapter.getSelectedMap().getId()));
                        }


                        float offsetX = 0, offsetY = 0;
                        // With the list shown, the vertical anchor moves up to the middle of the
                        // area above the footer. For example, height 640, footer 200 and bottom 0
                        // give top_ = 440 and an anchor of 220, so offsetY = 320 - 220 = 100.
                        if (showList) {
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

                        // One-shot: the listener removes itself after its first call.
                        v.removeOnLayoutChangeListener(this);
                    }
                };
                poiGroupFooter.addOnLayoutChangeListener(listener);

                // Without the list no layout pass may follow, so the listener runs at once with
                // dummy bounds. Because v is poiGroupFooter, this direct call also detaches it.
                if (showList == false) {
                    listener.onLayoutChange(poiGroupFooter, 0, 0, 0, 0, 0, 0, 0, 0);
                }

            }

        }

        if (layoutTransition != null)
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
    }


    public void showResumeAlertMsgBox(Pois poi) {
        // initialLocationHandled is static, so the prompt appears at most once for all instances
        // in the process, even if the user dismisses it. Cancel writes -1 to RESUME_POI_ID so the
        // journey is not offered again.
        if (initialLocationHandled == false) {
            initialLocationHandled = true;
            String msg = String.format(getResources().getString(R.string.PMP_RESUME_LAST_JOURNEY_MSG), ContentUtils.getLocalizedString(poi.getName()));


            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
            alert.setTitle(getResources().getString(R.string.PMP_RESUME_LAST_JOURNEY_TOPIC));
            alert.setMessage(msg)
                    .setNegativeButton(getResources().getString(R.string.PMPMAP_CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            SharedPreferences.Editor editor = ContentUtils.getSharedPreferences(getContext()).edit();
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
     * -1 in RESUME_POI_ID means there is no saved journey. showRouteOverview runs even when no POI
     * matches the saved id, and the id is then cleared either way; commit writes synchronously
     * before returning.
     */
    public void showResumeNavigation() {

        int poiId = ContentUtils.getSharedPreferences(getContext()).getInt("RESUME_POI_ID", -1);
        if (poiId != -1) {
            CmsManager cm = CmsManager.getInstance();


            for (Pois poi : cm.getResponseData().getPois()) {
                if (poi.getId() == poiId) {
                    selectedPoi = poi;
                    setSelectedPOI(poi);
                    break;
                }
            }
        }

        showRouteOverview();
        SharedPreferences.Editor editor = ContentUtils.getSharedPreferences(getContext()).edit();
        editor.putInt("RESUME_POI_ID", -1);
        editor.commit();
    }

    private Pois selectedPoi;

    /**
     * Static, so the flag is shared across fragment instances and survives recreation within the
     * same process.
     */
    static boolean initialLocationHandled = false;

    private boolean fromExternal;

}
