/*
 * Maps integer codes to swipe directions; getFromInt scans the values and falls back to BOTH for
 * any unknown code, e.g. 7 gives BOTH.
 */
package dk.daltario.stp.calendar.ui.view.extension;

public enum SwipeRefreshLayoutDirection {
    TOP(0), BOTTOM(1), BOTH(2), NONE(3);

    private int mValue;

    private SwipeRefreshLayoutDirection(int value) {
        mValue = value;
    }

    public static SwipeRefreshLayoutDirection getFromInt(int value) {
        for (SwipeRefreshLayoutDirection type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return BOTH;
    }
}
