// Stand-in for material-calendarview's DayView (the fork the app uses; not served with its
// members): one day cell of MaterialCalendarView. The fork's static fields shape which days may
// be chosen: before an entry is chosen (isCanMultiChoose false) no day after sNotChooseMax; while
// an exit range is chosen (isCanMultiChoose true) only sChoosedDate to sChoosedDateMax. Days
// before today are never chosen.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Calendar;

public class DayView extends TextView {

    public static CalendarDay sChoosedDate;
    public static CalendarDay sChoosedDateMax;
    public static CalendarDay sNotChooseMax;
    public static boolean isCanMultiChoose;

    private CalendarDay day;

    public DayView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
    }

    public CalendarDay getDay() {
        return day;
    }

    /** Shows the day (null leaves the cell blank) in its chosen or choosable state. */
    void bind(CalendarDay day, boolean choosable, boolean selected) {
        this.day = day;
        setText(day == null ? "" : String.valueOf(day.getDay()));
        setEnabled(day != null && choosable);
        setSelected(selected);
        setTypeface(null, day != null && day.isEqual(sChoosedDate) ? Typeface.BOLD : Typeface.NORMAL);
        setTextColor(selected ? Color.WHITE : choosable ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        setBackgroundColor(selected ? Color.parseColor("#3D78BD") : Color.TRANSPARENT);
    }

    /** Whether a day between the calendar's minimum and maximum may be chosen now. */
    static boolean isChoosable(CalendarDay day, CalendarDay min, CalendarDay max) {
        if (day.compareTo(CalendarDay.from(Calendar.getInstance())) < 0
                || (min != null && day.compareTo(min) < 0) || (max != null && day.compareTo(max) > 0)) {
            return false;
        }
        if (isCanMultiChoose) {
            return (sChoosedDate == null || day.compareTo(sChoosedDate) >= 0)
                    && (sChoosedDateMax == null || day.compareTo(sChoosedDateMax) <= 0);
        }
        return sNotChooseMax == null || day.compareTo(sNotChooseMax) <= 0;
    }
}
