package dk.daltario.stp.calendar.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.entity.extension.RepeatPeriod;

import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

/**
 * Sync utils methods
 */
public class SyncUtils {

    public static String getCalendarUriBase(Context context) {

        // Tries the old calendar provider authority first, then com.android.calendar; returns null
        // when neither query gives a cursor.
        String calendarUriBase = null;
        Uri calendars = Uri.parse("content://calendar/calendars");
        Cursor managedCursor = null;
        try {
            managedCursor = context.getContentResolver().query(calendars, null, null, null, null);
        } catch (Exception e) {
        }
        if (managedCursor != null) {
            calendarUriBase = "content://calendar/";
        } else {
            calendars = Uri.parse("content://com.android.calendar/calendars");
            try {
                managedCursor = context.getContentResolver().query(calendars, null, null, null, null);
            } catch (Exception e) {
            }
            if (managedCursor != null) {
                calendarUriBase = "content://com.android.calendar/";
            }
        }
        if (managedCursor != null) {
            // Only the cursor from the last successful query is closed here.
            managedCursor.close();
        }
        return calendarUriBase;
    }


    /**
     * Delete android calendar event by its ID.
     * This ID can be got from saved event entity.
     * @param context Application context
     * @param eventId ID of saved Event
     * @return true if event has been deleted, and false if something wrong happened
     */
    public static boolean deleteEvent(Context context, long eventId) {
        ContentResolver cr = context.getContentResolver();
        // If no provider is found the base is null and the URI text starts with "null".
        Uri uri = Uri.parse(getCalendarUriBase(context) + "events");
        // Only a single deleted row counts as success.
        int status = cr.delete(uri, "_id=" + eventId, null);
        return status == 1;
    }


    /**
     * Insert calendar event into the smart phone calendar storage
     *
     * @param context Application context
     * @param event   Event entity which should be inserted into the storage
     * @return ID of created object on the device, can be used to update the event on device.
     */
    public static long insertEvent(Context context, Event event) {
        // Returns 0 when event is null or the insert gives no URI.
        long id = 0;
        if (event != null) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = null;
            ContentValues values = new ContentValues();
            Calendar calendarInstance = DateUtils.getCalendarInstance();

            // This end-of-day calendar is computed but never put into the values.
            calendarInstance.setTime(event.getEventStartDate());
            calendarInstance.set(Calendar.HOUR_OF_DAY, 23);
            calendarInstance.set(Calendar.MINUTE, 59);
            calendarInstance.set(Calendar.SECOND, 59);
            calendarInstance.set(Calendar.MILLISECOND, 999);

            // DTSTART uses the original start date, while updateEvent uses the current start date.
            values.put(CalendarContract.Events.DTSTART, event.getOriginalEventStartDate().getTime());
            // getRepeatRule may set the event's end date as a side effect.
            values.put(CalendarContract.Events.RRULE, getRepeatRule(event));
            // Every event is stored with a fixed one-hour duration.
            values.put(CalendarContract.Events.DURATION, "+P1H");
            values.put(CalendarContract.Events.TITLE, event.getEventTitle());
            values.put(CalendarContract.Events.DESCRIPTION, event.getEventDescription());
            // Always writes to calendar id 1.
            values.put(CalendarContract.Events.CALENDAR_ID, 1);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            uri = Uri.parse(getCalendarUriBase(context) + "events");
            uri = cr.insert(uri, values);
            if (uri != null) {
                String eventId = uri.getLastPathSegment();
                // The provider returns the new row id as the last path segment.
                id = Long.parseLong(eventId);
            }
        }
        return id;
    }


    /**
     * Update calendar event in the smart phone calendar storage
     *
     * @param context Application context
     * @param event   Event entity which should be updated in the storage
     * @return Quantity of rows which has been affected
     */
    public static int updateEvent(Context context, Event event) {
        int countRowsUpdated = 0;

        if (event != null) {
            ContentResolver cr = context.getContentResolver();
            Uri uri = null;
            uri = Uri.parse(getCalendarUriBase(context) + "events");
            // The row id comes from event.getCalendarId, which must hold the id returned by
            // insertEvent.
            uri = ContentUris.withAppendedId(uri, event.getCalendarId());
            if (uri != null) {
                ContentValues values = new ContentValues();
                Calendar calendarInstance = DateUtils.getCalendarInstance();
                calendarInstance.setTime(event.getEventStartDate());
                calendarInstance.set(Calendar.HOUR_OF_DAY, 23);
                calendarInstance.set(Calendar.MINUTE, 59);
                calendarInstance.set(Calendar.SECOND, 59);
                calendarInstance.set(Calendar.MILLISECOND, 999);
                values.put(CalendarContract.Events.DTSTART, event.getEventStartDate().getTime());

                values.put(CalendarContract.Events.RRULE, getRepeatRule(event));
                values.put(CalendarContract.Events.DURATION, "+P1H");
                values.put(CalendarContract.Events.TITLE, event.getEventTitle());
                values.put(CalendarContract.Events.DESCRIPTION, event.getEventDescription());
                values.put(CalendarContract.Events.CALENDAR_ID, 1);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                // No selection is given; the id in the URI picks the row.
                countRowsUpdated = cr.update(uri, values, null, null);
            }
        }

        return countRowsUpdated;
    }

    /**
     * Get repeat rule string for the android calendar database
     * @param event Event which should be used to retrieve repetition period, start and end dates
     * @return RRULE formatted string which contains repetition rules
     */
    public static String getRepeatRule(Event event) {
        RepeatPeriod repeatPeriod = event.getEventRepeatPeriod();
        // With no repeat period and no end date, the end becomes the start so the rule has an
        // UNTIL.
        if (event.getEventEndDate() == null && repeatPeriod == null) {
            event.setEventEndDate(event.getEventStartDate());
        }
        StringBuffer result = new StringBuffer("FREQ=");
        if (RepeatPeriod.EveryWeek == repeatPeriod) {
            result.append("WEEKLY");
        } else if (RepeatPeriod.Every2Weeks == repeatPeriod) {
            result.append("WEEKLY;INTERVAL=2");
        } else if (RepeatPeriod.Every3Weeks == repeatPeriod) {
            result.append("WEEKLY;INTERVAL=3");
        } else if (RepeatPeriod.Every4Weeks == repeatPeriod) {
            result.append("WEEKLY;INTERVAL=4");
        } else if (RepeatPeriod.EveryMonth == repeatPeriod) {
            result.append("MONTHLY");
        } else if (RepeatPeriod.EveryYear == repeatPeriod) {
            result.append("YEARLY");
        } else {
            // Every other period, including None, becomes DAILY, bounded by the start date when no
            // end exists.
            if (event.getEventEndDate() == null) {
                event.setEventEndDate(event.getEventStartDate());
            }
            result.append("DAILY");
        }
        if (event.getEventEndDate() != null) {
            // UNTIL is written in UTC in RFC 5545 form, e.g. an end of 2:30 pm UTC on a given day
            // gives yyyyMMddT143000Z.
            DateTime dateTime = new DateTime(event.getEventEndDate(), DateTimeZone.UTC);
            String pattern = "yyyyMMdd'T'HHmmss'Z'";
            String endDate = dateTime.toString(DateTimeFormat.forPattern(pattern));
            result.append(";UNTIL=");
            result.append(endDate);
        }
        if (RepeatPeriod.EveryMonth == repeatPeriod) {
            // Start on the month's last day repeats on every month's last day, e.g. a 31st also
            // lands on a 30th or 28th.
            if (DateUtils.isLastDayOfTheMonth(event.getEventStartDate())) {
                result.append(";BYMONTHDAY=-1");
            }
        }
        return result.toString();
    }
}
