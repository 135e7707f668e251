/*
 * Stand-in for a class of MuPDF's Android viewer (com.artifex.mupdf, copied into this package),
 * which no registry serves. Shows the adapter's pages one at a time, paging sideways (a support ViewPager does the
 * paging); calls onMoveToChild when the page changes and onTapMainDocArea on a tap.
 */
package dk.daltario.stp.pdf;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public class MuPDFReaderView extends ViewPager {

    private final GestureDetector tapDetector;

    public MuPDFReaderView(Context context) {
        super(context);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Every single tap reaches onTapMainDocArea here. MuPDF's view first turns taps
                // near the side edges into page moves and taps on links into link actions.
                onTapMainDocArea();
                return false;
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onMoveToChild(position);
            }
        });
    }

    public void setAdapter(final Adapter adapter) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = adapter.getView(position, null, container);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }

    public int getDisplayedViewIndex() {
        return getCurrentItem();
    }

    public void setDisplayedViewIndex(int i) {
        setCurrentItem(i, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    protected void onTapMainDocArea() {
    }

    protected void onMoveToChild(int i) {
    }
}
