/*
 * Shows a flight's airline parts in an expandable list, built from flight data handed in before
 * the view is first created. The root view is inflated only once and then reused. On later
 * onCreateView calls it is detached from its old parent and returned unchanged, so the adapter
 * setup and the analytics event are not repeated. setFLightData must run before the first
 * onCreateView, because findView reads the data at that point. Any failure inside findView is
 * caught and printed, and the list is left without content.
 */
package com.dordetia.myflight.FlightSearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.FlightSearch.adapter.FlightDetailABAirlineAdapter;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;

public class FlightDetailABAirlineFragment extends _AbstractFragment {
    //xml
    ExpandableListView elv;
    FlightDetailResponseObject flightDetailResponseObject;
    FlightDetailABAirlineAdapter flightDetailABAirlineAdapter;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the layout, builds the adapter and logs the event.
        if (rootView == null) {
            rootView = inf.inflate(R.layout.fragment_flight_detail_abairline, container, false);
            findView();
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ABOUT_THE_AIRLINE);
        } else {
            // A kept view that is still attached to the previous container would make the
            // framework throw when the view is added again, so it is removed from that parent
            // first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    public void setFLightData(FlightDetailResponseObject flightDetailResponseObject) {
        this.flightDetailResponseObject = flightDetailResponseObject;
    }


    public void findView() {
        try {
            elv = (ExpandableListView) rootView.findViewById(R.id.elv_fragment_flight_detail_airline);
            // A null flightDetailResponseObject, data or scheduledInfo throws here and lands in
            // the catch below.
            flightDetailABAirlineAdapter = new FlightDetailABAirlineAdapter(getActivity(), flightDetailResponseObject.data.scheduledInfo.flightParts);
            elv.setAdapter(flightDetailABAirlineAdapter);

            elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, android.view.View v, int groupPosition, long id) {
                    FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_ABOUT_THE_AIRLINE_AIRLINE);
                    // Returning false lets the list still expand or collapse the group as usual;
                    // the click is only logged.
                    return false;
                }
            });

            flightDetailABAirlineAdapter.notifyDataSetChanged();


        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int setTopToolBar() {
        return CoreData.TOPBAR_AIRLINE_LOUNGE;
    }

    @Override
    protected int setShowBottomBarIndex() { return 2; }
}
