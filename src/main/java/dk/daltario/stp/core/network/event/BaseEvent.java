package dk.daltario.stp.core.network.event;

import dk.daltario.stp.core.network.event.extentions.EventType;

/**
 * Base event, use for send request
 *
 */
public class BaseEvent {

    //uniq Id
    protected String senderTag;

    //Event Type, use to identify when the event is communicated
    protected EventType type;

    /**
     * senderTag identifies the requester so it can pick out its own event from the shared bus.
     */
    protected BaseEvent(String senderTag, EventType type) {
        this.senderTag = senderTag;
        this.type = type;
    }

    protected BaseEvent() {
        // Defaults used when an event is made without a sender or a type.
        this("senderUnknown", EventType.UNCNOWN);
    }

    /**
     * Get SenderTag
     *
     * @return sender tag
     */
    public String getSenderTag() {
        return senderTag;
    }

    /**
     * Set senderTag UniqueId from request
     *
     * @param senderTag
     */
    public void setSenderTag(String senderTag) {
        this.senderTag = senderTag;
    }

    /**
     * Set Event Type
     *
     * @param type
     */
    public void setType(EventType type) {
        this.type = type;
    }

    /**
     * Get Event Type
     *
     * @return Event Type specify on Operation exp: Create, Edit, Login...
     */
    public EventType getType() {
        return type;
    }

}
