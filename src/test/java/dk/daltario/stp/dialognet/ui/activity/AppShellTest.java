package dk.daltario.stp.dialognet.ui.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.AppTestHost;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.gcm.GcmHelper;
import dk.daltario.stp.dialognet.ui.adapter.MainMenuAdapter;
import dk.daltario.stp.dialognet.ui.fragment.DrawerFragment;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.zoom.ViewOptionPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's shell from the launcher on, against the backend stand-in's seed: Anna ("anna",
 * "anna123") works at Solhaven under Billund Kommune; Solhaven's categories are listed below.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    private static final List<String> SOLHAVEN_CATEGORIES = Arrays.asList("Nyheder", "Aktiviteter", "Madplan",
            "Opslagstavle", "Medarbejdere", "Om Solhaven", "Dokumenter");

    private AppTestHost host;

    @Before
    public void setUp() throws Exception {
        host = AppTestHost.start();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Job: the splash sends a user who isn't logged in to Login. */
    @Test
    public void userNotLoggedInReachesLogin() throws Exception {
        assertTrue(host.launch() instanceof LoginActivity);
    }

    /** Job: department, home, user name and password log in; the first login passes the tutorial and Home and its drawer show the home's categories. Without remember-me the password isn't kept. */
    @Test
    public void loginReachesHomeWithTheHomesCategories() throws Exception {
        HomeActivity home = logIn(false);
        assertTrue(UserManager.isLoggedIn());
        assertEquals("", UserManager.getUserPassword());
        assertEquals("Solhaven", ((TextView) home.findViewById(R.id.location_title)).getText().toString());
        assertEquals(new HashSet<>(SOLHAVEN_CATEGORIES), new HashSet<>(homeCategories(home, R.id.home_categories)));
        // The tutorial loaded the home's data, so the drawer, built as Home opens, lists the categories with their badges.
        assertEquals(Arrays.asList("Nyheder", "Aktiviteter 1", "Madplan", "Opslagstavle 1", "Medarbejdere", "Om Solhaven",
                "Dokumenter", "Nyheder", "Tilmeldinger", "Favoritter", "Indstillinger", "Opgaveplan"), drawerRows(home));
    }

    /** Rule: a splash recreated before its time is up, as when the device turns, opens the next screen once. */
    @Test
    public void recreatedSplashOpensTheNextScreenOnce() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        host.open(splash);
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.DISPLAY_TIME));
        assertNotNull(shadowOf(host.app).getNextStartedActivity());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    /** Rule: a wrong password shows the server's message and stays on Login. */
    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = host.launch();
        host.login(login, "Billund Kommune", "Solhaven", "anna", "forkert", false);
        assertEquals("Forkert brugernavn eller adgangskode", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserManager.isLoggedIn());
    }

    /** Rule: the department is asked for first, then home, user name and password, each before any request. */
    @Test
    public void emptyFieldsAreRefused() throws Exception {
        Activity login = host.launch();
        host.click(login.findViewById(R.id.login_button));
        assertEquals(login.getString(R.string.login_screen_empty_department_error), error(login, R.id.login_department_hint));

        host.login(login, "Billund Kommune", "Solhaven", "", "", false);
        assertEquals(login.getString(R.string.login_screen_empty_login_error), error(login, R.id.login_username_hint));
        ((TextView) login.findViewById(R.id.login)).setText("anna");
        host.click(login.findViewById(R.id.login_button));
        assertEquals(login.getString(R.string.login_screen_empty_password_error), error(login, R.id.login_password_hint));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Rule: a department's homes are those whose path holds its id whole, not inside a longer id. */
    @Test
    public void departmentsHomesAreThoseUnderItsWholeId() throws Exception {
        NodeDao dao = (NodeDao) host.app.getStpDatabaseHelper().getStpDao(NodeEntity.class);
        // Home 2005 lies under department 10011, whose id holds 1001.
        String[] paths = {",1001,2001,", ",10011,2005,"};
        for (int i = 0; i < paths.length; i++) {
            NodeEntity home = new NodeEntity();
            home.setId(i == 0 ? 2001L : 2005L);
            home.setType(AppConfig.getInstance().getHomeDocType());
            home.setPathId(paths[i]);
            dao.createEntity(home);
        }
        assertEquals(1, dao.getHomeNodesById(1001).size());
        assertEquals(2001, dao.getHomeNodesById(1001).get(0).getId());
    }

    /** Job: with remember-me, a returning user goes from the splash straight to Home. */
    @Test
    public void rememberMeBringsAReturningUserToHome() throws Exception {
        logIn(true);
        assertTrue(host.launch() instanceof HomeActivity);
    }

    /** Job: with the simple view option, Home shows the home's categories as a grid (SimpleHomePresenter). */
    @Test
    public void simpleViewOptionShowsTheCategoriesAsAGrid() throws Exception {
        logIn(true);
        ViewOptionPreferences.getInstance().setViewOption(ViewOptionPreferences.ViewOption.SIMPLE);
        final HomeActivity home = (HomeActivity) host.launch();
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !homeCategories(home, R.id.main_menu).isEmpty();
            }
        });
        assertTrue(((RecyclerView) home.findViewById(R.id.main_menu)).getLayoutManager() instanceof GridLayoutManager);
        assertEquals(new HashSet<>(SOLHAVEN_CATEGORIES), new HashSet<>(homeCategories(home, R.id.main_menu)));
    }

    /** Job: on a tablet, a category opened from Home shows the drawer menu beside the category's screen. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletLandingShowsTheMenuBesideTheContent() throws Exception {
        HomeActivity home = logIn(false);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.home_categories);
        int nyheder = homeCategories(home, R.id.home_categories).indexOf("Nyheder");
        host.click(list.findViewHolderForAdapterPosition(nyheder).itemView);
        LandingActivity landing = (LandingActivity) host.next(home);
        assertTrue(landing.getSupportFragmentManager().findFragmentById(R.id.menu_pane) instanceof DrawerFragment);
        assertNotNull(landing.getSupportFragmentManager().findFragmentById(R.id.content_pane));
        assertEquals("Nyheder", landing.getTitle().toString());
    }

    /** Job: logout from the drawer asks, then returns to Login. */
    @Test
    public void logoutFromTheDrawerReturnsToLogin() throws Exception {
        HomeActivity home = logIn(false);
        host.click(home.findViewById(R.id.slide_bottom_view));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(UserManager.isLoggedIn());
        assertTrue(host.next(home) instanceof LoginActivity);
    }

    /** Job: a push message for this app reaches GcmMessageHandler through the receiver and is shown as a notification. */
    @Test
    public void pushMessageIsShownAsANotification() throws Exception {
        logIn(false);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(host.app.getPackageName())
                .putExtra("projectCode", "billund").putExtra("Owner", "Anna Jensen").putExtra("Text", "Husk personalemødet");
        host.app.sendOrderedBroadcast(push, null);
        host.settle();
        NotificationManager manager = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(GcmHelper.NOTIFICATION_ID);
        assertEquals("Husk personalemødet", shadowOf(notification).getContentText().toString());
    }

    private HomeActivity logIn(boolean rememberMe) throws Exception {
        Activity login = host.launch();
        host.login(login, "Billund Kommune", "Solhaven", "anna", "anna123", rememberMe);
        Activity tutorial = host.next(login);
        assertTrue(tutorial instanceof TutorialActivity);
        host.click(tutorial.findViewById(R.id.tutorial_continue_button));
        final HomeActivity home = (HomeActivity) host.next(tutorial);
        host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !homeCategories(home, R.id.home_categories).isEmpty();
            }
        });
        return home;
    }

    private static List<String> homeCategories(HomeActivity home, int listId) {
        List<String> names = new ArrayList<>();
        MainMenuAdapter adapter = (MainMenuAdapter) ((RecyclerView) home.findViewById(listId)).getAdapter();
        if (adapter != null) {
            for (NodeEntity node : adapter.getObjects()) {
                // The app's own rows (the task planner for a task user) have negative ids.
                if (node.getId() > 0) {
                    names.add(node.getName());
                }
            }
        }
        return names;
    }

    /** The drawer's rows, each as its text and, where a badge shows, the badge's count after a space. */
    private static List<String> drawerRows(HomeActivity home) {
        List<String> rows = new ArrayList<>();
        ViewGroup container = (ViewGroup) home.findViewById(R.id.slide_menu_view_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            TextView badge = (TextView) row.findViewById(R.id.slide_badge);
            String text = ((TextView) row.findViewById(R.id.slide_row_text)).getText().toString();
            rows.add(badge != null && badge.getVisibility() == View.VISIBLE ? text + " " + badge.getText() : text);
        }
        return rows;
    }

    private static String error(Activity activity, int hintId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(hintId)).getError();
        return error == null ? null : error.toString();
    }
}
