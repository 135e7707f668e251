/*
 * Subclass of the library button that adds nothing, so layouts and code can refer to it through
 * this package; both constructors only pass their arguments on.
 */
package dk.daltario.stp.extensions.ui.view.fab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's floating action button: the Clans FAB (com.github.clans:fab) under this package's name.
 */
public class FloatingActionButton extends com.github.clans.fab.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
