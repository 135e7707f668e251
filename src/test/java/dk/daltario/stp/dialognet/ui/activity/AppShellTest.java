package dk.daltario.stp.dialognet.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.AppTestHost;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.adapter.MainMenuAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        org.robolectric.shadows.ShadowLog.stream = System.out;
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

    /** Job: department, home, user name and password log in; the first login passes the tutorial and Home shows the home's categories. */
    @Test
    public void loginReachesHomeWithTheHomesCategories() throws Exception {
        HomeActivity home = logIn(false);
        assertTrue(UserManager.isLoggedIn());
        assertEquals("Solhaven", ((TextView) home.findViewById(R.id.location_title)).getText().toString());
        assertEquals(SOLHAVEN_CATEGORIES.size(), homeCategories(home).size());
        assertTrue(homeCategories(home).containsAll(SOLHAVEN_CATEGORIES));
    }

    /** Rule: a wrong password shows the server's message and stays on Login. */
    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = host.launch();
        host.login(login, "Billund Kommune", "Solhaven", "anna", "forkert", false);
        assertEquals("Forkert brugernavn eller adgangskode", ShadowToast.getTextOfLatestToast());
        assertNull(host.next(login));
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
        assertNull(host.next(login));
    }

    /** Job: with remember-me, a returning user goes from the splash straight to Home. */
    @Test
    public void rememberMeBringsAReturningUserToHome() throws Exception {
        logIn(true);
        assertTrue(host.launch() instanceof HomeActivity);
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
                return !homeCategories(home).isEmpty();
            }
        });
        return home;
    }

    private static List<String> homeCategories(HomeActivity home) {
        List<String> names = new ArrayList<>();
        MainMenuAdapter adapter = (MainMenuAdapter) ((RecyclerView) home.findViewById(R.id.home_categories)).getAdapter();
        if (adapter != null) {
            for (NodeEntity node : adapter.getObjects()) {
                names.add(node.getName());
            }
        }
        return names;
    }

    private static String error(Activity activity, int hintId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(hintId)).getError();
        return error == null ? null : error.toString();
    }
}
