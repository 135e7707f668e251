package dk.daltario.stp.core.network.event;

/**
 * The failed event from create/edit/delete requests
 * Will return error code and description
 *
 */
public class FailActionEvent extends FailEvent{

    /**
     * errorCode is a string; the operations use "-2" for transport or parsing failures and the
     * server status otherwise.
     */
    public FailActionEvent(String errorCode, String errorDescription) {
        super(errorCode, errorDescription);
    }

}
