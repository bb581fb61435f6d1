/*
 * Builds the two flight-list pages and keeps a map from position to the page fragments that
 * currently exist, so the screen can reach a live page. A page enters the map in instantiateItem
 * and leaves it in destroyItem.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dordetia.myflight.R;

/**
 * Pager of FlightSearchFragment: page 0 lists arrivals and page 1 departures, each a
 * FlightListFragment. getRegisteredFragment returns the page instance the pager holds.
 */
public class FlightListTabAdapter extends FragmentStatePagerAdapter {
    Context context;
    final int PAGE_COUNT = 2;
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public FlightListTabAdapter(FragmentManager fm, Context c) {
        super(fm);
        context = c;
    }

    @Override
    public Fragment getItem(int position) {
        FlightListFragment frag = new FlightListFragment();
        Bundle bundle = new Bundle();
        // The page's only argument is true for position 0 and false for every other position.
        bundle.putBoolean("isArrive", position == 0);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentStatePagerAdapter calls getItem only when it has no fragment for the position,
        // and may hand back one restored from saved state, so registering here also catches
        // restored pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for a position whose page was destroyed or never created.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? context.getResources().getString(R.string.arrivals)
                : context.getResources().getString(R.string.departures);
    }
}
