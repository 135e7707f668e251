package dk.daltario.stp.dialognet.ui.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import dk.daltario.stp.dialognet.utils.AppConfig;
import dk.daltario.stp.dialognet.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * AsyncTask used to save media from a content uri to the device storage
 */
public class CloudMediaLoaderTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "CloudMediaLoaderTask";

    /**
     * Context
     */
    private Context context;
    /**
     * Resource uri
     */
    private Uri uri;

    /**
     * Returned media type, docImage or docVideo
     */
    private String type;

    /**
     * Callback interface
     */
    public interface GoogleMediaLoaderListener {

        /**
         * Called when saving media start
         */
        void savingStarted();

        /**
         * Called when saving media ends
         *
         * @param mediaPath file path on the device
         * @param type      media type (docImage/docVideo)
         */
        void savingFinished(String mediaPath, String type);
    }

    /**
     * Callback listener
     */
    private GoogleMediaLoaderListener listener;

    /**
     * AsyncTask constructor
     *
     * @param context  context used to resolve the uri
     * @param mediaUrl Uri to media
     * @param listener callback implementation
     */
    public CloudMediaLoaderTask(Context context, Uri mediaUrl, GoogleMediaLoaderListener listener) {
        uri = mediaUrl;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //Call listener
        listener.savingStarted();
    }

    @Override
    protected String doInBackground(Void... params) {
        File dest = null;

        OutputStream fileOutputStream = null;
        InputStream inputStream = null;
        try {
            ContentResolver cR = context.getContentResolver();
            type = cR.getType(uri);
            // getType can return null for an unknown uri; the exception is caught below and dest
            // stays null.
            if (type.contains("image")) {
                type = "docImage";
                // Any type that does not contain "image" is saved as video with an .mp4 name.
                dest = new File(Utils.getStorageDirectory(), AppConfig.getInstance().getFileNamePrefix() + String.valueOf(System.currentTimeMillis()) + ".jpg");
            } else {
                type = "docVideo";
                dest = new File(Utils.getStorageDirectory(), AppConfig.getInstance().getFileNamePrefix() + String.valueOf(System.currentTimeMillis()) + ".mp4");
            }

            // Both the input and the output stream are closed in finally.
            inputStream = context.getContentResolver().openInputStream(uri);
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(dest));
            copyStream(inputStream, fileOutputStream);
        } catch (Exception e) {
            Log.e(TAG, "Can't load media.");
            dest = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Can't close input stream.");
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Can't close output stream.");
                }
            }
        }

        // An empty string means no destination was chosen, so callers must check for it.
        return dest != null ? dest.getAbsolutePath() : "";
    }

    @Override
    protected void onPostExecute(String mediaPath) {
        // type is null when the mime lookup failed before it was assigned.
        listener.savingFinished(mediaPath, type);
    }

    /**
     * Copy content from source to output stream
     *
     * @param source    stream with content
     * @param copyTo    stream to copy to
     * @throws IOException when IO exception occurs
     */
    public static void copyStream(InputStream source, OutputStream copyTo) throws IOException {
        // Copies until read returns -1, in chunks of up to 1024 bytes; neither stream is closed
        // here.
        int n = 0;
        byte[] buffer = new byte[1024];
        while (-1 != (n = source.read(buffer))) {
            copyTo.write(buffer, 0, n);
        }
    }
}
