/*
 * Checks the parking booking rules with Robolectric. The exit chooser must refuse an exit less
 * than 72 hours after entry, and its calendar must open on the month of the earliest exit. A car
 * park booked full must show disabled, mismatched emails must block the payment step, and the
 * server's reserve and store calls must handle changes to an existing booking. Screens are built
 * straight from intents or driven from the main activity's booking tab, using click, http, waitFor
 * and the booking and my-bookings tests' helpers. DayView keeps its selection in static fields, so
 * each chooser setup writes them first.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.ChooseBookCarParkTime;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.weigan.loopview.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static com.dordetia.myflight.SmartParking.ParkingTestSupport.click;
import static com.dordetia.myflight.SmartParking.ParkingTestSupport.http;
import static com.dordetia.myflight.ShopDine.ShopDineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the booking rests on: 72 hours at least, spaces that fill, and what a booking allows when. */
@RunWith(RobolectricTestRunner.class)
public class SmartParkingRulesTest extends ParkingTestSupport {

    /**
     * Returns the text of the activity's own dialog message view, or null when no dialog is
     * showing. The cast means every screen passed in must extend _AbstractActivity, otherwise a
     * ClassCastException is thrown.
     */
    static String message(Activity screen) {
        _AbstractActivity a = (_AbstractActivity) screen;
        return a.dialog != null && a.dialog.isShowing() ? ((TextView) a.dialog.findViewById(R.id.tv_msg)).getText().toString() : null;
    }

    /** The exit chooser after an entry at 10:00 in three days, with the exit day tapped. */
    static ActivityController<ChooseParkingTimeActivity> exitChooser(int exitInDays, int wheelPosition) {
        // Builds the parcel the entry chooser hands over: exit-choosing mode, an entry date three
        // days ahead, and the entry time as HHmm text.
        ChooseBookCarParkTime time = new ChooseBookCarParkTime();
        time.setChooseType(ChooseBookCarParkTime.CHOOSE_EXIT_DATE_TYPE);
        time.setSelectEntryDate(SmartParkingBookingTest.inDays(3));
        time.setEntryHourAndMin("1000");
        // As the entry chooser leaves them when it opens this one.
        DayView.isCanMultiChoose = true;
        DayView.sChoosedDate = time.getSelectEntryDate();
        // The upper bound of the choosable range is set 33 days ahead, thirty days after the
        // entry.
        DayView.sChoosedDateMax = SmartParkingBookingTest.inDays(33);
        // The screen also expects the current time under hktime, in the yyyy-MM-dd HH:mm:ss form.
        Intent intent = new Intent().putExtra("choose", time).putExtra("hktime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
        ActivityController<ChooseParkingTimeActivity> screen = Robolectric.buildActivity(ChooseParkingTimeActivity.class, intent).setup();
        Activity exit = screen.get();
        ((MaterialCalendarView) exit.findViewById(R.id.calendar)).onDateClicked(SmartParkingBookingTest.inDays(exitInDays), true);
        ((LoopView) exit.findViewById(R.id.lv_hour)).setCurrentPosition(wheelPosition);
        // Taps done after picking day exitInDays on the calendar and position wheelPosition on the
        // hour wheel. The controller is returned still alive so callers can read its result intent
        // or dialog and then destroy it.
        click(exit.findViewById(R.id.btn_next_or_done));
        return screen;
    }

    @Test
    public void exitMustBeAtLeast72HoursAfterEntry() {
        // Exit three days after entry: its wheel starts at the entry time, 10:00.
        ActivityController<ChooseParkingTimeActivity> threeDaysScreen = exitChooser(6, 0);
        Activity threeDays = threeDaysScreen.get();
        // Entry on day 3 at 10:00 and exit on day 6 at wheel position 0 is exactly 72 hours, so
        // the chooser finishes with the chosen time in its result.
        ChooseBookCarParkTime chosen = shadowOf(threeDays).getResultIntent().getParcelableExtra("time");
        assertEquals("1000", chosen.getExitHourAndMin());
        assertEquals(4, chosen.getList().size());
        // Destroyed before the next chooser is built, so only one such activity is alive at a
        // time.
        threeDaysScreen.destroy();

        // Two days after entry can never make 72 hours: no exit is taken.
        ActivityController<ChooseParkingTimeActivity> tooShortScreen = exitChooser(5, 20);
        Activity tooShort = tooShortScreen.get();
        // Exit on day 5 is at most about 62 hours after a day-3 10:00 entry, whatever hour
        // position 20 gives. So no result is set, and the prompt dialog shows instead.
        assertNull(shadowOf(tooShort).getResultIntent());
        assertEquals(tooShort.getString(R.string.smart_parking_please_select_exit_date_and_time), message(tooShort));
        tooShortScreen.destroy();
    }

    @Test
    public void exitChooserOpensOnTheMonthOfTheEarliestExit() {
        // Entry two days before the end of a month other than December: the earliest exit,
        // three days on, is the first of the next month.
        Calendar entry = Calendar.getInstance();
        // In November, adding two months makes the entry month January, so December is never the
        // entry month. In any other month, the next month is used.
        entry.add(Calendar.MONTH, entry.get(Calendar.MONTH) == Calendar.NOVEMBER ? 2 : 1);
        // Last day of the month minus two, for example the 28th in a 30-day month; three days
        // later is the 1st of the following month.
        entry.set(Calendar.DAY_OF_MONTH, entry.getActualMaximum(Calendar.DAY_OF_MONTH) - 2);
        ChooseBookCarParkTime time = new ChooseBookCarParkTime();
        time.setChooseType(ChooseBookCarParkTime.CHOOSE_EXIT_DATE_TYPE);
        time.setSelectEntryDate(CalendarDay.from(entry));
        time.setEntryHourAndMin("1000");
        DayView.isCanMultiChoose = true;
        DayView.sChoosedDate = time.getSelectEntryDate();
        Intent intent = new Intent().putExtra("choose", time).putExtra("hktime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
        ActivityController<ChooseParkingTimeActivity> screen = Robolectric.buildActivity(ChooseParkingTimeActivity.class, intent).setup();
        MaterialCalendarView calendar = screen.get().findViewById(R.id.calendar);
        // Moves entry on to the earliest exit day, whose month and year the calendar title should
        // show.
        entry.add(Calendar.DAY_OF_MONTH, 3);
        // The title is read as the second child of the calendar's first child view and compared
        // with the full month name and year in the default locale.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(entry.getTime()), ((TextView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(1)).getText().toString());
        screen.destroy();
    }

    @Test
    public void carParkFullOnAnyDayOfThePeriodCannotBeReserved() throws Exception {
        // Both dates are formatted as yyyyMMdd and get 1200 appended, giving the yyyyMMddHHmm form
        // the reserve call takes.
        String day = new SimpleDateFormat("yyyyMMdd").format(SmartParkingBookingTest.inDays(40).getDate());
        String later = new SimpleDateFormat("yyyyMMdd").format(SmartParkingBookingTest.inDays(44).getDate());
        // Two reservations for SKYC over days 40 to 44 are expected to fill that car park; each
        // must answer SUCCESS.
        for (int i = 0; i < 2; i++) {
            assertTrue(http("POST", "sparking/api/booking/reserve", "entryDateTime=" + day + "1200&exitDateTime=" + later + "1200&parkingLocation=SKYC").contains("SUCCESS"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookParkingFragment book = SmartParkingBookingTest.bookingTab(main);
        click(book.getView().findViewById(R.id.tv_smart_parking_check_available));
        // The time chooser must have been started for result before a period can be chosen.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // Days 38 to 42 at 12:00 overlap the full period on days 40 to 42.
        SmartParkingBookingTest.choosePeriod(main, 38, 42, "1200");
        RecyclerView list = book.getView().findViewById(R.id.recyclerview_choose_car_park);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // A RecyclerView creates no child views until it is measured and laid out; the 1000 by
        // 3000 box leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        Button skyCity = list.getChildAt(1).findViewById(R.id.btn_car_park_status);
        assertEquals(main.getString(R.string.smart_parking_full), skyCity.getText().toString());
        // The second row is blocked while the first stays enabled, so only the overlapped car park
        // is refused.
        assertFalse(skyCity.isEnabled());
        assertTrue(list.getChildAt(0).findViewById(R.id.btn_car_park_status).isEnabled());
    }

    @Test
    public void detailsWithUnequalEmailsAreNotSubmitted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookParkingFragment book = SmartParkingBookingTest.bookingTab(main);
        click(book.getView().findViewById(R.id.tv_smart_parking_check_available));
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        SmartParkingBookingTest.choosePeriod(main, 9, 13, "1500");
        RecyclerView list = book.getView().findViewById(R.id.recyclerview_choose_car_park);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Books the first car park, which starts the details screen for result; its intent is then
        // replayed into a fresh ParkDetailsInfoActivity.
        click(list.getChildAt(0).findViewById(R.id.btn_car_park_status));
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Activity details = Robolectric.buildActivity(ParkDetailsInfoActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) details.findViewById(R.id.et_vehicle_license_number)).setText("AB 1234");
        ((EditText) details.findViewById(R.id.et_email)).setText("one@example.com");
        ((EditText) details.findViewById(R.id.et_confirm_email)).setText("two@example.com");
        // The plate and the first email are valid, so the mismatch between the two email fields is
        // what stops the payment step.
        click(details.findViewById(R.id.btn_payment_method));
        assertEquals(details.getString(R.string.smart_parking_please_enter_same_value), message(details));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_confirm_email_required).getVisibility());
        // No activity started for result means the payment screen was not opened.
        assertNull(shadowOf(details).peekNextStartedActivityForResult());
    }

    @Test
    public void anUpdateAtTheCurrentSelectionKeepsTheTimeAndTakesTheForm() throws Exception {
        // The app reserves nothing for the booking's own time and stores the form under its reference.
        SmartParkInfoEntity info = SmartParkingMyBookingsTest.booking("SP20000001", "chan.taiman@example.com");
        // Store is called for the booking's own reference with a new plate and entry card, and no
        // reserve call first; CHANGE_OK means it was accepted.
        assertTrue(http("POST", "sparking/api/booking/store", "bookRefNo=SP20000001&email=chan.taiman@example.com&vechileNo=XY9876&entryMethod=OCTOPUS&entryCard=87654321").contains("CHANGE_OK"));
        SmartParkInfoEntity updated = SmartParkingMyBookingsTest.booking("SP20000001", "chan.taiman@example.com");
        assertEquals("XY9876", updated.getCarPlateNo());
        // The plate changed while the entry time did not, so store took the form without touching
        // the period.
        assertEquals(info.getEntryDateTime(), updated.getEntryDateTime());
    }

    @Test
    public void aChangedBookingCannotBeChangedAgain() throws Exception {
        // A change to a period of the same charge is applied when stored; a second one is refused.
        SmartParkInfoEntity info = SmartParkingMyBookingsTest.booking("SP20000001", "chan.taiman@example.com");
        // Keeps the first eight characters, the yyyyMMdd entry day, and appends 1000 as the new
        // entry time; the exit stays as booked.
        String entry = info.getEntryDateTime().substring(0, 8) + "1000";
        String exit = info.getExitDateTime();
        // Passing bookRefNo and email asks for a change to that booking, here to CP4O; CHANGE_OK
        // is expected.
        assertTrue(http("POST", "sparking/api/booking/reserve", "bookRefNo=SP20000001&email=chan.taiman@example.com&parkingLocation=CP4O&entryDateTime=" + entry + "&exitDateTime=" + exit).contains("CHANGE_OK"));
        // The stored entry is checked only after this store call, which is when the change takes
        // effect.
        assertTrue(http("POST", "sparking/api/booking/store", "bookRefNo=SP20000001&email=chan.taiman@example.com&entryMethod=OCTOPUS&entryCard=87654321").contains("CHANGE_OK"));
        SmartParkInfoEntity changed = SmartParkingMyBookingsTest.booking("SP20000001", "chan.taiman@example.com");
        assertEquals(entry, changed.getEntryDateTime());
        // The detail screen is opened in edit mode with the changed booking; its edit button must
        // be disabled.
        Activity detail = Robolectric.buildActivity(SmartParkingConfirmedPayActivity.class,
                new Intent().putExtra("info", changed).putExtra("type", SmartParkingConfirmedPayActivity.SHOW_EDIT_BOOKING_TYPE)).setup().get();
        assertFalse(detail.findViewById(R.id.btn_edit_booking).isEnabled());
    }
}
