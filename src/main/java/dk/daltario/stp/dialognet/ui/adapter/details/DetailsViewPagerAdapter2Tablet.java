/*
 * Pages a list of title and fragment pairs, adding and removing the fragments itself with its own
 * transactions instead of relying on the base class's saved-state handling. Each pair's title is
 * both the page title and the fragment tag. setupItems swaps the whole set: it removes every
 * current fragment, runs the removal at once, then installs the new pairs and makes the pager
 * rebuild every page.
 */
package dk.daltario.stp.dialognet.ui.adapter.details;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class DetailsViewPagerAdapter2Tablet extends FragmentStatePagerAdapter {
    private static final String TAG = "DetailsViewPagerAdapter2Tablet";

    /**
     * List of fragments.
     */
    private List<Pair<String, Fragment>> items = new ArrayList<>();

    /** FragmentManager  */
    private FragmentManager fragmentManager;

    public DetailsViewPagerAdapter2Tablet(FragmentManager fragmentManager,
                                          List<Pair<String, Fragment>> items) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        // The pairs are copied into the adapter's own list, so later changes to the caller's list
        // do not affect the pages.
        this.items.addAll(items);
    }

    public void setupItems(List<Pair<String, Fragment>> newItems) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for(Pair<String, Fragment> item : this.items) {
            transaction.remove(item.second);
        }
        transaction.commit();
        // Running the removals at once means the old fragments are gone before any new page is
        // added.
        fragmentManager.executePendingTransactions();

        this.items.clear();
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so after setupItems the pager destroys and recreates all
        // pages.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position).second;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).first;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Expects a position inside the current items; the fragment is removed and the removal is
        // executed at once.
        assert position >= 0 && position < items.size();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove((Fragment) object);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The page title is used as the fragment tag, so titles should be unique. A page the
        // fragment manager restored under that tag after recreation gives way to this one.
        Fragment restored = fragmentManager.findFragmentByTag(items.get(position).first);
        if (restored != null && restored != fragment) {
            transaction.remove(restored);
        }
        // The fragment is added to the pager's container under its title tag; this commit is left
        // to run later rather than executed here.
        transaction.add(container.getId(), fragment, items.get(position).first);
        transaction.commit();

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object fragment) {
        // A page matches when the fragment's root view is the given pager child.
        return ((Fragment)fragment).getView() == view;
    }
}
