/*
 * Sorts events, dates and list items in place with Collections.sort. The event comparators order
 * by start date, and one also by end date. Each compares the sign of a millisecond difference
 * rather than returning it, and catches any exception, such as from a null date, by treating the
 * pair as equal.
 */
package dk.daltario.stp.calendar.utils;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.ui.list.adapter.extension.ListItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Simple sort utils that provides means for you to sort calendar events
 */
public class SortUtils {

    private static final String TAG = "SortUtils";

    /**
     * Sorts events descending by start date, then descending by end date (missing end date counts as 0).
     * Events that cannot be compared are equal.
     */
    public static Comparator<Event> eventStartAndEndDatesDescendingComparator = new Comparator<Event>() {

        @Override
        public int compare(Event lhs, Event rhs) {

            // Stays 0 if an exception is thrown before a branch assigns it.
            int result = 0;
            try {
                long diff1 = 0, diff2 = 0, mTimeDiff = 0, mTimeDiff2 = 0;
                mTimeDiff = lhs.getEventStartDate().getTime() - rhs.getEventStartDate().getTime();
                // A missing end date counts as 0 ms, so when start dates tie, an event with no end
                // sorts after one that has an end in this descending order.
                mTimeDiff2 = (lhs.getEventEndDate() == null ? 0 : lhs.getEventEndDate().getTime()) - (rhs.getEventEndDate() == null ? 0 : rhs.getEventEndDate().getTime());

                diff1 = (mTimeDiff);
                diff2 = mTimeDiff2;

                // A positive difference means lhs starts later, so it is placed first.
                if (diff1 > 0) {
                    result = -1;
                } else if (diff1 < 0) {
                    result = 1;
                } else {
                    if (diff2 > 0) {
                        result = -1;
                    } else if (diff2 < 0) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                }

            } catch (Exception e) {
            }
            return result;
        }
    };


    /**
     * Orders by start date only, later starts first; equal starts keep their input order because
     * Collections.sort is stable.
     */
    private static Comparator<Event> eventDescendingComparator = new Comparator<Event>() {

        @Override
        public int compare(Event lhs, Event rhs) {

            int result = 0;
            try {
                long diff1 = 0, mTimeDiff = 0;
                mTimeDiff = lhs.getEventStartDate().getTime() - rhs.getEventStartDate().getTime();

                diff1 = (mTimeDiff);

                if (diff1 > 0) {
                    result = -1;
                } else if (diff1 < 0) {
                    result = 1;
                } else {
                    result = 0;
                }

            } catch (Exception e) {
            }
            return result;
        }
    };


    /**
     * Mirror of the descending comparator, with earlier starts first.
     */
    private static Comparator<Event> eventAscendingComparator = new Comparator<Event>() {

        @Override
        public int compare(Event lhs, Event rhs) {

            int result = 0;
            try {
                long diff1 = 0, mTimeDiff = 0;
                mTimeDiff = lhs.getEventStartDate().getTime() - rhs.getEventStartDate().getTime();

                diff1 = (mTimeDiff);

                if (diff1 > 0) {
                    result = 1;
                } else if (diff1 < 0) {
                    result = -1;
                } else {
                    result = 0;
                }

            } catch (Exception e) {
            }
            return result;
        }
    };


    /**
     * Used by sortDatesAscending; e.g. 1000 ms against 2000 ms gives a difference of -1000 and a
     * result of -1, so the earlier date comes first.
     */
    private static Comparator<Date> dateAscendingComparator = new Comparator<Date>() {
        @Override
        public int compare(Date lhs, Date rhs) {
            int result = 0;
            try {
                long diff1 = 0, mTimeDiff = 0;
                mTimeDiff = lhs.getTime() - rhs.getTime();

                diff1 = (mTimeDiff);

                if (diff1 > 0) {
                    result = 1;
                } else if (diff1 < 0) {
                    result = -1;
                } else {
                    result = 0;
                }

            } catch (Exception e) {
            }
            return result;
        }
    };


    /**
     * Delegates to ListItem's own compareTo, so the order is whatever ListItem defines.
     */
    public static final void sortListItemsAscending(List<ListItem> eventList) {
        Collections.sort(eventList, new Comparator<ListItem>() {

            @Override
            public int compare(ListItem lhs, ListItem rhs) {
                return lhs.compareTo(rhs);
            }
        });
    }


    /**
     * Each sort method reorders the caller's list in place and returns nothing.
     */
    public static final void sortEventsAscending(List<Event> eventList) {
        Collections.sort(eventList, eventAscendingComparator);
    }


    public static final void sortEventsDescending(List<Event> eventList) {
        Collections.sort(eventList, eventDescendingComparator);
    }


    public static final void sortDatesAscending(List<Date> dateList) {
        Collections.sort(dateList, dateAscendingComparator);
    }


    /**
     * Uses the public comparator, so callers can also pass it to their own sorts.
     */
    public static final void sortEventsByStartAndEndDatesDescending(List<Event> eventList) {
        Collections.sort(eventList, eventStartAndEndDatesDescendingComparator);
    }
}
