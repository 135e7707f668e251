/*
 * Lifecycle hooks wire each activity into the app. onCreate injects the NodeDao. onResume and
 * onPause register and unregister with the Otto bus, so only the resumed activity receives
 * results. Both Subscribe methods sort events by type into protected handlers that subclasses
 * override.
 */
package dk.daltario.stp.dialognet.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.network.event.BusProvider;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.gcm.GcmHelper;
import dk.daltario.stp.dialognet.ui.fragment.DrawerFragment;
import dk.daltario.stp.dialognet.ui.fragment.maintain.DialogFragmentWrapper;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.dialognet.utils.zoom.ViewOptionPreferences;
import dk.daltario.stp.dialognet.utils.zoom.ZoomPreferences;

import javax.inject.Inject;

/**
 * Base for app activities, the twin of BaseFragment: injects the DAO, routes Otto bus results to
 * overridable handlers, logs out and creates the dialogs DialogFragmentWrapper asks for.
 */
public class BaseActivity extends AppCompatActivity implements DialogFragmentWrapper.DialogCreator {

    /**
     * Dialog type of the logout confirmation.
     */
    public static final int LOGOUT_DIALOG = 1;

    /**
     * Set by BaseActivity_MembersInjector during onCreate. It is null until super.onCreate has
     * run.
     */
    @Inject
    public NodeDao dao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before touching dao, because this is the only place
        // it is set.
        DialogNetApplication.getDependenciesProvider().inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception from the bus is swallowed. A duplicate registration or an unregister
        // without a prior register therefore does not crash the activity.
        try {
            BusProvider.getBus().register(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once unregistered, the activity misses any result posted while it is paused. Otto does
        // not queue events for later delivery.
        try {
            BusProvider.getBus().unregister(this);
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void subscribeOnOperationSuccess(OperationSuccess successResult) {
        // Types not listed fall out of the switch and are ignored. A null type throws
        // NullPointerException, because switching on an enum dereferences it.
        switch (successResult.getType()) {
            case CREATE:
            case EDIT:
            case DELETE:
                handleEntityOperationsSuccess(successResult);
                break;
            case DATA:
                handleDataOperationSuccess(successResult);
                break;
            case LOGIN:
                handleLoginOperationSuccess(successResult);
                break;
            case USER:
                handleUserOperationsSuccess(successResult);
                break;
        }
    }

    @Subscribe
    public void subscribeOnOperationFail(OperationFail failResult) {
        // Status "-3" is checked before the type and handled the same way for every operation, so
        // the typed handlers never receive it. Calling equals on the literal keeps a null status
        // from throwing.
        if ("-3".equals(failResult.getStatus())) {
            Utils.showNotSupportedApiError(this, failResult.getMessage());
        } else {
            switch (failResult.getType()) {
                case CREATE:
                case EDIT:
                case DELETE:
                    handleEntityOperationsFail(failResult);
                    break;
                case DATA:
                    handleDataOperationFail(failResult);
                    break;
                case LOGIN:
                    handleLoginOperationFail(failResult);
                    break;
                case USER:
                    handleUserOperationsFail(failResult);
                    break;
            }
        }
    }

    /**
     * The empty hooks below are overridden only where a subclass needs them.
     */
    protected void handleDataOperationSuccess(OperationSuccess successResult) {

    }

    protected void handleDataOperationFail(OperationFail failResult) {

    }

    protected void handleLoginOperationSuccess(OperationSuccess successResult) {

    }

    /**
     * The server's message is shown to the user.
     */
    protected void handleLoginOperationFail(OperationFail failResult) {
        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(failResult.getMessage())) {
            Toast.makeText(this, failResult.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    protected void handleEntityOperationsSuccess(OperationSuccess successResult) {

    }

    protected void handleEntityOperationsFail(OperationFail failResult) {

    }

    protected void handleUserOperationsSuccess(OperationSuccess successResult) {

    }

    protected void handleUserOperationsFail(OperationFail failResult) {

    }

    /**
     * Ends the session and shows the login screen. Remember-me and the stored login stay, so the
     * login form is filled in again.
     */
    public void logout() {
        // Session state is dropped in this order: the logged-in flag, the push registration (only
        // when AppConfig enables push), the task user, the cached view and zoom options, and the
        // drawer selection.
        UserManager.setLoggedIn(false);
        if (AppConfig.getInstance().isPushNotificationsEnabled()) {
            GcmHelper.getInstance().unregisterGCM(getApplicationContext());
        }
        DialogNetApplication.getInstance().setTaskUser(null);
        ViewOptionPreferences.clearInstance();
        ZoomPreferences.clearInstance();
        DrawerFragment.resetSelectedMenuItem();

        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back from the
        // login screen cannot return here. finish also ends this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public Dialog createDialog(int dialogType) {
        // Only LOGOUT_DIALOG is built here. OK calls logout, and Cancel has no listener, so it
        // just dismisses. Any other type returns null, so subclasses override this method to add
        // their own types.
        if (dialogType == LOGOUT_DIALOG) {
            return new AlertDialog.Builder(this)
                    .setMessage(R.string.logout_dialog_message)
                    .setPositiveButton(R.string.general_ok_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    })
                    .setNegativeButton(R.string.general_cancel_label, null)
                    .create();
        }
        return null;
    }
}
