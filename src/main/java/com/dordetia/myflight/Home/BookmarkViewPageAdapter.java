/*
 * Builds the swipeable home-page cards from four lists: reminder notices, bookmarked flights,
 * arrived-baggage airline entries and smart-parking bookings. The page count is the sum of the
 * four list sizes. instantiateItem picks a list for a position from running offsets, and the
 * isAfterLanding flag decides whether baggage cards come first or after the flights. Callers fill
 * the lists through addCardList, addFlightCard and addBaggage, and each of these calls
 * notifyDataSetChanged. Because getItemPosition always returns POSITION_NONE, each refresh
 * rebuilds every page. Card taps go to the hosting MainActivity, so the context must be that
 * activity.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dordetia.myflight.BaggageArrivalNotice.BaggageArrivalListFragment;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.FlightSearch.FlightDetailFragment;
import com.dordetia.myflight.Home.callback.HomePersonalClickCallback;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.SmartParkingConfirmedPayActivity;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlightCardEntity;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.LogUtils;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.WindowManagerUtil;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.FlightResponseObject;
import com.dordetia.myflight.Utils.object.HomeCardEntity;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InboxMessageEntity;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pager adapter that inflates a fresh view for every page and holds no view cache, so all page
 * content comes from the four public lists at the moment a page is built.
 */
public class BookmarkViewPageAdapter extends PagerAdapter {
    /**
     * Bookmarked flight cards, kept in the order they are shown; addFlightCard inserts into it and
     * sortFlightList reorders it in place.
     */
    public ArrayList<FlightCardEntity> flightList = new ArrayList<>();
    /**
     * Cast to MainActivity for navigation, dialogs, map lookups and results, so an adapter built
     * with any other Context fails on those paths.
     */
    public Context context;
    public RemoveNoticeCallback removeNoticeCallback;

    /**
     * Called after a notice card is opened or closed, before the adapter drops that notice from
     * noticeList, so the owner can update its own notice state.
     */
    interface RemoveNoticeCallback {
        void removeNotice();
    }

    /**
     * Optional listener; when it is null, opening or closing a notice skips onReadClick but still
     * removes the card.
     */
    private HomePersonalClickCallback callback;

    public void setCallback(HomePersonalClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Baggage cards, one per airline entry; each entry carries its own list of bag tags shown in a
     * horizontal strip.
     */
    public ArrayList<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity> airlineEntities = new ArrayList<>();
    /**
     * Reminder notices shown as announcement cards; an entry is removed here when the user opens
     * or closes it.
     */
    public ArrayList<InboxMessageEntity> noticeList = new ArrayList<>();
    /**
     * Smart-parking bookings shown as parking cards, which always come last in either page order.
     */
    public ArrayList<SmartParkInfoEntity> smartInfoes = new ArrayList<>();

    public BookmarkViewPageAdapter(Context context, RemoveNoticeCallback removeNoticeCallback) {
        this.context = context;
        this.removeNoticeCallback = removeNoticeCallback;
    }

    /**
     * Empties all four lists and refreshes, which leaves getCount at zero and removes every page.
     * The null checks only matter if a caller has set one of the public lists to null.
     */
    public void clearAllData() {
        if (flightList != null) flightList.clear();
        if (noticeList != null) noticeList.clear();
        if (airlineEntities != null) airlineEntities.clear();
        if (smartInfoes != null) smartInfoes.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 2 notices, 3 flights, 1 airline entry and 0 parking bookings give 6 pages.
        // instantiateItem must cover exactly this range.
        return noticeList.size() + flightList.size() + airlineEntities.size() + smartInfoes.size();
    }

    /**
     * When true, baggage cards are placed before notices and flights; when false, the order is
     * notices, flights, baggage, parking. Only addBaggage sets it.
     */
    private boolean isAfterLanding = false;

    /**
     * Replaces the baggage entries wholesale and sets the page order from them. The flag becomes
     * true if at least one airline reports it has landed, and an empty list resets it to false.
     */
    public void addBaggage(List<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity> airlineEntities) {
        this.airlineEntities.clear();
        this.airlineEntities.addAll(airlineEntities);
        // Local copy shadows the field, so the field changes only once the whole scan is done.
        boolean isAfterLanding = false;
        for (BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity airline : airlineEntities) {
            if (airline.isFlight_isAfterLanded()) {
                isAfterLanding = true;
                break;
            }
        }
        this.isAfterLanding = isAfterLanding;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces notices, flights and parking from one response; baggage entries are left untouched.
     * A null argument returns at once without a refresh, so the current pages stay.
     */
    public void addCardList(HomeCardEntity ent) {
        if (ent == null) return;

        noticeList.clear();
        flightList.clear();
        smartInfoes.clear();

        if (ent.getREMIND() != null) {
            noticeList.addAll(ent.getREMIND());
        }
        if (ent.getFLIGHTS() != null) {
            flightList.addAll(ent.getFLIGHTS());
        }
        if (ent.getPARKING() != null) {
            smartInfoes.addAll(ent.getPARKING());
        }
        notifyDataSetChanged();
    }

    /**
     * Adds only the first flight of the entity. With an existing list it inserts before the last
     * element, e.g. [A, B] becomes [A, new, B]; an empty list just gets the new flight.
     */
    public void addFlightCard(HomeCardEntity ent) {
        if (ent != null) {
            if (flightList.size() > 0) {
                flightList.add(flightList.size() - 1, ent.getFLIGHTS().get(0));
            } else {
                flightList.add(ent.getFLIGHTS().get(0));
            }
        }
        // Refreshes even when ent is null, which rebuilds all pages with unchanged data.
        notifyDataSetChanged();
    }


    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View v = null;
        if (isAfterLanding) {
            if (position < airlineEntities.size()) {
                v = dispBaggageView(position, 0);
            } else if (position < airlineEntities.size() + noticeList.size()) {
                v = dispNoticeView(position, airlineEntities.size());
            } else if (position < noticeList.size() + airlineEntities.size() + flightList.size()) {
                v = dispFlightView(position, noticeList.size() + airlineEntities.size());
            } else if (position < noticeList.size() + flightList.size() + airlineEntities.size() + smartInfoes.size()) {
                v = dispParkingOrderView(position, noticeList.size() + airlineEntities.size() + flightList.size());
            }
        } else {
            // Order before landing: notices, then flights, then baggage, then parking, each branch
            // passing the count of earlier cards as the offset.
            if (position < noticeList.size()) {
                v = dispNoticeView(position, 0);
            } else if (position < noticeList.size() + flightList.size()) {
                v = dispFlightView(position, noticeList.size());
            } else if (position < noticeList.size() + flightList.size() + airlineEntities.size()) {
                v = dispBaggageView(position, noticeList.size() + flightList.size());
            } else if (position < noticeList.size() + flightList.size() + airlineEntities.size() + smartInfoes.size()) {
                v = dispParkingOrderView(position, noticeList.size() + flightList.size() + airlineEntities.size());
            }
        }

        // The pager identifies the page by the view itself; isViewFromObject compares the two
        // directly.
        container.addView(v);
        return v;
    }

    /**
     * Builds one flight card; viewCount is the number of pages before the flight group, so
     * position minus viewCount is the index into flightList.
     */
    private View dispFlightView(int position, int viewCount) {
        FlightCardEntity entity = flightList.get(position - viewCount);
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_home_bookmark_flight, null);
        ScrollView sv_view_home_bookmark_flight_airline = rootView.findViewById(R.id.sv_view_home_bookmark_flight_airline);
        LinearLayout ll_view_home_bookmark_flight_bg = rootView.findViewById(R.id.ll_view_home_bookmark_flight_bg);
        CustomTextView tv_view_home_bookmark_flight_type = rootView.findViewById(R.id.tv_view_home_bookmark_flight_type);
        CustomTextView tv_view_home_bookmark_flight_date = rootView.findViewById(R.id.tv_view_home_bookmark_flight_date);
        LinearLayout ll_view_home_bookmark_flight_airline = rootView.findViewById(R.id.ll_view_home_bookmark_flight_airline);
        RelativeLayout rl_view_home_bookmark_flight_airline = rootView.findViewById(R.id.rl_view_home_bookmark_flight_airline);
        LinearLayout ll_view_home_bookmark_flight_maincontent = rootView.findViewById(R.id.ll_view_home_bookmark_flight_maincontent);
        CustomTextView tv_view_home_bookmark_flight_from_to = rootView.findViewById(R.id.tv_view_home_bookmark_flight_from_to);
        CustomTextView tv_view_home_bookmark_flight_location = rootView.findViewById(R.id.tv_view_home_bookmark_flight_location);
        CustomTextView tv_view_home_bookmark_flight_terminal = rootView.findViewById(R.id.tv_view_home_bookmark_flight_terminal);
        CustomTextView tv_view_home_bookmark_flight_check_in = rootView.findViewById(R.id.tv_view_home_bookmark_flight_check_in);
        CustomTextView tv_view_home_bookmark_flight_check_in_tag = rootView.findViewById(R.id.tv_view_home_bookmark_flight_check_in_tag);
        CustomTextView tv_view_home_bookmark_flight_gate_tag = rootView.findViewById(R.id.tv_view_home_bookmark_flight_gate_tag);
        CustomTextView tv_view_home_bookmark_flight_gate = rootView.findViewById(R.id.tv_view_home_bookmark_flight_gate);
        LinearLayout ll_view_home_bookmark_flight_gate = rootView.findViewById(R.id.ll_view_home_bookmark_flight_gate);
        RelativeLayout rl_view_home_bookamrk_flight_status = rootView.findViewById(R.id.rl_view_home_bookamrk_flight_status);
        CustomTextView tv_view_home_bookmark_flight_status = rootView.findViewById(R.id.tv_view_home_bookmark_flight_status);
        IconFontTextView tv_view_home_bookmark_flight_map = rootView.findViewById(R.id.tv_view_home_bookmark_flight_map);
        tv_view_home_bookmark_flight_map.setCustomContentDescription(context.getResources().getString(R.string.home_map));
        // Stays empty if the POI lookup below is never reached, and the map icon tap then does
        // nothing.
        String mapLocation = "";

        // Three separate areas of the card open the same flight detail, each logging the same two
        // analytics events first.
        ll_view_home_bookmark_flight_airline.setOnClickListener(v -> {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_DESKTOP_PANEL);
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_NOTICE_FLIGHT_DETAIL);
            if (entity != null) gotoFlightDetail(entity);
        });
        rl_view_home_bookmark_flight_airline.setOnClickListener(v -> {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_DESKTOP_PANEL);
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_NOTICE_FLIGHT_DETAIL);
            if (entity != null) gotoFlightDetail(entity);
        });
        ll_view_home_bookmark_flight_bg.setOnClickListener(v -> {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_DESKTOP_PANEL);
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_NOTICE_FLIGHT_DETAIL);
            if (entity != null) gotoFlightDetail(entity);
        });
        // The arrival field is a string; only a value that Boolean.parseBoolean reads as true
        // takes the arrival layout, and anything else, including null, is drawn as a departure.
        if (Boolean.parseBoolean(entity.arrival)) {
            tv_view_home_bookmark_flight_type.setText(context.getResources().getString(R.string.flight_arrival));
            tv_view_home_bookmark_flight_from_to.setText(context.getResources().getString(R.string.flight_from));
            // Arrival cards always show terminal T1 rather than a value from the entity.
            tv_view_home_bookmark_flight_terminal.setText("T1");
            try {
                tv_view_home_bookmark_flight_gate_tag.setText(context.getResources().getString(R.string.flight_baggage_reclaim));
                tv_view_home_bookmark_flight_check_in_tag.setText(context.getResources().getString(R.string.flight_arrival_hall));
                tv_view_home_bookmark_flight_check_in.setText(entity.statusAndLocation.hall);

                // Without a reclaim belt the map icon is made INVISIBLE, which keeps its space in
                // the row, and the belt field shows "--".
                if (TextUtils.isEmpty(entity.statusAndLocation.reclaimBelt)) {
                    tv_view_home_bookmark_flight_map.setVisibility(View.INVISIBLE);
                    tv_view_home_bookmark_flight_gate.setText("--");
                } else {
                    tv_view_home_bookmark_flight_map.setVisibility(View.VISIBLE);
                    tv_view_home_bookmark_flight_gate.setText(entity.statusAndLocation.reclaimBelt);
                }
                // The first element of the display status is mapped to a bookmark-page label; a
                // blank label hides the whole status row.
                String statusStr = FlightHelper.getDisplayStatus(context, entity)[0];
                statusStr = CommonHKIA.getBookmarkViewPageStatus(context, statusStr, 0);
                if (!StringUtils.isBlank(statusStr)) {
                    rl_view_home_bookamrk_flight_status.setVisibility(View.VISIBLE);
                    tv_view_home_bookmark_flight_status.setText(statusStr);
                    tv_view_home_bookmark_flight_status.setTextColor(context.getResources().getColor(getFlightStatusColor(context, statusStr)));
                } else {
                    rl_view_home_bookamrk_flight_status.setVisibility(View.GONE);
                }
                // Resolves the map point from the baggage-reclaim category and the belt value; the
                // result feeds the map icon's click.
                mapLocation = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_BAG_RECLAIM, entity.statusAndLocation.reclaimBelt);
            } catch (Exception e) {
                // A failure part way through leaves the remaining arrival fields at their layout
                // defaults, while the card is still returned.
                LogUtils.debug("Home page flight bookmark", "Exception on arrival case " + e);
            }
        } else {
            // Departure cards label the gate field as boarding gate and take terminal and check-in
            // from the entity.
            tv_view_home_bookmark_flight_type.setText(context.getResources().getString(R.string.flight_departure));
            tv_view_home_bookmark_flight_from_to.setText(context.getResources().getString(R.string.flight_to));
            tv_view_home_bookmark_flight_gate_tag.setText(context.getResources().getString(R.string.flight_boarding_gate));

            try {
                tv_view_home_bookmark_flight_terminal.setText(entity.statusAndLocation.terminal);
                tv_view_home_bookmark_flight_check_in.setText(entity.statusAndLocation.checkIn);

                // Same rule as the reclaim belt: a blank gate shows "--" and hides the map icon
                // but keeps its space.
                if (StringUtils.isBlank(entity.statusAndLocation.gate)) {
                    tv_view_home_bookmark_flight_gate.setText("--");
                    tv_view_home_bookmark_flight_map.setVisibility(View.INVISIBLE);
                } else {
                    tv_view_home_bookmark_flight_gate.setText(entity.statusAndLocation.gate);
                    tv_view_home_bookmark_flight_map.setVisibility(View.VISIBLE);
                }
                // Final call is shown in red and blinks. The statuses listed next keep the text
                // and take their colour from getFlightStatusColor. Any other status hides both the
                // text and its row.
                String status = FlightHelper.getDisplayStatus(context, entity)[0];
                if (status.equals(context.getString(R.string.flight_status_finalcall))) {
                    tv_view_home_bookmark_flight_status.setText(status);
                    tv_view_home_bookmark_flight_status.setTextColor(context.getResources().getColor(R.color.red));
                    tv_view_home_bookmark_flight_status.startAnimation(FlightHelper.setTextBlinkingAnimation());
                } else if (status.equals(context.getString(R.string.flight_status_boarding))
                        || status.equals(context.getString(R.string.flight_status_boardingsoon))
                        || status.equals("BoardingSoon")
                        || status.equals(context.getString(R.string.flight_status_gateclosed))
                        || status.equals(context.getString(R.string.flight_status_cancel))
                        || status.equals(context.getString(R.string.flight_status_delayed))
                        || status.equals(context.getString(R.string.flight_status_diverted))
                        || status.equals(context.getString(R.string.flight_status_departed))) {
                    tv_view_home_bookmark_flight_status.setText(status);
                    tv_view_home_bookmark_flight_status.setTextColor(context.getResources().getColor(getFlightStatusColor(context, status)));
                } else {
                    tv_view_home_bookmark_flight_status.setVisibility(View.GONE);
                    rl_view_home_bookamrk_flight_status.setVisibility(View.GONE);
                }

                // Map point for a departure comes from the boarding-gate category and the gate
                // value.
                mapLocation = ((MainActivity) context).getPOIIDByCatKey(CoreData.MAP_CAT_BORD_GATE, entity.statusAndLocation.gate);
            } catch (Exception e) {
                LogUtils.debug("BookmarkViewPageAdapter", "BookmarkViewPageAdapter exception in arrive flight");
            }
        }
        // Copied into an effectively final local so the anonymous click listener can capture it.
        String finalMapLocation = mapLocation;
        tv_view_home_bookmark_flight_map.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty location means no point was found, so the tap is ignored.
                if (!finalMapLocation.equals("")) {
                    toMapFragment(new String[]{finalMapLocation});
                }
            }
        });
        try {
            // Date and time shown on the card. An estimated time found in the status text replaces
            // the scheduled time.
            String estTime = FlightHelper.getEstTime(entity.statusAndLocation.status);
            tv_view_home_bookmark_flight_location.setText(entity.mainAirport);

            String dayInStatus = FlightHelper.getDayInStatus(entity.statusAndLocation.status);

            String date;

            // When the status text holds a day, its slashes become dashes and the current calendar
            // year is appended before formatting. Otherwise the entity's own date is used. In both
            // cases dashes in the formatted result become spaces.
            if (!StringUtils.isBlank(dayInStatus)) {
                dayInStatus = dayInStatus.replaceAll("/", "-") + "-" + Calendar.getInstance().get(Calendar.YEAR);
                date = DateUtils.convertToBookMarkDate(dayInStatus, context).replaceAll("-", " ");
            } else {
                date = DateUtils.convertToFlightDetailDate(entity.date, context).replaceAll("-", " ");
            }

            if (StringUtils.isBlank(estTime)) {
                tv_view_home_bookmark_flight_date.setText(date + " " + entity.scheduledInfo.time);
            } else {
                tv_view_home_bookmark_flight_date.setText(date + " " + estTime);
            }

            // Fills the airline strip with one logo and number row per flight part.
            addAirline(ll_view_home_bookmark_flight_airline, entity.scheduledInfo.flightParts);
        } catch (Exception e) {

        }
        return rootView;
    }

    /**
     * Returns a colour resource id, not a colour, so callers pass it through getColor. Final call,
     * cancelled and boarding map to red. Boarding soon, either the localized string or the literal
     * "BoardingSoon", maps to blue. Every other status, such as delayed or departed, maps to grey.
     */
    public int getFlightStatusColor(Context context, String status) {
        if (status.equals(context.getString(R.string.flight_status_finalcall))
                || status.equals(context.getString(R.string.flight_status_cancel))
                || status.equals(context.getString(R.string.flight_status_boarding))) {
            return R.color.flight_status_red;
        } else if (status.equals(context.getString(R.string.flight_status_boardingsoon))
                || status.equals("BoardingSoon")) {
            return R.color.accessibility_shortcut_view_text_blue_color;
        } else {
            return R.color.flight_status_grey;
        }
    }

    /**
     * Base text sizes measured from the first inflated baggage row and reused for every later row;
     * zero means not yet measured.
     */
    private float iconSize, nameSize, statusSize, titleSize, dateSize;

    /**
     * Builds one baggage card; position minus viewCount indexes airlineEntities, and the header
     * shows the flight number with the scheduled date in brackets, its dashes turned into spaces.
     */
    private View dispBaggageView(int position, int viewCount) {
        BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity entity = airlineEntities.get(position - viewCount);
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_home_bookmark_baggage, null);

        HorizontalScrollView sv_baggage_list = rootView.findViewById(R.id.sv_baggage_list);
        LinearLayout ll_all = rootView.findViewById(R.id.ll_all);
        CustomTextView tv_view_home_bookmark_baggage_date = rootView.findViewById(R.id.tv_view_home_bookmark_baggage_date);
        LinearLayout ll_baggage_list = rootView.findViewById(R.id.ll_baggage_list);

        tv_view_home_bookmark_baggage_date.setText(entity.getFlight_no() + " (" +
                entity.getScheduled_date_format().replaceAll("-", " ") + ")");

        addBaggageList(sv_baggage_list, ll_baggage_list, entity.getList());

        // Both the tag strip and the whole card open the baggage list screen.
        ll_baggage_list.setOnClickListener(v -> {
            gotoBaggageList();
        });
        ll_all.setOnClickListener(v -> {
            gotoBaggageList();
        });
        return rootView;
    }

    /**
     * Builds one parking card. If the computed index falls outside smartInfoes, the card is
     * returned with only the layout's own content and no click handler.
     */
    private View dispParkingOrderView(int position, int topCardSize) {
        int index = position - topCardSize;
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_smart_parking_card, null);

        if (index < smartInfoes.size()) {
            SmartParkInfoEntity smartInfo = smartInfoes.get(index);
            AppCompatTextView tv_car_park_name = (AppCompatTextView) rootView.findViewById(R.id.tv_car_park_name);
            AppCompatTextView tv_parking_entry_time = (AppCompatTextView) rootView.findViewById(R.id.tv_parking_entry_time);
            AppCompatTextView tv_parking_entry_hour_min = (AppCompatTextView) rootView.findViewById(R.id.tv_parking_entry_hour_min);
            AppCompatTextView tv_parking_exit_time = (AppCompatTextView) rootView.findViewById(R.id.tv_parking_exit_time);
            AppCompatTextView tv_parking_exit_hour_min = (AppCompatTextView) rootView.findViewById(R.id.tv_parking_exit_hour_min);

            // The booking is stored on the view so the click handler reads it back from the tag
            // rather than capturing the loop variable.
            rootView.setTag(smartInfo);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null && v.getTag() instanceof SmartParkInfoEntity) {
                        SmartParkInfoEntity info = (SmartParkInfoEntity) v.getTag();
                        toSmartInfoDetail(info.getEmailAddress(), info.getBookRefNo());
                    }
                }
            });

            if (!TextUtils.isEmpty(smartInfo.getParkingName())) {
                // Any parking name containing "4" or "四" shows the car park 4 outdoor label. Every
                // other non-empty name shows the SkyCity car park label. An empty name leaves the
                // layout's own text.
                if (smartInfo.getParkingName().contains("4") || smartInfo.getParkingName().contains("四")) {
                    tv_car_park_name.setText(R.string.smart_parking_car_park_4_outdoor_zoon);
                } else {
                    tv_car_park_name.setText(R.string.smart_parking_skycity_car_park);
                }
            }

            // Entry and exit use the same formatting; an empty time clears both of its fields.
            setText(smartInfo.getEntryDateTime(), tv_parking_entry_time, tv_parking_entry_hour_min);
            setText(smartInfo.getExitDateTime(), tv_parking_exit_time, tv_parking_exit_hour_min);
        }
        return rootView;
    }

    /**
     * Expects the value to end in four digits giving hour and minute, e.g. a value ending in
     * "1430" shows "14:30", while the date part goes through DateUtils. An empty or null value
     * blanks both views.
     */
    private void setText(String entryDateTime, AppCompatTextView tv_parking_entry_time, AppCompatTextView tv_parking_entry_hour_min) {
        if (!TextUtils.isEmpty(entryDateTime)) {
            String hourMin = entryDateTime.substring(entryDateTime.length() - 4);
            tv_parking_entry_hour_min.setText(hourMin.substring(0, 2) + ":" + hourMin.substring(2));
            tv_parking_entry_time.setText(DateUtils.getDateInDDMMMYYY(entryDateTime, context));
        } else {
            tv_parking_entry_time.setText("");
            tv_parking_entry_hour_min.setText("");
        }
    }

    /**
     * Builds one notice card; position minus viewCount indexes noticeList. Both buttons carry the
     * notice as their tag so the handlers can find it again.
     */
    private View dispNoticeView(int position, int viewCount) {
        InboxMessageEntity entity = noticeList.get(position - viewCount);
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_home_bookmark_announcement, null);

        IconFontTextView iv_view_home_bookmark_ann_cors = rootView.findViewById(R.id.iv_view_home_bookmark_ann_cors);
        CustomTextView tv_view_home_bookmark_ann_content = rootView.findViewById(R.id.tv_view_home_bookmark_ann_content);
        CustomTextView tv_view_home_bookmark_ann_click_detail = rootView.findViewById(R.id.tv_view_home_bookmark_ann_click_detail);

        // A null or empty title shows as an empty string.
        tv_view_home_bookmark_ann_content.setText(TextUtils.isEmpty(entity.getTitle()) ? "" : entity.getTitle());
        tv_view_home_bookmark_ann_click_detail.setTag(entity);
        // Opening a notice: logs events, passes the notice to the detail fragment as JSON under
        // the key "SpecialNoticeResponseObject", reports the read, runs removeNotice, drops the
        // card and refreshes the pager, then shows the fragment.
        tv_view_home_bookmark_ann_click_detail.setOnClickListener(v -> {
            try {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_NOTICE_CLICK_TO_SEE_DETAIL);
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_HOME_CUSTOM_DESKTOP_PANEL);
                NoticeDetailFragment fragment = new NoticeDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("SpecialNoticeResponseObject", new Gson().toJson(entity));
                fragment.setArguments(bundle);
                if (callback != null && v.getTag() != null && v.getTag() instanceof InboxMessageEntity) {
                    callback.onReadClick(v.getTag());
                }
                if (removeNoticeCallback != null) {
                    removeNoticeCallback.removeNotice();
                }

                InboxMessageEntity deleteItem = (InboxMessageEntity) v.getTag();
                if (deleteItem != null) {
                    int index = -1;
                    for (int i = 0; i < noticeList.size(); i++) {
                        // Notices are matched by item id and only the first match is removed, so a
                        // duplicate id leaves its other copies in the list.
                        if (noticeList.get(i).getItemId() == deleteItem.getItemId()) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) noticeList.remove(index);
                }
                // With POSITION_NONE this refresh rebuilds every page, so the removed notice
                // disappears and later cards shift left by one.
                notifyDataSetChanged();
                ((MainActivity) context).addFragment(fragment);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });


        iv_view_home_bookmark_ann_cors.setCustomContentDescription(context.getResources().getString(R.string.cancel));
        iv_view_home_bookmark_ann_cors.setTag(entity);
        // Closing a notice records its id through FlightBookmarkDB.saveSpecialNotice and then
        // removes it the same way as opening one. The only difference in order is that
        // removeNotice runs before onReadClick here.
        iv_view_home_bookmark_ann_cors.setOnClickListener(v -> {
            try {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_NOTICE_CLOSE);
                FlightBookmarkDB.saveSpecialNotice(String.valueOf(entity.getItemId()), context);
                if (removeNoticeCallback != null) {
                    removeNoticeCallback.removeNotice();
                }
                if (callback != null && v.getTag() != null && v.getTag() instanceof InboxMessageEntity) {
                    callback.onReadClick(v.getTag());
                }
                InboxMessageEntity deleteItem = (InboxMessageEntity) v.getTag();
                if (deleteItem != null) {
                    int index = -1;
                    for (int i = 0; i < noticeList.size(); i++) {
                        if (noticeList.get(i).getItemId() == deleteItem.getItemId()) {
                            index = i;
                            break;
                        }
                    }
                    if (index != -1) noticeList.remove(index);

                }
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return rootView;
    }


    /**
     * Passes the POI ids straight to the activity, which opens the map at those points.
     */
    public void toMapFragment(String[] strings) {
        ((MainActivity) context).callMapFragmentByPoiId_strArr(strings);
    }

    /**
     * Sorts ascending by the flight date plus the scheduled time, parsed with the English-locale
     * pattern "dd-MMM-yyyy HH:mm". A new formatter is made for each comparison, so no formatter
     * state is shared.
     */
    public void sortFlightList() {
        Collections.sort(flightList, new Comparator<FlightCardEntity>() {
            @Override
            public int compare(FlightCardEntity flight1, FlightCardEntity flight2) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
                Date flightDate1 = null;
                Date flightDate2 = null;
                try {
                    flightDate1 = sdf.parse(flight1.date + " " + flight1.scheduledInfo.time);
                    flightDate2 = sdf.parse(flight2.date + " " + flight2.scheduledInfo.time);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return flightDate1.compareTo(flightDate2);
            }
        });
    }

    /**
     * Opens the flight detail with the arrival flag, the main flight number and the scheduled
     * record id. Boolean.valueOf reads the flag by the same rule as parseBoolean above.
     */
    public void gotoFlightDetail(FlightCardEntity entity) {
        FlightDetailFragment fragment = new FlightDetailFragment();
        Bundle bundle = new Bundle();
        if (Boolean.valueOf(entity.arrival)) {
            bundle.putBoolean("isArrive", true);
        } else {
            bundle.putBoolean("isArrive", false);
        }

        bundle.putString("FlightNo", entity.mainFlightNum);
        bundle.putString("RecordId", entity.scheduledInfo.recordId);
        fragment.setArguments(bundle);
        ((MainActivity) context).addFragment(fragment);
    }


    /**
     * Resets the home stack first and then adds the baggage list on top; running these the other
     * way round would let the replace discard the new fragment.
     */
    public void gotoBaggageList() {
        ((MainActivity) context).replaceHomeFragment();
        ((MainActivity) context).addFragment(new BaggageArrivalListFragment());
    }

    /**
     * Looks up a parking booking by reference and email, then opens the booking screen. If either
     * value is empty nothing happens, and no loading dialog is shown.
     */
    public void toSmartInfoDetail(String email, String bookingNo) {
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(bookingNo)) {
            ((MainActivity) context).showLoadingDialog();
            String dbaseUrl = Environment.DOMAIN_API_SPARKING();
            String url =
                    CoreData.API_POST_SMART_PARK_SEARCH;
            Map<String, String> params = new HashMap<>();
            params.put("bookRefNo", bookingNo);
            params.put("email", email);
            params.put("locale", LocaleManger.getSparkingLanguage(context));
            // The request URL joins the parking API domain and the search path; the locale
            // parameter sets the language of the response.
            Call<HttpResult<List<SmartParkInfoEntity>>> call = ApiClient.getClient().create(ApiInterface.class).SMART_PARK_BOOKING_SEARCH(dbaseUrl + url, params);
            call.enqueue(new Callback<HttpResult<List<SmartParkInfoEntity>>>() {
                @Override
                public void onResponse(Call<HttpResult<List<SmartParkInfoEntity>>> call, Response<HttpResult<List<SmartParkInfoEntity>>> response) {
                    try {
                        ((MainActivity) context).closeLoadingDialog();
                        HttpResult<List<SmartParkInfoEntity>> result;
                        // Success needs a body, a success flag and a non-empty data list; only the
                        // first booking returned is used.
                        if (response.body() != null
                                && response.body().isSuccess()
                                && response.body().getData() != null
                                && !response.body().getData().isEmpty()) {
                            result = response.body();
                            SmartParkInfoEntity info = result.getData().get(0);
                            if (info != null) {

                                Intent intent = new Intent(context, SmartParkingConfirmedPayActivity.class);
                                intent.putExtra("info", info);
                                // Any status containing "con", in any case, counts as paid. Paid
                                // bookings open to be edited and are started for result with code
                                // 205. All others open as a plain start.
                                boolean isPaySuccess = info.getStatus().toLowerCase().contains("con");
                                intent.putExtra("fromCard", true);
                                intent.putExtra("type", isPaySuccess ? SmartParkingConfirmedPayActivity.SHOW_EDIT_BOOKING_TYPE : SmartParkingConfirmedPayActivity.SHOW_OTHER_TYPE);
                                intent.putExtra("hadSearchRecord", true);
                                // Paid bookings start for a result with request code 205, so the
                                // activity's result handling must use that code.
                                if (isPaySuccess) {
                                    ((MainActivity) context).startActivityForResult(intent, 205);
                                } else {
                                    context.startActivity(intent);
                                }

                            }
                        } else {
                            // Shows the server's message when there is one and the generic
                            // not-found text otherwise.
                            if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                                ((MainActivity) context).showNewOneBtnDialog(response.body().getStatus().getMessage(),
                                        context.getString(R.string.ok)
                                        , null, false);
                            } else {
                                ((MainActivity) context).showNewOneBtnDialog(context.getString(R.string.smart_parking_booking_not_found_please_try_again),
                                        context.getString(R.string.ok)
                                        , null, false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<HttpResult<List<SmartParkInfoEntity>>> call, Throwable t) {
                    // A network failure closes the loading dialog and shows the same not-found
                    // dialog as an empty result.
                    try {
                        t.printStackTrace();
                        ((MainActivity) context).closeLoadingDialog();
                        ((MainActivity) context).showNewOneBtnDialog(context.getString(R.string.smart_parking_booking_not_found_please_try_again),
                                context.getString(R.string.ok)
                                , null, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Pages are always inflated layouts, which is why the object can be cast to ViewGroup
        // before it is removed.
        container.removeView((ViewGroup) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Telling the pager that no page keeps its position makes every notifyDataSetChanged
        // destroy and rebuild all pages; the list changes made elsewhere depend on this to show
        // up.
        return POSITION_NONE;
    }

    /**
     * Clears the strip and adds one row per flight part, loading the small airline logo with Glide
     * and showing the flight number beside it; an empty parts list leaves the strip empty.
     */
    public void addAirline(LinearLayout linearLayout, ArrayList<FlightResponseObject.FlightParts> parts) {
        linearLayout.removeAllViews();
        for (int i = 0; i < parts.size(); i++) {
            View v = LayoutInflater.from(context).inflate(R.layout.view_airline_number_bookmark, null);
            ImageView iv_view_airline_number = v.findViewById(R.id.iv_view_airline_number);
            CustomTextView tv_view_airline_number = v.findViewById(R.id.tv_view_airline_number);

            Glide.with(context)
                    .load(parts.get(i).smallLogoUrl)
                    .into(iv_view_airline_number);
            tv_view_airline_number.setText(parts.get(i).flightNum);
            linearLayout.addView(v);
        }
    }

    /**
     * Splits the tags into ready ones (status code 0) and all others, then shows the ready tags
     * first. Only the first tag of each group shows a status label. Example with 2 ready and 1
     * waiting: i=0 shows delivered, i=1 hides its label, and i=2 is waiting index 0 and shows
     * waiting.
     */
    public void addBaggageList(HorizontalScrollView scrollView, LinearLayout linearLayout,
                               List<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity.ListEntity> airlineEntities) {
        linearLayout.removeAllViews();
        List<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity.ListEntity> available
                = new ArrayList<>();
        List<BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity.ListEntity> waiting
                = new ArrayList<>();
        for (int i = 0; i < airlineEntities.size(); i++) {
            BaggageSetupObject.ResultEntity.Tag_infoEntity.AirlineEntity.ListEntity ent = airlineEntities.get(i);
            if (ent.getStatus_code() == 0) { //all ready
                available.add(ent);
            } else {//in queue bef ready
                waiting.add(ent);
            }

        }
        for (int i = 0; i < available.size() + waiting.size(); i++) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_baggage_arrival_add_list, null);
            LinearLayout ll_all = v.findViewById(R.id.ll_all);
            IconFontTextView txt_icon = v.findViewById(R.id.if_txt_icon);
            TextView txt_name = v.findViewById(R.id.txt_name);
            TextView txt_status = v.findViewById(R.id.txt_status);

            // Captured once from the first inflated row so the scaled sizes below are always based
            // on the layout size and are never scaled twice.
            if (iconSize == 0) iconSize = txt_icon.getTextSize();
            if (nameSize == 0) nameSize = txt_name.getTextSize();
            if (statusSize == 0) statusSize = txt_status.getTextSize();
            if (i < available.size()) {
                String[] iconAndColor = CommonHKIA.returnBaggageIconAndColor(context, available.get(i).getTag_code());
                txt_icon.setText(iconAndColor[0].equals(CoreData.BAGGAGE_ICON_TYPE_OLD)
                        ? context.getString(R.string.icon_smart_baggage_old)
                        : context.getString(R.string.icon_smart_baggage_new));
                txt_icon.setTextColor(Color.parseColor(iconAndColor[1]));
                txt_name.setText(available.get(i).getTag_name());
                if (i == 0) {
                    txt_status.setVisibility(View.VISIBLE);
                    txt_status.setText(context.getResources().getString(R.string.baggage_home_viewpage_status_delivered));
                } else {
                    txt_status.setVisibility(View.INVISIBLE);
                }
                ll_all.setBackgroundResource(R.color.baggage_bookmark_delivered_bg);
                CommonHKIA.setBaggageStatusColor(context, txt_status, available.get(i).getStatus_code());

            } else {
                // Waiting tags are indexed by i minus the number of ready tags, because the loop
                // runs over both groups in one pass.
                String[] iconAndColor = CommonHKIA.returnBaggageIconAndColor(context, waiting.get(i - available.size()).getTag_code());
                txt_icon.setText(iconAndColor[0].equals(CoreData.BAGGAGE_ICON_TYPE_OLD)
                        ? context.getString(R.string.icon_smart_baggage_old)
                        : context.getString(R.string.icon_smart_baggage_new));
                txt_icon.setTextColor(Color.parseColor(iconAndColor[1]));
                txt_name.setText(waiting.get(i - available.size()).getTag_name());
                if (i - available.size() == 0) {
                    txt_status.setVisibility(View.VISIBLE);
                    txt_status.setText(R.string.baggage_home_viewpage_status_waiting);
                } else {
                    txt_status.setVisibility(View.INVISIBLE);
                }
                ll_all.setBackgroundResource(R.color.baggage_bookmark_waiting_bg);
                CommonHKIA.setBaggageStatusColor(context, txt_status, waiting.get(i - available.size()).getStatus_code());
            }
            // Applies the sizes through CommonHKIA.returnTextSize on every row, so all rows get
            // the same scaling.
            txt_icon.setTextSize(CommonHKIA.returnTextSize(context, iconSize));
            txt_name.setTextSize(CommonHKIA.returnTextSize(context, nameSize));
            txt_status.setTextSize(CommonHKIA.returnTextSize(context, statusSize));


            linearLayout.addView(v);

            // Each tag gets an equal share of the screen width after a 10dp margin on each side.
            // For example, a 1080px screen at 3x density loses 60px, and a count of 3 gives 340px
            // per tag.
            ll_all.getLayoutParams().width =
                    (WindowManagerUtil.getScreenWidth(context) - LayoutUtils.getDpAsPixel(context, 10) * 2) / CoreData.BAGGAGE_BIND_FLIGHT_COUNT;
            ll_all.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // The strip's background shows the waiting colour when at least one tag is still waiting,
        // and the delivered colour only when every tag is ready.
        if (waiting.size() > 0) {
            scrollView.setBackgroundResource(R.color.baggage_bookmark_waiting_bg);
        } else {
            scrollView.setBackgroundResource(R.color.baggage_bookmark_delivered_bg);
        }
    }
}
