/*
 * Fills each newly inflated month day cell from its day, that day's events, and whether it is
 * selected or today.
 */
package dk.daltario.stp.calendar.ui.month2.adapter.decorator;

import android.view.View;

import dk.daltario.stp.calendar.entity.Event;

import java.util.Calendar;
import java.util.List;

/**
 * Binds a freshly inflated month day cell.
 */
public interface MonthDayDecorator {

    void onBindDayView(View dayView, Calendar dayCal, List<Event> events, boolean isSelectedDay, boolean isToday);
}
