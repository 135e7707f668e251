/*
 * The month builder validates before copying. Context and initial day must be set, and with the
 * week-day override on, all seven titles must be non-zero. It then copies the base settings, the
 * layout and decorator pairs and the first day of the week into a fresh configuration.
 */
package dk.daltario.stp.calendar.settings;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import dk.daltario.stp.calendar.ui.month2.adapter.decorator.MonthDayDecorator;
import dk.daltario.stp.calendar.ui.month2.adapter.decorator.WeekDayTitleDecorator;

import java.util.Calendar;

/**
 * Configuration for the month grid: the day cell and week-day title layouts with the decorators
 * that bind them, the first day of the week and the week-day titles.
 */
public class MonthCalendarConfiguration extends BaseCalendarConfiguration {

    /**
     * A Calendar day constant, MONDAY unless the builder sets another.
     */
    private int firstDayOfWeek = Calendar.MONDAY;
    private int monthDayLayout;
    private MonthDayDecorator monthDayDecorator;
    private int dayWeekTitleLayout;
    private WeekDayTitleDecorator weekDayTitleDecorator;

    protected MonthCalendarConfiguration(@NonNull Context context) {
        super(context);
    }

    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public int getMonthDayLayout() {
        return monthDayLayout;
    }

    public MonthDayDecorator getMonthDayDecorator() {
        return monthDayDecorator;
    }

    public int getDayWeekTitleLayout() {
        return dayWeekTitleLayout;
    }

    public WeekDayTitleDecorator getWeekDayTitleDecorator() {
        return weekDayTitleDecorator;
    }

    public static class Builder extends BaseCalendarConfigurationBuilder<MonthCalendarConfiguration> {

        /**
         * The builder's own default, which is the value build passes on.
         */
        private int firstDayOfWeek = Calendar.MONDAY;
        private int monthDayLayout;
        private MonthDayDecorator monthDayDecorator;
        private int dayWeekTitleLayout;
        private WeekDayTitleDecorator weekDayTitleDecorator;

        public Builder(@NonNull Context context) {
            super(context);
        }

        /**
         * Takes a Calendar day constant; no range check is made here or in build.
         */
        public Builder setFirstDayOfWeek(int firstDayOfWeek) {
            this.firstDayOfWeek = firstDayOfWeek;
            return this;
        }

        /**
         * Layout and decorator are set as a pair; build does not check either, so both may stay 0
         * or null.
         */
        public Builder setMonthDayLayout(@LayoutRes int layout, MonthDayDecorator decorator) {
            this.monthDayLayout = layout;
            this.monthDayDecorator = decorator;
            return this;
        }

        public Builder setDayWeekTitleLayout(@LayoutRes int layout, WeekDayTitleDecorator decorator) {
            this.dayWeekTitleLayout = layout;
            this.weekDayTitleDecorator = decorator;
            return this;
        }

        @Override
        public MonthCalendarConfiguration build() {
            // The constructor's NonNull annotation does not check at runtime; this is the only
            // place a null context is refused.
            if (this.context == null) {
                throw new NullPointerException("Passed activity to month calendar " +
                        "configuration can't be null.");
            }
            if (this.initialDay == null) {
                throw new NullPointerException("Passed initial day can't be null.");
            }
            // 0 is the default of an unset title, so a partial set fails here. Example: override
            // on and Sunday never set leaves sundayTitle 0 and throws.
            if (this.weekDayTitleTranslationEnabled && (this.mondayTitle == 0 ||
                    this.tuesdayTitle == 0 || this.wednesdayTitle == 0 ||
                    this.thursdayTitle == 0 || this.fridayTitle == 0 ||
                    this.saturdayTitle == 0 || this.sundayTitle == 0)) {
                throw new IllegalArgumentException("Configuration set to override default week " +
                        "day titles, but not all titles are passed.");
            }

            MonthCalendarConfiguration configuration = new MonthCalendarConfiguration(context);
            configuration.initialDay = initialDay;
            configuration.eventProcessingEnabled = eventProcessingEnabled;
            configuration.eventProcessor = eventProcessor;
            configuration.eventFactory = eventFactory;
            // Attaches the factory to the processor in place of any earlier one; with the default
            // EventProcessor, null means each event's clone is used.
            configuration.eventProcessor.setEventFactory(eventFactory);
            configuration.weekDayTitleTranslationEnabled = weekDayTitleTranslationEnabled;
            configuration.mondayTitle = mondayTitle;
            configuration.tuesdayTitle = tuesdayTitle;
            configuration.wednesdayTitle = wednesdayTitle;
            configuration.thursdayTitle = thursdayTitle;
            configuration.fridayTitle = fridayTitle;
            configuration.saturdayTitle = saturdayTitle;
            configuration.sundayTitle = sundayTitle;
            configuration.firstDayOfWeek = firstDayOfWeek;
            configuration.monthDayLayout = monthDayLayout;
            configuration.monthDayDecorator = monthDayDecorator;
            configuration.dayWeekTitleLayout = dayWeekTitleLayout;
            configuration.weekDayTitleDecorator = weekDayTitleDecorator;
            return configuration;
        }
    }
}
