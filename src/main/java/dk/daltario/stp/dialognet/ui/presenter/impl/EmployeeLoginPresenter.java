package dk.daltario.stp.dialognet.ui.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.process.NodeDao;
import dk.daltario.stp.dialognet.ui.presenter.LoginPresenter;
import dk.daltario.stp.dialognet.ui.presenter.LoginView;
import dk.daltario.stp.dialognet.utils.NodeUtils;

import java.util.Collections;
import java.util.List;

/**
 * Handles all the logic for the Employee User Login Screen. Delegates to {@link LoginView}
 * where relevant, to handle UI related tasks.
 */
public class EmployeeLoginPresenter implements LoginPresenter {

    private Context context;
    private LoginView loginView;
    private NodeDao dao;

    /**
     * Creates a {@link LoginPresenter} specific to the employee Login screen.
     *
     * @param appContext the application context to use for getting localized strings,
     *                   if needed.
     * @param loginView  the interface for a {@link LoginPresenter} View.
     * @param dao        the nodedao to use for data queries.
     */
    public EmployeeLoginPresenter(Context appContext, LoginView loginView, NodeDao dao) {
        this.context = appContext;
        this.loginView = loginView;
        this.dao = dao;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Launch root data retrieval
        loginView.executeDataRequest("root");

        // With no department chosen there are no homes to pick, so the home chooser is dimmed to
        // half opacity and disabled.
        if (TextUtils.isEmpty(UserManager.getCurrentRootLocationName())) {
            disableLocationView();
        }

        // If we have a reload, we need to populate the screen from local storage
        if (savedInstanceState != null) {

            // On a reload the root request may not have finished yet. The lists are therefore
            // filled from already stored "docRoot" nodes, so the choosers work at once.
            List<NodeEntity> roots = dao.findAllForType("docRoot");
            Collections.sort(roots, NodeUtils.alphabetComparator);
            // Clearing and refilling keeps the list instance owned by the view, so anything
            // holding that list sees the new contents.
            loginView.getRootNodes().clear();
            loginView.getRootNodes().addAll(roots);

            if (UserManager.getCurrentRootLocation() != null) {
                // The root location is stored as a string id. Long.parseLong throws if it is not
                // numeric. Home nodes are loaded only when a root has been chosen.
                List<NodeEntity> homes = dao.getHomeNodesById(Long.parseLong(UserManager.getCurrentRootLocation()));
                Collections.sort(homes, NodeUtils.alphabetComparator);
                loginView.getHomeNodes().clear();
                loginView.getHomeNodes().addAll(homes);
            }
        }
    }

    private void disableLocationView() {
        loginView.getHomeChooserTextView().setAlpha(0.5f);
        loginView.getHomeChooserTextView().setEnabled(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRootsLoadFinished() {
        List<NodeEntity> roots = dao.getRootNodes();
        Collections.sort(roots, NodeUtils.alphabetComparator);
        loginView.getRootNodes().clear();
        loginView.getRootNodes().addAll(roots);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLogin() {
        // If a node has not been selected, show an informative error
        if (TextUtils.isEmpty(loginView.getRootChooserTextView().getText())) {
            // An empty department blocks login, and the error is shown on the department hint
            // layout.
            loginView.getDepartmentHint().setError(context.getString(R.string.login_screen_empty_department_error));

        } else {
            loginView.login();
        }
    }
}
