package com.dordetia.myflight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordetia.myflight.Wear.WearableListenerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The watch screens: the phone's flight record opens the flight pages, arrivals and departures side by side. */
@RunWith(RobolectricTestRunner.class)
public class WatchScreensTest {

    static final String RECORD = "[en;2;R1%Arrive%Landed 05:20%Tokyo%CX 250,JL 7053%17Dec%05:30%7;"
            + "R2%Departure%Boarding%London%CX 251%17Dec%00:55%23]";

    @Test
    public void phonesRecordOpensTheFlightPages() {
        WearMainActivity watch = Robolectric.buildActivity(WearMainActivity.class).setup().get();
        watch.onMessageReceived(WearableListenerTest.message("/get_flight_detail", RECORD));
        Intent details = shadowOf(watch).getNextStartedActivity();
        assertEquals(WearFlightDetailsActivity.class.getName(), details.getComponent().getClassName());

        WearFlightDetailsActivity pages = Robolectric.buildActivity(WearFlightDetailsActivity.class, details).setup().get();
        assertEquals(1, pages.customGridPagerAdapter.getRowCount());
        assertEquals(2, pages.customGridPagerAdapter.getColumnCount(0));
        assertEquals("Tokyo", pages.customGridPagerAdapter.Arrive_List.get(0).Location);
        assertEquals("23", pages.customGridPagerAdapter.Departure_List.get(0).Gate);
        assertEquals(2, pages.customGridPagerAdapter.Arrive_List.get(0).Number_List.size());
    }
}
