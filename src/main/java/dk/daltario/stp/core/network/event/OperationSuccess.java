/*
 * Immutable success result. BaseEvent gets the sender tag and event type, and dataType carries the
 * request kind. BaseActivity routes it to a handler by the event type alone.
 */
package dk.daltario.stp.core.network.event;

import dk.daltario.stp.core.network.event.extentions.EventType;

/**
 * Posted on the bus when an operation succeeded.
 */
public class OperationSuccess extends BaseEvent {

    // The request type, e.g. "root", "home", "data", "create"
    private final String dataType;

    public OperationSuccess(String senderTag, EventType type, String dataType) {
        super(senderTag, type);
        this.dataType = dataType;
    }

    public String getDataType() {
        return dataType;
    }
}
