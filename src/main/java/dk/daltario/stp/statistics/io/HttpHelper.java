/*
 * Sends one JSON body as an HTTP POST with HttpURLConnection and returns the response text. Every
 * failure path, whether a thrown exception or a non-2xx status, ends in null, and the finally
 * block always disconnects the connection.
 */
package dk.daltario.stp.statistics.io;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous JSON POST; it must not run on the main thread.
 */
public class HttpHelper {

    private static final String TAG = "HttpHelper";
    /**
     * Used for both the connect and the read timeout, so one call can block for more than 30
     * seconds in total.
     */
    private static final int TIMEOUT_MS = 30000;

    /**
     * Returns the response body, or null when the request fails or the server answers with an error
     * status.
     */
    public String executePostRequest(String url, String jsonBody) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            OutputStream out = connection.getOutputStream();
            out.write(jsonBody.getBytes("UTF-8"));
            out.close();

            // Integer division keeps only the status class: 200 and 204 give 2 and pass, while 404
            // gives 4 and returns null before anything is read.
            if (connection.getResponseCode() / 100 != 2)
                return null;

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            in.close();
            // The bytes are gathered first and decoded once, so multi-byte UTF-8 characters split
            // across buffer reads stay intact.
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Post to " + url + " failed", e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
