/*
 * Covers the My Bookings side of smart parking against the stub server. booking looks a
 * reservation up through the search endpoint and turns the first entry of the reply's data array
 * into an entity, and verification opens the e-mail check screen for that entity and submits an
 * address. The tests then build the detail, change, chooser and form screens straight from intents
 * that carry the entity. Results that cross screens are handed back with callOnActivityResult. The
 * tests also check the server side afterwards: the subscription list, the booking status and the
 * stub's outbox.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.ChooseBookCarParkTime;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.dordetia.myflight.Utils.object.SmartParkPositionInfoEntity;
import com.dordetia.myflight.Utils.object.SmartParkReserve;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import static com.dordetia.myflight.SmartParking.ParkingTestSupport.click;
import static com.dordetia.myflight.SmartParking.ParkingTestSupport.http;
import static com.dordetia.myflight.ShopDine.ShopDineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Smart parking, my bookings: look one up and keep it, then change or cancel it after the e-mail check. */
@RunWith(RobolectricTestRunner.class)
public class SmartParkingMyBookingsTest extends ParkingTestSupport {

    /**
     * Posts the reference and e-mail as a form without URL-encoding them, so they must hold no &
     * or =. It takes element 0 of the reply's "data" array; an empty array or a missing field
     * throws and fails the test.
     */
    static SmartParkInfoEntity booking(String ref, String email) throws Exception {
        String reply = http("POST", "sparking/api/booking/search", "bookRefNo=" + ref + "&email=" + email);
        return new Gson().fromJson(new JsonParser().parse(reply).getAsJsonObject().getAsJsonArray("data").get(0), SmartParkInfoEntity.class);
    }

    /**
     * "cancel" chooses between the cancel path and the change path of the check screen. The
     * confirm tap goes through click, so the throttled button accepts it.
     */
    static Activity verification(SmartParkInfoEntity info, boolean cancel, String email) {
        Intent intent = new Intent().putExtra("info", info).putExtra("cancel", cancel);
        Activity screen = Robolectric.buildActivity(SmartParkEmailVerificationActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_email)).setText(email);
        click(screen.findViewById(R.id.btn_confirm));
        return screen;
    }

    @Test
    public void bookingLookedUpByReferenceAndEmailIsKeptInMyBookings() throws Exception {
        // The installation id as SplashActivity stores it; MainActivity reads it.
        SharedPreferencesUtils.setRandomUUID(RuntimeEnvironment.getApplication(), "parking-test-device");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // bookingTab is called only to get the page onto the screen. The My Bookings child
        // fragment is then taken from the same page.
        SmartParkingBookingTest.bookingTab(main);
        SmartParkingFragment page = (SmartParkingFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);
        MyCarParkBookingFragment mine = SmartParkingBookingTest.child(page, MyCarParkBookingFragment.class);
        ((EditText) mine.getView().findViewById(R.id.et_booking_reference_number)).setText("SP20000001");
        // a wrong e-mail: the server's message, and the loading spinner goes
        ((EditText) mine.getView().findViewById(R.id.et_email)).setText("someone.else@example.com");
        // The first search uses an e-mail that does not match, and the wait is for the dialog with
        // the server's message.
        click(mine.getView().findViewById(R.id.btn_search_my_booking));
        waitFor(() -> main.dialog != null && main.dialog.isShowing());
        // Once the error dialog is up, no shown dialog that holds the loading text may still be
        // showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && shown.findViewById(R.id.tv_loading_text) != null);
        }
        main.dialog.dismiss();
        Thread.sleep(1000); // the search button drops a second tap within 1 s
        ((EditText) mine.getView().findViewById(R.id.et_email)).setText("chan.taiman@example.com");
        click(mine.getView().findViewById(R.id.btn_search_my_booking));
        // With the matching e-mail, the fragment starts the booking detail screen for result.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The detail screen is built from the started intent and must show the looked-up reference
        // with its confirmed status.
        Activity found = Robolectric.buildActivity(SmartParkingConfirmedPayActivity.class, request.intent).setup().get();
        assertEquals("SP20000001", ((TextView) found.findViewById(R.id.tv_booking_reference_number)).getText().toString());
        assertEquals(found.getString(R.string.smart_parking_confirmed), ((TextView) found.findViewById(R.id.tv_booking_status)).getText().toString());
        // Add to My Bookings finishes the detail screen. Its result is then handed back to main so
        // that the fragment can list the saved booking.
        click(found.findViewById(R.id.btn_add_to_my_book));
        waitFor(found::isFinishing);
        shadowOf(main).callOnActivityResult(request.requestCode, shadowOf(found).getResultCode(), shadowOf(found).getResultIntent());

        RecyclerView list = mine.getView().findViewById(R.id.recyclerview_my_booking);
        // Both sides are checked: the local list must hold one row, and the server's subscription
        // list for the device id set above must name the booking.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(http0("sparking/api/booking/subscribeList?newDuuid=parking-test-device").contains("SP20000001"));
    }

    /**
     * Wraps http so it can be used inside expressions and lambdas. It posts an empty form and
     * turns any failure into an AssertionError that carries the cause.
     */
    static String http0(String path) {
        try {
            return http("POST", path, "");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void cancellationAfterTheEmailCheckRefundsLessTheFee() throws Exception {
        // SP20000002 is looked up fresh from the server, so the entity carries the fields the
        // screens read.
        SmartParkInfoEntity info = booking("SP20000002", "lee.siuming@example.com");
        // SHOW_EDIT_BOOKING_TYPE opens the detail screen in its edit mode, where the cancel button
        // must be visible.
        Intent open = new Intent().putExtra("info", info).putExtra("type", SmartParkingConfirmedPayActivity.SHOW_EDIT_BOOKING_TYPE);
        Activity detail = Robolectric.buildActivity(SmartParkingConfirmedPayActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_cancel_booking).getVisibility());

        // A wrong e-mail leaves a dialog on the check screen whose message says the address does
        // not match.
        Activity wrong = verification(info, true, "someone.else@example.com");
        waitFor(() -> ((com.dordetia.myflight.Base._AbstractActivity) wrong).dialog != null);
        assertTrue(((TextView) ((com.dordetia.myflight.Base._AbstractActivity) wrong).dialog.findViewById(R.id.tv_msg)).getText().toString().contains("does not match"));

        // A second, separate check screen gets the right e-mail, and tapping OK on its dialog must
        // finish it.
        Activity check = verification(info, true, "lee.siuming@example.com");
        waitFor(() -> ((com.dordetia.myflight.Base._AbstractActivity) check).dialog != null && ((com.dordetia.myflight.Base._AbstractActivity) check).dialog.isShowing());
        ((com.dordetia.myflight.Base._AbstractActivity) check).dialog.findViewById(R.id.tv_ok).performClick();
        assertTrue(check.isFinishing());
        // The detail screen is handed the check's result under request code 202. It then turns to
        // the cancelled state and shows the refund.
        shadowOf(detail).callOnActivityResult(202, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());

        // The refund block appears later, so the test waits for it before reading the status and
        // amount.
        waitFor(() -> detail.findViewById(R.id.rl_refund).getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.smart_parking_cancelled), ((TextView) detail.findViewById(R.id.tv_booking_status)).getText().toString());
        // Five days at SkyCity (5 x 220) less the HKD 50 fee.
        assertEquals("HKD $1050", ((TextView) detail.findViewById(R.id.tv_refund_amount)).getText().toString());
        // The stub's outbox for this address must hold a mail that mentions the cancellation.
        assertTrue(http("GET", "sparking/stub/outbox?email=lee.siuming@example.com", null).contains("cancelled"));
    }

    @Test
    public void aChangeOfABookingPaidByCardIsConfirmedAsACard() throws Exception {
        // Simulates a change: the new period runs from 21 to 26 days ahead at 13:30, with a
        // reserve marked CHANGE_OK whose fee is the amount already paid.
        SmartParkInfoEntity info = booking("SP20000002", "lee.siuming@example.com");
        ChooseBookCarParkTime time = new ChooseBookCarParkTime();
        time.setSelectEntryDate(SmartParkingBookingTest.inDays(21));
        time.setEntryHourAndMin("1330");
        // The exit day is passed as a one-element list.
        time.setList(Collections.singletonList(SmartParkingBookingTest.inDays(26)));
        time.setExitHourAndMin("1330");
        SmartParkReserve reserve = new SmartParkReserve();
        reserve.setStatus("CHANGE_OK");
        reserve.setBookRefNo("SP20000002");
        reserve.setParkingFee(String.valueOf(info.getAmt()));
        Intent change = new Intent().putExtra("info", info).putExtra("time", time).putExtra("reserve", reserve)
                .putExtra("position", new Gson().fromJson("{\"parkingName\":\"SkyCity Car Park\",\"parkingLocation\":\"SKYC\"}", SmartParkPositionInfoEntity.class));
        // Both rule boxes are ticked before the payment button is pressed. The confirmed screen it
        // opens must name the entry method as a credit card.
        Activity details = Robolectric.buildActivity(ParkDetailsInfoActivity.class, change).setup().get();
        click(details.findViewById(R.id.cbx_rule_one));
        click(details.findViewById(R.id.cbx_rule_two));
        click(details.findViewById(R.id.btn_payment_method));
        Activity confirmed = Robolectric.buildActivity(SmartParkingConfirmedPayActivity.class, shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(confirmed.getString(R.string.smart_parking_credit_card_number), ((TextView) confirmed.findViewById(R.id.tv_entry_method)).getText().toString());
    }

    /**
     * Parses the first eight characters of a stamp as yyyyMMdd in the default time zone. A stamp
     * of eight date digits followed by "1330" gives that day, and the tail is read separately.
     */
    static CalendarDay day(String stamp) throws Exception {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyyMMdd").parse(stamp.substring(0, 8)));
        return CalendarDay.from(c);
    }

    @Test
    public void theCurrentSelectionForTheBookedPeriodOpensTheFormAndClosesTheSpinner() throws Exception {
        SmartParkInfoEntity info = booking("SP20000002", "lee.siuming@example.com");
        ChooseBookCarParkTime time = new ChooseBookCarParkTime();
        // The time object rebuilds the booking's own period: the day from the first eight
        // characters and the HHmm tail from character eight on.
        time.setSelectEntryDate(day(info.getEntryDateTime()));
        time.setEntryHourAndMin(info.getEntryDateTime().substring(8));
        time.setList(Collections.singletonList(day(info.getExitDateTime())));
        time.setExitHourAndMin(info.getExitDateTime().substring(8));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BookParkingFragment book = SmartParkingBookingTest.bookingTab(main);
        // showEditInfo loads the car parks for the booked period in edit mode, and two rows are
        // expected.
        book.showEditInfo(info, time);
        RecyclerView list = book.getView().findViewById(R.id.recyclerview_choose_car_park);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // Only the row labelled Current Selection is tapped. The tap must start the details form
        // and leave no loading spinner showing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView status = list.getChildAt(i).findViewById(R.id.btn_car_park_status);
            if (status.getText().toString().equals(main.getString(R.string.smart_parking_current_select))) {
                click(status);
            }
        }
        assertEquals(ParkDetailsInfoActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && shown.findViewById(R.id.tv_loading_text) != null);
        }
    }

    @Test
    public void changeStartsOnTheTimeChooserOnceTheEmailMatches() throws Exception {
        // SP20000003 is checked with the e-mail in different capitals, so the match must ignore
        // case.
        SmartParkInfoEntity info = booking("SP20000003", "wong.kaming@example.com");
        Activity check = verification(info, false, "Wong.Kaming@example.com");
        // On a match, the check screen starts the time chooser for result.
        waitFor(() -> shadowOf(check).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals(ChooseParkingTimeActivity.class.getName(), chooser.getComponent().getClassName());
        Activity times = Robolectric.buildActivity(ChooseParkingTimeActivity.class, chooser).setup().get();
        // The chooser's price preview names the booking being changed together with its paid
        // amount, as "SP20000003($" followed by that amount and ")".
        assertTrue(((TextView) times.findViewById(R.id.tv_preview_price)).getText().toString().contains("SP20000003($" + info.getAmt() + ")"));
    }
}
