/*
 * Pager adapter for exactly two pages, 0 for arrivals and 1 for departures, each a new list
 * fragment built from the values passed to the constructor. Page titles come from the ferry or the
 * coach strings, chosen by isFerry. The instantiateItem and destroyItem overrides keep a
 * SparseArray of the page fragments that are currently live, so the host can reach the open page
 * through getRegisteredFragment.
 */
package com.dordetia.myflight.Transport;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.CoachSearchResponseObject;
import com.dordetia.myflight.Utils.object.FerrySearchResponseObject;

public class FerryCoachSearchListTabAdapter extends FragmentStatePagerAdapter{

    final int PAGE_COUNT = 2;
    Context context;
    String type;
    boolean isEnableSearch;
    FerrySearchResponseObject ferry;
    CoachSearchResponseObject coach;
    int date;
    boolean isFerry = false;
    /**
     * Holds only live pages; a position that is not yet created or was destroyed gives null from
     * getRegisteredFragment.
     */
    SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public FerryCoachSearchListTabAdapter(FragmentManager fm, Context context, String name, boolean isFerry,  boolean isEnableSearch, int date, @Nullable FerrySearchResponseObject ferry, @Nullable CoachSearchResponseObject coach) {
        super(fm);
        this.context = context;
        type = name;
        this.isFerry = isFerry;
        this.isEnableSearch = isEnableSearch;
        this.date = date;
        this.ferry = ferry;
        this.coach = coach;

    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 marks the arrival page; both pages get the same date and search results.
        return FerryCoachListFragment.newInstance(position == 0, isEnableSearch, type, date, ferry, coach);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(isFerry){
            return position == 0 ?
                    context.getResources().getString(R.string.transport_ferry_arr) :
                    context.getResources().getString(R.string.transport_ferry_dep);
        }else{
            return position == 0 ?
                    context.getResources().getString(R.string.transport_coach_arr) :
                    context.getResources().getString(R.string.transport_coach_dep);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either returns a fragment restored from saved state or calls getItem;
        // recording the result here covers both paths.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the page is torn down, so the registry never hands out a
        // destroyed fragment.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the arrival and departure indices the host fragment uses.
        return PAGE_COUNT;

    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
