package com.fensara.mapsdk.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensara.mapsdk.cms.CmsDataManager;
import com.fensara.mapsdk.cms.model.Brands;
import com.fensara.mapsdk.cms.model.Name;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.Tags;
import com.fensara.mapsdk.utils.MapUtils;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmapsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's search screen. Typing lists the matching keywords, categories and brands above the
 * top-level categories; a picked result or category shows its POIs on the map. Its listeners are
 * the SearchResultFragment$N classes.
 */
public class SearchResultFragment extends Fragment {

    /**
     * Titles of the two options: browse everything, or search categories only.
     */
    static int[] titleResIds = {R.string.PMPMAP_SEARCH_OPTION_ALL, R.string.PMPMAP_SEARCH_OPTION_CATEGORY};

    ArrayList<Object> results = new ArrayList<Object>();
    String query = "";
    EditText searchInput;
    View clearButton;
    BaseAdapter searchAdapter;
    BaseAdapter categoryAdapter;
    BaseAdapter optionAdapter;

    /**
     * Rows naming POIs, categories, brands or keywords, or string resources; the list is read
     * through the source on every redraw.
     */
    static class ItemAdapter extends BaseAdapter {
        interface Source {
            List<?> items();
        }

        private final Source source;

        ItemAdapter(Source source) {
            this.source = source;
        }

        @Override
        public int getCount() {
            return source.items().size();
        }

        @Override
        public Object getItem(int position) {
            return source.items().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pmp_cell_poi_cat, parent, false);
            }
            Object item = getItem(position);
            String name = "";
            String image = null;
            if (item instanceof Pois) {
                name = MapUtils.getLocalizedText(((Pois) item).getName());
                image = ((Pois) item).getImage();
            } else if (item instanceof PoiCategories) {
                name = MapUtils.getLocalizedText(((PoiCategories) item).getName());
                image = ((PoiCategories) item).getImage();
            } else if (item instanceof Brands) {
                name = MapUtils.getLocalizedText(((Brands) item).getName());
                image = ((Brands) item).getIconUrl();
            } else if (item instanceof Tags) {
                name = ((Tags) item).getContent();
            } else if (item instanceof Integer) {
                name = parent.getContext().getString((Integer) item);
            }
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(name);
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            if (image != null && image.length() > 0) {
                MapUtils.loadImage(icon, image);
            } else {
                icon.setImageDrawable(null);
            }
            return convertView;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pmp_search_result_fragment, container, false);
        searchInput = (EditText) view.findViewById(R.id.edit_search);
        clearButton = view.findViewById(R.id.btn_clear);
        ListView resultList = (ListView) view.findViewById(R.id.lv_search);
        ListView categoryList = (ListView) view.findViewById(R.id.listview);
        ListView optionList = (ListView) view.findViewById(R.id.lv_option);

        final List<PoiCategories> categories = PMPDataManager.getInstance(getActivity()).getResponseData().getPoiCategories();
        final List<Integer> options = new ArrayList<Integer>();
        for (int titleResId : titleResIds) {
            options.add(titleResId);
        }
        searchAdapter = new ItemAdapter(() -> results);
        categoryAdapter = new ItemAdapter(() -> categories);
        optionAdapter = new ItemAdapter(() -> options);
        resultList.setAdapter(searchAdapter);
        categoryList.setAdapter(categoryAdapter);
        optionList.setAdapter(optionAdapter);

        resultList.setOnItemClickListener(new SearchResultFragment$1(this));
        categoryList.setOnItemClickListener(new SearchResultFragment$2(this));
        optionList.setOnItemClickListener(new SearchResultFragment$3(this));
        searchInput.addTextChangedListener(new SearchResultFragment$4(this, CmsDataManager.initWithContext(getActivity())));
        view.findViewById(R.id.btn_back).setOnClickListener(new SearchResultFragment$5(this));
        clearButton.setOnClickListener(v -> showAll());
        clearButton.setVisibility(View.GONE);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                query = searchInput.getText().toString();
                search(query);
                return true;
            }
            return false;
        });
        showAll();
        return view;
    }

    /**
     * Clears the text and the results, leaving the categories to browse.
     */
    void showAll() {
        if (searchInput.getText().length() > 0) {
            searchInput.setText("");
        }
        results = new ArrayList<Object>();
        searchAdapter.notifyDataSetInvalidated();
    }

    /**
     * Lists the searchable categories whose name contains the query, ignoring case.
     */
    void search(String query) {
        ArrayList<Object> found = new ArrayList<Object>();
        List<PoiCategories> categories = PMPDataManager.getInstance(getActivity()).getResponseData().getFlattenPoiCategories();
        if (query != null && query.length() > 0 && categories != null) {
            for (PoiCategories category : categories) {
                if (category.isUnsearchable()) {
                    continue;
                }
                for (Name name : category.getName()) {
                    if (name.getContent() != null && name.getContent().toLowerCase().contains(query.toLowerCase())) {
                        found.add(category);
                        break;
                    }
                }
            }
        }
        results = found;
        searchAdapter.notifyDataSetInvalidated();
    }

    /**
     * Called with the picked result's POIs before the caller shows them on the map; this screen
     * has nothing more to do with them.
     */
    void showPois(Object item, List<Pois> pois) {
    }
}
