/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry serves: only the
 * members the app uses; playback is handed on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer.extractor;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ExtractorSampleSource {

    private final Uri uri;
    private final DataSource dataSource;

    /**
     * The allocator, buffer size and extractors are dropped; only the URI and data source are
     * kept.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator,
                                 int requestedBufferSize, Extractor... extractors) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    public Uri getUri() {
        return uri;
    }

    public Context getContext() {
        return ((DefaultUriDataSource) dataSource).getContext();
    }

    public String getUserAgent() {
        return ((DefaultUriDataSource) dataSource).getUserAgent();
    }
}
