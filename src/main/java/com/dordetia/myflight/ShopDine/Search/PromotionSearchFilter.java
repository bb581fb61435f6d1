package com.dordetia.myflight.ShopDine.Search;

import android.widget.Filter;

import com.dordetia.myflight.FlightSearch.FilterResultCallback;
import com.dordetia.myflight.Utils.object.PromotionListResponseObject;

import java.util.ArrayList;

/**
 * Case-insensitive substring match on promotion titles. Matches are pushed into the adapter's rows
 * on screen.
 */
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
        // Titles are lowercased and trimmed but the query is only lowercased, so a query with
        // leading spaces can miss. An empty query matches every title.
        constraint = constraint.toString().toLowerCase();
        PromotionListResponseObject bean;

        filteredList.clear();
        final FilterResults results = new FilterResults();


        for (int i = 0; i < List.size(); i++) {
            bean = List.get(i);


            if (List.get(i).title.toLowerCase().trim().contains(constraint)) {
                filteredList.add(bean);
            }
        }
        // The same filteredList object is reused on every run, and publishResults reads the field
        // directly.
        results.values = filteredList;
        results.count = filteredList.size();

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (resultCallback != null) {
            if (filteredList.size() > 0) {
                resultCallback.afterFilter(filteredList.size());
            } else {
                resultCallback.afterFilter(0);
            }
        }
        // setList copies the matches into the adapter's own list, so clearing filteredList on the
        // next run does not empty the rows on screen.
        adapter.setList(filteredList);
        adapter.notifyDataSetChanged();

    }
}
