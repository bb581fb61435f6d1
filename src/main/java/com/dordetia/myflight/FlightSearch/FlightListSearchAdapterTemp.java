/*
 * Feeds a RecyclerView with flight search result rows and fills each row from a
 * FlightResponseObject.FlightInfo. setList fills the working list, processTrueList copies it into
 * the full list and hands the result callback to the keyword filter when both exist, and
 * updateList replaces the rows actually shown and refreshes the view. filterList passes a keyword
 * on to the filter only in key-search mode. Each bound row shows a date header, the scheduled or
 * estimated time, a localized place name, the belt or gate with the status, the via ports, the
 * main airline logo, and a nested two-column grid of the other flight numbers built by
 * AirLineAdapter.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.WindowManagerUtil;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import java.util.ArrayList;
import java.util.Vector;

public class FlightListSearchAdapterTemp extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reaches the filter in two ways: through setFilterCallback, or through processTrueList once a
     * filter exists. So it does not matter which is set first.
     */
    private FilterResultCallback filterCallback;

    /**
     * Stays null until setList is called, so a processTrueList call made before that does nothing.
     */
    ArrayList<FlightResponseObject.FlightInfo> list;
    /**
     * Full list and filtered list
     */
    ArrayList<FlightResponseObject.FlightInfo> true_list, true_list_filter;

    Context context;
    /**
     * Compared against "tc", "sc", "kr" and "jp" to pick the place name, and any other value falls
     * back to English; equals is called on it, so it must not be null.
     */
    String currentLang;
    LayoutInflater mInflater;
    /**
     * Picks the arrival layout (origin, baggage belt) when true, and the departure layout
     * (destination, gate, boarding estimate) when false.
     */
    Boolean isArrive = false;

    /**
     * Filter for keyword search
     */
    FlightSearchFilter flightSearchFilter;
    /**
     * When false, filterList ignores every keyword.
     */
    private boolean isKeySearch = false;


    public FlightListSearchAdapterTemp(Context c,
                                       boolean t,
                                       String l,
                                       boolean isKeySearch,
                                       FlightListSearchFragment flightListSearchFragment) {
        context = c;
        isArrive = t;
        currentLang = l;
        mInflater = LayoutInflater.from(c);

        this.isKeySearch = isKeySearch;

        // Paired with getItemId, which returns the row position as the id.
        setHasStableIds(true);

        // Created here so that getItemCount and updateList never see null; the adapter shows no
        // rows until updateList is called.
        true_list_filter = new ArrayList<>();
        // list is still null at this point, so this call has no effect until setList has run.
        processTrueList();
    }

    /**
     * Rebuilds true_list from list inside the same ArrayList instance, so anything holding that
     * reference sees the new contents.
     */
    public void processTrueList() {
        if (list != null) {
            if (true_list == null) {
                true_list = new ArrayList<FlightResponseObject.FlightInfo>();
            }
            true_list.clear();
            true_list.addAll(list);

            /**
             * For filtered list
             */
            if (filterCallback != null && flightSearchFilter != null){
                flightSearchFilter.setResultCallback(filterCallback);
            }
        }
    }

    /**
     * A null argument gives an empty list, the first real call copies the Vector, and later calls
     * clear and refill the same instance. Nothing is redrawn, because rows come from
     * true_list_filter.
     */
    public void setList(Vector<FlightResponseObject.FlightInfo> l) {
        if (l == null) {
            list = new ArrayList<FlightResponseObject.FlightInfo>();
        } else if (list == null) {
            list = new ArrayList<FlightResponseObject.FlightInfo>(l);
        } else {
            list.clear();
            list.addAll(l);
        }
    }

    /**
     * Replaces the shown rows with l and redraws all of them; l must not be null, since addAll
     * would throw.
     */
    public void updateList(Vector<FlightResponseObject.FlightInfo> l) {
        true_list_filter.clear();
        true_list_filter.addAll(l);
        processTrueList();
        notifyDataSetChanged();
    }

    /**
     * To filter original list
     *
     * @param word
     */
    public void filterList(String word) {
        // Only logs and forwards the word when key search is on and a filter has been set.
        if (isKeySearch && flightSearchFilter != null) {
            LogUtils.debug("search-filterList:",word);
            flightSearchFilter.filter(word);
        }
    }
//    *********************** RECYCLE VIEWER STUFF START ************

    static class FlightListItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout header;
        LinearLayout background;
        CustomTextView origional_time;
        CustomTextView new_time;
        CustomTextView destination;
        CustomTextView belt_gate;
        CustomTextView status;
        CustomTextView tv_header;
        CustomTextView tv_via;

        CustomTextView tv_main;
        ImageView iv_main;

        LinearLayout airline_layout;
        RecyclerView gv_airline;

        View line;

        /**
         * Looks up every child view once, so binds reuse the references instead of searching the
         * tree each time.
         */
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false for attach because RecyclerView adds the row to the parent itself.
        View view = mInflater.inflate(R.layout.item_flight_new, parent, false);
        return new FlightListSearchAdapterTemp.FlightListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Indexes true_list_filter, the same list whose size getItemCount reports, so every
        // position handed in is in range.
        FlightResponseObject.FlightInfo item = true_list_filter.get(position);
        FlightListItemViewHolder viewHolder = (FlightListItemViewHolder) holder;

        // Stripes the rows: odd positions get grey and even ones white, so positions 0 to 3 come
        // out white, grey, white, grey.
        if (position % 2 == 1) {
            viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.list_item_grey));
        } else {
            viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Only the separator line lasts from this block, because the displayTime check below sets
        // the header visibility again for every row.
        if (item.isTrack) {
            if (position == 0) {
                viewHolder.header.setVisibility(View.VISIBLE);
            }
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.line.setVisibility(View.INVISIBLE);
        }


        // Setting GONE on empty is needed so that a recycled holder does not keep the date header
        // of an earlier row.
        if (!TextUtils.isEmpty(item.displayTime)) {
            viewHolder.header.setVisibility(View.VISIBLE);
            viewHolder.tv_header.setText(item.displayTime);
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }


        // Arrival rows always show the scheduled time in blue and hide the second time view.
        if (isArrive) {
            viewHolder.origional_time.setText(item.time);
            viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            // Clearing the strike-through flag removes one left on a recycled holder by an earlier
            // row with a changed time.
            viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.new_time.setVisibility(View.GONE);
        } else {
            // Stays "" when the status is empty, which sends the row to the plain scheduled-time
            // branch.
            String new_time_string = "";
            if (!TextUtils.isEmpty(item.status)) {
                new_time_string = FlightHelper.getEstTime(item.status);
            }

            // Strikes through the scheduled time and shows the estimate only when they differ.
            // With time "10:00" and an estimate of "10:30", the row shows a struck grey 10:00 and
            // then 10:30; with an equal estimate it shows 10:00 alone.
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

        if (isArrive) {

            if (currentLang.equals("tc")) {
                viewHolder.destination.setText(item.oriTc);
            } else if (currentLang.equals("sc")) {
                viewHolder.destination.setText(item.oriSc);
            } else if (currentLang.equals("kr")) {
                viewHolder.destination.setText(item.oriKr);
            } else if (currentLang.equals("jp")) {
                viewHolder.destination.setText(item.oriJp);
            } else {
                viewHolder.destination.setText(item.oriEn);
            }

            // Without a belt, the status itself takes the belt slot in its status colour. With a
            // belt, the slot shows the belt label and number, and the status appears in grey below
            // it.
            if (TextUtils.isEmpty(item.reclaimBelt)) {
                viewHolder.belt_gate.setText(item.status);
                viewHolder.belt_gate.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, item.status)));
                viewHolder.status.setVisibility(View.GONE);
            } else {
                viewHolder.belt_gate.setText(context.getResources().getString(R.string.belt) + " " + item.reclaimBelt);
                viewHolder.belt_gate.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText(item.status);
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
            }
        } else {

            if (currentLang.equals("tc")) {
                viewHolder.destination.setText(item.destTc);
            } else if (currentLang.equals("sc")) {
                viewHolder.destination.setText(item.destSc);
            } else if (currentLang.equals("kr")) {
                viewHolder.destination.setText(item.destKr);
            } else if (currentLang.equals("jp")) {
                viewHolder.destination.setText(item.destJp);
            } else {
                viewHolder.destination.setText(item.destEn);
            }

            // Without a gate, the status fills the gate slot. With a gate, the status sits below
            // in its status colour and blinks when viewBeedFlash returns true.
            if (TextUtils.isEmpty(item.gate)) {
                viewHolder.belt_gate.setText(item.status);
                viewHolder.belt_gate.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, item.status)));
                viewHolder.status.setVisibility(View.GONE);
            } else {
                viewHolder.belt_gate.setText(context.getResources().getString(R.string.gate) + " " + item.gate);
                viewHolder.belt_gate.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText(item.status);
                viewHolder.status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, item.status)));

                if (FlightHelper.viewBeedFlash(context, item.status)) {
                    viewHolder.status.startAnimation(FlightHelper.setTextBlinkingAnimation());
                } else {
                    // Clearing is needed because the holder may be recycled from a row whose
                    // status was blinking.
                    viewHolder.status.clearAnimation();
                }
            }

            // For the boarding-soon, boarding and final-call statuses, when bestDatetime is
            // present, this replaces the time set above: the scheduled time is struck through and
            // the time derived from bestDatetime is shown. The statuses are matched against
            // localized string resources, so the status text must use the same language as the app
            // resources.
            if (!TextUtils.isEmpty(item.status) &&
                    (item.status.equals(context.getString(R.string.flight_status_boardingsoon)) || item.status.equals(context.getString(R.string.flight_status_boarding)) || item.status.equals(context.getString(R.string.flight_status_finalcall))) &&
                    !TextUtils.isEmpty(item.bestDatetime)) {
                viewHolder.origional_time.setText(item.time);
                viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.new_time.setVisibility(View.VISIBLE);
                viewHolder.new_time.setText(FlightHelper.getEstTime(item.bestDatetime));
            }
        }

        // A single port call needs no via line, so the view is hidden.
        if (item.portcalls.size() > 1) {
            viewHolder.tv_via.setVisibility(View.VISIBLE);
            String via_string = "";

            for (int i = 0; i < item.portcalls.size(); i++) {

                // Marks the port call to leave out: for departures the one whose sequence equals
                // size - 1, for arrivals the one with sequence "0". With three departure port
                // calls numbered "0", "1" and "2", only the names for "0" and "1" are joined with
                // ", ".
                boolean flag;

                if (!isArrive) {
                    flag = item.portcalls.get(i).sequence.equals(String.valueOf(item.portcalls.size() - 1));
                } else {
                    flag = item.portcalls.get(i).sequence.equals("0");
                }

                if (!flag) {
                    if (!via_string.isEmpty()) {
                        via_string += ", ";
                    }

                    // Takes the language from LocaleManger rather than currentLang, and the
                    // fallback here is the Simplified Chinese name, so "sc" ends up in the last
                    // branch.
                    if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
                        via_string += item.portcalls.get(i).portnameEn;
                    } else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc")) {
                        via_string += item.portcalls.get(i).portnameTc;
                    } else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")) {
                        via_string += item.portcalls.get(i).portnameKr;
                    } else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")) {
                        via_string += item.portcalls.get(i).portnameJp;
                    } else {
                        via_string += item.portcalls.get(i).portnameSc;
                    }
                }
            }

            viewHolder.tv_via.setText(context.getResources().getString(R.string.via) + " " + via_string);
        } else {
            viewHolder.tv_via.setVisibility(View.GONE);
        }

        int index = -1;
        // No break, so if flightNum matches item.flight more than once, the last match is the one
        // taken and left out.
        for (int i = 0; i < item.flightParts.size(); i++) {
            if (item.flightParts.get(i).flightNum.equals(item.flight)) {
                index = i;
            }
        }

        // The grid below lists the other flight numbers from a copy, so the item itself keeps
        // every part for later binds and the filter.
        ArrayList<FlightResponseObject.FlightParts> otherParts = new ArrayList<>(item.flightParts);
        String largeLogoUrl;
        // With a matching part, its small logo becomes the main logo and that part leaves the
        // grid; otherwise the item's own large logo is shown and every part stays in the grid.
        if (index != -1) {
            largeLogoUrl = item.flightParts.get(index).smallLogoUrl;
            otherParts.remove(index);
        } else {
            largeLogoUrl = item.largeLogoUrl;
        }

        Glide.with(context).load(largeLogoUrl).into(viewHolder.iv_main);
        viewHolder.tv_main.setText(item.flight);


        // Each bind makes a new adapter and a two-column layout manager, so a recycled grid never
        // keeps the parts of an earlier row.
        if (otherParts.size() > 0) {
            AirLineAdapter airLineAdapter = new AirLineAdapter(otherParts);

            viewHolder.gv_airline.setLayoutManager(new GridLayoutManager(context, 2));
            viewHolder.gv_airline.setAdapter(airLineAdapter);
            viewHolder.gv_airline.setVisibility(View.VISIBLE);

        }
        else {
            // Hidden when the row has no other flight numbers, which also clears a grid left by a
            // recycled holder.
            viewHolder.gv_airline.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return true_list_filter == null ? 0 : true_list_filter.size();
    }


//    *********************** RECYCLE VIEWER STUFF END ************

    /**
     * @param pos - Single selected position
     * @return - Single selected item
     */
    public FlightResponseObject.FlightInfo getItemFromList(int pos) {
        // Returns null for an out-of-range position or any other exception, so callers must check
        // for null.
        FlightResponseObject.FlightInfo item = null;

        try {
            item = true_list_filter.get(pos);
        } catch (Exception e) {
        }

        return item;
    }

    /**
     * If no filter exists yet, the callback is kept and handed over later by processTrueList.
     */
    public void setFilterCallback(FilterResultCallback filterCallback) {
        this.filterCallback = filterCallback;
        if (flightSearchFilter !=null){
            flightSearchFilter.setResultCallback(filterCallback);
        }
    }


    /**
     * Clears the layout first, so repeated calls replace the views instead of adding to them, then
     * adds one logo and number view for each part whose number differs from mainFlightNumber.
     */
    public void addAirline(LinearLayout layout, ArrayList<FlightResponseObject.FlightParts> airline_list, String mainFlightNumber) {
        View airline_layout;

        layout.removeAllViews();

        for (int i = 0; i < airline_list.size(); i++) {

            if (!airline_list.get(i).flightNum.equals(mainFlightNumber)) {
                airline_layout = LayoutInflater.from(context).inflate(R.layout.view_airline_number, null);
                ImageView imageView = (ImageView) airline_layout.findViewById(R.id.iv_view_airline_number);
                CustomTextView textView = (CustomTextView) airline_layout.findViewById(R.id.tv_view_airline_number);
                Glide.with(context).load(airline_list.get(i).smallLogoUrl).into(imageView);
                textView.setText(airline_list.get(i).flightNum);
                layout.addView(airline_layout);
            }
        }
    }

    /**
     * Non-static, so it can use the outer adapter's context and inflater for the nested grid
     * cells.
     */
    public class AirLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<FlightResponseObject.FlightParts> flightParts = new ArrayList<>();


        /**
         * Copies the parts into its own list, so later changes to the caller's list do not change
         * a grid that is already shown.
         */
        public AirLineAdapter(ArrayList<FlightResponseObject.FlightParts> flightParts){
            this.flightParts.clear();
            this.flightParts.addAll(flightParts);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.view_airline_number, parent, false);

            // Each cell takes half of the screen width minus the side margins
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((WindowManagerUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 25)) / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Replaces the layout params the inflater set, so every cell gets the computed half
            // width.
            view.setLayoutParams(lp);

            return new AirLineItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position is within flightParts because getItemCount reports that list's size.
            FlightResponseObject.FlightParts airLineParts = flightParts.get(position);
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
            // flightParts is set when the field is declared, so the null check only matters if the
            // public field is later set to null.
            return flightParts != null ? flightParts.size() : 0;
        }
    }

    /**
     * Static, since it only holds its two child views and needs nothing from the adapter.
     */
    static class AirLineItemViewHolder extends RecyclerView.ViewHolder {

        CustomTextView txt_flightNum;
        ImageView img_flightLogo;

        public AirLineItemViewHolder(View view) {
            super(view);
            txt_flightNum = view.findViewById(R.id.tv_view_airline_number);
            img_flightLogo = view.findViewById(R.id.iv_view_airline_number);
        }
    }


}
