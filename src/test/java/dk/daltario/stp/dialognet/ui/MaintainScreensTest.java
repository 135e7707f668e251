/*
 * Checks the drawer's built-in screens (favorites, new items, search, settings) in Robolectric
 * against a logged-in AppSession. Each test gets a new session from setUp, which tearDown closes.
 * A screen is opened by node id, either a literal or one resolved through NodeUtils, and the test
 * checks which fragment fills the content. Loading is asynchronous, so rows are read through
 * shown, which polls the list until the expected row count appears. The server-address test saves
 * a second server's URL while System.exit is blocked, stops the first server, then restarts and
 * logs in again.
 */
package dk.daltario.stp.dialognet.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.extentions.EventType;
import dk.daltario.stp.core.network.request.LoginRequest;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.ui.fragment.details.DetailsCommonFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.EditSettingsFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.FavoritesFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.NewItemsFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.SearchFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.SettingsFragment;
import dk.daltario.stp.dialognet.utils.AppSettings;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.stub.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static dk.daltario.stp.dialognet.ui.ContentScreensTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's built-in screens (favorites, new items, search, settings) as the app opens them, for
 * Anna (101) at Solhaven (2001). New to Anna since her first login: Bo's event 4004 "Gåtur" and
 * message 4008 "Vagtplanen er opdateret" (everything else there is her own).
 */
@RunWith(RobolectricTestRunner.class)
public class MaintainScreensTest {

    /**
     * Replaced in every setUp, so no test sees state left by another test's session.
     */
    private AppSession session;

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in as user 101 at home 2001, the user whose reads and id are
        // asserted below.
        session = AppSession.login("anna", "anna123", "1001", "2001");
    }

    @After
    public void tearDown() {
        // JUnit runs this even after a failed test, so a failing test still closes its session.
        session.close();
    }

    /** Job: an item marked as favorite in its details is listed on the favorites screen. */
    @Test
    public void favoritesKeepWhatTheUserMarks() throws Exception {
        // Item 4002 is the one the favorites screen later has to list, under the title "Husorden".
        AppCompatActivity details = session.open(4002);
        assertTrue(AppSession.content(details) instanceof DetailsCommonFragment);
        shadowOf(details).clickMenuItem(R.id.action_favorite);
        // Lets pending work finish before the favorites screen is opened.
        session.settle();

        AppCompatActivity activity = session.open(NodeUtils.getFavoritesNode(session.app));
        assertTrue(AppSession.content(activity) instanceof FavoritesFragment);
        // Waits for exactly one row, so the marked item shows and nothing else does.
        assertEquals(Arrays.asList("Husorden"), shown(activity, 1));
    }

    /** Job: new items lists what arrived since the first login, and marks it read on the server. */
    @Test
    public void newItemsListsWhatArrivedSinceTheFirstLogin() throws Exception {
        AppCompatActivity activity = session.open(NodeUtils.getNewItemsNode(session.app));
        assertTrue(AppSession.content(activity) instanceof NewItemsFragment);
        // Both sides are compared as sets because the screen's row order isn't part of the rule.
        assertEquals(new HashSet<>(Arrays.asList("Gåtur", "Vagtplanen er opdateret")), new HashSet<>(shown(activity, 2)));

        // The callable returns null until both new ids appear among user 101's reads on the
        // server, which makes this wait until the screen has reported them.
        final JsonArray reads = session.waitFor(new Callable<JsonArray>() {
            @Override
            public JsonArray call() {
                JsonArray reads = session.stub.state().getAsJsonObject("reads").getAsJsonArray("101");
                return reads.contains(new JsonPrimitive(4004)) && reads.contains(new JsonPrimitive(4008)) ? reads : null;
            }
        });
        // Uses at least two rather than exactly two, because the list may also hold reads from
        // before this screen opened.
        assertTrue(reads.size() >= 2);
        // The local store must agree with the server and hold no unread items.
        assertTrue(session.dao().getUnreadItems().isEmpty());
    }

    /** Job: search finds an item by a word of its title, and leaves out what the hidden categories 3008 and 3009 hold. */
    @Test
    public void searchFindsAnItemByAWordOfItsTitle() throws Exception {
        AppCompatActivity activity = session.open(NodeUtils.getSearchNode(session.app));
        assertTrue(AppSession.content(activity) instanceof SearchFragment);
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("sommerfest");
        // Exactly one row means nothing from the hidden categories matched as well.
        assertEquals(Arrays.asList("Sommerfest i haven"), shown(activity, 1));
    }

    /** Job: a server address saved in the settings is the one the app calls after its restart. */
    @Test
    public void savedServerAddressIsTheOneTheAppCalls() throws Exception {
        // A second server, whose base URL becomes the new setting; it is stopped in the finally
        // block below even if an assertion fails.
        BackendStub other = BackendStub.start(0);
        try {
            AppCompatActivity activity = session.open(NodeUtils.getSettingsNode(session.app));
            assertTrue(AppSession.content(activity) instanceof SettingsFragment);
            // The maintenance row opens EditSettingsFragment inside the same activity, which is
            // where AppSession.find looks for it.
            session.click(activity.findViewById(R.id.settings_maintenance));
            EditSettingsFragment settings = AppSession.find(activity, EditSettingsFragment.class);
            ((CheckBox) settings.getView().findViewById(R.id.enable_edit_base_url)).setChecked(true);
            ((EditText) settings.getView().findViewById(R.id.base_url_edit_field)).setText(other.baseUrl());
            saveKeepingTheProcess(settings);

            // The new address has been stored before the restart happens.
            assertEquals(other.baseUrl(), AppSettings.getInstance().getBaseUrl());
            session.stub.stop(); // the old server is gone, and with it the JVM's proxy route
            // The old server is down at this point, so a LOGIN event can only come from the server
            // at the saved address.
            session.restart();
            UserManager.setCurrentHomeLocation("2001");
            NetworkCore.login(session.app, new LoginRequest("anna", "anna123"));
            session.await(EventType.LOGIN);
            assertEquals(101, UserManager.getCurrentUserID());
        } finally {
            other.stop();
        }
    }

    /** Saves the settings; the host refuses the process exit that the app's restart asks for. */
    private void saveKeepingTheProcess(EditSettingsFragment settings) throws Exception {
        // Kept so that the finally block can put the host's original manager back.
        SecurityManager before = System.getSecurityManager();
        // Both checkPermission overrides allow every request, including the
        // setSecurityManager(before) call in the finally block. Only checkExit refuses, so the
        // app's exit attempt throws instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("the test host keeps its process");
            }
        });
        try {
            // The action_add item on the edit screen's toolbar is the save action.
            session.menu((android.support.v7.widget.Toolbar) settings.getView().findViewById(R.id.toolbar), R.id.action_add);
        } finally {
            // Restored even if saving throws, so later tests don't run with exit blocked.
            System.setSecurityManager(before);
        }
    }

    /**
     * Polls the screen's RecyclerView until it shows exactly the given number of titles, then
     * returns them in list order. While the count differs, it returns null to keep waiting.
     */
    private List<String> shown(AppCompatActivity activity, final int rows) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        return session.waitFor(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                List<String> titles = titles(list);
                return titles.size() == rows ? titles : null;
            }
        });
    }
}
