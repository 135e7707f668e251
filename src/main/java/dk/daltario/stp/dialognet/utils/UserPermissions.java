/*
 * Decides whether the current user may act on a node by combining node flags with the user's
 * rights. The user is cached in a static field: init reloads it from UserManager, while
 * getCurrentUser loads it only when it is still null. A changed login is therefore seen only after
 * init runs again.
 */
package dk.daltario.stp.dialognet.utils;

import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;

public class UserPermissions {
    private static UserEntity currentUser;

    /**
     * Initializes user permissions data.
     */
    public static void init() {
        currentUser = UserManager.getCurrentUser();
    }

    public static boolean isAllowedToCreateMessage(NodeEntity node) {
        return node != null && !node.isReadOnly() && getCurrentUser().isCanCreateMessage();
    }

    public static boolean isAllowedToComment(NodeEntity node) {
        return node != null && node.isCommentable() && getCurrentUser().isCanCreateComment();
    }

    /**
     * Outside the visitor app, only the node flags and the user's right count. In the visitor app
     * the user must also not be the anonymous user, and the node must map to CategoryVisitors.
     * getNodeType returns UnknownType for null, so a null node is rejected in either case.
     */
    public static boolean isAllowedToCreateArticle(NodeEntity node) {
        return ((!AppConfig.getInstance().isVisitorApp()
                ||
                getCurrentUser().getId() != AppConfig.getAnonymousUserId()
                        && DialogNetEntityType.CategoryVisitors == NodeUtils.getNodeType(node))
                && node != null && !node.isReadOnly() && getCurrentUser().isCanCreateArticle());
    }

    /**
     * Built like isAllowedToCreateArticle, but in the visitor app Activities is also accepted as a
     * node type.
     */
    public static boolean isAllowedToCreateEvent(NodeEntity node) {
        return ((!AppConfig.getInstance().isVisitorApp()
                || getCurrentUser().getId() != AppConfig.getAnonymousUserId()
                && (DialogNetEntityType.Activities == NodeUtils.getNodeType(node)
                || DialogNetEntityType.CategoryVisitors == NodeUtils.getNodeType(node)))
                && node != null && !node.isReadOnly() && getCurrentUser().isCanCreateEvent());
    }

    /**
     * Editing needs a node that is not synchronized, meaning its state is non-empty and not
     * "synchronized", plus a user who is not a common user and who owns the node.
     */
    public static boolean isAllowedToEdit(NodeEntity node) {
        return node != null && !node.isReadOnly() && !NodeUtils.isSynchronized(node)
                && !getCurrentUser().isCommonUser() && isOwner(node);
    }

    public static boolean isOwner(NodeEntity node) {
        // Compares the owner id text with the user id turned into text; a null owner id throws
        // NullPointerException.
        return node != null && node.getOwnerId().equals(String.valueOf(getCurrentUser().getId()));
    }

    public static boolean isAllowedToSubscribeOnly(NodeEntity node) {
        return node != null && node.isSubscription() && getCurrentUser().isCommonUser();
    }

    public static boolean isAllowedToChangeSubsciption(NodeEntity node) {
        return node != null && node.isSubscription() && !getCurrentUser().isCommonUser();
    }

    /**
     * Ignores the node argument; only the anonymous user is refused.
     */
    public static boolean isDisabledBrowseComments(NodeEntity node) {
        return getCurrentUser().getId() == AppConfig.getAnonymousUserId();
    }

    public static boolean isDisabledBrowseSubscribers(NodeEntity node) {
        return getCurrentUser().getId() == AppConfig.getAnonymousUserId();
    }

    private static UserEntity getCurrentUser() {
        if (currentUser == null) {
            currentUser = UserManager.getCurrentUser();
        }

        return currentUser;
    }
}
