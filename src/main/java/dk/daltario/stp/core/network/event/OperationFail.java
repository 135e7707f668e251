/*
 * Immutable failure result. BaseEvent keeps the sender tag and event type, and this class adds the
 * server's status and message strings. BaseActivity handles status "-3" on its own and routes
 * every other failure by the type.
 */
package dk.daltario.stp.core.network.event;

import dk.daltario.stp.core.network.event.extentions.EventType;

/**
 * Posted on the bus when an operation failed, with the server's status and message.
 */
public class OperationFail extends BaseEvent {

    private final String status;
    private final String message;

    public OperationFail(String senderTag, EventType type, String status, String message) {
        super(senderTag, type);
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
