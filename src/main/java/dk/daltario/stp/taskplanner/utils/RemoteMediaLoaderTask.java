/*
 * Copies media from a content Uri into a new local file on a background thread, then reports the
 * file path and MIME type to a listener. onPreExecute calls savingStarted on the UI thread.
 * doInBackground resolves the type, picks the output file and streams the bytes. onPostExecute
 * passes the path and type to savingFinished. The type field is written in the background and read
 * only after the work completes.
 */
package dk.daltario.stp.taskplanner.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RemoteMediaLoaderTask extends AsyncTask<Void, Void, String> {
  private static final String TAG = "CloudMediaLoaderTask";

  private Uri uri;
  /**
   * Written in doInBackground and read in onPostExecute; it stays null if getType returns null or
   * the resolver fails first.
   */
  private String type;
  private Context context;
  private GoogleMediaLoaderListener listener;

  public RemoteMediaLoaderTask(Context context, Uri imageUri, GoogleMediaLoaderListener listener) {
    this.uri = imageUri;
    this.listener = listener;
    this.context = context;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // The listener is not null-checked, so it must be supplied.
    listener.savingStarted();
  }

  @Override
  protected String doInBackground(Void... voids) {
    InputStream in = null;
    OutputStream out = null;
    File imageFile = null;

    try {
      ContentResolver cR = context.getContentResolver();
      type = cR.getType(uri);

      // A null MIME type makes contains throw, and the catch below turns that, like any copy
      // failure, into an empty path.
      if (type.contains("image")) {
        // Image types and all other types pass different arguments to getOutputMediaFile.
        imageFile = FileUtils.getOutputMediaFile(1);
      } else {
        imageFile = FileUtils.getOutputMediaFile(2);
      }
      in = context.getContentResolver().openInputStream(uri);
      out = new BufferedOutputStream(new FileOutputStream(imageFile));
      copyStream(in, out);
    } catch (Exception e) {
      Log.e(TAG, "Can't load media.");
      imageFile = null;
    } finally {
      // Both streams are closed here whether copying succeeded or not; closing the buffered output
      // stream also flushes its remaining bytes to the file.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Log.e(TAG, "Can't close input stream.");
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          Log.e(TAG, "Can't close output stream.");
        }
      }
    }
    // An empty string means the media could not be copied, so no partial file is reported.
    return imageFile != null ? imageFile.getAbsolutePath() : "";
  }

  @Override
  protected void onPostExecute(String mediaUrl) {
    listener.savingFinished(mediaUrl, type);
  }

  /**
   * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read. It
   * neither flushes nor closes either stream, so the caller owns both.
   */
  public static void copyStream(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[1024];
    int bytesRead;
    while ((bytesRead = in.read(buffer)) != -1) {
      out.write(buffer, 0, bytesRead);
    }
  }

  public interface GoogleMediaLoaderListener {
    void savingStarted();

    void savingFinished(String path, String type);
  }

}
