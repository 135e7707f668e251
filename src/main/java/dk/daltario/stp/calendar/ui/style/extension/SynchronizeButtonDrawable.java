/*
 * A StateListDrawable that shows one drawable when the view is checked and another keyed on the
 * enabled state. States match in the order they were added, so add the checked drawable first.
 */
package dk.daltario.stp.calendar.ui.style.extension;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

@Deprecated
public class SynchronizeButtonDrawable extends StateListDrawable {


    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
    }

    public void addStateForChecked(Drawable drawable) {
        int[] state = {android.R.attr.state_checked};
        addState(state, drawable);
    }

    public void addStateForUnChecked(Drawable drawable) {
        int[] state = {android.R.attr.state_enabled};
        addState(state, drawable);
    }
}
