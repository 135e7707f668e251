/*
 * Fills each week-day title cell from its Calendar day constant and its display name.
 */
package dk.daltario.stp.calendar.ui.month2.adapter.decorator;

import android.view.View;

/**
 * Binds a week-day title cell of the month grid.
 */
public interface WeekDayTitleDecorator {

    void onBindWeekDayView(View weekDayView, int dayOfWeek, String dayShortName);
}
