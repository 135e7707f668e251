/*
 * Wraps the platform time picker dialog in a support DialogFragment. newInstance stores the
 * initial hour, minute and 24-hour flag in the fragment arguments and the listener in a field.
 * onCreateDialog builds the platform dialog from those arguments, and the chosen time is passed on
 * to the listener. An optional button color is kept in a field, saved with the instance state and
 * applied when the dialog is shown.
 */
package dk.daltario.stp.extensions.ui.view.datetimepicker.time;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

/**
 * Time picker shown as a support DialogFragment, built on Android's own time picker dialog.
 */
public class TimePickerDialog extends DialogFragment implements android.app.TimePickerDialog.OnTimeSetListener {

    private static final String KEY_HOUR = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_24H = "is_24_hour_view";
    private static final String KEY_COLOR = "color";

    /**
     * Held only in this field, not in the arguments, so a recreated fragment starts without it.
     */
    private OnTimeSetListener callBack;
    /**
     * A color int; 0 leaves the buttons in the theme's color.
     */
    private int colorTheme;

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    /**
     * hourOfDay runs from 0 to 23 in either mode; is24HourMode only chooses how the platform
     * dialog displays it.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_24H, is24HourMode);
        dialog.setArguments(args);
        dialog.callBack = callback;
        return dialog;
    }

    public void setColorTheme(int color) {
        this.colorTheme = color;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener lives only in a field, so a dialog the system restores has none: it closes
        // rather than drop the chosen time, and is opened again from its field.
        if (callBack == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_COLOR, colorTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A recreated fragment gets its color back from the saved state rather than from
            // setColorTheme.
            colorTheme = savedInstanceState.getInt(KEY_COLOR);
        }
        Bundle args = getArguments();
        final android.app.TimePickerDialog dialog = new android.app.TimePickerDialog(getActivity(), this,
                args.getInt(KEY_HOUR), args.getInt(KEY_MINUTE), args.getBoolean(KEY_24H));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (colorTheme != 0) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colorTheme);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colorTheme);
                }
            }
        });
        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (callBack != null) {
            // The view argument is always null, since the platform's TimePicker is not a
            // RadialPickerLayout; listeners should read only the hour and minute.
            callBack.onTimeSet(null, hourOfDay, minute);
        }
    }
}
