/*
 * Feeds a caller-supplied list of HomeFlightListFragment to a ViewPager, titling position 0 as
 * departures and position 1 as arrivals. The page count follows the list: clear() swaps in a new
 * empty list and notifies the change, and every page instantiation first logs an analytics event
 * through FlurryHelper.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.FlurryHelper;

import java.util.ArrayList;
import java.util.List;

public class HomeFlightSearchListTabAdapterNew extends FragmentPagerAdapter {
    private String[] titles;
    private List<HomeFlightListFragment> list;

    public HomeFlightSearchListTabAdapterNew(FragmentManager fragmentManager, Context context, List<HomeFlightListFragment> list) {
        super(fragmentManager);
        titles = new String[]{context.getString(R.string.flight_departure_tag), context.getString(R.string.flight_arrive_tag)};
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Null or empty list gives no fragment, in step with getCount returning 0 then.
        if (list != null && !list.isEmpty()) {
            return list.get(position);
        }
        return null;
    }

    public void clear(){
        // Replaces the reference only; the list passed to the constructor keeps its fragments.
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
        // Two titles only, so a third page would fail here.
        return titles[position];
    }
}
