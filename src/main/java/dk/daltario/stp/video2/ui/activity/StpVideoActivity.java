/*
 * Plays a video from a URL passed in the intent extras, with a title bar and a close button over
 * it. onCreate reads the URL, title and source kind, picks a player view by source, adds it to the
 * container at 1x1 size and starts playback. The player then calls back into this activity to
 * reveal the video, show or hide the title bar along with the media controls, and close on end or
 * error. The listener must be registered before playVideo so that errors reported straight away
 * still reach onError.
 */
package dk.daltario.stp.video2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.daltario.stp.video2.R;
import dk.daltario.stp.video2.StpVideoPlayer;
import dk.daltario.stp.video2.entity.extension.SupportedSource;
import dk.daltario.stp.video2.event.StpVideoEventListener;
import dk.daltario.stp.video2.ui.impl.ExoVideoView;
import dk.daltario.stp.video2.ui.impl.UnknownVideoView;

public class StpVideoActivity extends FragmentActivity implements StpVideoEventListener {

    /**
     * Intent extra keys: callers put a String URL under VIDEO_KEY, an optional String title under
     * TITLE_KEY and a Serializable SupportedSource under SOURCE_KEY.
     */
    public static final String VIDEO_KEY = "video";
    public static final String TITLE_KEY = "title";
    public static final String SOURCE_KEY = "source";

    private String videoUrl;
    private String videoTitle;
    private SupportedSource supportedSource;

    private View videoInfoToolbar;
    private FrameLayout videoViewContainer;
    private TextView videoTitleTextView;
    private View closeVideoButton;
    private ProgressBar progressBar;

    private StpVideoPlayer stpVideoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stp_video_activity_layout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoUrl = extras.getString(VIDEO_KEY);
            videoTitle = extras.getString(TITLE_KEY);
            supportedSource = (SupportedSource) extras.getSerializable(SOURCE_KEY);
        } else {
            finish();
        }

        // With no source or an empty URL there is nothing to play, so the activity closes before
        // any view is looked up; the return is needed because finish() does not stop onCreate from
        // running on.
        if (supportedSource == null || TextUtils.isEmpty(videoUrl)) {
            finish();
            return;
        }

        videoInfoToolbar = findViewById(R.id.video_info_bar);
        videoViewContainer = (FrameLayout) findViewById(R.id.video_view_container);
        videoTitleTextView = (TextView) findViewById(R.id.video_title);
        closeVideoButton = findViewById(R.id.close_video_button);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);


        // YouTube, DirectLink and Vimeo all get the ExoPlayer-based view and pass it the URL
        // unchanged; only Unknown gets UnknownVideoView.
        switch (supportedSource) {
            case YouTube:
                stpVideoPlayer = new ExoVideoView(this);
                break;
            case DirectLink:
                stpVideoPlayer = new ExoVideoView(this);
                break;
            case Vimeo:
                stpVideoPlayer = new ExoVideoView(this);
                break;
            case Unknown:
                stpVideoPlayer = new UnknownVideoView(this);
                break;
        }

        videoTitleTextView.setText(videoTitle);
        closeVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title bar starts hidden and is shown only while the media controller is visible,
        // through onMediaControllerShow and onMediaControllerHide.
        videoInfoToolbar.setVisibility(View.INVISIBLE);
        // Kept at 1x1 until the video is ready, then expanded in onVideoReady()
        videoViewContainer.addView(stpVideoPlayer.getVideoView(), new FrameLayout.LayoutParams(1, 1));
        // The listener is set before playVideo because playVideo can report onError at once, for
        // example for an empty URL.
        stpVideoPlayer.setStpVideoEventListener(this);
        stpVideoPlayer.playVideo(this, videoUrl);
    }

    @Override
    protected void onDestroy() {
        // stpVideoPlayer stays null when onCreate closed early, hence the check.
        if (stpVideoPlayer != null) {
            stpVideoPlayer.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onVideoReady() {
        progressBar.setVisibility(View.INVISIBLE);
        // Swapping the 1x1 params for MATCH_PARENT makes the player view fill the container once
        // playback can start.
        stpVideoPlayer.getVideoView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onVideoEnded() {
        finish();
    }

    @Override
    public void onMediaControllerShow() {
        // bringToFront moves the toolbar above the video view in their parent, and the parent is
        // asked to lay out again so the new drawing order takes effect.
        videoInfoToolbar.bringToFront();
        videoInfoToolbar.getParent().requestLayout();
        videoInfoToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMediaControllerHide() {
        videoInfoToolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onError() {
        // Shows a fixed long toast and closes; errors can come from playVideo or from the player
        // itself.
        Toast.makeText(this, "Kan ikke afspille videoen.", Toast.LENGTH_LONG).show();
        finish();
    }
}
