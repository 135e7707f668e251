package dk.daltario.stp.dialognet.ui.presenter;

import android.os.Bundle;

import dk.daltario.stp.dialognet.data.entity.NodeEntity;

/**
 * An interface for a {@link HomePresenter} that take any Home Screen management responsibility.
 */
public interface HomePresenter {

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
     * Ensure proper management of resources, when the activity is paused.
     */
    void onPause();

    /**
     * Ensure proper management of resources, when the activity is resumed.
     */
    void onResume();

    /**
     * Ensure proper management of resources, when the activity is shutting down.
     */
    void onDestroy();

    /**
     * Do what should happen when the drawer is opened.
     */
    void onDrawerOpened();

    /**
     * Do what should happen when the drawer is closed.
     */
    void onDrawerClosed();

    /**
     * Show the refresh loader
     */
    void showProgress();

    /**
     * Hide the refresh loader
     */
    void hideProgress();

    /**
     * Get fresh and new data.
     */
    void refreshScreen();

    /**
     * Add an extra item to be shown in the main menu on the home screen.
     *
     * @param menuItem the item to add to the main menu.
     */
    void addMenuExtraItem(NodeEntity menuItem);
}
