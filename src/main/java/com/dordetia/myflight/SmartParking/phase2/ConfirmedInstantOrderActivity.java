/*
 * Shows the confirmation of an instant parking payment and then reports back to the screen that
 * opened it. toHere stores the InstantOrderEntity under the "info" extra and starts this screen
 * for result with CoreData.GET_INSTANT_PAY_RESULT. onCreate reads the same key, then fills in the
 * reference, status, amount, email, card, entry and exit times, and the breakdown table. Leaving
 * through finish always returns RESULT_OK with "success" set to true.
 */
package com.dordetia.myflight.SmartParking.phase2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.InstantTableView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.InstantOrderEntity;

public class ConfirmedInstantOrderActivity extends _AbstractActivity {
    private InstantOrderEntity order;
    private CustomTextView tvBookingReferenceNumber;
    private CustomTextView tvBookingStatus;
    private CustomTextView tvParkingEntryTime;
    private CustomTextView tvParkingExitTime;
    private CustomTextView tvEmail;
    private CustomTextView tvEntryMothod;
    private CustomTextView tvCardNumber;
    private CustomTextView tvInstantOrderAmount;
    private AppCompatButton btnAddToMyBook;

    public static void toHere(@NonNull final InstantOrderEntity order, @NonNull Activity activity) {
        Intent intent = new Intent(activity, ConfirmedInstantOrderActivity.class);
        intent.putExtra("info", order);
        activity.startActivityForResult(intent, CoreData.GET_INSTANT_PAY_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_order_detail_info);

        tvBookingStatus = (CustomTextView) findViewById(R.id.tv_booking_status);
        tvParkingEntryTime = (CustomTextView) findViewById(R.id.tv_parking_entry_time);
        tvParkingExitTime = (CustomTextView) findViewById(R.id.tv_parking_exit_time);
        tvEmail = (CustomTextView) findViewById(R.id.tv_email);
        tvEntryMothod = (CustomTextView) findViewById(R.id.tv_entry_method);
        tvCardNumber = (CustomTextView) findViewById(R.id.tv_card_number);
        tvInstantOrderAmount = (CustomTextView) findViewById(R.id.tv_instant_order_amount);
        btnAddToMyBook = (AppCompatButton) findViewById(R.id.btn_done);
        tvBookingReferenceNumber = (CustomTextView) findViewById(R.id.tv_booking_reference_number);
        // Reads the parcel stored by toHere under the same "info" key; the code that follows uses
        // it without a null check.
        order = getIntent().getParcelableExtra("info");

        tvBookingReferenceNumber.setText(TextUtils.isEmpty(order.getPaymentRefNo()) ? "" : order.getPaymentRefNo());
        setStatusText(order.getStatus());
        // The amount is shown as "$" followed by getAmt, with no further formatting.
        tvInstantOrderAmount.setText("$" + order.getAmt());
        String cardNo = "";
        // Eight characters are shown unchanged. Anything else keeps its first six and last four
        // digits and needs at least six characters: "123456*7890" becomes "1234-56**-****-7890".
        if (!TextUtils.isEmpty(order.getCardNo())) {
            if (order.getCardNo().length() == 8) {
                cardNo = order.getCardNo();
            } else {
                cardNo = order.getCardNo().substring(0, 4) + "-" + order.getCardNo().substring(4, 6) + "**-****-" + order.getCardNo().substring(order.getCardNo().length() - 4, order.getCardNo().length());
            }
        }
        tvEmail.setText(TextUtils.isEmpty(order.getEmailAddress()) ? "" : order.getEmailAddress());
        // A masked number is 19 characters long, so only an unchanged eight-character number
        // selects the first label. A masked number or an empty one gets the credit card label.
        tvEntryMothod.setText(cardNo.length() == 8 ? getString(R.string.smart_parking_octopus_card_number_new) : getString(R.string.smart_parking_credit_card_number_locale_new));
        tvCardNumber.setText(cardNo);
        String languageCode = LocaleManger.getCurrentLanguage(this, 0);
        // An empty entry time shows an empty string. An empty exit time, on the other hand, is
        // still passed to DateUtils as an empty string.
        tvParkingEntryTime.setText(TextUtils.isEmpty(order.getEntryDateTime()) ? "" : DateUtils.getDateInDDMMMYYYForInstant(order.getEntryDateTime(), languageCode));
        tvParkingExitTime.setText(DateUtils.getDateInDDMMMYYYForInstant(TextUtils.isEmpty(order.getExitDateTime()) ? "" : order.getExitDateTime(), languageCode));

        InstantTableView tbv = (InstantTableView) findViewById(R.id.table);
        tbv.setVisibility(View.VISIBLE);
        tbv.setData(order.getBreakdownList());
        new HeaderWrapper(this, R.string.smart_parking_confirmation, HeaderWrapper.SHOW_TITLE_CLOSE);
        // The header close icon and the done button both call finish, so either one reports
        // success to the caller.
        findViewById(R.id.iftv_smart_parking_header_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnAddToMyBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initNotificationBar();
    }

    /**
     * Overridden so that every exit through finish sets RESULT_OK with "success" = true before the
     * screen closes.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("success", true);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    /**
     * Status prefixes are matched regardless of case: "Confirmed" or "CON..." shows the confirmed
     * text, and "can..." shows the cancelled text. An empty or unmatched status leaves the view's
     * text unchanged.
     */
    private void setStatusText(String payStatus) {
        if (!TextUtils.isEmpty(payStatus)) {
            if (payStatus.toLowerCase().startsWith("con")) {
                tvBookingStatus.setText(R.string.smart_parking_confirmed);
            } else if (payStatus.toLowerCase().startsWith("can")) {
                tvBookingStatus.setText(R.string.smart_parking_cancelled);
            }
        }
    }
}
