/*
 * Builds the ORMLite queries over NodeEntity rows that the visitors' screens use, filtering on the
 * three hide flags, type, state, parent, location and path. Most methods push clauses onto a Where
 * one by one and then fold the last N of them with and(n) or or(n). Each count must therefore
 * match the clauses pushed since the previous fold, or the query groups the wrong terms. Path
 * membership goes through the inherited pathHolds helper, and home-scoped queries read the current
 * home from UserManager. On a query failure each method logs and returns an empty list or a zero
 * count instead of throwing.
 */
package dk.daltario.stp.dialognet.data.process;

import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.utils.AppConfig;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NodeDaoVisitors extends NodeDao {

    public static final String TAG = "NodeDaoVisitors";

    public NodeDaoVisitors(ConnectionSource connectionSource, Class<? extends NodeEntity> modelClass) throws SQLException {
        super(connectionSource, NodeEntity.class);
    }

    @Override
    public List<NodeEntity> getEvents(NodeEntity child) {
        List<NodeEntity> list;
        try {
            // Returns visible, non-folder, non-deleted docEvent nodes whose path holds the child's
            // id or the id of one of its relatives.
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // The six base terms go straight into and(...), so they sit on the stack as one clause
            // until the path clause is joined to them.
            Where<NodeEntity, Long> where = queryBuilder.where();
            where.and(where.eq("hide", false),
                    where.eq("hideMobile", false),
                    where.eq("hideVis", false),
                    where.eq("type", "docEvent"),
                    where.eq("isFolder", false),
                    where.ne("state", "deleted"));
            // With no relatives only the child's own path is tested, and and(2) joins the base
            // clause with that single pathHolds clause.
            if (TextUtils.isEmpty(child.getRelatives())) {
                pathHolds(where, child.getId());
                where.and(2);
            } else {
                // Relatives are a comma-separated id list, e.g. "12,40" gives ["12","40"]; each id
                // must be a whole element of pathId, so it matches no longer id.
                String[] relatives = child.getRelatives().split(",");
                List<String> relativeList = Arrays.asList(relatives);
                // Each pathHolds call counts as one clause, so or(size + 1) covers the child id
                // plus every relative. For example, child 7 with relatives "12,40" gives three
                // path clauses ORed, then and(2) joins them with the base clause. A single
                // relative uses the two-argument or instead.
                if (relativeList.size() > 1) {
                    pathHolds(where, child.getId());
                    for (int i = 0; i < relativeList.size(); i++) {
                        pathHolds(where, relativeList.get(i));
                    }
                    where.or(relativeList.size() + 1);
                    where.and(2);
                } else {
                    where.or(pathHolds(where, child.getId()),
                            pathHolds(where, child.getRelatives()));
                    where.and(2);
                }
            }
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            list = query(preparedQuery);
        } catch (Exception e) {
            // Any exception, not only SQLException, ends in an empty list.
            Log.e(TAG, "Can't get repeatable events.");
            list = new ArrayList<>();
        }
        return list;
    }


    @Override
    public List<NodeEntity> getHomeNodesById(long homeId) {
        List<NodeEntity> list;
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();

            // A homeId of 0 means no home filter: all visible home-type nodes are returned,
            // whatever their path. Otherwise homeId must be a whole element of the comma-separated
            // pathId, so 12 does not match 123.
            if (homeId != 0) {
                // The trailing and() leaves the chain open, so the clause pushed by pathHolds for
                // homeId becomes its last AND term.
                pathHolds(queryBuilder
                        .where()
                        .eq("hide", false)
                        .and().eq("hideMobile", false)
                        .and().eq("hideVis", false)
                        .and().eq("type", AppConfig.getInstance().getHomeDocType())
                            .and(), homeId);

            } else {
                queryBuilder
                        .where()
                        .eq("hide", false)
                        .and().eq("hideMobile", false)
                        .and().eq("hideVis", false)
                        .and().eq("type", AppConfig.getInstance().getHomeDocType());
            }
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            list = query(preparedQuery);


        } catch (SQLException e) {
            Log.e(TAG, "Can't get home nodes.");
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public List<NodeEntity> getChildNodes(long id, long limit) {
        List<NodeEntity> list;
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // Visible, non-deleted direct children of id, leaving out Skype, comment and
            // subscriber nodes.
            queryBuilder
                    .where()
                    .eq("hide", false)
                    .and().eq("hideMobile", false)
                    .and().eq("hideVis", false)
                    .and().eq("parentId", id)
                    .and().ne("type", "docSkype")
                    .and().ne("type", "docComment")
                    .and().ne("type", "docSubscriber")
                    .and().ne("state", "deleted");
            // When limit is positive, the rows come newest startDate first, at most five of them.
            // Zero or less returns every matching child with no ordering.
            if (limit > 0) {
                queryBuilder
                        .orderBy("startDate", false)
                        .limit(5L);
            }
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            list = query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, "Can't get child nodes.");
            list = new ArrayList<>();
        }
        return list;

    }


    @Override
    public long getCommentsCount(long id) {
        long commentNodesCount;
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // countOf runs the filter as a COUNT query, so only the number of visible, non-deleted
            // docComment children comes back. A SQL error yields 0.
            commentNodesCount = queryBuilder
                    .where()
                    .eq("parentId", id)
                    .and().eq("hide", false)
                    .and().eq("hideMobile", false)
                    .and().eq("hideVis", false)
                    .and().eq("type", "docComment")
                    .and().ne("state", "deleted")
                    .countOf();
        } catch (SQLException e) {
            Log.e(TAG, "Can't get count of node comments.");
            commentNodesCount = 0L;
        }
        return commentNodesCount;
    }

    @Override
    public List<NodeEntity> getChildNodesWithRelatives(NodeEntity node) {
        List<NodeEntity> list;

        // A null node gives an empty list without touching the database.
        if(node == null) {
            list = new ArrayList<>();
        } else {
            // The node id and its relatives form one id list: id 7 with relatives "3,9" gives
            // ["7","3","9"]. With empty relatives, "7," splits to ["7"] because split drops
            // trailing empty strings.
            String allIds = String.valueOf(node.getId()) + "," + node.getRelatives();
            String[] allIdsArray = allIds.split(",");
            List<String> ids = Arrays.asList(allIdsArray);

            try {
                QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
                Where<NodeEntity, Long> where = queryBuilder.where();

                where.eq("hide", false);
                where.eq("hideMobile", false);
                where.eq("hideVis", false);
                where.ne("state", "deleted");
                // ids always holds at least the node's own id, so the parentId OR is built. and(5)
                // then joins the three hide flags, the state clause and that OR.
                if (!ids.isEmpty()) {
                    for (String i : ids) {
                        where.eq("parentId", i);
                    }
                    where.or(ids.size());
                }
                where.and(5);
                PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
                // Success returns here directly. Either catch falls through to the empty list
                // below.
                return query(preparedQuery);
            } catch (SQLException e) {
                Log.e(TAG, "Can't child with relatives.");
            } catch (Exception e) {
                Log.e(TAG, "Can't child with relatives.");
            }

            list = new ArrayList<>();
        }
        return list;
    }


    @Override
    public List<NodeEntity> getMySubscriptions() {
        List<NodeEntity> loadingList;
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // Seven separate clauses are pushed and then folded by and(7). The result is the
            // visible, non-deleted, non-folder docSubscriber nodes owned by the current user.
            Where<NodeEntity, Long> where = queryBuilder.where();

            where.eq("hide", false);
            where.eq("hideMobile", false);
            where.eq("hideVis", false);
            where.eq("isFolder", false);
            where.eq("type", "docSubscriber");
            where.ne("state", "deleted");
            where.eq("ownerId", UserManager.getCurrentUserID());

            where.and(7);


            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            loadingList = query(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, "Can't get new nodes.", e);
            loadingList = new ArrayList<>();
        }
        return loadingList;
    }

    @Override
    public List<NodeEntity> getNewestNodes() {
        List<NodeEntity> list;
        try {
            // The current home id is matched as a substring of location through LIKE with
            // wildcards on both sides.
            String homeId = String.valueOf(UserManager.getCurrentHomeLocation());

            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // and(6) folds the three hide flags, the state clause, the location LIKE and the OR of
            // the two article types and docEvent.
            Where<NodeEntity, Long> where = queryBuilder.where();

            where.eq("hide", false);
            where.eq("hideMobile", false);
            where.eq("hideVis", false);
            where.ne("state", "deleted");
            where.like("location", "%" + homeId + "%");

            where.or(
                    where.eq("type", "docArticle"),
                    where.eq("type", "docArticleVideo"),
                    where.eq("type", "docEvent")
            );

            where.and(6);
            // Results come newest updateDate first, at most five rows.
            queryBuilder.orderBy("updateDate", false).limit(5L);
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            list = query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, "Can't get child nodes.");
            list = new ArrayList<>();
        }
        return list;

    }

    @Override
    public List<NodeEntity> getUnreadItems() {
        List<NodeEntity> loadingList;
        String homeId = String.valueOf(UserManager.getCurrentHomeLocation());

        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // and(7) folds hide, hideMobile, hideVis, isFolder, isNew, the location LIKE and the
            // six-type OR into one condition.
            Where<NodeEntity, Long> where = queryBuilder.where();

            where.eq("hide", false);
            where.eq("hideMobile", false);
            where.eq("hideVis", false);
            where.eq("isFolder", false);
            where.eq("isNew", true);
            where.like("location", "%" + homeId + "%");

            where.or(
                    where.eq("type", "docEvent")
                    , where.eq("type", "docArticle")
                    , where.eq("type", "docArticleVideo")
                    , where.eq("type", "docMessage")
                    , where.eq("type", "docVideo")
                    , where.eq("type", "docPdf")
            );
            where.and(7);

            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            loadingList = query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, "can't get new items");
            // Collections.emptyList() is immutable, so on this path the caller gets a list that
            // cannot be added to.
            loadingList = Collections.emptyList();
        }
        return loadingList;
    }

    @Override
    public List<NodeEntity> getSubscribeNodes(long id) {
        List<NodeEntity> list;
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // Visible, non-deleted docSubscriber children of id.
            queryBuilder
                    .where()
                    .eq("hide", false)
                    .and().eq("hideMobile", false)
                    .and().eq("hideVis", false)
                    .and().eq("parentId", id)
                    .and()
                    .eq("type", "docSubscriber")
                    .and().ne("state", "deleted");
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            list = query(preparedQuery);
        } catch (SQLException e) {
            Log.e(TAG, "Can't get child nodes.");
            list = new ArrayList<>();
        }
        return list;

    }

    @Override
    public List<NodeEntity> getHiddenNodes() {
        List<NodeEntity> list = new ArrayList<>();
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // A node counts as hidden when any one of the three hide flags is set. On failure the
            // list stays empty.
            queryBuilder.where().eq("hide", true).or().eq("hideMobile", true).or().eq("hideVis", true);
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            list = query(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, "Can't get hidden nodes.");
        }
        return list;
    }

    @Override
    public List<NodeEntity> getSearch(String searchStr, List<String> homeIds) {
        List<NodeEntity> list;
        // Hidden nodes are fetched first so that anything under their paths can be excluded below.
        List<NodeEntity> hiddenNodes = getHiddenNodes();
        String homeId = String.valueOf(UserManager.getCurrentHomeLocation());
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // The search text is wrapped in SelectArg, so it is bound as a query parameter rather
            // than spliced into the SQL.
            Where<NodeEntity, Long> where = queryBuilder.where();

            where.eq("hide", false);
            where.eq("hideMobile", false);
            where.eq("hideVis", false);

            where.like("location", "%" + homeId + "%");
            where.ne("parentId", homeId);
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
                    where.ne("type", "docSubscriber"));


            where.or(
                    where.like("name", new SelectArg("%" + searchStr + "%")),
                    where.like("nodeName", new SelectArg("%" + searchStr + "%")),
                    where.like("title", new SelectArg("%" + searchStr + "%"))
            );
            where.and(8);
            // The eight terms are hide, hideMobile, hideVis, location, parentId, state, the type
            // AND and the text OR. Here each hidden-id path match is negated, and
            // and() joins them all to the previous result. Each clause consumes the prior clause,
            // so the order matters.
            if (!hiddenNodes.isEmpty()) {
                // Wrapping pathId in commas lets each hidden id match only as a whole element. For
                // example, pathId "1,5,9" becomes ",1,5,9," and the pattern "%,5,%" matches it, so
                // rows under hidden node 5 are dropped.
                for (int i = 0; i < hiddenNodes.size(); i++) {
                    where.raw("(',' || pathId || ',') NOT LIKE ?", new SelectArg(SqlType.STRING, "%," + hiddenNodes.get(i).getId() + ",%"));
                }
                where.and(hiddenNodes.size() + 1);
            }
            // Each home id is excluded as a parent. and(size) folds those ne clauses, and and(2)
            // joins the result to the running condition. A null homeIds throws inside the try and
            // yields an empty list.
            if (!homeIds.isEmpty()) {
                for (int i = 0; i < homeIds.size(); i++) {
                    where.ne("parentId", homeIds.get(i));
                }
                where.and(homeIds.size());
                where.and(2);
            }

            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            list = query(preparedQuery);

        } catch (Exception e) {
            Log.e(TAG, "Can't find nodes.", e);
            list = new ArrayList<>();
        }

        return list;
    }


    @Override
    public List<NodeEntity> getNodeComments(long id) {
        List<NodeEntity> list;
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            queryBuilder
                    .where()
                    .eq("hide", false)
                    .and().eq("hideMobile", false)
                    .and().eq("hideVis", false)
                    .and().eq("parentId", id)
                    .and().eq("type", "docComment")
                    .and().ne("state", "deleted");
            // Comments come newest startDate first.
            queryBuilder.orderBy("startDate", false);
            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            list = query(preparedQuery);

        } catch (SQLException e) {
            Log.e(TAG, "Can't get comments of current node.");
            list = new ArrayList<>();
        }
        return list;
    }


    @Override
    public long getSubscribersCount(long id) {
        long subscribeNodesCount;
        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // Counts the visible, non-deleted docSubscriber children of id with a COUNT query. An
            // error yields 0.
            subscribeNodesCount = queryBuilder
                    .where()
                    .eq("parentId", id)
                    .and().eq("hide", false)
                    .and().eq("hideMobile", false)
                    .and().eq("hideVis", false)
                    .and().eq("type", "docSubscriber")
                    .and().ne("state", "deleted")
                    .countOf();

        } catch (SQLException e) {
            Log.e(TAG, "Can't get count of node subscribers.");
            subscribeNodesCount = 0L;
        }
        return subscribeNodesCount;
    }

    @Override
    public long getNewItemsCount(NodeEntity node) {
        long count;

        // node must be non-null, because this concatenation runs outside the try. For example, id
        // 7 with relatives "3" gives ids ["7","3"].
        String allIds = String.valueOf(node.getId()) + "," + node.getRelatives();
        String[] allIdsArray = allIds.split(",");
        List<String> ids = Arrays.asList(allIdsArray);

        try {
            QueryBuilder<NodeEntity, Long> queryBuilder = queryBuilder();
            // First pass: find the category, visitor-category and calendar containers whose parent
            // is the node or one of its relatives. and(6) joins the hide flags, state, the type OR
            // and the parent OR.
            Where<NodeEntity, Long> where = queryBuilder.where();

            where.eq("hide", false);
            where.eq("hideMobile", false);
            where.eq("hideVis", false);
            where.ne("state", "deleted");


            where.or(
                    where.eq("type", "docCategory"),
                    where.eq("type", "docCategoryVisitors"),
                    where.eq("type", "docCalendar")
            );
            if (!ids.isEmpty()) {
                for (String i : ids) {
                    where.eq("parentId", i);
                }
                where.or(ids.size());
            }
            where.and(6);

            PreparedQuery<NodeEntity> preparedQuery = queryBuilder.prepare();
            List<NodeEntity> nodes = query(preparedQuery);
            // The node itself is added so that its own id and relatives are searched too. This
            // also makes nodes non-empty for the check further down.
            nodes.add(node);

            //create list of postids to search items
            List<String> searchIds = new ArrayList<>();
            // searchIds collects each container id plus that container's relatives. A repeated id
            // only repeats an OR term.
            for (NodeEntity item : nodes) {
                searchIds.add(String.valueOf(item.getId()));

                String relatives = item.getRelatives();

                if (!TextUtils.isEmpty(relatives)) {
                    searchIds.addAll(Arrays.asList(relatives.split(",")));
                }
            }

            // reset clears the first query's clauses so the same builder can be reused for the
            // second query. distinct then applies to that second query.
            queryBuilder.reset();
            queryBuilder.distinct();
            where = queryBuilder.where();

            where.eq("hide", false);
            where.eq("hideMobile", false);
            where.eq("hideVis", false);
            where.eq("isNew", true);


            where.or(
                    where.eq("type", "docEvent"),
                    where.eq("type", "docArticle"),
                    where.eq("type", "docArticleVideo"),
                    where.eq("type", "docMessage"),
                    where.eq("type", "docVideo"),
                    where.eq("type", "docPdf")
            );
            if (!nodes.isEmpty()) {
                for (int i = 0; i < searchIds.size(); i++) {
                    // Each searchIds entry adds one pathHolds clause, and or(size) joins them all,
                    // so an item counts when its path holds any collected id. and(6) then joins
                    // the hide flags, isNew, the type OR and this path OR.
                    pathHolds(where, searchIds.get(i));
                }
                where.or(searchIds.size());
            }
            where.and(6);
            // setCountOf makes the prepared statement a COUNT query, which countOf then executes
            // to return a single number.
            queryBuilder.setCountOf(true);

            preparedQuery = queryBuilder.prepare();
            count = countOf(preparedQuery);
            Log.e(TAG, "Node: " + node.getName() + " count = " + String.valueOf(count));
        } catch (SQLException e) {
            Log.e(TAG, "Can't new items count.", e);
            count = 0L;
        }
        return count;
    }
}
