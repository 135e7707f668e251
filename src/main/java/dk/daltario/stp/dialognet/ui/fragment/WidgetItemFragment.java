/*
 * Shows one node as a news card: a cached image, a title, a formatted publish date and an optional
 * category icon. Tapping the image opens the node's details, as a dialog on tablets and as an
 * activity otherwise. Both use the catalog color of the node's home node, or a default color if
 * none is found. Node and icon arrive only through the arguments set by newInstance.
 */
package dk.daltario.stp.dialognet.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import dk.daltario.stp.core.utils.MediaManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.data.entity.Style;
import dk.daltario.stp.dialognet.ui.fragment.details.DetailsCommonFragment;
import dk.daltario.stp.dialognet.utils.DialogNetTextUtils;
import dk.daltario.stp.dialognet.utils.NodeActivityProvider;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.Utils;
import dk.daltario.stp.extensions.event.DialogNetClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WidgetItemFragment extends BaseFragment {

    private static final String CATEGORY_ICON_EXTRA = "categoryIcon";
    /**
     * Pattern text in quotes is literal; formatting uses the default locale, and the first letter
     * is capitalized afterwards.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMMM d, 'kl.' HH:mm");

    /**
     * The only way to supply the arguments that onCreateView reads; a fragment built otherwise has
     * none.
     */
    public static WidgetItemFragment newInstance(NodeEntity nodeEntity, String categoryIcon) {
        Bundle args = new Bundle();
        WidgetItemFragment fragment = new WidgetItemFragment();
        args.putSerializable("node", nodeEntity);
        args.putString(CATEGORY_ICON_EXTRA, categoryIcon);
        fragment.setArguments(args);
        return fragment;
    }

    private NodeEntity currentNodeEntity;
    private boolean isTablet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A resource flag chooses dialog or activity when the image is tapped.
        isTablet = getResources().getBoolean(R.bool.is_tablet_device);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View parent = inflater.inflate(R.layout.fragment_top_home_news_layout, null);
        currentNodeEntity = (NodeEntity) getArguments().getSerializable("node");

        ImageView newsLogoImageView = (ImageView) parent.findViewById(R.id.news_logo);
        TextView newsTitleTextView = (TextView) parent.findViewById(R.id.news_title);
        TextView newsTime = (TextView) parent.findViewById(R.id.news_time);
        ImageView newsIcon = (ImageView) parent.findViewById(R.id.news_icon);
        String icon = getArguments().getString(CATEGORY_ICON_EXTRA);

        newsLogoImageView.setOnClickListener(new DialogNetClickListener() {
            @Override
            public void onViewClick(View view) {

                // The home node is resolved when tapped, not at creation; a null result falls back
                // to the default application color.
                NodeEntity home = NodeUtils.findHomeNode(currentNodeEntity, dao);
                int color;
                if (home == null) {
                    color = ContextCompat.getColor(getContext(), R.color.default_application_color);
                } else {
                    color = home.getCatalogColor();
                }
                if (isTablet) {
                    DetailsCommonFragment fragment = DetailsCommonFragment.newInstance(currentNodeEntity, color, true);
                    fragment.show(WidgetItemFragment.this.getActivity().getSupportFragmentManager(), currentNodeEntity.getName());
                } else {
                    startActivity(NodeActivityProvider.getActivityIntent(getContext(), currentNodeEntity,
                            new Style(color, "")));
                }
            }
        });

        // An empty title falls back to the node's name.
        newsTitleTextView.setText(TextUtils.isEmpty(currentNodeEntity.getTitle()) ? currentNodeEntity.getName() :
                currentNodeEntity.getTitle());

        newsTime.setText(DialogNetTextUtils.capitalizeFirstLetter(DATE_FORMAT.format(
                new Date(NodeUtils.getNodePublishDateInMilliseconds(currentNodeEntity)))));

        @SuppressLint("InlinedApi")
        int width = Utils.convertDipToPixels(400);

        String link = getNodeImage(currentNodeEntity, width);
        // Keying the cache by update time makes Glide fetch again whenever the node's update date
        // changes.
        StringSignature key = new StringSignature(String.valueOf(currentNodeEntity.getUpdateDate().getTime()));
        Glide.with(getActivity())
                .load(link)
                .signature(key)
                .placeholder(R.drawable.empty_image)
                .into(newsLogoImageView);

        // Without a category icon, the icon view keeps its layout default.
        if (!TextUtils.isEmpty(icon)) {
            Glide.with(getActivity())
                    .load(MediaManager.getThumbLink(icon, 75))
                    .into(newsIcon);
        }
        return parent;
    }

    /**
     * Video articles use their preview link as it is; every other type gets a thumbnail link at
     * the given width.
     */
    private String getNodeImage(NodeEntity node, int width) {
        return "docArticleVideo".equals(node.getType()) ? node.getFldVideoPreview() :
                MediaManager.getThumbLink(node.getImage(), width);
    }
}
