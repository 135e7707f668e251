/*
 * Builds the rows of a day view on the worker thread. It picks the day's events, either expanded
 * by the event processor or filtered by start day, and sorts them. It then collects the distinct
 * time-slot headers and emits each header followed by its events.
 */
package dk.daltario.stp.calendar.process;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.ui.day.adapter.extension.DayLineItem;
import dk.daltario.stp.calendar.ui.day.adapter.extension.SectionHeader;
import dk.daltario.stp.calendar.utils.DateUtils;
import dk.daltario.stp.calendar.utils.SortUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Groups one day's events under time-slot headers (all-day first, then by start and end):
 * a header row followed by its events, each row pointing at its header's position.
 */
public class DayEventsAsyncProcessor extends BaseEventsAsyncProcessor<Calendar, List<DayLineItem>> {

    public DayEventsAsyncProcessor(boolean eventProcessingEnabled, IEventProcessor eventProcessor) {
        super("DayEventsAsyncProcessor", eventProcessingEnabled, eventProcessor);
    }

    @Override
    protected List<DayLineItem> processEvents(Calendar day, List<Event> events) {
        List<Event> dayEvents = new ArrayList<>();
        // With processing on, repeating events appear on each occurrence day as copies; with it
        // off only events whose own start falls on the day are kept, so a repeat shows only on its
        // first day.
        if (eventProcessingEnabled) {
            eventProcessor.setEvents(events);
            dayEvents.addAll(eventProcessor.getEventsForDate(day.getTime()));
        } else {
            for (Event event : events) {
                if (DateUtils.isSameDay(event.getEventStartDate(), day.getTime())) {
                    dayEvents.add(event);
                }
            }
        }
        SortUtils.sortEventsAscending(dayEvents);

        List<SectionHeader> headers = new ArrayList<>();
        for (Event event : dayEvents) {
            SectionHeader header = event.isAllDayEvent() ? new SectionHeader(true)
                    : new SectionHeader(event.getEventStartDate(), event.getEventEndDate());
            // Deduplicates by SectionHeader equality so that each slot gets a single header.
            if (!headers.contains(header)) {
                headers.add(header);
            }
        }
        Collections.sort(headers);

        List<DayLineItem> items = new ArrayList<>();
        for (SectionHeader header : headers) {
            // The header's own index in the rows; each event row under it stores the same index.
            // Example: headers with two and then one event land at 0 and 3.
            int headerPosition = items.size();
            items.add(new DayLineItem(header, true, headerPosition));
            for (Event event : dayEvents) {
                if (header.equals(event)) {
                    items.add(new DayLineItem(event, false, headerPosition));
                }
            }
        }
        return items;
    }
}
