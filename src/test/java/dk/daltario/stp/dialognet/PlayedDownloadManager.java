/*
 * A Robolectric shadow for DownloadManager that performs each download inside enqueue. The base
 * shadow records the request and assigns the id, then the request's URI is opened with
 * HttpURLConnection and the body copied to the destination file on a 200. Success or failure is
 * recorded on the request's shadow, and ACTION_DOWNLOAD_COMPLETE with the id is posted to the main
 * looper. A caller sees a finished download as soon as enqueue returns and receives the broadcast
 * the next time the main looper runs.
 */
package dk.daltario.stp.dialognet;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * The DownloadManager as the host plays it (robolectric.properties registers it): an enqueued
 * request's URL is fetched into its destination at once, the request is marked successful (failed
 * when the server answers other than 200), and ACTION_DOWNLOAD_COMPLETE is posted with its id. Done
 * at enqueue, so an app thread that polls the download until it ends doesn't keep the main looper busy.
 */
@Implements(DownloadManager.class)
public class PlayedDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        // The base shadow stores the request and hands out the id that the status and the
        // broadcast refer to.
        long id = super.enqueue(request);
        ShadowRequest shadow = shadowOf(request);
        try {
            // The connection is cast to HttpURLConnection, so a URI of another scheme fails the
            // cast and ends as a failed download in the catch.
            HttpURLConnection connection = (HttpURLConnection) new URL(shadow.getUri().toString()).openConnection();
            // Any code other than 200 leaves no file written and marks the request failed.
            boolean ok = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            if (ok) {
                try (InputStream in = connection.getInputStream()) {
                    // REPLACE_EXISTING overwrites a file already at the destination instead of
                    // throwing.
                    Files.copy(in, new File(shadow.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            connection.disconnect();
            shadow.setStatus(ok ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
        } catch (Exception e) {
            // Connection, read and write errors all end as STATUS_FAILED instead of escaping
            // enqueue.
            shadow.setStatus(DownloadManager.STATUS_FAILED);
        }
        // Sent once the caller is through, so a receiver registered after enqueue gets it too.
        final Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
        // The broadcast is posted for both outcomes, so a receiver must read the status to tell
        // them apart.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RuntimeEnvironment.getApplication().sendBroadcast(complete);
            }
        });
        return id;
    }
}
