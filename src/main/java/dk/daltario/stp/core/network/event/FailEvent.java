/*
 * Immutable failure event holding a code and a description. Only the code has a getter. The
 * constructor relies on BaseEvent's no-argument constructor.
 */
package dk.daltario.stp.core.network.event;

/**
 * A failed event with an error code and description.
 */
public class FailEvent extends BaseEvent {

    private final String code;
    private final String description;

    public FailEvent(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }
}
