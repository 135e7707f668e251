package dk.daltario.stp.calendar.ui;

import android.support.annotation.Nullable;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.settings.BaseCalendarConfiguration;

import java.util.Calendar;
import java.util.List;

/**
 * Controls a calendar view through a configuration of type T, which must extend the base calendar
 * configuration.
 */
public interface CalendarController<T extends BaseCalendarConfiguration> {

    /**
     * Applies the given configuration to the calendar view.
     */
    void prepareCalendar(T configuration);

    /**
     * Counterpart of prepareCalendar.
     */
    void releaseCalendar();

    void setSelectedDay(Calendar calendar, boolean smoothScroll);

    /**
     * Display events on calendar.
     *
     * @param events   list of events to display
     * @param callback callback on done
     */
    void displayEvents(List<Event> events,
                       @Nullable DisplayEventCallback callback);
}
