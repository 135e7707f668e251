/*
 * Formats the month as month name and year in the shared locale and colours it with the shared
 * colour. Both values are read from the configuration at each bind, so a later build takes effect
 * on rebinding.
 */
package dk.daltario.stp.calendar.ui.list.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import dk.daltario.stp.calendar.CalendarConfiguration;
import dk.daltario.stp.calendar.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The month row of the list: month name and year.
 */
public class StpListMonthViewHolder extends RecyclerView.ViewHolder {

    private final TextView monthTitle;

    public StpListMonthViewHolder(View itemView) {
        super(itemView);
        monthTitle = (TextView) itemView.findViewById(R.id.list_month_title);
    }

    public void bindView(Date month) {
        String text = new SimpleDateFormat("MMMM yyyy", CalendarConfiguration.getInstance().getCalendarLocale()).format(month);
        // A lower-case month name from the locale gets a capital first letter; the rest is left as
        // formatted.
        monthTitle.setText(Character.toUpperCase(text.charAt(0)) + text.substring(1));
        monthTitle.setTextColor(CalendarConfiguration.getInstance().getCalendarColor());
    }
}
