/*
 * Builds the header view for an article on the details screen. It inflates the article header
 * layout and, when the node has an image and is either synchronized or has no state, loads a
 * thumbnail sized to the given width into the header image with Glide, asynchronously. The
 * presenter keeps the content view and node it was constructed with, and it adds no extra email
 * data.
 */
package dk.daltario.stp.dialognet.ui.fragment.details.detailContentPresenters.impl;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import dk.daltario.stp.core.utils.MediaManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.details.detailContentPresenters.ContentPresenter;
import dk.daltario.stp.dialognet.ui.fragment.details.detailContentPresenters.ContentView;

/**
 * Presenter that is used to show ArticleContent
 */
public class ArticleContentPresenter implements ContentPresenter {

    private NodeEntity mCurrentNode;
    private ImageView mNodeLogo;
    private ContentView mContentView;

    public ArticleContentPresenter(ContentView caller, NodeEntity node) {
        mContentView = caller;
        mCurrentNode = node;
    }

    @Override
    public View getHeaderView(boolean isEditable, int width) {
        // Inflated without a parent, so the returned view is not attached to any hierarchy here.
        View headerContent = LayoutInflater.from(mContentView.getContext()).inflate(R.layout.detail_article_header, null);

        mNodeLogo = (ImageView) headerContent.findViewById(R.id.detail_content_image);

        if (mCurrentNode != null) {
            // Nodes in any other state, such as "created" or "edited", skip the image load and
            // keep the layout's own image.
            if (!TextUtils.isEmpty(mCurrentNode.getImage()) && ("synchronized".equals(mCurrentNode.getState()) || TextUtils.isEmpty(mCurrentNode.getState()))) {
                String imageUrl = MediaManager.getThumbLink(mCurrentNode.getImage(), width);
                // The signature is the update time in milliseconds, so a cached thumbnail is
                // reused only while the node's update date is unchanged. getUpdateDate must not be
                // null here.
                StringSignature mediaSignature = new StringSignature(String.valueOf(mCurrentNode.getUpdateDate().getTime()));
                Glide.with(mContentView.getContext()).load(imageUrl).signature(mediaSignature).centerCrop().into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        // Falls back to the empty placeholder if Glide delivers no drawable.
                        if (resource != null) {
                            mNodeLogo.setImageDrawable(resource);
                        } else {
                            mNodeLogo.setImageResource(R.drawable.empty_image);
                        }
                    }
                });
            }
        }

        return headerContent;
    }

    @Override
    public String getAdditionalEmailData() {
        // Articles add nothing to the email data.
        return "";
    }
}
