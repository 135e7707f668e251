package dk.daltario.stp.core.network.api.push;

/**
 * Push Path holder
 */
final class PushConfiguration {

    /**
     * Paths are relative and get appended to the endpoint given to StpPushApi.Builder.setEndPoint.
     */
    public interface Path {
        /**
         * Path information for adding a device for onPush Notification
         */
        final static String PUSH_DEVICE  = "/device";
    }

    /**
     * Header names are kept here so both PushApi methods send the same Content-Type key.
     */
    public interface RequestHeader {
        final static String CONTENT_TYPE = "Content-Type";
    }

}
