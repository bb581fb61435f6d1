package com.fensara.mapsdk.app;

import android.util.Log;
import android.view.View;

import com.zenmeria.pmpmap.core.CoreEngine;

class PoiFilterFragment$2 implements View.OnClickListener {

    final  PoiFilterFragment fragment;


    PoiFilterFragment$2(PoiFilterFragment parent) {

        fragment = parent;

    }

    /**
     * Always closes this fragment. When a POI is set, it first hides the top close button and
     * resets the map and view to mode 0.
     */
    public void onClick(View view) {
        if (fragment.poi != null) {
            Log.d("Gate", "onClick: search around fragment");
            // The cast assumes the parent fragment is a PMPMapFragment.
            PMPMapFragment mapFragment = (PMPMapFragment) fragment.getParentFragment();
            mapFragment.isShowCloseButtonOnTop.set(false);
            CoreEngine.getInstance().setMapMode(0);
            mapFragment.setViewMode(0);
        }
        fragment.getFragmentManager().popBackStack();
    }
}
