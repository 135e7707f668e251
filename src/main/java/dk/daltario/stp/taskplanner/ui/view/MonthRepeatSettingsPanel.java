/*
 * Monthly repeat settings panel offering two choices: repeat on a date, or repeat on a weekday
 * within an interval, each picked from its own spinner. The two radio buttons are kept mutually
 * exclusive by hand in onCheckedChanged, which also enables or dims the spinners and reports the
 * choice to the registered callbacks. Spinner changes reach the callbacks only while the interval
 * option is checked. setFieldValues and reset restore the state from stored values, and
 * setControlsColor recolors the checked state of both buttons through one shared drawable.
 */
package dk.daltario.stp.taskplanner.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.data.entity.extension.Days;
import dk.daltario.stp.taskplanner.data.entity.extension.Intervals;
import dk.daltario.stp.taskplanner.ui.view.adapter.GenericArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MonthRepeatSettingsPanel extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private Spinner mIntervalsPicker;
    private Spinner mDaysPicker;
    private RadioButton mDateOptionButton;
    private RadioButton mIntervalOptionButton;
    /**
     * May stay null; every callback call is guarded, so the panel works without a listener but
     * then reports nothing.
     */
    private MonthRepeatSettingsPanelCallbacks mListener;
    /**
     * A single drawable instance is shared by both buttons' selectors, so recoloring it recolors
     * the checked circle of each button.
     */
    private GradientDrawable checkedDrawable;
    private Drawable uncheckedDrawable;

    public MonthRepeatSettingsPanel(Context context) {
        this(context, null, 0);
    }

    public MonthRepeatSettingsPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MonthRepeatSettingsPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * Order matters: the drawables are loaded before setControlsColor uses them at the end, and
     * the layout must be inflated before findViewById can locate the buttons and spinners.
     */
    private void init() {
        checkedDrawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.radio_button_selected_circle);
        uncheckedDrawable = ContextCompat.getDrawable(mContext, R.drawable.radio_button_normal_circle_border);

        LayoutInflater.from(mContext).inflate(R.layout.month_repeat_settings_panel, this);
        mDateOptionButton = (RadioButton)findViewById(R.id.use_date);
        mDateOptionButton.setOnCheckedChangeListener(this);

        mIntervalOptionButton = (RadioButton)findViewById(R.id.use_work_day);
        mIntervalOptionButton.setOnCheckedChangeListener(this);

        mDaysPicker = (Spinner) findViewById(R.id.work_day_picker);
        // The spinner items are every Days constant in declaration order, copied into a mutable
        // list.
        List<Days> days = new ArrayList<>(Arrays.asList(Days.values()));
        mDaysPicker.setAdapter(new GenericArrayAdapter<Days>(mContext, days) {
            @Override
            public void drawText(TextView textView, Days object) {
                textView.setText(object.getTitleResId());
            }
        });
        mDaysPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made while the date option is checked are ignored here; they are
                // reported later, when the interval option becomes checked.
                if (mListener != null && mIntervalOptionButton.isChecked()) {
                    mListener.onDaySelected(((Days)parent.getItemAtPosition(position)).getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mIntervalsPicker = (Spinner) findViewById(R.id.day_picker);
        List<Intervals> intervals = new ArrayList<>(Arrays.asList(Intervals.values()));
        mIntervalsPicker.setAdapter(new GenericArrayAdapter<Intervals>(mContext, intervals) {
            @Override
            public void drawText(TextView textView, Intervals object) {
                textView.setText(object.getTitleResId());
            }
        });
        mIntervalsPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null && mIntervalOptionButton.isChecked()) {
                    mListener.onIntervalSelected(((Intervals)parent.getItemAtPosition(position)).getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Default gray (0xFF888888)
        setControlsColor(-7829368);
    }

    /**
     * When both values are non-zero, the panel switches to interval mode and moves each spinner to
     * the item whose value matches. A zero in either value falls back to date mode, with both
     * spinners at the first item; for example (3, 0) ends in date mode and ignores the 3. If no
     * item matches, that spinner keeps its current selection.
     */
    public void setFieldValues(int selectedDay, int selectedInterval) {
        if (selectedDay != 0 && selectedInterval != 0) {
            // Checking this button first triggers onCheckedChanged, which reports the spinners'
            // previous selections before the loops below move them.
            mIntervalOptionButton.setChecked(true);
            for (int i=0; i<mIntervalsPicker.getAdapter().getCount(); i++) {
                if (((Intervals)mIntervalsPicker.getItemAtPosition(i)).getValue() == selectedInterval) {
                    mIntervalsPicker.setSelection(i);
                }
            }

            for (int i=0; i<mDaysPicker.getAdapter().getCount(); i++) {
                if (((Days) mDaysPicker.getItemAtPosition(i)).getValue() == selectedDay) {
                    mDaysPicker.setSelection(i);
                }
            }
        }  else {
            mDateOptionButton.setChecked(true);
            mDaysPicker.setSelection(0);
            mIntervalsPicker.setSelection(0);
        }
    }

    public void reset() {
        mDateOptionButton.setChecked(true);
        mIntervalsPicker.setSelection(0);
        mDaysPicker.setSelection(0);
    }

    /**
     * Disabled spinners are drawn at half opacity as well as made non-interactive.
     */
    private void enableDropDownPickers(boolean isEnabled) {
        mIntervalsPicker.setEnabled(isEnabled);
        mIntervalsPicker.setAlpha(isEnabled ? 1.0f : 0.5f);
        mDaysPicker.setEnabled(isEnabled);
        mDaysPicker.setAlpha(isEnabled ? 1.0f : 0.5f);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any button other than the date option is treated as the interval option. Unchecked
        // events are ignored in both branches. Only the newly checked button drives the update,
        // and it clears the other button, whose resulting unchecked event is then ignored.
        if (buttonView.getId() == R.id.use_date) {
            if (isChecked) {
                if (mListener != null) {
                    mListener.onDateOptionChecked();
                }
                enableDropDownPickers(false);
                mIntervalOptionButton.setChecked(false);
            }
        } else {
            if (isChecked) {
                enableDropDownPickers(true);
                mDateOptionButton.setChecked(false);
                if (mListener != null) {
                    // Both current spinner values are reported here because earlier spinner
                    // selections were held back by the guard in the item-selected listeners.
                    mListener.onDaySelected(((Days)mDaysPicker.getSelectedItem()).getValue());
                    mListener.onIntervalSelected(((Intervals)mIntervalsPicker.getSelectedItem()).getValue());
                }
            }
        }

    }

    /**
     * Sets the color of the control. The states are the same for all controls.
     */
    public void setControlsColor(@ColorInt int newColor) {
        // Only the checked drawable takes the new color; the unchecked border drawable stays as
        // loaded.
        checkedDrawable.setColor(newColor);
        setDrawableForControl(mDateOptionButton);
        setDrawableForControl(mIntervalOptionButton);
    }

    private void setDrawableForControl(RadioButton view) {
        StateListDrawable selector = new StateListDrawable();
        // The negated attribute matches the unchecked state; each button gets its own selector,
        // but the selectors share both drawables.
        selector.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);
        selector.addState(new int[] { -android.R.attr.state_checked }, uncheckedDrawable);
        view.setButtonDrawable(selector);
    }

    public void setListener(MonthRepeatSettingsPanelCallbacks listener) {
        mListener = listener;
    }

    public interface MonthRepeatSettingsPanelCallbacks {
        void onDateOptionChecked();
        void onDaySelected(int day);
        void onIntervalSelected(int interval);
    }
}
