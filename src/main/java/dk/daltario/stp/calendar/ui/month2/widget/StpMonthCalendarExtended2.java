/*
 * Builds a vertical month calendar: a row of week-day titles above a pager of 2401 month pages,
 * where position 1200 is the month selected at setup and every other position is that month
 * shifted by its offset. Each live page is kept in a map by position, and refresh rebuilds all of
 * them from the shared state (selected day, today, events, collapsed flag) whenever that state
 * changes. A page gets its events by handing the current list to the configuration's event
 * processor for its month, then picking the events that start on each day. setup must run before
 * anything is shown, and setInitialDay only counts when it is called before setup.
 */
package dk.daltario.stp.calendar.ui.month2.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import dk.daltario.stp.calendar.CalendarConfiguration;
import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.process.IEventProcessor;
import dk.daltario.stp.calendar.settings.MonthCalendarConfiguration;
import dk.daltario.stp.calendar.ui.view.StpBaseViewPager;
import dk.daltario.stp.calendar.utils.DateUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month grid: a row of week-day titles over pages of months, one cell a day, each cell inflated
 * from the configured layout and bound by the configured decorator with the day's events
 * (repeats expanded), whether it is selected and whether it is today. Tapping a day selects it,
 * paging changes the month, and tapping the titles collapses the grid to the selected week.
 */
public class StpMonthCalendarExtended2 extends LinearLayout {

    /**
     * onCollapse and onExpand come only from a title tap and never from setIsCalendarCollapsed;
     * onDaySelected comes from a day tap; onMonthChanged comes whenever the pager selects a page,
     * except during setup or a setSelectedDay told not to notify.
     */
    public interface MonthCalendarExtendedListener {

        void onCollapse();

        void onExpand();

        void onDaySelected(Calendar selectedDay);

        void onMonthChanged(Calendar selectedMonth);
    }

    //Months reachable before and after the first one shown
    private static final int MONTHS_AROUND = 1200;

    private final LinearLayout weekDayTitles;
    private final StpBaseViewPager monthPager;
    /**
     * Pages the pager currently holds, keyed by position; filled in instantiateItem and emptied in
     * destroyItem, so refresh only rebuilds pages that exist.
     */
    private final SparseArray<LinearLayout> pages = new SparseArray<>();

    private MonthCalendarConfiguration configuration;
    private MonthCalendarExtendedListener listener;
    private List<Event> events = new ArrayList<>();
    /**
     * Midnight on the first day of the month shown at setup; it anchors position MONTHS_AROUND and
     * stays fixed until the next setup, so every position keeps its month.
     */
    private Calendar firstMonth;
    private Calendar selectedDay;
    /**
     * Copied once in setup, so the today highlight moves to a new day only after setup runs again.
     */
    private Calendar today;
    private int firstDayOfWeek = Calendar.MONDAY;
    private boolean collapsed;
    private boolean canCollapse = true;
    /**
     * Cleared around programmatic page changes so onPageSelected skips the listener; because it is
     * set back right after setCurrentItem, only a callback delivered during that call is muted.
     */
    private boolean notifyMonthChange = true;

    public StpMonthCalendarExtended2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        weekDayTitles = new LinearLayout(context);
        weekDayTitles.setOrientation(HORIZONTAL);
        weekDayTitles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With collapsing disabled the tap does nothing, so neither onCollapse nor
                // onExpand reaches the listener.
                if (canCollapse) {
                    setIsCalendarCollapsed(!collapsed);
                    // The listener is told after the grid has been rebuilt, and from the state
                    // that resulted.
                    if (listener != null) {
                        if (collapsed) {
                            listener.onCollapse();
                        } else {
                            listener.onExpand();
                        }
                    }
                }
            }
        });
        addView(weekDayTitles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        monthPager = new StpBaseViewPager(context);
        monthPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (notifyMonthChange && listener != null) {
                    listener.onMonthChanged(monthAt(position));
                }
            }
        });
        addView(monthPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setInitialDay(Calendar initialDay) {
        // A clone, so later changes to the caller's Calendar do not move the selection; after
        // setup the new day shows only on the next refresh.
        selectedDay = (Calendar) initialDay.clone();
    }

    /**
     * Shows the month of the selected day (or of the configuration's initial day). The events list
     * is kept as given, so {@link #update(List)} after changing it shows the change.
     */
    public void setup(MonthCalendarConfiguration configuration, Calendar today, int firstDayOfWeek,
                      List<Event> events, int color) {
        this.configuration = configuration;
        this.today = (Calendar) today.clone();
        this.firstDayOfWeek = firstDayOfWeek;
        this.events = events;
        if (selectedDay == null) {
            // Without an earlier setInitialDay or setSelectedDay, the configuration's initial day
            // becomes the selection.
            selectedDay = (Calendar) configuration.getInitialDay().clone();
        }
        // Cloned so that truncating to the month start does not also move the selected day to the
        // first of the month.
        firstMonth = DateUtils.setTimeToMonthStart((Calendar) selectedDay.clone());

        // Needs configuration and firstDayOfWeek assigned above, since the titles are ordered from
        // firstDayOfWeek.
        bindWeekDayTitles();

        // Muted so that showing the starting month is not reported as a month change.
        notifyMonthChange = false;
        monthPager.setAdapter(new MonthPagerAdapter());
        // MONTHS_AROUND is the position of firstMonth, leaving 1200 months to page through on each
        // side.
        monthPager.setCurrentItem(MONTHS_AROUND, false);
        notifyMonthChange = true;
    }

    public void setMonthCalendarExtendedListener(MonthCalendarExtendedListener listener) {
        this.listener = listener;
    }

    /**
     * Selects the day and pages to its month; the listener hears of a month change only when
     * {@code notifyMonthChange} is true.
     */
    public void setSelectedDay(Calendar day, boolean notifyMonthChange) {
        selectedDay = (Calendar) day.clone();
        // Before setup the day is only stored, and setup then opens on its month.
        if (configuration == null) {
            return;
        }
        // Example: with firstMonth in month M, a day two months later gives 1200 + 2 = 1202. A day
        // more than 1200 months away falls outside 0..2400, which ViewPager clamps to the nearest
        // end.
        int position = positionOf(day);
        if (position != monthPager.getCurrentItem()) {
            // The caller's choice holds for this one page change only; the field is back to true
            // afterwards.
            this.notifyMonthChange = notifyMonthChange;
            monthPager.setCurrentItem(position, false);
            this.notifyMonthChange = true;
        }
        // Runs even without a page change, because the highlight also moves within a month.
        refresh();
    }

    public void update(List<Event> events) {
        // Pages not yet instantiated pick up the new list when the pager creates them.
        this.events = events;
        refresh();
    }

    public void release() {
        // Later refresh calls find no pages, so views the pager still holds keep their last
        // binding until it instantiates pages again.
        listener = null;
        pages.clear();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setIsCalendarCollapsed(boolean collapsed) {
        // Collapsing is refused while canCollapse is false, and the listener is not told of
        // changes made here.
        this.collapsed = collapsed && canCollapse;
        refresh();
    }

    /**
     * False keeps the grid expanded.
     */
    public void isCanCollapse(boolean canCollapse) {
        this.canCollapse = canCollapse;
        // Disabling collapse while collapsed expands the grid at once.
        if (!canCollapse && collapsed) {
            setIsCalendarCollapsed(false);
        }
    }

    private void bindWeekDayTitles() {
        // Cleared first, so repeated setup calls do not add a second set of titles.
        weekDayTitles.removeAllViews();
        // Fallback names, indexed by the Calendar constants SUNDAY (1) to SATURDAY (7).
        String[] shortWeekdays = new DateFormatSymbols(CalendarConfiguration.getInstance().getCalendarLocale()).getShortWeekdays();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 7; i++) {
            // Rotates from firstDayOfWeek and wraps past SATURDAY: with MONDAY (2), i = 0 gives (1
            // + 0) % 7 + 1 = 2 and i = 6 gives 7 % 7 + 1 = 1, so SUNDAY comes last.
            int dayOfWeek = (firstDayOfWeek - 1 + i) % 7 + 1;
            // 0 means no title resource, and the call below then uses the locale's short name.
            int title = configuration.getWeekDayTitle(dayOfWeek);
            View titleView = inflater.inflate(configuration.getDayWeekTitleLayout(), weekDayTitles, false);
            configuration.getWeekDayTitleDecorator().onBindWeekDayView(titleView, dayOfWeek,
                    title != 0 ? getResources().getString(title) : shortWeekdays[dayOfWeek]);
            // Zero width with weight 1 gives the seven titles equal columns, matching the day
            // cells below.
            weekDayTitles.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void refresh() {
        // Only instantiated pages are rebuilt; the others are filled when the pager instantiates
        // them.
        for (int i = 0; i < pages.size(); i++) {
            fillPage(pages.valueAt(i), pages.keyAt(i));
        }
        // Collapsing or expanding changes a page's height, so the pager is measured again.
        monthPager.requestLayout();
    }

    /**
     * Inflates the page's day cells afresh, so no state of an earlier binding stays on them.
     */
    private void fillPage(LinearLayout page, int position) {
        page.removeAllViews();
        Calendar month = monthAt(position);
        // The month runs from midnight on its first day to the last millisecond of its last day,
        // the period the events are fetched for.
        Calendar monthEnd = (Calendar) month.clone();
        monthEnd.set(Calendar.DAY_OF_MONTH, month.getActualMaximum(Calendar.DAY_OF_MONTH));
        DateUtils.setTimeToEndOfTheDay(monthEnd);

        IEventProcessor eventProcessor = configuration.getEventProcessor();
        // The current list is set on the processor before each query, so every page reflects the
        // latest update.
        eventProcessor.setEvents(events);
        List<Event> monthEvents = eventProcessor.getEventsForPeriod(month.getTime(), monthEnd.getTime());

        Calendar day = (Calendar) month.clone();
        // Steps back to the first grid column on or before the first of the month: if it falls on
        // WEDNESDAY (4) with MONDAY (2) first, (4 - 2 + 7) % 7 = 2 days back lands on the Monday.
        day.add(Calendar.DATE, -((day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Adds whole weeks until the day passes the month's end; a 30-day month starting on the
        // first column gets weeks from days 1, 8, 15, 22 and 29, five rows.
        while (day.before(monthEnd)) {
            LinearLayout week = new LinearLayout(getContext());
            week.setOrientation(HORIZONTAL);
            boolean selectedWeek = false;
            // True until a row has been added, so when the selection lies in another month the
            // collapsed page keeps its first week.
            boolean firstWeek = page.getChildCount() == 0;
            for (int i = 0; i < 7; i++, day.add(Calendar.DATE, 1)) {
                View cell;
                // Days of neighbouring months become empty Space cells, which keeps the columns
                // aligned without showing those days.
                if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                    // A copy per cell, because day keeps advancing and the click listener needs
                    // this cell's own day.
                    final Calendar cellDay = (Calendar) day.clone();
                    boolean isSelected = DateUtils.isSameDay(cellDay.getTime(), selectedDay.getTime());
                    // Marks the row that holds the selected day, for the collapsed view.
                    selectedWeek |= isSelected;
                    cell = inflater.inflate(configuration.getMonthDayLayout(), week, false);
                    configuration.getMonthDayDecorator().onBindDayView(cell, cellDay, eventsOf(monthEvents, cellDay),
                            isSelected, DateUtils.isSameDay(cellDay.getTime(), today.getTime()));
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selection changes before refresh so the highlight moves; the
                            // listener gets a fresh copy, and the pager stays on the same page.
                            selectedDay = (Calendar) cellDay.clone();
                            refresh();
                            if (listener != null) {
                                listener.onDaySelected((Calendar) cellDay.clone());
                            }
                        }
                    });
                } else {
                    cell = new Space(getContext());
                }
                week.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            // Collapsed, a page keeps only the selected day's week (or its first week).
            boolean sameMonth = DateUtils.monthBetweenPure(month.getTime(), selectedDay.getTime()) == 0;
            if (!collapsed || (sameMonth ? selectedWeek : firstWeek)) {
                page.addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Matches on the start day alone, so an event is listed only on the day it starts and one
     * without a start date on no day; each cell scans the month's whole list.
     */
    private static List<Event> eventsOf(List<Event> monthEvents, Calendar day) {
        List<Event> dayEvents = new ArrayList<>();
        for (Event event : monthEvents) {
            if (DateUtils.isSameDay(event.getEventStartDate(), day.getTime())) {
                dayEvents.add(event);
            }
        }
        return dayEvents;
    }

    private Calendar monthAt(int position) {
        // Cloned so firstMonth stays fixed; because firstMonth is on day 1, adding months never
        // clamps the day to a shorter month.
        Calendar month = (Calendar) firstMonth.clone();
        month.add(Calendar.MONTH, position - MONTHS_AROUND);
        return month;
    }

    private int positionOf(Calendar day) {
        // The inverse of monthAt: monthAt(positionOf(d)) is the month that contains d.
        return MONTHS_AROUND + DateUtils.monthBetweenPure(firstMonth.getTime(), day.getTime());
    }

    private class MonthPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // 2401 pages, with firstMonth in the middle at 1200.
            return 2 * MONTHS_AROUND + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(VERTICAL);
            // The pager wraps the height of the page tagged with its position.
            page.setTag(position);
            fillPage(page, position);
            // Registered so that refresh and update can rebuild the page while it lives.
            pages.put(position, page);
            container.addView(page);
            // The page itself is the key, which isViewFromObject matches by identity.
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped from the map so refresh stops rebuilding a page the pager no longer shows.
            pages.remove(position);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
