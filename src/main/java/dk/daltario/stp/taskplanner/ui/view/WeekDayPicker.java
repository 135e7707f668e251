/*
 * Row of seven day check boxes, each tagged with its Days constant, that reports the full list of
 * checked day values to a listener on every change. Every check change funnels into
 * notifySelectionChanged, which rebuilds the list by walking the container's children in layout
 * order. Construction checks only today's weekday, and setListener immediately pushes the current
 * selection so a new listener starts in sync. setSelection and resetSelection rewrite the boxes,
 * producing one callback for each box whose state actually flips.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.data.entity.extension.Days;
import dk.daltario.stp.taskplanner.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeekDayPicker extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    private Context mContext;
    private ViewGroup mContainer;
    private CheckBox mMondayCheckBox;
    private CheckBox mTuesdayCheckBox;
    private CheckBox mWednesdayCheckBox;
    private CheckBox mThursdayCheckBox;
    private CheckBox mFridayCheckBox;
    private CheckBox mSaturdayCheckBox;
    private CheckBox mSundayCheckBox;
    /**
     * Null until setListener is called; notifications raised before then, including those during
     * construction, are dropped.
     */
    private WeekDayPickerCallbacks mListener;
    private GradientDrawable checkedDrawable;
    private Drawable uncheckedDrawable;

    public void setListener(WeekDayPickerCallbacks listener) {
        mListener = listener;
        notifySelectionChanged();
    }

    public WeekDayPicker(Context context) {
        this(context, null, 0);
    }

    public WeekDayPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekDayPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        checkedDrawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.radio_button_selected_circle);
        uncheckedDrawable = ContextCompat.getDrawable(mContext, R.drawable.radio_button_normal_circle_border);

        LayoutInflater.from(mContext).inflate(R.layout.week_day_picker_layout, this);
        mContainer = (ViewGroup) findViewById(R.id.task_repeat_week_days_container);
        mMondayCheckBox = (CheckBox) findViewById(R.id.monday_check_box);
        // The selection logic reads each box's Days tag back, so every CheckBox in the container
        // needs one; setSelection and notifySelectionChanged cast the tag to Days.
        mMondayCheckBox.setTag(Days.Monday);
        mMondayCheckBox.setOnCheckedChangeListener(this);
        mTuesdayCheckBox = (CheckBox) findViewById(R.id.tuesday_check_box);
        mTuesdayCheckBox.setTag(Days.Tuesday);
        mTuesdayCheckBox.setOnCheckedChangeListener(this);

        mWednesdayCheckBox = (CheckBox) findViewById(R.id.wednesday_check_box);
        mWednesdayCheckBox.setTag(Days.Wednesday);
        mWednesdayCheckBox.setOnCheckedChangeListener(this);

        mThursdayCheckBox = (CheckBox) findViewById(R.id.thursday_check_box);
        mThursdayCheckBox.setTag(Days.Thursday);
        mThursdayCheckBox.setOnCheckedChangeListener(this);

        mFridayCheckBox = (CheckBox) findViewById(R.id.friday_check_box);
        mFridayCheckBox.setTag(Days.Friday);
        mFridayCheckBox.setOnCheckedChangeListener(this);

        mSaturdayCheckBox = (CheckBox) findViewById(R.id.saturday_check_box);
        mSaturdayCheckBox.setTag(Days.Saturday);
        mSaturdayCheckBox.setOnCheckedChangeListener(this);

        mSundayCheckBox = (CheckBox) findViewById(R.id.sunday_check_box);
        mSundayCheckBox.setTag(Days.Sunday);
        mSundayCheckBox.setOnCheckedChangeListener(this);

        // The picker starts with today's weekday checked; no listener exists yet, so nothing is
        // reported.
        resetSelection();
    }

    /**
     * Only CheckBox children of the container are recolored; other views in it are skipped.
     */
    public void setButtonsColor(@ColorInt int color) {
        for (int i=0; i<mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child instanceof CheckBox) {
                checkedDrawable.setColor(color);

                // Each box gets its own selector, but all selectors point at the same checked and
                // unchecked drawables.
                StateListDrawable selector = new StateListDrawable();
                selector.addState(new int[] { android.R.attr.state_checked }, checkedDrawable);
                selector.addState(new int[] { -android.R.attr.state_checked }, uncheckedDrawable);
                ((CheckBox)child).setButtonDrawable(selector);
            }
        }
    }

    private void selectCurrentDate() {
        // Calendar numbers Sunday as 1 through Saturday as 7, and all seven cases are covered, so
        // this always checks exactly one box.
        switch (DateUtils.getCalendarInstance().get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                mMondayCheckBox.setChecked(true);
                break;
            case Calendar.TUESDAY:
                mTuesdayCheckBox.setChecked(true);
                break;
            case Calendar.WEDNESDAY:
                mWednesdayCheckBox.setChecked(true);
                break;
            case Calendar.THURSDAY:
                mThursdayCheckBox.setChecked(true);
                break;
            case Calendar.FRIDAY:
                mFridayCheckBox.setChecked(true);
                break;
            case Calendar.SATURDAY:
                mSaturdayCheckBox.setChecked(true);
                break;
            case Calendar.SUNDAY:
                mSundayCheckBox.setChecked(true);
                break;
        }
    }

    public void setSelection(List<Integer> selection) {
        // An empty or null selection does not clear the boxes; it falls back to today's weekday,
        // so this method cannot produce an empty selection.
        if (selection == null || selection.size() == 0) {
            resetSelection();
        } else {
            // Each box is checked exactly when its Days value is in the list, and values that
            // match no box are ignored. For example, with Monday and Friday checked and a list
            // holding only Friday's value, Monday is unchecked, firing one callback, and Friday
            // stays checked without firing.
            for (int i=0; i<mContainer.getChildCount(); i++) {
                View child = mContainer.getChildAt(i);
                if (child instanceof CheckBox) {
                    ((CheckBox)child).setChecked(selection.contains(((Days)child.getTag()).getValue()));
                }
            }
        }
    }

    /**
     * Unchecking and then rechecking today's box is visible to the listener. With only Monday and
     * Friday checked on a Wednesday, it receives three lists, passing through an empty one and
     * ending with Wednesday alone.
     */
    public void resetSelection() {
        for (int i=0; i<mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child instanceof CheckBox) {
                ((CheckBox)child).setChecked(false);
            }
        }
        selectCurrentDate();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (mListener != null) {
            // A new list is built on each call, ordered by the container's children rather than by
            // the order of selection.
            List<Integer> selection = new ArrayList<>();
            for (int i=0; i<mContainer.getChildCount(); i++) {
                View child = mContainer.getChildAt(i);
                if (child instanceof CheckBox) {
                    if (((CheckBox)child).isChecked()) {
                        selection.add(((Days)child.getTag()).getValue());
                    }
                }
            }
            mListener.onWeekDayPicked(selection);
        }
    }

    public interface WeekDayPickerCallbacks {
        void onWeekDayPicked(List<Integer> selection);
    }
}
