/*
 * Matches brands to a typed keyword for ShopKeywordSearchAdapter. performFiltering keeps every
 * brand whose lower-cased, trimmed name contains the lower-cased keyword, and publishResults
 * passes the matches to the adapter's setList and redraws it.
 */
package com.dordetia.myflight.ShopDine.Search;

import android.widget.Filter;

import com.dordetia.myflight.Utils.object.BrandsObject;

import java.util.ArrayList;

public class ShopSearchFliter extends Filter {
    private ArrayList<BrandsObject.Brands> filteredList;
    private ArrayList<BrandsObject.Brands> List;
    private ShopKeywordSearchAdapter adapter;
    /**
     * The list passed in is searched directly, so later changes to it show up in the next
     * filtering run.
     */
    public ShopSearchFliter(ArrayList<BrandsObject.Brands> List, ShopKeywordSearchAdapter adapter) {
        this.adapter = adapter;
        this.List = List;
        this.filteredList = new ArrayList<>();
    }
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Only the keyword is lower-cased, while names are also trimmed: "Ab" matches " Cabin "
        // because "cabin" contains "ab". An empty keyword matches every brand.
        constraint = constraint.toString().toLowerCase();
        // Each run fills a list of its own, which publishResults takes from results.values.
        final ArrayList<BrandsObject.Brands> filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();
        String brand_name;
        for (BrandsObject.Brands item : List) {
            brand_name = item.name;
            brand_name = brand_name.toLowerCase();
            brand_name= brand_name.trim();
            if (brand_name.contains(constraint)) {

                filteredList.add(item);

            }

        }

        results.values = filteredList;
        results.count = filteredList.size();

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread; setList swaps the rows first, and only then is the adapter told
        // to redraw.
        filteredList = (ArrayList<BrandsObject.Brands>) results.values;
        adapter.setList(filteredList);
        adapter.notifyDataSetChanged();
    }
}
