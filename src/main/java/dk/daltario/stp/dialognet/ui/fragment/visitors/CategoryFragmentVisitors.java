/*
 * Lists, for visitors, every non-category node found anywhere below a category, flattening nested
 * categories into one list. fillData shows loading, then on a background thread collects items
 * through the recursive addFinalItemsToList, sorts them and sets a home node on each, and finally
 * replaces the catalog contents on the UI thread. Operation results from the event bus refresh the
 * list.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors;

import android.os.Bundle;

import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.CategoryFragment;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.list.Catalog;

import java.util.ArrayList;
import java.util.List;

/**
 * This is same as CategoryFragment, but for visitors it shows all non-category nodes found under the category.
 */
public class CategoryFragmentVisitors extends CategoryFragment {

    public static CategoryFragmentVisitors newInstance(long nodeId, boolean canCreateArticle, boolean canCreateEvent, int mColorTheme) {
        CategoryFragmentVisitors instance = new CategoryFragmentVisitors();
        Bundle arguments = new Bundle();
        arguments.putLong("nodeId", nodeId);
        arguments.putBoolean("createArticle", canCreateArticle);
        arguments.putBoolean("createEvent", canCreateEvent);
        arguments.putInt("color", mColorTheme);
        instance.setArguments(arguments);
        return instance;
    }

    /**
     * Left empty, so this fragment never reports its node to the host.
     */
    @Override
    protected void setCurrentNodeForListener() {

    }

    @Override
    protected void fillData() {
        catalog.showLoading(true);
        dao.executeAsync(new AsyncJob.AsyncAction<List<NodeEntity>>() {
            @Override
            public List<NodeEntity> doAsync() {
                //Category nodes are not displayed, only their final items
                List<NodeEntity> nodeEntities = new ArrayList<>();
                addFinalItemsToList(parentNode, nodeEntities);

                NodeUtils.sortNodes(parentNode, nodeEntities);

                // When no home node is found, the parent category itself serves as home.
                NodeEntity home = NodeUtils.findHomeNode(parentNode, dao);
                if (home == null) {
                    home = parentNode;
                }

                for (Catalog catalogEntity : nodeEntities) {
                    catalogEntity.setHome(home);
                }

                return nodeEntities;
            }
        }, new AsyncJob.AsyncResultAction<List<NodeEntity>>() {
            @Override
            public void onResult(List<NodeEntity> nodeEntities) {
                catalog.clearAll();
                // The results are copied into a new list typed as Catalog for the catalog.
                catalog.setEntities(new ArrayList<Catalog>(nodeEntities));
                catalog.showLoading(false);
            }
        });
    }

    /**
     * This method check if subNode is CATEGORY - then go deeper for items that are not category nodes.
     * If subNode is final item (like article or event - add to list)
     * @param categoryNode : parentNode to traverse
     * @param result : final results node list
     */
    private void addFinalItemsToList(NodeEntity categoryNode, List<NodeEntity> result){
        // Depth-first: both category types recurse, and any other type is added in child order.
        // Example: A holds article x and subcategory B with event y, giving [x, y] before sorting.
        List<NodeEntity> categorySubItems = dao.getChildNodesWithRelatives(categoryNode);
        for(NodeEntity subItem : categorySubItems){
            if("docCategory".equals(subItem.getType()) || "docCategoryVisitors".equals(subItem.getType())){
                addFinalItemsToList(subItem, result);
            }else{
                result.add(subItem);
            }
        }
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

    @Override
    protected void handleEntityOperationsSuccess(OperationSuccess successResult) {
        // Every entity operation except a delete forces a fresh data request.
        if (successResult.getType() != EventType.DELETE) {
            executeForceGetDataRequest();
        }
    }

    @Override
    protected void handleDataOperationSuccess(OperationSuccess successResult) {
        // Every data result reloads the list, with no check of the sender tag.
        fillData();
    }
}
