package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;

import java.util.ArrayList;
import java.util.Iterator;

class PoiListFragment$2 implements AdapterView.OnItemClickListener {
    final PoiListFragment fragment;

    PoiListFragment$2(PoiListFragment PoiListFragment) {
        this.fragment = PoiListFragment;
    }

    /**
     * Picks a POI in the tapped category to route to, preferring the destination's area.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        int index = 0;
        PoiCategories poiCategories = (PoiCategories) this.fragment.items.get(i);
        ArrayList arrayList;
        // Category 131 pushes another list (view type 3) for the same destination area onto the
        // back stack.
        if (poiCategories.getId() == 131) {
            PoiListFragment poiListFragment = new PoiListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("ARGS_VIEW_TYPE", 3);
            bundle.putDouble("ARGS_DEST_AREA_ID", this.fragment.destinationAreaId);
            poiListFragment.setArguments(bundle);
            this.fragment.getFragmentManager().beginTransaction().replace(R.id.fragment_container, poiListFragment).addToBackStack("").commit();
        } else {
            arrayList = this.fragment.getPoisForCategory(poiCategories);
            // The area preference applies only when there is more than one result; a single result
            // is routed directly.
            if (arrayList.size() > 1) {
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    Pois pois = (Pois) it.next();
                    // Area ids are compared exactly, with no rounding.
                    if (pois.getAreaId() == this.fragment.destinationAreaId) {
                        ((PMPMapFragment) this.fragment.getParentFragment()).selectLocationForPath(pois);
                        while (index < this.fragment.getFragmentManager().getBackStackEntryCount()) {
                            this.fragment.getFragmentManager().popBackStack();
                            index++;
                        }
                        return;
                    }
                }
            }
            // Fallback is the first POI returned. An empty category does nothing and keeps the
            // list open.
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
