package com.dordetia.myflight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.Home.HomeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The watch screens: the phone's tracked flights reach the watch and open the flight pages, arrivals and departures side by side. */
@RunWith(RobolectricTestRunner.class)
public class WatchScreensTest {

    @Test
    public void phonesTrackedFlightsOpenTheFlightPages() throws Exception {
        MainActivity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The phone has found its paired watch (WearHelper.checkDevice, on its own thread) before the watch asks.
        HomeTestSupport.await(() -> MainActivity.wearHelper.checkHaveDeviceConnected());
        // The home screen's first answer resets the phone's bookmarks to the installation's, so it comes first.
        HomeTestSupport.settle();
        FlightBookmarkDB.Bookmark(HomeTestSupport.flightDetail("CX 250", HomeTestSupport.record(1, "A", "CX 250")), phone);
        FlightBookmarkDB.Bookmark(HomeTestSupport.flightDetail("UO 850", HomeTestSupport.record(1, "D", "UO 850")), phone);
        WearMainActivity watch = Robolectric.buildActivity(WearMainActivity.class).setup().get();
        // The phone answers once every tracked flight's detail is in (WearHelper looks every 2 s).
        HomeTestSupport.await(() -> shadowOf(watch).peekNextStartedActivity() != null);
        Intent details = shadowOf(watch).getNextStartedActivity();
        assertEquals(WearFlightDetailsActivity.class.getName(), details.getComponent().getClassName());

        WearFlightDetailsActivity pages = Robolectric.buildActivity(WearFlightDetailsActivity.class, details).setup().get();
        assertEquals(1, pages.customGridPagerAdapter.getRowCount());
        assertEquals(2, pages.customGridPagerAdapter.getColumnCount(0));
        assertEquals("London", pages.customGridPagerAdapter.Arrive_List.get(0).Location);
        assertEquals(2, pages.customGridPagerAdapter.Arrive_List.get(0).Number_List.size());
        assertEquals("UO 850", pages.customGridPagerAdapter.Departure_List.get(0).Number_List.get(0));
    }

    @Test
    public void theWatchIsStillAnsweredOnceThePhoneAppIsReopened() throws Exception {
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        closed.get().finish();
        closed.pause().stop().destroy();
        MainActivity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeTestSupport.await(() -> MainActivity.wearHelper.checkHaveDeviceConnected());
        // The home screen's first answer resets the phone's bookmarks to the installation's, so it comes first.
        HomeTestSupport.settle();
        FlightBookmarkDB.Bookmark(HomeTestSupport.flightDetail("CX 250", HomeTestSupport.record(1, "A", "CX 250")), phone);
        WearMainActivity watch = Robolectric.buildActivity(WearMainActivity.class).setup().get();
        HomeTestSupport.await(() -> shadowOf(watch).peekNextStartedActivity() != null);
        assertEquals(WearFlightDetailsActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
    }
}
