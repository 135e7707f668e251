/*
 * Builds the home screen: a three-column grid of the child nodes of the user's current home
 * location, and a bottom bar of fixed tabs, inside a swipe-to-refresh container next to a drawer.
 * onCreate must run first, because it sets the layout and looks up the views every other method
 * uses. refreshScreen loads and sorts the nodes through nodeDao.executeAsync. Its result callback
 * then builds a fresh MainMenuAdapter, wires the bottom bar and stops the spinner. Grid and tab
 * clicks are forwarded to HomeView.onItemClick. A pull to refresh calls HomeView.fetchData rather
 * than reloading here.
 */
package dk.daltario.stp.dialognet.ui.presenter.impl;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.ui.activity.HomeActivity;
import dk.daltario.stp.dialognet.ui.adapter.MainMenuAdapter;
import dk.daltario.stp.dialognet.ui.fragment.DrawerFragment;
import dk.daltario.stp.dialognet.ui.presenter.HomePresenter;
import dk.daltario.stp.dialognet.ui.presenter.HomeView;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.taskplanner.utils.UiUtils;

import java.util.Collections;
import java.util.List;

public class SimpleHomePresenter implements HomePresenter, MainMenuAdapter.OnClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private HomeActivity homeActivity;
    private HomeView homeView;
    private NodeDao nodeDao;

    /**
     * Spinner state is set by showProgress, hideProgress and onPause, and cleared at the end of
     * refreshScreen's result.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mainMenu;
    private LinearLayout bottomMenu;
    /**
     * Null until the first refreshScreen result arrives, which is why onResume and
     * addMenuExtraItem check it first.
     */
    private MainMenuAdapter mainMenuAdapter;

    public SimpleHomePresenter(HomeActivity homeActivity, HomeView homeView, NodeDao nodeDao) {
        this.homeActivity = homeActivity;
        this.homeView = homeView;
        this.nodeDao = nodeDao;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, including the ones inside
        // initToolbar and initDrawer.
        homeActivity.setContentView(R.layout.activity_home_simple_layout);

        initToolbar();
        initDrawer();

        swipeRefreshLayout = (SwipeRefreshLayout) homeActivity.findViewById(R.id.refresh_view);
        swipeRefreshLayout.setOnRefreshListener(this);

        mainMenu = (RecyclerView) homeActivity.findViewById(R.id.main_menu);
        bottomMenu = (LinearLayout) homeActivity.findViewById(R.id.bottom_menu);

        // The column count of 3 must match the span count passed to GridSpacingItemDecoration, or
        // its column arithmetic will not line up with the real columns.
        GridLayoutManager mainMenuLayoutManager = new GridLayoutManager(homeActivity, 3);
        mainMenu.setLayoutManager(mainMenuLayoutManager);
        // The 5dp gap is converted to pixels. With includeEdge false, the outer left, right and
        // top edges of the grid get no gap.
        mainMenu.addItemDecoration(new GridSpacingItemDecoration(3, UiUtils.convertDipToPixels(homeActivity, 5), false));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) homeActivity.findViewById(R.id.toolbar);
        homeActivity.setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(homeActivity, R.color.default_application_color));
        TextView locationTitle = (TextView) toolbar.findViewById(R.id.location_title);
        // The toolbar title shows the name of the current home location, the same location whose
        // children refreshScreen loads.
        locationTitle.setText(UserManager.getCurrentHomeLocationName());
    }

    private void initDrawer() {
        // Initialize drawer
        final DrawerLayout drawerLayout = (DrawerLayout) homeActivity.findViewById(R.id.drawer_layout);
        DrawerFragment drawerFragment = (DrawerFragment) homeActivity.getSupportFragmentManager().findFragmentById(R.id.drawer);
        // The drawer fragment is added only when none was restored after recreation.
        if (drawerFragment == null) {
            drawerFragment = new DrawerFragment();
            homeActivity.getSupportFragmentManager().beginTransaction().add(R.id.drawer, drawerFragment).commit();
        }
        // The activity receives the drawer fragment and acts as the drawer listener, while
        // HomeView receives the layout.
        homeActivity.setDrawerFragment(drawerFragment);
        drawerLayout.setDrawerListener(homeActivity);
        homeView.setDrawerLayout(drawerLayout);
    }

    @Override
    public void onResume() {
        // Redraws the existing rows when the screen comes back; before the first load there is no
        // adapter and nothing happens.
        if (mainMenuAdapter != null) {
            mainMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // Stops any running spinner when the screen pauses. refreshScreen's result also stops it
        // when it arrives.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onDrawerOpened() {
    }

    @Override
    public void onDrawerClosed() {
    }

    @Override
    public void showProgress() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void refreshScreen() {
        this.nodeDao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
            @Override
            public List<NodeEntity> doAsync() {
                // The home location is held as a string and parsed as a long id, so a non-numeric
                // value throws NumberFormatException inside the job. The list is sorted in place
                // before being returned.
                List<NodeEntity> items = nodeDao.getChildNodes(Long.parseLong(UserManager.getCurrentHomeLocation()));
                Collections.sort(items, NodeUtils.sortComparator);
                return items;
            }

        }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
            @Override
            public void onResult(List<NodeEntity> data) {
                // Each result rebuilds the adapter from scratch and sets the bottom-bar listeners
                // again, so repeated refreshes neither stack old rows nor add listeners twice.
                initializeMainMenu(data);
                setupBottomMenu();

                swipeRefreshLayout.setRefreshing(false);
            }

        });
    }

    @Override
    public void addMenuExtraItem(NodeEntity menuItem) {
        // The item is skipped when any current entry has the same id. With no adapter yet, the
        // call does nothing.
        boolean canAdd = true;

        if (mainMenuAdapter != null) {
            if (mainMenuAdapter.getObjects() != null && !mainMenuAdapter.getObjects().isEmpty()) {
                for (NodeEntity object : mainMenuAdapter.getObjects()) {
                    if (object.getId() == menuItem.getId()) {
                        canAdd = false;
                        break;
                    }
                }
            }

            if (canAdd) {
                mainMenuAdapter.add(menuItem);
                mainMenuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Other users get click listeners on all four tabs. Common users get favorites and
     * subscriptions set to INVISIBLE, which keeps their space in the bar, and those two tabs get
     * no listener.
     */
    private void setupBottomMenu() {
        bottomMenu.findViewById(R.id.new_items).setOnClickListener(this);
        bottomMenu.findViewById(R.id.settings).setOnClickListener(this);
        // Only available for company user
        if (!UserManager.getCurrentUser().isCommonUser()) {
            bottomMenu.findViewById(R.id.favorites).setOnClickListener(this);
            bottomMenu.findViewById(R.id.subscriptions).setOnClickListener(this);
        } else {
            // Common user
            bottomMenu.findViewById(R.id.favorites).setVisibility(View.INVISIBLE);
            bottomMenu.findViewById(R.id.subscriptions).setVisibility(View.INVISIBLE);
        }
    }

    private void initializeMainMenu(List<NodeEntity> items) {
        // The adapter is replaced on every call rather than updated, and it is bound to this
        // presenter for clicks.
        mainMenuAdapter = new MainMenuAdapter(items);
        mainMenuAdapter.setOnItemClickListener(this);
        mainMenu.setAdapter(mainMenuAdapter);

        // The task planner entry is appended only when the application has a task user, and
        // addMenuExtraItem adds it at most once per adapter.
        if (DialogNetApplication.getInstance().getTaskUser() != null) {
            addMenuExtraItem(NodeUtils.getTaskPlannerNode(homeActivity));
        }
    }

    @Override
    public void onItemClick(View view, NodeEntity item) {
        homeView.onItemClick(item);
    }

    @Override
    public void onClick(View v) {
        // Each tab builds its node through NodeUtils and sends it down the same
        // HomeView.onItemClick path as a grid item. Any other view id is ignored.
        switch (v.getId()) {
            case R.id.new_items:
                NodeEntity tabNode = NodeUtils.getNewItemsNode(homeActivity);
                homeView.onItemClick(tabNode);
                break;
            case R.id.favorites:
                tabNode = NodeUtils.getFavoritesNode(homeActivity);
                homeView.onItemClick(tabNode);
                break;
            case R.id.subscriptions:
                tabNode = NodeUtils.getMySubscriptionsNode(homeActivity);
                homeView.onItemClick(tabNode);
                break;
            case R.id.settings:
                tabNode = NodeUtils.getSettingsNode(homeActivity);
                homeView.onItemClick(tabNode);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The reload is left to the view. This presenter stops the spinner only in hideProgress,
        // onPause and refreshScreen's result.
        homeView.fetchData();
    }

    /**
     * Sets each grid cell's offsets so that gaps between columns come out equal, splitting the
     * spacing across a cell's left and right sides by its column index. For example, with
     * spanCount 3, spacing 15 and includeEdge false: column 0 gets left 0 and right 10, column 1
     * gets 5 and 5, and column 2 gets 10 and 0. Each inner gap is then 10+5 or 5+10, which is 15.
     * Integer division drops any remainder when spacing is not divisible by spanCount.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column is derived from the adapter position, which assumes every item takes
            // exactly one span.
            int column = position % spanCount; // item column

            // With edges, the outer sides get full spacing as well. With spacing 15 and 3 columns,
            // column 0 has left 15 and column 2 has right 15. The first row gets a top gap and
            // every row gets a bottom gap.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, only rows after the first get a top gap and no bottom is set, so
                // the grid has no outer margin.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
