/*
 * Gives edit and delete empty bodies, leaving only onEventClick and onSyncClick abstract;
 * ListCalendar accepts only this type for its click listener.
 */
package dk.daltario.stp.calendar.event;

import dk.daltario.stp.calendar.entity.Event;

/**
 * An {@link OnEventClickListener} for callers that handle only the row and sync taps; edit and
 * delete taps are ignored.
 */
public abstract class OnEventClickListener2 implements OnEventClickListener {

    @Override
    public void onEditClick(Event event, int position) {
    }

    @Override
    public void onDeleteClick(Event event, int position) {
    }
}
