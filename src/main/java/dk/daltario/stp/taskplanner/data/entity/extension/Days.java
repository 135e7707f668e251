/*
 * Weekday choices for recurrence, each pairing a numeric value with a full-title and a short-title
 * string resource.
 */
package dk.daltario.stp.taskplanner.data.entity.extension;

import android.support.annotation.StringRes;

import dk.daltario.stp.taskplanner.R;

public enum Days {

    /**
     * Day and WeekDay use negative values so they never collide with the positive single-day flags
     * below; both use one resource for title and short title.
     */
    Day(-2, R.string.day, R.string.day),
    WeekDay(-1, R.string.weekday ,R.string.weekday),
    /**
     * Single days are distinct powers of two starting at Sunday = 1, then Monday = 2 up to
     * Saturday = 64, so any set fits one mask without overlap.
     */
    Monday(2, R.string.monday_title, R.string.monday),
    Tuesday(4, R.string.tuesday_title, R.string.tuesday),
    Wednesday(8, R.string.wednesday_title, R.string.wednesday),
    Thursday(16, R.string.thursday_title, R.string.thursday),
    Friday(32, R.string.friday_title, R.string.friday),
    Saturday(64, R.string.saturday_title, R.string.saturday),
    Sunday(1, R.string.sunday_title, R.string.sunday);

    private final Integer value;
    @StringRes
    private final Integer titleResId;
    @StringRes
    private final Integer shortTitleResId;

    Days(Integer value, @StringRes Integer titleResId, @StringRes Integer shortTitleResId) {
        this.value = value;
        this.titleResId = titleResId;
        this.shortTitleResId = shortTitleResId;
    }

    /**
     * Yields the number rather than the constant name, e.g. Friday gives "32"; use name() when the
     * name is needed.
     */
    @Override
    public String toString() {
        // Returns the value as string
        return String.valueOf(value);
    }

    public Integer getValue() {
        return value;
    }

    @StringRes
    public Integer getTitleResId() {
        return titleResId;
    }

    @StringRes
    public Integer getShortTitleResId() {
        return shortTitleResId;
    }
}
