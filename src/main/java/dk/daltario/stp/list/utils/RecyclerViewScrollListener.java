package dk.daltario.stp.list.utils;

import android.support.v7.widget.RecyclerView;

/**
 * Reports hide and show once each time the scroll passes the threshold, rather than on every
 * scroll event.
 */
public class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private static final float MINIMUM = 25; //Sensitivity
    private int scrollDist = 0;
    private boolean isVisible = true;
    private RecyclerScrollInterface listener;

    public RecyclerViewScrollListener() {
    }

    public RecyclerViewScrollListener(RecyclerScrollInterface listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        //Visible and scrolled down past the threshold, so we hide
        if (isVisible && scrollDist > MINIMUM) {
            if (listener != null) {
                listener.onScrollHide();
            }
            scrollDist = 0;
            isVisible = false;
            //Hidden and scrolled up past the threshold, so we show
        } else if (!isVisible && scrollDist < -MINIMUM) {
            if (listener != null) {
                listener.onScrollShow();
            }
            scrollDist = 0;
            isVisible = true;
        }
        //Only accumulate distance in the direction that can change the state
        if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {
            scrollDist += dy;
        }
    }

    public interface RecyclerScrollInterface {
        void onScrollHide();
        void onScrollShow();
    }
}
