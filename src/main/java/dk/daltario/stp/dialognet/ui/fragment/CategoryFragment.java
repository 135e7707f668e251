/*
 * Shows the child nodes of one parent node in a catalog list and lets the user create, edit and
 * delete them. The node id, the two create permissions and the theme colour arrive as arguments,
 * and onCreate reads them, so newInstance must be used to build the fragment. onCreateView wires
 * the catalog, the adapter, the empty view and the floating create control, then calls fillData.
 * fillData loads and sorts the children off the UI thread and replaces the list on the result.
 * Create and edit dialogs report back through onAccept, and bus success events trigger further
 * reloads.
 */
package dk.daltario.stp.dialognet.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.FailEvent;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.DeleteRequest;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.entity.Style;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.adapter.NewsAdapter;
import dk.daltario.stp.dialognet.ui.fragment.maintain.CreateNodeFragment;
import dk.daltario.stp.dialognet.utils.FloatingManager;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.list.Catalog;
import dk.daltario.stp.list.ui.widget.STPCatalog;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment
        implements CreateNodeFragment.OnDialogCloseListener,
        CreateNodeFragment.OnCreateEditDoneListener, STPCatalog.CatalogListener,
        STPCatalog.CatalogEditDeleteListener {

    /**
     * Node whose children are listed; it is also passed to the create dialogs and handed to the
     * activity callback on resume.
     */
    protected NodeEntity parentNode;
    private int colorTheme;
    private NewsAdapter newsAdapter;
    private FragmentCallBacks listener;
    protected STPCatalog catalog;
    private boolean canCreateArticle = false;
    private boolean canCreateEvent = false;
    private TextView emptyMessage;
    /**
     * Either a FloatingActionMenu, a single FloatingActionButton or null, depending on the create
     * permissions; floatingShow and floatingHide branch on its runtime type.
     */
    private View floatingView;
    private ViewGroup buttonContainer;
    /**
     * Cached home node, set once by the first fillData and reused by later reloads.
     */
    private NodeEntity home;

    /**
     * Puts the creation parameters into the argument bundle, so they are restored when the system
     * recreates the fragment and onCreate reads them again.
     */
    public static CategoryFragment newInstance(long nodeId, boolean canCreateArticle,
                                               boolean canCreateEvent, int color) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putLong("nodeId", nodeId);
        args.putBoolean("createArticle", canCreateArticle);
        args.putBoolean("createEvent", canCreateEvent);
        args.putInt("color", color);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onCreate reassigns all four of these fields from the arguments. Values set here before
     * onCreate runs are replaced, so they only last when this is called afterwards.
     */
    public void setupParams(NodeEntity node, boolean canCreateArticle,
                            boolean canCreateEvent, int color) {
        this.parentNode = node;
        this.canCreateArticle = canCreateArticle;
        this.canCreateEvent = canCreateEvent;
        this.colorTheme = color;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getArguments();
        // The parent node is looked up again by id rather than stored, because only the id fits in
        // the bundle.
        parentNode = (NodeEntity) dao.findById(extra.getLong("nodeId"));
        canCreateArticle = extra.getBoolean("createArticle");
        canCreateEvent = extra.getBoolean("createEvent");
        colorTheme = extra.getInt("color");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list_view, null);

        // The floating create control is added to this container by showFloatingView.
        buttonContainer = (ViewGroup) root.findViewById(R.id.list_button_container);
        catalog = (STPCatalog) root.findViewById(R.id.list);
        catalog.init(getActivity(), this);
        catalog.setStyle(colorTheme, ContextCompat.getDrawable(
                getActivity(), R.drawable.empty_image
        ), getString(R.string.general_publish_date_label));
        catalog.addItemDecoration();

        //init adapter
        newsAdapter = new NewsAdapter(getActivity(), new ArrayList<>()
                , new Style(colorTheme, ""));

        catalog.setAdapter(newsAdapter);


        // Scrolling hides and shows the floating control; with no create permission floatingView
        // is null and both calls do nothing.
        catalog.setOnScrollListener(new STPCatalog.CatalogScrollListener() {
            @Override
            public void onScrollHide() {
                floatingHide();
            }

            @Override
            public void onScrollShow() {
                floatingShow();
            }
        });
        catalog.setOnEditDeleteListener(this);

        emptyMessage = (TextView) root.findViewById(R.id.no_results);
        emptyMessage.setText(R.string.general_empty_news_label);
        catalog.setEmptyView(emptyMessage);
        // The loading state stays on until fillData's result callback turns it off.
        catalog.showLoading(true);
        floatingView = showFloatingView(buttonContainer);

        updateFragmentData();
        return root;
    }


    /**
     * The listener is set only when the host activity implements FragmentCallBacks (see onAttach),
     * hence the null check.
     */
    protected void setCurrentNodeForListener() {
        if (listener != null) {
            listener.setCurrentNode(parentNode);
        }
    }

    /**
     * Dialogs recreated by the fragment manager lose the listener set in code, so they are found
     * again by their tags and reconnected before the current node is reported.
     */
    @Override
    public void onResume() {
        super.onResume();
        setDialogListener("createDialog");
        setDialogListener("editDialog");
        setCurrentNodeForListener();
    }


    /**
     * The tags match those passed to show() for the create and edit dialogs; with no such dialog
     * open, nothing happens.
     */
    private void setDialogListener(String tag) {
        Fragment dialogFragment = getFragmentManager().findFragmentByTag(tag);
        if (dialogFragment != null) {
            ((CreateNodeFragment) dialogFragment).setOnCreateEditDoneListener(this);
        }
    }


    @Override
    public void updateFragmentData() {
        fillData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentCallBacks) {
            setCallBacksListener((FragmentCallBacks) context);
        }
    }

    /**
     * Builds nothing unless at least one permission is set. With both, it builds a menu with two
     * mini buttons; with one, it builds a single normal-size button. Each button hides the
     * floating control and opens a CreateNodeFragment in CREATE mode under the tag "createDialog".
     */
    private View showFloatingView(ViewGroup container) {
        View result = null;
        if (canCreateArticle || canCreateEvent) {
            container.setVisibility(View.VISIBLE);
            // Both permissions: the menu fills the container and closes when the user touches
            // outside it.
            if (canCreateArticle && canCreateEvent) {
                FloatingActionMenu menu = (FloatingActionMenu) LayoutInflater.from(getActivity())
                        .inflate(R.layout.floating_menu, null);
                result = menu;
                //set theme
                FloatingManager.setColor(menu, colorTheme);
                menu.setClosedOnTouchOutside(true);
                menu.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(menu);

                FloatingActionButton articleButton = new FloatingActionButton(getActivity());
                articleButton.setButtonSize(FloatingActionButton.SIZE_MINI);
                articleButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
                articleButton.setImageResource(R.drawable.ic_new_article);
                FloatingManager.setColor(articleButton, colorTheme);
                articleButton.setLabelText(getString(R.string.general_create_new_activity_label));
                // The button with the article icon opens the dialog with type "docEvent". The one
                // with the event icon, below, passes "docArticle".
                articleButton.setOnClickListener(new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        floatingHide();
                        CreateNodeFragment createFragment = CreateNodeFragment.newInstance(
                                parentNode, "docEvent", colorTheme,
                                StpBaseEntity.Mode.CREATE, true
                        );
                        createFragment.setOnCreateEditDoneListener(CategoryFragment.this);
                        // The close listener brings the floating control back through
                        // onDialogClosed.
                        createFragment.setOnDialogCloseListener(CategoryFragment.this);
                        createFragment.show(getFragmentManager(), "createDialog");
                    }
                });

                FloatingActionButton eventButton = new FloatingActionButton(getActivity());
                eventButton.setButtonSize(FloatingActionButton.SIZE_MINI);
                eventButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                eventButton.setImageResource(R.drawable.ic_new_event);
                FloatingManager.setColor(eventButton, colorTheme);
                eventButton.setLabelText(getString(R.string.general_new_article_label));
                eventButton.setOnClickListener(new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        floatingHide();
                        CreateNodeFragment createFragment = CreateNodeFragment.newInstance(
                                parentNode, "docArticle", colorTheme,
                                StpBaseEntity.Mode.CREATE, true
                        );
                        createFragment.setOnCreateEditDoneListener(CategoryFragment.this);
                        createFragment.setOnDialogCloseListener(CategoryFragment.this);
                        createFragment.show(getFragmentManager(), "createDialog");
                    }
                });

                menu.addMenuButton(articleButton);
                menu.addMenuButton(eventButton);
            } else {
                // Exactly one permission is set here, so only one type of node can be created.
                FloatingActionButton button = new FloatingActionButton(getActivity());
                button.setButtonSize(FloatingActionButton.SIZE_NORMAL);
                if (canCreateEvent) {
                    button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    button.setImageResource(R.drawable.ic_new_event);
                    FloatingManager.setColor(button, colorTheme);
                    button.setLabelText(getString(R.string.general_new_article_label));
                    button.setOnClickListener(new DialogNetClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            floatingHide();
                            CreateNodeFragment createFragment = CreateNodeFragment.newInstance(
                                    parentNode, "docArticle", colorTheme,
                                    StpBaseEntity.Mode.CREATE, true
                            );
                            // The done listener is not set on this path. onResume attaches it to a
                            // dialog found under "createDialog".
                            createFragment.setOnDialogCloseListener(CategoryFragment.this);
                            createFragment.show(getFragmentManager(), "createDialog");
                        }
                    });

                } else {
                    button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    button.setImageResource(R.drawable.ic_new_article);
                    FloatingManager.setColor(button, colorTheme);
                    button.setLabelText(getString(R.string.general_create_new_activity_label));
                    button.setOnClickListener(new DialogNetClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            floatingHide();
                            CreateNodeFragment createFragment = CreateNodeFragment.newInstance(
                                    parentNode, "docEvent", colorTheme,
                                    StpBaseEntity.Mode.CREATE, true
                            );
                            createFragment.setOnDialogCloseListener(CategoryFragment.this);
                            createFragment.show(getFragmentManager(), "createDialog");
                        }
                    });
                }
                // The single button sits at the bottom right, where the menu places its button.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                // Converts 16 dp to pixels. At a density of 2.0 the margin is 32 px, and at 3.0 it
                // is 48 px.
                int margin = (int) (16 * getResources().getDisplayMetrics().density);
                params.setMargins(0, 0, margin, margin);
                container.addView(button, params);
                result = button;
            }
        }
        return result;
    }

    private void floatingShow() {
        if (floatingView != null) {
            if (floatingView instanceof FloatingActionMenu) {
                ((FloatingActionMenu) floatingView).showMenuButton(true);
            } else {
                ((FloatingActionButton) floatingView).show(true);
            }
        }
    }

    private void floatingHide() {
        if (floatingView != null) {
            if (floatingView instanceof FloatingActionMenu) {
                ((FloatingActionMenu) floatingView).hideMenuButton(true);
            } else {
                ((FloatingActionButton) floatingView).hide(true);
            }
        }
    }


    /**
     * Reloads the whole list. doAsync fetches the children with their relatives, sorts them
     * relative to the parent and stamps each with the home node. onResult clears the catalog, then
     * sets a copy of the list.
     */
    protected void fillData() {
        catalog.showLoading(true);

        dao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
            @Override
            public List<NodeEntity> doAsync() {
                final List<NodeEntity> nodes = dao.getChildNodesWithRelatives(parentNode);
                NodeUtils.sortNodes(parentNode, nodes);
                // The home lookup runs only while nothing is cached. If it finds nothing, the
                // parent node itself becomes home.
                if (home == null) {
                    home = NodeUtils.findHomeNode(parentNode, dao);
                }
                if (home == null) {
                    home = parentNode;
                }
                for (Catalog nodeEntity : nodes) {
                    nodeEntity.setHome(home);
                }
                return nodes;
            }
        }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
            @Override
            public void onResult(List<NodeEntity> nodes) {
                catalog.clearAll();
                // A new ArrayList is passed so the catalog does not hold the list built on the
                // background thread.
                catalog.setEntities(new ArrayList<>(nodes));
                catalog.showLoading(false);
            }
        });
    }

    public void setCallBacksListener(FragmentCallBacks listener) {
        this.listener = listener;
    }

    /**
     * A newly created node is inserted directly. An edit reloads everything instead, since the
     * changed node may sort into a different position. Any other mode does nothing.
     */
    @Override
    public void onAccept(NodeEntity node, StpBaseEntity.Mode mode) {
        if (mode == StpBaseEntity.Mode.CREATE) {
            catalog.insert(node);
        } else if (mode == StpBaseEntity.Mode.EDIT) {
            fillData();
        }
    }

    @Override
    public void onDialogClosed() {
        floatingShow();
    }

    /**
     * The clicked item is cast to NodeEntity, which is the type fillData puts into the catalog.
     * The theme colour and this fragment's tag go to the activity.
     */
    @Override
    public void onCatalogItemClick(View view, Catalog catalog) {
        if (listener != null) {
            listener.onItemClick((NodeEntity) catalog, colorTheme, getTag());
        }
    }

    @Override
    public void onCatalogRefresh() {
        // Pull-to-refresh goes through the base class's data request instead of fillData.
        executeGetDataRequest();
    }

    /**
     * The node is fetched again from the dao by the item's id before it is handed to the edit
     * dialog.
     */
    @Override
    public void onCatalogEditClick(Catalog catalog) {
        CreateNodeFragment createFragment = CreateNodeFragment.newInstance(
                (NodeEntity) dao.findById(catalog.getId()), catalog.getType(), colorTheme,
                StpBaseEntity.Mode.EDIT, true
        );
        createFragment.setOnCreateEditDoneListener(this);
        createFragment.show(getFragmentManager(), "editDialog");
    }

    /**
     * After confirmation, three steps run in order: mark the entity deleted in the local store,
     * send a delete request to the server, and remove the item from the list. Cancelling leaves
     * everything unchanged.
     */
    @Override
    public void onCatalogDeleteClick(final Catalog catalogEntity) {
        new MaterialDialog.Builder(getActivity())
                .title(getResources().getString(R.string.general_confirm_delete_item_label))
                .positiveText(R.string.general_ok_label)
                .negativeText(R.string.general_cancel_label)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dao.markAsDeleted(catalogEntity);
                        NetworkCore.delete(getActivity(), new DeleteRequest((NodeEntity) catalogEntity));
                        catalog.deleteItem(catalogEntity);
                    }
                }).show();
    }

    @Override
    @Subscribe
    public void subscribeOnOperationSuccess(OperationSuccess successResult) {
        super.subscribeOnOperationSuccess(successResult);
    }

    @Override
    @Subscribe
    public void subscribeOnOperationFail(OperationFail failResult) {
        super.subscribeOnOperationFail(failResult);
    }

    /**
     * A success of any type other than DELETE forces a fresh data request. Deletes are skipped
     * because the delete dialog has already removed the item from the list.
     */
    @Override
    protected void handleEntityOperationsSuccess(OperationSuccess successResult) {
        if (successResult.getType() != EventType.DELETE) {
            executeForceGetDataRequest();
        }
    }

    /**
     * When a data operation succeeds, the list is rebuilt from the local store.
     */
    @Override
    protected void handleDataOperationSuccess(OperationSuccess successResult) {
        fillData();
    }

    @Subscribe
    public void dataFailed(FailEvent event) {

    }

    /**
     * Returns a fixed name, so every instance of this fragment reports the same tag.
     */
    @Override
    public String getFragmentTag() {
        return "CategoryFragment";
    }

}
