/*
 * Lists news catalogs in a RecyclerView and fills in per-item details on a background task.
 * setEntities starts a populate run that enriches each incoming catalog through the activity's
 * node DAO and appends it to the shown list one row at a time. updateEntities re-enriches the list
 * already shown and refreshes each row. Only one task is tracked: starting either run cancels the
 * previous one. The style color given to the constructor is passed to every holder.
 */
package dk.daltario.stp.dialognet.ui.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.entity.Style;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.ui.activity.BaseActivity;
import dk.daltario.stp.list.Catalog;
import dk.daltario.stp.list.ui.adapter.BaseCatalogAdapter;
import dk.daltario.stp.list.ui.holder.NewsHolder;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.List;

public class NewsAdapter extends BaseCatalogAdapter {
    private static final int MODE_POPULATE = 0;
    private static final int MODE_UPDATE = 1;

    /**
     * Source-only annotation that limits a task mode to the two constants above.
     */
    @IntDef({MODE_POPULATE, MODE_UPDATE})
    @Retention(RetentionPolicy.SOURCE)
    private @interface TaskMode { }

    private Style style;
    private NewsTask newsTask;

    public NewsAdapter(Context context, List<Catalog> entities, Style style) {
        super(context, entities);
        this.style = style;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_news_item, parent, false);
        return new NewsHolder(context, view,
                ContextCompat.getDrawable(context, R.drawable.empty_image_small),
                style.getColor(),
                context.getString(R.string.general_publish_date_label),
                this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        Catalog entity = mEntities.get(pos);
        ((NewsHolder) holder).bindView(entity);
    }

    @Override
    public void setEntities(List<Catalog> entities) {
        if (newsTask != null) {
            // cancel(false) does not interrupt a running query; the loop and the progress handler
            // check isCancelled so the old run stops touching rows.
            newsTask.cancel(false);
        }

        // For a null or empty list no new task starts, but the previous one has still been
        // cancelled.
        if (entities != null && !entities.isEmpty()) {
            newsTask = new NewsTask(MODE_POPULATE, entities);
            newsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void updateEntities() {
        if (newsTask != null) {
            newsTask.cancel(false);
        }

        // Works on mEntities itself, so the catalogs are changed in place before each row is
        // redrawn.
        newsTask = new NewsTask(MODE_UPDATE, mEntities);
        newsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class NewsTask extends AsyncTask<Void, Integer, Void> {
        private final @TaskMode int mode;
        private List<Catalog> entities;

        public NewsTask(@TaskMode int mode, List<Catalog> entities) {
            this.mode = mode;
            this.entities = entities;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            int row = 0;
            Iterator<Catalog> it = this.entities.iterator();
            while (it.hasNext() && !isCancelled()) {
                try {
                    Catalog catalog = it.next();
                    // Requires the adapter's context to be a BaseActivity, and each catalog to be
                    // a NodeEntity for the new-items check below.
                    NodeDao dao = ((BaseActivity) context).dao;
                    List<NodeEntity> childNodes = dao.getChildNodes(catalog.getId());
                    catalog.setChildCount(childNodes.size());
                    String childIcons = "";
                    // Joins one icon per child with commas, using the image when the icon is empty
                    // and skipping children with neither; e.g. a child with icon "a", one with
                    // only image "b" and one with nothing give "a,b".
                    for (int i = 0; i < childNodes.size(); i++) {
                        NodeEntity child = childNodes.get(i);
                        String icon;
                        if (TextUtils.isEmpty(child.getIcon())) {
                            icon = child.getImage();
                        } else {
                            icon = child.getIcon();
                        }
                        if (!TextUtils.isEmpty(icon)) {
                            if (TextUtils.isEmpty(childIcons)) {
                                childIcons += icon;
                            } else {
                                childIcons += "," + icon;
                            }
                        }
                    }
                    catalog.setChildIcons(childIcons);
                    if (dao.getNewItemsCount((NodeEntity) catalog) > 0L) {
                        catalog.setNew(true);
                    } else {
                        catalog.setNew(false);
                    }
                    long commentsCount = dao.getCommentsCount(catalog.getId());
                    catalog.setCommentsCount(commentsCount);
                } catch (Exception e) {
                    // Do nothing
                }
                // Published even when enrichment threw, so every catalog still gets its row and
                // the indices stay in step with the list.
                publishProgress(row++);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... index) {
            if (!isCancelled()) {
                if(mode == MODE_UPDATE) {
                    notifyItemChanged(index[0]);
                } else if(mode == MODE_POPULATE) {
                    // Catalogs enter mEntities here on the UI thread, one per published index, so
                    // rows appear as each one is enriched.
                    mEntities.add(entities.get(index[0]));
                    notifyItemInserted(index[0]);
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }
}
