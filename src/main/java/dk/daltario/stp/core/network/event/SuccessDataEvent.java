/*
 * Success event for data results, carrying a type string that getTypeOfSuccessDataEvent returns
 * unchanged.
 */
package dk.daltario.stp.core.network.event;

public class SuccessDataEvent extends SuccessEvent {

    String type;

    public SuccessDataEvent(String msg, String type) {
        super(msg);
        this.type = type;
    }

    public String getTypeOfSuccessDataEvent() {
        return type;
    }
}
