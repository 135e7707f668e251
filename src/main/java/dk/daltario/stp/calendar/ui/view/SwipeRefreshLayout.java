/*
 * Turns an over-scroll drag on the single scrolling child into a refresh request.
 * onInterceptTouchEvent watches each gesture from its start and takes it over once the drag passes
 * the touch slop toward an edge the child can no longer scroll past. onTouchEvent then decides on
 * release whether the whole drag beat the threshold. A refresh shows the progress bar at that edge
 * and blocks further pulls until setRefreshing(false) is called.
 */
package dk.daltario.stp.calendar.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import dk.daltario.stp.calendar.ui.view.extension.SwipeRefreshLayoutDirection;

/**
 * Pull to refresh from the top, the bottom or both: pulling the scrolling child past its top
 * (or bottom) edge by more than a threshold asks the listener to refresh in that direction, and a
 * progress indicator shows at that edge until {@link #setRefreshing(boolean)} clears it.
 */
public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {

        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    /**
     * Release distance in dp needed to refresh, converted to pixels with the screen density below;
     * at density 2 it is 128 px.
     */
    private static final int PULL_THRESHOLD_DP = 64;

    /**
     * Minimum drag before a pull counts, so taps and small jitters still reach the child.
     */
    private final int touchSlop;
    private final float pullThreshold;
    private final ProgressBar progressBar;
    private SwipeRefreshLayoutDirection direction = SwipeRefreshLayoutDirection.BOTH;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private float downY;
    /**
     * The edge being pulled toward, or null while no pull is in progress.
     */
    private SwipeRefreshLayoutDirection pulling;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after inflation so the child from the layout stays at index 0, which pullDirection
        // reads as the scrolling target.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setDirection(SwipeRefreshLayoutDirection direction) {
        this.direction = direction;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setRefreshing(boolean refreshing) {
        // Passing true only blocks new pulls; the bar is shown only by a completed pull.
        this.refreshing = refreshing;
        if (!refreshing) {
            progressBar.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, or with no child at all, every touch goes to the children.
        if (refreshing || getChildCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // Recomputed on each move, so a drag that turns back under the slop stops
                // counting.
                pulling = pullDirection(event.getY() - downY);
                break;
            default:
                break;
        }
        // Once true, the rest of the gesture comes to onTouchEvent and not to the child, so
        // pulling keeps the direction found at this point.
        return pulling != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims a down event that the children did not take, so the following moves and
                // the release arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                // Measured from the down position: with a 128 px threshold, releasing 150 px from
                // it refreshes and 100 px does nothing.
                if (pulling != null && Math.abs(event.getY() - downY) > pullThreshold) {
                    refreshing = true;
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
                    params.gravity = Gravity.CENTER_HORIZONTAL
                            | (pulling == SwipeRefreshLayoutDirection.TOP ? Gravity.TOP : Gravity.BOTTOM);
                    progressBar.setLayoutParams(params);
                    progressBar.setVisibility(VISIBLE);
                    // Keeps the bar drawn above the child.
                    progressBar.bringToFront();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(pulling);
                    }
                }
                // Cleared on every release so the next gesture starts fresh.
                pulling = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling = null;
                return true;
            default:
                // Other events are consumed only while a pull is active.
                return pulling != null;
        }
    }

    /**
     * TOP when pulling down on a child at its top, BOTTOM when pulling up on a child at its
     * bottom, if the direction allows it; otherwise null.
     */
    private SwipeRefreshLayoutDirection pullDirection(float dy) {
        View target = getChildAt(0);
        boolean top = direction == SwipeRefreshLayoutDirection.TOP || direction == SwipeRefreshLayoutDirection.BOTH;
        boolean bottom = direction == SwipeRefreshLayoutDirection.BOTTOM || direction == SwipeRefreshLayoutDirection.BOTH;
        // canScrollVertically(-1) being false means the child is already at its top; the argument
        // 1 below checks the bottom.
        if (top && dy > touchSlop && !target.canScrollVertically(-1)) {
            return SwipeRefreshLayoutDirection.TOP;
        }
        if (bottom && dy < -touchSlop && !target.canScrollVertically(1)) {
            return SwipeRefreshLayoutDirection.BOTTOM;
        }
        return null;
    }
}
