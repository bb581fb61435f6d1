/*
 * Shows arrival or departure flights as RecyclerView rows. Rows are drawn only from
 * true_list_filter, which starts empty and is filled by updateList. That call also tells an
 * optional FlightListFragment whether the result is empty, redraws, and posts a bus message to
 * close the loading dialog. onBindViewHolder fills each row with an alternating background, a
 * period header, the scheduled and estimated times, a localized place name, the belt or gate, the
 * status, via airports and code-share flight numbers. The code-share numbers appear in a nested
 * two-column grid from AirLineAdapter. isArrive decides whether a row shows origin and baggage
 * belt or destination and gate.
 */
package com.dordetia.myflight.FlightSearch;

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

    /**
     * isArrive selects the arrival layout, isSearch hides period headers, and isHomePage tints
     * headers grey; all three are fixed at construction.
     */
    Boolean isArrive = false;
    Boolean isSearch = false;
    Boolean isHomePage = false;

    ArrayList<FlightResponseObject.FlightInfo> list;
    LayoutInflater mInflater;
    /**
     * currentLang is fixed at construction and picks origin and destination names, while via names
     * read LocaleManger at bind time instead.
     */
    String currentLang;
    /**
     * The only source of displayed rows; it starts empty, so nothing shows until updateList is
     * called.
     */
    ArrayList<FlightResponseObject.FlightInfo> true_list_filter;
    /**
     * Null when the first constructor is used, in which case updateList skips the empty-result
     * callback.
     */
    FlightListFragment flightListFragment;

    public FlightListAdapter(Context context, ArrayList<FlightResponseObject.FlightInfo> flights,
                             boolean arrive, String lang, boolean search, boolean homePage) {
        this.isSearch = search;
        this.context = context;
        this.isArrive = arrive;
        list = flights;
        currentLang = lang;
		this.isHomePage = homePage;
        mInflater = LayoutInflater.from(context);
        true_list_filter = new ArrayList<>();
        // With stable ids on, getItemId returns the position, so a row's id is simply its index.
        setHasStableIds(true);
    }

    public FlightListAdapter(Context context, ArrayList<FlightResponseObject.FlightInfo> flights,
                             boolean arrive, String lang, boolean search, boolean homePage, FlightListFragment flightListFragment) {
        this.isSearch = search;
        this.context = context;
        this.isArrive = arrive;
        list = flights;
        currentLang = lang;
        this.isHomePage = homePage;
        mInflater = LayoutInflater.from(context);
        true_list_filter = new ArrayList<>();
        this.flightListFragment = flightListFragment;
        setHasStableIds(true);
    }

    /**
     * A null argument gives an empty list, a null list gets a copy of l, and otherwise the
     * existing list is cleared and refilled in place. That last case also changes the list object
     * the caller passed to the constructor.
     */
    public void setList(ArrayList<FlightResponseObject.FlightInfo> l) {
        if (l == null) {
            list = new ArrayList<>();
        } else if (list == null) {
            list = new ArrayList<>(l);
        } else {
            list.clear();
            list.addAll(l);
        }
    }

    /**
     * Copies l into true_list_filter, so later changes to l do not affect the displayed rows until
     * the next call.
     */
    public void updateList(ArrayList<FlightResponseObject.FlightInfo> l) {
        true_list_filter.clear();
        true_list_filter.addAll(l);

        // The fragment receives true when no rows remain, for example when l is empty.
        if(flightListFragment != null)
            flightListFragment.updateResultLayout(true_list_filter.size() == 0);

        notifyDataSetChanged();

        // Ask the flight list screen to close its loading dialog
        Bundle bundle = new Bundle();
        bundle.putString("key", "rxKey_closeFlightListDataDialog");
        MainBus.getInstance().post(bundle);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the row RecyclerView layout params
        // while leaving attachment to RecyclerView.
        return new FlightListItemViewHolder(
                mInflater.inflate(R.layout.item_flight_new, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FlightResponseObject.FlightInfo item = true_list_filter.get(position);
        FlightListItemViewHolder viewHolder = (FlightListItemViewHolder)holder;

        // Odd positions are grey and even ones white, so position 0 is white and position 1 is
        // grey; both branches are set because holders are recycled.
        if(position%2 == 1)
            viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.list_item_grey));
        else
            viewHolder.background.setBackgroundColor(context.getResources().getColor(R.color.white));

        // Tracked flights show the line. INVISIBLE rather than GONE keeps its space, so rows stay
        // the same height. The period-header block below sets the header's visibility again, so
        // its result is what remains.
        if(item.isTrack) {
            if(position == 0) {
                viewHolder.header.setVisibility(View.VISIBLE);
            }
            viewHolder.line.setVisibility(View.VISIBLE);
        } else {
            viewHolder.line.setVisibility(View.INVISIBLE);
        }

        // period header display
        if (!TextUtils.isEmpty(item.displayTime) && !isSearch) {
            viewHolder.header.setVisibility(View.VISIBLE);
            viewHolder.tv_header.setText(item.displayTime);

            if (isHomePage) {
                viewHolder.header.setBackgroundColor(context.getResources().getColor(R.color.list_item_grey));
            }
        } else {
            viewHolder.header.setVisibility(View.GONE);
        }

        // Time display
        if(isArrive){
            viewHolder.origional_time.setText(item.time);
            viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            // Clearing the strike-through flag removes one left from a recycled holder.
            viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.new_time.setVisibility(View.GONE);
        }else{
            // Departures take an estimate from the status through FlightHelper.getEstTime. If the
            // status is empty the estimate stays "" and the plain scheduled time is shown.
            String new_time_string = "";
            if(!TextUtils.isEmpty(item.status)) {
                new_time_string = FlightHelper.getEstTime(item.status);
            }

            // When the estimate is missing or equals the scheduled time, only the scheduled time
            // shows. Otherwise, for example with time "10:30" and estimate "11:05", "10:30" turns
            // grey and struck through and "11:05" appears beside it.
            if(new_time_string.equals("") || new_time_string.equals(item.time)){
                viewHolder.origional_time.setText(item.time);
                viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
                viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.new_time.setVisibility(View.GONE);
            }else{
                viewHolder.origional_time.setText(item.time);
                viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.new_time.setVisibility(View.VISIBLE);
                viewHolder.new_time.setText(new_time_string);
            }
        }

        // Destination display
        if (isArrive) {
            // Codes "tc", "sc", "kr" and "jp" pick their own origin names, and any other code
            // falls back to English.
            if (currentLang.equals("tc")) {
                viewHolder.destination.setText(item.oriTc);
            } else if (currentLang.equals("sc")){
                viewHolder.destination.setText(item.oriSc);
            } else if (currentLang.equals("kr")){
                viewHolder.destination.setText(item.oriKr);
            } else if (currentLang.equals("jp")){
                viewHolder.destination.setText(item.oriJp);
            } else {
                viewHolder.destination.setText(item.oriEn);
            }
            // Without a belt the status takes the belt slot in its status colour and the separate
            // status view is hidden. With a belt the slot reads the belt label, a space and the
            // belt, and the grey status appears below.
            if (TextUtils.isEmpty(item.reclaimBelt)) {
                viewHolder.belt_gate.setText(item.status);
                viewHolder.belt_gate.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context,item.status)));
                viewHolder.status.setVisibility(View.GONE);
            } else {
                viewHolder.belt_gate.setText(context.getResources().getString(R.string.belt) + " " + item.reclaimBelt);
                viewHolder.belt_gate.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText(item.status);
                viewHolder.status.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
            }
        } else {
            // Same language choice as for arrivals, applied to destination names.
            if (currentLang.equals("tc")) {
                viewHolder.destination.setText(item.destTc);
            } else if (currentLang.equals("sc")){
                viewHolder.destination.setText(item.destSc);
            } else if (currentLang.equals("kr")){
                viewHolder.destination.setText(item.destKr);
            } else if (currentLang.equals("jp")){
                viewHolder.destination.setText(item.destJp);
            } else {
                viewHolder.destination.setText(item.destEn);
            }

            // Same layout choice as arrivals, using the gate, except the status is coloured by its
            // value rather than grey.
            if (TextUtils.isEmpty(item.gate)) {
                viewHolder.belt_gate.setText(item.status);
                viewHolder.belt_gate.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context,item.status)));
                viewHolder.status.setVisibility(View.GONE);
            } else {
                viewHolder.belt_gate.setText(context.getResources().getString(R.string.gate) + " " + item.gate);
                viewHolder.belt_gate.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
                viewHolder.status.setVisibility(View.VISIBLE);
                viewHolder.status.setText(item.status);
                viewHolder.status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context,item.status)));
                // Statuses that FlightHelper flags blink. The animation is cleared otherwise, so a
                // recycled holder does not keep blinking for a new flight.
                if(FlightHelper.viewBeedFlash(context,item.status)) {
                    viewHolder.status.startAnimation(FlightHelper.setTextBlinkingAnimation());
                } else {
                    viewHolder.status.clearAnimation();
                }
            }

            // For boarding-soon, boarding and final-call statuses with a bestDatetime, this
            // overrides the time display above, striking the scheduled time and showing the
            // estimate from bestDatetime. The status must match the string resources of the
            // current locale for this to apply.
            if(!TextUtils.isEmpty(item.status) && (item.status.equals(context.getString(R.string.flight_status_boardingsoon)) || item.status.equals(context.getString(R.string.flight_status_boarding))|| item.status.equals(context.getString(R.string.flight_status_finalcall))) && !TextUtils.isEmpty(item.bestDatetime)){
                viewHolder.origional_time.setText(item.time);
                viewHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                viewHolder.origional_time.setPaintFlags(viewHolder.origional_time.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.new_time.setVisibility(View.VISIBLE);
                viewHolder.new_time.setText(FlightHelper.getEstTime(item.bestDatetime));
            }
        }

        // Stopover information
        String via_string = "";
        // Via airports show only when there is more than one port call. With sequences
        // "0","1","2", arrivals skip "0" and keep 1 and 2, while departures skip "2" (size minus
        // one) and keep 0 and 1. Names are joined with ", ", and any language code other than en,
        // tc, kr or jp falls back to the Sc name.
        if(item.portcalls.size() > 1){
            viewHolder.tv_via.setVisibility(View.VISIBLE);

            for (int i = 0; i < item.portcalls.size(); i++) {
                if(isArrive){
                    if (!item.portcalls.get(i).sequence.equals("0")){
                        if (!via_string.isEmpty()){
                            via_string = via_string + ", ";
                        }

                        if (LocaleManger.getCurrentLanguage(context,0).equals("en")) {
                            via_string = via_string + item.portcalls.get(i).portnameEn;
                        } else if (LocaleManger.getCurrentLanguage(context,0).equals("tc")) {
                            via_string = via_string + item.portcalls.get(i).portnameTc;
                        } else if (LocaleManger.getCurrentLanguage(context,0).equals("kr")) {
                            via_string = via_string + item.portcalls.get(i).portnameKr;
                        } else if (LocaleManger.getCurrentLanguage(context,0).equals("jp")) {
                            via_string = via_string + item.portcalls.get(i).portnameJp;
                        } else {
                            via_string = via_string + item.portcalls.get(i).portnameSc;
                        }
                    }
                }else{
                    if (!item.portcalls.get(i).sequence.equals(String.valueOf(item.portcalls.size()-1))){
                        if (!via_string.isEmpty()){
                            via_string = via_string + ", ";
                        }

                        if (LocaleManger.getCurrentLanguage(context,0).equals("en")) {
                            via_string = via_string + item.portcalls.get(i).portnameEn;
                        } else if (LocaleManger.getCurrentLanguage(context,0).equals("tc")) {
                            via_string = via_string + item.portcalls.get(i).portnameTc;
                        } else if (LocaleManger.getCurrentLanguage(context,0).equals("kr")) {
                            via_string = via_string + item.portcalls.get(i).portnameKr;
                        }else if (LocaleManger.getCurrentLanguage(context,0).equals("jp")) {
                            via_string = via_string + item.portcalls.get(i).portnameJp;
                        }else{
                            via_string = via_string + item.portcalls.get(i).portnameSc;
                        }
                    }
                }
            }
            viewHolder.tv_via.setText(context.getResources().getString(R.string.via) + " " + via_string);
        }else{
            viewHolder.tv_via.setVisibility(View.GONE);
        }

        // 共用航班號碼
        int index = -1;
        String largeLogoUrl = item.largeLogoUrl;
        for(int i = 0; i < item.flightParts.size(); i++){
            if(item.flightParts.get(i).flightNum.equals(item.flight)){
                index = i;
            }
        }
        // The removal changes item.flightParts itself, so on later binds of the same item no match
        // remains and nothing more is removed.
        if(index != -1){
            item.flightParts.remove(index);
        }
        Glide.with(context).load(largeLogoUrl).into(viewHolder.iv_main);
        viewHolder.tv_main.setText(item.flight);

        // The remaining code-share parts get a new two-column grid adapter on every bind; with
        // none left the grid is hidden.
        if(item.flightParts.size() > 0){
            AirLineAdapter airLineAdapter = new AirLineAdapter(item.flightParts);
            viewHolder.gv_airline.setLayoutManager(new GridLayoutManager(context, 2));
            viewHolder.gv_airline.setAdapter(airLineAdapter);

            viewHolder.gv_airline.setVisibility(View.VISIBLE);
        }else{
            viewHolder.gv_airline.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
		// Guards against a null filter list, giving zero rows.
		return (true_list_filter != null) ? true_list_filter.size() : 0;
    }

    /**
     * Copies the parts it is given, so later changes to the item's list do not alter a grid
     * already bound.
     */
    public class AirLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<FlightResponseObject.FlightParts> flightParts;

        public AirLineAdapter(ArrayList<FlightResponseObject.FlightParts> flightParts) {
            this.flightParts = new ArrayList<>();
            this.flightParts.clear();
            this.flightParts.addAll(flightParts);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.view_airline_number, parent, false);
            // Each cell is half of the screen width minus 25dp. For example a 1080px screen where
            // dip2px gives 75px yields (1080 - 75) / 2 = 502px, with integer division dropping the
            // half.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((WindowManagerUtil.getScreenWidth(context) - DisplayUtil.dip2px(context,25)) /2,  LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            return new AirLineItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FlightResponseObject.FlightParts airLineParts = flightParts.get(position);
            AirLineItemViewHolder viewHolder = (AirLineItemViewHolder)holder;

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
     * Any exception, such as an out-of-range position, is swallowed and null is returned, so
     * callers must check for null.
     */
    public FlightResponseObject.FlightInfo getItemFromList(int pos) {
        FlightResponseObject.FlightInfo item = null;
        try {
            item = true_list_filter.get(pos);
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Caches every row view once per holder so binding avoids repeated findViewById lookups.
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
            line = (View) view.findViewById(R.id.line);
        }
    }

    static class AirLineItemViewHolder extends RecyclerView.ViewHolder {
        CustomTextView txt_flightNum;
        ImageView img_flightLogo;

        public AirLineItemViewHolder(View view) {
            super(view);
            txt_flightNum = (CustomTextView) view.findViewById(R.id.tv_view_airline_number);
            img_flightLogo = (ImageView) view.findViewById(R.id.iv_view_airline_number);
        }
    }

    /**
     * Clears the layout, then adds one inflated number view per part whose flight number differs
     * from mainFlightNumber. For example, parts CX1, KA2 and JL3 with main CX1 add KA2 and JL3.
     */
    public void addAirline(LinearLayout layout, ArrayList<FlightResponseObject.FlightParts> airline_list, String mainFlightNumber){

        layout.removeAllViews();
            for(int i=0; i<airline_list.size(); i++){
                if(!airline_list.get(i).flightNum.equals(mainFlightNumber)) {
                    View airline_layout = LayoutInflater.from(context).inflate(R.layout.view_airline_number, null);
                    ImageView imageView = (ImageView) airline_layout.findViewById(R.id.iv_view_airline_number);
                    CustomTextView textView = (CustomTextView) airline_layout.findViewById(R.id.tv_view_airline_number);

                    Glide.with(context).load(airline_list.get(i).smallLogoUrl).into(imageView);
                    textView.setText(airline_list.get(i).flightNum);

                    layout.addView(airline_layout);
                }
            }
    }
}
