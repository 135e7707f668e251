/*
 * Static helpers for node entities. They sort a child list by the sort option stored on its
 * parent, pick a display name and publish date, and turn phone numbers and web hosts in text into
 * HTML anchors. They also split comma lists, find the home node that holds a catalog, build fixed
 * pseudo-nodes for built-in screens, and map a node's type string to an entity type. The
 * comparators depend on getNodeName and getNodePublishDateInMilliseconds, and findHomeNode depends
 * on getItemsArray, so changing those helpers changes ordering and lookup as well. No state is
 * kept, and the comparators are shared static instances.
 */
package dk.daltario.stp.dialognet.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import dk.daltario.stp.core.utils.STPNodeUtils;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.list.Catalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NodeUtils extends STPNodeUtils {

    /**
     * Matches either exactly eight digits with one whitespace character on each side, or four
     * two-digit groups joined by hyphens such as 12-34-56-78. The whitespace is part of the match,
     * so group() returns it too. A number at the very start or end of the text has no surrounding
     * whitespace, so only the hyphen form can match there.
     */
    public static final Pattern DANISH_PHONE_PATTERN = Pattern.compile("(\\s[0-9]{8}\\s)|([0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2})");
    /**
     * Matches a run of letters, digits, hyphens and dots that ends in one of five top-level
     * domains, written all in lower or all in upper case. No scheme, path or word boundary is
     * required, so in example.community only example.com is matched.
     */
    public static final Pattern URL_PATTERN = Pattern.compile("[a-zA-Z0-9\\-\\.]+\\.(com|org|net|mil|edu|COM|ORG|NET|MIL|EDU)");

    /**
     * Orders children for the default sort. Nodes whose direct parent is the given parent come
     * first. Among nodes from two different other parents, the one with the longer path id string
     * comes first. Otherwise sort order decides. Example with parent id 5: a node with parent 5
     * against one with parent 7 returns -10000, so the first goes ahead; parents 7 and 8 with path
     * strings of 5 and 3 characters return -1000.
     */
    private static class GlobalComparator implements Comparator<NodeEntity>
    {
        private NodeEntity parentNode;

        public GlobalComparator(NodeEntity _parentNode) {
            parentNode = _parentNode;
        }
        @Override
        public int compare(NodeEntity lhs, NodeEntity rhs) {
            if (parentNode.getId() != lhs.getParentId() && parentNode.getId() == rhs.getParentId())
                return 10000;
            if (parentNode.getId() == lhs.getParentId() && parentNode.getId() != rhs.getParentId())
                return -10000;
            // Two nodes that share the same other parent skip this block and fall through to sort
            // order.
            if (parentNode.getId() != lhs.getParentId() && parentNode.getId() != rhs.getParentId() && lhs.getParentId() != rhs.getParentId())
            {
                // When both come from different parents, the length of the path ids string
                // decides.
                if (lhs.getPathIds().length() < rhs.getPathIds().length())
                    return 1000;
                if (lhs.getPathIds().length() > rhs.getPathIds().length())
                    return -1000;

            }

            // Ascending sort order; for example 3 against 7 gives -4, so the 3 comes first.
            return lhs.getSortOrder() - rhs.getSortOrder();
        }
    }
    /**
     * Ascending by sort order. Any exception while reading the values makes the pair compare
     * equal.
     */
    public static Comparator<NodeEntity> sortComparator = new Comparator<NodeEntity>() {
        @Override
        public int compare(NodeEntity lhs, NodeEntity rhs) {
            try {
                return lhs.getSortOrder() - rhs.getSortOrder();
            }
            catch (Exception ex)
            {
                return 0;
            }
        }
    };

    /**
     * Newest first by publish date, where the start date takes precedence over the create date.
     * The long difference is reduced to its sign rather than cast to int, because a cast would
     * overflow for gaps above about 24.8 days in milliseconds. A node with no dates throws inside
     * getNodePublishDateInMilliseconds and compares equal.
     */
    public static Comparator<NodeEntity> dateDescComparator = new Comparator<NodeEntity>() {
        @Override
        public int compare(NodeEntity lhs, NodeEntity rhs) {
            try {
                long lhsNodePublishDate = getNodePublishDateInMilliseconds(lhs);
                long rhsNodePublishDate = getNodePublishDateInMilliseconds(rhs);
                // Operands are reversed (rhs minus lhs), so a newer lhs gives a negative result
                // and sorts first.
                long diff = rhsNodePublishDate - lhsNodePublishDate;
                if (diff > 0)
                    return 1;
                else
                if (diff < 0)
                    return -1;
                else
                    return 0;
            }
            catch (Exception ex)
            {
                return 0;
            }
        }
    };

    /**
     * Same as dateDescComparator with the operands swapped, so the oldest node comes first. The
     * pseudo-nodes built below have a start date of epoch zero, so they sort ahead of real nodes
     * here and behind them under dateDescComparator.
     */
    public static Comparator<NodeEntity> dateAscComparator = new Comparator<NodeEntity>() {
        @Override
        public int compare(NodeEntity lhs, NodeEntity rhs) {
            try {
                long lhsNodePublishDate = getNodePublishDateInMilliseconds(lhs);
                long rhsNodePublishDate = getNodePublishDateInMilliseconds(rhs);
                long diff = lhsNodePublishDate - rhsNodePublishDate;
                if (diff > 0)
                    return 1;
                else
                if (diff < 0)
                    return -1;
                else
                    return 0;
            }
            catch (Exception ex)
            {
                return 0;
            }
        }
    };

    /**
     * Case-insensitive by the display name from getNodeName, so a title takes part in ordering
     * before a name does. A null name throws inside CASE_INSENSITIVE_ORDER and the pair compares
     * equal.
     */
    public static Comparator<NodeEntity> alphabetComparator = new Comparator<NodeEntity>() {
        @Override
        public int compare(NodeEntity lhs, NodeEntity rhs) {
            try {
                return String.CASE_INSENSITIVE_ORDER.compare(getNodeName(lhs),getNodeName(rhs));
            }
            catch (Exception ex)
            {
                return 0;
            }
        }
    };

    /**
     * Sorts the list in place by the parent's sort option and returns the comparator it used. The
     * options are date (newest first), date_asc, a-z and random; a null or any other value uses
     * GlobalComparator. Random shuffles and returns null. Any exception also returns null, because
     * the comparator is recorded only after the sort completes.
     */
    public static Comparator<NodeEntity> sortNodes(NodeEntity parentNode, List<NodeEntity> nodes) {
        Comparator<NodeEntity> resultComparator = null;
        try {
            if (parentNode.getSortOption() != null && parentNode.getSortOption().equals("date")) {
                Collections.sort(nodes, dateDescComparator);
                resultComparator = dateDescComparator;
            } else if (parentNode.getSortOption() != null && parentNode.getSortOption().equals("date_asc")) {
                Collections.sort(nodes, dateAscComparator);
                resultComparator = dateAscComparator;
            } else if (parentNode.getSortOption() != null && parentNode.getSortOption().equals("a-z")) {
                Collections.sort(nodes, alphabetComparator);
                resultComparator = alphabetComparator;
            } else if (parentNode.getSortOption() != null && parentNode.getSortOption().equals("random")) {
                Collections.shuffle(nodes);

            } else {
                // A second GlobalComparator is built for the return value; it holds only the
                // parent reference, so it orders exactly like the one used for this sort.
                Collections.sort(nodes, new GlobalComparator(parentNode));
                resultComparator = new GlobalComparator(parentNode);
            }
        }
        catch (Exception ex)
        {

        }
        return resultComparator;
    }

    /**
     * Uses the start date if set, else the create date. Throws NullPointerException when both are
     * null, which the date comparators catch.
     */
    public static long getNodePublishDateInMilliseconds(NodeEntity node)
    {
        return (node.getStartDate() != null) ? node.getStartDate().getTime() : node.getCreateDate().getTime();
    }

    /**
     * Makes the same choice as getNodePublishDateInMilliseconds but returns the Date itself, and
     * null when both dates are null.
     */
    public static Date getNodePublishDate(NodeEntity node)
    {
        return (node.getStartDate() != null) ? node.getStartDate() : node.getCreateDate();
    }

    /**
     * Returns the first non-empty of title and name; otherwise nodeName is returned as it is, even
     * if empty or null.
     */
    public static String getNodeName(NodeEntity node)
    {
        return !TextUtils.isEmpty(node.getTitle()) ? node.getTitle() : (
                !TextUtils.isEmpty(node.getName()) ? node.getName() : node.getNodeName());
    }

    public static String getImageLink(String imageId)
    {
        // The id is appended without encoding, and a null id becomes the text null through string
        // concatenation.
        return AppSettings.getInstance().getBaseUrl() + "httpapirequest?request=media&id=" + imageId;
    }

    /**
     * Creates clickable links to phone numbers.
     *
     * @param text Texto fonte.
     * @return Novo texto gerado com os links dos números de telefone.
     */
    public static String linkPhones(String text) {
        // Empty or null text is returned unchanged. Each match is rewritten into an anchor with a
        // tel: href. For the input ring 12345678 nu, the whitespace around the digits is part of
        // the match, so it ends up inside both the href and the link text. appendReplacement
        // treats dollar signs and backslashes specially, but matched digits, whitespace and
        // hyphens contain neither.
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = DANISH_PHONE_PATTERN.matcher(text);
            StringBuffer buffer = new StringBuffer();

            while (matcher.find()) {
                String replacement = "<a href=\"tel:" + matcher.group() + "\">" + matcher.group() + "</a>";
                matcher.appendReplacement(buffer, replacement);
            }

            // Copies the text after the last match; without this the tail of the input would be
            // lost.
            matcher.appendTail(buffer);
            text = buffer.toString();
        }

        return text;
    }

    /**
     * Creates clickable links to websites.
     *
     * @param text Texto fonte.
     * @return Novo texto gerado com os links dos sites.
     */
    public static String linkUrls(String text) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = URL_PATTERN.matcher(text);
            StringBuffer buffer = new StringBuffer();

            while (matcher.find()) {
                String replacement = "<a href=\"" + matcher.group() + "\">" + matcher.group() + "</a>";
                matcher.appendReplacement(buffer, replacement);
            }

            matcher.appendTail(buffer);
            text = buffer.toString();
        }

        return text;
    }

    /**
     * Splits on commas without trimming, so "1, 2" gives "1" and " 2". String.split drops trailing
     * empty items, so "1,2," gives two items, while an empty string gives one empty item. A null
     * input lands in the catch and returns an empty list. The result is always a new mutable
     * ArrayList.
     */
    public static List<String> getItemsArray(String values) {

        ArrayList<String> items;
        try {
            items = new ArrayList<>(Arrays.asList(values.split(",")));
        }
        catch (NullPointerException e)
        {
            items = new ArrayList<>();
        }

        return items;
    }

    public static boolean isMsOfficeDocument(NodeEntity node)
    {
        // The check is case-insensitive over four extensions; a null file type throws
        // NullPointerException.
        String fileType = node.getFileType();
        return fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("docx") || fileType.equalsIgnoreCase("xls") || fileType.equalsIgnoreCase("xlsx");
    }

    @Nullable
    public static NodeEntity findHomeNode(Catalog catalog, NodeDao nodeDao)
    {
        // The current home location must parse as a long. A non-numeric value throws
        // NumberFormatException here, outside the try in the list overload.
        List<NodeEntity> homeNodes = nodeDao.getChildNodes(Long.parseLong(UserManager.getCurrentHomeLocation()));

        return findHomeNode(catalog, homeNodes);
    }

    @Nullable
    public static NodeEntity findHomeNode(Catalog catalog, List<NodeEntity> homeNodes)
    {
        try {
            for (NodeEntity possibleHomeNode : homeNodes) {

                // The child ids are a comma-separated list, and the parent id must be one of them
                // whole: "12" is not found in "123".
                if (getItemsArray(possibleHomeNode.getChildIds()).contains(String.valueOf(catalog.getParentNodeId()))) {
                    return possibleHomeNode;
                }
            }
        }
        catch (Exception ex)
        {
            return null;
        }
        return null;
    }

    /**
     * Builds an unsaved pseudo-node for the favorites screen. Each built-in screen has its own
     * negative id from -1 to -6, and getNodeType maps the type strings set by these builders back
     * to entity types. The image is the drawable resource id as text. The start date of epoch zero
     * gives a fixed publish date for the date comparators.
     */
    public static NodeEntity getFavoritesNode(Context context)
    {
        NodeEntity favNode = new NodeEntity();
        favNode.setId(-1L);
        favNode.setType("favorite");
        favNode.setName(context.getString(R.string.favorites_screen_label));
        favNode.setTitle(context.getString(R.string.favorites_screen_label));
        favNode.setImage(String.valueOf(R.drawable.ic_favorites));
        favNode.setHideBadge(true);
        favNode.setStartDate(new Date(0));
        favNode.setColor(context.getString(R.string.default_maintain_color));
        return  favNode;
    }

    /**
     * Unlike the favorites node, no color is set here.
     */
    public static NodeEntity getSearchNode(Context context)
    {
        NodeEntity searchNode = new NodeEntity();
        searchNode.setId(-2L);
        searchNode.setType("search");
        searchNode.setName(context.getString(R.string.search_screen_label));
        searchNode.setTitle(context.getString(R.string.search_screen_label));
        searchNode.setImage(String.valueOf(R.drawable.ic_search));
        searchNode.setHideBadge(true);
        searchNode.setStartDate(new Date(0));
        return  searchNode;
    }

    /**
     * The type string NewItems is matched with exactly this case in getNodeType.
     */
    public static NodeEntity getNewItemsNode(Context context)
    {
        NodeEntity newItemsNode = new NodeEntity();
        newItemsNode.setId(-3L);
        newItemsNode.setType("NewItems");
        newItemsNode.setName(context.getString(R.string.updates_screen_label));
        newItemsNode.setTitle(context.getString(R.string.updates_screen_label));
        newItemsNode.setImage(String.valueOf(R.drawable.ic_new_items));
        newItemsNode.setHideBadge(true);
        newItemsNode.setStartDate(new Date(0));
        newItemsNode.setColor(context.getString(R.string.default_maintain_color));
        return  newItemsNode;
    }

    /**
     * Id -4 and type subscription, built the same way as getFavoritesNode.
     */
    public static NodeEntity getMySubscriptionsNode(Context context)
    {
        NodeEntity subscriptionNodeEntity = new NodeEntity();
        subscriptionNodeEntity.setId(-4L);
        subscriptionNodeEntity.setType("subscription");
        subscriptionNodeEntity.setName(context.getString(R.string.subscriptions_screen_label));
        subscriptionNodeEntity.setTitle(context.getString(R.string.subscriptions_screen_label));
        subscriptionNodeEntity.setImage(String.valueOf(R.drawable.ic_subscriptions));
        subscriptionNodeEntity.setHideBadge(true);
        subscriptionNodeEntity.setStartDate(new Date(0));
        subscriptionNodeEntity.setColor(context.getString(R.string.default_maintain_color));
        return  subscriptionNodeEntity;
    }

    /**
     * Id -5; getNodeType maps the settings type to Settings.
     */
    public static NodeEntity getSettingsNode(Context context)
    {
        NodeEntity settingsNode = new NodeEntity();
        settingsNode.setId(-5L);
        settingsNode.setType("settings");
        settingsNode.setName(context.getString(R.string.settings_screen_label));
        settingsNode.setTitle(context.getString(R.string.settings_screen_label));
        settingsNode.setImage(String.valueOf(R.drawable.ic_settings));
        settingsNode.setHideBadge(true);
        settingsNode.setStartDate(new Date(0));
        settingsNode.setColor(context.getString(R.string.default_maintain_color));
        return settingsNode;
    }

    /**
     * The only pseudo-node that also sets a home icon; like the search node, it has no color.
     */
    public static NodeEntity getTaskPlannerNode(Context context)
    {
        NodeEntity taskPlanerNode = new NodeEntity();
        taskPlanerNode.setId(-6L);
        taskPlanerNode.setType("task_planner");
        taskPlanerNode.setName(context.getString(R.string.general_task_planner_label));
        taskPlanerNode.setTitle(context.getString(R.string.general_task_planner_label));
        taskPlanerNode.setImage(String.valueOf(R.drawable.task_planner_icon));
        taskPlanerNode.setHomeIcon(String.valueOf(R.drawable.task_planner_icon));
        taskPlanerNode.setHideBadge(true);
        taskPlanerNode.setStartDate(new Date(0));
        return taskPlanerNode;
    }

    /**
     * Checks run top to bottom and the first match wins. The external alias test comes after the
     * earlier type strings, so a docEvent with an alias stays an Event. A later type such as
     * docCalendar with a non-empty alias becomes a MicroSite instead. Since && binds tighter than
     * ||, docMicroSite matches with or without an alias.
     */
    public static DialogNetEntityType getNodeType(NodeEntity node)
    {
        if (node == null) return DialogNetEntityType.UnknownType;
        else if ("docEvent".equals(node.getType())) {
            return DialogNetEntityType.Event;
        } else if ("docArticle".equals(node.getType())) {
            return DialogNetEntityType.Article;
        } else if ("docVideo".equals(node.getType()) || "docArticleVideo".equals(node.getType())) {
            return DialogNetEntityType.Video;
        } else if ("docPdf".equals(node.getType())) {
            return DialogNetEntityType.Pdf;
        } else if ("docMessage".equals(node.getType())) {
            return DialogNetEntityType.Message;
        } else if ("favorite".equals(node.getType())) {
            return DialogNetEntityType.Favorites;
        } else if ("settings".equals(node.getType())) {
            return DialogNetEntityType.Settings;
        } else if ("NewItems".equals(node.getType())) {
            return DialogNetEntityType.NewItems;
        } else if ("search".equals(node.getType())) {
            return DialogNetEntityType.Search;
        } else if ("subscription".equals(node.getType())) {
            return DialogNetEntityType.Subscriptions;
        } else if ("docDashboard".equals(node.getType())) {
            return DialogNetEntityType.Dashboard;
        } else if ("docEmployees".equals(node.getType())) {
            return DialogNetEntityType.Employees;
        } else if ("task_planner".equals(node.getType())) {
            return DialogNetEntityType.TaskPlaner;
        } else if (node.getExternalAlias()!= null && !node.getExternalAlias().isEmpty() || "docMicroSite".equals(node.getType())) {
            return DialogNetEntityType.MicroSite;
        } else if ("docCalendar".equals(node.getType())) {
            // For a calendar, view option list gives Activities, week gives MealPlanWeek, and
            // anything else gives Calendar.
            if ("list".equals(node.getViewOption())) {
                return DialogNetEntityType.Activities;
            }
            else if ("week".equals(node.getViewOption())) {
                return DialogNetEntityType.MealPlanWeek;
            }
            return DialogNetEntityType.Calendar;
        }
        else if ("docCategory".equals(node.getType())) {
            // In the visitor app only the columns and list view options map to a type. Any other
            // value leaves this branch and reaches the final UnknownType return.
            if (AppConfig.getInstance().isVisitorApp()) {
                if ("columns".equals(node.getViewOption())) {
                    return DialogNetEntityType.Feed;
                }
                else if ("list".equals(node.getViewOption())) {
                    return DialogNetEntityType.MealPlanPdf;
                }
            }
            else {
                return DialogNetEntityType.Category;
            }
        } else if ("docCategoryVisitors".equals(node.getType())) {
            return DialogNetEntityType.CategoryVisitors;
        } else if ("docFolderEvents".equals(node.getType())) {
            return DialogNetEntityType.Activities;
        } else if ("docGoogleSheets".equals(node.getType())) {
            return DialogNetEntityType.GoogleDocs;
        } else {
            return DialogNetEntityType.UnknownType;
        }

        return DialogNetEntityType.UnknownType;
    }

    public static boolean isSynchronized(NodeEntity node){
        // A node whose state is empty, null or "synchronized" counts as synchronized; a null node
        // does not.
        return node != null && (TextUtils.isEmpty(node.getState()) || "synchronized".equals(node.getState()));
    }
}
