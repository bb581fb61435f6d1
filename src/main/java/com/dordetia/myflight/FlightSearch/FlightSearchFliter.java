/*
 * Narrows a list of FlightInfo to the items whose airline names, flight numbers, port names, time,
 * city code or status contain the lowercased query, and hands the result to one of two adapters.
 * performFiltering walks the source list in order and, when date filtering is on, skips items
 * whose date is not in the date string. It then tries the flight parts, then the port calls, then
 * the other fields, first with spaces kept and then with spaces removed from the field. A shared
 * isAdd flag passed through the compare helpers lets each item enter filteredList at most once, so
 * the output keeps source order without duplicates. publishResults passes that list to the
 * adapter, and changeDateFilterStr reruns both steps with the last query.
 */
package com.dordetia.myflight.FlightSearch;

import android.support.v7.widget.RecyclerView;
import android.widget.Filter;

import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.FlightResponseObject.FlightInfo;
import com.dordetia.myflight.Utils.object.FlightResponseObject.FlightParts;
import com.dordetia.myflight.Utils.object.FlightResponseObject.Portcalls;

import java.util.ArrayList;

class FlightSearchFliter extends Filter {
    /**
     * The caller's list itself is kept, not a copy, so every pass reads its current contents.
     */
    private ArrayList<FlightInfo> List;
    /**
     * Rebuilt at the start of every pass; the compare helpers append to it, so it must be set
     * before they run.
     */
    private ArrayList<FlightInfo> filteredList;

    /**
     * Only ever a FlightKeywordSearchAdapter or a FlightListAdapter, since those are the only
     * types the constructors accept, which is what lets publishResults cast it.
     */
    private RecyclerView.Adapter adapter;

    /**
     * The last query seen by performFiltering, kept so changeDateFilterStr can rerun with it. It
     * starts empty, and an empty query is contained in every non-null string, so a date change
     * before any search keeps every item that passes the date check.
     */
    CharSequence lowerCaseConstraint = "";
    private String dateFilterStr;
    /**
     * When true, performFiltering drops each item whose date is not a substring of dateFilterStr,
     * so dateFilterStr must then be non-null. Only the second constructor can set it.
     */
    private boolean isDateFilter;

    /**
     * Keyword adapter with no date filtering; dateFilterStr stays null and is never read.
     */
    public FlightSearchFliter(ArrayList<FlightInfo> itemList, FlightKeywordSearchAdapter flightAdapter) {
        adapter = flightAdapter;
        List = itemList;
        this.filteredList = new ArrayList<>();

        isDateFilter = false;
    }

    /**
     * With isDateFilter true, an item whose date string is not part of dateFilterStr is skipped
     * before any of its fields are compared.
     */
    public FlightSearchFliter(ArrayList<FlightInfo> itemList,
                              FlightKeywordSearchAdapter flightAdapter, boolean isDateFilter, String dateFilterStr) {
        adapter = flightAdapter;
        List = itemList;
        this.filteredList = new ArrayList<>();

        this.isDateFilter = isDateFilter;
        this.dateFilterStr = dateFilterStr;
    }

    /**
     * List adapter variant; publishResults sends its results through updateList instead of
     * setList.
     */
    public FlightSearchFliter(ArrayList<FlightInfo> itemList, FlightListAdapter flightAdapter) {
        adapter = flightAdapter;
        List = itemList;
        this.filteredList = new ArrayList<>();

        isDateFilter = false;
    }

    public void changeDateFilterStr(String dateFilterStr) {
        this.dateFilterStr = dateFilterStr;

        // Calls both steps on the calling thread instead of going through filter(), so the adapter
        // already shows the new date filter when this returns.
        publishResults(lowerCaseConstraint, performFiltering(lowerCaseConstraint));
    }


    @Override
    protected synchronized FilterResults performFiltering(CharSequence constraint) {
        // Fields are lowercased inside the helpers, so matching ignores case; constraint must be
        // non-null.
        lowerCaseConstraint = constraint.toString().toLowerCase();
        // Each pass fills a new list, so a list already handed to the adapter is not changed.
        filteredList = new ArrayList<>();
        final FilterResults results = new FilterResults();

        // Each item is appended during its own iteration or not at all, so filteredList keeps the
        // source order.
        for (int i = 0, listSize = List.size(); i < listSize; i++) {
            boolean isAdd = false;
            final FlightInfo item = List.get(i);
            if (isDateFilter && !dateFilterStr.contains(item.date))
                continue;

            if (item.flightParts.size() >= 1) {
                // Parts are walked last to first. Once isAdd is true, later calls return it
                // unchanged and add nothing.
                for (int j = item.flightParts.size() - 1; j >= 0; j--) {
                    FlightParts flightParts = item.flightParts.get(j);
                    isAdd = compareAirline(isAdd, item, flightParts, lowerCaseConstraint, false);
                    if (!isAdd)
                        isAdd = compareAirline(isAdd, item, flightParts, lowerCaseConstraint, true);
                }
            }

            if (item.portcalls.size() >= 1) {
                for (int j = 0, portCallsSize = item.portcalls.size(); j < portCallsSize; j++) {
                    Portcalls portCalls = item.portcalls.get(j);
                    // Name
                    isAdd = comparePortName(isAdd, item, portCalls, lowerCaseConstraint, false);
                    if (!isAdd)
                        isAdd = comparePortName(isAdd, item, portCalls, lowerCaseConstraint, true);
                }
            }

            // Time, Citycode, Status
            isAdd = compareOther(isAdd, item, lowerCaseConstraint, false);
            // The second call's return value is not needed, because it appends the item itself
            // when it matches and the iteration ends here.
            if (!isAdd)
                compareOther(isAdd, item, lowerCaseConstraint, true);
        }

        // values is the same list object as the field, so publishResults receives the list built
        // in this pass.
        results.values = filteredList;
        results.count = filteredList.size();
        return results;
    }

    /**
     * Tries one part's six airline names and then its flight number, and appends item on the first
     * field that contains the query; with isSpace, spaces are removed from the field first. It
     * returns true if the item was added now or isAdd was already true, and it never adds when
     * isAdd is true, which keeps the item unique across the part loop.
     */
    private boolean compareAirline(boolean isAdd, FlightInfo item, FlightParts flightParts, CharSequence lowerCaseConstraint, boolean isSpace) {
        // A part is considered when any of its seven fields is non-blank. Each field is only
        // compared when it is non-blank itself.
        if (!StringUtils.isBlank(flightParts.airline) || !StringUtils.isBlank(flightParts.airlineSc) ||
                !StringUtils.isBlank(flightParts.airlineTc) || !StringUtils.isBlank(flightParts.airlineEn) ||
                !StringUtils.isBlank(flightParts.airlineKr) || !StringUtils.isBlank(flightParts.airlineJp) ||
                !StringUtils.isBlank(flightParts.flightNum)) {
            // Airline
            if (!StringUtils.isBlank(flightParts.airline) && ((isSpace) ? flightParts.airline.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    flightParts.airline.toLowerCase().trim().contains(lowerCaseConstraint))) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }
            } else if (!StringUtils.isBlank(flightParts.airlineSc) && ((isSpace) ? flightParts.airlineSc.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    flightParts.airlineSc.toLowerCase().trim().contains(lowerCaseConstraint))) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }
            } else if (!StringUtils.isBlank(flightParts.airlineTc) && ((isSpace) ? flightParts.airlineTc.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    flightParts.airlineTc.toLowerCase().trim().contains(lowerCaseConstraint))) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }
            } else if (!StringUtils.isBlank(flightParts.airlineEn) && ((isSpace) ? flightParts.airlineEn.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    flightParts.airlineEn.toLowerCase().trim().contains(lowerCaseConstraint))) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }
            } else if (!StringUtils.isBlank(flightParts.airlineKr) && ((isSpace) ? flightParts.airlineKr.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    flightParts.airlineKr.toLowerCase().trim().contains(lowerCaseConstraint))) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }
            } else if (!StringUtils.isBlank(flightParts.airlineJp) && ((isSpace) ? flightParts.airlineJp.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    flightParts.airlineJp.toLowerCase().trim().contains(lowerCaseConstraint))) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }
            } else if (!StringUtils.isBlank(flightParts.flightNum) && ((isSpace) ? flightParts.flightNum.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    flightParts.flightNum.toLowerCase().trim().contains(lowerCaseConstraint))) {
                if (!isAdd) {
                    filteredList.add(item);
                    isAdd = true;
                }
            }
        }
        return isAdd;
    }

    /**
     * Like compareAirline but over six port names. It checks isAdd first, so nothing is compared
     * once the item is in. For port name " Hong Kong " and the query "hongk", only the isSpace
     * call matches, after trimming and space removal give "hongkong".
     */
    private boolean comparePortName(boolean isAdd, FlightInfo item,Portcalls portcalls, CharSequence lowerCaseConstraint, boolean isSpace) {
        if (!isAdd) {
            if (!StringUtils.isBlank(portcalls.portname) && ((isSpace) ? portcalls.portname.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    portcalls.portname.toLowerCase().trim().contains(lowerCaseConstraint))) {
                filteredList.add(item);
                isAdd = true;
            } else if (!StringUtils.isBlank(portcalls.portnameSc) && ((isSpace) ? portcalls.portnameSc.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    portcalls.portnameSc.toLowerCase().trim().contains(lowerCaseConstraint))) {
                filteredList.add(item);
                isAdd = true;
            } else if (!StringUtils.isBlank(portcalls.portnameTc) && ((isSpace) ? portcalls.portnameTc.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    portcalls.portnameTc.toLowerCase().trim().contains(lowerCaseConstraint))) {
                filteredList.add(item);
                isAdd = true;
            } else if (!StringUtils.isBlank(portcalls.portnameEn) && ((isSpace) ? portcalls.portnameEn.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    portcalls.portnameEn.toLowerCase().trim().contains(lowerCaseConstraint))) {
                filteredList.add(item);
                isAdd = true;
            } else if (!StringUtils.isBlank(portcalls.portnameKr) && ((isSpace) ? portcalls.portnameKr.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    portcalls.portnameKr.toLowerCase().trim().contains(lowerCaseConstraint))) {
                filteredList.add(item);
                isAdd = true;
            } else if (!StringUtils.isBlank(portcalls.portnameJp) && ((isSpace) ? portcalls.portnameJp.toLowerCase().trim().replace(" ", "").contains(lowerCaseConstraint) :
                    portcalls.portnameJp.toLowerCase().trim().contains(lowerCaseConstraint))) {
                filteredList.add(item);
                isAdd = true;
            }
        }
        return isAdd;
    }

    /**
     * time, citycode and status are read with no blank check, so they must be non-null. Time is
     * not lowercased, so only its lowercase characters can match the lowercased query.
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
        // The cast holds because performFiltering always stores an ArrayList in values.
        ArrayList<FlightInfo> list = (ArrayList<FlightInfo>) results.values;
        // FlightListAdapter receives the list through updateList and the keyword adapter through
        // setList; the constructors allow no other adapter type.
        if (adapter instanceof FlightListAdapter) {
            ((FlightListAdapter) adapter).updateList(list);
        } else {
            ((FlightKeywordSearchAdapter) adapter).setList(list);
        }
        // The adapter gets the list of the pass that produced these results.
        adapter.notifyDataSetChanged();
    }
}
