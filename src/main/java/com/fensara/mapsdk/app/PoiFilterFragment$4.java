package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.view.View;

import com.zenmeria.pmpmapsdk.R;

class PoiFilterFragment$4 implements View.OnClickListener {

    final  PoiFilterFragment fragment;


    PoiFilterFragment$4(PoiFilterFragment parent) {

        fragment = parent;

    }

    public void onClick(View view) {
        CategoryListFragment categoryListFragment = new CategoryListFragment();
        Bundle bundle = new Bundle();
        // The title comes from the second entry of SearchResultFragment.titleResIds.
        bundle.putString("ARGS_TITLE", fragment.getResources().getString(SearchResultFragment.titleResIds[1]));
        categoryListFragment.setArguments(bundle);
        // Added over this fragment and back-stacked, so Back returns here.
        fragment.getFragmentManager().beginTransaction().add(R.id.fragment_container, categoryListFragment).addToBackStack("").commit();
    }
}
