/*
 * Builds an expandable list with one group per flight part. Each group row shows the airline logo,
 * flight number and an airline name picked by the current app language. Its single child row holds
 * check-in, website and contact actions, plus one row per lounge. Every tap logs a Flurry event
 * first. Check-in and website open the part's website in an in-app web fragment, contact hands the
 * number to a tel: intent, and a lounge's map icon asks MainActivity to show that lounge's POI.
 * The context is cast to MainActivity on those taps, so it must be one.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.CustomWebViewFragment;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import java.util.ArrayList;

public class FlightDetailABAirlineAdapter extends BaseExpandableListAdapter {
	Context context;
	/**
	 * The caller's list is kept by reference, not copied, so changes to it appear once the list
	 * view redraws.
	 */
	ArrayList<FlightResponseObject.FlightParts> list;
	LayoutInflater mInflater;

	public FlightDetailABAirlineAdapter(Context context, ArrayList<FlightResponseObject.FlightParts> flightParts) {
		this.context = context;
		list = flightParts;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getGroupCount() {
		// One group per flight part; an empty list gives no groups at all.
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, which carries every action and the lounge rows for
		// that part.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// getGroup and getChild return null and every id is 0; the view methods read list by
		// position directly instead.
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
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent){
		// A fresh row is inflated on every call and convertView is ignored, so nothing from an
		// earlier group's row carries over.
		View view = mInflater.inflate(R.layout.row_airline_lounge, null);
		ImageView indicator = (ImageView) view.findViewById(R.id.row_airline_lounge_arrow);
		ImageView icon = (ImageView) view.findViewById(R.id.row_airline_lounge_icon);
		CustomTextView number = (CustomTextView) view.findViewById(R.id.row_airline_lounge_flight_number);
		CustomTextView airline = (CustomTextView) view.findViewById(R.id.row_airline_lounge_airline);
		View separator = view.findViewById(R.id.row_airline_lounge_separator);
		Glide.with(context).load(list.get(groupPosition).smallLogoUrl).into(icon);

		number.setText(list.get(groupPosition).flightNum);
		// The language code picks the name field: "en", "tc", "kr" and "jp" map to their own
		// fields, and any other code, for example "sc", falls back to airlineSc.
		if(LocaleManger.getCurrentLanguage(context,0).equals("en")) {
			airline.setText(list.get(groupPosition).airlineEn);
		} else if(LocaleManger.getCurrentLanguage(context,0).equals("tc")){
			airline.setText(list.get(groupPosition).airlineTc);
		} else if(LocaleManger.getCurrentLanguage(context,0).equals("kr")){
			airline.setText(list.get(groupPosition).airlineKr);
		} else if(LocaleManger.getCurrentLanguage(context,0).equals("jp")){
			airline.setText(list.get(groupPosition).airlineJp);
		}else {
			airline.setText(list.get(groupPosition).airlineSc);
		}

		// A collapsed group shows its separator and the up arrow, and an expanded one hides the
		// separator and shows the down arrow.
		if (!isExpanded) {
			separator.setVisibility(View.VISIBLE);
			indicator.setImageResource(R.drawable.icon_up_arrow_thick);
		} else {
			separator.setVisibility(View.GONE);
			indicator.setImageResource(R.drawable.icon_down_arrow_thick);
		}
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The child is also inflated fresh each time, so addLounge fills an empty container and
		// lounges are never appended twice.
		View view = mInflater.inflate(R.layout.row_airline_lounge_child, null);
		LinearLayout ll_lounge = (LinearLayout) view.findViewById(R.id.ll_row_airline_lounge_child);
		LinearLayout ll_check_in = (LinearLayout) view.findViewById(R.id.ll_row_airline_lounge_child_online);
		LinearLayout ll_map = (LinearLayout) view.findViewById(R.id.ll_row_airline_lounge_map);
		LinearLayout ll_contact = (LinearLayout) view.findViewById(R.id.ll_row_airline_lounge_child_contact);
		LinearLayout ll_website = (LinearLayout) view.findViewById(R.id.ll_row_airline_lounge_child_website);
		CustomTextView tv_list_title = (CustomTextView) view.findViewById(R.id.tv_row_airline_lounge_child_title);

		// The child's own map row is always hidden; maps are reached through the icon on each
		// lounge row instead.
		ll_map.setVisibility(View.GONE);

		// With no lounges the title is hidden, and addLounge then adds nothing.
		if(list.get(groupPosition).loungeList.isEmpty()){
			tv_list_title.setVisibility(View.GONE);
		}

		// Check-in and website both open the same website field; only the logged event differs.
		ll_check_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ABOUT_THE_AIRLINE_CHECKIN);
				gotoInAppBrowser(list.get(groupPosition).website);
			}
		});
		ll_website.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ABOUT_THE_AIRLINE_WEBSITE);
				gotoInAppBrowser(list.get(groupPosition).website);
			}
		});
		ll_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ABOUT_THE_AIRLINE_CONTACT);
				phoneCall(list.get(groupPosition).contactNumber);
			}
		});
		addLounge(ll_lounge, list.get(groupPosition).loungeList, context);
		return view;
	}

	/**
	 * The list and context parameters shadow the fields, so inside this method list is the lounge
	 * list, not the flight parts.
	 */
	public void addLounge(LinearLayout linearLayout, final ArrayList<FlightResponseObject.LoungeList> list, final Context context) {
		for(int i = 0; i<list.size(); i++){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.row_airline_lounge_lounge, null);
			CustomTextView title = (CustomTextView) v.findViewById(R.id.tv_row_airline_lounge_title);
			CustomTextView location = (CustomTextView) v.findViewById(R.id.tv_row_airline_lounge_location);
			IconFontTextView map = (IconFontTextView) v.findViewById(R.id.iv_row_airline_lounge_map);

			title.setText(list.get(i).name);
			// The location reads gate, comma, level, for example gate "E1" and level "L6" give
			// "E1, L6".
			location.setText(list.get(i).gate + ", " + list.get(i).level);

			// k freezes the loop index so each click handler refers to its own lounge.
			final int k = i;
			map.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ABOUT_THE_AIRLINE_MAP);
					// The lounge's imageid is looked up under the "airline_lounges" category, and
					// the resulting POI id is passed as a one-element array.
					String poi_id = ((MainActivity)context).getPOIIDByCatKey("airline_lounges",list.get(k).imageid);
					((MainActivity) context).callMapFragmentByPoiId_strArr(new String[]{poi_id});
				}
			});

			// Each lounge row fills the container's width and wraps its height.
			linearLayout.addView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Passes the url as "wb_url" and -1 as "bottom_bar" to a new CustomWebViewFragment, which
	 * MainActivity then adds.
	 */
	public void gotoInAppBrowser(String url){
		CustomWebViewFragment customWebViewFragment = new CustomWebViewFragment();
		Bundle bundle   = new Bundle();
		bundle.putString("wb_url",url);
		bundle.putInt("bottom_bar", -1);
		customWebViewFragment.setArguments(bundle);
		((MainActivity)context).addFragment(customWebViewFragment);
	}

	public void phoneCall(final String phone_number){
		// ACTION_VIEW with a tel: URI hands the number to whichever app handles phone links; the
		// call itself is left to that app.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phone_number));
		context.startActivity(intent);
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; their actions work only through the click listeners set
		// in getChildView.
		return false;
	}
}
