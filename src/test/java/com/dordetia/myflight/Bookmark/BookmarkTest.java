/*
 * Opens BookmarkFragment in MainActivity and checks its three tabs: flights bookmarked on the
 * server, and shops and art saved in the local FlightBookmarkDB. Because lists fill as background
 * loads end, each check is wrapped in HomeTestSupport's await, which polls a condition until it
 * holds. The last test counts how many copies of the flight page's refresh runnable sit in the
 * main looper's queue, to show that refreshes never pile up and stop while the app is in the
 * background.
 */
package com.dordetia.myflight.Bookmark;

import static com.dordetia.myflight.Home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.Home.HomeTestSupport;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** My bookmarks: the server's bookmarked flights (kept in the local list), shops and dining (with their terminal), art and culture. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    @Test
    public void bookmarksListFlightsShopsAndArt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new installation with one flight on the server's bookmarks, plus one shop and one art
        // item saved only on the device.
        HomeTestSupport.bookmarkOnServer(HomeTestSupport.newInstallation(app), HomeTestSupport.record(1, "A", "CX 250"));
        FlightBookmarkDB.saveMyShopFaviority("1", "SHOPPING", "B2001", app);
        FlightBookmarkDB.saveMyArtFaviority("2", "ART", "AC1", app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookmarkFragment bookmarks = new BookmarkFragment();
        main.addFragment(bookmarks);

        // The list's view exists before its adapter has a row, so the view is checked for null
        // first.
        await(() -> list(bookmarks, R.id.lv_fragment_bookmark_flight) != null
                && list(bookmarks, R.id.lv_fragment_bookmark_flight).getAdapter().getCount() == 1);
        // Loading the server's flights also copies them into the local bookmark list, one entry
        // here.
        assertEquals(1, FlightBookmarkDB.getBookmarkList(app).length());

        // Page 1 holds shops and page 2 holds art. Each page's list gets its adapter only once the
        // page loads, hence the extra null checks.
        ViewPager tabs = bookmarks.vp_bookmark;
        tabs.setCurrentItem(1);
        await(() -> list(bookmarks, R.id.lv_fragment_bookmark_shop) != null
                && list(bookmarks, R.id.lv_fragment_bookmark_shop).getAdapter() != null
                && list(bookmarks, R.id.lv_fragment_bookmark_shop).getAdapter().getCount() == 1);
        ListView shops = list(bookmarks, R.id.lv_fragment_bookmark_shop);
        // Row 0 is built through the adapter to read its terminal line: the shop saved as "B2001"
        // shows "Terminal 1".
        TextView terminal = shops.getAdapter().getView(0, null, shops).findViewById(R.id.tv_view_shop_detail);
        assertEquals("Terminal 1", terminal.getText().toString());
        tabs.setCurrentItem(2);
        await(() -> list(bookmarks, R.id.lv_fragment_bookmark_art) != null
                && list(bookmarks, R.id.lv_fragment_bookmark_art).getAdapter() != null
                && list(bookmarks, R.id.lv_fragment_bookmark_art).getAdapter().getCount() == 1);
    }

    /**
     * With nothing saved locally, both the shop page and the art page show their no-result text
     * instead of a list.
     */
    @Test
    public void withoutShopOrArtBookmarksTheNoResultTextShows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookmarkFragment bookmarks = new BookmarkFragment();
        main.addFragment(bookmarks);
        await(() -> bookmarks.getView() != null);
        bookmarks.vp_bookmark.setCurrentItem(1);
        await(() -> shown(bookmarks, R.id.tv_fragment_bookmark_shop_no_result));
        bookmarks.vp_bookmark.setCurrentItem(2);
        await(() -> shown(bookmarks, R.id.tv_fragment_bookmark_art_no_result));
    }

    /**
     * One test covers both rules: only one refresh is ever pending at a time, and none is
     * scheduled while the app is in the background.
     */
    @Test
    public void flightRefreshesStayOneTimerAndStopInTheBackground() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        HomeTestSupport.settle();
        BookmarkFragment bookmarks = new BookmarkFragment();
        // The member server can't be reached: each failed refresh leaves one refresh pending.
        String server = Environment.member;
        // Nothing listens on port 1 of localhost, so every member request fails. The real address
        // is restored in finally even if the wait throws.
        Environment.member = "http://localhost:1/member/";
        try {
            app.get().addFragment(bookmarks);
            await(() -> list(bookmarks, R.id.lv_fragment_bookmark_flight) != null);
            HomeTestSupport.settle();
        } finally {
            Environment.member = server;
        }
        // The flight page is the first child fragment of the bookmark screen.
        BookmarkFlightFragment flights = (BookmarkFlightFragment) bookmarks.getChildFragmentManager().getFragments().get(0);
        assertEquals(1, pending(flights.updateContentRunnable));

        // A refresh answered once the app is in the background schedules none; back in front, one.
        app.pause().stop();
        // Asks for the cards directly while the activity is stopped. The answer arrives in the
        // background and must not schedule another refresh.
        flights.getCardList();
        HomeTestSupport.settle();
        assertEquals(0, pending(flights.updateContentRunnable));
        // Starting and resuming again schedules exactly one refresh, not one per pause and resume.
        app.start().resume();
        HomeTestSupport.settle();
        assertEquals(1, pending(flights.updateContentRunnable));
    }

    /**
     * Walks MessageQueue's private linked list from mMessages through each message's next field.
     * It counts the messages whose callback is this exact runnable (compared by identity), which
     * is how post() and postDelayed() store it.
     */
    private static int pending(Runnable refresh) {
        int n = 0;
        // The main looper's queue of messages, in time order.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            n += m.getCallback() == refresh ? 1 : 0;
        }
        return n;
    }

    /**
     * True only when the view exists and is VISIBLE; a view that is missing, INVISIBLE or GONE
     * counts as not shown.
     */
    private static boolean shown(BookmarkFragment bookmarks, int id) {
        View view = bookmarks.getView().findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns null until the fragment has a view, so await conditions can call it before the
     * fragment is created.
     */
    private static ListView list(BookmarkFragment bookmarks, int id) {
        return bookmarks.getView() == null ? null : (ListView) bookmarks.getView().findViewById(id);
    }
}
