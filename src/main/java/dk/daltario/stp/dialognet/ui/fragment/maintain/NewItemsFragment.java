/*
 * When the view is created, it shows the loading state and reads the unread items through the dao
 * off the main thread. On the main thread it then fills the card list and marks those same items
 * read. A host that implements FragmentCallBacks is told on resume that the new-items node is
 * current, and receives item clicks along with the card's color. updateFragmentData runs the same
 * load again.
 */
package dk.daltario.stp.dialognet.ui.fragment.maintain;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.request.SetReadRequest;
import dk.daltario.stp.core.utils.user.UserManager;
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

/**
 * Lists the items of the current home that are new to the user (NodeDao.getUnreadItems) and marks
 * them read, on the server and locally, once they are shown.
 */
public class NewItemsFragment extends BaseFragment implements STPCatalog.CatalogListener {

    /**
     * Returned by getFragmentTag. Item clicks pass getTag() instead.
     */
    private static final String TAG = "NewItemsFragment";

    private STPCatalog catalog;
    private FragmentCallBacks listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null if the host does not implement FragmentCallBacks, and every use
        // checks for that.
        if (context instanceof FragmentCallBacks) {
            listener = (FragmentCallBacks) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_list_view, null);

        catalog = (STPCatalog) fragment.findViewById(R.id.list);
        catalog.init(getActivity(), this);
        // Swipe-refresh is off, which is why onCatalogRefresh has nothing to do.
        catalog.enableSwipeRefresh(false);
        catalog.setStyle(R.color.default_application_color, ContextCompat.getDrawable(getActivity(), R.drawable.empty_image), "");
        catalog.setAdapter(new CardListAdapter(getActivity()));

        TextView emptyMessage = (TextView) fragment.findViewById(R.id.no_results);
        emptyMessage.setText(R.string.new_items_screen_not_items_label);
        catalog.setEmptyView(emptyMessage);

        // fillData uses catalog, so it runs only after the catalog is set up.
        fillData();
        return fragment;
    }

    private void fillData() {
        catalog.showLoading(true);
        // First the query runs through the dao, then the result handler below touches the views
        // with the list it returned.
        dao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
            @Override
            public List<NodeEntity> doAsync() {
                return dao.getUnreadItems();
            }
        }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
            @Override
            public void onResult(List<NodeEntity> entities) {
                catalog.clearAll();
                // A List<NodeEntity> is not a List<Catalog> in Java generics, so the entities are
                // copied into a Catalog-typed list. Each NodeEntity is a Catalog, as the cast in
                // onCatalogItemClick relies on.
                catalog.setEntities(new ArrayList<Catalog>(entities));
                catalog.showLoading(false);
                // Items are marked only after they are on screen, so this visit still lists them
                // as new.
                markAsRead(entities);
            }
        });
    }

    /**
     * The items stay listed as new on this screen; the next visit no longer shows them.
     */
    private void markAsRead(List<NodeEntity> entities) {
        // Nothing is marked when the list is empty, when the fragment has no activity by the time
        // the result arrives, or when the current user is a common user.
        if (entities.isEmpty() || getActivity() == null || UserManager.getCurrentUser().isCommonUser()) {
            return;
        }
        // The ids are sent as one comma-joined string: ids 4, 9 and 12 become "4,9,12".
        List<String> ids = new ArrayList<>();
        for (NodeEntity entity : entities) {
            ids.add(String.valueOf(entity.getId()));
        }
        NetworkCore.markRead(getActivity(), new SetReadRequest(TextUtils.join(",", ids)));
        // The local marking happens right away, without waiting for the server's reply.
        dao.markAllAsOld(entities);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.setCurrentNode(NodeUtils.getNewItemsNode(getActivity()));
        }
    }

    @Override
    public void onCatalogItemClick(View view, Catalog catalog) {
        if (listener != null) {
            NodeEntity entity = (NodeEntity) catalog;
            // The card's color comes from its home's catalog color. A node with no home uses the
            // default application color.
            int color = entity.getHome() == null ? ContextCompat.getColor(getActivity(), R.color.default_application_color) : entity.getHome().getCatalogColor();
            listener.onItemClick(entity, color, getTag());
        }
    }

    @Override
    public void onCatalogRefresh() {

    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void updateFragmentData() {
        fillData();
    }
}
