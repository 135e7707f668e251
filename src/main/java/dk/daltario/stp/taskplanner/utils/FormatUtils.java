/*
 * Turns dates into text with a fixed set of date patterns, in the configured planner locale or in
 * a given one. The two-argument formatDate looks up the locale and hands off to the three-argument
 * one, which builds a SimpleDateFormat on the DateUtils calendar.
 */
package dk.daltario.stp.taskplanner.utils;

import dk.daltario.stp.taskplanner.TaskPlannerConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FormatUtils {

  public enum DateFormat {

    Default("yyyy-MM-dd'T'HH:mm:ss"),
    HoursMinutes("HH:mm"),
    DayFullMonth("dd MMMM"),
    ShortMonthDayYear("MMM dd, yyyy"),
    ShortMonthDay("MMM dd"),
    DayOfWeek("EEE");

    private final String value;

    DateFormat(String value) {
      this.value = value;
    }

    @Override
    public String toString() {
      return value;
    }

  }

  public static String formatDate(Date date, DateFormat df) {
    String result = "";
    try {
      result = formatDate(date, df, TaskPlannerConfiguration.getInstance().getTaskPlannerLocale());
    } catch (Exception e) {}
    return result;
  }

  public static String formatDate(Date date, DateFormat df, Locale locale) {
    String result = "";
    // A null date or pattern gives an empty string rather than an exception.
    if (date != null && df != null) {
      // A new formatter is made on each call, since SimpleDateFormat instances are not safe to
      // share between threads.
      SimpleDateFormat sdf = new SimpleDateFormat(df.toString(), locale);
      // The calendar from DateUtils sets the time zone and calendar rules used in the output.
      sdf.setCalendar(DateUtils.getCalendarInstance());
      result = sdf.format(date);
    }
    return result;
  }

}
