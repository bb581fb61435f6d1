/*
 * Narrows a list of FlightInfo for a FlightKeywordSearchAdapter to the items whose flight number,
 * airline or port names, time, city code or status contain the lowercased query. performFiltering
 * visits items in source order and tries flight parts, then port calls, then the other fields,
 * guarding every add with isAdd so each item lands in filteredList at most once. Name fields are
 * compared both as stored and lowercased with spaces removed, with no blank or null checks.
 * publishResults reads the filteredList field, not its results argument, and hands it to the
 * adapter.
 */
package com.dordetia.myflight.FlightSearch;

import android.widget.Filter;

import com.dordetia.myflight.Utils.object.FlightResponseObject.FlightInfo;
import com.dordetia.myflight.Utils.object.FlightResponseObject.FlightParts;
import com.dordetia.myflight.Utils.object.FlightResponseObject.Portcalls;

import java.util.ArrayList;
import java.util.List;

public class FlightSearchFliterTemp extends Filter {
    /**
     * The caller's list itself, read on every pass.
     */
    private ArrayList<FlightInfo> mList;
    /**
     * Replaced at the start of every pass; the helpers append to it and publishResults hands it to
     * the adapter.
     */
    private ArrayList<FlightInfo> filteredList;
    private FlightKeywordSearchAdapter adapter;

    public FlightSearchFliterTemp(ArrayList<FlightInfo> itemList, FlightKeywordSearchAdapter flightAdapter) {

        this.adapter = flightAdapter;
        this.mList = itemList;
        this.filteredList = new ArrayList<>();
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Fields are compared as stored and also lowercased without spaces, so constraint must be
        // non-null.
        final CharSequence lowerCaseConstraint = constraint.toString().toLowerCase();
        filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();

        for (int i = 0, listSize = mList.size(); i < listSize; i++) {
            boolean isAdd = false;
            final FlightInfo item = mList.get(i);
            // compareAirline adds the item whenever a part matches, whatever isAdd was on entry.
            // It is therefore called only while isAdd is false, so an item is added at most once.
            if (item.flightParts.size() >= 1) {
                // Parts are checked from last to first, and only the first match adds the item.
                for (int j = item.flightParts.size() - 1; j >= 0; j--) {
                    FlightParts flightParts = item.flightParts.get(j);
                    if (!isAdd)
                        isAdd = compareAirline(isAdd, item, flightParts, lowerCaseConstraint);
                    if (!isAdd)
                        isAdd = compareAirline(isAdd, item, flightParts, lowerCaseConstraint);
                }
            }

            if (item.portcalls.size() >= 1) {
                for (int j = 0, listSizePortname = item.portcalls.size(); j < listSizePortname; j++) {
                    Portcalls portcalls = item.portcalls.get(j);
                    if (!isAdd)
                        isAdd = comparePortname(isAdd, item, portcalls, lowerCaseConstraint);
                    if (!isAdd)
                        isAdd = comparePortname(isAdd, item, portcalls, lowerCaseConstraint);
                }
            }

            // Time, Citycode, Status
            isAdd = compareOther(isAdd, item, lowerCaseConstraint, false);
            if (!isAdd)
                compareOther(isAdd, item, lowerCaseConstraint, true);
        }

        results.values = filteredList;
        results.count = filteredList.size();
        return results;
    }

    /**
     * Tries the flight number first and then six airline names, each both as stored and
     * lowercased, trimmed and without spaces. The as-stored check succeeds only where the field
     * already holds the query in lowercase. All seven fields must be non-null. For example, flight
     * number "CX 123" with the query "cx123" fails as stored, then matches as "cx123", and the
     * item is appended.
     */
    private boolean compareAirline(boolean isAdd, FlightInfo item, FlightParts flightParts, CharSequence lowerCaseConstraint) {
        List<String> objList = new ArrayList<>();
        if (flightParts.flightNum.contains(lowerCaseConstraint) || flightParts.flightNum.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint)) {
            filteredList.add(item);
            isAdd = true;
        } else {
            // Builds the names in the order airline, Sc, Tc, Kr, Jp, En, which is the order they
            // are tried.
            for (int i = 0; i < 6; i++) {
                String value = "";
                if (i == 0)
                    value = flightParts.airline;
                else if (i == 1)
                    value = flightParts.airlineSc;
                else if (i == 2)
                    value = flightParts.airlineTc;
                else if (i == 3)
                    value = flightParts.airlineKr;
                else if (i == 4)
                    value = flightParts.airlineJp;
                else if (i == 5)
                    value = flightParts.airlineEn;
                objList.add(value);
            }

            for (int i = 0; i < objList.size(); i++) {
                // break stops at the first matching name, so the item is appended once; the else
                // resets isAdd, so the result is false when no name matches.
                if (objList.get(i).contains(lowerCaseConstraint) || objList.get(i).toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint)) {
                    filteredList.add(item);
                    isAdd = true;
                    break;
                } else {
                    isAdd = false;
                }
            }
        }
        return isAdd;
    }

    /**
     * The same two-form comparison as compareAirline, over the six port names with no flight
     * number step; all six must be non-null.
     */
    private boolean comparePortname(boolean isAdd, FlightInfo item, Portcalls portcalls, CharSequence lowerCaseConstraint) {
        List<String> objList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            String value = "";
            if (i == 0)
                value = portcalls.portname;
            else if (i == 1)
                value = portcalls.portnameSc;
            else if (i == 2)
                value = portcalls.portnameTc;
            else if (i == 3)
                value = portcalls.portnameKr;
            else if (i == 4)
                value = portcalls.portnameJp;
            else if (i == 5)
                value = portcalls.portnameEn;
            objList.add(value);
        }

        for (int i = 0; i < objList.size(); i++) {
            if (objList.get(i).contains(lowerCaseConstraint) || objList.get(i).toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint)) {
                filteredList.add(item);
                isAdd = true;
                break;
            } else {
                isAdd = false;
            }
        }
        return isAdd;
    }

    /**
     * This works the same as in FlightSearchFliter. Time is not lowercased, and all
     * three fields must be non-null.
     */
    private boolean compareOther(boolean isAdd, FlightInfo item, CharSequence lowerCaseConstraint, boolean isSpace) {
        // Time
        if (((isSpace) ? item.time.replace(" ", "") : item.time).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                filteredList.add(item);
                isAdd = true;
            }
        }
        // Citycode
        if (((isSpace) ? item.citycode.toLowerCase().trim().replace(" ", "") : item.citycode.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                filteredList.add(item);
                isAdd = true;
            }
        }
        // Status
        if (((isSpace) ? item.status.toLowerCase().replace(" ", "") : item.status.toLowerCase()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                filteredList.add(item);
                isAdd = true;
            }
        }
        return isAdd;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {

        // Each filtering pass fills a fresh list, so the list passed here is not cleared later.
        adapter.setList(filteredList);
        // A full refresh rebinds every row, since no per-item change is reported.
        adapter.notifyDataSetChanged();
    }
}
