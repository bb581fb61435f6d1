/*
 * Runs a reservation through to payment. reserveAndSubmit opens the booking tab, chooses a
 * three-day period, reserves the first car park listed, then fills in and submits the details
 * form. The tests build the payment and gateway screens from the intents each previous screen
 * started. The gateway's page is fetched from the stub server and fed to its WebView client, which
 * must report the payment as failed. The second test checks that the hold countdown on the payment
 * screen keeps running after the gateway comes back without a result.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.dordetia.myflight.SmartParking.ParkingTestSupport.click;
import static com.dordetia.myflight.SmartParking.ParkingTestSupport.http;
import static com.dordetia.myflight.ShopDine.ShopDineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Smart parking: a car park reserved, the booking details, and the payment page, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SmartParkingPaymentTest extends ParkingTestSupport {

    /**
     * Sets a field's text directly, without key events.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Reserves the first car park for the period and fills in and submits the details form. */
    static Activity reserveAndSubmit(MainActivity main, int entryInDays, String email) {
        BookParkingFragment book = SmartParkingBookingTest.bookingTab(main);
        click(book.getView().findViewById(R.id.tv_smart_parking_check_available));
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // Exit is three days after entry, both at 08:00.
        SmartParkingBookingTest.choosePeriod(main, entryInDays, entryInDays + 3, "0800");
        RecyclerView list = book.getView().findViewById(R.id.recyclerview_choose_car_park);
        // Any non-empty list will do, since only the first row is used.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        // The first row's status button reserves that car park and starts the details form for
        // result.
        click(list.getChildAt(0).findViewById(R.id.btn_car_park_status));
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult detailsRequest = shadowOf(main).getNextStartedActivityForResult();
        Activity details = Robolectric.buildActivity(ParkDetailsInfoActivity.class, detailsRequest.intent).setup().get();
        type(details, R.id.et_vehicle_license_number, "AB 1234");
        type(details, R.id.et_email, email);
        type(details, R.id.et_confirm_email, email);
        // The card number goes into three fields: 4111, 11 and 1111.
        type(details, R.id.et_credit_card_part_one, "4111");
        type(details, R.id.et_credit_card_part_two, "11");
        type(details, R.id.et_credit_card_part_three, "1111");
        click(details.findViewById(R.id.cbx_rule_one));
        click(details.findViewById(R.id.cbx_rule_two));
        // The payment button starts the payment screen, and the wait makes sure it has been
        // started before the caller takes it.
        click(details.findViewById(R.id.btn_payment_method));
        waitFor(() -> shadowOf(details).peekNextStartedActivityForResult() != null);
        return details;
    }

    @Test
    public void detailsGoToThePaymentPageWhichAnswersUnpaid() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity details = reserveAndSubmit(main, 5, "pay.test@example.com");

        Activity payment = Robolectric.buildActivity(PaymentActivity.class, shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
        // Choosing classic pay starts the gateway screen, whose intent carries payNo, url and the
        // booking info.
        click(payment.findViewById(R.id.cv_classic_pay));
        Activity gateway = Robolectric.buildActivity(ClassicPayActivity.class, shadowOf(payment).getNextStartedActivityForResult().intent).setup().get();

        // The page the WebView posts to: the billing service ends on its result page, unpaid.
        String payNo = gateway.getIntent().getStringExtra("payNo");
        // The form is what the WebView would post, with a fixed amount of 480 and English locale.
        // Because http does not follow redirects, the reply is either the page body or the
        // redirect's Location, and it is handed to onPageFinished as the finished URL.
        String result = http("POST", "sparking/api/payment/booking/" + gateway.getIntent().getStringExtra("url"), "payNo=" + payNo + "&amount=480&locale=en");
        WebView web = gateway.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, result);

        // The client must treat that page as a failure: the fail panel shows, its OK finishes the
        // gateway, and the result says success is false. The default of true means a missing extra
        // also fails the check.
        assertEquals(View.VISIBLE, gateway.findViewById(R.id.tv_pay_fail).getVisibility());
        click(gateway.findViewById(R.id.tv_pay_fail_ok));
        assertTrue(gateway.isFinishing());
        assertFalse(shadowOf(gateway).getResultIntent().getBooleanExtra("success", true));
        // The booking waits for its payment; the mail the server would send names it.
        String ref = gateway.getIntent().getParcelableExtra("info") == null ? null
                : ((com.dordetia.myflight.Utils.object.SmartParkInfoEntity) gateway.getIntent().getParcelableExtra("info")).getBookRefNo();
        // The reference comes from the gateway's info extra. The server must list that booking as
        // Pending, and the outbox must hold a mail naming it.
        String search = http("POST", "sparking/api/booking/search", "bookRefNo=" + ref + "&email=pay.test@example.com");
        assertTrue(search, search.contains("\"status\":\"Pending\""));
        assertTrue(http("GET", "sparking/stub/outbox?email=pay.test@example.com", null).contains(ref));
    }

    @Test
    public void holdCountdownGoesOnWhenTheGatewayIsLeftWithoutAResult() {
        // An empty booking entity and a remain of 600 are enough for the payment screen to start
        // its countdown.
        Intent open = new Intent().putExtra("info", new SmartParkInfoEntity()).putExtra("remain", 600L);
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, open).setup().get();
        click(payment.findViewById(R.id.cv_classic_pay));
        ShadowActivity.IntentForResult gateway = shadowOf(payment).getNextStartedActivityForResult();
        // The gateway is treated as closed without a result: RESULT_CANCELED and no intent.
        shadowOf(payment).callOnActivityResult(gateway.requestCode, Activity.RESULT_CANCELED, null);

        TextView held = payment.findViewById(R.id.tv_remain_confirm_time);
        String left = held.getText().toString();
        // The main looper is advanced three seconds. The countdown text must have changed, which
        // shows the cancelled result did not stop the timer.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotEquals(left, held.getText().toString());
    }
}
