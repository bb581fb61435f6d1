/*
 * Builds a category picker from the data manager's shared ResponseData. onCreateView picks the
 * category list, gathers into poisList each POI that sits in at least one of those categories, and
 * binds an adapter that reads its rows from shownCategories. SearchTextWatcher refills
 * filteredPois from poisList on each change and invalidates the adapter, so the rows narrow to
 * categories holding a matched POI. Picking a row collects that category's POIs from all of the
 * data, empties the back stack and hands them to the parent fragment, which must be a
 * PMPMapFragment for that cast to hold. The hint button and the keyboard listener swap the hint
 * text as focus comes and goes.
 */
package com.fensara.mapsdk.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fensara.mapsdk.cms.model.Name;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.utils.MapUtils;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmap.ui.KeyboardEditText;
import com.zenmeria.pmpmapsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the sub-categories of the category in ARGS_CATEGORY, or all categories without one. Typing
 * keeps the categories that hold a POI whose name matches; a picked category shows its POIs on the
 * map. Its listeners are the nested classes at its end.
 */
public class CategoryListFragment extends Fragment {
    KeyboardEditText searchEditText;
    View clearButton;
    Button searchHintButton;
    /**
     * Matches for the current search text. SearchTextWatcher refills it and shownCategories reads
     * it; it is emptied whenever the text becomes empty.
     */
    List<Pois> filteredPois = new ArrayList<Pois>();
    /**
     * Filled once in onCreateView. The search scans only these POIs, so a POI outside the shown
     * categories never matches.
     */
    List<Pois> poisList = new ArrayList<Pois>();
    BaseAdapter categoryAdapter;
    private List<PoiCategories> categories = new ArrayList<PoiCategories>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pmp_category_list_fragment, container, false);
        ResponseData data = PMPDataManager.getInstance(getActivity()).getResponseData();
        PoiCategories parent = getArguments() == null ? null : (PoiCategories) getArguments().getSerializable("ARGS_CATEGORY");
        // Sub-categories are used when the argument has them. With no argument, or a null
        // sub-category list, every top-level category of the data is shown.
        categories = parent != null && parent.getSub_categories() != null ? parent.getSub_categories() : data.getPoiCategories();
        for (Pois poi : data.getPois()) {
            for (PoiCategories category : categories) {
                // The cast makes contains box an Integer, the element type of the id list that is
                // read as Integer elsewhere. The break adds each POI at most once, even when it
                // sits in several shown categories.
                if (poi.getPoiCategoryIds().contains((int) category.getId())) {
                    poisList.add(poi);
                    break;
                }
            }
        }
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(getArguments().getString("ARGS_TITLE"));
        }
        searchEditText = (KeyboardEditText) view.findViewById(R.id.edit_search);
        clearButton = view.findViewById(R.id.btn_clear);
        searchHintButton = (Button) view.findViewById(R.id.btn_search_hint);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        // The adapter gets a method reference rather than a list, so each notify makes it read
        // shownCategories again.
        categoryAdapter = new SearchResultFragment.ItemAdapter(this::shownCategories);
        listView.setAdapter(categoryAdapter);

        clearButton.setOnClickListener(new ClearSearchClickListener(this));
        // The search text starts empty, so the clear button starts hidden; the watcher shows it
        // once text is typed.
        clearButton.setVisibility(View.GONE);
        view.findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
        searchHintButton.setOnClickListener(new SearchHintClickListener(this));
        searchHintButton.setText(getString(R.string.PMPMAP_SEARCH_GATE_PLACEHOLDER));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        searchEditText.setKeyboardListener(new SearchKeyboardListener(this));
        listView.setOnItemClickListener(new CategoryItemClickListener(this));
        return view;
    }

    /**
     * All categories while the search text is empty, else those holding a matched POI.
     */
    private List<PoiCategories> shownCategories() {
        // An empty search returns the full list, including categories with no POIs at all.
        if (searchEditText.getText().length() == 0) {
            return categories;
        }
        List<PoiCategories> shown = new ArrayList<PoiCategories>();
        // Keeps the order of categories and adds each one at most once. For example, if "cafe"
        // matches one POI and that POI is only in category 3, only category 3 is shown.
        for (PoiCategories category : categories) {
            for (Pois poi : filteredPois) {
                if (poi.getPoiCategoryIds().contains((int) category.getId())) {
                    shown.add(category);
                    break;
                }
            }
        }
        return shown;
    }

    static class ClearSearchClickListener implements View.OnClickListener {
        final CategoryListFragment fragment;

        ClearSearchClickListener(CategoryListFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            // Setting the text to "" fires SearchTextWatcher with length 0, which clears
            // filteredPois and refreshes the rows.
            this.fragment.searchEditText.setText("");
            this.fragment.clearButton.setVisibility(View.GONE);
            this.fragment.searchEditText.requestFocus();
            ((InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.fragment.searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    static class BackClickListener implements View.OnClickListener {
        final CategoryListFragment fragment;

        BackClickListener(CategoryListFragment fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            MapUtils.hideKeyboard(this.fragment.getActivity());
            // Removes the top back stack entry and returns to the screen below.
            this.fragment.getFragmentManager().popBackStack();
        }
    }

    static class SearchHintClickListener implements View.OnClickListener {
        final CategoryListFragment fragment;

        SearchHintClickListener(CategoryListFragment categoryListFragment) {
            this.fragment = categoryListFragment;
        }

        public void onClick(View view) {
            // Hides the hint, then focuses the field and asks the input method to show the
            // keyboard so typing can start at once.
            this.fragment.searchHintButton.setVisibility(View.GONE);
            this.fragment.searchEditText.requestFocus();
            ((InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.fragment.searchEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    static class SearchTextWatcher implements TextWatcher {
        final CategoryListFragment fragment;

        SearchTextWatcher(CategoryListFragment categoryListFragment) {
            this.fragment = categoryListFragment;
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Empty text hides the clear button and drops all matches, so shownCategories falls
            // back to the full list.
            if (charSequence.length() == 0) {
                this.fragment.clearButton.setVisibility(View.GONE);
                this.fragment.filteredPois.clear();
            } else {
                if (this.fragment.clearButton != null) {
                    this.fragment.clearButton.setVisibility(View.VISIBLE);
                }
                this.fragment.filteredPois.clear();
                for (Pois poi : this.fragment.poisList) {
                    boolean matches = false;
                    for (Name name : poi.getName()) {
                        // Case-insensitive substring match over each of the POI's names, and one
                        // matching name is enough. For example, "GATE" matches "Gate 12".
                        if (name.getContent().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            matches = true;
                            break;
                        }
                    }
                    if (matches) {
                        this.fragment.filteredPois.add(poi);
                    }
                }
            }
            // Makes the adapter read shownCategories again, with the new filteredPois.
            this.fragment.categoryAdapter.notifyDataSetInvalidated();
        }
    }

    static class SearchKeyboardListener implements KeyboardEditText.KeyboardListener {
        final CategoryListFragment fragment;

        SearchKeyboardListener(CategoryListFragment categoryListFragment) {
            this.fragment = categoryListFragment;
        }

        @Override
        public void onKeyboardStateChanged(KeyboardEditText keyboardEditText, boolean keyboardShown) {
            // While the keyboard is shown the hint stays hidden. Once the keyboard hides, the
            // field loses focus and the hint comes back: blank when text remains, the placeholder
            // when the field is empty.
            if (keyboardShown) {
                this.fragment.searchHintButton.setVisibility(View.GONE);
                return;
            }
            this.fragment.searchEditText.clearFocus();
            Button button;
            String text;
            if (this.fragment.searchEditText.getText().length() > 0) {
                button = this.fragment.searchHintButton;
                text = "";
            } else {
                button = this.fragment.searchHintButton;
                text = this.fragment.getString(R.string.PMPMAP_SEARCH_GATE_PLACEHOLDER);
            }
            button.setText(text);
            this.fragment.searchHintButton.setVisibility(View.VISIBLE);
        }
    }

    static class CategoryItemClickListener implements AdapterView.OnItemClickListener {
        final CategoryListFragment fragment;

        CategoryItemClickListener(CategoryListFragment categoryListFragment) {
            this.fragment = categoryListFragment;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            MapUtils.hideKeyboard(this.fragment.getActivity());
            // The adapter's item is the row as shownCategories returned it, so the position
            // follows the filtered list.
            PoiCategories poiCategories = (PoiCategories) this.fragment.categoryAdapter.getItem(position);
            ResponseData responseData = PMPDataManager.getInstance(this.fragment.getActivity()).getResponseData();
            List<Pois> categoryPois = new ArrayList<>();
            // Scans every POI of the data, not only poisList, and keeps those tagged with this
            // exact category id.
            for (Pois poi : responseData.getPois()) {
                boolean matches = false;
                for (Integer categoryId : poi.getPoiCategoryIds()) {
                    if (poiCategories.getId() == categoryId.intValue()) {
                        matches = true;
                        break;
                    }
                }
                if (matches) {
                    categoryPois.add(poi);
                }
            }
            PMPMapFragment mapFragment = (PMPMapFragment) this.fragment.getParentFragment();
            // Pops the back stack once for each entry it counts, so the fragments stacked over the
            // map are removed before the results show.
            for (int index = 0; index < this.fragment.getFragmentManager().getBackStackEntryCount(); index++) {
                this.fragment.getFragmentManager().popBackStack();
            }
            // More than one POI always asks for details. A single POI, or none, takes the
            // category's own flag. For example, 3 POIs give true, while 1 POI with hasDetails
            // false gives false.
            boolean showDetails = categoryPois.size() > 1 ? true : poiCategories.isHasDetails();
            mapFragment.showPOIListOnMap(categoryPois, poiCategories, showDetails, true, true, true);
            // Logs an analytics event only for categories whose parent's external id is
            // "facilities_and_services", and it logs the category's English name.
            if (poiCategories != null && poiCategories.getParentPoiCategory() != null && poiCategories.getParentPoiCategory().getExternalId() != null && poiCategories.getParentPoiCategory().getExternalId().equals("facilities_and_services")) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("selected_catalog", MapUtils.getLocalizedText(poiCategories.getName(), PMPMapSDK.Language_English));
                AnalyticsLogger.getInstance().logEvent("Filter_FS_Poi", params);
            }
        }
    }
}
