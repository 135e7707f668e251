/*
 * Subclass that adds nothing to the extensions' EmptyRecyclerView and lets the list module use it
 * from its own package; both constructors pass through.
 */
package dk.daltario.stp.list.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The list module's name for the extensions' EmptyRecyclerView, which StpRecyclerView extends.
 */
public class EmptyRecyclerView extends dk.daltario.stp.extensions.ui.view.EmptyRecyclerView {

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
