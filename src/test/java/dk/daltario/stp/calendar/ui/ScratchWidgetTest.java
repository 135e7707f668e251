package dk.daltario.stp.calendar.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.process.impl.ScratchProcessorTest;
import dk.daltario.stp.calendar.settings.ListCalendarConfiguration;
import dk.daltario.stp.calendar.settings.MonthCalendarConfiguration;
import dk.daltario.stp.calendar.ui.list.adapter.extension.MonthLineItem;
import dk.daltario.stp.calendar.ui.list.widget.ListCalendar;
import dk.daltario.stp.calendar.ui.month2.adapter.decorator.MonthDayDecorator;
import dk.daltario.stp.calendar.ui.month2.adapter.decorator.WeekDayTitleDecorator;
import dk.daltario.stp.calendar.ui.month2.widget.StpMonthCalendarExtended2;
import dk.daltario.stp.calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScratchWidgetTest {

    @Test
    public void widgets() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        System.out.println("ATTR " + activity.getResources().getResourceName(0x7f0100a8));
        android.util.TypedValue tv = new android.util.TypedValue();
        System.out.println("THEME has " + activity.getTheme().resolveAttribute(0x7f0100a8, tv, false) + " " + tv);
        View view = activity.getLayoutInflater().inflate(R.layout.fragment_calendar_layout2, null);
        activity.setContentView(view);
        StpMonthCalendarExtended2 month = (StpMonthCalendarExtended2) view.findViewById(R.id.month_calendar_ext);
        final ListCalendar list = (ListCalendar) view.findViewById(R.id.list_calendar);

        Calendar today = Calendar.getInstance();
        MonthCalendarConfiguration.Builder b = new MonthCalendarConfiguration.Builder(activity);
        b.setInitialDay(today);
        b.setMonthDayLayout(R.layout.view_month_calendar_item, new MonthDayDecorator() {
            public void onBindDayView(View dayView, Calendar dayCal, List<Event> events, boolean sel, boolean isToday) {
                TextView t = (TextView) dayView.findViewById(R.id.month_day_item);
                t.setText(String.valueOf(dayCal.get(Calendar.DATE)));
                t.setTag(events.isEmpty() ? null : "mark");
            }
        });
        b.setMondayTitle(R.string.monday).setTuesdayTitle(R.string.tuesday).setWednesdayTitle(R.string.wednesday)
                .setThursdayTitle(R.string.thursday).setFridayTitle(R.string.friday).setSaturdayTitle(R.string.saturday)
                .setSundayTitle(R.string.sunday).setWeekTitlesSystemTranslationsEnabled(true);
        b.setDayWeekTitleLayout(R.layout.view_month_calendar_week_day_title, new WeekDayTitleDecorator() {
            public void onBindWeekDayView(View v, int d, String n) { ((TextView) v.findViewById(R.id.week_day_title)).setText(n); }
        });
        List<Event> events = new ArrayList<>();
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 2); start.set(Calendar.HOUR_OF_DAY, 10);
        ScratchProcessorTest.NodeEntityAccess.add(events, start.getTime());
        month.setInitialDay(today);
        month.setup(b.build(), today, Calendar.MONDAY, events, 0xff0000ff);
        month.update(events);
        ShadowLooper.idleMainLooper();
        int marks = countMarks(month);
        System.out.println("MARKS " + marks);

        list.prepareCalendar(new ListCalendarConfiguration.Builder(activity).build());
        list.setSelectedDay(today, false);
        final boolean[] done = {false};
        list.displayEvents(events, new DisplayEventCallback() {
            public void onEventsDisplayed() { done[0] = true; }
        });
        for (int i = 0; i < 200 && !done[0]; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        System.out.println("DONE " + done[0]);
        RecyclerView rv = (RecyclerView) list.findViewById(dk.daltario.stp.calendar.R.id.event_list);
        System.out.println("ITEMS " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
        Calendar pick = (Calendar) start.clone(); pick.add(Calendar.DATE, 14);
        list.setSelectedDay(pick, true);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("children " + rv.getChildCount() + " firstpos " + rv.getChildAdapterPosition(rv.getChildAt(0)));
 ViewGroup mg = (ViewGroup) month; View pager = mg.getChildAt(1); System.out.println("T " + mg.getChildAt(0).getHeight() + " P " + pager.getHeight() + " pagecount " + ((ViewGroup) pager).getChildCount() + " tagged " + pager.findViewWithTag(1200) + " cur " + ((android.support.v4.view.ViewPager) pager).getCurrentItem());
        for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) System.out.println(" page tag " + ((ViewGroup) pager).getChildAt(i).getTag() + " h " + ((ViewGroup) pager).getChildAt(i).getHeight() + " mh " + ((ViewGroup) pager).getChildAt(i).getMeasuredHeight());
        System.out.println("H root=" + view.getHeight() + " month=" + month.getHeight() + " list=" + list.getHeight() + " rv=" + rv.getHeight() + " rvvis=" + rv.getVisibility() + " rvparent=" + ((View) rv.getParent()).getHeight());
        for (int i = 0; i < rv.getChildCount(); i++) { View c = rv.getChildAt(i); int p = rv.getChildAdapterPosition(c); MonthLineItem it = ((dk.daltario.stp.calendar.ui.list.adapter.StpListAdapter2) rv.getAdapter()).getItemAtPosition(p); System.out.println(" row " + p + " " + (it.isMonth ? "M " : it.isHeader ? "H " : "E ") + (it.entity instanceof Event ? ((Event) it.entity).getEventStartDate() : it.entity)); }
    }

    private int countMarks(View v) {
        if ("mark".equals(v.getTag())) return 1;
        int n = 0;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += countMarks(((ViewGroup) v).getChildAt(i));
        return n;
    }
}
