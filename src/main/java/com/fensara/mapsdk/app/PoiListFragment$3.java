package com.fensara.mapsdk.app;

import android.view.View;
import android.widget.AdapterView;

import com.fensara.mapsdk.cms.model.Pois;

class PoiListFragment$3 implements AdapterView.OnItemClickListener {
    final PoiListFragment fragment;

    PoiListFragment$3(PoiListFragment PoiListFragment) {
        this.fragment = PoiListFragment;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Items in this list are POIs; the tapped one is routed to, and all search screens are
        // popped.
        Pois pois = (Pois) this.fragment.items.get(i);
        ((PMPMapFragment) this.fragment.getParentFragment()).selectLocationForPath(pois);
        for (int index = 0; index < this.fragment.getFragmentManager().getBackStackEntryCount(); index++) {
            this.fragment.getFragmentManager().popBackStack();
        }
    }
}
