/*
 * Supplies a RecyclerView with one row per day, starting at the given date and running up to ten
 * years later, and tracks which day is selected. Each holder gets the adapter itself as its
 * listener. When a holder reports a date, onDateSelected stores it as the selection, forwards it
 * to the outer listener if one is set, and rebinds every row so the rows can show the new
 * selection.
 */
package dk.daltario.stp.taskplanner.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.daltario.stp.taskplanner.R;
import dk.daltario.stp.taskplanner.event.OnDateSelectedListener;
import dk.daltario.stp.taskplanner.ui.holder.DatePickerItemHolder;
import dk.daltario.stp.taskplanner.utils.DateUtils;

import java.util.Calendar;

public class DatePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnDateSelectedListener {
    private Context context;
    private Calendar currentDate;
    private Calendar maxSupportedDate;
    private Calendar selectedDate;
    private int itemCount = 0;
    private OnDateSelectedListener onDateSelectedListener;

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.onDateSelectedListener = onDateSelectedListener;
    }

    public DatePickerAdapter(Context context, Calendar currentDate) {
        this.context = context;
        this.currentDate = currentDate;
        // The end date is built on a clone because Calendar.add changes the object it is called
        // on, and changing it in place would move the caller's start date.
        this.maxSupportedDate = (Calendar) currentDate.clone();
        this.maxSupportedDate.add(Calendar.YEAR, 10);
        selectedDate = (Calendar) currentDate.clone();
        // The row count is fixed here from the start and end dates and is not recomputed later.
        itemCount = DateUtils.daysBetweenPure(currentDate.getTime(), maxSupportedDate.getTime());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.task_date_picker_item_layout, parent, false);
        return new DatePickerItemHolder(context, view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each row works on its own clone, because Calendar.add mutates. Position 3, for example,
        // binds the start date plus three days.
        Calendar correctDate = (Calendar) currentDate.clone();
        correctDate.add(Calendar.DAY_OF_YEAR, position);
        ((DatePickerItemHolder) holder).bindView(correctDate, selectedDate);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onDateSelected(Calendar date) {
        selectedDate = date;

        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(date);
        }

        // A full refresh rebinds every visible row with the new selectedDate.
        notifyDataSetChanged();
    }
}
