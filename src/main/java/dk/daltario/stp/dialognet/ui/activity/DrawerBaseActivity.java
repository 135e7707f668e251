/*
 * Holds the node a drawer screen displays and derives its Style lazily. setExtraData reads both
 * from the launch extras, and getStyle falls back to the node's catalog colour or the app colour.
 * initToolbar and initDrawer set up the activity passed in, after its layout exists. The activity
 * listens to its own DrawerLayout, so opening the drawer refreshes the badges.
 */
package dk.daltario.stp.dialognet.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import dk.daltario.stp.core.utils.ColorManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.entity.Style;
import dk.daltario.stp.dialognet.ui.fragment.DrawerFragment;
import dk.daltario.stp.dialognet.utils.Utils;

/**
 * Base for the screens with a toolbar and the navigation drawer (DrawerFragment): Home and
 * Landing. It keeps the node the screen shows and the style it is drawn with.
 */
public class DrawerBaseActivity extends BaseActivity implements DrawerLayout.DrawerListener {

    protected NodeEntity currentNode;
    protected Toolbar toolbar;
    protected DrawerLayout mDrawerLayout;
    private DrawerFragment drawerFragment;
    private Style style;

    /**
     * Reads the node ("node") and the style ("style") the screen was opened with.
     */
    public void setExtraData(Bundle extras) {
        if (extras != null) {
            // A missing key sets its field to null. A value of another type under these keys
            // throws ClassCastException.
            currentNode = (NodeEntity) extras.getSerializable("node");
            style = (Style) extras.getSerializable("style");
        }
    }

    /**
     * Never null: without a style extra the node's colour (or the app colour) is used.
     */
    public Style getStyle() {
        if (style == null) {
            // The style is computed once and cached, so a node set after the first call does not
            // change it.
            style = currentNode != null ? new Style(currentNode.getCatalogColor(), currentNode.getTitle())
                    : new Style(ColorManager.getColor(), "");
        }
        return style;
    }

    /**
     * Sets R.id.toolbar as the action bar, titled by the node and coloured by the style.
     */
    public void initToolbar(DrawerBaseActivity activity) {
        // Needs setContentView first. Without R.id.toolbar in the layout, findViewById returns
        // null and setBackgroundColor below throws.
        activity.toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(activity.toolbar);
        if (activity.currentNode != null) {
            // A node with an empty or null title shows its name instead.
            activity.setTitle(TextUtils.isEmpty(activity.currentNode.getTitle()) ? activity.currentNode.getName() : activity.currentNode.getTitle());
        }
        activity.toolbar.setBackgroundColor(activity.getStyle().getColor());
        Utils.setStatusBarColor(activity, activity.getStyle().getColor());
    }

    /**
     * Puts a DrawerFragment into R.id.drawer of R.id.drawer_layout, unless one was restored after
     * recreation, and listens to the drawer.
     */
    public void initDrawer(DrawerBaseActivity activity) {
        activity.mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // commit runs asynchronously, so a newly added fragment has no views yet. It is still
        // stored at once for getDrawerFragment.
        DrawerFragment fragment = (DrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.drawer);
        if (fragment == null) {
            fragment = new DrawerFragment();
            activity.getSupportFragmentManager().beginTransaction().add(R.id.drawer, fragment).commit();
        }
        activity.setDrawerFragment(fragment);
        // setDrawerListener replaces any earlier listener rather than adding one.
        activity.mDrawerLayout.setDrawerListener(activity);
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.mDrawerLayout = drawerLayout;
    }

    public DrawerFragment getDrawerFragment() {
        return drawerFragment;
    }

    public void setDrawerFragment(DrawerFragment drawerFragment) {
        this.drawerFragment = drawerFragment;
    }

    public void hideDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    public void showDrawer() {
        if (mDrawerLayout != null) {
            // DrawerLayout requires R.id.drawer to be a child with a layout gravity. Otherwise
            // openDrawer throws IllegalArgumentException.
            mDrawerLayout.openDrawer(findViewById(R.id.drawer));
        }
    }

    public void setSubTitle(String subTitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subTitle);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    /**
     * The badges of new items are counted again whenever the drawer opens.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (drawerFragment != null) {
            drawerFragment.updateBadges();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
