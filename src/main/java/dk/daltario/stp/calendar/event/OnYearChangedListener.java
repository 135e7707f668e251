/*
 * Single callback receiving the calendar time of the newly shown year.
 */
package dk.daltario.stp.calendar.event;

import java.util.Calendar;

public interface OnYearChangedListener {

    void onYearChanged(Calendar time);
}
