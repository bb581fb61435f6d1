/*
 * Collects the details for a new smart-parking booking, or for a change to an existing one, and
 * sends them to the parking booking API. It then hands off to a payment, refund or confirmation
 * screen. A caller starts it through toHere with the chosen times, the parking position and the
 * reserve result. When an existing booking entity is also passed, the screen runs in edit mode
 * with prefilled and partly locked fields. Input listeners clean up text as it is typed and call
 * validateContent, which sets how the payment button looks and, on submit, reports the first
 * error. Every child screen reports back on request code 203, and a countdown started in onCreate
 * ends the screen with a timeout result.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.TransportSearch.CustomEditText;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.SharedPreferencesUtils;
import com.dordetia.myflight.Utils.StringUtils;
import com.dordetia.myflight.Utils.object.ChooseBookCarParkTime;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.SParkStoreResult;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.dordetia.myflight.Utils.object.SmartParkPositionInfoEntity;
import com.dordetia.myflight.Utils.object.SmartParkReserve;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.lcodecore.extextview.RemainTimeOutTextView;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParkDetailsInfoActivity extends _AbstractActivity {

    /**
     * Card number entry is split across three fields of 4, 2 and 4 characters; creditCardNumber
     * joins them with a '*' between the second and third parts.
     */
    private CustomEditText etConfirmEmail, etCreditCardPartOne, etCreditCardPartTwo, etCreditCardPartThree;
    CustomEditText etPhoneNumber, etEmail, etDepartureFlight, etArrivalFlightNumber, etOctopusNumber,
            etVehicleLicenseNumber;

    private RelativeLayout rlLicensePlateNum, rlEmail, rlConfirmEmail, rlOctopusInput, rlClassicPayInput;
    private LinearLayout llEntryExitInfo;
    private AppCompatTextView tvVehicleRequired, tvEmailRequired, tvConfirmEmailRequired, tvCreditCardNumberRequired,
            tvOctopusCardNumberRequired;
    private IconFontTextView iftvAgreeRuleOne, iftvAgreeRuleTwo, iftvCardIsForEntryAndExitInfo, iftvOctopusInfo;

    /**
     * Kept in a field so the license plate watcher can detach itself while it rewrites the text
     * and attach again afterwards; otherwise its own setText would call it again.
     */
    private TextWatcher watcher;
    private AppCompatCheckBox cbOctopus;
    AppCompatCheckBox cbClassicPay;
    private AppCompatButton btnPaymentMethod;
    /**
     * Day lists behind the two date pickers. The dialog returns a position that is looked up in
     * these lists, so each list must stay in the same order as the strings shown.
     */
    private List<CalendarDay> arrivalTimeList, departTimeList;
    /**
     * Set only when a booking entity came in the intent; onKeyDown reads it to cancel the held
     * booking on back.
     */
    private boolean isInEditBooking;

    private ScrollView sv;

    /**
     * Existing booking passed by the caller: non-null means edit mode, null means a new booking.
     */
    SmartParkInfoEntity mInfo;
    SmartParkPositionInfoEntity mPosition;
    private ChooseBookCarParkTime mTime;
    /**
     * Reserve result from the caller. It supplies the booking reference, pay reference, currency
     * and status, plus the fee as a string that is parsed with Integer.parseInt wherever it is
     * used as a number.
     */
    SmartParkReserve mReverse;

    private RemainTimeOutTextView tvRemainConfirmTime;
    private CustomTextView tvCarParkName, tvParkingEntryTime, tvParkingEntryHourMin, tvParkingExitTime,
            tvParkingExitHourMin, tvParkingAmount;
    private AppCompatTextView tvDepartureFlightDate, tvArrivalFlightDate, tvPreviewPrice;

    /**
     * Flight dates picked in the dialogs. Each stays null until a pick is made, and then the
     * selected entry date and the last day in mTime's list stand in.
     */
    CalendarDay departureTimeDate, arrivalTimeDate;


    /**
     * Does nothing when the fragment is detached or its activity is finishing. Request code 203 is
     * sent through the fragment, so the result set in onActivityResult or timeOutHandle reaches
     * that fragment. Leaving info null starts a new booking; passing it starts edit mode.
     */
    public static void toHere(@Nullable SmartParkInfoEntity info, @NonNull ChooseBookCarParkTime time,
                              @NonNull SmartParkPositionInfoEntity position, @NonNull SmartParkReserve reserve,
                              Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }

        Intent intent = new Intent(fragment.getActivity(), ParkDetailsInfoActivity.class);
        if (info != null) {
            intent.putExtra("info", info);
        }
        intent.putExtra("time", time);
        intent.putExtra("position", position);
        intent.putExtra("reserve", reserve);
        fragment.startActivityForResult(intent, 203);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_parking_info);

        // Logs the reserve-now analytics event through FlurryHelper each time onCreate runs,
        // including when the activity is re-created.
        FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_RESERVE_NOW);

        new HeaderWrapper(this, R.string.smart_parking, HeaderWrapper.SHOW_BACK_TITLE);

        // time, position and reserve are used below without null checks, so the caller must always
        // put them in the intent; info may be missing.
        mInfo = getIntent().getParcelableExtra("info");
        mTime = getIntent().getParcelableExtra("time");
        mPosition = getIntent().getParcelableExtra("position");
        mReverse = getIntent().getParcelableExtra("reserve");

        // Views are looked up once here, and every listener and validateContent afterwards works
        // on these fields.
        tvRemainConfirmTime = (RemainTimeOutTextView) findViewById(R.id.tv_remain_confirm_time);
        tvCarParkName = (CustomTextView) findViewById(R.id.tv_car_park_name);
        tvParkingEntryTime = (CustomTextView) findViewById(R.id.tv_parking_entry_time);
        tvParkingEntryHourMin = (CustomTextView) findViewById(R.id.tv_parking_entry_hour_min);

        tvParkingExitTime = (CustomTextView) findViewById(R.id.tv_parking_exit_time);
        tvParkingExitHourMin = (CustomTextView) findViewById(R.id.tv_parking_exit_hour_min);
        tvParkingAmount = (CustomTextView) findViewById(R.id.tv_parking_amount);

        etVehicleLicenseNumber = (CustomEditText) findViewById(R.id.et_vehicle_license_number);
        etPhoneNumber = (CustomEditText) findViewById(R.id.et_phone_number);
        etEmail = (CustomEditText) findViewById(R.id.et_email);
        etConfirmEmail = (CustomEditText) findViewById(R.id.et_confirm_email);

        etDepartureFlight = (CustomEditText) findViewById(R.id.et_departure_flight);
        etArrivalFlightNumber = (CustomEditText) findViewById(R.id.et_arrival_flight_number);

        etCreditCardPartOne = (CustomEditText) findViewById(R.id.et_credit_card_part_one);
        etCreditCardPartTwo = (CustomEditText) findViewById(R.id.et_credit_card_part_two);
        etCreditCardPartThree = (CustomEditText) findViewById(R.id.et_credit_card_part_three);
        etOctopusNumber = (CustomEditText) findViewById(R.id.et_octopus_number);
        sv = (ScrollView) findViewById(R.id.sv);

        rlLicensePlateNum = (RelativeLayout) findViewById(R.id.rl_license_plate_num);
        rlEmail = (RelativeLayout) findViewById(R.id.rl_email);
        rlConfirmEmail = (RelativeLayout) findViewById(R.id.rl_confirm_email);
        cbClassicPay = (AppCompatCheckBox) findViewById(R.id.cb_android_pay_and_classic_pay);
        cbOctopus = (AppCompatCheckBox) findViewById(R.id.cb_octopus);

        iftvAgreeRuleOne = (IconFontTextView) findViewById(R.id.cbx_rule_one);
        iftvAgreeRuleTwo = (IconFontTextView) findViewById(R.id.cbx_rule_two);
        btnPaymentMethod = (AppCompatButton) findViewById(R.id.btn_payment_method);
        rlClassicPayInput = (RelativeLayout) findViewById(R.id.rl_classic_pay_input);
        rlOctopusInput = (RelativeLayout) findViewById(R.id.rl_octopus_input);
        llEntryExitInfo = (LinearLayout) findViewById(R.id.ll_entry_exit_info);

        tvVehicleRequired = (AppCompatTextView) findViewById(R.id.tv_vehicle_required);
        tvEmailRequired = (AppCompatTextView) findViewById(R.id.tv_email_required);
        tvConfirmEmailRequired = (AppCompatTextView) findViewById(R.id.tv_confirm_email_required);
        tvCreditCardNumberRequired = (AppCompatTextView) findViewById(R.id.tv_credit_card_number_required);
        tvOctopusCardNumberRequired = (AppCompatTextView) findViewById(R.id.tv_octopus_card_number_required);
        iftvCardIsForEntryAndExitInfo = (IconFontTextView) findViewById(R.id.iftv_card_is_for_entry_and_exit_info);
        iftvOctopusInfo = (IconFontTextView) findViewById(R.id.iftv_octopus_info);

        tvDepartureFlightDate = (AppCompatTextView) findViewById(R.id.tv_departure_flight_date);
        tvArrivalFlightDate = (AppCompatTextView) findViewById(R.id.tv_arrival_flight_date);

        tvPreviewPrice = (AppCompatTextView) findViewById(R.id.tv_preview_price);

        // Starts the confirmation countdown with 15 * 60 = 900 as its span. When it runs out, the
        // callback set near the end of onCreate shows the timeout dialog.
        tvRemainConfirmTime.setPassTime(15 * 60, true);

        // Any parking name containing "4" or "四" shows the car park 4 outdoor zone title. Every
        // other name shows the other car park title.
        if (!TextUtils.isEmpty(mPosition.getParkingName())) {
            if (mPosition.getParkingName().contains("4") || mPosition.getParkingName().contains("四")) {
                tvCarParkName.setText(R.string.smart_parking_car_park_4_outdoor_zoon);
            } else {
                tvCarParkName.setText(R.string.smart_parking_skycity_car_park);
            }
        }

        // Entry date and HHmm time fill the entry labels. The exit date is the last day in mTime's
        // list, so a list of three days ending on day D shows D as the exit.
        setText(mTime.getSelectEntryDate(), mTime.getEntryHourAndMin(), tvParkingEntryTime, tvParkingEntryHourMin);

        setText(mTime.getList().get(mTime.getList().size() - 1), mTime.getExitHourAndMin(), tvParkingExitTime, tvParkingExitHourMin);

        // The flight date labels start from the same entry and exit days, with no hour view
        // passed; edit mode replaces them with the stored flight dates further down.
        setText(mTime.getSelectEntryDate(), mTime.getEntryHourAndMin(), tvDepartureFlightDate, null);

        setText(mTime.getList().get(mTime.getList().size() - 1), mTime.getExitHourAndMin(), tvArrivalFlightDate, null);

        // A new booking shows the reserve fee as it is; edit mode overwrites this label with a
        // total derived from the old amount.
        tvParkingAmount.setText("$" + mReverse.getParkingFee());


        // isInEditBooking follows mInfo. In edit mode the amount, the tip, the prefilled fields
        // and the back behaviour all change below.
        if (mInfo != null) {
            /**
             * Edit Booking
             */
            isInEditBooking = true;

            // The old amount is shown struck through next to the booking reference, so the
            // previous and the new figure are both on screen.
            tvPreviewPrice.setVisibility(View.VISIBLE);
            AppCompatTextView tvPreviewPriceA = (AppCompatTextView) findViewById(R.id.tv_preview_price_a);
            tvPreviewPriceA.setVisibility(View.VISIBLE);
            tvPreviewPriceA.getPaint().setAntiAlias(true);
            tvPreviewPriceA.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvPreviewPrice.setText(getString(R.string.smart_parking_booking_reference_number) + " " + mInfo.getBookRefNo() + " ($" + mInfo.getAmt() + ")");

            tvParkingAmount.setTextColor(Color.parseColor("#d33d00"));

            // In edit mode the button shows the confirm-update text, but validateContent still
            // decides whether its background looks enabled.
            btnPaymentMethod.setText(getString(R.string.smart_parking_confirm_update));

            AppCompatTextView tvExtraTip = (AppCompatTextView) findViewById(R.id.tv_extra_tip);
            String tipString = "";
            // The reserve status decides the total and the tip shown. CHANGE_OK keeps the old
            // amount and a refund of 0. A status containing refund shows old minus fee: old 200
            // and fee 50 give $150 with 50 refunded. Any other status shows old plus fee: 200 and
            // 50 give $250 with 50 extra. In that last branch an empty fee counts as 0.
            if (mReverse.getStatus().toLowerCase().contains("change_ok")) {
                ((AppCompatTextView) findViewById(R.id.tv_parking_amount_unit)).setTextColor(Color.parseColor("#d33d00"));
                tvParkingAmount.setText("$" + String.valueOf(mInfo.getAmt()));
                tipString = String.format(getString(R.string.smart_parking_will_be_refund), "0");
            } else {
                ((AppCompatTextView) findViewById(R.id.tv_parking_amount_unit)).setTextColor(Color.parseColor("#d33d00"));
                if (mReverse.getStatus().toLowerCase().contains("refund")) {
                    tvParkingAmount.setText("$" + (mInfo.getAmt() - Integer.parseInt(mReverse.getParkingFee())));
                    tipString = String.format(getString(R.string.smart_parking_will_be_refund), mReverse.getParkingFee());
                } else {
                    tvParkingAmount.setText("$" + (mInfo.getAmt() + Integer.parseInt(TextUtils.isEmpty(mReverse.getParkingFee()) ? "0" : mReverse.getParkingFee())));
                    tipString = String.format(getString(R.string.smart_parking_extra_will_be_charge),
                            String.valueOf(Integer.parseInt(TextUtils.isEmpty(mReverse.getParkingFee()) ? "0" : mReverse.getParkingFee())));
                }
            }

            // Whatever the status, the struck-through label shows the old amount.
            tvPreviewPriceA.setText("$" + String.valueOf(mInfo.getAmt()));
            tvExtraTip.setText(tipString);
            tvExtraTip.setVisibility(View.VISIBLE);

            // Each field falls back to an empty string when the stored value is empty.
            etVehicleLicenseNumber.setText(TextUtils.isEmpty(mInfo.getCarPlateNo()) ? "" : mInfo.getCarPlateNo());
            etPhoneNumber.setText(TextUtils.isEmpty(mInfo.getContactNo()) ? "" : mInfo.getContactNo());
            etEmail.setText(TextUtils.isEmpty(mInfo.getEmailAddress()) ? "" : mInfo.getEmailAddress());
            etConfirmEmail.setText(TextUtils.isEmpty(mInfo.getEmailAddress()) ? "" : mInfo.getEmailAddress());
            etDepartureFlight.setText(TextUtils.isEmpty(mInfo.getDepartureFlightNo()) ? "" : mInfo.getDepartureFlightNo());
            etArrivalFlightNumber.setText(TextUtils.isEmpty(mInfo.getArrivalFlightNo()) ? "" : mInfo.getArrivalFlightNo());

            //set user edit text cannot input
            etVehicleLicenseNumber.setKeyListener(null);
            etEmail.setKeyListener(null);
            etConfirmEmail.setKeyListener(null);

            // The grey background marks the plate field and both email fields as locked in edit
            // mode, since their key listeners were removed just above.
            int grayColor = Color.parseColor("#FFE4E4E4");
            etVehicleLicenseNumber.setBackgroundColor(grayColor);
            etEmail.setBackgroundColor(grayColor);
            etConfirmEmail.setBackgroundColor(grayColor);


            try {
                // Stored flight dates arrive as yyyyMMdd strings. If parsing fails, the labels
                // keep the entry and exit days set earlier. Only the labels change:
                // departureTimeDate and arrivalTimeDate stay null, so the pickers and submit still
                // start from mTime.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                Date departureDate = simpleDateFormat.parse(mInfo.getDepartureDate());
                Date arrivalDate = simpleDateFormat.parse(mInfo.getArrivalDate());

                CalendarDay calendarDay1 = CalendarDay.from(departureDate);
                CalendarDay calendarDay2 = CalendarDay.from(arrivalDate);

                setText(calendarDay1, null, tvDepartureFlightDate, null);
                setText(calendarDay2, null, tvArrivalFlightDate, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An entry method containing CRED selects classic pay. Any other non-empty method that
            // has a stored card number selects cbOctopus.
            if (!TextUtils.isEmpty(mInfo.getEntryMethod())) {
                if (mInfo.getEntryMethod().contains("CRED")) {
                    //Credit card
                    cbClassicPay.setChecked(true);
                    // The stored card number is split back into the three fields only when it has
                    // the 11-character form made by creditCardNumber. For example, 123456*7890
                    // splits into 1234, 56 and 7890.
                    if (!TextUtils.isEmpty(mInfo.getCardNo()) && mInfo.getCardNo().length() == 11 && mInfo.getCardNo().contains("*")) {
                        String[] cardNumber = mInfo.getCardNo().split("\\*");
                        etCreditCardPartOne.setText(cardNumber[0].substring(0, 4));
                        etCreditCardPartTwo.setText(cardNumber[0].substring(4, 6));
                        etCreditCardPartThree.setText(cardNumber[1]);
                        etCreditCardPartThree.clearFocus();
                    }
                } else {
                    if (!TextUtils.isEmpty(mInfo.getCardNo())) {
                        //Octopus
                        cbOctopus.setChecked(true);
                        // The checkbox listeners are attached later in onCreate, so here both
                        // checkboxes and both input rows are set by hand.
                        rlOctopusInput.setVisibility(View.VISIBLE);
                        etOctopusNumber.setText(mInfo.getCardNo());
                        etOctopusNumber.clearFocus();
                        cbClassicPay.setChecked(false);
                        rlClassicPayInput.setVisibility(View.GONE);
                    }
                }
            }

            // In edit mode the header back arrow releases the held booking instead of leaving at
            // once. cancelHoldParking finishes the activity when its request returns or fails.
            findViewById(R.id.iftv_smart_parking_header_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelHoldParking(mInfo.getBookRefNo(), mInfo.getEmailAddress());
                }
            });
        } else if (!TextUtils.isEmpty(CoreData.ACCESS_TOKEN) && !TextUtils.isEmpty(SharedPreferencesUtils.getLoginEmail(this))) {
            // For a new booking, a logged-in user's saved email fills both email fields, so the
            // match check in validateContent passes at once.
            String email = SharedPreferencesUtils.getLoginEmail(this);
            etEmail.setText(email);
            etConfirmEmail.setText(email);
        }


        // Each card part is debounced by 200 ms on the main thread, so validation runs once typing
        // pauses rather than on every key. A full part moves focus on: 4 characters in part one, 2
        // in part two.
        RxTextView.textChanges(etCreditCardPartOne)
                .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull CharSequence charSequence) throws Exception {
                        if (charSequence.length() == 4) {
                            etCreditCardPartTwo.requestFocus();
                        }
                        validateContent(false); //After 200 milliseconds execute validateContent method.
                    }
                });

        RxTextView.textChanges(etCreditCardPartTwo)
                .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull CharSequence charSequence) throws Exception {
                        if (charSequence.length() == 2) {
                            etCreditCardPartThree.requestFocus();
                        }
                        validateContent(false); //After 200 milliseconds execute validateContent method.
                    }
                });

        // A complete third part checks the whole length quietly, without showing the required
        // label.
        RxTextView.textChanges(etCreditCardPartThree)
                .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull CharSequence charSequence) throws Exception {
                        if (charSequence.length() == 4) {
                            checkCreditCardNumberLength(false);
                        }
                        validateContent(false); // When the credit card text is changed, it call the validateContent method.
                    }
                });

        // Pressing done on the keyboard also checks the length. Returning false leaves the default
        // editor action to the system.
        etCreditCardPartThree.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkCreditCardNumberLength(false);
                }
                validateContent(false);
                return false;
            }
        });

        // Rewrites the plate as it is typed. It keeps only spaces and ASCII letters and digits,
        // then uppercases the result. A space survives only while the whole text has fewer than
        // two spaces, so a second space drops every space: ab 12 3 becomes AB123, and ab-1 becomes
        // AB1.
        watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                String str = sequence.toString();
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < str.length(); i++) {
                    char ch = str.charAt(i);
                    if (ch == ' ' || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
                        if (ch == ' ') {
                            int count1 = 0;
                            for (int j = 0; j < sequence.length(); j++) {
                                char ch2 = sequence.charAt(j);
                                if (ch2 == ' ') {
                                    count1++;
                                }
                            }
                            if (count1 < 2) {
                                sb.append(ch);
                            }
                        } else {
                            sb.append(ch);
                        }
                    }
                }

                // Uppercasing happens here, so a single lowercase letter is enough to make the
                // result differ from the typed text and trigger the rewrite.
                String result = sb.toString().replaceAll("[\\s]{2,}", " ").toUpperCase();

                // The watcher is removed around setText so that the rewrite does not call
                // onTextChanged again.
                if (!str.equals(result)) {
                    etVehicleLicenseNumber.removeTextChangedListener(watcher);
                    etVehicleLicenseNumber.setText(result);
                    etVehicleLicenseNumber.addTextChangedListener(watcher);

                    if (!TextUtils.isEmpty(result)) {
                        // The cursor goes to where the insertion ended, start + count, but never
                        // past the new length or position 8. For example, a hyphen typed after
                        // AB12 gives start + count = 5, while the cleaned AB12 has length 4, so
                        // the cursor lands at 4.
                        int hasInputCount = start + count;
                        if (hasInputCount > result.length()) {
                            etVehicleLicenseNumber.setSelection(result.length() > 8 ? 8 : result.length());
                        } else {
                            etVehicleLicenseNumber.setSelection(hasInputCount > 8 ? 8 : hasInputCount);
                        }
                    }

                } else {
                    String str2 = sequence.toString();
                    if (!str.toUpperCase().equals(str2)) {
                        etVehicleLicenseNumber.removeTextChangedListener(watcher);
                        etVehicleLicenseNumber.setText(str.toUpperCase());
                        etVehicleLicenseNumber.addTextChangedListener(watcher);

                        if (!TextUtils.isEmpty(str)) {

                            int hasInputCount = start + count;

                            if (hasInputCount > str.length()) {
                                etVehicleLicenseNumber.setSelection(result.length() > 8 ? 8 : str.length());
                            } else {
                                etVehicleLicenseNumber.setSelection(hasInputCount > 8 ? 8 : hasInputCount);
                            }
                        }
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        // Attached only after the edit-mode prefill, so a stored plate is shown without being
        // rewritten.
        etVehicleLicenseNumber.addTextChangedListener(watcher);

        etPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Only pure insertions, where before is 0, are filtered. The inserted slice keeps
                // its digits and the text around it is kept as it is, so pasting 9-8 into an empty
                // field gives 98. setText fires this watcher again, but the text then matches and
                // the second pass changes nothing.
                if (before == 0) {
                    int end = start + count;
                    String str = sequence.subSequence(start, start + count).toString();
                    StringBuilder sb = new StringBuilder();
                    sb.append(sequence.subSequence(0, start));
                    for (int i = 0; i < str.length(); i++) {
                        char ch = str.charAt(i);
                        if (ch >= '0' && ch <= '9') {
                            sb.append(ch);
                        }
                    }
                    sb.append(sequence.subSequence(end, sequence.length()));
                    str = sb.toString();
                    if (!sequence.toString().equals(str)) {
                        etPhoneNumber.setText(sb);

                        if (sb.length() > 0 && sb.length() >= start) {
                            // The cursor goes back to where the insertion started.
                            etPhoneNumber.setSelection(start);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable sequence) {
                // Validation runs only once the field holds more than one character; an empty
                // field or a single digit skips it.
                int inputLength = sequence.length();
                if (inputLength > 1) {
                    validateContent(false);
                }
            }
        });


        RxTextView.textChanges(etEmail)
                .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull CharSequence charSequence) throws Exception {
                        // Changes that leave fewer than two characters neither hide the required
                        // label nor revalidate.
                        if (charSequence.length() > 1) {
                            if (tvEmailRequired.getVisibility() == View.VISIBLE) {
                                tvEmailRequired.setVisibility(View.GONE);
                            }
                            validateContent(false);
                        }
                    }
                });

        RxTextView.textChanges(etConfirmEmail)
                .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull CharSequence charSequence) throws Exception {
                        if (charSequence.length() > 1) {
                            if (tvConfirmEmailRequired.getVisibility() == View.VISIBLE) {
                                tvConfirmEmailRequired.setVisibility(View.GONE);
                            }
                            validateContent(false);
                        }
                    }
                });

        etDepartureFlight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Unlike the plate watcher, only the inserted slice is filtered and the text
                // before and after it is kept. Spaces in the slice survive only while the whole
                // text has fewer than two; then whitespace runs collapse and everything is
                // uppercased, so a typed q becomes Q.
                int end = start + count;
                String str = sequence.subSequence(start, start + count).toString();
                StringBuilder sb = new StringBuilder();
                sb.append(sequence.subSequence(0, start));
                for (int i = 0; i < str.length(); i++) {
                    char ch = str.charAt(i);
                    if (ch == ' ' || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
                        if (ch == ' ') {
                            int count1 = 0;
                            for (int j = 0; j < sequence.length(); j++) {
                                char ch2 = sequence.charAt(j);
                                if (ch2 == ' ') {
                                    count1++;
                                }
                            }
                            if (count1 < 2) {
                                sb.append(ch);
                            }
                        } else {
                            sb.append(ch);
                        }
                    }
                }
                // The text after the insertion is appended unchanged, and only when something
                // follows it.
                if (end < sequence.length()) {
                    sb.append(sequence.subSequence(end, sequence.length()));
                }
                str = sb.toString().replaceAll("[\\s]{2,}", " ").toUpperCase();
                // setText runs this watcher again without detaching it; the second pass finds the
                // text already clean and stops. The cursor is set to start + count only when that
                // position still fits the new text.
                if (!sequence.toString().equals(str)) {
                    etDepartureFlight.setText(str);

                    if (str.length() > 0 && str.length() >= end) {
                        etDepartureFlight.setSelection(end);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Same filtering as the departure flight field, applied to the arrival flight number.
        etArrivalFlightNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                int end = start + count;
                String str = sequence.subSequence(start, start + count).toString();
                StringBuilder sb = new StringBuilder();
                sb.append(sequence.subSequence(0, start));
                for (int i = 0; i < str.length(); i++) {
                    char ch = str.charAt(i);
                    if (ch == ' ' || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9')) {
                        if (ch == ' ') {
                            int count1 = 0;
                            for (int j = 0; j < sequence.length(); j++) {
                                char ch2 = sequence.charAt(j);
                                if (ch2 == ' ') {
                                    count1++;
                                }
                            }
                            if (count1 < 2) {
                                sb.append(ch);
                            }
                        } else {
                            sb.append(ch);
                        }
                    }
                }
                if (end < sequence.length()) {
                    sb.append(sequence.subSequence(end, sequence.length()));
                }
                str = sb.toString().replaceAll("[\\s]{2,}", " ").toUpperCase();
                if (!sequence.toString().equals(str)) {
                    etArrivalFlightNumber.setText(str);

                    if (str.length() > 0 && str.length() >= end) {
                        etArrivalFlightNumber.setSelection(end);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });


        RxTextView.textChanges(etOctopusNumber)
                .debounce(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull CharSequence charSequence) throws Exception {
                        // The required label hides once two or more characters are present, but
                        // validation runs on every debounced change, including one that empties
                        // the field.
                        if (charSequence.length() > 1) {
                            if (tvOctopusCardNumberRequired.getVisibility() == View.VISIBLE) {
                                tvOctopusCardNumberRequired.setVisibility(View.GONE);
                            }
                        }
                        validateContent(false);
                    }
                });


        cbOctopus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the two payment options opposite. CompoundButton fires its listener only
                // when the checked state actually changes, so cbClassicPay's listener sets this
                // box to the value it already has, and the exchange stops after one round.
                cbClassicPay.setChecked(!isChecked);

                if (isChecked) {
                    // Showing the octopus row hides the card row and its required label; the card
                    // row comes back through the cbClassicPay listener.
                    rlClassicPayInput.setVisibility(View.GONE);
                    rlOctopusInput.setVisibility(View.VISIBLE);
                    etOctopusNumber.requestFocus();
                    tvCreditCardNumberRequired.setVisibility(View.GONE);
                    validateContent(false); // if cbOctopus is true and it call the validateContent method.
                } else {
                    validateContent(false); // if cbOctopus is false and it call the validateContent method
                }
            }
        });

        try {
            CustomTextView tvRuleOne = (CustomTextView) findViewById(R.id.tv_rule_one);
            CustomTextView tvRuleTwo = (CustomTextView) findViewById(R.id.tv_rule_two);

            // The %1$s and %2$s placeholders are replaced literally rather than through
            // String.format. Each inserted name then gets a SmartParkingClickSpan over the exact
            // range found with indexOf. If a name is not found, indexOf gives -1, setSpan throws,
            // and the catch skips the rest of this block.
            String ruleOne = getString(R.string.smart_parking_new_clause_one);
            final String mHongKong = getString(R.string.smart_parking_hong_kong_international_air_port);
            final String mCarPark = getString(R.string.smart_parking_hong_kong_international_airport_car_park);
            ruleOne = ruleOne.replace("%1$s", mHongKong).replace("%2$s", mCarPark);

            int indexHongKong = ruleOne.indexOf(mHongKong);
            int indexCarPark = ruleOne.indexOf(mCarPark);

            SpannableString ss = new SpannableString(ruleOne);
            ss.setSpan(new SmartParkingClickSpan(mHongKong, this, false), indexHongKong, indexHongKong + mHongKong.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ss.setSpan(new SmartParkingClickSpan(mCarPark, this, false), indexCarPark, indexCarPark + mCarPark.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            tvRuleOne.setText(ss);
            // LinkMovementMethod is set so the text view passes taps on to its click spans.
            tvRuleOne.setMovementMethod(new LinkMovementMethod());


            String ruleTwo = getString(R.string.smart_parking_new_clause_two);
            final String mPrivate = getString(R.string.smart_parking_private);
            // The second clause goes through String.format with the default locale, so its
            // placeholder must be a real format specifier.
            ruleTwo = String.format(Locale.getDefault(), ruleTwo, mPrivate);
            int indexOfPrivate = ruleTwo.indexOf(mPrivate);
            SpannableString ssTwo = new SpannableString(ruleTwo);
            ssTwo.setSpan(new SmartParkingClickSpan(mPrivate, this, false), indexOfPrivate, indexOfPrivate + mPrivate.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            tvRuleTwo.setText(ssTwo);
            tvRuleTwo.setMovementMethod(new LinkMovementMethod());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // throttleFirst drops further taps within one second, so one tap opens one dialog. The
        // handler builds 30 consecutive days. The first time, they start at the entry date. After
        // a different date has been picked, they start at that pick: choosing the fifth item from
        // day D makes the next list start at D + 4. If the pick equals the entry date, the
        // existing list is reused.
        RxView.clicks(tvDepartureFlightDate)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        if (departTimeList == null) {
                            departTimeList = new ArrayList<>();
                        }
                        List<String> dateList = new ArrayList<>();

                        String language = LocaleManger.getCurrentLanguage(getBaseContext(), 0);
                        SimpleDateFormat dateFormat = getLangeDateFormat(language);
                        if (departureTimeDate == null) {
                            // departureTimeDate takes the entry date as soon as the picker first
                            // opens, even if nothing is chosen, so getParams then formats it with
                            // getTime instead of cutting the entry string.
                            departureTimeDate = mTime.getSelectEntryDate();

                            departTimeList.add(departureTimeDate);

                            dateList.add(dateFormat.format(departureTimeDate.getDate()));

                            Calendar expireCalendar = Calendar.getInstance();
                            expireCalendar.set(departureTimeDate.getYear(), departureTimeDate.getMonth(), departureTimeDate.getDay());

                            for (int i = 0; i < 29; i++) {
                                expireCalendar.add(Calendar.DATE, 1);
                                CalendarDay calendarDay = CalendarDay.from(expireCalendar);
                                departTimeList.add(calendarDay);
                                dateList.add(dateFormat.format(calendarDay.getDate()));
                            }

                        } else if (!departureTimeDate.isEqual(mTime.getSelectEntryDate())) {
                            // A fresh list replaces the old one so that picker positions match the
                            // new strings.
                            departTimeList = new ArrayList<>();
                            departTimeList.add(departureTimeDate);

                            Calendar expireCalendar = departureTimeDate.getCalendar();

                            dateList.add(dateFormat.format(departureTimeDate.getDate()));

                            for (int i = 0; i < 29; i++) {
                                expireCalendar.add(Calendar.DATE, 1);
                                CalendarDay calendarDay = CalendarDay.from(expireCalendar);
                                departTimeList.add(calendarDay);
                                dateList.add(dateFormat.format(calendarDay.getDate()));
                            }

                        } else {
                            //departureTimeDate is still the entry date, only have to show data
                            for (CalendarDay calendarDay : departTimeList) {
                                dateList.add(dateFormat.format(calendarDay.getDate()));
                            }
                        }

                        showChooseDateDialog(dateList, new OnShowChooseTimeDialogCallback() {
                            @Override
                            public void onChooseTimeClickOk(int first, int second, int third) {

                            }

                            @Override
                            public void onChooseTimeClickOk(int position) {
                                // Positions outside the list are ignored; a valid position stores
                                // that day and refreshes the label.
                                if (position >= 0 && position < departTimeList.size()) {
                                    departureTimeDate = departTimeList.get(position);
                                    setText(departureTimeDate, null, tvDepartureFlightDate, null);
                                }
                            }
                        });
                    }
                });

        RxView.clicks(tvArrivalFlightDate)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        // The arrival list is rebuilt on every tap. It holds 27 days starting
                        // three days after the departure date, or after the entry date if none was
                        // picked: departure on day D gives D + 3 through D + 29.
                        if (arrivalTimeList == null) {
                            arrivalTimeList = new ArrayList<>();
                        } else {
                            // The list is cleared rather than replaced, and the dialog callback
                            // reads the contents built for this tap.
                            arrivalTimeList.clear();
                        }

                        String language = LocaleManger.getCurrentLanguage(getBaseContext(), 0);
                        SimpleDateFormat dateFormat = getLangeDateFormat(language);

                        CalendarDay expireDate = departureTimeDate != null ? departureTimeDate : mTime.getSelectEntryDate();
                        Calendar expireCalendar = Calendar.getInstance();
                        expireCalendar.set(expireDate.getYear(), expireDate.getMonth(), expireDate.getDay());
                        expireCalendar.add(Calendar.DATE, 3);
                        CalendarDay calendarDay = CalendarDay.from(expireCalendar);
                        arrivalTimeList.add(calendarDay);

                        List<String> date = new ArrayList<>();
                        date.add(dateFormat.format(calendarDay.getDate()));
                        for (int i = 0; i < 26; i++) {
                            expireCalendar.add(Calendar.DATE, 1);
                            CalendarDay calendarDay1 = CalendarDay.from(expireCalendar);
                            arrivalTimeList.add(calendarDay1);
                            date.add(dateFormat.format(calendarDay1.getDate()));
                        }
                        showChooseDateDialog(date, new OnShowChooseTimeDialogCallback() {
                            @Override
                            public void onChooseTimeClickOk(int first, int second, int third) {

                            }

                            @Override
                            public void onChooseTimeClickOk(int position) {
                                if (position >= 0 && position < arrivalTimeList.size()) {
                                    arrivalTimeDate = arrivalTimeList.get(position);
                                    setText(arrivalTimeDate, null, tvArrivalFlightDate, null);
                                }
                            }
                        });
                    }
                });

        // Both info icons open a popup with their explanation text; taps within 500 ms of the last
        // one are dropped.
        RxView.clicks(iftvOctopusInfo)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        showSparkingPopupWindow(ParkDetailsInfoActivity.this.iftvOctopusInfo, getString(R.string.smart_parking_about_octopus));
                    }
                });

        RxView.clicks(iftvCardIsForEntryAndExitInfo)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        showSparkingPopupWindow(iftvCardIsForEntryAndExitInfo, getString(R.string.smart_parking_about_entry_and_exit));
                    }
                });


        // Mirror of the cbOctopus listener. On check it shows the card row and hides the octopus
        // row and its required label.
        cbClassicPay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                cbOctopus.setChecked(!isChecked);

                if (isChecked) {

                    rlClassicPayInput.setVisibility(View.VISIBLE);
                    rlOctopusInput.setVisibility(View.GONE);
                    tvOctopusCardNumberRequired.setVisibility(View.GONE);
                    validateContent(false); // if cbClassicPay is true and the validateContent method will be call.
                } else {
                    validateContent(false); // if cbOctopus is true and the validateContent method is call.
                }
            }
        });


        RxView.clicks(iftvAgreeRuleOne)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        // A tick is shown by putting a single icon-font glyph in the view, and
                        // empty text means unticked; validateContent uses the same empty-text
                        // test. Unticking only greys the button and runs no full validation.
                        if (iftvAgreeRuleOne.getText().toString().isEmpty()) {
                            iftvAgreeRuleOne.setText("\ue828");
                            validateContent(false);// if tick, call the validateContent method.
                        } else {
                            iftvAgreeRuleOne.setText("");
                            ViewCompat.setBackground(btnPaymentMethod, getResources().getDrawable(R.drawable.payment_method_unenable));// if uncheck set the payment method to unable.
                        }
                    }
                });

        // Same toggle for the second clause.
        RxView.clicks(iftvAgreeRuleTwo)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        if (iftvAgreeRuleTwo.getText().toString().isEmpty()) {
                            iftvAgreeRuleTwo.setText("\ue828");
                            validateContent(false); //If rule two is tick, call the validateContent method.
                        } else {
                            iftvAgreeRuleTwo.setText("");
                            ViewCompat.setBackground(btnPaymentMethod, getResources().getDrawable(R.drawable.payment_method_unenable)); //if rule two is untick set payment method to unenable
                        }
                    }
                });


        RxView.clicks(btnPaymentMethod)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Object o) throws Exception {
                        // Submit runs validateContent with errors shown, and only a fully valid
                        // form goes on.
                        if (validateContent(true)) {
                            closeKeyboard(btnPaymentMethod.getWindowToken());
                            // The email comes straight from the field; in edit mode that field is
                            // locked to the stored address.
                            String email = etEmail.getText().toString();
                            SmartParkInfoEntity info = null;
                            TextView started = (TextView) findViewById(R.id.tv_parking_entry_date_time);
                            // Entry and exit date-times are read from two labels by id at submit
                            // time, and ':00' is appended as the seconds.
                            String parkOne = started.getText().toString() + ":00";

                            started = (TextView) findViewById(R.id.tv_parking_exit_date_time);
                            String parkTwo = started.getText().toString() + ":00";

                            // The card value and the entry method label follow cbClassicPay:
                            // either the joined card number with the classic pay string, or the
                            // octopus number with the octopus string.
                            info = new SmartParkInfoEntity(etVehicleLicenseNumber.getText().toString(), email,
                                    cbClassicPay.isChecked() ? creditCardNumber() : etOctopusNumber.getText().toString(),
                                    cbClassicPay.isChecked() ? getString(R.string.smart_parking_classic_pay) : getString(R.string.smart_parking_octopus),
                                    parkOne, parkTwo, etDepartureFlight.getText().toString(), etArrivalFlightNumber.getText().toString(),
                                   mPosition.getParkingName(), mPosition.getParkingLocation(),
                                    mPosition.getParkingMap(), mPosition.getParking_desc(), mPosition.getPayType());

                            // Without a booking reference from the reserve step, nothing is sent
                            // and no message is shown.
                            if(TextUtils.isEmpty(mReverse.getBookRefNo())){
                                return;
                            }

                            // The amount is the reserve fee, with an empty fee counting as 0; edit
                            // mode compares it with the old amount below.
                            info.setAmt(Integer.parseInt(TextUtils.isEmpty(mReverse.getParkingFee()) ? "0" : mReverse.getParkingFee()));
                            info.setEntryDateTime(parkOne);
                            info.setExitDateTime(parkTwo);
                            info.setCurrency(mReverse.getCurrency());
                            info.setStatus(mReverse.getStatus());
                            info.setReserveTime(mReverse.getReserveTime());
                            info.setBookRefNo(mReverse.getBookRefNo());
                            // A contact number is stored only when it is exactly 8 characters
                            // long; getParams applies the same rule.
                            if (!TextUtils.isEmpty(etPhoneNumber.getText().toString()) && etPhoneNumber.getText().toString().length() == 8) {
                                info.setContactNo(etPhoneNumber.getText().toString());
                            }
                            // Flight dates go out as yyyyMMdd from getTime. They fall back to the
                            // entry date and the last day in mTime's list when no date was picked.
                            info.setDepartureDate(getTime(departureTimeDate != null ? departureTimeDate : mTime.getSelectEntryDate()));
                            info.setArrivalDate(getTime(arrivalTimeDate != null ? arrivalTimeDate : mTime.getList().get(mTime.getList().size() - 1)));

                            // Edit mode and the confirmation read these codes back; only
                            // "CREDIT_CARD" selects classic pay there.
                            info.setEntryMethod(cbClassicPay.isChecked() ? "CREDIT_CARD" : "OCTOPUS");


                            // In edit mode an unchanged amount needs no call, and the confirmation
                            // screen opens in its edit-done mode. A changed amount goes through
                            // storeApi with upNew false, so getParams sends the reserve fee as
                            // parkingFee. A new booking always calls storeApi with upNew true.
                            if (mInfo != null) {
                                if (mInfo.getAmt() != info.getAmt()) {
                                    //金额不一样
                                    storeApi(info, false);
                                } else {
                                    //直接update
                                    Intent intent = new Intent(ParkDetailsInfoActivity.this, SmartParkingConfirmedPayActivity.class);
                                    intent.putExtra("info", info);
                                    intent.putExtra("type", SmartParkingConfirmedPayActivity.SHOW_EDIT_DONE_TYPE);
                                    startActivityForResult(intent, 203);
                                }
                            } else {
                                if ("FREE".equals(mPosition.getPayType().toUpperCase())) {
                                    storeApi(info, true);
                                } else {
                                    storeApi(info, true);
                                }
                            }
                        }
                    }
                });

        // On timeout, both the dialog's OK button and its dismissal lead to timeOutHandle, which
        // returns the timeout flag to the caller and finishes.
        tvRemainConfirmTime.setCallback(new RemainTimeOutTextView.RemainTimeCallback() {
            @Override
            public void onTimeOut() {
                showNewOneBtnDialog(getString(R.string.smart_parking_the_booking_reservation_time_is_over),
                        getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                timeOutHandle();
                            }
                        }, true);

                setDialogDissmissListener(new OnDialogDismissListener() {
                    @Override
                    public void dismissDialog() {
                        timeOutHandle();
                    }
                });
            }
        });


        // Scrolls the form to the top after a 32 ms delay, so the scroll runs once the views have
        // been laid out rather than during onCreate.
        btnPaymentMethod.postDelayed(new Runnable() {
            @Override
            public void run() {
                sv.smoothScrollTo(0, 0);
            }
        }, 32);

        initNotificationBar();
    }

    /**
     * Closes any open dialog, then returns RESULT_OK with timeout set to true. onActivityResult
     * looks for that same extra from child screens, so a timeout passes up the whole chain.
     */
    final void timeOutHandle() {
        closeDialog();

        Intent intent = new Intent();
        intent.putExtra("timeout", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @NonNull
    private SimpleDateFormat getLangeDateFormat(String language) {
        if (language.equals("en")) {
            return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        } else if (language.equals("kr")) {
            return new SimpleDateFormat("yyyy년MM월dd일", Locale.KOREA);
        } else if (language.equals("jp")) {
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
        } else {
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
        }
    }

    /**
     * Scrolls the form to a vertical offset in pixels; validateContent passes sums of section
     * heights to bring a field into view.
     */
    private void scrollToPosition(int y) {
        sv.smoothScrollTo(0, y);
    }

    /**
     * Shows the loading dialog and then posts the form with Retrofit's enqueue, so the callbacks
     * run on Android's main thread and can touch views. The show flag becomes getParams' upNew.
     */
    final void storeApi(final SmartParkInfoEntity info, final boolean show) {
        showLoadingDialog();
        Map<String, String> map = getParams(info, show);
        String url = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_STORE_CAR_PARK_INFO;
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult<SParkStoreResult>> call = apiInterface.SMART_PARK_BOOKING_STORE(url, map);
        call.enqueue(new Callback<HttpResult<SParkStoreResult>>() {
            @Override
            public void onResponse(Call<HttpResult<SParkStoreResult>> call, Response<HttpResult<SParkStoreResult>> response) {
                closeLoadingDialog();
                // On success, the returned status picks the next screen. CHANGE_OK opens the
                // edit-done confirmation. CHANGE_REFUND opens ClassicPayActivity with refund flags
                // and the fee as priceDifference. CHANGE_EXTRA starts PaymentActivity.toHere in
                // charge mode with the remaining countdown time. Any other status opens
                // PaymentActivity with the pay URL, pay number and fee. Each is given request code
                // 203.
                if (response.body() != null && response.body().isSuccess()) {
                    if (response.body().getData().getStatus().equals("CHANGE_OK")) {
                        Intent intent = new Intent(ParkDetailsInfoActivity.this, SmartParkingConfirmedPayActivity.class);
                        intent.putExtra("info", info);
                        intent.putExtra("type", SmartParkingConfirmedPayActivity.SHOW_EDIT_DONE_TYPE);
                        startActivityForResult(intent, 203);
                    } else if (response.body().getData().getStatus().equals("CHANGE_REFUND")) {
                        //直接update 退款
                        Intent intent = new Intent(ParkDetailsInfoActivity.this, ClassicPayActivity.class);
                        intent.putExtra("needRefunded", true);
                        intent.putExtra("update", true);
                        intent.putExtra("priceDifference", mReverse.getParkingFee());
                        // Before the refund screen opens, the entity is marked as a change and
                        // takes the current email.
                        info.setEmailAddress(etEmail.getText().toString());
                        info.setChange(1);
                        intent.putExtra("info", info);
                        startActivityForResult(intent, 203);

                    } else if (response.body().getData().getStatus().equals("CHANGE_EXTRA")) {
                        //要付款
                        info.setPaymentRefNo(response.body().getData().getRefNoForPay());
                        // Along with the pay reference set just above, the booking reference
                        // returned by the server replaces the one in info before the charge screen
                        // opens.
                        info.setBookRefNo(response.body().getData().getBookRefNo());
                        info.setChange(1);
                        PaymentActivity.toHere(ParkDetailsInfoActivity.this, info, PaymentActivity.CHARGE_TYPE, tvRemainConfirmTime.getRemainTime(),
                                String.valueOf(mReverse.getParkingFee()), response.body().getData().getPayUrl(), true, 203);
                    } else {
                        Intent intent = new Intent(ParkDetailsInfoActivity.this, PaymentActivity.class);
                        info.setPaymentRefNo(response.body().getData().getRefNoForPay());
                        // The amount is reset to the reserve fee, and the remaining countdown time
                        // goes along as remain.
                        info.setAmt(Integer.parseInt(TextUtils.isEmpty(mReverse.getParkingFee()) ? "0" : mReverse.getParkingFee()));
                        intent.putExtra("info", info);
                        intent.putExtra("remain", tvRemainConfirmTime.getRemainTime());
                        intent.putExtra("url", response.body().getData().getPayUrl());
                        intent.putExtra("payNo", mReverse.getRefNoForPay());
                        intent.putExtra("amt", mReverse.getParkingFee());
                        startActivityForResult(intent, 203);
                    }
                } else {
                    // A failed body shows the server's status message when there is one, otherwise
                    // the generic connection message; a missing body also gets the generic
                    // message.
                    if (response.body() != null && !TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                        showNewOneBtnDialog(response.body().getStatus().getMessage(), getString(R.string.ok),
                                null, true);
                    } else {
                        showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok),
                                null, true);
                    }
                }
            }

            @Override
            public void onFailure(Call<HttpResult<SParkStoreResult>> call, Throwable t) {
                closeLoadingDialog();
                // Network failures show the generic connection message and leave the form as it
                // was.
                showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip), getString(R.string.ok),
                        null, true);
            }
        });
    }

    /**
     * Builds the store call's form fields from the reserve result, the position, the entity and
     * the email field.
     */
    private Map<String, String> getParams(SmartParkInfoEntity info, boolean upNew) {
        Map<String, String> map = new HashMap<>();
        map.put("bookRefNo", mReverse.getBookRefNo());
        map.put("refNoForPay", mReverse.getRefNoForPay());
        map.put("parkingLocation", mPosition.getParkingLocation());
        map.put("parkingName", mPosition.getParkingName());
        map.put("parkingMap", mPosition.getParkingMap());
        map.put("currency", mReverse.getCurrency());
        map.put("vechileNo", info.getCarPlateNo());
        map.put("departureFlight", info.getDepartureFlightNo());
        map.put("arrivalFlight", info.getArrivalFlightNo());
        map.put("entryMethod", info.getEntryMethod());
        map.put("entryCard", info.getCardNo());
        map.put("entryDateTime", info.getEntryDateTime());
        map.put("exitDateTime", info.getExitDateTime());
        map.put("email", etEmail.getText().toString());
        map.put("channel", "MYFLIGHT_APP");
        // Without a picked date, departureDate and arrivalDate fall back to the entry and exit
        // date-time strings with their last four characters removed; those strings end in the
        // ':00' added on submit.
        map.put("departureDate", departureTimeDate != null ? getTime(departureTimeDate)
                : info.getEntryDateTime().substring(0, info.getEntryDateTime().length() - 4));
        map.put("arrivalDate", arrivalTimeDate != null ? getTime(arrivalTimeDate)
                : info.getExitDateTime().substring(0, info.getExitDateTime().length() - 4));
        map.put("locale", LocaleManger.getSparkingLanguage(getBaseContext()));

        if (!TextUtils.isEmpty(info.getContactNo()) && info.getContactNo().length() == 8) {
            map.put("contactNo", info.getContactNo());
        }

        // With upNew true, it sends the position's parkingFee, the reserve fee as amount and the
        // reserve status as payStatus. With false, the changed edit, it sends only the reserve fee
        // as parkingFee.
        if (upNew) {
            map.put("parkingFee", String.valueOf(mPosition.getParkingFee()));
            map.put("amount", String.valueOf(mReverse.getParkingFee()));
            map.put("payStatus", String.valueOf(mReverse.getStatus()));
        } else {
            map.put("parkingFee", String.valueOf(mReverse.getParkingFee()));
        }

        return map;
    }

    /**
     * Formats a day as yyyyMMdd with the default locale. Flight dates are stored and sent in this
     * form, and edit mode parses them back from it.
     */
    final String getTime(CalendarDay day) {
        Date date = day.getDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return dateFormat.format(date);
    }

    /**
     * Joins the parts as part one, part two, '*', part three. With 4, 2 and 4 characters that
     * makes 11, the length edit mode checks before splitting a stored number back.
     */
    final String creditCardNumber() {
        return etCreditCardPartOne.getText().toString() + etCreditCardPartTwo.getText().toString()
                + "*" + etCreditCardPartThree.getText().toString();
    }

    /**
     * Passes when the three parts hold 10 characters in total; only the total is counted. With
     * isError set, a failing number shows the required label and focuses the first part not at its
     * length of 4, 2 or 4. Without isError the label is hidden.
     */
    private boolean checkCreditCardNumberLength(boolean isError) {
        StringBuilder stringBuilderCreditCard = new StringBuilder();
        stringBuilderCreditCard
                .append(etCreditCardPartOne.getText().toString())
                .append(etCreditCardPartTwo.getText().toString())
                .append(etCreditCardPartThree.getText().toString());
        boolean isCreditCardNumberNormal;
        if (stringBuilderCreditCard.toString().length() == 10) {
            isCreditCardNumberNormal = true;
        } else {
            isCreditCardNumberNormal = false;
        }

        tvCreditCardNumberRequired.setVisibility(isError && !isCreditCardNumberNormal ? View.VISIBLE : View.GONE);

        if (isError && !isCreditCardNumberNormal) {
            if (etCreditCardPartOne.getText().length() != 4) {
                etCreditCardPartOne.requestFocus();
            } else if (etCreditCardPartTwo.getText().length() != 2) {
                etCreditCardPartTwo.requestFocus();
            } else if (etCreditCardPartThree.getText().length() != 4) {
                etCreditCardPartThree.requestFocus();
            }
        }

        return isCreditCardNumberNormal;
    }

    /**
     * In edit mode, back starts the hold cancellation but still passes the key on, so the default
     * back handling runs as well.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isInEditBooking && mInfo != null) {
                cancelHoldParking(mInfo.getBookRefNo(), mInfo.getEmailAddress());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the server to release the held booking and finishes once the call returns or fails; the
     * response body is not read. The isFinishing check skips this work when the activity is
     * already closing.
     */
    private void cancelHoldParking(@NonNull String bookRefNo, @NonNull String email) {
        showLoadingDialog();
        Map<String, String> map = new HashMap<>();
        map.put("bookRefNo", bookRefNo);
        map.put("emailAddress", email);
        map.put("locale", LocaleManger.getSparkingLanguage(this));
        String url = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_SMART_PARK_CANCEL_HOLDING_PARKING;
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult<Boolean>> call = apiInterface.SMART_PARK_BOOKING_CANCEL_HOLD_PARKING(url, map);
        call.enqueue(new Callback<HttpResult<Boolean>>() {
            @Override
            public void onResponse(Call<HttpResult<Boolean>> call, Response<HttpResult<Boolean>> response) {
                if (!isFinishing()) {
                    closeLoadingDialog();
                    finish();
                }

            }

            @Override
            public void onFailure(Call<HttpResult<Boolean>> call, Throwable t) {
                if (!isFinishing()) {
                    closeLoadingDialog();
                    t.printStackTrace();
                    finish();
                }
            }
        });
    }

    /**
     * Stops the countdown and drops its callback so onTimeOut cannot show a dialog or set a result
     * on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (tvRemainConfirmTime != null) {
            tvRemainConfirmTime.stop();
            tvRemainConfirmTime.setCallback(null);
        }
        super.onDestroy();
    }

    /**
     * True when the whole string is one or more ASCII letters or digits. It is used for
     * one-character plates, which the two-character pattern below cannot match.
     */
    private boolean checkNumbersAndAlphabetsWord(String string) {
        Pattern regex = Pattern.compile("^[A-Za-z0-9]+$");
        Matcher matcher = regex.matcher(string);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for one or more ASCII letters, digits or spaces; the flight number checks use it.
     */
    private boolean checkNumbersAndBlankAndAlphabetsWord(String string) {
        Pattern regex = Pattern.compile("^[A-Za-z0-9 ]+$");
        Matcher matcher = regex.matcher(string);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs a letter or digit first and at least one more letter, digit or whitespace after it, so
     * the shortest match is two characters: A1 passes, while A alone or a leading space fails.
     */
    private boolean checkNumbersAndAlphabetsWithSpaceWord(String string) {
        Pattern regex = Pattern.compile("^[a-zA-Z0-9]{1}[A-Za-z0-9\\s]+$");
        Matcher matcher = regex.matcher(string);
        if (matcher.matches()) {
            return true;
        } else {
            return false;
        }
    }


    /*
        Validates the form and updates the payment button; with showError set, invalid fields are
        marked and a dialog is shown for the first problem found.
       */
    final boolean validateContent(boolean showError) {

        // isInputOK turns false only when showError is set. Because type guards each dialog, and
        // the phone, flight and payment checks return early, one call shows a dialog for the first
        // failing check only.
        boolean isInputOK = true, isCreditCardNumberOK = false;

        int type = 0;
        String vehicle = etVehicleLicenseNumber.getText().toString();
        if (vehicle.isEmpty()) {
            ViewCompat.setBackground(btnPaymentMethod, getResources().getDrawable(R.drawable.payment_method_unenable)); //if the license plate is empty then set the payment method to unable.
            if (showError) {
                scrollToPosition(llEntryExitInfo.getHeight() + rlLicensePlateNum.getHeight());
                ViewCompat.setBackground(rlLicensePlateNum, getResources().getDrawable(R.drawable.background_input_error_red));// if license plate is error then set the background to red
                tvVehicleRequired.setVisibility(View.VISIBLE); //if the license plate is error and set text view to visible.
                showNewOneBtnDialog(getString(R.string.smart_parking_enter_license_plate_number),
                        getString(R.string.smart_parking_continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeDialog();
                                scrollToPosition(rlLicensePlateNum.getHeight());
                                etVehicleLicenseNumber.requestFocus();
                            }
                        }, true);
                type = 1; // an error dialog is already shown, so later checks show none
                isInputOK = false;
            }
        }
        // An empty plate also reaches the else branch, where the two-character pattern fails as
        // well; type keeps a second dialog from showing.
        if (vehicle.length() == 1) {
            if (!checkNumbersAndAlphabetsWord(vehicle)) {
                ViewCompat.setBackground(btnPaymentMethod, getResources().getDrawable(R.drawable.payment_method_unenable));
                if (showError) {
                    scrollToPosition(rlLicensePlateNum.getHeight());
                    tvVehicleRequired.setVisibility(View.VISIBLE);
                    ViewCompat.setBackground(rlLicensePlateNum, getResources().getDrawable(R.drawable.background_input_error_red));
                    if (type == 0) {
                        showNewOneBtnDialog(getString(R.string.smart_parking_license_plate_number_be_in_alphabets),
                                getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        closeDialog();
                                        tvVehicleRequired.setVisibility(View.GONE);
                                        scrollToPosition(llEntryExitInfo.getHeight() + rlLicensePlateNum.getHeight());
                                        etVehicleLicenseNumber.requestFocus();
                                    }
                                }, true);
                        type = 1;
                    }
                    isInputOK = false;
                }
            }
        } else {
            if (!checkNumbersAndAlphabetsWithSpaceWord(vehicle)) {
                ViewCompat.setBackground(btnPaymentMethod, getResources().getDrawable(R.drawable.payment_method_unenable));
                if (showError) {
                    tvVehicleRequired.setVisibility(View.VISIBLE);
                    scrollToPosition(llEntryExitInfo.getHeight() + rlLicensePlateNum.getHeight());
                    ViewCompat.setBackground(rlLicensePlateNum, getResources().getDrawable(R.drawable.background_input_error_red));
                    if (type == 0) {
                        showNewOneBtnDialog(getString(R.string.smart_parking_license_plate_number_be_in_alphabets),
                                getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        closeDialog();
                                        scrollToPosition(llEntryExitInfo.getHeight() + rlLicensePlateNum.getHeight());
                                        etVehicleLicenseNumber.requestFocus();
                                    }
                                }, true);
                        type = 1;
                    }
                    isInputOK = false;
                }
            }
        }
        // Splitting on single spaces, three or more pieces means two or more spaces; for example,
        // AB 12 C gives three.
        String[] vehicleArray = etVehicleLicenseNumber.getText().toString().split(" ");
        if (vehicleArray != null && vehicleArray.length >= 3) {
            ViewCompat.setBackground(btnPaymentMethod, getResources().getDrawable(R.drawable.payment_method_unenable));
            if (showError) {
                tvVehicleRequired.setVisibility(View.VISIBLE);
                ViewCompat.setBackground(rlLicensePlateNum, getResources().getDrawable(R.drawable.background_input_error_red));
                if (type == 0) {
                    showNewOneBtnDialog(getString(R.string.smart_parking_license_plate_number_be_in_alphabets),
                            getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeDialog();
                                    scrollToPosition(llEntryExitInfo.getHeight() + rlLicensePlateNum.getHeight());
                                    etVehicleLicenseNumber.requestFocus();
                                }
                            }, true);
                    type = 1;
                }
                isInputOK = false;
            }
        }

        // Normal backgrounds come back only while no error has been recorded, so a plate error
        // also stops later sections from being reset in this call.
        if (isInputOK) {
            ViewCompat.setBackground(rlLicensePlateNum, getResources().getDrawable(R.drawable.background_input_normal));
            tvVehicleRequired.setVisibility(View.GONE);
        }


        CharSequence email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ViewCompat.setBackground(btnPaymentMethod, getResources().getDrawable(R.drawable.payment_method_unenable));
            if (showError) {
                ViewCompat.setBackground(rlEmail, getResources().getDrawable(R.drawable.background_input_error_red));
                tvEmailRequired.setVisibility(View.VISIBLE);
                if (type == 0) {
                    showNewOneBtnDialog(getString(R.string.smart_parking_enter_email),
                            getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeDialog();
                                    scrollToPosition(llEntryExitInfo.getHeight() + rlLicensePlateNum.getHeight() + rlEmail.getHeight());
                                    etEmail.requestFocus();
                                }
                            }, true);
                    type = 1;
                }
                isInputOK = false;
            }
        }

        // StringUtils.isEmail also runs on an empty email, but type keeps a second dialog from
        // showing.
        if (!StringUtils.isEmail(etEmail.getText().toString())) {
            ViewCompat.setBackground(btnPaymentMethod, getResources().getDrawable(R.drawable.payment_method_unenable));
            if (showError) {
                ViewCompat.setBackground(rlEmail, getResources().getDrawable(R.drawable.background_input_error_red));
                tvEmailRequired.setVisibility(View.VISIBLE);
                if (type == 0) {
                    showNewOneBtnDialog(getString(R.string.smart_parking_enter_a_valid_email_address),
                            getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeDialog();
                                    scrollToPosition(llEntryExitInfo.getHeight() + rlLicensePlateNum.getHeight() + rlEmail.getHeight());
                                    etEmail.requestFocus();
                                }
                            }, true);
                    type = 1;
                }
                isInputOK = false;
            }
        }


        if (isInputOK) {
            ViewCompat.setBackground(rlEmail, getResources().getDrawable(R.drawable.background_input_normal));
            tvEmailRequired.setVisibility(View.GONE);
        }

        CharSequence confirmEmail = etConfirmEmail.getText().toString();
        if (TextUtils.isEmpty(confirmEmail)) {
            btnPaymentMethod.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_unenable));
            if (showError) {
                tvConfirmEmailRequired.setVisibility(View.VISIBLE);
                ViewCompat.setBackground(rlConfirmEmail, getResources().getDrawable(R.drawable.background_input_error_red));
                if (type == 0) {
                    showNewOneBtnDialog(getString(R.string.smart_parking_enter_email),
                            getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeDialog();
                                    scrollToPosition(llEntryExitInfo.getHeight() + rlLicensePlateNum.getHeight() + rlEmail.getHeight() + rlConfirmEmail.getHeight());
                                    etConfirmEmail.requestFocus();
                                }
                            }, true);
                    type = 1;
                }
                isInputOK = false;
            }
        }

        // The confirmation must equal the email exactly, and String.equals is case-sensitive.
        if (!etConfirmEmail.getText().toString().equals(etEmail.getText().toString())) {
            btnPaymentMethod.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_unenable));
            if (showError) {
                ViewCompat.setBackground(rlConfirmEmail, getResources().getDrawable(R.drawable.background_input_error_red));
                tvConfirmEmailRequired.setVisibility(View.VISIBLE);
                if (type == 0) {
                    showNewOneBtnDialog(getString(R.string.smart_parking_please_enter_same_value),
                            getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeDialog();
                                    scrollToPosition(llEntryExitInfo.getHeight() + rlLicensePlateNum.getHeight() + rlEmail.getHeight() + rlConfirmEmail.getHeight());
                                    etConfirmEmail.requestFocus();
                                }
                            }, true);
                    type = 1;
                }
                isInputOK = false;
            }
        }

        if (isInputOK) {
            ViewCompat.setBackground(rlConfirmEmail, getResources().getDrawable(R.drawable.background_input_normal));
            tvConfirmEmailRequired.setVisibility(View.GONE);
        }

        //Phone number is optional, but when given it must have 8 digits.
        if (!TextUtils.isEmpty(etPhoneNumber.getText().toString()) && etPhoneNumber.getText().toString().length() < 8
                && showError) {
            // Only checked when showError is set. A short number returns false at once, before the
            // payment and clause checks, and its dialog appears only if no earlier one did.
            if (type == 0) {
                showNewOneBtnDialog(getString(R.string.smart_parking_phone_number_must_be_eigth_digit),
                        getString(R.string.smart_parking_continue), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                closeDialog();
                                scrollToPosition(llEntryExitInfo.getHeight() + rlLicensePlateNum.getHeight() + rlEmail.getHeight() + rlConfirmEmail.getHeight());
                                etPhoneNumber.requestFocus();
                            }
                        }, true);
            }
            return false;
        }

        //validate for Departure Flight and English text
        if (showError && !etDepartureFlight.getText().toString().isEmpty()) {
            // Flight numbers are optional, but a filled one must be letters, digits and spaces; a
            // failure returns false before the payment checks.
            if (!checkNumbersAndBlankAndAlphabetsWord(etDepartureFlight.getText().toString())) {
                if (type == 0) {
                    showNewOneBtnDialog(getString(R.string.smart_parking_depature_be_in_),
                            getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeDialog();
                                    scrollToPosition(llEntryExitInfo.getHeight() + rlLicensePlateNum.getHeight() + rlEmail.getHeight() + rlConfirmEmail.getHeight());
                                    etDepartureFlight.requestFocus();
                                }
                            }, true);
                }
                return false;
            }
        }

        //validate for Arrive Flight and English text
        if (showError && !etArrivalFlightNumber.getText().toString().isEmpty()) {
            // Same rule for the arrival flight number.
            if (!checkNumbersAndBlankAndAlphabetsWord(etArrivalFlightNumber.getText().toString())) {
                if (type == 0) {
                    showNewOneBtnDialog(getString(R.string.smart_parking_arrive_be_in_),
                            getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeDialog();
                                    scrollToPosition(llEntryExitInfo.getHeight() + rlLicensePlateNum.getHeight() + rlEmail.getHeight() + rlConfirmEmail.getHeight());
                                    etArrivalFlightNumber.requestFocus();
                                }
                            }, true);
                }
                return false;
            }
        }


        // Payment and clause checks run only when no field error was recorded, and each failure
        // greys the button and returns early.
        if (isInputOK) {
            if (cbClassicPay.isChecked()) {  //if the payment method is classic pay
                isCreditCardNumberOK = checkCreditCardNumberLength(showError);
                if (!isCreditCardNumberOK) {
                    //if the credit card is error, setting the payment method to unable.
                    btnPaymentMethod.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_unenable));
                    return false;
                }
            } else { // if the payment method is octopus.
                // The cbOctopus number must be exactly 8 characters.
                if (!etOctopusNumber.getText().toString().isEmpty() && etOctopusNumber.getText().toString().length() == 8) {
                    isCreditCardNumberOK = true;
                } else {
                    isCreditCardNumberOK = false;
                }
                // With showError, the octopus explanation dialog is shown and the call returns
                // false before the clause checks.
                if (showError && !isCreditCardNumberOK) {
                    tvOctopusCardNumberRequired.setVisibility(View.VISIBLE);  //there is something error with the octopus card, show the error text view.
                    showNewOneBtnDialog(getString(R.string.smart_parking_about_octopus),
                            getString(R.string.smart_parking_continue), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    closeDialog();
                                    etOctopusNumber.requestFocus();
                                }
                            }, true);
                    btnPaymentMethod.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_unenable)); //if the octopus card is error set the payment method to unable
                    return isCreditCardNumberOK;
                }


            }

            // Empty text in a clause view means its tick is off, matching the toggle handlers in
            // onCreate.
            if (iftvAgreeRuleOne.getText().toString().isEmpty()) {
                btnPaymentMethod.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_unenable)); //if the rule one is uncheck then set the payment method to unable
                if (showError) {
                    showNewOneBtnDialog(getResources().getString(R.string.smart_parking_alert_rule_one_and_rule_one),
                            getString(R.string.smart_parking_continue), null, true);
                }
                return false;
            }

            if (iftvAgreeRuleTwo.getText().toString().isEmpty()) {
                btnPaymentMethod.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_method_unenable)); //if the rule two is not tick then set the payment method to unable
                if (showError) {
                    showNewOneBtnDialog(getResources().getString(R.string.smart_parking_alert_rule_one_and_rule_two),
                            getString(R.string.smart_parking_continue), null, true);
                }
                return false;
            }


            //all checks passed: the button is enabled only when the card number is valid
            btnPaymentMethod.setBackgroundDrawable(isCreditCardNumberOK ? getResources().getDrawable(R.drawable.payment_method_enable) : getResources().getDrawable(R.drawable.payment_method_unenable));
            return isCreditCardNumberOK;
        }

        // Reached only when isInputOK is false, which means a field error was found while
        // showError was set.
        return isInputOK;
    }


    /**
     * Fills a date label through DateUtils. When a time is given, it also builds HH:mm from a
     * four-digit HHmm string, so 0930 shows 09:30, and writes it only when an hour view was
     * passed. A null day does nothing. Any exception, such as a time shorter than four characters,
     * is caught and logged.
     */
    private void setText(CalendarDay calendarDay, String time, AppCompatTextView date, AppCompatTextView hourAndMin) {
        try {
            if (calendarDay != null) {

                if (!TextUtils.isEmpty(time)) {
                    String hour = time.substring(0, 2);
                    String min = time.substring(2, 4);

                    if (hourAndMin != null) {
                        hourAndMin.setText(hour + ":" + min);
                    }
                }

                String tmp = DateUtils.converToBookParkingDate(calendarDay.getDate(), this);
                if (date != null) {
                    date.setText(TextUtils.isEmpty(tmp) ? "" : tmp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With RESULT_OK and data on request 203, a child's timeout is passed up through
     * timeOutHandle. Otherwise success goes back to the caller, with mInfo in edit mode or the
     * child's info for a new booking. A missing result or any other result code just finishes, and
     * an OK result on another request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == 203) {
                boolean isSuccess = data.getBooleanExtra("success", false);
                boolean isTimeout = data.getBooleanExtra("timeout", false);
                if (isTimeout) {
                    timeOutHandle();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("success", isSuccess);
                    if (mInfo != null) {
                        intent.putExtra("info", mInfo);
                    } else {
                        intent.putExtra("info", (SmartParkInfoEntity) data.getParcelableExtra("info"));
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }

            }
        } else
            finish();
    }
}
