/*
 * Shows one dashboard message row and forwards user actions to the adapter's click listener.
 * bindView fills the views from a Catalog and stores it as the tag of the click area and of the
 * menu button. The click handlers read the entity back from those tags, so a recycled holder
 * reports the entity it currently shows. The popup menu with edit and delete is shown only to
 * owners who are not common users, and it is disabled while the entry waits for synchronisation.
 */
package dk.daltario.stp.dialognet.ui.adapter.dashboard.extensions;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.utils.StpDateUtils;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.ui.widget.StpTextView;
import dk.daltario.stp.extensions.ui.widget.extras.FontStyle;
import dk.daltario.stp.list.Catalog;
import dk.daltario.stp.list.ui.adapter.BaseCatalogAdapter;

/**
 * represent single item view in recyclerview of dashboard messages list
 * <p>
 */
public class MessageItemHolder extends RecyclerView.ViewHolder {
    private FrameLayout messageWhole;
    private RoundedImageView messageColor;
    private ImageView messageNewIndicator;
    private View messageClickItem;
    private ImageView messageMenu;
    private StpTextView messageTitle;
    private TextView messageText;
    private TextView messageUserName;
    private TextView messageDate;
    private View messageImportant;
    private TextView messageCommentsCount;
    private View messageSyncIndicator;
    private View messageOwnerIndicator;

    private BaseCatalogAdapter.OnItemClickListener listener;
    private Catalog mEntity;
    private Context context;

    /**
     * constructor of item holder, it initializes items and sets listener
     *
     * @param context         activity or fragment that as context
     * @param itemView        view of recyclerview item
     * @param clickItemListener click listener for recyclerview item
     */
    public MessageItemHolder(Context context, final View itemView, final BaseCatalogAdapter.OnItemClickListener clickItemListener) {
        super(itemView);

        this.context = context;
        this.listener = clickItemListener;
        messageWhole = (FrameLayout) itemView.findViewById(R.id.message_whole_item);
        messageColor = (RoundedImageView) itemView.findViewById(R.id.message_color);
        // CENTER_CROP makes the flat colour drawable set in bindView fill the rounded image.
        messageColor.setScaleType(ImageView.ScaleType.CENTER_CROP);
        messageNewIndicator = (ImageView) itemView.findViewById(R.id.message_new_indicator);
        messageClickItem = itemView.findViewById(R.id.message_click_view);
        messageMenu = (ImageView) itemView.findViewById(R.id.message_menu);
        messageTitle = (StpTextView) itemView.findViewById(R.id.message_title);
        messageText = (TextView) itemView.findViewById(R.id.message_text);
        messageUserName = (TextView) itemView.findViewById(R.id.message_username);
        messageDate = (TextView) itemView.findViewById(R.id.info_bar_text);
        messageImportant = itemView.findViewById(R.id.item_important);
        messageCommentsCount = (TextView) itemView.findViewById(R.id.item_child_count);
        messageSyncIndicator = itemView.findViewById(R.id.item_sync);
        messageOwnerIndicator = itemView.findViewById(R.id.item_own);

        messageClickItem.setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View view) {
                if (clickItemListener != null) {
                    // The entity comes from the tag set in bindView; itemView is passed as the
                    // clicked view even though the listener sits on the inner click area.
                    clickItemListener.onItemClick(itemView, (Catalog) view.getTag());
                }
            }
        });

        messageMenu.setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View view) {
                showPopupMenu(view);
            }
        });
    }

    /**
     * view is the menu button, whose tag holds the bound entity; the chosen action is passed to
     * the listener together with that view and entity.
     */
    private void showPopupMenu(final View view) {

        PopupMenu popupMenu = new PopupMenu(context, view);
        popupMenu.inflate(R.menu.menu_dashboard_item);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean ret = false;
                switch (item.getItemId()) {
                    case R.id.edit:
                        if (listener != null) {
                            listener.onRenameClick(view, (Catalog) view.getTag());
                        }
                        ret = true;
                        break;
                    case R.id.delete:
                        if (listener != null) {
                            listener.onDeleteClick(view, (Catalog) view.getTag());
                        }
                        ret = true;
                        break;

                }
                // Returns true only for edit and delete, telling PopupMenu the click was consumed;
                // any other item id returns false.
                return ret;
            }
        });
        popupMenu.show();
    }

    /**
     * binds catalog entity data to recycler view item
     *
     * @param entity pojo for recycler view items
     */
    public void bindView(Catalog entity) {

        mEntity = entity;
        messageColor.setImageDrawable(new ColorDrawable(entity.getCatalogColor()));
        // Falls back to the name when the title is null or empty, since TextUtils.isEmpty covers
        // both cases.
        messageTitle.setText(TextUtils.isEmpty(entity.getTitle()) ? entity.getName() : entity.getTitle());
        // The text is parsed as HTML so that markup in the message shows as styled text.
        messageText.setText(Html.fromHtml(entity.getText()));
        messageUserName.setText(entity.getAuthor());
        messageDate.setText(StpDateUtils.dateToString(entity.getTime(), StpDateUtils.DateFormat.dd_MMMM_HH_mm));

        messageMenu.setTag(entity);
        messageClickItem.setTag(entity);

        // Every visibility below is set in both branches because the holder is reused for other
        // entities and would otherwise keep the previous row's state.
        if (entity.isImportant()) {
            messageImportant.setVisibility(View.VISIBLE);
        } else {
            messageImportant.setVisibility(View.GONE);
        }
        // The owner indicator and the menu appear together, and only when the entity is owned by
        // the user and the current user is not a common user.
        if (entity.isUserOwner() && !UserManager.getCurrentUser().isCommonUser()) {
            messageOwnerIndicator.setVisibility(View.VISIBLE);
            messageMenu.setVisibility(View.VISIBLE);
        } else {
            messageOwnerIndicator.setVisibility(View.GONE);
            messageMenu.setVisibility(View.GONE);
        }
        // A zero count hides the badge rather than showing 0.
        if (entity.getChildCount() > 0) {
            messageCommentsCount.setVisibility(View.VISIBLE);
            messageCommentsCount.setText(String.valueOf(entity.getChildCount()));
        } else {
            messageCommentsCount.setVisibility(View.GONE);
        }
        // A home that reports hideBudge suppresses the new indicator and the bold title even for
        // new entries; a null home does not.
        boolean hideBudge = (entity.getHome() != null && entity.getHome().hideBudge());
        if (entity.isNew() && !hideBudge) {
            messageNewIndicator.setVisibility(View.VISIBLE);
            messageTitle.setFont(FontStyle.Bold);
        } else {
            messageNewIndicator.setVisibility(View.GONE);
            messageTitle.setFont(FontStyle.Medium);
        }
        // "created" and "edited" mark local changes not yet on the server: the menu is disabled,
        // the sync icon is shown and a tinted foreground covers the whole row. getState is
        // dereferenced directly, so bound entities need a non-null state.
        if (entity.getState().equals("created") ||
                entity.getState().equals("edited")) {
            messageMenu.setEnabled(false);
            messageSyncIndicator.setVisibility(View.VISIBLE);
            messageWhole.setForeground(new ColorDrawable(ContextCompat.getColor(context, R.color.sync_item_foreground)));
        } else {
            messageMenu.setEnabled(true);
            messageSyncIndicator.setVisibility(View.GONE);
            // A transparent ColorDrawable clears the tint left by an earlier pending entity.
            messageWhole.setForeground(new ColorDrawable(0));
        }
    }
}
