/*
 * Lets the user choose when to leave an instant parking session: either the scheduled exit and fee
 * already in the "firstTime" entity, or another time picked from a date, hour and minute picker.
 * initView builds the picker data from the entity's timestamp and wires the two option rows, the
 * confirm button and a countdown. Picking another time calls getPrice, whose first result becomes
 * mTmp and selects the second option. Confirming either returns both entities and the chosen
 * option to the caller, or opens the information screen and later passes its result back. When the
 * countdown expires, the screen finishes with a "timeout" result.
 */
package com.dordetia.myflight.SmartParking.phase2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.SmartParking.HeaderWrapper;
import com.dordetia.myflight.Utils.CoreData;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.HttpResult;
import com.dordetia.myflight.Utils.object.InstantDetailEntity;
import com.dordetia.myflight.Utils.object.ParkPhase2TimeEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.lcodecore.extextview.RemainTimeOutTextView;

import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstantParkingChooseTimeActivity extends _AbstractActivity {

    private RemainTimeOutTextView tvRemain;
    private CustomTextView tvHKTime;
    private AppCompatButton btnConfirm;
    /**
     * Picker data built once in initView. It holds display labels (convertDates), a parallel list
     * of real date prefixes (dates), hour strings per label, and minute strings per label and
     * hour. The "other" click and its dialog callback read it by the same indices.
     */
    private ParkPhase2TimeEntity mTimesData;
    /**
     * mInfo holds the "firstTime" entity and must be non-null, since initView reads it at once;
     * mTmp holds the "otherTime" entity, or the entity returned by the price lookup.
     */
    private InstantDetailEntity mInfo, mTmp;
    /**
     * reEdit decides whether confirm returns a result or opens the information screen; when reEdit
     * and isOtherTime are both set, initView starts with the second option selected.
     */
    private boolean reEdit, isOtherTime;
    private ImageView ivNow, ivOther;
    private String lan = "";
    private RelativeLayout rlNow, rlOther;
    private CustomTextView tvNow, tvNowTime, tvNowPrice, tvNowPriceUnit, tvOtherTip;
    private CustomTextView tvOtherDate, tvOtherTime, tvOtherPrice, tvOtherPriceUnit;
    /**
     * curIdx is 1 for the current exit time and 2 for the other time; results only carry it as the
     * boolean curIdx == 2.
     */
    private int curIdx = 1, checkedColor, uncheckedColor;

    /**
     * Puts only the first entity in the extras, so reedit and isOtherTime read as false, time
     * reads as 0 and becomes the default countdown, and mTmp stays null. The result is delivered
     * to the fragment under GET_INSTANT_TIME_RESULT.
     */
    public static void toHere(Fragment owner, @NonNull InstantDetailEntity firstData) {
        Intent intent = new Intent(owner.getActivity(), InstantParkingChooseTimeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("firstTime", firstData);

        intent.putExtras(bundle);
        owner.startActivityForResult(intent, CoreData.GET_INSTANT_TIME_RESULT);
    }

    /**
     * time is the countdown still remaining from an earlier screen and is handed to setPassTime
     * unchanged; a non-positive value falls back to the default.
     */
    public static void toHere(Activity owner, long time, boolean reedit, InstantDetailEntity firstData, InstantDetailEntity otherData, boolean isOther) {
        Intent intent = new Intent(owner, InstantParkingChooseTimeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("firstTime", firstData);
        bundle.putParcelable("otherTime", otherData);
        bundle.putLong("time", time);
        bundle.putBoolean("reedit", reedit);
        bundle.putBoolean("isOtherTime", isOther);

        intent.putExtras(bundle);
        owner.startActivityForResult(intent, CoreData.GET_INSTANT_TIME_RESULT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instant_exit_time_confirm);
        initView();
    }

    protected void initView() {
        // Both toHere methods always attach a bundle, so getExtras is non-null when the screen is
        // opened through them.
        Bundle bundle = getIntent().getExtras();
        mInfo = bundle.getParcelable("firstTime");
        mTmp = bundle.getParcelable("otherTime");
        isOtherTime = bundle.getBoolean("isOtherTime");

        tvRemain = findViewById(R.id.tv_remain_confirm_time);
        tvHKTime = findViewById(R.id.tv_hk_time);
        btnConfirm = findViewById(R.id.btn_payment_method);

        ivNow = findViewById(R.id.iv_check_now);
        ivOther = findViewById(R.id.iv_check_other);

        rlNow = findViewById(R.id.rl_now);
        rlOther = findViewById(R.id.rl_other);
        tvNow = findViewById(R.id.tv_exit_time_now);
        tvNowTime = findViewById(R.id.tv_exit_time);
        tvNowPrice = findViewById(R.id.tv_price_now);
        tvNowPriceUnit = findViewById(R.id.tv_hkd_now);
        tvOtherTip = findViewById(R.id.tv_exit_time_other_tip);
        tvOtherDate = findViewById(R.id.tv_exit_date_other);
        tvOtherTime = findViewById(R.id.tv_exit_time_at_other);
        tvOtherPrice = findViewById(R.id.tv_price_other);
        tvOtherPriceUnit = findViewById(R.id.tv_hkd_other);

        // Used by setColor to mark the selected option's text and grey out the other.
        checkedColor = getResources().getColor(R.color.smart_parking_icon_info);
        uncheckedColor = getResources().getColor(R.color.smart_parking_dark_grey);

        // The HKT suffix is added only when the converted timestamp is non-empty, so an unparsable
        // timestamp shows a blank instead of a bare suffix.
        String hktime = DateUtils.convertToInstantTime(mInfo.getTimestamp(), this);
        tvHKTime.setText(TextUtils.isEmpty(hktime) ? "" : (hktime + getResources().getString(R.string.smart_parking_hkt)));

        lan = LocaleManger.getCurrentLanguage(this, 0);
        String sche = DateUtils.getDateInDDMMMYYYForInstant(mInfo.getScheduleExitTime(), lan);
        tvNowTime.setText(TextUtils.isEmpty(sche) ? "" : sche);
        tvNowPrice.setText("$" + String.valueOf(mInfo.getFee()));

        Calendar calendar = Calendar.getInstance();
        calendar.clear();

        List<String> dates = new ArrayList<>();
        List<String> realDates = new ArrayList<>();
        mTimesData = new ParkPhase2TimeEntity();

        try {
            // The timestamp must match "yyyy-MM-dd HH:mm". If parsing fails, the catch only logs,
            // so none of the picker lists or limits are set.
            Date nowExitDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(mInfo.getTimestamp());
            calendar.setTime(nowExitDate);
            // The first date label is the localized "today" word rather than a formatted date, but
            // its real prefix comes from the same moment as the timestamp.
            final String today = getString(R.string.smart_parking_today_word);
            dates.add(today);
            String now = DateUtils.converToBookParkingTime(nowExitDate, this);

            realDates.add(now);
            // The timestamp's time of day is the earliest selectable time on the first day and the
            // cut-off on the last day; for 14:35 these are hour 14 and minute 35.
            mTimesData.setMinHour(calendar.get(Calendar.HOUR_OF_DAY));
            mTimesData.setMinMin(calendar.get(Calendar.MINUTE));

            // The calendar moves forward one day twice, which gives exactly three entries: today,
            // +1 day and +2 days. Each has a display label in dates and a prefix in realDates, and
            // the prefix is later joined with the hour and minute strings.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String nextDate = DateUtils.converToBookParkingDate(calendar.getTime(), this);
            dates.add(nextDate);
            String nextTime = DateUtils.converToBookParkingTime(calendar.getTime(), this);
            realDates.add(nextTime);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String dd = DateUtils.converToBookParkingDate(calendar.getTime(), this);
            dates.add(dd);
            String tt = DateUtils.converToBookParkingTime(calendar.getTime(), this);
            realDates.add(tt);

            mTimesData.setConvertDates(dates);
            mTimesData.setDates(realDates);

            // hourDatas maps each date label to its hour strings; datas maps each date label to a
            // map from hour string to minute strings.
            Map<String, List<String>> hourDatas = new HashMap<>();
            Map<String, Map<String, List<String>>> datas = new HashMap<>();
            int size = dates.size();
            for (int i = 0; i < size; i++) {
                // Worked example for a 14:35 timestamp. Day 0 offers hours 14 to 23, with minutes
                // 35 to 59 in hour 14 and 00 to 59 in the others. Day 1 offers every hour and
                // minute. On day 2, maxHour is 15, so the hours run from 00 to 14, and hour 14
                // stops at minute 34.
                int maxHour = 24, maxMin = 60;
                int hour = 0, fullhour = 0, nowMin = 0;
                if (i == 0) {
                    hour = mTimesData.getMinHour();
                    fullhour = mTimesData.getMinHour();
                    nowMin = mTimesData.getMinMin();
                } else {
                    // the last day ends at the current time of day
                    if (i == (size - 1)) {
                        maxHour = mTimesData.getMinHour() + 1;
                    }
                }

                List<String> hourList = new ArrayList<>();

                Map<String, List<String>> minDatas = new HashMap<>();
                for (int h = hour; h < maxHour; h++) {
                    // set hour
                    String curHourString = h < 10 ? ("0" + h) : String.valueOf(h);
                    hourList.add(curHourString);

                    //set min
                    if (i == (size - 1)) {
                        // Only the final hour of the last day is cut short. The bound is
                        // exclusive, so a current minute of 0 still keeps minute 00 in that
                        // hour.
                        if (h == (maxHour - 1)) {
                            maxMin = mTimesData.getMinMin() == 0 ? 1 : mTimesData.getMinMin();
                        }
                    }

                    List<String> minList = new ArrayList<>();
                    // Only the first hour of the first day starts at the current minute; every
                    // other hour starts at minute 00.
                    for (int m = (i == 0 ? (h == fullhour ? nowMin : 0) : 0); m < maxMin; m++) {
                        minList.add(m < 10 ? ("0" + m) : String.valueOf(m));
                    }
                    minDatas.put(curHourString, minList);
                }

                List<String> tmpMin = new ArrayList<>();
                for (int m = nowMin; m < maxMin; m++) {
                    tmpMin.add(m < 10 ? ("0" + m) : String.valueOf(m));
                }

                datas.put(dates.get(i), minDatas);

                hourDatas.put(dates.get(i), hourList);
            }

            mTimesData.setHours(hourDatas);
            mTimesData.setMins(datas);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // An empty entry time shows as a blank date instead of being passed to the formatter.
        String entryDate = TextUtils.isEmpty(mInfo.getEntryTime()) ? "" : DateUtils.getDateInDDMMMYYYForInstant(mInfo.getEntryTime(), LocaleManger.getCurrentLanguage(this, 0));
        ((CustomTextView) findViewById(R.id.tv_entry_date)).setText(entryDate);

        ((CustomTextView) findViewById(R.id.tv_parking_location_name)).setText(TextUtils.isEmpty(mInfo.getParkingName()) ? "" : mInfo.getParkingName());

        reEdit = bundle.getBoolean("reedit", false);
        tvRemain.setOtherText();
        // A missing or non-positive time falls back to 10 * 60 = 600, given to setPassTime in the
        // same unit as the "time" extra.
        long time = bundle.getLong("time", 0);
        if (time <= 0) {
            time = 10 * 60;
        }
        tvRemain.setPassTime(time, true);
        // On timeout, any loading dialog is closed and a one-button notice is shown. Both its
        // button and its dismissal call timeOutHandle, whose isFinishing check makes the second
        // call do nothing.
        tvRemain.setCallback(new RemainTimeOutTextView.RemainTimeCallback() {
            @Override
            public void onTimeOut() {
                if (!isFinishing()) {
                    closeLoadingDialog();
                    showNewOneBtnDialog(getString(R.string.smart_parking_the_booking_reservation_time_is_over_new),
                            getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    timeOutHandle();
                                }
                            }, true);
                    setDialogDissmissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            timeOutHandle();
                        }
                    });
                }
            }
        });

        // throttleFirst drops repeat taps within 200 ms. Choosing the current time leaves mTmp as
        // it is, so a later confirm still carries the last fetched other time.
        RxView.clicks(rlNow).throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                curIdx = 1;
                setColor(true, 1);
            }
        });

        RxView.clicks(rlOther).throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // Picks the picker's starting selection: strings[0] is a date label and strings[1]
                // is "HH:mm". If any chosen field is empty, it starts at today's label and the
                // minimum time, for example "09:05". Otherwise the stored values are padded: "7"
                // becomes "07", while "07" and "15" stay as they are.
                String[] strings = new String[2];
                if (TextUtils.isEmpty(mInfo.getChosenDate()) || TextUtils.isEmpty(mInfo.getChosenHour()) || TextUtils.isEmpty(mInfo.getChosenMin())) {
                    strings[0] = mTimesData.getConvertDates().get(0);
                    strings[1] = String.valueOf(mTimesData.getMinHour() < 10 ? ("0" + mTimesData.getMinHour()) : mTimesData.getMinHour()) + ":" +
                            String.valueOf(mTimesData.getMinMin() < 10 ? ("0" + mTimesData.getMinMin()) : mTimesData.getMinMin());
                } else {
                    strings[0] = mInfo.getChosenDate();
                    StringBuilder builder = new StringBuilder();
                    if (mInfo.getChosenHour().startsWith("0")) {
                        builder.append(mInfo.getChosenHour());
                    } else {
                        if (Integer.parseInt(mInfo.getChosenHour()) < 10) {
                            builder.append("0").append(mInfo.getChosenHour());
                        } else {
                            builder.append(mInfo.getChosenHour());
                        }
                    }
                    builder.append(":");
                    if (mInfo.getChosenMin().startsWith("0")) {
                        builder.append(mInfo.getChosenMin());
                    } else {
                        if (Integer.parseInt(mInfo.getChosenMin()) < 10) {
                            builder.append("0").append(mInfo.getChosenMin());
                        } else {
                            builder.append(mInfo.getChosenMin());
                        }
                    }
                    strings[1] = builder.toString();
                }

                // The dialog reports indices, which are turned back into strings through the
                // parallel lists. For example, date 1, hour index 9 and minute index 30 give
                // realDates[1] + "09" + "30", and that string goes to getPrice as the requested
                // exit time.
                showNewTwoBtnWithLoopViewDialog(strings, mTimesData, new OnShowChooseTimeDialogCallback() {
                    @Override
                    public void onChooseTimeClickOk(int date, int hour, int min) {
                        String convertDate = mTimesData.getConvertDates().get(date);
                        String dd = mTimesData.getDates().get(date);
                        String hh = mTimesData.getHours().get(convertDate).get(hour);
                        String time = dd + hh;
                        time += (mTimesData.getMins().get(convertDate).get(hh).get(min));

                        getPrice(mInfo, time);
                    }

                    // The single-index callback is left empty, so a date-only choice does nothing
                    // on this screen.
                    @Override
                    public void onChooseTimeClickOk(int date) {

                    }
                });
            }
        });

        RxView.clicks(btnConfirm).throttleFirst(200, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                // The countdown is paused first, so the remaining time sent on is the value at the
                // moment of the tap.
                tvRemain.pauseRecord();
                // With reEdit, the screen returns both entities, whether the other option is
                // selected, and the remaining time, then closes.
                if (reEdit) {
                    Intent intent = new Intent();
                    intent.putExtra("firstTime", mInfo);
                    intent.putExtra("otherTime", mTmp);
                    intent.putExtra("isOhterTime", curIdx == 2);
                    intent.putExtra("time", tvRemain.getRemainTime());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Without reEdit, this screen stays open; the information screen's outcome
                    // arrives in onActivityResult.
                    InstantParkingInfomationActivity.toHere(InstantParkingChooseTimeActivity.this, tvRemain.getRemainTime(), mInfo, mTmp, curIdx == 2);
                }
            }
        });

        new HeaderWrapper(this, R.string.car_park_parking_infomation, HeaderWrapper.SHOW_BACK_TITLE);
        // Restores the second option when re-editing an earlier choice of another time; this path
        // needs a non-null mTmp, since its fee and exit time are read here.
        if (reEdit && isOtherTime) {
            curIdx = 2;
            tvOtherTip.setVisibility(View.GONE);
            tvOtherDate.setVisibility(View.VISIBLE);
            tvOtherPrice.setText("$" + mTmp.getFee());
            String dd = DateUtils.getDateInDDMMMYYYForInstant(mTmp.getScheduleExitTime(), lan);
            tvOtherTime.setText(TextUtils.isEmpty(dd) ? "" : dd);
            tvOtherPriceUnit.setVisibility(View.VISIBLE);
            setColor(true, 2);
        }

        initNotificationBar();
    }

    /**
     * Builds the lookup URL by adding query parameters to the API domain and path. entryCard is
     * taken from mInfo, while the other parameters come from info. A loading dialog stays up until
     * a callback closes it. Retrofit's enqueue runs the request in the background and calls back
     * on the Android main thread.
     */
    private void getPrice(InstantDetailEntity info, String time) {

        String url = Environment.DOMAIN_API_SPARKING() + CoreData.API_POST_INSTANT_SEARCH_PAYMENT_CARD_ORDER +
                "entryMethod=" + info.getEntryMethod() + "&entryCard=" + mInfo.getPaymentCardNum() + "&locale=" + LocaleManger.getSparkingLanguage(this) + "&pvNr=" + info.getPvNr() + "&scheduleExitTime=" + time;
        showLoadingDialog();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<HttpResult<List<InstantDetailEntity>>> call = apiService.INSTANT_PAYMENT_SELECT_ORDER(url);
        call.enqueue(new Callback<HttpResult<List<InstantDetailEntity>>>() {
            @Override
            public void onResponse(Call<HttpResult<List<InstantDetailEntity>>> call, final Response<HttpResult<List<InstantDetailEntity>>> response) {
                // Callbacks that arrive after the screen has started finishing are ignored, so no
                // dialog or view is touched then.
                if (!isFinishing()) {
                    closeLoadingDialog();

                    // With no body, no data or an empty list, the server's status message is shown
                    // if there is one, and a generic not-found message otherwise. The current
                    // selection and mTmp stay unchanged.
                    if (response.body() == null || response.body().getData() == null || response.body().getData().isEmpty()) {
                        if (response == null || response.body() == null || response.body().getStatus() == null || TextUtils.isEmpty(response.body().getStatus().getMessage())) {
                            InstantParkingChooseTimeActivity.this.showNewOneBtnDialog(getString(R.string.smart_parking_booking_not_found_please_try_again),
                                    getString(R.string.smart_parking_continue), null, true);
                        } else {
                            InstantParkingChooseTimeActivity.this.showNewOneBtnDialog(response.body().getStatus().getMessage(),
                                    getString(R.string.smart_parking_continue), null, true);
                        }
                    } else {
                        // Only the first returned entity is used. It receives the payment card
                        // number and entry method of the current-time entity, so a later confirm
                        // sends them on with the other time.
                        curIdx = 2;
                        response.body().getData().get(0).setPaymentCardNum(info.getPaymentCardNum());
                        response.body().getData().get(0).setEntryMethod(info.getEntryMethod());

                        mTmp = response.body().getData().get(0);
                        mTmp.setEntryMethod(mInfo.getEntryMethod());
                        mTmp.setPaymentCardNum(mInfo.getPaymentCardNum());
                        tvOtherPrice.setText("$" + mTmp.getFee());

                        // The placeholder tip is swapped for the date, time and price of the
                        // fetched exit time.
                        tvOtherDate.setVisibility(View.VISIBLE);

                        tvOtherTip.setVisibility(View.GONE);

                        String dd = DateUtils.getDateInDDMMMYYYForInstant(mTmp.getScheduleExitTime(), lan);
                        tvOtherTime.setText(TextUtils.isEmpty(dd) ? "" : dd);
                        tvOtherPriceUnit.setVisibility(View.VISIBLE);
                        setColor(true, 2);
                    }
                }

            }

            // A network failure logs the error and shows a connection message; no selection
            // changes.
            @Override
            public void onFailure(Call<HttpResult<List<InstantDetailEntity>>> call, Throwable t) {
                if (!isFinishing()) {
                    t.printStackTrace();
                    closeLoadingDialog();
                    showNewOneBtnDialog(getString(R.string.smart_parking_conection_fail_tip),
                            getString(R.string.ok), null, true);
                }
            }
        });
    }

    /**
     * The check icons always follow toIdx. When data is true, the selected option's texts use
     * checkedColor and the other option's use uncheckedColor; when it is false, the text colors
     * are swapped. For example, toIdx 2 with data true marks ivOther and colors all the
     * other-option texts checked. Every call here passes true.
     */
    private void setColor(boolean data, int toIdx) {
        boolean tmp1 = toIdx == 1;
        boolean tmp2 = toIdx == 2;

        ivNow.setImageResource(tmp1 ? R.drawable.smart_park_icon_check_selected : R.drawable.smart_park_icon_check);
        ivOther.setImageResource(tmp2 ? R.drawable.smart_park_icon_check_selected : R.drawable.smart_park_icon_check);

        if (data) {
            tvNow.setTextColor(tmp1 ? checkedColor : uncheckedColor);
            tvNowPrice.setTextColor(tmp1 ? checkedColor : uncheckedColor);
            tvNowPriceUnit.setTextColor(tmp1 ? checkedColor : uncheckedColor);
            tvNowTime.setTextColor(tmp1 ? checkedColor : uncheckedColor);

            tvOtherPrice.setTextColor(tmp2 ? checkedColor : uncheckedColor);
            tvOtherPriceUnit.setTextColor(tmp2 ? checkedColor : uncheckedColor);
            tvOtherTime.setTextColor(tmp2 ? checkedColor : uncheckedColor);
            tvOtherDate.setTextColor(tmp2 ? checkedColor : uncheckedColor);
            tvOtherTip.setTextColor(tmp2 ? checkedColor : uncheckedColor);
        } else {
            tvNow.setTextColor(tmp1 ? uncheckedColor : checkedColor);
            tvNowPrice.setTextColor(tmp1 ? uncheckedColor : checkedColor);
            tvNowPriceUnit.setTextColor(tmp1 ? uncheckedColor : checkedColor);
            tvNowTime.setTextColor(tmp1 ? uncheckedColor : checkedColor);

            tvOtherPrice.setTextColor(tmp2 ? uncheckedColor : checkedColor);
            tvOtherPriceUnit.setTextColor(tmp2 ? uncheckedColor : checkedColor);
            tvOtherTime.setTextColor(tmp2 ? uncheckedColor : checkedColor);
            tvOtherDate.setTextColor(tmp2 ? uncheckedColor : checkedColor);
            tvOtherTip.setTextColor(tmp2 ? uncheckedColor : checkedColor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // information screen left without a result: continue the countdown from the time remaining
        if (requestCode == CoreData.GET_INSTANT_PAY_RESULT && (null == data || resultCode != RESULT_OK)) {
            tvRemain.setPassTime(tvRemain.getRemainTime(), true);
        }

        // A successful result from the payment screen ends this one: a timeout there ends this
        // screen as timed out too, and otherwise the success flag is passed back to the caller.
        if (data != null && resultCode == RESULT_OK) {
            if (requestCode == CoreData.GET_INSTANT_PAY_RESULT) {
                // A timeout on the next screen finishes this screen through the same timeout
                // result.
                boolean timeout = data.getBooleanExtra("timeout", false);
                if (timeout) {
                    timeOutHandle();
                } else {
                    // A missing "success" extra is passed back as false.
                    boolean rst = data.getBooleanExtra("success", false);

                    Intent intent = new Intent();
                    intent.putExtra("success", rst);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }

    }

    /**
     * Returns RESULT_OK with timeout set to true so the caller can tell a timeout apart from a
     * normal result. The isFinishing check turns repeat calls into no-ops.
     */
    private void timeOutHandle() {
        if (!isFinishing()) {
            closeDialog();
            Intent intent = new Intent();
            intent.putExtra("timeout", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the countdown and clearing its callback keeps onTimeOut from firing after the
        // screen is destroyed.
        if (tvRemain != null) {
            tvRemain.stop();
            tvRemain.setCallback(null);
        }
        super.onDestroy();
    }
}
