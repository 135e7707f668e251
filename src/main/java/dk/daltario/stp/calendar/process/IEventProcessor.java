/*
 * Callers hand in events with setEvents, then query by period, by day, or for the distinct start
 * days. The factory, set beforehand, decides how occurrence copies are made.
 */
package dk.daltario.stp.calendar.process;

import dk.daltario.stp.calendar.entity.Event;

import java.util.Date;
import java.util.List;

/**
 * Expands the events it holds into their occurrences.
 */
public interface IEventProcessor {

    void setEventFactory(EventFactory eventFactory);

    void setEvents(List<Event> events);

    /**
     * The occurrences of the held events that start within [start, end], each a copy moved to its
     * day.
     */
    List<Event> getEventsForPeriod(Date start, Date end);

    List<Event> getEventsForDate(Date date);

    /**
     * The distinct days (at midnight) on which the given events start.
     */
    List<Date> getEventsDates(List<Event> events);
}
