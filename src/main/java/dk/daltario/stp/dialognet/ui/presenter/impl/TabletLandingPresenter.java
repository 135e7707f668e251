/*
 * Drives the tablet layout of the landing screen. It uses a menu pane, a content pane and a drawer
 * that is locked against swipe gestures and reused to show detail fragments. On a fresh start,
 * when FragmentProvider returns a fragment for the current node, onCreate shows it in the content
 * pane and a DrawerFragment in the menu pane. After recreation it restores the node and rewires
 * listeners on the fragment already in the content pane. Clicks that produce detail fragments go
 * into the drawer through showDetails, which opens the drawer after a delay; other fragments
 * replace the content pane.
 */
package dk.daltario.stp.dialognet.ui.presenter.impl;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;

import dk.daltario.stp.core.utils.ColorManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.LandingActivity;
import dk.daltario.stp.dialognet.ui.fragment.DrawerFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.DashboardDetailsFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.DetailsCommonFragment;
import dk.daltario.stp.dialognet.ui.presenter.LandingPresenter;
import dk.daltario.stp.dialognet.ui.view.ScrollingSlidingPaneLayout;
import dk.daltario.stp.dialognet.utils.FragmentProvider;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.event.OnTaskStatusChangedListener;
import dk.daltario.stp.taskplanner.event.TaskPlannerClickListener;
import dk.daltario.stp.taskplanner.event.TaskPlannerCloseListener;
import dk.daltario.stp.taskplanner.ui.fragment.TaskPlannerDetailsFragment;
import dk.daltario.stp.taskplanner.ui.fragment.TaskPlannerListFragment;
import dk.daltario.stp.taskplanner.ui.fragment.TaskPlannerWeekFragment;

import java.util.Map;

public class TabletLandingPresenter implements LandingPresenter {

    /**
     * Tag under which showDetails places a fragment in the drawer container. onCloseFragment and
     * initFragment find it again by this tag.
     */
    private static final String DETAILS_FRAGMENT_TAG = "details";
    /**
     * Passed as the last displayFragment argument for the menu pane and used with
     * findFragmentByTag on the restore path.
     */
    private static final String MENU_FRAGMENT_TAG = "menu_fragment";

    private LandingActivity landingActivity;
    private NodeEntity currentNode;
    /**
     * The drawer is locked closed against gestures. It opens through landingActivity.showDrawer,
     * and the open and close callbacks switch its lock mode.
     */
    private DrawerLayout drawerLayout;
    /**
     * May be absent from the inflated layout, hence the null check in onCreate.
     */
    private ScrollingSlidingPaneLayout slidingPaneLayout;
    private Map<Class, Object> additionalParameters;

    public TabletLandingPresenter(LandingActivity landingActivity, NodeEntity node, Map<Class, Object> additionalParameters) {
        this.landingActivity = landingActivity;
        this.currentNode = node;
        this.additionalParameters = additionalParameters;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        drawerLayout = (DrawerLayout) landingActivity.findViewById(R.id.drawer_layout);
        slidingPaneLayout = (ScrollingSlidingPaneLayout) landingActivity.findViewById(R.id.sliding_pane_layout);
        // Disable drawer for touch gesture control.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The activity is the drawer listener and also receives the layout itself.
        drawerLayout.setDrawerListener(landingActivity);
        landingActivity.setDrawerLayout(drawerLayout);
        if (slidingPaneLayout != null) {
            // A fade color of 0 is fully transparent, so the covered pane is not tinted while
            // sliding.
            slidingPaneLayout.setSliderFadeColor(0);
        }

        landingActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right).commit();

        if (savedInstanceState != null) {
            // Restore the current node
            currentNode = (NodeEntity) savedInstanceState.getSerializable("node");

            landingActivity.getSupportFragmentManager().findFragmentByTag(MENU_FRAGMENT_TAG);

            // Toolbar color is taken from the static DrawerFragment.selectedMenuItem, which must
            // be non-null when the activity is recreated.
            String colorString = DrawerFragment.selectedMenuItem.getColor();
            landingActivity.setToolbarColor(ColorManager.getColor(colorString));

            // initFragment runs again so the fragment restored in the content pane gets listeners
            // that point at this presenter instance.
            Fragment fragment = landingActivity.getSupportFragmentManager().findFragmentById(R.id.content_pane);

            if (fragment != null) {
                initFragment(fragment);
            }
        } else {
            // Create fragment using the node id, in case there is no instanceState
            Fragment leftMenuFragment = new DrawerFragment();

            // This way drawer will have the current node selected
            DrawerFragment.selectedMenuItem = currentNode;

            Fragment mainContentFragment = FragmentProvider.getFragmentByNode(landingActivity, currentNode, landingActivity.getStyle().getColor(), additionalParameters);

            if (mainContentFragment != null) {
                initFragment(mainContentFragment); // Init fragment to set proper listeners on it

                if (mainContentFragment != null) {
                    landingActivity.displayFragment(mainContentFragment, R.id.content_pane, false, true, currentNode.getName());
                }
                // The menu-pane DrawerFragment is added only inside this branch, so a node with no
                // fragment leaves both panes empty.
                landingActivity.displayFragment(leftMenuFragment, R.id.menu_pane, false, false, MENU_FRAGMENT_TAG);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated, but returning true still lets the system show the options menu.
        return true;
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
        // Keep the drawer open while it is shown.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }

    @Override
    public void onDrawerClosed() {
        // Lock the drawer closed again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the current node so it can be restored when activity recreated
        outState.putSerializable("node", currentNode);
    }

    @Override
    public void setCurrentNode(NodeEntity node) {
        if (node != null) { // Safety measure
            // Only the node and the title change here; the toolbar color is not touched.
            this.currentNode = node;
            landingActivity.setTitle(currentNode.getName());
        }
    }

    @Override
    public void onItemClick(NodeEntity item, int color, String tag) {
        Fragment fragment = FragmentProvider.getFragmentByNode(landingActivity, item, color, additionalParameters);

        // Detail fragments open in the drawer without changing currentNode, so the content pane
        // and the saved node stay on the listing. Other fragments replace the content pane and
        // become the current node.
        if (fragment instanceof DetailsCommonFragment || fragment instanceof DashboardDetailsFragment) {
            showDetails(fragment);
        } else {
            this.currentNode = item;
            landingActivity.displayFragment(fragment, R.id.content_pane, true, true, currentNode.getName());
        }
    }

    /**
     * replace swaps out whatever is in the drawer container, so only one fragment is held under
     * the details tag at a time. commit only schedules the transaction, and the 700 ms delay on a
     * Handler bound to the calling thread's looper lets it run before the drawer opens.
     */
    private void showDetails(Fragment fragment) {
        // Show the details inside the drawer
        landingActivity.getSupportFragmentManager().beginTransaction().replace(R.id.drawer, fragment, DETAILS_FRAGMENT_TAG).commit();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                landingActivity.showDrawer();
            }
        }, 700);
    }

    @Override
    public void onCloseFragment() {
        // Closing the drawer and removing the tagged details fragment undo what showDetails did.
        drawerLayout.closeDrawers();
        FragmentManager fm = landingActivity.getSupportFragmentManager();
        fm.beginTransaction().remove(fm.findFragmentByTag(DETAILS_FRAGMENT_TAG)).commit();
    }

    @Override
    public void initFragment(final Fragment fragment) {
        // After recreation, a details fragment may already sit in the drawer under
        // DETAILS_FRAGMENT_TAG. It gets fresh close and status listeners, and a status change
        // refreshes whichever task planner fragment was passed in.
        Fragment frag = landingActivity.getSupportFragmentManager().findFragmentByTag(DETAILS_FRAGMENT_TAG);

        if (frag != null && frag instanceof TaskPlannerDetailsFragment) {
            ((TaskPlannerDetailsFragment) frag).setTaskPlannerCloseListener(new TaskPlannerCloseListener() {
                @Override
                public void onCloseClick(TaskPlannerDetailsFragment frag) {
                    onCloseFragment();
                }
            });
            ((TaskPlannerDetailsFragment) frag).setOnTaskStatusChangedListener(new OnTaskStatusChangedListener() {
                @Override
                public void onTaskStatusChange() {
                    if (fragment instanceof TaskPlannerWeekFragment) {
                        final TaskPlannerWeekFragment weekFrag = (TaskPlannerWeekFragment) fragment;
                        weekFrag.refreshTaskList();
                    } else if (fragment instanceof TaskPlannerListFragment) {
                        final TaskPlannerListFragment listFrag = (TaskPlannerListFragment) fragment;
                        listFrag.refreshTaskList();
                    }
                }
            });
        }

        // Week and list fragments get the same wiring. A tapped task opens a new details fragment
        // in the drawer; its status changes refresh that week or list fragment, and its close
        // button calls onCloseFragment. Other fragment types get no listeners.
        if (fragment instanceof TaskPlannerWeekFragment) {
            final TaskPlannerWeekFragment weekFrag = (TaskPlannerWeekFragment) fragment;
            weekFrag.setTaskPlannerClickListener(new TaskPlannerClickListener() {
                @Override
                public void onTaskClick(Task task) {
                    final TaskPlannerDetailsFragment frag = TaskPlannerDetailsFragment.newInstance(task);
                    frag.setOnTaskStatusChangedListener(new OnTaskStatusChangedListener() {
                        @Override
                        public void onTaskStatusChange() {
                            weekFrag.refreshTaskList();
                        }
                    });
                    frag.setTaskPlannerCloseListener(new TaskPlannerCloseListener() {
                        @Override
                        public void onCloseClick(TaskPlannerDetailsFragment frag) {
                            onCloseFragment();
                        }
                    });
                    showDetails(frag);
                }
            });
        } else if (fragment instanceof TaskPlannerListFragment) {
            // Same wiring as the week branch, bound to the list fragment instead.
            final TaskPlannerListFragment listFrag = (TaskPlannerListFragment) fragment;
            listFrag.setTaskPlannerClickListener(new TaskPlannerClickListener() {
                @Override
                public void onTaskClick(final Task task) {
                    final TaskPlannerDetailsFragment frag = TaskPlannerDetailsFragment.newInstance(task);
                    frag.setOnTaskStatusChangedListener(new OnTaskStatusChangedListener() {
                        @Override
                        public void onTaskStatusChange() {
                            listFrag.refreshTaskList();
                        }
                    });
                    frag.setTaskPlannerCloseListener(new TaskPlannerCloseListener() {
                        @Override
                        public void onCloseClick(TaskPlannerDetailsFragment frag) {
                            onCloseFragment();
                        }
                    });
                    showDetails(frag);
                }
            });
        }
    }

}
