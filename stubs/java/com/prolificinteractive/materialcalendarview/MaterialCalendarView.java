// Stand-in for material-calendarview's MaterialCalendarView (the fork the app uses; not served
// with its members): a month calendar between a minimum and a maximum date, one month a page,
// that chooses one day or, in range mode, a range from the day already chosen to the day tapped,
// and reports them to its listeners. Tapping again once a range is chosen clears it and calls the
// ClearCallback before the new tap is applied.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This stub changes month only through its arrow buttons and toPointPager, whereas the library's
 * month view is a pager that can also be swiped.
 */
public class MaterialCalendarView extends LinearLayout {

    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_RANGE = 3;

    public interface ClearCallback {
        void clear();
    }

    private int selectionMode = SELECTION_MODE_SINGLE;
    private CalendarDay minDate;
    private CalendarDay maxDate;
    private int page;
    private final List<CalendarDay> selected = new ArrayList<>();
    private final List<DayView> cells = new ArrayList<>();
    private final TextView title;
    private final TextView previous;
    private final TextView next;
    private OnDateSelectedListener dateListener;
    private OnRangeSelectedListener rangeListener;
    private OnMonthChangedListener monthListener;
    private ClearCallback callback;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        previous = arrow(context, "<", -1);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        next = arrow(context, ">", 1);
        bar.addView(previous);
        bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(next);
        addView(bar);
        LinearLayout names = new LinearLayout(context);
        Calendar weekday = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            weekday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY + i);
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(new SimpleDateFormat("EEE", Locale.getDefault()).format(weekday.getTime()));
            names.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(names);
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                final DayView cell = new DayView(context);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDateClicked(cell.getDay(), !cell.isSelected());
                    }
                });
                cells.add(cell);
                week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(week);
        }
        refresh();
    }

    private TextView arrow(Context context, String text, final int step) {
        TextView arrow = new TextView(context);
        arrow.setText(text);
        arrow.setPadding(40, 16, 40, 16);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toPointPager(page + step);
            }
        });
        return arrow;
    }

    /** The minimum and maximum dates, set through state().edit()...commit(). */
    public State state() {
        return new State();
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private CalendarDay min = minDate;
        private CalendarDay max = maxDate;

        public StateBuilder setMinimumDate(Date date) {
            min = CalendarDay.from(date);
            return this;
        }

        public StateBuilder setMaximumDate(Date date) {
            max = CalendarDay.from(date);
            return this;
        }

        public void commit() {
            minDate = min;
            maxDate = max;
            page = 0;
            refresh();
        }
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
        clearSelection();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnRangeSelectedListener(OnRangeSelectedListener listener) {
        rangeListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        monthListener = listener;
    }

    public void setCallback(ClearCallback callback) {
        this.callback = callback;
    }

    /** Chooses this one day, telling no listener. */
    public void setSelectedDate(CalendarDay day) {
        selected.clear();
        if (day != null) {
            selected.add(day);
        }
        refresh();
    }

    public void clearSelection() {
        selected.clear();
        refresh();
    }

    /** A tap on a day, as the day cells report it; days that may not be chosen are ignored. */
    public void onDateClicked(CalendarDay date, boolean nowSelected) {
        if (date == null || !DayView.isChoosable(date, minDate, maxDate)) {
            return;
        }
        if (selectionMode == SELECTION_MODE_RANGE) {
            if (selected.size() > 1) {
                selected.clear();
                if (callback != null) {
                    callback.clear();
                }
            }
            if (selected.size() == 1) {
                CalendarDay first = selected.get(0);
                if (!first.isEqual(date)) {
                    selectRange(first.compareTo(date) < 0 ? first : date, first.compareTo(date) < 0 ? date : first);
                }
                return;
            }
            nowSelected = true;
        }
        selected.clear();
        if (nowSelected) {
            selected.add(date);
        }
        refresh();
        if (dateListener != null) {
            dateListener.onDateSelected(this, date, nowSelected);
        }
    }

    private void selectRange(CalendarDay from, CalendarDay to) {
        selected.clear();
        Calendar day = from.getCalendar();
        for (CalendarDay d = from; d.compareTo(to) <= 0; d = CalendarDay.from(day)) {
            selected.add(d);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        refresh();
        if (rangeListener != null) {
            rangeListener.onRangeSelected(this, new ArrayList<>(selected));
        }
    }

    /** Shows the month that is index months after the minimum date's month. */
    public void toPointPager(int index) {
        int last = pageCount() - 1;
        int to = Math.max(0, Math.min(index, last));
        if (to != page) {
            page = to;
            refresh();
            if (monthListener != null) {
                monthListener.onMonthChanged(this, CalendarDay.from(month(page)));
            }
        }
    }

    /**
     * With either date unset this stub has a single page, the current month, and both arrows stay
     * disabled; the library, lacking a minimum or maximum, lets the pager run many years before
     * and after today.
     */
    private int pageCount() {
        if (minDate == null || maxDate == null) {
            return 1;
        }
        return Math.max(1, (maxDate.getYear() - minDate.getYear()) * 12 + maxDate.getMonth() - minDate.getMonth() + 1);
    }

    private Calendar month(int index) {
        Calendar month = Calendar.getInstance();
        if (minDate != null) {
            month.clear();
            month.set(minDate.getYear(), minDate.getMonth(), 1);
        } else {
            month.set(Calendar.DAY_OF_MONTH, 1);
        }
        month.add(Calendar.MONTH, index);
        return month;
    }

    private void refresh() {
        Calendar month = month(page);
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));
        previous.setEnabled(page > 0);
        next.setEnabled(page < pageCount() - 1);
        int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.size(); i++) {
            int dayOfMonth = i - offset + 1;
            CalendarDay day = dayOfMonth >= 1 && dayOfMonth <= days
                    ? CalendarDay.from(month.get(Calendar.YEAR), month.get(Calendar.MONTH), dayOfMonth) : null;
            cells.get(i).bind(day, day != null && DayView.isChoosable(day, minDate, maxDate), day != null && selected.contains(day));
        }
    }
}
