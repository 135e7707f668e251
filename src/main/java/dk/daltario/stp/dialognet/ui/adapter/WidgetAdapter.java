/*
 * Feeds a looping pager with one fragment per news node, and gives each fragment the home icon of
 * the category that the news node belongs to.
 */
package dk.daltario.stp.dialognet.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.WidgetItemFragment;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.extensions.ui.view.pager.LoopViewPager;

import java.util.List;

public class WidgetAdapter extends FragmentStatePagerAdapter {
    /**
     * Both lists are held by reference as passed in; categories is only searched, and news sets
     * the page count.
     */
    private final List<NodeEntity> categories;
    private final List<NodeEntity> news;

    public WidgetAdapter(FragmentManager fm, List<NodeEntity> categories, List<NodeEntity> news) {
        super(fm);
        this.categories = categories;
        this.news = news;
    }

    @Override
    public Fragment getItem(int position) {
        // The looping pager can pass positions outside the list, so they are mapped back into
        // 0..count-1 before news is indexed.
        position = LoopViewPager.toRealPosition(position, getCount());
        NodeEntity entity = news.get(position);
        return WidgetItemFragment.newInstance(entity, findCategoryIcon(entity));
    }

    @Override
    public int getCount() {
        return news.size();
    }

    private String findCategoryIcon(NodeEntity newsEntity) {
        NodeEntity homeNode = NodeUtils.findHomeNode(newsEntity, categories);
        // Null when no home node is found among the categories.
        return homeNode != null ? homeNode.getHomeIcon() : null;
    }
}
