package com.fensara.mapsdk.app;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.cms.model.Brands;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.Tag;
import com.fensara.mapsdk.cms.model.Tags;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles taps on search results (tags, categories or brands) by gathering the matching POIs and
 * showing them on the map.
 */
class SearchResultFragment2$1 implements AdapterView.OnItemClickListener {
    final SearchResultFragment2 fragment;

    SearchResultFragment2$1(SearchResultFragment2 searchResultFragment2) {
        this.fragment = searchResultFragment2;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        InputMethodManager inputMethodManager = (InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only if it is currently taking input.
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(this.fragment.searchEditText.getWindowToken(), 0);
        }
        this.fragment.getFragmentManager().popBackStack();
        // Taps from any other adapter close this screen and do nothing else.
        if (adapterView.getAdapter() == this.fragment.resultAdapter) {
            Object item = this.fragment.resultAdapter.getItem(i);
            PMPMapFragment mapFragment = (PMPMapFragment) this.fragment.getParentFragment();
            List<Pois> arrayList = new ArrayList<>();
            if (item instanceof Tags) {
                Tags tags = (Tags) item;
                // A POI is added once if any tag lists its id, one of its categories or its brand.
                for (Pois poi : PMPDataManager.getInstance(this.fragment.getActivity()).getResponseData().getPois()) {
                    for (Tag tag : tags.getTagArray()) {
                        if (!arrayList.isEmpty() && arrayList.get(arrayList.size() - 1) == poi) {
                            break;
                        }
                        boolean matched;
                        // Tag types are compared case-sensitively; a tag of any other type adds
                        // nothing.
                        if (tag.getTagType().equals("Poi")) {
                            matched = false;
                            for (Integer id : tag.getIdsArray()) {
                                // The POI id is cast to int before comparison, so any fractional
                                // part is dropped.
                                if (id.intValue() == ((int) poi.getId())) {
                                    matched = true;
                                    break;
                                }
                            }
                            if (matched) {
                                arrayList.add(poi);
                            }
                        } else if (tag.getTagType().equals("PoiCategory")) {
                            matched = false;
                            for (Integer id : tag.getIdsArray()) {
                                int tagId = id.intValue();
                                for (Integer categoryId : poi.getPoiCategoryIds()) {
                                    if (tagId == categoryId.intValue()) {
                                        matched = true;
                                        break;
                                    }
                                }
                                if (matched) {
                                    break;
                                }
                            }
                            if (matched) {
                                arrayList.add(poi);
                            }
                        } else if (tag.getTagType().equals("Brand")) {
                            matched = false;
                            for (Integer id : tag.getIdsArray()) {
                                // The brand id is also truncated to int here, unlike the brand
                                // branch below.
                                if (id.intValue() == ((int) poi.getBrandId())) {
                                    matched = true;
                                    break;
                                }
                            }
                            if (matched) {
                                arrayList.add(poi);
                            }
                        }
                    }
                }
            } else if (item instanceof PoiCategories) {
                for (Pois poi : PMPDataManager.getInstance(this.fragment.getActivity()).getResponseData().getPois()) {
                    List<Integer> poiCategoryIds = poi.getPoiCategoryIds();
                    boolean matched = false;
                    for (Integer categoryId : poiCategoryIds) {
                        int intValue = categoryId.intValue();
                        if (((PoiCategories) item).getId() == intValue) {
                            matched = true;
                            break;
                        }
                    }
                    if (matched) {
                        arrayList.add(poi);
                    }
                }
                ((PoiCategories) item).isHasDetails();
            } else if (item instanceof Brands) {
                Brands brands = (Brands) item;
                for (Pois poi : PMPDataManager.getInstance(this.fragment.getActivity()).getResponseData().getPois()) {
                    // Brand ids are compared without a cast here.
                    if (brands.getId() == poi.getBrandId()) {
                        arrayList.add(poi);
                    }
                }
            }
            // The selected item is shown before the map is updated.
            this.fragment.showSelectedItem(item);
            // The details flag can only be on when there is more than one result.
            boolean isHasDetails = false;
            if (arrayList.size() > 1) {
                poiLoop:
                for (Pois poi : arrayList) {
                    // Any POI with a positive brand id turns details on.
                    if (poi.getBrandId() > 0.0d) {
                        isHasDetails = true;
                        break;
                    }
                    for (PoiCategories poiCategories : PMPDataManager.getInstance(this.fragment.getActivity()).getResponseData().getFlattenPoiCategories()) {
                        for (Integer categoryId : poi.getPoiCategoryIds()) {
                            int intValue = categoryId.intValue();
                            if (((int) poiCategories.getId()) == intValue) {
                                if (poiCategories.isHasDetails()) {
                                    isHasDetails |= poiCategories.isHasDetails();
                                    if (isHasDetails) {
                                        break poiLoop;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Overview mode is switched off before the map shows a list or a route.
            PMPMapController.getInstance().setOverviewing(false);
            // More than one result is listed on the map, a single result goes straight to routing,
            // and none at all shows a not-found dialog with an empty title.
            if (arrayList.size() > 1) {
                mapFragment.showPOIListOnMap(arrayList, item, isHasDetails, true, true, false);
            } else if (arrayList.size() == 1) {
                mapFragment.selectLocationForPath((Pois) arrayList.get(0));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
                builder.setTitle("").setMessage(this.fragment.getResources().getString(R.string.PMPMAP_ERROR_RESULT_NOT_FOUND));
                builder.show();
            }
            // popBackStack is asynchronous, so this queues one pop per entry counted now, on top
            // of the pop queued earlier.
            for (int index = 0; index < this.fragment.getFragmentManager().getBackStackEntryCount(); index++) {
                this.fragment.getFragmentManager().popBackStack();
            }
        }
    }
}
