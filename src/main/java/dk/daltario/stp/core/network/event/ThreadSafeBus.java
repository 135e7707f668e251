/*
 * Otto bus that moves every post onto the main looper. A post made on the main thread is delivered
 * at once. A post from any other thread is queued on a Handler bound to the main looper, so the
 * caller returns before any subscriber runs.
 */
package dk.daltario.stp.core.network.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * A bus that may be posted to from any thread and always delivers on the main thread, so
 * subscribers can update views.
 */
public class ThreadSafeBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThreadSafeBus() {
        // ThreadEnforcer.ANY turns off Otto's own thread check, which register and unregister
        // calls from any thread would otherwise trip.
        super(ThreadEnforcer.ANY);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ThreadSafeBus.super.post(event);
                }
            });
        }
    }
}
