/*
 * Wraps the base list calendar's single day callback. Every day change goes to the caller's day
 * listener, and a day in a month other than the one last recorded fires the month listener once.
 * Selecting a day records its month first, so that month is not reported again. It keeps its own
 * copy of the displayed events so one event can be replaced by id and the list redrawn.
 */
package dk.daltario.stp.calendar.ui.list.widget;

import android.content.Context;
import android.util.AttributeSet;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.event.OnDayChangeListener;
import dk.daltario.stp.calendar.event.OnEventClickListener2;
import dk.daltario.stp.calendar.event.OnMonthChangeListener;
import dk.daltario.stp.calendar.ui.DisplayEventCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * The list calendar of the calendar screens: {@link StpListCalendar2} with a month listener,
 * month selection and in-place edits of the displayed events.
 */
public class ListCalendar extends StpListCalendar2 {

    //The events displayed; a copy, as callers refill their own lists
    private List<Event> displayedEvents = new ArrayList<>();

    private OnDayChangeListener dayChangeListener;
    private OnMonthChangeListener monthChangeListener;

    //Month (year * 12 + month) of the day the list shows
    private int shownMonth = -1;

    public ListCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The relay is registered once here; the caller's listeners sit in fields, so setting them
        // later never replaces it.
        setOnDayChangeListener(new OnDayChangeListener() {
            @Override
            public void onDayChanged(Calendar day) {
                if (dayChangeListener != null) {
                    dayChangeListener.onDayChanged(day);
                }
                // The starting -1 never matches a real month, so the first reported day always
                // fires. Example: YEAR 2 with MONTH 11 gives 35 and the next MONTH 0 gives 36, so
                // the index stays ordered across years.
                if (monthOf(day) != shownMonth) {
                    shownMonth = monthOf(day);
                    if (monthChangeListener != null) {
                        monthChangeListener.onMonthChanged(day);
                    }
                }
            }
        });
    }

    public void setDayChangeListener(OnDayChangeListener dayChangeListener) {
        this.dayChangeListener = dayChangeListener;
    }

    /**
     * Told when scrolling the list reaches another month, not when the month is selected.
     */
    public void setMonthChangeListener(OnMonthChangeListener monthChangeListener) {
        this.monthChangeListener = monthChangeListener;
    }

    public void setOnEventClickListener(OnEventClickListener2 onEventClickListener) {
        setStpListClickListener(onEventClickListener);
    }

    @Override
    public void setSelectedDay(Calendar day, boolean scrollToSelectedDay) {
        // Set before the super call, so a day change reported for this month during or after the
        // scroll does not fire the month listener.
        shownMonth = monthOf(day);
        super.setSelectedDay(day, scrollToSelectedDay);
    }

    /**
     * Scrolls to the first day of the month that has events.
     */
    public void setSelectedMonth(Calendar month) {
        // Passes the given calendar itself as the day to select and scroll to.
        setSelectedDay(month, true);
    }

    @Override
    public void displayEvents(List<Event> events, DisplayEventCallback callback) {
        // ArrayList's copy constructor throws on a null list.
        displayedEvents = new ArrayList<>(events);
        super.displayEvents(displayedEvents, callback);
    }

    /**
     * Shows the edited event in place of the displayed one with its id.
     */
    public void editEvent(Event editedEvent) {
        for (Iterator<Event> iterator = displayedEvents.iterator(); iterator.hasNext(); ) {
            // Drops every displayed event with the same id, then appends the edited one; a null id
            // on a displayed event throws here.
            if (iterator.next().getEventId().equals(editedEvent.getEventId())) {
                iterator.remove();
            }
        }
        displayedEvents.add(editedEvent);
        // Passes this same list object on without copying it again.
        super.displayEvents(displayedEvents, null);
    }

    public void removeEvent(Event event) {
        // Removal goes through the base list only; the copy kept in displayedEvents is not
        // changed.
        deleteEvent(event);
    }

    private static int monthOf(Calendar day) {
        return day.get(Calendar.YEAR) * 12 + day.get(Calendar.MONTH);
    }
}
