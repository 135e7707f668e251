/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry serves: only the
 * members the app uses; playback is handed on to android.media.MediaPlayer.
 */
package com.google.android.exoplayer.util;

import android.content.Context;
import android.os.Build;

public final class Util {

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        // This leaves out the app's version and the library tag that the library's user agent
        // carries.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
