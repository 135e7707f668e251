/*
 * Holds the list of Catalog items behind a RecyclerView and keeps the view in step with it. Each
 * mutator changes the list and then sends the matching notify call, so positions stay consistent.
 * Subclasses create and bind the views and decide how setEntities replaces the list; the click
 * listeners are only stored here for subclasses to hand on.
 */
package dk.daltario.stp.list.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import dk.daltario.stp.list.Catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this class as a base adapter for RecyclerView.
 * You override onCreateViewHolder and onBindViewHolder methods to define how item views should look.
 */
public abstract class BaseCatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<Catalog> mEntities = new ArrayList<>();

    protected OnItemClickListener listener;
    protected OnItemLongClickListener longClickListener;
    protected Context context;

    protected BaseCatalogAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy, so insert and remove here also change that list,
     * and the list must support those operations.
     */
    protected BaseCatalogAdapter(Context context, List<Catalog> entities) {
        this.context = context;
        this.mEntities = entities;
    }

    public Catalog getItem(int position) {
        return mEntities.get(position);
    }

    @Override
    public int getItemCount() {
        return mEntities.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {

        this.longClickListener = longClickListener;
    }

    public void updateEntities() {

    }

    public void updateItem(int position, Catalog model) {
        mEntities.set(position, model);
        notifyItemChanged(position);
    }

    public void remove(int position) {
        mEntities.remove(position);
        notifyItemRemoved(position);
    }

    public void remove(Catalog model) {
        // indexOf finds the first element equal to model; if there is none, it returns -1 and the
        // remove call below throws IndexOutOfBoundsException.
        int position = mEntities.indexOf(model);
        remove(position);
    }

    public void clearAll() {
        mEntities.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds at the top, which shifts every existing item down by one position.
     */
    public void insert(Catalog model) {
        mEntities.add(0, model);
        notifyItemInserted(0);
    }

    public void insert(Catalog model, int position) {
        mEntities.add(position, model);
        notifyItemInserted(position);
    }

    public abstract void setEntities(List<Catalog> entities);

    public interface OnItemClickListener {
        void onItemClick(View view, Catalog entity);

        void onRenameClick(View v, Catalog entity);

        void onDeleteClick(View v, Catalog entity);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}
