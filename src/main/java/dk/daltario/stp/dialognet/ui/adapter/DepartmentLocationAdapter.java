/*
 * Binds a list of nodes to the platform's one-line list rows, using plain ArrayAdapter behaviour.
 */
package dk.daltario.stp.dialognet.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import dk.daltario.stp.dialognet.data.entity.NodeEntity;

import java.util.List;

/**
 * The rows of the department and home choosers on the login screen: one row a node, showing
 * its name, in the order of the list.
 */
public class DepartmentLocationAdapter extends ArrayAdapter<NodeEntity> {

    public DepartmentLocationAdapter(Context context, List<NodeEntity> nodes) {
        // ArrayAdapter fills each row's text view from the item's toString(), so
        // NodeEntity.toString decides what the row shows.
        super(context, android.R.layout.simple_list_item_1, nodes);
    }
}
