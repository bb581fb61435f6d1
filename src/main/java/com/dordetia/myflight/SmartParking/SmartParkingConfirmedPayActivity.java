/*
 * Shows the details of a smart-parking booking, or of an instant-pay parking order, and lets the
 * user edit, cancel or hide a booking or add it to their booking list. onCreate reads the "type"
 * extra. In instant-pay mode it fills the shared layout from an InstantOrderEntity; in every other
 * mode it adjusts the buttons and title, then binds a SmartParkInfoEntity through setData. Edit
 * and cancel open SmartParkEmailVerificationActivity with request code 202, and onActivityResult
 * records the outcome in flags. After a cancellation, search re-fetches the booking and runs
 * setData again. finish() turns the flags and mType into the result Intent the caller receives.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.CommonUI.InstantTableView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.CommonHKIA;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LayoutUtils;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.object.ChooseBookCarParkTime;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InstantOrderEntity;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class SmartParkingConfirmedPayActivity extends _AbstractActivity {
    /**
     * Mode codes that callers pass in the "type" extra; onCreate falls back to
     * SHOW_BOOKING_INFO_TYPE when the extra is absent. SHOW_OTHER_TYPE has no branch of its own,
     * so it and any unlisted value reach the status-driven else branch in onCreate.
     */
    public static final int SHOW_BOOKING_INFO_TYPE = 1;
    public static final int SHOW_EDIT_BOOKING_TYPE = 2;
    public static final int SHOW_SEARCH_BOOKING_TYPE = 3;
    public static final int SHOW_OTHER_TYPE = 4;
    public static final int SHOW_EDIT_DONE_TYPE = 5;
    public static final int SHOW_INSTANT_PAY_TYPE = 6;


    /**
     * Booking shown in every mode except SHOW_INSTANT_PAY_TYPE, where it stays null; finish()
     * relies on that null to tell the two flows apart. search() replaces it with a fresh copy
     * after a cancellation.
     */
    private SmartParkInfoEntity mInfo;
    private CustomTextView tvBookingStatus;
    private CustomTextView tvParkingEntryTime;
    private CustomTextView tvParkingEntryHourMin;
    private CustomTextView tvAmount;
    private CustomTextView tvParkingExitTime;
    private CustomTextView tvParkingExitHourMin;
    private CustomTextView tvTransactionReferenceNumber;
    private CustomTextView tvEntryMethod;
    private CustomTextView tvCarParkName;
    private IconFontTextView iftvArrow;
    private AppCompatImageView ivCarParkMap;
    private AppCompatButton btnAddToMyBook;
    private AppCompatButton btnVehicleLisenceNumber;
    private RelativeLayout rlAnchord;

    private CustomTextView tvBookingReferenceNumber;
    private AppCompatImageView ivWalkOne;
    private AppCompatImageView ivWalkTwo;
    private CustomTextView tvParkingLotPositionOne;
    private CustomTextView tvParkingLotPositionTwo;
    private CustomTextView tvBookingStatusTip;
    private CustomTextView tvCardNumber;
    private AppCompatTextView tvAdmimFee;

    private RelativeLayout rlRuleIntroduction;

    private AppCompatButton btnEditBooking;
    private AppCompatButton btnCancelBooking;

    private RelativeLayout mapRl;

    /**
     * Display mode, fixed once in onCreate and read again by button handlers, the add-subscribe
     * callback and finish().
     */
    private int mType;

    /**
     * Outcome flags set by onActivityResult and by the hide request's callback; finish() reads
     * them to pick the result extras. Cancel wins over a time change, and hide is reported on its
     * own only when neither of the other two is set.
     */
    private boolean hadCancelBooking = false;
    private boolean hadHideBooking = false;
    private boolean hadChangedBookingTime = false;

    /**
     * Tells setData whether to run the one-day edit/cancel check. Set true in edit mode and for
     * "Con" statuses in the fallback branch; search() reuses this field when it rebinds.
     */
    private boolean needShow;

    /**
     * New booking time returned by the verification screen under "time"; it is passed back to the
     * caller only when hadChangedBookingTime is set.
     */
    private ChooseBookCarParkTime mTime;

    private AppCompatButton btnHideThisBook;

    /**
     * Read from the "fromCard" extra, which neither toHere overload writes, so launches through
     * them see false.
     */
    private boolean fromCard;

    private RelativeLayout rlRefund;
    private AppCompatTextView tvRefundAmount;

    /**
     * Does nothing unless the fragment is attached to a live activity. Only edit and search modes
     * start for a result, so requestCode matters only for those two types.
     */
    public static void toHere(@NonNull SmartParkInfoEntity info, int type, @NonNull Fragment srcFragment, int requestCode, boolean hadExistThisRecordInMyBookingList) {
        if (srcFragment.getActivity() != null && srcFragment.isAdded() && !srcFragment.isDetached()) {
            Intent intent = new Intent(srcFragment.getActivity(), SmartParkingConfirmedPayActivity.class);
            intent.putExtra("info", info);
            intent.putExtra("type", type);
            intent.putExtra("hadExistThisRecordInMyBookingList", hadExistThisRecordInMyBookingList);
            if (type == SHOW_EDIT_BOOKING_TYPE || type == SHOW_SEARCH_BOOKING_TYPE) {
                srcFragment.startActivityForResult(intent, requestCode);
            } else {
                srcFragment.startActivity(intent);
            }
        }
    }

    /**
     * Set when the add-to-list request returns in search mode; it is the only thing that makes
     * finish() send RESULT_OK for a plain search.
     */
    private boolean searchAddSubscribe = false;

    /**
     * Always started for a result. onCreate reads the info extra as an InstantOrderEntity only
     * when type is SHOW_INSTANT_PAY_TYPE; any other type makes it read the extra as a
     * SmartParkInfoEntity.
     */
    public static void toHere(@NonNull InstantOrderEntity info, int type, @NonNull Activity srcActivity, int requestCode) {
        Intent intent = new Intent(srcActivity, SmartParkingConfirmedPayActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("type", type);
        srcActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Filled only in instant-pay mode; null in the booking modes.
     */
    private InstantOrderEntity instantOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_order_detail_info);
        // Starts as the confirmation title, and the mode branches may overwrite it. HeaderWrapper
        // receives the final value at the end of onCreate.
        int title = R.string.smart_parking_confirmation;
        tvBookingStatus = (CustomTextView) findViewById(R.id.tv_booking_status);
        tvParkingEntryTime = (CustomTextView) findViewById(R.id.tv_parking_entry_time);
        tvParkingEntryHourMin = (CustomTextView) findViewById(R.id.tv_parking_entry_hour_min);
        tvParkingExitTime = (CustomTextView) findViewById(R.id.tv_parking_exit_time);
        tvParkingExitHourMin = (CustomTextView) findViewById(R.id.tv_parking_exit_hour_min);
        tvTransactionReferenceNumber = (CustomTextView) findViewById(R.id.tv_transaction_reference_number);
        tvEntryMethod = (CustomTextView) findViewById(R.id.tv_entry_method);
        tvCardNumber = (CustomTextView) findViewById(R.id.tv_card_number);
        tvAmount = (CustomTextView) findViewById(R.id.tv_amount);
        tvCarParkName = (CustomTextView) findViewById(R.id.tv_car_park_name);
        iftvArrow = (IconFontTextView) findViewById(R.id.iftv_car_park_arrow);
        ivCarParkMap = (AppCompatImageView) findViewById(R.id.iv_car_park_map);
        mapRl = (RelativeLayout) findViewById(R.id.map_rl);
        btnAddToMyBook = (AppCompatButton) findViewById(R.id.btn_add_to_my_book);
        btnVehicleLisenceNumber = (AppCompatButton) findViewById(R.id.btn_vehicle_lisence_number);
        rlAnchord = (RelativeLayout) findViewById(R.id.rl_anchord);
        tvBookingReferenceNumber = (CustomTextView) findViewById(R.id.tv_booking_reference_number);
        ivWalkOne = (AppCompatImageView) findViewById(R.id.iv_walk_one);
        ivWalkTwo = (AppCompatImageView) findViewById(R.id.iv_walk_two);
        tvParkingLotPositionOne = (CustomTextView) findViewById(R.id.tv_parking_lot_position_one);
        tvParkingLotPositionTwo = (CustomTextView) findViewById(R.id.tv_parking_lot_position_two);
        tvBookingStatusTip = (CustomTextView) findViewById(R.id.tv_booking_status_tip);
        tvAdmimFee = (AppCompatTextView) findViewById(R.id.tv_admim_fee);
        rlRuleIntroduction = (RelativeLayout) findViewById(R.id.rl_rule_introduction);
        btnEditBooking = (AppCompatButton) findViewById(R.id.btn_edit_booking);
        btnCancelBooking = (AppCompatButton) findViewById(R.id.btn_cancel_booking);
        btnHideThisBook = (AppCompatButton) findViewById(R.id.btn_hide_this_book);
        rlRefund = (RelativeLayout) findViewById(R.id.rl_refund);
        tvRefundAmount = (AppCompatTextView) findViewById(R.id.tv_refund_amount);

        // Must be read before either branch below, because it decides which entity type the "info"
        // extra is parsed as.
        mType = getIntent().getIntExtra("type", SHOW_BOOKING_INFO_TYPE);
        fromCard = getIntent().getBooleanExtra("fromCard", false);
        // Reset before the branches so that only edit mode and a confirmed status in the fallback
        // turn it on.
        needShow = false;

        // Instant-pay branch relabels the shared order-detail layout and fills it directly.
        // setData is never called here, so the map toggle, hide, edit and cancel listeners are not
        // attached in this mode.
        if (mType == SHOW_INSTANT_PAY_TYPE) {
            instantOrder = getIntent().getParcelableExtra("info");

            CustomTextView tvPaymentReferenceTip = (CustomTextView) findViewById(R.id.tv_payment_reference_tip);
            tvPaymentReferenceTip.setText(R.string.smart_parking_transaction_reference_number);
            CustomTextView tvEntryDateTip = (CustomTextView) findViewById(R.id.entry_date_tip);
            tvEntryDateTip.setText(R.string.smart_parking_entry_date_and_time);
            CustomTextView tvExitDateTip = (CustomTextView) findViewById(R.id.exit_date_tip);
            tvExitDateTip.setText(R.string.smart_parking_exit_date_and_time);

            // This layout reuses the booking-reference slot for the payment reference. An empty
            // status falls back to the confirmed string.
            tvBookingReferenceNumber.setText(!TextUtils.isEmpty(instantOrder.getPaymentRefNo()) ? instantOrder.getPaymentRefNo() : "");
            tvBookingStatus.setText(!TextUtils.isEmpty(instantOrder.getStatus()) ? instantOrder.getStatus() : getString(R.string.smart_parking_confirmed));

            findViewById(R.id.iv_center).setVisibility(View.GONE);

            // Dates are made smaller and the hour-minute lines larger and bold, matching the
            // instant-order styling.
            tvParkingEntryTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvParkingExitTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tvParkingEntryHourMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tvParkingExitHourMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tvParkingEntryHourMin.setTypeface(null, Typeface.BOLD);
            tvParkingExitHourMin.setTypeface(null, Typeface.BOLD);

            // setText splits each date-time string into a date line and an "HH:mm" line taken from
            // its last four characters.
            setText(instantOrder.getEntryDateTime(), tvParkingEntryTime, tvParkingEntryHourMin);
            setText(instantOrder.getExitDateTime(), tvParkingExitTime, tvParkingExitHourMin);

            btnVehicleLisenceNumber.setText(!TextUtils.isEmpty(instantOrder.getCarPlateNo()) ? instantOrder.getCarPlateNo() : "");

            CustomTextView tvPaymentMethod = (CustomTextView) findViewById(R.id.tv_payemnt_method_tip);
            tvPaymentMethod.setText(R.string.smart_parking_payment_method);

            CustomTextView tvAmountTip = (CustomTextView) findViewById(R.id.tv_amout_tip);
            tvAmountTip.setText(R.string.smart_parking_amount_new);

            // The view that normally shows the transaction reference is relabelled as email and
            // shows the order's email address at 18dp.
            CustomTextView tvEmailTip = (CustomTextView) findViewById(R.id.tmp_3);
            tvEmailTip.setText(R.string.smart_parking_email_withoud_address);

            tvTransactionReferenceNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tvTransactionReferenceNumber.setText(!TextUtils.isEmpty(instantOrder.getEmailAddress()) ? instantOrder.getEmailAddress() : "");
            tvTransactionReferenceNumber.setVisibility(View.VISIBLE);

            CustomTextView tvLicenseNumberTip = (CustomTextView) findViewById(R.id.tv_license_number_tip);
            tvLicenseNumberTip.setText(R.string.smart_parking_vehicle_license_number_new);

            CustomTextView tvCarParkTip = (CustomTextView) findViewById(R.id.tv_carp_park_tip);
            tvCarParkTip.setTypeface(null, Typeface.BOLD);
            tvCarParkTip.setText(R.string.car_park_important_information);
            tvCarParkName.setVisibility(View.GONE);

            findViewById(R.id.rl_instant_description).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_anchord).setVisibility(View.GONE);
            findViewById(R.id.rl_walking_mins).setVisibility(View.GONE);

            // Shows the HKD label, " $" and the raw value from getAmt, with no further formatting.
            tvAmount.setText(getResources().getString(R.string.smart_parking_hkd) + " $" + instantOrder.getAmt());
            String cardNumber = "";
            if (!TextUtils.isEmpty(instantOrder.getCardNo())) {
                // An 8-character number is shown as-is. Any other value keeps its first 6 and last
                // 4 digits and needs at least 6 characters.
                if (instantOrder.getCardNo().length() == 8) {
                    cardNumber = instantOrder.getCardNo();
                } else {
                    // Example: "1234567890123456" becomes "1234-56**-****-3456", which is 19
                    // characters long.
                    cardNumber = instantOrder.getCardNo().substring(0, 4) + "-" + instantOrder.getCardNo().substring(4, 6) + "**-****-" + instantOrder.getCardNo().substring(instantOrder.getCardNo().length() - 4, instantOrder.getCardNo().length());
                }
            }
            // The label follows the formatted length. An 8-character number gets the
            // smart_parking_octopus_card_number string; the 19-character mask and an empty number
            // both get the credit-card label.
            String str = cardNumber.length() == 8 ? getString(R.string.smart_parking_octopus_card_number) : getString(R.string.smart_parking_credit_card_number);
            tvEntryMethod.setText(str);
            tvEntryMethod.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tvEntryMethod.setTypeface(null, Typeface.BOLD);
            tvCardNumber.setText(cardNumber);

            // Fixes the exit column at 130dp, right-aligned. New LayoutParams replace the XML
            // rules, so the hour-minute line has to be re-anchored below tv_parking_exit_time with
            // a 2dp gap.
            int whidth = LayoutUtils.getDpAsPixel(this, 130);
            RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(whidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params0.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvExitDateTip.setLayoutParams(params0);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(whidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, LayoutUtils.getDpAsPixel(this, 22), 0, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tvParkingExitTime.setLayoutParams(params);

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(whidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, LayoutUtils.getDpAsPixel(this, 2), 0, 0);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params2.addRule(RelativeLayout.BELOW, R.id.tv_parking_exit_time);
            tvParkingExitHourMin.setLayoutParams(params2);

            // The breakdown table is filled straight from the order's breakdown list.
            findViewById(R.id.ll_instant_info).setVisibility(View.VISIBLE);
            InstantTableView instantTableView = findViewById(R.id.table);
            instantTableView.setVisibility(View.VISIBLE);
            instantTableView.setData(instantOrder.getBreakdownList());
        } else {
            // Booking modes. These branches only change labels, visibility and title; all data
            // binding happens in setData.
            mInfo = getIntent().getParcelableExtra("info");
            if (mType == SHOW_BOOKING_INFO_TYPE) {
                title = R.string.smart_parking_confirmation;
                // When opened from a card the status tip is hidden. The bottom button reads Done
                // and only closes the screen.
                if (fromCard) {
                    tvBookingStatusTip.setVisibility(View.GONE);
                }
                btnAddToMyBook.setText(R.string.smart_parking_done);
            } else if (mType == SHOW_SEARCH_BOOKING_TYPE) {
                title = R.string.smart_parking;
                tvBookingStatusTip.setVisibility(View.GONE);
                btnAddToMyBook.setText(R.string.smart_parking_add_to_my_book);
            } else if (mType == SHOW_EDIT_BOOKING_TYPE) {
                title = R.string.smart_parking;
                tvBookingStatusTip.setVisibility(View.GONE);
                btnAddToMyBook.setVisibility(View.GONE);
                btnEditBooking.setVisibility(View.VISIBLE);
                btnCancelBooking.setVisibility(View.VISIBLE);
                needShow = true;
                rlRuleIntroduction.setVisibility(View.VISIBLE);
                btnHideThisBook.setVisibility(View.VISIBLE);
            } else if (mType == SHOW_EDIT_DONE_TYPE) {
                tvBookingStatusTip.setText(R.string.smart_parking_your_booking_has_been_updated);
                title = R.string.smart_parking_confirmation;
            } else {
                if (!TextUtils.isEmpty(mInfo.getStatus())) {
                    if (mInfo.getStatus().startsWith("Con")) {
                        btnEditBooking.setVisibility(View.VISIBLE);
                        btnCancelBooking.setVisibility(View.VISIBLE);
                        needShow = true;
                        btnAddToMyBook.setVisibility(View.GONE);
                        btnHideThisBook.setVisibility(View.VISIBLE);
                    } else {
                        tvBookingStatusTip.setVisibility(View.GONE);
                        findViewById(R.id.ll_btn_bar).setVisibility(View.GONE);
                        rlRuleIntroduction.setVisibility(View.VISIBLE);
                        btnEditBooking.setVisibility(View.GONE);
                        btnCancelBooking.setVisibility(View.GONE);
                        btnHideThisBook.setVisibility(View.VISIBLE);
                        title = R.string.smart_parking;
                    }
                }
            }
            // The local needShow decided above is passed in; setData may still force the check for
            // cancelled bookings.
            setData(needShow);
        }

        btnAddToMyBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In search mode the screen closes from the request callback, after the
                // add-to-list call returns. In every other mode the button just finishes.
                if (mType == SHOW_SEARCH_BOOKING_TYPE) {
                    //添加到 我的订单列表
                    showLoadingDialog();
                    addSubscribe(mInfo.getBookRefNo(), mInfo.getEmailAddress(), "1");
                } else {
                    finish();
                }
            }
        });
        // Built after the mode branches so that it gets their final title.
        new HeaderWrapper(this, title, HeaderWrapper.SHOW_TITLE_CLOSE);
        initNotificationBar();
    }

    /**
     * Only the "Con" and "Can" prefixes change the text; any other status keeps whatever the
     * layout shows.
     */
    private void setStatusText(String status) {
        if (!TextUtils.isEmpty(status)) {
            if (status.startsWith("Con")) {
                tvBookingStatus.setText(R.string.smart_parking_confirmed);
            } else if (status.startsWith("Can")) {
                tvBookingStatus.setText(R.string.smart_parking_cancelled);
            }
        }
    }

    /**
     * Binds mInfo to the views and wires the booking listeners. It runs from onCreate and again
     * from search() after a cancellation. The parameter shadows the field, so forcing it true
     * below does not change the field.
     */
    private void setData(boolean needShow) {
        setStatusText(mInfo.getStatus());
        if (mInfo.getStatus().startsWith("Can")) {
            rlRefund.setVisibility(View.VISIBLE);
            // Refund is the amount minus the cancellation fee; for example, 300 with a fee of 50
            // shows 250 after the "HKD $" prefix. The fee is shown separately.
            tvRefundAmount.setText("HKD $" + (mInfo.getAmt() - mInfo.getCancellationFee()));
            tvAdmimFee.setText("HKD $" + String.valueOf(mInfo.getCancellationFee()));
            needShow = true;
        }

        // A change value of 1 means the one allowed change is used up, so edit is greyed and
        // disabled here and later hidden.
        if (mInfo.getChange() == 1) {
            btnEditBooking.setBackgroundColor(Color.parseColor("#4B8C8C8C"));
            btnEditBooking.setEnabled(false);
        }

        if (needShow) {
            // edit and cancel are only offered more than one day before entry
            try {
                // Entry time is parsed as yyyyMMddHHmm in the device's default time zone. A parse
                // failure is caught below and leaves the buttons as onCreate set them.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                Date date = sdf.parse(mInfo.getEntryDateTime());
                long l = System.currentTimeMillis();
                long time = date.getTime();
                // 60*60*1000*24 is 86,400,000 ms, which is 24 hours and fits in an int. An entry
                // 30 hours ahead passes; one 20 hours ahead, or already past, falls to the else
                // branch.
                if (time > l && time - l > 60 * 60 * 1000 * 24) {
                    // A cancelled booking hides both buttons even inside the window; the check is
                    // case-insensitive on "canc".
                    if (mInfo.getStatus().toLowerCase().contains("canc")) {
                        btnEditBooking.setVisibility(View.GONE);
                        btnCancelBooking.setVisibility(View.GONE);
                    } else {
                        // Edit stays hidden once the booking has been changed; cancel is offered
                        // whenever the window allows.
                        btnEditBooking.setVisibility(mInfo.getChange() == 1 ? View.GONE : View.VISIBLE);
                        btnCancelBooking.setVisibility(View.VISIBLE);
                        // throttleFirst drops repeat taps within one second, so a double tap opens
                        // only one verification screen.
                        RxView.clicks(btnEditBooking)
                                .throttleFirst(1, TimeUnit.SECONDS)
                                .subscribe(new Observer<Object>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        // The window is checked again at tap time because the
                                        // screen may stay open past the cutoff. A late tap shows
                                        // the amendment notice instead of opening verification.
                                        if (mInfo.getChange() == 0) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                                            try {
                                                Date date = sdf.parse(mInfo.getEntryDateTime());
                                                long l = System.currentTimeMillis();
                                                long time = date.getTime();
                                                if (time > l && time - l > 60 * 60 * 1000 * 24) {
                                                    Intent intent = new Intent(SmartParkingConfirmedPayActivity.this, SmartParkEmailVerificationActivity.class);
                                                    intent.putExtra("info", mInfo);
                                                    // Request code 202 is the one onActivityResult
                                                    // matches, for both edit and cancel.
                                                    startActivityForResult(intent, 202);
                                                } else {
                                                    showNewOneBtnDialog(getString(R.string.smart_parking_amedment_is_allow_up), getString(R.string.ok), null, true);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            showNewOneBtnDialog(getString(R.string.smart_parking_booking_can_only_be_changed_once), getString(R.string.smart_parking_continue), null, true);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                        RxView.clicks(btnCancelBooking)
                                .throttleFirst(1, TimeUnit.SECONDS)
                                .subscribe(new Observer<Object>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        // Only the confirm button goes on. The launch adds
                                        // cancel=true, which separates it from the edit launch
                                        // that uses the same request code.
                                        showTwoBtnLayoutDialog(R.layout.sparking_cancel_dialog, getString(R.string.smart_parking_back), getString(R.string.smart_parking_confirm), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                closeDialog();
                                                Intent intent = new Intent(SmartParkingConfirmedPayActivity.this, SmartParkEmailVerificationActivity.class);
                                                intent.putExtra("info", mInfo);
                                                intent.putExtra("cancel", true);
                                                startActivityForResult(intent, 202);
                                            }
                                        });


                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                } else {
                    // Outside the window both buttons go. The whole button bar is hidden as well
                    // unless the add/done button is still visible.
                    btnEditBooking.setVisibility(View.GONE);
                    btnCancelBooking.setVisibility(View.GONE);
                    if (btnAddToMyBook.getVisibility() != View.VISIBLE) {
                        findViewById(R.id.ll_btn_bar).setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any name containing "4" or the Chinese numeral for four selects the car park 4 text and
        // image. Every other non-empty name selects the SkyCity ones; an empty name leaves the
        // defaults.
        if (!TextUtils.isEmpty(mInfo.getParkingName())) {
            if (mInfo.getParkingName().contains("4") || mInfo.getParkingName().contains("四")) {
                tvCarParkName.setText(R.string.smart_parking_car_park_4_outdoor_zoon);
                Glide.with(this).load(R.drawable.car_park_4_small).into(ivCarParkMap);
            } else {
                tvCarParkName.setText(R.string.smart_parking_skycity_car_park);
                Glide.with(this).load(R.drawable.skycity_small).into(ivCarParkMap);
            }
        }
        // Entry and exit dates use the same split as the instant branch.
        setText(mInfo.getEntryDateTime(), tvParkingEntryTime, tvParkingEntryHourMin);
        setText(mInfo.getExitDateTime(), tvParkingExitTime, tvParkingExitHourMin);
        tvAmount.setText(getResources().getString(R.string.smart_parking_hkd) + " $" + mInfo.getAmt());
        // For credit cards, asterisks are stripped and the 19-character mask is rebuilt. For
        // example, "123456******3456" becomes "1234563456" and then "1234-56**-****-3456"; the
        // stripped number needs at least six characters.
        if (mInfo.getEntryMethod().equals("CREDIT_CARD")) {
            tvEntryMethod.setText(getString(R.string.smart_parking_credit_card_number));
            if (!TextUtils.isEmpty(mInfo.getCardNo())) {
                String cardNo = mInfo.getCardNo().replace("*", "");
                StringBuilder stringBuilder = new StringBuilder().append(cardNo.substring(0, 4))
                        .append("-")
                        .append(cardNo.substring(4, 6))
                        .append("**-****-")
                        .append(cardNo.substring(cardNo.length() - 4, cardNo.length()));
                tvCardNumber.setText(stringBuilder);
            }
        } else {
            // Any other entry method shows the stored number with its asterisks removed.
            tvEntryMethod.setText(getString(R.string.smart_parking_octopus_card_number));
            tvCardNumber.setText(TextUtils.isEmpty(mInfo.getCardNo()) ? "" : mInfo.getCardNo().replace("*", ""));
        }
        btnVehicleLisenceNumber.setText(mInfo.getCarPlateNo());
        // Toggles the map image and its container together and switches the arrow glyph to match.
        // Taps within 500ms of the last one are ignored.
        RxView.clicks(rlAnchord)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        if (ivCarParkMap.getVisibility() == View.GONE) {
                            ivCarParkMap.setVisibility(View.VISIBLE);
                            mapRl.setVisibility(View.VISIBLE);
                            iftvArrow.setText("\uE806");
                        } else {
                            ivCarParkMap.setVisibility(View.GONE);
                            mapRl.setVisibility(View.GONE);
                            iftvArrow.setText("\uE803");
                        }
                    }
                });
        // Both the image and its container open ShowGoogleMapActivity with the park name and an
        // image URL made by appending getParkingMap to a fixed asset path.
        ivCarParkMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SmartParkingConfirmedPayActivity.this, ShowGoogleMapActivity.class);
                intent.putExtra("park_name", mInfo.getParkingName());
                intent.putExtra("url", "https://carpark-assets.example/web/assets/img/" + mInfo.getParkingMap());
                startActivity(intent);
            }
        });
        mapRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartParkingConfirmedPayActivity.this, ShowGoogleMapActivity.class);
                intent.putExtra("park_name", mInfo.getParkingName());
                intent.putExtra("url", "https://carpark-assets.example/web/assets/img/" + mInfo.getParkingMap());
                startActivity(intent);
            }
        });
        // Booking and payment references come from the booking; an empty payment reference shows
        // as blank.
        tvBookingReferenceNumber.setText(mInfo.getBookRefNo());
        tvTransactionReferenceNumber.setText(TextUtils.isEmpty(mInfo.getPaymentRefNo()) ? "" : mInfo.getPaymentRefNo());
        hardCodeText(mInfo.getParkingName(), ivWalkOne, ivWalkTwo, tvParkingLotPositionOne, tvParkingLotPositionTwo);
        // Hide asks for confirmation first. The two-argument path in addSubscribe(mInfo) closes
        // the screen only when the server returns true.
        RxView.clicks(btnHideThisBook)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        showNewTwoBtnDialog(getString(R.string.smart_parking_hide_this_booking), getString(R.string.cancel),
                                getString(R.string.smart_parking_hide), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        closeDialog();
                                        addSubscribe(mInfo);
                                    }
                                }, false, true);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // In confirmation mode the booking is added to the user's list with status "1" each time
        // setData runs. No loading dialog is shown, and the callback leaves the screen open in
        // this mode.
        if (mType == SHOW_BOOKING_INFO_TYPE) {
            addSubscribe(mInfo.getBookRefNo(), mInfo.getEmailAddress(), "1");
        }
    }

    /**
     * Posts to the same subscribe endpoint as the three-argument overload but sends no "status"
     * field. Data of true sets hadHideBooking and finishes. False or a missing body only closes
     * the loader, and a network failure shows the connection dialog.
     */
    private void addSubscribe(SmartParkInfoEntity info) {
        showLoadingDialog();
        String url = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_ADD_SUBSCRIBE;
        Map<String, String> map = new HashMap<>();
        map.put("duuid", SharedPreferencesUtils.getBaiduUser(this));
        map.put("newDuuid", CoreData.INSTALLATION_ID);
        map.put("bookRef", info.getBookRefNo());
        map.put("email", info.getEmailAddress());
        map.put("locale", LocaleManger.getSparkingLanguage(this));
        // The external user id is sent only while an access token is present.
        if (!TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
            map.put("externalUserId", CoreData.ACCESS_MagentoId);
        }
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult<Boolean>> booleanCall = api.SMART_PARK_BOOKING_ADD_SUBSCRIBE(url, map);
        booleanCall.enqueue(new retrofit2.Callback<HttpResult<Boolean>>() {
            @Override
            public void onResponse(Call<HttpResult<Boolean>> call, Response<HttpResult<Boolean>> response) {
                // Skips the UI work if the activity is already finishing when the response
                // arrives.
                if (!isFinishing()) {
                    closeLoadingDialog();
                    if (response != null && response.body() != null && response.body().getData() != null && response.body().getData().booleanValue()) {
                        hadHideBooking = true;
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResult<Boolean>> call, Throwable t) {
                if (!isFinishing()) {
                    t.printStackTrace();
                    closeLoadingDialog();
                    showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
                }
            }
        });
    }

    /**
     * Uses the same "4"/numeral test as setData, choosing walking icons for car park 4 and bus
     * icons otherwise. Each text is passed to CommonHKIA.changeSearchContentStyle with a marker
     * string: the sc or tc prefix for those languages, "T1:"/"T2:" for any other.
     */
    private void hardCodeText(String parkingName, AppCompatImageView ivOne, AppCompatImageView ivTwo, AppCompatTextView tvOne, AppCompatTextView tvTwo) {
        String language = LocaleManger.getCurrentLanguage(this, 0);
        if (parkingName.contains("4") || parkingName.contains("四")) {
            ivOne.setImageResource(R.drawable.icon_walk);
            ivTwo.setImageResource(R.drawable.icon_walk);
            String text1 = getString(R.string.smart_parking_car_park_four_walk_to_t1);
            String text2 = getString(R.string.smart_parking_car_park_four_walk_to_t2);
            if (language.equals("sc") || language.equals("tc")) {
                tvOne.setText(CommonHKIA.changeSearchContentStyle(text1, language.equals("sc") ? "往一号" : "往一號", 1));
                tvTwo.setText(CommonHKIA.changeSearchContentStyle(text2, language.equals("sc") ? "往二号" : "往二號", 1));
            } else {
                tvOne.setText(CommonHKIA.changeSearchContentStyle(text1, "T1:", 1));
                tvTwo.setText(CommonHKIA.changeSearchContentStyle(text2, "T2:", 1));
            }
        } else {
            ivOne.setImageResource(R.drawable.icon_bus);
            ivTwo.setImageResource(R.drawable.icon_bus);
            String text1 = getString(R.string.smart_parking_skycity_walk_to_t1);
            String text2 = getString(R.string.smart_parking_skycity_walk_to_t2);
            if (language.equals("sc") || language.equals("tc")) {
                tvOne.setText(CommonHKIA.changeSearchContentStyle(text1, language.equals("sc") ? "往一号" : "往一號", 1));
                tvTwo.setText(CommonHKIA.changeSearchContentStyle(text2, language.equals("sc") ? "往二号" : "往二號", 1));
            } else {
                tvOne.setText(CommonHKIA.changeSearchContentStyle(text1, "T1:", 1));
                tvTwo.setText(CommonHKIA.changeSearchContentStyle(text2, "T2:", 1));
            }
        }
    }

    /**
     * Closes any open dialogs before leaving, then sets the result. If no branch below sets one,
     * the caller gets the default RESULT_CANCELED.
     */
    @Override
    public void finish() {
        closeLoadingDialog();
        closeDialog();
        if (mInfo != null) {
            // Card launches report only a cancellation or a time change; a hide alone is not
            // reported on this path.
            if (fromCard) {
                if (hadCancelBooking) {
                    Intent intent = new Intent();
                    intent.putExtra("info", mInfo);
                    intent.putExtra("cancel", hadCancelBooking);
                    intent.putExtra("hide", hadHideBooking);
                    setResult(RESULT_OK, intent);
                } else if (hadChangedBookingTime) {
                    Intent intent = new Intent();
                    intent.putExtra("info", mInfo);
                    intent.putExtra("hadChangedBookingTime", hadChangedBookingTime);
                    intent.putExtra("time", mTime);
                    setResult(RESULT_OK, intent);
                }
            } else {
                // Confirmation and edit-done modes always return RESULT_OK, and success is true
                // only for edit-done.
                if (mType == SHOW_EDIT_DONE_TYPE || mType == SHOW_BOOKING_INFO_TYPE) {
                    Intent intent = new Intent();
                    intent.putExtra("info", mInfo);
                    intent.putExtra("success", mType == SHOW_EDIT_DONE_TYPE);
                    setResult(RESULT_OK, intent);
                } else {
                    if (hadCancelBooking) {
                        Intent intent = new Intent();
                        intent.putExtra("info", mInfo);
                        intent.putExtra("cancel", hadCancelBooking);
                        intent.putExtra("hide", hadHideBooking);
                        setResult(RESULT_OK, intent);
                    } else if (hadChangedBookingTime) {
                        Intent intent = new Intent();
                        intent.putExtra("info", mInfo);
                        intent.putExtra("hadChangedBookingTime", hadChangedBookingTime);
                        intent.putExtra("time", mTime);
                        setResult(RESULT_OK, intent);
                    } else if (hadHideBooking) {
                        Intent intent = new Intent();
                        intent.putExtra("info", mInfo);
                        intent.putExtra("hide", hadHideBooking);
                        setResult(RESULT_OK, intent);
                    } else if (mType == SHOW_SEARCH_BOOKING_TYPE && searchAddSubscribe) {
                        Intent intent = new Intent();
                        intent.putExtra("info", mInfo);
                        intent.putExtra("success", mType == SHOW_EDIT_DONE_TYPE);
                        setResult(RESULT_OK, intent);
                    }
                }
            }
        } else {
            // Instant-pay mode has no booking and always reports success=true.
            if (mType == SHOW_INSTANT_PAY_TYPE) {
                Intent intent = new Intent();
                intent.putExtra("success", true);
                setResult(RESULT_OK, intent);
            }
        }
        super.finish();
    }

    /**
     * Acts only on a 202 result with RESULT_OK and data. cancel=false is read as a time change and
     * finishes at once. cancel=true keeps the screen open and re-fetches the booking so it shows
     * as cancelled with its refund; finish() later reports the cancellation.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == RESULT_OK && requestCode == 202) {
                mTime = data.getParcelableExtra("time");
                hadCancelBooking = data.getBooleanExtra("cancel", false);
                if (!hadCancelBooking) {
                    hadChangedBookingTime = true;
                    finish();
                } else {
                    showLoadingDialog();
                    search(mInfo.getEmailAddress(), mInfo.getBookRefNo());
                }

            }
        }
    }

    /**
     * Looks the booking up by reference and email and takes the first match, replacing mInfo and
     * rerunning setData with the field needShow. An unsuccessful or empty response leaves the
     * screen unchanged; a network failure shows the not-found dialog. Both callbacks catch
     * exceptions.
     */
    private void search(String email, String bookRef) {
        showLoadingDialog();
        String url = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_SEARCH;
        Map<String, String> map = new HashMap<>();
        map.put("bookRefNo", bookRef);
        map.put("email", email);
        map.put("locale", LocaleManger.getSparkingLanguage(this));
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult<List<SmartParkInfoEntity>>> booleanCall = api.SMART_PARK_BOOKING_SEARCH(url, map);
        booleanCall.enqueue(new retrofit2.Callback<HttpResult<List<SmartParkInfoEntity>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<SmartParkInfoEntity>>> call, Response<HttpResult<List<SmartParkInfoEntity>>> response) {
                try {
                    closeLoadingDialog();
                    if (response != null && response.body() != null && response.body().isSuccess()) {
                        if (response.body() != null && response.body().getData() != null && !response.body().getData().isEmpty()) {
                            SmartParkInfoEntity smartParkInfoEntity = response.body().getData().get(0);
                            if (smartParkInfoEntity != null) {
                                mInfo = smartParkInfoEntity;
                                setData(needShow);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<HttpResult<List<SmartParkInfoEntity>>> call, Throwable t) {
                try {
                    t.printStackTrace();
                    closeLoadingDialog();
                    showNewOneBtnDialog(getString(R.string.smart_parking_booking_not_found_please_try_again), getString(R.string.ok), null, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the given status together with the device ids and locale. The response body is not
     * inspected, so any HTTP response counts: in search mode it sets searchAddSubscribe and
     * finishes, and in other modes it only closes the loader.
     */
    private void addSubscribe(@NonNull String bookRef, @NonNull String email, @NonNull String status) {
        String url = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_ADD_SUBSCRIBE;
        Map<String, String> map = new HashMap<>();
        map.put("duuid", SharedPreferencesUtils.getBaiduUser(getBaseContext()));
        map.put("newDuuid", CoreData.INSTALLATION_ID);
        map.put("bookRef", bookRef);
        map.put("email", email);
        map.put("status", status);
        map.put("locale", LocaleManger.getSparkingLanguage(this));
        if (!TextUtils.isEmpty(CoreData.ACCESS_TOKEN)) {
            map.put("externalUserId", CoreData.ACCESS_MagentoId);
        }
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult<Boolean>> booleanCall = api.SMART_PARK_BOOKING_ADD_SUBSCRIBE(url, map);
        booleanCall.enqueue(new retrofit2.Callback<HttpResult<Boolean>>() {
            @Override
            public void onResponse(Call<HttpResult<Boolean>> call, Response<HttpResult<Boolean>> response) {
                if (!isFinishing()) {
                    closeLoadingDialog();
                    if (mType == SHOW_SEARCH_BOOKING_TYPE) {
                        searchAddSubscribe = true;
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResult<Boolean>> call, Throwable t) {
                if (!isFinishing()) {
                    t.printStackTrace();
                    closeLoadingDialog();
                    showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok), null, true);
                }
            }
        });
    }


    /**
     * The last four characters are taken as HHmm; for example, a string ending "1430" shows
     * "14:30". The full string goes to DateUtils for the date line. Null or empty input leaves
     * both views untouched.
     */
    private void setText(String dateTime, AppCompatTextView textView, AppCompatTextView textView2) {
        if (!TextUtils.isEmpty(dateTime)) {
            String time = dateTime.substring(dateTime.length() - 4, dateTime.length());
            textView2.setText(time.substring(0, 2) + ":" + time.substring(2, time.length()));
            textView.setText(DateUtils.getDateInDDMMMYYY(dateTime, textView.getContext()));
        }
    }
}
