/*
 * Builds a list configuration without validation: a null initial day passes straight through. Only
 * the day, processing flag, processor and factory are carried over, so the title override stays
 * off and getWeekDayTitle returns 0.
 */
package dk.daltario.stp.calendar.settings;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Configuration for the list calendar; every setting is optional.
 */
public class ListCalendarConfiguration extends BaseCalendarConfiguration {

    protected ListCalendarConfiguration(@NonNull Context context) {
        super(context);
    }

    public static class Builder extends BaseCalendarConfigurationBuilder<ListCalendarConfiguration> {

        public Builder(@NonNull Context context) {
            super(context);
        }

        @Override
        public ListCalendarConfiguration build() {
            ListCalendarConfiguration configuration = new ListCalendarConfiguration(context);
            configuration.initialDay = initialDay;
            configuration.eventProcessingEnabled = eventProcessingEnabled;
            configuration.eventProcessor = eventProcessor;
            configuration.eventFactory = eventFactory;
            // Gives the processor this builder's factory in place of any earlier one, which also
            // affects every configuration that holds the same processor object.
            configuration.eventProcessor.setEventFactory(eventFactory);
            return configuration;
        }
    }
}
