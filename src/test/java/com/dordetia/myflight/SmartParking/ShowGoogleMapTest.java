/*
 * Builds the car park plan screen straight from an intent that carries a car park's name and image
 * file. It then checks that the header shows that name and that the map link row is gone, as it is
 * when this host has no maps app.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dordetia.myflight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The car park's plan, with its name; without a maps app on this host the map link stays hidden. */
@RunWith(RobolectricTestRunner.class)
public class ShowGoogleMapTest extends ParkingTestSupport {

    @Test
    public void carParkPlanShowsUnderItsName() {
        Intent open = new Intent().putExtra("park_name", "Car Park 4 (Outdoor Zone)").putExtra("url", "car_park_4.png");
        // setup() takes the activity through create, start and resume, so the header text and the
        // link's visibility are already set when they are read.
        Activity plan = Robolectric.buildActivity(ShowGoogleMapActivity.class, open).setup().get();
        assertEquals("Car Park 4 (Outdoor Zone)", ((TextView) plan.findViewById(R.id.tv_smart_parking_header_title)).getText().toString());
        assertEquals(View.GONE, plan.findViewById(R.id.ll_google_map).getVisibility());
    }
}
