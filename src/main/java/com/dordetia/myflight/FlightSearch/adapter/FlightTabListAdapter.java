/*
 * Feeds a caller-supplied list of FlightListFragmentNew to a ViewPager, titling position 0 as
 * departures and position 1 as arrivals. The page count follows the list, so clear() empties the
 * pager by swapping in a new empty list and notifying the change, and each page instantiation also
 * logs an analytics event through FlurryHelper.
 */
package com.dordetia.myflight.FlightSearch.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dordetia.myflight.FlightSearch.FlightListFragmentNew;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.FlurryHelper;

import java.util.ArrayList;
import java.util.List;

public class FlightTabListAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private List<FlightListFragmentNew> list;

    public FlightTabListAdapter(FragmentManager fragmentManager, Context context, List<FlightListFragmentNew> list) {
        super(fragmentManager);
        titles = new String[]{context.getString(R.string.flight_departure_tag), context.getString(R.string.flight_arrive_tag)};
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // A null or empty list yields no fragment here, which matches getCount returning 0 in that
        // case.
        if (list != null && !list.isEmpty()) {
            return list.get(position);
        }
        return null;
    }

    public void clear(){
        // The field gets a new list rather than emptying the caller's one, so the caller's list
        // keeps its fragments.
        list = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FlurryHelper.logFlurryEventWithNoPara(position == 0 ? FlurryHelper.FLURRY_FLIGHT_ARRIVAL_DETAIL : FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL);
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only two titles exist, so a list longer than two fails here from position 2 on.
        return titles[position];
    }
}
