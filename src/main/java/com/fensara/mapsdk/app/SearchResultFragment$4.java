package com.fensara.mapsdk.app;

import android.text.Editable;
import android.text.TextWatcher;

import com.fensara.mapsdk.cms.CmsDataManager;
import com.fensara.mapsdk.cms.model.Brands;
import com.fensara.mapsdk.cms.model.Name;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.cms.model.Tags;

import java.util.ArrayList;

class SearchResultFragment$4 implements TextWatcher
{
  final SearchResultFragment fragment;
  final CmsDataManager cmsDataManager;

  SearchResultFragment$4(SearchResultFragment parent, CmsDataManager dataManager)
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

  /**
   * Rebuilds the results on every edit by case-insensitive substring match over tags, categories
   * and brands.
   */
  public void onTextChanged(CharSequence text, int start, int before, int count)
  {
    // Empty text hides the clear button and leaves the previous results in place.
    if (text.length() == 0)
    {
      // 8 is View.GONE and 0 is View.VISIBLE.
      fragment.clearButton.setVisibility(8);
      return;
    }
    fragment.clearButton.setVisibility(0);
    ArrayList<Object> results = new ArrayList<>();
    // With no response data, the results become an empty list.
    if (cmsDataManager.getResponseData() != null)
    {
      if (cmsDataManager.getResponseData().getTags() != null)
      {
        for (Tags tags : cmsDataManager.getResponseData().getTags())
        {
          if (!tags.getContent().toLowerCase().contains(text.toString().toLowerCase()))
            continue;
          results.add(tags);
        }
      }
      if (cmsDataManager.getResponseData().getFlattenPoiCategories() != null)
      {
        for (PoiCategories category : cmsDataManager.getResponseData().getFlattenPoiCategories())
        {
          // Unsearchable categories never appear in the results.
          if (category.isUnsearchable())
            continue;
          for (Name name : category.getName())
          {
            // Names that are null or have null content are skipped. The first matching name adds
            // the item once.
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
    // Results are ordered tags first, then categories, then brands.
    fragment.results = results;
    fragment.searchAdapter.notifyDataSetInvalidated();
  }
}
