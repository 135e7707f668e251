/*
 * Binds one day header by formatting the date in the shared configuration's locale. The locale is
 * read at each bind, so a later build affects rows bound after it.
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
 * The day header of the list ("Mandag 14. december"); the hidden first line shows nothing.
 */
public class StpListHeaderViewHolder extends RecyclerView.ViewHolder {

    private final TextView dayTitle;

    public StpListHeaderViewHolder(View itemView) {
        super(itemView);
        dayTitle = (TextView) itemView.findViewById(R.id.list_header_day_title);
    }

    public void bindView(Date day, boolean isHide) {
        if (isHide) {
            // The text is cleared as well as hidden, so a recycled holder carries no earlier day.
            dayTitle.setText(null);
            dayTitle.setVisibility(View.GONE);
        } else {
            String text = new SimpleDateFormat("EEEE d. MMMM", CalendarConfiguration.getInstance().getCalendarLocale()).format(day);
            // Upper-cases the first character, since some locales write day names in lower case.
            dayTitle.setText(Character.toUpperCase(text.charAt(0)) + text.substring(1));
            dayTitle.setVisibility(View.VISIBLE);
        }
    }
}
