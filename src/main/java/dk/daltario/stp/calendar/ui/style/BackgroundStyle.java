package dk.daltario.stp.calendar.ui.style;

import android.util.Pair;

import dk.daltario.stp.calendar.ui.style.extension.BackgroundType;

/**
 * Class that stores background info
 */
@Deprecated
public class BackgroundStyle {

    /**
     * Background object that stores background type and resource id or drawable
     */
    private Pair<BackgroundType, Object> background;

    /**
     * The pair's first element decides how the second is read: a resource id Integer for
     * FROM_RESOURCES, a Drawable for FROM_CODE.
     */
    public Pair<BackgroundType, Object> getBackground() {
        return background;
    }

    public void setBackground(Pair<BackgroundType, Object> background) {
        this.background = background;
    }
}
