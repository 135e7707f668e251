/*
 * For each held event, walks occurrences from the first by index i and stops at the query end or
 * the series end. Each occurrence inside the query window is copied with its start moved. The day
 * query is the period query from midnight to the end of that day. Start days are gathered in a
 * sorted set, so they come back unique and ascending.
 */
package dk.daltario.stp.calendar.process.impl;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.entity.extension.RepeatPeriod;
import dk.daltario.stp.calendar.process.EventFactory;
import dk.daltario.stp.calendar.process.IEventProcessor;
import dk.daltario.stp.calendar.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * Expands events into occurrences by the rules SyncUtils writes to the device calendar:
 * no repeat is daily up to the end date (a single day without one), weeks repeat every 7, 14, 21
 * or 28 days, months on the same day (or on the last day when the event starts on one), years on
 * the same date. A series ends at the event's end date; without one it runs on.
 */
public class EventProcessor implements IEventProcessor {

    private List<Event> events = new ArrayList<>();
    private EventFactory eventFactory;

    public EventProcessor() {
    }

    public EventProcessor(List<Event> events) {
        setEvents(events);
    }

    @Override
    public void setEventFactory(EventFactory eventFactory) {
        this.eventFactory = eventFactory;
    }

    @Override
    public void setEvents(List<Event> events) {
        // Copying keeps later changes to the caller's list out of the expansion; null becomes
        // empty.
        this.events = events == null ? new ArrayList<Event>() : new ArrayList<>(events);
    }

    @Override
    public List<Event> getEventsForPeriod(Date start, Date end) {
        List<Event> result = new ArrayList<>();
        for (Event event : events) {
            if (event.getEventStartDate() == null) {
                continue;
            }
            RepeatPeriod period = event.getEventRepeatPeriod();
            Date seriesEnd = event.getEventEndDate();
            // A one-off with no end yields just its start; a repeating event with no end runs
            // until the query end.
            if (seriesEnd == null && (period == null || period == RepeatPeriod.None)) {
                seriesEnd = event.getEventStartDate();
            }
            Calendar first = DateUtils.getCalendarInstance();
            first.setTime(event.getEventStartDate());

            // i has no upper bound: the loop ends only at the first occurrence past the query end
            // or the series end, so a query far from the series start walks every earlier
            // occurrence.
            for (int i = 0; ; i++) {
                Calendar occurrence = nextOccurrence(first, period, i);
                if (occurrence == null) {
                    // A skipped month or year still advances i, so the next valid one is tried.
                    continue;
                }
                long time = occurrence.getTimeInMillis();
                if (time > end.getTime() || (seriesEnd != null && time > seriesEnd.getTime())) {
                    break;
                }
                if (time >= start.getTime()) {
                    result.add(copyAt(event, occurrence.getTime()));
                }
            }
        }
        return result;
    }

    @Override
    public List<Event> getEventsForDate(Date date) {
        return getEventsForPeriod(DateUtils.setTimeToMidnight(date), DateUtils.setTimeToEndOfTheDay(date));
    }

    @Override
    public List<Date> getEventsDates(List<Event> events) {
        TreeSet<Date> days = new TreeSet<>();
        for (Event event : events) {
            if (event.getEventStartDate() != null) {
                // Normalising to midnight collapses several events on the same day into one entry.
                days.add(DateUtils.setTimeToMidnight(event.getEventStartDate()));
            }
        }
        return new ArrayList<>(days);
    }

    /**
     * The i-th occurrence after the first at the first's time of day, or null when the rule skips
     * it (the 31st in a short month, the 29th of February in a common year).
     */
    private Calendar nextOccurrence(Calendar first, RepeatPeriod period, int i) {
        Calendar occurrence = (Calendar) first.clone();
        if (period == RepeatPeriod.EveryWeek || period == RepeatPeriod.Every2Weeks
                || period == RepeatPeriod.Every3Weeks || period == RepeatPeriod.Every4Weeks) {
            // Days to add are 7 times (ordinal distance to EveryWeek plus one) times i: EveryWeek
            // 7, Every2Weeks 14, Every4Weeks 28 per step.
            occurrence.add(Calendar.DATE, 7 * (period.ordinal() - RepeatPeriod.EveryWeek.ordinal() + 1) * i);
        } else if (period == RepeatPeriod.EveryMonth || period == RepeatPeriod.EveryYear) {
            int day = first.get(Calendar.DAY_OF_MONTH);
            boolean lastDay = period == RepeatPeriod.EveryMonth && DateUtils.isLastDayOfTheMonth(first.getTime());
            // Moving to the 1st before adding keeps Calendar from rolling a 31st into the next
            // month. Example: monthly from the 30th of a 31-day January gives null for February
            // (30 > 28) and the 30th for March.
            occurrence.set(Calendar.DAY_OF_MONTH, 1);
            occurrence.add(period == RepeatPeriod.EveryMonth ? Calendar.MONTH : Calendar.YEAR, i);
            int maxDay = occurrence.getActualMaximum(Calendar.DAY_OF_MONTH);
            // An event that starts on a month's last day follows last days. Example: from the
            // 31st, i=1 gives the 28th or 29th of February.
            if (lastDay) {
                day = maxDay;
            } else if (day > maxDay) {
                return null;
            }
            occurrence.set(Calendar.DAY_OF_MONTH, day);
        } else {
            // A None or null period steps one day at a time, so an event with an end date recurs
            // daily until it.
            occurrence.add(Calendar.DATE, i);
        }
        return occurrence;
    }

    private Event copyAt(Event event, Date start) {
        Event copy = eventFactory != null ? eventFactory.createEventCopy(event) : event.clone();
        // Keeps the series start as the copy's original start (SyncUtils writes it as DTSTART).
        copy.getOriginalEventStartDate();
        // Only the start moves; the copy keeps the series end date.
        copy.setEventStartDate(start);
        return copy;
    }
}
