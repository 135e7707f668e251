/*
 * Resolves a video entity's URL off the main thread into a direct video URL, thumbnail and source
 * type, reporting to a listener on the UI thread. onPreExecute signals the start, doInBackground
 * reads one redirect target and then picks the source from the last path segment and the host
 * name, and onPostExecute hands over the result. Resolved URLs are written into the same entity it
 * was given, so callers see them through their own reference too.
 */
package dk.daltario.stp.video2.process;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import dk.daltario.stp.video2.entity.VideoEntity;
import dk.daltario.stp.video2.entity.extension.SupportedSource;
import dk.daltario.stp.video2.entity.vimeo.VideoQuality;
import dk.daltario.stp.video2.entity.vimeo.VimeoThumbnailQuality;
import dk.daltario.stp.video2.entity.youtube.Quality;
import dk.daltario.stp.video2.entity.youtube.YouTubeThumbnailQuality;
import dk.daltario.stp.video2.process.impl.VimeoUrlProcessor;
import dk.daltario.stp.video2.process.impl.YouTubeUrlProcessor;
import dk.daltario.stp.video2.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous process to analyze a given url.
 * This url can be of any kind.
 *
 * The output given in the callback onPostExecute() is the video entity, updated with
 * the direct video url and thumbnail when the source is recognized, together with
 * the detected source (Unknown when the url could not be recognized).
 */
public class UrlAsyncProcessor extends AsyncTask<Void, Void, Pair<VideoEntity, SupportedSource>> {

    private static final String TAG = "UrlAsyncProcessor";

    public interface UrlAsyncAnalyzerListener {
        void onAnalyzeFinished(Pair<VideoEntity, SupportedSource> pOutput);
        void onAnalyzeStarted();
    }

    /**
     * May be null; both callbacks are then skipped.
     */
    private UrlAsyncAnalyzerListener listener;

    // [+] INPUT Section
    private VideoEntity videoEntity;
    // [-] INPUT Section

    public UrlAsyncProcessor(VideoEntity videoEntity, UrlAsyncAnalyzerListener listener) {
        this.videoEntity = videoEntity;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(listener != null) {
            listener.onAnalyzeStarted();
        }
    }

    @Override
    protected Pair<VideoEntity, SupportedSource> doInBackground(Void... params) {

        Pair<VideoEntity, SupportedSource> lOutput = null;

        // A null or empty URL, or one failing Patterns.WEB_URL, skips all network work and yields
        // Unknown with the entity unchanged.
        String lUrl = videoEntity.getVideoUrl();
        if (!TextUtils.isEmpty(lUrl) && Patterns.WEB_URL.matcher(lUrl).matches()) {
            String lRealUrl = lUrl;
            // check if it is a tiny url
            String lTinyUrl = checkIfTiny(lUrl);
            // No Location header gives null, so the original URL is kept; a Location failing
            // WEB_URL, such as a relative path, is prefixed with the base application URL when one
            // is set.
            if (!TextUtils.isEmpty(lTinyUrl)) {
                if (!Patterns.WEB_URL.matcher(lTinyUrl).matches()) {
                    if (!TextUtils.isEmpty(videoEntity.getBaseApplicationUrl())) {
                        // adding base server url
                        lTinyUrl = videoEntity.getBaseApplicationUrl() + lTinyUrl;
                    }
                }
                lRealUrl = lTinyUrl;
            }

            // On failure getHostName returns the whole URL, so the contains checks below then test
            // the full string.
            String lHostname = getHostName(lRealUrl);
            String lFileName = Uri.parse(lRealUrl).getLastPathSegment();

            SupportedSource lSource;
            // Order matters: a last segment accepted by Utils.validateFileName wins before any
            // host check, and a direct link leaves the entity's URLs unchanged.
            if (!TextUtils.isEmpty(lFileName) && Utils.validateFileName(lFileName)) {
                lSource = SupportedSource.DirectLink;
            } else if (!TextUtils.isEmpty(lHostname) && lHostname.contains(SupportedSource.YouTube.toString())) {

                UrlProcessor lUrlProcessor = new YouTubeUrlProcessor(lRealUrl, Quality.WiFi);
                videoEntity.setVideoUrl(lUrlProcessor.retrieveDirectVideoUrl());
                videoEntity.setThumbnailUrl(lUrlProcessor.retrieveVideoThumbnailUrl(YouTubeThumbnailQuality.HIGH));
                lSource = SupportedSource.YouTube;
            } else if (!TextUtils.isEmpty(lFileName) && !TextUtils.isEmpty(lHostname) && lHostname.contains(SupportedSource.Vimeo.toString())) {

                UrlProcessor lUrlProcessor = new VimeoUrlProcessor(lFileName);
                videoEntity.setVideoUrl(lUrlProcessor.retrieveDirectVideoUrl(VideoQuality.MOBILE));
                videoEntity.setThumbnailUrl(lUrlProcessor.retrieveVideoThumbnailUrl(VimeoThumbnailQuality.HIGH));
                lSource = SupportedSource.Vimeo;
            } else {
                lSource = SupportedSource.Unknown;
            }
            lOutput = new Pair<>(videoEntity, lSource);
        } else {
            lOutput = new Pair<>(videoEntity, SupportedSource.Unknown);
        }

        return lOutput;
    }

    @Override
    protected void onPostExecute(Pair<VideoEntity, SupportedSource> pOutput) {
        super.onPostExecute(pOutput);

        // Called for Unknown results too, so the listener must cope with an entity whose URLs were
        // not replaced.
        if(listener != null) {
            listener.onAnalyzeFinished(pOutput);
        }
    }

    /**
     * Returns the Location header of the response: null when absent, or the input URL when opening
     * fails, including a ClassCastException for non-HTTP schemes. getHeaderField sends the request
     * implicitly.
     */
    private String checkIfTiny(String pUrl) {
        String lResultUrl = pUrl;
        URL lRootUrl = null;
        HttpURLConnection urlConnection = null;
        try {
            lRootUrl = new URL(pUrl);
            urlConnection = (HttpURLConnection) lRootUrl.openConnection();
            // Without this the connection would follow the redirect and the Location header of the
            // first response could not be read.
            urlConnection.setInstanceFollowRedirects(false);
            lResultUrl = urlConnection.getHeaderField("location");
        } catch (Exception e) {
            Log.e(TAG, "Can't check if is tiny url: " + pUrl);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return lResultUrl;
    }

    /**
     * Only URL parsing yields the host; the opened connection is never used and is released in the
     * finally block.
     */
    private String getHostName(String pUrl) {
        String lHostname = pUrl;
        URL lRootUrl = null;
        HttpURLConnection urlConnection = null;
        try {
            lRootUrl = new URL(pUrl);
            urlConnection = (HttpURLConnection) lRootUrl.openConnection();
            urlConnection.setInstanceFollowRedirects(false);
            lHostname = lRootUrl.getHost();
        } catch (Exception e) {
            Log.e(TAG, "Can't get url host name: " + pUrl);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return lHostname;
    }
}
