/*
 * Sets up one logged-in app session for the UI tests and gives them small helpers over it. The
 * private constructor starts an AppTestHost and registers a bus listener that records every
 * OperationSuccess and OperationFail in events. login then sends the login and data requests and
 * blocks in await until their results arrive. The events list is the only state that the listener
 * and await share, and await scans only entries added after it was called. Tests then open screens
 * with open, act on them with click and menu, and read the server's JSON state through serverNodes
 * and serverNode.
 */
package dk.daltario.stp.dialognet.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.BaseEvent;
import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.GetDataRequest;
import dk.daltario.stp.core.network.request.LoginRequest;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.AppTestHost;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.utils.NodeActivityProvider;
import dk.daltario.stp.dialognet.utils.UserPermissions;
import dk.daltario.stp.stub.backend.BackendStub;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The content screens' test host, on the app's AppTestHost (backend stand-in, fresh application,
 * services and looper driven): a user logged in and the home's data fetched through the app's own
 * NetworkCore/DataService, and screens opened as the app opens them (NodeActivityProvider's
 * intent → LandingActivity/HomeActivity → FragmentProvider).
 */
public final class AppSession {

    public final AppTestHost host;
    public final BackendStub stub;
    public final DialogNetApplication app;
    /**
     * The listener appends to this list in arrival order and nothing ever clears it, so await
     * records its starting size and looks only past that point.
     */
    public final List<BaseEvent> events = new ArrayList<>();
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

    /**
     * Private so that sessions come only from login, which also performs the login and the data
     * fetch.
     */
    private AppSession() throws Exception {
        host = AppTestHost.start();
        stub = host.stub;
        app = host.app;
        // The listener is registered before any request is sent, so the login result cannot arrive
        // unrecorded.
        BusProvider.getBus().register(listener);
    }

    /** Logs in as the seed user (e.g. "anna", "anna123") at the given department and home, and fetches the home's data. */
    public static AppSession login(String user, String password, String department, String home) throws Exception {
        AppSession session = new AppSession();
        // The department and home are stored before either request is sent, so both are in place
        // for the login and for the fetch that follows.
        UserManager.setCurrentRootLocation(department);
        UserManager.setCurrentHomeLocation(home);
        NetworkCore.login(session.app, new LoginRequest(user, password));
        // Blocks until a LOGIN result arrives. A refusal throws here, so the logged-in flag and
        // the permissions below are set only after a successful login.
        session.await(EventType.LOGIN);
        UserManager.setLoggedIn(true);
        UserPermissions.init();
        NetworkCore.getData(session.app, new GetDataRequest());
        // Returns only once the data result has come back, so the local database is filled before
        // any test opens a node.
        session.await(EventType.DATA);
        return session;
    }

    /** The app started again in this process, as after its own restart: settings kept, singletons fresh. */
    public void restart() throws Exception {
        // Resetting must come before onCreate. Resetting afterwards would throw away what start-up
        // had just built, while the app object itself is kept.
        AppTestHost.resetStatics();
        app.onCreate();
    }

    /** Closes the screens it opened (left open, they would answer the next test's events on the shared bus) and the host. */
    public void close() {
        // Each step has its own try block, so a failure to unregister, such as for a listener that
        // was never registered, still lets the host close.
        try {
            BusProvider.getBus().unregister(listener);
        } catch (Exception ignore) {
        }
        try {
            host.close();
        } catch (Exception ignore) {
        }
    }

    public NodeDao dao() throws Exception {
        // Looked up on every call rather than cached, so it always comes from the app's current
        // database helper.
        return (NodeDao) app.getStpDatabaseHelper().getStpDao(NodeEntity.class);
    }

    public NodeEntity node(long id) throws Exception {
        // Reads the node from the app's local database, not from the server state.
        return (NodeEntity) dao().findById(id);
    }

    /** Opens the node's screen as the app does: NodeActivityProvider's intent, started and resumed. */
    public AppCompatActivity open(long nodeId) throws Exception {
        return open(node(nodeId));
    }

    @SuppressWarnings("unchecked")
    public AppCompatActivity open(NodeEntity node) throws Exception {
        // NodeActivityProvider decides the activity class. The intent's component name is turned
        // back into a class so Robolectric can build that activity with this exact intent.
        Intent intent = NodeActivityProvider.getActivityIntent(app, node);
        // The cast is unchecked. Class.forName throws ClassNotFoundException if the named class
        // cannot be loaded.
        Class<? extends AppCompatActivity> type = (Class<? extends AppCompatActivity>) Class.forName(intent.getComponent().getClassName());
        AppCompatActivity activity = host.open(Robolectric.buildActivity(type, intent));
        // Settling after the host opens the activity lets queued work, such as fragment
        // transactions, run before the activity is returned.
        settle();
        return activity;
    }

    public static Fragment content(AppCompatActivity activity) {
        // Returns null when nothing is in content_pane.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_pane);
    }

    public void settle() throws Exception {
        host.settle();
    }

    public void click(View view) throws Exception {
        host.click(view);
    }

    public <T> T waitFor(Callable<T> condition) throws Exception {
        return host.waitFor(condition);
    }

    /** Waits for the next result of the given type; a fail is an error naming the server's message. */
    public OperationSuccess await(final EventType type) throws Exception {
        // Records the list size before waiting, so results recorded earlier are ignored even if
        // they have the same type. For example, with 3 events already recorded, the scan starts at
        // index 3.
        final int from = events.size();
        BaseEvent event = waitFor(new Callable<BaseEvent>() {
            @Override
            public BaseEvent call() {
                // Returns the first event of the type after the recorded size, whether it is a
                // success or a failure. Returning null keeps waitFor polling.
                for (int i = from; i < events.size(); i++) {
                    if (events.get(i).getType() == type) return events.get(i);
                }
                return null;
            }
        });
        // A failure of the awaited type becomes an AssertionError carrying the server's message,
        // instead of failing with a ClassCastException on the cast below.
        if (event instanceof OperationFail) {
            throw new AssertionError("The server refused " + type + ": " + ((OperationFail) event).getMessage());
        }
        return (OperationSuccess) event;
    }

    /** Taps a toolbar's menu item. */
    public void menu(Toolbar toolbar, int itemId) throws Exception {
        // Flag 0 runs the item's action as a tap would, and settle lets the work that follows run.
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** The nodes the server holds now. */
    public List<JsonObject> serverNodes() {
        List<JsonObject> nodes = new ArrayList<>();
        // Reads the stub's current nodes array on every call, so the list reflects changes made
        // since the last call. Each element must be a JSON object.
        for (JsonElement node : stub.state().getAsJsonArray("nodes")) nodes.add(node.getAsJsonObject());
        return nodes;
    }

    public JsonObject serverNode(String key, String value) {
        for (JsonObject node : serverNodes()) {
            // Only nodes that have the key are compared. The value is read as a string, so a
            // numeric field matches its text form. The first match wins, and null means there was
            // none.
            if (node.has(key) && value.equals(node.get(key).getAsString())) return node;
        }
        return null;
    }

    /** A fragment of the given class anywhere in the activity (dialogs, pages and child fragments included). */
    public static <T extends Fragment> T find(AppCompatActivity activity, Class<T> type) {
        // Starts from the activity's top-level fragments and searches depth first, in list order.
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            // Skipping null entries keeps the search from failing on gaps in the manager's list.
            if (fragment == null) continue;
            // Only added fragments count, so a removed fragment of the right type is passed over.
            if (type.isInstance(fragment) && fragment.isAdded()) return type.cast(fragment);
            // Child fragments are searched only under added parents. A parent that is not added
            // contributes nothing.
            T child = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /** Lays a view out tall enough to hold its rows. */
    public static void layout(View view) {
        // Measures at exactly 480 by 4000 pixels so that a list binds view holders for all the
        // rows the tests look up.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }
}
