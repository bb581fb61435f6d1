/*
 * Checks the classic home and the way out of it. Bookmarks are written into FlightBookmarkDB and
 * the mode is stored before MainActivity is built. The tests then read the classic view's board
 * pager and its arrivals fragment, wait for the boards to load, and inspect tracked rows, the
 * selected page and which panel is visible. The private tracked helper counts the rows a board
 * marks as tracked, which the bookmark-removal test compares before and after deleting.
 */
package com.dordetia.myflight.Home;

import static com.dordetia.myflight.Home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.CommonUI.DatePickerLayoutFlight;
import com.dordetia.myflight.FlightSearch.adapter.FlightListSearchAdapter;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Classic mode's boards open on the earliest bookmark's board; the mode screen switches to personalised. */
@RunWith(RobolectricTestRunner.class)
public class HomeModeTest {

    @Test
    public void classicBoardsThenModeSelectSwitchesToPersonalised() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setHomePageModeStatus(app, CoreData.mode_classic);
        // Tomorrow's 05:30 arrival is the earliest bookmark, before the 08:10 departure.
        FlightBookmarkDB.Bookmark(HomeTestSupport.flightDetail("UO 850", HomeTestSupport.record(1, "D", "UO 850")), app);
        FlightBookmarkDB.Bookmark(HomeTestSupport.flightDetail("CX 250", HomeTestSupport.record(1, "A", "CX 250")), app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);
        // In classic mode only the classic panel is visible, and the personalised view is set to
        // GONE rather than merely hidden.
        assertEquals(View.VISIBLE, home.homeClassicView.getVisibility());
        assertEquals(View.GONE, home.homePersonalizeVIew.getVisibility());

        // The arrivals board fills from the flight server, and stays chosen for the earliest bookmark.
        HomeFlightListFragment arrivals = (HomeFlightListFragment) ((HomeFlightSearchListTabAdapterNew) home.homeClassicView.vp_flightlist.getAdapter()).getItem(0);
        await(() -> arrivals.getView() != null
                && ((RecyclerView) arrivals.getView().findViewById(R.id.lv_fragment_flight)).getAdapter().getItemCount() > 0);
        // The classic view's isHaveBookMarkArrival settles at 0 and the pager stays on page 0, the
        // arrivals board taken from getItem(0), because the earliest bookmark is an arrival.
        await(() -> home.homeClassicView.isHaveBookMarkArrival == 0);
        assertEquals(0, home.homeClassicView.vp_flightlist.getCurrentItem());

        // Merely adding the mode screen, with no click, stores personalised mode and puts a fresh
        // HomeFragment in the main frame. The identity check rules out the old home still being
        // there.
        main.addFragment(new ModeSelectFragment());
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity) instanceof HomeFragment
                && main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity) != home);
        assertEquals(CoreData.mode_personalize, SharedPreferencesUtils.getHomePageModeStatus(app));
        HomeFragment personal = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);
        assertEquals(View.VISIBLE, personal.homePersonalizeVIew.getVisibility());
    }

    @Test
    public void aRemovedBookmarkIsNoLongerTrackedOnTheBoard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.setHomePageModeStatus(app, CoreData.mode_classic);
        // The record string is kept because deleteBookmark takes the same record to find the
        // bookmark to remove.
        String arrival = HomeTestSupport.record(1, "A", "CX 250");
        FlightBookmarkDB.Bookmark(HomeTestSupport.flightDetail("CX 250", arrival), app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);
        HomeFlightListFragment arrivals = (HomeFlightListFragment) ((HomeFlightSearchListTabAdapterNew) home.homeClassicView.vp_flightlist.getAdapter()).getItem(0);
        await(() -> home.homeClassicView.isHaveBookMarkArrival == 0);
        // Lets the first load finish before the date is changed, so the counts below come from the
        // reloads that the date selection triggers.
        HomeTestSupport.settle();

        // Tomorrow's board shows the bookmarked arrival as tracked; once the bookmark is removed,
        // the next load of the board no longer does.
        DatePickerLayoutFlight dates = home.getView().findViewById(R.id.dpl_fragment_flight);
        dates.selectDate(2);
        await(() -> tracked(arrivals) == 1);
        FlightBookmarkDB.deleteBookmark(arrival, app);
        // Selecting the same date again reloads the board, which now reads the shortened bookmark
        // list.
        dates.selectDate(2);
        await(() -> tracked(arrivals) == 0);
    }

    @Test
    public void theOfflineClassicPanelSwitchesToTheDeparturesBoard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The panel is built directly and bound with setUp to the home already in the main frame.
        HomeClassicViewTemp panel = new HomeClassicViewTemp(main);
        panel.setUp((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity));
        TabLayout tabs = panel.findViewById(R.id.tl_view_home_classic);
        assertEquals("Departures", tabs.getTabAt(1).getText().toString());
        // Selecting the Departures tab moves the panel's pager to page 1 and shows the right-hand
        // arrow view.
        tabs.getTabAt(1).select();
        assertEquals(1, panel.vp_list.getCurrentItem());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.iv_view_home_classic_right).getVisibility());
    }

    /**
     * Counts the rows of a board's list whose flight is marked isTrack. It reads the board's view,
     * so the board must have been laid out, and an empty list gives 0.
     */
    private static int tracked(HomeFlightListFragment board) {
        FlightListSearchAdapter rows = (FlightListSearchAdapter) ((RecyclerView) board.getView().findViewById(R.id.lv_fragment_flight)).getAdapter();
        int n = 0;
        for (int i = 0; i < rows.getItemCount(); i++) {
            if (rows.getItemFromList(i).isTrack) {
                n++;
            }
        }
        return n;
    }
}
