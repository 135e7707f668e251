/*
 * Drives the library's DatePickerDialog through a FragmentManager the way a fragment would.
 * newInstance takes the listener and an initial date, and show() adds the fragment under a tag.
 * The pending transaction plus a looper idle make the platform dialog exist. The test then changes
 * the date on the underlying android.app.DatePickerDialog and presses its positive button,
 * expecting the listener to receive the new values and the dialog's tag.
 */
package dk.daltario.stp.extensions;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import dk.daltario.stp.extensions.ui.view.datetimepicker.date.DatePickerDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatePickerDialogTest {

    /** As CreateNodeFragment uses it: the picked date and the dialog's tag reach the listener. */
    @Test
    public void pickedDateReachesTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final String[] picked = new String[1];
        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog d, int year, int month, int day) {
                picked[0] = d.getTag() + " " + year + "-" + month + "-" + day;
            }
        }, 2026, 11, 14);
        dialog.setColorTheme(0xFF2196F3);
        dialog.show(activity.getSupportFragmentManager(), "start_date");
        // show() only queues a transaction, so it is executed and the looper idled before
        // getDialog() is read below.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();

        android.app.DatePickerDialog shown = (android.app.DatePickerDialog) dialog.getDialog();
        shown.updateDate(2027, 0, 5);
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The month reaches the listener zero-based, as updateDate was given it, so January
        // appears as 0.
        assertEquals("start_date 2027-0-5", picked[0]);
    }
}
