/*
 * Opens CarParkInformationFragment in MainActivity and reads the figures on its space and charge
 * pages once they load. It also opens RoadConditionsActivity to check its title and its map link.
 * The two static helpers find a created child page and read a TextView's text, and waitFor polls
 * until both pages are filled.
 */
package com.dordetia.myflight.CarPark;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.ParkingTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dordetia.myflight.ShopDine.ShopDineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Car park information: spaces free in each car park, their charges, and the road conditions map. */
@RunWith(RobolectricTestRunner.class)
public class CarParkInformationTest extends ParkingTestSupport {

    /**
     * Returns the first child fragment of the given type that has a view, or null while none has
     * been created yet.
     */
    static Fragment page(Fragment parent, Class<?> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /**
     * Assumes the fragment has a view and that the id belongs to a TextView; otherwise it throws.
     */
    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void spacesAndChargesOfEachCarPark() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CarParkInformationFragment info = new CarParkInformationFragment();
        main.addFragment(info);
        waitFor(() -> page(info, CarParkSpaceFragment.class) != null && page(info, CarParkChargeFragment.class) != null);
        Fragment spaces = page(info, CarParkSpaceFragment.class);
        Fragment charges = page(info, CarParkChargeFragment.class);
        // Both pages fill from their own loads, so the test waits until each shows a non-empty
        // value before asserting.
        waitFor(() -> !text(spaces, R.id.btn_car_park_2_avalible_park_number).isEmpty() && !text(charges, R.id.tv_car_park_1_hourly_price).isEmpty());

        // Car Park 2 has 500 spaces and no car parked in it now.
        assertEquals("500", text(spaces, R.id.btn_car_park_2_avalible_park_number));
        // Car Park 1's hourly and monthly charges, as formatted on the charge page.
        assertEquals("$24", text(charges, R.id.tv_car_park_1_hourly_price));
        assertEquals("$3,600 / month", text(charges, R.id.tv_car_park_1_long_term_price));
        assertTrue(text(spaces, R.id.tv_last_update_time).startsWith("Last update: "));
    }

    /**
     * The road conditions screen shows its title in the parking header. Its map link starts an
     * ACTION_VIEW intent on a Google Maps place address for Car Park 1.
     */
    @Test
    public void roadConditionsPageOpensTheAirportOnAMap() {
        Activity road = Robolectric.buildActivity(RoadConditionsActivity.class).setup().get();
        assertEquals(road.getString(R.string.road_conditions_title), ((TextView) road.findViewById(R.id.tv_smart_parking_header_title)).getText().toString());
        road.findViewById(R.id.tv_open_on_google_map).performClick();
        Intent map = shadowOf(road).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString().startsWith("https://www.google.com/maps/place/Car+Park+1"));
    }
}
