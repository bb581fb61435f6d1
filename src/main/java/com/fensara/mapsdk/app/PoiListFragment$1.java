package com.fensara.mapsdk.app;

import android.view.View;

class PoiListFragment$1 implements View.OnClickListener {
    final PoiListFragment fragment;

    PoiListFragment$1(PoiListFragment PoiListFragment) {
        this.fragment = PoiListFragment;
    }

    /**
     * Back pops only this list screen.
     */
    public void onClick(View view) {
        this.fragment.getFragmentManager().popBackStack();
    }
}
