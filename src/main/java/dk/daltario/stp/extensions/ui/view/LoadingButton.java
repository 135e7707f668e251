/*
 * Stacks a centered TextView and an indeterminate ProgressBar in a FrameLayout and switches which
 * one is visible. The label's text is read once from android:text during construction, and the
 * spinner starts hidden.
 */
package dk.daltario.stp.extensions.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Button that shows either its label (android:text) or a spinner.
 */
public class LoadingButton extends FrameLayout {

    private TextView label;
    private ProgressBar progressBar;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled as soon as the single text value is copied out; a missing
        // attribute leaves the label empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();

        label = new TextView(context);
        label.setText(text);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    public void showLoading() {
        // INVISIBLE rather than GONE keeps the label in layout, so the button keeps the size its
        // text gave it while the spinner shows.
        label.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void showButtonText() {
        progressBar.setVisibility(GONE);
        label.setVisibility(VISIBLE);
    }
}
