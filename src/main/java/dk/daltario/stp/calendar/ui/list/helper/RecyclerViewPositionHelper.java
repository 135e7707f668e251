/*
 * Wraps one RecyclerView and answers position queries from its attached child views, so it needs
 * no knowledge of the LayoutManager type.
 */
package dk.daltario.stp.calendar.ui.list.helper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Finds visible positions of a RecyclerView whatever its LayoutManager.
 */
public class RecyclerViewPositionHelper {

    private final RecyclerView recyclerView;

    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new NullPointerException("Recycler View is null");
        }
        return new RecyclerViewPositionHelper(recyclerView);
    }

    /**
     * The adapter position of the first child that shows inside the list, or
     * {@link RecyclerView#NO_POSITION} when none does.
     */
    public int findFirstVisibleItemPosition() {
        // The visible band is the view's height minus its top and bottom padding; a child counts
        // if any part of it overlaps that band.
        int top = recyclerView.getPaddingTop();
        int bottom = recyclerView.getHeight() - recyclerView.getPaddingBottom();
        View first = null;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            // Keeps the child with the smallest top, since child index order need not match screen
            // order.
            if (child.getBottom() > top && child.getTop() < bottom
                    && (first == null || child.getTop() < first.getTop())) {
                first = child;
            }
        }
        // Can still be NO_POSITION when the chosen child has no adapter position, for example
        // while it is being removed.
        return first == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(first);
    }
}
