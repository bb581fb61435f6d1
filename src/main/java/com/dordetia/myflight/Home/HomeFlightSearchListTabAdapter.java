/*
 * Supplies the two pages of the flight list pager: arrivals at position 0 and departures at
 * position 1. Each page is a new fragment with its own title.
 */
package com.dordetia.myflight.Home;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dordetia.myflight.Base._AbstractFragment;
import com.dordetia.myflight.R;

public class HomeFlightSearchListTabAdapter extends FragmentStatePagerAdapter {
    /**
     * UI adapter for flight tab bar fragments
     */
    Context context;
    final int PAGE_COUNT = 2;

    public HomeFlightSearchListTabAdapter(FragmentManager fm, Context c) {
        super(fm);
        context = c;
    }

    @Override
    public Parcelable saveState() {
        // Returning null keeps no saved page state, so pages are created anew after the pager is
        // restored.
        return null; // DO NOTHING
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; // forces pages to be recreated on notifyDataSetChanged
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null; getCount limits the pager to those two.
        _AbstractFragment frag = null;

        switch (position) {
            case 0:
                frag = new HomeFlightListArrFragmentNew();
                break;
            case 1:
                frag = new HomeFlightListDepFragmentNew();
                break;
        }

        return frag;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 gets the departures title.
        return position == 0 ? context.getResources().getString(R.string.arrivals)
                : context.getResources().getString(R.string.departures);
    }
}
