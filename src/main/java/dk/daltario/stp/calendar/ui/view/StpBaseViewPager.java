/*
 * A ViewPager that ignores touch input while paging is off or while a layout transition runs, and
 * that sizes its height to the page tagged with the current item index. init installs a short
 * layout transition whose listener toggles scrollEnabled, and both touch handlers check that flag
 * before passing the event to ViewPager.
 */
package dk.daltario.stp.calendar.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base class for view pagers.
 */
public class StpBaseViewPager extends ViewPager {


    /**
     * Flag indicates is paging enabled at all or no
     */
    protected boolean isPagingEnabled = true;

    protected boolean scrollEnabled = true;


    public StpBaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StpBaseViewPager(Context context) {
        this(context, null);
    }

    /**
     * defStyle is dropped, and the two-argument constructor still runs init.
     */
    public StpBaseViewPager(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * Initialize pager
     */
    protected void init() {
        LayoutTransition transition = new LayoutTransition();
        // Transitions last 100 ms, so touch input is blocked only for that long.
        transition.setDuration(100);
        transition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                scrollEnabled = false;
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                scrollEnabled = true;
            }
        });
        setLayoutTransition(transition);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both flags must be true; otherwise the event is reported as unhandled and never reaches
        // ViewPager.
        return (this.isPagingEnabled && scrollEnabled) && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return (this.isPagingEnabled && scrollEnabled) && super.onInterceptTouchEvent(event);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Pages are looked up by a tag equal to their position, as a boxed Integer; if no child
        // carries that tag, the default ViewPager measurement stands.
        View view = findViewWithTag(getCurrentItem());
        if (view != null) {
            view.measure(widthMeasureSpec, heightMeasureSpec);
            int height = measureHeight(heightMeasureSpec, view);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    /**
     * EXACTLY keeps the given size; otherwise the child's measured height is used, capped by the
     * spec size under AT_MOST. E.g. AT_MOST 500 with a 620 px child gives 500, and UNSPECIFIED
     * gives 620.
     */
    private int measureHeight(int measureSpec, View view) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (view != null) {
                result = view.getMeasuredHeight();
            }
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    public View getCurrentView() {
        View child;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            // A child counts as current when it starts left of the visible right edge and reaches
            // at least to it; if none does, the first child is returned, which is null when there
            // are no children.
            if (child.getX() < getScrollX() + getWidth() && child.getX() + child.getWidth() >= getScrollX() + getWidth()) {
                return child;
            }
        }
        return getChildAt(0);
    }
}
