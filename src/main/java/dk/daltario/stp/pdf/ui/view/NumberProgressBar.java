/*
 * Adds nothing to the library view; its single constructor is the one layout inflation calls, so
 * it is meant to be used from XML.
 */
package dk.daltario.stp.pdf.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal bar with the percentage as text: the served NumberProgressBar library does the work.
 */
public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
