/*
 * Formats dates into strings with SimpleDateFormat, using either a raw pattern or a DateFormat
 * preset. The locale comes from DateLocale, whose only entry is Danish for Denmark, so month names
 * come out in Danish. A new formatter is created on each call, so callers share no formatter
 * state.
 */
package dk.daltario.stp.dialognet.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StpDateUtils {

    public static String dateToString(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, DateLocale.Default.value);
        return sdf.format(date);
    }

    public static String dateToString(Date date, DateFormat format) {
        return dateToString(date, format, DateLocale.Default);
    }

    public static String dateToString(Date date, DateFormat format, DateLocale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat(format.value, locale.value);
        return sdf.format(date);
    }

    public enum DateFormat {
        MMMM_dd_HH_mm("MMMM dd, HH:mm"),
        MMMM_dd("MMMM dd"),
        yyyy_MM_dd_HH_mm("yyyy-MM-dd HH:mm"),
        dd_MMMM_HH_mm("dd MMMM, HH:mm");

        private final String value;

        DateFormat(final String value) {
            this.value = value;
        }
    }

    public enum DateLocale {
        Default(new Locale("da", "DK"));

        private final Locale value;

        DateLocale(final Locale value) {
            this.value = value;
        }

    }
}
