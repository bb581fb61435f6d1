/*
 * Pins down single rules of the home screen, each test on its own MainActivity: the shortcut cap
 * in the menu setting, how server bubbles become tiles, the order of baggage and notice cards, and
 * the default Wi-Fi tile. Further tests cover how the four flight boards place tracked flights and
 * date their sections, that a failed home-info call leaves stored flags alone, that a late ad
 * reply shows nothing, and that boards close their loading dialog. Boards are shown through the
 * shown helper and fed parsed JSON directly, then searchNearPositionById rebuilds their adapters.
 * The loadingShown helper inspects the dialogs Robolectric has recorded.
 */
package com.dordetia.myflight.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base.SplashActivity;
import com.dordetia.myflight.Home.callback.HomePersonalClickCallback;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Wifi.WifiMainFragment;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.MainBus;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.BaggageRespone.BaggageSetupObject;
import com.dordetia.myflight.Utils.object.CustomizeMenuObject;
import com.dordetia.myflight.Utils.object.FlightDetailRequestObject;
import com.dordetia.myflight.Utils.object.FlightResponseObject;
import com.dordetia.myflight.Utils.object.HomeCardEntity;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The rules the home cards, tiles and flight boards rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void menuRefusesMoreThanTheMaximumOfShortcuts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<CustomizeMenuObject> items = new ArrayList<>();
        // Builds one item more than the maximum, N: items 0 to N-1 start on and item N starts off,
        // so the menu begins full.
        for (int i = 0; i <= CoreData.CURRENTMENU_MAX_COUNT; i++) {
            items.add(new CustomizeMenuObject("i" + i, "t" + i, "f" + i, i < CoreData.CURRENTMENU_MAX_COUNT));
        }
        MenuSettingAdapter menu = new MenuSettingAdapter(main, items, CoreData.CURRENTMENU_MAX_COUNT);
        // Turning on item N while N items are on is refused: item N stays off and the activity's
        // dialog shows the over-maximum message.
        menu.updateStatus(CoreData.CURRENTMENU_MAX_COUNT);
        assertFalse(items.get(CoreData.CURRENTMENU_MAX_COUNT).isOn);
        assertEquals(main.getString(R.string.menu_setting_over_max), ((TextView) main.dialog.findViewById(R.id.tv_msg)).getText().toString());
        // After updateStatus on item 0, which started on, the same request for item N is accepted,
        // so that call must free a place.
        menu.updateStatus(0);
        menu.updateStatus(CoreData.CURRENTMENU_MAX_COUNT);
        assertTrue(items.get(CoreData.CURRENTMENU_MAX_COUNT).isOn);
    }

    @Test
    public void serverBubblesOutsideTheMenuAreDroppedAndAnUnchangedMenuKeepsItsTiles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomePersonalizeVIew view = new HomePersonalizeVIew(main);
        // The callbacks do nothing because no card or tile is clicked here, and the first argument
        // to setup is null.
        view.setup(null, new HomePersonalClickCallback() {
            public void onDelClick(Object data) {
            }

            public void onReadClick(Object data) {
            }

            public void onItemClick(Object data) {
            }
        });
        // Three bubbles are active and one, idx 4, is not. Only two tiles come out, so one active
        // bubble has no menu entry and is dropped along with the inactive one.
        HomeCardEntity cards = new Gson().fromJson("{\"BUBBLES\":[{\"idx\":17,\"activate\":1},{\"idx\":8,\"activate\":1},"
                + "{\"idx\":1,\"activate\":1},{\"idx\":4,\"activate\":0}]}", HomeCardEntity.class);
        view.addCardList(cards);
        ViewPager tiles = view.findViewById(R.id.gv_home_personalize_menu);
        ShortcutViewPagerAdapter shown = (ShortcutViewPagerAdapter) tiles.getAdapter();
        assertEquals(2, shown.list.size());
        assertEquals("BookmarkFragment", shown.list.get(0).fragmentName);
        assertEquals("Coupon", shown.list.get(1).fragmentName);
        // Feeding the same bubbles again keeps the very same adapter, so an unchanged menu does
        // not rebuild its tiles.
        view.addCardList(cards);
        assertSame(shown, tiles.getAdapter());
    }

    @Test
    public void aLandedFlightsBaggageCardComesFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // null is passed as the second constructor argument, since only the card contents are
        // checked.
        BookmarkViewPageAdapter cards = new BookmarkViewPageAdapter(main, null);
        cards.addCardList(new Gson().fromJson("{\"REMIND\":[{\"itemId\":1,\"title\":\"Notice\",\"messageType\":\"Special_Announcement\"}]}", HomeCardEntity.class));
        // One airline flight, CX 250, has landed (flight_isAfterLanded is true) and carries one
        // tag.
        BaggageSetupObject tags = new Gson().fromJson("{\"status\":0,\"result\":{\"tag_info\":{\"other\":[],\"airline\":[{\"flight_no\":\"CX 250\","
                + "\"scheduled_date_format\":\"17-Dec-2024\",\"flight_isAfterLanded\":true,\"list\":[{\"tag_code\":\"A1\",\"tag_name\":\"Blue bag\","
                + "\"status_code\":0}]}]}}}", BaggageSetupObject.class);
        cards.addBaggage(tags.getResult().getTag_info().getAirline());
        // The notice was added first, yet the landed flight's baggage card takes position 0 and
        // the notice moves to 1. The card shows the flight number and then the scheduled date with
        // its hyphens replaced by spaces: 17-Dec-2024 becomes "CX 250 (17 Dec 2024)".
        View first = (View) cards.instantiateItem(new FrameLayout(main), 0);
        assertEquals("CX 250 (17 Dec 2024)", ((TextView) first.findViewById(R.id.tv_view_home_bookmark_baggage_date)).getText().toString());
        View second = (View) cards.instantiateItem(new FrameLayout(main), 1);
        assertEquals("Notice", ((TextView) second.findViewById(R.id.tv_view_home_bookmark_ann_content)).getText().toString());
    }

    @Test
    public void theDefaultMenusWiFiTileIsLabelledWiFi() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty stored menu list makes the view fall back to its default tiles.
        SharedPreferencesUtils.setCustomizeMenuListNew(main, new ArrayList<>());
        HomePersonalizeVIew view = new HomePersonalizeVIew(main);
        view.setup(null, new HomePersonalClickCallback() {
            public void onDelClick(Object data) {
            }

            public void onReadClick(Object data) {
            }

            public void onItemClick(Object data) {
            }
        });
        ShortcutViewPagerAdapter shown = (ShortcutViewPagerAdapter) ((ViewPager) view.findViewById(R.id.gv_home_personalize_menu)).getAdapter();
        String wifi = null;
        for (CustomizeMenuObject tile : shown.list) {
            // Looks for the tile that opens WifiMainFragment and takes its label from its icon. If
            // no such tile exists, wifi stays null and the assertion fails.
            if (WifiMainFragment.class.getSimpleName().equals(tile.fragmentName)) {
                wifi = CommonHKIA.getNameByIcon(main, tile.icon);
            }
        }
        assertEquals("Free Wi-Fi", wifi);
    }

    @Test
    public void departuresBoardDatesEachSectionAndPutsTrackedFlightsAtTheNearFlight() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFlightListDepFragment board = shown(main, new HomeFlightListDepFragment());
        // Today's board: three sections, the near flight last in the third, and the first flight
        // of the second and of the third bookmarked.
        String today = "{\"nearindex\":\"c1\",\"sectionList\":["
                + "{\"scheduledDate\":\"17-Dec-2026\",\"recordList\":[{\"recordId\":\"a0\"},{\"recordId\":\"a1\"}]},"
                + "{\"scheduledDate\":\"18-Dec-2026\",\"recordList\":[{\"recordId\":\"b0\"},{\"recordId\":\"b1\"},{\"recordId\":\"b2\"}]},"
                + "{\"scheduledDate\":\"19-Dec-2026\",\"recordList\":[{\"recordId\":\"c0\"},{\"recordId\":\"c1\"}]}]}";
        board.responseObject = new Gson().fromJson(today, FlightResponseObject.class);
        board.flightDetailRequestList = new ArrayList<>();
        board.flightDetailRequestList.add(new FlightDetailRequestObject("UO 850", "en_US", "b0"));
        board.flightDetailRequestList.add(new FlightDetailRequestObject("CX 250", "en_US", "c0"));
        // The bookmarked flights, b0 and c0, are the first rows of sections two and three. Each is
        // taken out of its section and placed after the near flight c1, giving a0 a1 b1 b2 c1 b0
        // c0. nearFlightIndex ends at 6, the position of the last tracked row.
        board.searchNearPositionById();

        assertEquals(6, board.nearFlightIndex);
        String[] rows = {"a0", "a1", "b1", "b2", "c1", "b0", "c0"};
        // The first row left in each section carries that section's scheduledDate as displayTime.
        // Every other row, including the moved tracked rows, carries an empty string.
        String[] dates = {"17-Dec-2026", "", "18-Dec-2026", "", "19-Dec-2026", "", ""};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], board.flightListAdapter.getItemFromList(i).recordId);
            assertEquals(dates[i], board.flightListAdapter.getItemFromList(i).displayTime);
        }

        // With no bookmark stored any more, the reload of bookmarks leaves none tracked.
        Bundle reload = new Bundle();
        // Posting this key on MainBus triggers the reload of bookmarks. After it settles, the
        // board gets a fresh parse of today's sections and is rebuilt.
        reload.putString("key", "rxKey_refreshClassicViewData");
        MainBus.getInstance().post(reload);
        HomeTestSupport.settle();
        board.responseObject = new Gson().fromJson(today, FlightResponseObject.class);
        board.searchNearPositionById();
        // With nothing tracked, b0 stays in its own section, third in the list after a0 and a1.
        assertEquals("b0", board.flightListAdapter.getItemFromList(2).recordId);
    }

    @Test
    public void aHomeInfoErrorWithoutAResultKeepsTheLastFlags() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeTestSupport.settle();
        // After the first settle the stored baggage flag reads "1", and the test checks that an
        // error reply leaves it that way.
        assertEquals("1", SharedPreferencesUtils.getBaggageShowOrNot(main));
        // Port 0 lets the system pick a free port. Every request gets an error body with status
        // "1" and a null result.
        HttpServer cms = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        cms.createContext("/", ex -> {
            byte[] error = "{\"status\": \"1\", \"result\": null}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, error.length);
            ex.getResponseBody().write(error);
            ex.close();
        });
        cms.start();
        String server = Environment.cmsApi;
        // The CMS base address is a static field, so it points at the local server only for this
        // block. The finally clause restores it and stops the server, even if a call throws.
        Environment.cmsApi = "http://localhost:" + cms.getAddress().getPort() + "/";
        try {
            main.getHomeInfo(false);
            // The splash activity is only constructed, not set up, and its own getHomeInfo runs
            // against the same error reply.
            Robolectric.buildActivity(SplashActivity.class).get().getHomeInfo();
            HomeTestSupport.settle();
        } finally {
            Environment.cmsApi = server;
            cms.stop(0);
        }
        assertEquals("1", SharedPreferencesUtils.getBaggageShowOrNot(main));
    }

    @Test
    public void anAdThatComesBackAfterTheMainScreenIsGoneShowsNothing() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        HomeTestSupport.settle();
        // A push user value unique to this run is stored before the ad is requested.
        SharedPreferencesUtils.setBaiduUser(screen.get(), "push-" + System.nanoTime());
        screen.get().setCrazyAds();
        // The activity is destroyed before settling lets the ad reply arrive. A null tag on the
        // close button means no ad was shown.
        screen.pause().stop().destroy();
        HomeTestSupport.settle();
        assertNull(screen.get().findViewById(R.id.btn_close_ad).getTag());
    }

    @Test
    public void anAdThatComesBackAfterALinksScreenTookHomesPlaceShowsNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeTestSupport.settle();
        SharedPreferencesUtils.setBaiduUser(main, "push-" + System.nanoTime());
        // the link's screen is committed before the ad is asked for, so it takes home's place before any reply
        main.addFragment(new com.dordetia.myflight.Setting.SettingFragment());
        // After settling, a null close-button tag shows that the reply was ignored because home no
        // longer held the main frame.
        main.setCrazyAds();
        HomeTestSupport.settle();
        assertNull(main.findViewById(R.id.btn_close_ad).getTag());
    }

    @Test
    public void boardsListAnotherDayWhoseFlightsAreAllTrackedUnderTheDaysDate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFlightListDepFragment departures = shown(main, new HomeFlightListDepFragment());
        // selectDate(2) moves the board to another date before its response is set by hand.
        departures.datePickerLayout.selectDate(2);
        HomeTestSupport.settle();
        String tomorrow = "{\"sectionList\":[{\"scheduledDate\":\"19-Dec-2026\",\"recordList\":["
                + "{\"recordId\":\"t0\",\"status\":\"\",\"portcalls\":[],\"flightParts\":[]},{\"recordId\":\"t1\",\"status\":\"\",\"portcalls\":[],\"flightParts\":[]}]}]}";
        departures.responseObject = new Gson().fromJson(tomorrow, FlightResponseObject.class);
        departures.flightDetailRequestList = new ArrayList<>();
        departures.flightDetailRequestList.add(new FlightDetailRequestObject("UO 850", "en_US", "t0"));
        departures.flightDetailRequestList.add(new FlightDetailRequestObject("CX 250", "en_US", "t1"));
        // Both rows of the single section are tracked. On this date both rows stay in the list,
        // the first still dated 19-Dec-2026, and no loading dialog is left showing.
        departures.searchNearPositionById();
        assertEquals(2, departures.flightListAdapter.getItemCount());
        assertEquals("t0", departures.flightListAdapter.getItemFromList(0).recordId);
        assertEquals("19-Dec-2026", departures.flightListAdapter.getItemFromList(0).displayTime);
        assertFalse(loadingShown());

        HomeFlightListArrFragmentNew arrivals = shown(main, new HomeFlightListArrFragmentNew());
        arrivals.datePickerLayout.selectDate(2);
        HomeTestSupport.settle();
        arrivals.responseObject = new Gson().fromJson(tomorrow, FlightResponseObject.class);
        // The other boards reuse the departures board's request list, so the same two records
        // count as tracked.
        arrivals.flightDetailRequestList = departures.flightDetailRequestList;
        arrivals.searchNearPositionById();
        assertEquals(2, arrivals.flightListAdapter.getItemCount());
        assertEquals("19-Dec-2026", arrivals.flightListAdapter.getItemFromList(0).displayTime);
        assertFalse(loadingShown());

        HomeFlightListArrFragment oldArrivals = shown(main, new HomeFlightListArrFragment());
        oldArrivals.datePickerLayout.selectDate(2);
        HomeTestSupport.settle();
        oldArrivals.responseObject = new Gson().fromJson(tomorrow, FlightResponseObject.class);
        oldArrivals.flightDetailRequestList = departures.flightDetailRequestList;
        oldArrivals.searchNearPositionById();
        assertEquals(2, oldArrivals.flightListAdapter.getItemCount());
        assertEquals("19-Dec-2026", oldArrivals.flightListAdapter.getItemFromList(0).displayTime);

        HomeFlightListDepFragmentNew newDepartures = shown(main, new HomeFlightListDepFragmentNew());
        newDepartures.datePickerLayout.selectDate(2);
        HomeTestSupport.settle();
        newDepartures.responseObject = new Gson().fromJson(tomorrow, FlightResponseObject.class);
        newDepartures.flightDetailRequestList = departures.flightDetailRequestList;
        newDepartures.searchNearPositionById();
        assertEquals(2, newDepartures.flightListAdapter.getItemCount());
        assertEquals("19-Dec-2026", newDepartures.flightListAdapter.getItemFromList(0).displayTime);
    }

    @Test
    public void boardsCloseTheLoadingDialogOnAResponseWithoutSections() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFlightListDepFragment departures = shown(main, new HomeFlightListDepFragment());
        // Given a response whose sectionList is null, the departures board must close its loading
        // dialog and show the no-result text.
        departures.responseObject = new Gson().fromJson("{\"sectionList\":null}", FlightResponseObject.class);
        departures.searchNearPositionById();
        assertFalse(loadingShown());
        assertEquals(View.VISIBLE, departures.noResultTextview.getVisibility());

        HomeFlightListArrFragmentNew arrivals = shown(main, new HomeFlightListArrFragmentNew());
        arrivals.responseObject = new Gson().fromJson("{\"sectionList\":null}", FlightResponseObject.class);
        // Puts the new arrivals board in the state where its loading dialog is expected, to check
        // that a response without sections closes the dialog even then.
        arrivals.isShowLoadingDialog = true;
        arrivals.searchNearPositionById();
        assertFalse(loadingShown());

        HomeFlightListArrFragment oldArrivals = shown(main, new HomeFlightListArrFragment());
        oldArrivals.responseObject = new Gson().fromJson("{\"sectionList\":null}", FlightResponseObject.class);
        oldArrivals.searchNearPositionById();
        assertEquals(View.VISIBLE, oldArrivals.noResultTextview.getVisibility());
    }

    /**
     * Adds the board through MainActivity, waits until its view exists and lets pending work
     * settle. It returns the same instance, typed as given, so tests can set its fields.
     */
    private static <T extends Fragment> T shown(MainActivity main, T board) throws InterruptedException {
        main.addFragment(board);
        HomeTestSupport.await(() -> board.getView() != null);
        HomeTestSupport.settle();
        return board;
    }

    private static boolean loadingShown() {
        // Robolectric keeps a list of the dialogs that were shown. Only a dialog that is still
        // showing and holds tv_loading_text counts as the loading dialog.
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_loading_text) != null);
    }
}
