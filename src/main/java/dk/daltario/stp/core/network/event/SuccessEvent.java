/*
 * Success event holding one message; its sender tag starts empty and its type starts as UNCNOWN
 * until the BaseEvent setters change them.
 */
package dk.daltario.stp.core.network.event;

import dk.daltario.stp.core.network.event.extentions.EventType;

/**
 * Success response
 *
 */
public class SuccessEvent extends BaseEvent {

    private String message;

    public SuccessEvent(String message) {
        super("", EventType.UNCNOWN);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
