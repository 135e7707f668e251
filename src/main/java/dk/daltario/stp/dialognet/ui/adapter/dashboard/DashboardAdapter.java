/*
 * Fills a RecyclerView of dashboard catalog entries in the background. setEntities empties the
 * list at once, then a PopulateMessageTask looks up each entry's comment count and new-item count
 * through the activity's dao. It then inserts the entries one by one on the main thread as
 * progress updates. Starting a new task cancels the previous one, and both the loop and the
 * progress callback stop once cancelled, so in practice only the newest task adds rows. Each row
 * is drawn by a MessageItemHolder.
 */
package dk.daltario.stp.dialognet.ui.adapter.dashboard;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.BaseActivity;
import dk.daltario.stp.dialognet.ui.adapter.dashboard.extensions.MessageItemHolder;
import dk.daltario.stp.list.Catalog;
import dk.daltario.stp.list.ui.adapter.BaseCatalogAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DashboardAdapter extends BaseCatalogAdapter {
    private PopulateMessageTask populateMessageTask;
    private long userId = UserManager.getCurrentUserID();

    public DashboardAdapter(Context context) {
        super(context, new LinkedList<>());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_item, parent, false);
        return new MessageItemHolder(context, view, listener);
    }

    @Override
    public void setEntities(List<Catalog> catalogEntities) {
        // The list is emptied and the change reported before a new task starts, so the new task's
        // progress indexes insert into an empty list from position 0 upward.
        mEntities.clear();
        notifyDataSetChanged();

        if (populateMessageTask != null) {
            // cancel(false) does not interrupt the running lookup; the old task sees isCancelled
            // after its current entity, and its pending progress updates are dropped.
            populateMessageTask.cancel(false);
        }

        populateMessageTask = new PopulateMessageTask(catalogEntities);
        populateMessageTask.execute();
    }

    /**
     * in this method we bind view data into controller
     *
     * @param holder   view holder
     * @param position current position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Catalog entity = mEntities.get(position);
        ((MessageItemHolder) holder).bindView(entity);
    }

    private class PopulateMessageTask extends AsyncTask<Void, Integer, Void> {
        private List<Catalog> entities;

        public PopulateMessageTask(List<Catalog> catalogEntities) {
            // The list is copied so that later changes to the caller's list do not shift the
            // indexes this task publishes; the Catalog objects themselves are shared and updated
            // in place.
            this.entities = new ArrayList<>(catalogEntities);
        }

        @Override
        protected Void doInBackground(Void... params) {
            int row = 0;
            for (Catalog entity : entities) {
                try {

                    // Any exception from these lookups is swallowed: that entity keeps its earlier
                    // child count and new flag and is still published. The cast to NodeEntity
                    // means entries must be NodeEntity instances.
                    List<NodeEntity> comments = ((BaseActivity) context).dao.getNodeComments(entity.getId());
                    entity.setChildCount(comments.size());
                    long count = ((BaseActivity) context).dao.getNewItemsCount((NodeEntity) entity);
                    if (count > 0) {
                        entity.setNew(true);
                    } else {
                        entity.setNew(false);
                    }
                } catch (Exception ignored) {
                }
                if (this.isCancelled()) {
                    break;
                }
                // row is the index in entities; with three entries the updates are 0, 1, 2, and
                // mEntities grows to one, two and three items in the same order.
                publishProgress(row++);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (this.isCancelled()) {
                return;
            }
            try {
                mEntities.add(progress[0], entities.get(progress[0]));
                notifyItemInserted(progress[0]);
            } catch (Exception ignored) {
            }
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
