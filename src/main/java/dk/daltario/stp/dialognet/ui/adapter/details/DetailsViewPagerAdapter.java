/*
 * Shows one fragment per map entry as a ViewPager page, with the entry's key as the page title.
 */
package dk.daltario.stp.dialognet.ui.adapter.details;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Map;

public class DetailsViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fragments by page title.
     */
    private Map<String, Fragment> fragmentMap;

    /**
     * Constructor DetailsViewPagerAdapter.
     *
     * @param fragmentManager Fragment manager
     * @param fragmentMap     Map of fragments
     */
    public DetailsViewPagerAdapter(FragmentManager fragmentManager, Map<String, Fragment> fragmentMap) {
        super(fragmentManager);
        this.fragmentMap = fragmentMap;
    }

    @Override
    public int getItemPosition(final Object object) {
        // Reporting every page as gone makes the pager rebuild all pages after
        // notifyDataSetChanged, so changes to the map show up.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // Page n is the n-th value in the map's iteration order and its title is the n-th key, so
        // pages and titles line up only while that order stays fixed.
        return new ArrayList<>(fragmentMap.values()).get(position);
    }

    @Override
    public int getCount() {
        return fragmentMap.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return new ArrayList<>(fragmentMap.keySet()).get(position);
    }
}
