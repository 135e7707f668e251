package dk.daltario.stp.core.network.event;

import com.squareup.otto.Bus;

/**
 * Provides the shared event bus used to deliver request results.
 *
 */
public final class BusProvider {

    /**
     * One bus for the whole process, so every poster and subscriber share these events.
     */
    private static final Bus BUS = new ThreadSafeBus();

    public static Bus getBus() {
        return BUS;
    }

    private BusProvider() {
    }

}
