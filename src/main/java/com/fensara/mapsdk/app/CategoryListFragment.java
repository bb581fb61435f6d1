package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.ResponseData;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.ui.KeyboardEditText;
import com.zenmeria.pmpmapsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the sub-categories of the category in ARGS_CATEGORY, or all categories without one. Typing
 * keeps the categories that hold a POI whose name matches; a picked category shows its POIs on the
 * map. Its listeners are the CategoryListFragment$N classes.
 */
public class CategoryListFragment extends Fragment {
    KeyboardEditText searchEditText;
    View clearButton;
    Button searchHintButton;
    List<Pois> filteredPois = new ArrayList<Pois>();
    List<Pois> poisList = new ArrayList<Pois>();
    BaseAdapter categoryAdapter;
    private List<PoiCategories> categories = new ArrayList<PoiCategories>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pmp_category_list_fragment, container, false);
        ResponseData data = PMPDataManager.getInstance(getActivity()).getResponseData();
        PoiCategories parent = getArguments() == null ? null : (PoiCategories) getArguments().getSerializable("ARGS_CATEGORY");
        categories = parent != null && parent.getSub_categories() != null ? parent.getSub_categories() : data.getPoiCategories();
        for (Pois poi : data.getPois()) {
            for (PoiCategories category : categories) {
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
        categoryAdapter = new SearchResultFragment.ItemAdapter(this::shownCategories);
        listView.setAdapter(categoryAdapter);

        clearButton.setOnClickListener(new CategoryListFragment$1(this));
        clearButton.setVisibility(View.GONE);
        view.findViewById(R.id.btn_back).setOnClickListener(new CategoryListFragment$2(this));
        searchHintButton.setOnClickListener(new CategoryListFragment$3(this));
        searchHintButton.setText(getString(R.string.PMPMAP_SEARCH_GATE_PLACEHOLDER));
        searchEditText.addTextChangedListener(new CategoryListFragment$4(this));
        searchEditText.setKeyboardListener(new CategoryListFragment$5(this));
        listView.setOnItemClickListener(new CategoryListFragment$6(this));
        return view;
    }

    /**
     * All categories while the search text is empty, else those holding a matched POI.
     */
    private List<PoiCategories> shownCategories() {
        if (searchEditText.getText().length() == 0) {
            return categories;
        }
        List<PoiCategories> shown = new ArrayList<PoiCategories>();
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
}
