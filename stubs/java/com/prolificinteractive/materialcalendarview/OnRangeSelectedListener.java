// Stand-in for material-calendarview's OnRangeSelectedListener (the fork; not served).
package com.prolificinteractive.materialcalendarview;

import java.util.List;

public interface OnRangeSelectedListener {
    /** dates: every day of the range, first to last. */
    void onRangeSelected(MaterialCalendarView widget, List<CalendarDay> dates);
}
