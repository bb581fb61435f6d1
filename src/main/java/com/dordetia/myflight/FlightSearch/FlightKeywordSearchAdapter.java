/*
 * Flattens a flight response's sections into a single row list and binds each flight to an
 * item_flight row, using the arrival or departure layout chosen at construction. processTrueList
 * copies every section's records into true_list, the source handed to FlightSearchFliter, and into
 * true_list_filter, the list actually shown. filterList and changeDate go through that filter, and
 * setList replaces the shown list and tells the fragment whether it is empty. getItemCount,
 * onBindViewHolder and getItemFromList all read true_list_filter, so row positions and tapped
 * items agree.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.Context;
import android.graphics.Paint;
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
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import java.util.ArrayList;

public class FlightKeywordSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Sections as received; only their recordList entries are used.
     */
    ArrayList<FlightResponseObject.SectionList> list;
    ArrayList<FlightResponseObject.FlightInfo> true_list;
    /**
     * Rows currently displayed; the list starts with every record and setList replaces it.
     */
    ArrayList<FlightResponseObject.FlightInfo> true_list_filter;

    LayoutInflater mInflater;
    Boolean isArrive = false;
    String currentLang;
    /**
     * yyyymmdd date string given to the filter when it is built; changeDate updates the filter
     * later.
     */
    String dateFilterStr;
    FlightSearchFliter flightSearchFliter;
    FlightKeywordListFragment flightKeywordSearchFragment;
    public FlightKeywordSearchAdapter(Context context, ArrayList<FlightResponseObject.SectionList> list, boolean isArrive,String currentLang,FlightKeywordListFragment fragment,String dateFilterStr) {
        this.context = context;
        this.isArrive = isArrive;
        this.list = list;
        true_list = new ArrayList<>();
        this.currentLang = currentLang;
        mInflater = LayoutInflater.from(context);
        flightKeywordSearchFragment = fragment;
        this.dateFilterStr = dateFilterStr;
        // The stable ids are row positions; see getItemId.
        setHasStableIds(true);
        processTrueList();
    }

    /**
     * Both lists receive the same records in section order, so sections of 3 and 2 records give 5
     * rows. A null recordList in any section throws here.
     */
    public void processTrueList() {
        true_list = new ArrayList<>();
        true_list_filter = new ArrayList<>();
        for (int i = 0 ; i < list.size() ; i++) {
            true_list.addAll(list.get(i).recordList);
            true_list_filter.addAll(list.get(i).recordList);
        }
        // A new filter object is made on every rebuild, so a date set earlier through changeDate
        // is replaced by dateFilterStr.
        flightSearchFliter = new FlightSearchFliter(true_list, this, true,dateFilterStr);
    }

    public void changeDate(String newDateStr) {
        flightSearchFliter.changeDateFilterStr(newDateStr);
    }

    /**
     * The new list is stored as given, not copied, and the fragment's no-result text shows only
     * when it is empty.
     */
    public void setList(ArrayList<FlightResponseObject.FlightInfo> list) {
        true_list_filter = list;
        if (list.isEmpty()) {
            flightKeywordSearchFragment.updateLayout(false);
        } else {
            flightKeywordSearchFragment.updateLayout(true);
        }
    }

    public void filterList(String keyword) {
        flightSearchFliter.filter(keyword);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse FlightListAdapter's view holder, so item_flight must hold the views that
        // holder looks up.
        return new FlightListAdapter.FlightListItemViewHolder(mInflater.inflate(R.layout.item_flight, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FlightResponseObject.FlightInfo item = true_list_filter.get(position);

        FlightListAdapter.FlightListItemViewHolder castedHolder = ((FlightListAdapter.FlightListItemViewHolder) holder);
        // Odd positions are grey and even ones white, so rows 0, 1, 2 come out white, grey, white.
        if (position % 2 == 1) {
            castedHolder.background.setBackgroundColor(context.getResources().getColor(R.color.list_item_grey));
        } else {
            castedHolder.background.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // Section headers are never shown in this flat list.
        castedHolder.header.setVisibility(View.GONE);
        if (isArrive) {
            castedHolder.origional_time.setText(item.time);
            castedHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            // Clearing the strike-through flag removes one left on a recycled holder.
            castedHolder.origional_time.setPaintFlags(castedHolder.origional_time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            castedHolder.new_time.setVisibility(View.GONE);
        } else {
            String new_time_string = "";
            // Departures take an estimated time from the status text. When the estimate is empty
            // or equals the scheduled time, only the scheduled time shows, in blue. Example: time
            // 10:00 with estimate 10:25 strikes 10:00 through in grey and shows 10:25.
            if (!TextUtils.isEmpty(item.status)) {
                new_time_string = FlightHelper.getEstTime(item.status);
            }
            if (new_time_string.equals("") || new_time_string.equals(item.time)) {
                castedHolder.origional_time.setText(item.time);
                castedHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
                castedHolder.origional_time.setPaintFlags(castedHolder.origional_time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                castedHolder.new_time.setVisibility(View.GONE);
            } else {
                castedHolder.origional_time.setText(item.time);
                castedHolder.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                castedHolder.origional_time.setPaintFlags(castedHolder.origional_time.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                castedHolder.new_time.setVisibility(View.VISIBLE);
                castedHolder.new_time.setText(new_time_string);
            }
        }

        // Arrivals show the origin and departures the destination, using Traditional Chinese for
        // tc, Simplified Chinese for sc and English otherwise.
        if (isArrive) {
            if (currentLang.equals("tc")) {
                castedHolder.destination.setText(item.oriTc);
            } else if (currentLang.equals("sc")) {
                castedHolder.destination.setText(item.oriSc);
            } else {
                castedHolder.destination.setText(item.oriEn);
            }
            // Without a belt number the status text takes the belt slot and the separate status
            // view is hidden.
            if (TextUtils.isEmpty(item.reclaimBelt)) {
                castedHolder.belt_gate.setText(item.status);
                castedHolder.status.setVisibility(View.GONE);
            } else {
                castedHolder.belt_gate.setText(context.getResources().getString(R.string.belt) + " " + item.reclaimBelt);
                castedHolder.status.setVisibility(View.VISIBLE);
                castedHolder.status.setText(item.status);
                castedHolder.status.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
            }
        } else {
            if (currentLang.equals("tc")) {
                castedHolder.destination.setText(item.destTc);
            } else if (currentLang.equals("sc")) {
                castedHolder.destination.setText(item.destSc);
            } else {
                castedHolder.destination.setText(item.destEn);
            }
            // Stops any blink left on a recycled holder before the status is bound again.
            castedHolder.status.clearAnimation();
            if (TextUtils.isEmpty(item.gate)) {
                castedHolder.belt_gate.setText(item.status);
                castedHolder.status.setVisibility(View.GONE);
            } else {
                castedHolder.belt_gate.setText(context.getResources().getString(R.string.gate) + " " + item.gate);
                castedHolder.status.setVisibility(View.VISIBLE);
                castedHolder.status.setText(item.status);
                // The departure status colour comes from CommonHKIA based on the status text, and
                // the text blinks when FlightHelper.viewBeedFlash returns true.
                castedHolder.status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, item.status)));
                if (FlightHelper.viewBeedFlash(context, item.status)) {
                    castedHolder.status.startAnimation(FlightHelper.setTextBlinkingAnimation());
                }
            }
        }

        // The via text shows only with two or more port calls; arrivals skip the last port and
        // departures skip the first. Example: ports A, B, C read "via A, B" for an arrival and
        // "via B, C" for a departure.
        if (item.portcalls.size() > 1) {
            castedHolder.tv_via.setVisibility(View.VISIBLE);
            String via_string = "";
            for (int i = 0; i < item.portcalls.size(); i++) {
                if ((isArrive && i != item.portcalls.size() - 1) || (!isArrive && i != 0)) {
                    if (!via_string.isEmpty())
                        via_string += ", ";
                    // The language is read again for each port, and Simplified Chinese names are
                    // used for any code other than en, tc, kr or jp.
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
            castedHolder.tv_via.setText(context.getResources().getString(R.string.via)+" "+via_string);

        } else {
            castedHolder.tv_via.setVisibility(View.GONE);
        }


        addAirline(castedHolder.airline_layout, item.flightParts);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a row's id changes whenever filtering moves it.
        return position;
    }

    @Override
    public int getItemCount() {
        return true_list_filter.size();
    }

    /**
     * Earlier children are removed first, because holders are recycled; then one logo and flight
     * number view is added per flight part, in list order, with logos loaded through Glide.
     */
    public void addAirline(LinearLayout airline_layout, ArrayList<FlightResponseObject.FlightParts> list) {
        airline_layout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_airline_number, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_view_airline_number);
            CustomTextView tv = (CustomTextView) view.findViewById(R.id.tv_view_airline_number);
            Glide.with(context).load(list.get(i).smallLogoUrl).into(iv);
            tv.setText(list.get(i).flightNum);
            airline_layout.addView(view);
        }
    }

    public FlightResponseObject.FlightInfo getItemFromList(int pos) {
        // Indexes the displayed list; a position outside it throws.
        return true_list_filter.get(pos);
    }


}
