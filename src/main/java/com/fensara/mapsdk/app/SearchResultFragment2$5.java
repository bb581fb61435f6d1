package com.fensara.mapsdk.app;

import android.view.View;

import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.utils.MapUtils;

class SearchResultFragment2$5 implements View.OnClickListener {
    final SearchResultFragment2 fragment;

    SearchResultFragment2$5(SearchResultFragment2 SearchResultFragment2) {
        this.fragment = SearchResultFragment2;
    }

    public void onClick(View view) {
        MapUtils.hideKeyboard(this.fragment.getActivity());
        // Pops only this screen, then asks the host to hide the tab bar, but only if a callback is
        // registered.
        this.fragment.getFragmentManager().popBackStack();
        if (PMPMapSDK.getTabBarVisibilityUpdateCallback() != null) {
            PMPMapSDK.getTabBarVisibilityUpdateCallback().updateTabBarVisibilityUpdate(false);
        }
    }
}
