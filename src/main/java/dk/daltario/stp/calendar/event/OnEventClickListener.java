/*
 * Each callback gets the tapped event with its row position, so the caller can act on that one
 * row.
 */
package dk.daltario.stp.calendar.event;

import dk.daltario.stp.calendar.entity.Event;

/**
 * Receives the taps on an event row and on its buttons.
 */
public interface OnEventClickListener {

    void onEventClick(Event event, int position);

    void onEditClick(Event event, int position);

    void onDeleteClick(Event event, int position);

    void onSyncClick(Event event, int position);
}
