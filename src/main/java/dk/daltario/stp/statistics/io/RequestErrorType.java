/*
 * Reasons an upload failed; Api reports only NoInternetConnection and ServerError.
 */
package dk.daltario.stp.statistics.io;

public enum RequestErrorType {
    NoInternetConnection,
    ServerError,
    Other
}
