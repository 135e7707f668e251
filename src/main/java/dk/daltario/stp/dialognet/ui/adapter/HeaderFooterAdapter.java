/*
 * Reserves the first adapter positions for fixed header views and hands every later position to
 * the subclass, with the header count taken off. Each header has its own view type, counting up
 * from Integer.MIN_VALUE, so onCreateViewHolder can find the header view from the type alone. All
 * items share view type 0.
 */
package dk.daltario.stp.dialognet.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter that shows its header views first, then its items; an item's adapter
 * position is getHeaderCount() plus its index in items.
 */
public abstract class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The header at position p has view type MIN_VALUE + p. For example, the second header is
     * MIN_VALUE + 1, which is far from the 0 that items use.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    protected List<T> items = new ArrayList<>();
    protected List<View> headers = new ArrayList<>();

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void prepareItemViewHolder(RecyclerView.ViewHolder holder, int itemIndex);

    public int getHeaderCount() {
        return headers.size();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 headers, positions 0 and 1 get header types, and position 2 gets 0 and is item
        // index 0.
        return position < getHeaderCount() ? TYPE_HEADER + position : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + getHeaderCount()) {
            // The stored header View is wrapped in a holder that does nothing else. Each header is
            // a single View object.
            return new RecyclerView.ViewHolder(headers.get(viewType - TYPE_HEADER)) {
            };
        }
        // With this class's getItemViewType, viewType is always 0 here.
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders are not bound. For items the position is shifted past the headers, so
        // position 3 with 2 headers binds item index 1.
        if (position >= getHeaderCount()) {
            prepareItemViewHolder(holder, position - getHeaderCount());
        }
    }
}
