/*
 * Case-insensitive substring filter over brand names for ShopDineIntegrationSearchAdapter.
 * performFiltering lowercases the query and keeps each brand whose lowercased, trimmed name
 * contains it; publishResults reports the match count to the callback, then passes the matches to
 * the adapter's setList and redraws.
 */
package com.dordetia.myflight.ShopDine.Search;

import android.widget.Filter;

import com.dordetia.myflight.FlightSearch.FilterResultCallback;
import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;

public class ShopAndDineSearchFilter extends Filter {

    private ShopDineIntegrationSearchAdapter adapter;
    private ArrayList<BrandsObject.Brands> List;
    private ArrayList<BrandsObject.Brands> filteredList;
    FilterResultCallback resultCallback;

    public ShopAndDineSearchFilter(ArrayList<BrandsObject.Brands> list, ShopDineIntegrationSearchAdapter adapter) {
        this.adapter = adapter;
        this.List = list;
        this.filteredList = new ArrayList<>();
    }


    public void setResultCallback(FilterResultCallback callback) {
        this.resultCallback = callback;
    }


    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // The constraint must be non-null; it is lowercased but not trimmed.
        constraint = constraint.toString().toLowerCase();
        BrandsObject.Brands bean;

        final ArrayList<BrandsObject.Brands> filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();


        for (int i = 0; i < List.size(); i++) {
            bean = List.get(i);


            // Every brand must carry a non-null name; query "Cafe" becomes "cafe" and matches a
            // brand named "Blue Cafe", and an empty query matches every brand.
            if (List.get(i).name.toLowerCase().trim().contains(constraint)) {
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
        filteredList = (ArrayList<BrandsObject.Brands>) results.values;
        if (resultCallback != null) {
            if (filteredList.size() > 0) {
                // Both branches pass the match count.
                resultCallback.afterFilter(filteredList.size());
            } else {
                resultCallback.afterFilter(0);
            }
        }
        adapter.setList(filteredList);
        // Redraws after setList has taken the matches.
        adapter.notifyDataSetChanged();

    }
}
