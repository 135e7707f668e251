/*
 * Shows the comments attached to one node in a scrolling list and lets the user add, edit and
 * delete them. On view creation the node is reloaded by id, and its comments are loaded off the
 * main thread into the shared comments list. The owner ids of those comments, plus the node's own
 * owner, are then sent in a users request tagged with this fragment's tag. When that request
 * succeeds, every stored user is reloaded into the users map that the adapter reads. Create and
 * edit go through CreateCommentFragment dialogs whose onAccept callback updates the adapter, while
 * scroll and app-bar callbacks hide, show and shift the add button.
 */
package dk.daltario.stp.dialognet.ui.fragment.details;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.request.DeleteRequest;
import dk.daltario.stp.core.network.request.UsersRequest;
import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.UserDao;
import dk.daltario.stp.dialognet.ui.adapter.details.DetailsCommentsRecycleAdapter;
import dk.daltario.stp.dialognet.ui.adapter.details.event.DetailsCommentsCallBacks;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.CreateCommentFragment;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.DialogNetTextUtils;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.ui.view.ViewPagerAppBarObservLinearLayoutBehavior;
import dk.daltario.stp.list.utils.DividerItemDecoration;
import dk.daltario.stp.list.utils.RecyclerViewScrollListener;
import dk.daltario.stp.taskplanner.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Fragment containing the Comments tab contents in Details section
 */
public class DetailCommentsFragment extends BaseFragment implements DetailsCommentsCallBacks, CreateCommentFragment.CreateCommentDialogListener, RecyclerViewScrollListener.RecyclerScrollInterface, ViewPagerAppBarObservLinearLayoutBehavior.onChangeViewByCoordinateLayoutListener {
    private static final String READONLY_ARG = "isReadonly";
    private static final String COLOR_ARG = "colorTheme";
    private static final String NODE_ARG = "currentNode";
    private static final String CREATE_FROM_PARENT_ARG = "createCommentsFromParent";
    private static final String TAG = "DetailCommentsFragment";

    /**
     * Operation codes passed to showHideNoCommentsText; CREATE and DELETE describe a change that
     * is about to happen, so visibility is judged from the size before that change.
     */
    private static final int CREATE = 0;
    private static final int DELETE = 1;
    private static final int UPDATE = 2;

    private RecyclerView commentsListView;
    /**
     * The adapter receives these same list and map objects in onCreateView, so the loaders clear
     * and refill them in place to keep the adapter's view current.
     */
    private List<NodeEntity> comments = new ArrayList<>();
    private DetailsCommentsRecycleAdapter adapter;
    private Map<Long, UserEntity> users = new HashMap<>();
    private int colorTheme;
    private boolean isReadOnly;
    private boolean createFromParent;
    private TextView noCommentsText;
    private NodeEntity currentNode;
    private FloatingActionButton addCommentFab;
    /**
     * The button's bottom margin is set to startBottomMargin plus this default in both places that
     * lay it out; startBottomMargin is the offset reported by the app-bar behavior.
     */
    private int defaultFabBottomMargin;
    private int startBottomMargin = 0;

    /**
     * Convenience overload that passes createFromParent as false, so the add button may still be
     * shown if the other conditions allow it.
     */
    public static DetailCommentsFragment newInstance(NodeEntity currentNode, int colorTheme, boolean isReadOnly) {
        return newInstance(currentNode, colorTheme, isReadOnly, false);
    }

    /**
     * The node is stored whole under the "node" key, but onCreateView uses only its id to reload
     * it from the dao.
     */
    public static DetailCommentsFragment newInstance(NodeEntity currentNode, int colorTheme, boolean isReadOnly, boolean createFromParent) {
        DetailCommentsFragment commentsFragment = new DetailCommentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("node", currentNode);
        args.putInt(COLOR_ARG, colorTheme);
        args.putBoolean(READONLY_ARG, isReadOnly);
        args.putBoolean(CREATE_FROM_PARENT_ARG, createFromParent);
        commentsFragment.setArguments(args);
        return commentsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here so that both onCreateView and onObservedViewChanged can add it to the
        // dynamic offset.
        defaultFabBottomMargin = getResources().getDimensionPixelSize(R.dimen.default_fab_bottom_margin);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();

        // The serialized node may be out of date, so the stored copy is fetched by its id; a null
        // argument or a failed lookup leaves currentNode null.
        currentNode = (NodeEntity) args.getSerializable("node");

        if (currentNode != null) {
            currentNode = dao.findById(currentNode.getId());
        }

        // When there is no stored node, nothing is inflated and the method returns a null view.
        if (currentNode != null) {
            // Missing arguments fall back to the default application color, read-only true and
            // createFromParent false.
            colorTheme = args.getInt(COLOR_ARG, ContextCompat.getColor(getActivity(), R.color.default_application_color));
            isReadOnly = args.getBoolean(READONLY_ARG, true);
            createFromParent = args.getBoolean(CREATE_FROM_PARENT_ARG, false);

            root = inflater.inflate(R.layout.fragment_details_comments_new, null);

            noCommentsText = (TextView) root.findViewById(R.id.no_comments);

            DialogNetTextUtils.applyTypeface(noCommentsText, DialogNetTextUtils.FontTypeface.RobotoMedium);

            // With an empty list, this shows the no-comments text until the asynchronous load
            // below fills the list.
            showHideNoCommentsText(UPDATE);

            adapter = new DetailsCommentsRecycleAdapter(getContext(), comments, isReadOnly, users, this);

            commentsListView = (RecyclerView) root.findViewById(R.id.detail_comments_list);
            commentsListView.setAdapter(adapter);
            commentsListView.setLayoutManager(new LinearLayoutManager(getContext()));
            commentsListView.setItemAnimator(new DefaultItemAnimator());
            commentsListView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

            // The scroll listener drives onScrollHide and onScrollShow, so it is attached only
            // when the add button can be in use.
            if (!isReadOnly && !createFromParent) {
                commentsListView.addOnScrollListener(new RecyclerViewScrollListener(this));
            }

            // Comments are read off the main thread; onResult then replaces the contents of the
            // shared list, refreshes the view and collects owner ids.
            dao.executeAsync(
                    new AsyncJob.AsyncAction<List<NodeEntity>>() {
                        @Override
                        public List<NodeEntity> doAsync() {
                            return dao.getNodeComments(currentNode.getId());
                        }
                    },
                    new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
                        @Override
                        public void onResult(List<NodeEntity> commentsList) {
                            // A set removes repeated ids; for example, three comments by one owner
                            // plus the node's different owner give two ids.
                            HashSet<String> usersIds = new HashSet<>();
                            comments.clear();
                            comments.addAll(commentsList);

                            adapter.notifyDataSetChanged();

                            showHideNoCommentsText(UPDATE);

                            for (NodeEntity comment: commentsList) {
                                if (!TextUtils.isEmpty(comment.getOwnerId())) {
                                    usersIds.add(comment.getOwnerId());
                                }
                            }

                            if (!TextUtils.isEmpty(currentNode.getOwnerId())) {
                                usersIds.add(currentNode.getOwnerId());
                            }

                            // No request is sent when there are no ids. getActivity can be null if
                            // the fragment detached before the load finished, and in that case the
                            // request is skipped.
                            if (usersIds.size() > 0) {
                                UsersRequest usersRequest = new UsersRequest(new ArrayList<>(usersIds));
                                usersRequest.setSenderTag(TAG);
                                Context context = getActivity();
                                if (context != null)
                                    NetworkCore.getUsersData(context, usersRequest);
                            }
                        }
                    }
            );

            addCommentFab = (FloatingActionButton) root.findViewById(R.id.send_comment_fab);
            FrameLayout.LayoutParams fabLayoutParams = (FrameLayout.LayoutParams) addCommentFab.getLayoutParams();
            // startBottomMargin may already hold an offset if onObservedViewChanged ran before the
            // view was built.
            fabLayoutParams.bottomMargin = startBottomMargin + defaultFabBottomMargin;
            addCommentFab.setLayoutParams(fabLayoutParams);

            if (!createFromParent) {
                addCommentFab.setBackgroundTintList(ColorStateList.valueOf(colorTheme));
                addCommentFab.setOnClickListener(new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        createComment();
                    }
                });

                // The button is shown only in editable views of a node whose state is empty or
                // "synchronized"; any other state hides it.
                if (!isReadOnly && (TextUtils.isEmpty(currentNode.getState()) || "synchronized".equals(currentNode.getState()))) {
                    addCommentFab.setVisibility(View.VISIBLE);
                } else {
                    addCommentFab.setVisibility(View.GONE);
                }
            } else {
                addCommentFab.setVisibility(View.GONE);
            }

            UiUtils.setupUI(root, getActivity());
        }

        return root;
    }

    @Override
    protected Animation processFragmentAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /**
     * Opens the create dialog for the current node, and the result comes back through onAccept
     * with Mode.CREATE; it relies on currentNode having been set in onCreateView.
     */
    public void createComment() {
        CreateCommentFragment commentDialog = CreateCommentFragment.newInstance(currentNode.getId(), colorTheme, StpBaseEntity.Mode.CREATE, AppConfig.getInstance().isPortraitOnlyOrientation());
        commentDialog.setCreateCommentDialogListener(this);
        commentDialog.show(getFragmentManager(), "CreateCommentDialog");
    }

    /**
     * With UPDATE, or with a CREATE or DELETE not covered below, visibility follows the current
     * size: shown for zero comments and hidden otherwise.
     */
    private void showHideNoCommentsText(int operation) {
        if (comments != null) {
            // called before adding the first comment (CREATE + comments size == 0): hide the no comments text
            // called before deleting the only comment (DELETE + comments size == 1): show the no comments text
            if (operation == CREATE && comments.size() == 0) {
                noCommentsText.setVisibility(View.GONE);
            } else if (operation == DELETE && comments.size() == 1) {
                noCommentsText.setVisibility(View.VISIBLE);
            } else if (comments.size() == 0) {
                noCommentsText.setVisibility(View.VISIBLE);
            } else {
                noCommentsText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Scrolls to the last position; for example, with five items it scrolls to position 4. An
     * empty adapter is left alone to avoid position -1.
     */
    private void scrollToLast() {
        if (adapter.getItemCount() > 0) {
            commentsListView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Called after the tagged users request succeeds, this reads every stored user rather than
     * only the requested ids. Any exception while getting the dao or starting the job is logged
     * and leaves an empty map.
     */
    private void loadUsers() {
        try {
            final UserDao userDao = (UserDao) DialogNetApplication.getInstance().getStpDatabaseHelper().getStpDao(UserEntity.class);

            userDao.executeAsync(
                    new AsyncJob.AsyncAction<List<UserEntity>>() {
                        @Override
                        public List<UserEntity> doAsync() {
                            return userDao.findAll();
                        }
                    },
                    new AsyncJob.AsyncResultAction<List<UserEntity>>() {
                        @Override
                        public void onResult(List<UserEntity> usersList) {
                            // Clearing first drops users no longer stored, and entries are keyed
                            // by user id so a repeated id keeps the last user read.
                            DetailCommentsFragment.this.users.clear();
                            for (UserEntity user: usersList) {
                                DetailCommentsFragment.this.users.put(user.getId(), user);
                            }

                            // Refreshing lets the rows show owner data from the newly filled map.
                            if (DetailCommentsFragment.this.adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            scrollToLast();

                            showHideNoCommentsText(UPDATE);
                        }
                    }
            );
        } catch (Exception ex) {
            Log.d(TAG, "Can't load users.");
            users = new HashMap<>();
        }
    }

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

    @Override
    protected void handleUserOperationsSuccess(OperationSuccess successResult) {
        // Only replies carrying this fragment's tag trigger a reload, so user requests sent from
        // other screens are ignored.
        if (TAG.equals(successResult.getSenderTag())) {
            loadUsers();
        }
    }

    @Override
    public void onEdit(NodeEntity commentNode) {
        // Opens the edit dialog for an existing comment; the last flag is passed as true here,
        // while createComment reads it from AppConfig.
        CreateCommentFragment editDialog = CreateCommentFragment.newInstance(commentNode.getId(), colorTheme, StpBaseEntity.Mode.EDIT, true);
        editDialog.setCreateCommentDialogListener(this);
        editDialog.show(getFragmentManager(), "EditDialog");
    }

    @Override
    public void onDelete(final NodeEntity comment) {
        new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.delete))
                .content(getResources().getString(R.string.general_confirm_delete_comment_label))
                .positiveText(R.string.general_ok_label)
                .negativeText(R.string.general_cancel_label)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Visibility is updated before the record is removed because
                                    // DELETE expects the old count: one comment left means the
                                    // list is about to become empty.
                                    showHideNoCommentsText(DELETE);
                                    adapter.deleteRecord(comment);
                                    // The local row is marked as deleted first, then a delete
                                    // request tagged with this fragment's tag is sent over the
                                    // network.
                                    dao.markAsDeleted(comment);
                                    DeleteRequest deleteRequest = new DeleteRequest(comment);
                                    deleteRequest.setSenderTag(TAG);
                                    NetworkCore.delete(getActivity(), deleteRequest);
                                }
                            }
                ).show();
    }

    @Override
    public void onAccept(NodeEntity processedNode, StpBaseEntity.Mode mode) {
        // A new comment is appended and scrolled into view; any other mode is treated as an update
        // of a record already in the adapter. UPDATE then resets the empty text from the new size.
        if (StpBaseEntity.Mode.CREATE.equals(mode)) {
            adapter.addRecord(processedNode);
            scrollToLast();
        } else {
            adapter.updateRecord(processedNode);
        }
        showHideNoCommentsText(UPDATE);
    }

    @Override
    public void onScrollHide() {
        // Called from the scroll listener, which is attached only in editable views that are not
        // created from a parent.
        addCommentFab.hide();
    }

    @Override
    public void onScrollShow() {
        addCommentFab.show();
    }

    @Override
    public void onObservedViewChanged(int positionChange) {
        // The offset is stored even before the button exists so that onCreateView applies it
        // later; for example, an offset of 40 with a default of 16 gives a margin of 56.
        startBottomMargin = positionChange;
        if (addCommentFab != null) {
            FrameLayout.LayoutParams fabLayoutParams = (FrameLayout.LayoutParams) addCommentFab.getLayoutParams();
            fabLayoutParams.bottomMargin = startBottomMargin + defaultFabBottomMargin;
            addCommentFab.setLayoutParams(fabLayoutParams);
            Log.w(TAG, "Bottom margin = " + String.valueOf(fabLayoutParams.bottomMargin));
        }
    }
}
