/*
 * Shows every Catalog as a news row: all rows use one layout and one NewsHolder type, and binding
 * passes the item at that position to its holder.
 */
package dk.daltario.stp.list.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.daltario.stp.list.Catalog;
import dk.daltario.stp.list.R;
import dk.daltario.stp.list.ui.holder.NewsHolder;

import java.util.List;

public class STPDefaultAdapter extends BaseCatalogAdapter {

    private Drawable placeholder;
    private String datePrefix;
    private long userId;

    public STPDefaultAdapter(Context context, Drawable placeholder, String datePrefix, List<Catalog> entities) {
        super(context, entities);
        this.placeholder = placeholder;
        this.datePrefix = datePrefix;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself; the listener is
        // captured now, so a listener set later does not reach holders that already exist.
        View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_news_item, parent, false);
        return new NewsHolder(context, headerView, placeholder, 0, datePrefix, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The cast holds because onCreateViewHolder only ever builds NewsHolder.
        Catalog viewModel = mEntities.get(pos);
        ((NewsHolder) holder).bindView(viewModel);
    }

    @Override
    public void setEntities(List<Catalog> entities) {
        // Replaces the list reference and redraws every row, since no per-item change is known.
        mEntities = entities;
        notifyDataSetChanged();
    }
}
