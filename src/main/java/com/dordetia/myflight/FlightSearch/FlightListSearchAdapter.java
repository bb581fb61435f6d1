/*
 * Binds flight records to rows of a RecyclerView and narrows that list with free-text search.
 * setList copies the incoming flights into mDatas. onBindViewHolder reads mDatas to fill each row
 * with times, origin or destination, status, belt or gate, via stops, and the airline parts, which
 * go into a nested two-column grid served by AirLineAdapter. The ArrayFilter from getFilter copies
 * mDatas into mOriginalValues on its first run and matches every later query against that copy
 * until destroyList drops it; it then swaps the matches into mDatas, notifies the view and reports
 * the count to an optional FilterResultCallback. mLock guards those list copies and the reads of
 * flightParts that filtering and binding both make.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.WindowManagerUtil;
import com.dordetia.myflight.Utils.object.FlightResponseObject.FlightInfo;
import com.dordetia.myflight.Utils.object.FlightResponseObject.FlightParts;
import com.dordetia.myflight.Utils.object.FlightResponseObject.Portcalls;

import java.util.ArrayList;

/**
 * Each row is inflated from item_flight_new. The flight number in item.flight is shown on its own
 * with the large logo, and any other airline parts are listed in the row's nested grid.
 */
public class FlightListSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * True for an arrivals list: rows then show origin names and reclaim belts, always show the
     * scheduled time plain, and leave the first port call out of the via text. False shows
     * destinations, gates and estimated times, and leaves out the last port call instead.
     */
    Boolean isArrive = false;
    LayoutInflater mInflater;
    private boolean isKeySearch = false;
    Context context;
    /**
     * The list currently displayed. Once a filter has been published, this holds the filter's
     * result list rather than a copy made by setList.
     */
    ArrayList<FlightInfo> mDatas;
    /**
     * Language code that picks the origin or destination name fields: "tc", "sc", "kr" and "jp"
     * choose their fields and any other value falls back to the English ones. Binding calls equals
     * on it, so it must not be null.
     */
    String currentLang;

    public FlightListSearchAdapter(Context ctx, boolean arrive, String currentLang, boolean isKeySearch, FlightListSearchFragment flightListSearchFragment) {
        this.context = ctx;
        this.isArrive = arrive;
        this.currentLang = currentLang;
        // The inflater is built once from ctx and is also used by AirLineAdapter to inflate the
        // nested airline cells.
        this.mInflater = LayoutInflater.from(ctx);
        this.isKeySearch = isKeySearch;
        setHasStableIds(true);
    }

    /**
     * Copies the given flights, so later changes to the caller's list do not reach the adapter;
     * null yields an empty list. It neither notifies the view nor touches mOriginalValues, so
     * callers refresh the view themselves, and a filter that has already run keeps searching its
     * earlier copy.
     */
    public void setList(ArrayList<FlightInfo> list) {
        if (list != null) {
            if (mDatas == null) {
                mDatas = new ArrayList<>(list);
            } else {
                mDatas.clear();
                mDatas.addAll(list);
            }
        } else {
            mDatas = new ArrayList<>();
        }
    }

    public void updateList(ArrayList<FlightInfo> list) {
    }

    /**
     * Drops both the displayed list and the filter's copy and redraws with zero rows. The next
     * filter run after setList has supplied new data copies mDatas afresh.
     */
    public void destroyList() {
        this.mOriginalValues = null;
        this.mDatas = null;
        this.notifyDataSetChanged();
    }

    public void filterList(String search) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FlightListItemViewHolder(mInflater.inflate(R.layout.item_flight_new, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FlightInfo item = mDatas.get(position);
        FlightListItemViewHolder viewHolder = (FlightListItemViewHolder) holder;

        // Odd positions get grey and even ones white, so rows alternate. Both branches set a
        // colour because a recycled holder keeps the one from its previous row.
        if (position % 2 == 1) {
            viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.list_item_grey));
        } else {
            viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // Tracked flights show the divider line; the header visibility chosen here is set again by
        // the displayTime check just below, which runs later and sets it in both branches.
        if (item.isTrack) {
            if (position == 0) {
                viewHolder.header.setVisibility(View.VISIBLE);
            }
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.line.setVisibility(View.INVISIBLE);
        }
        // A row shows a header only when its flight carries a displayTime; GONE otherwise, so
        // recycled rows don't keep a stale header.
        if (!TextUtils.isEmpty(item.displayTime)) {
            viewHolder.header.setVisibility(View.VISIBLE);
            viewHolder.tv_header.setText(item.displayTime);
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }
        if (isArrive) {
            viewHolder.origional_time.setText(item.time);
            viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            // Clearing the strike-through flag removes one left from a departure row that used
            // this holder before.
            viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.new_time.setVisibility(View.GONE);
        } else {
            // Departure rows read an estimate from the status text through
            // FlightHelper.getEstTime. If it returns, say, "10:45" while item.time is "10:00", the
            // scheduled time is struck through in grey and 10:45 is shown beside it. An empty
            // result, or one equal to the scheduled time, shows the plain time only.
            String new_time_string = "";
            if (!TextUtils.isEmpty(item.status)) {
                new_time_string = FlightHelper.getEstTime(item.status);
            }

            if (!new_time_string.equals("") && !new_time_string.equals(item.time)) {
                viewHolder.origional_time.setText(item.time);
                viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.new_time.setVisibility(View.VISIBLE);
                viewHolder.new_time.setText(new_time_string);
            } else {
                viewHolder.origional_time.setText(item.time);
                viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
                viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.new_time.setVisibility(View.GONE);
            }
        }
        // Arrival rows show the origin name in the chosen language, while departure rows below
        // show the destination.
        if (isArrive) {
            if (currentLang.equals("tc"))
                viewHolder.destination.setText(item.oriTc);
            else if (currentLang.equals("sc"))
                viewHolder.destination.setText(item.oriSc);
            else if (currentLang.equals("kr"))
                viewHolder.destination.setText(item.oriKr);
            else if (currentLang.equals("jp"))
                viewHolder.destination.setText(item.oriJp);
            else
                viewHolder.destination.setText(item.oriEn);

            // Without a belt, only the status is shown, coloured by CommonHKIA for that status.
            // With a belt, the status and the belt text are both grey.
            if (TextUtils.isEmpty(item.reclaimBelt)) {
                viewHolder.status.setText(item.status);
                viewHolder.status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, item.status)));
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.belt_gate.setVisibility(View.GONE);
            } else {
                viewHolder.belt_gate.setText(context.getResources().getString(R.string.belt) + " " + item.reclaimBelt);
                viewHolder.belt_gate.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
                viewHolder.belt_gate.setVisibility(View.VISIBLE);
                viewHolder.status.setText(item.status);
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
                viewHolder.status.setVisibility(View.VISIBLE);
            }
        } else {
            if (currentLang.equals("tc"))
                viewHolder.destination.setText(item.destTc);
            else if (currentLang.equals("sc"))
                viewHolder.destination.setText(item.destSc);
            else if (currentLang.equals("kr"))
                viewHolder.destination.setText(item.destKr);
            else if (currentLang.equals("jp"))
                viewHolder.destination.setText(item.destJp);
            else
                viewHolder.destination.setText(item.destEn);

            // Without a gate, the status stands alone and any blinking left from a recycled row is
            // cleared.
            if (TextUtils.isEmpty(item.gate)) {
                viewHolder.status.setText(item.status);
                viewHolder.status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, item.status)));
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.belt_gate.setVisibility(View.GONE);
                viewHolder.status.clearAnimation();
            } else {
                viewHolder.belt_gate.setText(context.getResources().getString(R.string.gate) + " " + item.gate);
                viewHolder.belt_gate.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
                viewHolder.belt_gate.setVisibility(View.VISIBLE);
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText(item.status);
                viewHolder.status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, item.status)));

                // FlightHelper.viewBeedFlash decides from the status whether the status text
                // blinks. The else branch stops an animation started for an earlier row in this
                // holder.
                if (
                        FlightHelper.viewBeedFlash(context, item.status)
                        ) {
                    viewHolder.status.startAnimation(FlightHelper.setTextBlinkingAnimation());
                } else {
                    viewHolder.status.clearAnimation();
                }

            }

            // For the three boarding statuses, a non-empty bestDatetime takes over as the shown
            // new time. This runs after the estimate step above, so it replaces whatever that step
            // set, and the scheduled time is struck through.
            if (!TextUtils.isEmpty(item.status) && (item.status.equals(context.getString(R.string.flight_status_boardingsoon)) || item.status.equals(context.getString(R.string.flight_status_boarding)) || item.status.equals(context.getString(R.string.flight_status_finalcall))) && !TextUtils.isEmpty(item.bestDatetime)) {
                viewHolder.origional_time.setText(item.time);
                viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.new_time.setVisibility(View.VISIBLE);
                viewHolder.new_time.setText(FlightHelper.getEstTime(item.bestDatetime));
            }
        }
        // A cancelled flight always shows the cancel string with its status colour and hides the
        // belt or gate, whatever the branches above set.
        if (item.cancel) {
            viewHolder.status.setText(context.getResources().getString(R.string.flight_status_cancel));
            viewHolder.status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(this.context, context.getResources().getString(R.string.flight_status_cancel))));
            viewHolder.status.setVisibility(View.VISIBLE);
            viewHolder.belt_gate.setVisibility(View.GONE);
        }

        // Via text appears only when there are at least two port calls. The end point of the
        // journey is left out by its sequence value.
        if (item.portcalls.size() > 1) {
            viewHolder.tv_via.setVisibility(View.VISIBLE);
            String via_string = "";
            for (int i = 0; i < item.portcalls.size(); i++) {
                // Departures skip the call whose sequence equals size minus one, and arrivals skip
                // sequence "0". With three calls numbered "0", "1" and "2", a departure lists
                // calls 0 and 1, and an arrival lists calls 1 and 2.
                if ((!isArrive && !item.portcalls.get(i).sequence.equals(String.valueOf(item.portcalls.size() - 1))) || (isArrive && !item.portcalls.get(i).sequence.equals("0"))) {
                    if (!via_string.isEmpty()) via_string = via_string + ", ";
                    // Port names follow LocaleManger's current language rather than currentLang.
                    // Any code other than en, tc, kr or jp falls back to the Sc field, while the
                    // destination above falls back to English.
                    if (LocaleManger.getCurrentLanguage(context, 0).equals("en"))
                        via_string = via_string + item.portcalls.get(i).portnameEn;
                    else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc"))
                        via_string = via_string + item.portcalls.get(i).portnameTc;
                    else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr"))
                        via_string = via_string + item.portcalls.get(i).portnameKr;
                    else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp"))
                        via_string = via_string + item.portcalls.get(i).portnameJp;
                    else
                        via_string = via_string + item.portcalls.get(i).portnameSc;
                }
            }
            viewHolder.tv_via.setText(context.getResources().getString(R.string.via) + " " + via_string);
        } else {
            viewHolder.tv_via.setVisibility(View.GONE);
        }

        //Add Airline Parts
        String largeLogoUrl = "";
        int index = -1;
        largeLogoUrl = item.largeLogoUrl;

        // Finds the last part whose flight number equals the main flight and leaves it out of a
        // copy. The main flight is shown separately, and item.flightParts keeps every part for
        // later binds and the filter.
        ArrayList<FlightParts> otherParts = new ArrayList<>(item.flightParts);
        // The lock stops these reads of flightParts from running at the same time as the filter,
        // which reads the same lists on its own thread under mLock. For example, with parts P0, P1
        // and P2 where only P1's flightNum equals item.flight, index becomes 1 and the grid shows
        // P0 and P2.
        synchronized (mLock) {
            for (int i = 0; i < item.flightParts.size(); i++) {
                if (item.flightParts.get(i).flightNum.equals(item.flight)) {
                    index = i;
                }
            }
            if (index != -1) {
                otherParts.remove(index);
            }
        }
        // The main logo comes from item.largeLogoUrl, while the grid cells load each part's
        // smallLogoUrl.
        Glide.with(context).load(largeLogoUrl).into(viewHolder.iv_main);
        viewHolder.tv_main.setText(item.flight);
        // A new AirLineAdapter and a two-column GridLayoutManager are made on every bind, so the
        // grid always shows this row's parts. With no other parts the grid is hidden.
        if (otherParts.size() > 0) {
            AirLineAdapter airLineAdapter = new AirLineAdapter(otherParts);
            viewHolder.gv_airline.setLayoutManager(new GridLayoutManager(context, 2));
            viewHolder.gv_airline.setAdapter(airLineAdapter);
            viewHolder.gv_airline.setVisibility(View.VISIBLE);
        } else {
            viewHolder.gv_airline.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Reports zero when mDatas has not been set yet or destroyList has cleared it, so no row
        // is bound without data.
        return (mDatas != null && mDatas.size() >= 0) ? mDatas.size() : 0;
    }

    /**
     * Returns null instead of throwing when pos is out of range or no list is set, because any
     * exception from the lookup is swallowed.
     */
    public FlightInfo getItemFromList(int pos) {
        FlightInfo flight = null;
        try {
            flight = mDatas.get(pos);
        } catch (Exception e) {

        }
        return flight;
    }

    /**
     * Callback stored here so getFilter can pass it to an ArrayFilter created after
     * setFilterCallback was called.
     */
    private FilterResultCallback filterCallback;
    private ArrayFilter mFilter;
    /**
     * Copy of mDatas taken on the first filter run. Every query is matched against it, so a
     * narrowed result never limits the next search.
     */
    private ArrayList<FlightInfo> mOriginalValues;
    /**
     * Guards the copies of mOriginalValues and the reads of flightParts, because performFiltering
     * runs on the Filter's worker thread while binding runs on the UI thread.
     */
    private final Object mLock = new Object();

    @Override
    public Filter getFilter() {
        // A single ArrayFilter is created lazily and reused, and it is given the current callback
        // on each call.
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }

        if (filterCallback != null) {
            mFilter.setResultCallback(filterCallback);
        }
        return mFilter;
    }


    /**
     * Updates an existing filter as well, so the callback takes effect whether it is set before or
     * after getFilter.
     */
    public void setFilterCallback(FilterResultCallback filterCallback) {
        this.filterCallback = filterCallback;
        if (mFilter != null) {
            mFilter.setResultCallback(filterCallback);
        }
    }

    /**
     * Matches a query against the copy taken on the first run. performFiltering runs on a
     * background thread and publishResults runs on the UI thread, as android.widget.Filter does.
     */
    private class ArrayFilter extends Filter {
        public FilterResultCallback resultCallback;

        public void setResultCallback(FilterResultCallback callback) {
            this.resultCallback = callback;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The copy is taken only once, from whatever mDatas holds at that moment, and later
            // runs reuse it.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(mDatas);
                }
            }
            // An empty or null query restores every flight from the copy. It is handed out as a
            // new list, so swapping it into mDatas leaves the copy unchanged.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<FlightInfo> list;
                synchronized (mLock) {
                    list = new ArrayList<>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();

            } else {
                // Only the query is lowercased. Spaces inside it are kept, so the space-stripped
                // second pass in each compare method helps only queries typed without spaces.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<FlightInfo> values;
                synchronized (mLock) {
                    values = new ArrayList<>(mOriginalValues);
                }

                final int mFlightListSize = values.size();
                final ArrayList<FlightInfo> newValues = new ArrayList<>();


                // A flight is tested in three stages: airline parts, then port calls, then its own
                // fields. Each stage runs only while isAdd is false, so a flight is added at most
                // once.
                for (int i = 0; i < mFlightListSize; i++) {
                    boolean isAdd = false;

                    final FlightInfo value = values.get(i);

                    // CHECK AirLine
                    synchronized (mLock) {
                        // Parts are tested from last to first. Each part is matched first against
                        // its trimmed, lowercased text, then with all spaces removed. For example,
                        // the query "ab12" misses "AB 12" on the first pass but matches "ab12" on
                        // the second.
                        if (value.flightParts.size() >= 1)
                            for (int j = value.flightParts.size() - 1; j >= 0; j--) {
                                FlightParts flightParts = value.flightParts.get(j);
                                if (!isAdd) {
                                    isAdd = compareAirline(isAdd, flightParts, prefixString, false);
                                    if (!isAdd) {
                                        isAdd = compareAirline(isAdd, flightParts, prefixString, true);
                                    }

                                    if (isAdd) {
                                        newValues.add(value);
                                        break;
                                    }

                                }
                            }
                    }

                    //Check PortName
                    final int mPortCallsSize = (value.portcalls.size() >= 1) ? value.portcalls.size() : 1;
                    // Port names get the same two passes as the airline parts.
                    if (value.portcalls.size() >= 1) {

                        for (int j = 0; j < mPortCallsSize; j++) {
                            Portcalls portCalls = value.portcalls.get(j);
                            if (!isAdd) {
                                isAdd = comparePortName(isAdd, portCalls, prefixString, false);
                                if (!isAdd) {
                                    isAdd = comparePortName(isAdd, portCalls, prefixString, true);
                                }

                                if (isAdd) {
                                    newValues.add(value);
                                    break;
                                }
                            }
                        }
                    }

                    //Check time/citycode/status/airline/flight
                    if (!isAdd) {
                        isAdd = compareOther(isAdd, value, prefixString, false);
                        if (!isAdd) {
                            isAdd = compareOther(isAdd, value, prefixString, true);
                        }

                        if (isAdd) {
                            newValues.add(value);
                        }
                    }

                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }


        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // A result with values replaces the displayed list with the matched flights, reports
            // how many matched, and redraws. A null result leaves the display unchanged.
            if (results != null && results.values != null) {
                mDatas = (ArrayList<FlightInfo>) results.values;

                if (mDatas != null) {
                    if (resultCallback != null)
                        resultCallback.afterFilter(mDatas.size());
                } else {
                    if (resultCallback != null)
                        resultCallback.afterFilter(0);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true when any non-blank airline name field or the flight number contains the query;
     * otherwise it returns isAdd unchanged. A non-blank field that does not match falls through to
     * the next else-if, so every field is tried. When isSpace is true, all spaces are removed from
     * the field before the test.
     */
    private boolean compareAirline(boolean isAdd, FlightParts flightParts, CharSequence lowerCaseConstraint, boolean isSpace) {

        if (!StringUtils.isBlank(flightParts.airline) && (isSpace ? flightParts.airline.toLowerCase().trim().replace(" ", "") : flightParts.airline.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(flightParts.airlineSc) && (isSpace ? flightParts.airlineSc.toLowerCase().trim().replace(" ", "") : flightParts.airlineSc.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(flightParts.airlineTc) && (isSpace ? flightParts.airlineTc.toLowerCase().trim().replace(" ", "") : flightParts.airlineTc.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(flightParts.airlineEn) && (isSpace ? flightParts.airlineEn.toLowerCase().trim().replace(" ", "") : flightParts.airlineEn.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(flightParts.airlineKr) && (isSpace ? flightParts.airlineKr.toLowerCase().trim().replace(" ", "") : flightParts.airlineKr.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(flightParts.airlineJp) && (isSpace ? flightParts.airlineJp.toLowerCase().trim().replace(" ", "") : flightParts.airlineJp.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(flightParts.flightNum) && (isSpace ? flightParts.flightNum.toLowerCase().trim().replace(" ", "") : flightParts.flightNum.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }
        }
        return isAdd;
    }

    /**
     * Same rule as compareAirline, applied to the port name fields: portname, then Sc, Tc, En, Kr
     * and Jp, stopping at the first field that contains the query.
     */
    private boolean comparePortName(boolean isAdd, Portcalls portcalls, CharSequence lowerCaseConstraint, boolean isSpace) {

        if (!StringUtils.isBlank(portcalls.portname) && (isSpace ? portcalls.portname.toLowerCase().trim().replace(" ", "") : portcalls.portname.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(portcalls.portnameSc) && (isSpace ? portcalls.portnameSc.toLowerCase().trim().replace(" ", "") : portcalls.portnameSc.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(portcalls.portnameTc) && (isSpace ? portcalls.portnameTc.toLowerCase().trim().replace(" ", "") : portcalls.portnameTc.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(portcalls.portnameEn) && (isSpace ? portcalls.portnameEn.toLowerCase().trim().replace(" ", "") : portcalls.portnameEn.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(portcalls.portnameKr) && (isSpace ? portcalls.portnameKr.toLowerCase().trim().replace(" ", "") : portcalls.portnameKr.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(portcalls.portnameJp) && (isSpace ? portcalls.portnameJp.toLowerCase().trim().replace(" ", "") : portcalls.portnameJp.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        }
        return isAdd;
    }

    /**
     * time is compared without lowercasing or trimming. Against the lowercased query, only its
     * lowercase characters can match. status is lowercased but not trimmed.
     */
    private boolean compareOther(boolean isAdd, FlightInfo item, CharSequence lowerCaseConstraint, boolean isSpace) {

        // Passing isSpace removes spaces from the field, never from the query, so "1030" can match
        // a time written as "10 30".
        if (!StringUtils.isBlank(item.time) && (isSpace ? item.time.replace(" ", "") : item.time).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(item.citycode) && (isSpace ? item.citycode.toLowerCase().trim().replace(" ", "") : item.citycode.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(item.status) && (isSpace ? item.status.toLowerCase().replace(" ", "") : item.status.toLowerCase()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(item.flight) && (isSpace ? item.flight.toLowerCase().trim().replace(" ", "") : item.flight.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        } else if (!StringUtils.isBlank(item.airline) && (isSpace ? item.airline.toLowerCase().trim().replace(" ", "") : item.airline.toLowerCase().trim()).contains(lowerCaseConstraint)) {
            if (!isAdd) {
                isAdd = true;
            }

        }
        return isAdd;
    }

    /**
     * Serves the nested grid of airline parts in a row. It keeps its own copy of the list passed
     * in, and it uses the outer adapter's inflater and context.
     */
    public class AirLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<FlightParts> flightParts = new ArrayList<>();

        public AirLineAdapter(ArrayList<FlightParts> flightParts) {
            this.flightParts.clear();
            this.flightParts.addAll(flightParts);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = mInflater.inflate(R.layout.view_airline_number, parent, false);
            // Each cell is set to half of the screen width after subtracting
            // DisplayUtil.dip2px(context, 25), to fit two columns. For example, a 1080 px screen
            // with a subtracted value of 75 gives (1080 − 75) / 2 = 502 px, since integer division
            // drops the half pixel.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((WindowManagerUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 25)) / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);

            return new AirLineItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Shows each part's small logo through Glide next to its flight number.
            FlightParts airLineParts = flightParts.get(position);
            AirLineItemViewHolder viewHolder = (AirLineItemViewHolder) holder;
            Glide.with(context).load(airLineParts.smallLogoUrl).into(viewHolder.img_flightLogo);
            viewHolder.txt_flightNum.setText(airLineParts.flightNum);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return flightParts != null ? flightParts.size() : 0;
        }
    }

    /**
     * Looks up every view in the flight row once, when the holder is created, so that binding only
     * sets values.
     */
    static class FlightListItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout background, header;
        CustomTextView origional_time, new_time, destination, belt_gate, status, tv_header, tv_via, tv_main;
        ImageView iv_main;
        LinearLayout airline_layout;
        RecyclerView gv_airline;

        View line;

        public FlightListItemViewHolder(View view) {
            super(view);
            header = (LinearLayout) view.findViewById(R.id.ll_item_flight_header);
            background = (LinearLayout) view.findViewById(R.id.rl_item_flight_bg);
            origional_time = (CustomTextView) view.findViewById(R.id.tv_item_flight_org_time);
            new_time = (CustomTextView) view.findViewById(R.id.tv_item_flight_new_time);
            destination = (CustomTextView) view.findViewById(R.id.tv_item_flight_location);
            belt_gate = (CustomTextView) view.findViewById(R.id.tv_item_flight_position);
            status = (CustomTextView) view.findViewById(R.id.tv_item_flight_status);
            tv_header = (CustomTextView) view.findViewById(R.id.tv_item_flight_date_header);
            tv_via = (CustomTextView) view.findViewById(R.id.tv_item_flight_via);
            tv_main = (CustomTextView) view.findViewById(R.id.tv_airline_number_main);
            iv_main = (ImageView) view.findViewById(R.id.iv_airline_number_main);
            airline_layout = (LinearLayout) view.findViewById(R.id.ll_item_flight_number);
            gv_airline = (RecyclerView) view.findViewById(R.id.gv_airline);

            line = view.findViewById(R.id.line);
        }
    }

    /**
     * Holds the logo and flight-number views of one airline cell in the nested grid.
     */
    static class AirLineItemViewHolder extends RecyclerView.ViewHolder {
        CustomTextView txt_flightNum;
        ImageView img_flightLogo;

        public AirLineItemViewHolder(View view) {
            super(view);
            txt_flightNum = (CustomTextView) view.findViewById(R.id.tv_view_airline_number);
            img_flightLogo = (ImageView) view.findViewById(R.id.iv_view_airline_number);
        }
    }

}
