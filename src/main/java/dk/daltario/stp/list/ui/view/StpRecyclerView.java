package dk.daltario.stp.list.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Custom STP list view with possibility for empty view.
 */
public class StpRecyclerView extends EmptyRecyclerView {
    /**
     * Both constructors only forward, adding nothing to EmptyRecyclerView beyond its type.
     */
    public StpRecyclerView(Context context) {
        super(context);
    }

    public StpRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
