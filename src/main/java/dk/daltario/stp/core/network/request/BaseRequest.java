/*
 * Abstract parent of the request objects: stores an optional sender tag and makes each subclass
 * report its request type string.
 */
package dk.daltario.stp.core.network.request;

import java.io.Serializable;

public abstract class BaseRequest implements Serializable {
    public static final String UNKNOWN_SENDER = "unknown";

    protected String senderTag;

    public String getSenderTag() {
        return senderTag;
    }

    public void setSenderTag(String senderTag) {
        this.senderTag = senderTag;
    }

    public abstract String getType();
}
