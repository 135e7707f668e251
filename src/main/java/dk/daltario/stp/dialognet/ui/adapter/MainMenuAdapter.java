/*
 * Shows home menu nodes in a RecyclerView, with the row layout and icon styling chosen by a view
 * option read once when the adapter is built. The adapter owns a copy of the node list, and each
 * holder renders one node. Clicks go from the holder back through the adapter to a single
 * listener, which receives the node at the clicked position. Icons load through Glide, tinted with
 * the node's color, and unless the badge is hidden, a count is fetched from the node DAO on a
 * background thread and shown when it is non-zero.
 */
package dk.daltario.stp.dialognet.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import dk.daltario.stp.core.data.error.StpDataException;
import dk.daltario.stp.core.utils.ColorManager;
import dk.daltario.stp.core.utils.MediaManager;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.utils.zoom.ViewOptionPreferences;
import dk.daltario.stp.extensions.event.DialogNetClickListener;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.HomeMenuViewHolder> {
    /**
     * Copied from the constructor argument, so later changes to the caller's list are not seen
     * here; add() grows it and sends the matching insert notification.
     */
    private final List<NodeEntity> objects;
    private ViewOptionPreferences.ViewOption viewOption;
    private OnClickListener listener;

    public MainMenuAdapter(List<NodeEntity> objects) {
        this.objects = new ArrayList<>(objects);
        // Read only once, so a later change to the preference takes effect only in a new adapter;
        // the same value drives both the layout choice and the rendering.
        viewOption = ViewOptionPreferences.getInstance().getViewOption();
    }


    public void add(NodeEntity entity) {
        objects.add(entity);
        notifyItemInserted(objects.size() - 1);
    }

    @Override
    public HomeMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewOption == ViewOptionPreferences.ViewOption.SIMPLE) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_simple_menu_item_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_menu_item_layout, parent, false);
        }
        // The holder gets the adapter so its click handler can call back into onClick.
        return new HomeMenuViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(final HomeMenuViewHolder holder, final int position) {
        holder.renderItem(objects.get(position), viewOption);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the live internal list, not a copy, so changes made through it are not announced to
     * the RecyclerView.
     */
    public List<NodeEntity> getObjects() {
        return objects;
    }

    /**
     * Looks up the node by the holder's adapter position at click time; with no listener set, the
     * click does nothing.
     */
    void onClick(View v, int position) {
        if (listener != null) {
            listener.onItemClick(v, objects.get(position));
        }
    }

    public interface OnClickListener {
        void onItemClick(View view, NodeEntity node);
    }

    public static class HomeMenuViewHolder extends RecyclerView.ViewHolder {
        private static final String TAG = "HomeMenuViewHolder";

        private final ImageButton itemIcon;
        private final TextView menuTitle;
        private final TextView menuBadge;
        private final NodeDao dao;
        private SimpleTarget<Bitmap> iconTarget;

        public HomeMenuViewHolder(View itemView, final MainMenuAdapter adapter) {
            super(itemView);
            itemIcon = ((ImageButton) itemView.findViewById(R.id.item_background));
            menuTitle = ((TextView) itemView.findViewById(R.id.menu_item_title));
            menuBadge = ((TextView) itemView.findViewById(R.id.badge));
            // Each holder looks up the DAO once; getDao returns null if the lookup threw, and
            // BadgeTask then uses whatever is held here.
            dao = getDao();
            itemView.setOnClickListener(new DialogNetClickListener() {
                @Override
                public void onViewClick(View view) {
                    adapter.onClick(view, getAdapterPosition());
                }
            });
        }

        public void renderItem(NodeEntity nodeEntity, ViewOptionPreferences.ViewOption viewOption) {
            final Context context = itemIcon.getContext();
            final int backgroundColor = ColorManager.getColor(nodeEntity.getColor());
            // A thumbnail still loading for the item bound before is cancelled, so it cannot land here.
            if (iconTarget != null) {
                Glide.clear(iconTarget);
                iconTarget = null;
            }
            if (viewOption == ViewOptionPreferences.ViewOption.FANCY) {
                // mutate() gives this row its own drawable state, so the multiply tint for one
                // node's color does not carry over to other rows that share the same resource.
                Drawable itemIconBackground = ContextCompat.getDrawable(context, R.drawable.item_icon_bg).mutate();
                itemIconBackground.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
                // setBackground exists only from API 16, so older devices use the deprecated
                // setter.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    itemIcon.setBackgroundDrawable(itemIconBackground);
                } else {
                    itemIcon.setBackground(itemIconBackground);
                }
                Glide.with(context).load(MediaManager.getThumbLink(nodeEntity.getHomeIcon(), 200)).into(itemIcon);
            } else if (viewOption == ViewOptionPreferences.ViewOption.SIMPLE) {
                // Background and image are reset first because the holder may have shown a
                // different node before.
                itemIcon.setBackgroundColor(Color.TRANSPARENT);
                itemIcon.setImageDrawable(null);
                // Built-in menu entries carry a local resource id as their image
                if ("NewItems".equals(nodeEntity.getType())
                        || "subscription".equals(nodeEntity.getType())
                        || "favorite".equals(nodeEntity.getType())
                        || "settings".equals(nodeEntity.getType())
                        || "task_planner".equals(nodeEntity.getType())) {
                    // For these built-in types, the image string is parsed as an integer resource
                    // id.
                    Glide.with(context).load(Integer.valueOf(nodeEntity.getImage())).into(itemIcon);
                } else {
                    // Loaded as a 200x200 bitmap into a target kept in a field, so the next
                    // renderItem can cancel it; when the bitmap arrives it is tinted by
                    // multiplying with the node color.
                    iconTarget = Glide.with(context).load(MediaManager.getThumbLink(nodeEntity.getHomeIcon(), 200)).asBitmap().into(new SimpleTarget<Bitmap>(200, 200) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), resource);
                            bitmapDrawable.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
                            itemIcon.setImageDrawable(bitmapDrawable);
                        }
                    });
                }
            }
            // Falls back to the name when the title is null or empty.
            menuTitle.setText(TextUtils.isEmpty(nodeEntity.getTitle()) ? nodeEntity.getName() : nodeEntity.getTitle());
            if (!nodeEntity.isHideBadge()) {
                // Runs on the shared thread pool, so badge queries for several rows can proceed in
                // parallel instead of queuing on one thread.
                new BadgeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, menuBadge, nodeEntity);
            }
        }

        private static NodeDao getDao() {
            NodeDao dao = null;
            try {
                dao = (NodeDao) DialogNetApplication.getInstance().getStpDatabaseHelper().getStpDao(NodeEntity.class);
            } catch (StpDataException e) {
                Log.e(TAG, "Can't get node dao.");
            }
            return dao;
        }

        /**
         * Reads the new-items count for one node off the UI thread and applies it to the badge on
         * the UI thread in onPostExecute; params must be the badge TextView and then the
         * NodeEntity, in that order.
         */
        public class BadgeTask extends AsyncTask<Object, Void, Long> {
            private static final String TAG = "BadgeTask";

            private TextView view;

            @Override
            protected Long doInBackground(Object... params) {
                view = ((TextView) params[0]);
                NodeEntity node = ((NodeEntity) params[1]);
                Long result;
                try {
                    result = dao.getNewItemsCount(node);
                } catch (Exception e) {
                    Log.e(TAG, "Can't retrieve new items count.");
                    result = 5L;
                }
                return result;
            }

            @Override
            protected void onPostExecute(Long result) {
                // A count of zero hides the badge entirely; any other value, such as 3, is shown
                // as its decimal text.
                if (result != 0) {
                    view.setVisibility(View.VISIBLE);
                    view.setText(result.toString());
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }
}
