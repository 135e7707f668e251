/*
 * Describes a node deletion: the node's ID and the current user's ID, both held as strings, sent
 * to the createEditDeleteData endpoint with type delete.
 */
package dk.daltario.stp.core.network.request;

import dk.daltario.stp.core.network.CRUD;
import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.utils.user.UserManager;

public class DeleteRequest extends BaseRequest {
    private String url;
    private String nodeId;
    private String userId;

    public DeleteRequest(CRUD node) {
        this(NetworkConfig.getRequestMap().get("baseUrl") + "createEditDeleteData", node);
    }

    public DeleteRequest(String url, CRUD node) {
        this(url, node.getId(), UserManager.getCurrentUserID());
    }

    /**
     * Numeric IDs are turned into their decimal text, so node 42 and user 7 become 42 and 7; the
     * setters afterwards accept any string.
     */
    public DeleteRequest(String url, long nodeId, long userId) {
        this.url = url;
        this.nodeId = String.valueOf(nodeId);
        this.userId = String.valueOf(userId);
    }

    public String getUrl() {
        return url;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getType() {
        return "delete";
    }
}
