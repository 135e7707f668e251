/*
 * Pages over week fragments that the caller builds: position n shows the nth fragment in the list,
 * and the page count is the list's size.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import dk.daltario.stp.dialognet.ui.fragment.visitors.MealPlanWeekContentFragment;

import java.util.List;

/**
 * A page a week of the meal plan, each a MealPlanWeekContentFragment.
 */
public class MealPlanWeeksPagerAdapter extends FragmentPagerAdapter {

    /**
     * The list is kept as passed, and FragmentPagerAdapter calls getItem only for positions whose
     * fragment it has not yet added. After the list changes, notifyDataSetChanged is needed, and
     * pages already added keep their old fragments.
     */
    private final List<MealPlanWeekContentFragment> weekFragments;

    public MealPlanWeeksPagerAdapter(FragmentManager fragmentManager, List<MealPlanWeekContentFragment> weekFragments) {
        super(fragmentManager);
        this.weekFragments = weekFragments;
    }

    @Override
    public Fragment getItem(int position) {
        return weekFragments.get(position);
    }

    @Override
    public int getCount() {
        return weekFragments.size();
    }
}
