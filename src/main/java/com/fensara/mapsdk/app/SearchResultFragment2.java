/*
 * Builds the start-point screen from the destination argument, the transportation categories held
 * by PMPDataManager, and a search box whose watcher fills a result list from CmsDataManager tags,
 * searchable POI categories and brands. Each listener keeps a reference to the fragment and reads
 * its package-private fields (results, resultAdapter, categories, destination, searchEditText,
 * clearButton), so onCreateView must set them before any event arrives. A clicked result, category
 * or choose-on-map row ends in a call on getParentFragment() cast to PMPMapFragment, so this
 * fragment must be hosted by one. Most paths then pop the back stack to leave the screen.
 */
package com.fensara.mapsdk.app;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensara.mapsdk.cms.CmsDataManager;
import com.fensara.mapsdk.cms.model.Brands;
import com.fensara.mapsdk.cms.model.Name;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.Tag;
import com.fensara.mapsdk.cms.model.Tags;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.utils.MapUtils;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmapsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the start point of a route to the POI in ARGS_DESTINATION: by searching, by a start point
 * category (preferring the destination's area) or on the map. Its listeners are the
 * nested classes at its end.
 */
public class SearchResultFragment2 extends Fragment {
    /**
     * Read from the ARGS_DESTINATION parcelable. It stays null without arguments; then tv_to is
     * not set and the category listener never finds a same-area POI.
     */
    Pois destination;
    /**
     * Rows of the category list. CategoryItemClickListener casts each one to PoiCategories and
     * indexes this list directly with the clicked position.
     */
    List<Object> categories = new ArrayList<Object>();
    /**
     * SearchTextWatcher replaces this list with a new one for each non-empty text instead of
     * editing it in place.
     */
    ArrayList<Object> results = new ArrayList<Object>();
    /**
     * Kept so ResultItemClickListener can compare the clicked list's adapter with it and read the
     * clicked item from it.
     */
    BaseAdapter resultAdapter;
    EditText searchEditText;
    View clearButton;
    private TextView selectedText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pmp_start_point_fragment, container, false);
        if (getArguments() != null) {
            destination = getArguments().getParcelable("ARGS_DESTINATION");
        }
        // Cleared first because the fragment object and this list outlive its view. A second
        // onCreateView would otherwise append the transportation list again.
        categories.clear();
        categories.addAll(PMPDataManager.getInstance(getActivity()).getResponseData().getTransportationList());
        searchEditText = (EditText) view.findViewById(R.id.edit_search);
        clearButton = view.findViewById(R.id.btn_clear);
        selectedText = (TextView) view.findViewById(R.id.tv_from);
        ListView resultList = (ListView) view.findViewById(R.id.lv_search);
        ListView categoryList = (ListView) view.findViewById(R.id.listview);
        // The lambda reads the results field each time it is called, so it returns the list
        // SearchTextWatcher assigns later, not the empty list present now.
        resultAdapter = new SearchResultFragment.ItemAdapter(() -> results);
        resultList.setAdapter(resultAdapter);
        categoryList.setAdapter(new SearchResultFragment.ItemAdapter(() -> categories));
        if (destination != null) {
            ((TextView) view.findViewById(R.id.tv_to)).setText(MapUtils.getLocalizedText(destination.getName()));
        }

        resultList.setOnItemClickListener(new ResultItemClickListener(this));
        ListView chooseList = (ListView) view.findViewById(R.id.lv_choose_on_map);
        // A one-row list whose only entry is the string resource id of the choose-on-map label.
        final List<Integer> chooseRows = new ArrayList<Integer>();
        chooseRows.add(R.string.PMPMAP_CHOOSE_ON_MAP);
        chooseList.setAdapter(new SearchResultFragment.ItemAdapter(() -> chooseRows));
        chooseList.setOnItemClickListener(new ChooseOnMapItemClickListener(this));
        categoryList.setOnItemClickListener(new CategoryItemClickListener(this));
        // Searching uses CmsDataManager data, while ResultItemClickListener looks up POIs through
        // PMPDataManager.
        searchEditText.addTextChangedListener(new SearchTextWatcher(this, CmsDataManager.initWithContext(getActivity())));
        view.findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
        clearButton.setOnClickListener(v -> searchEditText.setText(""));
        // Starts hidden because the box starts empty. SearchTextWatcher shows it once text is
        // typed and hides it again when the text becomes empty, including when this button clears
        // it.
        clearButton.setVisibility(View.GONE);
        return view;
    }

    /**
     * Shows the picked search result as the start point.
     */
    void showSelectedItem(Object item) {
        // An item that is not Tags, PoiCategories or Brands leaves the label set to this initial
        // value.
        String name = "";
        // Tags show their raw content, while categories and brands go through
        // MapUtils.getLocalizedText on their name list.
        if (item instanceof Tags) {
            name = ((Tags) item).getContent();
        } else if (item instanceof PoiCategories) {
            name = MapUtils.getLocalizedText(((PoiCategories) item).getName());
        } else if (item instanceof Brands) {
            name = MapUtils.getLocalizedText(((Brands) item).getName());
        }
        selectedText.setText(name);
    }

    /**
     * Turns a clicked search result into a set of POIs and hands them to the parent map fragment:
     * several go to a list on the map, one becomes the route location, and none raises an alert.
     */
    static class ResultItemClickListener implements AdapterView.OnItemClickListener {
        final SearchResultFragment2 fragment;

        ResultItemClickListener(SearchResultFragment2 fragment) {
            this.fragment = fragment;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
            // Hides the search box's soft keyboard first, but only while the input method is
            // accepting text.
            InputMethodManager inputMethodManager = (InputMethodManager) this.fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager.isAcceptingText()) {
                inputMethodManager.hideSoftInputFromWindow(this.fragment.searchEditText.getWindowToken(), 0);
            }
            this.fragment.getFragmentManager().popBackStack();
            // Acts only for clicks whose adapter is the fragment's resultAdapter, and reads the
            // item through that field.
            if (adapterView.getAdapter() == this.fragment.resultAdapter) {
                Object item = this.fragment.resultAdapter.getItem(position);
                PMPMapFragment mapFragment = (PMPMapFragment) this.fragment.getParentFragment();
                List<Pois> matchingPois = new ArrayList<>();
                if (item instanceof Tags) {
                    Tags tags = (Tags) item;
                    // A POI is added once if any tag lists its id, one of its categories or its brand.
                    for (Pois poi : PMPDataManager.getInstance(this.fragment.getActivity()).getResponseData().getPois()) {
                        for (Tag tag : tags.getTagArray()) {
                            // Each POI can only be appended during its own outer iteration, so if
                            // it is already in matchingPois it is the last element. Checking that
                            // one slot stops later tags from adding it again. Example: tags Poi[7]
                            // and Brand[3] with a POI of id 7 and brand 3 give one entry, because
                            // the Brand tag is skipped.
                            if (!matchingPois.isEmpty() && matchingPois.get(matchingPois.size() - 1) == poi) {
                                break;
                            }
                            boolean matched;
                            // A tag type other than Poi, PoiCategory or Brand adds nothing.
                            if (tag.getTagType().equals("Poi")) {
                                matched = false;
                                for (Integer id : tag.getIdsArray()) {
                                    // The POI id is cast to int before the compare, so any
                                    // fractional part is dropped.
                                    if (id.intValue() == ((int) poi.getId())) {
                                        matched = true;
                                        break;
                                    }
                                }
                                if (matched) {
                                    matchingPois.add(poi);
                                }
                            } else if (tag.getTagType().equals("PoiCategory")) {
                                matched = false;
                                // The two nested loops stop at the first tag id found among the
                                // POI's category ids.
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
                                    matchingPois.add(poi);
                                }
                            } else if (tag.getTagType().equals("Brand")) {
                                matched = false;
                                for (Integer id : tag.getIdsArray()) {
                                    if (id.intValue() == ((int) poi.getBrandId())) {
                                        matched = true;
                                        break;
                                    }
                                }
                                if (matched) {
                                    matchingPois.add(poi);
                                }
                            }
                        }
                    }
                } else if (item instanceof PoiCategories) {
                    // Adds every POI that lists the category's id among its category ids, in data
                    // order.
                    for (Pois poi : PMPDataManager.getInstance(this.fragment.getActivity()).getResponseData().getPois()) {
                        boolean matched = false;
                        for (Integer categoryId : poi.getPoiCategoryIds()) {
                            if (((PoiCategories) item).getId() == categoryId.intValue()) {
                                matched = true;
                                break;
                            }
                        }
                        if (matched) {
                            matchingPois.add(poi);
                        }
                    }
                    ((PoiCategories) item).isHasDetails();
                } else if (item instanceof Brands) {
                    Brands brands = (Brands) item;
                    for (Pois poi : PMPDataManager.getInstance(this.fragment.getActivity()).getResponseData().getPois()) {
                        // Compared directly, without the int cast that the tag branch uses.
                        if (brands.getId() == poi.getBrandId()) {
                            matchingPois.add(poi);
                        }
                    }
                }
                // The picked item is shown in tv_from even when no POI matches.
                this.fragment.showSelectedItem(item);
                boolean isHasDetails = false;
                // The details flag is computed only for more than one match. It turns true at the
                // first POI that has a brand id above zero or belongs to a flattened category
                // whose hasDetails is true. Example: brand ids 0 and 4 give true at the second
                // POI, while two unbranded POIs in categories without details give false.
                if (matchingPois.size() > 1) {
                    poiLoop:
                    for (Pois poi : matchingPois) {
                        if (poi.getBrandId() > 0.0d) {
                            isHasDetails = true;
                            break;
                        }
                        for (PoiCategories poiCategories : PMPDataManager.getInstance(this.fragment.getActivity()).getResponseData().getFlattenPoiCategories()) {
                            for (Integer categoryId : poi.getPoiCategoryIds()) {
                                if (((int) poiCategories.getId()) == categoryId.intValue()) {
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
                // Turns off overview mode on the shared map controller before the parent shows the
                // outcome.
                PMPMapController.getInstance().setOverviewing(false);
                // More than one match shows the list on the map with the details flag. Exactly one
                // is set directly as a location for the path. Zero opens an alert with an empty
                // title and the not-found string.
                if (matchingPois.size() > 1) {
                    mapFragment.showPOIListOnMap(matchingPois, item, isHasDetails, true, true, false);
                } else if (matchingPois.size() == 1) {
                    mapFragment.selectLocationForPath(matchingPois.get(0));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
                    builder.setTitle("").setMessage(this.fragment.getResources().getString(R.string.PMPMAP_ERROR_RESULT_NOT_FOUND));
                    builder.show();
                }
                // popBackStack is asynchronous in the support FragmentManager, so the count does
                // not drop while the loop runs. One pop is queued for each entry counted, taking
                // the manager back past this screen.
                for (int index = 0; index < this.fragment.getFragmentManager().getBackStackEntryCount(); index++) {
                    this.fragment.getFragmentManager().popBackStack();
                }
            }
        }
    }

    /**
     * Switches the parent map fragment to picking the start point on the map, then pops every back
     * stack entry the same way the result listener does.
     */
    static class ChooseOnMapItemClickListener implements AdapterView.OnItemClickListener {
        final SearchResultFragment2 fragment;

        ChooseOnMapItemClickListener(SearchResultFragment2 parent) {
            fragment = parent;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            MapUtils.hideKeyboard(fragment.getActivity());
            PMPMapFragment mapFragment = (PMPMapFragment)fragment.getParentFragment();
            Log.d("Gate", "onItemClick: searchStartLocationFragment");
            mapFragment.selectPOIOnMap();
            for(int index = 0; index < fragment.getFragmentManager().getBackStackEntryCount(); index++)
                fragment.getFragmentManager().popBackStack();

        }
    }

    /**
     * Picks a start point from a transportation category row, or opens the POI list for the
     * special POIs row.
     */
    static class CategoryItemClickListener implements AdapterView.OnItemClickListener {
        final SearchResultFragment2 fragment;

        CategoryItemClickListener(SearchResultFragment2 fragment) {
            this.fragment = fragment;
        }

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Both pop loops use this counter. Only one of them runs per click, because the first
            // ends in a return.
            int index = 0;
            MapUtils.hideKeyboard(this.fragment.getActivity());
            PoiCategories poiCategories = (PoiCategories) this.fragment.categories.get(position);
            // The special POIs row opens PoiListFragment in its POI view type, passing the
            // destination's area id as a double when a destination exists. The fragment is added
            // to the back stack so Back returns here.
            if (poiCategories.getId() == PoiListFragment.CATEGORY_ID_POIS) {
                PoiListFragment poiListFragment = new PoiListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("ARGS_VIEW_TYPE", PoiListFragment.VIEW_TYPE_POIS);
                if (this.fragment.destination != null) {
                    bundle.putDouble("ARGS_DEST_AREA_ID", this.fragment.destination.getAreaId());
                }
                poiListFragment.setArguments(bundle);
                this.fragment.getFragmentManager().beginTransaction().replace(R.id.fragment_container, poiListFragment).addToBackStack("").commit();
            } else {
                // Other categories scan the CmsDataManager POIs whose category ids contain this
                // category's id, cast to int and boxed.
                ArrayList<Pois> pois = CmsDataManager.initWithContext(this.fragment.getActivity()).getResponseData().getPois();
                ArrayList<Pois> otherAreaPois = new ArrayList<>();
                for (Pois poi : pois) {
                    if (poi.getPoiCategoryIds().contains(Integer.valueOf((int) poiCategories.getId()))) {
                        // The first match in the destination's area is chosen at once and the
                        // method returns; earlier matches from other areas only serve as a
                        // fallback. Example: matches A in area 2 then B in area 1, with the
                        // destination in area 1, picks B.
                        if (this.fragment.destination != null && poi.getAreaId() == this.fragment.destination.getAreaId()) {
                            ((PMPMapFragment) this.fragment.getParentFragment()).selectLocationForPath(poi);
                            while (index < this.fragment.getFragmentManager().getBackStackEntryCount()) {
                                this.fragment.getFragmentManager().popBackStack();
                                index++;
                            }
                            return;
                        } else {
                            otherAreaPois.add(poi);
                        }
                    }
                }
                // Without a same-area match, or without a destination, the first match in data
                // order is used. With no match at all, nothing is selected and the screen stays
                // open.
                if (otherAreaPois.size() > 0) {
                    ((PMPMapFragment) this.fragment.getParentFragment()).selectLocationForPath(otherAreaPois.get(0));
                    while (index < this.fragment.getFragmentManager().getBackStackEntryCount()) {
                        this.fragment.getFragmentManager().popBackStack();
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the result list on every text change, using the CmsDataManager response data.
     */
    static class SearchTextWatcher implements TextWatcher {
        final CmsDataManager cmsDataManager;
        final SearchResultFragment2 fragment;

        SearchTextWatcher(SearchResultFragment2 fragment, CmsDataManager cmsDataManager) {
            this.fragment = fragment;
            this.cmsDataManager = cmsDataManager;
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Empty text only hides the clear button; the results field and adapter keep what they
            // last held.
            if (charSequence.length() == 0) {
                this.fragment.clearButton.setVisibility(View.GONE);
            } else {
                this.fragment.clearButton.setVisibility(View.VISIBLE);
                // Results come in a fixed order: at most one tag, then each searchable flattened
                // category, then each brand. All are matched by a case-insensitive substring test
                // against the text. Example: a brand whose names include "Cafe" and "CAFE" is
                // listed once for the text "caf", because the loop breaks after its first matching
                // name.
                ArrayList<Object> results = new ArrayList<>();
                // Without response data the new list stays empty, so the shown results are
                // cleared.
                if (this.cmsDataManager.getResponseData() != null) {
                    if (this.cmsDataManager.getResponseData().getTags() != null) {
                        // Only the first matching tag is listed.
                        for (Tags tags : this.cmsDataManager.getResponseData().getTags()) {
                            if (tags.getContent() != null && tags.getContent().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                results.add(tags);
                                break;
                            }
                        }
                    }
                    if (this.cmsDataManager.getResponseData().getFlattenPoiCategories() != null) {
                        for (PoiCategories poiCategories : this.cmsDataManager.getResponseData().getFlattenPoiCategories()) {
                            // Categories flagged unsearchable are skipped even when a name
                            // matches.
                            if (!poiCategories.isUnsearchable()) {
                                boolean matches = false;
                                for (Name name : poiCategories.getName()) {
                                    if (name.getContent() != null && name.getContent().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                                        matches = true;
                                        break;
                                    }
                                }
                                if (matches) {
                                    results.add(poiCategories);
                                }
                            }
                        }
                    }
                    if (this.cmsDataManager.getResponseData().getBrands() != null) {
                        for (Brands brands : this.cmsDataManager.getResponseData().getBrands()) {
                            for (Name name : brands.getName()) {
                                boolean matches = name.getContent() != null && name.getContent().toLowerCase().contains(charSequence.toString().toLowerCase());
                                if (matches) {
                                    results.add(brands);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The new list replaces the field, which the adapter's lambda reads.
                // notifyDataSetInvalidated then has the list rebuild its rows from the adapter.
                this.fragment.results = results;
                this.fragment.resultAdapter.notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Leaves the screen by popping one back stack entry. When the SDK has a tab bar callback
     * registered, it also calls that callback's update method with false.
     */
    static class BackClickListener implements View.OnClickListener {
        final SearchResultFragment2 fragment;

        BackClickListener(SearchResultFragment2 fragment) {
            this.fragment = fragment;
        }

        public void onClick(View view) {
            MapUtils.hideKeyboard(this.fragment.getActivity());
            this.fragment.getFragmentManager().popBackStack();
            if (PMPMapSDK.getTabBarVisibilityUpdateCallback() != null) {
                PMPMapSDK.getTabBarVisibilityUpdateCallback().updateTabBarVisibilityUpdate(false);
            }
        }
    }
}
