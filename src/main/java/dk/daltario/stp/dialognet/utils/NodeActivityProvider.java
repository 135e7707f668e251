/*
 * Builds intents that open a node in a drawer activity. The node's type chooses the home or
 * landing screen, and the node plus a display Style travel as the "node" and "style" extras.
 */
package dk.daltario.stp.dialognet.utils;

import android.content.Context;
import android.content.Intent;

import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.entity.Style;
import dk.daltario.stp.dialognet.ui.activity.DrawerBaseActivity;
import dk.daltario.stp.dialognet.ui.activity.HomeActivity;
import dk.daltario.stp.dialognet.ui.activity.LandingActivity;
import dk.daltario.stp.list.Catalog;

public class NodeActivityProvider {

    public static Class<? extends DrawerBaseActivity> getClassByNode(Catalog node) {
        // Only a type exactly equal to "docHome" gives HomeActivity. Any other type, including
        // null, gives LandingActivity, since equals is called on the literal.
        return "docHome".equals(node.getType()) ? HomeActivity.class : LandingActivity.class;
    }

    public static Intent getActivityIntent(Context context, NodeEntity node) {
        Intent intent;
        intent = new Intent(context, NodeActivityProvider.getClassByNode(node));
        intent.putExtra("node", node);
        // The default style comes from the node's catalog color and title.
        intent.putExtra("style", new Style(node.getCatalogColor(), node.getTitle()));
        return intent;
    }

    public static Intent getActivityIntent(Context context, NodeEntity node, Style style) {
        Intent intent;
        // A null style falls back to the default one built from the node.
        if (style == null) {
            intent = getActivityIntent(context, node);
        } else {
            intent = new Intent(context, NodeActivityProvider.getClassByNode(node));
            intent.putExtra("node", node);
            intent.putExtra("style", style);
        }
        return intent;
    }
}
