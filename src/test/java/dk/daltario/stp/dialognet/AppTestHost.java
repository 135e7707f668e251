/*
 * Builds the environment the app's Robolectric tests run in and drives it from the test thread.
 * The constructor starts BackendStub on a free port, clears static singletons, restarts
 * DialogNetApplication and points its settings and NetworkConfig at the stub. It then registers a
 * bus listener that counts DataService results. Tests open activities through open, next or
 * launch, while settle and waitFor repeatedly call step, which runs queued IntentServices inline
 * and drains the main looper. close must run after each test so activities leave the bus and
 * statics are cleared again.
 */
package dk.daltario.stp.dialognet;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.data.StpDatabaseConfiguration;
import dk.daltario.stp.core.data.StpDatabaseHelper;
import dk.daltario.stp.core.network.DataService;
import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.request.SetReadRequest;
import dk.daltario.stp.core.network.request.SynchronizeOfflineRequest;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.core.utils.user.UserPreferences;
import dk.daltario.stp.dialognet.ui.activity.SplashActivity;
import dk.daltario.stp.dialognet.ui.fragment.DrawerFragment;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.AppSettings;
import dk.daltario.stp.dialognet.utils.UserPermissions;
import dk.daltario.stp.dialognet.utils.zoom.ViewOptionPreferences;
import dk.daltario.stp.dialognet.utils.zoom.ZoomPreferences;
import dk.daltario.stp.stub.backend.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared host for the app's Robolectric tests: the backend stand-in on a free loopback port (the
 * JVM's plain-http traffic routed to it, and AppSettings pointed at it), the real
 * DialogNetApplication started again on fresh singletons, and a driver for what the host does
 * (started IntentServices, the main looper, the next started activity; downloads: PlayedDownloadManager).
 * Use: {@code host = AppTestHost.start();} in @Before, {@code host.close();} in @After.
 */
public final class AppTestHost {

    public final BackendStub stub;
    public final DialogNetApplication app;
    /**
     * Every activity opened through open is kept here so close can pause, stop and destroy them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** Requests handed to DataService whose result event (success or fail) hasn't come yet. */
    private int pending;
    /**
     * Each success or failure lowers pending, floored at 0 because requests step does not count
     * may still post results.
     */
    private final Object resultListener = new Object() {
        @Subscribe
        public void onSuccess(OperationSuccess event) {
            pending = Math.max(0, pending - 1);
        }

        @Subscribe
        public void onFail(OperationFail event) {
            pending = Math.max(0, pending - 1);
        }
    };

    private AppTestHost() throws Exception {
        // Port 0 lets the stub take any free port, and routeJvmHttp sends the JVM's plain http
        // traffic to it.
        stub = BackendStub.start(0);
        stub.routeJvmHttp();
        // Statics are cleared before onCreate so the application builds its singletons anew for
        // each host.
        resetStatics();
        // A device's external storage is mounted; Robolectric's starts removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (DialogNetApplication) RuntimeEnvironment.getApplication();
        // onCreate is called directly to start the application again on the cleared state.
        app.onCreate();
        // Set after onCreate so they go into the AppSettings instance built for this host.
        AppSettings.getInstance().setBaseUrl(stub.baseUrl());
        AppSettings.getInstance().setTaskPlannerUrl(stub.taskPlannerUrl());
        AppSettings.getInstance().setPushServiceUrl(stub.pushUrl());
        // onCreate copied the base URL into NetworkConfig; the task-planner URL stays frozen there,
        // which the proxy route above covers.
        NetworkConfig.getRequestMap().put("baseUrl", stub.baseUrl());
        // Only while registered does the listener lower pending; close unregisters it.
        BusProvider.getBus().register(resultListener);
    }

    /** Starts the stand-in and the application on fresh state. */
    public static AppTestHost start() throws Exception {
        return new AppTestHost();
    }

    /** Pauses and destroys the activities this host opened (they leave the shared bus), stops the stand-in. */
    public void close() {
        BusProvider.getBus().unregister(resultListener);
        for (ActivityController<?> controller : controllers) {
            try {
                // Each activity is taken down on its own with failures swallowed, so one that is
                // already gone does not stop the rest or keep the stub running.
                controller.pause().stop().destroy();
            } catch (Exception ignore) {
            }
        }
        stub.stop();
        // Clears statics again so no singleton from this test reaches the next one.
        resetStatics();
    }

    /** Opens the launcher activity and lets the splash time pass; returns the screen it leads to. */
    public Activity launch() throws Exception {
        Activity splash = open(Robolectric.buildActivity(SplashActivity.class));
        // Moves the main looper's clock by the splash display time so the work the splash
        // schedules for then runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.DISPLAY_TIME));
        return next(splash);
    }

    /** Waits for the activity {@code from} starts next, then creates and resumes it as the host would. */
    public Activity next(final Activity from) throws Exception {
        Intent intent = waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                // Returns null until the activity starts another one, which keeps waitFor polling.
                return shadowOf(from).getNextStartedActivity();
            }
        });
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = open(Robolectric.buildActivity(type, intent));
        // The new screen's startup requests and tasks are let finish before the caller reads it.
        settle();
        return activity;
    }

    /** Creates and resumes the activity as the host would; {@link #close()} destroys it. */
    public <A extends Activity> A open(ActivityController<A> controller) {
        // Recorded before setup so close also takes down an activity whose setup threw partway.
        controllers.add(controller);
        return controller.setup().get();
    }

    /**
     * Clicks a view and lets the app do what follows, then lets half a second pass: the app's
     * DialogNetClickListener takes no second click before that.
     */
    public void click(View view) throws Exception {
        view.performClick();
        // Settling before and after the 500 ms idle covers both the click's own work and anything
        // that the time passing releases.
        settle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
    }

    /** Picks the row showing {@code text} in the list dialog shown last (the login choosers). */
    public void pick(String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be a MaterialDialog with a list; any other dialog fails the cast.
        ListView list = ((MaterialDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the adapter instead of read from the ListView, so rows outside
            // the visible area are found too.
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(android.R.id.text1)).getText().toString())) {
                // The position is also passed as the item id.
                list.performItemClick(row, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("No row \"" + text + "\" in the dialog");
    }

    /**
     * On the login screen: picks the department and the home in their choosers, types the user
     * name and password, sets remember-me and presses the login button.
     */
    public void login(Activity login, String department, String home, String user, String password,
                      boolean rememberMe) throws Exception {
        // Each chooser is opened and then picked from in turn, because pick reads only the dialog
        // shown last.
        click(login.findViewById(R.id.root_chooser_text_view));
        pick(department);
        click(login.findViewById(R.id.home_chooser_text_view));
        pick(home);
        ((TextView) login.findViewById(R.id.login)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.remember_me)).setChecked(rememberMe);
        // The text fields and checkbox are set without settling; the click then runs the login and
        // its requests to rest.
        click(login.findViewById(R.id.login_button));
    }

    /**
     * Runs the started services and the main looper, and waits for the app's background work
     * (Retrofit calls, AsyncTasks, AsyncJobs), until nothing is left for a moment (10 s at most).
     */
    public void settle() throws Exception {
        // Quiet means five rounds in a row, about 100 ms, in which step did nothing, no counted
        // result is pending and no background thread is busy. Any activity resets the count, and
        // reaching the 10 s deadline just ends the wait without failing.
        long end = System.currentTimeMillis() + 10000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            quiet = step() || pending > 0 || backgroundBusy() ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** A Retrofit thread while it calls (named after the URL), or a running AsyncTask or pool thread. */
    private static boolean backgroundBusy() {
        // Decided by thread name and state only: Retrofit threads other than the idle one count as
        // busy in any state, while AsyncTask and pool threads count only when runnable or blocked.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.startsWith("Retrofit-") && !name.equals("Retrofit-Idle")) {
                return true;
            }
            Thread.State state = thread.getState();
            if ((name.startsWith("AsyncTask #") || name.startsWith("pool-"))
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    /** Drives the host until the condition gives a value that is neither null nor false (10 s at most). */
    public <T> T waitFor(Callable<T> condition) throws Exception {
        // Unlike settle, running out of time here fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            step();
            T value = condition.call();
            // A Boolean condition ends the wait on true, any other type on a non-null value.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    private boolean step() throws Exception {
        boolean worked = false;
        Intent intent;
        // Drains every started service, including those started by services run earlier in this
        // same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            worked = true;
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            Object request = intent.getSerializableExtra("OBJECT");
            // Counts every DataService request except SetReadRequest and
            // SynchronizeOfflineRequest, so settle waits for its success or failure event.
            if (type == DataService.class && !(request instanceof SetReadRequest)
                    && !(request instanceof SynchronizeOfflineRequest)) {
                pending++;
            }
            if (IntentService.class.isAssignableFrom(type)) {
                @SuppressWarnings("unchecked")
                Class<? extends IntentService> service = (Class<? extends IntentService>) type;
                // The service is created and handled on the test thread, so its work is done
                // before step returns.
                Robolectric.buildIntentService(service, intent).create().handleIntent();
            }
        }
        // Counts as work if the main looper had anything queued before it is drained.
        worked |= !ShadowLooper.getShadowMainLooper().isIdle();
        ShadowLooper.idleMainLooper();
        return worked;
    }

    /** Robolectric keeps statics between tests: the app's singletons are dropped so each test starts clean. */
    public static void resetStatics() {
        // Each name must match a static field exactly; a missing field raises an AssertionError
        // instead of being skipped.
        clear(StpDatabaseConfiguration.class, "databaseConfiguration");
        clear(StpDatabaseHelper.class, "instance");
        clear(UserPreferences.class, "instance");
        clear(UserManager.class, "currentUser");
        clear(UserPermissions.class, "currentUser");
        clear(AppSettings.class, "instance");
        clear(AppConfig.class, "sInstance");
        // These classes are reset through their own methods instead of by field name.
        ViewOptionPreferences.clearInstance();
        ZoomPreferences.clearInstance();
        DrawerFragment.resetSelectedMenuItem();
    }

    private static void clear(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            // setAccessible allows private fields to be written, and the null target works because
            // the fields are static.
            field.setAccessible(true);
            field.set(null, null);
        } catch (Exception e) {
            throw new AssertionError("Can't reset " + type.getSimpleName() + "." + name, e);
        }
    }
}
