package com.fensara.mapsdk.app;

import android.util.DisplayMetrics;
import android.view.View;

import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.cms.CmsDataManager;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.location.PMPLocation;

import java.util.HashMap;
import java.util.Iterator;

class PoiFilterFragment$5 implements View.OnClickListener {

    final  PoiFilterFragment fragment;


    PoiFilterFragment$5(PoiFilterFragment parent) {

        fragment = parent;

    }

    public void onClick(View view) {
        // Toggles list visibility. The icon shows the view that the next tap switches to.
        if (fragment.listView.getVisibility() == View.GONE) {
            fragment.listView.setVisibility(View.VISIBLE);
            fragment.toggleButton.setImageResource(R.drawable.icon_map_view);
        } else {
            fragment.listView.setVisibility(View.GONE);
            fragment.toggleButton.setImageResource(R.drawable.icon_list_view);
        }
        PMPMapFragment mapFragment = (PMPMapFragment) fragment.getParentFragment();
        // With a POI set, the map selects and centres on it. Otherwise it centres on the current
        // indoor location.
        if (fragment.poi != null) {
            CoreEngine.getInstance().setMapMode(0);
            Iterator poiMapIterator = CmsDataManager.getInstance().getResponseData().getMaps().iterator();
            while (poiMapIterator.hasNext()) {
                Maps poiMap = (Maps) poiMapIterator.next();
                // Stops at the first map whose id matches the POI's map. If none matches, the
                // selected map stays unchanged.
                if (poiMap.getId() == fragment.poi.getMapId()) {
                    mapFragment.setSelectedMap(poiMap, true);
                    break;
                }
            }
            mapFragment.setViewMode(0);
            mapFragment.setSelectedPOI(fragment.poi);
            // Reads back the POI just set and casts its id to int for the controller.
            PMPMapController.getInstance().setSelectedPOIId((int) mapFragment.getSelectedPOI().getId());
            DisplayMetrics poiDisplayMetrics = fragment.getResources().getDisplayMetrics();
            // The centre point is in dp: half the screen width and height. For example, 1080 px at
            // density 3 gives 180.
            PMPMapController.getInstance().jumpToPosition((float) fragment.poi.getX(), (float) fragment.poi.getY(), 0.5F * (poiDisplayMetrics.widthPixels / poiDisplayMetrics.density), 0.5F * (poiDisplayMetrics.heightPixels / poiDisplayMetrics.density));
        } else {
            PMPLocation location = CoreEngine.getInstance().getIndoorLocation();
            // The map id arrives as a string. A non-numeric value throws NumberFormatException.
            int mapId = Integer.parseInt(location.getMapId());
            Iterator mapIterator = CmsDataManager.getInstance().getResponseData().getMaps().iterator();
            // Stops at the first map with that id. If none is found, the selection stays as it
            // was.
            while (true) {
                if (!mapIterator.hasNext())
                    break;
                Maps map = (Maps) mapIterator.next();
                if (map.getId() == mapId) {
                    mapFragment.setSelectedMap(map, true);
                    break;
                }
            }
            DisplayMetrics displayMetrics = fragment.getResources().getDisplayMetrics();
            PMPMapController.getInstance().jumpToPosition((float) location.getX(), (float) location.getY(), 0.5F * (displayMetrics.widthPixels / displayMetrics.density), 0.5F * (displayMetrics.heightPixels / displayMetrics.density));
        }
        HashMap<String, Object> params = new HashMap<>();
        String type = "Map";
        // The analytics type reflects the state after the toggle: List when the list is now
        // visible.
        if (fragment.listView.getVisibility() != View.GONE) {
            type = "List";
        }
        params.put("type", type);
        // The event name depends on whether a POI was set.
        AnalyticsLogger.getInstance().logEvent(fragment.poi != null ? "Filter_Boarding_Gate_Toggle" : "Filter_Around_Me_Toggle", params);
    }
}
