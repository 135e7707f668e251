/*
 * Fluent setters store values on the builder, and a subclass's build copies them into a new
 * configuration. These setters return the base builder type, so in a chain the subclass-only
 * setters must come before the shared ones.
 */
package dk.daltario.stp.calendar.settings;

import android.content.Context;
import android.support.annotation.NonNull;

import dk.daltario.stp.calendar.process.EventFactory;
import dk.daltario.stp.calendar.process.IEventProcessor;
import dk.daltario.stp.calendar.process.impl.EventProcessor;

import java.util.Calendar;

/**
 * Collects the settings common to every calendar configuration. The events are expanded by an
 * {@link EventProcessor} unless another processor is given.
 */
public abstract class BaseCalendarConfigurationBuilder<T extends BaseCalendarConfiguration> {

    protected Context context;
    protected Calendar initialDay;
    protected boolean eventProcessingEnabled;
    /**
     * Each builder makes its own processor, so configurations from different builders never share
     * one, while repeated builds from one builder do share it.
     */
    protected IEventProcessor eventProcessor = new EventProcessor();
    protected EventFactory eventFactory;
    protected boolean weekDayTitleTranslationEnabled;
    /**
     * Title ids default to 0; MonthCalendarConfiguration rejects any 0 while the override is on.
     */
    protected int mondayTitle;
    protected int tuesdayTitle;
    protected int wednesdayTitle;
    protected int thursdayTitle;
    protected int fridayTitle;
    protected int saturdayTitle;
    protected int sundayTitle;

    public BaseCalendarConfigurationBuilder(@NonNull Context context) {
        this.context = context;
    }

    public BaseCalendarConfigurationBuilder<T> setInitialDay(Calendar initialDay) {
        this.initialDay = initialDay;
        return this;
    }

    public BaseCalendarConfigurationBuilder<T> setEventFactory(EventFactory eventFactory) {
        this.eventFactory = eventFactory;
        return this;
    }

    public BaseCalendarConfigurationBuilder<T> setMondayTitle(int mondayTitle) {
        this.mondayTitle = mondayTitle;
        return this;
    }

    public BaseCalendarConfigurationBuilder<T> setTuesdayTitle(int tuesdayTitle) {
        this.tuesdayTitle = tuesdayTitle;
        return this;
    }

    public BaseCalendarConfigurationBuilder<T> setWednesdayTitle(int wednesdayTitle) {
        this.wednesdayTitle = wednesdayTitle;
        return this;
    }

    public BaseCalendarConfigurationBuilder<T> setThursdayTitle(int thursdayTitle) {
        this.thursdayTitle = thursdayTitle;
        return this;
    }

    public BaseCalendarConfigurationBuilder<T> setFridayTitle(int fridayTitle) {
        this.fridayTitle = fridayTitle;
        return this;
    }

    public BaseCalendarConfigurationBuilder<T> setSaturdayTitle(int saturdayTitle) {
        this.saturdayTitle = saturdayTitle;
        return this;
    }

    public BaseCalendarConfigurationBuilder<T> setSundayTitle(int sundayTitle) {
        this.sundayTitle = sundayTitle;
        return this;
    }

    /**
     * True: the seven titles given replace the system's week-day names.
     */
    public BaseCalendarConfigurationBuilder<T> setWeekTitlesSystemTranslationsEnabled(boolean enabled) {
        // Sets only the flag; the seven titles are checked when a subclass build validates them,
        // not here.
        this.weekDayTitleTranslationEnabled = enabled;
        return this;
    }

    public abstract T build();
}
