/*
 * Robolectric tests that log in a session, open node screens by id and check what each screen
 * shows by reading its views, adapters and fragment arguments. Each test gets a fresh AppSession
 * from setUp, and tearDown closes it; the visitor-flavour tests swap in a session for home 2002
 * and set the AppConfig visitor flag by reflection, clearing it again in a finally block. Helpers
 * turn screen contents into values to compare: eventDays pairs events with their day headers,
 * meals walks the week and day pagers, and newestOnServer derives the expected carousel order from
 * the server's nodes. DeviceCalendar serves as the calendar content provider for the sync test.
 */
package dk.daltario.stp.dialognet.ui;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.ui.list.adapter.StpListAdapter2;
import dk.daltario.stp.calendar.ui.list.adapter.extension.MonthLineItem;
import dk.daltario.stp.calendar.ui.list.widget.ListCalendar;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.HomeActivity;
import dk.daltario.stp.dialognet.ui.fragment.CategoryFragment;
import dk.daltario.stp.dialognet.ui.fragment.WidgetItemFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.ActivitiesFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.DetskerFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.MealPlanWeekContentFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.MealPlanWeeksFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.MicroSitesFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.employee.EmployeeFragment;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.AppSettings;
import dk.daltario.stp.dialognet.utils.NodeActivityProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static dk.daltario.stp.dialognet.ui.ContentScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar-type, employees and micro-site screens and the home carousel as the app opens them,
 * for Anna (101) at Solhaven (2001) against the backend stand-in's seed: 3002 "Aktiviteter" (list
 * calendar: 4003 "Banko" weekly from tomorrow 14:00, 4004 "Gåtur" in three days), 3003 "Madplan"
 * (week calendar: lunch 4005 today, dinner 4006 tomorrow), 3005 employees 5004 and 5005, micro-site
 * 3006.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorScreensTest {

    /**
     * Replaced by visitorAtBirkely, so tearDown closes whichever session is current when the test
     * ends.
     */
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        // The last two arguments match the path ",1001,2001," used below: department 1001 and home
        // 2001, whose nodes the tests open.
        session = AppSession.login("anna", "anna123", "1001", "2001");
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** Job: the activities list shows the node's events on their days; syncing one writes it to the device calendar. */
    @Test
    public void activitiesShowEventsOnTheirDaysAndSyncToTheDeviceCalendar() throws Exception {
        // Registered under CalendarContract.AUTHORITY before the screen opens, so the app's
        // calendar queries and inserts reach this provider, and the test can read back what was
        // written.
        DeviceCalendar device = Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        // Grants both calendar permissions up front, since the sync both reads the calendar list
        // and inserts an event.
        shadowOf(session.app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        AppCompatActivity activity = session.open(3002);
        assertTrue(AppSession.content(activity) instanceof ActivitiesFragment);
        // The calendar widget holds its RecyclerView somewhere among its children, so recyclerIn
        // searches for it depth-first.
        final RecyclerView list = recyclerIn((ViewGroup) activity.findViewById(R.id.list_calendar));
        // The list fills asynchronously; the callable gives null until both events have rows, so
        // the wait lasts until the adapter is loaded.
        Map<Long, List<Calendar>> days = session.waitFor(new Callable<Map<Long, List<Calendar>>>() {
            @Override
            public Map<Long, List<Calendar>> call() {
                Map<Long, List<Calendar>> days = eventDays((StpListAdapter2) list.getAdapter());
                return days.containsKey(4003L) && days.containsKey(4004L) ? days : null;
            }
        });
        // Each list holds the day headers above an event's rows, in list order; 4003 repeats
        // weekly, so get(0) is its first occurrence, tomorrow.
        assertEquals(day(3), days.get(4004L).get(0));
        assertEquals(day(1), days.get(4003L).get(0));

        // Scroll and lay out first: findViewHolderForAdapterPosition gives null for a position
        // that has no laid-out view.
        int position = position((StpListAdapter2) list.getAdapter(), 4004L);
        list.scrollToPosition(position);
        AppSession.layout(list);
        session.click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.calendar_sync_icon));

        // One insert only; 1 is both the id of the single calendar the provider's query returns
        // and the id insert hands back for its first row.
        assertEquals(1, device.inserted.size());
        assertEquals("Gåtur", device.inserted.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(Long.valueOf(1), session.node(4004).getCalendarId());
    }

    /** Job: the meal plan shows a week's meals on their days. */
    @Test
    public void mealPlanShowsTheMealsOnTheirDays() throws Exception {
        AppCompatActivity activity = session.open(3003);
        assertTrue(AppSession.content(activity) instanceof MealPlanWeeksFragment);
        assertEquals(Arrays.asList("Frokost: frikadeller med kartofler"), meals(activity, day(0)));
        assertEquals(Arrays.asList("Middag: fiskefilet"), meals(activity, day(1)));
        // A day with no meals must give an empty list, not fail to find a page.
        assertEquals(new ArrayList<String>(), meals(activity, day(2)));
    }

    /** Job: employees lists the employees and opens one's details. */
    @Test
    public void employeesListsTheEmployeesAndOpensOne() throws Exception {
        AppCompatActivity activity = session.open(3005);
        final Fragment screen = AppSession.content(activity);
        assertTrue(screen instanceof EmployeeFragment);
        // Waits until both employee rows are bound, since the list loads after the screen opens.
        List<String> names = session.waitFor(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> names = texts(screen.getView(), R.id.employee_name);
                return names.size() == 2 ? names : null;
            }
        });
        // Compared as sets, because the order of the rows is not part of the rule.
        assertEquals(new HashSet<>(Arrays.asList("Mette Hansen", "Lars Poulsen")), new HashSet<>(names));

        RecyclerView list = screen.getView().findViewById(R.id.employee_list);
        // The adapter position is taken from the order in which texts returned the names.
        View row = list.findViewHolderForAdapterPosition(names.indexOf("Mette Hansen")).itemView;
        session.click(row.findViewById(R.id.employee_list_item_content));
        // Tapping a row opens a MaterialDialog; its custom view carries the detail fields checked
        // below.
        View dialog = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals("Mette Hansen", ContentScreensTest.text(dialog, R.id.employee_name));
        assertEquals("Solhaven", ContentScreensTest.text(dialog, R.id.employee_department));
        assertEquals("Sygeplejerske", ContentScreensTest.text(dialog, R.id.employee_position));
        assertEquals("12", ContentScreensTest.text(dialog, R.id.employee_locate));
        assertEquals("+45 12 34 56 78", ContentScreensTest.text(dialog, R.id.employee_phone));
    }

    /** Job: the micro-site loads the node's page from the server. */
    @Test
    public void microSiteLoadsItsPage() throws Exception {
        AppCompatActivity activity = session.open(3006);
        assertTrue(AppSession.content(activity) instanceof MicroSitesFragment);
        // The shadow WebView records the last URL it was asked to load: the base URL followed by
        // the node id.
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(AppSettings.getInstance().getBaseUrl() + "3006", url);
        // Opens a real HTTP connection, so the server at the base URL must answer during the test.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("Om Solhaven"));
        }
    }

    /**
     * Job: the feed (visitor flavour) shows a tab per child node, each the child's own screen: Birkely's
     * (2002) feed 3102 "Hverdag" holds the category 3103 "Opslag" and the micro-site 3104 "Om Birkely".
     */
    @Test
    public void feedShowsATabPerChild() throws Exception {
        // Switches the session to home 2002 and turns the visitor flag on; the finally block turns
        // it off so later tests see the default flavour.
        java.lang.reflect.Field visitor = visitorAtBirkely();
        try {
            AppCompatActivity activity = session.open(3102);
            Fragment feed = AppSession.content(activity);
            assertTrue(feed instanceof DetskerFragment);
            TabLayout tabs = feed.getView().findViewById(R.id.tab_layout);
            ViewPager pager = feed.getView().findViewById(R.id.content_view_pager);
            Map<String, Fragment> pages = new HashMap<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                // Selecting the tab and settling makes the pager show that page before the test
                // reads it.
                tabs.getTabAt(i).select();
                session.settle();
                Fragment page = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
                // This holds only if getItem hands back the fragment the pager is showing rather
                // than a new one.
                assertTrue(page.isResumed());
                pages.put(tabs.getTabAt(i).getText().toString(), page);
            }
            assertEquals(new HashSet<>(Arrays.asList("Opslag", "Om Birkely")), pages.keySet());
            // The category page is bound to its child node through its "nodeId" argument.
            assertEquals(3103, ((CategoryFragment) pages.get("Opslag")).getArguments().getLong("nodeId"));
            WebView site = pages.get("Om Birkely").getView().findViewById(R.id.webview);
            assertEquals(AppSettings.getInstance().getBaseUrl() + "3104", shadowOf(site).getLastLoadedUrl());
        } finally {
            visitor.setBoolean(AppConfig.getInstance(), false);
        }
    }

    /** Rule: a feed recreated, as when the device turns, holds only its own pages, none restored from before. */
    @Test
    @SuppressWarnings("unchecked")
    public void recreatedFeedHoldsOnlyItsOwnPages() throws Exception {
        java.lang.reflect.Field visitor = visitorAtBirkely();
        try {
            // Builds the feed from the intent the app itself would use, keeping the controller so
            // the test can call recreate on it.
            Intent intent = NodeActivityProvider.getActivityIntent(session.app, session.node(3102));
            ActivityController<AppCompatActivity> feed = Robolectric.buildActivity(
                    (Class<AppCompatActivity>) Class.forName(intent.getComponent().getClassName()), intent);
            session.host.open(feed);
            session.settle();
            // Recreate saves and restores the activity's state as a configuration change does,
            // which is when a pager may get back fragments from before.
            feed.recreate();
            session.settle();
            Fragment detsker = AppSession.content(feed.get());
            ViewPager pager = detsker.getView().findViewById(R.id.content_view_pager);
            List<Fragment> own = new ArrayList<>();
            // Collects every page the adapter hands out; the child fragment manager must hold
            // exactly these, so a fragment restored from before and not the adapter's makes the
            // sets differ.
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                own.add(((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i));
            }
            assertEquals(new HashSet<>(own), new HashSet<>(detsker.getChildFragmentManager().getFragments()));
        } finally {
            visitor.setBoolean(AppConfig.getInstance(), false);
        }
    }

    /** Job: the home carousel shows the five newest items; tapping one opens its details. */
    @Test
    public void homeCarouselShowsTheNewestItems() throws Exception {
        // Node 2001 is the home itself, which opens as HomeActivity rather than a content screen.
        AppCompatActivity home = session.open(2001);
        assertTrue(home instanceof HomeActivity);
        final ViewPager carousel = home.findViewById(R.id.top_news);
        // Waits until the carousel has an adapter with pages, since the items load after Home
        // opens.
        session.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return carousel.getAdapter() != null && carousel.getAdapter().getCount() > 0;
            }
        });
        // The loop pager wraps the app's WidgetAdapter to repeat its pages; the pages are the WidgetAdapter's.
        java.lang.reflect.Field inner = carousel.getAdapter().getClass().getDeclaredField("inner");
        // The wrapper's field is private, so it must be made accessible before it is read.
        inner.setAccessible(true);
        android.support.v4.app.FragmentStatePagerAdapter adapter = (android.support.v4.app.FragmentStatePagerAdapter) inner.get(carousel.getAdapter());
        List<Long> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each page carries its node in the "node" argument; its id shows which item the page
            // stands for.
            shown.add(((NodeEntity) adapter.getItem(i).getArguments().getSerializable("node")).getId());
        }
        // Order matters: the pages must follow the server's newest-first order, not just hold the
        // same ids.
        assertEquals(newestOnServer(5), shown);

        // Whichever carousel page is found, tapping its logo must start an activity for that
        // page's own node.
        WidgetItemFragment page = AppSession.find(home, WidgetItemFragment.class);
        long pageNode = ((NodeEntity) page.getArguments().getSerializable("node")).getId();
        session.click(page.getView().findViewById(R.id.news_logo));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(pageNode, ((NodeEntity) opened.getSerializableExtra("node")).getId());
    }

    /** Anna at Birkely (2002) in the visitor flavour; gives the flag to set back after the test. */
    private java.lang.reflect.Field visitorAtBirkely() throws Exception {
        // The current session is closed before logging in again, so only one session is open at a
        // time.
        session.close();
        session = AppSession.login("anna", "anna123", "1001", "2002");
        // The visitor flavour is a build-time resource (R.bool.is_visitor_app); set as that flavour would.
        java.lang.reflect.Field visitor = AppConfig.class.getDeclaredField("mIsVisitorApp");
        visitor.setAccessible(true);
        // Set on the shared AppConfig instance; the field is returned so the caller can set it
        // back.
        visitor.setBoolean(AppConfig.getInstance(), true);
        return visitor;
    }

    /** The server's five most recently updated articles, events and video articles of home 2001. */
    private List<Long> newestOnServer(int count) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject node : session.serverNodes()) {
            String type = node.get("type").getAsString();
            // ",2001," with both commas matches 2001 as a whole path segment, so a node under an
            // id such as 20011 does not count.
            if (node.get("pathId").getAsString().contains(",2001,") && node.has("updateDate")
                    && Arrays.asList("docArticle", "docEvent", "docArticleVideo").contains(type)) {
                items.add(node);
            }
        }
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                // b before a gives descending string order of updateDate, newest first.
                return b.get("updateDate").getAsString().compareTo(a.get("updateDate").getAsString());
            }
        });
        List<Long> ids = new ArrayList<>();
        // Math.min keeps subList in range when the server has fewer than count items.
        for (JsonObject node : items.subList(0, Math.min(count, items.size()))) ids.add(node.get("id").getAsLong());
        return ids;
    }

    /** The meal titles the meal plan shows for a day: its week page, then its day tab. */
    private List<String> meals(AppCompatActivity activity, Calendar day) throws Exception {
        // Starts at today's midnight and steps back a day at a time to Monday; e.g. from a
        // Wednesday it steps back twice. setFirstDayOfWeek does not change the loop.
        Calendar monday = day(0);
        monday.setFirstDayOfWeek(Calendar.MONDAY);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, -1);
        // Whole weeks from this Monday to the day give the week page; e.g. on a Sunday, day(1) is
        // the next Monday, 7 days on, so week 1.
        int week = (int) ((day.getTimeInMillis() - monday.getTimeInMillis()) / (7 * 86400000L));
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7; adding 5 mod 7 maps Monday (2) to 0 and Sunday
        // (1) to 6, the day tab's index.
        int weekDay = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        ViewPager weeks = activity.findViewById(R.id.meal_plan_weeks_pager);
        weeks.setCurrentItem(week, false);
        session.settle();
        MealPlanWeekContentFragment page = (MealPlanWeekContentFragment) ((android.support.v4.app.FragmentPagerAdapter) weeks.getAdapter()).getItem(week);
        ViewPager days = page.getView().findViewById(R.id.meal_plan_week_pager);
        android.support.design.widget.TabLayout tabs = page.getView().findViewById(R.id.meal_plan_week_tabs);
        // Both the pager and its tab are set, so the tab strip and the shown page agree.
        days.setCurrentItem(weekDay, false);
        tabs.getTabAt(weekDay).select();
        session.settle();
        // Children need positions before the shown page can be found: it is the child whose left
        // edge equals the pager's scroll offset.
        AppSession.layout(days);
        assertEquals(weekDay, days.getCurrentItem());
        for (int i = 0; i < days.getChildCount(); i++) {
            View child = days.getChildAt(i);
            if (child.getLeft() == days.getScrollX()) return texts(child, R.id.meal_plan_list_item_title);
        }
        // Reached when no child lines up with the scroll offset.
        throw new AssertionError("No page shown for " + day.getTime());
    }

    /**
     * Midnight in local time, fromToday days from today; Calendar.add rolls over month and year
     * ends.
     */
    private static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, fromToday);
        return day;
    }

    /** Each event's days in the list: the day header each of its rows stands under. */
    private static Map<Long, List<Calendar>> eventDays(StpListAdapter2 adapter) {
        Map<Long, List<Calendar>> days = new HashMap<>();
        Calendar header = null;
        // A null adapter, before the list is bound, gives an empty map, so the wait keeps polling.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            MonthLineItem item = adapter.getItemAtPosition(i);
            // Day headers are headers that are not month lines; their entity is a Date, cut to
            // midnight so it equals day(n).
            if (item.isHeader && !item.isMonth) {
                header = Calendar.getInstance();
                header.setTime((java.util.Date) item.entity);
                header.set(Calendar.HOUR_OF_DAY, 0);
                header.set(Calendar.MINUTE, 0);
                header.set(Calendar.SECOND, 0);
                header.set(Calendar.MILLISECOND, 0);
            } else if (item.entity instanceof Event) {
                Long id = ((Event) item.entity).getEventId();
                if (!days.containsKey(id)) days.put(id, new ArrayList<Calendar>());
                days.get(id).add(header);
            }
        }
        return days;
    }

    /**
     * Gives the first row holding the event, or fails the test if none does.
     */
    private static int position(StpListAdapter2 adapter, long eventId) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object entity = adapter.getItemAtPosition(i).entity;
            if (entity instanceof Event && ((Event) entity).getEventId() == eventId) return i;
        }
        throw new AssertionError("Event " + eventId + " not listed");
    }

    /**
     * Depth-first over the children; returns the first RecyclerView found, or null when there is
     * none.
     */
    private static RecyclerView recyclerIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) return (RecyclerView) child;
            if (child instanceof ViewGroup) {
                RecyclerView found = recyclerIn((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The host's device calendar (CalendarContract provider): one calendar, and the events written to it. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Each inserted row's values in insert order; the sync test reads them back.
         */
        final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query, whatever its uri or selection, answers with one calendar whose _ID is
            // 1.
            MatrixCursor calendars = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            calendars.addRow(new Object[]{1});
            return calendars;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The new row's id is the count after adding, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Nothing is ever deleted; no rows are reported.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Updates change nothing and report no rows.
            return 0;
        }
    }
}
