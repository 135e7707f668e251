/*
 * Completion callback passed to CalendarController.displayEvents, signalled once the events are
 * displayed.
 */
package dk.daltario.stp.calendar.ui;

public interface DisplayEventCallback {

    void onEventsDisplayed();
}
