/*
 * Feeds an expandable list with one group per flight part and exactly one child under each group.
 * The group row shows the part's logo, flight number and an airline name picked by the current
 * language, with an arrow and separator that follow the expanded state. The child row wires
 * check-in, website and contact actions for that part and appends one row per lounge in its lounge
 * list. The browser and map actions cast the stored context to MainActivity, so the adapter must
 * be built with a MainActivity as its context for them to work.
 */
package com.dordetia.myflight.FlightSearch.adapter;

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

	LayoutInflater mInflater;
	Context context;

	/**
	 * Backing data: the group count is its size and every group and child row looks up its entry
	 * by groupPosition, so it must not be null.
	 */
	ArrayList<FlightResponseObject.FlightParts> list;

	public FlightDetailABAirlineAdapter(Context context , ArrayList<FlightResponseObject.FlightParts> list) {
		this.context = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * Builds the header for list[groupPosition]; the airline name falls back to airlineSc when the
	 * language is none of en, tc, kr or jp.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View ll 						= this.mInflater.inflate(R.layout.row_airline_lounge, null);
		ImageView arrow 				= (ImageView) ll.findViewById(R.id.row_airline_lounge_arrow);
		ImageView icon 					= (ImageView) ll.findViewById(R.id.row_airline_lounge_icon);
		CustomTextView number 			= (CustomTextView) ll.findViewById(R.id.row_airline_lounge_flight_number);
		CustomTextView airline 			= (CustomTextView) ll.findViewById(R.id.row_airline_lounge_airline);
		View separator 					= (View) ll.findViewById(R.id.row_airline_lounge_separator);
		
		//set data
		Glide.with(context).load(list.get(groupPosition).smallLogoUrl).into(icon);
		number.setText(list.get(groupPosition).flightNum);
		if( LocaleManger.getCurrentLanguage( context , 0 ).equals("en") ){
			airline.setText(list.get(groupPosition).airlineEn);
		} else if( LocaleManger.getCurrentLanguage( context , 0 ).equals("tc") ){
			airline.setText(list.get(groupPosition).airlineTc);
		} else if( LocaleManger.getCurrentLanguage( context , 0 ).equals("kr") ){
			airline.setText(list.get(groupPosition).airlineKr);
		} else if( LocaleManger.getCurrentLanguage( context , 0 ).equals("jp") ){
			airline.setText(list.get(groupPosition).airlineJp);
		} else {
			airline.setText(list.get(groupPosition).airlineSc);
		}
		// A collapsed group keeps the separator and shows the up arrow; an expanded group hides
		// the separator and shows the down arrow.
		if (!isExpanded) {

			separator.setVisibility(View.VISIBLE);
			arrow.setImageResource(R.drawable.icon_up_arrow_thick);
		} else {

			separator.setVisibility(View.GONE);
			arrow.setImageResource(R.drawable.icon_down_arrow_thick);
		}
		
		return ll;
	}

	/**
	 * Every group has exactly one child, the detail row built in getChildView, whatever the part's
	 * data.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Builds the detail row for one part. The listeners capture groupPosition, hence final, and
	 * read list only when clicked, so they act on whatever entry sits at that position at click
	 * time.
	 */
	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View ll = this.mInflater.inflate(R.layout.row_airline_lounge_child, null);
		
		LinearLayout mainLayout 					= (LinearLayout) ll.findViewById(R.id.ll_row_airline_lounge_child);
		LinearLayout online 						= (LinearLayout) ll.findViewById(R.id.ll_row_airline_lounge_child_online);
		LinearLayout map 							= (LinearLayout) ll.findViewById(R.id.ll_row_airline_lounge_map);
		LinearLayout contact 						= (LinearLayout) ll.findViewById(R.id.ll_row_airline_lounge_child_contact);
		LinearLayout website 						= (LinearLayout) ll.findViewById(R.id.ll_row_airline_lounge_child_website);
		
		CustomTextView desc 						= (CustomTextView) ll.findViewById(R.id.tv_row_airline_lounge_child_title);
		
		// The map row is hidden for every part; lounge navigation goes through the per-lounge
		// icons that addLounge adds.
		map.setVisibility(View.GONE);
		// With no lounges the description text is hidden, leaving only the action rows.
		if( this.list.get(groupPosition).loungeList.isEmpty() ){
			desc.setVisibility(View.GONE);
		}

		//click listeners
		online.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Check-in and the website row both open the part's website URL; they differ only
				// in the analytics event logged.
				FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ABOUT_THE_AIRLINE_CHECKIN);
				gotoInAppBrowser(list.get(groupPosition).website);
			}
		});
		
		
		website.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ABOUT_THE_AIRLINE_WEBSITE);
				gotoInAppBrowser(list.get(groupPosition).website);
			}
		});
		
		
		contact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ABOUT_THE_AIRLINE_CONTACT);
				phoneCall(list.get(groupPosition).contactNumber);
			}
		});
		

		//loop thru lounge list
		this.addLounge( mainLayout , list.get(groupPosition).loungeList , this.context );

		return ll;

	}
	
	/**
	 * Appends one row per lounge to layout, in list order; an empty list adds nothing. Each row's
	 * map icon logs an event, asks MainActivity for the POI id under the "airline_lounges"
	 * category using the lounge's imageid, and opens the map on that single id.
	 */
	public void addLounge( LinearLayout layout , ArrayList<FlightResponseObject.LoungeList> loungeList , Context context ){
		
		for( int k = 0; k < loungeList.size(); k++ ){
			
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = vi.inflate(R.layout.row_airline_lounge_lounge, null);
			
			CustomTextView title = (CustomTextView) view.findViewById(R.id.tv_row_airline_lounge_title);
			CustomTextView location = (CustomTextView) view.findViewById(R.id.tv_row_airline_lounge_location);
			IconFontTextView navigation = (IconFontTextView) view.findViewById(R.id.iv_row_airline_lounge_map);
			title.setText(loungeList.get(k).name);
			// Location reads as gate, a comma, then level; e.g. gate "G1" and level "L6" give "G1,
			// L6".
			location.setText( loungeList.get(k).gate + ", " + loungeList.get(k).level );
			// A final copy of the loop index lets the anonymous listener read the lounge it was
			// built for.
			final int i = k;
			navigation.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ABOUT_THE_AIRLINE_MAP);
					String poiIDs = ((MainActivity)context).getPOIIDByCatKey("airline_lounges", loungeList.get(i).imageid);
					((MainActivity)context).callMapFragmentByPoiId_strArr( new String[]{poiIDs} );
				}
			} );
			
			// Each lounge row fills the parent's width and takes its own height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.addView( view , lp );
		}
	}
	
	/**
	 * Opens url in a CustomWebViewFragment, passing it under "wb_url" with "bottom_bar" set to -1,
	 * and adds the fragment through MainActivity.
	 */
	public void gotoInAppBrowser( String url ){
		
		CustomWebViewFragment wv_fragment = new CustomWebViewFragment();
		
		Bundle args = new Bundle();
		args.putString( "wb_url", url );
		args.putInt( "bottom_bar", -1);
		wv_fragment.setArguments(args);
		
		((MainActivity)context).addFragment( wv_fragment );
	}
	
	/**
	 * Starts an ACTION_VIEW intent on a tel: URI built by plain concatenation, so a null number
	 * becomes the text "tel:null".
	 */
	public void phoneCall( String number ){
		
		Intent callIntent = new Intent(Intent.ACTION_VIEW ,
				Uri.parse("tel:" + number));
		context.startActivity(callIntent);
	}

	/**
	 * Children are not selectable; their actions come only from the click listeners set on inner
	 * views.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

}
