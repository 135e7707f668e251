/*
 * String constants. STP_API_VERSION is both the request-map key and the header name that
 * NetworkConfig.getAdapter uses.
 */
package dk.daltario.stp.core.network;

public class NetworkUtils {
    public static final String BASE_URL = "baseUrl";
    public static final String STP_API_VERSION = "stp_api_version";
    public static final String GET_SUFFIX = "httpapirequest";
    public static final String ACTION_SUFFIX = "createEditDeleteData";
}
