/*
 * A FrameLayout day view that passes events to a DayEventsAsyncProcessor and shows the resulting
 * rows in a RecyclerView laid out by a sectioning LayoutManager. prepareCalendar must run before
 * displayEvents, since it creates and starts the processor that displayEvents uses. displayEvents
 * hands over the events and the selected day, and the rows come back through onEventsProcessed,
 * which copies them into listRecords. The adapter is created on the first result and reads
 * listRecords, so later results only need a change notification. releaseCalendar stops the
 * processor.
 */
package dk.daltario.stp.calendar.ui.day.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.tonicartos.superslim.LayoutManager;

import dk.daltario.stp.calendar.R;
import dk.daltario.stp.calendar.event.OnEventClickListener;
import dk.daltario.stp.calendar.process.BaseEventsAsyncProcessor;
import dk.daltario.stp.calendar.process.DayEventsAsyncProcessor;
import dk.daltario.stp.calendar.settings.BaseCalendarConfiguration;
import dk.daltario.stp.calendar.ui.CalendarController;
import dk.daltario.stp.calendar.ui.DisplayEventCallback;
import dk.daltario.stp.calendar.ui.day.adapter.DayViewRecyclerAdapter;
import dk.daltario.stp.calendar.ui.day.adapter.extension.DayLineItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DayView2 extends FrameLayout implements CalendarController, BaseEventsAsyncProcessor.EventsProcessorListener<Calendar, List<DayLineItem>> {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * The adapter reads this same instance. It is only cleared and refilled, never reassigned, so
     * the adapter always sees the current rows.
     */
    private List<DayLineItem> listRecords = new ArrayList<>();
    private DayViewRecyclerAdapter dayViewAdapter;
    private int headerDisplay;
    private OnEventClickListener listener;

    private Calendar selectedDay;
    private DayEventsAsyncProcessor baseEventsAsyncProcessor;

    public DayView2(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        inflate(context, R.layout.stp_day_view2_layout, this);
        recyclerView = (RecyclerView) findViewById(R.id.day_events_list);
        recyclerView.setLayoutManager(new LayoutManager(this.context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setBackgroundColor(ContextCompat.getColor(context, R.color.default_list_background_color));
    }

    private void setAdapter() {
        // The header display mode comes from an integer resource and is read only when the adapter
        // is built.
        headerDisplay = getResources().getInteger(R.integer.default_header_display);
        // Called only from onEventsProcessed while no adapter exists. It picks up whatever
        // listener was stored before the first result arrived.
        dayViewAdapter = new DayViewRecyclerAdapter(context, listRecords);
        dayViewAdapter.setMarginsFixed(true);
        dayViewAdapter.setHeaderDisplay(headerDisplay);
        dayViewAdapter.setListener(listener);
        recyclerView.setAdapter(dayViewAdapter);
    }

    /**
     * Set the {@link OnEventClickListener} used to handle event clicks in this view.
     */
    public void setOnEventClickListener(OnEventClickListener listener) {
        this.listener = listener;
        // Before the first result there is no adapter yet. The listener is kept in the field and
        // passed on by setAdapter later.
        if (dayViewAdapter != null) {
            dayViewAdapter.setListener(this.listener);
        }
    }

    @Override
    public void prepareCalendar(BaseCalendarConfiguration configuration) {
        selectedDay = configuration.getInitialDay();
        // The processor receives the configuration's enabled flag and event processor. This view
        // registers itself as listener before start, so no result is missed.
        baseEventsAsyncProcessor = new DayEventsAsyncProcessor(configuration.isEventProcessingEnabled(), configuration.getEventProcessor());
        baseEventsAsyncProcessor.setEventProcessor(configuration.getEventProcessor());
        baseEventsAsyncProcessor.setEventsProcessorListener(this);
        baseEventsAsyncProcessor.start();
        baseEventsAsyncProcessor.getLooper();
    }

    @Override
    public void releaseCalendar() {
        if (baseEventsAsyncProcessor != null) {
            baseEventsAsyncProcessor.quitSafely();
        }
    }

    @Override
    public void setSelectedDay(Calendar selectedDay, boolean scrollToSelectedDay) {
        // The day is only stored and takes effect on the next displayEvents call;
        // scrollToSelectedDay is not read here.
        this.selectedDay = selectedDay;
    }

    @Override
    public void displayEvents(List events, DisplayEventCallback callback) {
        baseEventsAsyncProcessor.setEvents(events);
        // Processing is keyed by the selected day, which returns as eventRequest in
        // onEventsProcessed.
        baseEventsAsyncProcessor.queueEventsProcess(selectedDay);
    }

    @Override
    public void onEventsProcessed(Calendar eventRequest, List<DayLineItem> eventSections) {
        // Clearing and refilling in place keeps the list instance shared with the adapter.
        listRecords.clear();
        listRecords.addAll(eventSections);
        if (dayViewAdapter == null) {
            setAdapter();
        } else {
            // A full data-set change is signalled, so every row and header is rebound.
            dayViewAdapter.notifyDataSetChanged();
        }
    }
}
