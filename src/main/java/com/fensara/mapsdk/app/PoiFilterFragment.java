/*
 * Shows the POIs reachable within a walking time. onCreateView reads the optional gate from
 * ARGS_GATE, binds the list to found through a supplier, and runs applyFilter with 10 minutes and
 * both areas allowed. applyFilter asks PMPPOIByDuration for the POIs around the gate or around the
 * user, narrows and orders them in filter, refreshes the list and the duration label, and gives
 * the ids to the parent PMPMapFragment to focus on. The fields duration, restricted and
 * nonRestricted hold the last filter so that DurationClickListener can pass it on to
 * DurationFilterFragment. Every listener casts the parent fragment to PMPMapFragment, so this
 * fragment must be placed inside one.
 */
package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fensara.mapsdk.cms.CmsDataManager;
import com.fensara.mapsdk.cms.PMPPOIByDuration;
import com.fensara.mapsdk.cms.model.Maps;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.location.PMPLocation;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.core.CoreEngine;
import com.zenmeria.pmpmapsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Search around the boarding gate in ARGS_GATE, or around the user without one: the POIs within a
 * walking time, in or out of the restricted area, as a list or marked on the map. Its listeners
 * are the nested classes at its end.
 */
public class PoiFilterFragment extends Fragment {
    /**
     * The starting walking time in minutes.
     */
    static final float DEFAULT_DURATION = 10;

    /**
     * The gate to search around. When it is null, the search is around the user's indoor location
     * and the close and toggle buttons take their non-gate branches.
     */
    Pois poi;
    /**
     * Walking time limit in minutes.
     */
    float duration = DEFAULT_DURATION;
    /**
     * Area flags: a POI is kept only if the flag for its own area is true, so with both flags true
     * every area is kept.
     */
    boolean restricted = true;
    boolean nonRestricted = true;
    ListView listView;
    ImageButton toggleButton;
    private TextView durationText;
    private List<Pois> found = new ArrayList<Pois>();
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pmp_poi_filter_fragment, container, false);
        if (getArguments() != null) {
            poi = getArguments().getParcelable("ARGS_GATE");
        }
        listView = (ListView) view.findViewById(R.id.listview);
        toggleButton = (ImageButton) view.findViewById(R.id.btn_toggle);
        durationText = (TextView) view.findViewById(R.id.tv_duration);
        // The lambda reads the field found each time it runs, so the adapter sees the new list
        // that applyFilter assigns once it is notified.
        adapter = new SearchResultFragment.ItemAdapter(() -> found);
        listView.setAdapter(adapter);
        // A tapped row hands the POI at that position to the parent map as a place for a path.
        listView.setOnItemClickListener((parent, row, position, id) ->
                ((PMPMapFragment) getParentFragment()).selectLocationForPath(found.get(position)));
        ((TextView) view.findViewById(R.id.tv_title)).setText(poi != null
                ? getString(R.string.PMPMAP_SEARCH_AROUND_GATE) : getString(R.string.PMPMAP_SEARCH_AROUND_ME));
        view.findViewById(R.id.btn_close).setOnClickListener(new CloseClickListener(this));
        durationText.setOnClickListener(new DurationClickListener(this));
        view.findViewById(R.id.btn_category).setOnClickListener(new CategoryClickListener(this));
        toggleButton.setOnClickListener(new ListMapToggleClickListener(this));
        // Runs the default filter right away, so the list, the label and the map markers are
        // filled as soon as the screen opens.
        applyFilter(duration, restricted, nonRestricted);
        return view;
    }

    /**
     * Keeps the POIs within the walking time from the gate (or the user) whose area is allowed,
     * nearest first, leaving out the gate itself, and marks them on the map.
     */
    void applyFilter(float minutes, boolean restricted, boolean nonRestricted) {
        this.duration = minutes;
        this.restricted = restricted;
        this.nonRestricted = nonRestricted;
        // PMPPOIByDuration is given seconds: the default 10 minutes becomes 600.
        List<PMPPOIByDuration> around = poi != null
                ? PMPPOIByDuration.filterAroundPOIByDuration(poi, minutes * 60)
                : PMPPOIByDuration.filterAroundMeByDuration(minutes * 60);
        found = filter(around, poi, restricted, nonRestricted);
        adapter.notifyDataSetChanged();
        // "%.0f" shows whole minutes, rounding half up, so 7.5 is shown as "8".
        durationText.setText(getString(R.string.PMPMAP_N_MINS, String.format("%.0f", minutes)));
        List<Integer> ids = new ArrayList<Integer>();
        // The ids are cast to int to build the Integer list that the parent map uses to focus on
        // these POIs.
        for (Pois p : found) {
            ids.add((int) p.getId());
        }
        ((PMPMapFragment) getParentFragment()).setForcuPOIIds(ids);
    }

    static List<Pois> filter(List<PMPPOIByDuration> around, Pois gate, boolean restricted, boolean nonRestricted) {
        List<PMPPOIByDuration> sorted = new ArrayList<PMPPOIByDuration>();
        for (PMPPOIByDuration item : around) {
            // The POI's own restricted flag decides which filter flag applies. For example, a
            // restricted POI is kept only while restricted is true.
            boolean areaAllowed = item.poi.getRestricted() ? restricted : nonRestricted;
            // The gate is left out by comparing ids; without a gate, no POI is left out on this
            // ground.
            if (areaAllowed && (gate == null || item.poi.getId() != gate.getId())) {
                // The order of sorted comes from addDurationPOI, and the list returned below keeps
                // that order.
                PMPPOIByDuration.addDurationPOI(item, sorted);
            }
        }
        List<Pois> pois = new ArrayList<Pois>();
        for (PMPPOIByDuration item : sorted) {
            pois.add(item.poi);
        }
        return pois;
    }

    static class CloseClickListener implements View.OnClickListener {

        final  PoiFilterFragment fragment;


        CloseClickListener(PoiFilterFragment parent) {

            fragment = parent;

        }

        /**
         * Always closes this fragment. When a POI is set, it first hides the top close button and
         * resets the map to browsing and the view to normal.
         */
        public void onClick(View view) {
            // Only the gate search resets the top close button, the map mode and the view mode;
            // both searches pop the back stack.
            if (fragment.poi != null) {
                Log.d("Gate", "onClick: search around fragment");
                PMPMapFragment mapFragment = (PMPMapFragment) fragment.getParentFragment();
                mapFragment.isShowCloseButtonOnTop.set(false);
                CoreEngine.getInstance().setMapMode(CoreEngine.MapModeBrowsing);
                mapFragment.setViewMode(PMPMapFragment.PMPMapViewModeNormal);
            }
            fragment.getFragmentManager().popBackStack();
        }
    }

    static class DurationClickListener implements View.OnClickListener {

        final  PoiFilterFragment fragment;


        DurationClickListener(PoiFilterFragment parent) {

            fragment = parent;

        }

        public void onClick(View view) {
            DurationFilterFragment durationFilterFragment = new DurationFilterFragment();
            Bundle bundle = new Bundle();
            // DurationFilterFragment gets the time in seconds: 10 minutes is sent as 600.0.
            bundle.putFloat("ARGS_DURATION", 60.0F * fragment.duration);
            bundle.putBoolean("ARGS_RESTRICTED", fragment.restricted);
            bundle.putBoolean("ARGS_NON_RESTRICTED", fragment.nonRestricted);
            // The restricted-area option is offered only around the user; a gate search hides it.
            if (fragment.poi == null) {
                bundle.putBoolean("ARGS_SHOW_RESTRICTED_OPTION", true);
            } else {
                bundle.putBoolean("ARGS_SHOW_RESTRICTED_OPTION", false);
            }
            durationFilterFragment.setArguments(bundle);
            // The screen is added over this one and put on the back stack, so going back returns
            // here.
            fragment.getFragmentManager().beginTransaction().add(R.id.fragment_container, durationFilterFragment).addToBackStack("").commit();
        }
    }

    static class CategoryClickListener implements View.OnClickListener {

        final  PoiFilterFragment fragment;


        CategoryClickListener(PoiFilterFragment parent) {

            fragment = parent;

        }

        public void onClick(View view) {
            CategoryListFragment categoryListFragment = new CategoryListFragment();
            Bundle bundle = new Bundle();
            // No ARGS_CATEGORY is set, so CategoryListFragment lists every top-level category
            // under the title from the second entry of titleResIds.
            bundle.putString("ARGS_TITLE", fragment.getResources().getString(SearchResultFragment.titleResIds[1]));
            categoryListFragment.setArguments(bundle);
            fragment.getFragmentManager().beginTransaction().add(R.id.fragment_container, categoryListFragment).addToBackStack("").commit();
        }
    }

    static class ListMapToggleClickListener implements View.OnClickListener {

        final  PoiFilterFragment fragment;


        ListMapToggleClickListener(PoiFilterFragment parent) {

            fragment = parent;

        }

        public void onClick(View view) {
            // Flips the list's visibility. The icon shows the mode the next tap switches to: the
            // map icon while the list is visible.
            if (fragment.listView.getVisibility() == View.GONE) {
                fragment.listView.setVisibility(View.VISIBLE);
                fragment.toggleButton.setImageResource(R.drawable.icon_map_view);
            } else {
                fragment.listView.setVisibility(View.GONE);
                fragment.toggleButton.setImageResource(R.drawable.icon_list_view);
            }
            PMPMapFragment mapFragment = (PMPMapFragment) fragment.getParentFragment();
            // Either way the map is recentred. With a gate, its map and the gate are selected and
            // the view jumps to the gate's x and y; otherwise the view jumps to the user's indoor
            // position.
            if (fragment.poi != null) {
                CoreEngine.getInstance().setMapMode(CoreEngine.MapModeBrowsing);
                Iterator<Maps> poiMapIterator = CmsDataManager.getInstance().getResponseData().getMaps().iterator();
                while (poiMapIterator.hasNext()) {
                    Maps poiMap = poiMapIterator.next();
                    if (poiMap.getId() == fragment.poi.getMapId()) {
                        mapFragment.setSelectedMap(poiMap, true);
                        break;
                    }
                }
                mapFragment.setViewMode(PMPMapFragment.PMPMapViewModeNormal);
                mapFragment.setSelectedPOI(fragment.poi);
                PMPMapController.getInstance().setSelectedPOIId((int) mapFragment.getSelectedPOI().getId());
                DisplayMetrics poiDisplayMetrics = fragment.getResources().getDisplayMetrics();
                // The last two arguments are half the screen in density-independent pixels: a 1080
                // by 1920 screen at density 3 gives 180 and 320.
                PMPMapController.getInstance().jumpToPosition((float) fragment.poi.getX(), (float) fragment.poi.getY(), 0.5F * (poiDisplayMetrics.widthPixels / poiDisplayMetrics.density), 0.5F * (poiDisplayMetrics.heightPixels / poiDisplayMetrics.density));
            } else {
                PMPLocation location = CoreEngine.getInstance().getIndoorLocation();
                // The location's map id is a string, so it is parsed to an int to compare with
                // each map's id.
                int mapId = Integer.parseInt(location.getMapId());
                Iterator<Maps> mapIterator = CmsDataManager.getInstance().getResponseData().getMaps().iterator();
                while (true) {
                    if (!mapIterator.hasNext())
                        break;
                    Maps map = mapIterator.next();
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
            // Logs the mode after the toggle: "List" when the list is now visible, "Map"
            // otherwise.
            if (fragment.listView.getVisibility() != View.GONE) {
                type = "List";
            }
            params.put("type", type);
            // The event name tells a gate search from a search around the user.
            AnalyticsLogger.getInstance().logEvent(fragment.poi != null ? "Filter_Boarding_Gate_Toggle" : "Filter_Around_Me_Toggle", params);
        }
    }
}
