/*
 * View-based adapter with one row of two pages, each page being a vertical GridViewPager of
 * flights: column 0 shows arrivals and column 1 departures. instantiateItem builds the inner pager
 * over the matching list with the Activity's FragmentManager, adds it to the container and returns
 * it. isViewFromObject then matches a view against that same pager instance.
 */
package com.dordetia.myflight;

import android.app.Activity;
import android.content.Context;
import android.support.wearable.view.GridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class OuterGridPagerAdapter extends GridPagerAdapter {
    ArrayList<FlightObject> Arrive;
    ArrayList<FlightObject> Departure;
    Context context;

    public OuterGridPagerAdapter(Context ctx, ArrayList<FlightObject> arr, ArrayList<FlightObject> dept) {

        context = ctx;
        this.Arrive = arr;
        this.Departure = dept;
    }

    @Override
    public void destroyItem(ViewGroup container, int row, int column, Object object) {

    }

    @Override
    public int getColumnCount(int row) {
        return 2;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getCurrentColumnForRow(int row, int currentColumn) {
        return currentColumn;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int row, int col) {
        // A new inner pager is created on every call; destroyItem leaves the container untouched.
        GridViewPager verticalPager = new GridViewPager(context);
        InnerGridPagerAdapter innerGridPagerAdapter;

        if (col == 0) {
            // The context must be an Activity, since the cast is what supplies the fragment
            // manager for the inner adapter.
            innerGridPagerAdapter = new InnerGridPagerAdapter(context, Arrive, ((Activity) context).getFragmentManager());
        } else {
            innerGridPagerAdapter = new InnerGridPagerAdapter(context, Departure, ((Activity) context).getFragmentManager());
        }

        verticalPager.setAdapter(innerGridPagerAdapter);
        // col + 1 gives the two inner pagers distinct non-zero ids, 1 for arrivals and 2 for
        // departures.
        verticalPager.setId(col + 1);
        container.addView(verticalPager);

        return verticalPager;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the pager view itself as the page object.
        return view.equals(object);
    }
}
