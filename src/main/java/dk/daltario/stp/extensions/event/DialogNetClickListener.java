package dk.daltario.stp.extensions.event;

import android.view.View;

/**
 * A custom OnClickListener which prevents the user from recreating the onClick method when
 * pressing the button too fast
 */
public abstract class DialogNetClickListener implements View.OnClickListener {
    /**
     * The flag is static, so one accepted click blocks every listener of this type for the
     * timeout.
     */
    private static boolean isClicked = false;
    private long timeout = 500;

    @Override
    public void onClick(View v) {
        if (!isClicked && v != null) {
            isClicked = true;
            onViewClick(v);
        }

        // v is dereferenced here even when it is null, which throws NullPointerException.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                isClicked = false;
            }
        }, timeout);
    }

    public abstract void onViewClick(View v);
}
