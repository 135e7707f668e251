/*
 * Pages through several meal-plan weeks for one node, each page a MealPlanWeekContentFragment
 * built in onCreate from the node's events. It keeps the selected day across recreation, publishes
 * it to the static MealPlanWeekContentFragment.sSelectedDay before the weeks are built, and acts
 * as their MealPlanCallbacks. Whenever a week page or a day tab changes, onDayChanged reads the
 * shown day back and sends a Danish-formatted week and month subtitle to the hosting activity's
 * FragmentCallBacks. That same activity also receives the current node on resume and the clicked
 * node on item clicks.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.daltario.stp.calendar.entity.Event;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.adapter.MealPlanWeeksPagerAdapter;
import dk.daltario.stp.dialognet.ui.fragment.visitors.event.MealPlanCallbacks;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.WordUtils;

public class MealPlanWeeksFragment extends BaseFragment implements MealPlanCallbacks {

    private static final String TAG = "MealPlanWeeksFragment";

    private static final String WEEK_NUMBER_PATTERN = "w";
    private static final String MONTH_YEAR_PATTERN = "MMMM yyyy";
    private static final Locale LOCALE_DK = new Locale("da", "DK");

    private static final String NODE_ARG = "node";
    private static final String COLOR_ARG = "color";

    private NodeEntity mParentNode;
    private ViewPager mWeeksViewPager;

    /**
     * Read by fillListOfFragments during onCreate, so setCountOfWeekDaysToShow, setFirstDayOfWeek
     * and setCountOfWeekToShow only take effect when called before the fragment is created.
     */
    private int mCountOfWeekDaysToShow = 7;
    private int mCountOfWeekToShow = 2;

    /**
     * Survives recreation through onSaveInstanceState and is refreshed by onDayChanged from the
     * week page being shown.
     */
    private Date selectedDay;
    private int mColor;

    /**
     * Rebuilt on every onCreate; its order matches pager positions, so index i is the week
     * starting i weeks from the current one.
     */
    private List<MealPlanWeekContentFragment> contentFragments = new ArrayList<>();

    private int mFirstDayOfWeek = Calendar.MONDAY;

    private MealPlanWeeksPagerAdapter adapter;
    private FragmentCallBacks listener;

    public static MealPlanWeeksFragment newInstance(NodeEntity node, int color) {
        MealPlanWeeksFragment fragment = new MealPlanWeeksFragment();
        Bundle args = new Bundle();
        args.putSerializable(NODE_ARG, node);
        args.putInt(COLOR_ARG, color);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mParentNode = (NodeEntity) args.getSerializable(NODE_ARG);
        mColor = args.getInt(COLOR_ARG);

        if (savedInstanceState != null) {
            selectedDay = (Date) savedInstanceState.getSerializable("selectedDay");
        } else {
            selectedDay = new Date();
        }

        // Published before the week fragments are built so that their prepareData sees it when
        // choosing the initial day.
        MealPlanWeekContentFragment.sSelectedDay = selectedDay;
        fillListOfFragments();

        // Week fragments restored by the child FragmentManager come back without a listener,
        // because it is not part of their arguments, so each one is reattached here.
        if (savedInstanceState != null && getChildFragmentManager().getFragments() != null) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof MealPlanWeekContentFragment) {
                    ((MealPlanWeekContentFragment) child).setMealPlanCallbacksListener(this);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selectedDay", selectedDay);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meal_plan_weeks, container, false);

        mWeeksViewPager = (ViewPager) view.findViewById(R.id.meal_plan_weeks_pager);
        // The child FragmentManager nests the week fragments inside this fragment, so they are
        // saved and restored along with it.
        adapter = new MealPlanWeeksPagerAdapter(getChildFragmentManager(), contentFragments);
        mWeeksViewPager.setAdapter(adapter);

        mWeeksViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to another week updates selectedDay and the subtitle the same way a tab
                // change inside a week does.
                onDayChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            // Tells the hosting activity which node is shown each time this fragment comes to the
            // foreground.
            listener.setCurrentNode(mParentNode);
        }
    }

    private void fillListOfFragments() {
        List<Event> allEvents = new ArrayList<>();
        // Loaded once for the parent node; the same list is handed to every week fragment.
        allEvents.addAll(dao.getEvents(mParentNode));

        for (int i = 0; i < mCountOfWeekToShow; i += 1) {
            // Starts from today, moves to the first weekday of the current week, then adds i
            // weeks: with the default two weeks, i = 0 is this week and i = 1 is next week.
            Calendar newDate = Calendar.getInstance();
            newDate.set(Calendar.DAY_OF_WEEK, mFirstDayOfWeek);
            newDate.add(Calendar.WEEK_OF_YEAR, i);

            MealPlanWeekContentFragment mealPlanWeekContentFragment = MealPlanWeekContentFragment.newInstance(allEvents, newDate, mFirstDayOfWeek, mCountOfWeekDaysToShow, mColor);
            mealPlanWeekContentFragment.setMealPlanCallbacksListener(this);
            mealPlanWeekContentFragment.setWeekIndex(i);
            contentFragments.add(mealPlanWeekContentFragment);
        }
    }

    public void setCountOfWeekDaysToShow(int count) {
        mCountOfWeekDaysToShow = count;
    }

    public void setFirstDayOfWeek(int day) {
        mFirstDayOfWeek = day;
    }

    public void setCountOfWeekToShow(int countOfWeek) {
        mCountOfWeekToShow = countOfWeek;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the activity implements FragmentCallBacks; otherwise the
        // toolbar and click callbacks are skipped.
        if (activity instanceof FragmentCallBacks) {
            listener = (FragmentCallBacks) activity;
        }
    }

    @Override
    public void onDayChanged() {
        // The adapter resolves the pager's current item to the week fragment actually shown,
        // including one the system restored, so the cast always matches.
        MealPlanWeekContentFragment fragment = (MealPlanWeekContentFragment) adapter.instantiateItem(mWeeksViewPager, mWeeksViewPager.getCurrentItem());
        // Takes the date of the day page shown inside the current week, or the shared day if that
        // week's view has not been built yet.
        selectedDay = fragment.getSelectedDate();
        if (listener != null) {
            String title = getString(R.string.meal_plan_week);
            SimpleDateFormat weekdf = new SimpleDateFormat(WEEK_NUMBER_PATTERN, LOCALE_DK);
            // Pattern w formats the week of the year, numbered by the Danish locale's calendar
            // rules.
            title += " " + weekdf.format(selectedDay);

            SimpleDateFormat monthdf = new SimpleDateFormat(MONTH_YEAR_PATTERN, LOCALE_DK);
            // Danish month names are lowercase, so WordUtils.capitalize uppercases the first
            // letter of each word; the final subtitle is the week label, its number, a comma, then
            // the month and year.
            String date = WordUtils.capitalize(monthdf.format(selectedDay));


            title += ", " + date;

            listener.changeToolbarSubtitle(title);
        }
    }

    @Override
    public void onItemClick(NodeEntity node) {
        if (listener != null) {
            // Forwards the node together with this fragment's color and the node's name as the
            // title.
            listener.onItemClick(node, mColor, node.getName());
        }
    }
}
