/*
 * A StateListDrawable with shortcuts that register a drawable for the pressed, selected or enabled
 * state. The first matching state wins, so the pressed and selected entries belong before the
 * enabled default.
 */
package dk.daltario.stp.extensions.ui.view.datetimepicker.style;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class TextColorSelector extends StateListDrawable {


    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
    }

    public void addStateForPressed(Drawable drawable) {
        addState(new int[]{android.R.attr.state_pressed}, drawable);
    }

    public void addStateForSelected(Drawable drawable) {
        addState(new int[]{android.R.attr.state_selected}, drawable);
    }

    public void addStateForDefault(Drawable drawable) {
        addState(new int[]{android.R.attr.state_enabled}, drawable);
    }


}
