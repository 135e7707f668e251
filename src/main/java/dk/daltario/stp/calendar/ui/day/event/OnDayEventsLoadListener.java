package dk.daltario.stp.calendar.ui.day.event;

import java.util.Calendar;

/**
 * Receives the day whose events finished loading.
 */
public interface OnDayEventsLoadListener {
    /**
     * Notifies that the events for the day have been loaded.
     */
    void onDayEventsLoaded(Calendar selectedDay);
}
