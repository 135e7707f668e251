/*
 * Says how to read the Object half of the pair from Event.getEventIcon.
 */
package dk.daltario.stp.calendar.entity.extension;

/**
 * Where an event icon comes from: an asset name or a URL.
 */
public enum IconType {
    Assets, Url
}
