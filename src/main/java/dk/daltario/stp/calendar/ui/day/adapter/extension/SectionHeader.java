/*
 * Describes one time slot of the day list, or the single all-day slot, and matches and orders
 * slots so that events can be grouped under headers. equals accepts either another SectionHeader
 * or an Event and reads the same start, end and all-day values from each, so an event can be
 * tested against a header directly. compareTo puts an all-day header first and orders timed
 * headers by start and then by end. Both methods use compareTwoDates, which drops seconds and
 * milliseconds, so times in the same minute count as equal.
 */
package dk.daltario.stp.calendar.ui.day.adapter.extension;

import android.support.annotation.NonNull;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Class is used to retrieve header information from entity or header entity.
 * This class is in general used to compare headers.
 */
public class SectionHeader implements Comparable<SectionHeader> {
    private Date start, end;
    private boolean isAllDay = false;

    public SectionHeader(Date start, Date end, boolean isAllDay) {
        this.start = start;
        this.end = end;
        this.isAllDay = isAllDay;
    }

    public SectionHeader(Date start, Date end) {
        this(start, end, false);
    }

    public SectionHeader(boolean isAllDay) {
        this(null, null, isAllDay);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // A timed header without a start equals nothing, not even an identical header.
        if (start == null && !isAllDay) {
            return false;
        }
        boolean otherIsAllDay = false;
        Date otherStart = null;
        Date otherEnd = null;

        if (obj instanceof SectionHeader) {
            otherStart = ((SectionHeader) obj).getStart();
            otherEnd = ((SectionHeader) obj).getEnd();
            otherIsAllDay = ((SectionHeader) obj).isAllDay();
        } else if (obj instanceof Event) {
            otherStart = ((Event) obj).getEventStartDate();
            otherEnd = ((Event) obj).getEventEndDate();
            otherIsAllDay = ((Event) obj).isAllDayEvent();
        } else {
            return false;
        }

        // An all-day header matches only all-day values. A timed header never matches an all-day
        // one, because isAllDay is false on this branch.
        if (isAllDay) {
            return otherIsAllDay;
        } else if (otherIsAllDay) {
            return isAllDay;
        } else if (otherStart == null) {
            return false;
        } else {
            return compareTwoDates(start, otherStart) == 0 && compareTwoDates(end, otherEnd) == 0;
        }
    }

    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with equals, which can match Events and treats
        // times in the same minute as equal; in hash collections every header falls into one
        // bucket.
        return 10;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    @Override
    public int compareTo(@NonNull SectionHeader another) {
        boolean anotherIsAllDay = another.isAllDay();
        // An all-day header sorts before any timed header. In the other direction, a header made
        // with the boolean constructor has a null start, which compareTwoDates treats as earlier,
        // so the timed header sorts after it.
        if (isAllDay) {
            return anotherIsAllDay ? 0 : -1;
        }
        Date startDate = getStart();
        Date endDate = getEnd();

        Date otherStartDate = another.getStart();
        Date otherEndDate = another.getEnd();

        int result = compareTwoDates(startDate, otherStartDate);
        if (result > 0) {
            return 1;
        } else if (result == 0) {
            // Equal starts fall back to the end. For example, 10:00–11:00 sorts before 10:00–12:00
            // and yields -1.
            result = compareTwoDates(endDate, otherEndDate);
            if (result > 0) {
                return 1;
            } else if (result == 0) {
                return 0;
            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Compares two dates ignoring seconds and milliseconds; a null date is before any non-null date.
     * Returns 0: both dates are equal.
     * -1 : first date is before second date.
     * 1 : first date is after second date.
     *
     * @param firstDate  first date to compare
     * @param secondDate second date to compare
     */
    private int compareTwoDates(Date firstDate, Date secondDate) {
        if (firstDate == null || secondDate == null) {
            return firstDate == null ? (secondDate == null ? 0 : -1) : 1;
        }
        // One Calendar instance is reused for both dates. Each truncated value is read with
        // getTime before the next setTime overwrites it.
        Calendar calendar = DateUtils.getCalendarInstance();
        calendar.setTime(firstDate);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        firstDate = calendar.getTime();

        calendar.setTime(secondDate);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        secondDate = calendar.getTime();
        // The sign of the millisecond difference is mapped to -1, 0 or 1. For example,
        // 10:15:42.500 and 10:15:03 both become 10:15:00.000 and give 0.
        long result = firstDate.getTime() - secondDate.getTime();
        return result > 0 ? 1 : (result == 0 ? 0 : -1);
    }
}
