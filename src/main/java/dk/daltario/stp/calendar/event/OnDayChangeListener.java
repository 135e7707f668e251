/*
 * Single callback with the day now shown; ListCalendar relays it and derives month changes from
 * it.
 */
package dk.daltario.stp.calendar.event;

import java.util.Calendar;

public interface OnDayChangeListener {

    void onDayChanged(Calendar day);
}
