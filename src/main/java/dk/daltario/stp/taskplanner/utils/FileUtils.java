/*
 * Static helpers for media files: guessing a mime type from a file extension, resolving a content
 * Uri to a filesystem path, creating timestamped output files for camera captures and loading a
 * remote video's frame into an ImageView off the main thread. The methods share no state, and each
 * turns its failures into an empty string or null instead of throwing.
 */
package dk.daltario.stp.taskplanner.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * File and media helpers of the task planner.
 */
public final class FileUtils {

    /**
     * The only type codes getOutputMediaFile accepts; any other value makes it return null.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Mime type from the file extension of a path or URL; "" when unknown.
     */
    public static String getMimeType(String url) {
        String type = null;
        if (url != null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                // Lower-cased because MimeTypeMap keys are lower-case extensions, so "PHOTO.JPG"
                // still gives "image/jpeg"; a path without an extension gives an empty extension,
                // no type and so "".
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
            }
        }
        return type == null ? "" : type;
    }

    /**
     * Grabs a frame of a remote video off the main thread and shows it in the image view.
     */
    public static void retrieveVideoFrameFromVideo(final String videoUrl, final ImageView target) {
        // The thread-pool executor is used instead of the default serial one, so several frames
        // can load at the same time.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The form of setDataSource taking a header map is the one that accepts a
                    // remote URL; the empty map adds no headers.
                    retriever.setDataSource(videoUrl, new HashMap<String, String>());
                    return retriever.getFrameAtTime();
                } catch (Exception e) {
                    // Any failure, such as an unreachable URL or an unreadable format, yields
                    // null, and onPostExecute then leaves the view unchanged.
                    return null;
                } finally {
                    try {
                        // Released in finally so the retriever is freed whether or not a frame was
                        // read; an error from release is swallowed so it cannot replace the
                        // result.
                        retriever.release();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // onPostExecute runs on the main thread, so the view is only touched there; the
                // task holds the view until it ends.
                if (bitmap != null) {
                    target.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static boolean isFileFromCloud(Uri uri) {
        // A plain substring test on the Uri text: only content Uris of the Google Photos provider
        // count, and null gives false.
        return uri != null && uri.toString().contains("content://com.google.android.apps.photos.content");
    }

    /**
     * File path behind a media content Uri; "" when it can't be read.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String realPath = "";
        Cursor cursor = null;
        try {
            // Asks the provider only for the DATA column, which holds the file path of MediaStore
            // entries.
            cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null) {
                realPath = contentUri.getPath();
            } else if (cursor.moveToFirst()) {
                // An empty cursor leaves "", and a provider without a DATA column throws, which
                // the catch turns into "".
                realPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            realPath = "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // getString or getPath can give null; mapping it to "" means callers always get a string.
        return realPath == null ? "" : realPath;
    }

    /**
     * A new file for a picture (type 1, .jpg) or a video (type 2, .mp4); null for other types or
     * when the folder can't be made.
     */
    public static File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TaskPlanner");
        // Null only when the folder is missing and cannot be created, e.g. when storage is not
        // mounted or not writable.
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }
        // Locale.US keeps ASCII digits in the name; the stamp resolves to the second, so two files
        // of one type made within the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            return new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            return new File(mediaStorageDir, "VID_" + timeStamp + ".mp4");
        }
        return null;
    }
}
