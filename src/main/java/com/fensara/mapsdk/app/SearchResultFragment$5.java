package com.fensara.mapsdk.app;

import android.view.View;

import com.zenmeria.pmpmap.analytics.AnalyticsLogger;
import com.fensara.mapsdk.utils.MapUtils;

import java.util.HashMap;

class SearchResultFragment$5 implements View.OnClickListener
{
  final SearchResultFragment fragment;

  SearchResultFragment$5(SearchResultFragment parent)
  {
    fragment = parent;
  }

  public void onClick(View view)
  {
    HashMap<String, Object> params = new HashMap<>();
    // State is 1 when the field held text at close, and 0 when it was empty.
    String state = fragment.searchInput.getText().length() > 0 ? "1" : "0";
    params.put("state", state);
    AnalyticsLogger.getInstance().logEvent("Search_Close", params);
    MapUtils.hideKeyboard(fragment.getActivity());
    fragment.getFragmentManager().popBackStack();
  }
}
