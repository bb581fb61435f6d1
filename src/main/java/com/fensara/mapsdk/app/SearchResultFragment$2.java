package com.fensara.mapsdk.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenmeria.pmpmap.PMPDataManager;
import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.zenmeria.pmpmapsdk.R;
import com.fensara.mapsdk.cms.model.PoiCategories;
import com.fensara.mapsdk.external.PMPMapSDK;
import com.fensara.mapsdk.utils.MapUtils;

import java.util.HashMap;

class SearchResultFragment$2 implements AdapterView.OnItemClickListener
{
  final SearchResultFragment fragment;

  SearchResultFragment$2(SearchResultFragment parent)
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
    // The position indexes the top-level category list directly, so the adapter must keep the same
    // order.
    PoiCategories category = (PoiCategories)PMPDataManager.getInstance((Context)null).getResponseData().getPoiCategories().get(position);
    String externalId = category.getExternalId();
    // Only these three external ids are handled. Any other id logs the event without a type.
    if (externalId.equals("facilities_and_services"))
    {
      CategoryListFragment categoryListFragment = new CategoryListFragment();
      Bundle bundle = new Bundle();
      bundle.putString("ARGS_TITLE", MapUtils.getLocalizedText(category.getName()));
      bundle.putSerializable("ARGS_CATEGORY", category);
      categoryListFragment.setArguments(bundle);
      // Replaces the current fragment and back-stacks it.
      fragment.getFragmentManager().beginTransaction().replace(R.id.fragment_container, categoryListFragment).addToBackStack("").commit();
      type = "FS_1";
      params.put("type", type);
    }
    else if (externalId.equals("shopping_and_dining"))
    {
      // Host callbacks are optional. A null callback is skipped, but the event is still logged.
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
