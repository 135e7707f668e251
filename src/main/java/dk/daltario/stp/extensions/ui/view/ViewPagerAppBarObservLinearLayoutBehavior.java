package dk.daltario.stp.extensions.ui.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A class which inherits from "AppBarLayout.ScrollingViewBehavior" which gives us the possibility to calculate
 * the absolute bottom point in the appBar and compare it with the inflated fragments from the
 * Viewpager adapter
 */
public class ViewPagerAppBarObservLinearLayoutBehavior extends AppBarLayout.ScrollingViewBehavior {
    private int oversize = -1;
    private int previoseMargin = 0;

    public ViewPagerAppBarObservLinearLayoutBehavior() {
    }

    public ViewPagerAppBarObservLinearLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Override that get's called when the observed view gets changed.
     */
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependancy) {
        AppBarLayout appbar = (AppBarLayout) dependancy;

        // oversize is the part of the app bar that never scrolls away, e.g. height 200 with scroll
        // range 144 gives 56.
        if (oversize == -1 || oversize != appbar.getHeight() - appbar.getTotalScrollRange()) {
            oversize = appbar.getHeight() - appbar.getTotalScrollRange();
        }

        ViewPager pager = (ViewPager) child;

        if (pager.getAdapter() instanceof FragmentStatePagerAdapter) {
            FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
            // getItem() on a FragmentStatePagerAdapter may create new fragment instances rather
            // than return the ones shown.
            for (int i = 0; i < adapter.getCount(); i++) {
                Fragment fr = adapter.getItem(i);
                if (fr instanceof onChangeViewByCoordinateLayoutListener)
                    ((onChangeViewByCoordinateLayoutListener) fr).onObservedViewChanged(appbar.getBottom() - oversize);
            }
        }
        // The superclass call still positions the pager below the app bar.
        return super.onDependentViewChanged(parent, child, dependancy);
    }

    /**
     * An implementation should be done by the fragment that is inflated by the adaptor.
     * The user receives a pixel value, as soon as the absolute bottom side of the appBarLayout
     * gets changed
     */
    public interface onChangeViewByCoordinateLayoutListener {
        void onObservedViewChanged(int absolutBottomPos);
    }
}
