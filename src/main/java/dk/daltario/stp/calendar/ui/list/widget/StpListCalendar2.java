/*
 * A scrollable list calendar: it turns a list of events into day-grouped rows for a SuperSlim
 * RecyclerView, loading a window of whole years at a time. setup or displayEvents stores the
 * source events, derives year bounds from them and starts an AsyncEventsLoader. The loader expands
 * the events for the window on a background thread, builds MonthLineItem rows and hands them to
 * StpListAdapter2 on the UI thread. Swipes at either edge and onYearChanged widen the window by a
 * year within the bounds, and each new load cancels the running one. A scroll listener reports
 * day-header changes, and a pending DisplayEventCallback fires after a full-window load finishes.
 */
package dk.daltario.stp.calendar.ui.list.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.tonicartos.superslim.LayoutManager;

import dk.daltario.stp.calendar.R;
import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.event.OnDayChangeListener;
import dk.daltario.stp.calendar.event.OnEventClickListener;
import dk.daltario.stp.calendar.event.OnYearChangedListener;
import dk.daltario.stp.calendar.process.EventFactory;
import dk.daltario.stp.calendar.process.IEventProcessor;
import dk.daltario.stp.calendar.process.impl.EventProcessor;
import dk.daltario.stp.calendar.settings.BaseCalendarConfiguration;
import dk.daltario.stp.calendar.ui.CalendarController;
import dk.daltario.stp.calendar.ui.DisplayEventCallback;
import dk.daltario.stp.calendar.ui.list.adapter.StpListAdapter2;
import dk.daltario.stp.calendar.ui.list.adapter.extension.MonthLineItem;
import dk.daltario.stp.calendar.ui.list.helper.RecyclerViewPositionHelper;
import dk.daltario.stp.calendar.ui.style.HeaderStyle;
import dk.daltario.stp.calendar.ui.style.TextStyle;
import dk.daltario.stp.calendar.ui.view.SwipeRefreshLayout;
import dk.daltario.stp.calendar.ui.view.extension.SwipeRefreshLayoutDirection;
import dk.daltario.stp.calendar.utils.DateUtils;
import dk.daltario.stp.calendar.utils.EventUtils;
import dk.daltario.stp.calendar.utils.SortUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.valtarex.loadingview.LoadingView;

/**
 * Acts as its own swipe-refresh listener and year-change listener, and is driven through the
 * CalendarController calls prepareCalendar, setSelectedDay, displayEvents and releaseCalendar.
 */
public class StpListCalendar2 extends LoadingView implements SwipeRefreshLayout.OnRefreshListener,
        OnYearChangedListener, CalendarController<BaseCalendarConfiguration> {

    /**
     * Log tag used by findPreselection.
     */
    private static final String TAG = "StpListCalendar2";

    //SuperSlim Recycle View
    private RecyclerView eventRecyclerView;

    //Auxiliary instances
    private EventFactory eventFactory;
    private String allDayLabelText;
    /**
     * Replaced during construction by applyStyles with instances built from the XML attributes.
     */
    private HeaderStyle headerStyle = new HeaderStyle();
    private TextStyle titleTextStyle = new TextStyle();
    private TextStyle descriptionTextStyle = new TextStyle();
    /**
     * Starts from the default_header_display integer resource and is handed to every adapter this
     * view creates.
     */
    private int headerDisplay;

    //Events for the adapter
    private List<Event> events;
    /**
     * Rows given to the adapter; deleteEvent and the loader's doInBackground replace the whole
     * list rather than editing it.
     */
    private List<MonthLineItem> monthLineItems = new ArrayList<>();

    //Currently running events loader
    private AsyncTask asyncEventsLoader;

    //Swipe refresh layout
    private SwipeRefreshLayout swipeRefreshLayout;

    //StpList adapter instance
    private StpListAdapter2 stpListAdapter2;

    //Click listener
    private OnEventClickListener onEventClickListener;

    //Day change listener
    private OnDayChangeListener onDayChangeListener;

    //Callback of the events being displayed
    private DisplayEventCallback displayEventCallback;

    //Dates
    private Date minAvailableDate;
    /**
     * maxAvailableDate is the end of the year of the latest event end date, and minAvailableDate
     * is the start of the year of the earliest. No load moves the window past either bound.
     */
    private Date maxAvailableDate;
    /**
     * startPeriodDate and endPeriodDate mark the loaded window, a year start and a year end. The
     * loader gets these same Date objects and moves them in place with setTime.
     */
    private Date startPeriodDate;
    private Date endPeriodDate;
    /**
     * Day the list scrolls to after a full load; it is now unless setup(events, date),
     * setSelectedDay or the displayEvents path supplies one.
     */
    private Date currentDate;
    /**
     * Day header of the section the scroll listener last saw at the top.
     */
    private MonthLineItem currentHeader;

    /**
     * Class Constructor
     */
    public StpListCalendar2(Context context) {
        // With null attributes every style keeps its HeaderStyle or TextStyle default.
        this(context, null);
    }

    /**
     * Class Constructor
     */
    public StpListCalendar2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // init must run first because it inflates the layout and looks up the RecyclerView and
        // SwipeRefreshLayout that every later call uses.
        init();
        applyStyles(context, attrs);
    }

    /**
     * Class Constructor
     */
    public StpListCalendar2(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /***
     * Calendar initial setting
     */
    private void init() {

        //Inflate layout
        inflate(getContext(), R.layout.stp_list_new_calendar_layout, this);

        //Initialize calendar widgets
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        eventRecyclerView = (RecyclerView) findViewById(R.id.event_list);

        //Initialize default list
        eventRecyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_list_background_color));
        // The SuperSlim layout manager groups rows into sections by the sectionFirstPosition each
        // MonthLineItem carries, which prepareListItems sets.
        eventRecyclerView.setLayoutManager(new LayoutManager(getContext()));
        eventRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs only while a day listener is set, and then needs an adapter to look rows
                // up.
                if (onDayChangeListener != null) {
                    RecyclerViewPositionHelper recyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);

                    int firstVisibleItem = recyclerViewHelper.findFirstVisibleItemPosition();
                    // The row's sectionFirstPosition points at the day header that opens its
                    // section.
                    MonthLineItem firstVisibleLine = stpListAdapter2.getItemAtPosition(firstVisibleItem);

                    if (currentHeader == null) {
                        // The first scroll only records the header, so no change is reported for
                        // the starting day.
                        currentHeader = stpListAdapter2.getItemAtPosition(firstVisibleLine.sectionFirstPosition);
                    } else {
                        MonthLineItem localHeader = stpListAdapter2.getItemAtPosition(firstVisibleLine.sectionFirstPosition);
                        // Headers are compared by their Date entity, so the listener fires only
                        // when a different day's section reaches the top.
                        if (!currentHeader.entity.equals(localHeader.entity)) {
                            currentHeader = localHeader;
                            Calendar calendar = DateUtils.getCalendarInstance();
                            calendar.setTime((Date) currentHeader.entity);
                            // Hands the header's date to the listener as a Calendar from
                            // DateUtils.
                            onDayChangeListener.onDayChanged(calendar);
                        }
                    }
                }
            }
        });

        //Initialize swipe refresh layout
        swipeRefreshLayout.setDirection(SwipeRefreshLayoutDirection.BOTH);
        // Swipes at either edge call onRefresh, which loads one year earlier (TOP) or later
        // (BOTTOM).
        swipeRefreshLayout.setOnRefreshListener(this);

        headerDisplay = getResources().getInteger(R.integer.default_header_display);

        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Starts with the loading overlay hidden. A full load shows it from onPreExecute and hides
        // it in onPostExecute.
        setLoading(false);

        currentDate = new Date();
    }

    /**
     * Apply custom styles to the calendar
     *
     * @param context Context instance
     * @param attrs AttributeSet instance
     */
    private void applyStyles(Context context, AttributeSet attrs) {
        // Reads only the StpListCalendarStyle attributes. recycle in the finally block hands the
        // TypedArray back even when reading fails.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StpListCalendarStyle, 0, 0);

        try {

            // Fresh locals shadow the fields, so each style is replaced as a whole and any
            // attribute missing from the XML keeps its TextStyle or HeaderStyle default.
            HeaderStyle headerStyle = new HeaderStyle();
            TextStyle titleTextStyle = new TextStyle();
            TextStyle descriptionTextStyle = new TextStyle();

            // getIndexCount counts only the attributes actually set, so each getDimension or
            // getColor fallback resource is used only if a set value can't be resolved.
            for (int i = 0, j = styledAttributes.getIndexCount(); i < j; ++i) {
                int attr = styledAttributes.getIndex(i);

                if (attr == R.styleable.StpListCalendarStyle_header_text_size) {
                    headerStyle.setTextSize(styledAttributes.getDimension(attr, getResources().getDimension(R.dimen.default_list_header_text_size)));
                } else if (attr == R.styleable.StpListCalendarStyle_header_text_color) {
                    headerStyle.setTextColor(styledAttributes.getColor(attr, getResources().getColor(R.color.default_list_header_text_color)));
                } else if (attr == R.styleable.StpListCalendarStyle_header_background) {
                    headerStyle.setBackground(styledAttributes.getDrawable(attr));
                } else if (attr == R.styleable.StpListCalendarStyle_event_title_text_size) {
                    titleTextStyle.setTextSize(styledAttributes.getDimension(attr, getResources().getDimension(R.dimen.default_list_event_title_text_size)));
                } else if (attr == R.styleable.StpListCalendarStyle_event_title_text_color) {
                    titleTextStyle.setTextColor(styledAttributes.getColor(attr, getResources().getColor(R.color.default_list_event_title_text_color)));
                } else if (attr == R.styleable.StpListCalendarStyle_event_description_text_size) {
                    descriptionTextStyle.setTextSize(styledAttributes.getDimension(attr, getResources().getDimension(R.dimen.default_list_event_description_text_size)));
                } else if (attr == R.styleable.StpListCalendarStyle_event_description_text_color) {
                    descriptionTextStyle.setTextColor(styledAttributes.getColor(attr, getResources().getColor(R.color.default_list_event_description_text_color)));
                } else if (attr == R.styleable.StpListCalendarStyle_event_cell_background) {
                }
            }

            // The setters come after the loop, so if reading throws, the exception is swallowed
            // and the field defaults stay in place.
            setHeaderStyle(headerStyle);
            setEventTitleTextStyle(titleTextStyle);
            setEventDescriptionTextStyle(descriptionTextStyle);

        } catch (Exception ignored) {
        } finally {
            styledAttributes.recycle();
        }
    }

    /**
     * Set custom header style
     *
     * @param headerStyle HeaderStyle instance
     */
    public void setHeaderStyle(HeaderStyle headerStyle) {
        this.headerStyle = headerStyle;
    }

    /**
     * Set custom event title text style
     *
     * @param textStyle TextStyle instance
     */
    public void setEventTitleTextStyle(TextStyle textStyle) {
        this.titleTextStyle = textStyle;
    }

    /**
     * Set custom event description text style
     *
     * @param textStyle TextStyle instance
     */
    public void setEventDescriptionTextStyle(TextStyle textStyle) {
        this.descriptionTextStyle = textStyle;
    }

    /**
     * Sets the preselected date, creates the adapter and starts loading
     * the events of the period around that date in the background
     *
     * @param events the lists of events for the table
     * @param date should be the preselected date on the table to start from
     */
    public void setup(List<Event> events, Date date) {
        // The year of this date becomes the first loaded window in setup(events).
        this.currentDate = date;
        setup(events);
    }

    /**
     * Creates the adapter and starts loading the events of the period
     * around the current date in the background
     *
     * @param events the lists of events for the table
     */
    public void setup(List<Event> events) {
        // An empty or null list changes nothing, so any earlier adapter and rows stay.
        // displayEvents clears them itself for that case.
        if (events == null || events.isEmpty()) {
            return;
        }

        this.events = events;

        //Defining the borders of the minimal period for generating of events
        minAvailableDate = DateUtils.setTimeToYearStart(EventUtils.findMinEndDate(events));
        maxAvailableDate = DateUtils.setTimeToYearEnd(EventUtils.findMaxEndDate(events));

        //Defining the borders for period, default current year
        startPeriodDate = DateUtils.setTimeToYearStart(currentDate);
        endPeriodDate = DateUtils.setTimeToYearEnd(currentDate);

        // The adapter exists before the load ends, so onPostExecute takes its direction-null
        // update branch rather than its first-time branch.
        stpListAdapter2 = new StpListAdapter2(getContext(), monthLineItems);
        stpListAdapter2.setAllDayLabelText(allDayLabelText);
        stpListAdapter2.setMarginsFixed(true);
        stpListAdapter2.setHeaderDisplay(headerDisplay);
        stpListAdapter2.setOnEventClickListener(onEventClickListener);

        setLoading(false);

        eventRecyclerView.setAdapter(stpListAdapter2);

        //Load extra events
        loadMoreEvents(null);
    }

    /**
     * Sets the interface for receiving click events via tap
     */
    public void setStpListClickListener(OnEventClickListener onEventClickListener) {
        // Stored for adapters created later and forwarded to the current one, if any.
        this.onEventClickListener = onEventClickListener;

        if (stpListAdapter2 != null) {
            stpListAdapter2.setOnEventClickListener(onEventClickListener);
        }
    }

    /**
     * Sets the interface for receiving change events
     */
    public void setOnDayChangeListener(OnDayChangeListener onDayChangeListener) {
        // Read only by the scroll listener set up in init.
        this.onDayChangeListener = onDayChangeListener;
    }

    /**
     * Updates the data set the calendar currently holds
     *
     * @param newDataSet new dataset
     * @param newDate if not null, the year of this date becomes the loaded period
     */
    public void updateAdapterDataSet(List<Event> newDataSet, Date newDate) {

        // With a date, both the bounds from the new list and a one-year window around the date are
        // reset. With null, the old window and bounds are kept and only the events change.
        if (newDate != null) {
            minAvailableDate = DateUtils.setTimeToYearStart(EventUtils.findMinEndDate(newDataSet));
            maxAvailableDate = DateUtils.setTimeToYearEnd(EventUtils.findMaxEndDate(newDataSet));
            startPeriodDate = DateUtils.setTimeToYearStart(newDate);
            endPeriodDate = DateUtils.setTimeToYearEnd(newDate);
        }

        this.events = newDataSet;
        // A full-window reload without the loading overlay. onPostExecute still hides the overlay
        // and fires any pending DisplayEventCallback.
        loadMoreEvents(null, false);
    }

    /**
     * Delete the events with eventId equal to the one provided
     *
     * @param eventToDelete the event which should be removed
     */
    public void deleteEvent(Event eventToDelete) {
        // Events are matched by id, so every generated instance sharing that id goes.
        long eventId = eventToDelete.getEventId();
        // Removes from the list the adapter returns, then from the source list, so later loads do
        // not generate the event again.
        List<Event> eventList = stpListAdapter2.getEvents();

        Iterator<Event> eventIterator = eventList.iterator();
        while(eventIterator.hasNext()) {
            Event event = eventIterator.next();
            if(event.getEventId().equals(eventId)) {
                eventIterator.remove();
            }
        }

        eventIterator = events.iterator();
        while(eventIterator.hasNext()) {
            Event event = eventIterator.next();
            if(event.getEventId().equals(eventId)) {
                eventIterator.remove();
            }
        }

        // The rows are rebuilt from the adapter's remaining events, not by a new load.
        // prepareListItems sorts eventList in place, and this processor is used only for
        // getEventsDates.
        monthLineItems = prepareListItems(new EventProcessor(), eventList);

        if (stpListAdapter2 != null) {
            stpListAdapter2.setMonthLineItems(monthLineItems);
            stpListAdapter2.notifyDataSetChanged();
        }
    }

    /**
     * Scroll to particular {@link Calendar} instance
     *
     * @param calendar the calendar of the day
     */
    public void scrollToDate(Calendar calendar) {
        // Targets the first event starting at or after midnight of that day. The 500 ms delay
        // posts the scroll to run later on the UI thread.
        int position = findPreselection(monthLineItems, calendar.getTime());
        postDelayScrollToPosition(position, 500);
    }

    /**
     * Loads more events in the direction of the pull-to-refresh swipe.
     */
    @Override
    public void onRefresh(SwipeRefreshLayoutDirection direction) {
        // The direction is TOP or BOTTOM, from the edge that was pulled.
        loadMoreEvents(direction);
    }

    /**
     * Load extra events using an async task
     */
    private void loadMoreEvents(SwipeRefreshLayoutDirection direction) {
        loadMoreEvents(direction, true);
    }

    /**
     * Load extra events using an async task
     */
    private void loadMoreEvents(SwipeRefreshLayoutDirection direction, boolean showProgress) {
        // Without source events no loader starts, so nothing can fire a pending
        // DisplayEventCallback.
        if (events == null || events.isEmpty()) {
            return;
        }

        if (asyncEventsLoader != null) {
            // cancel(true) stops a running loader. AsyncTask then skips its onPostExecute, so the
            // old loader neither touches the adapter nor moves the window.
            asyncEventsLoader.cancel(true);
        }

        // The loader receives the current window Date objects themselves, so its onPostExecute
        // moves this view's window too.
        asyncEventsLoader = new AsyncEventsLoader(
                minAvailableDate,
                maxAvailableDate,
                startPeriodDate,
                endPeriodDate,
                events,
                direction,
                showProgress).execute();
    }

    /**
     * Find the position on the adapter for any given date
     *
     * @param eventItems the adapter datset
     * @param preselection the date to look for
     */
    private int findPreselection(List<MonthLineItem> eventItems, Date preselection) {
        // With no rows or no date the result is position 0.
        if (eventItems == null || preselection == null) {
            return 0;
        }

        int i = 0;
        // Comparing with midnight means any event later the same day also matches.
        long currentTime = DateUtils.setTimeToMidnight(preselection).getTime();

        for (MonthLineItem item : eventItems) {
            // Hidden headers, day headers and month rows are skipped; only event rows are
            // compared.
            if (!item.isHeader && !item.isMonth) {
                Event event = (Event) item.entity;
                if (event.getEventStartDate().getTime() >= currentTime) {
                    Log.d(TAG, "Position:");
                    // Example: rows are [hidden header, month, header D, event D 09:00, header
                    // D+2, event D+2]; for day D+1 the first event at or after D+1 midnight is at
                    // index 5.
                    return i;
                }
            }
            ++i;
        }

        // If no event matches, the loop ends at size and this steps back to the last row. An empty
        // list gives -1.
        if (i == eventItems.size()) {
            --i;
        }

        return i;
    }

    /**
     * Listener for when the month/year of the calendar changes.
     *
     * @param time The time when the page changed to.
     */
    @Override
    public void onYearChanged(Calendar time) {
        //If the current start period is after the new period
        if (startPeriodDate.getTime() >= DateUtils.setTimeToYearStart(time.getTime()).getTime()) {
            // A year whose start is at or before the window's start, the window's own first year
            // included, loads the year before it.
            loadMoreEvents(SwipeRefreshLayoutDirection.TOP);
        }
        //If the current end period is before the new period
        else if (endPeriodDate.getTime() <= DateUtils.setTimeToYearStart(time.getTime()).getTime()) {
            // endPeriodDate is a year end, so this holds only for a year after the window, which
            // loads the year after it.
            loadMoreEvents(SwipeRefreshLayoutDirection.BOTTOM);
        }
    }

    @Override
    public void prepareCalendar(BaseCalendarConfiguration configuration) {
        // The loader copies the factory when it is constructed, so this must come before a load
        // for that load to use it.
        setEventFactory(configuration.getEventFactory());
    }

    @Override
    public void releaseCalendar() {
        // The running loader is dropped with its result, and any pending DisplayEventCallback
        // stays unfired.
        if (asyncEventsLoader != null) {
            asyncEventsLoader.cancel(true);
        }
    }

    @Override
    public void setSelectedDay(final Calendar day, boolean scrollToSelectedDay) {
        // Stored even without an adapter, so the next full load scrolls to this day.
        currentDate = day.getTime();
        if (stpListAdapter2 == null) {
            return;
        }
        List<Event> shownEvents = stpListAdapter2.getEvents();
        // The first and last shown events stand for the loaded years: a day before the first one's
        // year start or after the last one's year end needs a reload.
        if (!shownEvents.isEmpty()
                && (currentDate.before(DateUtils.setTimeToYearStart(shownEvents.get(0).getEventStartDate()))
                || currentDate.after(DateUtils.setTimeToYearEnd(shownEvents.get(shownEvents.size() - 1).getEventStartDate())))) {
            // The day lies outside the years loaded: its year is loaded first
            displayEventCallback = new DisplayEventCallback() {
                @Override
                public void onEventsDisplayed() {
                    scrollToDate(day);
                }
            };
            updateAdapterDataSet(events, currentDate);
        } else {
            scrollToDate(day);
        }
    }

    @Override
    public void displayEvents(List<Event> eventList, DisplayEventCallback displayEventCallback) {
        // Cleared before it runs, by notifyEventsDisplayed, after a full-window load or at once in
        // the empty branch below.
        this.displayEventCallback = displayEventCallback;
        if (eventList == null || eventList.isEmpty()) {
            // setup ignores an empty list, so the rows of an earlier list are dropped here
            events = null;
            // The adapter is nulled, so the next non-empty list goes through setup and creates a
            // new one.
            stpListAdapter2 = null;
            monthLineItems = new ArrayList<>();
            eventRecyclerView.setAdapter(null);
            notifyEventsDisplayed();
        } else if (stpListAdapter2 == null) {
            // Both branches use currentDate's year as the window.
            setup(eventList, currentDate);
        } else {
            updateAdapterDataSet(eventList, currentDate);
        }
    }

    private void notifyEventsDisplayed() {
        // The field is cleared before the callback runs, so each callback runs at most once. A
        // callback that sets a new one, such as through setSelectedDay, keeps it.
        DisplayEventCallback callback = displayEventCallback;
        displayEventCallback = null;
        if (callback != null) {
            callback.onEventsDisplayed();
        }
    }

    /**
     * Sorts a list of events and returns a list of MonthLineItems
     * to use with the adapter.
     */
    private List<MonthLineItem> prepareListItems(IEventProcessor eventProcessor, List<Event> result) {
        //Fill list with new items
        List<Date> headers = eventProcessor.getEventsDates(result);

        // Sorts the caller's list in place. Headers and events are both put in ascending order
        // before the rows are built.
        SortUtils.sortEventsAscending(result);
        SortUtils.sortDatesAscending(headers);

        List<MonthLineItem> monthLineItems = new ArrayList<>();
        // sectionManager alternates 0, 1, 0 over the day headers, so neighboring sections always
        // get different values.
        int sectionManager = -1;
        int sectionFirstPosition = 0;

        for (int i = 0; i < headers.size(); i++) {
            sectionManager = (sectionManager + 1) % 2;
            Date currentHeader = headers.get(i);
            long startDay = DateUtils.setTimeToMidnight(currentHeader).getTime();
            long endDay = DateUtils.setTimeToEndOfTheDay(currentHeader).getTime();

            if (i == 0) {
                // Index 0 is a hidden header dated now and index 1 the first month row, both with
                // sectionFirstPosition 0. The first month line therefore lives in the hidden
                // section.
                MonthLineItem firstLine = new MonthLineItem(new Date(), true, false, sectionManager, 0);
                firstLine.isHide = true;
                monthLineItems.add(firstLine);
                sectionFirstPosition = 0;
                monthLineItems.add(new MonthLineItem(currentHeader, false, true, sectionManager, sectionFirstPosition));
            } else if (i > 0) {
                Date previousHeader = headers.get(i - 1);
                int month = DateUtils.monthBetweenPure(DateUtils.setTimeToMidnight(previousHeader), DateUtils.setTimeToMidnight(currentHeader));
                // A month row comes between two day headers only when monthBetweenPure reports
                // more than zero. It keeps the previous section's sectionFirstPosition, so it
                // trails that section.
                if (month > 0) {
                    monthLineItems.add(new MonthLineItem(currentHeader, false, true, sectionManager, sectionFirstPosition));
                }
            }
            // Each day header's own index is its section's first position. Example: headers in two
            // months with one event each give [hidden 0, month 0, header 2, event 2, month 2,
            // header 5, event 5].
            sectionFirstPosition = monthLineItems.size();
            monthLineItems.add(new MonthLineItem(currentHeader, true, false, sectionManager, sectionFirstPosition));

            for (Event event : result) {
                // Events starting between midnight and the end of the header's day join its
                // section. Every header scans all events.
                if (event.getEventStartDate().getTime() >= startDay && event.getEventStartDate().getTime() <= endDay) {
                    monthLineItems.add(new MonthLineItem(event, false, false, sectionManager, sectionFirstPosition));
                }
            }
        }

        return monthLineItems;
    }

    private void postDelayScrollToPosition(final int position, int delay) {
        // The scroll is posted to the RecyclerView's queue and runs on the UI thread after delay
        // ms. scrollToPosition jumps without animation.
        eventRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                eventRecyclerView.getLayoutManager().scrollToPosition(position);
            }
        }, delay);
    }

    /**
     * AsyncTask that generates the events of the requested period in the
     * background, builds the list items from them and hands them to the adapter
     */
    private class AsyncEventsLoader extends AsyncTask<Void, Void, List<Event>> {

        /**
         * generateEventsAndFillList widens the range a year at a time until a range yields at
         * least this many events or both bounds are reached.
         */
        private final static int MIN_ITEMS_TO_DISPLAY = 50;

        private IEventProcessor eventProcessor;
        private SwipeRefreshLayoutDirection direction;

        private Date minAvailableDate;
        private Date maxAvailableDate;
        private Date startPeriodDate;
        private Date endPeriodDate;
        private List<Event> events;
        /**
         * The range worked out in the background. onPostExecute copies it into the window, and
         * only the side that matches the direction.
         */
        private Date tempEndPeriodDate;
        private Date tempStartPeriodDate;
        /**
         * Start date the list scrolls back to after a swipe load.
         */
        private Date lastPositionDate = null;
        private boolean showProgress = true;

        /**
         * Class Constructor
         *
         * @param startPeriodDate period to start displaying events
         * @param endPeriodDate   period to stop displaying but could still contain events
         */
        public AsyncEventsLoader(
                Date minAvailableDate,
                Date maxAvailableDate,
                Date startPeriodDate,
                Date endPeriodDate,
                List<Event> events,
                SwipeRefreshLayoutDirection direction, boolean showProgress) {

            this.minAvailableDate = minAvailableDate;
            this.maxAvailableDate = maxAvailableDate;
            this.startPeriodDate = startPeriodDate;
            this.endPeriodDate = endPeriodDate;
            this.events = events;
            this.direction = direction;
            this.showProgress = showProgress;
            this.eventProcessor = new EventProcessor(this.events);
            // The factory is read here, on the UI thread, so a later setEventFactory does not
            // reach this loader.
            this.eventProcessor.setEventFactory(eventFactory);
        }

        @Override
        protected void onPreExecute() {
            // Swipe loads rely on the swipe layout's indicator, and loads without progress show
            // nothing.
            if (direction == null && showProgress) {
                setLoading(true);
            }
        }

        @Override
        protected List<Event> doInBackground(Void... params) {
            //Background priority thread
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            List<Event> result;

            try {
                result = new ArrayList<>();
                // A snapshot used here only to pick lastPositionDate.
                List<Event> previousEventList = new ArrayList<>(events);

                if (direction == SwipeRefreshLayoutDirection.BOTTOM) {
                    //Store las position date
                    if (!previousEventList.isEmpty()) {
                        // BOTTOM keeps the start date of the last source event, so the list
                        // returns near where the user was pulling.
                        lastPositionDate = previousEventList.get(previousEventList.size() - 1).getEventStartDate();
                    }

                    //Generate a year later
                    if (DateUtils.addYearToDate(endPeriodDate, 1).getTime() <= maxAvailableDate.getTime()) {
                        tempEndPeriodDate = DateUtils.addYearToDate(endPeriodDate, 1);
                        tempStartPeriodDate = DateUtils.setTimeToYearStart(tempEndPeriodDate);
                    }
                } else if (direction == SwipeRefreshLayoutDirection.TOP) {
                    //Store first position date
                    if (!previousEventList.isEmpty()) {
                        lastPositionDate = previousEventList.get(0).getEventStartDate();
                    }

                    //Generate a year before
                    if (DateUtils.addYearToDate(startPeriodDate, -1).getTime() >= minAvailableDate.getTime()) {
                        tempStartPeriodDate = DateUtils.addYearToDate(startPeriodDate, -1);
                        tempEndPeriodDate = DateUtils.setTimeToYearEnd(tempStartPeriodDate);
                    }
                }
                else if (direction == null) {
                    if (!showProgress) {
                    }
                }

                // A cancel during the steps above skips generation. The null result is unused
                // because AsyncTask will not call onPostExecute.
                if (isCancelled()) {
                    return null;
                }

                if (tempStartPeriodDate == null) {
                    // Copies rather than the window objects themselves, so the window changes only
                    // when onPostExecute calls setTime.
                    tempStartPeriodDate = new Date(startPeriodDate.getTime());
                }

                if (tempEndPeriodDate == null) {
                    tempEndPeriodDate = new Date(endPeriodDate.getTime());
                }

                generateEventsAndFillList(result);

                //Remove duplicates
                Set<Event> hs = new HashSet<>(result);
                result.clear();
                result.addAll(hs);

                // Replaces the view's rows from the background thread. onPostExecute then passes
                // this list to the adapter.
                monthLineItems = prepareListItems(eventProcessor, result);
            } catch (Exception ignored) {
                // Any failure gives a null result: onPostExecute skips the adapter update but
                // still moves the window and ends the progress displays.
                result = null;
            }

            return result;
        }

        /**
         * Generate new instances of events and fill the provided event list
         *
         * @param listToFill the list receiving the generated events
         */
        private void generateEventsAndFillList(List<Event> listToFill) {
            // A range past either bound adds no events.
            if (tempStartPeriodDate.getTime() < minAvailableDate.getTime() ||
                    tempEndPeriodDate.getTime() > maxAvailableDate.getTime()) {
                return;
            }

            List<Event> generatedEvents = new ArrayList<>();
            List<Event> eventsFromProcessor = eventProcessor.getEventsForPeriod(tempStartPeriodDate, tempEndPeriodDate);

            if (eventsFromProcessor != null) {
                generatedEvents.addAll(eventsFromProcessor);
            }

            //Fetch for more in case of swipe bottom and an empty list
            if (direction == SwipeRefreshLayoutDirection.BOTTOM && generatedEvents.isEmpty()) {
                if (DateUtils.addYearToDate(tempEndPeriodDate, 1).getTime() <= maxAvailableDate.getTime()) {
                    tempEndPeriodDate = DateUtils.addYearToDate(tempEndPeriodDate, 1);
                    generateEventsAndFillList(listToFill);
                }
            }

            //Fetch for more in case of swipe top and an empty list
            if (direction == SwipeRefreshLayoutDirection.TOP && generatedEvents.isEmpty()) {
                if (DateUtils.addYearToDate(tempStartPeriodDate, -1).getTime() >= minAvailableDate.getTime()) {
                    tempStartPeriodDate = DateUtils.addYearToDate(tempStartPeriodDate, -1);
                    generateEventsAndFillList(listToFill);
                }
            }

            // Example: 30 events in year Y with Y+1 within bounds; the range becomes Y to Y+1 and
            // is generated again, and if that gives 60 they are the ones added. Widening tries a
            // later year first, then an earlier one.
            if (generatedEvents.size() < MIN_ITEMS_TO_DISPLAY) {
                if (DateUtils.addYearToDate(tempEndPeriodDate, 1).getTime() <= maxAvailableDate.getTime()) {
                    tempEndPeriodDate = DateUtils.addYearToDate(tempEndPeriodDate, 1);
                    generateEventsAndFillList(listToFill);
                } else if (DateUtils.addYearToDate(tempStartPeriodDate, -1).getTime() >= minAvailableDate.getTime()) {
                    tempStartPeriodDate = DateUtils.addYearToDate(tempStartPeriodDate, -1);
                    generateEventsAndFillList(listToFill);
                } else {
                    // Both bounds reached, so the smaller set is accepted.
                    listToFill.addAll(generatedEvents);
                }
            } else {
                listToFill.addAll(generatedEvents);
            }
        }

        @Override
        protected void onPostExecute(List<Event> events) {

            try {
                long start = System.currentTimeMillis();

                //Extend the loaded period in the swipe direction
                if (direction == SwipeRefreshLayoutDirection.BOTTOM) {
                    // Updates the Date objects shared with the view, so its window moves too.
                    endPeriodDate.setTime(tempEndPeriodDate.getTime());
                } else if (direction == SwipeRefreshLayoutDirection.TOP) {
                    startPeriodDate.setTime(tempStartPeriodDate.getTime());
                } else {
                    // A full load takes the whole widened range as the new window.
                    startPeriodDate.setTime(tempStartPeriodDate.getTime());
                    endPeriodDate.setTime(tempEndPeriodDate.getTime());
                }

                // A null or empty result leaves the adapter and rows as they were.
                if (events != null && !events.isEmpty()) {
                    //First time running
                    if (stpListAdapter2 == null && direction == null) {
                        // Builds an adapter only if none exists on a full load, using the rows
                        // doInBackground just produced, then scrolls to currentDate's row.
                        stpListAdapter2 = new StpListAdapter2(getContext(), monthLineItems);
                        stpListAdapter2.setAllDayLabelText(allDayLabelText);
                        stpListAdapter2.setMarginsFixed(true);
                        stpListAdapter2.setHeaderDisplay(headerDisplay);
                        stpListAdapter2.setOnEventClickListener(onEventClickListener);

                        eventRecyclerView.setAdapter(stpListAdapter2);

                        //Find preselection and scroll to it
                        int position = findPreselection(monthLineItems, currentDate);
                        postDelayScrollToPosition(position, 300);
                    }
                    //If an instance of the adapter exists, just update it
                    else if (stpListAdapter2 != null && direction == SwipeRefreshLayoutDirection.TOP) {
                        // Swipe loads swap in the new rows and scroll to the first event at or
                        // after lastPositionDate's day.
                        stpListAdapter2.updateData(monthLineItems);

                        //Find preselection and scroll to it
                        int position = findPreselection(monthLineItems, lastPositionDate);
                        postDelayScrollToPosition(position, 100);
                    }
                    else if (stpListAdapter2 != null && direction == SwipeRefreshLayoutDirection.BOTTOM) {
                        stpListAdapter2.updateData(monthLineItems);

                        //Find preselection and scroll to it
                        int position = findPreselection(monthLineItems, lastPositionDate);
                        postDelayScrollToPosition(position, 100);
                    }
                    else if (direction == null && stpListAdapter2 != null) {
                        // The position is read before updateData, so the old first visible index
                        // is reused on the new rows. An adapter without rows falls back to
                        // currentDate's row.
                        int itemPosition = stpListAdapter2.getItemCount() > 0
                                ? ((LayoutManager)eventRecyclerView.getLayoutManager()).findFirstVisibleItemPosition()
                                : findPreselection(monthLineItems, currentDate);

                        stpListAdapter2.updateData(monthLineItems);

                        //Keep the previous position after the update
                        postDelayScrollToPosition(itemPosition, 300);
                    }
                }
                // Ends the swipe indicator after every load, whether or not the rows changed.
                swipeRefreshLayout.setRefreshing(false);

                // Matches onPreExecute: only full loads clear the overlay.
                if (direction == null)
                    setLoading(false);

                Log.d("LLIST123", "Total time: " + (System.currentTimeMillis() - start));
            } catch (Exception ignored) {
            }

            if (direction == null) {
                // Outside the try block, so a pending DisplayEventCallback fires after a full load
                // even if the update threw or found no events.
                notifyEventsDisplayed();
            }
        }

        /**
         * Sorts a list of events and returns a list of MonthLineItems
         * to use with the adapter.
         */
        private List<MonthLineItem> prepareListItems(IEventProcessor eventProcessor, List<Event> result) {
            //Fill list with new items
            List<Date> headers = eventProcessor.getEventsDates(result);

            // Builds rows the same way as the outer prepareListItems, with the same hidden first
            // header, month rows and sections. The loader calls this one in the background, and it
            // sorts result in place.
            SortUtils.sortEventsAscending(result);
            SortUtils.sortDatesAscending(headers);

            List<MonthLineItem> monthLineItems = new ArrayList<>();
            int sectionManager = -1;
            int sectionFirstPosition = 0;

            for (int i = 0; i < headers.size(); i++) {
                sectionManager = (sectionManager + 1) % 2;
                Date currentHeader = headers.get(i);
                long startDay = DateUtils.setTimeToMidnight(currentHeader).getTime();
                long endDay = DateUtils.setTimeToEndOfTheDay(currentHeader).getTime();

                if (i == 0) {
                    MonthLineItem firstLine = new MonthLineItem(new Date(), true, false, sectionManager, 0);
                    firstLine.isHide = true;
                    monthLineItems.add(firstLine);
                    sectionFirstPosition = 0;
                    monthLineItems.add(new MonthLineItem(currentHeader, false, true, sectionManager, sectionFirstPosition));
                } else if (i > 0) {
                    Date previousHeader = headers.get(i - 1);
                    int month = DateUtils.monthBetweenPure(DateUtils.setTimeToMidnight(previousHeader), DateUtils.setTimeToMidnight(currentHeader));
                    if (month > 0) {
                        monthLineItems.add(new MonthLineItem(currentHeader, false, true, sectionManager, sectionFirstPosition));
                    }
                }
                sectionFirstPosition = monthLineItems.size();
                monthLineItems.add(new MonthLineItem(currentHeader, true, false, sectionManager, sectionFirstPosition));

                for (Event event : result) {
                    if (event.getEventStartDate().getTime() >= startDay && event.getEventStartDate().getTime() <= endDay) {
                        monthLineItems.add(new MonthLineItem(event, false, false, sectionManager, sectionFirstPosition));
                    }
                }
            }

            return monthLineItems;
        }
    }

    //region getters / setters

    /**
     * Set text for all day events
     *
     * @param allDayLabelText the text to show when the event are set to take all day
     */
    public void setAllDayLabelText(String allDayLabelText) {
        // Read only when an adapter is created in setup or onPostExecute. Set it before those to
        // have it shown.
        this.allDayLabelText = allDayLabelText;
    }

    /**
     * Sets an event generator for processing
     *
     * @param eventFactory the eventFactory
     */
    public void setEventFactory(EventFactory eventFactory) {
        // Read when each AsyncEventsLoader is constructed and passed to its EventProcessor.
        this.eventFactory = eventFactory;
    }

    //endregion
}
