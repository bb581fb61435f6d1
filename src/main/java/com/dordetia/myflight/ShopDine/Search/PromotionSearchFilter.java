/*
 * Case-insensitive substring filter over promotion titles for PromotionSearchAdapter.
 * performFiltering lowercases the query and keeps each item whose lowercased, trimmed title
 * contains it; publishResults reports the match count to the callback, then hands the matches to
 * the adapter's setList and redraws.
 */
package com.dordetia.myflight.ShopDine.Search;

import android.widget.Filter;

import com.dordetia.myflight.FlightSearch.FilterResultCallback;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;

import java.util.ArrayList;

public class PromotionSearchFilter extends Filter {

    private PromotionSearchAdapter adapter;
    private ArrayList<PromotionListResponseObject> List;
    private ArrayList<PromotionListResponseObject> filteredList;
    FilterResultCallback resultCallback;

    public PromotionSearchFilter(ArrayList<PromotionListResponseObject> list, PromotionSearchAdapter adapter) {
        this.adapter = adapter;
        this.List = list;
        this.filteredList = new ArrayList<>();
    }


    public void setResultCallback(FilterResultCallback callback) {
        this.resultCallback = callback;
    }


    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // The constraint must be non-null; it is lowercased but not trimmed while titles are
        // trimmed, so "sale" matches " Summer SALE " but "sale " misses a title that ends in
        // "sale".
        constraint = constraint.toString().toLowerCase();
        PromotionListResponseObject bean;

        final ArrayList<PromotionListResponseObject> filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();


        for (int i = 0; i < List.size(); i++) {
            bean = List.get(i);


            // Items with a null title never match; an empty query matches every other item.
            if (bean.title != null && bean.title.toLowerCase().trim().contains(constraint)) {
                filteredList.add(bean);
            }
        }
        // Each run fills a list of its own, which publishResults takes from results.values.
        results.values = filteredList;
        results.count = filteredList.size();

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        filteredList = (ArrayList<PromotionListResponseObject>) results.values;
        if (resultCallback != null) {
            // Both branches pass the match count.
            if (filteredList.size() > 0) {
                resultCallback.afterFilter(filteredList.size());
            } else {
                resultCallback.afterFilter(0);
            }
        }
        // setList copies the matches into the adapter's own list.
        adapter.setList(filteredList);
        adapter.notifyDataSetChanged();

    }
}
