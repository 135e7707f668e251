/*
 * Plays a URI with ExoPlayer on its own SurfaceView and shows a MediaController anchored to it.
 * playVideo only parses and stores the URI and registers for surface callbacks. The player and
 * controller are built in surfaceCreated, once a surface exists, and released when the surface is
 * destroyed or onDestroy is called. Ready, ended and error events go to the StpVideoEventListener.
 * Touches toggle the controller and tell the listener first, so the host can show or hide its own
 * overlay in step with it.
 */
package dk.daltario.stp.video2.ui.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.util.Util;

import dk.daltario.stp.video2.StpVideoPlayer;
import dk.daltario.stp.video2.event.StpVideoEventListener;

public class ExoVideoView extends SurfaceView implements ExoPlayer.Listener, SurfaceHolder.Callback, StpVideoPlayer {

    private static final String TAG = "ExoVideoView";

    /**
     * Created only in playMediaWithExo, so it stays null until the first surface has been created.
     */
    private MediaController mediaController;
    private StpVideoEventListener stpVideoEventListener;
    private ExoPlayer exoPlayer;
    private PlayerControl playerControl;
    private Uri video;
    /**
     * Main-thread handler passed to the bandwidth meter.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Context context;

    /**
     * Segments of 65,536 bytes; 160 of them give the 10,485,760-byte buffer target used by the
     * sample source.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 160;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    private void init(Context context) {
        this.context = context;

        // Only the play/pause media key is passed to the controller; any other key returns false
        // so normal handling goes on.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    return mediaController.dispatchKeyEvent(event);
                }
                return false;
            }
        });

        // Returns true for every touch so the whole gesture is received. DOWN toggles the
        // controls, and UP calls performClick so click listeners and accessibility still see a
        // click.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleControlsVisibility();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            }
        });
    }

    /**
     * The listener is told before the controller changes, so the host's toolbar appears and
     * disappears together with the controls.
     */
    private void toggleControlsVisibility() {
        if (mediaController.isShowing()) {
            stpVideoEventListener.onMediaControllerHide();
            mediaController.hide();
        } else {
            stpVideoEventListener.onMediaControllerShow();
            showControls();
        }
    }

    private void showControls() {
        // A timeout of 0 keeps the controller visible until it is hidden explicitly.
        mediaController.show(0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // video has already been set, because playVideo stores it before registering this
        // callback.
        playMediaWithExo(video, surfaceHolder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (exoPlayer != null) {
            // The player is released here, and a new surface creates a fresh player in
            // playMediaWithExo.
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only READY and ENDED are forwarded; buffering and idle are ignored. READY can be
        // reported again after buffering or a play/pause change, so onVideoReady may run more than
        // once.
        switch (playbackState) {
            case ExoPlayer.STATE_READY:
                if (stpVideoEventListener != null) {
                    stpVideoEventListener.onVideoReady();
                }
                break;
            case ExoPlayer.STATE_ENDED:
                if (stpVideoEventListener != null) {
                    stpVideoEventListener.onVideoEnded();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e(TAG, "Error exo player playing video.");
        if (stpVideoEventListener != null) {
            stpVideoEventListener.onError();
        }
    }

    private void playMediaWithExo(Uri video, Surface surface) {
        try {
            // The allocator hands out 65,536-byte blocks, and the sample source may buffer up to
            // 160 of them (10,485,760 bytes).
            Allocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(handler, null);
            DataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, Util.getUserAgent(context, TAG));

            ExtractorSampleSource sampleSource = new ExtractorSampleSource(video, dataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, new Extractor[0]);
            // The video and audio renderers share one ExtractorSampleSource that reads the URI
            // through the data source.
            TrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(sampleSource, 1);
            TrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource);

            // The player is created for two renderers, matching the video and audio renderers
            // passed to prepare.
            exoPlayer = ExoPlayer.Factory.newInstance(2);
            exoPlayer.prepare(videoRenderer, audioRenderer);
            exoPlayer.addListener(this);
            // The surface reaches the video renderer through the player's message channel, so
            // frames are drawn on this view.
            exoPlayer.sendMessage(videoRenderer, 1, surface);
            exoPlayer.setPlayWhenReady(true);

            // PlayerControl adapts the player to the MediaController interface; the controller is
            // anchored to this view and shown from the start with no timeout.
            playerControl = new PlayerControl(exoPlayer);
            mediaController = new MediaController(context);
            mediaController.setAnchorView(ExoVideoView.this);
            mediaController.setMediaPlayer(playerControl);
            mediaController.setEnabled(true);
            mediaController.show(0);

        } catch (Exception e) {
            Log.e(TAG, "Error exo player playing video.");
        }

    }

    @Override
    public void playVideo(FragmentActivity fragmentActivity, String video) {
        // An empty URL is reported through onError at once, so the listener has to be set before
        // this call.
        if (TextUtils.isEmpty(video)) {
            if (stpVideoEventListener != null) {
                stpVideoEventListener.onError();
            }
            return;
        }

        try {
            this.video = Uri.parse(video);
            // Playback is deferred: the player is built in surfaceCreated, not here.
            getHolder().addCallback(this);
        } catch (Exception e) {
            if (stpVideoEventListener != null) {
                stpVideoEventListener.onError();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The player is released and cleared; surfaceDestroyed may already have done this, and the
        // null check covers that case.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public View getVideoView() {
        // The view itself is what hosts add to their layout.
        return this;
    }

    @Override
    public void setStpVideoEventListener(StpVideoEventListener stpVideoEventListener) {
        this.stpVideoEventListener = stpVideoEventListener;
    }


    public interface ExoPlayerEventListener {
        void onVideoEnded();

        void onError();
    }
}
