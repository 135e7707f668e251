package dk.daltario.stp.core.network.event;

/**
 * Success response from User Login request
 *
 */
public class SuccessUserEvent extends SuccessEvent {

    /**
     * Only narrows the type so that subscribers can listen for login success on its own.
     */
    public SuccessUserEvent(String msg) {
        super(msg);
    }

}
