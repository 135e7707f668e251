/*
 * Describes marking one or more nodes as read by the current user, sent to the
 * createEditDeleteData endpoint with type setread; the IDs and the user are stored as strings.
 */
package dk.daltario.stp.core.network.request;

import dk.daltario.stp.core.network.CRUD;
import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.utils.user.UserManager;

public class SetReadRequest extends BaseRequest {
    private String url;
    private String nodeIds;
    private String userId;

    public SetReadRequest(CRUD node) {
        this(NetworkConfig.getRequestMap().get("baseUrl") + "createEditDeleteData", node);
    }

    /**
     * Accepts an already joined ID string, so several nodes can be marked in one request for the
     * current user.
     */
    public SetReadRequest(String nodeIds) {
        this(NetworkConfig.getRequestMap().get("baseUrl") + "createEditDeleteData", nodeIds, UserManager.getCurrentUserID());
    }

    public SetReadRequest(String url, CRUD node) {
        this(url, String.valueOf(node.getId()), UserManager.getCurrentUserID());
    }

    public SetReadRequest(String url, String nodeIds, long userId) {
        this.url = url;
        // String.valueOf leaves a string unchanged but turns a null nodeIds into the text null;
        // the user ID becomes its decimal text.
        this.nodeIds = String.valueOf(nodeIds);
        this.userId = String.valueOf(userId);
    }

    public String getUrl() {
        return url;
    }

    public String getNodeIds() {
        return nodeIds;
    }

    public void setNodeIds(String nodeIds) {
        this.nodeIds = nodeIds;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getType() {
        return "setread";
    }
}
