/*
 * Shows the splash layout for DISPLAY_TIME ms, then routes the user. Anyone not logged in, or
 * logged in with remember-me off, goes to the login screen. A remembered user gets a user-data
 * refresh, has permissions set up and goes to HomeActivity with update_data. A back press sets a
 * flag that skips the routing, and onDestroy drops any pending callback.
 */
package dk.daltario.stp.dialognet.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.request.UsersRequest;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.UserPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash screen.
 * Acts as splash screen for each app run and as
 * gate to whole application logic: shows if user
 * is logged and go then to Home screen, or if
 * he is unknown, proceed to login screen.
 */
public class SplashActivity extends BaseActivity {
    /**
     * Delay in milliseconds before the posted runnable routes to the next screen.
     */
    public static final int DISPLAY_TIME = 2000; // ms
    private static final String TAG = "SplashActivity";

    /**
     * Cleared on back press so the delayed
     * switch to the next screen is skipped.
     */
    private boolean stillRunning = true;
    /**
     * Created with the activity on the main thread, so the delayed runnable runs on the main
     * looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // False after a back press, so leaving the splash does not still open login or
                // home.
                if (stillRunning) {
                    runNextScreen();
                }
            }
        }, DISPLAY_TIME);
    }

    @Override
    public void onBackPressed() {
        stillRunning = false;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so a destroyed activity never
        // starts a screen later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Displays next screen depending on user's state.
     */
    private void runNextScreen() {
        // Remember-me decides the route for a logged-in user: with it off, the user must log in
        // again even though the logged-in flag is set.
        if (!UserManager.isLoggedIn()) {
            Log.d(TAG, "User is not logged, show login screen");
            runLoginScreen();
        } else if (UserManager.isRememberUser()) {
            Log.d(TAG, "User is logged and remembered, show home screen");
            updateUserInfo();
            UserPermissions.init();
            runHomeScreen();
        } else {
            Log.d(TAG, "User is logged, but remember me is off, so should login again");
            runLoginScreen();
        }
    }

    /**
     * Triggers displaying login screen.
     */
    private void runLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Triggers displaying home screen.
     */
    private void runHomeScreen() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("update_data", true);
        startActivity(intent);
        finish();
    }

    /**
     * Starts GetUsersDataRequest.
     */
    private void updateUserInfo() {
        // Skipped when there is no current user or the id is the anonymous one. The request
        // carries no sender tag, unlike the one sent from the login screen.
        if (UserManager.getCurrentUser() != null && UserManager.getCurrentUserID() != AppConfig.getAnonymousUserId()) {
            List<String> usersIds = new ArrayList<>();
            usersIds.add(String.valueOf(UserManager.getCurrentUser().getId()));

            NetworkCore.getUsersData(SplashActivity.this, new UsersRequest(usersIds));
        }
    }
}
