/*
 * Shows flights in a RecyclerView, one row per entry of the filtered list the caller supplies
 * through updateList, not of the list given to the constructor or setList. Each bind fills a row
 * from a FlightInfo: striped background, optional date header, scheduled time with estimated or
 * boarding time, origin or destination in the chosen language, belt or gate with status, stops,
 * and the main flight with its code-share numbers in a nested two-column grid. Arrival, search and
 * home-page modes are fixed at construction and choose among these layouts. After each update the
 * optional FlightListFragment is told whether the result is empty, and a close message goes out on
 * MainBus.
 */
package com.dordetia.myflight.FlightSearch.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.dordetia.myflight.FlightSearch.FlightListFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.DisplayUtil;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.WindowManagerUtil;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import java.util.ArrayList;

public class FlightListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<FlightResponseObject.FlightInfo> list;
    /**
     * The rows actually shown; getItemCount, binding and getItemFromList read only this list,
     * which starts empty.
     */
    ArrayList<FlightResponseObject.FlightInfo> true_list_filter;
    /**
     * Language code for origin and destination names, given by the caller, unlike the via names,
     * which query LocaleManger on each bind.
     */
    String currentLang;
    LayoutInflater mInflater;
    Boolean isArrive = false;
    Boolean isSearch = false;
    Boolean isHomePage = false;
    /**
     * Null when built with the six-argument constructor, in which case updateList skips the
     * result-layout callback.
     */
    FlightListFragment flightListFragment;

    public FlightListAdapter(Context context, ArrayList<FlightResponseObject.FlightInfo> list, boolean isArrive, String lang, boolean isSearch, boolean isHomePage) {
        this.isSearch = isSearch;
        this.context = context;
        this.isArrive = isArrive;
        this.list = list;
        currentLang = lang;
        this.isHomePage = isHomePage;
        mInflater = LayoutInflater.from(this.context);
        true_list_filter = new ArrayList<>();
        setHasStableIds(true);
    }
    public FlightListAdapter(Context context, ArrayList<FlightResponseObject.FlightInfo> list, boolean isArrive, String lang, boolean isSearch, boolean isHomePage, FlightListFragment flightListFragment) {
        this.isSearch = isSearch;
        this.context = context;
        this.isArrive = isArrive;
        this.list = list;
        currentLang = lang;
        this.isHomePage = isHomePage;
        mInflater = LayoutInflater.from(this.context);
        true_list_filter = new ArrayList<>();
        this.flightListFragment = flightListFragment;
        setHasStableIds(true);
    }

    /**
     * Replaces the contents of list; a null argument leaves an empty list. The identity check
     * matters: if the argument is the same object, clearing first would empty it before addAll and
     * lose every entry, so that case changes nothing.
     */
    public void setList(ArrayList<FlightResponseObject.FlightInfo> list) {
        if (list != null) {
            if (this.list == null) {
                this.list = new ArrayList<>(list);
            } else if (this.list != list) {
                this.list.clear();
                this.list.addAll(list);
            }
        } else {
            this.list = new ArrayList<>();
        }
    }

    /**
     * Copies the new rows into the adapter's own list, reports emptiness to the fragment, asks
     * RecyclerView to rebind every row, then posts a Bundle keyed
     * "rxKey_closeFlightListDataDialog" on MainBus.
     */
    public void updateList(ArrayList<FlightResponseObject.FlightInfo> true_list_filter) {
        this.true_list_filter.clear();
        this.true_list_filter.addAll(true_list_filter);
        if(flightListFragment != null){
            flightListFragment.updateResultLayout(this.true_list_filter.size() == 0);
        }
        notifyDataSetChanged();

        Bundle bundle = new Bundle();
        bundle.putString("key", "rxKey_closeFlightListDataDialog");
        MainBus.getInstance().post(bundle);
    }

    /**
     * Ids are row positions, so an id names a row only until the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row uses the same layout; viewType is not consulted.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.item_flight_new, parent, false);
        return new FlightListItemViewHolder(convertView);
    }

    /**
     * Binds true_list_filter[position]; the sections below run in order, so a later one can
     * override an earlier one, as the boarding block does for the time.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        FlightResponseObject.FlightInfo item = true_list_filter.get(position);
        FlightListItemViewHolder viewHolder = (FlightListItemViewHolder) holder;
        // Rows alternate white and grey: position 0 is white, 1 grey, 2 white, and so on.
        if (position % 2 == 1) {
            viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.list_item_grey));
        } else {
            viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // A tracked flight shows its line marker; the header is also made visible for a tracked
        // first row, though the displayTime test just below settles the header's final visibility.
        if (item.isTrack) {
            if (position == 0) {
                viewHolder.header.setVisibility(View.VISIBLE);
            }
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.line.setVisibility(View.INVISIBLE);
        }
        // The date header appears only outside search mode and only when the item carries
        // displayTime text.
        if (!TextUtils.isEmpty(item.displayTime) && !isSearch) {
            viewHolder.header.setVisibility(View.VISIBLE);
            viewHolder.tv_header.setText(item.displayTime);
            if (isHomePage){
                viewHolder.header.setBackgroundColor(context.getResources().getColor(R.color.list_item_grey));
            }
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }

        // Holders are reused, so each branch resets colour, paint flags and new_time visibility.
        // Clearing the strike-through flag removes one left by a departure row.
        if (isArrive) {
            /* arriving flights */
            viewHolder.origional_time.setText(item.time);
            //set the orig time to blue
            viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            //set the orig time not strike through
            viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.new_time.setVisibility(View.GONE);
        } else {
            /* leaving flights */
            String estimate = "";
            // For departures the estimate is derived from the status text by
            // FlightHelper.getEstTime; with no status it stays empty.
            if (!TextUtils.isEmpty(item.status)) {
                estimate = FlightHelper.getEstTime(item.status);
            }
            // An empty estimate or one equal to the schedule shows the time alone; otherwise the
            // schedule is struck through in grey beside the estimate, e.g. time 10:00 with
            // estimate 10:25 shows a struck 10:00 and 10:25.
            if (estimate.equals("") || estimate.equals(item.time)) {
                viewHolder.origional_time.setText(item.time);
                //set the orig time to blue
                viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
                //set the orig time not strike through
                viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.new_time.setVisibility(View.GONE);
            } else {
                viewHolder.origional_time.setText(item.time);
                //set the orig time to grey
                viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                //set the orig time strike through
                viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.new_time.setVisibility(View.VISIBLE);
                viewHolder.new_time.setText(estimate);
            }

        }

        // Arrivals show where the flight came from (ori fields) and departures where it goes (dest
        // fields); codes other than tc, sc, kr and jp fall back to English.
        if (this.isArrive) {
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
            // Without a reclaim belt the belt slot carries the status in its status colour and the
            // separate status view is hidden; with one, the slot reads the belt string, a space
            // and the belt, and the status moves to its own grey view.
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
            // Departures mirror this with the gate, except that the separate status view keeps its
            // status colour.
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

                // Blinking depends on FlightHelper.viewBeedFlash; clearing otherwise stops an
                // animation left on a recycled row.
                if (FlightHelper.viewBeedFlash(context, item.status)) {
                    viewHolder.status.startAnimation(FlightHelper.setTextBlinkingAnimation());
                } else {
                    viewHolder.status.clearAnimation();
                }
            }

            //Show best time if the flight is boarding
            if (!TextUtils.isEmpty(item.status) && (
                    item.status.equals(context.getString(R.string.flight_status_boardingsoon)) || item.status.equals(context.getString(R.string.flight_status_boarding)) || item.status.equals(context.getString(R.string.flight_status_finalcall)))
                    && !TextUtils.isEmpty(item.bestDatetime)) {
                // Runs after the estimate logic, so for boarding-soon, boarding or final-call
                // status with a bestDatetime it overrides that result, showing the struck schedule
                // beside getEstTime(bestDatetime). Status must equal the string resource text for
                // the current locale exactly to match.
                viewHolder.origional_time.setText(item.time);
                //set the orig time to grey
                viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                //set the orig time strike through
                viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.new_time.setVisibility(View.VISIBLE);
                viewHolder.new_time.setText(FlightHelper.getEstTime(item.bestDatetime));
            }
        }

        // Via text appears only when there is more than one port call.
        if (item.portcalls.size() > 1) {
            viewHolder.tv_via.setVisibility(View.VISIBLE);
            String via_str = "";
            // Sequence is compared as text. Arrivals skip sequence "0" and departures skip the
            // last one; e.g. a departure with calls "0", "1", "2" lists the first two, joined by
            // ", ". Names follow LocaleManger's language, matching en, tc, kr and jp, with
            // anything else taking the Sc name.
            for (int j = 0; j < item.portcalls.size(); j++) {
                //exclude the first one if arrive and the last one if depart
                if (isArrive ? (!item.portcalls.get(j).sequence.equals("0")) : (!item.portcalls.get(j).sequence.equals(String.valueOf(item.portcalls.size() - 1)))) {
                    if (!via_str.isEmpty()) {
                        via_str += ", ";
                    }
                    if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
                        via_str += item.portcalls.get(j).portnameEn;
                    } else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc")) {
                        via_str += item.portcalls.get(j).portnameTc;
                    } else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")) {
                        via_str += item.portcalls.get(j).portnameKr;
                    } else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")) {
                        via_str += item.portcalls.get(j).portnameJp;
                    } else {
                        via_str += item.portcalls.get(j).portnameSc;
                    }
                }
            }
            viewHolder.tv_via.setText(context.getResources().getString(R.string.via) + " " + via_str);
        } else {
            viewHolder.tv_via.setVisibility(View.GONE);
        }

        //set Airline Logo and number
        String url = item.largeLogoUrl;

        // Drop the main flight from the code-share parts
        int removeIndex = -1;

        // If several parts match the main flight number, the loop keeps the last index, so only
        // that one is removed.
        for (int j = 0; j < item.flightParts.size(); j++) {
            if (item.flightParts.get(j).flightNum.equals(item.flight)) {
                removeIndex = j;
            }
        }
        // Removal edits item.flightParts in place, so the main number stays out of the shared
        // FlightInfo and a later bind of the same item finds nothing to remove. E.g. parts CX100
        // and KA200 with flight CX100 leave only KA200.
        if (removeIndex != -1) {
            item.flightParts.remove(removeIndex);
        }

        Glide.with(context).load(url).into(viewHolder.iv_main);
        //set main flight number
        viewHolder.tv_main.setText(item.flight);
        //add additional flight number here
        if (item.flightParts.size() > 0) {
            // A fresh nested adapter and two-column GridLayoutManager are set on every bind, so a
            // recycled grid shows the current item's parts.
            AirLineAdapter adapter = new AirLineAdapter(item.flightParts);

            viewHolder.gv_airline.setLayoutManager(new GridLayoutManager(context, 2));
            viewHolder.gv_airline.setAdapter(adapter);
            viewHolder.gv_airline.setVisibility(View.VISIBLE);
        } else {
            viewHolder.gv_airline.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {

        if (true_list_filter == null) {
            return 0;
        } else {
            return true_list_filter.size();
        }
    }

    /**
     * Returns the shown row at position, or null when the lookup throws, such as for an index out
     * of range.
     */
    public FlightResponseObject.FlightInfo getItemFromList(int position){

        FlightResponseObject.FlightInfo flightInfo = null;

        try {
            flightInfo = true_list_filter.get(position);
        } catch (Exception e){}

        return flightInfo;
    }

    /**
     * Rebuilds layout from scratch with one logo-and-number view per part whose flightNum differs
     * from airlineNumber; an empty list leaves the layout empty.
     */
    public void addAirline(LinearLayout layout, ArrayList<FlightResponseObject.FlightParts> list, String airlineNumber) {
        layout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).flightNum.equals(airlineNumber)) {
                View v = LayoutInflater.from(this.context).inflate(R.layout.view_airline_number, null);
                ImageView img_flightLogo = (ImageView) v.findViewById(R.id.iv_view_airline_number);
                CustomTextView txt_flightNum = (CustomTextView) v.findViewById(R.id.tv_view_airline_number);

                Glide.with(context).load(list.get(i).smallLogoUrl).into(img_flightLogo);
                txt_flightNum.setText(list.get(i).flightNum);

                layout.addView(v);
            }
        }
    }


    /**
     * Looks up the row's views once per inflated row so each bind reuses them instead of searching
     * the tree again.
     */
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
        View line;
        RecyclerView gv_airline;

        public FlightListItemViewHolder(View v) {
            super(v);


            header = (LinearLayout) v.findViewById(R.id.ll_item_flight_header);
            background = (LinearLayout) v.findViewById(R.id.rl_item_flight_bg);
            origional_time = (CustomTextView) v.findViewById(R.id.tv_item_flight_org_time);
            new_time = (CustomTextView) v.findViewById(R.id.tv_item_flight_new_time);
            destination = (CustomTextView) v.findViewById(R.id.tv_item_flight_location);
            belt_gate = (CustomTextView) v.findViewById(R.id.tv_item_flight_position);
            status = (CustomTextView) v.findViewById(R.id.tv_item_flight_status);
            tv_header = (CustomTextView) v.findViewById(R.id.tv_item_flight_date_header);
            tv_via = (CustomTextView) v.findViewById(R.id.tv_item_flight_via);
            tv_main = (CustomTextView) v.findViewById(R.id.tv_airline_number_main);
            iv_main = (ImageView) v.findViewById(R.id.iv_airline_number_main);
            airline_layout = (LinearLayout) v.findViewById(R.id.ll_item_flight_number);
            gv_airline = (RecyclerView) v.findViewById(R.id.gv_airline);
            line = v.findViewById(R.id.line);
        }
    }

    /**
     * Non-static so it can use the outer adapter's mInflater and context. It holds its own copy of
     * the parts list, so later removals from the FlightInfo do not change an adapter already
     * built.
     */
    public class AirLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        public ArrayList<FlightResponseObject.FlightParts> flightParts;

        public AirLineAdapter(ArrayList<FlightResponseObject.FlightParts> list){
            flightParts = new ArrayList<>();
            flightParts.clear();
            flightParts.addAll(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = mInflater.inflate(R.layout.view_airline_number, parent, false);
            // Each cell is half of the screen width minus 25dp; e.g. a 1080px screen where dip2px
            // gives 75px yields (1080 - 75) / 2 = 502px, with integer division dropping the half.
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams((WindowManagerUtil.getScreenWidth(context) - DisplayUtil.dip2px(context, 25.0f))/2, LinearLayout.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(layoutParams);

            return new AirLineItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FlightResponseObject.FlightParts item = flightParts.get(position);
            AirLineItemViewHolder viewHolder = (AirLineItemViewHolder) holder;

            Glide.with(context).load(item.smallLogoUrl).into(viewHolder.img_flightLogo);
            viewHolder.txt_flightNum.setText(item.flightNum);
        }

        @Override
        public int getItemCount() {
            if (flightParts != null) {
                return flightParts.size();
            } else {
                return 0;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Holds the logo and number views of one code-share cell.
     */
    static class AirLineItemViewHolder extends RecyclerView.ViewHolder{
        CustomTextView txt_flightNum;
        ImageView img_flightLogo;

        public AirLineItemViewHolder(View v){
            super(v);
            txt_flightNum = (CustomTextView) v.findViewById(R.id.tv_view_airline_number);
            img_flightLogo = (ImageView) v.findViewById(R.id.iv_view_airline_number);
        }
    }
}
