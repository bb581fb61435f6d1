package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.view.View;

import com.zenmeria.pmpmapsdk.R;

class PoiFilterFragment$3 implements View.OnClickListener {

    final  PoiFilterFragment fragment;


    PoiFilterFragment$3(PoiFilterFragment parent) {

        fragment = parent;

    }

    public void onClick(View view) {
        DurationFilterFragment durationFilterFragment = new DurationFilterFragment();
        Bundle bundle = new Bundle();
        // The stored duration is multiplied by 60 before it is passed on. For example, 1.5 becomes
        // 90.0.
        bundle.putFloat("ARGS_DURATION", 60.0F * fragment.duration);
        bundle.putBoolean("ARGS_RESTRICTED", fragment.restricted);
        bundle.putBoolean("ARGS_NON_RESTRICTED", fragment.nonRestricted);
        // The restricted option is offered only when no POI is set.
        if (fragment.poi == null) {
            bundle.putBoolean("ARGS_SHOW_RESTRICTED_OPTION", true);
        } else {
            bundle.putBoolean("ARGS_SHOW_RESTRICTED_OPTION", false);
        }
        durationFilterFragment.setArguments(bundle);
        // Added on top and back-stacked, so Back returns to this filter.
        fragment.getFragmentManager().beginTransaction().add(R.id.fragment_container, durationFilterFragment).addToBackStack("").commit();
    }
}
