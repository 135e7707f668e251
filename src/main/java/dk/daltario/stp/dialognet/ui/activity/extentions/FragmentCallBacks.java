/*
 * Callbacks a fragment's host provides so the fragment can close itself, report the selected node
 * and item clicks, and set the toolbar subtitle, in addition to the inherited detail edit and
 * delete callbacks.
 */
package dk.daltario.stp.dialognet.ui.activity.extentions;

import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.details.DetailContentFragment;

public interface FragmentCallBacks extends DetailContentFragment.DetailsEditDeleteCallBack {

  void onCloseFragment();

  void setCurrentNode(NodeEntity item);

  void onItemClick(NodeEntity entity, int pos, String title);

  void changeToolbarSubtitle(String subtitle);

}
