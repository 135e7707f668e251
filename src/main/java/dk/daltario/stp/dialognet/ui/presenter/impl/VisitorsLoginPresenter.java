/*
 * Runs the visitor variant of the login screen. It hides the department and root-location inputs,
 * asks the view to load data for "visitors", and shows a button that enters without credentials. A
 * normal login is passed straight to the view. The anonymous path needs a home location to be
 * chosen first. It then builds a local user with the fixed anonymous id and comment and message
 * rights, tries to save that user to the database, writes the session into UserManager and moves
 * to the next screen.
 */
package dk.daltario.stp.dialognet.ui.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import dk.daltario.stp.core.network.NetworkConfig;
import dk.daltario.stp.core.utils.user.UserEntity;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.ui.presenter.LoginPresenter;
import dk.daltario.stp.dialognet.ui.presenter.LoginView;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.extensions.event.DialogNetClickListener;

public class VisitorsLoginPresenter implements LoginPresenter {

    private static final String TAG = "VisitorsLoginPresenter";

    private LoginView loginView;
    private Context context;

    public VisitorsLoginPresenter(Context ctx, LoginView loginActivity) {
        context = ctx;
        loginView = loginActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Hide non required fields
        loginView.getDepartmentHint().setVisibility(View.GONE);
        loginView.getRootChooserTextView().setVisibility(View.GONE);
        loginView.executeDataRequest("visitors");

        loginView.getEnterWithoutLoginButton().setVisibility(View.VISIBLE);
        loginView.getEnterWithoutLoginButton().setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View v) {
                loginAsAnonymousUser();
            }
        });
    }

    /**
     * Left empty, because the root chooser it would serve is hidden in onCreate.
     */
    @Override
    public void onRootsLoadFinished() {

    }

    @Override
    public void onLogin() {
        loginView.login();
    }

    private void loginAsAnonymousUser() {
        // With no home chosen, the error is shown on the home field and nothing in UserManager
        // changes.
        if (TextUtils.isEmpty(loginView.getHomeChooserTextView().getText())){
            loginView.getHomeHint().setError(context.getString(R.string.login_screen_empty_location_error));
        } else {
            UserEntity anonymousVisitorUser = new UserEntity();
            anonymousVisitorUser.setId(AppConfig.getAnonymousUserId());
            anonymousVisitorUser.setCanCreateComment(true);
            anonymousVisitorUser.setCanCreateMessage(true);
            anonymousVisitorUser.setCommonUser(true);
            anonymousVisitorUser.setName(context.getString(R.string.visitor_common_user_name_label));
            anonymousVisitorUser.setUserName(context.getString(R.string.visitor_common_user_name_label));
            // The home comes from UserManager, not from the chooser's text; the check above only
            // proves that a choice exists.
            anonymousVisitorUser.setUserHome(UserManager.getCurrentHomeLocation());

            try {
                NetworkConfig.provider.getStpDatabaseHelper()
                        .getStpDao(UserEntity.class)
                        .createIfNotExists(anonymousVisitorUser);
            } catch (Exception ex) {
                // A failed insert is only logged, and the login still goes on below.
                Log.d(TAG , "Can't add anonymous visitor user to DB");
            }

            // As user id we should set anonymous id.
            UserManager.setCurrentUserID(anonymousVisitorUser.getId());

            // Clear login data and root location
            UserManager.setUserLogin(null);
            UserManager.setUserPassword(null);
            UserManager.setCurrentRootLocation(null);
            UserManager.setCurrentRootLocationName(null);
            // Remember-me still follows the checkbox, even though no login or password is kept.
            UserManager.setRememberMeFlag(loginView.getRememberMe().isChecked());
            // Logged-in is set only after every other value is written, just before leaving the
            // screen.
            UserManager.setLoggedIn(true);

            loginView.runNextScreen();
        }
    }
}
