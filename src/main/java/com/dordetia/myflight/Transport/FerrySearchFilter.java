/*
 * Filters ferry routes by keyword for FerryKeywordSearchAdapter using Android's Filter, which runs
 * performFiltering on a worker thread and publishResults on the UI thread. The scanned list is the
 * public List field, which the adapter repoints when its data changes; the matches go back through
 * adapter.setList, followed by a full redraw.
 */
package com.dordetia.myflight.Transport;

import android.widget.Filter;

import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.object.FerrySearchResponseObject;

import java.util.ArrayList;

public class FerrySearchFilter extends Filter {

    public ArrayList<FerrySearchResponseObject.Routes> filteredList;
    public ArrayList<FerrySearchResponseObject.Routes> List;


    public FerryKeywordSearchAdapter adapter;

    public FerrySearchFilter(ArrayList<FerrySearchResponseObject.Routes> list, FerryKeywordSearchAdapter adapter) {
        this.List = list;
        this.filteredList = new ArrayList<>();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence keyword) {
        // Only the keyword is lowercased here; an empty keyword matches every route because every
        // string contains "".
        final String filterPattern = keyword.toString().toLowerCase();
        // Each run fills a list of its own, which publishResults takes from results.values.
        final ArrayList<FerrySearchResponseObject.Routes> filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();

        // Fields are tried in order: English, simplified and traditional port name, route number,
        // then time; the first match adds the route once. Korean and Japanese names are not
        // searched.
        for (final FerrySearchResponseObject.Routes item : List) {
            if (item.port_name_en.toLowerCase().trim().contains(filterPattern)) {
                filteredList.add(item);
            } else if (item.port_name_sc.toLowerCase().trim().contains(filterPattern)) {
                filteredList.add(item);
            } else if (item.port_name_tc.toLowerCase().trim().contains(filterPattern)) {
                filteredList.add(item);
            } else if (item.route_number.toLowerCase().trim().contains(filterPattern)) {
                filteredList.add(item);
            } else {
                // Time is matched in its displayed form, so "0930" becomes "09:30" and the keyword
                // "9:3" finds it.
                String temp = item.time.substring(0, 2) + ":" + item.time.substring(2);
                LogUtils.debug("Sam", "at ferry fliter : " + temp);
                if (temp.toLowerCase().trim().contains(filterPattern)) {
                    filteredList.add(item);
                }

            }
        }
        results.values = filteredList;
        results.count = filteredList.size();

        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        filteredList = (ArrayList<FerrySearchResponseObject.Routes>) results.values;
        adapter.setList(filteredList);
        adapter.notifyDataSetChanged();
    }

}
