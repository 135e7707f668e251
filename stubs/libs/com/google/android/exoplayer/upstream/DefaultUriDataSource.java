/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry serves: only the
 * members the app uses; playback is handed on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer.upstream;

import android.content.Context;

public class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final String userAgent;

    /**
     * The bandwidth meter is dropped, and nothing is ever opened or read here.
     */
    public DefaultUriDataSource(Context context, DefaultBandwidthMeter listener, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    public Context getContext() {
        return context;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
