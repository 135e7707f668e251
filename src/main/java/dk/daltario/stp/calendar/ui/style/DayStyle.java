package dk.daltario.stp.calendar.ui.style;

import android.util.Pair;

import dk.daltario.stp.calendar.ui.style.extension.BackgroundType;

/**
 * Custom day style or styles which should be applied on custom day
 */
@Deprecated
public class DayStyle extends TextStyle {

    /**
     * Background for custom day, can be drawable from code or drawable from resources
     */
    private Pair<BackgroundType, Object> background;

    /**
     * If provided day should be shown or not.
     * Can be used to hide custom days.
     */
    private boolean isShown;

    public Pair<BackgroundType, Object> getBackground() {
        return background;
    }

    /**
     * The pair is stored as given; ViewUtils.getNewDrawableFromPair expects an Integer second for
     * FROM_RESOURCES and a Drawable otherwise.
     */
    public void setBackground(Pair<BackgroundType, Object> background) {
        this.background = background;
    }

    /**
     * Defaults to false, so a style with no setIsShown call hides the day.
     */
    public boolean isShown() {
        return isShown;
    }

    public void setIsShown(boolean isShown) {
        this.isShown = isShown;
    }
}
