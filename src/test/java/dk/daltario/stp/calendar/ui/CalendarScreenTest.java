/*
 * Robolectric tests of the calendar screen opened as a month for node 3002. setUp switches that
 * node to month view, stores event 4003 with an end WEEKS weeks after its start, opens the node
 * and waits until the event list has rows. The tests then compare dates worked out from the stored
 * start dates with two views: the month grid's day cells, reached through the ViewPager inside the
 * month widget, and the list rows, read through StpListAdapter2. The helpers pager, shownMonth,
 * cells and pageTo all need the month field that setUp sets; pageTo runs the main looper before
 * and after paging so the views are current when cells are read.
 */
package dk.daltario.stp.calendar.ui;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.ui.list.adapter.StpListAdapter2;
import dk.daltario.stp.calendar.ui.list.adapter.extension.MonthLineItem;
import dk.daltario.stp.calendar.ui.month2.widget.StpMonthCalendarExtended2;
import dk.daltario.stp.calendar.utils.DateUtils;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.AppSession;
import dk.daltario.stp.dialognet.ui.fragment.calendar.CalendarFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The calendar screen as the app opens it for a calendar node whose events the app has
 * stored. The seed's calendar 3002 holds "Banko" (weekly from tomorrow 14:00, stored here to run for
 * ten more weeks) and "Gåtur" (once, in three days); shown as a month it opens CalendarFragment2.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarScreenTest {

    /**
     * Number of weekly repeats after the first that setUp keeps for event 4003, so WEEKS + 1 dates
     * are expected: with 10, the start day and ten more, each seven days apart.
     */
    private static final int WEEKS = 10;

    private AppSession session;
    private StpMonthCalendarExtended2 month;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        session = AppSession.login("anna", "anna123", "1001", "2001");
        // Writes viewOption straight into row 3002 before the node is opened, so the screen loads
        // in month layout; the CalendarFragment2 check below depends on it.
        session.dao().updateRaw("UPDATE " + session.dao().getTableName() + " SET viewOption = ? WHERE id = ?", "month", "3002");
        NodeEntity banko = session.node(4003);
        // The end is the event's start plus 7 * WEEKS days (70 for WEEKS 10), with the hour set to
        // 16, so the occurrence on that last day falls inside the range when it starts earlier
        // that day.
        Calendar end = day(session, 4003);
        end.add(Calendar.DATE, 7 * WEEKS);
        end.set(Calendar.HOUR_OF_DAY, 16);
        banko.setEndDate(end.getTime());
        session.dao().updateNode(banko);

        // Both stored changes are written before opening, so the screen loads month view and the
        // longer range together.
        AppCompatActivity activity = session.open(3002);
        assertTrue(AppSession.content(activity) instanceof CalendarFragment2);
        month = (StpMonthCalendarExtended2) activity.findViewById(R.id.month_calendar_ext);
        // The event list sits inside a view from the calendar module, so its id comes from that
        // module's R class, not the app's.
        list = (RecyclerView) activity.findViewById(R.id.list_calendar).findViewById(dk.daltario.stp.calendar.R.id.event_list);
        // Polls, letting 100 ms of posted main-looper work run each round, until the adapter is
        // set and holds at least one row; the tests read the list after this without waiting for
        // the first load again.
        session.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** Job: the month grid marks exactly the days that have events, repeats included. */
    @Test
    public void monthMarksTheDaysWithEvents() {
        // Expected marks are built for whatever month the pager opened on: each 4003 occurrence
        // and the single 4004 day, kept only when they fall in that month.
        Calendar shown = shownMonth();
        List<Integer> expected = new ArrayList<>();
        Calendar banko = day(session, 4003);
        // week runs from 0 to WEEKS inclusive, so WEEKS + 1 dates are tried; the 7-day step
        // happens after each check.
        for (int week = 0; week <= WEEKS; week++, banko.add(Calendar.DATE, 7)) {
            if (sameMonth(banko, shown)) expected.add(banko.get(Calendar.DATE));
        }
        Calendar walk = day(session, 4004);
        // The 4004 day is added only when no 4003 date already holds it, because marked lists each
        // cell once.
        if (sameMonth(walk, shown) && !expected.contains(walk.get(Calendar.DATE))) expected.add(walk.get(Calendar.DATE));

        List<Integer> marked = new ArrayList<>();
        for (TextView cell : cells()) {
            // A cell counts as marked when it has a bottom compound drawable; index 3 of left,
            // top, right and bottom.
            if (cell.getCompoundDrawables()[3] != null) marked.add(Integer.valueOf(cell.getText().toString()));
        }
        // Sorted because the 4004 day is appended after the weekly dates, while marked follows the
        // order in which the cells were collected.
        java.util.Collections.sort(expected);
        assertEquals(expected, marked);
    }

    /** Job: picking a day in the grid moves the list to that day. */
    @Test
    public void pickingADayMovesTheListToIt() throws Exception {
        // Two weeks after the start is itself an occurrence, so the list has a row on that day to
        // move to.
        final Calendar picked = day(session, 4003);
        picked.add(Calendar.DATE, 14);
        // Pages to the picked day's month first, because cells() reads only the current page.
        pageTo(picked);
        for (TextView cell : cells()) {
            // Cells are matched by their day-of-month text, and the click goes to the cell's
            // parent view.
            if (cell.getText().toString().equals(String.valueOf(picked.get(Calendar.DATE)))) {
                session.click((View) cell.getParent());
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The first visible row is read as an event, and its start day is compared with the picked
        // day.
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        Event shown = (Event) ((StpListAdapter2) list.getAdapter()).getItemAtPosition(first).entity;
        assertTrue(DateUtils.isSameDay(picked.getTime(), shown.getEventStartDate()));
    }

    /** Job: the list shows a repeating event on each of its days. */
    @Test
    public void listShowsARepeatingEventOnEachOfItsDays() {
        // Walks the rows in order and keeps the date of the last shown header, so each Banko row
        // is checked to sit under the header of its own day.
        StpListAdapter2 adapter = (StpListAdapter2) list.getAdapter();
        List<Date> days = new ArrayList<>();
        Date header = null;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            MonthLineItem item = adapter.getItemAtPosition(i);
            // Hidden headers don't replace the remembered date, so a row below one is compared
            // with the previous shown header.
            if (item.isHeader && !item.isHide) header = (Date) item.entity;
            if (item.entity instanceof Event && "Banko".equals(((Event) item.entity).getEventTitle())) {
                assertTrue(DateUtils.isSameDay(header, ((Event) item.entity).getEventStartDate()));
                days.add(((Event) item.entity).getEventStartDate());
            }
        }
        List<Date> expected = new ArrayList<>();
        // WEEKS + 1 start dates seven days apart from the stored start (11 for WEEKS 10); the list
        // must hold exactly these, in order, with times matching too.
        for (Calendar start = day(session, 4003); expected.size() <= WEEKS; start.add(Calendar.DATE, 7)) {
            expected.add(start.getTime());
        }
        assertEquals(expected, days);
    }

    /**
     * Rule: with "Banko" stored to run three more years, the first load widens past this year; one
     * pull at the list's end then shows the days of the year after the last one shown.
     */
    @Test
    public void onePullAtTheListsEndShowsTheNextYear() throws Exception {
        // Stores a three-year end for 4003 and opens node 3002 again, so a new screen loads with a
        // range that reaches past this year.
        NodeEntity banko = session.node(4003);
        Calendar end = day(session, 4003);
        end.add(Calendar.YEAR, 3);
        banko.setEndDate(end.getTime());
        session.dao().updateNode(banko);
        final RecyclerView longList = (RecyclerView) session.open(3002).findViewById(R.id.list_calendar).findViewById(dk.daltario.stp.calendar.R.id.event_list);
        final List<Event> shown = shownEvents(longList);
        // nextYear is one past the year of the last event of the first load: a last event in year
        // Y gives Y + 1.
        int nextYear = year(shown.get(shown.size() - 1)) + 1;

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Scrolls to the last row so the pull below happens at the list's end.
        longList.scrollToPosition(longList.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The gesture is dispatched to the list's parent, not to the list itself.
        View swipe = (View) longList.getParent();
        long now = SystemClock.uptimeMillis();
        // Down one pixel above the parent's bottom edge, a move to y 0, then up, all at x 100 with
        // the same timestamp: an upward drag over the whole height.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, swipe.getHeight() - 1}, {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, touch[0], 100, touch[1], 0));
        }
        List<Event> pulled = session.waitFor(new Callable<List<Event>>() {
            @Override
            public List<Event> call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                List<Event> events = shownEvents(longList);
                // Returns null, so polling goes on, while the list is empty or still begins at the
                // same start time as the first load's first event.
                return events.isEmpty() || events.get(0).getEventStartDate().equals(shown.get(0).getEventStartDate()) ? null : events;
            }
        });
        assertEquals(nextYear, year(pulled.get(0)));
        assertEquals(nextYear, year(pulled.get(pulled.size() - 1)));
    }

    /**
     * Keeps only rows whose entity is an Event, in list order, leaving out headers and other rows.
     */
    private static List<Event> shownEvents(RecyclerView list) {
        List<Event> events = new ArrayList<>();
        StpListAdapter2 adapter = (StpListAdapter2) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemAtPosition(i).entity instanceof Event) events.add((Event) adapter.getItemAtPosition(i).entity);
        }
        return events;
    }

    private static int year(Event event) {
        Calendar day = DateUtils.getCalendarInstance();
        day.setTime(event.getEventStartDate());
        return day.get(Calendar.YEAR);
    }

    /**
     * Treats pager item 1200 as the current month, so item 1201 gives next month and 1199 the
     * month before; the result is set to the first day of that month.
     */
    private Calendar shownMonth() {
        ViewPager pager = pager();
        Calendar month = DateUtils.setTimeToMonthStart(DateUtils.getCalendarInstance());
        month.add(Calendar.MONTH, pager.getCurrentItem() - 1200);
        return month;
    }

    private void pageTo(Calendar day) {
        // The list's own scroll to the opening day lands first, as it does before a person pages.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = pager();
        // Moves by the month difference between the shown month and day, without animation, then
        // idles 100 ms so the new page's cells are in place.
        pager.setCurrentItem(pager.getCurrentItem() + DateUtils.monthBetweenPure(shownMonth().getTime(), day.getTime()), false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the first direct child of the month widget that is a ViewPager; when there is none,
     * the AssertionError fails the test.
     */
    private ViewPager pager() {
        for (int i = 0; i < month.getChildCount(); i++) {
            if (month.getChildAt(i) instanceof ViewPager) return (ViewPager) month.getChildAt(i);
        }
        throw new AssertionError("no month pager");
    }

    /** The day cells of the month shown. */
    private List<TextView> cells() {
        ViewPager pager = pager();
        List<TextView> cells = new ArrayList<>();
        // Only the page tagged with the current item index is searched, so cells on neighbouring
        // pages the pager keeps are left out.
        collect(pager.findViewWithTag(pager.getCurrentItem()), cells);
        return cells;
    }

    /**
     * Depth-first; a view with the day-cell id is taken as a cell and not searched further.
     */
    private static void collect(View view, List<TextView> cells) {
        if (view.getId() == R.id.month_day_item) {
            cells.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), cells);
        }
    }

    /**
     * A fresh calendar set to the stored start of eventId; a failing lookup is rethrown as
     * AssertionError, so callers need no throws clause.
     */
    private static Calendar day(AppSession session, long eventId) {
        try {
            Calendar day = DateUtils.getCalendarInstance();
            day.setTime(session.node(eventId).getEventStartDate());
            return day;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Year and month must both match; the day is ignored.
     */
    private static boolean sameMonth(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
    }
}
