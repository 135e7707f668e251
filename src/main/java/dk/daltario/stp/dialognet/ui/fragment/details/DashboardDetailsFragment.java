/*
 * Shows one message node on a details screen, with a header and a comments list hosted as a child
 * fragment, plus favorite, share, edit, delete and comment actions. Arguments from newInstance are
 * read in onCreate, then onCreateView builds the header, the floating controls and the comments
 * child, and marks an unread node as read. Tablets get an in-layout toolbar with close, favorite
 * and share buttons, while phones use the options menu instead. Edits return through onAccept, and
 * network success events arrive through the bus subscriptions and are routed to the handle
 * methods, which refresh the header, the avatar or the comments child.
 */
package dk.daltario.stp.dialognet.ui.fragment.details;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.request.DeleteRequest;
import dk.daltario.stp.core.network.request.SetReadRequest;
import dk.daltario.stp.core.utils.FavoriteManager;
import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.UserDao;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.adapter.details.extensions.CircleTransformation;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.CreateNodeFragment;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.StpDateUtils;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.ui.view.fab.FloatingActionButton;
import dk.daltario.stp.extensions.ui.view.fab.FloatingActionMenu;

import java.util.List;

import org.apache.commons.lang.WordUtils;

/**
 * Message details with comments.
 */
public class DashboardDetailsFragment extends BaseFragment implements CreateNodeFragment.OnCreateEditDoneListener {
    /**
     * Used as the log tag, as the value returned by getFragmentTag and as the sender tag that
     * handleDataOperationSuccess checks before refreshing.
     */
    private static final String TAG = "DashboardDetailFragment";
    private static final String IS_TABLET_ARG = "isTablet";
    /**
     * Tag under which the comments child fragment is added, so updateChild can find it again.
     */
    private static final String COMMENT_FRAGMENT_TAG = "commentFragment";

    //Views
    private View fragment, header;
    private ViewGroup messageContainer, controlContainer;
    private TextView messageAuthorName, messageSubject, messageText, messageCommentsCount, messageDate;
    private View messageImportantIndicator;
    /**
     * Child fragment that lists and creates the comments for currentNode; onComment forwards to
     * it.
     */
    private DetailCommentsFragment commentsFragment;
    private ImageView messageAuthorAvatar;

    /**
     * Theme color from the arguments, applied to the floating buttons and passed on to the
     * comments and edit fragments.
     */
    private int color;
    //Tablet views
    private ImageView favoriteButton, shareButton;
    /**
     * One listener shared by the tablet favorite and share buttons, created on first use and
     * dispatching by view id.
     */
    private DialogNetClickListener dialogNetClickListener;
    //Info data
    private NodeEntity currentNode;
    /**
     * True when the app is not limited to portrait; it picks the toolbar buttons over the options
     * menu.
     */
    private boolean isTablet;
    /**
     * Only set on phones, where onCreateOptionsMenu runs; tablet code paths use favoriteButton
     * instead.
     */
    private MenuItem favoriteMenuItem;
    //Toolbar icons
    private static int toolbarColor;
    private static Drawable shareIcon;
    private static Drawable closeIcon;
    private static Drawable favoriteIcon;
    private static Drawable unFavoriteIcon;
    private static final int filterColor = Color.BLACK;

    //Event listeners and callbacks
    private FragmentCallBacks listener;

    /**
     * Constructor for new Fragment with set arguments.
     *
     * @param node       node entity of current info element.
     * @param colorTheme color theme of current info element.
     * @return new Fragment.
     */
    public static DashboardDetailsFragment newInstance(NodeEntity node, int colorTheme) {
        // The keys "node" and "color" must match the ones read back in onCreate.
        DashboardDetailsFragment fragment = new DashboardDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("node", node);
        args.putInt("color", colorTheme);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The cast assumes newInstance supplied the node; currentNode is used unchecked in most of
        // the methods below.
        currentNode = (NodeEntity) args.getSerializable("node");
        // Falls back to the default application color when no color argument was stored.
        color = args.getInt("color", ContextCompat.getColor(getActivity(), R.color.default_application_color));
        // The tablet layout is used whenever the app is not locked to portrait.
        isTablet = !AppConfig.getInstance().isPortraitOnlyOrientation();
        favoriteIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_favorite_white_24dp);
        unFavoriteIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_favorite_border_white_24dp);
        shareIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_share_white_24dp);
        // On tablets the white icons sit on a light toolbar, so MULTIPLY with black turns their
        // opaque pixels black.
        if(isTablet) {
            closeIcon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_clear_white_24dp);
            closeIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
            favoriteIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
            unFavoriteIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
            shareIcon.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
            toolbarColor = ContextCompat.getColor(getActivity(), android.R.color.background_light);
        }
        // The options menu is enabled only on phones; tablets use the buttons built in
        // onCreateView.
        setHasOptionsMenu(isTablet ? false : true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and returned as the fragment's view.
        fragment = inflater.inflate(R.layout.fragment_details_dashboard, null);
        Toolbar toolbar = (Toolbar) fragment.findViewById(R.id.toolbar);
        // Tablets show the toolbar with a close action that asks the host to close this fragment;
        // phones hide it.
        if(isTablet) {
            toolbar.setBackgroundColor(toolbarColor);
            toolbar.setNavigationIcon(closeIcon);
            toolbar.setNavigationOnClickListener(new DialogNetClickListener() {
                @Override
                public void onViewClick(View view) {
                    if(listener != null)
                        listener.onCloseFragment();
                }
            });
            favoriteButton = (ImageView) fragment.findViewById(R.id.details_toolbar_favorite);
            shareButton = (ImageView) fragment.findViewById(R.id.details_toolbar_share);
            shareButton.setImageDrawable(shareIcon);
            // Common users get no favorite button; for others the icon reflects whether the node
            // id is already a favorite.
            if(!UserManager.getCurrentUser().isCommonUser()) {
                if(FavoriteManager.isFavorite(currentNode.getId()))
                    favoriteButton.setImageDrawable(favoriteIcon);
                else
                    favoriteButton.setImageDrawable(unFavoriteIcon);
            }
            else {
                favoriteButton.setVisibility(View.GONE);
            }
            // Both buttons receive the same lazily created listener, which switches on their ids.
            setClickListenerForView(favoriteButton);
            setClickListenerForView(shareButton);
        }
        else
            toolbar.setVisibility(View.GONE);
        controlContainer = (ViewGroup) fragment.findViewById(R.id.control_container_dashboard_details);
        // The message header is inflated separately and later added to messageContainer, after
        // setupViews has filled it.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.new_header_message_detail_layout, null);
        messageAuthorAvatar = (ImageView) header.findViewById(R.id.message_author_avatar);
        messageAuthorName = (TextView) header.findViewById(R.id.message_author_name);
        messageSubject = (TextView) header.findViewById(R.id.message_subject);
        messageText = (TextView) header.findViewById(R.id.message_text);
        messageCommentsCount = (TextView) header.findViewById(R.id.message_comments_count);
        messageDate = (TextView) header.findViewById(R.id.message_date);
        messageImportantIndicator = header.findViewById(R.id.message_important_indicator);
        // Starts with the generic person image cut to a circle; loadUserAvatar may replace it once
        // user data arrives.
        Glide.with(getActivity())
                .load(R.drawable.person_no_image)
                .centerCrop()
                .fitCenter()
                .transform(new BitmapTransformation[]{new CircleTransformation(getActivity())})
                .into(messageAuthorAvatar);
        // setupViews needs the header views looked up above, and configFloatingMenu needs fragment
        // to be inflated.
        setupViews();
        configFloatingMenu();
        messageContainer = (ViewGroup) fragment.findViewById(R.id.message_details_container);
        messageContainer.addView(header);
        // The comments fragment replaces anything already in comments_container and is tagged so
        // updateChild can find it.
        commentsFragment = DetailCommentsFragment.newInstance(currentNode, color, false, true);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.comments_container, commentsFragment, COMMENT_FRAGMENT_TAG)
                .commit();
        final AppBarLayout appBarLayout = (AppBarLayout) fragment.findViewById(R.id.app_bar);
        final CoordinatorLayout coordinatorLayout = (CoordinatorLayout) fragment.findViewById(R.id.content_layout);
        // The app bar height can only be copied from the header once layout has measured it, so
        // this waits for a global layout pass.
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //Wait for full layout
                coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The listener removes itself first, so the app bar height is set only on the
                // first layout pass.
                ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
                layoutParams.height = header.getMeasuredHeight();
                coordinatorLayout.findViewById(R.id.comments_container).requestLayout();
            }
        });
        // Opening an unread node as a non-common user sends a read request, marks the node old
        // locally and tells the host; listener is already set because onAttach runs before
        // onCreateView.
        if(!UserManager.getCurrentUser().isCommonUser() && currentNode.isNew()) {
            NetworkCore.markRead(getActivity(), new SetReadRequest(currentNode));
            dao.markAsOld(currentNode);
            if (listener != null)
                listener.onMarkAsRead(currentNode);
        }
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so only the main and details menus built here are
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_main, menu);
        inflater.inflate(R.menu.menu_details, menu);
        favoriteMenuItem = menu.findItem(R.id.action_favorite);
        MenuItem zoomMenuItem = menu.findItem(R.id.action_zoom);
        // Zoom is never offered on this screen.
        zoomMenuItem.setVisible(false);
        // Common users lose the favorite item; for other users the icon is set and the superclass
        // adds its own items.
        if(UserManager.getCurrentUser().isCommonUser()) {
            favoriteMenuItem.setVisible(false);
        }
        else {
            showFavoriteIcon();
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_favorite:
                favoriteNode();
                break;
            case R.id.action_share:
                shareNode();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Sets the favorite icon from FavoriteManager: the filled icon when the node is a favorite,
     * the outlined one otherwise, on the tablet button or the phone menu item.
     */
    private void showFavoriteIcon() {
        if(UserManager.getCurrentUser().isCommonUser()) {
            favoriteButton.setVisibility(View.GONE);
        }
        else {
            // A null currentNode is treated as not a favorite.
            if (currentNode != null && FavoriteManager.isFavorite(currentNode.getId())) {
                if (isTablet)
                    favoriteButton.setImageDrawable(favoriteIcon);
                else
                    favoriteMenuItem.setIcon(R.drawable.ic_favorite_white_24dp);
            } else {
                if (isTablet)
                    favoriteButton.setImageDrawable(unFavoriteIcon);
                else
                    favoriteMenuItem.setIcon(R.drawable.ic_favorite_border_white_24dp);
            }
        }
    }

    /**
     * Toggles the favorite state of currentNode, then redraws the icon and notifies the host so
     * other lists can update.
     */
    private void favoriteNode() {
        if(UserManager.getCurrentUser().isCommonUser()) {
            favoriteButton.setVisibility(View.GONE);
        }
        else {
            // FavoriteManager is checked before the change, so each call flips the state once: a
            // favorite is removed, anything else is added.
            if (FavoriteManager.isFavorite(currentNode.getId()))
                FavoriteManager.removeFromFavorites(currentNode.getId());
            else
                FavoriteManager.addToFavorites(currentNode.getId());
            showFavoriteIcon();
            if (listener != null)
                listener.onChangeFavorite();
        }
    }

    /**
     * Fills the header from currentNode and starts the async comment count; it is rerun after
     * edits and data refreshes.
     */
    private void setupViews() {
        messageAuthorName.setText(currentNode.getOwner());
        messageSubject.setText(currentNode.getTitle());
        // The node text is HTML and is rendered as styled text rather than shown raw.
        messageText.setText(Html.fromHtml(currentNode.getText()));
        // The indicator is only ever made visible here, never hidden again on a later refresh.
        if(currentNode.isImportant())
            messageImportantIndicator.setVisibility(View.VISIBLE);
        updateCommentsIndicator();
        messageDate.setText(StpDateUtils.dateToString(currentNode.getCreateDate(), StpDateUtils.DateFormat.dd_MMMM_HH_mm));
    }

    private void configFloatingMenu() {
        // Controls are configured only for nodes whose state is empty or "synchronized"; in any
        // other state neither the menu nor the comment button is set up here.
        if(TextUtils.isEmpty(currentNode.getState()) || "synchronized".equals(currentNode.getState())) {
            // Ownership compares the current user id as a string with the node owner id, so id 42
            // matches only an owner id of exactly "42".
            if(String.valueOf(UserManager.getCurrentUserID()).equals(currentNode.getOwnerId()) && !UserManager.getCurrentUser().isCommonUser()) {
                final FloatingActionMenu floatingActionMenu = (FloatingActionMenu) fragment.findViewById(R.id.floating_action_menu_details_dashboard);
                floatingActionMenu.setClosedOnTouchOutside(true);
                // The menu stays invisible while its three buttons are built and added, then is
                // shown at the end.
                floatingActionMenu.setVisibility(View.INVISIBLE);
                floatingActionMenu.setMenuButtonColorNormal(color);
                floatingActionMenu.setMenuButtonColorPressed(color);
                floatingActionMenu.setMenuButtonColorRipple(color);
                final FloatingActionButton editButton = new FloatingActionButton(getActivity());
                final FloatingActionButton deleteButton = new FloatingActionButton(getActivity());
                final FloatingActionButton commentButton = new FloatingActionButton(getActivity());
                editButton.setColorNormal(color);
                editButton.setColorPressed(color);
                editButton.setColorRipple(color);
                deleteButton.setColorNormal(color);
                deleteButton.setColorPressed(color);
                deleteButton.setColorRipple(color);
                commentButton.setColorNormal(color);
                commentButton.setColorPressed(color);
                commentButton.setColorRipple(color);
                //Edit.
                editButton.setButtonSize(1);
                editButton.setImageResource(R.drawable.ic_edit_white_24dp);
                editButton.setLabelText(getString(R.string.detail_screen_edit_label));
                editButton.setOnClickListener(new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        floatingActionMenu.close(false);
                        onEdit();
                    }
                });
                //Delete.
                deleteButton.setButtonSize(1);
                deleteButton.setImageResource(R.drawable.ic_delete_white_24dp);
                deleteButton.setLabelText(getString(R.string.detail_screen_delete_label));
                deleteButton.setOnClickListener(new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        floatingActionMenu.close(false);
                        onDelete();
                    }
                });
                //Comment.
                commentButton.setButtonSize(1);
                commentButton.setImageResource(R.drawable.ic_comment_white_24dp);
                commentButton.setLabelText(getString(R.string.detail_screen_comment_label));
                commentButton.setOnClickListener(new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        floatingActionMenu.close(false);
                        onComment();
                    }
                });

                floatingActionMenu.addMenuButton(editButton);
                floatingActionMenu.addMenuButton(deleteButton);
                floatingActionMenu.addMenuButton(commentButton);

                // At this point the menu holds the edit, delete and comment buttons, each closing
                // the menu before acting.
                floatingActionMenu.setVisibility(View.VISIBLE);
            }
            else {

                // Non-owners, and owners who are common users, get a single tinted button that
                // only starts a comment.
                android.support.design.widget.FloatingActionButton fab = (android.support.design.widget.FloatingActionButton) fragment.findViewById(R.id.send_comment_fab);
                fab.setBackgroundTintList(ColorStateList.valueOf(color));
                fab.setOnClickListener(new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        onComment();
                    }
                });
                fab.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Comment creation is delegated to the child fragment; nothing happens if it was never
     * created.
     */
    private void onComment() {
        if(commentsFragment != null)
            commentsFragment.createComment();
    }

    /**
     * Asks for confirmation before deleting; cancelling leaves everything unchanged.
     */
    public void onDelete() {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.delete))
                .content(getResources().getString(R.string.general_confirm_delete_item_label))
                .positiveText(R.string.general_ok_label)
                .negativeText(R.string.general_cancel_label)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The node is marked deleted locally before the delete request is sent to
                        // the server.
                        dao.markAsDeleted(currentNode);
                        new DeleteRequest(currentNode).setSenderTag(TAG);
                        NetworkCore.delete(getActivity(), new DeleteRequest(currentNode));
                        // The host is told about the deletion and asked to close this screen; with
                        // no host the screen stays open.
                        if(listener != null) {
                            listener.onDeleteResult(currentNode);
                            listener.onCloseFragment();
                        }
                    }
                }).build();
        dialog.show();
    }

    /**
     * Opens the edit dialog for currentNode in EDIT mode; its result comes back through onAccept.
     */
    public void onEdit() {
        CreateNodeFragment createNodeFragment = CreateNodeFragment.newInstance(currentNode, currentNode.getType(), color, StpBaseEntity.Mode.EDIT, AppConfig.getInstance().isPortraitOnlyOrientation());
        createNodeFragment.setOnCreateEditDoneListener(this);
        createNodeFragment.show(getFragmentManager(), "editDialog");
    }

    /**
     * Loads the comments of currentNode off the main thread and shows their count, or hides the
     * counter when the list is null or empty.
     */
    private void updateCommentsIndicator() {
        dao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
            @Override
            public List<NodeEntity> doAsync() {
                return dao.getNodeComments(currentNode.getId());
            }
        }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
            @Override
            public void onResult(List<NodeEntity> nodeEntities) {
                // For example three comments show "3", while zero hides the counter entirely.
                if(nodeEntities == null || nodeEntities.isEmpty()) {
                    messageCommentsCount.setVisibility(View.GONE);
                }
                else {
                    messageCommentsCount.setVisibility(View.VISIBLE);
                    messageCommentsCount.setText(String.valueOf(nodeEntities.size()));
                }
            }
        });
    }

    /**
     * Null views are ignored, which covers layouts that lack one of the toolbar buttons.
     */
    private void setClickListenerForView(View view) {
        if (view != null) {
            if (dialogNetClickListener == null) {
                dialogNetClickListener = new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        switch (view.getId()) {
                            case R.id.details_toolbar_favorite:
                                favoriteNode();
                                break;
                            case R.id.details_toolbar_share:
                                shareNode();
                                break;
                        }
                    }
                };
            }
            view.setOnClickListener(dialogNetClickListener);
        }
    }

    /**
     * Builds a send intent whose text is the owner, a blank line, the publish date with each word
     * capitalized, a blank line and the message text without HTML markup.
     */
    private void shareNode() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("message/rfc822");
        // Each double newline leaves one empty line between the three parts of the shared text.
        shareIntent.putExtra(
                android.content.Intent.EXTRA_TEXT,
                currentNode.getOwner() + '\n' + '\n' +
                        WordUtils.capitalize(StpDateUtils.dateToString(NodeUtils.getNodePublishDate(currentNode), StpDateUtils.DateFormat.MMMM_dd_HH_mm)) + '\n' + '\n' +
                        Html.fromHtml(currentNode.getText()));
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, NodeUtils.getNodeName(currentNode));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.detail_screen_share_dialog_label)));
    }

    /**
     * The host gets callbacks only if the attaching context implements FragmentCallBacks;
     * otherwise listener stays null and every call to it is skipped.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if(activity instanceof FragmentCallBacks)
            listener = (FragmentCallBacks) activity;
    }

    /**
     * Clearing the listener keeps late async results or dialog clicks from calling a detached
     * host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * These overrides exist so the bus sees the subscriber annotations on this class; the handling
     * itself stays in the superclass.
     */
    @Subscribe
    @Override
    public void subscribeOnOperationSuccess(OperationSuccess successResult) {
        super.subscribeOnOperationSuccess(successResult);
    }

    @Subscribe
    @Override
    public void subscribeOnOperationFail(OperationFail failResult) {
        super.subscribeOnOperationFail(failResult);
    }

    /**
     * Any successful entity operation triggers a forced reload of the data.
     */
    @Override
    protected void handleEntityOperationsSuccess(OperationSuccess successResult) {
        //Requery the node.
        executeForceGetDataRequest();
    }

    @Override
    protected void handleUserOperationsSuccess(OperationSuccess successResult) {
        loadUserAvatar();
    }

    /**
     * Only results sent under this fragment's tag refresh the header, rebuild the comments child
     * and reveal the control container.
     */
    @Override
    protected void handleDataOperationSuccess(OperationSuccess successResult) {
        if(TAG.equals(successResult.getSenderTag())) {
            setupViews();
            updateChild();
            controlContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returning null turns off the custom fragment transition animation for this screen.
     */
    @Override
    protected Animation processFragmentAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /**
     * Looks up the node owner among all stored users off the main thread and loads that user's
     * image into the round avatar.
     */
    private void loadUserAvatar() {
        try {
            // Failures to get the user DAO are logged and the placeholder avatar is kept.
            final UserDao userDao = (UserDao) DialogNetApplication.getInstance().getStpDatabaseHelper().getStpDao(UserEntity.class);
            userDao.executeAsync(new AsyncJob.AsyncAction<List<UserEntity>>() {
                @Override
                public List<UserEntity> doAsync() {
                    return userDao.findAll();
                }
            }, new AsyncJob.AsyncResultAction<List<UserEntity>>() {
                @Override
                public void onResult(List<UserEntity> userEntities) {
                    String authorAvatarUrl = "";
                    // The first user whose id equals the owner id supplies the image URL; with no
                    // match the URL stays empty.
                    for(UserEntity user : userEntities) {
                        // An owner id that is not a number leaves nodeOwnerId at -1, so only a
                        // user with id -1 could match.
                        long nodeOwnerId = -1;
                        try {
                            nodeOwnerId = Long.parseLong(currentNode.getOwnerId());
                        } catch (NumberFormatException e) {
                        }
                        if(user.getId() == nodeOwnerId) {
                            authorAvatarUrl = user.getUserImage();
                            break;
                        }
                    }
                    // An empty URL keeps the current avatar; otherwise the placeholder is shown
                    // while loading and also on error.
                    if(!TextUtils.isEmpty(authorAvatarUrl)) {
                        Glide.with(getActivity())
                                .load(authorAvatarUrl)
                                .placeholder(R.drawable.person_no_image)
                                .error(R.drawable.person_no_image)
                                .centerCrop()
                                .fitCenter()
                                .transform(new BitmapTransformation[]{new CircleTransformation(getActivity())})
                                .into(messageAuthorAvatar);
                    }
                }
            });
        }
        catch (Exception e) {
            Log.d(TAG, "Can't load users.");
        }
    }

    /**
     * Detaching and then reattaching the tagged comments fragment makes it rebuild its view with
     * current data.
     */
    private void updateChild() {
        Fragment f = getChildFragmentManager().findFragmentByTag(COMMENT_FRAGMENT_TAG);
        if (f != null) {
            // Detach and attach are committed as two separate transactions, one after the other.
            getChildFragmentManager().beginTransaction().detach(f).commit();
            getChildFragmentManager().beginTransaction().attach(f).commit();
        }
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Called by the edit dialog; a null result leaves the screen unchanged.
     */
    @Override
    public void onAccept(NodeEntity editedEntity, StpBaseEntity.Mode mode) {
        if (editedEntity != null) {
            // The edited entity replaces currentNode, so later actions and refreshes use the new
            // data.
            currentNode = editedEntity;
            setupViews();
            updateChild();
            // The control container is hidden after an edit and shown again when
            // handleDataOperationSuccess gets a result under this tag.
            controlContainer.setVisibility(View.GONE);
            if(listener != null) {
                listener.onEditResult(editedEntity);
            }
        }
    }
}
