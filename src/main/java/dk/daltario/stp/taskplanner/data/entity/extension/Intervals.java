/*
 * Ordinal positions within a period, First through Last, each with a title string resource.
 */
package dk.daltario.stp.taskplanner.data.entity.extension;

import android.support.annotation.StringRes;

import dk.daltario.stp.taskplanner.R;

/**
 * Interval values are bit flags (powers of two).
 */
public enum Intervals {

    /**
     * Values double from 1 to 16, so Last is 16 and not 5.
     */
    First(1, R.string.first),
    Second(2, R.string.second),
    Third(4, R.string.third),
    Fourth(8, R.string.fourth),
    Last(16, R.string.last);

    private final Integer value;
    @StringRes
    private final Integer titleResId;

    Intervals(Integer value, @StringRes Integer titleResId) {
        this.value = value;
        this.titleResId = titleResId;
    }

    /**
     * Gives the numeric value as text, e.g. Third gives "4", not "Third".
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
}
