/*
 * A ViewPager whose touch handling is controlled by one flag, while page changes made from code
 * are left alone.
 */
package dk.daltario.stp.extensions.ui.view.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off, so that only code (tabs) changes the page.
 */
public class ExtendedViewPager extends ViewPager {

    private boolean canScroll = true;

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When canScroll is false, both methods report the event as unhandled. The pager then
        // never starts a drag, and the touch goes to its children or its parent.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
