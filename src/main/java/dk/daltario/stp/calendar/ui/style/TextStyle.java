/*
 * Plain holder of one text size in pixels and one colour, with setters only.
 */
package dk.daltario.stp.calendar.ui.style;

/**
 * Text size (px) and colour for a calendar text.
 */
public class TextStyle {

    private float textSize;
    private int textColor;

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
