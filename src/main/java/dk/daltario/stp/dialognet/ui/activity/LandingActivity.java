/*
 * Shows node content in a content pane. It picks a tablet or phone presenter from a boolean
 * resource and forwards lifecycle, options menu, drawer and item callbacks to it. A cached task
 * user, if any, goes into additionalParameters under TaskUser.class, and that map is handed to the
 * presenter and the fragment factory. Drawer navigation clears the content back stack and pane,
 * restyles the title and toolbar from the node, and adds the node's fragment tagged by its name.
 * Edit, delete, read and favourite callbacks look up that fragment by the current node's name and
 * ask it to reload.
 */
package dk.daltario.stp.dialognet.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import dk.daltario.stp.core.utils.ColorManager;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.entity.TaskUserEntity;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.ui.fragment.DrawerFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.FavoritesFragment;
import dk.daltario.stp.dialognet.ui.presenter.LandingPresenter;
import dk.daltario.stp.dialognet.ui.presenter.impl.PhoneLandingPresenter;
import dk.daltario.stp.dialognet.ui.presenter.impl.TabletLandingPresenter;
import dk.daltario.stp.dialognet.utils.FragmentProvider;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandingActivity extends DrawerBaseActivity implements FragmentCallBacks, DrawerFragment.NavigationHandler {

    /**
     * Name shared by every back stack entry that displayFragment pushes. clearBackStack pops it
     * inclusively to drop them all at once.
     */
    public static final String CONTENT_BACK_STACK = "content_back_stack";
    private LandingPresenter landingPresenter;
    private TaskUserEntity taskUserEntity;
    /**
     * Extra values keyed by class for the presenter and FragmentProvider. Only the TaskUser entry
     * is filled here, and only when the application has a task user.
     */
    private Map<Class, Object> additionalParameters = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_layout);
        if (DialogNetApplication.getInstance().getTaskUser() != null) {
            taskUserEntity = DialogNetApplication.getInstance().getTaskUser();
            additionalParameters.put(TaskUser.class, taskUserEntity);
        }
        // Extras are applied and the toolbar set up before the presenter is built, because the
        // presenter receives currentNode as it stands at that point.
        setExtraData(getIntent().getExtras());
        initToolbar(this);


        if (getResources().getBoolean(R.bool.is_tablet_device)) {
            landingPresenter = new TabletLandingPresenter(this, currentNode, additionalParameters);
        } else {
            landingPresenter = new PhoneLandingPresenter(this, currentNode, additionalParameters);
        }
        landingPresenter.onCreate(savedInstanceState);
        // Fragments are added, not replaced, so the one uncovered by a pop gets no lifecycle
        // resume. Calling onResume here lets it refresh.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_pane);
                if (f != null)
                    f.onResume();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return landingPresenter.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        landingPresenter.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        landingPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        landingPresenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        landingPresenter.onDestroy();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        landingPresenter.onDrawerOpened();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        landingPresenter.onDrawerClosed();
    }

    /**
     * A null fragment is ignored. add keeps earlier fragments in the container beneath the new
     * one. The four animations cover enter and exit, and their reverse on pop, and the back stack
     * entry is optional.
     */
    public void displayFragment(final Fragment fragment, int container, boolean putToBackStack, boolean useAnimation, String tag) {
        if (null != fragment) {
            FragmentManager mgr = getSupportFragmentManager();
            FragmentTransaction trans = mgr.beginTransaction();
            if (useAnimation) {
                trans.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
            trans.add(container, fragment, tag);
            if (putToBackStack) {
                trans.addToBackStack(CONTENT_BACK_STACK);
            }
            trans.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each attached fragment receives the result; the list may hold null entries, which are
        // skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (null != fragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Reloads the fragment tagged with the current node's name. It does nothing when that fragment
     * is missing or is not a BaseFragment, and currentNode must be non-null.
     */
    private void updateContentData() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(currentNode.getName());
        if (null == fragment || !(fragment instanceof BaseFragment)) {
            return;
        }
        ((BaseFragment) fragment).updateFragmentData();
    }

    @Override
    public void onItemClick(NodeEntity entity, int color, String tag) {
        landingPresenter.onItemClick(entity, color, tag);
    }

    @Override
    public void setCurrentNode(NodeEntity currentNode) {
        // Keeps the activity and the presenter pointing at the same node.
        this.currentNode = currentNode;
        landingPresenter.setCurrentNode(currentNode);
    }

    @Override
    public void onCloseFragment() {
        landingPresenter.onCloseFragment();
    }

    @Override
    public void changeToolbarSubtitle(String subTitle) {
        setSubTitle(subTitle);
    }

    @Override
    public void onEditResult(NodeEntity entity) {
        updateContentData();
    }

    @Override
    public void onDeleteResult(NodeEntity entity) {
        updateContentData();
    }

    @Override
    public void onMarkAsRead(NodeEntity node) {
        updateContentData();
    }

    /**
     * Only a FavoritesFragment for the current node reloads. Other content ignores favourite
     * changes.
     */
    @Override
    public void onChangeFavorite() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(currentNode.getName());
        if (null == fragment || !(fragment instanceof FavoritesFragment)) {
            return;
        }
        ((FavoritesFragment) fragment).updateFragmentData();
    }

    /**
     * First pops all back stack entries, then clears the pane's views. It also removes any
     * fragment still attached to content_pane, such as ones added without the back stack.
     */
    private void clearBackStack() {
        getSupportFragmentManager().popBackStack(CONTENT_BACK_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        ((ViewGroup) findViewById(R.id.content_pane)).removeAllViews();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (null != fragment && fragment.getId() == R.id.content_pane) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
    }

    @Override
    public void onNavigationClick(NodeEntity nodeEntity) {
        currentNode = nodeEntity;
        clearBackStack();
        // The title falls back to the node name when empty: a title of "" with name "Docs" shows
        // "Docs".
        setTitle(TextUtils.isEmpty(currentNode.getTitle()) ? currentNode.getName() : currentNode.getTitle());
        toolbar.setBackgroundColor(ColorManager.getColor(currentNode.getColor()));
        // If no fragment fits the node, the pane stays empty under the new title and color.
        // Otherwise the presenter sets it up first, and it is added without the back stack and
        // tagged by node name so later lookups by currentNode find it.
        Fragment fragment = FragmentProvider.getFragmentByNode(this.getApplicationContext(), currentNode, ColorManager.getColor(currentNode.getColor()), additionalParameters);
        if (fragment != null) {
            landingPresenter.initFragment(fragment);
            displayFragment(fragment, R.id.content_pane, false, true, currentNode.getName());
        }
    }

    /**
     * Sets the toolbar color directly, without changing currentNode.
     */
    public void setToolbarColor(int color){
        toolbar.setBackgroundColor(color);
    }
}
