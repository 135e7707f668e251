/*
 * Turns a YouTube link into a playable stream URL and a thumbnail URL. The constructor extracts
 * the video id once; retrieveDirectVideoUrl downloads the form-encoded video info, checks that the
 * wanted format appears in fmt_list, then picks the matching itag entry from
 * url_encoded_fmt_stream_map and adds its signature when it has one. Thumbnail URLs are built from
 * the id alone, with no request. Errors are logged and give null.
 */
package dk.daltario.stp.video2.process.impl;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import dk.daltario.stp.video2.entity.ThumbnailQuality;
import dk.daltario.stp.video2.entity.youtube.Format;
import dk.daltario.stp.video2.entity.youtube.Quality;
import dk.daltario.stp.video2.entity.youtube.YouTubeThumbnailQuality;
import dk.daltario.stp.video2.process.UrlProcessor;

/**
 * Resolves a YouTube page URL (watch?v=ID, youtu.be/ID, embed/ID) to the direct URL of the stream
 * in the requested format, read from YouTube's video info, and to the URL of its thumbnail.
 * Runs on the caller's (background) thread; gives null when the video can't be resolved.
 */
public class YouTubeUrlProcessor implements UrlProcessor {

    private static final String TAG = "YouTubeUrlProcessor";
    private static final String VIDEO_INFO_URL = "http://www.youtube.com/get_video_info?video_id=";
    private static final String THUMBNAIL_URL = "http://img.youtube.com/vi/";

    private final String videoId;
    /**
     * Its toString must be the numeric itag, since it is parsed with Integer.parseInt and compared
     * with each stream's itag text.
     */
    private final Quality quality;

    public YouTubeUrlProcessor(String url, Quality quality) {
        Uri uri = Uri.parse(url);
        // The v query parameter wins; without it the last path segment is taken, so watch?v=abc
        // and youtu.be/abc both give abc.
        String id = uri.getQueryParameter("v");
        // A URL with neither, such as a bare host, leaves the id null or empty, and both retrieve
        // methods then return null.
        this.videoId = TextUtils.isEmpty(id) ? uri.getLastPathSegment() : id;
        this.quality = quality;
    }

    @Override
    public String retrieveDirectVideoUrl(Object... pVarArgs) {
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        try {
            // The id is Uri-encoded before being appended, so unusual characters cannot break the
            // query.
            Map<String, String> info = parseQuery(read(VIDEO_INFO_URL + Uri.encode(videoId)));
            // A non-numeric quality text throws NumberFormatException here, which the catch below
            // turns into null.
            Format wanted = new Format(Integer.parseInt(quality.toString()));
            boolean listed = false;
            // fmt_list holds "itag/WxH/..." entries, one per format the video has.
            for (String format : String.valueOf(info.get("fmt_list")).split(",")) {
                // Format's own equals decides whether an entry stands for the wanted format; one
                // match is enough, later entries are still read.
                if (!TextUtils.isEmpty(format) && wanted.equals(new Format(format))) {
                    listed = true;
                }
            }
            // Both the listing and the stream map are required; either one missing ends in null
            // without searching.
            if (!listed || info.get("url_encoded_fmt_stream_map") == null) {
                return null;
            }
            // Each comma-separated stream is itself a form-encoded query such as
            // itag=18&url=...&sig=..., decoded by parseQuery.
            for (String stream : info.get("url_encoded_fmt_stream_map").split(",")) {
                Map<String, String> streamInfo = parseQuery(stream);
                // The first stream with the same itag and a url wins.
                if (quality.toString().equals(streamInfo.get("itag")) && streamInfo.get("url") != null) {
                    String sig = streamInfo.get("sig");
                    // A sig is appended as the signature parameter; without one the url is
                    // returned unchanged.
                    return TextUtils.isEmpty(sig) ? streamInfo.get("url") : streamInfo.get("url") + "&signature=" + sig;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Can't resolve YouTube video " + videoId, e);
        }
        return null;
    }

    @Override
    public String retrieveVideoThumbnailUrl(ThumbnailQuality pThumbnailQuality) {
        if (TextUtils.isEmpty(videoId)) {
            return null;
        }
        String name;
        // A ThumbnailQuality that is not a YouTubeThumbnailQuality throws ClassCastException here,
        // and null throws NullPointerException; neither is caught.
        switch ((YouTubeThumbnailQuality) pThumbnailQuality) {
            case FIRST: name = "0"; break;
            case SECOND: name = "1"; break;
            case THIRD: name = "2"; break;
            case FOURTH: name = "3"; break;
            case MAXIMUM: name = "maxresdefault"; break;
            case STANDARD_DEFINITION: name = "sddefault"; break;
            case MEDIUM: name = "mqdefault"; break;
            case HIGH: name = "hqdefault"; break;
            // Any other constant gets the default image; e.g. HIGH for id abc gives
            // abc/hqdefault.jpg after THUMBNAIL_URL.
            default: name = "default"; break;
        }
        return THUMBNAIL_URL + videoId + "/" + name + ".jpg";
    }

    private static Map<String, String> parseQuery(String query) throws Exception {
        Map<String, String> values = new HashMap<>();
        // Pairs without = or with an empty name (= at index 0) are skipped, and a repeated name
        // keeps its last value.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                // Splitting on & before decoding keeps encoded & characters inside values, such as
                // a stream url, from breaking pairs; decoding then turns + into a space and %26
                // into &.
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String read(String url) throws Exception {
        // The whole body is returned as UTF-8 text; an HTTP status of 400 or above makes
        // getInputStream throw, and the exception reaches the caller's catch.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
