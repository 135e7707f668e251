/*
 * Keeps one data observer on whichever adapter is set, moving it when the adapter changes. After a
 * set, a full change, an insert or a remove, it checks the item count again: the empty view shows
 * at zero and is hidden otherwise. The empty view's visibility is the only thing changed; it has
 * to live elsewhere in the layout.
 */
package dk.daltario.stp.extensions.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that shows an empty view while its adapter has no items.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Item changes and moves are not overridden, because they leave the item count as it was.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void checkIfEmpty() {
        // Nothing changes until both an empty view and an adapter are set.
        if (emptyView != null && getAdapter() != null) {
            emptyView.setVisibility(getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // The observer is removed from the old adapter, so its changes stop toggling the empty
            // view.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Checked right away, since an adapter may already have items, or none, when it is set.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Checked here too, so setEmptyView works whether it is called before or after setAdapter.
        checkIfEmpty();
    }
}
