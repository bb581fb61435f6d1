// Stand-in for material-calendarview's OnMonthChangedListener (the fork; not served).
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    /** date: the first day of the month now shown. */
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
