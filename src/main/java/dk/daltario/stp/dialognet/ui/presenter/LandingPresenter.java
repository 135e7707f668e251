package dk.daltario.stp.dialognet.ui.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;

import dk.daltario.stp.dialognet.data.entity.NodeEntity;

/**
 * An interface for a {@link LandingPresenter} that take any Landing Screen management responsibility.
 */
public interface LandingPresenter {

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
     * Used to create options menus specifically for the landing screen according to needs.
     *
     * @param menu the menu system to populate.
     * @return true if we have added menu items, else false.
     */
    boolean onCreateOptionsMenu(Menu menu);

    /**
     * Do actions based on the list item selected by the user from the menu.
     *
     * @param item     the selected item that the user has accessed.
     * @param position the position of the selected item in the menu.
     * @param title    the title of the menu item.
     */
    void onItemClick(NodeEntity item, int position, String title);

    /**
     * Do what should happen when the drawer is opened.
     */
    void onDrawerOpened();

    /**
     * Do what should happen when the drawer is closed.
     */
    void onDrawerClosed();

    /**
     * Persist current state of the screen.
     *
     * @param outState the bundle to write state into.
     */
    void onSaveInstanceState(Bundle outState);

    /**
     * Load current item and it's list.
     *
     * @param item the node to load into the screen.
     */
    void setCurrentNode(NodeEntity item);


    /**
     * Do what should happen when closing a detail fragment.
     */
    void onCloseFragment();

    /**
     * Do what should happen when initializing a detail fragment.
     */
    void initFragment(Fragment fragment);
}
