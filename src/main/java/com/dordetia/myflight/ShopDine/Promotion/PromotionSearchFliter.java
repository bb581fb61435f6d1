/*
 * Keyword filter for PromotionKeywordSearchAdapter. performFiltering keeps items whose trimmed,
 * lower-cased title contains the lower-cased keyword, and publishResults hands the matches to the
 * adapter's setList and then redraws it. The list it searches is the one given to the constructor,
 * held by reference.
 */
package com.dordetia.myflight.ShopDine.Promotion;

import android.widget.Filter;

import com.dordetia.myflight.Utils.object.PromotionListResponseObject;

import java.util.ArrayList;

public class PromotionSearchFliter extends Filter {

    private PromotionKeywordSearchAdapter adapter;
    /**
     * Same list object as the adapter's true_list, so each filter run sees that list's current
     * contents.
     */
    private ArrayList<PromotionListResponseObject> List;
    private ArrayList<PromotionListResponseObject> filteredList;

    public PromotionSearchFliter(ArrayList<PromotionListResponseObject> l, PromotionKeywordSearchAdapter a) {
        this.adapter = a;
        this.List = l;
        this.filteredList = new ArrayList<>();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // The constraint must be non-null. It is lower-cased but not trimmed, so "Sale" becomes
        // "sale" and matches the title "  Summer SALE ", while " sale" with a leading space may
        // not. An empty keyword matches every item whose title is non-null.
        constraint = constraint.toString().toLowerCase();
        // This local list shadows the field, so a background run does not touch the list last
        // published.
        final ArrayList<PromotionListResponseObject> filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();
        for (final PromotionListResponseObject item : List) {
            if (item.title != null && item.title.toLowerCase().trim().contains(constraint)) {
                filteredList.add(item);
            }
        }
        results.values = filteredList;
        results.count = filteredList.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread; it keeps the latest matches and passes them to the adapter.
        filteredList = (ArrayList<PromotionListResponseObject>) results.values;
        adapter.setList(filteredList);
        adapter.notifyDataSetChanged();
    }
}
