package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fensara.mapsdk.cms.CmsDataManager;
import com.fensara.mapsdk.cms.model.Brands;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.Tags;
import com.fensara.mapsdk.utils.MapUtils;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmapsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the start point of a route to the POI in ARGS_DESTINATION: by searching, by a start point
 * category (preferring the destination's area) or on the map. Its listeners are the
 * SearchResultFragment2$N classes.
 */
public class SearchResultFragment2 extends Fragment {
    Pois destination;
    List<Object> categories = new ArrayList<Object>();
    ArrayList<Object> results = new ArrayList<Object>();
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
        categories.clear();
        categories.addAll(PMPDataManager.getInstance(getActivity()).getResponseData().getTransportationList());
        searchEditText = (EditText) view.findViewById(R.id.edit_search);
        clearButton = view.findViewById(R.id.btn_clear);
        selectedText = (TextView) view.findViewById(R.id.tv_from);
        ListView resultList = (ListView) view.findViewById(R.id.lv_search);
        ListView categoryList = (ListView) view.findViewById(R.id.listview);
        resultAdapter = new SearchResultFragment.ItemAdapter(() -> results);
        resultList.setAdapter(resultAdapter);
        categoryList.setAdapter(new SearchResultFragment.ItemAdapter(() -> categories));
        if (destination != null) {
            ((TextView) view.findViewById(R.id.tv_to)).setText(MapUtils.getLocalizedText(destination.getName()));
        }

        resultList.setOnItemClickListener(new SearchResultFragment2$1(this));
        ListView chooseList = (ListView) view.findViewById(R.id.lv_choose_on_map);
        final List<Integer> chooseRows = new ArrayList<Integer>();
        chooseRows.add(R.string.PMPMAP_CHOOSE_ON_MAP);
        chooseList.setAdapter(new SearchResultFragment.ItemAdapter(() -> chooseRows));
        chooseList.setOnItemClickListener(new SearchResultFragment2$2(this));
        categoryList.setOnItemClickListener(new SearchResultFragment2$3(this));
        searchEditText.addTextChangedListener(new SearchResultFragment2$4(this, CmsDataManager.initWithContext(getActivity())));
        view.findViewById(R.id.btn_back).setOnClickListener(new SearchResultFragment2$5(this));
        clearButton.setOnClickListener(v -> searchEditText.setText(""));
        clearButton.setVisibility(View.GONE);
        return view;
    }

    /**
     * Shows the picked search result as the start point.
     */
    void showSelectedItem(Object item) {
        String name = "";
        if (item instanceof Tags) {
            name = ((Tags) item).getContent();
        } else if (item instanceof PoiCategories) {
            name = MapUtils.getLocalizedText(((PoiCategories) item).getName());
        } else if (item instanceof Brands) {
            name = MapUtils.getLocalizedText(((Brands) item).getName());
        }
        selectedText.setText(name);
    }
}
