package dk.daltario.stp.calendar.ui.style.extension;

/**
 * Background type
 */
public enum BackgroundType {

    /**
     * Background loaded from resource id
     */
    FROM_RESOURCES,

    /**
     * Background created from java code (a Drawable)
     */
    FROM_CODE

}
