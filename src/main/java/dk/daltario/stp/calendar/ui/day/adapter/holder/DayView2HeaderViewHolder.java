/*
 * Renders a section header row of the day list as styled text in one TextView. The text is either
 * the all-day label or the start time above the end time in 24-hour form. The formatter and the
 * all-day label are static, built by the first holder created and reused by every later one.
 */
package dk.daltario.stp.calendar.ui.day.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import dk.daltario.stp.calendar.R;
import dk.daltario.stp.calendar.ui.day.adapter.extension.SectionHeader;
import dk.daltario.stp.calendar.utils.DateUtils;
import dk.daltario.stp.extensions.ui.widget.extras.FontStyle;
import dk.daltario.stp.extensions.utils.spans.StpFontStyleSpan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DayView2HeaderViewHolder extends RecyclerView.ViewHolder {

    private static final String TIME_PATTERN = "HH:mm";
    private static DateFormat dateFormat;
    private static String allDayText;

    private TextView headerTextView;

    public DayView2HeaderViewHolder(View itemView) {
        super(itemView);
        headerTextView = (TextView) itemView.findViewById(R.id.day_view_header);

        if (dateFormat == null) {
            // The fixed Danish locale makes the HH:mm output independent of the device locale.
            dateFormat = new SimpleDateFormat(TIME_PATTERN, new Locale("da", "DK"));
        }
        if (allDayText == null) {
            // Two resource strings are joined by a newline, so the all-day label fills two lines
            // like a start and end pair.
            allDayText = itemView.getContext().getString(R.string.calendar_all) + "\n" + itemView.getContext().getString(R.string.calendar_day);
        }
    }

    public void bindView(SectionHeader sectionHeader) {
        String headerText;
        if (sectionHeader.isAllDay()) {
            headerText = allDayText;
        } else {
            // A timed header must have a start, because getStart().getTime() is called
            // unconditionally. Start 09:30 with end 10:45 gives "09:30\n10:45". The end line stays
            // blank when the end is null or equals the value DateUtils.setTimeToEndOfTheDay
            // returns for it.
            headerText = new StringBuilder()
                    .append(dateFormat.format(sectionHeader.getStart().getTime()))
                    .append("\n")
                    .append(sectionHeader.getEnd() == null || sectionHeader.getEnd()
                            .equals(DateUtils.setTimeToEndOfTheDay(sectionHeader.getEnd())) ? "" : dateFormat.format(sectionHeader.getEnd().getTime()))
                    .toString();
        }
        Spannable spannableText = new SpannableString(headerText);
        // The light font span covers the whole text, both lines included.
        spannableText.setSpan(new StpFontStyleSpan(headerTextView.getContext(), FontStyle.Light), 0, headerText.length(), 0);

        headerTextView.setText(spannableText);
    }
}
