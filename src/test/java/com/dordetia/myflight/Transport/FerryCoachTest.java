/*
 * Drives the ferry and coach timetable screens inside the main activity against the server's data.
 * It covers the departure lists, keyword search through the top bar, the arrivals tab, a picked
 * day, and the sailing, coach and airports-link pages. page and loaded find the list fragment for
 * the current pager tab and wait until its adapter has rows. The coach test pins the day to a
 * Thursday through DateUtils, and the @After method clears it again.
 */
package com.dordetia.myflight.Transport;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dordetia.myflight.ShopDine.ShopDineTestSupport.waitFor;

/** Ferries and coaches: the timetables, the keyword search, a sailing's and a coach's detail, the airports link. */
@RunWith(RobolectricTestRunner.class)
public class FerryCoachTest extends TransportTestSupport {

    /** The list page the timetable screen shows (departures when it opens). */
    static FerryCoachListFragment page(FerryCoachSearchFragment timetable) {
        // The adapter keeps created pages by position, so the pager's current item selects
        // departures or arrivals. The result can be null before that page exists, which is why
        // loaded checks for it.
        return (FerryCoachListFragment) timetable.ferryCoachSearchListTabAdapter.getRegisteredFragment(timetable.vp_list.getCurrentItem());
    }

    static FerryCoachListFragment loaded(FerryCoachSearchFragment timetable) {
        // Waits until the page exists, its list has an adapter and that adapter has at least one
        // row. The page is looked up again on return, since it may have been created during the
        // wait.
        waitFor(() -> page(timetable) != null && page(timetable).recyclerView != null
                && page(timetable).recyclerView.getAdapter() != null && page(timetable).recyclerView.getAdapter().getItemCount() > 0);
        return page(timetable);
    }

    @Test
    public void theFerryTimetableSearchesByKeywordAndOpensASailing() {
        MainActivity main = main();
        FerryCoachSearchFragment ferries = open(main, FerryCoachSearchFragment.newInstance("Ferry", false, 1, null, null));
        RecyclerView list = loaded(ferries).recyclerView;
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("09:30", text(row(list, 0), R.id.tv_item_ferry_time));
        assertEquals("Macau (Outer Harbour)", text(row(list, 0), R.id.tv_item_ferry_location));

        // The right-hand toolbar icon opens a second FerryCoachSearchFragment for searching, whose
        // own list is awaited.
        click(main.findViewById(R.id.iv_tb_main_activity_right_2));
        FerryCoachSearchFragment search = shown(main, FerryCoachSearchFragment.class);
        RecyclerView found = loaded(search).recyclerView;
        // Typing into the main top bar filters the search list; "shekou" leaves two sailings.
        main.et_top_bar.setText("shekou");
        waitFor(() -> found.getAdapter().getItemCount() == 2);
        assertEquals("PD 201", text(row(found, 0), R.id.tv_item_ferry_id));

        // Tapping the second match opens its FerryDetailFragment.
        tap(found, 1);
        FerryDetailFragment sailing = shown(main, FerryDetailFragment.class);
        assertEquals("Shenzhen (Shekou)", text(sailing.getView(), R.id.tv_fragment_ferry_detail_location));
        assertEquals("20:30", text(sailing.getView(), R.id.tv_fragment_ferry_detail_time));
        assertEquals("Pearl Delta Passenger Lines", text(sailing.getView(), R.id.tv_fragment_ferry_detail_operator));
    }

    /** The day a test sets goes, as a new process has none. */
    @After
    public void today() {
        // setCurrentDateByEpochTime writes this static field, so clearing it keeps the fixed day
        // from carrying into later tests.
        CoreData.currentDate = null;
    }

    @Test
    public void theCoachSearchListsTheDayPickedAndTheArrivalsOnTheirTab() {
        // A Thursday: the 12:40 Dongguan coach runs on weekdays, the 15:00 Huizhou one at weekends.
        Calendar thursday = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        // Adds the days to the next Thursday in GMT+08, or none on a Thursday. For example, from a
        // Monday (2): (5 - 2 + 7) % 7 = 3.
        thursday.add(Calendar.DATE, (Calendar.THURSDAY - thursday.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        // Takes epoch seconds, hence the division by 1000.
        DateUtils.setCurrentDateByEpochTime(thursday.getTimeInMillis() / 1000);
        MainActivity main = main();
        loaded(open(main, FerryCoachSearchFragment.newInstance("Coach", false, 1, null, null)));
        click(main.findViewById(R.id.iv_tb_main_activity_right_2));
        FerryCoachSearchFragment search = shown(main, FerryCoachSearchFragment.class);
        FerryCoachListFragment departures = loaded(search);
        // Picks the fifth date tab, whose list must show the 15:00 weekend coach as its third row.
        click(departures.datePickerLayout.findViewById(R.id.rl_view_date_4));
        waitFor(() -> "15:00".equals(text(row(departures.recyclerView, 2), R.id.tv_item_coach_time)));

        // Moving the pager to ARR_IDX makes page() return the arrivals page.
        search.vp_list.setCurrentItem(FerryCoachSearchFragment.ARR_IDX);
        RecyclerView arrivals = loaded(search).recyclerView;
        waitFor(() -> "09:10".equals(text(row(arrivals, 0), R.id.tv_item_coach_time)));
        // The keyword filters arrivals as well, leaving one coach.
        main.et_top_bar.setText("guangzhou");
        waitFor(() -> arrivals.getAdapter().getItemCount() == 1);
        assertEquals("11:45", text(row(arrivals, 0), R.id.tv_item_coach_time));
    }

    @Test
    public void aCoachShowsItsStopsAndLinksToTheAirportsLinkPage() {
        MainActivity main = main();
        FerryCoachSearchFragment coaches = open(main, FerryCoachSearchFragment.newInstance("Coach", false, 1, null, null));
        RecyclerView list = loaded(coaches).recyclerView;
        assertEquals("08:30", text(row(list, 0), R.id.tv_item_coach_time));
        assertEquals("Shenzhen", text(row(list, 0), R.id.tv_item_coach_location));

        tap(list, 0);
        CoachDetailFragment coach = shown(main, CoachDetailFragment.class);
        LinearLayout stops = coach.getView().findViewById(R.id.ll_fragment_coach_detail_stop);
        // The first coach's detail lists two stops as children of the stop layout.
        assertEquals(2, stops.getChildCount());
        assertEquals("Futian Port", text(stops.getChildAt(1), R.id.tv_item_coach_detail_stop));
        assertEquals("Huanggang", text(coach.getView(), R.id.tv_fragment_coach_detail_gateway));
        // The date reads as a two-digit day, a three-letter month and a four-digit year.
        assertTrue(text(coach.getView(), R.id.tv_fragment_coach_detail_date).matches("\\d\\d [A-Z][a-z]{2} \\d{4}"));

        click(coach.getView().findViewById(R.id.tv_fragment_coach_detail_link));
        HongkongShenzhenLinkFragment link = shown(main, HongkongShenzhenLinkFragment.class);
        assertEquals("Hong Kong – Shenzhen Airports Link", text(link.getView(), R.id.tv_fragment_hk_sz_title));
        // The link page's list layout holds two entries.
        assertTrue(((LinearLayout) link.getView().findViewById(R.id.ll_hk_sz_lv)).getChildCount() == 2);
    }
}
