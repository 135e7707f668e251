/*
 * Carries no data of its own and only reports the synchronize request type.
 */
package dk.daltario.stp.core.network.request;

public class SynchronizeOfflineRequest extends BaseRequest {

    @Override
    public String getType() {
        return "synchronize";
    }
}
