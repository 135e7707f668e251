/*
 * Two string fields, status and message, hold an unregistration reply.
 */
package dk.daltario.stp.core.network.api.push.response;

/**
 * Reply of the push server to a device unregistration.
 */
public class PushUnregisterResponse {

    private String status;
    private String message;
}
