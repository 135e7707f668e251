/*
 * Adds nothing to DetailsViewPagerAdapter2Tablet: the constructor passes the fragment manager and
 * the title-and-fragment pairs straight through.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;

import dk.daltario.stp.dialognet.ui.adapter.details.DetailsViewPagerAdapter2Tablet;

import java.util.List;

/**
 * The feed's pager: a titled page a child node. It is the details screen's pager of titled
 * fragments under the name DetskerFragment uses.
 */
public class DetskerViewPagerAdapter extends DetailsViewPagerAdapter2Tablet {

    public DetskerViewPagerAdapter(FragmentManager fragmentManager, List<Pair<String, Fragment>> items) {
        super(fragmentManager, items);
    }
}
