/*
 * EventProcessor uses this when one is set and otherwise falls back to the event's own clone for
 * each occurrence.
 */
package dk.daltario.stp.calendar.process;

import dk.daltario.stp.calendar.entity.Event;

/**
 * Makes the copies of an event that the calendar moves to its occurrence days.
 */
public interface EventFactory {

    Event createEventCopy(Event originalEvent);
}
