package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.cms.CmsDataManager;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.utils.MapUtils;

import java.util.ArrayList;

class SearchResultFragment2$3 implements AdapterView.OnItemClickListener {
    final SearchResultFragment2 fragment;

    SearchResultFragment2$3(SearchResultFragment2 SearchResultFragment2) {
        this.fragment = SearchResultFragment2;
    }

    /**
     * Picks a POI in the tapped category to route to, preferring one in the destination's area.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        int index = 0;
        MapUtils.hideKeyboard(this.fragment.getActivity());
        PoiCategories poiCategories = (PoiCategories) this.fragment.categories.get(i);
        // Category 131 opens a nested list (view type 3) for the destination's area instead of
        // routing. addToBackStack makes Back return here.
        if (poiCategories.getId() == 131) {
            PoiListFragment poiListFragment = new PoiListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("ARGS_VIEW_TYPE", 3);
            if (this.fragment.destination != null) {
                bundle.putDouble("ARGS_DEST_AREA_ID", this.fragment.destination.getAreaId());
            }
            poiListFragment.setArguments(bundle);
            this.fragment.getFragmentManager().beginTransaction().replace(R.id.fragment_container, poiListFragment).addToBackStack("").commit();
        } else {
            ArrayList<Pois> pois = CmsDataManager.initWithContext(this.fragment.getActivity()).getResponseData().getPois();
            ArrayList arrayList = new ArrayList();
            for (Pois poi : pois) {
                // Boxed Integer equality; the category id is truncated to int first.
                if (poi.getPoiCategoryIds().contains(Integer.valueOf((int) poiCategories.getId()))) {
                    // The first POI in the destination's area wins at once. When destination is
                    // null, every match goes to the fallback list.
                    if (this.fragment.destination != null && poi.getAreaId() == this.fragment.destination.getAreaId()) {
                        ((PMPMapFragment) this.fragment.getParentFragment()).selectLocationForPath(poi);
                        while (index < this.fragment.getFragmentManager().getBackStackEntryCount()) {
                            this.fragment.getFragmentManager().popBackStack();
                            index++;
                        }
                        return;
                    } else {
                        arrayList.add(poi);
                    }
                }
            }
            // Otherwise the first match in data order is used. With no match nothing happens and
            // the list stays open.
            if (arrayList.size() > 0) {
                ((PMPMapFragment) this.fragment.getParentFragment()).selectLocationForPath((Pois) arrayList.get(0));
                while (index < this.fragment.getFragmentManager().getBackStackEntryCount()) {
                    this.fragment.getFragmentManager().popBackStack();
                    index++;
                }
            }
        }
    }
}
