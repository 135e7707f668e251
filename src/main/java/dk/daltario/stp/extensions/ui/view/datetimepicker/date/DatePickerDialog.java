/*
 * Wraps the platform date picker dialog in a support DialogFragment. newInstance stores the
 * initial date in the fragment arguments and the listener in a field, and onCreateDialog builds
 * the platform dialog from those arguments. The platform's date callback is passed on to the
 * listener with this fragment as the source. An optional button color is kept in a field, saved
 * with the instance state and applied when the dialog is shown.
 */
package dk.daltario.stp.extensions.ui.view.datetimepicker.date;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * Date picker shown as a support DialogFragment, built on Android's own date picker dialog.
 * Months are 0-based, as in Calendar.
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_COLOR = "color";

    /**
     * Kept neither in the arguments nor in the saved state, so it is null after the system
     * recreates the fragment.
     */
    private OnDateSetListener callBack;
    /**
     * A color int; 0 means the buttons keep the theme's color.
     */
    private int colorTheme;

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, month);
        args.putInt(KEY_DAY, day);
        dialog.setArguments(args);
        dialog.callBack = onDateSetListener;
        return dialog;
    }

    /**
     * Read when the dialog appears, so it only takes effect if called before then.
     */
    public void setColorTheme(int color) {
        this.colorTheme = color;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener lives only in a field, so a dialog the system restores has none: it closes
        // rather than drop the chosen date, and is opened again from its field.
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
        // The color saved in onSaveInstanceState replaces the field, which starts at 0 in a
        // recreated fragment.
        if (savedInstanceState != null) {
            colorTheme = savedInstanceState.getInt(KEY_COLOR);
        }
        Bundle args = getArguments();
        final android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), this,
                args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));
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
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Guarded because the listener may be absent after recreation.
        if (callBack != null) {
            callBack.onDateSet(this, year, month, dayOfMonth);
        }
    }
}
