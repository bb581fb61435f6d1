/*
 * Shows route search results in a ListView and opens the detail of a tapped route. The adapter
 * keeps the ArrayList it is given, sorts that same object in place by one of three rank strings on
 * each route, and then redraws. The click listener installed by setListView reads the list field
 * when the tap happens, so it follows later setList calls. Each row draws one to three legs from
 * the route's transfer count. A tap sends the legs' stop ranges to the CMS server through
 * MainActivity's Retrofit interface, and on a usable reply passes the route and the reply as JSON
 * to a new TransportRouteDetailFragment.
 */
package com.dordetia.myflight.TransportSearch;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.RouteResult;
import com.dordetia.myflight.Utils.object.TrafficSearchObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The route search results: one row per route with its legs, total fare and journey time. The
 * server ranks every route three ways; sortList orders the rows by one of them (1 fewest legs,
 * 2 fare, 3 journey time). A tap loads the route's stops and opens TransportRouteDetailFragment.
 */
public class TrafficSearchAdapter extends BaseAdapter {

    /**
     * Rows in display order. setList replaces this reference and sortList reorders the same
     * object, so the caller's ArrayList is reordered too. It may be null, which getCount reports
     * as zero rows.
     */
    ArrayList<TrafficSearchObject> list;
    /**
     * Used to inflate rows and read strings, and cast to MainActivity in openRoute, so it must be
     * that activity.
     */
    Context context;
    ListView listView;

    /**
     * Does not sort: rows keep the given order until setList or sortList runs.
     */
    public TrafficSearchAdapter(ArrayList<TrafficSearchObject> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Call this once the ListView exists; until then taps on rows do nothing here.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the current list directly, so a tap maps to the row as last
                // sorted.
                openRoute(list.get(position));
            }
        });
    }

    /**
     * Replaces the rows and sorts them in the same call, so a new result set is never drawn
     * unsorted.
     */
    public void setList(ArrayList<TrafficSearchObject> list, int sortingType) {
        this.list = list;
        sortList(sortingType);
    }

    public void sortList(final int sortingType) {
        // A null list leaves the view as it is, with neither a sort nor a redraw.
        if (list == null) {
            return;
        }
        // Collections.sort is stable, so routes with equal ranks keep their previous order.
        // Example with sortingType 2 and sort_fare values "3", "1" and null: ranks 3, 1 and
        // MAX_VALUE give the order "1", "3", then the unranked route.
        Collections.sort(list, new Comparator<TrafficSearchObject>() {
            @Override
            public int compare(TrafficSearchObject a, TrafficSearchObject b) {
                // Integer.compare is used instead of subtracting ranks, because MAX_VALUE minus a
                // negative rank would overflow and flip the order.
                return Integer.compare(rank(a, sortingType), rank(b, sortingType));
            }
        });
        notifyDataSetChanged();
    }

    private int rank(TrafficSearchObject route, int sortingType) {
        // Only 1 and 2 pick their own field; 3 and any other value fall through to sort_time.
        String rank = sortingType == 1 ? route.sort_default : sortingType == 2 ? route.sort_fare : route.sort_time;
        try {
            return Integer.parseInt(rank);
        } catch (Exception e) {
            // A missing or non-numeric rank (parseInt throws NumberFormatException for null too)
            // puts the route after every numbered one.
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every view that depends on the route is set below, so
        // nothing from the previous route stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_transport_search_route, parent, false);
        }
        TrafficSearchObject route = list.get(position);
        // transfer counts the changes between legs: 0 draws one leg, 1 draws two, 2 draws three.
        // It must parse as an int or drawing the row throws.
        int transfer = Integer.parseInt(route.transfer);
        setLeg(convertView, R.id.iv_item_etran_1_route_img, R.id.tv_item_etran_1_route_route,
                route.route_1_company_code, route.route_1_name, route.route_1_service_mode, route.route_1_special_type);
        // Visibility is set on every bind, not only when hiding, because a recycled row may come
        // from a route with more legs.
        convertView.findViewById(R.id.rl_item_etran_route_item2).setVisibility(transfer >= 1 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.iv_item_etran_route_1_2).setVisibility(transfer >= 1 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.rl_item_etran_route_item3).setVisibility(transfer >= 2 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.iv_item_etran_route_2_3).setVisibility(transfer >= 2 ? View.VISIBLE : View.GONE);
        // Legs past the transfer count are not bound; their views may still hold an older route's
        // text, but are hidden.
        if (transfer >= 1) {
            setLeg(convertView, R.id.iv_item_etran_2_route_img, R.id.tv_item_etran_2_route_route,
                    route.route_2_company_code, route.route_2_name, route.route_2_service_mode, route.route_2_special_type);
        }
        if (transfer >= 2) {
            setLeg(convertView, R.id.iv_item_etran_3_route_img, R.id.tv_item_etran_3_route_route,
                    route.route_3_company_code, route.route_3_name, route.route_3_service_mode, route.route_3_special_type);
        }
        ((CustomTextView) convertView.findViewById(R.id.tv_item_etran_route_fare_tag)).setText(context.getString(R.string.transport_total_fare) + ": ");
        ((CustomTextView) convertView.findViewById(R.id.tv_item_etran_route_fare_text)).setText(String.format("%.1f", Double.parseDouble(route.fare)));
        ((CustomTextView) convertView.findViewById(R.id.tv_item_etran_route_time_tag)).setText(context.getString(R.string.transport_est_time) + ": ");
        ((CustomTextView) convertView.findViewById(R.id.tv_item_etran_route_time_text)).setText(route.total_journey_time);
        ((CustomTextView) convertView.findViewById(R.id.tv_item_etran_route_time_unit)).setText(context.getString(R.string.transport_min));
        return convertView;
    }

    /** The leg's mode icon and name, chosen by its company code as on the route detail screen. */
    private void setLeg(View row, int iconId, int textId, String code, String name, String serviceMode, String specialType) {
        IconFontTextView icon = (IconFontTextView) row.findViewById(iconId);
        CustomTextView text = (CustomTextView) row.findViewById(textId);
        int iconRes;
        String label = name;
        // The first test that matches decides. The contains tests match the code anywhere in the
        // string, while LRT, PTRAM and TRAM must equal it whole. A code matching none is drawn as
        // a bus.
        if (code.contains("MTR")) {
            // The airport line is recognised from the route name in English, Traditional or
            // Simplified Chinese, and its label becomes a fixed string instead of the name.
            boolean airportExpress = name.contains("Airport") || name.contains("機場") || name.contains("机场");
            iconRes = airportExpress ? R.string.icon_ael : R.string.icon_mtr;
            label = context.getString(airportExpress ? R.string.transport_ael : R.string.transport_mtr);
        } else if (code.equals("LRT")) {
            iconRes = R.string.icon_lrt;
        } else if (code.contains("GMB")) {
            // specialType "1" picks the special minibus icon; the route name is kept as the label.
            iconRes = "1".equals(specialType) ? R.string.icon_minibus_special : R.string.icon_minius;
        } else if (code.contains("FERRY")) {
            iconRes = R.string.icon_ferry;
            label = context.getString(R.string.transport_ferry);
        } else if (code.equals("PTRAM")) {
            iconRes = R.string.icon_ptram;
            label = context.getString(R.string.transport_ptram);
        } else if (code.equals("TRAM")) {
            iconRes = R.string.icon_tram;
            label = context.getString(R.string.transport_tram);
        } else {
            // serviceMode is read only in this branch. Mode "N" or specialType "1" gives the
            // special bus icon, e.g. mode "N" with type "0" is special, mode "A" with type "0" is
            // plain.
            iconRes = serviceMode.contains("N") || "1".equals(specialType) ? R.string.icon_bus_special : R.string.icon_bus;
        }
        icon.setText(context.getString(iconRes));
        text.setText(label);
    }

    /** Loads the stops of each leg between where it is boarded and left, then opens the detail. */
    public void openRoute(final TrafficSearchObject route) {
        // The loading dialog stays up until one of the callbacks below closes it.
        final MainActivity activity = (MainActivity) context;
        activity.showLoadingDialog();
        Map<String, String> map = new HashMap<String, String>();
        // Leg fields by position: row i holds leg i + 1's id, boarding stop and leaving stop.
        String[][] legs = {
                {route.route_1_id, route.route_1_pick_up_stop_sequence, route.route_1_drop_off_stop_sequence},
                {route.route_2_id, route.route_2_pick_up_stop_sequence, route.route_2_drop_off_stop_sequence},
                {route.route_3_id, route.route_3_pick_up_stop_sequence, route.route_3_drop_off_stop_sequence}};
        // Sends transfer + 1 legs. With transfer 1 it puts the six route_1_* and route_2_* keys,
        // then lang; route_3 keys are left out.
        for (int i = 0; i <= Integer.parseInt(route.transfer); i++) {
            map.put("route_" + (i + 1) + "_id", legs[i][0]);
            map.put("route_" + (i + 1) + "_pick_up_stop_sequence", legs[i][1]);
            map.put("route_" + (i + 1) + "_drop_off_stop_sequence", legs[i][2]);
        }
        map.put("lang", CommonHKIA.getLanguageCapital(LocaleManger.getCurrentLanguage(context, 0)));
        activity.apiInterface.GET_ROUTE_DETAIL(Environment.DOMAIN_API_CMS() + "api/default/GetRouteDetail", map)
                .enqueue(new Callback<RouteResult>() {
                    @Override
                    public void onResponse(Call<RouteResult> call, Response<RouteResult> response) {
                        // If the activity is finishing, the reply is dropped without touching its
                        // dialogs.
                        if (activity.isFinishing()) {
                            return;
                        }
                        activity.closeLoadingDialog();
                        // A missing body, or a body whose result is null, gets the same dialog as
                        // a network failure in onFailure.
                        if (response.body() == null || response.body().result == null) {
                            activity.showOneBtnDialog(context.getString(R.string.msg_network_config), context.getString(R.string.confrim));
                            return;
                        }
                        Gson gson = new Gson();
                        Bundle bundle = new Bundle();
                        // Both objects travel as JSON strings under the keys "resulrObj" and
                        // "routeObj"; the fragment can read them only with exactly this spelling.
                        bundle.putString("resulrObj", gson.toJson(route));
                        bundle.putString("routeObj", gson.toJson(response.body()));
                        TransportRouteDetailFragment fragment = new TransportRouteDetailFragment();
                        fragment.setArguments(bundle);
                        activity.addFragmentWithHideCurrentFragment(fragment);
                    }

                    @Override
                    public void onFailure(Call<RouteResult> call, Throwable t) {
                        if (!activity.isFinishing()) {
                            activity.closeLoadingDialog();
                            activity.showOneBtnDialog(context.getString(R.string.msg_network_config), context.getString(R.string.confrim));
                        }
                    }
                });
    }
}
