/*
 * Lets the user pick a parking entry day and half-hour slot, then an exit day range and slot, by
 * opening this one activity class twice. The entry screen reads a shared ChooseBookCarParkTime
 * from the "choose" extra, and its next-step tap opens the same class again with request code 202
 * in exit mode. The exit screen checks the range and returns the selection with RESULT_OK, and
 * onActivityResult on the entry screen passes that result on to its own caller. An optional
 * booking in the "info" extra seeds the dates and times. Range limits go to DayView through static
 * fields, three of which onDestroy resets.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.dordetia.myflight.Base.HKIAApplication;
import com.dordetia.myflight.Base._AbstractActivity;
import com.dordetia.myflight.CommonUI.CustomTextView;
import com.dordetia.myflight.CommonUI.IconFontTextView;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.DateUtils;
import com.dordetia.myflight.Utils.FlurryHelper;
import com.dordetia.myflight.Utils.LocaleManger;
import com.dordetia.myflight.Utils.object.ChooseBookCarParkTime;
import com.dordetia.myflight.Utils.object.SmartParkInfoEntity;
import com.jakewharton.rxbinding2.view.RxView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayView;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.weigan.loopview.LoopView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Screen state lives in mTime, which is parcelled between the two instances, and in the times list
 * shown by the hour wheel. Wheel positions are nearly always looked up with returnIdx against
 * whatever times holds at that moment.
 */
public class ChooseParkingTimeActivity extends _AbstractActivity {

    private MaterialCalendarView calendarView;
    private IconFontTextView btnNextOrDone;
    private LoopView lvHour;
    private AppCompatTextView tvChooseTimeStatus;
    private AppCompatTextView tvNextMonth;

    /**
     * Holds the entry day, the entry and exit "HHmm" strings, the stored exit range list, the
     * choose type and the 72-hour flag. It is read from "choose" and sent back as "time".
     */
    private ChooseBookCarParkTime mTime;
    /**
     * Optional booking read from "info". When present, its entry and exit values, parsed as
     * "yyyyMMddHHmm", seed the calendar and the wheel, and it is echoed back with the result.
     */
    private SmartParkInfoEntity mInfo;

    private HeaderWrapper header;

    /**
     * Launches the picker from an activity with request code 202, the same code onActivityResult
     * checks. All three extras are put unconditionally.
     */
    public static void toHere(@NonNull SmartParkInfoEntity mInfo, @Nullable ChooseBookCarParkTime mTime, Activity activity, @NonNull String hkTime) {
        Intent intent = new Intent(activity, ChooseParkingTimeActivity.class);
        intent.putExtra("info", mInfo);
        intent.putExtra("choose", mTime);
        intent.putExtra("hktime", hkTime);
        activity.startActivityForResult(intent, 202);
    }

    /**
     * Fragment variant, so the result is delivered to the fragment. "choose" and "info" are only
     * added when non-null, so a missing one reads back as null in onCreate.
     */
    public static void toHere(@NonNull SmartParkInfoEntity mInfo, @Nullable ChooseBookCarParkTime mTime, Fragment fragment, @NonNull String hkTime) {
        Intent intent = new Intent(fragment.getActivity(), ChooseParkingTimeActivity.class);
        if (mTime != null) {
            intent.putExtra("choose", mTime);
        }
        if (mInfo != null) {
            intent.putExtra("info", mInfo);
        }
        intent.putExtra("hktime", hkTime);
        fragment.startActivityForResult(intent, 202);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_park_time);

        calendarView = findViewById(R.id.calendar);
        btnNextOrDone = findViewById(R.id.btn_next_or_done);
        tvNextMonth = findViewById(R.id.tv_next_month);
        tvChooseTimeStatus = findViewById(R.id.tv_choose_time_status);
        lvHour = findViewById(R.id.lv_hour);
        tvHKTime = findViewById(R.id.tv_hk_time);

        // The full 48-slot list is built first; the mode branches below may narrow it with subList
        // before or after the wheel is shown.
        initTimes();
        lvHour.setItems(times);
        lvHour.setNotLoop();
        lvHour.setInitPosition(0);
        // mTime is dereferenced without a null check from the mode test onward, so every caller
        // must supply a "choose" extra.
        mTime = getIntent().getParcelableExtra("choose");
        mInfo = getIntent().getParcelableExtra("info");
        hkTime = getIntent().getStringExtra("hktime");

        // hkTime, in "yyyy-MM-dd HH:mm" form, is the reference time: extime seeds gc and
        // tmpCarlendar and the entry cutoff for a saved entry. A parse failure is only printed and
        // leaves extime null.
        Date extime = null;
        try {
            String formateTime = DateUtils.convertToSmartParkTime(hkTime, this);
            // The label shows the converted time followed by the HKT suffix, or nothing when the
            // conversion returns an empty string.
            tvHKTime.setText(!TextUtils.isEmpty(formateTime) ? formateTime + getResources().getString(R.string.smart_parking_hkt) : "");
            extime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(hkTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mInfo != null) {
            // The booking reference and amount are appended to the label's layout text, giving
            // text + " " + ref + "($" + amount + ")".
            AppCompatTextView label = findViewById(R.id.tv_preview_price);
            label.setText(label.getText().toString() + " " + mInfo.getBookRefNo() + "($" + mInfo.getAmt() + ")");
            label.setVisibility(View.VISIBLE);
        }


        // gc and tmpCarlendar start at the reference time; each mode branch then reuses them for
        // its minimum and maximum dates.
        Calendar gc = Calendar.getInstance();
        gc.setTime(extime);

        Calendar tmpCarlendar = Calendar.getInstance();
        tmpCarlendar.setTime(extime);

        // The two exit types build a range calendar. Any other type, including both entry types,
        // takes the else branch as an entry-day choice.
        if (mTime.getChooseType() == ChooseBookCarParkTime.CHOOSE_EXIT_DATE_TYPE || mTime.getChooseType() == ChooseBookCarParkTime.RECHOOSE_EXIT_DATE_TYPE) {
            // Registers the clear callback and the range listener, so the delayed onDateClicked
            // calls queued below reach them.
            initCalendar();

            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_CHOOSE_EXIT_TIME);
            /// 这里计算可以选择的区间
            gc.clear();
            // The earliest selectable day is the first of the entry month.
            gc.set(mTime.getSelectEntryDate().getYear(), mTime.getSelectEntryDate().getMonth(), 1);

            tmpCarlendar.clear();
            if (DayView.sChoosedDate != null) {
                tmpCarlendar.set(DayView.sChoosedDate.getYear(), DayView.sChoosedDate.getMonth(), DayView.sChoosedDate.getDay());
            } else {
                tmpCarlendar.set(mTime.getSelectEntryDate().getYear(), mTime.getSelectEntryDate().getMonth(), mTime.getSelectEntryDate().getDay());
            }

            // Starting from DayView.sChoosedDate (set by the entry screen's next-step tap) or else
            // the entry date, it adds one month and subtracts one day, then moves to that month's
            // last day. For example, entry on the 1st ends on the last day of the entry month,
            // while entry on the 20th ends on the last day of the following month.
            tmpCarlendar.add(Calendar.MONTH, 1);
            tmpCarlendar.add(Calendar.DAY_OF_MONTH, -1);
            tmpCarlendar.set(tmpCarlendar.get(Calendar.YEAR), tmpCarlendar.get(Calendar.MONTH), tmpCarlendar.getActualMaximum(Calendar.DAY_OF_MONTH));

            final CalendarDay min = CalendarDay.from(gc);
            final CalendarDay max = CalendarDay.from(tmpCarlendar);

            // Bounds the calendar to whole months, from the first of the entry month to the
            // computed month end.
            calendarView.state().edit()
                    .setMinimumDate(min.getDate())
                    .setMaximumDate(max.getDate())
                    .commit();


            // For CHOOSE_EXIT_DATE_TYPE the label is an icon-font glyph plus the availability
            // string; otherwise it is the confirm string. The click handler treats any label other
            // than next-step as the Done path.
            btnNextOrDone.setText(mTime.getChooseType() == ChooseBookCarParkTime.CHOOSE_EXIT_DATE_TYPE ? "\uE831 " + getString(R.string.smart_parking_checked_available) : getString(R.string.smart_parking_confirm));
            // The status line names the departure time for a first exit choice and the exit time
            // for a re-choice.
            tvChooseTimeStatus.setText(mTime.getChooseType() == ChooseBookCarParkTime.CHOOSE_EXIT_DATE_TYPE ? getString(R.string.smart_parking_departure_time) : getString(R.string.smart_parking_exit_time));


            //===========================================
            // 选择时间段
            //===========================================
            calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
            header = new HeaderWrapper(this, R.string.smart_parking_exit_date, HeaderWrapper.SHOW_ALL);

            // Entry + 3 days is the fourth day, the shortest range the range listener accepts. If
            // it falls in another month, the month offset is passed to toPointPager so that day is
            // on screen.
            tmpCarlendar = Calendar.getInstance();
            tmpCarlendar.clear();
            tmpCarlendar.set(mTime.getSelectEntryDate().getYear(), mTime.getSelectEntryDate().getMonth(), mTime.getSelectEntryDate().getDay());
            tmpCarlendar.add(Calendar.DAY_OF_MONTH, 3);

            if (mTime.getSelectEntryDate().getMonth() != tmpCarlendar.get(Calendar.MONTH)) {
                int index = 0;
                if (mTime.getSelectEntryDate().getCalendar().get(Calendar.YEAR) != tmpCarlendar.get(Calendar.YEAR)) {
                    index = 12;
                }
                // Offset = target month + 12 when the year differs − entry month. For example,
                // December to January gives 0 + 12 − 11 = 1.
                int pageIndex = tmpCarlendar.get(Calendar.MONTH) + index - mTime.getSelectEntryDate().getCalendar().get(Calendar.MONTH);
                calendarView.toPointPager(pageIndex);
            }

            // Marks the entry day as selected in range mode, so a later tap on an exit day, real
            // or simulated, forms the range from it.
            calendarView.setSelectedDate(mTime.getSelectEntryDate());
            if (mInfo != null) {
                if (mTime != null) {
                    // start is the chosen entry day with the "HHmm" entry time applied. A leading
                    // zero is dropped before parsing, so "0930" gives hour 9 and minute 30.
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                    Date start = mTime.getSelectEntryDate().getDate();
                    start.setHours(Integer.parseInt(mTime.getEntryHourAndMin().substring(0, 2).startsWith("0") ? mTime.getEntryHourAndMin().substring(1, 2) : mTime.getEntryHourAndMin().substring(0, 2)));
                    start.setMinutes(Integer.parseInt(mTime.getEntryHourAndMin().substring(2, 4).startsWith("0") ? mTime.getEntryHourAndMin().substring(3, 4) : mTime.getEntryHourAndMin().substring(2, 4)));
                    try {
                        // infoEndTime holds the booking's entry date-time, parsed from
                        // getEntryDateTime in "yyyyMMddHHmm" form.
                        Date infoEndTime = format.parse(mInfo.getEntryDateTime());

                        // No exit range stored in this flow (list null, empty, or with a null last
                        // element), so the booking's own exit time is the candidate to restore.
                        if (mTime.getList() == null || mTime.getList().isEmpty() || mTime.getList().get(mTime.getList().size() - 1) == null) {
                            Date orgExitTime = format.parse(mInfo.getExitDateTime());
                            // The entry moved later than the booking entry, so the booking exit is
                            // restored only when it is still more than 72 hours after the new
                            // start. 3600000L × 72 is 259,200,000 ms.
                            if (start.getTime() > infoEndTime.getTime()) {
                                if (orgExitTime.getTime() - start.getTime() > 3600000L * 72) {
                                    // The last four characters are the booking exit's "HHmm"; a
                                    // value ending in "1530" selects index 31 of the full list.
                                    lvHour.setCurrentPosition(returnIdx(mInfo.getExitDateTime().substring(mInfo.getExitDateTime().length() - 4, mInfo.getExitDateTime().length())));
                                    if (orgExitTime.getMonth() != start.getMonth()) {
                                        int index = 0;
                                        if (orgExitTime.getYear() != infoEndTime.getYear()) {
                                            index = 12;
                                        }
                                        // In this case the page offset is measured from the
                                        // booking entry's month, not from start.
                                        int pageIndex = orgExitTime.getMonth() + index - infoEndTime.getMonth();
                                        calendarView.toPointPager(pageIndex);
                                    }
                                    // The tap on the exit day is posted 128 ms later rather than
                                    // run now, so it happens after onCreate returns and after the
                                    // pager offset above. orgExitTime is captured by the Runnable.
                                    calendarView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            CalendarDay cd = CalendarDay.from(orgExitTime);
                                            calendarView.onDateClicked(cd, true);
                                        }
                                    }, 128);
                                }
                            } else if (start.getTime() == infoEndTime.getTime()) {
                                lvHour.setCurrentPosition(returnIdx(mInfo.getExitDateTime().substring(mInfo.getExitDateTime().length() - 4, mInfo.getExitDateTime().length())));
                                if (orgExitTime.getMonth() != start.getMonth()) {
                                    int index = 0;
                                    if (orgExitTime.getYear() != start.getYear()) {
                                        index = 12;
                                    }
                                    int pageIndex = orgExitTime.getMonth() + index - start.getMonth();
                                    calendarView.toPointPager(pageIndex);
                                }
                                calendarView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CalendarDay cd = CalendarDay.from(orgExitTime);
                                        calendarView.onDateClicked(cd, true);
                                    }
                                }, 128);
                            } else {
                                lvHour.setCurrentPosition(returnIdx(mInfo.getExitDateTime().substring(mInfo.getExitDateTime().length() - 4, mInfo.getExitDateTime().length())));
                                if (orgExitTime.getMonth() != start.getMonth()) {
                                    int index = 0;
                                    if (orgExitTime.getYear() != start.getYear()) {
                                        index = 12;
                                    }
                                    int pageIndex = orgExitTime.getMonth() + index - start.getMonth();
                                    calendarView.toPointPager(pageIndex);
                                }
                                calendarView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CalendarDay cd = CalendarDay.from(orgExitTime);
                                        calendarView.onDateClicked(cd, true);
                                    }
                                }, 128);
                            }
                        } else {
                            // A range from an earlier pass exists. Its last day, with the saved
                            // exit "HHmm" applied, is restored only if it is at least 72 hours
                            // after start; otherwise the user picks the exit afresh.
                            CalendarDay endDate = mTime.getList().get(mTime.getList().size() - 1);
                            Date end = endDate.getDate();
                            end.setHours(Integer.parseInt(mTime.getExitHourAndMin().substring(0, 2).startsWith("0") ? mTime.getExitHourAndMin().substring(1, 2) : mTime.getExitHourAndMin().substring(0, 2)));
                            end.setMinutes(Integer.parseInt(mTime.getExitHourAndMin().substring(2, 4).startsWith("0") ? mTime.getExitHourAndMin().substring(3, 4) : mTime.getExitHourAndMin().substring(2, 4)));
                            if (end.getTime() - start.getTime() >= 3600000L * 72) {
                                if (end.getMonth() != start.getMonth()) {
                                    int index = 0;
                                    if (end.getYear() != start.getYear()) {
                                        index = 12;
                                    }
                                    int pageIndex = end.getMonth() + index - start.getMonth();
                                    calendarView.toPointPager(pageIndex);
                                }

                                // The wheel goes to the saved exit slot before the delayed tap
                                // fires.
                                lvHour.setCurrentPosition(returnIdx(mTime.getExitHourAndMin()));

                                calendarView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CalendarDay cd = CalendarDay.from(end);
                                        calendarView.onDateClicked(cd, true);
                                    }
                                }, 128);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    try {
                        Date endDate = format.parse(mInfo.getEntryDateTime().substring(0, mInfo.getEntryDateTime().length() - 4));
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.clear();
                        calendar1.set(mTime.getSelectEntryDate().getYear(), mTime.getSelectEntryDate().getMonth(), mTime.getSelectEntryDate().getDay(), 0, 0, 0);
                        Date today = calendar1.getTime();
                        if (endDate != null && endDate.getTime() == today.getTime()) {
                            String endTime = mInfo.getEntryDateTime().substring(mInfo.getEntryDateTime().length() - 4, mInfo.getEntryDateTime().length());
                            if (endTime.equals(mTime.getEntryHourAndMin())) {
                                final CalendarDay endDay = CalendarDay.from(format.parse(mInfo.getExitDateTime().substring(0, mInfo.getEntryDateTime().length() - 4)));
                                calendarView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        calendarView.onDateClicked(endDay, true);
                                    }
                                }, 128);
                            } else {
                                String lastTime = format.format(today) + mTime.getEntryHourAndMin();
                                SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmm");
                                Date lastDate = format1.parse(lastTime);
                                Date end = format1.parse(mInfo.getExitDateTime());
                                if (end.getTime() > lastDate.getTime() && end.getTime() - lastDate.getTime() >= 3600000L * 72) {
                                    final CalendarDay endDay = CalendarDay.from(end);

                                    lvHour.setCurrentPosition(returnIdx(mInfo.getExitDateTime().substring(mInfo.getEntryDateTime().length() - 4, mInfo.getEntryDateTime().length())));
                                    calendarView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            calendarView.onDateClicked(endDay, true);
                                            if (!mInfo.getEntryDateTime().substring(0, 6).equals(mInfo.getExitDateTime().substring(0, 6))) {
                                                calendarView.toPointPager(1);
                                            }
                                        }
                                    }, 128);


                                }
                            }
                            lvHour.setCurrentPosition(returnIdx(mInfo.getExitDateTime().substring(mInfo.getExitDateTime().length() - 4, mInfo.getExitDateTime().length())));
                        } else {
                            String lastTime = format.format(today) + mTime.getEntryHourAndMin();
                            SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmm");
                            Date lastDate = format1.parse(lastTime);
                            Date end = format1.parse(mInfo.getExitDateTime());
                            if (end.getTime() > lastDate.getTime() && end.getTime() - lastDate.getTime() >= 3600000L * 72) {
                                final CalendarDay endDay = CalendarDay.from(end);

                                lvHour.setCurrentPosition(returnIdx(mInfo.getExitDateTime().substring(mInfo.getEntryDateTime().length() - 4, mInfo.getEntryDateTime().length())));
                                calendarView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        calendarView.onDateClicked(endDay, true);
                                        if (!mInfo.getEntryDateTime().substring(0, 6).equals(mInfo.getExitDateTime().substring(0, 6))) {
                                            calendarView.toPointPager(1);
                                        }
                                    }
                                }, 128);
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else {

                // Without a booking, a range kept from an earlier pass decides the page: the
                // offset from the entry month to the month of the range's last day is passed to
                // toPointPager.
                if (mTime.getList() != null && !mTime.getList().isEmpty()) {
                    // 都是已经选择过的
                    CalendarDay lastDate = mTime.getList().get(mTime.getList().size() - 1);

                    if (mTime.getSelectEntryDate().getMonth() != lastDate.getMonth()) {


                        int pageIndex = lastDate.getMonth() + (lastDate.getYear() != mTime.getSelectEntryDate().getYear() ? 12 : 0) - mTime.getSelectEntryDate().getMonth();
                        calendarView.toPointPager(pageIndex);
                    }

                } else {
                    // First pass without a booking: if entry + 2 days lands in another month, an
                    // offset of 1 is passed to toPointPager.
                    Calendar firstTime = mTime.getSelectEntryDate().getCalendar();
                    Calendar endTime = Calendar.getInstance();
                    endTime.clear();
                    endTime.set(firstTime.get(Calendar.YEAR), firstTime.get(Calendar.MONTH), firstTime.get(Calendar.DAY_OF_MONTH));
                    endTime.add(Calendar.DAY_OF_MONTH, 2);
                    if (firstTime.get(Calendar.MONTH) != endTime.get(Calendar.MONTH)) {
                        calendarView.toPointPager(1);
                    }

                }


                // Set by the entry screen when the earlier exit is still at least 72 hours after
                // the new entry. After 128 ms the saved exit slot is put on the wheel and the
                // earlier last day is tapped again, which the range listener's flag branch stores
                // as is.
                if (mTime.isChangedValueThan72Hours()) {

                    calendarView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Takes the last four characters of the exit string; for a
                            // four-character "HHmm" this is the whole value.
                            lvHour.setCurrentPosition(returnIdx(mTime.getExitHourAndMin().substring(mTime.getExitHourAndMin().length() - 4, mTime.getExitHourAndMin().length())));
                            calendarView.onDateClicked(mTime.getList().get(mTime.getList().size() - 1), true);
                        }
                    }, 128);
                }
            }


        } else {
            FlurryHelper.logFlurryEventWithNoPara(FlurryHelper.FLURRY_SMART_CAR_PARK_CHOOSE_ENTRY_TIME);
            /// 这里计算可以选择的区间
            Calendar max = Calendar.getInstance();
            max.set(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 2, 1);
            max.set(max.get(Calendar.YEAR), max.get(Calendar.MONTH), max.getActualMaximum(Calendar.DAY_OF_MONTH));

            // gc becomes the first day of the reference month. If the device clock plus two hours
            // is already in another month, that moment becomes the minimum instead. afterCalendar
            // reads the device time, not hkTime.
            gc.set(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.getActualMinimum(Calendar.DAY_OF_MONTH));
            int baseMonth = gc.get(Calendar.MONTH);
            Calendar afterCalendar = Calendar.getInstance();
            afterCalendar.add(Calendar.HOUR_OF_DAY, 2);
            if (afterCalendar.get(Calendar.MONTH) != baseMonth) {
                gc = afterCalendar;
            }

            // The maximum is the last day of the month two after the minimum's month. Calendar's
            // lenient set rolls month + 2 past December, so a November minimum ends in January of
            // the next year.
            max.set(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 2, 1);
            max.set(max.get(Calendar.YEAR), max.get(Calendar.MONTH), max.getActualMaximum(Calendar.DAY_OF_MONTH));

            calendarView.state().edit()
                    .setMinimumDate(gc.getTime())
                    .setMaximumDate(max.getTime())
                    .commit();


            // Today + 60 days (day overflow rolls into later months) goes into the static
            // DayView.sNotChooseMax. onDestroy does not reset this field.
            Calendar tmp = Calendar.getInstance();
            tmp.set(tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH), tmp.get(Calendar.DAY_OF_MONTH) + 60);
            DayView.sNotChooseMax = CalendarDay.from(tmp);

            header = new HeaderWrapper(this, R.string.smart_parking_entry_date, HeaderWrapper.SHOW_TITLE_CLOSE);
            // Each entry-day tap stores the date and rebuilds the wheel. On the day holding the
            // earliest bookable moment, only slots from that moment onward remain.
            calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
                @Override
                public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                    mTime.setSelectEntryDate(date);
                    // Earliest slot = device time + 2 h, rounded up to a half hour. Minutes above
                    // 30 go to the next hour at :00, 1–29 become :30, and 0 or 30 stay. For
                    // example, 13:10 becomes 15:10 and then "1530"; 13:45 becomes 15:45 and then
                    // "1600". Crossing midnight moves curTime's day too, and that day is what the
                    // date test uses.
                    Calendar curTime = Calendar.getInstance();
                    curTime.add(Calendar.HOUR_OF_DAY, 2);
                    int hour = curTime.get(Calendar.HOUR_OF_DAY);
                    int minue = curTime.get(Calendar.MINUTE);
                    if (minue > 30) {
                        curTime.add(Calendar.HOUR_OF_DAY, 1);
                        hour = curTime.get(Calendar.HOUR_OF_DAY);
                        minue = 0;
                    } else if (minue > 0 && minue < 30) {
                        minue = 30;
                    }

                    // Hour is zero-padded. The minute can only be 0 or 30 here, so the test yields
                    // "00" or "30".
                    String now = hour >= 10 ? String.valueOf(hour) : "0" + hour;

                    now += minue > 10 ? String.valueOf(minue) : "0" + String.valueOf(minue);

                    // returnIdx(now) is first used on the old list to cut it; the second call
                    // searches the narrowed list and finds now at index 0. If now is missing,
                    // returnIdx gives 0 and the list is kept from its start.
                    if (date.isEqual(CalendarDay.from(curTime))) {
                        // 取出当前时间之后的选择
                        times = times.subList(returnIdx(now), times.size());
                        lvHour.setItems(times);
                        lvHour.setCurrentPosition(returnIdx(now));
                    } else {
                        // On another day the full list comes back. The wheel keeps its current
                        // label when no entry time is saved yet, or jumps to the saved entry time.
                        // The current label is read before initTimes, while the index still refers
                        // to the old list.
                        if (TextUtils.isEmpty(mTime.getEntryHourAndMin())) {
                            String choose = times.get(lvHour.getSelectedItem());
                            initTimes();
                            lvHour.setItems(times);
                            lvHour.setCurrentPosition(returnIdx(choose.replace(":", "")));
                        } else {
                            initTimes();
                            lvHour.setItems(times);
                            lvHour.setCurrentPosition(returnIdx(mTime.getEntryHourAndMin().replace(":", "")));
                        }

                    }

                }
            });

            // When re-choosing an entry, the saved entry day is preselected.
            if (mTime.getChooseType() == ChooseBookCarParkTime.RECHOOSE_ENTRY_DATE_TYPE) {
                calendarView.setSelectedDate(mTime.getSelectEntryDate());
            }


            // With a saved entry day and time, the cutoff is hkTime + 2 h with the same rounding.
            // On that day the saved time is kept only if later than the cutoff. For example, a
            // cutoff of "1600" keeps "1730", but "1500" or "1600" falls back to the first slot.
            if (mTime.getSelectEntryDate() != null && !TextUtils.isEmpty(mTime.getEntryHourAndMin())) {
                Calendar curTime = Calendar.getInstance();
                curTime.setTime(extime);
                curTime.add(Calendar.HOUR_OF_DAY, 2);
                int hour = curTime.get(Calendar.HOUR_OF_DAY);
                int minue = curTime.get(Calendar.MINUTE);
                if (minue > 30) {
                    curTime.add(Calendar.HOUR_OF_DAY, 1);
                    hour = curTime.get(Calendar.HOUR_OF_DAY);
                    minue = 0;
                } else if (minue > 0 && minue < 30) {
                    minue = 30;
                }


                String now = hour >= 10 ? String.valueOf(hour) : "0" + hour;

                now += minue > 10 ? String.valueOf(minue) : "0" + minue;

                if (mTime.getSelectEntryDate().isEqual(CalendarDay.from(curTime))) {
                    // 取出当前时间之后的选择
                    times = times.subList(returnIdx(now), times.size());
                    lvHour.setItems(times);
                    if (Integer.parseInt(mTime.getEntryHourAndMin().replace(":", "")) > Integer.parseInt(now)) {
                        lvHour.setCurrentPosition(returnIdx(mTime.getEntryHourAndMin().replace(":", "")));
                    } else {
                        lvHour.setItems(times);
                        lvHour.setCurrentPosition(0);
                    }
                } else {
                    lvHour.setCurrentPosition(returnIdx(mTime.getEntryHourAndMin().replace(":", "")));
                }


                // Runs in every case of the block above. The wheel ends on the saved entry time's
                // index in the current list, or at 0 when that time was cut away.
                calendarView.setSelectedDate(mTime.getSelectEntryDate());
                lvHour.setCurrentPosition(returnIdx(mTime.getEntryHourAndMin().replace(":", "")));
                try {
                    // The offset from the month of device time + 2 h to the chosen day's month,
                    // plus 12 across a year, is passed to toPointPager.
                    Date chooseTime = mTime.getSelectEntryDate().getDate();
                    Calendar afterTime = Calendar.getInstance();
                    afterTime.add(Calendar.HOUR_OF_DAY, 2);
                    int startIndex = 0;
                    Calendar nowTime = Calendar.getInstance();
                    nowTime.setTime(chooseTime);
                    if (nowTime.get(Calendar.MONTH) != afterTime.get(Calendar.MONTH)) {
                        if (nowTime.get(Calendar.YEAR) != afterTime.get(Calendar.YEAR)) {
                            startIndex = 12;
                        }
                        int pageIndex = nowTime.get(Calendar.MONTH) + startIndex - afterTime.get(Calendar.MONTH);
                        calendarView.toPointPager(pageIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (mInfo != null && !TextUtils.isEmpty(mInfo.getEntryDateTime())) {
                // With a booking and no saved entry, the booking's entry day is selected and
                // becomes the entry date.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                try {
                    Date selDate = format.parse(mInfo.getEntryDateTime());
                    CalendarDay day = CalendarDay.from(selDate);
                    calendarView.setSelectedDate(day);
                    mTime.setSelectEntryDate(day);

                    // In this branch only minutes above 30 round up; lower minutes are left
                    // unchanged.
                    Calendar curTime = Calendar.getInstance();
                    curTime.add(Calendar.HOUR_OF_DAY, 2);
                    int hour = curTime.get(Calendar.HOUR_OF_DAY);
                    int minue = curTime.get(Calendar.MINUTE);
                    if (minue > 30) {
                        curTime.add(Calendar.HOUR_OF_DAY, 1);
                        hour = curTime.get(Calendar.HOUR_OF_DAY);
                        minue = 0;
                    }

                    // On the day of device time + 2 h, the list starts at the booking's entry
                    // time. substring(8) of the 12-character value is its "HHmm".
                    if (day.isEqual(CalendarDay.from(curTime))) {
                        // 取出入场时间之后的选择

                        String timeHourMin = mInfo.getEntryDateTime().substring(8, mInfo.getEntryDateTime().length());

                        times = times.subList(returnIdx(timeHourMin), times.size());
                        lvHour.setItems(times);
                    } else {
                        // On other days the wheel moves to the booking's entry time in the full
                        // list.
                        lvHour.setCurrentPosition(returnIdx(mInfo.getEntryDateTime().substring(mInfo.getEntryDateTime().length() - 4, mInfo.getEntryDateTime().length())));
                    }
                    Calendar showTime = Calendar.getInstance();
                    showTime.setTime(selDate);
                    // The offset from the month of device time + 2 h to the booking's entry month
                    // is passed to toPointPager.
                    if (showTime.get(Calendar.MONTH) != curTime.get(Calendar.MONTH)) {
                        int index = 0;
                        if (showTime.get(Calendar.MONTH) != curTime.get(Calendar.MONTH)) {
                            if (showTime.get(Calendar.YEAR) != curTime.get(Calendar.YEAR)) {
                                index = 12;
                            }
                            int pageIndex = showTime.get(Calendar.MONTH) + index - curTime.get(Calendar.MONTH);
                            calendarView.toPointPager(pageIndex);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {


                // Fresh entry: afterCalendar is rounded the same way and the list starts at that
                // slot. For example, 21:20 becomes 23:20 and then "2330", leaving only index 47.
                // 21:45 becomes 23:45 and rolls to "0000", keeping all 48 slots.
                int hour = afterCalendar.get(Calendar.HOUR_OF_DAY);
                int minue = afterCalendar.get(Calendar.MINUTE);
                if (minue > 30) {
                    afterCalendar.add(Calendar.HOUR_OF_DAY, 1);
                    hour = afterCalendar.get(Calendar.HOUR_OF_DAY);
                    minue = 0;
                } else if (minue > 0 && minue < 30) {
                    minue = 30;
                }

                String now = hour >= 10 ? String.valueOf(hour) : "0" + hour;

                now += minue > 10 ? String.valueOf(minue) : "0" + String.valueOf(minue);

                times = times.subList(returnIdx(now), times.size());
                lvHour.setItems(times);


            }
        }


        // throttleFirst passes the first tap and drops further taps for one second, so a quick
        // double tap runs the handler once.
        RxView.clicks(btnNextOrDone)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object object) {
                        // The mode is read from the button label: only the next-step text means
                        // entry mode, and any other label runs the Done path.
                        if (btnNextOrDone.getText().toString().equals(getString(R.string.smart_parking_next_step))) {
                            // Without an entry day, a one-button dialog is shown and nothing is
                            // launched.
                            if (mTime.getSelectEntryDate() != null) {
                                // The wheel label is stored as "HHmm"; "09:30" becomes "0930".
                                mTime.setEntryHourAndMin(times.get(lvHour.getSelectedItem()).replace(":", ""));
                                // Static DayView state for the exit screen: multi-choose on, the
                                // entry day, and a cap of entry + 30 days. The exit screen's
                                // onCreate reads sChoosedDate for its maximum date, and onDestroy
                                // clears all three.
                                DayView.isCanMultiChoose = true;
                                DayView.sChoosedDate = mTime.getSelectEntryDate();
                                Calendar max = Calendar.getInstance();
                                max.clear();
                                max.set(mTime.getSelectEntryDate().getYear(),
                                        mTime.getSelectEntryDate().getMonth(),
                                        mTime.getSelectEntryDate().getDay());
                                max.add(Calendar.DATE, 30);
                                DayView.sChoosedDateMax = CalendarDay.from(max);
                                // Type 1 (or 2 on a repeated tap) becomes 2 and any other type
                                // becomes 4. The same activity
                                // is then opened again for the exit, and onActivityResult forwards
                                // its result.
                                mTime.setChooseType(mTime.getChooseType() == ChooseBookCarParkTime.CHOOSE_ENTRY_DATE_TYPE || mTime.getChooseType() == ChooseBookCarParkTime.CHOOSE_EXIT_DATE_TYPE ? ChooseBookCarParkTime.CHOOSE_EXIT_DATE_TYPE : ChooseBookCarParkTime.RECHOOSE_EXIT_DATE_TYPE);
                                // 记录之前选择的退场时间与入场时间是否相隔至少72小时
                                if (mTime.getList() != null && !mTime.getList().isEmpty() && !TextUtils.isEmpty(mTime.getExitHourAndMin())) {
                                    // The flag is set only when an earlier exit with a saved time
                                    // exists, and is otherwise left as it was. An entry at 10:00
                                    // with an earlier exit three days later at 10:00 is exactly
                                    // 259,200,000 ms apart and sets it.
                                    CalendarDay kala = mTime.getList().get(mTime.getList().size() - 1);
                                    Calendar orgEndTime = Calendar.getInstance();
                                    orgEndTime.clear();
                                    // Hour and minute come straight from the "HHmm" characters;
                                    // Integer.parseInt accepts the leading zero.
                                    orgEndTime.set(kala.getYear(), kala.getMonth(), kala.getDay(), Integer.parseInt(mTime.getExitHourAndMin().substring(0, 2)), Integer.parseInt(mTime.getExitHourAndMin().substring(2, 4)));


                                    Calendar orgStartTime = Calendar.getInstance();
                                    orgStartTime.clear();
                                    orgStartTime.set(mTime.getSelectEntryDate().getYear(), mTime.getSelectEntryDate().getMonth(), mTime.getSelectEntryDate().getDay(), Integer.parseInt(mTime.getEntryHourAndMin().substring(0, 2)), Integer.parseInt(mTime.getEntryHourAndMin().substring(2, 4)));
                                    if (orgEndTime.getTimeInMillis() > orgStartTime.getTimeInMillis() && orgEndTime.getTimeInMillis() - orgStartTime.getTimeInMillis() >= 3600000L * 72) {
                                        mTime.setChangedValueThan72Hours(true);
                                    } else {
                                        mTime.setChangedValueThan72Hours(false);
                                    }
                                }
                                // Opens this class again for the exit. Its result comes back
                                // through onActivityResult under request code 202.
                                ChooseParkingTimeActivity.toHere(mInfo, mTime, ChooseParkingTimeActivity.this, hkTime);
                            } else {
                                showNewOneBtnDialog(getString(R.string.smart_parking_please_select_entry_date_and_time), getString(R.string.ok), null, true);
                            }

                        } else {

                            // The Done path needs an entry day and a non-empty range. The range
                            // listener only stores ranges of 4 to 31 days, and the clear callback
                            // empties the list.
                            if (mTime != null && mTime.getSelectEntryDate() != null && mTime.getList() != null && !mTime.getList().isEmpty()) {
                                // 在这里进行72 小时判断
                                String time = times.get(lvHour.getSelectedItem()).replace(":", "");
                                // The exit slot is read from the current, possibly narrowed, list
                                // at the wheel's index.
                                String hour = time.substring(0, 2);
                                String minute = time.substring(2, 4);
                                // A four-day range ends three days after the entry day, so the
                                // exit slot must not precede the entry slot. With entry "1430",
                                // exit "1400" is rejected (same hour, 0 < 30), "1300" is rejected
                                // (13 < 14), and "1430" passes at exactly 72 hours.
                                if (mTime.getList().size() == 4) {
                                    String entryHour = mTime.getEntryHourAndMin().substring(0, 2);
                                    String entryMinute = mTime.getEntryHourAndMin().substring(2, 4);
                                    // 退场时间早于入场时间则不足72小时
                                    if (hour.equals(entryHour)) {
                                        // 进行分钟的判断
                                        int minuteInt = minute.startsWith("0") ? Integer.parseInt(minute.substring(1, 2)) : Integer.parseInt(minute);
                                        int entryInt = entryMinute.startsWith("0") ? Integer.parseInt(entryMinute.substring(1, 2)) : Integer.parseInt(entryMinute);
                                        if (!minute.equals(entryMinute) && minuteInt < entryInt) {
                                            // The continue button and the dismiss listener both
                                            // clear the range and reselect the entry day, so the
                                            // exit range starts over.
                                            showNewOneBtnDialog(getString(R.string.smart_parking_booking_period_at_least_72),
                                                    getString(R.string.smart_parking_continue),
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            closeDialog();
                                                            calendarView.clearSelection();
                                                            calendarView.setSelectedDate(mTime.getSelectEntryDate());
                                                        }
                                                    }, true);

                                            setDialogDissmissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    closeDialog();
                                                    calendarView.clearSelection();
                                                    calendarView.setSelectedDate(mTime.getSelectEntryDate());
                                                }
                                            });
                                            return;
                                        }
                                    } else {
                                        int hourInt = Integer.parseInt(hour.startsWith("0") ? hour.substring(1, 2) : hour);
                                        int entryInt = entryHour.startsWith("0") ? Integer.parseInt(entryHour.substring(1, 2)) : Integer.parseInt(entryHour);
                                        if (hourInt < entryInt) {
                                            // For an earlier hour the dialog is shown with no
                                            // reset listener, and the handler returns without
                                            // storing anything.
                                            showNewOneBtnDialog(getString(R.string.smart_parking_booking_period_at_least_72),
                                                    getString(R.string.smart_parking_continue), null, false);
                                            return;
                                        }
                                    }
                                }

                                // The exit time is stored only after the checks pass. The result
                                // carries "time" and, when present, "info"; the entry screen's
                                // onActivityResult forwards it.
                                mTime.setExitHourAndMin(time);
                                Intent intent = new Intent();
                                intent.putExtra("time", mTime);
                                if (mInfo != null) {
                                    intent.putExtra("info", mInfo);
                                }
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                showNewOneBtnDialog(getString(R.string.smart_parking_please_select_exit_date_and_time), getString(R.string.ok), null, true);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // The month label starts as the month after the device's current month.
        Calendar curCal = Calendar.getInstance();
        int year = curCal.get(Calendar.YEAR);
        int mon = curCal.get(Calendar.MONTH);

        Calendar indexCal = Calendar.getInstance();
        indexCal.set(year, mon + 1, 1);
        tvNextMonth.setText(parse(indexCal));

        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Shows the month after the page now displayed. Lenient set rolls month index 12
                // into January of the next year.
                Calendar calendar = Calendar.getInstance();
                calendar.set(date.getYear(), date.getMonth(), date.getDay());
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));

                tvNextMonth.setText(parse(calendar));
            }
        });

        initNotificationBar();

    }


    /**
     * Wires the exit calendar. The clear callback empties the stored range and reselects the entry
     * day. Each completed range is checked by length, used to rebuild the exit wheel, and then
     * stored in mTime.
     */
    private void initCalendar() {
        calendarView.setCallback(new MaterialCalendarView.ClearCallback() {
            @Override
            public void clear() {
                mTime.getList().clear();
                calendarView.setSelectedDate(mTime.getSelectEntryDate());
            }
        });

        calendarView.setOnRangeSelectedListener(new OnRangeSelectedListener() {
            @Override
            public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {

                // 32 or more days (MAX_SELECTED) are refused with a dialog, and the selection is
                // reset to the entry day alone.
                if (dates.size() >= MAX_SELECTED) {
                    showNewOneBtnDialog(getString(R.string.smart_parking_max_day), getString(R.string.smart_parking_continue), null, false);
                    calendarView.clearSelection();
                    calendarView.setSelectedDate(mTime.getSelectEntryDate());
                } else if (dates.size() < 4) {
                    return;
                } else if (dates.size() == 4) {

                    // Exactly four days puts the exit three days after entry, so the wheel offers
                    // only slots from the entry time onward.
                    if (mInfo != null) {
                        String entryDateTime = mTime.getEntryHourAndMin();
                        if (entryDateTime.equals(mTime.getEntryHourAndMin())) {
                            // 这时候判断上次是否选择过 时间
                            String endDateTime = mInfo.getExitDateTime().substring(mInfo.getExitDateTime().length() - 4, mInfo.getExitDateTime().length());
                            if (!TextUtils.isEmpty(mTime.getExitHourAndMin()) && !endDateTime.equals(mTime.getExitHourAndMin())) {
                                endDateTime = mTime.getExitHourAndMin();
                            }
                            // If the exit equals the entry, the wheel starts at the first slot. If
                            // it is later, the wheel goes to its index in the narrowed list: entry
                            // "0800" with exit "0930" gives index 3. If it is earlier, the booking
                            // exit is used, which returnIdx gives as 0 when it lies before the
                            // entry.
                            if (endDateTime.equals(entryDateTime)) {
                                initTimes();
                                times = times.subList(returnIdx(entryDateTime), times.size());
                                lvHour.setItems(times);
                                lvHour.setInitPosition(0);
                            } else if (Integer.parseInt(endDateTime) > Integer.parseInt(entryDateTime)) {
                                initTimes();
                                times = times.subList(returnIdx(entryDateTime), times.size());
                                lvHour.setItems(times);
                                lvHour.setInitPosition(returnIdx(endDateTime));
                            } else {
                                initTimes();
                                times = times.subList(returnIdx(entryDateTime), times.size());
                                lvHour.setItems(times);
                                lvHour.setInitPosition(returnIdx(mInfo.getExitDateTime().substring(mInfo.getExitDateTime().length() - 4, mInfo.getExitDateTime().length())));
                            }
                        } else if (Integer.parseInt(mTime.getEntryHourAndMin()) > Integer.parseInt(entryDateTime)) {
                            // 入场时间跟后面挪了.进行72 小时判断
                            String endDateTimeWithHourMin = mInfo.getEntryDateTime().substring(0, mInfo.getEntryDateTime().length() - 4) + mTime.getEntryHourAndMin();
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                            try {
                                Date entry = format.parse(endDateTimeWithHourMin);
                                Date end = format.parse(mInfo.getExitDateTime());
                                if (end.getTime() > entry.getTime() && end.getTime() - entry.getTime() > 3600000L * 72) {
                                    initTimes();
                                    times = times.subList(returnIdx(mTime.getEntryHourAndMin()), times.size());
                                    lvHour.setItems(times);
                                    lvHour.setInitPosition(returnIdx(mInfo.getExitDateTime().substring(mInfo.getExitDateTime().length() - 4, mInfo.getExitDateTime().length())));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            initTimes();
                            times = times.subList(returnIdx(entryDateTime), times.size());
                            lvHour.setItems(times);
                            lvHour.setInitPosition(returnIdx(mInfo.getExitDateTime().substring(mInfo.getExitDateTime().length() - 4, mInfo.getExitDateTime().length())));
                        }
                    } else {
                        // Without a booking, the saved exit positions the wheel in the same way.
                        // An exit earlier than the entry is not in the narrowed list, so position
                        // 0, the entry slot itself, is used.
                        if (mTime.getList() != null && !mTime.getList().isEmpty() && !TextUtils.isEmpty(mTime.getExitHourAndMin())) {
                            if (mTime.getExitHourAndMin().equals(mTime.getEntryHourAndMin())) {
                                initTimes();
                                times = times.subList(returnIdx(mTime.getEntryHourAndMin()), times.size());
                                lvHour.setItems(times);
                                lvHour.setInitPosition(0);
                            } else if (Integer.parseInt(mTime.getExitHourAndMin()) > Integer.parseInt(mTime.getEntryHourAndMin())) {
                                initTimes();
                                times = times.subList(returnIdx(mTime.getEntryHourAndMin()), times.size());
                                int initPosition = returnIdx(mTime.getExitHourAndMin());
                                lvHour.setItems(times);
                                lvHour.setInitPosition(returnIdx(mTime.getExitHourAndMin()));
                            } else if (Integer.parseInt(mTime.getEntryHourAndMin()) > Integer.parseInt(mTime.getExitHourAndMin())) {
                                initTimes();
                                int eneIndex = returnIdx(mTime.getEntryHourAndMin());
                                times = times.subList(eneIndex, times.size());
                                lvHour.setItems(times);
                                lvHour.setInitPosition(0);
                            } else {
                                lvHour.setItems(times);
                            }
                        } else {
                            // With no saved exit, the wheel opens at the entry time.
                            initTimes();
                            times = times.subList(returnIdx(mTime.getEntryHourAndMin()), times.size());
                            lvHour.setItems(times);
                            lvHour.setInitPosition(0);
                        }
                    }
                    // The 4-day range is the exit the Done check measures against 72 hours.
                    mTime.setList(dates);

                } else {

                    // This applies when the earlier exit is still at least 72 hours after the new
                    // entry, and only for type 2. The hour list keeps the position restored in
                    // onCreate; the range is stored, and the return skips only enabling the
                    // button below.
                    if (mTime != null && mTime.isChangedValueThan72Hours() && mTime.getChooseType() == ChooseBookCarParkTime.CHOOSE_EXIT_DATE_TYPE) {
                        mTime.setList(dates);
                        return;
                    } else {
                        // Longer ranges reset the wheel to all 48 slots first.
                        initTimes();
                        lvHour.setItems(times);

                        // A 31-day range spans entry + 30 days, the cap given to DayView. Entry
                        // "0900" is index 18, so 19 slots remain, from 00:00 through 09:00.
                        if (dates.size() == 31) {
                            // 选满31天时, 退场时间不能晚于入场时间
                            String entryTime = mTime.getEntryHourAndMin().substring(0, 2) + mTime.getEntryHourAndMin().substring(2, 4);
                            int index = returnIdx(entryTime);
                            // Index 0 means entry "0000", or a time returnIdx could not find.
                            // Either way the list is reduced to its single first label.
                            if (index == 0) {
                                List<String> newData = times.subList(0, 1);
                                String min = String.valueOf(times.get(0));
                                times.clear();
                                times.add(min);
                            } else {
                                times = times.subList(0, index + 1);
                            }
                            lvHour.setItems(times);
                            lvHour.setInitPosition(0);

                        } else {
                            initTimes();
                            lvHour.setItems(times);
                        }


                        // With a booking, the wheel goes to the booking exit unless a different
                        // exit was chosen in this flow. Without a booking, it goes to the chosen
                        // exit, if any. In the 31-day list an exit after the entry slot is
                        // missing, so returnIdx lands on 0.
                        if (mInfo != null) {
                            if (TextUtils.isEmpty(mTime.getExitHourAndMin())) {
                                lvHour.setCurrentPosition(returnIdx(mInfo.getExitDateTime().substring(mInfo.getExitDateTime().length() - 4, mInfo.getExitDateTime().length())));
                            } else {
                                if (mInfo.getExitDateTime().substring(mInfo.getExitDateTime().length() - 4, mInfo.getExitDateTime().length()).equals(mTime.getExitHourAndMin())) {
                                    lvHour.setCurrentPosition(returnIdx(mInfo.getExitDateTime().substring(mInfo.getExitDateTime().length() - 4, mInfo.getExitDateTime().length())));
                                } else {
                                    lvHour.setCurrentPosition(returnIdx(mTime.getExitHourAndMin()));
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(mTime.getExitHourAndMin())) {
                                lvHour.setCurrentPosition(returnIdx(mTime.getExitHourAndMin()));
                            }
                        }


                    }
                    // The range is stored and the button enabled. The four-day path stores the
                    // range without touching the button.
                    mTime.setList(dates);
                    btnNextOrDone.setEnabled(true);
                }
            }
        });
    }

    /**
     * Half-hour labels in "HH:mm" form behind the hour wheel. The field is replaced by initTimes
     * and often by a subList of itself, so wheel indices always refer to its current contents.
     */
    private List<String> times = new ArrayList<>();
    /**
     * A range of this many days or more is refused by the range listener, so 31 days is the
     * longest accepted.
     */
    private final int MAX_SELECTED = 32;

    /**
     * Builds 48 labels with hour i / 2, ":00" for even i and ":30" for odd i. For example, i = 19
     * gives "09:30" and i = 47 gives "23:30". A fresh ArrayList replaces the field each time.
     */
    private void initTimes() {
        times = new ArrayList<>();
        for (int i = 0; i < 24 * 2; i++) {
            String time = "";
            int hour = 0;
            if (i == 0) {
                hour = 0;
            } else {
                hour = i / 2;
            }
            time += ((hour < 10) ? "0" + hour : String.valueOf(hour)) + ":";
            time += (i % 2) == 0 ? "00" : "30";
            times.add(time);
        }
    }

    /**
     * Linear search for the "HHmm" form of each label in the current times. It returns the first
     * match, or 0 when nothing matches. For example, "0930" gives 19 in the full list and 3 in a
     * list starting at "08:00".
     */
    private int returnIdx(String timeWithList) {
        int rs = 0;
        for (int i = 0; i < times.size(); i++) {
            String hourSp = times.get(i);
            hourSp = hourSp.replace(":", "");

            if (hourSp.equals(timeWithList)) {
                rs = i;
                break;
            }
        }
        return rs;
    }

    /**
     * Formats a month heading with the stand-alone month pattern "LLLL yyyy" in the app language's
     * locale: Japanese for jp, Chinese for tc and sc, Korean for kr, English otherwise.
     */
    private String parse(Calendar indexCal) {
        Date indexDate = new Date(indexCal.getTime().getTime());
        String language = LocaleManger.getCurrentLanguage(HKIAApplication.getInstance().getContext(), 0);
        Locale local = null;
        boolean toUp = false;
        if (language.equals("jp")) {
            local = Locale.JAPAN;
        } else if (language.equals("tc") || language.equals("sc")) {
            toUp = true;
            local = Locale.CHINA;
        } else if (language.equals("kr")) {
            local = Locale.KOREA;
        } else {
            // eng
            local = Locale.ENGLISH;
        }

        String parse = new SimpleDateFormat("LLLL yyyy", local).format(indexDate);
        // For tc and sc the text is split on 月, and a month word in the first part is replaced by
        // its number plus 月, keeping the rest. For example, a first part of 三 becomes "3月".
        // Unmatched text is returned as formatted.
        if (toUp) {
            String[] params = parse.split("月");
            if (params[0].startsWith("一")) {
                parse = "1月" + params[1];
            } else if (params[0].equals("二")) {
                parse = "2月" + params[1];
            } else if (params[0].equals("三")) {
                parse = "3月" + params[1];
            } else if (params[0].equals("四")) {
                parse = "4月" + params[1];
            } else if (params[0].equals("五")) {
                parse = "5月" + params[1];
            } else if (params[0].equals("六")) {
                parse = "6月" + params[1];
            } else if (params[0].equals("七")) {
                parse = "7月" + params[1];
            } else if (params[0].equals("八")) {
                parse = "8月" + params[1];
            } else if (params[0].equals("九")) {
                parse = "9月" + params[1];
            } else if (params[0].equals("十")) {
                parse = "10月" + params[1];
            } else if (params[0].equals("十一")) {
                parse = "11月" + params[1];
            } else if (params[0].equals("十二")) {
                parse = "12月" + params[1];
            }
        }
        return parse;
    }

    /**
     * Resets the three static DayView fields set by the next-step tap, so a later calendar starts
     * without the multi-choose switch, entry day or cap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DayView.isCanMultiChoose = false;
        DayView.sChoosedDate = null;
        DayView.sChoosedDateMax = null;
    }

    /**
     * Shows hkTime converted for display, with the HKT suffix.
     */
    private CustomTextView tvHKTime;
    /**
     * Reference time from "hktime". It is forwarded unchanged when the exit screen is opened.
     */
    private String hkTime;


    /**
     * Receives the exit screen's result under request code 202. On RESULT_OK with data, it wraps
     * "time" with this screen's own mInfo and finishes, so the caller gets one result covering
     * entry and exit. A cancelled exit screen leaves this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 202) {
                ChooseBookCarParkTime donwTime = data.getParcelableExtra("time");
                Intent rs = new Intent();
                rs.putExtra("time", donwTime);
                if (mInfo != null) {
                    rs.putExtra("info", mInfo);
                }
                setResult(RESULT_OK, rs);
                finish();
            }
        }
    }
}
