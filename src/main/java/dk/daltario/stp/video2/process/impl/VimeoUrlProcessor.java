/*
 * Looks up a Vimeo video's stream and thumbnail URLs in one JSON document. getConfig downloads and
 * parses the player config the first time either retrieve method needs it and keeps it in the
 * config field, so later calls on the same instance reuse it. Both retrieve methods walk fixed key
 * paths in that JSON and turn any missing key, network or parse error into a logged null.
 */
package dk.daltario.stp.video2.process.impl;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import dk.daltario.stp.video2.entity.ThumbnailQuality;
import dk.daltario.stp.video2.process.UrlProcessor;

/**
 * Resolves a Vimeo video id to the direct URL of its progressive file in the requested quality
 * (a VideoQuality, e.g. "270p") and to its thumbnail URL (a VimeoThumbnailQuality, e.g. "960"),
 * both read from Vimeo's player config, fetched once. Runs on the caller's (background) thread;
 * gives null when the video can't be resolved.
 */
public class VimeoUrlProcessor implements UrlProcessor {

    private static final String TAG = "VimeoUrlProcessor";
    private static final String CONFIG_URL = "http://player.vimeo.com/video/%s/config";

    private final String videoId;
    /**
     * Stays null while the id is empty or a download fails, so a failed fetch is tried again on
     * the next call.
     */
    private JSONObject config;

    public VimeoUrlProcessor(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public String retrieveDirectVideoUrl(Object... pVarArgs) {
        try {
            // Only the first argument is read; String.valueOf turns any object into text to
            // compare with the JSON, and calling with no arguments throws, which ends in null.
            String quality = String.valueOf(pVarArgs[0]);
            // Every level of request.files.progressive must exist; a missing one throws
            // JSONException, caught below.
            JSONArray files = getConfig().getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                // The first entry whose quality text equals the requested one wins; no match falls
                // through to null.
                if (quality.equals(file.optString("quality"))) {
                    // With null as default, an entry without a url gives null.
                    return file.optString("url", null);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't resolve Vimeo video " + videoId, e);
        }
        return null;
    }

    @Override
    public String retrieveVideoThumbnailUrl(ThumbnailQuality pThumbnailQuality) {
        try {
            // Keyed by the quality's toString, a missing key giving null; with an empty id
            // getConfig returns null, and the resulting NullPointerException is caught and logged.
            return getConfig().getJSONObject("video").getJSONObject("thumbs").optString(pThumbnailQuality.toString(), null);
        } catch (Exception e) {
            Log.e(TAG, "Can't get Vimeo thumbnail " + videoId, e);
        }
        return null;
    }

    private JSONObject getConfig() throws Exception {
        if (config == null && !TextUtils.isEmpty(videoId)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(String.format(CONFIG_URL, videoId)).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Collects 4 KB chunks until end of stream and decodes the whole body at once, so
                // a UTF-8 character split across chunks stays intact.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                config = new JSONObject(out.toString("UTF-8"));
            } finally {
                // Disconnecting in finally frees the connection even when reading or parsing
                // throws; the exception still reaches the caller.
                connection.disconnect();
            }
        }
        return config;
    }
}
