/*
 * Turns scroll offset changes into onScrollUp or onScrollDown calls, but only when one change
 * moves the vertical offset by more than 25 pixels.
 */
package dk.daltario.stp.dialognet.ui.adapter.details.event;

import android.support.v4.widget.NestedScrollView;

public class NestedScrollViewScrollListener implements NestedScrollView.OnScrollChangeListener {
    /**
     * The comparisons are strict, so a change of exactly 25 fires neither callback.
     */
    private static final float MIN_SCROLL_DISTANCE = 25f;

    private NestedScrollViewCallBacks listener;

    public NestedScrollViewScrollListener(NestedScrollViewCallBacks listener) {
        this.listener = listener;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (listener != null) {
            // A growing offset fires onScrollUp; for example, 100 to 130 differs by 30, which
            // passes the threshold.
            boolean scrolledUpEnough = scrollY > oldScrollY && scrollY - oldScrollY > MIN_SCROLL_DISTANCE;
            if (scrolledUpEnough) {
                listener.onScrollUp();
            }

            // A shrinking offset fires onScrollDown; for example, 130 to 110 differs by only 20,
            // so nothing fires.
            boolean scrolledDownEnough = scrollY < oldScrollY && oldScrollY - scrollY > MIN_SCROLL_DISTANCE;
            if (scrolledDownEnough) {
                listener.onScrollDown();
            }
        }
    }

    public interface NestedScrollViewCallBacks {
        void onScrollUp();

        void onScrollDown();
    }
}
