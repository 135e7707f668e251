/*
 * Wraps the caller's adapter in LoopAdapter, which reports the inner count times LAPS, and starts
 * in the middle of that range so the user can swipe far in either direction. A main-thread Handler
 * runs scrollTask to move ahead one virtual page at a time, and the task posts itself again while
 * auto scroll is on; a touch pauses it. The page animation is lengthened by swapping ViewPager's
 * private scroller for DurationScroller, whose factor switches between the auto and swipe values
 * around each automatic step.
 */
package dk.daltario.stp.extensions.ui.view.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Endless, auto-scrolling ViewPager. It shows the adapter's pages over and over: the adapter and
 * the page listeners get positions from a long virtual range, which {@link #toRealPosition}
 * maps back to 0..count-1.
 */
public class LoopViewPager extends ViewPager {

    /** How many times the pages are repeated in the virtual range. */
    private static final int LAPS = 1000;

    /**
     * Milliseconds between automatic steps, counted after the previous animation ends.
     */
    private long interval = 1500;
    private double autoScrollFactor = 1.0;
    private double swipeScrollFactor = 1.0;
    private boolean isAutoScroll;
    /**
     * Set only when a touch stopped a running auto scroll, so lifting the finger restarts it only
     * in that case.
     */
    private boolean pausedByTouch;
    /**
     * Null if reflection failed; the duration factors then have no effect and the delay adds
     * nothing.
     */
    private DurationScroller scroller;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With fewer than two pages nothing moves, but the task still posts itself again.
            if (adapter != null && adapter.getCount() > 1) {
                // The auto factor holds only while this call starts the animation; afterwards
                // swipes get their own factor back.
                if (scroller != null) scroller.factor = autoScrollFactor;
                // The two-argument setCurrentItem is not overridden, so this moves forward in the
                // virtual range and crosses lap ends without jumping back.
                setCurrentItem(getCurrentItem() + 1, true);
                if (scroller != null) scroller.factor = swipeScrollFactor;
            }
            if (isAutoScroll) {
                // Waiting interval plus the animation length keeps the pause constant: 1500 ms
                // with a 600 ms animation posts the next step after 2100 ms.
                handler.postDelayed(this, interval + (scroller != null ? scroller.getDuration() : 0));
            }
        }
    };

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScroller();
    }

    /**
     * Maps a position of the virtual range to the adapter's own position, for count > 0.
     */
    public static int toRealPosition(int position, int count) {
        // For example, virtual position 2503 with 5 pages is page 3.
        return position % count;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new LoopAdapter(adapter));
        if (adapter != null) {
            // Starting at the midpoint leaves room both ways: 5 pages give 5 * 1000 / 2 = 2500,
            // which is page 0, and the midpoint is always a multiple of the count.
            setCurrentItem(realCount() * LAPS / 2, false);
        }
    }

    /**
     * Goes to the given page of the adapter within the current lap.
     */
    @Override
    public void setCurrentItem(int item) {
        int count = realCount();
        if (count == 0) {
            super.setCurrentItem(item);
        } else {
            int current = getCurrentItem();
            // Moves within the current lap: at 2503 with 5 pages, item 2 gives 2503 - 3 + 2 =
            // 2502.
            super.setCurrentItem(current - toRealPosition(current, count) + item);
        }
    }

    public void startAutoScroll(int delayTimeInMills) {
        isAutoScroll = true;
        // Clearing first stops repeated calls from running two chains of the task.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, delayTimeInMills);
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    /** Pause between two automatic page changes. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** Slows (factor > 1) the page animation of automatic page changes. */
    public void setAutoScrollDurationFactor(double scrollFactor) {
        this.autoScrollFactor = scrollFactor;
    }

    /** Slows (factor > 1) the page animation after a swipe. */
    public void setSwipeScrollDurationFactor(double scrollFactor) {
        this.swipeScrollFactor = scrollFactor;
        // Applied to the scroller at once, since this factor stays set between automatic steps.
        if (scroller != null) scroller.factor = scrollFactor;
    }

    /** Touching the pager pauses the auto scroll until the finger is lifted. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
            pausedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
            pausedByTouch = false;
            // After a touch, the next step waits a full interval.
            startAutoScroll((int) interval);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the pending step is dropped; isAutoScroll stays true, but nothing is posted until
        // startAutoScroll is called again.
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    private int realCount() {
        PagerAdapter adapter = getAdapter();
        // Zero when no adapter is set.
        return adapter instanceof LoopAdapter ? ((LoopAdapter) adapter).inner.getCount() : 0;
    }

    /**
     * ViewPager has no public hook for its page animation's length: its private scroller is
     * replaced with one that stretches the duration.
     */
    private void setupScroller() {
        try {
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // Reusing ViewPager's own static interpolator keeps the animation curve unchanged;
            // only its length changes.
            scroller = new DurationScroller(getContext(), (Interpolator) interpolatorField.get(null));
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            // Any reflection failure leaves ViewPager with its own scroller.
            scroller = null;
        }
    }

    private static class DurationScroller extends Scroller {
        double factor = 1.0;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // For example, 600 ms with factor 2.5 becomes 1500 ms; the cast drops any fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }

    /**
     * Repeats the wrapped adapter's pages LAPS times; positions are handed on unchanged.
     */
    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter inner;

        LoopAdapter(PagerAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Passing changes on lets the pager pick up the new count, which is the inner
                    // count times LAPS.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount() * LAPS;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            inner.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return inner.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            inner.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            inner.setPrimaryItem(container, position, object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            inner.finishUpdate(container);
        }

        @Override
        public int getItemPosition(Object object) {
            return inner.getItemPosition(object);
        }

        @Override
        public Parcelable saveState() {
            return inner.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            inner.restoreState(state, loader);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return inner.getPageTitle(toRealPosition(position, inner.getCount()));
        }
    }
}
