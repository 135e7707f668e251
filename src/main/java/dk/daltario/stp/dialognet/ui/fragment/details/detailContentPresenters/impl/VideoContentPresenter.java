/*
 * Builds the video header for the details screen. The constructor resolves the video URL from the
 * node once. getHeaderView then inflates the layout, wraps the node and URL in an inner video
 * entity, and asks the video component to prepare it while a loading indicator shows. When the
 * component calls back onPrepare, the result is stored, the play button appears and loading stops.
 * Clicks on the play button or the component, registered only in editable mode, play the stored
 * result. getHeaderView must run before onPrepare, since onPrepare uses the views it finds.
 */
package dk.daltario.stp.dialognet.ui.fragment.details.detailContentPresenters.impl;

import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import dk.daltario.stp.core.utils.MediaManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.details.detailContentPresenters.ContentPresenter;
import dk.daltario.stp.dialognet.ui.fragment.details.detailContentPresenters.ContentView;
import dk.daltario.stp.dialognet.utils.AppSettings;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.video2.StpVideoComponent;
import dk.daltario.stp.video2.entity.VideoEntity;
import dk.daltario.stp.video2.entity.extension.SupportedSource;

import java.io.Serializable;

import org.valtarex.loadingview.LoadingView;

/**
 * Presenter that is used to show VideoContent
 */
public class VideoContentPresenter implements ContentPresenter, StpVideoComponent.PrepareVideoComponentListener {

    private StpVideoComponent stpVideoComponent;
    private LoadingView loadingView;
    private ImageView playButton;
    private float defaultTextSize;

    private NodeEntity mCurrentNode;
    private VideoEntity videoEntity;
    private ContentView mContentView;
    private String url;
    private DialogNetClickListener dialogNetClickListener;

    /**
     * Prepared video and the source it plays from. It stays null until onPrepare, and until then
     * clicks do nothing.
     */
    private Pair<VideoEntity, SupportedSource> result;

    public VideoContentPresenter(ContentView contentView, NodeEntity node) {
        mContentView = contentView;
        mCurrentNode = node;
        // Resolved before any view exists, so getAdditionalEmailData has the URL even if no header
        // was built.
        url = prepareUrl(mCurrentNode);
        defaultTextSize = mContentView.getContext().getResources().getDimensionPixelSize(R.dimen.default_details_content_text_size);
    }

    @Override
    public View getHeaderView(boolean isEditable, int width) {
        View headerContent;

        headerContent = LayoutInflater.from(mContentView.getContext()).inflate(R.layout.detail_video_article_header, null);
        stpVideoComponent = (StpVideoComponent) headerContent.findViewById(R.id.video_component);
        loadingView = (LoadingView) headerContent.findViewById(R.id.loading_view);
        playButton = (ImageView) headerContent.findViewById(R.id.play_button);
        // Hidden until onPrepare reports that the video is ready.
        playButton.setVisibility(View.GONE);

        // Only editable headers respond to clicks; otherwise neither view plays the video.
        if (isEditable) {
            setClickListenerForView(playButton);
            setClickListenerForView(stpVideoComponent);
        }

        videoEntity = new StpVideoEntity(mCurrentNode, url, AppSettings.getInstance().getBaseUrl());
        // The cast requires the content view's Activity to be a FragmentActivity, or this throws
        // ClassCastException. This presenter is passed as the listener that receives onPrepare.
        stpVideoComponent.prepare((FragmentActivity) mContentView.getContext(), this, videoEntity, R.drawable.empty_image);

        loadingView.setLoading(true);
        return headerContent;
    }

    @Override
    public String getAdditionalEmailData() {
        // Shares the resolved video URL, which is empty when the node had no usable source.
        return url;
    }

    private void setClickListenerForView(View view) {
        if (view != null) {
            // A single listener is created lazily and shared by both clickable views.
            if (dialogNetClickListener == null) {
                dialogNetClickListener = new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        // The video can only be played once it has been prepared
                        if (result == null) {
                            return;
                        }
                        // Plays the prepared entity's URL with the source chosen during
                        // preparation.
                        stpVideoComponent.play(mContentView.getContext(),
                                result.first.getVideoUrl(),
                                result.second);
                    }
                };
            }

            view.setOnClickListener(dialogNetClickListener);
        }
    }

    /**
     * Picks the URL by node type. docVideo prefers the additional source over the source, and
     * docArticleVideo uses the video field. Any other type, or a null node, yields an empty
     * string.
     */
    private String prepareUrl(NodeEntity node) {
        String videoUrl = "";

        if (node != null) {
            // The type checks read mCurrentNode, so the constructor assigns it before calling this
            // method.
            if ("docVideo".equals(mCurrentNode.getType())) {
                if (!TextUtils.isEmpty(node.getAdditionalSource())) {
                    videoUrl = mCurrentNode.getAdditionalSource();
                } else if (!TextUtils.isEmpty(mCurrentNode.getSource())) {
                    videoUrl = mCurrentNode.getSource();
                }
            } else if ("docArticleVideo".equals(mCurrentNode.getType())) {
                // If getFldVideo returns null, the url is left empty.
                if (mCurrentNode.getFldVideo() != null) {
                    videoUrl = mCurrentNode.getFldVideo();
                }
            }

            // A value made only of digits, such as 1234, is treated as an id and turned into a
            // link through NodeUtils.
            if (videoUrl.matches("[0-9]+")) {
                videoUrl = NodeUtils.getImageLink(videoUrl);
            }
        }


        return videoUrl;
    }

    @Override
    public void onPrepare(Pair<VideoEntity, SupportedSource> result) {
        // Stored for the click listener. The views touched next exist only after getHeaderView.
        this.result = result;

        playButton.setVisibility(View.VISIBLE);
        loadingView.setLoading(false);
    }

    /**
     * Serializable snapshot of the node's video data handed to the video component. As an inner
     * class it reads mCurrentNode from the enclosing presenter for the thumbnail, title and image,
     * while the id comes from the node passed in.
     */
    private class StpVideoEntity implements VideoEntity, Serializable {

        /**
         * Node's id
         */
        private Long id;

        /**
         * Url to video
         */
        private String videoUrl;

        /**
         * Url on thumbnail
         */
        private String thumbnailUrl;

        /**
         * Title for video
         */
        private String videoTitle;

        /**
         * Url to dialog net
         */
        private String baseApplicationUrl;

        /**
         * No-argument constructor; every field stays null.
         */
        public StpVideoEntity() {
        }

        public StpVideoEntity(NodeEntity nodeEntity, String url, String baseApplicationUrl) {
            this.id = nodeEntity.getId();
            this.videoUrl = url;
            // Prefers the node's video preview and falls back to a link built from the node image
            // when the preview is null or empty.
            this.thumbnailUrl = mCurrentNode.getFldVideoPreview();
            if (TextUtils.isEmpty(this.thumbnailUrl)) {
                this.thumbnailUrl = MediaManager.getImageLink(mCurrentNode.getImage());
            }
            this.videoTitle = NodeUtils.getNodeName(mCurrentNode);
            this.baseApplicationUrl = baseApplicationUrl;
        }

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public String getBaseApplicationUrl() {
            return baseApplicationUrl;
        }

        @Override
        public String getThumbnailUrl() {
            return thumbnailUrl;
        }

        @Override
        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }

        @Override
        public String getVideoUrl() {
            return videoUrl;
        }

        @Override
        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        @Override
        public String getVideoTitle() {
            return videoTitle;
        }
    }
}
