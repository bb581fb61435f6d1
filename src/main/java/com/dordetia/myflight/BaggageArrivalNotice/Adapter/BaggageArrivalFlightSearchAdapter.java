/*
 * Backs a RecyclerView of arrival flights that can be narrowed by a free-text search. The adapter
 * keeps two lists: flightInfos, the full list the filter searches, and flightInfos_filter, the
 * list actually shown. processTrueList must run whenever the full list changes, because it resets
 * the shown list to a copy and rebuilds the filter over the new list. filterList hands the text to
 * the Android Filter machinery, which runs performFiltering off the UI thread and then
 * publishResults on it. publishResults swaps the shown list through setList, refreshes the view
 * and passes the same list to the optional callback.
 */
package com.dordetia.myflight.BaggageArrivalNotice.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.FlightSearch.FilterResultCallback;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.FlightResponseObject.FlightInfo;
import com.dordetia.myflight.Utils.object.FlightResponseObject.FlightParts;
import com.dordetia.myflight.Utils.object.FlightResponseObject.Portcalls;

import java.util.ArrayList;

public class BaggageArrivalFlightSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Context used for inflating, resources, language lookups and Glide; it is also the host
     * activity's context.
     */
    Context mContext;
    /**
     * Full, unfiltered list, which the filter searches; set by the constructor and updateList.
     */
    ArrayList<FlightInfo> flightInfos;
    /**
     * List the rows show; getItemCount, onBindViewHolder and getItemFromList all index into this
     * one, never into flightInfos.
     */
    ArrayList<FlightInfo> flightInfos_filter;
    FlightSearchFilter filter;
    /**
     * Optional listener told about each filter result; it may stay null.
     */
    FilterResultCallback filterCallback;

    LayoutInflater mInflater;

    /**
     * Matches each flight against the lowercased search text across airline names, flight numbers,
     * port names, time, city code and status, keeping the order of the source list.
     */
    public class FlightSearchFilter extends Filter {

        private BaggageArrivalFlightSearchAdapter mAdapter;
        /**
         * Same list object the adapter held when this filter was built, not a copy, so a new
         * filter is needed after updateList.
         */
        private ArrayList<FlightInfo> mList;
        private ArrayList<FlightInfo> filteredList;

        public FlightSearchFilter(ArrayList<FlightInfo> mList, BaggageArrivalFlightSearchAdapter adapter) {
            this.mAdapter = adapter;
            this.mList = mList;
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Only the pattern is lowercased; it is not trimmed or stripped of spaces, so the
            // space-removed pass helps only when the stored field has the spaces, e.g. field "CX
            // 888" becomes "cx888", which contains "cx8".
            final String filterPattern = constraint.toString().toLowerCase();
            // Each pass builds a fresh filteredList, and publishResults hands that object to the
            // adapter.
            filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            final int count = mList.size();

            for (int i = 0; i < count; i++) {
                // Set once this flight has been added; every compare helper adds only while it is
                // false, so each flight lands in filteredList at most once.
                boolean mb = false;
                FlightInfo fi = mList.get(i);


                if (fi.flightParts.size() >= 1) {
                    // Scans parts from last to first; order does not change the result, since the
                    // first match adds the flight and later matches are ignored.
                    for (int ii = fi.flightParts.size() - 1; ii >= 0; ii--) {
                        FlightParts fp = fi.flightParts.get(ii);
                        mb = compareAirline(mb, fi, fp, filterPattern, false);
                        // Second pass with spaces removed from the field runs only if the plain
                        // pass found nothing.
                        if (!mb) mb = compareAirline(mb, fi, fp, filterPattern, true);

                    }
                }

                if (fi.portcalls.size() >= 1) {
                    for (int ii = 0, count_pro = fi.portcalls.size(); ii < count_pro; ii++) {
                        Portcalls fp = fi.portcalls.get(ii);
                        // comparePortName returns at once when mb is already true, so port names
                        // are checked only for flights no airline field matched.
                        mb = comparePortName(mb, fi, fp, filterPattern, false);
                        if (!mb) mb = comparePortName(mb, fi, fp, filterPattern, true);
                    }
                }

                // Checked last; its fields are not blank-checked like the ones above, so time,
                // citycode and status must be non-null for every flight.
                mb = compareOther(mb, fi, filterPattern, false);
                if (!mb) mb = compareOther(mb, fi, filterPattern, true);

            }

            // filteredList is handed over as is; publishResults gives this exact object to the
            // adapter and to the callback.
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        /**
         * Checks the airline name in each language, then the flight number, for a substring match
         * and appends fi on the first hit. Blank fields are skipped, so null names are harmless
         * here. Returns the updated flag, which callers feed back in to block duplicates.
         */
        private boolean compareAirline(boolean mb, FlightInfo fi, FlightParts fp, CharSequence filterPattern, boolean remove_space) {

            if (!StringUtils.isBlank(fp.airline)) {
                if ((remove_space ? fp.airline.toLowerCase().trim().replace(" ", "") : fp.airline.toLowerCase().trim()).contains(filterPattern)) {
                    if (!mb) {
                        mb = true;
                        filteredList.add(fi);
                    }
                }
            }
            if (!StringUtils.isBlank(fp.airlineSc)) {
                if ((remove_space ? fp.airlineSc.toLowerCase().trim().replace(" ", "") : fp.airlineSc.toLowerCase().trim()).contains(filterPattern)) {
                    if (!mb) {
                        mb = true;
                        filteredList.add(fi);
                    }
                }
            }

            if (!StringUtils.isBlank(fp.airlineTc)) {
                if ((remove_space ? fp.airlineTc.toLowerCase().trim().replace(" ", "") : fp.airlineTc.toLowerCase().trim()).contains(filterPattern)) {
                    if (!mb) {
                        mb = true;
                        filteredList.add(fi);
                    }
                }
            }
            if (!StringUtils.isBlank(fp.airlineEn)) {
                if ((remove_space ? fp.airlineEn.toLowerCase().trim().replace(" ", "") : fp.airlineEn.toLowerCase().trim()).contains(filterPattern)) {
                    if (!mb) {
                        mb = true;
                        filteredList.add(fi);
                    }
                }
            }
            if (!StringUtils.isBlank(fp.airlineKr)) {
                if ((remove_space ? fp.airlineKr.toLowerCase().trim().replace(" ", "") : fp.airlineKr.toLowerCase().trim()).contains(filterPattern)) {
                    if (!mb) {
                        mb = true;
                        filteredList.add(fi);
                    }
                }
            }
            if (!StringUtils.isBlank(fp.airlineJp)) {
                if ((remove_space ? fp.airlineJp.toLowerCase().trim().replace(" ", "") : fp.airlineJp.toLowerCase().trim()).contains(filterPattern)) {
                    if (!mb) {
                        mb = true;
                        filteredList.add(fi);
                    }
                }
            }


            if (!StringUtils.isBlank(fp.flightNum)) {
                if ((remove_space ? fp.flightNum.toLowerCase().trim().replace(" ", "") : fp.flightNum.toLowerCase().trim()).contains(filterPattern)) {
                    if (!mb) {
                        mb = true;
                        filteredList.add(fi);
                    }
                }
            }
            return mb;
        }

        /**
         * Same pattern as compareAirline, over the port name fields of one port call; returns
         * early when an earlier check already matched.
         */
        private boolean comparePortName(boolean mb, FlightInfo fi, Portcalls fp, CharSequence mPortName, boolean remove_space) {
            if (mb) return mb;
            else {
                if (!StringUtils.isBlank(fp.portname)) {
                    if ((remove_space ? fp.portname.toLowerCase().trim().replace(" ", "") : fp.portname.toLowerCase().trim()).contains(mPortName)) {
                        if (!mb) {
                            mb = true;
                            filteredList.add(fi);
                        }
                    }
                }
                if (!StringUtils.isBlank(fp.portnameSc)) {
                    if ((remove_space ? fp.portnameSc.toLowerCase().trim().replace(" ", "") : fp.portnameSc.toLowerCase().trim()).contains(mPortName)) {
                        if (!mb) {
                            mb = true;
                            filteredList.add(fi);
                        }
                    }
                }

                if (!StringUtils.isBlank(fp.portnameTc)) {
                    if ((remove_space ? fp.portnameTc.toLowerCase().trim().replace(" ", "") : fp.portnameTc.toLowerCase().trim()).contains(mPortName)) {
                        if (!mb) {
                            mb = true;
                            filteredList.add(fi);
                        }
                    }
                }
                if (!StringUtils.isBlank(fp.portnameEn)) {
                    if ((remove_space ? fp.portnameEn.toLowerCase().trim().replace(" ", "") : fp.portnameEn.toLowerCase().trim()).contains(mPortName)) {
                        if (!mb) {
                            mb = true;
                            filteredList.add(fi);
                        }
                    }
                }
                if (!StringUtils.isBlank(fp.portnameKr)) {
                    if ((remove_space ? fp.portnameKr.toLowerCase().trim().replace(" ", "") : fp.portnameKr.toLowerCase().trim()).contains(mPortName)) {
                        if (!mb) {
                            mb = true;
                            filteredList.add(fi);
                        }
                    }
                }
                if (!StringUtils.isBlank(fp.portnameJp)) {
                    if ((remove_space ? fp.portnameJp.toLowerCase().trim().replace(" ", "") : fp.portnameJp.toLowerCase().trim()).contains(mPortName)) {
                        if (!mb) {
                            mb = true;
                            filteredList.add(fi);
                        }
                    }
                }


            }
            return mb;
        }

        /**
         * time is compared without lowercasing or trimming, and status is lowercased but not
         * trimmed. citycode is lowercased and trimmed like the other fields.
         */
        private boolean compareOther(boolean mb, FlightInfo fi, CharSequence filterPattern, boolean remove_space) {

            if ((remove_space ? fi.time.replace(" ", "") : fi.time).contains(filterPattern)) {
                if (!mb) {
                    mb = true;
                    filteredList.add(fi);
                }
            }
            if ((remove_space ? fi.citycode.toLowerCase().trim().replace(" ", "") : fi.citycode.toLowerCase().trim()).contains(filterPattern)) {
                if (!mb) {
                    mb = true;
                    filteredList.add(fi);
                }
            }


            if ((remove_space ? fi.status.toLowerCase().replace(" ", "") : fi.status.toLowerCase()).contains(filterPattern)) {
                if (!mb) {
                    mb = true;
                    filteredList.add(fi);
                }
            }
            return mb;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread, so replacing the shown list and notifying here cannot race
            // with binding.
            mAdapter.setList((ArrayList<FlightInfo>) results.values);
            mAdapter.notifyDataSetChanged();
            if (filterCallback != null) {
                filterCallback.afterFilter(((ArrayList<FlightInfo>) results.values));
            }
        }
    }

    /**
     * Stable ids are turned on, but getItemId returns the position, so an id follows the row slot
     * rather than the flight.
     */
    public BaggageArrivalFlightSearchAdapter(Context mContext, ArrayList<FlightInfo> flightInfos) {
        this.mContext = mContext;
        this.flightInfos = flightInfos;
        mInflater = LayoutInflater.from(mContext);
        setHasStableIds(true);
        //Set true list for filter
        processTrueList();
    }

    /**
     * Replaces the data and rebuilds the filter; any search in effect is dropped, and every flight
     * shows until filterList runs again.
     */
    public void updateList(ArrayList<FlightInfo> flightInfos) {
        this.flightInfos = flightInfos;
        processTrueList();
        notifyDataSetChanged();
    }

    public void setFilterCallback(FilterResultCallback filterCallback) {
        this.filterCallback = filterCallback;
    }

    private void processTrueList() {
        // A separate copy, so setList replacing flightInfos_filter never alters the list the
        // filter searches.
        flightInfos_filter = new ArrayList<>();
        flightInfos_filter.addAll(flightInfos);

        filter = new FlightSearchFilter(flightInfos, this);
    }

    /**
     * Asynchronous: the shown list changes later, when publishResults runs, not when this returns.
     */
    public void filterList(String filterPattern) {
        filter.filter(filterPattern);
    }

    private void setList(ArrayList<FlightInfo> flightInfos_filter) {
        this.flightInfos_filter = flightInfos_filter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cellView = mInflater.inflate(R.layout.item_flight, parent, false);
        return new BaggageArrivalFlightSearchItemViewHolder(cellView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position_holder) {

        // Guards against a position outside the shown list, which can happen if the list was
        // swapped between layout and bind.
        if (position_holder >= flightInfos_filter.size() || position_holder < 0) return;
        final FlightInfo fi = flightInfos_filter.get(position_holder);
        BaggageArrivalFlightSearchItemViewHolder holder_cast = (BaggageArrivalFlightSearchItemViewHolder) holder;

        // Alternates row shading by position: rows 1, 3, 5 get grey and rows 0, 2, 4 white.
        if (position_holder % 2 == 1)
            holder_cast.background.setBackgroundColor(mContext.getResources().getColor(R.color.list_item_grey));
        else holder_cast.background.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        // The header visibility set here at position 0 is overwritten by the displayTime check
        // below, which sets it for every row; only the line's visibility depends on isTrack in the
        // end.
        if (fi.isTrack) {
            if (position_holder == 0) {
                holder_cast.header.setVisibility(View.VISIBLE);
            }
            holder_cast.line.setVisibility(View.VISIBLE);
        } else {
            holder_cast.line.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(fi.displayTime)) {
            holder_cast.header.setVisibility(View.VISIBLE);
            holder_cast.tv_header.setText(fi.displayTime);
        } else {
            holder_cast.header.setVisibility(View.GONE);
        }


        // Holders are reused, so the strike-through flag and new_time view are reset on each bind,
        // or a row could keep another flight's styling.
        holder_cast.origional_time.setText(fi.time);
        holder_cast.origional_time.setTextColor(mContext.getResources().getColor(R.color.bottom_menu_blue));
        holder_cast.origional_time.setPaintFlags(holder_cast.origional_time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder_cast.new_time.setVisibility(View.GONE);

        // Language codes other than tc, sc, kr and jp fall back to the English origin name.
        String lang = LocaleManger.getCurrentLanguage(mContext,0);
        if (lang.equals("tc"))
            holder_cast.destination.setText(fi.oriTc);
        else if (lang.equals("sc"))
            holder_cast.destination.setText(fi.oriSc);
        else if (lang.equals("kr"))
            holder_cast.destination.setText(fi.oriKr);
        else if (lang.equals("jp"))
            holder_cast.destination.setText(fi.oriJp);
        else
            holder_cast.destination.setText(fi.oriEn);



        // Without a reclaim belt the status takes the belt slot, coloured by CommonHKIA by status;
        // with a belt, both show in grey.
        if (TextUtils.isEmpty(fi.reclaimBelt)){
            holder_cast.belt_gate.setText(fi.status);
            holder_cast.belt_gate.setTextColor(mContext.getResources().getColor(CommonHKIA.getFlightStatusColor(mContext, fi.status)));
            holder_cast.status.setVisibility(View.GONE);
        }else{
            holder_cast.belt_gate.setText(mContext.getResources().getString(R.string.belt)+" "+fi.reclaimBelt);
            holder_cast.belt_gate.setTextColor(mContext.getResources().getColor(R.color.flight_status_grey));
            holder_cast.status.setVisibility(View.VISIBLE);
            holder_cast.status.setText(fi.status);
            holder_cast.status.setTextColor(mContext.getResources().getColor(R.color.flight_status_grey));
        }

        holder_cast.belt_gate.setVisibility(View.VISIBLE);
        // Repeats the rule set inside the branches above, so status is hidden exactly when
        // reclaimBelt is empty.
        holder_cast.status.setVisibility(TextUtils.isEmpty(fi.reclaimBelt) ? View.GONE : View.VISIBLE);

        // A via line appears only when there is more than one port call. Port calls whose sequence
        // is "0" are skipped, and the rest are joined with ", ". E.g. sequences "0", "1", "2" with
        // English names A, B, C give the via string, a space, then "B, C". Unlike the destination,
        // the fallback here is the simplified Chinese name.
        if (fi.portcalls.size() > 1) {

            holder_cast.tv_via.setVisibility(View.VISIBLE);
            String combine = "";
            for (int a = 0; a < fi.portcalls.size(); a++) {
                if (!fi.portcalls.get(a).sequence.equals("0")) {


                    if (!combine.isEmpty()) combine += ", ";


                    if (LocaleManger.getCurrentLanguage(mContext,0).equals("en")) {
                        combine += fi.portcalls.get(a).portnameEn;
                    } else if (LocaleManger.getCurrentLanguage(mContext,0).equals("tc")) {
                        combine += fi.portcalls.get(a).portnameTc;
                    }else if (LocaleManger.getCurrentLanguage(mContext,0).equals("kr")) {
                        combine += fi.portcalls.get(a).portnameKr;
                    }else if (LocaleManger.getCurrentLanguage(mContext,0).equals("jp")) {
                        combine += fi.portcalls.get(a).portnameJp;
                    } else {
                        combine += fi.portcalls.get(a).portnameSc;
                    }

                }
            }
            holder_cast.tv_via.setText(mContext.getResources().getString(R.string.via) + " " + combine);
        } else holder_cast.tv_via.setVisibility(View.GONE);
                // Rebuilt on every bind, since the recycled layout may hold the previous flight's
                // airline views.
                addAirline(holder_cast.airline_layout, fi.flightParts);
    }

    @Override
    public int getItemCount() {
        return flightInfos_filter == null ? 0 : flightInfos_filter.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views once at creation so binding does no lookups.
     */
    private static class BaggageArrivalFlightSearchItemViewHolder extends RecyclerView.ViewHolder {

        LinearLayout background;
        LinearLayout header;
        CustomTextView origional_time;
        CustomTextView new_time;
        CustomTextView destination;
        CustomTextView belt_gate;
        CustomTextView status;
        CustomTextView tv_header;
        CustomTextView tv_via;
        LinearLayout airline_layout;
        View line;


        public BaggageArrivalFlightSearchItemViewHolder(View itemView) {
            super(itemView);

            header = itemView.findViewById(R.id.ll_item_flight_header);
            background = itemView.findViewById(R.id.rl_item_flight_bg);


            origional_time = itemView.findViewById(R.id.tv_item_flight_org_time);
            new_time = itemView.findViewById(R.id.tv_item_flight_new_time);
            destination = itemView.findViewById(R.id.tv_item_flight_location);
            belt_gate =  itemView.findViewById(R.id.tv_item_flight_position);
            status =  itemView.findViewById(R.id.tv_item_flight_status);
            tv_header = itemView.findViewById(R.id.tv_item_flight_date_header);
            tv_via = itemView.findViewById(R.id.tv_item_flight_via);
            airline_layout = itemView.findViewById(R.id.ll_item_flight_number);
            line = itemView.findViewById(R.id.line);
        }
    }

    /**
     * Clears the container first, then inflates one logo plus flight number view per flight part,
     * in list order; Glide loads each logo image into its view.
     */
    public void addAirline(LinearLayout ll, ArrayList<FlightParts> mFlight) {

        ll.removeAllViews();
        View layout;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < mFlight.size(); i++) {
            layout = inflater.inflate(R.layout.view_airline_number, null);
            ImageView iv = layout.findViewById(R.id.iv_view_airline_number);
            CustomTextView tv = layout.findViewById(R.id.tv_view_airline_number);




            Glide.with(mContext).load(mFlight.get(i).smallLogoUrl).into(iv);
            tv.setText(mFlight.get(i).flightNum);
            ll.addView(layout);
        }
    }

    /**
     * Position refers to the shown (filtered) list, so positions from a filtered row map to the
     * right flight.
     */
    public FlightInfo getItemFromList(int position) {
        return flightInfos_filter.get(position);
    }

}
