package com.dordetia.myflight;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.util.Log;

import java.util.ArrayList;

/**
 * Two-column grid with arrivals in column 0 and departures in column 1, one flight per row. It
 * collapses to a single column when either list is empty.
 */
public class CustomGridPagerAdapter extends FragmentGridPagerAdapter {
    Context context;
    public ArrayList<FlightObject> Arrive_List;
    public ArrayList<FlightObject> Departure_List;


    public CustomGridPagerAdapter(Context ctx, ArrayList<FlightObject> arriveList, ArrayList<FlightObject> departureList, FragmentManager manager){
        super(manager);
        context = ctx;
        this.Arrive_List = arriveList;
        this.Departure_List = departureList;
    }

    /**
     * Both lists are kept by reference and the grid is redrawn.
     */
    public void setData(ArrayList<FlightObject> arriveList, ArrayList<FlightObject> departureList){
        this.Arrive_List = arriveList;
        this.Departure_List = departureList;

        notifyDataSetChanged();
    }

    @Override
    public Fragment getFragment(int row, int column) {
        DetailsFragment detailsFragment = DetailsFragment.newInstance();
        detailsFragment.shouldHiddenFlag = false;

        Log.d("WearFlightDetailsActivity", "Curr row: " + row + " col: " + column);

        // With one list empty there is only one column, so column is always 0 and row indexes the
        // non-empty list.
        if(!Arrive_List.isEmpty() && Departure_List.isEmpty()) { //If arrive list is not empty but departure is empty, show only arrive list
            detailsFragment.flightObject = Arrive_List.get(row);
            detailsFragment.shouldHiddenFlag = false;
        } else if(Arrive_List.isEmpty() && !Departure_List.isEmpty()){ //If departure list is not empty but arrive is empty, show only departure list

            detailsFragment.flightObject = Departure_List.get(row);
            detailsFragment.shouldHiddenFlag = false;
        } else { //If arrive and departure are not empty, then show accordingly by row index & column index

            if(column == 0) { //If arrive list
                // The shorter list is padded with its last flight, marked hidden so the cover
                // shows. For example, with 5 arrivals and 3 departures, rows 3 and 4 of column 1
                // repeat departure 2 under the cover.
                if(row + 1 > Arrive_List.size()){ //If row+1 greater than size of arrive list
                    detailsFragment.flightObject = Arrive_List.get(Arrive_List.size() - 1);
                    detailsFragment.shouldHiddenFlag = true;
                } else{
                    detailsFragment.flightObject = Arrive_List.get(row);
                    detailsFragment.shouldHiddenFlag = false;
                }

            } else{ //If departure list
                if(row+1 > Departure_List.size()){ //If row+1 greater than size of departure list
                    detailsFragment.flightObject = Departure_List.get(Departure_List.size() - 1);
                    detailsFragment.shouldHiddenFlag = true;
                } else{
                    detailsFragment.flightObject = Departure_List.get(row);
                    detailsFragment.shouldHiddenFlag = false;
                }
            }
        }


         return detailsFragment;
    }

    @Override
    public int getColumnCount(int row) {
        //If any of the list is empty, return 1 columns (Arrive or Departure) only
        //If both lists are not empty, return 2 columns (Arrive & Departure)
        if(Arrive_List.isEmpty() || Departure_List.isEmpty())
            return 1;
        else
            return 2;
    }

    /**
     * Keeps the same column when moving between rows.
     */
    @Override
    public int getCurrentColumnForRow(int row, int currentColumn) {
        //Control the column to active according to the gesture(if user scrolling from arr col to dep col or the reverse)
        return currentColumn;
    }

    /**
     * There are as many rows as the longer list has flights.
     */
    @Override
    public int getRowCount() {
        //If arrive list is greater than departure list OR  arrive list < departure list, return the maximum number of rows out of the two lists
        if(Arrive_List.size() >= Departure_List.size()) {
            return Arrive_List.size();
        } else {
            return Departure_List.size();
        }
    }
}
