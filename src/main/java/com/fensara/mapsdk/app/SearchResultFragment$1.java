package com.fensara.mapsdk.app;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.PMPMapController;
import com.fensara.mapsdk.cms.model.Brands;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Pois;
import com.fensara.mapsdk.cms.model.Tag;
import com.fensara.mapsdk.cms.model.Tags;

import java.util.ArrayList;
import java.util.List;

class SearchResultFragment$1 implements AdapterView.OnItemClickListener
{
  final SearchResultFragment fragment;

  SearchResultFragment$1(SearchResultFragment parent)
  {
    fragment = parent;
  }

  /**
   * Turns a picked search suggestion into its matching POIs and shows them on the map.
   */
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    InputMethodManager inputMethodManager = (InputMethodManager)fragment.getActivity().getSystemService("input_method");
    // With no results the tap is ignored, and the keyboard and back stack stay as they are.
    if (fragment.results.size() == 0)
      return;
    if (inputMethodManager.isAcceptingText())
      inputMethodManager.hideSoftInputFromWindow(fragment.searchInput.getWindowToken(), 0);
    fragment.getFragmentManager().popBackStack();
    // Taps from any other adapter end here, after the pop.
    if (adapterView.getAdapter() != fragment.searchAdapter)
      return;
    Object item = fragment.searchAdapter.getItem(position);
    PMPMapFragment mapFragment = (PMPMapFragment)fragment.getParentFragment();
    List<Pois> poiList = new ArrayList<>();
    // Tags match POIs tag by tag, by POI id, category id or brand id according to each tag's type.
    if ((item instanceof Tags))
    {
      Tags tags = (Tags)item;
      for (Pois poi : PMPDataManager.getInstance(fragment.getActivity()).getResponseData().getPois())
      {
        // A POI is added once, at the first tag it matches.
        for (Tag tag : tags.getTagArray())
        {
          if (!poiList.isEmpty() && poiList.get(poiList.size() - 1) == poi)
            break;
          if (tag.getTagType().equals("Poi"))
          {
            for (Integer poiId : tag.getIdsArray())
            {
              // Compared after casting the POI id to int.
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
      // Each POI is added at most once, because the inner loop stops at its first matching
      // category.
      for (Pois poi : PMPDataManager.getInstance(fragment.getActivity()).getResponseData().getPois())
      {
        for (Integer poiCategoryId : poi.getPoiCategoryIds())
        {
          int categoryId = poiCategoryId;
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
        // Every POI whose brand id equals this brand's id is added.
        if (brands.getId() == poi.getBrandId())
          poiList.add(poi);
      }
    }
    fragment.showPois(item, poiList);
    boolean hasDetails;
    // Only lists with more than one POI go through the detail check. A single or empty list starts
    // without details.
    if (poiList.size() > 1)
    {
      hasDetails = false;
      search:
      for (Pois poi : poiList)
      {
        // A positive brand id alone marks the list as having details.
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
    // Overview is turned off before the POIs are shown.
    PMPMapController.getInstance().setOverviewing(false);
    boolean showList;
    if (poiList.size() > 1)
    {
      showList = true;
    }
    else
    {
      showList = false;
    }
    mapFragment.showPOIListOnMap(poiList, item, hasDetails, showList, true, true);
    for (int i = 0; i < fragment.getFragmentManager().getBackStackEntryCount(); i++)
      fragment.getFragmentManager().popBackStack();
  }
}
