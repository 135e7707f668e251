/*
 * Builds a day calendar configuration by checking the settings held on the builder and copying
 * them onto one instance that the builder creates in its constructor. build() runs its checks in
 * order: context, initial day, event processor, event factory, then week day titles. Each failed
 * check throws. Fields copied before the failure stay set on the held instance.
 */
package dk.daltario.stp.calendar.settings;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Configuration for the day calendar view.
 *
 */
public class DayCalendarConfiguration extends BaseCalendarConfiguration {

    protected DayCalendarConfiguration(@NonNull Context context) {
        super(context);
    }

    public static class Builder extends BaseCalendarConfigurationBuilder<DayCalendarConfiguration> {

        /**
         * The single instance that build() fills in and returns, so calling build() again
         * overwrites and returns this same object.
         */
        private DayCalendarConfiguration dayCalendarConfiguration;

        public Builder(@NonNull Context context) {
            super(context);
            dayCalendarConfiguration = new DayCalendarConfiguration(context);
        }

        @Override
        public DayCalendarConfiguration build() {
            if (this.context == null) {
                throw new NullPointerException("Passed activity to month calendar " +
                        "configuration can't be null.");
            }

            if (this.initialDay == null) {
                throw new NullPointerException("Passed initial day can't be null.");
            }

            // This is copied before the event checks, so it is already set on the instance if a
            // later check throws.
            dayCalendarConfiguration.initialDay = this.initialDay;

            // A processor is only required when event processing is enabled. With processing
            // disabled, a null processor passes this check.
            if (this.eventProcessingEnabled && this.eventProcessor == null) { // Requested event switch but not event configuration
                throw new IllegalStateException("Configuration set to process events. But event processor not passed or null.");
            }

            dayCalendarConfiguration.eventProcessingEnabled = this.eventProcessingEnabled;
            dayCalendarConfiguration.eventProcessor = this.eventProcessor;

            // When processing is enabled, this check runs after the processor fields are already
            // copied onto the held instance.
            if (this.eventProcessingEnabled && this.eventFactory == null) { // Requested to display events but event factory is null
                throw new NullPointerException("Event factory is null. Please setup it.");
            }

            dayCalendarConfiguration.eventFactory = this.eventFactory;
            // With processing enabled, both earlier checks have passed by this point, so the
            // processor and factory are non-null here.
            dayCalendarConfiguration.eventProcessor.setEventFactory(dayCalendarConfiguration.eventFactory);

            // A title value of 0 counts as not passed, so all seven must be non-zero when
            // translation is enabled. For example, six titles set with sundayTitle left at 0 still
            // throws.
            if (this.weekDayTitleTranslationEnabled && (this.mondayTitle == 0 ||
                    this.tuesdayTitle == 0 || this.wednesdayTitle == 0 ||
                    this.thursdayTitle == 0 || this.fridayTitle == 0 ||
                    this.saturdayTitle == 0 || this.sundayTitle == 0)) {
                throw new IllegalArgumentException("Configuration set to override default week " +
                        "day titles, but not all titles are passed.");
            }

            dayCalendarConfiguration.weekDayTitleTranslationEnabled = this.weekDayTitleTranslationEnabled;
            // When translation is off, the title fields on the instance are left as they already
            // were.
            if (dayCalendarConfiguration.weekDayTitleTranslationEnabled) {
                dayCalendarConfiguration.mondayTitle = this.mondayTitle;
                dayCalendarConfiguration.tuesdayTitle = this.tuesdayTitle;
                dayCalendarConfiguration.wednesdayTitle = this.wednesdayTitle;
                dayCalendarConfiguration.thursdayTitle = this.thursdayTitle;
                dayCalendarConfiguration.fridayTitle = this.fridayTitle;
                dayCalendarConfiguration.saturdayTitle = this.saturdayTitle;
                dayCalendarConfiguration.sundayTitle = this.sundayTitle;
            }

            return dayCalendarConfiguration;
        }
    }
}
