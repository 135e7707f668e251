/*
 * Compound list widget that inflates its own layout holding a swipe-to-refresh container, a
 * loading indicator and the list, then forwards list events to the owner through the listener
 * interfaces below. init must run first, since it inflates the layout, looks up the views and
 * attaches the layout manager and the scroll listener; setEntities and setEmptyView dereference
 * those views without checks. setEntities either builds a default adapter from the stored style or
 * reuses the existing adapter, then rewires click callbacks and attaches the adapter. Methods that
 * delegate to the adapter need setEntities or setAdapter to have run.
 */
package dk.daltario.stp.list.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import dk.daltario.stp.list.Catalog;
import dk.daltario.stp.list.R;
import dk.daltario.stp.list.ui.adapter.BaseCatalogAdapter;
import dk.daltario.stp.list.ui.adapter.STPDefaultAdapter;
import dk.daltario.stp.list.ui.view.StpRecyclerView;
import dk.daltario.stp.list.utils.DividerItemDecoration;
import dk.daltario.stp.list.utils.RecyclerViewScrollListener;

import java.util.List;

import org.valtarex.loadingview.LoadingView;

public class STPCatalog extends LinearLayout implements RecyclerViewScrollListener.RecyclerScrollInterface {
    private Context context;
    private Drawable placeholder;
    private String datePrefix;
    private View emptyView;

    private ItemTouchHelper itemTouchHelper;
    private BaseCatalogAdapter adapter;
    private CatalogListener listener;
    private CatalogScrollListener scrollListener;
    private CatalogLongClickListener longClickListener;
    private CatalogEditDeleteListener editDeleteListener;
    private SwipeRefreshLayout refreshLayout; //Swipe to refresh
    private LoadingView loadingView;
    private StpRecyclerView recyclerView; //List
    private int color; //Color for default items

    public STPCatalog(Context context) {
        super(context, null);
    }

    public STPCatalog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is cast to Context and then to Activity, so it must itself be an Activity or a
     * ClassCastException is thrown.
     */
    public void init(CatalogListener listener) {
        init((Context) listener, listener);
    }

    public void init(Context context, CatalogListener listener) {
        this.context = context;
        //Get present activity from context, and initialise
        this.listener = listener;
        // The layout is inflated with no parent and then added as this widget's only child, so it
        // takes LinearLayout's default child layout params.
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        View v = layoutInflater.inflate(R.layout.catalog_view, null);
        addView(v);

        loadingView = (LoadingView) v.findViewById(R.id.catalog_loading_view);

        // Found through this widget rather than v, which works because v was already added above.
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This refers to the listener passed to init, not the field. The spinner is forced
                // on and the owner is notified only when that listener is non-null, and
                // showLoading or setEntities turn the spinner off again.
                if (listener != null) {
                    refreshLayout.setRefreshing(true);
                    listener.onCatalogRefresh();
                }
            }
        });

        recyclerView = (StpRecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Passing this routes hide and show events to onScrollHide and onScrollShow below.
        recyclerView.addOnScrollListener(new RecyclerViewScrollListener(this));
    }

    /**
     * Does nothing before init, while loadingView is still null. The empty view is hidden only
     * when loading starts, and the pull spinner is stopped either way.
     */
    public void showLoading(boolean isLoading) {
        if (loadingView != null) {
            if (emptyView != null && isLoading) {
                emptyView.setVisibility(GONE);
            }
            refreshLayout.setRefreshing(false);
            loadingView.setLoading(isLoading);
        }
    }

    public void addItemDecoration() {
        if (recyclerView != null) {
            // Each call adds one more divider decoration, so calling it twice draws dividers
            // twice.
            recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));
            recyclerView.invalidateItemDecorations();
        }
    }

    public void setTouchCallback(ItemTouchHelper.Callback itemTouchCallback) {
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public void removeTouchCallback() {
        // Must follow setTouchCallback; otherwise itemTouchHelper is null and this throws.
        itemTouchHelper.attachToRecyclerView(null);
    }

    /**
     * These values are read only when setEntities first creates the default adapter, so they must
     * be set before the first setEntities to take effect.
     */
    public void setStyle(int color, Drawable placeholder, String datePrefix) {
        this.placeholder = placeholder;
        this.color = color;
        this.datePrefix = datePrefix;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Hidden at once and then handed to the list, which decides when to show it. A null view
        // throws here.
        this.emptyView.setVisibility(GONE);
        recyclerView.setEmptyView(emptyView);
    }

    public void setEntities(List<Catalog> entities) {
        refreshLayout.setRefreshing(false);
        // The loading indicator is switched on here and off again at the end of the same call.
        showLoading(true);

        // Once an adapter exists, whether it was built here or given through setAdapter, later
        // calls only swap its data.
        if (adapter == null) {
            adapter = new STPDefaultAdapter(context, placeholder, datePrefix, entities);
        } else {
            adapter.setEntities(entities);
        }

        // The callbacks are reattached on every call and read the listener fields at click time,
        // so listeners set after this call still receive events.
        adapter.setOnItemClickListener(new BaseCatalogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Catalog catalog) {
                if (listener != null) {
                    refreshLayout.setRefreshing(false);
                    listener.onCatalogItemClick(view, catalog);
                }
            }

            @Override
            public void onRenameClick(View view, Catalog catalog) {
                if (editDeleteListener != null) {
                    refreshLayout.setRefreshing(false);
                    editDeleteListener.onCatalogEditClick(catalog);
                }
            }

            @Override
            public void onDeleteClick(View view, Catalog catalog) {
                if (editDeleteListener != null) {
                    refreshLayout.setRefreshing(false);
                    editDeleteListener.onCatalogDeleteClick(catalog);
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseCatalogAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                if (longClickListener != null) {
                    longClickListener.onLongClickListener(position);
                }
            }
        });

        // A custom adapter from setAdapter reaches the list only here.
        recyclerView.setAdapter(adapter);
        showLoading(false);
    }

    public Catalog getEntity(int position) {
        // Throws a NullPointerException if no adapter exists yet; the same holds for every
        // adapter-delegating method below.
        return adapter.getItem(position);
    }

    public void updateEntities() {
        adapter.updateEntities();
    }

    public void updateItem(int position, Catalog entity) {
        adapter.updateItem(position, entity);
    }

    //Set custom adapter
    public void setAdapter(BaseCatalogAdapter adapter) {
        // Only stores the adapter. The next setEntities passes its list to this adapter, wires the
        // callbacks and attaches it to the list.
        this.adapter = adapter;
    }

    public void setOnScrollListener(CatalogScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnLongClickListener(CatalogLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnEditDeleteListener(CatalogEditDeleteListener listener) {
        this.editDeleteListener = listener;
    }

    //Custom scroll listener callback methods
    @Override
    public void onScrollHide() {
        if (scrollListener != null) scrollListener.onScrollHide();
    }

    @Override
    public void onScrollShow() {
        if (scrollListener != null) scrollListener.onScrollShow();
    }

    public void deleteItem(int position) {
        adapter.remove(position);
    }

    public void deleteItem(Catalog catalog) {
        adapter.remove(catalog);
    }

    public void clearAll() {
        adapter.clearAll();
    }

    public void insert(Catalog catalog) {
        adapter.insert(catalog);
        // Scrolls back to position 0 after inserting. The positional overload below does not
        // scroll.
        recyclerView.smoothScrollToPosition(0);
    }

    public void insert(Catalog catalog, int position) {
        adapter.insert(catalog, position);
    }

    //Item clicks as callbacks to main activity
    public interface CatalogListener {
        void onCatalogRefresh();

        void onCatalogItemClick(View view, Catalog catalog);
    }

    public interface CatalogScrollListener {
        void onScrollHide(); //Going "down" list

        void onScrollShow(); //Going "up" list
    }

    public interface CatalogLongClickListener {
        void onLongClickListener(int position);
    }

    public interface CatalogEditDeleteListener {
        void onCatalogDeleteClick(Catalog catalog);

        void onCatalogEditClick(Catalog catalog);
    }

    /**
     * The value goes straight to setEnabled, so true turns pull-to-refresh on.
     */
    public void enableSwipeRefresh(boolean isSwipeRefreshDisabled) {
        if (refreshLayout != null)
            refreshLayout.setEnabled(isSwipeRefreshDisabled);
    }
}
