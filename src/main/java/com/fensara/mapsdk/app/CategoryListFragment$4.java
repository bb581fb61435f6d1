package com.fensara.mapsdk.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.fensara.mapsdk.cms.model.Name;
import com.fensara.mapsdk.cms.model.Pois;

import java.util.List;

class CategoryListFragment$4 implements TextWatcher {
    final CategoryListFragment fragment;

    CategoryListFragment$4(CategoryListFragment categoryListFragment) {
        this.fragment = categoryListFragment;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    /**
     * Filters POIs by a case-insensitive substring match on any of their localized names.
     */
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // An empty query leaves the filtered list empty rather than showing every POI.
        if (charSequence.length() == 0) {
            this.fragment.clearButton.setVisibility(View.GONE);
            this.fragment.filteredPois.clear();
        } else {
            if (this.fragment.clearButton != null) {
                this.fragment.clearButton.setVisibility(View.VISIBLE);
            }
            this.fragment.filteredPois.clear();
            for (Pois poi : (List<Pois>) this.fragment.poisList) {
                boolean matches = false;
                for (Name content : poi.getName()) {
                    // For example, "gate" matches a name of "Gate 12". The break adds each POI at
                    // most once.
                    if (content.getContent().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        matches = true;
                        break;
                    }
                }
                if (matches) {
                    this.fragment.filteredPois.add(poi);
                }
            }
        }
        // Runs for both empty and non-empty queries.
        this.fragment.categoryAdapter.notifyDataSetInvalidated();
    }
}
