/*
 * Feeds an ExpandableListView with a step-by-step public transport journey. There is one group per
 * leg, with the legs' stops held in route1, route2 and route3, and a final group that shows only
 * the destination name from CoreData.eTran_destination. Each leg header, built in getGroupView,
 * shows the vehicle icon and title set by findTransportType, the first and last stops, and whether
 * a walk is needed before the next leg. Tapping the header toggles expansion through the list
 * passed to setListView, and tapping the icon, title or detail text opens that leg's hyperlink in
 * an in-app web view. Expanding a leg lists every stop through getChildView, plus one trailing row
 * for the walk; the leg's railway type from the TrafficSearchObject decides whether stops get grey
 * road markers, LRT line badges via checkWhichLRTLine, or line-coloured markers and labels in the
 * current app language.
 */
package com.dordetia.myflight.TransportSearch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.RouteResult;
import com.dordetia.myflight.Utils.object.TrafficSearchObject;

import java.util.ArrayList;

/**
 * Groups and children have no backing objects. Every row is rebuilt by position from the leg lists
 * and searchObj, which is why getGroup and getChild return null and all ids are 0.
 */
public class DetailStationAdapter extends BaseExpandableListAdapter {
    Context context;
    /**
     * Stops of the first, second and third legs in travel order: index 0 is the boarding stop and
     * the last index is the alighting stop. A leg that is not part of the journey is expected as
     * an empty list, because isEmpty checks on route2 and route3 decide whether the previous leg
     * is the last one.
     */
    ArrayList<RouteResult.RouteObject> route1, route2, route3;
    LayoutInflater mInflater;
    /**
     * Number of changes between legs, so the journey has numOfTransfer + 1 legs. It also decides
     * in getChildView whether a leg has a following leg.
     */
    int numOfTransfer;
    /**
     * Known LRT lines in badge order. Entry i drives badge i in checkWhichLRTLine, so the order of
     * this list decides where each line's badge appears.
     */
    ArrayList<RouteResult.RailwayDetailObject> lrt_mpping;
    TrafficSearchObject searchObj;
    /**
     * Set through setListView. The header click handlers call it to expand or collapse, so it must
     * be set before the user taps a header.
     */
    ExpandableListView listView;
    /**
     * Service-hour rows that getOperationHour searches by route name.
     */
    ArrayList<RouteResult.operating_hour_obj> operating_hours_list;

    public DetailStationAdapter(Context context, ArrayList<RouteResult.RouteObject> route1, ArrayList<RouteResult.RouteObject> route2, ArrayList<RouteResult.RouteObject> route3,
                                TrafficSearchObject searchObj, ArrayList<RouteResult.RailwayDetailObject> lrt_mapping, int numOfTransfer,
                                ArrayList<RouteResult.operating_hour_obj> operating_hours_list) {
        this.context = context;
        this.route1 = route1;
        this.route2 = route2;
        this.route3 = route3;
        this.searchObj = searchObj;
        this.numOfTransfer = numOfTransfer;
        lrt_mpping = lrt_mapping;
        this.operating_hours_list = operating_hours_list;
        // The inflater is bound to the same context that toInAppBrowser later casts to
        // MainActivity.
        mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getGroupCount() {
        // One group per leg plus a trailing destination group. For example, one transfer gives 3
        // groups: leg 1, leg 2 and the destination.
        return numOfTransfer + 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each leg group has one child per stop plus one extra child at index route.size() for the
        // walk row, so a leg of 4 stops gives 5 children. The destination group, and any group
        // past the third, has none.
        if (groupPosition == getGroupCount() - 1)
            return 0;
        else if (groupPosition == 0)
            return route1.size() + 1;
        else if (groupPosition == 1)
            return route2.size() + 1;
        else if (groupPosition == 2)
            return route3.size() + 1;
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so ids cannot be stable and the list has to work by position.
        return false;
    }

    public void setListView(ExpandableListView listView) {
        this.listView = listView;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // Every group except the last describes a leg; the last one only names the destination.
        if (groupPosition != getGroupCount() - 1) {
            // A fresh view is inflated on each call and convertView is not reused, so nothing from
            // an earlier binding carries over into this row.
            View inf = mInflater.inflate(R.layout.item_transport_route_detail_main, null);
            IconFontTextView trans_type = (IconFontTextView) inf.findViewById(R.id.iv_item_etran_station_type);
            CustomTextView sevtime = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_sevtime);
            CustomTextView station = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_name);
            CustomTextView detail = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_details);
            IconFontTextView indicator = (IconFontTextView) inf.findViewById(R.id.iv_item_etran_station_indicator);
            RelativeLayout ll_from = (RelativeLayout) inf.findViewById(R.id.rl_item_etran_station_from);
            RelativeLayout ll_to = (RelativeLayout) inf.findViewById(R.id.rl_item_etran_station_to);
            RelativeLayout ll_walk = (RelativeLayout) inf.findViewById(R.id.rl_item_etran_station_walk);
            RelativeLayout indicator_rl = (RelativeLayout) inf.findViewById(R.id.rl_item_etran_station_idicator);
            ImageView from_icon = (ImageView) inf.findViewById(R.id.iv_item_etran_station_from_icon);
            CustomTextView from_tv = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_from_tv);
            CustomTextView from_line = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_from_line);
            ImageView to_icon = (ImageView) inf.findViewById(R.id.iv_item_etran_station_to_icon);
            CustomTextView to_tv = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_to_tv);
            CustomTextView to_line = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_to_line);
            CustomTextView walk_tv = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_walk);
            LinearLayout ll_from_lrt = (LinearLayout) inf.findViewById(R.id.ll_item_etran_station_from_lrt);
            LinearLayout ll_to_lrt = (LinearLayout) inf.findViewById(R.id.ll_item_etran_station_to_lrt);
            CustomTextView from_lrt_r1 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_from_lrt_r1);
            CustomTextView from_lrt_r2 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_from_lrt_r2);
            CustomTextView from_lrt_r3 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_from_lrt_r3);
            CustomTextView from_lrt_r4 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_from_lrt_r4);
            CustomTextView from_lrt_r5 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_from_lrt_r5);
            CustomTextView from_lrt_r6 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_from_lrt_r6);
            CustomTextView from_lrt_r7 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_from_lrt_r7);
            CustomTextView from_lrt_r8 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_from_lrt_r8);

            CustomTextView to_lrt_r1 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_to_lrt_r1);
            CustomTextView to_lrt_r2 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_to_lrt_r2);
            CustomTextView to_lrt_r3 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_to_lrt_r3);
            CustomTextView to_lrt_r4 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_to_lrt_r4);
            CustomTextView to_lrt_r5 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_to_lrt_r5);
            CustomTextView to_lrt_r6 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_to_lrt_r6);
            CustomTextView to_lrt_r7 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_to_lrt_r7);
            CustomTextView to_lrt_r8 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_to_lrt_r8);

            walk_tv.setText(context.getResources().getString(R.string.transport_by_walk));
            // The detail text is an HTML resource, rendered through Html.fromHtml so that its
            // markup shows as styling rather than as tags.
            detail.setText(Html.fromHtml(context.getResources().getString(R.string.transport_detail_web)));

            // isExpanded is captured when the row is bound. The list rebinds the header after each
            // expand or collapse, so each tap toggles against the state that was current when the
            // row was drawn.
            indicator_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_DETAIL_LIST);
                    if (isExpanded)
                        listView.collapseGroup(groupPosition);
                    else
                        listView.expandGroup(groupPosition);
                }
            });

            // The icon, the route title and the detail text all open the same leg's hyperlink. Any
            // group other than 0 or 1 falls through to route 3.
            trans_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupPosition == 0)
                        toInAppBrowser(searchObj.route_1_hyperlink);
                    else if (groupPosition == 1)
                        toInAppBrowser(searchObj.route_2_hyperlink);
                    else
                        toInAppBrowser(searchObj.route_3_hyperlink);
                }
            });

            // The title is underlined so that it reads as a link, matching its click handler.
            station.setPaintFlags(station.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            station.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupPosition == 0)
                        toInAppBrowser(searchObj.route_1_hyperlink);
                    else if (groupPosition == 1)
                        toInAppBrowser(searchObj.route_2_hyperlink);
                    else
                        toInAppBrowser(searchObj.route_3_hyperlink);
                }
            });

            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupPosition == 0)
                        toInAppBrowser(searchObj.route_1_hyperlink);
                    else if (groupPosition == 1)
                        toInAppBrowser(searchObj.route_2_hyperlink);
                    else
                        toInAppBrowser(searchObj.route_3_hyperlink);
                }
            });

            // Expanded headers hide the from/to summary and the walk row, because the children
            // then list every stop and carry their own trailing walk row.
            if (isExpanded) {
                ll_from.setVisibility(View.GONE);
                ll_to.setVisibility(View.GONE);
                ll_walk.setVisibility(View.GONE);
                indicator.setText(context.getResources().getString(R.string.icon_arrow_up));
            } else {
                ll_from.setVisibility(View.VISIBLE);
                ll_to.setVisibility(View.VISIBLE);
                indicator.setText(context.getResources().getString(R.string.icon_arrow_down));

                // Walk row in the collapsed header. It is hidden when this leg ends where the next
                // leg starts, or, for the final leg, where the journey's destination is; otherwise
                // it is shown. For example, leg 1 ending at stop X and leg 2 starting at X needs
                // no walk.
                if (groupPosition == 0) {
                    // An empty route2 marks leg 1 as the last leg, so its final stop is compared
                    // with the destination name instead of a next leg.
                    if (route2.isEmpty()) {
                        if (route1.get(route1.size() - 1).stop_name.equals(CoreData.eTran_destination))
                            ll_walk.setVisibility(View.GONE);
                        else
                            ll_walk.setVisibility(View.VISIBLE);
                    } else {
                        int max_index = route1.size() - 1;
                        if (max_index < 0)
                            max_index = 0;
                        // When route1 is empty but route2 is not, the header returns here without
                        // from/to names, a transport icon or a title.
                        if (route1.size() == 0)
                            return inf;
                        if (route1.get(max_index).stop_name.equals(route2.get(0).stop_name))
                            ll_walk.setVisibility(View.GONE);
                        else
                            ll_walk.setVisibility(View.VISIBLE);
                    }
                } else if (groupPosition == 1) {
                    // An empty route3 marks leg 2 as the last leg, so it is compared with the
                    // destination.
                    if (route3.isEmpty()) {
                        if (route2.get(route2.size() - 1).stop_name.equals(CoreData.eTran_destination))
                            ll_walk.setVisibility(View.GONE);
                        else
                            ll_walk.setVisibility(View.VISIBLE);
                    } else {
                        int max_index = route2.size() - 1;
                        if (max_index < 0)
                            max_index = 0;
                        if (route2.get(max_index).stop_name.equals(route3.get(0).stop_name))
                            ll_walk.setVisibility(View.GONE);
                        else
                            ll_walk.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The third leg is treated as the last leg, so its final stop is compared only
                    // with the destination.
                    if (route3.get(route3.size() - 1).stop_name.equals(CoreData.eTran_destination))
                        ll_walk.setVisibility(View.GONE);
                    else
                        ll_walk.setVisibility(View.VISIBLE);
                }
            }

            // mode holds the leg's railway type and selects how the endpoint markers are decorated
            // below.
            String mode;
            if (groupPosition == 0) {
                from_tv.setText(route1.get(0).stop_name);
                to_tv.setText(route1.get(route1.size() - 1).stop_name);
                mode = searchObj.route_1_railway_type;
            } else if (groupPosition == 1) {
                from_tv.setText(route2.get(0).stop_name);
                to_tv.setText(route2.get(route2.size() - 1).stop_name);
                mode = searchObj.route_2_railway_type;
            } else {
                from_tv.setText(route3.get(0).stop_name);
                to_tv.setText(route3.get(route3.size() - 1).stop_name);
                mode = searchObj.route_3_railway_type;
            }

            // Line labels start hidden and grey markers are the default. Only the railway branch
            // at the end shows the labels and recolours the markers.
            from_line.setVisibility(View.GONE);
            to_line.setVisibility(View.GONE);

            from_icon.setColorFilter(Color.parseColor("#FFBEBEBE"));
            to_icon.setColorFilter(Color.parseColor("#FFBEBEBE"));
            // "NONE" marks road legs and "LRT" light rail. Any other value is treated as a
            // line-coloured railway.
            if (mode.equals("NONE")) {
                ll_from_lrt.setVisibility(View.GONE);
                ll_to_lrt.setVisibility(View.GONE);
            } else if (mode.equals("LRT")) {
                if (groupPosition == 0) {
                    // The from side gets badges for the boarding stop's LRT lines, and the to side
                    // gets badges for the alighting stop's lines.
                    checkWhichLRTLine(from_lrt_r1, from_lrt_r2, from_lrt_r3, from_lrt_r4, from_lrt_r5, from_lrt_r6, from_lrt_r7, from_lrt_r8, route1.get(0).mtr_or_lrt_detail);
                    checkWhichLRTLine(to_lrt_r1, to_lrt_r2, to_lrt_r3, to_lrt_r4, to_lrt_r5, to_lrt_r6, to_lrt_r7, to_lrt_r8, route1.get(route1.size() - 1).mtr_or_lrt_detail);
                } else if (groupPosition == 1) {
                    checkWhichLRTLine(from_lrt_r1, from_lrt_r2, from_lrt_r3, from_lrt_r4, from_lrt_r5, from_lrt_r6, from_lrt_r7, from_lrt_r8, route2.get(0).mtr_or_lrt_detail);
                    checkWhichLRTLine(to_lrt_r1, to_lrt_r2, to_lrt_r3, to_lrt_r4, to_lrt_r5, to_lrt_r6, to_lrt_r7, to_lrt_r8, route2.get(route2.size() - 1).mtr_or_lrt_detail);
                } else {
                    checkWhichLRTLine(from_lrt_r1, from_lrt_r2, from_lrt_r3, from_lrt_r4, from_lrt_r5, from_lrt_r6, from_lrt_r7, from_lrt_r8, route3.get(0).mtr_or_lrt_detail);
                    checkWhichLRTLine(to_lrt_r1, to_lrt_r2, to_lrt_r3, to_lrt_r4, to_lrt_r5, to_lrt_r6, to_lrt_r7, to_lrt_r8, route3.get(route3.size() - 1).mtr_or_lrt_detail);
                }
            } else {
                from_line.setVisibility(View.VISIBLE);
                to_line.setVisibility(View.VISIBLE);
                ll_from_lrt.setVisibility(View.GONE);
                ll_to_lrt.setVisibility(View.GONE);
                // The language code from LocaleManger picks the line name: "tc" and "sc" select
                // the two Chinese names, and any other value falls back to English.
                String language = LocaleManger.getCurrentLanguage(context, 0);
                if (language.equals("tc")) {
                    if (groupPosition == 0) {
                        from_line.setText(route1.get(0).mtr_or_lrt_detail.get(0).line_in_tc);
                        to_line.setText(route1.get(route1.size() - 1).mtr_or_lrt_detail.get(0).line_in_tc);
                        // The line colour code is prefixed with an opaque alpha, so a code of
                        // AABBCC becomes #FFAABBCC. Color.parseColor throws
                        // IllegalArgumentException for a string that is not a valid colour. Each
                        // endpoint uses the first entry of its detail list.
                        from_icon.setColorFilter(Color.parseColor("#FF" + route1.get(0).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                        to_icon.setColorFilter(Color.parseColor("#FF" + route1.get(route1.size() - 1).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                    } else if (groupPosition == 1) {
                        from_line.setText(route2.get(0).mtr_or_lrt_detail.get(0).line_in_tc);
                        to_line.setText(route2.get(route2.size() - 1).mtr_or_lrt_detail.get(0).line_in_tc);
                        from_icon.setColorFilter(Color.parseColor("#FF" + route2.get(0).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                        to_icon.setColorFilter(Color.parseColor("#FF" + route2.get(route2.size() - 1).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                    } else {
                        from_line.setText(route3.get(0).mtr_or_lrt_detail.get(0).line_in_tc);
                        to_line.setText(route3.get(route3.size() - 1).mtr_or_lrt_detail.get(0).line_in_tc);
                        from_icon.setColorFilter(Color.parseColor("#FF" + route3.get(0).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                        to_icon.setColorFilter(Color.parseColor("#FF" + route3.get(route3.size() - 1).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                    }
                } else if (language.equals("sc")) {
                    if (groupPosition == 0) {
                        from_line.setText(route1.get(0).mtr_or_lrt_detail.get(0).line_in_sc);
                        to_line.setText(route1.get(route1.size() - 1).mtr_or_lrt_detail.get(0).line_in_sc);
                        from_icon.setColorFilter(Color.parseColor("#FF" + route1.get(0).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                        to_icon.setColorFilter(Color.parseColor("#FF" + route1.get(route1.size() - 1).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                    } else if (groupPosition == 1) {
                        from_line.setText(route2.get(0).mtr_or_lrt_detail.get(0).line_in_sc);
                        to_line.setText(route2.get(route2.size() - 1).mtr_or_lrt_detail.get(0).line_in_sc);
                        from_icon.setColorFilter(Color.parseColor("#FF" + route2.get(0).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                        to_icon.setColorFilter(Color.parseColor("#FF" + route2.get(route2.size() - 1).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                    } else {
                        from_line.setText(route3.get(0).mtr_or_lrt_detail.get(0).line_in_sc);
                        to_line.setText(route3.get(route3.size() - 1).mtr_or_lrt_detail.get(0).line_in_sc);
                        from_icon.setColorFilter(Color.parseColor("#FF" + route3.get(0).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                        to_icon.setColorFilter(Color.parseColor("#FF" + route3.get(route3.size() - 1).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                    }
                } else {
                    if (groupPosition == 0) {
                        from_line.setText(route1.get(0).mtr_or_lrt_detail.get(0).line_in_english);
                        to_line.setText(route1.get(route1.size() - 1).mtr_or_lrt_detail.get(0).line_in_english);
                        from_icon.setColorFilter(Color.parseColor("#FF" + route1.get(0).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                        to_icon.setColorFilter(Color.parseColor("#FF" + route1.get(route1.size() - 1).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                    } else if (groupPosition == 1) {
                        from_line.setText(route2.get(0).mtr_or_lrt_detail.get(0).line_in_english);
                        to_line.setText(route2.get(route2.size() - 1).mtr_or_lrt_detail.get(0).line_in_english);
                        from_icon.setColorFilter(Color.parseColor("#FF" + route2.get(0).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                        to_icon.setColorFilter(Color.parseColor("#FF" + route2.get(route2.size() - 1).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                    } else {
                        from_line.setText(route3.get(0).mtr_or_lrt_detail.get(0).line_in_english);
                        to_line.setText(route3.get(route3.size() - 1).mtr_or_lrt_detail.get(0).line_in_english);
                        from_icon.setColorFilter(Color.parseColor("#FF" + route3.get(0).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                        to_icon.setColorFilter(Color.parseColor("#FF" + route3.get(route3.size() - 1).mtr_or_lrt_detail.get(0).color_code_of_that_line));
                    }
                }
            }
            // The icon, title and service time depend on the operator rather than the railway
            // type, so they are set last for every leg header.
            findTransportType(trans_type, station, sevtime, detail, groupPosition);
            return inf;
        } else {
            // Destination footer. The name is also set as the content description so screen
            // readers announce it.
            View inf = mInflater.inflate(R.layout.item_transport_route_detail_destination, null);
            CustomTextView destination = (CustomTextView) inf.findViewById(R.id.tv_destnation);
            destination.setText(CoreData.eTran_destination);
            destination.setContentDescription(CoreData.eTran_destination);
            return inf;
        }
    }

    /**
     * Chooses the header icon and title for a leg from its company code, then lays out the title.
     * Road and water operators, meaning any code without "MTR" that is not exactly "LRT", get a
     * mode icon and a "name(company)" title. Railway operators get an MTR or LRT icon and the
     * plain route name, and Airport Express is substituted when the name mentions the airport.
     * groupPosition 0 and 1 pick legs 1 and 2; anything else picks leg 3.
     */
    public void findTransportType(IconFontTextView iconTV, CustomTextView stationTV, CustomTextView sevTimeTV, CustomTextView detailTV, int groupPosition) {
        String company_code;
        if (groupPosition == 0)
            company_code = searchObj.route_1_company_code;
        else if (groupPosition == 1)
            company_code = searchObj.route_2_company_code;
        else
            company_code = searchObj.route_3_company_code;
        // The order of checks matters. GMB, FERRY and TRAM are matched by substring before the bus
        // fallback, so any other non-rail code is drawn as a bus.
        if (!company_code.contains("MTR") && !company_code.equals("LRT")) {
            sevTimeTV.setVisibility(View.GONE);
            if (company_code.contains("GMB")) {
                iconTV.setText(context.getResources().getString(R.string.icon_minius));
                // A special_type of "1" swaps in the special minibus icon.
                if (groupPosition == 0) {
                    if (searchObj.route_1_special_type.equals("1"))
                        iconTV.setText(context.getResources().getString(R.string.icon_minibus_special));
                } else if (groupPosition == 1) {
                    if (searchObj.route_2_special_type.equals("1"))
                        iconTV.setText(context.getResources().getString(R.string.icon_minibus_special));
                } else {
                    if (searchObj.route_3_special_type.equals("1"))
                        iconTV.setText(context.getResources().getString(R.string.icon_minibus_special));
                }
            } else if (company_code.contains("FERRY")) {
                iconTV.setText(context.getResources().getString(R.string.icon_ferry));
            } else if (company_code.contains("TRAM")) {
                iconTV.setText(context.getResources().getString(R.string.icon_tram));
            } else {
                // Bus legs take their service hours from getOperationHour, and an empty result
                // hides the time view.
                sevTimeTV.setVisibility(View.VISIBLE);
                if (groupPosition == 0) {
                    String op_hour = getOperationHour(searchObj.route_1_name);
                    if (op_hour.equals(""))
                        sevTimeTV.setVisibility(View.GONE);
                    else
                        sevTimeTV.setText(op_hour);
                    // A service_mode containing "N" picks the special bus icon outright. Otherwise
                    // a special_type of "1" upgrades the plain bus icon to the special one.
                    if (searchObj.route_1_service_mode.contains("N"))
                        iconTV.setText(context.getResources().getString(R.string.icon_bus_special));
                    else {
                        iconTV.setText(context.getResources().getString(R.string.icon_bus));
                        if (searchObj.route_1_special_type.equals("1"))
                            iconTV.setText(context.getResources().getString(R.string.icon_bus_special));
                    }
                } else if (groupPosition == 1) {
                    String op_hour = getOperationHour(searchObj.route_2_name);
                    if (op_hour.equals(""))
                        sevTimeTV.setVisibility(View.GONE);
                    else
                        sevTimeTV.setText(op_hour);
                    if (searchObj.route_2_service_mode.contains("N"))
                        iconTV.setText(context.getResources().getString(R.string.icon_bus_special));
                    else {
                        iconTV.setText(context.getResources().getString(R.string.icon_bus));
                        if (searchObj.route_2_special_type.equals("1"))
                            iconTV.setText(context.getResources().getString(R.string.icon_bus_special));
                    }
                } else {
                    String op_hour = getOperationHour(searchObj.route_3_name);
                    if (op_hour.equals(""))
                        sevTimeTV.setVisibility(View.GONE);
                    else
                        sevTimeTV.setText(op_hour);
                    if (searchObj.route_3_service_mode.contains("N"))
                        iconTV.setText(context.getResources().getString(R.string.icon_bus_special));
                    else {
                        iconTV.setText(context.getResources().getString(R.string.icon_bus));
                        if (searchObj.route_3_special_type.equals("1"))
                            iconTV.setText(context.getResources().getString(R.string.icon_bus_special));
                    }
                }
            }
            // For "PTRAM" the title is only the company name. Every other operator shows the route
            // name followed by the company in parentheses, so route 11 run by ABC becomes
            // "11(ABC)". Because "PTRAM" contains "TRAM", it also gets the tram icon above.
            if (groupPosition == 0) {
                if (company_code.equals("PTRAM"))
                    stationTV.setText(searchObj.route_1_company_name);
                else
                    stationTV.setText(searchObj.route_1_name + "(" + searchObj.route_1_company_name + ")");
            } else if (groupPosition == 1) {
                if (company_code.equals("PTRAM"))
                    stationTV.setText(searchObj.route_2_company_name);
                else
                    stationTV.setText(searchObj.route_2_name + "(" + searchObj.route_2_company_name + ")");
            } else {
                if (company_code.equals("PTRAM"))
                    stationTV.setText(searchObj.route_3_company_name);
                else
                    stationTV.setText(searchObj.route_3_name + "(" + searchObj.route_3_company_name + ")");
            }
        } else {
            // contains("MTR") is tested first, so any code containing MTR gets the MTR icon, and
            // only the exact "LRT" code gets the LRT icon.
            if (company_code.contains("MTR"))
                iconTV.setText(context.getResources().getString(R.string.icon_mtr));
            else
                iconTV.setText(context.getResources().getString(R.string.icon_lrt));

            if (groupPosition == 0) {
                stationTV.setText(searchObj.route_1_name);
                // A match on the English, traditional Chinese or simplified Chinese word for
                // airport replaces both the title and the icon with the Airport Express resources.
                if (searchObj.route_1_name.contains("Airport") || searchObj.route_1_name.contains("機場") || searchObj.route_1_name.contains("机场")) {
                    stationTV.setText(context.getResources().getString(R.string.transport_ael));
                    iconTV.setText(context.getResources().getString(R.string.icon_ael));
                }
            } else if (groupPosition == 1) {
                stationTV.setText(searchObj.route_2_name);
                if (searchObj.route_2_name.contains("Airport") || searchObj.route_2_name.contains("機場") || searchObj.route_2_name.contains("机场")) {
                    stationTV.setText(context.getResources().getString(R.string.transport_ael));
                    iconTV.setText(context.getResources().getString(R.string.icon_ael));
                }
            } else {
                stationTV.setText(searchObj.route_3_name);
                if (searchObj.route_3_name.contains("Airport") || searchObj.route_3_name.contains("機場") || searchObj.route_3_name.contains("机场")) {
                    stationTV.setText(context.getResources().getString(R.string.transport_ael));
                    iconTV.setText(context.getResources().getString(R.string.icon_ael));
                }
            }

            sevTimeTV.setVisibility(View.GONE);
        }

        // This runs for every operator after the branches above. The service-time view therefore
        // ends up hidden, and the relayout below always applies.
        sevTimeTV.setVisibility(View.GONE);


        if (sevTimeTV.getVisibility() == View.GONE) {
            // With no service-time line, the bold title is re-anchored so that it sits vertically
            // centred just to the right of the icon.
            stationTV.setTypeface(null, Typeface.BOLD);
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relParams.addRule(RelativeLayout.CENTER_VERTICAL);
            relParams.addRule(RelativeLayout.RIGHT_OF, iconTV.getId());
            // Converts 10 dp to pixels with rounding: at density 2.0, 10 × 2.0 + 0.5 = 20.5, which
            // is cast to 20 px.
            relParams.setMargins((int) (10.0F * context.getResources().getDisplayMetrics().density + 0.5F), 0, 0, 0);
            stationTV.setLayoutParams(relParams);
        }
        // The content description follows the final title text, including any Airport Express
        // substitution.
        stationTV.setContentDescription(stationTV.getText());
    }

    /**
     * Builds one row of an expanded leg. Positions 0 to route.size() - 1 are stops, and position
     * route.size() is the trailing connection row. route_next is the following leg only when
     * numOfTransfer says one exists: with one transfer, leg 1 gets route2 and leg 2 gets none.
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        String mode_of_railway;
        ArrayList<RouteResult.RouteObject> route, route_next;
        if (groupPosition == 0) {
            mode_of_railway = searchObj.route_1_railway_type;
            route = route1;
            if (numOfTransfer > 0)
                route_next = route2;
            else
                route_next = null;
        } else if (groupPosition == 1) {
            mode_of_railway = searchObj.route_2_railway_type;
            route = route2;
            if (numOfTransfer > 1)
                route_next = route3;
            else
                route_next = null;
        } else {
            mode_of_railway = searchObj.route_3_railway_type;
            route = route3;
            route_next = null;
        }

        // The default layout serves road and railway stops. LRT stops and connections that need no
        // walk replace inf with a different view.
        View inf = mInflater.inflate(R.layout.item_transport_route_detail_child, null);
        RelativeLayout child_ll = (RelativeLayout) inf.findViewById(R.id.ll_item_etran_station_child);
        ImageView icon = (ImageView) inf.findViewById(R.id.tv_item_etran_station_child_icon);
        IconFontTextView end_walk = (IconFontTextView) inf.findViewById(R.id.tv_item_etran_station_child_walk);
        CustomTextView cusTV = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_child_tv);
        CustomTextView line = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_child_line);
        // Trailing connection row. It becomes an empty Space when no walk is needed, and otherwise
        // shows a walk label with a three-dot marker.
        if (childPosition > route.size() - 1) {
            line.setVisibility(View.GONE);
            // groupPosition + 1 <= numOfTransfer means another leg follows. With two transfers,
            // legs 0 and 1 qualify and leg 2 does not.
            if ((groupPosition + 1) <= numOfTransfer) {
                if (route_next != null) {
                    // When this leg ends at the same stop name where the next leg starts, the
                    // change happens in place and no walk row is drawn.
                    if (route.get(route.size() - 1).stop_name.equals(route_next.get(0).stop_name))
                        inf = new Space(context);
                    else {
                        cusTV.setText(context.getResources().getString(R.string.transport_by_walk));
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_3dot));
                    }
                } else {
                    // A following leg is expected but route_next is null, so the walk row is shown
                    // without comparing stops.
                    cusTV.setText(context.getResources().getString(R.string.transport_by_walk));
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_3dot));
                }
            } else {
                // For the last leg, no walk is needed when it already ends at the journey
                // destination.
                if (route.get(route.size() - 1).stop_name.equals(CoreData.eTran_destination))
                    inf = new Space(context);
                else {
                    cusTV.setText(context.getResources().getString(R.string.transport_by_walk));
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_3dot));
                }
            }
        } else {
            // Road legs use grey markers. The first and last stops are bold with an upper or lower
            // cap, and intermediate stops get smaller 10 dp text on a middle segment. A one-stop
            // leg takes the first-stop branch.
            if (mode_of_railway.equals("NONE")) {
                line.setVisibility(View.GONE);
                cusTV.setText(route.get(childPosition).stop_name);
                end_walk.setVisibility(View.GONE);
                if (childPosition == 0) {
                    cusTV.setTypeface(null, Typeface.BOLD);
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_u_3));
                    icon.setColorFilter(Color.parseColor("#FFBEBEBE"));
                } else if (childPosition == route.size() - 1) {
                    cusTV.setTypeface(null, Typeface.BOLD);
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_d_3));
                    icon.setColorFilter(Color.parseColor("#FFBEBEBE"));
                } else if (childPosition > 0 && childPosition < route.size() - 1) {
                    icon.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_c_3));
                    icon.setColorFilter(Color.parseColor("#FFBEBEBE"));
                    cusTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
                }
            }
            else if (mode_of_railway.equals("LRT")) {
                // LRT stops use their own layout, which carries a badge row for the lines serving
                // that stop.
                inf = mInflater.inflate(R.layout.item_transport_route_detail_lrt, null);
                ImageView icon_lrt = (ImageView) inf.findViewById(R.id.tv_item_etran_station_child_lrt_icon);
                CustomTextView cusTV_lrt = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_child_lrt_tv);
                RelativeLayout child_ll_lrt = (RelativeLayout) inf.findViewById(R.id.ll_item_etran_station_child_lrt);
                CustomTextView r1 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_child_lrt_r1);
                CustomTextView r2 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_child_lrt_r2);
                CustomTextView r3 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_child_lrt_r3);
                CustomTextView r4 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_child_lrt_r4);
                CustomTextView r5 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_child_lrt_r5);
                CustomTextView r6 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_child_lrt_r6);
                CustomTextView r7 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_child_lrt_r7);
                CustomTextView r8 = (CustomTextView) inf.findViewById(R.id.tv_item_etran_station_child_lrt_r8);

                cusTV_lrt.setText(route.get(childPosition).stop_name);
                if (childPosition == 0) {
                    cusTV_lrt.setTypeface(null, Typeface.BOLD);
                    icon_lrt.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_u_3));
                } else if (childPosition == route.size() - 1) {
                    cusTV_lrt.setTypeface(null, Typeface.BOLD);
                    icon_lrt.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_d_3));
                } else {
                    cusTV_lrt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
                    icon_lrt.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_c_3));
                }
                // LRT stops follow the same cap and segment scheme as road legs and are always
                // grey; only the badges carry line colours.
                icon_lrt.setColorFilter(Color.parseColor("#FFBEBEBE"));
                checkWhichLRTLine(r1, r2, r3, r4, r5, r6, r7, r8, route.get(childPosition).mtr_or_lrt_detail);
            } else {
                // Railway stops are coloured by the first line entry of each stop. A change of
                // colour between neighbouring stops marks an interchange.
                cusTV.setText(route.get(childPosition).stop_name);
                end_walk.setVisibility(View.GONE);
                if (childPosition == 0) {
                    // The boarding stop always shows its line label in the current language.
                    String language = LocaleManger.getCurrentLanguage(context, 0);
                    if (language.equals("tc"))
                        line.setText(route.get(childPosition).mtr_or_lrt_detail.get(0).line_in_tc);
                    else if (language.equals("sc"))
                        line.setText(route.get(childPosition).mtr_or_lrt_detail.get(0).line_in_sc);
                    else
                        line.setText(route.get(childPosition).mtr_or_lrt_detail.get(0).line_in_english);

                    cusTV.setTypeface(null, Typeface.BOLD);
                    // If the stop at index 1 has the same line colour, the marker is an upper cap
                    // that continues downward; otherwise the standalone origin marker is used.
                    if (route.get(childPosition).mtr_or_lrt_detail.get(0).color_code_of_that_line.equals(route.get(1).mtr_or_lrt_detail.get(0).color_code_of_that_line))
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_u_3));
                    else
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.img_origin));
                    // SRC_ATOP tints only the drawable's opaque pixels with the line colour, so
                    // the marker shape is kept.
                    icon.setColorFilter(Color.parseColor("#FF" + route.get(childPosition).mtr_or_lrt_detail.get(0).color_code_of_that_line), PorterDuff.Mode.SRC_ATOP);
                } else if (childPosition == route.size() - 1) {
                    // The alighting stop hides its label. It gets a lower cap when the previous
                    // stop is on the same line, and otherwise the destination marker.
                    line.setVisibility(View.GONE);
                    cusTV.setTypeface(null, Typeface.BOLD);
                    if (route.get(childPosition).mtr_or_lrt_detail.get(0).color_code_of_that_line.equals(route.get(childPosition - 1).mtr_or_lrt_detail.get(0).color_code_of_that_line))
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_d_3));
                    else
                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.img_destination));
                    icon.setColorFilter(Color.parseColor("#FF" + route.get(childPosition).mtr_or_lrt_detail.get(0).color_code_of_that_line), PorterDuff.Mode.SRC_ATOP);
                } else {
                    // A stop on the same line as both of its neighbours is a plain pass-through:
                    // small text, no label and a middle segment.
                    if (route.get(childPosition).mtr_or_lrt_detail.get(0).color_code_of_that_line.equals(route.get(childPosition - 1).mtr_or_lrt_detail.get(0).color_code_of_that_line) &&
                            route.get(childPosition).mtr_or_lrt_detail.get(0).color_code_of_that_line.equals(route.get(childPosition + 1).mtr_or_lrt_detail.get(0).color_code_of_that_line)) {
                        cusTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
                        line.setVisibility(View.GONE);

                        icon.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_c_3));
                        icon.setColorFilter(Color.parseColor("#FF" + route.get(childPosition).mtr_or_lrt_detail.get(0).color_code_of_that_line), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        // Otherwise the stop is an interchange. For colours A, A, B, B: stop 1
                        // matches the stop before it, so it closes line A with a lower cap and no
                        // label. Stop 2 differs from stop 1, so it opens line B with an upper cap
                        // and shows B's label.
                        String language = LocaleManger.getCurrentLanguage(context, 0);
                        if (language.equals("tc"))
                            line.setText(route.get(childPosition).mtr_or_lrt_detail.get(0).line_in_tc);
                        else if (language.equals("sc"))
                            line.setText(route.get(childPosition).mtr_or_lrt_detail.get(0).line_in_sc);
                        else
                            line.setText(route.get(childPosition).mtr_or_lrt_detail.get(0).line_in_english);
                        cusTV.setTypeface(null, Typeface.BOLD);
                        if (route.get(childPosition).mtr_or_lrt_detail.get(0).color_code_of_that_line.equals(route.get(childPosition - 1).mtr_or_lrt_detail.get(0).color_code_of_that_line)) {
                            line.setVisibility(View.GONE);
                            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_d_3));
                        } else
                            icon.setImageDrawable(context.getResources().getDrawable(R.drawable.path_road_u_3));
                        icon.setColorFilter(Color.parseColor("#FF" + route.get(childPosition).mtr_or_lrt_detail.get(0).color_code_of_that_line), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        }
        return inf;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are display-only, so tapping a stop does nothing.
        return false;
    }

    /**
     * Shows one coloured badge for each known LRT line that serves a stop. Badge i corresponds to
     * lrt_mpping entry i. A badge becomes visible when any entry in line_of_the_route has the same
     * English line name; it then gets that name as its text and is tinted with the line colour.
     * Badges whose line does not serve the stop are left as they are, keeping the visibility the
     * layout gave them.
     */
    public void checkWhichLRTLine(CustomTextView r1, CustomTextView r2, CustomTextView r3, CustomTextView r4, CustomTextView r5, CustomTextView r6, CustomTextView r7, CustomTextView r8, ArrayList<RouteResult.RailwayDetailObject> line_of_the_route) {
        // This is a raw Object list, so each use casts back to CustomTextView.
        ArrayList<Object> TVs = new ArrayList<>();
        TVs.add(r1);
        TVs.add(r2);
        TVs.add(r3);
        TVs.add(r4);
        TVs.add(r5);
        TVs.add(r6);
        TVs.add(r7);
        TVs.add(r8);
        // hide the badges beyond the number of known LRT lines
        for (int j = TVs.size() - 1; j >= lrt_mpping.size(); j--) {
            ((CustomTextView) TVs.get(j)).setVisibility(View.GONE);
            TVs.remove(j);
        }

        // Matching is by English line name. For example, with 5 known lines, badges 6 to 8 were
        // hidden above, and a stop served by the lines at indexes 0 and 3 shows badges 1 and 4.
        for (int i = 0; i < lrt_mpping.size(); i++) {
            for (int j = 0; j < line_of_the_route.size(); j++) {
                if (lrt_mpping.get(i).line_in_english.equals(line_of_the_route.get(j).line_in_english)) {
                    ((CustomTextView) TVs.get(i)).setVisibility(View.VISIBLE);
                    // Names that are not exactly 4 characters long get a trailing space appended;
                    // 4-character names are set as they are.
                    if (lrt_mpping.get(i).line_in_english.length() != 4)
                        ((CustomTextView) TVs.get(i)).setText(lrt_mpping.get(i).line_in_english + " ");
                    else
                        ((CustomTextView) TVs.get(i)).setText(lrt_mpping.get(i).line_in_english);
                    ((CustomTextView) TVs.get(i)).getBackground().setColorFilter(Color.parseColor("#FF" + lrt_mpping.get(i).color_code_of_that_line), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * Scans for the first entry whose route_name equals the argument. It returns that entry's
     * from_airport text when CoreData.current_searchType is 1, and its to_airport text otherwise.
     * No match, or an empty list, returns the empty string, which findTransportType uses to hide
     * the time view. For example, with searchType 1 and a matching row whose from_airport is
     * "06:00-24:00", the result is that string.
     */
    public String getOperationHour(String route_name) {
        String output = "";
        for (int i = 0; i < operating_hours_list.size(); i++) {
            if (route_name.equals(operating_hours_list.get(i).route_name)) {
                if (CoreData.current_searchType == 1)
                    output = operating_hours_list.get(i).from_airport;
                else
                    output = operating_hours_list.get(i).to_airport;
                break;
            }
        }
        return output;
    }

    /**
     * Opens link in a CustomWebViewFragment under the "wb_url" argument key and adds it through
     * the host activity. The adapter's context must be a MainActivity; any other context makes the
     * cast throw ClassCastException.
     */
    public void toInAppBrowser(String link) {
        Bundle bundle = new Bundle();
        bundle.putString("wb_url", link);
        CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
        customWebViewFragment.setArguments(bundle);

        MainActivity activity = (MainActivity) context;
        activity.addFragmentWithHideCurrentFragment(customWebViewFragment);
    }
}
