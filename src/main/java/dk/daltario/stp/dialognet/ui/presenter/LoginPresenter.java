package dk.daltario.stp.dialognet.ui.presenter;

import android.os.Bundle;

/**
 * An interface for a {@link LoginPresenter} that take any data management responsibility.
 */
public interface LoginPresenter {

    /**
     * Actually init views, when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains the data it
     *                           most recently supplied in {@link android.app.Activity#onSaveInstanceState} (Bundle)}.
     *                           Note: Otherwise it is null.
     */
    void onCreate(Bundle savedInstanceState);

    /**
     * Populate the department list once the root nodes have been loaded.
     */
    void onRootsLoadFinished();

    /**
     * Prerequisite checks and enables logging in actually by delegating the call
     * to the view.
     */
    void onLogin();
}
