/*
 * Immutable record of a push message's text and its sender, both set once; Serializable lets it be
 * stored or passed as one object.
 */
package dk.daltario.stp.core.data.entity.push;

import java.io.Serializable;

/**
 * A received push message: its text and who sent it.
 */
public class PushEntity implements Serializable {

    private final String text;
    private final String owner;

    public PushEntity(String text, String owner) {
        this.text = text;
        this.owner = owner;
    }

    public String getText() {
        return text;
    }

    public String getOwner() {
        return owner;
    }
}
