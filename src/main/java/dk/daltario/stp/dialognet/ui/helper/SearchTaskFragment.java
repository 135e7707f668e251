package dk.daltario.stp.dialognet.ui.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.extensions.concurrency.AsyncJob;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for search nodes in library.
 */
public class SearchTaskFragment extends Fragment {

    public static final String TAG = "SearchTaskFragment";

    /**
     * Callback listener
     */
    private SearchTaskFragmentCallbacks listener;

    /**
     * Interface used as fragment callback
     */
    public interface SearchTaskFragmentCallbacks {
        /**
         * Called when search job finished
         *
         * @param nodeEntityList list of {@link NodeEntity} that matches search criteria
         */
        void onSearchFinished(List<NodeEntity> nodeEntityList);
    }

    /**
     * Node DAO
     */
    private NodeDao nodeDao;
    /**
     * Search result
     */
    private List<NodeEntity> searchResult = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SearchTaskFragmentCallbacks) {
            listener = (SearchTaskFragmentCallbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes so a running search can deliver its result to the
        // new host.
        setRetainInstance(true);

        //Open Dao
        try {
            nodeDao = (NodeDao) DialogNetApplication.getInstance()
                    .getStpDatabaseHelper().getStpDao(NodeEntity.class);
        } catch (Exception e) {
            // If this fails nodeDao stays null, and startSearch later fails inside its try block
            // and is only logged.
            Log.e(TAG, "Can't get dao.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a result that arrives while detached is dropped instead of reaching a
        // destroyed activity.
        listener = null;
    }

    /**
     * Sets {@link SearchTaskFragmentCallbacks} listener
     *
     * @param searchListener listener implementation
     */
    public void setListener(SearchTaskFragmentCallbacks searchListener) {
        listener = searchListener;
    }

    /**
     * Executes search job
     *
     * @param keyword search term
     * @param homeIds home id's to search in
     */
    public void startSearch(final String keyword, final List<String> homeIds) {
        //Validate input
        if (TextUtils.isEmpty(keyword) || homeIds == null || homeIds.isEmpty()) {
            // The same searchResult list is reused for every empty result, so listeners should not
            // keep it.
            searchResult.clear();
            if (listener != null) {
                listener.onSearchFinished(searchResult);
            }
            return;
        }

        //Try to do search
        try {
            nodeDao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
                @Override
                public List<NodeEntity> doAsync() {
                    return nodeDao.getSearch(keyword, homeIds);
                }
            }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
                @Override
                public void onResult(List<NodeEntity> nodeEntities) {
                    if (listener != null) {
                        listener.onSearchFinished(nodeEntities);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Error while searching.");
        }
    }
}
