/*
 * Drives the personalised home from start to finish under Robolectric. The mode is stored as
 * personalised and one flight is bookmarked on the server before MainActivity is built, so the
 * HomeFragment found in the main frame opens in that mode. The test then waits for the inbox
 * count, the cards pager, the local bookmark list and the temperature. Last, it clicks a shortcut
 * tile on each menu page: one asks for login and the other opens the bookmark screen.
 */
package com.dordetia.myflight.Home;

import static com.dordetia.myflight.Home.HomeTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Bookmark.BookmarkFragment;
import com.dordetia.myflight.FlightSearch.FlightBookmarkDB;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The personalised home: weather, the inbox count, notice cards and the server's shortcut tiles. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

    @Test
    public void personalisedHomeShowsTheServersCardsCountAndShortcuts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The mode is stored before MainActivity is built so that the home opens straight in
        // personalised mode.
        SharedPreferencesUtils.setHomePageModeStatus(app, CoreData.mode_personalize);
        // A new installation gets one bookmark on the server, CX 251, before the app starts.
        HomeTestSupport.bookmarkOnServer(HomeTestSupport.newInstallation(app), HomeTestSupport.record(1, "D", "CX 251"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);

        // A new installation's inbox holds three unread messages, two of them special notices,
        // which become cards before the bookmarked flight's; the flight is kept in the local list.
        await(() -> "3".contentEquals(home.tv_newMsg.getText()));
        ViewPager cards = home.getView().findViewById(R.id.vp_home_personalize_bookmark);
        await(() -> cards.getAdapter().getCount() == 3);
        assertEquals("CX 251", ((BookmarkViewPageAdapter) cards.getAdapter()).flightList.get(0).mainFlightNum);
        assertEquals(1, FlightBookmarkDB.getBookmarkList(main).length());
        // Accepts text such as " / 23℃" or " / -4℉": a space, a slash, an optional minus sign,
        // digits and a Celsius or Fahrenheit sign.
        await(() -> home.tv_temperature.getText().toString().matches(" / -?\\d+[℃℉]"));

        // The tiles follow the server's menu: eight shown, the e-coupon first.
        ViewPager menu = home.getView().findViewById(R.id.gv_home_personalize_menu);
        await(() -> ((ShortcutViewPagerAdapter) menu.getAdapter()).list.size() == 8);
        ShortcutViewPagerAdapter tiles = (ShortcutViewPagerAdapter) menu.getAdapter();
        // The eight tiles fill two pager pages.
        assertEquals(2, tiles.getCount());

        // instantiateItem builds a page's view into a throwaway FrameLayout, so its tiles can be
        // clicked without scrolling the pager.
        View firstPage = (View) tiles.instantiateItem(new FrameLayout(main), 0);
        HomeShortcutView coupon = firstPage.findViewById(R.id.hsv_view_home_shortcut_1);
        coupon.findViewById(R.id.ll_item_home_shortcut).performClick();
        TextView message = main.dialog.findViewById(R.id.tv_msg);
        // No user is logged in, so the coupon tile raises the activity's dialog asking to log in
        // instead of opening a screen. The dialog is closed before the next click.
        assertEquals(main.getString(R.string.registration_please_log_in), message.getText().toString());
        main.closeDialog();

        View secondPage = (View) tiles.instantiateItem(new FrameLayout(main), 1);
        secondPage.findViewById(R.id.hsv_view_home_shortcut_1).findViewById(R.id.ll_item_home_shortcut).performClick();
        // The first tile of the second page replaces the home in the main frame with the bookmark
        // screen.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity) instanceof BookmarkFragment);
    }
}
