/*
 * Declares callbacks for deleting or editing a single comment node.
 */
package dk.daltario.stp.dialognet.ui.adapter.details.event;

import dk.daltario.stp.dialognet.data.entity.NodeEntity;

public interface DetailsCommentsCallBacks {
    void onDelete(NodeEntity comment);

    void onEdit(NodeEntity comment);
}
