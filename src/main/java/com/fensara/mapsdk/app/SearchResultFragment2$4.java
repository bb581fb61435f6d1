package com.fensara.mapsdk.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fensara.mapsdk.cms.CmsDataManager;
import com.fensara.mapsdk.cms.model.Brands;
import com.fensara.mapsdk.cms.model.Name;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Tags;

import java.util.ArrayList;

class SearchResultFragment2$4 implements TextWatcher {
    final CmsDataManager cmsDataManager;
    final SearchResultFragment2 fragment;

    /**
     * The data manager is captured once at construction and read on every keystroke.
     */
    SearchResultFragment2$4(SearchResultFragment2 searchResultFragment2, CmsDataManager cmsDataManager) {
        this.fragment = searchResultFragment2;
        this.cmsDataManager = cmsDataManager;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Rebuilds results from tags, searchable categories and brands using a case-insensitive
     * substring match.
     */
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // An empty query only hides the clear button; the previous results stay in place.
        if (charSequence.length() == 0) {
            this.fragment.clearButton.setVisibility(View.GONE);
        } else {
            this.fragment.clearButton.setVisibility(View.VISIBLE);
            ArrayList arrayList = new ArrayList();
            // If response data is null, results become an empty list.
            if (this.cmsDataManager.getResponseData() != null) {
                if (this.cmsDataManager.getResponseData().getTags() != null) {
                    // Only the first matching tag is listed.
                    for (Tags tags : this.cmsDataManager.getResponseData().getTags()) {
                        if (tags.getContent() != null && tags.getContent().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            arrayList.add(tags);
                            break;
                        }
                    }
                }
                if (this.cmsDataManager.getResponseData().getFlattenPoiCategories() != null) {
                    for (PoiCategories poiCategories : this.cmsDataManager.getResponseData().getFlattenPoiCategories()) {
                        // Categories flagged unsearchable are never offered, even when their names
                        // match.
                        if (!poiCategories.isUnsearchable()) {
                            boolean matches = false;
                            for (Name name : poiCategories.getName()) {
                                // Null names are skipped. For example, "caf" matches "Café", and
                                // each category is added at most once.
                                if (name.getContent() != null && name.getContent().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                    matches = true;
                                    break;
                                }
                            }
                            if (matches) {
                                arrayList.add(poiCategories);
                            }
                        }
                    }
                }
                if (this.cmsDataManager.getResponseData().getBrands() != null) {
                    for (Brands brands : this.cmsDataManager.getResponseData().getBrands()) {
                        for (Name name : brands.getName()) {
                            boolean matches = name.getContent() != null && name.getContent().toLowerCase().contains(charSequence.toString().toLowerCase());
                            if (matches) {
                                // The break adds each brand once, even if several of its names
                                // match.
                                arrayList.add(brands);
                                break;
                            }
                        }
                    }
                }
            }
            // Order in the list is tags, then categories, then brands. The field is replaced with
            // a new list, not changed in place.
            this.fragment.results = arrayList;
            this.fragment.resultAdapter.notifyDataSetInvalidated();
        }
    }
}
