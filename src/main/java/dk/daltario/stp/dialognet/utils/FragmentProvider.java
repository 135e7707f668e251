/*
 * Turns a navigation node into the screen that shows it. Each call first reports an "OPEN"
 * statistics record for the node, then classifies the node with NodeUtils.getNodeType and builds
 * the matching fragment, passing the caller's color to the screens that take one. Most types map
 * to a single fragment. Task planner nodes also depend on the user's role and the device, while
 * Google Docs nodes launch an outside app and yield null. Any type not matched falls through to a
 * generic category fragment.
 */
package dk.daltario.stp.dialognet.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.CategoryFragment;
import dk.daltario.stp.dialognet.ui.fragment.DashboardFragment;
import dk.daltario.stp.dialognet.ui.fragment.calendar.CalendarFragment2;
import dk.daltario.stp.dialognet.ui.fragment.details.DashboardDetailsFragment;
import dk.daltario.stp.dialognet.ui.fragment.details.DetailsCommonFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.FavoritesFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.NewItemsFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.SearchFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.SettingsFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.SubscriptionsFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.ActivitiesFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.CategoryFragmentVisitors;
import dk.daltario.stp.dialognet.ui.fragment.visitors.DetskerFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.MealPlanWeeksFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.MicroSitesFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.employee.EmployeeFragment;
import dk.daltario.stp.statistics.Statistics;
import dk.daltario.stp.statistics.data.model.StatisticRecord;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.data.entity.extension.TaskUserRole;
import dk.daltario.stp.taskplanner.ui.fragment.TaskPlannerListFragment;
import dk.daltario.stp.taskplanner.ui.fragment.TaskPlannerWeekFragment;

import java.util.Map;

public class FragmentProvider {

    /**
     * Overload with no additional parameters, so a task planner node passed here never reaches the
     * task planner branch and gets a category fragment instead.
     */
    public static Fragment getFragmentByNode(Context context, final NodeEntity node, int currentColor) {
        return getFragmentByNode(context, node, currentColor, null);
    }

    public static Fragment getFragmentByNode(Context context, final NodeEntity node, int currentColor, Map<Class, Object> additionalParameters) {

        // The record is sent before the type is known, so every node is counted as opened,
        // including Google Docs nodes that produce no fragment.
        Statistics.next(context, new StatisticRecord() {
            @Override
            public long getUrlId() {
                return node.getId();
            }

            @Override
            public String getUrl() {
                return node.getStatisticUrl();
            }

            @Override
            public String getEvent() {
                return "OPEN";
            }
        });

        // Only the Google Docs path leaves this null, because it hands the node to an outside app;
        // callers must cope with a null result.
        Fragment fragment = null;

        DialogNetEntityType type = NodeUtils.getNodeType(node);
        if (type == DialogNetEntityType.Event
                || type == DialogNetEntityType.Article
                || type == DialogNetEntityType.Video
                || type == DialogNetEntityType.Pdf) {
            fragment = DetailsCommonFragment.newInstance(node, currentColor);
        } else if (type == DialogNetEntityType.Message) {
            fragment = DashboardDetailsFragment.newInstance(node, currentColor);
        } else if (type == DialogNetEntityType.Favorites) {
            fragment = FavoritesFragment.newInstance();
        } else if (type == DialogNetEntityType.Settings) {
            fragment = SettingsFragment.newInstance();
        } else if (type == DialogNetEntityType.NewItems) {
            fragment = new NewItemsFragment();
        } else if (type == DialogNetEntityType.Dashboard) {
            fragment = DashboardFragment.newInstance(node.getId(), currentColor);
        } else if (type == DialogNetEntityType.Search) {
            fragment = new SearchFragment();
        } else if (type == DialogNetEntityType.Subscriptions) {
            fragment = new SubscriptionsFragment();
        } else if (type == DialogNetEntityType.Employees) {
            fragment = EmployeeFragment.newInstance(node, currentColor);
        } else if (type == DialogNetEntityType.MicroSite) {
            fragment = MicroSitesFragment.newInstance(node);
        } else if (type == DialogNetEntityType.Calendar) {
            fragment = CalendarFragment2.newInstance(node, currentColor);
        } else if (type == DialogNetEntityType.Activities) {
            fragment = ActivitiesFragment.newInstance(node, currentColor);
        } else if (type == DialogNetEntityType.Feed) {
            fragment = DetskerFragment.newInstance(node, currentColor);
        } else if (type == DialogNetEntityType.MealPlanPdf) {
            // Meal plan PDFs are shown as a plain category listing, the same screen the final else
            // uses.
            fragment = getCategoryFragment(node, currentColor);
        } else if (type == DialogNetEntityType.MealPlanWeek) {
            fragment = MealPlanWeeksFragment.newInstance(node, currentColor);
        } else if (type == DialogNetEntityType.TaskPlaner && additionalParameters != null) {
            TaskUser taskUser = (TaskUser) additionalParameters.get(TaskUser.class);
            // Employees always get the list view. Admin employees get the list on phones and the
            // week view on tablets, as told by the is_tablet_device resource. Any other role gets
            // the week view.
            if (taskUser.getTaskUserRole() == TaskUserRole.Employee || (taskUser.getTaskUserRole() == TaskUserRole.AdminEmployee && !context.getResources().getBoolean(R.bool.is_tablet_device))) {
                fragment = TaskPlannerListFragment.newInstance(taskUser);
            } else {
                fragment = TaskPlannerWeekFragment.newInstance(taskUser);
            }
        } else if (type == DialogNetEntityType.CategoryVisitors) {
            fragment = CategoryFragmentVisitors.newInstance(node.getId(), UserPermissions.isAllowedToCreateArticle(node),
                    UserPermissions.isAllowedToCreateEvent(node), currentColor);
        } else if (type == DialogNetEntityType.GoogleDocs) {
            // A missing source is replaced with an empty string on the node itself, so the
            // contains checks below cannot fail on null; such a node matches neither URL and
            // nothing opens.
            if (node.getSource() == null) node.setSource("");
            // The URL picks the app: a spreadsheets link goes to Sheets and a document link goes
            // to Docs, and if that app is missing the user is sent to its store page instead. Any
            // other link, such as a presentation, opens nothing.
            if (node.getSource().contains("docs.google.com/spreadsheets")) {
                if (GoogleDocsHelper.isSheetsAppInstalled(context)) {
                    GoogleDocsHelper.openSheetsDocuments(node.getSource(), context);
                } else {
                    GoogleDocsHelper.requestSheetsAppInstallationFromMarket(context);
                }
            } else if (node.getSource().contains("docs.google.com/document")) {
                if (GoogleDocsHelper.isDocsAppInstalled(context)) {
                    GoogleDocsHelper.openDocsDocuments(node.getSource(), context);
                } else {
                    GoogleDocsHelper.requestDocsAppInstallationFromMarket(context);
                }
            }
        }
        else {
            fragment = getCategoryFragment(node, currentColor);
        }
        return fragment;
    }

    /**
     * Shared by the meal plan PDF branch and the fallback; the two permission flags read from the
     * node tell the category screen whether to offer creating articles and events.
     */
    private static CategoryFragment getCategoryFragment(NodeEntity node, int currentColor) {
        return CategoryFragment.newInstance(node.getId(),
                UserPermissions.isAllowedToCreateArticle(node),
                UserPermissions.isAllowedToCreateEvent(node), currentColor);
    }
}
