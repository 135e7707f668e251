/*
 * Builds one tab page per child node of the given node, letting FragmentProvider choose each
 * page's fragment, and shows the pages in a pager that cannot be swiped. onCreate loads the
 * children from the dao and pairs each node name with its fragment. onCreateView binds these pairs
 * to the pager through the adapter and the tab layout, and selecting a tab switches pages without
 * animation. updateFragmentData passes a refresh to every page, and onResume reports the node to
 * the host activity.
 */
package dk.daltario.stp.dialognet.ui.fragment.visitors;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.activity.extentions.FragmentCallBacks;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.ui.fragment.visitors.adapter.DetskerViewPagerAdapter;
import dk.daltario.stp.dialognet.utils.FragmentProvider;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.extensions.ui.view.pager.ExtendedViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Specialized fragment for visitors.
 * <p/>
 * This is pager wrapper with a fragment for each child node of the current node.
 */
public class DetskerFragment extends BaseFragment {

    private static final String TAG = "DetskerFragment";
    private NodeEntity mCurrentNode;
    private int mColorTheme;

    /**
     * View pager with fragments.
     */
    private ExtendedViewPager mViewPager;

    /**
     * Pager adapter.
     */
    private DetskerViewPagerAdapter mPagerAdapter;

    /**
     * Tab layout for navigation between pages.
     */
    private TabLayout mTabLayout;

    /**
     * Child nodes of current node.
     */
    private List<NodeEntity> mChildList = new ArrayList<>();

    /**
     * Fragment for specific child.
     */
    private List<Pair<String, Fragment>> mFragmentList = new ArrayList<>();

    /**
     * Listeners for clicks on nodes in list
     */
    private FragmentCallBacks listener;

    /**
     * Node should be specified, or app will simply close fragment.
     *
     * @param node : parent node
     * @return : instance of DetskerFragment
     */
    public static DetskerFragment newInstance(NodeEntity node, int color) {
        DetskerFragment instance = new DetskerFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("node", node);
        arguments.putInt("color", color);
        instance.setArguments(arguments);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentNode = (NodeEntity) getArguments().getSerializable("node");
        if (mCurrentNode == null) {
            getActivity().onBackPressed();
            // Returning early leaves the child and page lists empty.
            return;
        }
        //Here we configure child fragments
        mColorTheme = getArguments().getInt("color", ContextCompat.getColor(getActivity(), R.color.default_application_color));
        mChildList = dao.getChildNodes(mCurrentNode.getId());
        // Cleared before rebuilding, so the pairs match the current children exactly once.
        mFragmentList.clear();
        for (NodeEntity entity : mChildList) {
            // Each pair holds the tab title from the node name and the page fragment for that
            // node.
            mFragmentList.add(new Pair<>(NodeUtils.getNodeName(entity), FragmentProvider.getFragmentByNode(getActivity(), entity, mColorTheme)));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_visitors_detsker, null);

        mTabLayout = (TabLayout) fragmentView.findViewById(R.id.tab_layout);
        mViewPager = (ExtendedViewPager) fragmentView.findViewById(R.id.content_view_pager);
        // Swiping is off, so pages change only through the tabs.
        mViewPager.setCanScroll(false);

        fillFragmentList();

        // Tab text is black and turns the theme colour when selected; the indicator uses the same
        // colour.
        mTabLayout.setTabTextColors(Color.BLACK, mColorTheme);
        mTabLayout.setSelectedTabIndicatorColor(mColorTheme);
        // Tabs are built from the adapter's pages; this call runs even when fillFragmentList hid
        // the layout for a single page.
        mTabLayout.setupWithViewPager(mViewPager);

        //Scroll pager to the selected tab
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without a scroll animation.
                mViewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the current tab again runs the same page switch.
                onTabSelected(tab);
            }
        });
        return fragmentView;
    }
    /**
     * Sets the pager adapter and hides tabs when there is only one page.
     */
    private void fillFragmentList() {
        // The adapter is created once and reused over the same mFragmentList when the view is
        // recreated.
        if (mPagerAdapter == null) {
            mPagerAdapter = new DetskerViewPagerAdapter(getChildFragmentManager(), mFragmentList);
        }
        mViewPager.setAdapter(mPagerAdapter);
        // Exactly one page hides the tabs; zero pages or two or more leave the tab bar visible.
        if (mFragmentList.size() == 1) {
            mTabLayout.setVisibility(View.GONE);
        } else {
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.invalidate();
            mTabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateFragmentData() {
        // The cast requires that every fragment from FragmentProvider is a BaseFragment.
        for (Pair<String, Fragment> fragmentPairs : mFragmentList) {
            ((BaseFragment) fragmentPairs.second).updateFragmentData();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentCallBacks) {
            listener = (FragmentCallBacks) activity;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Tells the host which node is current each time this fragment resumes.
        if (listener != null) {
            listener.setCurrentNode(mCurrentNode);
        }
    }
}
