/*
 * Shows a tappable list inside the parent PMPMapFragment, filled from PMPDataManager's response
 * data in one of two modes chosen by the fragment arguments. Both item listeners read the shared
 * items list by the tapped position, so it must stay in the order the adapter shows. A tapped
 * category either opens another instance of this fragment in POI mode, passing the destination
 * area on, or picks one of that category's POIs. A picked POI goes to the parent's
 * selectLocationForPath, and the back stack is then emptied.
 */
package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmapsdk.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A start point list for the route: with ARGS_VIEW_TYPE 3 the POIs of category 131, those in the
 * destination's area (ARGS_DEST_AREA_ID) first; otherwise the start point categories. Its
 * listeners are the nested classes at its end.
 */
public class PoiListFragment extends Fragment {
    static final int VIEW_TYPE_POIS = 3;
    static final int CATEGORY_ID_POIS = 131;

    /**
     * Backs both the adapter and the click listeners, so a row's position is its index in this
     * list.
     */
    List<Object> items = new ArrayList<Object>();
    /**
     * Compared by exact equality with each POI's area id; Bundle.getDouble yields 0.0 when the key
     * is absent.
     */
    double destinationAreaId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pmp_poi_list_fragment, container, false);
        destinationAreaId = getArguments().getDouble("ARGS_DEST_AREA_ID");
        // The field outlives the view, so a rebuilt view, for example after returning from the
        // back stack, would otherwise show every entry twice.
        items.clear();
        ListView listView = (ListView) view.findViewById(R.id.listview);
        if (getArguments().getInt("ARGS_VIEW_TYPE") == VIEW_TYPE_POIS) {
            List<Object> others = new ArrayList<Object>();
            // Stable partition: with destination area 5 and POIs A (area 5), B (area 2) and C
            // (area 5), items becomes A, C, B.
            for (Pois poi : getPoisForCategoryId(CATEGORY_ID_POIS)) {
                (poi.getAreaId() == destinationAreaId ? items : others).add(poi);
            }
            items.addAll(others);
            listView.setOnItemClickListener(new PoiItemClickListener(this));
        } else {
            // Each of these entries is later cast to PoiCategories by CategoryItemClickListener.
            items.addAll(PMPDataManager.getInstance(getActivity()).getResponseData().getTransportationList());
            listView.setOnItemClickListener(new CategoryItemClickListener(this));
        }
        // The adapter reads items through the lambda on each redraw, so it always sees this same
        // list.
        listView.setAdapter(new SearchResultFragment.ItemAdapter(() -> items));
        view.findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
        return view;
    }

    ArrayList<Pois> getPoisForCategory(PoiCategories category) {
        // The category id is narrowed to int to match the integer ids in each POI's category list.
        return getPoisForCategoryId((int) category.getId());
    }

    private ArrayList<Pois> getPoisForCategoryId(int categoryId) {
        ArrayList<Pois> pois = new ArrayList<Pois>();
        for (Pois poi : PMPDataManager.getInstance(getActivity()).getResponseData().getPois()) {
            // contains boxes categoryId to an Integer; matching POIs keep the data manager's
            // order, and no match gives an empty list.
            if (poi.getPoiCategoryIds().contains(categoryId)) {
                pois.add(poi);
            }
        }
        return pois;
    }

    static class BackClickListener implements View.OnClickListener {
        final PoiListFragment fragment;

        BackClickListener(PoiListFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            // Pops only this screen's entry.
            this.fragment.getFragmentManager().popBackStack();
        }
    }

    static class CategoryItemClickListener implements AdapterView.OnItemClickListener {
        final PoiListFragment fragment;

        CategoryItemClickListener(PoiListFragment fragment) {
            this.fragment = fragment;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Counter shared by whichever of the two pop loops below runs.
            int index = 0;
            PoiCategories poiCategories = (PoiCategories) this.fragment.items.get(position);
            ArrayList<Pois> categoryPois;
            // Category 131 opens a nested list of its POIs instead of picking one directly.
            if (poiCategories.getId() == CATEGORY_ID_POIS) {
                PoiListFragment poiListFragment = new PoiListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("ARGS_VIEW_TYPE", VIEW_TYPE_POIS);
                bundle.putDouble("ARGS_DEST_AREA_ID", this.fragment.destinationAreaId);
                poiListFragment.setArguments(bundle);
                // Added to the back stack so the nested list's back button returns here.
                this.fragment.getFragmentManager().beginTransaction().replace(R.id.fragment_container, poiListFragment).addToBackStack("").commit();
            } else {
                categoryPois = this.fragment.getPoisForCategory(poiCategories);
                // The destination area is preferred only when there are two or more POIs. For POIs
                // X (area 2) and Y (area 5) with destination 5, Y is chosen. Otherwise the first
                // POI is used below.
                if (categoryPois.size() > 1) {
                    Iterator<Pois> it = categoryPois.iterator();
                    while (it.hasNext()) {
                        Pois poi = it.next();
                        if (poi.getAreaId() == this.fragment.destinationAreaId) {
                            ((PMPMapFragment) this.fragment.getParentFragment()).selectLocationForPath(poi);
                            // popBackStack is asynchronous, so the count stays the same during the
                            // loop and one pop is queued for each entry, clearing the stack.
                            while (index < this.fragment.getFragmentManager().getBackStackEntryCount()) {
                                this.fragment.getFragmentManager().popBackStack();
                                index++;
                            }
                            return;
                        }
                    }
                }
                // A category with no POIs does nothing and keeps the list open.
                if (categoryPois.size() > 0) {
                    ((PMPMapFragment) this.fragment.getParentFragment()).selectLocationForPath(categoryPois.get(0));
                    while (index < this.fragment.getFragmentManager().getBackStackEntryCount()) {
                        this.fragment.getFragmentManager().popBackStack();
                        index++;
                    }
                }
            }
        }
    }

    static class PoiItemClickListener implements AdapterView.OnItemClickListener {
        final PoiListFragment fragment;

        PoiItemClickListener(PoiListFragment fragment) {
            this.fragment = fragment;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position indexes items, which holds only Pois in this mode.
            Pois poi = (Pois) this.fragment.items.get(position);
            ((PMPMapFragment) this.fragment.getParentFragment()).selectLocationForPath(poi);
            for (int index = 0; index < this.fragment.getFragmentManager().getBackStackEntryCount(); index++) {
                this.fragment.getFragmentManager().popBackStack();
            }
        }
    }
}
