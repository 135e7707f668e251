// Stand-in for daimajia's SwipeLayout (com.daimajia.swipe:library), which no registry here serves.
// A FrameLayout: its last child (the surface) can be dragged towards the start to show the first
// child (the actions laid out behind it, e.g. at the end of the row); support's ViewDragHelper
// does the drag.
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;
    private boolean swipeEnabled = true;
    // How far the surface is moved from where FrameLayout lays it out (0 closed, negative open).
    private int offset;
    private int surfaceLeft;

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView() && getOpenWidth() > 0;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                // A list around the row must not take the drag over as a scroll.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getOpenWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Only a drag towards the start is allowed, at most the first child's width; the
                // library instead lets a bottom view sit at any of the four edges and opens
                // towards it.
                return Math.max(surfaceLeft - getOpenWidth(), Math.min(left, surfaceLeft));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                offset = left - surfaceLeft;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A fling towards the start opens the row; with no speed, the row opens only past
                // half the open width, e.g. 120 px of actions opens once the surface has moved
                // more than 60 px.
                boolean open = xvel < 0 || (xvel == 0 && -offset > getOpenWidth() / 2);
                dragHelper.settleCapturedViewAt(open ? surfaceLeft - getOpenWidth() : surfaceLeft, releasedChild.getTop());
                ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
            }
        });
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void close(boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null)
            return;
        if (smooth && dragHelper.smoothSlideViewTo(surface, surfaceLeft, surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            dragHelper.abort();
            surface.offsetLeftAndRight(-offset);
            offset = 0;
        }
    }

    private View getSurfaceView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getOpenWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null) {
            surfaceLeft = surface.getLeft();
            surface.offsetLeftAndRight(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) {
            dragHelper.cancel();
            return super.onInterceptTouchEvent(ev);
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled)
            return super.onTouchEvent(event);
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true))
            ViewCompat.postInvalidateOnAnimation(this);
    }
}
