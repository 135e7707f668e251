/*
 * Four plain constants with no fields; their order here sets their ordinals.
 */
package dk.daltario.stp.calendar.entity.extension;

/**
 * State of an event in the local database compared with the server.
 */
public enum EventDbState {
    Created, Edited, Deleted, Synchronized
}
