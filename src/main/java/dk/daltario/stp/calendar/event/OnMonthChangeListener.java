/*
 * ListCalendar calls this with the day whose month differs from the month it last recorded.
 */
package dk.daltario.stp.calendar.event;

import java.util.Calendar;

public interface OnMonthChangeListener {

    void onMonthChanged(Calendar month);
}
