/*
 * Binds comment nodes into swipeable list rows that show the author, avatar, text, publish date
 * and sync state, and passes edit and delete taps to a DetailsCommentsCallBacks listener. The
 * adapter keeps the caller's list itself, so deleteRecord, addRecord and updateRecord change that
 * shared list and then tell the RecyclerView which single position changed. Each bind looks up the
 * author first in the given users map and then in UserManager. It decides from editability, the
 * read-only flag and the comment's state whether the row can be swiped open to reveal its buttons.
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
import dk.daltario.stp.dialognet.ui.adapter.details.event.DetailsCommentsCallBacks;
import dk.daltario.stp.dialognet.ui.adapter.details.extensions.CircleTransformation;
import dk.daltario.stp.dialognet.utils.DialogNetTextUtils;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.StpDateUtils;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.extensions.event.DialogNetClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DetailsCommentsRecycleAdapter extends RecyclerView.Adapter<DetailsCommentsRecycleAdapter.ViewHolder> {

    /**
     * List of comments.
     */
    private List<NodeEntity> commentList = new ArrayList<NodeEntity>();

    /**
     * Application context.
     */
    private Context context;

    /**
     * It's a callbacks from adapter to Activity.
     */
    private DetailsCommentsCallBacks operationsListener;

    /**
     * List of UserEntity.
     */
    private Map<Long, UserEntity> users;

    /**
     * When true, every row has swipe disabled and the owner indicator hidden, whatever the
     * comment's own editability.
     */
    private boolean isReadOnly;

    public DetailsCommentsRecycleAdapter(Context context, List<NodeEntity> commentList, boolean isReadOnly,
                                         Map<Long, UserEntity> users,
                                         DetailsCommentsCallBacks operationsListener) {
        this.context = context;
        // The list is stored, not copied, so the record methods below change the caller's list.
        this.commentList = commentList;
        this.users = users;
        this.operationsListener = operationsListener;
        this.isReadOnly = isReadOnly;
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for its layout params but not attached, because the
        // RecyclerView attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.details_comments_list_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final NodeEntity currentComment = commentList.get(i);
        viewHolder.commentText.setText(currentComment.getText());

        // Listeners are replaced on every bind so that a recycled row always acts on the comment
        // it now shows; with a null listener the tap does nothing.
        viewHolder.editButton.setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View v) {
                if (operationsListener != null) {
                    operationsListener.onEdit(currentComment);
                }
            }
        });

        viewHolder.deleteButton.setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View v) {
                if (operationsListener != null) {
                    operationsListener.onDelete(currentComment);
                }
            }
        });

        //Set the user
        UserEntity user = null;
        // The users map is tried first; only a non-empty owner id goes on to UserManager when the
        // map has no entry.
        if (currentComment.getOwnerId() != null) {
            user = users.get(Utils.parseLong(currentComment.getOwnerId()));
        }

        if (user == null && currentComment.getOwnerId() != null && !currentComment.getOwnerId().isEmpty()) {
            user = UserManager.getUserById(Utils.parseLong(currentComment.getOwnerId()));
        }

        if (user != null) {
            // With a known user the title is the comment's owner text. The avatar comes from the
            // user's image URL, with the placeholder shown while loading and on error. An empty
            // URL loads the bundled placeholder through the same circle transformation, so both
            // cases look alike.
            viewHolder.commentTitle.setText(currentComment.getOwner());

            if (!TextUtils.isEmpty(user.getUserImage())) {
                Glide.with(context)
                        .load(user.getUserImage())
                        .placeholder(R.drawable.person_no_image)
                        .error(R.drawable.person_no_image)
                        .centerCrop()
                        .fitCenter()
                        .transform(new CircleTransformation(context))
                        .into(viewHolder.userImage);
            } else {
                Glide.with(context)
                        .load(R.drawable.person_no_image)
                        .centerCrop()
                        .fitCenter()
                        .transform(new CircleTransformation(context))
                        .into(viewHolder.userImage);
            }

        } else {
            // Without a user, the title falls back to the node name when the title is null or
            // empty, and the placeholder avatar is used.
            if (currentComment.getTitle() != null) {
                viewHolder.commentTitle.setText(currentComment.getTitle().isEmpty() ? currentComment.getNodeName() : currentComment.getTitle());
            } else {
                viewHolder.commentTitle.setText(currentComment.getNodeName());
            }

            Glide.with(context)
                    .load(R.drawable.person_no_image)
                    .centerCrop()
                    .fitCenter()
                    .transform(new CircleTransformation(context))
                    .into(viewHolder.userImage);
        }

        // The node's date as given by NodeUtils, formatted as day, month name, hour and minute.
        viewHolder.commentDate.setText(StpDateUtils.dateToString(NodeUtils.getNodePublishDate(currentComment), StpDateUtils.DateFormat.dd_MMMM_HH_mm));

        // Swipe, which reveals the edit and delete buttons, starts enabled only for an editable
        // comment in an adapter that is not read-only; the state check below can still turn it
        // off.
        if (!currentComment.isEditable() || isReadOnly) {
            viewHolder.ownerIndicator.setVisibility(View.GONE);
            viewHolder.swipeLayout.setSwipeEnabled(false);
        } else {
            viewHolder.swipeLayout.setSwipeEnabled(true);
            viewHolder.ownerIndicator.setVisibility(View.VISIBLE);
        }

        // Only "created" and "edited" show the sync icon and overlay. A null state hides both.
        if (currentComment.getState() != null) {
            if (currentComment.getState().equals("created") || currentComment.getState().equals("edited")) {
                viewHolder.serverSyncIcon.setVisibility(View.VISIBLE);
                viewHolder.foreground.setVisibility(View.VISIBLE);
            } else {
                viewHolder.foreground.setVisibility(View.GONE);
                viewHolder.serverSyncIcon.setVisibility(View.GONE);
            }
        } else {
            viewHolder.foreground.setVisibility(View.GONE);
            viewHolder.serverSyncIcon.setVisibility(View.GONE);
        }

        // Any non-empty state other than synchronized locks the row. For example, an editable
        // comment in state created shows the sync icon and overlay and cannot be swiped. One in
        // state synchronized hides both and keeps the swipe set above. Any other non-empty state
        // hides both and is locked. A null or empty state leaves the swipe setting unchanged.
        if (!"synchronized".equals(currentComment.getState()) && !TextUtils.isEmpty(currentComment.getState())) {
            viewHolder.swipeLayout.setSwipeEnabled(false);
        }
    }

    /**
     * View holder class.
     */
    class ViewHolder extends RecyclerView.ViewHolder {


        // UI elements
        private SwipeLayout swipeLayout;
        private View foreground;
        private ImageView userImage;
        private ImageView ownerIndicator;
        private ImageView serverSyncIcon;

        private TextView commentTitle;
        private TextView commentText;
        private TextView commentDate;

        private ImageView editButton;
        private ImageView deleteButton;

        /**
         * Views are looked up and fonts applied once per created row; onBindViewHolder only fills
         * them in.
         */
        public ViewHolder(View holderView) {
            super(holderView);
            swipeLayout = (SwipeLayout) holderView.findViewById(R.id.swipe_container);
            foreground = holderView.findViewById(R.id.sync_background);
            userImage = (ImageView) holderView.findViewById(R.id.comment_user_image);
            commentTitle = (TextView) holderView.findViewById(R.id.comment_title);
            commentText = (TextView) holderView.findViewById(R.id.comment_text);
            commentDate = (TextView) holderView.findViewById(R.id.comment_date);
            serverSyncIcon = (ImageView) holderView.findViewById(R.id.comment_item_sync);
            ownerIndicator = (ImageView) holderView.findViewById(R.id.comment_item_own);
            editButton = (ImageView) holderView.findViewById(R.id.comment_item_rename);
            deleteButton = (ImageView) holderView.findViewById(R.id.comment_item_delete);

            DialogNetTextUtils.applyTypeface(commentTitle, DialogNetTextUtils.FontTypeface.RobotoMedium);
            DialogNetTextUtils.applyTypeface(commentText, DialogNetTextUtils.FontTypeface.RobotoRegular);
            DialogNetTextUtils.applyTypeface(commentDate, DialogNetTextUtils.FontTypeface.RobotoRegular);
        }
    }

    /**
     * Delete node from list.
     */
    public void deleteRecord(NodeEntity record) {
        // The record must be in the list, found by equals; the row at that position is removed
        // with an item animation.
        int position = commentList.indexOf(record);
        commentList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Add node to list.
     */
    public void addRecord(NodeEntity record) {
        // Appends at the end: with three comments, the new one goes to position 3 and only that
        // row is inserted.
        int position = getItemCount();
        commentList.add(position, record);
        notifyItemInserted(position);
    }

    /**
     * Update node in list.
     */
    public void updateRecord(NodeEntity record) {
        // Finds the first comment whose id matches the record's, replaces it in place and redraws
        // only that row; if no id matches, nothing changes.
        for (int currentPosition = 0; currentPosition < commentList.size(); currentPosition++) {
            if (commentList.get(currentPosition).getId() == record.getId()) {
                commentList.set(currentPosition, record);
                notifyItemChanged(currentPosition);
                break;
            }
        }
    }
}
