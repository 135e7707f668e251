package dk.daltario.stp.calendar.ui.day.event;

/**
 * Receives the new position after the day list scrolls.
 */
public interface OnDayCalendarScrollListener {
    /**
     * Notifies that the day calendar has been scrolled.
     */
    void onDayCalendarScrolled(int position);
}
