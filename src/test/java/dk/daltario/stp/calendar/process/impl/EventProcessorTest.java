/*
 * Robolectric tests of EventProcessor: each builds NodeEntity events from a repeatedness code and
 * start and end dates, expands them over a period and compares the occurrences' start dates in
 * order. Dates come from the helper date, which uses the JVM's default time zone, so every
 * expectation is in local wall-clock time.
 */
package dk.daltario.stp.calendar.process.impl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Stored node events expand into their occurrences inside a period.
 */
@RunWith(RobolectricTestRunner.class)
public class EventProcessorTest {

    @Test
    public void weeklyEventGivesACopyOnEachWeekUntilItsEnd() {
        // The end on the 19th marks the last occurrence day; the period reaches into March, so it
        // is the series' end, not the period's, that stops it after three starts.
        NodeEntity weekly = event("weekly", date(2026, 1, 5, 10), date(2026, 1, 19, 11));

        List<Event> occurrences = expand(weekly, date(2026, 1, 1, 0), date(2026, 3, 1, 0));

        assertStarts(occurrences, date(2026, 1, 5, 10), date(2026, 1, 12, 10), date(2026, 1, 19, 10));
        // Occurrences must be NodeEntity instances too, and the source keeps its own start date,
        // so expansion works on copies rather than moving the source.
        assertTrue(occurrences.get(1) instanceof NodeEntity);
        assertEquals(date(2026, 1, 5, 10), weekly.getEventStartDate());
    }

    @Test
    public void monthlyEventRepeatsOnItsDayOfTheMonth() {
        // With no end date the series runs to the period end, midnight of 31 March, which still
        // holds the 15th.
        List<Event> occurrences = expand(event("monthly", date(2026, 1, 15, 9), null),
                date(2026, 1, 1, 0), date(2026, 3, 31, 0));

        assertStarts(occurrences, date(2026, 1, 15, 9), date(2026, 2, 15, 9), date(2026, 3, 15, 9));
    }

    @Test
    public void monthlyEventStartingOnAMonthsLastDayKeepsToTheLastDay() {
        // February has no 31st, so that occurrence falls on the 28th (2026 is no leap year), and
        // March goes back to the 31st.
        List<Event> occurrences = expand(event("monthly", date(2026, 1, 31, 9), null),
                date(2026, 1, 1, 0), date(2026, 4, 1, 0));

        assertStarts(occurrences, date(2026, 1, 31, 9), date(2026, 2, 28, 9), date(2026, 3, 31, 9));
    }

    @Test
    public void yearlyEventRepeatsOnItsDate() {
        // The series starts before the period, and only the occurrences inside the two years of
        // the period are expected.
        List<Event> occurrences = expand(event("yearly", date(2024, 3, 10, 8), null),
                date(2025, 1, 1, 0), date(2027, 1, 1, 0));

        assertStarts(occurrences, date(2025, 3, 10, 8), date(2026, 3, 10, 8));
    }

    @Test
    public void nonRepeatingEventGivesOneOccurrence() {
        // An empty repeatedness means no repetition: one start, even over a whole year.
        List<Event> occurrences = expand(event("", date(2026, 1, 7, 10), date(2026, 1, 7, 12)),
                date(2026, 1, 1, 0), date(2026, 12, 31, 0));

        assertStarts(occurrences, date(2026, 1, 7, 10));
    }

    @Test
    public void openEndedSeriesStopsAtThePeriodsEnd() {
        // Fourteen-day steps from the 1st: the 15th and the 29th fit, while the 12th of February
        // falls after the period end on the 5th.
        List<Event> occurrences = expand(event("every2weeks", date(2026, 1, 1, 10), null),
                date(2026, 1, 1, 0), date(2026, 2, 5, 0));

        assertStarts(occurrences, date(2026, 1, 1, 10), date(2026, 1, 15, 10), date(2026, 1, 29, 10));
    }

    @Test
    public void eventDaysComeBackDistinctAtMidnight() {
        // Two events on the same day at different hours must give that day once.
        List<Event> events = Arrays.<Event>asList(event("", date(2026, 1, 7, 10), null),
                event("", date(2026, 1, 7, 15), null), event("", date(2026, 1, 9, 8), null));

        // The no-argument constructor is enough here, since the events are passed to the call
        // itself.
        List<Date> days = new EventProcessor().getEventsDates(events);

        assertEquals(Arrays.asList(date(2026, 1, 7, 0), date(2026, 1, 9, 0)), days);
    }

    private static List<Event> expand(NodeEntity event, Date from, Date to) {
        return new EventProcessor(Arrays.<Event>asList(event)).getEventsForPeriod(from, to);
    }

    private static void assertStarts(List<Event> occurrences, Date... starts) {
        List<Date> actual = new ArrayList<>();
        for (Event occurrence : occurrences) {
            actual.add(occurrence.getEventStartDate());
        }
        // Compares the whole ordered list, so a missing, extra or misplaced occurrence fails.
        assertEquals(Arrays.asList(starts), actual);
    }

    private static NodeEntity event(String repeatedness, Date start, Date end) {
        NodeEntity node = new NodeEntity();
        node.setId(1L);
        node.setTitle("Event");
        node.setRepeatedness(repeatedness);
        node.setStartDate(start);
        node.setEndDate(end);
        return node;
    }

    private static Date date(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so seconds and milliseconds are 0 and equal dates
        // compare equal; months are 1-based here and shifted to Calendar's 0-based months.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, 0);
        return calendar.getTime();
    }
}
