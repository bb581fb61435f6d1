/*
 * Drives the booking tab of the smart parking page under Robolectric. bookingTab places the page
 * on MainActivity and waits for its booking child fragment, and choosePeriod plays both time
 * chooser screens and hands their results back up the chain by hand. The first test then reads the
 * car park list that the booking tab fills for the chosen period. The second test binds the car
 * park adapter directly to check that a reused row takes on the look of a freshly bound one. The
 * payment and my-bookings tests also use bookingTab, child and inDays.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.adapter.CarParkAdapter;
import com.dordetia.myflight.Utils.object.SmartParkPositionInfoEntity;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.weigan.loopview.LoopView;
import com.zhy.adapter.recyclerview.wrapper.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Calendar;

import static com.dordetia.myflight.SmartParking.ParkingTestSupport.click;
import static com.dordetia.myflight.ShopDine.ShopDineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Smart parking: the period chosen on the calendar, then the car parks free for it. */
@RunWith(RobolectricTestRunner.class)
public class SmartParkingBookingTest extends ParkingTestSupport {

    /**
     * Returns the first attached child fragment of the given type, or null if there is none yet.
     * Callers poll it through waitFor, so null only means "not there yet".
     */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Gives the calendar day a number of days from today in the default time zone: 0 is today and
     * 3 is three days ahead.
     */
    static CalendarDay inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return CalendarDay.from(c);
    }

    /** Opens the smart parking page and its booking tab on the app's main screen. */
    static BookParkingFragment bookingTab(MainActivity main) {
        // addFragment does not finish at once, hence the two waits: first until the main frame
        // holds the page, then until its booking child exists and has a view. The tests look up
        // widgets on that view straight away.
        main.addFragment(new SmartParkingFragment());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity) instanceof SmartParkingFragment);
        SmartParkingFragment page = (SmartParkingFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);
        waitFor(() -> child(page, BookParkingFragment.class) != null && child(page, BookParkingFragment.class).getView() != null);
        return child(page, BookParkingFragment.class);
    }

    /** Chooses entry and exit on the time chooser the booking tab opened; returns the chooser's result. */
    static Intent choosePeriod(MainActivity main, int entryInDays, int exitInDays, String time) {
        // The booking tab started the chooser for result. Its intent and request code are taken
        // here so that the result can be delivered back to main later.
        ShadowActivity.IntentForResult entryRequest = shadowOf(main).getNextStartedActivityForResult();
        ActivityController<ChooseParkingTimeActivity> entryScreen = Robolectric.buildActivity(ChooseParkingTimeActivity.class, entryRequest.intent).setup();
        Activity entry = entryScreen.get();
        ((MaterialCalendarView) entry.findViewById(R.id.calendar)).onDateClicked(inDays(entryInDays), true);
        LoopView hours = entry.findViewById(R.id.lv_hour);
        // Only the first two characters of time are used, and the wheel position is that hour
        // doubled: "1000" gives position 20 and "0800" gives 16.
        hours.setCurrentPosition(Integer.parseInt(time.substring(0, 2)) * 2);
        // click first idles the main looper for two seconds so the throttled button accepts the
        // tap. Pressing it makes the entry screen start the exit screen for result.
        click(entry.findViewById(R.id.btn_next_or_done));

        // The exit chooser is a second ChooseParkingTimeActivity, started by the entry screen
        // rather than by main.
        ShadowActivity.IntentForResult exitRequest = shadowOf(entry).getNextStartedActivityForResult();
        ActivityController<ChooseParkingTimeActivity> exitScreen = Robolectric.buildActivity(ChooseParkingTimeActivity.class, exitRequest.intent).setup();
        Activity exit = exitScreen.get();
        ((MaterialCalendarView) exit.findViewById(R.id.calendar)).onDateClicked(inDays(exitInDays), true);
        ((LoopView) exit.findViewById(R.id.lv_hour)).setCurrentPosition(Integer.parseInt(time.substring(0, 2)) * 2);
        click(exit.findViewById(R.id.btn_next_or_done));

        // Results are passed back by hand, innermost first: exit to entry, then entry to main.
        // This way main receives whatever the entry screen sets once it has seen the exit screen's
        // result.
        shadowOf(entry).callOnActivityResult(exitRequest.requestCode, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
        shadowOf(main).callOnActivityResult(entryRequest.requestCode, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        // Both screens are destroyed only after their results have been read. The returned intent
        // is still taken from the entry screen's shadow.
        exitScreen.destroy();
        entryScreen.destroy();
        return shadowOf(entry).getResultIntent();
    }

    @Test
    public void periodChosenOnTheCalendarListsTheCarParksWithTheirCharges() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookParkingFragment book = bookingTab(main);
        // Check Available starts the chooser for result. The wait makes sure it has been started
        // before choosePeriod takes it off the queue.
        click(book.getView().findViewById(R.id.tv_smart_parking_check_available));
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        // Entry is three days ahead and exit seven days ahead, both at 10:00, so the stay is four
        // days.
        choosePeriod(main, 3, 7, "1000");

        RecyclerView list = book.getView().findViewById(R.id.recyclerview_choose_car_park);
        // The test expects exactly two car parks for this period.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Measuring and laying out by hand gives the RecyclerView its child rows; without it
        // getChildAt(0) finds no row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Four days of 24 hours at each car park's daily rate (160 and 220).
        TextView fee = list.getChildAt(0).findViewById(R.id.tv_parking_amount);
        // The first row is the 160-a-day car park: 4 x 160 = 640. The second row would be 4 x 220
        // = 880.
        assertEquals("$640", fee.getText().toString());
        // The entry time chosen on the wheel comes back with a colon, so "1000" shows as 10:00.
        assertEquals("10:00", ((TextView) book.getView().findViewById(R.id.tv_parking_entry_hour_min)).getText().toString());
    }

    @Test
    public void aRowThatShowedAFullCarParkShowsTheNextOneFreeToReserve() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // In this test, status "N" marks the full car park and "Y" the free one.
        SmartParkPositionInfoEntity full = new Gson().fromJson("{\"parkingName\":\"Car Park 4\",\"parkingFee\":640,\"status\":\"N\"}", SmartParkPositionInfoEntity.class);
        SmartParkPositionInfoEntity free = new Gson().fromJson("{\"parkingName\":\"SkyCity\",\"parkingFee\":880,\"status\":\"Y\"}", SmartParkPositionInfoEntity.class);
        // The adapter is built directly rather than through the booking tab, so no server call is
        // involved.
        CarParkAdapter<SmartParkPositionInfoEntity> parks = new CarParkAdapter<>(main, R.layout.item_book_park_position, Arrays.asList(full, free), null, false);
        ViewHolder row = parks.onCreateViewHolder(new FrameLayout(main), 0);
        // fresh is bound only to the free entry and serves as the reference look. row is first
        // bound to the full entry so that it carries the full-state styling before it is reused.
        ViewHolder fresh = parks.onCreateViewHolder(new FrameLayout(main), 0);
        parks.onBindViewHolder(fresh, 1);
        parks.onBindViewHolder(row, 0);

        // The list scrolls and the full car park's row is used again for the free one.
        parks.onBindViewHolder(row, 1);
        // After rebinding, the button must be enabled and read Reserve Now. Its text colours and
        // the card background must also match fresh, so nothing from the full state may linger.
        TextView reserve = row.getView(R.id.btn_car_park_status);
        assertTrue(reserve.isEnabled());
        assertEquals(main.getString(R.string.smart_parking_reserve_now), reserve.getText().toString());
        // Colours are compared against the freshly bound row rather than against fixed values, so
        // the check does not depend on the theme's colours.
        for (int id : new int[]{R.id.btn_car_park_status, R.id.tv_parking_amount, R.id.tv_parking_name}) {
            assertEquals(((TextView) fresh.getView(id)).getCurrentTextColor(), ((TextView) row.getView(id)).getCurrentTextColor());
        }
        assertEquals(((CardView) fresh.getView(R.id.cv_root)).getCardBackgroundColor().getDefaultColor(), ((CardView) row.getView(R.id.cv_root)).getCardBackgroundColor().getDefaultColor());
    }
}
