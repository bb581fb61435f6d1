package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.fensara.mapsdk.cms.PMPPOIByDuration;
import com.fensara.mapsdk.cms.model.Pois;
import com.zenmeria.pmpmapsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search around the boarding gate in ARGS_GATE, or around the user without one: the POIs within a
 * walking time, in or out of the restricted area, as a list or marked on the map. Its listeners
 * are the PoiFilterFragment$N classes.
 */
public class PoiFilterFragment extends Fragment {
    static final float DEFAULT_DURATION = 10;

    Pois poi;
    /**
     * Walking time limit in minutes.
     */
    float duration = DEFAULT_DURATION;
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
        adapter = new SearchResultFragment.ItemAdapter(() -> found);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) ->
                ((PMPMapFragment) getParentFragment()).selectLocationForPath(found.get(position)));
        ((TextView) view.findViewById(R.id.tv_title)).setText(poi != null
                ? getString(R.string.PMPMAP_SEARCH_AROUND_GATE) : getString(R.string.PMPMAP_SEARCH_AROUND_ME));
        view.findViewById(R.id.btn_close).setOnClickListener(new PoiFilterFragment$2(this));
        durationText.setOnClickListener(new PoiFilterFragment$3(this));
        view.findViewById(R.id.btn_category).setOnClickListener(new PoiFilterFragment$4(this));
        toggleButton.setOnClickListener(new PoiFilterFragment$5(this));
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
        List<PMPPOIByDuration> around = poi != null
                ? PMPPOIByDuration.filterAroundPOIByDuration(poi, minutes * 60)
                : PMPPOIByDuration.filterAroundMeByDuration(minutes * 60);
        found = filter(around, poi, restricted, nonRestricted);
        adapter.notifyDataSetChanged();
        durationText.setText(getString(R.string.PMPMAP_N_MINS, String.format("%.0f", minutes)));
        List<Integer> ids = new ArrayList<Integer>();
        for (Pois p : found) {
            ids.add((int) p.getId());
        }
        ((PMPMapFragment) getParentFragment()).setForcuPOIIds(ids);
    }

    static List<Pois> filter(List<PMPPOIByDuration> around, Pois gate, boolean restricted, boolean nonRestricted) {
        List<PMPPOIByDuration> sorted = new ArrayList<PMPPOIByDuration>();
        for (PMPPOIByDuration item : around) {
            boolean areaAllowed = item.poi.getRestricted() ? restricted : nonRestricted;
            if (areaAllowed && (gate == null || item.poi.getId() != gate.getId())) {
                PMPPOIByDuration.addDurationPOI(item, sorted);
            }
        }
        List<Pois> pois = new ArrayList<Pois>();
        for (PMPPOIByDuration item : sorted) {
            pois.add(item.poi);
        }
        return pois;
    }
}
