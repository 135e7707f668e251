package dk.daltario.stp.calendar.utils;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.entity.extension.RepeatPeriod;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventUtils {


    /**
     * Retrieve a list of unique event start dates
     *
     * @param events A list of events
     * @return A list of unique event start dates
     */
    public static List<Date> extractEventStartDates(List<Event> events) {
        Set<Date> startDates = new HashSet<Date>();
        for (Event event : events) {
            // Dates are truncated to day start, so the result holds at most one date per day.
            startDates.add(DateUtils.setTimeToMidnight(event.getEventStartDate()));
        }
        List<Date> result = new ArrayList<Date>(startDates);
        SortUtils.sortDatesAscending(result);
        return result;
    }

    public static Date findMaxEndDate(List<Event> events) {
        // Starts at now, so the result is never earlier than the current time; an empty list gives
        // now.
        Date maxEndDate = new Date();
        for (Event event : events) {
            // An open-ended repeating event means no bound, so the search stops at the maximum
            // supported date.
            if (event.getEventEndDate() == null && !RepeatPeriod.None.equals(event.getEventRepeatPeriod())) {
                maxEndDate = DateUtils.getMaximumSupportedDate();
                break;
            }
            if (event.getEventEndDate() != null && event.getEventEndDate().getTime() > maxEndDate.getTime()) {
                maxEndDate = event.getEventEndDate();
            }
        }
        return maxEndDate;
    }

    public static Date findMinEndDate(List<Event> events) {
        // Starts at now, so only start dates before now can be returned; it looks at start dates,
        // not end dates.
        Date minEndDate = new Date();
        for (Event event : events) {
            if (event.getEventStartDate() != null && event.getEventStartDate().getTime() < minEndDate.getTime()) {
                minEndDate = event.getEventStartDate();
            }
        }
        return minEndDate;
    }
}
