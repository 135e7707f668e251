/*
 * Immutable login payload holding the target URL and the credentials. getType marks it as a LOGIN
 * request for whatever handles BaseRequest objects.
 */
package dk.daltario.stp.core.network.request;

import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.NetworkUtils;

/**
 * Payload for logging a user in with name and password.
 */
public class LoginRequest extends BaseRequest {
    private String url;
    private String name;
    private String password;

    public LoginRequest(String name, String password) {
        // The default URL is the BASE_URL entry of NetworkConfig's request map followed by
        // NetworkUtils.GET_SUFFIX. If the map has no BASE_URL yet, string concatenation makes the
        // URL begin with "null".
        this(NetworkConfig.getRequestMap().get(NetworkUtils.BASE_URL) + NetworkUtils.GET_SUFFIX, name, password);
    }

    public LoginRequest(String url, String name, String password) {
        this.url = url;
        this.name = name;
        this.password = password;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String getType() {
        return RequestInterface.RequestType.LOGIN;
    }
}
