/*
 * Converts between Date and String with SimpleDateFormat, using NetworkConfig's current pattern
 * and locale unless others are passed in. A new formatter is built on every call, so later
 * setTimePattern or setLocale changes apply at once and no formatter is shared between threads.
 */
package dk.daltario.stp.core.network;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NetworkPreferences {
    /**
     * Throws ParseException when the start of the text does not match the pattern.
     */
    public static Date stringToDate(String dateString) throws ParseException {
        return getDateFormat().parse(dateString);
    }

    public static Date stringToDate(String dateString, String pattern) throws ParseException {
        return getDateFormat(pattern).parse(dateString);
    }

    public static Date stringToDate(String dateString, String pattern, Locale locale) throws ParseException {
        return getDateFormat(pattern, locale).parse(dateString);
    }

    public static String dateToString(Date date) {
        return getDateFormat().format(date);
    }

    private static DateFormat getDateFormat() {
        return new SimpleDateFormat(NetworkConfig.getTimePattern(), NetworkConfig.getLocale());
    }

    private static DateFormat getDateFormat(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale);
    }

    private static DateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, NetworkConfig.getLocale());
    }
}
