/*
 * A view animator that replaces the text of its window-state-changed accessibility events with
 * only the stored date, formatted with weekday, date and year, so that a screen reader announces
 * that date. setDateMillis must be called first to supply the instant.
 */
package dk.daltario.stp.extensions.ui.view.datetimepicker.date;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ViewAnimator;

public class AccessibleDateAnimatorNew extends ViewAnimator {
    private long mDateMillis;

    public AccessibleDateAnimatorNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDateMillis(long dateMillis) {
        mDateMillis = dateMillis;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Clear the event's current text so that only the current date will be
            // spoken.
            event.getText().clear();

            int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_WEEKDAY;
            String dateString = DateUtils.formatDateTime(getContext(), mDateMillis, flags);
            event.getText().add(dateString);
            // The super call is skipped here, so child views add no text, and returning true marks
            // the event as fully populated.
            return true;
        } else {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }
}
