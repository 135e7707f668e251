/*
 * A DAO over node rows stored with ORMLite. Each reader builds a where clause from the visibility
 * flags (hide, hideMobile), the deletion state, type strings and the tree links (parentId, the
 * comma-separated pathId and relatives). On failure a reader logs the error and returns an empty
 * result or zero. Location filters read the current home location from UserManager. synchronize
 * merges server lists into the table in transactions, then rebuilds each home node's childIds by
 * walking folders recursively through getChildNodesWithRelatives. Many queries push clauses onto
 * ORMLite's where stack and fold them with and(n) or or(n), so each count must match the clauses
 * pushed before it.
 */
package dk.daltario.stp.dialognet.data.process;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import dk.daltario.stp.calendar.utils.DateUtils;
import dk.daltario.stp.core.data.entity.StpBaseEntity;
import dk.daltario.stp.core.data.process.impl.StpBaseDaoImpl;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.extensions.concurrency.AsyncJob;
import dk.daltario.stp.list.Catalog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class NodeDao extends StpBaseDaoImpl {
    public static final String TAG = NodeDao.class.getSimpleName();

    public NodeDao(ConnectionSource connectionSource, Class<? extends NodeEntity> dataClass) throws SQLException {
        super(connectionSource, NodeEntity.class);
    }

    /**
     * Adds to the where the nodes whose comma-separated pathId holds the id as a whole element, so
     * 12 does not match a path through 123.
     */
    protected static Where<NodeEntity, Long> pathHolds(Where<NodeEntity, Long> where, Object id) {
        // The path is wrapped in commas before the match, so with id 12 the pattern %,12,% matches
        // pathId 1,12,30 as ,1,12,30, and also a path that starts or ends with 12. The id is bound
        // as a string argument. The clause is pushed onto the given where, and the caller joins it
        // with and() or or().
        return where.raw("(',' || pathId || ',') LIKE ?", new SelectArg(SqlType.STRING, "%," + id + ",%"));
    }

    /**
     * Get all Home Nodes
     */
    public List<NodeEntity> getHomeNodes() {
        return getHomeNodesById(0);
    }

    public List<NodeEntity> getRootNodes() {
        // findAllForType belongs to the base DAO. A null from it becomes an empty list, so callers
        // can iterate without a check.
        List<NodeEntity> homeNodes = findAllForType("docRoot");
        return homeNodes == null ? new ArrayList<NodeEntity>() : homeNodes;
    }

    /**
     * get any list of nodes by pathId of parent node
     *
     * @param id id of parent node, 0 for all home nodes
     */
    public List<NodeEntity> getHomeNodesById(long id) {
        // Starts empty, so a failed query still returns an empty list rather than null. The other
        // list readers here return an empty list on failure as well.
        List<NodeEntity> homeNodes = new ArrayList<>();
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // The id must be a whole element of the comma-separated pathId, so 12 does not match
            // 123. With id 0 the path filter is left out and every home-type node is returned.
            if (id != 0) {
                // The chain ends with and(), so the path clause added by pathHolds is the clause
                // that completes it.
                pathHolds(queryBuilder.where().eq("hide", false).and().eq("hideMobile", false).and().eq("type", AppConfig.getInstance().getHomeDocType())
                        .and(), id);
            } else {
                queryBuilder.where().eq("hide", false).and().eq("hideMobile", false).and().eq("type", AppConfig.getInstance().getHomeDocType());
            }
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            homeNodes = query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, "Can't get home nodes.");
        }
        return homeNodes;
    }

    /**
     * Finds visible, non-deleted docEvent nodes that are not folders and sit under the parent node
     * or under any node listed in its relatives.
     */
    public List<NodeEntity> getEvents(NodeEntity parentNode) {
        List<NodeEntity> events = new ArrayList<>();
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // The five conditions fold into one and-clause at once. The path clauses pushed after
            // it are joined to that clause by and(2), which combines the last two clauses on the
            // where stack.
            Where<NodeEntity, Long> where = queryBuilder.where();
            where.and(
                    where.eq("hide", false),
                    where.eq("hideMobile", false),
                    where.eq("type", "docEvent"),
                    where.eq("isFolder", false),
                    where.ne("state", "deleted")
            );
            // With no relatives, only the parent's own id is matched in the path.
            if (TextUtils.isEmpty(parentNode.getRelatives())) {
                pathHolds(where, parentNode.getId());
                where.and(2);
            } else {
                // relatives is a comma list. For example, 7,9 gives two ids.
                String[] eventsRelatives = parentNode.getRelatives().split(",");
                List<String> idList = Arrays.asList(eventsRelatives);

                // With ids 7 and 9, three path clauses are pushed (parent, 7, 9), or(3) folds
                // them, and and(2) joins the result to the base conditions. With a single
                // relative, the whole relatives string goes to pathHolds next to the parent id.
                if (idList.size() > 1) {
                    pathHolds(where, parentNode.getId());
                    for (int i = 0; i < idList.size(); i++) {
                        pathHolds(where, idList.get(i));
                    }
                    where.or(idList.size() + 1);
                    where.and(2);
                } else {
                    where.or(
                            pathHolds(where, parentNode.getId()),
                            pathHolds(where, parentNode.getRelatives())
                    );
                    where.and(2);
                }
            }
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            events = query(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, "Can't get repeatable events.");
        }
        return events;
    }

    /**
     * Passing max -1 leaves the rows unsorted and unlimited.
     */
    public List<NodeEntity> getChildNodes(long parentId) {
        return getChildNodes(parentId, -1);
    }

    /**
     * get list of children nodes
     * by node id (parentId in DB)
     *
     * @param parentId - id of parent node
     */
    public List<NodeEntity> getChildNodes(long parentId, long max) {
        List<NodeEntity> homeNodes = new ArrayList<>();
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // Matches direct children by parentId only. Skype, comment and subscriber nodes and
            // deleted rows are left out.
            queryBuilder.where().eq("hide", false).and().eq("hideMobile", false)
                    .and().eq("parentId", parentId)
                    .and().ne("type", "docSkype")
                    .and().ne("type", "docComment")
                    .and().ne("type", "docSubscriber")
                    .and().ne("state", "deleted");
            // A max of zero or less skips this step. A positive max sorts by startDate, newest
            // first, and caps the number of rows.
            if (max > 0) {
                queryBuilder.orderBy("startDate", false).limit((long) 5);
            }
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            homeNodes = query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, "Can't get child nodes.");
        }
        return homeNodes;
    }

    public long getCommentsCount(long nodeId) {
        // Counts visible, non-deleted docComment rows whose parentId is the node. Stays 0 if the
        // count fails.
        long countComments = 0;
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            countComments = queryBuilder.where()
                    .eq("parentId", nodeId)
                    .and()
                    .eq("hide", false)
                    .and()
                    .eq("hideMobile", false)
                    .and()
                    .eq("type", "docComment")
                    .and()
                    .ne("state", "deleted")
                    .countOf();
        } catch (SQLException e) {
            Log.e(TAG, "Can't get count of node comments.");
        }
        return countComments;
    }

    public List<NodeEntity> getChildNodesWithRelatives(NodeEntity node) {
        // A null node yields an empty list and runs no query.
        if (node == null) {
            return new ArrayList<>();
        }
        List<NodeEntity> childNodes = new ArrayList<>();
        List<String> idList;
        //get all IDs
        String[] eventsRelatives = (String.valueOf(node.getId()) + "," + node.getRelatives()).split(",");
        // For example, node 5 with relatives 8,9 gives ids 5, 8 and 9. String.split drops trailing
        // empty strings, so with empty relatives the text 5, yields only 5.
        idList = Arrays.asList(eventsRelatives);
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            Where<NodeEntity, Long> where = queryBuilder.where();
            where.eq("hide", false);
            where.eq("hideMobile", false);
            where.ne("state", "deleted");
            // Three base conditions plus the or of all parentId matches make four clauses, which
            // and(4) folds into one.
            if (!idList.isEmpty()) {
                for (String id : idList) {
                    where.eq("parentId", id);
                }
                where.or(idList.size());
            }
            where.and(4);
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            childNodes = query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, "Can't get home nodes");
        } catch (Exception e) {
            Log.e(TAG, "Can't get home nodes.");
        }
        return childNodes;
    }

    /**
     * Returns the current user's own docSubscriber nodes. The six conditions are pushed one by one
     * and folded by and(6).
     */
    public List<NodeEntity> getMySubscriptions() {
        List<NodeEntity> myIdeas = new ArrayList<>();
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            Where<NodeEntity, Long> where = queryBuilder.where();
            where.eq("hide", false);
            where.eq("hideMobile", false);
            where.eq("isFolder", false);
            where.eq("type", "docSubscriber");
            where.ne("state", "deleted");
            where.eq("ownerId", UserManager.getCurrentUserID());
            where.and(6);
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            myIdeas = query(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, "Can't get new nodes.", e);
        }
        return myIdeas;
    }

    public List<NodeEntity> getNewestNodes() {
        // The home location is matched as a substring of the node's location column, which
        // synchronize fills as a comma list.
        String locationArgs = String.valueOf(UserManager.getCurrentHomeLocation());
        List<NodeEntity> nodes = new ArrayList<>();
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // Four single clauses plus the or of three types make five, folded by and(5).
            Where<NodeEntity, Long> where = queryBuilder.where();
            where.eq("hide", false);
            where.eq("hideMobile", false);
            where.ne("state", "deleted");
            where.like("location", "%" + locationArgs + "%");
            where.or(
                    where.eq("type", "docArticle"),
                    where.eq("type", "docEvent"),
                    where.eq("type", "docArticleVideo")
            );
            where.and(5);
            // Keeps the five most recently updated matches, newest first.
            queryBuilder.orderBy("updateDate", false).limit((long) 5);
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            nodes = query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, "Can't get child nodes.");

        }
        return nodes;
    }

    /**
     * Finds nodes flagged isNew among six content types within the current home location. The
     * pushed clauses fold with and(6).
     */
    public List<NodeEntity> getUnreadItems() {
        String locationArgs = String.valueOf(UserManager.getCurrentHomeLocation());
        List<NodeEntity> nodes;
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            Where<NodeEntity, Long> where = queryBuilder.where();
            where.eq("hide", false);
            where.eq("hideMobile", false);
            where.eq("isFolder", false);
            where.eq("isNew", true);
            where.like("location", "%" + locationArgs + "%");
            where.or(
                    where.eq("type", "docEvent"),
                    where.eq("type", "docArticle"),
                    where.eq("type", "docArticleVideo"),
                    where.eq("type", "docMessage"),
                    where.eq("type", "docVideo"),
                    where.eq("type", "docPdf")
            );
            where.and(6);
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            nodes = query(preparedQuery);
        } catch (SQLException e) {
            // Collections.emptyList() is immutable, so unlike the other readers a failed call here
            // returns a list that callers cannot add to.
            nodes = Collections.emptyList();
            Log.e(TAG, "can't get new items");
        }
        return nodes;
    }

    /**
     * A soft delete: the row stays, and its state becomes deleted, which the state filters above
     * exclude. If findById yields null, the NullPointerException from setState is caught and
     * nothing is written.
     */
    public void markAsDeleted(Catalog entity) {
        try {
            NodeEntity node = (NodeEntity) findById(entity.getId());
            node.setState("deleted");
            updateNode(node);
        } catch (NullPointerException exc) {
        }
    }

    /**
     * SQLException is logged, and any other exception is dropped, so callers get no signal that
     * the update failed.
     */
    public void updateNode(NodeEntity node) {
        try {
            update(node);
        } catch (SQLException e) {
            Log.e(TAG, "Can't update node.");
        } catch (Exception e) {
        }
    }

    /**
     * Lists the visible, non-deleted docSubscriber children of a node. getSubscribersCount counts
     * the same set.
     */
    public List<NodeEntity> getSubscribeNodes(long nodeId) {
        List<NodeEntity> homeNodes = new ArrayList<>();
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            queryBuilder
                    .where()
                    .eq("hide", false)
                    .and()
                    .eq("hideMobile", false)
                    .and()
                    .eq("parentId", nodeId)
                    .and()
                    .eq("type", "docSubscriber")
                    .and()
                    .ne("state", "deleted");
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();

            homeNodes = query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, "Can't get child nodes.");
        }
        return homeNodes;
    }

    /**
     * A node counts as hidden here if either flag is set; its state is not checked. getSearch uses
     * these ids to drop their whole subtrees.
     */
    public List<NodeEntity> getHiddenNodes() {
        List<NodeEntity> hiddenNodes = new ArrayList<>();
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            queryBuilder
                    .where()
                    .eq("hide", true)
                    .or()
                    .eq("hideMobile", true);
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            hiddenNodes = query(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, "Can't get hidden nodes.");
        }
        return hiddenNodes;
    }


    /**
     * Returns visible, non-deleted nodes in the current home location whose name, nodeName or
     * title contains the text. Excluded types, direct children of the location node, subtrees of
     * hidden nodes and children of the given home nodes are left out.
     */
    public List<NodeEntity> getSearch(String query, List<String> homeNodes) {

        List<NodeEntity> matchesNodes = new ArrayList<>();
        // Loaded before the main query so that each hidden id can become a NOT LIKE path clause.
        List<NodeEntity> hiddenList = getHiddenNodes();
        String locationArgs = String.valueOf(UserManager.getCurrentHomeLocation());
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // Five single clauses, one and of nine type exclusions and one or of three text
            // matches make seven clauses, which and(7) folds.
            Where<NodeEntity, Long> where = queryBuilder.where();
            where.eq("hide", false);
            where.eq("hideMobile", false);
            where.like("location", "%" + locationArgs + "%");
            where.ne("parentId", locationArgs);
            where.ne("state", "deleted");
            where.and(
                    where.ne("type", "docRoot"),
                    where.ne("type", "docSkype"),
                    where.ne("type", "skype_user_type"),
                    where.ne("type", "docHome"),
                    where.ne("type", "docComment"),
                    where.ne("type", "docUserWeb"),
                    where.ne("type", "docEmployee"),
                    where.ne("type", "docEmployees"),
                    where.ne("type", "docSubscriber")
            );
            // the search text is bound as query arguments
            where.or(
                    where.like("name", new SelectArg("%" + query + "%")),
                    where.like("nodeName", new SelectArg("%" + query + "%")),
                    where.like("title", new SelectArg("%" + query + "%"))
            );
            where.and(7);
            // This runs only when hidden nodes exist. Each hidden-id path match is negated, and
            // all of them are joined to the main clause with one and().
            if (!hiddenList.isEmpty()) {
                // Uses the same comma-wrapped path match as pathHolds, negated, so any node whose
                // path passes through a hidden node is dropped.
                for (int i = 0; i < hiddenList.size(); i++) {
                    where.raw("(',' || pathId || ',') NOT LIKE ?", new SelectArg(SqlType.STRING, "%," + hiddenList.get(i).getId() + ",%"));
                }
                where.and(hiddenList.size() + 1);
            }

            // Each home node id adds a parentId exclusion, and and(size) folds them into one
            // clause. and(2) then joins that clause to the main one. For example, two home nodes
            // push two clauses, and(2) folds them, then and(2) joins the result.
            if (!homeNodes.isEmpty()) {
                for (int i = 0; i < homeNodes.size(); i++) {
                    where.ne("parentId", homeNodes.get(i));
                }
                where.and(homeNodes.size());
                where.and(2);
            }
            PreparedQuery<NodeEntity> searchQuery = queryBuilder.prepare();
            matchesNodes = query(searchQuery);
        } catch (Exception e) {
            Log.e(TAG, "Can't find nodes.", e);
        }
        return matchesNodes;
    }

    /**
     * Builds an AsyncJob that runs action in the background and passes its result to resultAction
     * when it finishes.
     */
    public <T> void executeAsync(AsyncJob.AsyncAction<T> action, AsyncJob.AsyncResultAction<T> resultAction) {
        new AsyncJob.AsyncJobBuilder<T>()
                .doInBackground(action)
                .doWhenFinished(resultAction)
                .create()
                .start();
    }

    /**
     * Reloads the row by id, so the update writes the stored values with only isNew cleared. A
     * null lookup ends in a caught NullPointerException.
     */
    public void markAsOld(NodeEntity node) {
        try {
            NodeEntity nodeEntity = (NodeEntity) findById((node.getId()));
            nodeEntity.setNew(false);
            updateNode(nodeEntity);
        } catch (NullPointerException exc) {
        }
    }

    public void markAllAsOld(final List<NodeEntity> nodeEntityList) {
        try {
            // All updates share one transaction. updateNode catches its own errors, but a null
            // lookup throws out of call(), so ORMLite rolls back the transaction and the outer
            // catch discards the exception.
            TransactionManager.callInTransaction(connectionSource,
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            for (NodeEntity nodeEntity : nodeEntityList) {
                                NodeEntity node = (NodeEntity) findById((nodeEntity.getId()));
                                node.setNew(false);
                                updateNode(node);
                            }
                            return null;
                        }
                    });
        } catch (Exception e) {
        }
    }

    @Override
    public <T extends StpBaseEntity> int synchronize(List<T> listToUpdate, List<T> listToDelete) {
        // Stays 0 unless the update transaction completes. Deletions are never counted.
        int updatedRowsQty = 0;

        try {
            String locationArgs;
            // With an empty location, new rows get an empty location and existing rows keep
            // theirs, because contains("") is true. The childIds refresh at the end is also
            // skipped.
            if (!TextUtils.isEmpty(UserManager.getCurrentHomeLocation())) {
                locationArgs = String.valueOf(UserManager.getCurrentHomeLocation());
            } else {
                locationArgs = "";
            }
            // A user id of 0 becomes an empty string, the form compared against ownerId below.
            String userId = UserManager.getCurrentUserID() == 0 ? "" : String.valueOf(UserManager.getCurrentUserID());

            if (listToUpdate != null && !listToUpdate.isEmpty()) {
                // Copied into final locals so the anonymous Callable can capture them.
                final String finalLocationArgs = locationArgs;
                final String finalUserId = userId;
                updatedRowsQty = TransactionManager.callInTransaction(connectionSource, new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                int taskResult;
                                int updatedRows = 0;
                                NodeEntity itemInDb;
                                for (final T items : listToUpdate) {

                                    NodeEntity newEntity = (NodeEntity) items;
                                    // Looked up before any change; a null result means the row is
                                    // not yet stored.
                                    itemInDb = (NodeEntity) findById(newEntity.getId());
                                    // A row not found by id but sharing fldExtra with a stored row
                                    // is treated as a replacement. The stored row is deleted
                                    // before the new one is created.
                                    if (!TextUtils.isEmpty(newEntity.getFldExtra()) && itemInDb == null) {
                                        try {
                                            NodeEntity oldEntity = findByFldExtra(newEntity.getFldExtra());
                                            if (oldEntity != null) {
                                                deleteEntity(oldEntity);
                                            }
                                        } catch (NumberFormatException nfe) {
                                        }
                                    }

                                    //in case if item is updated and transferred to folder "recycle" or is transferred to folder unpublish
                                    //need delete from database
                                    if (newEntity.getType().equals("unpublish_type")) {
                                        // Deleting an unpublished or recycled item does not
                                        // increase updatedRows.
                                        deleteEntity(newEntity);
                                    } else if (newEntity.getType().equals("recycle_type")) {
                                        deleteEntity(newEntity);
                                    } else {
                                        //in case if item is new
                                        //need create new item in database
                                        if (itemInDb == null) {
                                            // A new row gets isNew from setIsNewNode and the
                                            // current location as its only location.
                                            newEntity.setNew(setIsNewNode(newEntity));
                                            newEntity.setLocation(finalLocationArgs);
                                            taskResult = createEntity(newEntity);
                                        } else {
                                            // Locations accumulate. A stored 3 with current
                                            // location 7 becomes 3,7, and if 7 is already
                                            // contained the stored value is kept.
                                            String oldLocations = itemInDb.getLocation();
                                            if (!TextUtils.isEmpty(oldLocations)) {
                                                if (!oldLocations.contains(finalLocationArgs)) {
                                                    newEntity.setLocation(oldLocations + ","
                                                            + finalLocationArgs);
                                                } else {
                                                    newEntity.setLocation(oldLocations);
                                                }
                                            } else {
                                                newEntity.setLocation(finalLocationArgs);
                                            }

                                            // A row owned by the current user or already read is
                                            // stored with isNew false. Other rows are checked
                                            // again by setIsNewNode.
                                            if (!finalUserId.equals(newEntity.getOwnerId()) && !newEntity.isRead()) {
                                                newEntity.setNew(setIsNewNode(newEntity));
                                            } else {
                                                newEntity.setNew(false);
                                            }
                                            // calendarId comes from the stored row. A local
                                            // deleted state is also kept, so a sync does not undo
                                            // markAsDeleted, and every other existing row becomes
                                            // synchronized.
                                            newEntity.setCalendarId(itemInDb.getCalendarId());
                                            if (itemInDb.getState().equals("deleted")) {
                                                newEntity.setState("deleted");
                                            } else {
                                                newEntity.setState("synchronized");
                                            }
                                            taskResult = updateEntity(newEntity);
                                        }

                                        // Only a result of exactly 1 counts as an updated row.
                                        if (taskResult == 1) {
                                            updatedRows++;
                                        }
                                    }
                                }
                                return updatedRows;

                            }


                        }
                );
            }
            if (listToDelete != null && !listToDelete.isEmpty()) {
                // Deletions run in their own transaction after the updates have committed. A
                // failure here skips the childIds refresh but keeps the update count.
                TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for (T item : listToDelete) {
                            deleteEntity((NodeEntity) item);
                        }
                        return null;
                    }
                });
            }


            // Refresh the child folder ids of every home node
            final String finalLocationArgs1 = locationArgs;
            TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Runs only when there is a home location. Long.valueOf needs it to be
                    // numeric, and a NumberFormatException ends in the outer catch.
                    if (!TextUtils.isEmpty(finalLocationArgs1)) {
                        // Direct children of the location node, fetched with max -1, so there is
                        // no limit.
                        List<NodeEntity> homeNodes = getChildNodes(Long.valueOf(finalLocationArgs1)); // all home nodes
                        List<NodeEntity> childDirectories;
                        Set<String> subFoldersIds;
                        String childsPath;
                        for (NodeEntity homeNodeEntity : homeNodes) {
                            childDirectories = new ArrayList<>();
                            // Fills childDirectories with every category, visitor category and
                            // calendar folder below the home node, following relatives as well.
                            addChildDirToList(homeNodeEntity, childDirectories);
                            subFoldersIds = new HashSet<>();
                            for (NodeEntity childDirectory : childDirectories) {
                                subFoldersIds.add(String.valueOf(childDirectory.getId()));
                            }
                            // The set also holds the home node's own id, and its relatives string
                            // as a single element, which may itself contain commas.
                            subFoldersIds.add(String.valueOf(homeNodeEntity.getId()));
                            if (!TextUtils.isEmpty(homeNodeEntity.getRelatives())) {
                                subFoldersIds.add(homeNodeEntity.getRelatives());
                            }
                            // Set.toString gives [5, 9, 12], and stripping the brackets leaves 5,
                            // 9, 12. HashSet order is unspecified, so the order of ids can differ
                            // between runs.
                            childsPath = subFoldersIds.toString().replace("[", "").replace("]", "").trim();
                            homeNodeEntity.setChildIds(childsPath);
                            // updateNode swallows its errors, so one failed write does not stop
                            // the loop.
                            updateNode(homeNodeEntity);
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Synchronize error occurred.", e);
        }

        return updatedRowsQty;
    }

    /**
     * Recursively collects the category and calendar sub-folders of a node
     *
     * @param categoryNode  home node
     * @param resultNodeIds collected sub-folders
     */

    private void addChildDirToList(NodeEntity categoryNode, List<NodeEntity> resultNodeIds) {
        // Fetches the children of the node and of its relatives, so folders linked through
        // relatives are collected too.
        final List<NodeEntity> categorySubItems = getChildNodesWithRelatives(categoryNode);

        // Depth-first: each kept folder is added before its own sub-folders are searched. Other
        // node types are skipped without descending into them.
        for (NodeEntity subItem : categorySubItems) {
            if (!"docCategory".equals(subItem.getType()) && !"docCategoryVisitors".equals(subItem.getType()) && !"docCalendar".equals(subItem.getType())) {
                continue;
            }
            resultNodeIds.add(subItem);
            addChildDirToList(subItem, resultNodeIds);
        }
    }


    /**
     * Only the six content types qualify, only when the item's owner is not the current user, and
     * only when the user is a common user or the item is unread.
     */
    protected boolean setIsNewNode(NodeEntity newEntity) {
        boolean isNew = false;
        if ((newEntity.getType().equals("docEvent") || newEntity.getType().equals("docArticleVideo")
                || newEntity.getType().equals("docArticle") || newEntity.getType().equals("docPdf")
                || newEntity.getType().equals("docMessage") || newEntity.getType().equals("docVideo"))
                && !String.valueOf(UserManager.getCurrentUser().getId()).equals(newEntity.getOwnerId())
                && (UserManager.getCurrentUser().isCommonUser() || !newEntity.isRead())) {
            // The reference time is the user's first login. A non-positive value falls back to the
            // current time.
            long currentTime = UserManager.getCurrentUser().getFirstLoginDate().getTime();
            if (currentTime <= 0) {
                currentTime = new Date(DateUtils.getCurrentTime()).getTime();
            }
            long itemTime = newEntity.getCreateDate().getTime();
            long differentInTime;
            // 604800000 ms is 7 × 86400000. For example, first login at T and creation at T minus
            // 3 days gives 259200000, so the item is new, while T minus 8 days gives 691200000, so
            // it is not. Items created after the reference give a negative difference and also
            // count as new.
            differentInTime = currentTime - itemTime;

            // newer than one week
            if (differentInTime < 604800000) {
                isNew = true;
            }
        }
        return isNew;
    }

    public List<NodeEntity> getNodeComments(long nodeId) {
        List<NodeEntity> comments = new ArrayList<>();
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            queryBuilder
                    .where()
                    .eq("hide", false)
                    .and()
                    .eq("hideMobile", false)
                    .and()
                    .eq("parentId", nodeId)
                    .and()
                    .eq("type", "docComment")
                    .and()
                    .ne("state", "deleted");
            // Newest startDate first.
            queryBuilder.orderBy("startDate", false);
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            comments = query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, "Can't get comments of current node.");
        }
        return comments;
    }

    public long getSubscribersCount(long nodeId) {
        long subscribersCount = 0;
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            subscribersCount = queryBuilder.where()
                    .eq("parentId", nodeId)
                    .and()
                    .eq("hide", false)
                    .and()
                    .eq("hideMobile", false)
                    .and()
                    .eq("type", "docSubscriber")
                    .and()
                    .ne("state", "deleted")
                    .countOf();

        } catch (SQLException e) {
            Log.e(TAG, "Can't get count of node subscribers.");
        }
        return subscribersCount;
    }

    public NodeEntity findByFldExtra(String fldExtra) {
        NodeEntity oldEntity;
        try {
            // Returns the first matching row. With no match, get(0) throws, and the exception is
            // caught, logged and turned into null.
            oldEntity = (NodeEntity) queryForEq("fldExtra", fldExtra).get(0);
        } catch (Exception e) {
            Log.e(TAG, "Can't findByFldExtra for fldExtra = " + fldExtra);
            oldEntity = null;
        }
        return oldEntity;
    }

    /**
     * Lists visible docEmployee nodes, with hideVis false as well, in the current home location.
     * The five clauses are folded by and(5).
     */
    public List<NodeEntity> getEmployees() {

        List<NodeEntity> employees = new ArrayList<>();
        try {
            String locationArgs = UserManager.getCurrentHomeLocation();
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            Where<NodeEntity, Long> where = queryBuilder.where();
            where.eq("hide", false);
            where.eq("hideMobile", false);
            where.eq("hideVis", false);
            where.like("location", "%" + locationArgs + "%");
            where.eq("type", "docEmployee");
            where.and(5);
            PreparedQuery<NodeEntity> searchQuery = queryBuilder.prepare();
            employees = query(searchQuery);
        } catch (Exception e) {
            Log.e(TAG, "Can't get employee list.", e);
        }
        return employees;
    }

    /**
     * Counts new content items under a folder in two queries. The first finds the category and
     * calendar folders directly below the folder or its relatives. The second counts distinct new
     * items whose path holds any collected id.
     */
    public long getNewItemsCount(NodeEntity folderEntity) {
        long newItemsCount = 0;
        // For example, folder 10 with relatives 20 gives parent ids 10 and 20.
        String allIds = String.valueOf(folderEntity.getId()) + "," + folderEntity.getRelatives();
        String[] eventsRelatives = allIds.split(",");
        List<String> idList = Arrays.asList(eventsRelatives);
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            Where<NodeEntity, Long> getListWhere = queryBuilder.where();
            getListWhere.eq("hide", false);
            getListWhere.eq("hideMobile", false);
            getListWhere.ne("state", "deleted");
            // Three single clauses and this or make four clauses. The parentId or below adds a
            // fifth, and and(5) folds all five.
            getListWhere.or(
                    getListWhere.eq("type", "docCategory"),
                    getListWhere.eq("type", "docCategoryVisitors"),
                    getListWhere.eq("type", "docCalendar")
            );

            if (!idList.isEmpty()) {
                for (String id : idList) {
                    getListWhere.eq("parentId", id);
                }
                getListWhere.or(idList.size());
            }
            getListWhere.and(5);
            PreparedQuery<NodeEntity> getListQuery = queryBuilder.prepare();
            List<NodeEntity> employees = query(getListQuery);
            // The folder itself is added, so its own id and relatives are searched too, and the
            // list is never empty.
            employees.add(folderEntity);

            List<String> relatives;
            relatives = new ArrayList<>(); // relatives of current community
            // For example, categories 11 and 21, the latter with relatives 30, plus folder 10 with
            // relatives 20 give the ids 11, 21, 30, 10 and 20.
            for (NodeEntity employee : employees) {
                relatives.add(String.valueOf(employee.getId()));
                String employeeRelatives = employee.getRelatives();
                if (!TextUtils.isEmpty(employeeRelatives)) {
                    relatives.addAll(Arrays.asList(employeeRelatives.split(",")));
                }
            }
            // reset clears the first query's where, so the builder starts fresh for the count
            // query.
            queryBuilder.reset();
            queryBuilder.distinct();
            getListWhere = queryBuilder.where();
            getListWhere.eq("hide", false);
            getListWhere.eq("hideMobile", false);
            getListWhere.eq("isNew", true);
            getListWhere.or(
                    getListWhere.eq("type", "docEvent"),
                    getListWhere.eq("type", "docArticle"),
                    getListWhere.eq("type", "docArticleVideo"),
                    getListWhere.eq("type", "docMessage"),
                    getListWhere.eq("type", "docVideo"),
                    getListWhere.eq("type", "docPdf")
            );

            // Because the folder was added, this branch always runs, and one path clause per
            // collected id is or-ed. Only one level of folders below the folder or its relatives
            // is covered.
            if (!employees.isEmpty()) {
                for (int i = 0; i < relatives.size(); i++) {
                    pathHolds(getListWhere, relatives.get(i));
                }
                getListWhere.or(relatives.size());
            }
            getListWhere.and(5);

            // setCountOf turns the prepared query into a count, which countOf reads.
            queryBuilder.setCountOf(true);

            getListQuery = queryBuilder.prepare();
            newItemsCount = countOf(getListQuery);

            Log.e(TAG, "Node: " + folderEntity.getName() + " count = " + String.valueOf(newItemsCount));
        } catch (SQLException e) {
            Log.e(TAG, "Can't new items count.", e);
            // Any SQL failure reports zero.
            newItemsCount = 0;
        }
        return newItemsCount;
    }

}
