/*
 * Builds the navigation drawer. It shows the current user's name and avatar (hidden for the
 * anonymous user), a search row, rows for the child nodes of the user's home location loaded off
 * the main thread, and a fixed set of bottom rows. Each row's tag holds its NodeEntity, and one
 * shared click listener reads that tag. The listener then either passes the node to a host
 * NavigationHandler or starts HomeActivity with it. The selected node is kept in a static field
 * shared by all instances and carried through saved state. viewToSelect maps nodes to rows, and
 * its entries are highlighted against that selection.
 */
package dk.daltario.stp.dialognet.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import dk.daltario.stp.core.utils.ColorManager;
import dk.daltario.stp.core.utils.MediaManager;
import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.UserDao;
import dk.daltario.stp.dialognet.ui.activity.DrawerBaseActivity;
import dk.daltario.stp.dialognet.ui.activity.HomeActivity;
import dk.daltario.stp.dialognet.ui.adapter.details.extensions.CircleTransformation;
import dk.daltario.stp.dialognet.ui.fragment.maintain.DialogFragmentWrapper;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.extensions.event.DialogNetClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DrawerFragment extends BaseFragment {

    /**
     * Set in onAttach only when the host is a DrawerBaseActivity; otherwise it stays null, yet
     * node lookups, the logout dialog and hideDrawer all use it.
     */
    private DrawerBaseActivity activity;

    /**
     * When the host implements this interface, clicks go to it instead of starting HomeActivity,
     * and the loaded rows are highlighted.
     */
    public NavigationHandler navigationHandler;

    /**
     * Read only in onCreateView, so setShowSearchField must be called before the view is created.
     */
    private boolean showSearchField = true;
    /**
     * Badge views of loaded nodes whose badge is not hidden; updateBadges re-queries every entry.
     */
    private Map<NodeEntity, View> badgeUpdateTargetMap = new HashMap<>();
    private ViewGroup itemsContainer;
    /**
     * Every row registered by node, including subscription and favorite rows that may not be added
     * to the container; the search row is never entered. Used for highlighting and for the
     * duplicate check in addMenuItem.
     */
    private Map<NodeEntity, View> viewToSelect = new HashMap<>();
    /**
     * Created lazily by setClickListenerForView, then shared by every row.
     */
    private DialogNetClickListener dialogNetClickListener;
    private LayoutInflater layoutInflater;
    private View searchView;
    private View logoutView;
    /**
     * Static, so the selection is shared by every DrawerFragment and outlives a single instance.
     */
    public static NodeEntity selectedMenuItem = null;

    public DrawerFragment() {
    }

    /**
     * After this, a click on any row counts as a new selection.
     */
    public static void resetSelectedMenuItem() {
        selectedMenuItem = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DrawerBaseActivity) {
            activity = (DrawerBaseActivity) context;
        }
        if (context instanceof NavigationHandler) {
            navigationHandler = (NavigationHandler) context;
        }
    }

    /**
     * Returns null for every transition, so no animation is supplied from here.
     */
    @Override
    protected Animation processFragmentAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A saved selection replaces the shared static value.
            selectedMenuItem = (NodeEntity) savedInstanceState.getSerializable("selectedItem");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, hence the suppression; the returned root is attached by the
        // fragment system.
        @SuppressLint("InflateParams") View root = inflater.inflate(R.layout.fragment_drawer, null);
        // Kept because setMenuItems and addMenuItem inflate rows later, after the asynchronous
        // load.
        layoutInflater = LayoutInflater.from(getContext());
        itemsContainer = (ViewGroup) root.findViewById(R.id.slide_menu_view_container);
        logoutView = root.findViewById(R.id.slide_bottom_view);
        TextView userName = (TextView) logoutView.findViewById(R.id.user_name);
        // The anonymous user gets neither a name nor an avatar.
        if (UserManager.getCurrentUserID() != AppConfig.getAnonymousUserId()) {
            userName.setText(UserManager.getCurrentUser().getUserName());
            displayUserAvatar();
        } else {
            userName.setVisibility(View.GONE);
            logoutView.findViewById(R.id.user_avatar).setVisibility(View.GONE);
        }

        logoutView.setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View view) {
                DrawerBaseActivity activity = DrawerFragment.this.activity;
                // Tapping the bottom user row shows DialogFragmentWrapper.newInstance(1) under the
                // tag "LOGOUT" through the host's fragment manager.
                DialogFragmentWrapper.newInstance(1).show(DrawerFragment.this.activity.getSupportFragmentManager(), "LOGOUT");
            }
        });

        searchView = root.findViewById(R.id.search_layout);
        // The search row uses the shared listener but is not put in viewToSelect, so it is never
        // highlighted.
        if (showSearchField) {
            NodeEntity searchNode = NodeUtils.getSearchNode(activity);
            searchView.setTag(searchNode);
            setClickListenerForView(searchView);
        } else {
            searchView.setVisibility(View.GONE);
        }

        // Called last, because the result handler needs itemsContainer and layoutInflater already
        // set.
        loadMenuItems();
        return root;
    }

    private void loadMenuItems() {
        dao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
            @Override
            public List<NodeEntity> doAsync() {
                List<NodeEntity> nodes;
                String homeId = UserManager.getCurrentHomeLocation();
                // The home location is a string id parsed as a long; with no home, the list is
                // empty and only the fixed rows appear.
                if (homeId != null) {
                    nodes = dao.getChildNodes(Long.valueOf(homeId));
                } else {
                    nodes = new ArrayList<>();
                }
                return nodes;
            }
        }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
            @Override
            public void onResult(List<NodeEntity> nodeEntities) {
                setMenuItems(nodeEntities);
            }
        });
    }

    /**
     * Appends child rows, then the task planner row, then the bottom rows, then applies
     * highlighting. Any exception ends the build silently, leaving the rows added so far.
     */
    private void setMenuItems(List<NodeEntity> childNodes) {
        try {
            for (NodeEntity item : childNodes) {
                View view = layoutInflater.inflate(R.layout.view_slide_menu_list_item, null);
                setClickListenerForView(view);

                int color = ColorManager.getColor(item.getColor());
                TextView slideText = (TextView) view.findViewById(R.id.slide_row_text);
                ImageView slideImage = (ImageView) view.findViewById(R.id.slide_row_image);
                TextView badge = (TextView) view.findViewById(R.id.slide_badge);

                viewToSelect.put(item, view);

                slideText.setText(item.getName());
                Glide.with(this)
                        .load(MediaManager.getThumbLink(item.getHomeIcon(), 100))
                        .into(slideImage);

                // SRC_IN replaces the icon's colours with the node colour while keeping its shape.
                slideImage.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

                view.setTag(item);
                if (!item.isHideBadge()) {
                    badgeUpdateTargetMap.put(item, badge);
                    // Initial badge tasks use execute(), the default serial executor.
                    new SlideBadgeTask().execute(badge, item);
                }
                itemsContainer.addView(view);
            }

            // addMenuItem returns early while viewToSelect is empty, so with zero child nodes the
            // task planner row is not added.
            if (DialogNetApplication.getInstance().getTaskUser() != null) {
                addMenuItem(NodeUtils.getTaskPlannerNode(getContext()));
            }
            setBottomItems(layoutInflater);
            if (navigationHandler != null) {
                // Highlighting is only applied when a NavigationHandler is attached.
                processItemClick();
            }
        } catch (Exception e) {
        }
    }

    public void updateBadges() {
        for (Entry<NodeEntity, View> entry : badgeUpdateTargetMap.entrySet()) {
            // Refreshes run on the thread pool, so counts may arrive in any order.
            new SlideBadgeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, entry.getValue(), entry.getKey());
        }
    }

    /**
     * Parameters must be passed in the order TextView, NodeEntity; the count is read in the
     * background and applied on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class SlideBadgeTask extends AsyncTask<Object, Void, Long> {

        private TextView view;

        @Override
        protected Long doInBackground(Object... parameters) {
            view = (TextView) parameters[0];
            NodeEntity node = (NodeEntity) parameters[1];
            return dao.getNewItemsCount(node);
        }

        @Override
        protected void onPostExecute(Long count) {
            // A zero count leaves the badge as it was, hidden or still showing an earlier count.
            if (count != 0) {
                view.setVisibility(View.VISIBLE);
                view.setText(count.toString());
            }
        }
    }

    /**
     * Looks up the user entity on the calling thread; any failure, such as a missing user, is only
     * logged and leaves the avatar unset.
     */
    public void displayUserAvatar() {
        try {
            UserDao userDao = (UserDao) DialogNetApplication.getInstance()
                    .getStpDatabaseHelper()
                    .getStpDao(UserEntity.class);

            UserEntity userEntity = (UserEntity) userDao.findById(UserManager.getCurrentUserID());
            String imageLink = userEntity.getUserImage();

            // An empty link is replaced with "/" so Glide always gets a path; person_no_image
            // covers both loading and failure, and the image is cropped to a circle.
            Glide.with(this)
                    .load(TextUtils.isEmpty(imageLink) ? "/" : imageLink)
                    .fitCenter().transform(new CircleTransformation(getContext().getApplicationContext()))
                    .error(R.drawable.person_no_image)
                    .placeholder(R.drawable.person_no_image)
                    .into((ImageView) logoutView.findViewById(R.id.user_avatar));
        } catch (Exception e) {
            Log.e("BaseFragment", "Can't set user image.");
        }
    }

    /**
     * Appends new items, subscriptions, favorites and settings in that order. Each node's image
     * string is parsed as a drawable resource id. Subscriptions and favorites are registered in
     * viewToSelect even when a common user does not see them.
     */
    private void setBottomItems(LayoutInflater inflater) {
        View updateView = inflater.inflate(R.layout.view_slide_menu_list_item, null, false);
        setClickListenerForView(updateView);
        NodeEntity newItemsNode = NodeUtils.getNewItemsNode(activity);
        updateView.setTag(newItemsNode);
        viewToSelect.put(newItemsNode, updateView);
        ((TextView) updateView.findViewById(R.id.slide_row_text)).setText(newItemsNode.getTitle());
        ((ImageView) updateView.findViewById(R.id.slide_row_image)).setImageResource(Integer.valueOf(newItemsNode.getImage()));
        setClickListenerForView(updateView);
        itemsContainer.addView(updateView);

        View subscriptionView = inflater.inflate(R.layout.view_slide_menu_list_item, null, false);
        NodeEntity subscriptionNodeEntity = NodeUtils.getMySubscriptionsNode(activity);
        subscriptionView.setTag(subscriptionNodeEntity);
        viewToSelect.put(subscriptionNodeEntity, subscriptionView);
        setClickListenerForView(subscriptionView);
        ((TextView) subscriptionView.findViewById(R.id.slide_row_text)).setText(subscriptionNodeEntity.getTitle());
        ((ImageView) subscriptionView.findViewById(R.id.slide_row_image)).setImageResource(Integer.valueOf(subscriptionNodeEntity.getImage()));
        if (!UserManager.getCurrentUser().isCommonUser()) {
            itemsContainer.addView(subscriptionView);
        }

        View favoriteView = inflater.inflate(R.layout.view_slide_menu_list_item, null, false);
        NodeEntity favoritesNode = NodeUtils.getFavoritesNode(activity);
        favoriteView.setTag(favoritesNode);
        viewToSelect.put(favoritesNode, favoriteView);
        setClickListenerForView(favoriteView);
        ((TextView) favoriteView.findViewById(R.id.slide_row_text)).setText(favoritesNode.getTitle());
        ((ImageView) favoriteView.findViewById(R.id.slide_row_image)).setImageResource(Integer.valueOf(favoritesNode.getImage()));
        if (!UserManager.getCurrentUser().isCommonUser()) {
            itemsContainer.addView(favoriteView);
        }

        View settingsView = inflater.inflate(R.layout.view_slide_menu_list_item, null, false);
        NodeEntity settingsNode = NodeUtils.getSettingsNode(activity);
        settingsView.setTag(settingsNode);
        viewToSelect.put(settingsNode, settingsView);
        setClickListenerForView(settingsView);
        ((TextView) settingsView.findViewById(R.id.slide_row_text)).setText(settingsNode.getTitle());
        ((ImageView) settingsView.findViewById(R.id.slide_row_image)).setImageResource(Integer.valueOf(settingsNode.getImage()));
        itemsContainer.addView(settingsView);
    }

    public void addMenuItem(NodeEntity menuItem) {
        //add the item only if it is not in the menu yet.
        if (!viewToSelect.isEmpty()) {
            // Duplicates are matched by id, not equals, so a different instance with the same id
            // is rejected.
            for (Entry<NodeEntity, View> entry : viewToSelect.entrySet()) {
                if (entry.getKey().getId() == menuItem.getId()) {
                    return;
                }
            }
        } else if (viewToSelect.isEmpty() || itemsContainer == null || itemsContainer.getChildCount() == 0) {
            return;
        }

        View menuView = layoutInflater.inflate(R.layout.view_slide_menu_list_item, null, false);

        menuView.setTag(menuItem);
        viewToSelect.put(menuItem, menuView);
        setClickListenerForView(menuView);

        ((TextView) menuView.findViewById(R.id.slide_row_text)).setText(menuItem.getTitle());
        // Here the home icon is parsed as a resource id, unlike loaded rows, which load it as a
        // media thumbnail.
        if (!TextUtils.isEmpty(menuItem.getHomeIcon())) {
            ((ImageView) menuView.findViewById(R.id.slide_row_image)).setImageResource(Integer.valueOf(menuItem.getHomeIcon()));
        }
        itemsContainer.addView(menuView);
    }

    /**
     * Uses NodeEntity.equals against the shared selection; color 0 clears the highlight on all
     * other rows.
     */
    private void processItemClick() {
        for (Entry<NodeEntity, View> entry : viewToSelect.entrySet()) {
            if (entry.getKey().equals(selectedMenuItem)) {
                entry.getValue().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.drawer_background_selected_color));
            } else {
                entry.getValue().setBackgroundColor(0);
            }
        }
    }

    private void setClickListenerForView(View view) {
        if (view != null) {
            if (dialogNetClickListener == null) {
                dialogNetClickListener = new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        NodeEntity node = (NodeEntity) view.getTag();
                        // Views without a node tag are ignored.
                        if (node != null) {
                            if (navigationHandler != null) {
                                // A click on the already selected id does nothing, so navigation
                                // fires only on a change.
                                if (selectedMenuItem == null || selectedMenuItem.getId() != node.getId()) {
                                    navigationHandler.onNavigationClick(node);
                                    selectedMenuItem = node;
                                    processItemClick();
                                    activity.hideDrawer();
                                }
                            } else {
                                if (selectedMenuItem == null) {
                                    selectedMenuItem = node;
                                } else {
                                    // Launches unless the id is unchanged (search always passes),
                                    // and not when node and selection have the same type among
                                    // NewItems, subscription, favorite or settings. Example:
                                    // settings selected, settings tapped again: same id, not
                                    // search, so it returns.
                                    if ((node.getId() != selectedMenuItem.getId() || "search".equals(node.getType())) &&
                                            (!node.getType().equals(selectedMenuItem.getType()) || !(("NewItems".equals(node.getType()) ||
                                                            "subscription".equals(node.getType())) ||
                                                    "favorite".equals(node.getType()) || "settings".equals(node.getType())))) {
                                        selectedMenuItem = node;
                                    } else {
                                        return;
                                    }
                                }
                                Intent intent = new Intent(activity, HomeActivity.class);
                                intent.putExtra("node", node);
                                intent.putExtra("update_data", false);
                                // HomeActivity is neither kept in the back stack after the user
                                // leaves it nor listed in recents.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                                activity.hideDrawer();
                            }
                        }
                    }
                };
            }

            view.setOnClickListener(dialogNetClickListener);
        }
    }

    public void setShowSearchField(boolean showSearchField) {
        this.showSearchField = showSearchField;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so that onCreate can restore the shared selection.
        outState.putSerializable("selectedItem", selectedMenuItem);
    }

    public interface NavigationHandler {
        @SuppressWarnings("unused")
        void onNavigationClick(NodeEntity currentNodeEntity);
    }
}
