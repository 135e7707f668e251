/*
 * Empty common supertype for network responses; it declares no members.
 */
package dk.daltario.stp.core.network.response;

public class BaseResponse {
}
