/*
 * Shows the detail page for one transport search result with up to three legs. onCreateView
 * decodes two JSON arguments with Gson: a TrafficSearchObject summary and a RouteResult holding
 * every leg's stops. setDetailsRoute sorts the stops into one list per leg and writes each leg's
 * operation hours and railway type back into the summary. setView binds the widgets and
 * setListener builds the DetailStationAdapter. setRouteInfo then fills the fare, time and leg
 * header, using matchTransportType for each leg's icon and label. The fields set by each step are
 * read by the next, so the order in onCreateView must be kept.
 */
package com.dordetia.myflight.TransportSearch;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.RouteResult;
import com.dordetia.myflight.Utils.object.RouteResult.RailwayDetailObject;
import com.dordetia.myflight.Utils.object.RouteResult.RouteObject;
import com.dordetia.myflight.Utils.object.TrafficSearchObject;

import java.util.ArrayList;

/**
 * Screen-level fragment whose whole state comes from its arguments; it holds no data source of its
 * own and rebuilds everything on each onCreateView.
 */
public class TransportRouteDetailFragment extends _AbstractFragment {

	Context mContext;
	View V;
	TrafficSearchObject result_obj;
	/**
	 * Number of transfers parsed from the summary: 0 means one leg, 1 two legs, 2 three legs. Any
	 * other value is treated like 0 by the branches below.
	 */
	int transfer;
	CustomTextView tv_top_word, tv_from, tv_left, tv_right,
			time_tag, fare_tag, time, fare, time_unit,
			route_tv_1, route_tv_2, route_tv_3, tv_infoprov;
	RelativeLayout rl_right, rl_left, route1, route2, route3;
	LinearLayout rl_type, transport_detail;
	IconFontTextView route_img_1, route_img_2, route_img_3, route_1_2, route_2_3;
	ExpandableListView lv_details;
	DetailStationAdapter detailStationAdapter;
	/**
	 * Selected tab, 1 or 2; it starts at 1, so the first tap on the left tab does nothing in
	 * changeType.
	 */
	int type = 1;
	/**
	 * Stops of legs 1, 2 and 3, filled by setDetailsRoute and handed unchanged to the adapter.
	 */
	ArrayList<RouteObject> list_1, list_2, list_3;
	ArrayList<RailwayDetailObject> lrt_mapping;
	ArrayList<String> route_type;
	View detail_view;
	RouteResult route_list;

	@Override
	protected int setTopToolBar() {
		return CoreData.TOPBAR_TRANSPORT_ROUTE_RESLUT;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is not retained, so after a configuration change a new fragment runs
		// onCreateView again and decodes the arguments afresh.
		setRetainInstance(false);
		mContext = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The four setup calls must run in this order. setDetailsRoute fills transfer and the leg
	 * lists that setListener passes to the adapter, and setView binds the widgets that setListener
	 * and setRouteInfo write to.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		V = inflater.inflate(R.layout.fragment_transport_route_detail,
				container, false);
		Gson gson = new Gson();
		String json = getArguments().getString("resulrObj");

		// A missing "resulrObj" argument gives a null json and a null result_obj.
		result_obj = gson.fromJson(json, TrafficSearchObject.class);

		Gson gson_type = new Gson();
		// The argument keys are read exactly as spelled here and must match the keys the caller
		// used when it built the Bundle.
		String json_type = getArguments().getString("routeObj");

		// A missing "routeObj" argument gives a null route_list, and setDetailsRoute then fails on
		// its first loop.
		route_list = gson_type.fromJson(json_type, RouteResult.class);

		setDetailsRoute();
		setView(V);
		setListener();
		setRouteInfo();

		FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_DETAIL_PAGE);
		return V;
	}

	/**
	 * Must run before setListener. Integer.parseInt throws NumberFormatException if transfer is
	 * null or not a whole number.
	 */
	public void setDetailsRoute() {
		transfer = Integer.parseInt(result_obj.transfer);
		list_1 = new ArrayList<RouteObject>();
		list_2 = new ArrayList<RouteObject>();
		list_3 = new ArrayList<RouteObject>();

		// Groups stops by their request_route string: "3" goes to leg 3, "2" to leg 2, and
		// anything else, including "1", to leg 1. For example, values "1","2","2","3" give lists
		// of sizes 1, 2 and 1.
		for (int ii = 0; ii < route_list.result.request_routes.size(); ii++) {
			if (route_list.result.request_routes.get(ii).request_route.equals("3")) {
				list_3.add(route_list.result.request_routes.get(ii));
				// Set once per matching stop, so the last stop in each group decides the leg's
				// operation hours and railway type. The railway type is MTR when the name contains
				// the English or either Chinese form, LRT only when the name equals one of its
				// three forms exactly, and NONE otherwise.
				result_obj.route_3_operation_time = route_list.result.request_routes.get(ii).operation_hours;
				//find route railway type
				if (route_list.result.request_routes.get(ii).route_name.contains("MTR") ||
						route_list.result.request_routes.get(ii).route_name.contains("港鐵") ||
						route_list.result.request_routes.get(ii).route_name.contains("港铁")) { //MTR
					result_obj.route_3_railway_type = "MTR";
				} else if (route_list.result.request_routes.get(ii).route_name.equals("LRT")
						|| route_list.result.request_routes.get(ii).route_name.equals("輕鐵")
						|| route_list.result.request_routes.get(ii).route_name.equals("轻铁")) { //lrt
					result_obj.route_3_railway_type = "LRT";
				} else {
					result_obj.route_3_railway_type = "NONE";
				}
			} else if (route_list.result.request_routes.get(ii).request_route
					.equals("2")) {
				list_2.add(route_list.result.request_routes.get(ii));
				result_obj.route_2_operation_time = route_list.result.request_routes.get(ii).operation_hours;
				if (route_list.result.request_routes.get(ii).route_name.contains("MTR") ||
						route_list.result.request_routes.get(ii).route_name.contains("港鐵") ||
						route_list.result.request_routes.get(ii).route_name.contains("港铁")) { //MTR
					result_obj.route_2_railway_type = "MTR";

				} else if (route_list.result.request_routes.get(ii).route_name.equals("LRT") ||
						route_list.result.request_routes.get(ii).route_name.equals("輕鐵") ||
						route_list.result.request_routes.get(ii).route_name.equals("轻铁")) { //lrt
					result_obj.route_2_railway_type = "LRT";
				} else {
					result_obj.route_2_railway_type = "NONE";
				}
			} else {
				list_1.add(route_list.result.request_routes.get(ii));
				result_obj.route_1_operation_time = route_list.result.request_routes.get(ii).operation_hours;
				if (route_list.result.request_routes.get(ii).route_name.contains("MTR") ||
						route_list.result.request_routes.get(ii).route_name.contains("港鐵") ||
						route_list.result.request_routes.get(ii).route_name.contains("港铁")) { //MTR
					result_obj.route_1_railway_type = "MTR";

				} else if (route_list.result.request_routes.get(ii).route_name.equals("LRT")
						|| route_list.result.request_routes.get(ii).route_name.equals("輕鐵")
						|| route_list.result.request_routes.get(ii).route_name.equals("轻铁")) { //lrt
					result_obj.route_1_railway_type = "LRT";
				} else {
					result_obj.route_1_railway_type = "NONE";
				}
			}
		}
		// Holds one company code per leg: one entry when transfer is 0 or unexpected, two when it
		// is 1, and three when it is 2.
		route_type = new ArrayList<String>();
		route_type.add(result_obj.route_1_company_code);
		if (transfer == 1) {
			route_type.add(result_obj.route_2_company_code);
		} else if (transfer == 2) {
			route_type.add(result_obj.route_2_company_code);
			route_type.add(result_obj.route_3_company_code);
		}

		lrt_mapping = route_list.result.lrt_mapping;
	}

	/**
	 * Only looks up widgets and sets no content. transport_detail is searched inside detail_view
	 * rather than the root, so it must be a child of that included view.
	 */
	public void setView(View v) {
		tv_top_word = (CustomTextView) v.findViewById(R.id.tv_etran_details_topword);
		tv_from = (CustomTextView) v.findViewById(R.id.tv_etran_details_from);
		tv_infoprov = (CustomTextView) v.findViewById(R.id.tv_etran_details_td);
		rl_type = (LinearLayout) v.findViewById(R.id.rl_etran_details_type);
		lv_details = (ExpandableListView) v.findViewById(R.id.lv_etran_details_station);
		rl_left = (RelativeLayout) v.findViewById(R.id.rl_etran_details_left);
		rl_right = (RelativeLayout) v.findViewById(R.id.rl_etran_details_right);
		tv_left = (CustomTextView) v.findViewById(R.id.tv_etran_details_left);
		tv_right = (CustomTextView) v.findViewById(R.id.tv_etran_details_right);
		detail_view = v.findViewById(R.id.tv_etran_details_data);
		transport_detail = (LinearLayout) detail_view
				.findViewById(R.id.rl_item_etran_route_detail);
		route1 = (RelativeLayout) v.findViewById(R.id.rl_item_etran_route_item1);
		route2 = (RelativeLayout) v.findViewById(R.id.rl_item_etran_route_item2);
		route3 = (RelativeLayout) v.findViewById(R.id.rl_item_etran_route_item3);
		route_img_1 = (IconFontTextView) v
				.findViewById(R.id.iv_item_etran_1_route_img);
		route_img_2 = (IconFontTextView) v
				.findViewById(R.id.iv_item_etran_2_route_img);
		route_img_3 = (IconFontTextView) v
				.findViewById(R.id.iv_item_etran_3_route_img);
		route_tv_1 = (CustomTextView) v
				.findViewById(R.id.tv_item_etran_1_route_route);
		route_tv_2 = (CustomTextView) v
				.findViewById(R.id.tv_item_etran_2_route_route);
		route_tv_3 = (CustomTextView) v
				.findViewById(R.id.tv_item_etran_3_route_route);
		route_1_2 = (IconFontTextView) v
				.findViewById(R.id.iv_item_etran_route_1_2);
		route_2_3 = (IconFontTextView) v
				.findViewById(R.id.iv_item_etran_route_2_3);
		fare_tag = (CustomTextView) v
				.findViewById(R.id.tv_item_etran_route_fare_tag);
		fare = (CustomTextView) v
				.findViewById(R.id.tv_item_etran_route_fare_text);
		time_tag = (CustomTextView) v
				.findViewById(R.id.tv_item_etran_route_time_tag);
		time = (CustomTextView) v
				.findViewById(R.id.tv_item_etran_route_time_text);
		time_unit = (CustomTextView) v
				.findViewById(R.id.tv_item_etran_route_time_unit);

	}

	/**
	 * Needs setView and setDetailsRoute to have run first, since it writes to the bound widgets
	 * and passes the leg lists, transfer and lrt_mapping to the adapter.
	 */
	public void setListener() {

		// Returning true tells ExpandableListView the click was handled, so its default
		// expand/collapse toggle never runs.
		lv_details.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// consume group clicks so groups never collapse
				return true;
			}
		});
		tv_top_word.setText(mContext.getResources().getString(
				R.string.transport_transfer_route));
		// The provider string is parsed as HTML, so any markup in the resource shows as formatted
		// text rather than raw tags.
		tv_infoprov.setText(Html.fromHtml(mContext.getResources().getString(
				R.string.transport_information_provider)));
		tv_from.setText(CoreData.eTran_start_point);
		tv_left.setText(mContext.getResources().getString(
				R.string.transport_transfer_detail));
		tv_infoprov.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toTNCPage();
			}
		});
		// Both tabs are wired here even though rl_type, which holds them, is hidden a few lines
		// below.
		rl_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeType(1);
			}
		});
		rl_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				changeType(2);
			}
		});

		rl_type.setVisibility(View.GONE);
		// The adapter also receives the operation-hours mapping from the route payload, alongside
		// each leg's operation hours already written into result_obj.
		detailStationAdapter = new DetailStationAdapter(mContext, list_1, list_2, list_3,
				result_obj, lrt_mapping, transfer, route_list.result.operation_hours_mapping);
		// The list view is handed to the adapter before setAdapter, so the adapter has it from its
		// first use.
		detailStationAdapter.setListView(lv_details);
		lv_details.setAdapter(detailStationAdapter);
	}

	/**
	 * Fills the summary header. The fare must be numeric text, or Double.parseDouble throws
	 * NumberFormatException.
	 */
	public void setRouteInfo() {
		fare_tag.setText(mContext.getResources().getString(
				R.string.transport_total_fare)
				+ ": ");

		// Shows one decimal place: a fare of "7" prints as "7.0". String.format uses the default
		// locale, so the decimal mark can be a comma on some devices.
		double fare_text = Double.parseDouble(result_obj.fare);
		fare.setText(String.format("%.1f", fare_text));

		time_tag.setText(mContext.getResources()
				.getString(R.string.transport_est_time) + ": ");

		time.setText(result_obj.total_journey_time);
		time_unit.setText(mContext.getResources().getString(
				R.string.transport_min));
		// Leg 1 is always drawn. The second and third rows and their connector icons are only made
		// visible when transfer is 1 or 2.
		matchTransportType(route_img_1, route_tv_1, 1,
				result_obj.route_1_service_mode);
		if (transfer == 1) {
			route2.setVisibility(View.VISIBLE);
			route_1_2.setVisibility(View.VISIBLE);
			matchTransportType(route_img_2, route_tv_2, 2,
					result_obj.route_2_service_mode);
		} else if (transfer == 2) {
			route2.setVisibility(View.VISIBLE);
			route_1_2.setVisibility(View.VISIBLE);
			route3.setVisibility(View.VISIBLE);
			route_2_3.setVisibility(View.VISIBLE);
			matchTransportType(route_img_2, route_tv_2, 2,
					result_obj.route_2_service_mode);
			matchTransportType(route_img_3, route_tv_3, 3,
					result_obj.route_3_service_mode);
		}
	}

	/**
	 * Picks the icon glyph and label for leg s from its company code, with checks in this order:
	 * MTR, LRT, GMB, FERRY, PTRAM, TRAM, then bus as the fallback. MTR, GMB and FERRY are
	 * substring matches, while LRT, PTRAM and TRAM must match exactly. Any s other than 1 or 2
	 * reads leg 3's fields.
	 */
	public void matchTransportType(IconFontTextView icon,
								   CustomTextView text, int s, String service_mode) {
		// s is the route index (1, 2 or 3)
		if (s == 1) {
			// MTR is tested first, so a code containing both "MTR" and "GMB" gets the MTR icon.
			if (result_obj.route_1_company_code.contains("MTR")) {
				icon.setText(mContext.getResources().getString(R.string.icon_mtr));
				text.setText(mContext.getResources().getString(R.string.transport_mtr));
				// An airport name in any of the three languages replaces the MTR icon and label
				// that were just set with the Airport Express pair.
				if (result_obj.route_1_name.contains("Airport")
						|| result_obj.route_1_name.contains("機場") ||
						result_obj.route_1_name.contains("机场")) {
					icon.setText(mContext.getResources().getString(
							R.string.icon_ael));
					text.setText(mContext.getResources().getString(
							R.string.transport_ael));

				}
			} else if (result_obj.route_1_company_code.equals("LRT")) {
				icon.setText(mContext.getResources().getString(R.string.icon_lrt));
				text.setText(result_obj.route_1_name);
			} else if (result_obj.route_1_company_code.contains("GMB")) {
				icon.setText(mContext.getResources().getString(
						R.string.icon_minius));
				text.setText(result_obj.route_1_name);

				if (result_obj.route_1_special_type.equals("1")) {
					icon.setText(mContext.getResources().getString(
							R.string.icon_minibus_special));
				}
			} else if (result_obj.route_1_company_code.contains("FERRY")) {
				icon.setText(mContext.getResources().getString(
						R.string.icon_ferry));
				text.setText(mContext.getResources().getString(
						R.string.transport_ferry));
			} else if (result_obj.route_1_company_code.equals("PTRAM")) {
				icon.setText(mContext.getResources().getString(R.string.icon_ptram));
				text.setText(mContext.getResources().getString(R.string.transport_ptram));
			} else if (result_obj.route_1_company_code.equals("TRAM")) {
				icon.setText(mContext.getResources().getString(R.string.icon_tram));
				text.setText(mContext.getResources().getString(R.string.transport_tram));
			} else {
				// Fallback bus branch. A service mode containing "N" always gets the special bus
				// icon, whatever the special type. service_mode must not be null here, since
				// contains is called on it.
				if(service_mode.contains("N")){
					icon.setText(mContext.getResources().getString(R.string.icon_bus_special));
				}else {
					icon.setText(mContext.getResources().getString(R.string.icon_bus));
					if (result_obj.route_1_special_type.equals("1")) {
						icon.setText(mContext.getResources().getString(
								R.string.icon_bus_special));
					}
				}
				text.setText(result_obj.route_1_name);
			}
		} else if (s == 2) {
			// Same decision chain as leg 1, but reading leg 2's code, name and special type.
			if (result_obj.route_2_company_code.contains("MTR")) {
				icon.setText(mContext.getResources().getString(R.string.icon_mtr));
				text.setText(mContext.getResources().getString(R.string.transport_mtr));
				if (result_obj.route_2_name.contains("Airport")
						|| result_obj.route_2_name.contains("機場") ||
						result_obj.route_2_name.contains("机场")) {
					icon.setText(mContext.getResources().getString(
							R.string.icon_ael));
					text.setText(mContext.getResources().getString(
							R.string.transport_ael));

				}
			} else if (result_obj.route_2_company_code.equals("LRT")) {
				icon.setText(mContext.getResources().getString(R.string.icon_lrt));
				text.setText(result_obj.route_2_name);
			} else if (result_obj.route_2_company_code.contains("GMB")) {
				icon.setText(mContext.getResources().getString(
						R.string.icon_minius));
				text.setText(result_obj.route_2_name);
				if (result_obj.route_2_special_type.equals("2")) {
					icon.setText(mContext.getResources().getString(
							R.string.icon_minibus_special));
				}
			} else if (result_obj.route_2_company_code.contains("FERRY")) {
				icon.setText(mContext.getResources().getString(
						R.string.icon_ferry));
				text.setText(mContext.getResources().getString(
						R.string.transport_ferry));
			} else if (result_obj.route_2_company_code.equals("PTRAM")) {
				icon.setText(mContext.getResources().getString(R.string.icon_ptram));
				text.setText(mContext.getResources().getString(R.string.transport_ptram));
			} else if (result_obj.route_2_company_code.equals("TRAM")) {
				icon.setText(mContext.getResources().getString(R.string.icon_tram));
				text.setText(mContext.getResources().getString(R.string.transport_tram));
			} else {
				if(service_mode.contains("N")){
					icon.setText(mContext.getResources().getString(R.string.icon_bus_special));
				}else {
					icon.setText(mContext.getResources().getString(R.string.icon_bus));
					if (result_obj.route_2_special_type.equals("2")) {
						icon.setText(mContext.getResources().getString(
								R.string.icon_bus_special));
					}
				}
				text.setText(result_obj.route_2_name);
			}

		} else {
			// Reached for s == 3 and also for any other value of s.
			if (result_obj.route_3_company_code.contains("MTR")) {
				icon.setText(mContext.getResources().getString(R.string.icon_mtr));
				text.setText(mContext.getResources().getString(R.string.transport_mtr));
				if (result_obj.route_3_name.contains("Airport")
						|| result_obj.route_3_name.contains("機場") ||
						result_obj.route_3_name.contains("机场")) {
					icon.setText(mContext.getResources().getString(
							R.string.icon_ael));
					text.setText(mContext.getResources().getString(
							R.string.transport_ael));
				}
			} else if (result_obj.route_3_company_code.equals("LRT")) {
				icon.setText(mContext.getResources().getString(R.string.icon_lrt));
				text.setText(result_obj.route_3_name);
			} else if (result_obj.route_3_company_code.contains("GMB")) {
				icon.setText(mContext.getResources().getString(
						R.string.icon_minius));
				text.setText(result_obj.route_3_name);
				if (result_obj.route_3_special_type.equals("3")) {
					icon.setText(mContext.getResources().getString(
							R.string.icon_minibus_special));
				}
			} else if (result_obj.route_3_company_code.contains("FERRY")) {
				icon.setText(mContext.getResources().getString(
						R.string.icon_ferry));
				text.setText(mContext.getResources().getString(
						R.string.transport_ferry));
			} else if (result_obj.route_3_company_code.equals("PTRAM")) {
				icon.setText(mContext.getResources().getString(R.string.icon_ptram));
				text.setText(mContext.getResources().getString(R.string.transport_ptram));
			} else if (result_obj.route_3_company_code.equals("TRAM")) {
				icon.setText(mContext.getResources().getString(R.string.icon_tram));
				text.setText(mContext.getResources().getString(R.string.transport_tram));
			} else {
				if(service_mode.contains("N")){
					icon.setText(mContext.getResources().getString(R.string.icon_bus_special));
				}else {
					icon.setText(mContext.getResources().getString(R.string.icon_bus));
					if (result_obj.route_3_special_type.equals("3")) {
						icon.setText(mContext.getResources().getString(
								R.string.icon_bus_special));
					}
				}
				text.setText(result_obj.route_3_name);
			}

		}

		// Applied after every branch, so each leg label shows at 11 dp whichever transport type
		// was matched.
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

	}

	public void toTNCPage() {
		FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_TRANPOSRT_DETAIL_NOTICE);
		// The context is cast to MainActivity, so this fragment only works when hosted by that
		// activity; any other host throws ClassCastException here.
		TNCFragment fragment = new TNCFragment();
		((MainActivity) mContext).addFragmentWithHideCurrentFragment(fragment);
	}

	/**
	 * Switches between tab 1 and tab 2 and swaps which label is white. A tap on the tab that is
	 * already selected returns at once.
	 */
	public void changeType(int s) {
		if (type == s) {
			return;
		}
		if (s == 1) {
			tv_left.setTextColor(mContext.getResources().getColor(R.color.white));
			tv_right.setTextColor(mContext.getResources().getColor(
					R.color.bottom_menu_blue));
			type = 1;
			// Setting the same adapter again makes the list rebuild its rows from the adapter.
			lv_details.setAdapter(detailStationAdapter);
			tv_from.setVisibility(View.GONE);
		} else {
			tv_left.setTextColor(mContext.getResources().getColor(
					R.color.bottom_menu_blue));
			tv_right.setTextColor(mContext.getResources().getColor(R.color.white));
			type = 2;
			// Tab 2 only changes the colours and state; the list keeps whatever adapter it already
			// had.
			tv_from.setVisibility(View.GONE);
		}
		// Asks the root view to redraw after the colour changes.
		getView().invalidate();
	}

	/**
	 * Tells the base fragment which bottom bar entry to highlight, here the one at index 3.
	 */
	@Override
	protected int setShowBottomBarIndex() {
		return 3;
	}

}
