package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmapsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A start point list for the route: with ARGS_VIEW_TYPE 3 the POIs of category 131, those in the
 * destination's area (ARGS_DEST_AREA_ID) first; otherwise the start point categories. Its
 * listeners are the PoiListFragment$N classes.
 */
public class PoiListFragment extends Fragment {
    static final int VIEW_TYPE_POIS = 3;
    static final int CATEGORY_ID_POIS = 131;

    List<Object> items = new ArrayList<Object>();
    double destinationAreaId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pmp_poi_list_fragment, container, false);
        destinationAreaId = getArguments().getDouble("ARGS_DEST_AREA_ID");
        items.clear();
        ListView listView = (ListView) view.findViewById(R.id.listview);
        if (getArguments().getInt("ARGS_VIEW_TYPE") == VIEW_TYPE_POIS) {
            List<Object> others = new ArrayList<Object>();
            for (Pois poi : getPoisForCategoryId(CATEGORY_ID_POIS)) {
                (poi.getAreaId() == destinationAreaId ? items : others).add(poi);
            }
            items.addAll(others);
            listView.setOnItemClickListener(new PoiListFragment$3(this));
        } else {
            items.addAll(PMPDataManager.getInstance(getActivity()).getResponseData().getTransportationList());
            listView.setOnItemClickListener(new PoiListFragment$2(this));
        }
        listView.setAdapter(new SearchResultFragment.ItemAdapter(() -> items));
        view.findViewById(R.id.btn_back).setOnClickListener(new PoiListFragment$1(this));
        return view;
    }

    ArrayList<Pois> getPoisForCategory(PoiCategories category) {
        return getPoisForCategoryId((int) category.getId());
    }

    private ArrayList<Pois> getPoisForCategoryId(int categoryId) {
        ArrayList<Pois> pois = new ArrayList<Pois>();
        for (Pois poi : PMPDataManager.getInstance(getActivity()).getResponseData().getPois()) {
            if (poi.getPoiCategoryIds().contains(categoryId)) {
                pois.add(poi);
            }
        }
        return pois;
    }
}
