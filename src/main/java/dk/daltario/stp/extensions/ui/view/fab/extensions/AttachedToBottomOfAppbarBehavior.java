/*
 * A CoordinatorLayout behavior that hides a floating action button when the app bar it depends on
 * has scrolled far enough that its visible height is smaller than the button. It shows the button
 * again once the bar comes back into view.
 */
package dk.daltario.stp.extensions.ui.view.fab.extensions;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AttachedToBottomOfAppbarBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {
    private Context context;

    public AttachedToBottomOfAppbarBehavior(Context context, AttributeSet attributeSet) {
        super();
        this.context = context;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {

        if (!child.isEnabled())
            return false;

        int appbarTopAndBottomOffset = 0;
        // The app bar's behavior must be an AppBarLayout.Behavior. Its offset is 0 when the bar is
        // fully expanded and becomes negative as the bar scrolls up.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) dependency.getLayoutParams()).getBehavior();
        if (behavior != null) {
            AppBarLayout.Behavior appbarBehavior = (AppBarLayout.Behavior) behavior;
            appbarTopAndBottomOffset = appbarBehavior.getTopAndBottomOffset();
        }

        Rect rect = new Rect();
        dependency.getGlobalVisibleRect(rect);

        // Example: a visible height of 40, a button of 56 and an offset of -120 hide the button.
        // Later, an offset of -20 with a visible height of 150 shows it again, since -20 > -150.
        if (rect.height() < child.getHeight() && child.isShown() && appbarTopAndBottomOffset != 0) {
            child.hide();
        } else if (!child.isShown() && appbarTopAndBottomOffset > -rect.height()) {
            child.show();
        }
        Log.d("AppbarBehavior_", " rect.height() = " + rect.height() + " offset= " + appbarTopAndBottomOffset);

        return true;
    }
}
