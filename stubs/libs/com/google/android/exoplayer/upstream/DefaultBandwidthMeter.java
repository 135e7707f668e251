/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry serves: only the
 * members the app uses; playback is handed on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer.upstream;

import android.os.Handler;

public class DefaultBandwidthMeter {

    public interface EventListener {
    }

    /**
     * Measures nothing, unlike the library.
     */
    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
    }
}
