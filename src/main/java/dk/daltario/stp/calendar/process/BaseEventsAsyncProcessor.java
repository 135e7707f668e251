/*
 * Runs event processing off the main thread. When a request is queued it captures the current
 * event list. processEvents turns that list into a result on the worker looper, and the result is
 * posted to the main looper for the listener. Requests run one at a time in queue order, since a
 * HandlerThread has a single looper.
 */
package dk.daltario.stp.calendar.process;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import dk.daltario.stp.calendar.entity.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * A worker thread that processes the held events for a request and delivers the result on the
 * main thread. Call {@link #start()} before queueing and {@link #quitSafely()} when done.
 *
 * @param <Req> the request, e.g. a day
 * @param <Res> the result
 */
public abstract class BaseEventsAsyncProcessor<Req, Res> extends HandlerThread {

    public interface EventsProcessorListener<R, S> {

        void onEventsProcessed(R request, S result);
    }

    protected boolean eventProcessingEnabled;
    protected IEventProcessor eventProcessor;
    /**
     * setEvents replaces this list and never mutates it, so a job already queued keeps the list it
     * captured.
     */
    private List<Event> events = new ArrayList<>();
    private EventsProcessorListener<Req, Res> eventsProcessorListener;
    private Handler workerHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BaseEventsAsyncProcessor(String name, boolean eventProcessingEnabled, IEventProcessor eventProcessor) {
        super(name);
        this.eventProcessingEnabled = eventProcessingEnabled;
        this.eventProcessor = eventProcessor;
    }

    public void setEventProcessor(IEventProcessor eventProcessor) {
        this.eventProcessor = eventProcessor;
    }

    public void setEvents(List<Event> events) {
        // Copying keeps later changes to the caller's list out of queued jobs, and null becomes
        // empty, so processEvents never gets null.
        this.events = events == null ? new ArrayList<Event>() : new ArrayList<>(events);
    }

    public void setEventsProcessorListener(EventsProcessorListener<Req, Res> eventsProcessorListener) {
        this.eventsProcessorListener = eventsProcessorListener;
    }

    /**
     * Processes the events held now for the request on the worker thread.
     */
    public void queueEventsProcess(final Req request) {
        // The worker Handler is created on first use from the thread's looper, which exists only
        // once start has run.
        if (workerHandler == null) {
            workerHandler = new Handler(getLooper());
        }
        final List<Event> eventsToProcess = events;
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                final Res result = processEvents(request, eventsToProcess);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the result arrives, so one set or cleared
                        // after queueing is the one used; with none set the result is dropped.
                        if (eventsProcessorListener != null) {
                            eventsProcessorListener.onEventsProcessed(request, result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the worker thread.
     */
    protected abstract Res processEvents(Req request, List<Event> events);
}
