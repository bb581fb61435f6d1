/*
 * Drives instant parking from a search by Octopus card number in InstantParkingFragment through to
 * the payment intent. Robolectric records started activities without launching them, so each next
 * screen is built by hand from the intent the previous one started. Separate tests build screens
 * straight from entities to check the exit-time picker on the hour, the countdown after a
 * cancelled picker, and the masking of card numbers.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.phase2.ConfirmedInstantOrderActivity;
import com.dordetia.myflight.SmartParking.phase2.InstantParkingChooseTimeActivity;
import com.dordetia.myflight.SmartParking.phase2.InstantParkingFragment;
import com.dordetia.myflight.SmartParking.phase2.InstantParkingInfomationActivity;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.object.InstantDetailEntity;
import com.dordetia.myflight.Utils.object.InstantOrderEntity;
import com.dordetia.myflight.Utils.object.InstantPaymentEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import static com.dordetia.myflight.SmartParking.ParkingTestSupport.click;
import static com.dordetia.myflight.ShopDine.ShopDineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Instant parking: the car found by its entry card, the exit time and its charges, then the order to pay. */
@RunWith(RobolectricTestRunner.class)
public class InstantParkingTest extends ParkingTestSupport {

    @Test
    public void carFoundByItsCardIsChargedUntilTheExitAndOrdered() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is added to the main frame, and the test then waits until it is the
        // fragment shown there.
        main.addFragment(new InstantParkingFragment());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity) instanceof InstantParkingFragment);
        InstantParkingFragment search = (InstantParkingFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_main_activity);
        ((CheckBox) search.getView().findViewById(R.id.cb_octopus)).setChecked(true);
        ((EditText) search.getView().findViewById(R.id.et_octopus_number)).setText("12345678");
        click(search.getView().findViewById(R.id.btn_search_my_booking));

        RecyclerView cars = search.getView().findViewById(R.id.recyclerview_choose_parking_information);
        // The stub returns two cars for this card.
        waitFor(() -> cars.getAdapter().getItemCount() == 2);
        cars.measure(0, 0);
        cars.layout(0, 0, 1000, 3000);
        assertEquals("Car Park 1", ((TextView) cars.getChildAt(0).findViewById(R.id.tv_instant_pay_parking_location_name)).getText().toString());
        // Pay now starts the time screen for a result, which Robolectric only records.
        click(cars.getChildAt(0).findViewById(R.id.btn_pay_now));
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        Activity time = Robolectric.buildActivity(InstantParkingChooseTimeActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // Parked 200 minutes at HKD 24 an hour: four hours.
        assertEquals("$96", ((TextView) time.findViewById(R.id.tv_price_now)).getText().toString());
        click(time.findViewById(R.id.btn_payment_method));

        // Each screen is built from the intent its predecessor recorded, so the car's data carries
        // across screens.
        Activity info = Robolectric.buildActivity(InstantParkingInfomationActivity.class, shadowOf(time).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("$96", ((TextView) info.findViewById(R.id.tv_amount)).getText().toString());
        // The charges table shows more than a single row.
        assertTrue(((LinearLayout) info.findViewById(R.id.table)).getChildCount() > 1);
        ((EditText) info.findViewById(R.id.et_email)).setText("driver@example.com");
        // Both rule boxes are ticked before continuing.
        click(info.findViewById(R.id.cbx_rule_one));
        click(info.findViewById(R.id.cbx_rule_two));
        click(info.findViewById(R.id.btn_payment_method));
        waitFor(() -> shadowOf(info).peekNextStartedActivityForResult() != null);

        Intent pay = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen receives the order as a parcelable under "info".
        InstantPaymentEntity order = pay.getParcelableExtra("info");
        // The order amount, 96 as a plain number, matches the $96 shown.
        assertEquals(96, order.getPaymentAmt());
        assertEquals("driver@example.com", order.getEmail());
    }

    @Test
    public void theLastExitOfTheWindowCanBeChosenWhenNowIsOnTheHour() {
        // Looked up at 14:00 sharp; the picker opens on the window's last exit, 14:00 the day after tomorrow.
        Calendar last = Calendar.getInstance();
        InstantDetailEntity car = new InstantDetailEntity();
        car.setPvNr(1001);
        car.setEntryMethod("OCTOPUS");
        car.setPaymentCardNum("12345678");
        car.setTimestamp(new SimpleDateFormat("yyyy-MM-dd").format(last.getTime()) + " 14:00");
        // The scheduled exit is today's date from converToBookParkingTime with "1400" appended.
        car.setScheduleExitTime(DateUtils.converToBookParkingTime(last.getTime(), null) + "1400");
        // The calendar then moves two days ahead for the chosen exit.
        last.add(Calendar.DAY_OF_MONTH, 2);
        car.setChosenDate(DateUtils.converToBookParkingDate(last.getTime(), RuntimeEnvironment.getApplication()));
        car.setChosenHour("14");
        car.setChosenMin("00");
        Bundle extras = new Bundle();
        extras.putParcelable("firstTime", car);
        // The time screen is built straight from a "firstTime" extra rather than through the
        // search.
        Activity time = Robolectric.buildActivity(InstantParkingChooseTimeActivity.class, new Intent().putExtras(extras)).setup().get();

        // Opening the other-time picker and confirming it unchanged keeps the default it opens on.
        click(time.findViewById(R.id.rl_other));
        click(((_AbstractActivity) time).dialog.findViewById(R.id.tv_ok));
        TextView exit = time.findViewById(R.id.tv_exit_time_at_other);
        waitFor(() -> exit.getText().length() > 0);
        // The expected text is the date two days ahead at 1400, formatted the way the screen
        // formats it.
        assertEquals(DateUtils.getDateInDDMMMYYYForInstant(DateUtils.converToBookParkingTime(last.getTime(), null) + "1400", "en"), exit.getText().toString());
    }

    @Test
    public void theCountdownGoesOnWhenTheTimePickerIsLeftWithoutAChange() {
        InstantDetailEntity car = new InstantDetailEntity();
        car.setEntryTime("202612171000");
        car.setScheduleExitTime("202612171400");
        Bundle extras = new Bundle();
        extras.putParcelable("firstTime", car);
        extras.putLong("time", 600);
        Activity info = Robolectric.buildActivity(InstantParkingInfomationActivity.class, new Intent().putExtras(extras)).setup().get();
        // Editing the parking time starts the picker for a result.
        click(info.findViewById(R.id.tv_edit_parking_time));

        // The picker is left by the back key: no result.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        TextView remain = info.findViewById(R.id.tv_remain_confirm_time);
        String left = remain.getText().toString();
        // Running the looper two seconds on gives the countdown time to tick.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotEquals(left, remain.getText().toString());
    }

    @Test
    public void aPaidOrderShowsOnlyTheFirstSixAndLastFourDigitsOfItsCard() {
        InstantOrderEntity order = new InstantOrderEntity();
        // A 16-digit card number.
        order.setCardNo("4111111111111234");
        order.setEntryDateTime("202612171000");
        order.setExitDateTime("202612171400");
        order.setStatus("Confirmed");
        Intent shown = new Intent().putExtra("info", order);
        Activity confirmed = Robolectric.buildActivity(ConfirmedInstantOrderActivity.class, shown).setup().get();
        // The first six digits 411111 are shown as "4111-11", the middle six are starred and the
        // last four 1234 are kept, grouped in fours.
        assertEquals("4111-11**-****-1234", ((TextView) confirmed.findViewById(R.id.tv_card_number)).getText().toString());

        // The same intent, with the instant-pay type added, opens the details screen, which masks
        // the number the same way.
        shown.putExtra("type", SmartParkingConfirmedPayActivity.SHOW_INSTANT_PAY_TYPE);
        Activity details = Robolectric.buildActivity(SmartParkingConfirmedPayActivity.class, shown).setup().get();
        assertEquals("4111-11**-****-1234", ((TextView) details.findViewById(R.id.tv_card_number)).getText().toString());
    }
}
