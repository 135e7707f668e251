/*
 * Drives the phone layout of the landing screen by showing one node's fragment at a time in the
 * content pane and keeping the current node in step with it. onCreate either restores the node
 * from the saved Bundle or asks FragmentProvider for the node's fragment and displays it. Later
 * item clicks replace the content pane with the clicked node's fragment. Each fragment built here
 * passes through initFragment before display, so task planner lists get a click listener that
 * opens task details in the same pane. onCreate also publishes the current node through the static
 * DrawerFragment.selectedMenuItem.
 */
package dk.daltario.stp.dialognet.ui.presenter.impl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.LandingActivity;
import dk.daltario.stp.dialognet.ui.fragment.DrawerFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.DashboardDetailsFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.DetailsCommonFragment;
import dk.daltario.stp.dialognet.ui.presenter.LandingPresenter;
import dk.daltario.stp.dialognet.utils.FragmentProvider;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.event.TaskPlannerClickListener;
import dk.daltario.stp.taskplanner.ui.fragment.TaskPlannerDetailsFragment;
import dk.daltario.stp.taskplanner.ui.fragment.TaskPlannerListFragment;

import java.util.Map;

public class PhoneLandingPresenter implements LandingPresenter {

    /**
     * Host activity for every view and fragment call made here; it is set once in the constructor.
     */
    private LandingActivity landingActivity;
    /**
     * Node whose content is shown. It is replaced by onItemClick, setCurrentNode and the restore
     * path in onCreate, and written out by onSaveInstanceState.
     */
    private NodeEntity currentNode;
    /**
     * Handed unchanged to FragmentProvider each time a fragment is built for a node.
     */
    private Map<Class, Object> additionalParameters;

    public PhoneLandingPresenter(LandingActivity landingActivity, NodeEntity node, Map<Class, Object> additionalParameters) {
        this.landingActivity = landingActivity;
        this.currentNode = node;
        this.additionalParameters = additionalParameters;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The drawer is set up on both the fresh and the restored path, before any fragment is
        // shown.
        landingActivity.initDrawer(landingActivity);

        // Restore the node; the fragments themselves are restored by the FragmentManager
        if (savedInstanceState != null) {
            // The node given to the constructor is discarded in favour of the one saved under
            // "node". No new fragment is built on this path.
            currentNode = (NodeEntity) savedInstanceState.getSerializable("node");
        } else {
            // FragmentProvider may return null. initFragment tolerates that because instanceof is
            // false for null, and the check below then skips display.
            Fragment fragment = FragmentProvider.getFragmentByNode(landingActivity.getApplicationContext(), currentNode, landingActivity.getStyle().getColor(), additionalParameters);
            initFragment(fragment);

            if (fragment != null) {
                landingActivity.displayFragment(fragment, R.id.content_pane, false, true, currentNode.getName());

                // For detail fragments the activity title is set to an empty string instead of
                // staying as the node name.
                if (fragment instanceof DetailsCommonFragment || fragment instanceof DashboardDetailsFragment) {
                    landingActivity.setTitle("");
                }
            }
        }

        // This way drawer will have this node selected
        DrawerFragment.selectedMenuItem = currentNode;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true after inflating lets the system show the menu_main items.
        landingActivity.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public void hideDrawer() {
        landingActivity.hideDrawer();
    }

    @Override
    public void onResume() {
        // Do nothing here
    }

    @Override
    public void onPause() {
        // Do nothing here
    }

    @Override
    public void onDestroy() {
        // Do nothing here
    }

    @Override
    public void onDrawerOpened() {
        // Do nothing here
    }

    @Override
    public void onDrawerClosed() {
        // Do nothing here
    }

    /**
     * The key written here must match the one onCreate reads back, and NodeEntity must be
     * Serializable for putSerializable to accept it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the current node so it can be restored when activity recreated
        outState.putSerializable("node", currentNode);
    }

    @Override
    public void setCurrentNode(NodeEntity node) {
        // A null node is ignored entirely, so both the title and the current node stay as they
        // were.
        if (node != null) { // Safety measure
            this.currentNode = node;
            landingActivity.setTitle(currentNode.getName());

            // Only these five types recolor the toolbar with their catalog color. The comparison
            // is exact and case-sensitive, so "NewItems" must match as written.
            if ("NewItems".equals(node.getType()) || "settings".equals(node.getType())
                    || "favorite".equals(node.getType())
                    || "subscription".equals(node.getType())
                    || "search".equals(node.getType())) {
                landingActivity.setToolbarColor(node.getCatalogColor());
            }
        }
    }

    @Override
    public void onItemClick(NodeEntity item, int color, String tag) {
        Fragment fragment = FragmentProvider.getFragmentByNode(landingActivity.getApplicationContext(), item, color, additionalParameters);
        initFragment(fragment);

        // currentNode is updated before displayFragment, so the name passed comes from the clicked
        // item.
        this.currentNode = item;
        landingActivity.displayFragment(fragment, R.id.content_pane, true, true, currentNode.getName());

        // Detail fragments take the clicked color for the toolbar and get an empty title.
        if (fragment instanceof DetailsCommonFragment || fragment instanceof DashboardDetailsFragment) {
            landingActivity.setToolbarColor(color);
            landingActivity.setTitle("");
        }
    }

    @Override
    public void onCloseFragment() {
        // Closing goes through the activity's back handling rather than removing a fragment
        // directly.
        landingActivity.onBackPressed();
    }

    @Override
    public void initFragment(Fragment fragment) {
        // Only task planner list fragments get a listener; any other type, or null, passes through
        // unchanged. A tapped task opens its details fragment in the same content pane, labelled
        // with the task name.
        if (fragment instanceof TaskPlannerListFragment) {
            final TaskPlannerListFragment frag = (TaskPlannerListFragment) fragment;
            frag.setTaskPlannerClickListener(new TaskPlannerClickListener() {
                @Override
                public void onTaskClick(Task task) {
                    TaskPlannerDetailsFragment detailFrag = TaskPlannerDetailsFragment.newInstance(task);
                    landingActivity.displayFragment(detailFrag, R.id.content_pane, true, true, task.getTaskName());
                }
            });
        }
    }

}
