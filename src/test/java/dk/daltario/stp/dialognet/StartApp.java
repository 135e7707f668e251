/*
 * Runs the app end to end in one test. AppTestHost starts the app, the splash leads to the login
 * screen, and the test either logs in or, on the visitor login, enters without credentials, taking
 * its choices from system properties with defaults. After each screen change it prints the
 * screen's visible texts. It stops with the latest toast when login starts no new activity, and
 * passes a tutorial screen by pressing continue. The host is closed in finally even when a step
 * throws.
 */
package dk.daltario.stp.dialognet;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.daltario.stp.dialognet.ui.activity.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: does the host's part (Robolectric and the backend stand-in) and follows the app
 * from the launcher to Home as a user would, printing each screen. Run by the README's command:
 * mvn -B test -Dtest=StartApp [-Ddepartment=.. -Dhome=.. -Duser=.. -Dpassword=..]; with -Pvisitors, on the
 * visitor login, it picks the home (-Dhome=..) and enters without login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestHost host = AppTestHost.start();
        try {
            Activity screen = host.launch();
            print(screen);
            // Whether the entry-without-login view is visible is what tells the visitor login from
            // the normal one.
            View withoutLogin = screen.findViewById(R.id.login_without_credentials);
            if (withoutLogin.getVisibility() == View.VISIBLE) {
                // The visitor login: a visitors' home and the entry without login
                host.click(screen.findViewById(R.id.home_chooser_text_view));
                host.pick(System.getProperty("home", "Solhaven for besøgende"));
                host.click(withoutLogin);
            } else {
                // Remember-me is always left off here.
                host.login(screen, System.getProperty("department", "Billund Kommune"), System.getProperty("home", "Solhaven"),
                        System.getProperty("user", "anna"), System.getProperty("password", "anna123"), false);
            }
            // peek leaves the started activity queued so next can still take it; when there is
            // none, login did not go through and the latest toast is printed instead.
            if (shadowOf(screen).peekNextStartedActivity() == null) {
                System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
                return;
            }
            screen = host.next(screen);
            print(screen);
            // When the tutorial comes first, pressing continue leads to the screen after it.
            if (screen instanceof TutorialActivity) {
                host.click(screen.findViewById(R.id.tutorial_continue_button));
                screen = host.next(screen);
                print(screen);
            }
        } finally {
            host.close();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        // Starts from the decor view so everything in the window is walked.
        print(activity.getWindow().getDecorView(), "  ");
    }

    /** Prints the texts a user sees, one line each; a list's rows are indented under it. */
    private static void print(View view, String indent) {
        // A view that is not visible hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // A RecyclerView's children get an added dash, and it carries on to everything nested
            // inside a row.
            String inner = view instanceof RecyclerView ? indent + "- " : indent;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), inner);
            }
        }
    }
}
