package dk.daltario.stp.dialognet.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.data.StpDatabaseConfiguration;
import dk.daltario.stp.core.data.StpDatabaseHelper;
import dk.daltario.stp.core.network.DataService;
import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.BaseEvent;
import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.GetDataRequest;
import dk.daltario.stp.core.network.request.LoginRequest;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.core.utils.user.UserPreferences;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.ui.activity.LandingActivity;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.AppSettings;
import dk.daltario.stp.dialognet.utils.NodeActivityProvider;
import dk.daltario.stp.dialognet.utils.UserPermissions;
import dk.daltario.stp.dialognet.utils.zoom.ViewOptionPreferences;
import dk.daltario.stp.dialognet.utils.zoom.ZoomPreferences;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.stub.backend.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test host for the content screens: the backend stand-in on a free loopback port (reached through
 * the JVM's HTTP proxy), the real DialogNetApplication with fresh singletons, a user logged in and
 * the home's data fetched through the app's own NetworkCore/DataService, and screens opened as
 * the app opens them (NodeActivityProvider → LandingActivity → FragmentProvider).
 */
public final class AppSession {

    public final BackendStub stub;
    public final DialogNetApplication app;
    public final List<BaseEvent> events = new ArrayList<>();
    /** The requests the app sent, by class, in order. */
    public final List<String> requests = new ArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void onSuccess(OperationSuccess event) {
            events.add(event);
        }

        @Subscribe
        public void onFail(OperationFail event) {
            events.add(event);
        }
    };

    private AppSession() throws Exception {
        stub = BackendStub.start(0);
        stub.routeJvmHttp();
        resetStatics();
        app = (DialogNetApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        BusProvider.getBus().register(listener);
    }

    /** The app started again in this process, as after its own restart: settings kept, singletons fresh. */
    public void restart() {
        resetStatics();
        app.onCreate();
    }

    /** Logs in as the seed user (e.g. "anna", "anna123") at the given department and home, and fetches the home's data. */
    public static AppSession login(String user, String password, String department, String home) throws Exception {
        AppSession session = new AppSession();
        UserManager.setCurrentRootLocation(department);
        UserManager.setCurrentHomeLocation(home);
        NetworkCore.login(session.app, new LoginRequest(user, password));
        session.await(EventType.LOGIN);
        UserManager.setLoggedIn(true);
        UserPermissions.init();
        session.fetchData();
        return session;
    }

    public void fetchData() throws Exception {
        NetworkCore.getData(app, new GetDataRequest());
        await(EventType.DATA);
    }

    public void close() {
        try {
            BusProvider.getBus().unregister(listener);
        } catch (Exception ignore) {
        }
        try {
            stub.stop();
        } catch (Exception ignore) {
        }
        resetStatics();
    }

    public NodeDao dao() throws Exception {
        return (NodeDao) app.getStpDatabaseHelper().getStpDao(NodeEntity.class);
    }

    public NodeEntity node(long id) throws Exception {
        return (NodeEntity) dao().findById(id);
    }

    /** Opens the node's screen as the app does: NodeActivityProvider's intent, started and resumed. */
    public AppCompatActivity open(long nodeId) throws Exception {
        return open(node(nodeId));
    }

    @SuppressWarnings("unchecked")
    public AppCompatActivity open(NodeEntity node) throws Exception {
        Intent intent = NodeActivityProvider.getActivityIntent(app, node);
        ActivityController<? extends AppCompatActivity> controller =
                Robolectric.buildActivity((Class<? extends AppCompatActivity>) activityClass(intent), intent);
        controller.setup();
        settle();
        return controller.get();
    }

    public static Fragment content(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_pane);
    }

    /** Runs the services the app started and the main looper until nothing is left for a moment. */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 8000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            quiet = step() ? 0 : quiet + 1;
            Thread.sleep(20);
        }
    }

    /** Waits for the next success of the given type (failing on a fail event of that type). */
    public OperationSuccess await(final EventType type) throws Exception {
        final int from = events.size();
        BaseEvent event = waitFor(new Callable<BaseEvent>() {
            @Override
            public BaseEvent call() {
                for (int i = from; i < events.size(); i++) {
                    if (events.get(i).getType() == type) return events.get(i);
                }
                return null;
            }
        });
        if (event instanceof OperationFail) {
            throw new AssertionError("The server refused " + type + ": " + ((OperationFail) event).getMessage());
        }
        return (OperationSuccess) event;
    }

    /** Drives services and the main looper until the condition gives a non-null, non-false value (10 s at most). */
    public <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            step();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            Thread.sleep(20);
        }
    }

    private boolean step() {
        boolean worked = false;
        Intent intent;
        for (int count = 0; count < 10 && (intent = shadowOf(app).getNextStartedService()) != null; count++) {
            worked = true;
            if (DataService.class.getName().equals(intent.getComponent().getClassName())) {
                requests.add(intent.getSerializableExtra("OBJECT").getClass().getSimpleName());
                Robolectric.buildIntentService(DataService.class, intent).create().handleIntent();
            }
        }
        worked |= !ShadowLooper.getShadowMainLooper().isIdle();
        ShadowLooper.idleMainLooper();
        return worked;
    }

    /** A tap: the view's click, the 500 ms that DialogNetClickListener blocks further clicks, and what follows. */
    public void click(View view) throws Exception {
        view.performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        settle();
    }

    /** Taps a toolbar's menu item. */
    public void menu(Toolbar toolbar, int itemId) throws Exception {
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** The nodes the server holds now. */
    public List<JsonObject> serverNodes() {
        List<JsonObject> nodes = new ArrayList<>();
        for (JsonElement node : stub.state().getAsJsonArray("nodes")) nodes.add(node.getAsJsonObject());
        return nodes;
    }

    public JsonObject serverNode(String key, String value) {
        for (JsonObject node : serverNodes()) {
            if (node.has(key) && value.equals(node.get(key).getAsString())) return node;
        }
        return null;
    }

    /** A fragment of the given class anywhere in the activity (dialogs, pages and child fragments included). */
    public static <T extends Fragment> T find(AppCompatActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (fragment == null) continue;
            if (type.isInstance(fragment) && fragment.isAdded()) return type.cast(fragment);
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** Lays a list out tall enough to hold its rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    public static Activity nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : (Activity) Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Robolectric keeps statics between tests: the app's singletons are dropped so each test starts clean. */
    private static void resetStatics() {
        clear(StpDatabaseConfiguration.class, "databaseConfiguration");
        clear(StpDatabaseHelper.class, "instance");
        clear(UserPreferences.class, "instance");
        clear(UserManager.class, "currentUser");
        clear(UserPermissions.class, "currentUser");
        clear(AppSettings.class, "instance");
        clear(AppConfig.class, "sInstance");
        clear(DialogNetClickListener.class, "isClicked", false);
        ViewOptionPreferences.clearInstance();
        ZoomPreferences.clearInstance();
    }

    private static void clear(Class<?> type, String name) {
        clear(type, name, null);
    }

    private static void clear(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new AssertionError("Can't reset " + type.getSimpleName() + "." + name, e);
        }
    }
}
