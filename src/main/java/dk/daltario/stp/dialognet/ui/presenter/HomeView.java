package dk.daltario.stp.dialognet.ui.presenter;

import android.support.v4.widget.DrawerLayout;

import dk.daltario.stp.dialognet.data.entity.NodeEntity;

/**
 * An interface for a {@link HomePresenter} View.
 */
public interface HomeView {

    /**
     * A method used to bind the navigation drawer to the view
     *
     * @param drawerLayout the navigation drawer layout
     */
    void setDrawerLayout(DrawerLayout drawerLayout);

    /**
     * Fetch new data.
     */
    void fetchData();


    /**
     * Do a action for the selected item in a list.
     *
     * @param item the item to act upon.
     */
    void onItemClick(NodeEntity item);
}
