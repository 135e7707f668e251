/*
 * Plain FrameLayout subclass with no behaviour of its own; TimePickerDialog passes null for it to
 * its listener.
 */
package dk.daltario.stp.extensions.ui.view.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The time picker's view, as handed to OnTimeSetListener.
 */
public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
