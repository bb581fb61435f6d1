package com.dordetia.myflight.Transport;

import android.widget.Filter;

import com.dordetia.myflight.Utils.object.CoachSearchResponseObject;

import java.util.ArrayList;

/**
 * Keeps routes whose time, counter, or tc, sc or en operator or city name contains the query,
 * ignoring case. Korean and Japanese names are not searched.
 */
public class CoachSearchFilter extends Filter {

    public CoachKeywordSearchAdapter adapter;
    public ArrayList<CoachSearchResponseObject.Routes> List;
    public ArrayList<CoachSearchResponseObject.Routes> filteredList;

    public CoachSearchFilter(ArrayList<CoachSearchResponseObject.Routes> List, CoachKeywordSearchAdapter adapter) {
        this.List = List;
        filteredList = new ArrayList<>();
        this.adapter = adapter;
    }

    //INVOKED IN BACKGROUND THREAD
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // The query is lowercased but not trimmed, so "bus " keeps its trailing space. An empty
        // query matches every route, since contains("") is true. Every field checked below except
        // counter must be non-null.
        String filterPattern = constraint.toString().toLowerCase();
        // Each run fills a list of its own, which publishResults takes from results.values.
        final ArrayList<CoachSearchResponseObject.Routes> filteredList = new ArrayList<>();
        FilterResults results = new FilterResults();

        // The else-if chain adds each route at most once, even when several of its fields match.
        for (final CoachSearchResponseObject.Routes item : List) {
            if (item.time.toLowerCase().trim().contains(filterPattern)) {
                filteredList.add(item);
            } else if (item.counter != null && item.counter.toLowerCase().trim().contains(filterPattern)) {
                filteredList.add(item);
            } else if (item.operator_name_tc.toLowerCase().trim().contains(filterPattern)) {
                filteredList.add(item);
            } else if (item.operator_name_sc.toLowerCase().trim().contains(filterPattern)) {
                filteredList.add(item);
            } else if (item.operator_name_en.toLowerCase().trim().contains(filterPattern)) {
                filteredList.add(item);
            } else if (item.city_name_tc.toLowerCase().trim().contains(filterPattern)) {
                filteredList.add(item);
            } else if (item.city_name_sc.toLowerCase().trim().contains(filterPattern)) {
                filteredList.add(item);
            } else if (item.city_name_en.toLowerCase().trim().contains(filterPattern)) {
                filteredList.add(item);
            }
        }

        results.values = filteredList;
        results.count = filteredList.size();
        return results;
    }

    //INVOKED IN UI THREAD
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        filteredList = (ArrayList<CoachSearchResponseObject.Routes>) results.values;
        // filteredList is the same object as results.values. setList must run before the notify so
        // the rows read the new list.
        adapter.setList(filteredList);
        adapter.notifyDataSetChanged();
    }
}
