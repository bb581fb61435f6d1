/*
 * Drives the flight screens inside one MainActivity per test the way a traveller does, against the
 * flight server's fixed table. openFlights adds the flights tab and page picks its arrival or
 * departure page. list lays a page's RecyclerView out so rows exist, and rows, row, text and tap
 * read and press them. Data arrives while the looper runs, so each check that depends on it goes
 * through await, which advances the main looper in 50 ms steps until its condition holds or 15
 * real seconds pass. openDetail and scanBoardingPass both end on a FlightDetailFragment, by
 * tapping a row or by scanning a pass.
 */
package com.dordetia.myflight.FlightSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Bookmark.BookmarkFlightFragment;
import com.dordetia.myflight.CommonUI.DatePickerLayoutFlight;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Scanner.ScannerFragment;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlightHelper;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.FlightDetailResponseObject;
import com.dordetia.myflight.Utils.object.FlightResponseObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The flight jobs as a traveller runs them from the flights tab, against the stub flight server's
 * table (stubs/server/data/flights/flights.json): today 10 departures and 9 arrivals, nothing four
 * days ahead, Manila only from tomorrow on.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightJobsTest {

    /**
     * Set afresh by startApp before each test; every screen is added to it and found again through
     * getCurrentFragment.
     */
    MainActivity activity;

    /** A fresh installation with its push tokens, as the server keeps bookmarks for the whole run. */
    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // System.nanoTime makes the id differ per test, and both push tokens derive from it. For
        // nanoTime 123 the id is "flights-123", the Baidu user "push-flights-123" and the FCM
        // token "fcm-flights-123".
        String device = "flights-" + System.nanoTime();
        CoreData.INSTALLATION_ID = device;
        SharedPreferencesUtils.setBaiduUser(activity, "push-" + device);
        SharedPreferencesUtils.setFcmToken(activity, "fcm-" + device);
    }

    /** Runs the main looper until the condition holds, the server's replies arriving meanwhile. */
    static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            // The deadline is wall-clock time. Each pass advances the looper 50 ms and also sleeps
            // 20 ms for real, so work on other threads can progress between checks.
            while (!condition.call()) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock, which is enough for
     * work a click posts at once.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The flights tab on today, tab 0 arrivals or 1 departures, once its first second has passed. */
    FlightTabSearchListFragment openFlights(int tab) {
        // Every call here passes 1 as the first argument; the second picks the page the tab opens
        // on.
        FlightTabSearchListFragment screen = FlightTabSearchListFragment.newInstance(1, tab);
        activity.addFragment(screen);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return screen;
    }

    /**
     * Finds the page by its isArrive flag among the tab's child fragments rather than by pager
     * position. It throws when the pager has not yet created that page.
     */
    static FlightListFragmentNew page(FlightTabSearchListFragment screen, boolean arrivals) {
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (f instanceof FlightListFragmentNew && ((FlightListFragmentNew) f).isArrive == arrivals) {
                return (FlightListFragmentNew) f;
            }
        }
        throw new AssertionError("no page");
    }

    static DatePickerLayoutFlight picker(FlightTabSearchListFragment screen) {
        return screen.getView().findViewById(R.id.dpl_fragment_flight);
    }

    /**
     * Measures and lays the list out at 1080 by 8000 pixels on every call, so rows up to that
     * height are bound and findViewHolderForAdapterPosition can return them. The departure-time
     * loop below reads all ten rows this way.
     */
    static RecyclerView list(FlightListFragmentNew page) {
        RecyclerView list = page.getView().findViewById(R.id.lv_fragment_flight);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    static int rows(FlightListFragmentNew page) {
        RecyclerView.Adapter adapter = list(page).getAdapter();
        // A page still without an adapter counts as 0 rows, so await can poll it before the first
        // load.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String row(FlightListFragmentNew page, int position, int id) {
        // The position must be laid out. Otherwise findViewHolderForAdapterPosition gives null and
        // this throws, so callers first wait on rows.
        return text(list(page).findViewHolderForAdapterPosition(position).itemView, id);
    }

    static void tap(RecyclerView list, int position) {
        // A down and an up 30 ms apart, 10 pixels inside the row's top-left corner, are sent
        // through the RecyclerView so its touch handling sees a tap on that row.
        View child = list.findViewHolderForAdapterPosition(position).itemView;
        float x = child.getLeft() + 10, y = child.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Hong Kong's date some days from today, in the given pattern. */
    static String hkDate(int days, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        // Each day is 86400000 ms, taken as a long so the product cannot overflow int. hkDate(1,
        // "yyyy-MM-dd") is tomorrow's date in Hong Kong, whatever zone the test machine is set to.
        return format.format(System.currentTimeMillis() + days * 86400000L);
    }

    /** Holds a boarding pass in front of the Flights screen's scanner, whose camera then comes up. */
    void scanBoardingPass(FlightTabSearchListFragment screen, String code) {
        // The code to be read is handed over in the system property "myzxing.text". It is set
        // before the scanner opens so it is in place when the surface comes up.
        System.setProperty("myzxing.text", code);
        screen.toScannerFragment();
        await(() -> activity.getCurrentFragment() instanceof ScannerFragment && activity.getCurrentFragment().getView() != null);
        // The camera's surface comes up; the stand-in camera reads the code held in front of it.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.getCurrentFragment().getView()
                .findViewById(R.id.scanner_surfaceView)).getFakeSurfaceHolder();
        // Iterates over a copy, so callbacks added or removed during surfaceCreated don't disturb
        // the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    FlightDetailFragment openDetail(boolean arrivals, int position) {
        // arrivals picks page 0 or 1 of a new flights tab, and position indexes that day's list,
        // e.g. departures position 4 is HX 768 and arrivals position 2 is UO 851.
        FlightListFragmentNew page = page(openFlights(arrivals ? 0 : 1), arrivals);
        await(() -> rows(page) > position);
        tap(list(page), position);
        await(() -> activity.getCurrentFragment() instanceof FlightDetailFragment);
        return (FlightDetailFragment) activity.getCurrentFragment();
    }

    /**
     * Presses the positive button of the AlertDialog shown last, the confirmation the save control
     * raises.
     */
    void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listShowsTheChosenDateByDirectionAndNothingOnAnEmptyDay() {
        FlightTabSearchListFragment screen = openFlights(1);
        FlightListFragmentNew departures = page(screen, false);
        FlightListFragmentNew arrivals = page(screen, true);
        await(() -> rows(departures) == 10 && rows(arrivals) == 9);
        assertEquals("CX 251", row(departures, 0, R.id.tv_airline_number_main));
        assertEquals("London", row(departures, 0, R.id.tv_item_flight_location));
        assertEquals("Sydney", row(arrivals, 6, R.id.tv_item_flight_location));
        // The list opens on the next flight to go, or at its top when the day's last has gone.
        String now = hkDate(0, "HH:mm");
        // Counts the departures timed before the current Hong Kong time by comparing "HH:mm"
        // strings, which sort like the times. At 14:10 with three earlier departures, next ends at
        // 3.
        int next = 0;
        while (next < 10 && row(departures, next, R.id.tv_item_flight_org_time).compareTo(now) < 0) {
            next++;
        }
        // next % 10 turns 10, every departure gone, into 0, the top of the list, and leaves 0 to 9
        // as they are.
        assertEquals(next % 10, departures.nearFlightIndex);

        ViewPager tabs = screen.getView().findViewById(R.id.vp_fragment_search);
        // Page 0 is arrivals and page 1 departures, the same numbering openFlights' tab argument
        // uses.
        assertEquals(activity.getString(R.string.arrivals), tabs.getAdapter().getPageTitle(0));
        assertEquals(activity.getString(R.string.departures), tabs.getAdapter().getPageTitle(1));
        tabs.setCurrentItem(0);
        // Showing the arrivals page stores 0 in the static CoreData.FLIGHT_LAST_POSITION.
        assertEquals(0, CoreData.FLIGHT_LAST_POSITION);

        // selectDate(2) is tomorrow in the keyword test below, so index 5 is four days ahead, a
        // day with no flights. The page then hides its list and shows the network-problem text in
        // its place.
        picker(screen).selectDate(5);
        await(() -> departures.getView().findViewById(R.id.tv_fragment_flight).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(departures).getVisibility());
        assertEquals(activity.getString(R.string.msg_network_problem_flight), text(departures.getView(), R.id.tv_fragment_flight));
    }

    @Test
    public void listRefreshesItselfAfterTheUpdateRate() {
        FlightListFragmentNew departures = page(openFlights(1), false);
        await(() -> rows(departures) == 10);
        // destroyList empties the page at once. It fills again only after CoreData.update_rate ms
        // of looper time, when the page reloads itself.
        departures.destroyList();
        assertEquals(0, rows(departures));

        shadowOf(Looper.getMainLooper()).idleFor(CoreData.update_rate, TimeUnit.MILLISECONDS);
        await(() -> rows(departures) == 10);
    }

    @Test
    public void keywordFiltersTheListThenFindsOtherDatesOnTheServer() {
        FlightTabSearchListFragment screen = openFlights(1);
        FlightListFragmentNew departures = page(screen, false);
        FlightListFragmentNew arrivals = page(screen, true);
        await(() -> rows(departures) == 10 && rows(arrivals) == 9);
        TextView field = screen.getView().findViewById(R.id.edt_search_flight);

        // Matching ignores case here: "london" keeps only CX 251 to London, out of the ten already
        // loaded.
        field.setText("london");
        await(() -> rows(departures) == 1);
        assertEquals("CX 251", row(departures, 0, R.id.tv_airline_number_main));

        // No Manila flight today either way: the server's search marks the dates that have one.
        field.setText("manila");
        await(() -> screen.exitResultDate.size() == 3);
        assertEquals(new HashSet<>(Arrays.asList(hkDate(1, "yyyy-MM-dd"), hkDate(2, "yyyy-MM-dd"), hkDate(3, "yyyy-MM-dd"))),
                screen.exitResultDate.keySet());

        // Picking tomorrow shows its Manila departure.
        picker(screen).selectDate(2);
        await(() -> rows(departures) == 1);
        assertEquals("HX 781", row(departures, 0, R.id.tv_airline_number_main));
    }

    @Test
    public void keywordMatchesAirlineNamesInAnyLanguageAndNumbersWithoutTheSpace() {
        FlightTabSearchListFragment screen = openFlights(1);
        FlightListFragmentNew departures = page(screen, false);
        await(() -> rows(departures) == 10);
        TextView field = screen.getView().findViewById(R.id.edt_search_flight);

        // The space in "HX 768" is ignored when matching, so "hx768" finds it.
        field.setText("hx768");
        await(() -> rows(departures) == 1);
        assertEquals("HX 768", row(departures, 0, R.id.tv_airline_number_main));

        // Cathay's Chinese name: its own flights and those it shares.
        field.setText("國泰");
        await(() -> rows(departures) == 5);
    }

    @Test
    public void searchResultsStillFindAFlightByItsMainAirlineOnceItsRowIsShown() {
        FlightListFragmentNew departures = page(openFlights(1), false);
        await(() -> rows(departures) == 10);
        // The board's adapter is the FlightListSearchAdapter of the adapter subpackage. The full
        // name keeps it apart from this package's FlightListSearchAdapter used below.
        com.dordetia.myflight.FlightSearch.adapter.FlightListSearchAdapter board =
                (com.dordetia.myflight.FlightSearch.adapter.FlightListSearchAdapter) list(departures).getAdapter();
        ArrayList<FlightResponseObject.FlightInfo> flights = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            flights.add(board.getItemFromList(i));
        }
        // Today's departures, every row shown in the search results, then Cathay's Chinese name.
        FlightListSearchAdapter results = new FlightListSearchAdapter(activity, false, "en", true, null);
        results.setList(flights);
        RecyclerView shown = new RecyclerView(activity);
        shown.setLayoutManager(new LinearLayoutManager(activity));
        shown.setAdapter(results);
        shown.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        shown.layout(0, 0, 1080, 8000);
        // CX 251's row lists only its code share, BA 7011, beside the main flight.
        assertEquals(1, ((RecyclerView) shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gv_airline)).getAdapter().getItemCount());
        int[] found = {-1};
        // Filter results come back through the listener on the main looper, so found starts at -1
        // and await polls until a count arrives. The expected 5 matches what the board found for
        // the same name.
        results.getFilter().filter("國泰", count -> found[0] = count);
        await(() -> found[0] >= 0);
        assertEquals(5, found[0]);
    }

    @Test
    public void scannedBoardingPassOpensItsFlight() {
        FlightTabSearchListFragment screen = openFlights(1);
        Calendar hk = Calendar.getInstance(TimeZone.getTimeZone("Asia/Hong_Kong"));
        // %03d fills in today's Hong Kong day of the year in three digits, e.g. 045 on 14
        // February, so the pass is for today's CX 251.
        scanBoardingPass(screen, String.format(Locale.ENGLISH,
                "M1CHAN/TAI MAN         EABC123 HKGLHRCX 0251 %03dY031A0001 100", hk.get(Calendar.DAY_OF_YEAR)));
        await(() -> activity.getCurrentFragment() instanceof FlightDetailFragment);
        FlightDetailFragment detail = (FlightDetailFragment) activity.getCurrentFragment();
        // The pass reads HKG then LHR, so the flight opens as a departure.
        assertFalse(detail.isArrive);
        assertEquals("CX 251", detail.flightDetailResponseObject.data.mainFlightNum);
        assertEquals("London", text(detail.getView(), R.id.tv_fragment_flight_detail_destination));
    }

    @Test
    public void detailShowsStatusTimesAndPlacesAndLinksOut() {
        // HX 768 to Bangkok, boarding at gate 40 (moved from 38), check-in aisle G.
        FlightDetailFragment detail = openDetail(false, 4);
        View v = detail.getView();
        assertEquals("Bangkok", text(v, R.id.tv_fragment_flight_detail_destination));
        assertEquals("Boarding", text(v, R.id.tv_flight_detail_status_main_status));
        assertEquals("13:05", text(v, R.id.iv_flight_detail_status_time));
        assertEquals("40", text(v, R.id.tv_flight_detail_status_gate));
        assertEquals("38", text(v, R.id.iv_flight_detail_status_gate_update).trim());
        assertEquals("T1", text(v, R.id.tv_flight_detail_terminal));
        assertEquals("G", text(v, R.id.tv_flight_detail_check_in));
        assertEquals("3", text(v, R.id.tv_flight_detail_drop_off));
        // The share text begins with the departure label and the destination on lines of their
        // own, and names the flight without its space.
        assertTrue(activity.flightDetailShareTXT().startsWith(activity.getString(R.string.flight_departure) + "\nBangkok\n"));
        assertTrue(activity.flightDetailShareTXT().contains("flightNum=HX768"));

        // The gate's map link opens the indoor map on the gate's point.
        v.findViewById(R.id.iv_flight_detail_status_gate_map).performClick();
        // Idling runs the fragment change the click posted, before the top fragment is read.
        idle();
        Fragment map = activity.getCurrentFragment();
        assertEquals("PMPMapFragment", map.getClass().getSimpleName());
        assertEquals(1, map.getArguments().getStringArray("POI_IDS").length);
        // Each linked screen is removed and the looper idled, so the detail is back on top before
        // the next link is clicked.
        activity.removeTopFragment();
        idle();

        v.findViewById(R.id.tv_fragment_flight_about_airline).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof FlightDetailABAirlineFragment);
        assertEquals(1, ((ExpandableListView) activity.getCurrentFragment().getView()
                .findViewById(R.id.elv_fragment_flight_detail_airline)).getExpandableListAdapter().getGroupCount());
        activity.removeTopFragment();
        idle();

        v.findViewById(R.id.tv_fragment_flight_about_dest).performClick();
        idle();
        assertEquals("ThirdWeatherDetailsFragmentNew", activity.getCurrentFragment().getClass().getSimpleName());
    }

    @Test
    public void arrivalDetailShowsBeltHallAndBaggageState() {
        // UO 851 from Tokyo, at gate, belt 8, hall A, baggage delivery started.
        View v = openDetail(true, 2).getView();
        // For an arrival, the gate tab is relabelled as baggage reclaim and its field shows belt
        // 8.
        assertEquals(activity.getString(R.string.flight_baggage_reclaim), text(v, R.id.tv_flight_detail_status_gate_tab));
        assertEquals("8", text(v, R.id.tv_flight_detail_status_gate));
        assertEquals("A", text(v, R.id.tv_flight_detail_hall));
        assertEquals(activity.getString(R.string.flight_status_atgate), text(v, R.id.tv_flight_detail_status_main_status));
        assertEquals(activity.getString(R.string.flight_status_atgate_luggage_start), text(v, R.id.tv_flight_detail_status_sub_status));
    }

    @Test
    public void flightDelayedToAnotherDayShowsTheNewDate() {
        // EK 384 from Dubai, delayed to tomorrow.
        View v = openDetail(true, 5).getView();
        // The status is formatted with tomorrow's Hong Kong month and day, e.g. "02" and "15" when
        // run on 14 February.
        assertEquals(String.format(activity.getString(R.string.flight_status_delayed_to_date), hkDate(1, "MM"), hkDate(1, "dd")),
                text(v, R.id.tv_flight_detail_status_main_status));
        // A cover view shows over the date, and the new date text begins with tomorrow as "dd
        // MMM".
        assertEquals(View.VISIBLE, v.findViewById(R.id.v_fragment_flight_detail_date_cover).getVisibility());
        assertTrue(text(v, R.id.tv_fragment_flight_detail_date_new).startsWith(hkDate(1, "dd MMM")));
    }

    @Test
    public void trackingAFlightBookmarksItUntilUntracked() {
        FlightDetailFragment detail = openDetail(false, 4);
        // recordId is the key FlightBookmarkDB is checked by, both after saving and after
        // removing.
        String recordId = detail.flightDetailResponseObject.data.scheduledInfo.recordId;
        View save = detail.getView().findViewById(R.id.rel_save_flight);
        // Saving asks for confirmation first, and confirm presses its positive button.
        save.performClick();
        confirm();
        // The save is awaited first in the local database, then in the button text, which turns to
        // the unsave label.
        await(() -> FlightBookmarkDB.isRecorded(recordId, activity));
        await(() -> activity.getString(R.string.flight_un_save_flight).equals(text(detail.getView(), R.id.txt_save_flight)));
        // The bookmarks list, from the card list the server keeps for this installation, shows it.
        BookmarkFlightFragment bookmarks = new BookmarkFlightFragment();
        activity.addFragment(bookmarks);
        // Only this test's bookmark shows, since startApp gave the installation a new id.
        await(() -> bookmarks.getView() != null && ((ListView) bookmarks.getView().findViewById(R.id.lv_fragment_bookmark_flight)).getCount() == 1);
        activity.removeTopFragment();
        idle();

        // The same control now removes the bookmark, again behind a confirmation.
        save.performClick();
        confirm();
        await(() -> !FlightBookmarkDB.isRecorded(recordId, activity));
        assertEquals(activity.getString(R.string.flight_save_flight), text(detail.getView(), R.id.txt_save_flight));
    }

    @Test
    public void departedAndCancelledFlightsCannotBeTracked() {
        // CX 251 has left; AA 8913 from Dallas is cancelled.
        String[] messages = {activity.getString(R.string.flight_take_off), activity.getString(R.string.flight_cancelled)};
        boolean[] arrivals = {false, true};
        int[] positions = {0, 8};
        for (int i = 0; i < 2; i++) {
            FlightDetailFragment detail = openDetail(arrivals[i], positions[i]);
            // For these flights the save control shows a message dialog instead of a confirmation,
            // and nothing is recorded.
            detail.getView().findViewById(R.id.rel_save_flight).performClick();
            idle();
            // activity.dialog is the main activity's message dialog, read through its window's
            // decor view.
            assertEquals(messages[i], text(activity.dialog.getWindow().getDecorView(), R.id.tv_msg));
            assertFalse(FlightBookmarkDB.isRecorded(detail.flightDetailResponseObject.data.scheduledInfo.recordId, activity));
        }
    }

    @Test
    public void flightTheServerNoLongerFindsIsAskedForAgainOnItsRefresh() {
        // A bookmark opens the flight by number and record, and the server answers that it has no such flight.
        FlightDetailFragment detail = new FlightDetailFragment();
        Bundle args = new Bundle();
        args.putString("FlightNo", "CX 999");
        args.putString("RecordId", "0");
        detail.setArguments(args);
        activity.addFragment(detail);
        // Ends once a dialog has been shown and closed again, which marks the first lookup as
        // over.
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // Moving the clock on by the update rate lets the refresh ask the server again. Its dialog
        // must close as well, and no detail object is kept.
        shadowOf(Looper.getMainLooper()).idleFor(CoreData.update_rate, TimeUnit.MILLISECONDS);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(detail.flightDetailResponseObject);
    }

    @Test
    public void keywordMatchesAStatusWordTypedInLowerCase() {
        FlightTabSearchListFragment screen = openFlights(1);
        FlightListFragmentNew departures = page(screen, false);
        await(() -> rows(departures) == 10);
        // UO 702 to Osaka shows "Cancelled".
        ((TextView) screen.getView().findViewById(R.id.edt_search_flight)).setText("cancelled");
        await(() -> rows(departures) == 1);
        assertEquals("UO 702", row(departures, 0, R.id.tv_airline_number_main));
    }

    @Test
    public void serverSearchThatFailsClosesItsLoading() {
        FlightTabSearchListFragment screen = openFlights(1);
        FlightListFragmentNew departures = page(screen, false);
        await(() -> rows(departures) == 10);
        // No flight today goes to Manila, so the server's search is asked, and it can't be reached.
        String server = Environment.flightApi;
        // Nothing usually listens on port 1 of localhost, so the search's request fails rather
        // than hangs.
        Environment.flightApi = "http://localhost:1/flight/";
        try {
            // Loading dialogs are told apart by their tv_loading_text view. Those shown before
            // typing are counted, then the test waits for a new one, then for none to be showing.
            long before = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_loading_text) != null).count();
            ((TextView) screen.getView().findViewById(R.id.edt_search_flight)).setText("manila");
            await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_loading_text) != null).count() > before);
            await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.tv_loading_text) != null));
        } finally {
            Environment.flightApi = server;
        }
    }

    @Test
    public void boardingPassWithAShortFlightPartFindsNoFlight() {
        FlightTabSearchListFragment screen = openFlights(1);
        // Unlike the pass above, this one stops after "CX 00251", with no day or seat fields. A
        // dialog shows and the scanner screen is left.
        scanBoardingPass(screen, "M1CHAN/TAI MAN         EABC123 HKGLHRCX 00251");
        await(() -> activity.dialog != null && activity.dialog.isShowing());
        assertFalse(activity.getCurrentFragment() instanceof ScannerFragment);
    }

    @Test
    public void anArrivalsStatusReadsAsAnArrival() {
        // A copy of the configuration set to Locale.TAIWAN gives a context with the Traditional
        // Chinese resources, leaving the activity's own configuration as it was.
        Configuration tw = new Configuration(activity.getResources().getConfiguration());
        tw.setLocale(Locale.TAIWAN);
        FlightDetailResponseObject.Data arrival = new FlightDetailResponseObject.Data();
        // arrival is the string "true", as the data object holds it, not a boolean.
        arrival.arrival = "true";
        arrival.statusAndLocation = new FlightDetailResponseObject.StatusAndLocation();
        arrival.statusAndLocation.status = CoreData.FLIGHT_STATUS_ONSCHEDULE;
        assertEquals("按時抵達", FlightHelper.getDisplayStatus(activity.createConfigurationContext(tw), arrival)[0]);
        // No belt field at all yet: no belt text, and no crash.
        arrival.statusAndLocation.status = "";
        // Element 0 of getDisplayStatus's array is the main status text, checked here on the
        // activity's own context.
        assertEquals("", FlightHelper.getDisplayStatus(activity, arrival)[0]);
    }
}

