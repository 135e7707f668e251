package dk.daltario.stp.dialognet.ui.presenter.impl;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.ui.activity.HomeActivity;
import dk.daltario.stp.dialognet.ui.adapter.MainMenuAdapter;
import dk.daltario.stp.dialognet.ui.adapter.WidgetAdapter;
import dk.daltario.stp.dialognet.ui.fragment.DrawerFragment;
import dk.daltario.stp.dialognet.ui.presenter.HomePresenter;
import dk.daltario.stp.dialognet.ui.presenter.HomeView;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.extensions.event.AppBarStateChangeListener;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.ui.view.pager.LoopViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logic for the "Fancy" Home Screen that displays an auto scrolling view pager with a page
 * indicator on top of the regular main menu for DialogNet.
 */
public class FancyHomePresenter implements HomePresenter,
        SwipeRefreshLayout.OnRefreshListener, ViewPager.OnPageChangeListener,
        MainMenuAdapter.OnClickListener {

    private static final int PAGE_DELAY = 4000; // Delay between transitions in msecond for the fancy menu

    private SwipeRefreshLayout swipeRefreshLayout;

    private RecyclerView mainMenu;
    private MainMenuAdapter mainMenuAdapter;
    private LoopViewPager fancyMenu;
    private WidgetAdapter fancyMenuAdapter;
    private LinearLayout fancyMenuPageIndicator;
    private ImageView featuredShade;
    private View[] pages;
    private int pageCount;
    /**
     * Stays false until initAutoScroll has run. It gates every start and stop call, so the
     * lifecycle and drawer callbacks do nothing before the widget exists.
     */
    private boolean isAutoScrollReady = false;

    private HomeActivity homeActivity; // Base activity that this presenter supports
    private HomeView homeView;
    private NodeDao nodeDao; // Dao for retrieve information to the home screen
    private ViewGroup additionalMenuContainer; // The container that should hold the extra menu items that are not text based

    /**
     * Constructor for this presenter that enables it to function on its own.
     *
     * @param homeActivity the Activity that this Presenter supports.
     * @param homeView the view that this presenter supports.
     * @param nodeDao  the DAO used for retrieving the content of the screen.
     */
    public FancyHomePresenter(HomeActivity homeActivity, HomeView homeView, NodeDao nodeDao) {
        this.homeActivity = homeActivity;
        this.homeView = homeView;
        this.nodeDao = nodeDao;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set first, because every findViewById call below looks up views
        // inside it.
        homeActivity.setContentView(R.layout.activity_home_layout_2);

        // Init Navigation Drawer
        initDrawer();

        // Prepare Toolbar
        initToolbar();

        // Find all the view elements
        swipeRefreshLayout = (SwipeRefreshLayout) homeActivity.findViewById(R.id.refresh_view);
        mainMenu = (RecyclerView) homeActivity.findViewById(R.id.home_categories);
        fancyMenu = (LoopViewPager) homeActivity.findViewById(R.id.top_news);
        additionalMenuContainer = (ViewGroup) homeActivity.findViewById(R.id.additional_menu_container);
        // The additional menu container is optional in the layout. It is filled only when it is
        // present.
        if (additionalMenuContainer != null) {
            initAdditionalMenu();
        }
        fancyMenuPageIndicator = (LinearLayout) homeActivity.findViewById(R.id.top_news_page_indicator);
        featuredShade = (ImageView) homeActivity.findViewById(R.id.featured_shade);

        // Register event handlers
        swipeRefreshLayout.setOnRefreshListener(this);
        fancyMenu.addOnPageChangeListener(this);

        // Lay out the main menu vertically with spacing below each item
        LinearLayoutManager layoutManager = new LinearLayoutManager(homeActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mainMenu.setLayoutManager(layoutManager);
        mainMenu.addItemDecoration(new RecyclerView.ItemDecoration() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds an 8dp gap below every item, including the last one.
                outRect.bottom = Utils.convertDipToPixels(8);
            }
        });

        final ViewGroup locationInfo = (ViewGroup) homeActivity.findViewById(R.id.toolbar_location_info);
        final TextView titleTextView = (TextView) homeActivity.findViewById(R.id.location_title);
        if(titleTextView != null) {
            titleTextView.setText(UserManager.getCurrentHomeLocationName());
        }


        AppBarLayout appBarLayout = (AppBarLayout) homeActivity.findViewById(R.id.appbar);
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                    // Pull-to-refresh is enabled only while the app bar is fully expanded (offset
                    // 0). Otherwise a downward swipe expands the app bar instead of refreshing.
                    swipeRefreshLayout.setEnabled(i == 0);
                }
            });
            appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, State state) {
                    if(locationInfo != null) {
                        // The toolbar location info is visible only when the app bar is collapsed.
                        // In any other state it is fully transparent.
                        if(State.COLLAPSED.equals(state)) {
                            locationInfo.setAlpha(1f);
                        } else {
                            locationInfo.setAlpha(0f);
                        }
                    }
                }
            });
        }
    }

    private void initAdditionalMenu() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.leftMargin = Utils.convertDipToPixels(5);
        layoutParams.rightMargin = Utils.convertDipToPixels(5);
        additionalMenuContainer.addView(makeMenuItem(NodeUtils.getNewItemsNode(homeActivity)), layoutParams);
        // New items and settings are always shown. Subscriptions and favorites are shown only to
        // users who are not common users.
        if (!UserManager.getCurrentUser().isCommonUser()) {
            additionalMenuContainer.addView(makeMenuItem(NodeUtils.getMySubscriptionsNode(homeActivity)), layoutParams);
            additionalMenuContainer.addView(makeMenuItem(NodeUtils.getFavoritesNode(homeActivity)), layoutParams);
        }
        additionalMenuContainer.addView(makeMenuItem(NodeUtils.getSettingsNode(homeActivity)), layoutParams);
    }

    private View makeMenuItem(NodeEntity node) {
        View additionalMenuItem = LayoutInflater.from(homeActivity).inflate(R.layout.additional_menu_item, null, false);
        ((TextView) additionalMenuItem.findViewById(R.id.additional_menu_item_title)).setText(node.getTitle());
        ((ImageView) additionalMenuItem.findViewById(R.id.additional_menu_item_icon)).setImageResource(Integer.valueOf(node.getImage()));
        // The node is carried in the tag so that the click handler can read it back.
        additionalMenuItem.setTag(node);
        additionalMenuItem.setOnClickListener(new DialogNetClickListener() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onViewClick(View view) {
                homeView.onItemClick((NodeEntity) view.getTag());
            }
        });
        return additionalMenuItem;
    }

    /**
     * Initialize the toolbar on the home screen.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) homeActivity.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        homeActivity.setSupportActionBar(toolbar);
    }

    /**
     * Initialize the navigation drawer for the home screen
     */
    private void initDrawer() {
        DrawerLayout drawerLayout = (DrawerLayout) homeActivity.findViewById(R.id.drawer_layout);
        DrawerFragment drawerFragment = (DrawerFragment) homeActivity.getSupportFragmentManager().findFragmentById(R.id.drawer);
        // The drawer fragment is placed in the R.id.drawer container, unless one was restored
        // after recreation. The activity is the drawer listener, so it receives the open and
        // close events.
        if (drawerFragment == null) {
            drawerFragment = new DrawerFragment();
            homeActivity.getSupportFragmentManager().beginTransaction().add(R.id.drawer, drawerFragment).commit();
        }
        homeActivity.setDrawerFragment(drawerFragment);
        drawerLayout.setDrawerListener(homeActivity);
        homeView.setDrawerLayout(drawerLayout);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        // Auto scroll only resumes if the widget was set up. The menu adapter is refreshed so it
        // shows changes made while the screen was paused.
        if (isAutoScrollReady) {
            fancyMenu.startAutoScroll(PAGE_DELAY);
        }

        if (mainMenuAdapter != null) {
            //Update screen data
            mainMenuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        if (isAutoScrollReady) {
            fancyMenu.stopAutoScroll();
        }
        // Clears the refresh spinner so it is not still spinning when the screen comes back.
        hideProgress();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // No implementation
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDrawerOpened() {
        if (isAutoScrollReady) {
            fancyMenu.stopAutoScroll();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDrawerClosed() {
        if (isAutoScrollReady) {
            fancyMenu.startAutoScroll(PAGE_DELAY);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showProgress() {
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hideProgress() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshScreen() {
        // Loading runs through the DAO's async job. Any exception, such as a missing or
        // non-numeric home location id, yields an empty list. The screen then still shows the
        // extra menu items.
        nodeDao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {

            /**
             * {@inheritDoc}
             */
            @Override
            public List<NodeEntity> doAsync() {
                List<NodeEntity> homeItems;
                try {
                    //Try to fetch the child items of the current home location
                    homeItems = nodeDao.getChildNodes(Long.parseLong(UserManager.getCurrentHomeLocation()));
                    Collections.sort(homeItems, NodeUtils.sortComparator);
                } catch (Exception e) {
                    homeItems = new ArrayList<>();
                }
                return homeItems;
            }
        }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {

            /**
             * {@inheritDoc}
             */
            @Override
            public void onResult(final List<NodeEntity> nodeEntities) {
                //We have fetched all home items and can now populate the list of items on the home screen.
                if (nodeEntities != null && !nodeEntities.isEmpty()) {
                    // The widget is built only when there are home items. With none, the main menu
                    // is still created so extra items have an adapter to go into.
                    initializeMainMenu(nodeEntities);
                    initializeWidget(nodeEntities);
                } else {
                    //Show empty screen and only show extra items.
                    initializeMainMenu(new ArrayList<NodeEntity>());
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addMenuExtraItem(NodeEntity menuItem) {
        //Check if a menu item with the same id already exists.

        if (mainMenuAdapter != null) {
            // Items are matched by id, so an extra item is added at most once. Before the first
            // refresh there is no adapter, and the item is silently dropped.
            boolean present = false;
            if (mainMenuAdapter.getObjects() != null && !mainMenuAdapter.getObjects().isEmpty()) {
                for (NodeEntity nodeEntity : mainMenuAdapter.getObjects()) {
                    if (nodeEntity.getId() == menuItem.getId()) {
                        present = true;
                        break;
                    }
                }
            }

            if (!present) {
                mainMenuAdapter.add(menuItem);
                mainMenuAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Set up the main menu on the home screen with the category items.
     * @param items the category items to display on the main menu.
     */
    private void initializeMainMenu(List<NodeEntity> items) {
        // A new adapter replaces the old one on every refresh. Extra items added earlier are lost,
        // and only the task planner node is added again.
        mainMenuAdapter = new MainMenuAdapter(items);
        mainMenuAdapter.setOnItemClickListener(this);
        mainMenu.setAdapter(mainMenuAdapter);
        if (DialogNetApplication.getInstance().getTaskUser() != null) {
            //Add Task planner node
            addMenuExtraItem(NodeUtils.getTaskPlannerNode(homeActivity));
        }
    }

    /**
     * Initialize the "widget" view that displays the newest items.
     * @param items the current menu items.
     */
    private void initializeWidget(List<NodeEntity> items) {
        nodeDao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
            @Override
            public List<NodeEntity> doAsync() {
                return nodeDao.getNewestNodes();
            }
        }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onResult(List<NodeEntity> nodeEntities) {
                // Any failure while building the widget is swallowed, so the home screen keeps
                // working without the pager.
                try {
                    if (nodeEntities != null && !nodeEntities.isEmpty()) {
                        // The widget receives both the current menu items and the newest nodes.
                        fancyMenuAdapter = new WidgetAdapter(homeActivity.getSupportFragmentManager(), items, nodeEntities);
                        fancyMenu.setAdapter(fancyMenuAdapter);
                        fancyMenu.setVisibility(View.VISIBLE);
                        fancyMenuPageIndicator.setVisibility(View.VISIBLE);
                        if (featuredShade != null) {
                            featuredShade.setVisibility(View.VISIBLE);
                        }
                        configurePageIndicator();
                        initAutoScroll();
                    } else {
                        fancyMenu.setVisibility(View.GONE);
                        fancyMenuPageIndicator.setVisibility(View.GONE);
                        if (featuredShade != null) {
                            featuredShade.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        });
    }

    /**
     * Set up auto scroll in the fancy menu.
     */
    private void initAutoScroll() {
        // Starts auto scroll with PAGE_DELAY, 4000 ms between page changes. isAutoScrollReady is
        // set only after the start call.
        fancyMenu.setOffscreenPageLimit(5);
        fancyMenu.setInterval(1000);
        fancyMenu.setAutoScrollDurationFactor(20.0);
        fancyMenu.setSwipeScrollDurationFactor(15.0);
        fancyMenu.startAutoScroll(PAGE_DELAY);
        isAutoScrollReady = true;
    }

    /**
     * Set up the page indication for the fancy menu
     */
    private void configurePageIndicator() {
        fancyMenuPageIndicator.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.convertDipToPixels(12), Utils.convertDipToPixels(12));
        lp.rightMargin = Utils.convertDipToPixels(8);
        // One 12dp dot per adapter page, with 8dp spacing. For example, 3 pages give 3 dots.
        pageCount = fancyMenuAdapter.getCount();

        pages = new View[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pages[i] = new View(homeActivity);
            fancyMenuPageIndicator.addView(pages[i], lp);
        }

        // Starting on the first page keeps the pager and the indicator in step.
        fancyMenu.setCurrentItem(0);
        updateIndicatorState(0);
    }

    /**
     * Updates the paginator state
     *
     * @param position the current element in the current line
     */
    private void updateIndicatorState(int position) {
        // Returns early when no indicator dots exist yet, for example when a page change arrives
        // before configurePageIndicator has run.
        if (pages == null || pages.length == 0 || pages.length < position) return;
        for (int i = 0; i < pageCount; i++) {
            // Reset every dot to the plain state, then mark one, so exactly one dot is ever shown
            // as selected.
            pages[i].setBackgroundResource(R.drawable.paginator_current);
        }
        pages[position].setBackgroundResource(R.drawable.paginator_selected);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRefresh() {
        // Delegate actual data retrieval to view
        homeView.fetchData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageSelected(int position) {
        if (pageCount > 0) {
            // LoopViewPager reports positions from its looping range. toRealPosition maps them
            // back into 0..pageCount-1. This is skipped while no pages have been counted.
            updateIndicatorState(LoopViewPager.toRealPosition(position, pageCount));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //Do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(View view, NodeEntity item) {
        // Delegate actual execution of event OnClick to view
        homeView.onItemClick(item);
    }
}
