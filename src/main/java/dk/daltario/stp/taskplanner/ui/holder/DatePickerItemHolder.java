package dk.daltario.stp.taskplanner.ui.holder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.event.OnDateSelectedListener;
import dk.daltario.stp.taskplanner.utils.FormatUtils;

import java.util.Calendar;

/**
 * Implements the {@link RecyclerView.ViewHolder} pattern to be used by the RecyclerView adapter in the
 * horizontal date picker, to provide the information about the day of week and day of month
 * for the selected days.
 * It also provides the listener {@link OnDateSelectedListener} to receive information about
 * the selected date.
 */
public class DatePickerItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView dayNumberTextView;
    private TextView dayNameTextView;
    private View parentView;
    private Context context;
    private OnDateSelectedListener onDateSelectedListener;

    public DatePickerItemHolder(Context context, View view, OnDateSelectedListener onDateSelectedListener) {
        super(view);
        this.parentView = view;
        this.context = context;
        this.onDateSelectedListener = onDateSelectedListener;

        dayNameTextView = (TextView)view.findViewById(R.id.day_name);
        dayNumberTextView = (TextView)view.findViewById(R.id.day_number);
    }

    /**
     * Binds local view fields with the data, which will be displayed to the UI and
     * updates the background of the view depending on if it is currently selected or not.
     *
     * @param data - represents the object which contains information about the day, for which
     *              the view should be displayed.
     * @param selectedDay - represents the object which contains information about the day which
     *                    was currently selected.
     */
    public void bindView(Calendar data, Calendar selectedDay) {
        dayNameTextView.setText(FormatUtils.formatDate(data.getTime(), FormatUtils.DateFormat.DayOfWeek));
        dayNumberTextView.setText(String.valueOf(data.get(Calendar.DAY_OF_MONTH)));

        // Days match only when both calendars hold the same millisecond, so both must be
        // normalised the same way (for example to midnight) or no day is highlighted.
        if (selectedDay.getTime().getTime() == data.getTime().getTime()) { // selected
            parentView.setBackgroundColor(context.getResources().getColor(R.color.default_task_planner_color));
        } else {
            parentView.setBackgroundColor(Color.TRANSPARENT);
        }

        // The calendar is stored on the tag so onClick can report the day of whichever item was
        // bound last to this recycled view.
        dayNumberTextView.setTag(data);
        dayNumberTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The listener may be null, in which case the click is ignored.
        Calendar viewCalendar = (Calendar)view.getTag();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(viewCalendar);
        }
    }
}
