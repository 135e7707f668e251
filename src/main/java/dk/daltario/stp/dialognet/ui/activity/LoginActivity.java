/*
 * Drives the login form: it picks a visitor or employee presenter from AppConfig, wires the
 * department and location choosers and the login button to one shared click listener, and restores
 * saved values from UserManager. Choosing a department stores it, clears the home location and
 * requests home data; the location list is then read from dao, filtered by the stored root id.
 * login() checks the fields and sends a LoginRequest tagged with TAG. A data result with that tag
 * reloads roots or homes, a successful login saves the credentials and moves on, and any failure
 * gives the inputs back.
 */
package dk.daltario.stp.dialognet.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import dk.daltario.stp.core.network.NetworkCore;
import dk.daltario.stp.core.network.event.OperationFail;
import dk.daltario.stp.core.network.event.OperationSuccess;
import dk.daltario.stp.core.network.request.GetDataRequest;
import dk.daltario.stp.core.network.request.LoginRequest;
import dk.daltario.stp.core.network.request.UsersRequest;
import dk.daltario.stp.core.utils.STPProgressDialog;
import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.gcm.GcmHelper;
import dk.daltario.stp.dialognet.ui.adapter.DepartmentLocationAdapter;
import dk.daltario.stp.dialognet.ui.presenter.LoginPresenter;
import dk.daltario.stp.dialognet.ui.presenter.LoginView;
import dk.daltario.stp.dialognet.ui.presenter.impl.EmployeeLoginPresenter;
import dk.daltario.stp.dialognet.ui.presenter.impl.VisitorsLoginPresenter;
import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.UserPermissions;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.extensions.ui.view.LoadingButton;
import dk.daltario.stp.statistics.Statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * User login screen.
 * Shows a login form to user and accepts his inputs.
 */
public class LoginActivity extends BaseActivity implements LoginView {

    /**
     * Also used as the sender tag on data, login and user requests, so handleDataOperationSuccess
     * can pick out results that belong to this screen.
     */
    private static final String TAG = "LoginActivity";

    /**
     * Initial list of root nodes
     */
    private List<NodeEntity> rootNodes = new ArrayList<>();
    /**
     * Initial list of home nodes
     */
    private List<NodeEntity> homeNodes = new ArrayList<>();

    /**
     * Entered password
     */
    private EditText password;
    /**
     * Entered username
     */
    private EditText username;
    /**
     * button for log in and access to home screen
     */
    private LoadingButton loginButton;

    /**
     * Checkbox to set whether user wants to be remembered for future logins
     */
    private CheckBox rememberMe;

    /**
     * Use login view controller
     */
    private LoginPresenter presenter;

    /**
     * Use without login
     */
    private View enterWithoutLoginButton;

    /**
     * Application context shared by the presenter, network requests, list adapter and toasts, so
     * none of them keeps a reference to the activity.
     */
    private Context mApplicationContext;

    /**
     * Each layout shows the error text set by login() and has it cleared by its LoginTextWatcher
     * as soon as the user edits the wrapped field.
     */
    private TextInputLayout departmentHint;
    private TextInputLayout homeHint;
    private TextInputLayout usernameHint;
    private TextInputLayout passwordHint;

    /**
     * Shows the chosen department name; enableLocationView only enables the home chooser while
     * this text is non-empty.
     */
    private TextView rootChooserTextView;
    private TextView homeChooserTextView;

    /**
     * Shared click listener for the chooser views and the login button
     */
    private DialogNetClickListener dialogNetClickListener;

    /**
     * Immutable data type for nodes
     */
    private static final String ROOT_DATA_TYPE = "root";

    /**
     * Immutable data type for children
     */
    private static final String HOME_DATA_TYPE = "home";

    /**
     * Order matters here: the presenter and all views must exist before populateView, the watchers
     * and presenter.onCreate use them.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_redesign);

        mApplicationContext = getApplicationContext();
        // New login reset all stat caches
        Statistics.reset(mApplicationContext);

        // Keeps the keyboard hidden on entry, because the first focused view is the department
        // chooser and not a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Only the employee presenter gets the dao; the visitor presenter is built from the
        // context and this view alone.
        if (AppConfig.getInstance().isVisitorApp()) {
            presenter = new VisitorsLoginPresenter(mApplicationContext, this);
        } else {
            presenter = new EmployeeLoginPresenter(mApplicationContext, this, dao);
        }

        enterWithoutLoginButton = findViewById(R.id.login_without_credentials);

        rootChooserTextView = (TextView)findViewById(R.id.root_chooser_text_view);
        // Every clickable view goes through setClickListenerForView, which builds the shared
        // listener on the first call and reuses it afterwards.
        setClickListenerForView(rootChooserTextView);

        homeChooserTextView = (TextView)findViewById(R.id.home_chooser_text_view);
        setClickListenerForView(homeChooserTextView);

        departmentHint = (TextInputLayout)findViewById(R.id.login_department_hint);
        departmentHint.setHint(getString(R.string.login_screen_pick_your_department_label));
        setClickListenerForView(departmentHint);

        homeHint = (TextInputLayout)findViewById(R.id.login_home_hint);
        homeHint.setHint(getString(R.string.login_screen_pick_your_location_label));

        usernameHint = (TextInputLayout)findViewById(R.id.login_username_hint);
        usernameHint.setHint(getString(R.string.login_screen_username_label));

        passwordHint = (TextInputLayout)findViewById(R.id.login_password_hint);
        passwordHint.setHint(getString(R.string.login_screen_password_label));

        username = (EditText) findViewById(R.id.login);
        password = (EditText) findViewById(R.id.password);
        rememberMe = (CheckBox) findViewById(R.id.remember_me);

        //Make the root chooser focusable
        rootChooserTextView.setFocusable(true);
        // savedInstanceState is non-null only on re-creation, for example a rotation, which keeps
        // the stored location even when remember-me is off. The call runs before the text watchers
        // are attached, so restoring text does not trigger them.
        populateView(savedInstanceState != null);

        loginButton = (LoadingButton) findViewById(R.id.login_button);
        loginButton.setBackgroundColor(ContextCompat.getColor(mApplicationContext, R.color.default_application_color));
        setClickListenerForView(loginButton);

        // Each watcher is bound to the layout that wraps its own field, so editing one field
        // clears only that field's error.
        rootChooserTextView.addTextChangedListener(new LoginTextWatcher(departmentHint));

        homeChooserTextView.addTextChangedListener(new LoginTextWatcher(homeHint));

        username.addTextChangedListener(new LoginTextWatcher(usernameHint));

        password.addTextChangedListener(new LoginTextWatcher(passwordHint));

        // Runs last so the presenter can reach every view through the LoginView getters.
        presenter.onCreate(savedInstanceState);
    }

    /**
     * Clears the error on one TextInputLayout whenever its field's text changes; the before and
     * after callbacks do nothing.
     */
    private class LoginTextWatcher implements TextWatcher {

        private TextInputLayout hint;

        public LoginTextWatcher(TextInputLayout hintView) {
            this.hint = hintView;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // A null error removes the error message, so a validation error from login() lasts
            // only until the next edit.
            hint.setError(null);
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Populate activity context with fields' values.
     *
     * @param isRotate boolean value, if true activity is re-created after orientation change
     */
    private void populateView(final boolean isRotate) {
        // On a fresh start with remember-me off, the stored location is wiped, so both chooser
        // texts below come out empty. After a rotation, or with remember-me on, the location is
        // kept.
        if (!isRotate && !UserManager.isRememberUser()) {
            UserManager.clearCurrentLocation();
        }

        rememberMe.setChecked(UserManager.isRememberUser());
        rootChooserTextView.setText(UserManager.getCurrentRootLocationName());
        homeChooserTextView.setText(UserManager.getCurrentHomeLocationName());
        // The password shown here is empty unless remember-me was checked at the last login,
        // because handleLoginOperationSuccess stores an empty string otherwise.
        username.setText(UserManager.getUserLogin());
        password.setText(UserManager.getUserPassword());

        // The home chooser is unlocked only when a department name was restored.
        if (!TextUtils.isEmpty(UserManager.getCurrentRootLocationName())) {
            enableLocationView();
        }
    }

    /**
     * Posted to the UI thread, and the chooser's text is checked again when the runnable runs. It
     * only ever enables the home chooser at full alpha; nothing here disables it again.
     */
    private void enableLocationView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(rootChooserTextView.getText())) {
                    homeChooserTextView.setAlpha(1.0f);
                    homeChooserTextView.setEnabled(true);
                }
            }
        });
    }

    /**
     * Null views are ignored. All views share one listener, which tells them apart by view id; ids
     * that are not listed fall through to the default branch and do nothing.
     */
    private void setClickListenerForView(final View view) {

        if (view != null) {
            if (dialogNetClickListener == null) {
                dialogNetClickListener = new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        switch (view.getId()) {
                            case R.id.root_chooser_text_view:

                                // An empty root list sends a network request for root data instead
                                // of opening the dialog; when the result for that request arrives,
                                // presenter.onRootsLoadFinished is called.
                                if (rootNodes.size() == 0) {
                                    executeDataRequest(ROOT_DATA_TYPE);
                                } else {
                                    showListDialog(getString(R.string.login_screen_pick_your_department_label), new MaterialDialog.ListCallback() {
                                        @Override
                                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                            // which is the row index in the adapter built over
                                            // rootNodes, so it indexes that same list.
                                            OnDepartmentSelected(rootNodes.get(which));
                                            dialog.dismiss();
                                        }
                                    }, rootNodes);
                                }

                                break;

                            case R.id.home_chooser_text_view:

                                // When the list is empty, homeNodes is filled from dao before the
                                // dialog opens; the dialog still opens if the dao returns nothing.
                                if (homeNodes == null || homeNodes.isEmpty()) {
                                    fillHomeNodes();
                                }

                                showListDialog(getString(R.string.login_screen_pick_your_location_label), new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        // Reads the homeNodes field at selection time;
                                        // fillHomeNodes replaces that list, so a reload while the
                                        // dialog is open changes what which points to.
                                        onLocationSelected(homeNodes.get(which));
                                        dialog.dismiss();
                                    }
                                }, homeNodes);

                                break;

                            case R.id.login_button:
                                // login and show home activity
                                presenter.onLogin();
                                break;

                            default:
                                break;
                        }
                    }
                };
            }

            view.setOnClickListener(dialogNetClickListener);
        }
    }

    /**
     * The showing of the list dialog with input values
     */
    private void showListDialog(String title, MaterialDialog.ListCallback listCallback, List<NodeEntity> nodes) {
        // The adapter and the callback get the same nodes list, so the index passed to the
        // callback matches the rows as shown.
        MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                .adapter(new DepartmentLocationAdapter(mApplicationContext, nodes), listCallback)
                .title(title)
                .itemsCallback(listCallback)
                .build();

        materialDialog.show();
    }

    /**
     * Starts GetUsersDataRequest
     */
    private void updateUserInfo() {
        // Requests fresh data for the current user only, tagged with TAG. getCurrentUser() is
        // expected to be non-null here because this runs only after a successful login.
        List<String> usersIds = new ArrayList<>();
        usersIds.add(String.valueOf(UserManager.getCurrentUser().getId()));

        UsersRequest usersRequest = new UsersRequest(usersIds);
        usersRequest.setSenderTag(TAG);
        NetworkCore.getUsersData(mApplicationContext, usersRequest);
    }

    /**
     * method for set input views to enabled or disabled
     *
     * @param isEnabled boolean
     */
    private void setInputViewsEnabled(boolean isEnabled) {
        // Disabled inputs are dimmed to half alpha. The login button is not handled here; it
        // switches between showLoading and showButtonText instead.
        float alpha = isEnabled ? 1.0f : 0.5f;
        rootChooserTextView.setEnabled(isEnabled);
        rootChooserTextView.setAlpha(alpha);
        rootChooserTextView.setEnabled(isEnabled);
        rootChooserTextView.setAlpha(alpha);
        homeChooserTextView.setEnabled(isEnabled);
        homeChooserTextView.setAlpha(alpha);
        password.setEnabled(isEnabled);
        password.setAlpha(alpha);
        username.setEnabled(isEnabled);
        username.setAlpha(alpha);
        rememberMe.setEnabled(isEnabled);
    }

    @Override
    @Subscribe
    public void subscribeOnOperationSuccess(OperationSuccess successResult) {
        super.subscribeOnOperationSuccess(successResult);
    }

    @Override
    @Subscribe
    public void subscribeOnOperationFail(OperationFail failResult) {
        // Reacts to every failure event whatever its sender tag: it hides the progress dialog,
        // re-enables the inputs and puts the button text back.
        super.subscribeOnOperationFail(failResult);

        // hide the loader and give the inputs back to the user
        STPProgressDialog.hide(this);
        setInputViewsEnabled(true);
        loginButton.showButtonText();
    }

    @Override
    protected void handleDataOperationSuccess(final OperationSuccess successResult) {
        // Results sent by other screens are ignored. A root result is handed to the presenter, and
        // a home result rebuilds homeNodes from dao.
        if (TAG.equals(successResult.getSenderTag())) {
            STPProgressDialog.hide(this);

            if (successResult.getDataType().equals(ROOT_DATA_TYPE)) {
                presenter.onRootsLoadFinished();
            } else if (successResult.getDataType().equals(HOME_DATA_TYPE)){
                fillHomeNodes();
            }
        }
    }

    @Override
    protected void handleLoginOperationSuccess(final OperationSuccess successResult) {
        // GCM registration happens before the location check, so it runs even when the login is
        // then rejected for a missing home location.
        if (AppConfig.getInstance().isPushNotificationsEnabled()) {
            GcmHelper.getInstance().registerGCM(this);
        }

        /* checking if the home location has been set.
           Without it we are not able to go any further with this data */
        if (UserManager.hasLocation(UserManager.getCurrentHomeLocation())) {
            UserManager.setUserLogin(username.getText().toString());
            UserManager.setUserPassword(rememberMe.isChecked() ? password.getText().toString() : "");
            UserManager.setRememberMeFlag(rememberMe.isChecked());
            UserManager.setLoggedIn(true);

            // The user-data request is sent before this activity finishes; it is tagged with TAG,
            // but the data handler above does not act on its data type.
            updateUserInfo();
            runNextScreen();
        } else {
            // The logged-in flag stays unset, and the form is given back for another try.
            Toast.makeText(mApplicationContext, getString(R.string.login_screen_wrong_data_error), Toast.LENGTH_SHORT).show();
            loginButton.showButtonText();
            setInputViewsEnabled(true);
        }
    }

    /**
     * Show tutorial activity with information about app
     */
    private void runTutorialScreen() {
        // finish() removes the login screen, so Back from the tutorial does not come back here.
        Intent intent = new Intent(this, TutorialActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * UserPermissions.init() runs before either screen opens. An empty last-update time for the
     * current location marks a first login and leads to the tutorial; otherwise HomeActivity opens
     * with update_data set to true.
     */
    @Override
    public void runNextScreen() {
        // Upon successful login, set up permissions
        UserPermissions.init();

        if (TextUtils.isEmpty(UserManager.getLastUpdateTimeForCurrentLocation())) {
            // This was a first login
            runTutorialScreen();
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("update_data", true);
            startActivity(intent);
            finish();
        }
    }

    private void fillHomeNodes() {
        // With no root stored, all home nodes are used; otherwise the stored root id string is
        // parsed back to a long, for example "12" gives the homes under node 12. Collections.sort
        // then orders the new list in place.
        if (UserManager.getCurrentRootLocation() == null) {
            homeNodes = dao.getHomeNodes();
        } else {
            homeNodes = dao.getHomeNodesById(Long.parseLong(UserManager.getCurrentRootLocation()));
        }
        Collections.sort(homeNodes, NodeUtils.alphabetComparator);
    }

    /**
     * The old home may not belong to the new department, so the home is cleared in both the view
     * and UserManager before home data is requested. For example, picking department id 12 stores
     * root "12" and sets home to null.
     */
    private void OnDepartmentSelected(NodeEntity department) {
        rootChooserTextView.setText(department.getName());
        homeChooserTextView.setText("");
        UserManager.setCurrentRootLocation(String.valueOf(department.getId()));
        UserManager.setCurrentRootLocationName(department.getName());
        UserManager.setCurrentHomeLocation(null);
        UserManager.setCurrentHomeLocationName(null);

        executeDataRequest(HOME_DATA_TYPE);

        enableLocationView();
    }

    /**
     * Processing of choice of home node
     *
     * @param location - chosen node
     */
    private void onLocationSelected(NodeEntity location) {
        selectedLocation = location;
        homeChooserTextView.setText(location.getName());
        UserManager.setCurrentHomeLocation(String.valueOf(location.getId()));
        UserManager.setCurrentHomeLocationName(location.getName());
        // The alias is looked up by the id just stored, turned back from its string form, and the
        // dao result is cast to NodeEntity.
        UserManager.setAliasLocation(((NodeEntity) dao.findById(Long.parseLong(UserManager.getCurrentHomeLocation()))).getNodeAlias());
    }

    /**
     * Chosen node
     */
    private NodeEntity selectedLocation;

    @Override
    public void executeDataRequest(final String dataType) {
        // The progress dialog shown here is hidden either by a data result tagged with TAG or by
        // any failure event.
        STPProgressDialog.show(this);
        GetDataRequest getDataRequest = new GetDataRequest(dataType);
        getDataRequest.setSenderTag(TAG);
        NetworkCore.getData(mApplicationContext, getDataRequest);
    }

    @Override
    public void login() {
        // Checks run in order: location, then username, then password. Only the first empty field
        // gets an error, and no request is sent.
        if (TextUtils.isEmpty(homeChooserTextView.getText())) {
            homeHint.setError(getString(R.string.login_screen_empty_location_error));
        } else if (TextUtils.isEmpty(username.getText())) {
            usernameHint.setError(getString(R.string.login_screen_empty_login_error));
        } else if (TextUtils.isEmpty(password.getText())) {
            passwordHint.setError(getString(R.string.login_screen_empty_password_error));
        } else {

            // Inputs stay locked until a failure event or a rejected login re-enables them.
            setInputViewsEnabled(false);

            // closing keyboard
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the focused view's window token; with no focused view
                // this step is skipped.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            loginButton.showLoading();
            // The username and password are sent exactly as typed, without trimming.
            LoginRequest loginRequest = new LoginRequest(username.getText().toString(), password.getText().toString());
            loginRequest.setSenderTag(TAG);

            NetworkCore.login(mApplicationContext, loginRequest);
        }
    }

    /**
     * Getters through which the presenter reads and changes this screen's views and node lists.
     */
    @Override
    public TextView getRootChooserTextView() {
        return rootChooserTextView;
    }

    @Override
    public TextView getHomeChooserTextView() {
        return homeChooserTextView;
    }

    @Override
    public TextInputLayout getDepartmentHint() {
        return departmentHint;
    }

    @Override
    public TextInputLayout getHomeHint() {
        return homeHint;
    }

    @Override
    public List<NodeEntity> getRootNodes() {
        return rootNodes;
    }

    @Override
    public List<NodeEntity> getHomeNodes() {
        // Returns the field itself. fillHomeNodes assigns a new list, so a reference taken earlier
        // does not see later reloads.
        return homeNodes;
    }

    @Override
    public View getEnterWithoutLoginButton() {
        return enterWithoutLoginButton;
    }

    @Override
    public CheckBox getRememberMe() {
        return rememberMe;
    }
}
