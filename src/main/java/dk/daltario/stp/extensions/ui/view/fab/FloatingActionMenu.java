/*
 * Subclass of the library menu that adds nothing; its one constructor, the layout-inflation one,
 * only passes its arguments on.
 */
package dk.daltario.stp.extensions.ui.view.fab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's floating action menu: the Clans menu (com.github.clans:fab) under this package's name.
 */
public class FloatingActionMenu extends com.github.clans.fab.FloatingActionMenu {

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
