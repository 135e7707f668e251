/*
 * Shows one node as a video player with the node's HTML text below it. The node arrives in the
 * fragment arguments, and onCreate works out the playback URL from it. onCreateView wraps the node
 * and URL in a video entity, asks the video component to prepare it and shows a loading indicator
 * meanwhile. The component answers through onPrepare, which stores the prepared entity and source,
 * reveals the play button and lets clicks start playback; clicks before that do nothing.
 * setViewOptions applies contrast and zoom settings to the text and does nothing until the views
 * exist.
 */
package dk.daltario.stp.dialognet.ui.fragment.details;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import dk.daltario.stp.core.utils.MediaManager;
import dk.daltario.stp.dialognet.R;
import dk.daltario.stp.dialognet.data.entity.NodeEntity;
import dk.daltario.stp.dialognet.ui.fragment.BaseFragment;
import dk.daltario.stp.dialognet.utils.AppSettings;
import dk.daltario.stp.dialognet.utils.NodeUtils;
import dk.daltario.stp.dialognet.utils.zoom.ZoomPreferences;
import dk.daltario.stp.extensions.event.DialogNetClickListener;
import dk.daltario.stp.video2.StpVideoComponent;
import dk.daltario.stp.video2.entity.VideoEntity;
import dk.daltario.stp.video2.entity.extension.SupportedSource;

import java.io.Serializable;

import org.valtarex.loadingview.LoadingView;

public class DetailVideoFragment extends BaseFragment implements StpVideoComponent.PrepareVideoComponentListener {

    private NodeEntity currentNode;
    private StpVideoComponent stpVideoComponent;
    private VideoEntity videoEntity;
    private ImageView playButton;
    /**
     * Base text size in pixels, read once in onCreate and scaled by the zoom factor in
     * setViewOptions.
     */
    private float defaultTextSize;
    private TextView textHtmlView;
    private String url;
    /**
     * Set only by onPrepare; stays null until preparation finishes, and the click listener treats
     * null as not ready.
     */
    private Pair<VideoEntity, SupportedSource> result;
    private LoadingView loadingView;
    private NestedScrollView contentContainer;
    private DialogNetClickListener dialogNetClickListener;

    /**
     * The node is stored under the key "node", the same key onCreate reads it back with.
     */
    public static DetailVideoFragment newInstance(NodeEntity node) {
        DetailVideoFragment result = new DetailVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("node", node);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentNode = (NodeEntity) getArguments().getSerializable("node");
        // Must run before onCreateView, which builds the video entity from this URL.
        url = prepareUrl(currentNode);
        defaultTextSize = getResources().getDimensionPixelSize(R.dimen.default_details_content_text_size);
    }

    /**
     * Returning null leaves the transition without a custom animation; onCreateAnimation does the
     * same.
     */
    @Override
    protected Animation processFragmentAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /**
     * The additional source wins over the main source; a null node or two empty sources give an
     * empty string.
     */
    private String prepareUrl(NodeEntity node) {

        String url;

        if (node == null) {
            url = "";
        } else {
            if (!TextUtils.isEmpty(node.getAdditionalSource())) {
                url = currentNode.getAdditionalSource();
            } else if (!TextUtils.isEmpty(currentNode.getSource())) {
                url = currentNode.getSource();
            } else {
                url = "";
            }

            // a purely numeric source is resolved to a media link
            if (url.matches("[0-9]+")) {
                url = NodeUtils.getImageLink(url);
            }
        }

        return url;

    }

    public String getVideoUrl() {
        return url;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentContentView = inflater.inflate(R.layout.fragment_detail_video, null);
        contentContainer = (NestedScrollView) fragmentContentView.findViewById(R.id.detail_content_container);
        stpVideoComponent = (StpVideoComponent) fragmentContentView.findViewById(R.id.video_component);
        loadingView = (LoadingView) fragmentContentView.findViewById(R.id.loading_view);
        textHtmlView = (TextView) fragmentContentView.findViewById(R.id.detail_content_text);
        playButton = (ImageView) fragmentContentView.findViewById(R.id.play_button);
        // Stays hidden until onPrepare makes it visible.
        playButton.setVisibility(View.GONE);
        setClickListenerForView(playButton);
        textHtmlView.setText(Html.fromHtml(currentNode.getText()));
        setClickListenerForView(stpVideoComponent);

        // The entity combines the node, the URL from onCreate and the application base URL from
        // the app settings.
        videoEntity  = new StpVideoEntity(currentNode, url, AppSettings.getInstance().getBaseUrl());
        stpVideoComponent.prepare(getActivity(), this, videoEntity, R.drawable.empty_image);
        // Turned off again in onPrepare.
        loadingView.setLoading(true);

        return fragmentContentView;

    }

    /**
     * The play button and the video component share one listener, created on the first call and
     * reused afterwards; a null view is skipped.
     */
    private void setClickListenerForView(View view) {
        if (view != null) {
            if (dialogNetClickListener == null) {
                dialogNetClickListener = new DialogNetClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        // the video is not prepared yet
                        if (result == null) {
                            return;
                        }
                        // Plays the URL held by the prepared entity, not the url field, together
                        // with the source the component returned.
                        stpVideoComponent.play(getContext(), result.first.getVideoUrl(), result.second);
                    }
                };
            }
            view.setOnClickListener(dialogNetClickListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also releases the video component created in onCreateView.
        stpVideoComponent.onDestroy();
    }

    @Override
    public void onPrepare(Pair<VideoEntity, SupportedSource> result) {
        this.result = result;
        // From here on, clicks on either view start playback.
        playButton.setVisibility(View.VISIBLE);
        loadingView.setLoading(false);
    }

    public void setViewOptions() {

        if (contentContainer == null || textHtmlView == null) {
            return;
        }

        ZoomPreferences zoomPreferences = ZoomPreferences.getInstance();

        // High contrast gives white text on black; otherwise black text on a transparent
        // background.
        if (zoomPreferences.isHighContrastEnabled()) {
            contentContainer.setBackgroundColor(Color.BLACK);
            textHtmlView.setTextColor(Color.WHITE);
        } else {
            contentContainer.setBackgroundColor(Color.TRANSPARENT);
            textHtmlView.setTextColor(Color.BLACK);
        }

        float zoomX = zoomPreferences.getZoomValueAsFloat();
        // The pixel unit applies the product directly: a base of 16 px at zoom 1.5 gives 24 px.
        textHtmlView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize * (zoomX));

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /**
     * An inner, non-static class: the thumbnail and title come from the fragment's currentNode,
     * while the id comes from the node passed in.
     */
    private class StpVideoEntity implements VideoEntity, Serializable {

        private String baseApplicationUrl;
        private String thumbnailUrl;
        private String videoTitle;
        private String videoUrl;
        private Long id;

        /**
         * Leaves every field null.
         */
        public StpVideoEntity() { }

        public StpVideoEntity(NodeEntity nodeEntity, String url, String baseApplicationUrl) {
            id = nodeEntity.getId();
            videoUrl = url;
            thumbnailUrl = MediaManager.getImageLink(currentNode.getImage());
            videoTitle = NodeUtils.getNodeName(currentNode);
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
