/*
 * Shows the user's favorite nodes as cards. fillData resolves the ids held by FavoriteManager
 * through the dao on a background thread and drops ids whose node is missing or marked deleted. It
 * then replaces both the entities list and the catalog on the main thread. The card menu offers
 * edit, delete and remove-from-favorites, and each handler indexes entities by adapter position,
 * so the list and the catalog must keep the same order and change together. Bus events either
 * trigger a forced data request or, for data loads sent with this fragment's tag, reload the list.
 */
package dk.daltario.stp.dialognet.ui.fragment.maintain;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.network.CRUD;
import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.DeleteRequest;
import dk.daltario.stp.core.utils.FavoriteManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.adapter.CardListAdapter;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.list.Catalog;
import dk.daltario.stp.list.ui.widget.STPCatalog;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends BaseFragment implements STPCatalog.CatalogListener,
                                                                      CardListAdapter.IMenuItemClickListener,
                                                                      CreateNodeFragment.OnCreateEditDoneListener {

    private static final String TAG = "FavoritesFragment";

    /**
     * Backing list for the card positions: fillData replaces it wholesale, and the delete handlers
     * trim it in step with catalog.deleteItem.
     */
    private STPCatalog catalog;
    private List<NodeEntity> entities = new ArrayList<>();
    private FragmentCallBacks listener;
    /**
     * Position of the card whose edit dialog is open, kept so onAccept knows which card to update
     * when the dialog reports back.
     */
    private int editItemPosition;

    public static FavoritesFragment newInstance() {
        Bundle args = new Bundle();

        FavoritesFragment fragment = new FavoritesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The listener is set only when the host implements FragmentCallBacks; otherwise it stays
     * null, and item clicks and the current-node update in onResume are skipped.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentCallBacks) {
            setCallBacksListener((FragmentCallBacks) context);
        }
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_list_view, null);

        catalog = (STPCatalog) fragment.findViewById(R.id.list);
        catalog.init(getActivity(), this);

        // Pull-to-refresh is off, so reloads come only from fillData calls.
        catalog.enableSwipeRefresh(false);
        catalog.setStyle(R.color.default_application_color, ContextCompat.getDrawable(getActivity(), R.drawable.empty_image), "");

        CardListAdapter adapter = new CardListAdapter(getActivity(), R.menu.card, this);
        // Edit and delete show only on entities the user owns, and every other menu item is always
        // shown. For a non-owned entity, edit evaluates to false || false and is hidden, while
        // remove-from-favorites evaluates to true.
        adapter.setItemVisibilityPredicate(new CardListAdapter.IMenuItemVisibilityPredicate() {
            @Override
            public boolean checkItemVisibility(@IdRes int menuItemId, Catalog entity) {
                return (menuItemId != R.id.delete && menuItemId != R.id.edit) || entity.isUserOwner();
            }
        });
        catalog.setAdapter(adapter);

        TextView emptyMessage = (TextView) fragment.findViewById(R.id.no_results);
        emptyMessage.setText(R.string.favorites_screen_not_items_label);
        catalog.setEmptyView(emptyMessage);

        catalog.showLoading(true);
        fillData();
        return fragment;
    }

    private void fillData() {
        catalog.showLoading(true);
        // Runs off the main thread. It builds a separate list, and the shared entities list is
        // replaced on the main thread once loading finishes.
        dao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
            @Override
            public List<NodeEntity> doAsync() {
                List<NodeEntity> result = new ArrayList<>();
                List<String> favorites = FavoriteManager.getCurrentFavorites();
                // Dropping stale ids here prunes FavoriteManager as a side effect of loading, so a
                // node deleted elsewhere leaves favorites on the next load.
                for (String id : favorites) {
                    NodeEntity entity = dao.findById(Long.valueOf(id));
                    if (entity != null && !"deleted".equals(entity.getState())) {
                        result.add(entity);
                    } else {
                        FavoriteManager.removeFromFavorites(id);
                    }
                }
                return result;
            }
        }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
            @Override
            public void onResult(List<NodeEntity> entities) {
                // The list is assigned before the catalog is refilled, so menu callbacks that
                // index entities by adapter position see the same list the catalog displays.
                FavoritesFragment.this.entities = entities;
                catalog.clearAll();
                catalog.setEntities(new ArrayList<Catalog>(entities));
                catalog.showLoading(false);
            }
        });
    }

    /**
     * Each time the screen resumes, the host is told that the current node is the favorites node
     * returned by NodeUtils.
     */
    @Override public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.setCurrentNode(NodeUtils.getFavoritesNode(getActivity()));
        }
    }

    public void setCallBacksListener(FragmentCallBacks listener) {
        this.listener = listener;
    }

    @Override public void onCatalogItemClick(View view, Catalog catalog) {
        if (listener != null) {
            NodeEntity entity = (NodeEntity) catalog;
            // Cards whose node has no home use the default application color; otherwise the home's
            // catalog color is passed on with the click.
            int i = entity.getHome() == null ? ContextCompat.getColor(getActivity(), R.color.default_application_color) : entity.getHome().getCatalogColor();
            listener.onItemClick(entity, i, getTag());
        }
    }

    /**
     * Swipe refresh is disabled in onCreateView, so this callback does nothing.
     */
    @Override public void onCatalogRefresh() {

    }

    @Subscribe
    @Override public void subscribeOnOperationSuccess(OperationSuccess successResult) {
        super.subscribeOnOperationSuccess(successResult);
    }

    @Subscribe
    @Override public void subscribeOnOperationFail(OperationFail failResult) {
        super.subscribeOnOperationFail(failResult);
    }

    /**
     * A DELETE is ignored because removeItem has already dropped the card locally; any other
     * entity operation triggers a forced data request.
     */
    @Override protected void handleEntityOperationsSuccess(OperationSuccess successResult) {
        if (successResult.getType() != EventType.DELETE) {
            executeForceGetDataRequest();
        }
    }

    /**
     * Reloads only for data results sent with this fragment's TAG, so loads started by other
     * screens do not refresh this list.
     */
    @Override protected void handleDataOperationSuccess(OperationSuccess successResult) {
        if (TAG.equals(successResult.getSenderTag())) {
            fillData();
        }
    }

    public void setListener(FragmentCallBacks listener) {
        this.listener = listener;
    }

    @Override public String getFragmentTag() {
        return TAG;
    }

    /**
     * Returns false for unknown ids so the adapter can treat them as unhandled. Edit opens
     * CreateNodeFragment in EDIT mode with this fragment as its done listener and the home color
     * picked as in onCatalogItemClick.
     */
    @Override public boolean menuItemClicked(int menuItemId, final int adapterPosition) {
        boolean handled = true;
        switch (menuItemId) {
            case R.id.edit:
                NodeEntity entity = entities.get(adapterPosition);
                editItemPosition = adapterPosition;
                int i = entity.getHome() == null ? ContextCompat.getColor(getActivity(), R.color.default_application_color) : entity.getHome().getCatalogColor();
                CreateNodeFragment createNodeFragment = CreateNodeFragment.newInstance(entity, entity.getType(), i, StpBaseEntity.Mode.EDIT, true);
                createNodeFragment.setOnCreateEditDoneListener(this);
                createNodeFragment.show(getFragmentManager(), "CreateDialog");
                break;
            case R.id.delete:
                removeItem(adapterPosition);
                break;
            case R.id.remove_from_favorites:
                removeFromFavorites(adapterPosition);
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }

    /**
     * On confirmation, the entity is marked deleted in the local dao and a DeleteRequest tagged
     * with TAG goes out through NetworkCore. The row is then removed from entities and from the
     * catalog at the same position. That position was captured when the menu item was clicked,
     * before the dialog opened.
     */
    private void removeItem(final int adapterPosition) {
        new MaterialDialog.Builder(getActivity()).title(getResources().getString(R.string.general_confirm_delete_item_label))
                                                 .positiveText(R.string.general_ok_label).negativeText(R.string.general_cancel_label)
                                                 .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                     @Override
                                                     public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                                         dao.markAsDeleted(entities.get(adapterPosition));
                                                         DeleteRequest deleteRequest = new DeleteRequest((CRUD) entities.get(adapterPosition));
                                                         deleteRequest.setSenderTag(TAG);
                                                         NetworkCore.delete(getActivity(), deleteRequest);
                                                         entities.remove(adapterPosition);
                                                         catalog.deleteItem(adapterPosition);
                                                     }
                                                 }).show();
    }

    /**
     * Only the favorites entry is removed and the node itself is left alone; entities and the
     * catalog are trimmed at the same position to stay aligned.
     */
    private void removeFromFavorites(final int adapterPosition) {
        new MaterialDialog.Builder(getActivity()).title(R.string.favorites_screen_remove_label)
                                                 .content(getResources().getString(R.string.favorites_screen_confirm_remove_label))
                                                 .positiveText(R.string.general_yes_label).negativeText(R.string.general_no_label)
                                                 .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                     @Override
                                                     public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                                         FavoriteManager.removeFromFavorites(entities.get(adapterPosition).getId());
                                                         entities.remove(adapterPosition);
                                                         catalog.deleteItem(adapterPosition);
                                                     }
                                                 }).show();
    }

    /**
     * Replaces the card at the position saved by menuItemClicked with the edited node returned by
     * the dialog.
     */
    @Override public void onAccept(NodeEntity node, StpBaseEntity.Mode mode) {
        catalog.updateItem(editItemPosition, node);
    }

    /**
     * Refresh hook for the host; reloads the whole list from FavoriteManager and the dao.
     */
    @Override public void updateFragmentData() {
        fillData();
    }
}
