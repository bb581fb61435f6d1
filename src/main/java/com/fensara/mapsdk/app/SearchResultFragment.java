/*
 * Runs the map's search screen with three lists, each drawn by ItemAdapter over a lambda: the
 * current results, the top-level categories captured at creation, and two option titles. Typed
 * text is matched by SearchTextWatcher against CmsDataManager's tags, categories and brands. The
 * keyboard's search action and the second option instead call search, which matches only
 * PMPDataManager's flattened categories; both paths replace the results field and invalidate its
 * adapter. Tapping a result gathers the matching POIs from PMPDataManager and hands them to the
 * parent PMPMapFragment's showPOIListOnMap before emptying the back stack. Tapping a category
 * opens a sub-list or runs an SDK callback, and logs an analytics event.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.fensara.mapsdk.cms.model.Tag;
import com.fensara.mapsdk.cms.model.Tags;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.utils.MapUtils;
import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapController;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmapsdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The map's search screen. Typing lists the matching keywords, categories and brands above the
 * top-level categories; a picked result or category shows its POIs on the map. Its listeners are
 * the nested classes at its end.
 */
public class SearchResultFragment extends Fragment {

    /**
     * Titles of the two options: browse everything, or search categories only.
     */
    static int[] titleResIds = {R.string.PMPMAP_SEARCH_OPTION_ALL, R.string.PMPMAP_SEARCH_OPTION_CATEGORY};

    /**
     * Replaced, never changed in place. The result adapter's lambda reads this field each time, so
     * a new list shows once the adapter is invalidated.
     */
    ArrayList<Object> results = new ArrayList<Object>();
    /**
     * Set only by the keyboard's search action, so the category option reuses the last submitted
     * text rather than what is currently typed.
     */
    String query = "";
    EditText searchInput;
    View clearButton;
    /**
     * The listeners compare the clicked list's adapter against these three so that each acts only
     * on its own list.
     */
    BaseAdapter searchAdapter;
    BaseAdapter categoryAdapter;
    BaseAdapter optionAdapter;

    /**
     * Rows naming POIs, categories, brands or keywords, or string resources; the list is read
     * through the source on every redraw.
     */
    static class ItemAdapter extends BaseAdapter {
        /**
         * Called on every getCount and getItem, so a lambda over a field lets the owner swap the
         * list without creating a new adapter.
         */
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
            // Ids are just positions and change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, which is why every path below resets both the text and the
                // icon.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pmp_cell_poi_cat, parent, false);
            }
            Object item = getItem(position);
            // Item types not handled below get a blank name and no icon.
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
                // Clears any icon a recycled row still carries, for example on a Tags row, which
                // has no image.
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

        // Captured once, so the category list stays as it was when the view was built.
        final List<PoiCategories> categories = PMPDataManager.getInstance(getActivity()).getResponseData().getPoiCategories();
        final List<Integer> options = new ArrayList<Integer>();
        for (int titleResId : titleResIds) {
            // Positions follow titleResIds: 0 is the browse-all option and 1 the category search,
            // which OptionItemClickListener relies on.
            options.add(titleResId);
        }
        searchAdapter = new ItemAdapter(() -> results);
        categoryAdapter = new ItemAdapter(() -> categories);
        optionAdapter = new ItemAdapter(() -> options);
        resultList.setAdapter(searchAdapter);
        categoryList.setAdapter(categoryAdapter);
        optionList.setAdapter(optionAdapter);

        resultList.setOnItemClickListener(new ResultItemClickListener(this));
        categoryList.setOnItemClickListener(new CategoryItemClickListener(this));
        optionList.setOnItemClickListener(new OptionItemClickListener(this));
        // The watcher gets its own CMS data manager, a different source from the PMPDataManager
        // used by search and the click listeners.
        searchInput.addTextChangedListener(new SearchTextWatcher(this, CmsDataManager.initWithContext(getActivity())));
        view.findViewById(R.id.btn_back).setOnClickListener(new BackClickListener(this));
        clearButton.setOnClickListener(v -> showAll());
        // Hidden until the watcher sees non-empty text.
        clearButton.setVisibility(View.GONE);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // Returning true consumes the search action; other actions go on to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                query = searchInput.getText().toString();
                search(query);
                return true;
            }
            return false;
        });
        // Starts with empty results; the text is still empty, so showAll leaves the field alone.
        showAll();
        return view;
    }

    /**
     * Clears the text and the results, leaving the categories to browse.
     */
    void showAll() {
        // Setting the text to empty fires the watcher, which only hides the clear button and keeps
        // the old results, so they are reset here. The guard skips this when the field is already
        // empty.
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
        // An empty or null query, or no flattened categories, gives an empty result list.
        if (query != null && query.length() > 0 && categories != null) {
            for (PoiCategories category : categories) {
                if (category.isUnsearchable()) {
                    continue;
                }
                for (Name name : category.getName()) {
                    // Case-insensitive match in the default locale, so query "food" matches the
                    // name "Fast Food". The break adds a category only once even when several of
                    // its localized names match.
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

    static class ResultItemClickListener implements AdapterView.OnItemClickListener
    {
      final SearchResultFragment fragment;

      ResultItemClickListener(SearchResultFragment parent)
      {
        fragment = parent;
      }

      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
      {
        InputMethodManager inputMethodManager = (InputMethodManager)fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no results nothing happens, not even popping this screen.
        if (fragment.results.size() == 0)
          return;
        if (inputMethodManager.isAcceptingText())
          inputMethodManager.hideSoftInputFromWindow(fragment.searchInput.getWindowToken(), 0);
        // Queues removal of this screen before the map is updated; the loop at the end queues the
        // rest.
        fragment.getFragmentManager().popBackStack();
        if (adapterView.getAdapter() != fragment.searchAdapter)
          return;
        // The result list holds Tags, PoiCategories or Brands, and each is gathered differently
        // below; any other item leaves poiList empty.
        Object item = fragment.searchAdapter.getItem(position);
        PMPMapFragment mapFragment = (PMPMapFragment)fragment.getParentFragment();
        List<Pois> poiList = new ArrayList<>();
        if ((item instanceof Tags))
        {
          Tags tags = (Tags)item;
          for (Pois poi : PMPDataManager.getInstance(fragment.getActivity()).getResponseData().getPois())
          {
            // A POI is added once, at the first tag it matches.
            for (Tag tag : tags.getTagArray())
            {
              // POIs are scanned one at a time, so the last added entry is the only place the
              // current POI could be. For POI 7 with brand 3 and tags Brand[3] then Poi[7], it is
              // added at the first tag and the second tag is skipped.
              if (!poiList.isEmpty() && poiList.get(poiList.size() - 1) == poi)
                break;
              // Tag types other than Poi, PoiCategory and Brand match nothing.
              if (tag.getTagType().equals("Poi"))
              {
                for (Integer poiId : tag.getIdsArray())
                {
                  // Each POI's id is narrowed to int before it is compared with the tag's ids.
                  if (poiId.intValue() == (int)poi.getId())
                  {
                    poiList.add(poi);
                    break;
                  }
                }
              }
              else if (tag.getTagType().equals("PoiCategory"))
              {
                // A POI is added once per tag, as soon as any of its categories matches
                boolean matched = false;
                for (Integer tagCategoryId : tag.getIdsArray())
                {
                  int categoryId = tagCategoryId;
                  for (Integer poiCategoryId : poi.getPoiCategoryIds())
                  {
                    if (categoryId == poiCategoryId.intValue())
                    {
                      poiList.add(poi);
                      matched = true;
                      break;
                    }
                  }
                  if (matched)
                    break;
                }
              }
              else if (tag.getTagType().equals("Brand"))
              {
                for (Integer brandId : tag.getIdsArray())
                {
                  if (brandId.intValue() == (int)poi.getBrandId())
                  {
                    poiList.add(poi);
                    break;
                  }
                }
              }
            }
          }
        }
        else if ((item instanceof PoiCategories))
        {
          for (Pois poi : PMPDataManager.getInstance(fragment.getActivity()).getResponseData().getPois())
          {
            for (Integer poiCategoryId : poi.getPoiCategoryIds())
            {
              int categoryId = poiCategoryId;
              // The break adds each POI once, even if it lists the category more than once.
              if (((PoiCategories)item).getId() == categoryId)
              {
                poiList.add(poi);
                break;
              }
            }
          }
          ((PoiCategories)item).isHasDetails();
        }
        else if ((item instanceof Brands))
        {
          Brands brands = (Brands)item;
          for (Pois poi : PMPDataManager.getInstance(fragment.getActivity()).getResponseData().getPois())
          {
            // Brand ids are compared directly, without narrowing.
            if (brands.getId() == poi.getBrandId())
              poiList.add(poi);
          }
        }
        fragment.showPois(item, poiList);
        boolean hasDetails;
        // hasDetails is worked out only for two or more POIs. It becomes true at the first POI
        // that has a positive brand id or belongs to a flattened category marked as having
        // details, and the labelled break then leaves every loop. For two POIs where the first has
        // brand id 0 and is in category 12, which has details, the result is true at the first
        // POI.
        if (poiList.size() > 1)
        {
          hasDetails = false;
          search:
          for (Pois poi : poiList)
          {
            if (poi.getBrandId() > 0.0D)
            {
              hasDetails = true;
              break;
            }
            for (PoiCategories category : PMPDataManager.getInstance(fragment.getActivity()).getResponseData().getFlattenPoiCategories())
            {
              for (Integer poiCategoryId : poi.getPoiCategoryIds())
              {
                int categoryId = poiCategoryId;
                if ((int)category.getId() == categoryId && category.isHasDetails())
                {
                  hasDetails |= category.isHasDetails();
                  if (hasDetails)
                    break search;
                }
              }
            }
          }
        }
        else
        {
          hasDetails = false;
        }
        // Clears the controller's overviewing flag before the POIs are shown.
        PMPMapController.getInstance().setOverviewing(false);
        boolean showList;
        // The list is requested only when there is more than one POI; a single POI or none goes to
        // the map with showList false.
        if (poiList.size() > 1)
        {
          showList = true;
        }
        else
        {
          showList = false;
        }
        mapFragment.showPOIListOnMap(poiList, item, hasDetails, showList, true, true);
        // popBackStack is asynchronous, so the count holds still during the loop and one pop is
        // queued for each entry.
        for (int i = 0; i < fragment.getFragmentManager().getBackStackEntryCount(); i++)
          fragment.getFragmentManager().popBackStack();
      }
    }

    static class CategoryItemClickListener implements AdapterView.OnItemClickListener
    {
      final SearchResultFragment fragment;

      CategoryItemClickListener(SearchResultFragment parent)
      {
        fragment = parent;
      }

      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
      {
        MapUtils.hideKeyboard(fragment.getActivity());
        if (adapterView.getAdapter() != fragment.categoryAdapter)
          return;
        HashMap<String, Object> params = new HashMap<>();
        String type;
        // position indexes the data manager's top-level category list, which must be in the same
        // order as the list categoryAdapter captured.
        PoiCategories category = PMPDataManager.getInstance(null).getResponseData().getPoiCategories().get(position);
        String externalId = category.getExternalId();
        // Only three external ids are handled. Any other category leaves params empty, but the tap
        // is still logged below.
        if (externalId.equals("facilities_and_services"))
        {
          CategoryListFragment categoryListFragment = new CategoryListFragment();
          Bundle bundle = new Bundle();
          bundle.putString("ARGS_TITLE", MapUtils.getLocalizedText(category.getName()));
          bundle.putSerializable("ARGS_CATEGORY", category);
          categoryListFragment.setArguments(bundle);
          // Put on the back stack so that back returns to this search screen.
          fragment.getFragmentManager().beginTransaction().replace(R.id.fragment_container, categoryListFragment).addToBackStack("").commit();
          type = "FS_1";
          params.put("type", type);
        }
        else if (externalId.equals("shopping_and_dining"))
        {
          // The SDK callbacks are optional; when one is unset nothing opens, yet the type is still
          // logged.
          if (PMPMapSDK.getOpenShoppingAndDiningCallback() != null)
            PMPMapSDK.getOpenShoppingAndDiningCallback().run();
          type = "SD_2";
          params.put("type", type);
        }
        else if (externalId.equals("art_and_culture"))
        {
          if (PMPMapSDK.getOpenArtAndCultureCallback() != null)
            PMPMapSDK.getOpenArtAndCultureCallback().run();
          type = "AC_2";
          params.put("type", type);
        }
        AnalyticsLogger.getInstance().logEvent("Filter_Select_Catalog", params);
      }
    }

    static class OptionItemClickListener implements AdapterView.OnItemClickListener
    {
      final SearchResultFragment fragment;

      OptionItemClickListener(SearchResultFragment parent)
      {
        fragment = parent;
      }

      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
      {
        MapUtils.hideKeyboard(fragment.getActivity());
        if (adapterView.getAdapter() != fragment.optionAdapter)
          return;
        // Position 0 is the browse-all title and clears the search. Position 1 reruns the category
        // search with the last submitted query, which gives no results if nothing was submitted.
        if (position == 0)
        {
          fragment.showAll();
        }
        else
        {
          fragment.search(fragment.query);
        }
      }
    }

    static class SearchTextWatcher implements TextWatcher
    {
      final SearchResultFragment fragment;
      final CmsDataManager cmsDataManager;

      SearchTextWatcher(SearchResultFragment parent, CmsDataManager dataManager)
      {
        fragment = parent;
        cmsDataManager = dataManager;
      }

      public void afterTextChanged(Editable editable)
      {
      }

      public void beforeTextChanged(CharSequence text, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence text, int start, int before, int count)
      {
        // Empty text leaves the results untouched; showAll is what clears them.
        if (text.length() == 0)
        {
          fragment.clearButton.setVisibility(View.GONE);
          return;
        }
        fragment.clearButton.setVisibility(View.VISIBLE);
        // A fresh list is built on every keystroke, in the order tags, then categories, then
        // brands; without CMS response data it stays empty.
        ArrayList<Object> results = new ArrayList<>();
        if (cmsDataManager.getResponseData() != null)
        {
          if (cmsDataManager.getResponseData().getTags() != null)
          {
            for (Tags tags : cmsDataManager.getResponseData().getTags())
            {
              // Matches anywhere in the tag text, ignoring case, so typing "bar" finds a tag
              // "Salad Bar".
              if (!tags.getContent().toLowerCase().contains(text.toString().toLowerCase()))
                continue;
              results.add(tags);
            }
          }
          if (cmsDataManager.getResponseData().getFlattenPoiCategories() != null)
          {
            for (PoiCategories category : cmsDataManager.getResponseData().getFlattenPoiCategories())
            {
              if (category.isUnsearchable())
                continue;
              // The break adds a category once however many of its names match; null names and
              // null contents are skipped.
              for (Name name : category.getName())
              {
                if ((name == null) || (name.getContent() == null) || (!name.getContent().toLowerCase().contains(text.toString().toLowerCase())))
                  continue;
                results.add(category);
                break;
              }
            }
          }
          if (cmsDataManager.getResponseData().getBrands() != null)
          {
            for (Brands brands : cmsDataManager.getResponseData().getBrands())
            {
              // Brands follow the same once-per-item rule as categories.
              for (Name name : brands.getName())
              {
                if ((name == null) || (name.getContent() == null) || (!name.getContent().toLowerCase().contains(text.toString().toLowerCase())))
                  continue;
                results.add(brands);
                break;
              }
            }
          }
        }
        // Assigning the field is enough, because the result adapter reads it through its lambda.
        fragment.results = results;
        fragment.searchAdapter.notifyDataSetInvalidated();
      }
    }

    static class BackClickListener implements View.OnClickListener
    {
      final SearchResultFragment fragment;

      BackClickListener(SearchResultFragment parent)
      {
        fragment = parent;
      }

      public void onClick(View view)
      {
        HashMap<String, Object> params = new HashMap<>();
        // The logged state is 1 when the box holds text on closing, otherwise 0.
        String state = fragment.searchInput.getText().length() > 0 ? "1" : "0";
        params.put("state", state);
        AnalyticsLogger.getInstance().logEvent("Search_Close", params);
        MapUtils.hideKeyboard(fragment.getActivity());
        // Pops one entry, leaving this screen.
        fragment.getFragmentManager().popBackStack();
      }
    }
}
