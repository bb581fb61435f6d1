/*
 * Binds a list of arrival or departure flights into RecyclerView rows and narrows that list with a
 * free-text search. setList copies flights into mDatas, and onBindViewHolder reads mDatas to fill
 * each row with time, destination, gate or belt, status, via ports, logo and partner flight
 * numbers; the partner numbers go into a nested AirLineAdapter grid. ArrayFilter snapshots mDatas
 * into mOriginalValues the first time it runs and checks each flight against the lowercased term
 * through compareAirline, comparePortName and compareOther. It then replaces mDatas with the
 * matches and reports their count to a FilterResultCallback. destroyList drops both lists, which
 * empties the adapter.
 */
package com.dordetia.myflight.FlightSearch.adapter;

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
import com.dordetia.myflight.FlightSearch.FilterResultCallback;
import com.dordetia.myflight.FlightSearch.FlightListSearchFragment;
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

public class FlightListSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    Context context;
    /**
     * Rows currently shown; the filter's publishResults replaces this list with the matching
     * subset.
     */
    ArrayList<FlightInfo> mDatas;
    /**
     * Chooses arrival layout (origin, baggage belt, plain time) over departure layout
     * (destination, gate, estimated time, blinking status).
     */
    Boolean isArrive = false;
    String currentLang;
    LayoutInflater mInflater;
    private ArrayFilter mFilter;
    private ArrayList<FlightInfo> mOriginalValues; // Values to be unfiltered
    private FilterResultCallback filterCallback;
    private boolean isKeySearch = false;
    /**
     * Guards the copies taken from mOriginalValues inside performFiltering, which Filter runs off
     * the UI thread.
     */
    private final Object mLock = new Object();

    /**
     * Ids are the positions themselves, so after a filter changes mDatas the same id can belong to
     * a different flight.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public FlightListSearchAdapter(Context context, boolean isArrive, String lang, boolean isKeySearch, FlightListSearchFragment filterListener) {
        this.context = context;
        this.isArrive = isArrive;
        this.currentLang = lang;
        this.mInflater = LayoutInflater.from(context);
        this.isKeySearch = isKeySearch;
        setHasStableIds(true);
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach the adapter; the FlightInfo objects themselves are shared. Null becomes an empty list.
     * It does not call notifyDataSetChanged itself.
     */
    public void setList(ArrayList<FlightInfo> list) {
        synchronized (FlightListAdapter.class) {
            if (list == null) {
                mDatas = new ArrayList<FlightInfo>();
            } else {
                mDatas = new ArrayList<FlightInfo>(list);
            }
        }
    }

    public void updateList(ArrayList<FlightInfo> list) {
    }

    /**
     * Drops both the shown list and the filter snapshot. getItemCount then returns 0, and the next
     * filter run finds mDatas null and returns empty results.
     */
    public void destroyList() {
        this.mOriginalValues = null;
        this.mDatas = null;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FlightListItemViewHolder viewHolder = new FlightListItemViewHolder(mInflater.inflate(R.layout.item_flight_new, parent, false));
        return viewHolder;
    }

    /**
     * View holders are recycled, so every branch below resets the colours, paint flags, visibility
     * and animation it touches; otherwise a reused row would keep state from the flight it showed
     * before.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FlightInfo info = mDatas.get(position);
        FlightListItemViewHolder vh = (FlightListItemViewHolder) holder;
        // Alternates row backgrounds: odd positions are grey, even positions are white.
        if (position % 2 == 1) {
            vh.background.setBackgroundColor(context.getResources().getColor(R.color.accessibility_gray_background_color));
        } else {
            vh.background.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        if (info.isTrack) {
            if (position == 0) {
                vh.header.setVisibility(View.VISIBLE);
            }
            vh.line.setVisibility(View.VISIBLE);
        } else {
            vh.line.setVisibility(View.INVISIBLE);
        }


        // This runs after the track check, so the header's final visibility depends only on
        // whether the flight has a displayTime.
        if (!TextUtils.isEmpty(info.displayTime)) {
            vh.header.setVisibility(View.VISIBLE);
            vh.tv_header.setText(info.displayTime);
        } else {
            vh.header.setVisibility(View.GONE);
        }


        // Arrivals always show the scheduled time alone, in blue, with strike-through cleared.
        if (isArrive) {
            vh.origional_time.setText(info.time);
            vh.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
            vh.origional_time.setPaintFlags(vh.origional_time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            vh.new_time.setVisibility(View.GONE);
        } else {
            // For departures, the estimate is whatever FlightHelper.getEstTime extracts from the
            // status text; it stays empty when there is no status.
            String bestTime = "";

            if (!TextUtils.isEmpty(info.status)) {
                bestTime = FlightHelper.getEstTime(info.status);
            }

            // If there is an estimate that differs from the scheduled time, the scheduled time is
            // greyed and struck through and the estimate appears beside it. For example, time
            // "10:00" with estimate "10:25" shows a struck "10:00" next to "10:25". An equal or
            // empty estimate shows only the blue scheduled time.
            if (!bestTime.equals("") && !bestTime.equals(info.time)) {
                vh.origional_time.setText(info.time);
                vh.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                vh.origional_time.setPaintFlags(vh.origional_time.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                vh.new_time.setVisibility(View.VISIBLE);
                vh.new_time.setText(bestTime);
            } else {
                vh.origional_time.setText(info.time);
                vh.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_blue));
                vh.origional_time.setPaintFlags(vh.origional_time.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                vh.new_time.setVisibility(View.GONE);
            }
        }

        if (isArrive) {
            // Origin name in the app language: tc, sc, kr or jp, with English for any other code.
            if (currentLang.equals("tc"))
                vh.destination.setText(info.oriTc);
            else if (currentLang.equals("sc"))
                vh.destination.setText(info.oriSc);
            else if (currentLang.equals("kr"))
                vh.destination.setText(info.oriKr);
            else if (currentLang.equals("jp"))
                vh.destination.setText(info.oriJp);
            else
                vh.destination.setText(info.oriEn);

            // With no baggage belt, the status takes its colour from CommonHKIA and the belt field
            // is hidden. Once a belt is known, the belt and the status are both shown in grey.
            if (TextUtils.isEmpty(info.reclaimBelt)) {

                try {
                    vh.status.setText(TextUtils.isEmpty(info.status) ? "" : info.status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vh.status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, info.status)));
                vh.status.setVisibility(View.VISIBLE);
                vh.belt_gate.setVisibility(View.GONE);

            } else {

                vh.belt_gate.setText(context.getResources().getString(R.string.belt) + " " + info.reclaimBelt);
                vh.belt_gate.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
                vh.belt_gate.setVisibility(View.VISIBLE);

                try {
                    vh.status.setText(TextUtils.isEmpty(info.status) ? "" : info.status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vh.status.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
                vh.status.setVisibility(View.VISIBLE);
            }

        } else {
            // Destination name, using the same language fallback as the arrival branch.
            if (currentLang.equals("tc"))
                vh.destination.setText(info.destTc);
            else if (currentLang.equals("sc"))
                vh.destination.setText(info.destSc);
            else if (currentLang.equals("kr"))
                vh.destination.setText(info.destKr);
            else if (currentLang.equals("jp"))
                vh.destination.setText(info.destJp);
            else
                vh.destination.setText(info.destEn);


            // With no gate, the status is coloured and shown, the gate field is hidden, and any
            // blink animation left from a recycled row is cleared.
            if (TextUtils.isEmpty(info.gate)) {
                try {
                    vh.status.setText(TextUtils.isEmpty(info.status) ? "" : info.status);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                vh.status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, info.status)));
                vh.status.setVisibility(View.VISIBLE);
                vh.belt_gate.setVisibility(View.GONE);
                vh.status.clearAnimation();
            } else {

                vh.belt_gate.setText(context.getResources().getString(R.string.gate) + " " + info.gate);
                vh.belt_gate.setTextColor(context.getResources().getColor(R.color.flight_status_grey));
                vh.belt_gate.setVisibility(View.VISIBLE);

                vh.status.setVisibility(View.VISIBLE);
                try {
                    vh.status.setText(TextUtils.isEmpty(info.status) ? "" : info.status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                vh.status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, info.status)));

                // FlightHelper.viewBeedFlash decides from the status whether the status text
                // blinks; otherwise any earlier animation is cleared.
                if (FlightHelper.viewBeedFlash(context, info.status)) {
                    vh.status.startAnimation(FlightHelper.setTextBlinkingAnimation());
                } else {
                    vh.status.clearAnimation();
                }
            }

            // For the boarding-soon, boarding and final-call statuses, an estimate taken from
            // bestDatetime replaces the time display chosen above, even when the status-based
            // estimate was empty. The statuses are compared to the localized strings, so status
            // must be in the same language as the resources.
            if (!TextUtils.isEmpty(info.status)) {
                if (info.status.equals(context.getString(R.string.flight_status_boardingsoon))
                        || info.status.equals(context.getString(R.string.flight_status_boarding))
                        || info.status.equals(context.getString(R.string.flight_status_finalcall))) {

                    if (!TextUtils.isEmpty(info.bestDatetime)) {
                        vh.origional_time.setText(info.time);
                        vh.origional_time.setTextColor(context.getResources().getColor(R.color.bottom_menu_grey));
                        vh.origional_time.setPaintFlags(vh.origional_time.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        vh.new_time.setVisibility(View.VISIBLE);
                        vh.new_time.setText(FlightHelper.getEstTime(info.bestDatetime));
                    }
                }
            }
        }

        // Cancellation is applied last, so it overrides any status text, colour or belt/gate shown
        // by the branches above.
        if (info.cancel) {
            try {
                vh.status.setText(context.getResources().getString(R.string.flight_status_cancel));
            } catch (Exception e) {
                e.printStackTrace();
            }
            vh.status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, context.getResources().getString(R.string.flight_status_cancel))));
            vh.status.setVisibility(View.VISIBLE);
            vh.belt_gate.setVisibility(View.GONE);
        }

        String viastr = "";

        // The via line appears only when there are at least two port calls. A single-element list
        // means a direct flight and hides the line.
        if (info.portcalls.size() > 1) {
            vh.tv_via.setVisibility(View.VISIBLE);

            for (int j = 0; j < info.portcalls.size(); j++) {

                // Skip the origin (arrivals) or the final destination (departures)
                if (isArrive) {
                    if (info.portcalls.get(j).sequence.equals("0")) {
                        continue;
                    }
                } else {
                    // Departures skip the port whose sequence equals size - 1. With sequences "0",
                    // "1", "2", this drops "2" and lists the ports for "0" and "1", joined by ",
                    // ".
                    if (info.portcalls.get(j).sequence.equals(String.valueOf((info.portcalls.size() - 1)))) {
                        continue;
                    }
                }

                if (!viastr.isEmpty()) {
                    viastr += ", ";
                }
                // Port names follow LocaleManger's current language rather than currentLang, and
                // any other language falls back to the simplified-Chinese name.
                if (LocaleManger.getCurrentLanguage(context, 0).equals("en")) {
                    viastr += info.portcalls.get(j).portnameEn;
                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("tc")) {
                    viastr += info.portcalls.get(j).portnameTc;
                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("kr")) {
                    viastr += info.portcalls.get(j).portnameKr;
                } else if (LocaleManger.getCurrentLanguage(context, 0).equals("jp")) {
                    viastr += info.portcalls.get(j).portnameJp;
                } else {
                    viastr += info.portcalls.get(j).portnameSc;
                }
            }

            vh.tv_via.setText(context.getResources().getString(R.string.via) + " " + viastr);
        } else {
            vh.tv_via.setVisibility(View.GONE);
        }

        String iconurl = info.largeLogoUrl;

        // Shows the flight's other flight numbers in a two-column grid, leaving out the part whose
        // number equals the row's own flight. For example, flight "CX 123" with parts CX 123, BA
        // 456 and AA 789 shows only BA 456 and AA 789. If several parts match, only the last one
        // is removed.
        if (info.flightParts.size() > 0) {
            ArrayList<FlightParts> list = new ArrayList<>();
            list.addAll(info.flightParts);
            int remove = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).flightNum.equals(info.flight)) {
                    remove = i;
                }
            }
            if (remove >= 0) {
                list.remove(remove);
            }
            AirLineAdapter airLineAdapter = new AirLineAdapter(list);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            vh.gv_airline.setLayoutManager(layoutManager);
            vh.gv_airline.setAdapter(airLineAdapter);
            vh.gv_airline.setVisibility(View.VISIBLE);
        } else {
            vh.gv_airline.setVisibility(View.GONE);
        }

        // The main logo always loads largeLogoUrl, whatever the partner parts contain.
        Glide.with(context).load(iconurl)
                .into(vh.iv_main);

        vh.tv_main.setText(info.flight);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when mDatas is null, which is the state destroyList leaves.
        return mDatas != null && mDatas.size() >= 0 ? mDatas.size() : 0;
    }

    /**
     * Returns null instead of throwing when the position is out of range or the list has been
     * destroyed, because the exception is swallowed.
     */
    public FlightInfo getItemFromList(int position) {
        FlightInfo item = null;
        try {
            item = mDatas.get(position);
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * <p>Filters the flights by a search term contained in their airline,
     * flight number, port or other fields.</p>
     */
    private class ArrayFilter extends Filter {

        /**
         * Receives the number of matches after each filter run. getFilter and setFilterCallback
         * both assign it, so the callback can be set before or after the filter is created.
         */
        public FilterResultCallback resultCallback;

        public void setResultCallback(FilterResultCallback resultCallback) {
            this.resultCallback = resultCallback;
        }

        @Override
        protected FilterResults performFiltering(CharSequence searchTerm) {
            FilterResults results = new FilterResults();

            // The first run takes mDatas as the unfiltered base, and every later run filters that
            // same snapshot, not the already narrowed mDatas. Later setList calls do not refresh
            // the snapshot; only destroyList clears it. If mDatas is null, it returns results with
            // null values.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    if (mDatas == null) {
                        return results;
                    }
                    mOriginalValues = new ArrayList<FlightInfo>(mDatas);
                }
            }

            // An empty or null term restores a copy of the whole snapshot.
            if (searchTerm == null || searchTerm.length() == 0) {
                ArrayList<FlightInfo> list;
                synchronized (mLock) {
                    list = new ArrayList<FlightInfo>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // The term is lowercased but keeps its spaces. Only the field side has spaces
                // removed on the second pass, so a term such as "cx 1" can match only on the first
                // pass.
                String prefixString = searchTerm.toString().toLowerCase();

                final ArrayList<FlightInfo> values;
                synchronized (mLock) {
                    values = new ArrayList<FlightInfo>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<FlightInfo> newValues = new ArrayList<FlightInfo>();

                for (int i = 0; i < count; i++) {
                    final FlightInfo value = values.get(i);
                    boolean added = false;

                    // Each flight is tested in three stages: partner parts from last to first,
                    // then port calls, then its own fields. Each field is tried first as
                    // lowercased and trimmed, then with its spaces removed. For example, term
                    // "cx1" misses flight number "CX 123" as "cx 123" but matches it as "cx123".
                    if (value.flightParts.size() >= 1) {
                        for (int j = value.flightParts.size() - 1; j >= 0; j--) {
                            final FlightParts v = value.flightParts.get(j);
                            if (!added) {
                                added = compareAirline(added, v, prefixString, false);
                                if (!added)
                                    added = compareAirline(added, v, prefixString, true);
                                if (added) {
                                    newValues.add(value);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                    }

                    // If the parts stage already added the flight, the else branch breaks on the
                    // first port call. Together with the !added check below, this keeps each
                    // flight in newValues at most once.
                    if (value.portcalls.size() >= 1) {
                        for (int j = 0, size = value.portcalls.size(); j < size; j++) {
                            final Portcalls v = value.portcalls.get(j);
                            if (!added) {
                                added = comparePortName(added, v, prefixString, false);
                                if (!added)
                                    added = comparePortName(added, v, prefixString, true);
                                if (added) {
                                    newValues.add(value);
                                    break;
                                }
                            } else {
                                break;
                            }
                        }

                    }

                    if (!added) {
                        added = compareOther(added, value, prefixString, false);
                        if (!added)
                            added = compareOther(added, value, prefixString, true);
                        if (added) {
                            newValues.add(value);
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        /**
         * Runs on the UI thread. Null result values, returned when there was nothing to filter,
         * leave mDatas unchanged; the callback still gets the current size, or 0 if mDatas is
         * null.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // noinspection unchecked
            if (results != null) {
                if (results.values != null) {
                    mDatas = (ArrayList<FlightInfo>) results.values;
                }

                if (mDatas != null) {
                    if (resultCallback != null) {
                        resultCallback.afterFilter(mDatas.size());
                    }
                } else {
                    if (resultCallback != null) {
                        resultCallback.afterFilter(0);
                    }
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the row's views once per inflated item_flight_new layout, so binding does not repeat
     * findViewById.
     */
    static class FlightListItemViewHolder extends RecyclerView.ViewHolder {
        CustomTextView origional_time,  new_time, destination, belt_gate, status, tv_header, tv_via, tv_main;
        LinearLayout header, background, airline_layout;
        View line;
        ImageView iv_main;
        RecyclerView gv_airline;

        public FlightListItemViewHolder(View itemView) {
            super(itemView);

            header = itemView.findViewById(R.id.ll_item_flight_header);
            background = itemView.findViewById(R.id.rl_item_flight_bg);
            origional_time = itemView.findViewById(R.id.tv_item_flight_org_time);
            new_time = itemView.findViewById(R.id.tv_item_flight_new_time);
            destination = itemView.findViewById(R.id.tv_item_flight_location);
            belt_gate = itemView.findViewById(R.id.tv_item_flight_position);
            status = itemView.findViewById(R.id.tv_item_flight_status);
            tv_header = itemView.findViewById(R.id.tv_item_flight_date_header);
            tv_via = itemView.findViewById(R.id.tv_item_flight_via);
            tv_main = itemView.findViewById(R.id.tv_airline_number_main);
            iv_main = itemView.findViewById(R.id.iv_airline_number_main);
            airline_layout = itemView.findViewById(R.id.ll_item_flight_number);
            gv_airline = itemView.findViewById(R.id.gv_airline);
            line = itemView.findViewById(R.id.line);
        }
    }

    static class AirLineItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_flightLogo;
        CustomTextView txt_flightNum;

        public AirLineItemViewHolder(View view) {
            super(view);
            txt_flightNum = view.findViewById(R.id.tv_view_airline_number);
            img_flightLogo = view.findViewById(R.id.iv_view_airline_number);
        }

    }

    /**
     * Feeds one row's partner flight parts into the gv_airline grid. A fresh instance is built on
     * each bind, holding its own copy of the list from onBindViewHolder.
     */
    public class AirLineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<FlightParts> flightParts = new ArrayList<FlightParts>();

        public AirLineAdapter(ArrayList<FlightParts> data) {
            flightParts.clear();
            flightParts.addAll(data);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = mInflater.inflate(R.layout.view_airline_number, parent, false);

            // Two columns sharing the screen width
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ((WindowManagerUtil.getScreenWidth(context)
                            - DisplayUtil.dip2px(context, 25)) / 2), LinearLayout.LayoutParams.WRAP_CONTENT);
            inflate.setLayoutParams(lp);
            return new AirLineItemViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FlightParts parts = flightParts.get(position);
            AirLineItemViewHolder vh = (AirLineItemViewHolder) holder;
            // Partner cells load smallLogoUrl, while the main row uses largeLogoUrl.
            Glide.with(context).load(parts.smallLogoUrl).into(vh.img_flightLogo);
            vh.txt_flightNum.setText(parts.flightNum);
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

    //Filter region
    private boolean compareAirline(boolean added, final FlightParts v, String prefixString, boolean removeSpace) {

        String valueText;
        if (!StringUtils.isBlank(v.airline)) {
            valueText = removeSpace ? v.airline.toLowerCase().trim().replace(" ", "") : v.airline.toLowerCase().trim();
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.airlineSc)) {
            valueText = removeSpace ? v.airlineSc.toLowerCase().trim().replace(" ", "") : v.airlineSc.toLowerCase().trim();
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.airlineTc)) {
            valueText = removeSpace ? v.airlineTc.toLowerCase().trim().replace(" ", "") : v.airlineTc.toLowerCase().trim();
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.airlineEn)) {
            valueText = removeSpace ? v.airlineEn.toLowerCase().trim().replace(" ", "") : v.airlineEn.toLowerCase().trim();
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.airlineKr)) {
            valueText = removeSpace ? v.airlineKr.toLowerCase().trim().replace(" ", "") : v.airlineKr.toLowerCase().trim();
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.airlineJp)) {
            valueText = removeSpace ? v.airlineJp.toLowerCase().trim().replace(" ", "") : v.airlineJp.toLowerCase().trim();
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.flightNum)) {
            valueText = removeSpace ? v.flightNum.toLowerCase().trim().replace(" ", "") : v.flightNum.toLowerCase().trim();
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.flightNumShort)) {
            valueText = removeSpace ? v.flightNumShort.toLowerCase().trim().replace(" ", "") : v.flightNumShort.toLowerCase().trim();
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }

        return added;
    }

    /**
     * Checks the city code and then the port names in every language, returning true at the first
     * containing match. Unlike the other two matchers, it does not consult added before returning
     * true.
     */
    private boolean comparePortName(boolean added, final Portcalls v, String prefixString, boolean removeSpace) {
        String valueText;
        if (!StringUtils.isBlank(v.citycode)) {
            valueText = removeSpace ? v.citycode.toLowerCase().trim().replace(" ", "") : v.citycode.toLowerCase().trim();
            if (valueText.contains(prefixString)) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.portname)) {
            valueText = removeSpace ? v.portname.toLowerCase().trim().replace(" ", "") : v.portname.toLowerCase().trim();
            if (valueText.contains(prefixString)) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.portnameSc)) {
            valueText = removeSpace ? v.portnameSc.toLowerCase().trim().replace(" ", "") : v.portnameSc.toLowerCase().trim();
            if (valueText.contains(prefixString)) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.portnameTc)) {
            valueText = removeSpace ? v.portnameTc.toLowerCase().trim().replace(" ", "") : v.portnameTc.toLowerCase().trim();
            if (valueText.contains(prefixString)) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.portnameEn)) {
            valueText = removeSpace ? v.portnameEn.toLowerCase().trim().replace(" ", "") : v.portnameEn.toLowerCase().trim();
            if (valueText.contains(prefixString)) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.portnameKr)) {
            valueText = removeSpace ? v.portnameKr.toLowerCase().trim().replace(" ", "") : v.portnameKr.toLowerCase().trim();
            if (valueText.contains(prefixString)) {
                return true;
            }
        }
        if (!StringUtils.isBlank(v.portnameJp)) {
            valueText = removeSpace ? v.portnameJp.toLowerCase().trim().replace(" ", "") : v.portnameJp.toLowerCase().trim();
            if (valueText.contains(prefixString)) {
                return true;
            }
        }
        return added;
    }

    /**
     * time is compared without lowercasing. The term is lowercased, so it can only match the parts
     * of that field that are already lowercase.
     */
    private boolean compareOther(boolean added, final FlightInfo value, String prefixString, boolean removeSpace) {
        String valueText;
        if (!StringUtils.isBlank(value.time)) {
            valueText = removeSpace ? value.time.replace(" ", "") : value.time;
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }
        if (!StringUtils.isBlank(value.citycode)) {
            valueText = removeSpace ? value.citycode.toLowerCase().trim().replace(" ", "") : value.citycode.toLowerCase().trim();
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }
        // Status is lowercased but not trimmed, so leading or trailing spaces stay part of the
        // compared text on the first pass.
        if (!StringUtils.isBlank(value.status)) {
            valueText = removeSpace ? value.status.toLowerCase().replace(" ", "") : value.status.toLowerCase();
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }
        if (!StringUtils.isBlank(value.flight)) {
            valueText = removeSpace ? value.flight.toLowerCase().trim().replace(" ", "") : value.flight.toLowerCase().trim();
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }
        if (!StringUtils.isBlank(value.airline)) {
            valueText = removeSpace ? value.airline.toLowerCase().trim().replace(" ", "") : value.airline.toLowerCase().trim();
            if (valueText.contains(prefixString) && !added) {
                return true;
            }
        }
        return added;
    }

    /**
     * Creates the filter once and reuses it. The stored callback is reapplied on each call, so a
     * callback set earlier reaches a filter created later.
     */
    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        if (filterCallback != null){
            mFilter.setResultCallback(filterCallback);
        }
        return mFilter;
    }

    /**
     * Also pushes the callback to an existing filter, so the next publishResults reports to the
     * new callback.
     */
    public void setFilterCallback(FilterResultCallback filterCallback) {

        this.filterCallback = filterCallback;

        if (mFilter != null) {
            mFilter.setResultCallback(filterCallback);
        }

    }
    //End of Filter Region
}
