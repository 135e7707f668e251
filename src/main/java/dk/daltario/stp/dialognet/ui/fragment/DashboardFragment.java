/*
 * Shows the child nodes of one stored node in an STPCatalog list and lets the user open, create,
 * edit or delete them. onCreate loads the node by the id in the arguments and picks the theme
 * color. onCreateView wires the catalog, its listeners and the floating create button, then calls
 * fillData. fillData loads the children in the background and refills the shared entities list in
 * its result callback. Create and edit dialogs report back through onAccept, and success events
 * from the event bus end in a reload or a forced refetch.
 */
package dk.daltario.stp.dialognet.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.DeleteRequest;
import dk.daltario.stp.core.utils.ColorManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.adapter.dashboard.DashboardAdapter;
import dk.daltario.stp.dialognet.ui.fragment.maintain.CreateNodeFragment;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.UserPermissions;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.list.Catalog;
import dk.daltario.stp.list.ui.widget.STPCatalog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DashboardFragment extends BaseFragment implements STPCatalog.CatalogListener,
        STPCatalog.CatalogEditDeleteListener,CreateNodeFragment.OnCreateEditDoneListener {

    /**
     * Backing list for the catalog; fillData clears and refills this same instance, then hands it
     * to the catalog again.
     */
    private List<Catalog> entities;
    private NodeEntity currentNode;
    private STPCatalog catalog;
    private FragmentCallBacks listener;
    /**
     * Theme color from the arguments, passed on to the create and edit dialogs and to item clicks.
     */
    private int mColorTheme;
    private DashboardAdapter dashboardAdapter;
    private TextView emptyMessage;
    private FloatingActionButton floatingActionButton;

    /**
     * The bundle keys "nodeId" and "color" must match the keys read in onCreate.
     */
    public static DashboardFragment newInstance(long nodeId,int color) {
        DashboardFragment dashboardFragment = new DashboardFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("nodeId", nodeId);
        bundle.putInt("color",color);
        dashboardFragment.setArguments(bundle);
        return dashboardFragment;
    }


    /**
     * Built in the constructor so the list already exists when onCreateView passes it to the
     * catalog, before any data has loaded.
     */
    public DashboardFragment() {
        entities = new LinkedList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Defaults to -1 when the argument is absent.
        final long nodeId = args.getLong("nodeId", -1);
        currentNode = (NodeEntity) dao.findById(nodeId);
        // The resource default is used only when the arguments carry no "color" entry.
        mColorTheme = args.getInt("color",ContextCompat.getColor(getActivity(),R.color.default_application_color));
        // Created once per fragment instance; onCreateView attaches it to each newly inflated
        // catalog.
        dashboardAdapter = new DashboardAdapter(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_dashboard, null);

        catalog = (STPCatalog) fragment.findViewById(R.id.list);
        catalog.init(getActivity(), this);
        catalog.setStyle(R.color.default_application_color,
                ContextCompat.getDrawable(getActivity(), R.drawable.empty_image), "");
        catalog.setAdapter(dashboardAdapter);
        // The callbacks read floatingActionButton when they run, not at registration, so the later
        // assignment in this method is what they use.
        catalog.setOnScrollListener(new STPCatalog.CatalogScrollListener() {
            @Override
            public void onScrollHide() {
                floatingActionButton.hide(true);
            }

            @Override
            public void onScrollShow() {
                floatingActionButton.show(true);
            }
        });
        catalog.setOnEditDeleteListener(this);
        catalog.setEntities(entities);
        emptyMessage = (TextView) fragment.findViewById(R.id.no_results);
        emptyMessage.setText(R.string.general_empty_dashboard_label);
        // Stays visible until fillData's result callback turns it off.
        catalog.showLoading(true);
        catalog.setEmptyView(emptyMessage);
        floatingActionButton = (FloatingActionButton) fragment.findViewById(R.id.list_floating_button);
        // The button appears only when UserPermissions allows creating a message under the current
        // node.
        if(UserPermissions.isAllowedToCreateMessage(currentNode)){
            floatingActionButton.setVisibility(View.VISIBLE);
        }else{
            floatingActionButton.setVisibility(View.GONE);
        }
        if (UserPermissions.isAllowedToCreateMessage(currentNode)) {
            floatingActionButton.setVisibility(View.VISIBLE);
            // Normal, pressed and ripple colors all come from the current node's own color.
            floatingActionButton.setColorNormal(ColorManager.getColor(currentNode.getColor()));
            floatingActionButton.setColorPressed(ColorManager.getColor(currentNode.getColor()));
            floatingActionButton.setColorRipple(ColorManager.getColor(currentNode.getColor()));
            floatingActionButton.setOnClickListener(new DialogNetClickListener() {
                @Override
                public void onViewClick(View view) {
                    final CreateNodeFragment createNodeFragment = CreateNodeFragment.newInstance(
                            currentNode, "docMessage", mColorTheme, StpBaseEntity.Mode.CREATE,true);
                    // Registering this fragment routes the dialog's result to onAccept.
                    createNodeFragment.setOnCreateEditDoneListener(DashboardFragment.this);
                    createNodeFragment.show(getFragmentManager(), "createDialog");

                }
            });
        }
        // Runs last because its result callback writes into the catalog configured above.
        fillData();
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null when the host does not implement FragmentCallBacks and setCallBacksListener was
        // never called.
        if (listener != null) {
            listener.setCurrentNode(currentNode);
        }
    }

    @Override
    public String getFragmentTag() {
        // Also used as the sender tag on the delete requests sent by this fragment.
        return "DashboardFragment";
    }

    public void setCallBacksListener(final FragmentCallBacks listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is registered automatically only if it implements FragmentCallBacks.
        if (context instanceof FragmentCallBacks) {
            setCallBacksListener((FragmentCallBacks) context);
        }
    }

    /**
     * fill data into catalog view
     */
    private void fillData() {
        // doAsync runs the dao queries through dao.executeAsync, and onResult replaces the
        // displayed rows; every reload path (view creation, edit, data success,
        // updateFragmentData) goes through here.
        catalog.showLoading(true);
        dao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
            @Override
            public List<NodeEntity> doAsync() {
                List<NodeEntity> messages = dao.getChildNodes(currentNode.getId());
                for (Catalog message : messages) {
                    // The home node is looked up through the dao once per child, so the lookups
                    // run inside the async job rather than in onResult.
                    message.setHome(NodeUtils.findHomeNode(message, dao));
                }
                return messages;
            }
        }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
            @Override
            public void onResult(List<NodeEntity> nodeEntities) {
                // Both the catalog and entities are emptied first, so repeated reloads replace the
                // rows instead of appending duplicates.
                catalog.clearAll();
                entities.clear();
                // Children are ordered with NodeUtils.dateDescComparator before being copied into
                // entities.
                Collections.sort(nodeEntities,NodeUtils.dateDescComparator);
                for (NodeEntity nodeEntity : nodeEntities) {
                    entities.add(nodeEntity);
                }
                catalog.setEntities(entities);
                catalog.showLoading(false);
            }
        });
    }

    @Override
    public void onCatalogItemClick(View view, Catalog catalog) {
        if (listener != null) {
            // Passes getTag(), the tag the fragment manager holds, not the fixed string from
            // getFragmentTag().
            listener.onItemClick((NodeEntity) catalog, mColorTheme, getTag());
        }
    }

    @Override
    public void onCatalogRefresh() {
        // Refresh is delegated to the inherited request method instead of calling fillData
        // directly.
        executeGetDataRequest();
    }

    @Override
    public void onCatalogEditClick(final Catalog catalog) {
        // The node is fetched again by id from the dao, so the dialog edits the stored entity
        // rather than the clicked row object.
        final CreateNodeFragment createNodeFragment = CreateNodeFragment.newInstance((NodeEntity) dao.findById(catalog.getId())
                ,"docMessage",mColorTheme,StpBaseEntity.Mode.EDIT,false);
        createNodeFragment.setOnCreateEditDoneListener(DashboardFragment.this);
        createNodeFragment.show(getFragmentManager(),"editDialog");

    }

    @Override
    public void onCatalogDeleteClick(final Catalog catalogEntity) {
        // A null entity opens no dialog.
        if (catalogEntity != null) {
            new MaterialDialog.Builder(getActivity())
                    .title(getResources().getString(R.string.delete))
                    .content(getResources().getString(R.string.general_confirm_delete_item_label))
                    .positiveText(R.string.general_ok_label)
                    .negativeText(R.string.general_cancel_label)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // On confirm the node is marked deleted locally, a delete request
                            // tagged with this fragment is sent, and the row is removed from the
                            // catalog without a reload.
                            dao.markAsDeleted(catalogEntity);
                            final DeleteRequest deleteRequest = new DeleteRequest((NodeEntity) catalogEntity);
                            deleteRequest.setSenderTag(getFragmentTag());
                            NetworkCore.delete(getActivity(), deleteRequest);
                            catalog.deleteItem(catalogEntity);
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onAccept(NodeEntity node, StpBaseEntity.Mode mode) {
        // A created node is inserted as a single row; any other mode reloads the whole list
        // through fillData.
        if(StpBaseEntity.Mode.CREATE.equals(mode)){
            catalog.insert(node);
        }else{
            fillData();
        }
    }

    @Override
    @Subscribe
    public void subscribeOnOperationSuccess(OperationSuccess successResult) {
        super.subscribeOnOperationSuccess(successResult);
    }

    @Override
    protected void handleDataOperationSuccess(OperationSuccess successResult) {
        // Data operation successes are answered with a local reload from the dao.
        fillData();
    }

    @Override
    protected void handleEntityOperationsSuccess(OperationSuccess successResult) {
        // Delete successes are skipped because onCatalogDeleteClick has already removed the row;
        // other entity operations force a fresh fetch.
        if(successResult.getType() != EventType.DELETE) {
            executeForceGetDataRequest();
        }
    }

    @Override
    @Subscribe
    public void subscribeOnOperationFail(OperationFail failResult) {
        super.subscribeOnOperationFail(failResult);
    }

    @Override
    public void updateFragmentData() {
        // Lets the host trigger the same dao reload that fillData performs elsewhere.
        fillData();
    }
}
