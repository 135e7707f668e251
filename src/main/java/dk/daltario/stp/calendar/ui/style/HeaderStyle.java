package dk.daltario.stp.calendar.ui.style;

import android.graphics.drawable.Drawable;

/**
 *  Class which stores rendering info for custom header
 */
public class HeaderStyle extends TextStyle {

    /**
     * Header background
     */
    private Drawable background;


    public Drawable getBackground() {
        return background;
    }

    /**
     * The drawable is kept as given, so the same instance is shared by every view that uses this
     * style.
     */
    public void setBackground(Drawable backgroundColor) {
        background = backgroundColor;
    }
}
