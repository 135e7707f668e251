/*
 * An immutable row value. compareTo orders by the Calendar date alone, so two rows at the same
 * instant compare equal even when their entity or height differ.
 */
package dk.daltario.stp.calendar.ui.list.adapter.extension;

import android.support.annotation.NonNull;

import java.util.Calendar;

/**
 * A row of a month list: its date, what it shows (a month or a week's pair of days) and its
 * height. Rows order by date.
 */
public class ListItem implements Comparable<ListItem> {

    private final Calendar date;
    private final Object entity;
    private final int height;

    public ListItem(Calendar date, Object entity, int height) {
        this.date = date;
        this.entity = entity;
        this.height = height;
    }

    @Override
    public int compareTo(@NonNull ListItem another) {
        return date.compareTo(another.date);
    }
}
