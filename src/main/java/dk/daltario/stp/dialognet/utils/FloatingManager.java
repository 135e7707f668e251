/*
 * Gives a floating action button, or the main button of a floating action menu, one color for its
 * normal, pressed and ripple states, so pressing shows no color change.
 */
package dk.daltario.stp.dialognet.utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class FloatingManager {

    public static void setColor(FloatingActionButton fab, int color) {
        fab.setColorNormal(color);
        fab.setColorPressed(color);
        fab.setColorRipple(color);
    }

    public static void setColor(FloatingActionMenu fam, int color) {
        fam.setMenuButtonColorNormal(color);
        fam.setMenuButtonColorPressed(color);
        fam.setMenuButtonColorRipple(color);
    }
}
