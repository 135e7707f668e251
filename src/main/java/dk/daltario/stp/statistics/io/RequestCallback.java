/*
 * Receives an upload's outcome: failed element ids, or an error kind.
 */
package dk.daltario.stp.statistics.io;

import java.util.List;

public interface RequestCallback {

    void requestSuccess(List<String> failedStatisticIds);

    void requestFailed(RequestErrorType errorType);
}
