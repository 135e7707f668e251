package dk.daltario.stp.dialognet.ui.presenter;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import dk.daltario.stp.dialognet.data.entity.NodeEntity;

import java.util.List;

/**
 * An interface for a {@link LoginView} that takes care of the Login Screen tasks.
 */
public interface LoginView {

    /**
     * Get the view that contains the department list.
     *
     * @return the textview that contains the department name.
     */
    TextView getRootChooserTextView();


    /**
     * Fetch the list of departments.
     *
     * @return the list of departments, can be empty.
     */
    List<NodeEntity> getRootNodes();

    /**
     * Get the departments textinputlayout hint
     *
     * @return the departments textinputlayout hint view.
     */
    TextInputLayout getDepartmentHint();


    /**
     * Get the view that contains the home list.
     *
     * @return the textview that contains the home location name.
     */
    TextView getHomeChooserTextView();


    /**
     * Fetch the list of home locations.
     *
     * @return the list of home locations, can be empty.
     */
    List<NodeEntity> getHomeNodes();

    /**
     * Get the home locations textinputlayout hint
     *
     * @return the home locations textinputlayout hint view.
     */
    TextInputLayout getHomeHint();

    /**
     * Get the view that contains whether the user wants the app to remember the
     * current user for the next login attempt on the device.
     *
     * @return the view that contains whether the user wants the app to remember
     * the current user for the next login attempt on the device.
     */
    CheckBox getRememberMe();

    /**
     * Get the view that allows the device user to enter the application without
     * logging in as a employee user.
     *
     * @return the view that allows the device user to enter the application without
     * logging in as a employee user.
     */
    View getEnterWithoutLoginButton();

    /**
     * Log in the user.
     */
    void login();

    /**
     * Request data related to this screen logic.
     */
    void executeDataRequest(String type);

    /**
     * Run the next screen in the locally defined activity flow.
     */
    void runNextScreen();
}
