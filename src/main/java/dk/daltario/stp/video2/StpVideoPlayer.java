package dk.daltario.stp.video2;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import dk.daltario.stp.video2.event.StpVideoEventListener;

/**
 * Abstraction layer for displaying a video.
 */
public interface StpVideoPlayer {

    /**
     * Return the videoview.
     */
    View getVideoView();

    /**
     * Play video url to the player.
     */
    void playVideo(FragmentActivity pActivity, String pUrl);

    /**
     * Method to set a StpVideoEventListener for playing and error
     * events.
     */
    void setStpVideoEventListener(StpVideoEventListener pEventListener);

    /**
     * Hook for the hosting activity's onDestroy().
     */
    void onDestroy();
}
