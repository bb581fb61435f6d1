/*
 * Supplies a ViewPager whose pages are the caller's RecyclerViews, with arrival first and
 * departure second, matching the titles built in the constructor. instantiateItem attaches a
 * page's view and logs an analytics event chosen by whether the adapter serves search or detail
 * screens. destroyItem detaches that view again.
 */
package com.dordetia.myflight.FlightSearch;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.FlurryHelper;

import java.util.List;

public class FlightListSearchPagerAdapter extends PagerAdapter {



    private List<RecyclerView> recyclerViewList;

    private String[] titles;
    private boolean isSearch = true; // true : search , false : detail

    public FlightListSearchPagerAdapter(Context context, List<RecyclerView> recyclerViewList, boolean isSearch) {
        // Titles are looked up by position, so the view list must hold the arrival view at 0 and
        // the departure view at 1.
        titles = new String[]{context.getString(R.string.flight_arrive_tag), context.getString(R.string.flight_departure_tag)};
        this.recyclerViewList = recyclerViewList;
        this.isSearch = isSearch;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 0 gets the first view and the arrival event; the else branch uses the second
        // view and the departure event.
        if(position == 0) {
            if(isSearch) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_SEARCH);
            } else {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_ARRIVAL_FLIGHT_DETAIL);
            }
                container.addView(recyclerViewList.get(0));
                return recyclerViewList.get(0);

        } else {
            if(isSearch) {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_SEARCH);
            } else {
                FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_FLIGHT_DEPARTURE_DETAIL);
            }
                container.addView(recyclerViewList.get(1));
                return recyclerViewList.get(1);

        }
    }

    /**
     * The stored list is the caller's own reference, so this empties it for the caller too, and
     * getCount drops to 0.
     */
    public void clear(){
        if(recyclerViewList != null) {
            recyclerViewList.clear();
        }
    }

    @Override
    public int getCount() {
        if(recyclerViewList != null){
        }

        return recyclerViewList == null? 0 : recyclerViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its RecyclerView itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {


        // Detaches the view stored at this position from the pager.
        if (recyclerViewList != null && recyclerViewList.get(position) != null)
            container.removeView(recyclerViewList.get(position));
        else
            super.destroyItem(container, position, object);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
