/*
 * Drives the task planner's list and week screens under Robolectric and checks what they show and
 * send against the backend's state. Each test starts with openWeek or openList. Through
 * openPlanner, these fill the session, stub and activity fields that every later helper and
 * tearDown read, so they must run first. The server's view is read in two ways: get() calls the
 * HTTP API, while series and waitForTask read stub.state() directly. Answers come back on the main
 * looper, so after each click the tests call settle, or waitFor, which idles the looper and polls
 * a probe until it gives a non-null value. Tasks on screen are compared with the server's tasks as
 * "id@startSeconds" keys.
 */
package dk.daltario.stp.taskplanner;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import dk.daltario.stp.dialognet.data.entity.TaskUserEntity;
import dk.daltario.stp.dialognet.network.GeneralTaskUserApiResponse;
import dk.daltario.stp.dialognet.network.TaskApi;
import dk.daltario.stp.dialognet.ui.AppSession;
import dk.daltario.stp.dialognet.ui.VisitorScreensTest;
import dk.daltario.stp.dialognet.ui.activity.LandingActivity;
import dk.daltario.stp.dialognet.utils.NodeActivityProvider;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.stub.backend.BackendStub;
import dk.daltario.stp.taskplanner.data.entity.Task;
import dk.daltario.stp.taskplanner.data.entity.TaskUser;
import dk.daltario.stp.taskplanner.ui.fragment.TaskPlannerDetailsFragment;
import dk.daltario.stp.taskplanner.ui.fragment.TaskPlannerListFragment;
import dk.daltario.stp.taskplanner.ui.fragment.TaskPlannerWeekFragment;
import dk.daltario.stp.taskplanner.utils.DateUtils;
import dk.daltario.stp.taskplanner.utils.RemoteMediaLoaderTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The planner's list and week screens as the app opens them (logged in, LandingActivity for the planner
 * node), with the real DialogNetApplication's TaskPlannerConfiguration, TaskPlannerDataProviderImpl and
 * TaskApi talking to the backend stand-in (reached through the JVM's HTTP proxy). Seed: home 2001, Anna
 * (101, admin-employee), Bo (102, employee), task 7001 a daily series for Bo from today, 7002 Anna's
 * weekly series from a week ago, 7003 an unassigned task today.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class TaskPlannerScreensTest {

    /**
     * Seconds in a day. Timestamps here are epoch seconds (millis / 1000), so from + DAY - 1 is
     * the day's last second, and t / DAY turns a time into a day number that can be compared
     * across fields.
     */
    private static final long DAY = 86400;
    /**
     * Resource qualifiers for a large screen (smallest width 600dp). Tests carrying them open the
     * planner as Anna, who gets the week screen.
     */
    private static final String TABLET = "sw600dp-w960dp-h1400dp";
    /**
     * Filled by openPlanner. It stays null until a test opens the planner, which is why tearDown
     * checks it.
     */
    private AppSession session;
    private BackendStub stub;
    private AppCompatActivity activity;

    @After
    public void tearDown() {
        // A test can fail before openPlanner runs, and then there is no session to close.
        if (session != null) session.close();
    }

    /** Job: the week screen shows, for the shown week, the tasks (and series occurrences) the server holds. */
    @Test
    @Config(qualifiers = TABLET)
    public void weekScreenShowsTheServersTasksOfTheWeek() throws Exception {
        RecyclerView week = openWeek();
        Calendar c = DateUtils.getCalendarInstance();
        // Setting DAY_OF_WEEK moves the calendar within its current week. Monday at midnight and
        // Sunday at the end of the day give the query's bounds in seconds.
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        long from = DateUtils.setTimeToMidnight(c).getTimeInMillis() / 1000;
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        long to = DateUtils.setTimeToEndOfTheDay(c).getTimeInMillis() / 1000;

        Set<String> onServer = new HashSet<>();
        for (JsonElement t : get("/taskplaner/GET/2001?start_date=" + from + "&end_date=" + to)) {
            // A JSON number's toString is its digits, so these keys take the same "7001@<seconds>"
            // form that keys() builds from Task objects.
            onServer.add(t.getAsJsonObject().get("id") + "@" + t.getAsJsonObject().get("start_date"));
        }
        // The seed holds three tasks, so more than three keys shows that the server expanded
        // series into their separate occurrences.
        assertTrue(onServer.size() > 3);
        // Set equality fails on a task the screen is missing and also on one it shows in addition.
        assertEquals(onServer, keys(tasksShown(week)));
    }

    /** Job: the day list shows the employee's own tasks of the day and the unassigned ones, as the server gives them. */
    @Test
    public void listScreenShowsTheServersTasksOfTheDay() throws Exception {
        ListView list = openList();
        long from = DateUtils.setTimeToMidnight(DateUtils.getCalendarInstance()).getTimeInMillis() / 1000;
        Set<String> onServer = new HashSet<>();
        // employee_id limits the query to Bo. The end bound is the last second of today, so tasks
        // starting at the next midnight fall outside it.
        for (JsonElement t : get("/taskplaner/GET/2001?employee_id=102&start_date=" + from + "&end_date=" + (from + DAY - 1))) {
            onServer.add(t.getAsJsonObject().get("id") + "@" + t.getAsJsonObject().get("start_date"));
        }
        Set<Task> shown = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each day-list row holds a nested ListView of tasks. Passing null as convertView
            // makes the adapter inflate a fresh row.
            ListView tasks = list.getAdapter().getView(i, null, list).findViewById(R.id.resident_task_list);
            for (int j = 0; j < tasks.getAdapter().getCount(); j++) shown.add((Task) tasks.getAdapter().getItem(j));
        }
        // The seed's times as offsets from midnight: 8 * 3600 = 28800 puts 7001 at 08:00, and 13 *
        // 3600 puts 7003 at 13:00.
        assertTrue(onServer.contains("7001@" + (from + 8 * 3600)) && onServer.contains("7003@" + (from + 13 * 3600)));
        assertEquals(onServer, keys(shown));
    }

    /** Job: a new weekly task with an end date, made in the week screen, reaches the server as the dialog sends it. */
    @Test
    @Config(qualifiers = TABLET)
    public void weeklyTaskWithEndDateIsCreatedOnTheServer() throws Exception {
        final RecyclerView week = openWeek();
        View dialog = openCreateDialogFor(week, "Anna Jensen");
        ((EditText) dialog.findViewById(R.id.task_title)).setText("Bad");
        ((EditText) dialog.findViewById(R.id.task_description)).setText("Bad i kar");
        pickWeekly(dialog);
        // Selects ending by date; the end_date click then opens the date picker.
        dialog.findViewById(R.id.end_after_date).performClick();
        dialog.findViewById(R.id.end_date).performClick();
        settle();
        Calendar end = DateUtils.getCalendarInstance();
        end.add(Calendar.DATE, 21);
        // The picker lives as a DialogFragment tagged "datePicker" in the create fragment's child
        // fragment manager, not in the activity's manager.
        DatePickerDialog picker = (DatePickerDialog) ((android.support.v4.app.DialogFragment) createFragment()
                .getChildFragmentManager().findFragmentByTag("datePicker")).getDialog();
        picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
        // Confirms the date through the dialog's own positive button, so the create screen's date
        // listener runs.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        dialog.findViewById(R.id.confirm_action).performClick();

        JsonObject task = waitForTask("Bad");
        long today = DateUtils.setTimeToMidnight(DateUtils.getCalendarInstance()).getTimeInMillis() / 1000;
        JsonObject rule = task.getAsJsonObject("recurring");
        assertEquals(2, rule.get("frequency").getAsInt());
        // The rule carries exactly one weekday flag, today's, in the encoding that todayFlag
        // computes.
        assertEquals(todayFlag(), rule.getAsJsonArray("days").get(0).getAsInt());
        assertEquals(1, rule.getAsJsonArray("days").size());
        // Compared as day numbers, so the time of day stored with stopDate does not matter:
        // today's day + 21.
        assertEquals(today / DAY + 21, rule.get("stopDate").getAsLong() / DAY);
        // The dialog was opened from Anna's row, so the task is assigned to her id alone.
        assertEquals("[101]", task.get("employee_ids").toString());
        assertEquals(today / DAY, task.get("start_date").getAsLong() / DAY);
        // Also waits for the week screen to reload and show the new task.
        waitFor(() -> names(tasksShown(week)).contains("Bad") ? "" : null);
    }

    /** Job: editing one occurrence of a series (Open, edit, "only this one") sends it as its own task. */
    @Test
    @Config(qualifiers = TABLET)
    public void editingOneOccurrenceMakesItATaskOfItsOwn() throws Exception {
        final RecyclerView week = openWeek();
        long today = DateUtils.setTimeToMidnight(DateUtils.getCalendarInstance()).getTimeInMillis() / 1000;
        // Today's occurrence of the daily series 7001, at midnight + 28800 seconds.
        View occurrence = taskView(week, 7001, today + 8 * 3600);
        occurrence.performClick();
        settle();
        View dialog = createFragment().getView();
        dialog.findViewById(R.id.edit_task).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        settle();
        ((EditText) dialog.findViewById(R.id.task_title)).setText("Morgenmedicin senere");
        dialog.findViewById(R.id.confirm_action).performClick();

        JsonObject task = waitForTask("Morgenmedicin senere");
        // The saved task has no recurrence, whether the field is missing or JSON null.
        assertTrue(!task.has("recurring") || task.get("recurring").isJsonNull());
        assertEquals(today + 8 * 3600, task.get("start_date").getAsLong());
        // The series records today's day number (today / DAY) in its exceptions array.
        // JsonArray.contains compares values, so the parsed number matches a stored number.
        assertTrue(series(7001).getAsJsonArray("exceptions").contains(new JsonParser().parse(String.valueOf(today / DAY))));
        waitFor(() -> names(tasksShown(week)).contains("Morgenmedicin senere") ? "" : null);
    }

    /**
     * Rule: the whole of a series begun before today (7002, weekly from a week ago) is saved from one of its
     * occurrences, and keeps its start.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void editingAWholeSeriesBegunBeforeTodayIsSaved() throws Exception {
        RecyclerView week = openWeek();
        // Snapshot taken before the edit, to compare the series' start afterwards.
        JsonObject before = series(7002);
        Task occurrence = null;
        for (Task t : tasksShown(week)) {
            // Keeps the latest-starting shown occurrence of 7002, so the edit begins from an
            // occurrence other than the series' first one.
            if (t.getTaskId() == 7002 && (occurrence == null || t.getTaskStartDate().after(occurrence.getTaskStartDate()))) occurrence = t;
        }
        // taskView compares starts in seconds, hence the division of the Date's millis.
        taskView(week, 7002, occurrence.getTaskStartDate().getTime() / 1000).performClick();
        settle();
        View dialog = createFragment().getView();
        dialog.findViewById(R.id.edit_task).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        ((EditText) dialog.findViewById(R.id.task_title)).setText("Gåtur i parken");
        dialog.findViewById(R.id.confirm_action).performClick();

        JsonObject saved = waitForTask("Gåtur i parken");
        // Same id and unchanged start_date: the series itself was rewritten rather than a new task
        // being made.
        assertEquals(7002, saved.get("id").getAsLong());
        assertEquals(before.get("start_date").getAsLong(), saved.get("start_date").getAsLong());
    }

    /** Job: marking a task done in its details (opened from the day list) is saved on the server. */
    @Test
    public void statusChangeInDetailsIsSaved() throws Exception {
        final View view = markDoneInDetails(openList());

        // Looks for a record named Morgenmedicin whose id is not 7001, that is, the marked
        // occurrence stored as a task of its own.
        JsonObject done = waitFor(() -> {
            for (JsonElement t : stub.state().getAsJsonArray("tasks")) {
                JsonObject o = t.getAsJsonObject();
                if (o.get("id").getAsLong() != 7001 && "Morgenmedicin".equals(o.get("name").getAsString())) return o;
            }
            return null;
        });
        assertEquals(1, done.get("status").getAsInt());
        // The details' status button has to show the done text once the save comes back.
        waitFor(() -> activity.getString(R.string.task_status_done)
                .equals(((TextView) view.findViewById(R.id.task_status_button)).getText().toString()) ? "" : null);
    }

    /** Rule: a status change that the server can't save is undone on the screen. */
    @Test
    public void statusChangeThatIsNotSavedIsUndone() throws Exception {
        ListView list = openList();
        // Stopping the stub before the click makes the status save fail. The probe below then
        // waits for the button to show the undone text again.
        stub.stop();
        final View view = markDoneInDetails(list);
        waitFor(() -> activity.getString(R.string.task_status_undone)
                .equals(((TextView) view.findViewById(R.id.task_status_button)).getText().toString()) ? "" : null);
    }

    /** Rules: a task with no name, or a weekly task with no weekday, is refused with the code's message and not sent. */
    @Test
    @Config(qualifiers = TABLET)
    public void taskWithoutNameOrWeekdayIsRefused() throws Exception {
        View dialog = openCreateDialogFor(openWeek(), "Anna Jensen");
        // Confirming with an empty title is refused with a toast before any other check.
        dialog.findViewById(R.id.confirm_action).performClick();
        assertEquals(activity.getString(R.string.error_message_empty_title), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.task_title)).setText("Bad");
        ((EditText) dialog.findViewById(R.id.task_description)).setText("Bad i kar");
        pickWeekly(dialog);
        ViewGroup days = dialog.findViewById(R.id.task_repeat_week_days_container);
        // Unchecks every weekday box of the weekly rule, so no day is left selected.
        for (int i = 0; i < days.getChildCount(); i++) ((CheckBox) days.getChildAt(i)).setChecked(false);
        dialog.findViewById(R.id.confirm_action).performClick();
        assertEquals(activity.getString(R.string.error_message_empty_week_day), ShadowToast.getTextOfLatestToast());

        // Gives any request a chance to run before the count is checked.
        settle();
        // The server still holds four task records, so neither refused attempt reached it.
        assertEquals(4, stub.state().getAsJsonArray("tasks").size());
        // The create fragment is not being removed, so the dialog stays open after a refusal.
        assertFalse(createFragment().isRemoving());
    }

    /** Rule: media whose copy breaks off is reported as not copied (an empty path), not as a partial file. */
    @Test
    public void mediaCopyThatBreaksOffGivesNoFile() throws Exception {
        Robolectric.setupContentProvider(PickedMedia.class, "picked");
        Uri uri = Uri.parse("content://picked/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new InputStream() {
            private int left = 10;

            @Override
            public int read() throws IOException {
                // left-- tests before it decrements: reads return 1 while left runs from 10 down
                // to 1, which makes ten good bytes, and the eleventh read throws.
                if (left-- <= 0) throw new IOException("The connection broke off");
                return 1;
            }
        });
        // A one-element array lets the anonymous listener hand its result back to the test. null
        // means the task has not finished yet.
        final String[] copied = {null};
        new RemoteMediaLoaderTask(RuntimeEnvironment.getApplication(), uri, new RemoteMediaLoaderTask.GoogleMediaLoaderListener() {
            @Override
            public void savingStarted() {
            }

            @Override
            public void savingFinished(String path, String type) {
                copied[0] = path;
            }
        }).execute();
        // waitFor returns once savingFinished has given any path. The empty string marks a failed
        // copy.
        assertEquals("", waitFor(() -> copied[0]));
    }

    /** A picked picture's provider, as a gallery app's: it names the type; the bytes come from the resolver. */
    public static class PickedMedia extends VisitorScreensTest.DeviceCalendar {
        /**
         * Only the type is answered here; the rest of the provider comes from DeviceCalendar.
         */
        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Logs the user in at home 2001, gives the app its task-planner user (as HomeActivity does from the
     * users call) and opens the planner's node as the app does (NodeActivityProvider → LandingActivity →
     * FragmentProvider, which picks the week or the list screen by role and device).
     */
    private Fragment openPlanner(String login, String password, long userId) throws Exception {
        // Logs in and keeps the session and its stub in the fields that tearDown and the helpers
        // use.
        session = AppSession.login(login, password, "1001", "2001");
        stub = session.stub;
        // The app stores the user as a TaskUserEntity, so the parsed TaskUser is cast to it.
        session.app.setTaskUser((TaskUserEntity) user(userId));
        Intent intent = NodeActivityProvider.getActivityIntent(session.app, NodeUtils.getTaskPlannerNode(session.app));
        // setup() takes LandingActivity through create, start and resume. settle then lets its
        // fragment and first requests run.
        activity = Robolectric.buildActivity(LandingActivity.class, intent).setup().get();
        settle();
        return AppSession.content(activity);
    }

    /** Anna (admin-employee) on a tablet gets the week screen. */
    private RecyclerView openWeek() throws Exception {
        assertTrue(openPlanner("anna", "anna123", 101) instanceof TaskPlannerWeekFragment);
        final RecyclerView week = activity.findViewById(R.id.week_list);
        // Returns only once the adapter is set and at least one task-tagged view can be bound from
        // it.
        waitFor(() -> week.getAdapter() != null && !tasksShown(week).isEmpty() ? "" : null);
        return week;
    }

    /** Bo (employee) gets the day list. */
    private ListView openList() throws Exception {
        assertTrue(openPlanner("bo", "bo123", 102) instanceof TaskPlannerListFragment);
        final ListView list = activity.findViewById(R.id.day_task_list);
        // Waits for the list's adapter to hold at least one day row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 ? "" : null);
        return list;
    }

    /** Opens task 7001 from the day list and marks it done in its details; gives the details' view. */
    private View markDoneInDetails(ListView list) throws Exception {
        ListView tasks = null;
        int row = 0;
        // Searches every row's nested list for task 7001 (the last match wins). 7001 must be
        // listed today, or tasks stays null and the click below throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListView l = list.getAdapter().getView(i, null, list).findViewById(R.id.resident_task_list);
            for (int j = 0; j < l.getAdapter().getCount(); j++) {
                if (((Task) l.getAdapter().getItem(j)).getTaskId() == 7001) {
                    tasks = l;
                    row = j;
                }
            }
        }
        // Clicks position row with id row as well. No item view is needed for the list's
        // item-click listener to fire.
        tasks.performItemClick(null, row, row);
        settle();
        Fragment details = AppSession.find(activity, TaskPlannerDetailsFragment.class);
        View view = details.getView();
        view.findViewById(R.id.task_status_button).performClick();
        // The status menu (a support PopupMenu the fragment keeps) picks "done".
        Field menu = TaskPlannerDetailsFragment.class.getDeclaredField("popupMenu");
        // popupMenu is private to the fragment, so it is read by reflection.
        // performIdentifierAction runs the same handler as tapping the "done" item.
        menu.setAccessible(true);
        ((PopupMenu) menu.get(details)).getMenu().performIdentifierAction(R.id.done, 0);
        return view;
    }

    /** Opens the create dialog from the "+" of the named user's row of the week screen. */
    private View openCreateDialogFor(RecyclerView week, String name) throws Exception {
        RecyclerView.Adapter adapter = week.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View row = bind(week, i);
            // Matches rows by the name text that the bound row shows.
            if (name.equals(((TextView) row.findViewById(R.id.task_user_name)).getText().toString())) {
                row.findViewById(R.id.task_add_button).performClick();
                settle();
                return createFragment().getView();
            }
        }
        // Fails the test if no user row shows that name.
        throw new AssertionError("no row for " + name);
    }

    private void pickWeekly(View dialog) {
        // Opens the repeat-frequency list dialog.
        dialog.findViewById(R.id.task_repeat_rule).performClick();
        MaterialDialog frequencies = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = frequencies.getListView();
        // Calls the dialog's item handler directly for position 2, the entry the tests use as
        // weekly. A freshly built item view is passed along.
        frequencies.onItemClick(items, items.getAdapter().getView(2, null, items), 2, 2);
        settle();
    }

    private Fragment createFragment() {
        // The create dialog is a fragment added under this tag; its view is the dialog content
        // that the tests fill in.
        return activity.getSupportFragmentManager().findFragmentByTag("TaskPlannerCreateFragment");
    }

    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Builds a detached holder and binds it. The result reflects the adapter's data for that
        // position, whether or not the row is on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static Set<Task> tasksShown(RecyclerView week) {
        Set<Task> out = new HashSet<>();
        // Binds every week row and gathers the Task objects tagged on any view inside it.
        for (int i = 0; i < week.getAdapter().getItemCount(); i++) collect(bind(week, i), out);
        return out;
    }

    private static void collect(View v, Set<Task> out) {
        // Task views carry their Task as a tag under R.integer.task_tag_id. Untagged or
        // differently tagged views are skipped, and their children are still searched.
        if (v.getTag(R.integer.task_tag_id) instanceof Task) out.add((Task) v.getTag(R.integer.task_tag_id));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View taskView(RecyclerView week, long id, long start) {
        for (int i = 0; i < week.getAdapter().getItemCount(); i++) {
            // The first row holding a matching view wins.
            View found = find(bind(week, i), id, start);
            if (found != null) return found;
        }
        throw new AssertionError("task " + id + " at " + start + " not shown");
    }

    private static View find(View v, long id, long start) {
        Object tag = v.getTag(R.integer.task_tag_id);
        // Matches on id and start second, which tells apart the occurrences of one series, such as
        // 7001 on different days.
        if (tag instanceof Task && ((Task) tag).getTaskId() == id && ((Task) tag).getTaskStartDate().getTime() / 1000 == start) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id, start);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Set<String> keys(Set<Task> tasks) {
        Set<String> out = new HashSet<>();
        // Key in the same form as the server-side keys, for example 7001@<midnight + 28800>.
        for (Task t : tasks) out.add(t.getTaskId() + "@" + t.getTaskStartDate().getTime() / 1000);
        return out;
    }

    private static Set<String> names(Set<Task> tasks) {
        Set<String> out = new HashSet<>();
        for (Task t : tasks) out.add(t.getTaskName());
        return out;
    }

    /** The Days code of today (Sunday 1, Monday 2 … Saturday 64). */
    private static int todayFlag() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the shift gives Sunday 1 << 0 = 1,
        // Wednesday 1 << 3 = 8 and Saturday 1 << 6 = 64.
        return 1 << (DateUtils.getCalendarInstance().get(Calendar.DAY_OF_WEEK) - 1);
    }

    /** A task-planner user as the app reads it from the users call. */
    private TaskUser user(long id) throws Exception {
        // Wraps the raw users data in a status envelope so that Gson parses it as the app's users
        // response. The first user is taken.
        String json = "{\"dataResponse\":{\"status\":\"1\"},\"data\":" + get("/users/GET/2001?userId=" + id) + "}";
        return TaskApi.gson.fromJson(json, GeneralTaskUserApiResponse.class).getData().get(0);
    }

    private JsonArray get(String path) throws Exception {
        // Calls the backend directly with the API-version header the app sends, bypassing the
        // app's own client.
        Request request = new Request.Builder().url(stub.taskPlannerUrl() + path).header("stp_api_version", "4").build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        // Returns only the response's "data" array.
        return new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("data");
    }

    private JsonObject series(long id) {
        for (JsonElement t : stub.state().getAsJsonArray("tasks")) {
            // Looks up a task by id in the stub's stored state rather than through the API. It
            // gives null when the id is absent.
            if (t.getAsJsonObject().get("id").getAsLong() == id) return t.getAsJsonObject();
        }
        return null;
    }

    private JsonObject waitForTask(String name) throws Exception {
        return waitFor(() -> {
            for (JsonElement t : stub.state().getAsJsonArray("tasks")) {
                // The first stored task whose name equals the given one exactly.
                if (name.equals(t.getAsJsonObject().get("name").getAsString())) return t.getAsJsonObject();
            }
            return null;
        });
    }

    /**
     * A poll for waitFor: null means not yet, and any other value ends the wait.
     */
    private interface Probe<T> {
        T get();
    }

    /** Runs the main looper (Retrofit answers there) until the probe gives a value. */
    private static <T> T waitFor(Probe<T> probe) throws InterruptedException {
        // Up to 500 rounds with 20 ms sleeps, so a little over 10 s in all. Each round first runs
        // the main looper, so queued callbacks can change what the probe sees.
        for (int i = 0; i < 500; i++) {
            settle();
            T value = probe.get();
            if (value != null) return value;
            Thread.sleep(20);
        }
        // fail throws, so the return below is never reached.
        fail("timed out");
        return null;
    }

    private static void settle() {
        // Runs every task already due on the main looper, including network callbacks delivered
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
