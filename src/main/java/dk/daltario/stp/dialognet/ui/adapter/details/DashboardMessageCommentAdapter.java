/*
 * Lists the comments of a dashboard message inside a HeaderFooterAdapter, whose header rows come
 * before the comments. The adapter works on the caller's list as given and keeps it in step
 * through deleteRecord and addRecord, which shift notified positions by the header count. Each
 * comment row shows text, author, publish date and state. The author is looked up first in the
 * supplied user map and then through UserManager. Edit and delete taps from a row's swipe actions
 * go to the callbacks, and swiping is allowed only for editable comments whose state is empty,
 * null or synchronized.
 */
package dk.daltario.stp.dialognet.ui.adapter.details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.swipe.SwipeLayout;

import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.adapter.HeaderFooterAdapter;
import dk.daltario.stp.dialognet.ui.adapter.details.event.DetailsCommentsCallBacks;
import dk.daltario.stp.dialognet.ui.adapter.details.extensions.CircleTransformation;
import dk.daltario.stp.dialognet.utils.DialogNetTextUtils;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.StpDateUtils;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.extensions.event.DialogNetClickListener;

import java.util.List;
import java.util.Map;

public class DashboardMessageCommentAdapter extends HeaderFooterAdapter<NodeEntity> {

    private Context context;
    private DetailsCommentsCallBacks operationsListener;
    private Map<Long, UserEntity> users;

    /**
     * constructor for new instance of DashboardMessageCommentAdapter
     *
     * @param context      holds the instance of activity
     * @param commentList  it holds data for adapter
     * @param users        users info that are attached to message owner id
     * @param operationsListener callback for clicks events on adapter item
     */
    public DashboardMessageCommentAdapter(Context context, List<NodeEntity> commentList,
                                          Map<Long, UserEntity> users, DetailsCommentsCallBacks operationsListener) {
        this.context = context;
        // The list is stored, not copied, so the caller and the adapter share it; changes made
        // outside must be followed by the matching notify calls.
        items = commentList;
        this.users = users;
        this.operationsListener = operationsListener;
    }

    public void deleteRecord(NodeEntity nodeEntity) {
        // indexOf matches by equals. Indexes into items exclude header rows, so the notified
        // position adds getHeaderCount(): with one header, the comment at index 2 is adapter
        // position 3.
        int position = items.indexOf(nodeEntity);
        items.remove(position);
        notifyItemRemoved(getHeaderCount() + position);
    }

    public void addRecord(NodeEntity nodeEntity) {
        // Appends at the end; with one header and four comments, the new one lands at index 4 and
        // is notified at position 1 + 5 - 1 = 5.
        items.add(items.size(), nodeEntity);
        notifyItemInserted(getHeaderCount() + items.size() - 1);
    }

    /**
     * creates the view holder for a comment item
     *
     * @param parent   The ViewGroup into which the new View will be added.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder for a comment item.
     */
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.details_comments_list_item, parent, false);
        return new ViewHolder(view);
    }


    /**
     * bind custom view to items viewholder and position
     *
     * @param holder   viewholder it can be anytype
     * @param position adapter item position
     */
    @Override
    protected void prepareItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position is used directly as an index into items, so here it is the comment index rather
        // than the adapter position.
        ViewHolder viewHolder = (ViewHolder) holder;
        final NodeEntity currentComment = items.get(position);
        viewHolder.commentText.setText(currentComment.getText());
        // Listeners are set on every bind and capture this row's comment, so a recycled holder
        // reports the comment it currently shows.
        viewHolder.editButton.setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View view) {
                if (operationsListener != null) {
                    operationsListener.onEdit(currentComment);
                }
            }
        });
        viewHolder.deleteButton.setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View view) {
                if (operationsListener != null) {
                    operationsListener.onDelete(currentComment);
                }
            }
        });
        // The author is looked up by the owner id parsed to a long. The map given to the
        // constructor is tried first, then UserManager when the map has no entry and the id is not
        // empty.
        UserEntity user = null;
        if (currentComment.getOwnerId() != null) {
            user = users.get(Utils.parseLong(currentComment.getOwnerId()));
        }
        if (user == null && currentComment.getOwnerId() != null && !currentComment.getOwnerId().isEmpty()) {
            user = UserManager.getUserById(Utils.parseLong(currentComment.getOwnerId()));
        }

        if (user != null) {
            // With a known author, the owner name is shown along with the author's image, or the
            // default person image when the user has no image URL.
            viewHolder.commentTitle.setText(currentComment.getOwner());
            if (user.getUserImage() != null && !user.getUserImage().isEmpty()) {
                Glide.with(context).load(user.getUserImage())
                        .placeholder(R.drawable.person_no_image)
                        .error(R.drawable.person_no_image)
                        .centerCrop()
                        .fitCenter()
                        .transform(new CircleTransformation(context))
                        .into(viewHolder.userImage);
            } else {
                Glide.with(context).load(R.drawable.person_no_image)
                        .placeholder(R.drawable.person_no_image)
                        .error(R.drawable.person_no_image)
                        .centerCrop()
                        .fitCenter()
                        .transform(new CircleTransformation(context))
                        .into(viewHolder.userImage);
            }
        } else {
            // Without a user, the row shows the title, or the node name when the title is null or
            // empty.
            if (currentComment.getTitle() != null) {
                viewHolder.commentTitle.setText(currentComment.getTitle().isEmpty() ? currentComment.getNodeName() : currentComment.getTitle());
            } else {
                viewHolder.commentTitle.setText(currentComment.getNodeName());
            }
            Glide.with(context).load(R.drawable.person_no_image)
                    .centerCrop()
                    .fitCenter()
                    .transform(new CircleTransformation(context))
                    .into(viewHolder.userImage);
        }
        viewHolder.commentDate.setText(StpDateUtils.dateToString(NodeUtils.getNodePublishDate(currentComment), StpDateUtils.DateFormat.dd_MMMM_HH_mm));
        // Editable comments get swipe actions and the owner marker; the state check below may turn
        // swiping off again.
        if (currentComment.isEditable()) {
            viewHolder.swipeLayout.setSwipeEnabled(true);
            viewHolder.ownerIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ownerIndicator.setVisibility(View.GONE);
            viewHolder.swipeLayout.setSwipeEnabled(false);
        }
        // The sync icon and tinted foreground mark a comment pending upload; a null state skips
        // this block.
        if (currentComment.getState() != null) {
            if (currentComment.getState().equals("created") ||
                    currentComment.getState().equals("edited")) {
                viewHolder.serverSyncIcon.setVisibility(View.VISIBLE);
                viewHolder.foreground.setVisibility(View.VISIBLE);
            } else {
                viewHolder.foreground.setVisibility(View.GONE);
                viewHolder.serverSyncIcon.setVisibility(View.GONE);
            }
        }
        // Any non-empty state other than "synchronized" disables swiping even for an editable
        // comment. For example, an editable comment in state "edited" is enabled above and
        // disabled here, while a null or empty state keeps the editable decision.
        if (!"synchronized".equals(currentComment.getState()) &&
                !TextUtils.isEmpty(currentComment.getState())) {
            viewHolder.swipeLayout.setSwipeEnabled(false);
        }
    }

    /**
     * Looks up the row's views and applies fonts once at creation, so each binding only sets
     * content and visibility.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView userImage;
        private TextView commentTitle;
        private TextView commentText;
        private TextView commentDate;
        private ImageView serverSyncIcon;
        private ImageView ownerIndicator;
        private ImageView editButton;
        private ImageView deleteButton;
        private SwipeLayout swipeLayout;
        private View foreground;

        public ViewHolder(View view) {
            super(view);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_container);
            foreground = view.findViewById(R.id.sync_background);
            userImage = (ImageView) view.findViewById(R.id.comment_user_image);
            commentTitle = (TextView) view.findViewById(R.id.comment_title);
            commentText = (TextView) view.findViewById(R.id.comment_text);
            commentDate = (TextView) view.findViewById(R.id.comment_date);
            serverSyncIcon = (ImageView) view.findViewById(R.id.comment_item_sync);
            ownerIndicator = (ImageView) view.findViewById(R.id.comment_item_own);
            editButton = (ImageView) view.findViewById(R.id.comment_item_rename);
            deleteButton = (ImageView) view.findViewById(R.id.comment_item_delete);
            DialogNetTextUtils.applyTypeface(commentTitle, DialogNetTextUtils.FontTypeface.RobotoMedium);
            DialogNetTextUtils.applyTypeface(commentText, DialogNetTextUtils.FontTypeface.RobotoRegular);
            DialogNetTextUtils.applyTypeface(commentDate, DialogNetTextUtils.FontTypeface.RobotoRegular);
        }
    }

}
