/*
 * Holds one immutable colour and locale pair in a static field. The list view holders read it
 * through getInstance each time they bind a row. Builder.build swaps that field, so the last build
 * wins for every bind that comes after it.
 */
package dk.daltario.stp.calendar;

import android.graphics.Color;

import java.util.Locale;

/**
 * The calendar's colour and locale. Building one makes it the configuration the calendar widgets
 * read ({@link #getInstance()}).
 */
public class CalendarConfiguration {

    /**
     * Default until the first build: black, and the device's locale at class load.
     */
    private static CalendarConfiguration instance = new CalendarConfiguration(Color.BLACK, Locale.getDefault());

    private final int calendarColor;
    private final Locale calendarLocale;

    private CalendarConfiguration(int calendarColor, Locale calendarLocale) {
        this.calendarColor = calendarColor;
        this.calendarLocale = calendarLocale;
    }

    public static CalendarConfiguration getInstance() {
        return instance;
    }

    public int getCalendarColor() {
        return calendarColor;
    }

    public Locale getCalendarLocale() {
        return calendarLocale;
    }

    public static class Builder {

        private int calendarColor = Color.BLACK;
        private Locale calendarLocale = Locale.getDefault();

        public Builder setCalendarColor(int calendarColor) {
            this.calendarColor = calendarColor;
            return this;
        }

        public Builder setCalendarLocale(Locale calendarLocale) {
            this.calendarLocale = calendarLocale;
            return this;
        }

        public CalendarConfiguration build() {
            // Replaces the shared instance instead of changing it, so a reference taken earlier
            // keeps the old values.
            instance = new CalendarConfiguration(calendarColor, calendarLocale);
            return instance;
        }
    }
}
