/*
 * Shows one week of meal-plan days as a swipeable pager with a tab strip, one page per day.
 * onCreate unpacks the events, a start Calendar, the first weekday, the day count and an accent
 * color from the arguments. onCreateView turns these into a list of dates through prepareData,
 * builds the day adapter, and opens on the page matching the shared sSelectedDay. Selecting a tab
 * colors its day number in the accent color (black when unselected), moves the pager and notifies
 * the MealPlanCallbacks listener, which reads the current day back through getSelectedDate.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.calendar.utils.DateUtils;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.adapter.MealPlanWeekContentPagerAdapter;
import dk.daltario.stp.dialognet.ui.fragment.visitors.event.MealPlanCallbacks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MealPlanWeekContentFragment extends BaseFragment {

    private static final String TAG = "MealPlanWeekContentFragment";

    /**
     * Shared by every instance: the parent writes the chosen day here before building week pages,
     * and prepareData compares each day against it, so it must be set before onCreateView runs.
     */
    public static Date sSelectedDay;

    /**
     * These two fields are static, so each instance's onCreate overwrites the day count and first
     * weekday for all other instances; the defaults are seven days starting on Calendar.MONDAY
     * (value 2).
     */
    private static int showDaysCount = 7;
    private static int firstDayOfWeek = 2;
    private Calendar pointingDay;
    private int weekIndex;

    private static final String EVENTS_ARG = "events";
    private static final String DAY_ARG = "pointingDay";
    private static final String FIRST_DAY_ARG = "firstDayOfWeek";
    private static final String DAYS_COUNT_ARG = "countOfWeekDays";

    private List<Date> mWeek;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private List<Event> mAllEvents = new ArrayList<>();

    /**
     * Pager index of the initially selected day; prepareData sets it and onCreateView uses it for
     * both the tab highlight and the starting page.
     */
    private int currentDayPosition = 0;

    /**
     * Not stored in the arguments, so it is lost when the system recreates the fragment; the
     * parent sets it again through setMealPlanCallbacksListener.
     */
    private MealPlanCallbacks mListener;
    private int mColor;

    public static MealPlanWeekContentFragment newInstance(List<Event> events, Calendar pointingDay, int firstDayOfWeek, int showDaysCount, int color) {
        MealPlanWeekContentFragment fragment = new MealPlanWeekContentFragment();
        Bundle args = new Bundle();

        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        args.putSerializable(EVENTS_ARG, (ArrayList<Event>) events);
        args.putSerializable(DAY_ARG, pointingDay);
        args.putInt(FIRST_DAY_ARG, firstDayOfWeek);
        args.putInt(DAYS_COUNT_ARG, showDaysCount);
        args.putInt("color", color);
        fragment.setArguments(args);

        return fragment;
    }

    public MealPlanWeekContentFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mAllEvents = (List<Event>) args.getSerializable(EVENTS_ARG);
        pointingDay = (Calendar) args.getSerializable(DAY_ARG);
        firstDayOfWeek = args.getInt(FIRST_DAY_ARG);
        showDaysCount = args.getInt(DAYS_COUNT_ARG);
        mColor = args.getInt("color");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meal_plan_week_content, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.meal_plan_week_pager);
        tabLayout = (TabLayout) view.findViewById(R.id.meal_plan_week_tabs);

        // Must run before the adapter is built, because it fills mWeek and sets
        // currentDayPosition, which the tab loop below reads.
        mWeek = prepareData();

        MealPlanWeekContentPagerAdapter adapter = new MealPlanWeekContentPagerAdapter(getContext(), mWeek, mAllEvents, mColor, mListener);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setSelectedTabIndicatorColor(mColor);

        // setupWithViewPager creates one tab per adapter page; each gets the adapter's custom
        // view, marked selected only at currentDayPosition.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.setTabView(i, i == currentDayPosition));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                               @Override
                                               public void onTabSelected(TabLayout.Tab tab) {
                                        ((TextView) tab.getCustomView().findViewById(R.id.meal_plan_tab_day_number)).setTextColor(mColor);

                                                   // Selecting a tab also moves the pager, then lets
                                                   // the listener refresh the toolbar from the newly
                                                   // current day.
                                                   viewPager.setCurrentItem(tab.getPosition());
                                                   if (mListener != null) {
                                                       mListener.onDayChanged();
                                                   }
                                               }

                                               @Override
                                               public void onTabUnselected(TabLayout.Tab tab) {
                                        ((TextView) tab.getCustomView().findViewById(R.id.meal_plan_tab_day_number)).setTextColor(Color.BLACK);
                                               }

                                               @Override
                                               public void onTabReselected(TabLayout.Tab tab) {

                                               }
                                           }
        );

        // Opens on the selected day's page; with seven days in a Monday-first week and a selected
        // Wednesday this is page 2.
        viewPager.setCurrentItem(currentDayPosition);

        return view;
    }

    private List<Date> prepareData() {
        List<Date> daysList = new ArrayList<>();

        // Changes the argument Calendar in place, moving it to the first weekday of its week;
        // every day below is counted from this point.
        pointingDay.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);

        for (int i = 0; i < showDaysCount; i++) {
            // Cloning keeps pointingDay fixed at the week start; adding i days to the copy gives
            // day i, so i = 0..6 yields Monday through Sunday with the default values.
            Calendar newDay = (Calendar) pointingDay.clone();
            newDay.add(Calendar.DAY_OF_WEEK, i);

            daysList.add(newDay.getTime());
            // looking for the selected day
            if (DateUtils.isSameDay(newDay.getTime(), sSelectedDay)) {
                currentDayPosition = i;
            }
        }

        // if selected date is after this week
        if (currentDayPosition == 0 && pointingDay.getTime().before(sSelectedDay)) {
            // No day matched and the week starts before the selected day, so that day lies later
            // and the last day is preselected, e.g. index 6 for seven days; an earlier selected
            // day keeps index 0.
            currentDayPosition = showDaysCount - 1;
        }
        return daysList;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    public void setSelectedDay(Date day) {
    }

    public Date getSelectedDate() {
        // Before the view exists there is no pager, so the shared sSelectedDay is returned;
        // afterwards the result is the date of the page currently shown.
        return viewPager == null ? sSelectedDay : mWeek.get(viewPager.getCurrentItem());
    }

    public void setMealPlanCallbacksListener(MealPlanCallbacks callback) {
        mListener = callback;
    }

    public void setWeekIndex(int weekIndex) {
        this.weekIndex = weekIndex;
    }

}
