/*
 * Filters flight items by a text constraint. An item is kept when its airline names, flight
 * numbers, port names, time, city code, status or flight contains the lowercased text.
 * performFiltering walks the source list, and the compare helpers append matches to filteredList;
 * the isAdd flag passed through them means an item is added at most once per pass. Each field is
 * tried first as it is and, if nothing matched, again with spaces removed. publishResults hands a
 * copy of the matches to the adapter, reports the count to resultCallback and refreshes the
 * adapter.
 */
package com.dordetia.myflight.FlightSearch;

import android.support.v7.widget.RecyclerView;
import android.widget.Filter;

import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import java.util.ArrayList;

class FlightSearchFilter extends Filter {
    /**
     * Last constraint, stored lowercased so that changeDateFilterStr can run the same search
     * again.
     */
    CharSequence lowerCaseConstraint = "";
    private RecyclerView.Adapter adapter;
    /**
     * Source list held by reference; every pass reads its current contents.
     */
    private ArrayList<FlightResponseObject.FlightInfo> List;
    private ArrayList<FlightResponseObject.FlightInfo> filteredList;
    /**
     * Receives the match count after each publish; set through setResultCallback.
     */
    public FilterResultCallback resultCallback;



    public FlightSearchFilter(ArrayList<FlightResponseObject.FlightInfo> List, FlightListSearchAdapter adapter) {
        this.adapter = adapter;
        this.List = List;
        filteredList = new ArrayList<>();
    }

    /**
     * Re-runs the last constraint synchronously on the calling thread and publishes the results
     * of that pass.
     */
    public void changeDateFilterStr(String dateFilterStr) {

            // Both steps run on the caller's thread, and publishResults notifies the adapter, so
            // this call belongs on the UI thread.
            FilterResults dateResults = performFiltering(lowerCaseConstraint);
            publishResults(lowerCaseConstraint, dateResults);

    }


    /**
     * Filter runs this on its worker thread, while changeDateFilterStr calls it directly;
     * synchronized keeps two passes from interleaving on filteredList.
     */
    @Override
    protected synchronized FilterResults performFiltering(CharSequence constraint) {
        // Lowercased to match the lowercased fields, and stored for reruns.
        lowerCaseConstraint = constraint.toString().toLowerCase();

        // Each pass fills a new list; publishResults hands the adapter a copy so later
        // passes don't change what it shows.
        filteredList = new ArrayList<>();

        final FilterResults results = new FilterResults();
        FlightResponseObject.FlightInfo item;
        int listSize = List.size();
        for (int i = 0; i < listSize; i ++   ) {
            // isAdd starts false for each item and carries across the part, port and other checks,
            // so the first match adds the item and later checks add nothing.
            boolean isAdd = false;
            item = List.get(i);

            // Parts are scanned from last to first; the order does not change the result, because
            // any match adds the item once.
            if (item.flightParts.size() >= 1) {
                for (int j = item.flightParts.size() -1;  j >=  0;  j--) {
                    FlightResponseObject.FlightParts flightParts = item.flightParts.get(j);
                    // The plain comparison runs first, and the spaceless one runs only if it
                    // failed. For example, the constraint "cx123" misses a field "CX 123" as it is
                    // but matches it once spaces are removed, since "cx 123" becomes "cx123".
                    isAdd = compareAirline(isAdd, item, flightParts, lowerCaseConstraint, false);
                    if (!isAdd){
                        isAdd = compareAirline(isAdd, item, flightParts, lowerCaseConstraint, true);
                    }
                }
            }

            if (item.portcalls.size() >= 1) {
                for (int j = 0, portCallsSize = item.portcalls.size(); j < portCallsSize; j++) {
                    FlightResponseObject.Portcalls portCalls = item.portcalls.get(j);
                    isAdd = comparePortName(isAdd, item, portCalls, lowerCaseConstraint, false);
                    if (!isAdd) {
                        isAdd = comparePortName(isAdd, item, portCalls, lowerCaseConstraint, true);
                    }
                }
            }

            // Time, city code, status and flight are checked last, again plain and then spaceless.
            isAdd = compareOther(isAdd, item, lowerCaseConstraint, false);
            if (!isAdd) {
                compareOther(isAdd, item, lowerCaseConstraint, true);
            }
        }

        results.values = filteredList;
        results.count = filteredList.size();
        return results;
    }

    /**
     * time and status are lowercased like the other fields before they are matched against the
     * lowercased constraint.
     */
    private boolean compareOther(boolean isAdd, FlightResponseObject.FlightInfo item, CharSequence lowerCaseConstraint, boolean isSpace) {

        //compare time, citycode, status, flight
        if ((isSpace ? item.time.toLowerCase().replace(" ", "") : item.time.toLowerCase()     ).contains(lowerCaseConstraint) ) {
            // Each field test is guarded by !isAdd, so an item already added by an earlier check
            // or field is not added twice.
            if (!isAdd) {
                filteredList.add(item);
                isAdd = true;
            }
        }


        // City code and flight are trimmed before matching; time and status are not.
        if ((isSpace ? item.citycode.toLowerCase().trim().replace(" ", "") : item.citycode.toLowerCase().trim()).contains(lowerCaseConstraint) ) {
            if (!isAdd) {
                filteredList.add(item);
                isAdd = true;
            }
        }

        if ((isSpace ? item.status.toLowerCase().replace(" ", "") : item.status.toLowerCase()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                filteredList.add(item);
                isAdd = true;
            }
        }

        if ((isSpace ? item.flight.toLowerCase().trim().replace(" ", "") : item.flight.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                filteredList.add(item);
                isAdd = true;
            }
        }

        return isAdd;
    }

    /**
     * Port names in each language are tried in turn. The else-if chain stops at the first
     * non-blank name that contains the constraint, and an item already added skips all of them.
     */
    private boolean comparePortName(boolean isAdd, FlightResponseObject.FlightInfo item, FlightResponseObject.Portcalls portcalls, CharSequence lowerCaseConstraint, boolean isSpace) {
        // compare portname, portname_sc, portname_tc, portname_en, portname_kr, portname_jp
        if (!isAdd) {
            if (!StringUtils.isBlank(portcalls.portname) && (isSpace ? portcalls.portname.toLowerCase().trim().replace(" ", "") : portcalls.portname.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                filteredList.add(item);
                isAdd = true;
            } else if (!StringUtils.isBlank(portcalls.portnameSc) && (isSpace ? portcalls.portnameSc.toLowerCase().trim().replace(" ", "") : portcalls.portnameSc.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                filteredList.add(item);
                isAdd = true;
            } else if (!StringUtils.isBlank(portcalls.portnameTc) && (isSpace ? portcalls.portnameTc.toLowerCase().trim().replace(" ", "") : portcalls.portnameTc.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                filteredList.add(item);
                isAdd = true;
            } else if (!StringUtils.isBlank(portcalls.portnameEn) && (isSpace ? portcalls.portnameEn.toLowerCase().trim().replace(" ", "") : portcalls.portnameEn.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                filteredList.add(item);
                isAdd = true;
            } else if (!StringUtils.isBlank(portcalls.portnameKr) && (isSpace ? portcalls.portnameKr.toLowerCase().trim().replace(" ", "") : portcalls.portnameKr.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                filteredList.add(item);
                isAdd = true;
            } else if (!StringUtils.isBlank(portcalls.portnameJp) && (isSpace ? portcalls.portnameJp.toLowerCase().trim().replace(" ", "") : portcalls.portnameJp.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                filteredList.add(item);
                isAdd = true;
            }
        }
        return isAdd;
    }

    /**
     * The else-if chain stops at the first non-blank airline name or flight number that contains
     * the constraint; a match on an item already added leaves isAdd unchanged and adds nothing.
     */
    private boolean compareAirline(boolean isAdd, FlightResponseObject.FlightInfo item, FlightResponseObject.FlightParts flightParts, CharSequence lowerCaseConstraint, boolean isSpace) {
        // Blank airline names and flight numbers are skipped one by one; the other fields of the
        // part are still compared.
        if (!StringUtils.isBlank(flightParts.airline) || !StringUtils.isBlank( flightParts.airlineSc) || !StringUtils.isBlank(flightParts.airlineTc) || !StringUtils.isBlank(flightParts.airlineEn) || !StringUtils.isBlank(flightParts.airlineKr) || !StringUtils.isBlank(flightParts.airlineJp) || !StringUtils.isBlank(flightParts.flightNum)) {
            // compare airline, airline_sc, airline_tc, airline_en, airline_kr, airline_jp, flight number
            if (!StringUtils.isBlank(flightParts.airline) && (isSpace ? flightParts.airline.toLowerCase().trim().replace(" ", "") : flightParts.airline.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }

            } else if (!StringUtils.isBlank(flightParts.airlineSc) && (isSpace ? flightParts.airlineSc.toLowerCase().trim().replace(" ", "") : flightParts.airlineSc.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }

            } else if (!StringUtils.isBlank(flightParts.airlineTc) && (isSpace ? flightParts.airlineTc.toLowerCase().trim().replace(" ", "") : flightParts.airlineTc.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }

            } else if (!StringUtils.isBlank(flightParts.airlineEn) && (isSpace ? flightParts.airlineEn.toLowerCase().trim().replace(" ", "") : flightParts.airlineEn.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }

            } else if (!StringUtils.isBlank(flightParts.airlineKr) && (isSpace ? flightParts.airlineKr.toLowerCase().trim().replace(" ", "") : flightParts.airlineKr.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }

            } else if (!StringUtils.isBlank(flightParts.airlineJp) && (isSpace ? flightParts.airlineJp.toLowerCase().trim().replace(" ", "") : flightParts.airlineJp.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }

            } else if (!StringUtils.isBlank(flightParts.flightNum) && (isSpace ? flightParts.flightNum.toLowerCase().trim().replace(" ", "") : flightParts.flightNum.toLowerCase().trim()).contains(lowerCaseConstraint)) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }

            }

        }

        return isAdd;

    }

    public void setResultCallback(FilterResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The debug log records the stored constraint, then the adapter receives a new ArrayList
        // built from this pass's results.
        if (adapter instanceof FlightListSearchAdapter) {
            LogUtils.debug("search-filterList-结果:", lowerCaseConstraint.toString());
                ((FlightListSearchAdapter) adapter).updateList((new ArrayList<>((ArrayList<FlightResponseObject.FlightInfo>) results.values)));

                // The callback receives the number of matches from this pass.
                if (resultCallback != null)
                    resultCallback.afterFilter(results.count);
        }
        // Runs after updateList so the RecyclerView redraws with the new list.
        adapter.notifyDataSetChanged();
    }

}
