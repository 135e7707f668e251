/*
 * Holds the values a builder's build fills in; the calendar views then read them through getters.
 * Fields are protected so the subclass builders in this package can set them directly. Week-day
 * titles are resource ids looked up by Calendar day constant.
 */
package dk.daltario.stp.calendar.settings;

import android.content.Context;
import android.support.annotation.NonNull;

import dk.daltario.stp.calendar.process.EventFactory;
import dk.daltario.stp.calendar.process.IEventProcessor;

import java.util.Calendar;

/**
 * What every calendar view is configured with; built by a {@link BaseCalendarConfigurationBuilder}.
 */
public abstract class BaseCalendarConfiguration {

    protected Context context;
    protected Calendar initialDay;
    protected boolean eventProcessingEnabled;
    /**
     * The same processor object the builder held; build also hands it the event factory.
     */
    protected IEventProcessor eventProcessor;
    protected EventFactory eventFactory;
    protected boolean weekDayTitleTranslationEnabled;
    protected int mondayTitle;
    protected int tuesdayTitle;
    protected int wednesdayTitle;
    protected int thursdayTitle;
    protected int fridayTitle;
    protected int saturdayTitle;
    protected int sundayTitle;

    protected BaseCalendarConfiguration(@NonNull Context context) {
        this.context = context;
    }

    public Calendar getInitialDay() {
        return initialDay;
    }

    public boolean isEventProcessingEnabled() {
        return eventProcessingEnabled;
    }

    public IEventProcessor getEventProcessor() {
        return eventProcessor;
    }

    public EventFactory getEventFactory() {
        return eventFactory;
    }

    /**
     * The title resource set for a week day (Calendar.MONDAY ...), or 0 when the titles are not
     * overridden.
     */
    public int getWeekDayTitle(int dayOfWeek) {
        if (!weekDayTitleTranslationEnabled) {
            return 0;
        }
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return mondayTitle;
            case Calendar.TUESDAY:
                return tuesdayTitle;
            case Calendar.WEDNESDAY:
                return wednesdayTitle;
            case Calendar.THURSDAY:
                return thursdayTitle;
            case Calendar.FRIDAY:
                return fridayTitle;
            case Calendar.SATURDAY:
                return saturdayTitle;
            // Any value outside MONDAY to SATURDAY, not just SUNDAY, gets the Sunday title.
            default:
                return sundayTitle;
        }
    }
}
