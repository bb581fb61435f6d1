package com.fensara.mapsdk.app;

import android.view.View;
import android.widget.AdapterView;

import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class CategoryListFragment$6 implements AdapterView.OnItemClickListener {
    final CategoryListFragment fragment;

    CategoryListFragment$6(CategoryListFragment categoryListFragment) {
        this.fragment = categoryListFragment;
    }

    /**
     * Shows every POI in the tapped category on the map and closes the whole search stack.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        MapUtils.hideKeyboard(this.fragment.getActivity());
        PoiCategories poiCategories = (PoiCategories) this.fragment.categoryAdapter.getItem(i);
        ResponseData responseData = PMPDataManager.getInstance(this.fragment.getActivity()).getResponseData();
        List<Pois> arrayList = new ArrayList<>();
        for (Pois pois : responseData.getPois()) {
            boolean matches = false;
            for (Integer categoryId : pois.getPoiCategoryIds()) {
                int intValue = categoryId.intValue();
                // A POI matches if any one of its category ids equals the category's id.
                if (poiCategories.getId() == intValue) {
                    matches = true;
                    break;
                }
            }
            if (matches) {
                arrayList.add(pois);
            }
        }
        PMPMapFragment mapFragment = (PMPMapFragment) this.fragment.getParentFragment();
        // popBackStack is asynchronous, so the entry count does not drop inside the loop and one
        // pop is queued per entry.
        for (int index = 0; index < this.fragment.getFragmentManager().getBackStackEntryCount(); index++) {
            this.fragment.getFragmentManager().popBackStack();
        }
        // With more than one POI the details flag is forced on; otherwise the category's own
        // setting decides.
        boolean showDetails = arrayList.size() > 1 ? true : poiCategories.isHasDetails();
        mapFragment.showPOIListOnMap(arrayList, poiCategories, showDetails, true, true, true);
        // Analytics are logged only for categories whose parent has this exact external id.
        if (poiCategories != null && poiCategories.getParentPoiCategory() != null && poiCategories.getParentPoiCategory().getExternalId() != null && poiCategories.getParentPoiCategory().getExternalId().equals("facilities_and_services")) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("selected_catalog", MapUtils.getLocalizedText(poiCategories.getName(), 1));
            AnalyticsLogger.getInstance().logEvent("Filter_FS_Poi", hashMap);
        }
    }
}
