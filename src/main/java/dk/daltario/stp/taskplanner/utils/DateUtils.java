/*
 * Builds and shifts calendars for task dates. Every calendar comes from newCalendar, which fixes
 * the UTC zone, the configured task planner locale and ISO-style weeks, so field reads and day
 * arithmetic never meet a daylight saving jump. The Date overloads wrap a date in such a calendar,
 * change fields and return a new Date, leaving the argument untouched.
 */
package dk.daltario.stp.taskplanner.utils;

import dk.daltario.stp.taskplanner.TaskPlannerConfiguration;
import dk.daltario.stp.taskplanner.error.TaskPlannerException;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers of the task planner. Task times are wall-clock times kept as UTC instants, so every
 * calendar here is a UTC calendar (Monday first) whose fields read as local time.
 */
public final class DateUtils {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Now, as local wall-clock time on the UTC basis.
     */
    public static Calendar getCalendarInstance() {
        Calendar calendar = newCalendar();
        long now = System.currentTimeMillis();
        // Adding the device zone's offset at this instant makes the UTC fields show local time;
        // e.g. at 12:00 UTC in a zone two hours ahead the offset is 7,200,000 ms and the calendar
        // reads 14:00.
        calendar.setTimeInMillis(now + getTimeZoneUTCAndDSTOffset(new Date(now), TimeZone.getDefault()));
        return calendar;
    }

    public static Calendar setTimeToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Date setTimeToMidnight(Date date) {
        return setTimeToMidnight(calendarOf(date)).getTime();
    }

    public static Calendar setTimeToEndOfTheDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    public static Date setTimeToEndOfTheDay(Date date) {
        return setTimeToEndOfTheDay(calendarOf(date)).getTime();
    }

    public static Date addDayToDate(Date date, int days) {
        Calendar calendar = calendarOf(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * Whole days from one date to the other, times of day left out.
     */
    public static int daysBetweenPure(Date from, Date to) {
        // Both ends are first cut to UTC midnight, so the difference is an exact multiple of
        // 86,400,000 ms; e.g. 23:00 one day to 01:00 the next gives 1, and a to before from gives
        // a negative count.
        return (int) ((setTimeToMidnight(to).getTime() - setTimeToMidnight(from).getTime()) / (24L * 60 * 60 * 1000));
    }

    public static boolean isSameDay(Date first, Date second) {
        // Two dates count as the same day when their UTC midnights coincide, whatever their hours.
        return setTimeToMidnight(first).getTime() == setTimeToMidnight(second).getTime();
    }

    /**
     * Offset of the zone from UTC at that date, daylight saving included, in milliseconds.
     */
    public static long getTimeZoneUTCAndDSTOffset(Date date, TimeZone timeZone) {
        // TimeZone.getOffset(long) includes the daylight saving part in force at that instant, so
        // summer and winter dates can give different offsets.
        return timeZone.getOffset(date.getTime());
    }

    private static Calendar calendarOf(Date date) {
        Calendar calendar = newCalendar();
        calendar.setTime(date);
        return calendar;
    }

    private static Calendar newCalendar() {
        Locale locale = null;
        try {
            locale = TaskPlannerConfiguration.getInstance().getTaskPlannerLocale();
        } catch (TaskPlannerException e) {
            // not configured: device locale
        }
        // The locale affects only names and default week rules, and both week rules are then
        // overridden, so weeks come out the same for every locale.
        Calendar calendar = Calendar.getInstance(UTC, locale != null ? locale : Locale.getDefault());
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // With Monday first and at least four days in week one, week numbers follow ISO 8601: week
        // one is the week holding the year's first Thursday.
        calendar.setMinimalDaysInFirstWeek(4);
        return calendar;
    }
}
