/*
 * Shows bookmarked flights as list rows and sends taps on those rows to other screens. addFlight
 * replaces the whole list and sortFlightList puts it in order by scheduled date and time. getView
 * builds each row from a FlightCardEntity, and the fields it fills depend on whether the flight is
 * an arrival or a departure. A tap on the row body logs an analytics event and opens
 * FlightDetailFragment. A tap on the map icon opens the map at a POI id looked up for the gate or
 * baggage belt. The context is cast to MainActivity for all navigation, so it must be one.
 */
package com.dordetia.myflight.Bookmark;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.FlightSearch.FlightDetailFragment;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.FlightCardEntity;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookmarkFlightListAdapter extends BaseAdapter{
    /**
     * Backing list for the rows. addFlight, removeAllFlight and sortFlightList change it in place.
     * sortFlightList does not notify observers, so the new order shows on the next refresh.
     */
    public ArrayList<FlightCardEntity> flightList;
    /**
     * Used for resources and cast to MainActivity in getView, gotoFlightDetail and toMapFragment.
     * Any other Context type throws ClassCastException when those casts run.
     */
    public Context context;
    LayoutInflater mInflater;

    public BookmarkFlightListAdapter(Context context){
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        flightList = new ArrayList<>();
    }

    @Override
    public Object getItem(int i) {
        // Returns null and getItemId returns 0 for every position. getView reads rows straight
        // from flightList by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return flightList.size();
    }


    /**
     * Replaces the list rather than appending to it, so passing an empty list gives an empty view.
     */
    public void addFlight(List<FlightCardEntity> f){
        flightList.clear();
        flightList.addAll(f);
        this.notifyDataSetChanged();
    }

    public void removeAllFlight(){
        flightList.clear();
        this.notifyDataSetChanged();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FlightCardEntity f = flightList.get(position);

        // convertView is never reused. Each call inflates a new row with no parent, so the
        // listeners below are always bound to this position's entity.
        convertView = LayoutInflater.from(context).inflate(R.layout.view_home_bookmark_flight, null);
        LinearLayout ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_view_home_bookmark_flight_bg);
        CustomTextView tv_type = (CustomTextView)convertView.findViewById(R.id.tv_view_home_bookmark_flight_type);
        CustomTextView tv_date = (CustomTextView)convertView.findViewById(R.id.tv_view_home_bookmark_flight_date);
        LinearLayout ll_airline = (LinearLayout) convertView.findViewById(R.id.ll_view_home_bookmark_flight_airline);
        CustomTextView tv_from_to = (CustomTextView)convertView.findViewById(R.id.tv_view_home_bookmark_flight_from_to);
        CustomTextView tv_location = (CustomTextView)convertView.findViewById(R.id.tv_view_home_bookmark_flight_location);
        CustomTextView tv_terminal = (CustomTextView)convertView.findViewById(R.id.tv_view_home_bookmark_flight_terminal);
        CustomTextView tv_check_in = (CustomTextView)convertView.findViewById(R.id.tv_view_home_bookmark_flight_check_in);
        CustomTextView tv_check_in_tag = (CustomTextView)convertView.findViewById(R.id.tv_view_home_bookmark_flight_check_in_tag);
        CustomTextView tv_gate_tag = (CustomTextView)convertView.findViewById(R.id.tv_view_home_bookmark_flight_gate_tag);
        CustomTextView tv_gate = (CustomTextView)convertView.findViewById(R.id.tv_view_home_bookmark_flight_gate);
        LinearLayout ll_gate = (LinearLayout) convertView.findViewById(R.id.ll_view_home_bookmark_flight_gate);
        RelativeLayout rl_status = (RelativeLayout)convertView.findViewById(R.id.rl_view_home_bookamrk_flight_status);
        CustomTextView tv_status = (CustomTextView)convertView.findViewById(R.id.tv_view_home_bookmark_flight_status);
        IconFontTextView tv_map = (IconFontTextView)convertView.findViewById(R.id.tv_view_home_bookmark_flight_map);

        RelativeLayout rl_airline = (RelativeLayout)convertView.findViewById(R.id.rl_view_home_bookmark_flight_airline);
        // Looks up the same id as ll_airline, so it is the same view and gets its own click
        // listener.
        LinearLayout ll_airline_2 = (LinearLayout) convertView.findViewById(R.id.ll_view_home_bookmark_flight_airline);
        // All three areas do the same thing: log FLURRY_BOOKMARK_FLIGHT_LIST, then open the detail
        // screen for this row's entity.
        rl_airline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOOKMARK_FLIGHT_LIST);
                gotoFlightDetail(f);
            }
        });

        ll_airline_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOOKMARK_FLIGHT_LIST);
                gotoFlightDetail(f);
            }
        });

        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_BOOKMARK_FLIGHT_LIST);
                gotoFlightDetail(f);
            }
        });

        // Stays "" unless a lookup below succeeds. The map click ignores "".
        String poi_id = "";

        // arrival is a String. Boolean.parseBoolean gives true only for "true", ignoring case.
        // null or any other value renders the row as a departure.
        if(Boolean.parseBoolean(f.arrival)){
            tv_type.setText(context.getResources().getString(R.string.flight_arrival));
            tv_from_to.setText(context.getResources().getString(R.string.flight_from));
            // Arrivals always show terminal "T1". Departures read the terminal from
            // statusAndLocation.
            tv_terminal.setText("T1");
            tv_gate_tag.setText(context.getResources().getString(R.string.flight_baggage_reclaim));
            // A blank belt shows "--" and makes the map icon INVISIBLE. The icon keeps its space,
            // so the layout does not shift.
            if(StringUtils.isBlank(f.statusAndLocation.reclaimBelt)){
                tv_gate.setText("--");
                tv_map.setVisibility(View.INVISIBLE);
            } else {
                tv_gate.setText(f.statusAndLocation.reclaimBelt);
                tv_map.setVisibility(View.VISIBLE);
            }
            tv_check_in_tag.setText(context.getResources().getString(R.string.flight_arrival_hall));
            tv_check_in.setText(f.statusAndLocation.hall);

            // For arrivals, the first display-status entry is passed through
            // CommonHKIA.getBookmarkViewPageStatus. A blank result hides the whole status block.
            String status = CommonHKIA.getBookmarkViewPageStatus(context, FlightHelper.getDisplayStatus(context, f)[0], 0);
            if(!StringUtils.isBlank(status)){
                rl_status.setVisibility(View.VISIBLE);
                tv_status.setText(status);
                tv_status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, status)));
            } else {
                rl_status.setVisibility(View.GONE);
            }

            // Looks up the map POI for the reclaim belt under the baggage-reclaim category. This
            // becomes the target of the map icon.
            poi_id = ((MainActivity)context).getPOIIDByCatKey(CoreData.MAP_CAT_BAG_RECLAIM, f.statusAndLocation.reclaimBelt);
        } else {
            tv_type.setText(context.getResources().getString(R.string.flight_departure));
            tv_from_to.setText(context.getResources().getString(R.string.flight_to));
            // Any exception here stops the remaining departure fields from being filled. poi_id is
            // assigned last, so it then stays "".
            try{
                tv_terminal.setText(f.statusAndLocation.terminal);
                tv_check_in.setText(f.statusAndLocation.checkIn);
                tv_gate_tag.setText(context.getResources().getString(R.string.flight_boarding_gate));
                if(StringUtils.isBlank(f.statusAndLocation.gate)){
                    tv_gate.setText("--");
                    tv_map.setVisibility(View.INVISIBLE);
                } else {
                    tv_gate.setText(f.statusAndLocation.gate);
                    tv_map.setVisibility(View.VISIBLE);
                }

                // Departures use the raw first display-status entry with no page-specific mapping.
                String status = FlightHelper.getDisplayStatus(context, f)[0];
                if(!StringUtils.isBlank(status)){
                    rl_status.setVisibility(View.VISIBLE);
                    // Final call is shown in red with a blinking animation. The statuses listed in
                    // the next branch take their color from CommonHKIA. The raw "BoardingSoon" is
                    // matched alongside the localized strings.
                    if(status.equals(context.getString(R.string.flight_status_finalcall))){
                        tv_status.setText(status);
                        tv_status.setTextColor(context.getResources().getColor(R.color.red));
                        tv_status.startAnimation(FlightHelper.setTextBlinkingAnimation());
                    } else if( status.equals(context.getString(R.string.flight_status_boarding)) ||
                            status.equals(context.getString(R.string.flight_status_boardingsoon)) ||
                            status.equals("BoardingSoon")||
                            status.equals(context.getString(R.string.flight_status_gateclosed)) ||
                            status.equals(context.getString(R.string.flight_status_cancel)) ||
                            status.equals(context.getString(R.string.flight_status_delayed)) ||
                            status.equals(context.getString(R.string.flight_status_diverted))||
                            status.equals(context.getString(R.string.flight_status_departed))){
                        tv_status.setText(status);
                        tv_status.setTextColor(context.getResources().getColor(CommonHKIA.getFlightStatusColor(context, status)));

                    } else {
                        // Any other non-blank status hides both the text and its container.
                        tv_status.setVisibility(View.GONE);
                        rl_status.setVisibility(View.GONE);
                    }
                } else {
                    rl_status.setVisibility(View.GONE);
                }
                poi_id = ((MainActivity)context).getPOIIDByCatKey(CoreData.MAP_CAT_BORD_GATE, f.statusAndLocation.gate);
            }catch (Exception e){

            }
        }

        try {
            // An estimated time parsed from the status text takes the place of the scheduled time
            // in the date line.
            String estime = FlightHelper.getEstTime(f.statusAndLocation.status);
            tv_location.setText(f.mainAirport);

            // When the status carries a day, slashes are turned into dashes and the current
            // calendar year is appended before formatting. Otherwise the entity's own date is
            // formatted. In both cases dashes in the result become spaces.
            String day = FlightHelper.getDayInStatus(f.statusAndLocation.status);
            String date;
            if(!StringUtils.isBlank(day)){
                date = DateUtils.convertToBookMarkDate(day.replaceAll("/","-")+"-"+
                        Calendar.getInstance().get(Calendar.YEAR), context).replaceAll("-"," ");
            } else {
                date = DateUtils.convertToFlightDetailDate(f.date, context).replaceAll("-"," ");
            }
            if(StringUtils.isBlank(estime)){
                String fullDate = date + " "+ f.scheduledInfo.time;
                tv_date.setText(fullDate);
            } else {
                String fullDate = date + " " + estime;
                tv_date.setText(fullDate);
            }
            // This runs inside the same try, so a failure earlier in this block also leaves the
            // airline strip unfilled.
            addAirline(ll_airline, f.scheduledInfo.flightParts);
        } catch (Exception e){

        }

        // Anonymous classes can capture only effectively final locals, so poi_id is copied here.
        final String finalPoi_id = poi_id;
        tv_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!finalPoi_id.equals("")){
                    toMapFragment(new String[]{finalPoi_id});
                }
            }
        });

        return convertView;
    }


    /**
     * Orders rows ascending by the moment parsed from "date time" with the pattern "dd-MMM-yyyy
     * HH:mm" in English. Collections.sort is stable, so entries that compare equal keep their
     * order.
     */
    public void sortFlightList(){
        Collections.sort(flightList, new Comparator<FlightCardEntity>() {
            @Override
            public int compare(FlightCardEntity ahour, FlightCardEntity anothershour) {

                int ret = 0;

                // A new formatter is created for each comparison, so no SimpleDateFormat instance
                // is shared between calls.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
                try {
                    Date ahourD = sdf.parse(ahour.date + " " + ahour.scheduledInfo.time);
                    Date anothershourD = sdf.parse(anothershour.date + " " + anothershour.scheduledInfo.time);
                    ret = ahourD.compareTo(anothershourD);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // unparsable dates are ordered after parsable ones
                    boolean aOk = sdf.parse(ahour.date + " " + ahour.scheduledInfo.time, new ParsePosition(0)) != null;
                    boolean bOk = sdf.parse(anothershour.date + " " + anothershour.scheduledInfo.time, new ParsePosition(0)) != null;
                    // Two parsable entries or two unparsable entries compare as equal, so the
                    // stable sort leaves them in their current relative order.
                    ret = aOk == bOk ? 0 : (aOk ? -1 : 1);
                }

                return ret;

            }
        });
    }



    /**
     * Hands the POI id array to MainActivity, which opens the map fragment.
     */
    public  void toMapFragment(String[] poi_id){
        ((MainActivity) context).callMapFragmentByPoiId_strArr(poi_id);
    }

    /**
     * Rebuilds the airline strip with one inflated row per flight part: the logo loads through
     * Glide and the flight number is set as text. The container is cleared first, so a null list
     * throws after clearing and leaves the strip empty. The try swallows that exception.
     */
    public void addAirline(LinearLayout ll_airline, ArrayList<FlightResponseObject.FlightParts> flightPart){

        try{
            ll_airline.removeAllViews();
            for(int i = 0; i < flightPart.size(); i++){

                View view = LayoutInflater.from(context).inflate(R.layout.view_airline_number_bookmark, null);

                ImageView iv_airline = (ImageView)view.findViewById(R.id.iv_view_airline_number);
                CustomTextView tv_airline = (CustomTextView)view.findViewById(R.id.tv_view_airline_number);

                Glide.with(context).load(flightPart.get(i).smallLogoUrl).into(iv_airline);
                tv_airline.setText(flightPart.get(i).flightNum);
                ll_airline.addView(view);
            }
        }catch (Exception e){

        }
    }


    /**
     * Opens the detail screen with three arguments: the main flight number under "FlightNo", the
     * record id under "RecordId" and the arrival flag under "isArrive". The arrival flag is parsed
     * the same way as in getView.
     */
    public void gotoFlightDetail(FlightCardEntity f){
        FlightDetailFragment flightDetailFragment = new FlightDetailFragment();
        Bundle b = new Bundle();
        b.putString("FlightNo", f.mainFlightNum);
        b.putString("RecordId", f.scheduledInfo.recordId);
        b.putBoolean("isArrive", Boolean.parseBoolean(f.arrival));
        flightDetailFragment.setArguments(b);
        ((MainActivity)context).addFragment(flightDetailFragment);
    }
}
