package com.fensara.mapsdk.app;

import android.view.View;
import android.widget.AdapterView;

import com.fensara.mapsdk.utils.MapUtils;

class SearchResultFragment$3 implements AdapterView.OnItemClickListener
{
  final SearchResultFragment fragment;

  SearchResultFragment$3(SearchResultFragment parent)
  {
    fragment = parent;
  }

  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
  {
    MapUtils.hideKeyboard(fragment.getActivity());
    if (adapterView.getAdapter() != fragment.optionAdapter)
      return;
    // The first option shows everything. Any other option reruns the search with the current
    // query.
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
