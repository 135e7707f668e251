/*
 * A sliding pane that lets a horizontally scrollable child keep a drag instead of the pane
 * opening. The touch-down point is stored, and each move checks whether a closed pane has a child
 * under the finger that can scroll by the horizontal distance. If one can, the base class is fed a
 * cancel copy of the event so it drops the drag.
 */
package dk.daltario.stp.dialognet.ui.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ScrollingSlidingPaneLayout extends SlidingPaneLayout {

    private float initialMotionX;
    private float initialMotionY;

    /**
     * Edge slop in pixels, already scaled for screen density.
     */
    private float edgeSlop;

    public ScrollingSlidingPaneLayout(Context context) {
        this(context, null);
    }

    public ScrollingSlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollingSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        edgeSlop = viewConfiguration.getScaledEdgeSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = event.getX();
                initialMotionY = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();

                // Drags that start within edgeSlop of the left edge skip the child check, so they
                // can still open the pane; with a 24 px slop, a touch-down at x 10 is never handed
                // to a child.
                if (initialMotionX > edgeSlop) {
                    // dx is the move since touch-down: down at x 100 and now at 60 gives -40.
                    if (!isOpen() && canScroll(ScrollingSlidingPaneLayout.this,
                            false,
                            Math.round(x - initialMotionX),
                            Math.round(x),
                            Math.round(y))) {
                        // Pass event to child view.
                        MotionEvent cEvent = MotionEvent.obtain(event);
                        // Seeing a cancel makes the base class drop its drag tracking and not
                        // intercept, so the child keeps the gesture.
                        cEvent.setAction(MotionEvent.ACTION_CANCEL);
                        return super.onInterceptTouchEvent(cEvent);
                    }
                }

                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
