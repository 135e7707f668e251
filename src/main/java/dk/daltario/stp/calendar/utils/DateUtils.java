/*
 * Static date arithmetic in the device's default time zone. The Date forms convert through a fresh
 * Calendar from toCalendar, and the Calendar forms set fields in place and return the same object
 * for chaining, which lets setTimeToMonthStart reuse setTimeToMidnight.
 */
package dk.daltario.stp.calendar.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the calendar. The Date forms return a new Date and leave their argument as it
 * is; the Calendar forms change the given Calendar and return it.
 */
public final class DateUtils {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private DateUtils() {
    }

    /**
     * A new Calendar for the current moment in the default time zone and locale; every conversion
     * here goes through it.
     */
    public static Calendar getCalendarInstance() {
        return Calendar.getInstance();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Only the time fields change, and the date stays.
     */
    public static Calendar setTimeToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Date setTimeToMidnight(Date date) {
        return setTimeToMidnight(toCalendar(date)).getTime();
    }

    /**
     * The last millisecond of the day, so an end-of-day bound still includes a moment at
     * 23:59:59.999.
     */
    public static Calendar setTimeToEndOfTheDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    public static Date setTimeToEndOfTheDay(Date date) {
        return setTimeToEndOfTheDay(toCalendar(date)).getTime();
    }

    /**
     * Example: any moment in a month becomes midnight on the first day of that month.
     */
    public static Calendar setTimeToMonthStart(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return setTimeToMidnight(calendar);
    }

    public static Date setTimeToYearStart(Date date) {
        Calendar calendar = toCalendar(date);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return setTimeToMidnight(calendar).getTime();
    }

    public static Date setTimeToYearEnd(Date date) {
        Calendar calendar = toCalendar(date);
        // getActualMaximum gives 365 or 366, so leap years end on their true last day.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        return setTimeToEndOfTheDay(calendar).getTime();
    }

    public static Date addYearToDate(Date date, int years) {
        Calendar calendar = toCalendar(date);
        // Negative years count back; a day missing in the target year, such as a leap day, is
        // clamped to the last day of its month.
        calendar.add(Calendar.YEAR, years);
        return calendar.getTime();
    }

    /**
     * Calendar months from one date to the other, ignoring the days: 0 within the same month,
     * positive when {@code to} lies in a later month.
     */
    public static int monthBetweenPure(Date from, Date to) {
        Calendar fromCalendar = toCalendar(from);
        Calendar toCalendar = toCalendar(to);
        // Counts months on each side and subtracts: from the last day of one month to the first
        // day of the next gives 1, though the two are one day apart.
        return (toCalendar.get(Calendar.YEAR) * 12 + toCalendar.get(Calendar.MONTH))
                - (fromCalendar.get(Calendar.YEAR) * 12 + fromCalendar.get(Calendar.MONTH));
    }

    /**
     * The last moment an open-ended series is expanded to: the end of 2100.
     */
    public static Date getMaximumSupportedDate() {
        Calendar calendar = getCalendarInstance();
        calendar.set(2100, Calendar.DECEMBER, 31);
        return setTimeToEndOfTheDay(calendar).getTime();
    }

    public static boolean isLastDayOfTheMonth(Date date) {
        Calendar calendar = toCalendar(date);
        return calendar.get(Calendar.DAY_OF_MONTH) == calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameDay(Date first, Date second) {
        // A null on either side means not the same day, never an exception.
        if (first == null || second == null) {
            return false;
        }
        Calendar firstCalendar = toCalendar(first);
        Calendar secondCalendar = toCalendar(second);
        // The time of day is ignored; year plus day of year identifies the calendar day.
        return firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)
                && firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR);
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = getCalendarInstance();
        calendar.setTime(date);
        return calendar;
    }
}
