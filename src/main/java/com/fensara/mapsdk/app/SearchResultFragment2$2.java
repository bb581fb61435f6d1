package com.fensara.mapsdk.app;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.fensara.mapsdk.utils.MapUtils;

class SearchResultFragment2$2 implements android.widget.AdapterView.OnItemClickListener {
    final SearchResultFragment2 fragment;

    SearchResultFragment2$2(SearchResultFragment2 searchResultFragment) {
        fragment = searchResultFragment;
    }

    /**
     * Selects the POI on the map, then queues one asynchronous pop per back stack entry to close
     * the search screens.
     */
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        MapUtils.hideKeyboard(fragment.getActivity());
        PMPMapFragment pmpmapfragment = (PMPMapFragment)fragment.getParentFragment();
        Log.d("Gate", "onItemClick: searchStartLocationFragment");
        pmpmapfragment.selectPOIOnMap();
        for(int j = 0; j < fragment.getFragmentManager().getBackStackEntryCount(); j++)
            fragment.getFragmentManager().popBackStack();

    }
}
