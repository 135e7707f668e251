/*
 * Success event that also carries a caller-supplied type string alongside the message.
 */
package dk.daltario.stp.core.network.event;

public class SuccessActionEvent extends SuccessEvent {

    String type;

    public SuccessActionEvent(String msg, String type) {
        super(msg);
        this.type = type;
    }

    public String getTypeOFSuccessEvent() {
        return type;
    }

}
