/*
 * Single-column fragment adapter that pages vertically through one flight list. It creates a fresh
 * DetailsFragment per row holding that row's FlightObject. The row count equals the list size, so
 * each row maps straight to a list index.
 */
package com.dordetia.myflight;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.wearable.view.FragmentGridPagerAdapter;

import java.util.ArrayList;

public class InnerGridPagerAdapter extends FragmentGridPagerAdapter {
    Context context;
    ArrayList<FlightObject> Flight_List;


    public InnerGridPagerAdapter(Context ctx, ArrayList<FlightObject> list, FragmentManager manager){
        super(manager);
        this.context = ctx;
        this.Flight_List = list;
    }

    @Override
    public Fragment getFragment(int row, int column) {
        DetailsFragment detailsFragment = DetailsFragment.newInstance();
        // Only flightObject is assigned here; shouldHiddenFlag is left as the fragment holds it.
        detailsFragment.flightObject = Flight_List.get(row);

        return detailsFragment;
    }

    @Override
    public int getColumnCount(int row) {
        return 1;
    }

    @Override
    public int getRowCount() {
        //Return the size of the list
        return Flight_List.size();
    }
}
