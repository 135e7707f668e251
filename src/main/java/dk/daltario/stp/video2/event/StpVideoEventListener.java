/*
 * Callbacks a player reports for errors, readiness, completion and media controller visibility.
 */
package dk.daltario.stp.video2.event;

/**
 * Video player events callbacks.
 */
public interface StpVideoEventListener {

    void onError();

    void onVideoReady();

    void onVideoEnded();

    void onMediaControllerShow();

    void onMediaControllerHide();
}
