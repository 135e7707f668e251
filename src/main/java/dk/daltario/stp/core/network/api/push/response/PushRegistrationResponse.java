/*
 * Holds the status and message fields of a registration reply.
 */
package dk.daltario.stp.core.network.api.push.response;

/**
 * Reply of the push server to a device registration.
 */
public class PushRegistrationResponse {

    private String status;
    private String message;
}
