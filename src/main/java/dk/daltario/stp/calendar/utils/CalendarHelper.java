package dk.daltario.stp.calendar.utils;

import android.support.v4.util.Pair;

import dk.daltario.stp.calendar.ui.list.adapter.extension.ListItem;

import java.util.Calendar;
import java.util.List;

public final class CalendarHelper {


    private CalendarHelper() {

    }


    /**
     * Prepare list items from the start period to the end period (number of months specified with "capacityMonth" argument)
     *
     * @param listItems     List of items which used by our calendar list view
     * @param startPeriod   Start period
     * @param capacityMonth Number of months
     */
    public static void prepareListItems(List<ListItem> listItems, Calendar startPeriod, int capacityMonth) {
        Calendar temp = null;
        for (int i = 0; i < capacityMonth; i++) {
            temp = (Calendar) startPeriod.clone();
            temp.add(Calendar.MONTH, i);
            // One month header item with height 460 per month, followed by its weeks.
            listItems.add(new ListItem(temp, temp, 460));
            // Passed a clone because prepareWeekModel moves the calendar it receives.
            prepareWeekModel((Calendar) temp.clone(), listItems);
        }
    }


    /**
     * Prepare weeks for month
     */
    public static void prepareWeekModel(Calendar month, List<ListItem> listItems) {
        int currentMonth = month.get(Calendar.MONTH);
        month.set(Calendar.DATE, 1);
        // Moves to the first week start on or after the 1st, so a month that starts mid-week gets
        // no row for its first partial week.
        while (month.get(Calendar.DAY_OF_WEEK) != month.getFirstDayOfWeek()) {
            month.add(Calendar.DATE, 1);
        }

        int startWeek = month.get(Calendar.WEEK_OF_YEAR);

        while (month.get(Calendar.MONTH) == currentMonth) {
            // Each week spans 7 days: midnight of its first day to end of day six days later, and
            // may end in the next month.
            Calendar weekStart = DateUtils.setTimeToMidnight((Calendar) month.clone());
            month.add(Calendar.DAY_OF_YEAR, 6);
            Calendar weekEnd = DateUtils.setTimeToEndOfTheDay((Calendar) month.clone());
            listItems.add(new ListItem(weekStart, new Pair<Calendar, Calendar>(weekStart, weekEnd), 430));
            month.add(Calendar.DAY_OF_YEAR, -6);
            // Steps back the 6 added days, then forward one week, keeping the loop on week starts.
            month.add(Calendar.WEEK_OF_YEAR, 1);
        }

        int endWeek = month.get(Calendar.WEEK_OF_YEAR);
        // Can be negative when the month crosses a year boundary, since WEEK_OF_YEAR wraps.
        int weeksAmount = endWeek - startWeek;

        // Moves the calendar back to the starting week; callers pass a clone, so this only matters
        // to a caller keeping the reference.
        month.set(Calendar.WEEK_OF_YEAR, month.get(Calendar.WEEK_OF_YEAR) - weeksAmount);
    }
}
