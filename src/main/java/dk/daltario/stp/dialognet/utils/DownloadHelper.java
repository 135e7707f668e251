/*
 * Downloads a file in one of two ways and reports progress, success or failure to an optional
 * FileDownloadCallBack on the main thread. The DownloadManager path enqueues a system download,
 * starts a thread that polls its progress, and registers a receiver that reports the finished file
 * path or the failure reason. The HttpURLConnection path streams the body on its own thread into a
 * temporary "_tmp" file and posts progress per chunk. It renames that file to the final name only
 * when the byte count matches the Content-Length. Every use of the callback checks for null first.
 */
package dk.daltario.stp.dialognet.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {

    /**
     * The file is saved in the app's external files folder at <folderName>/<fileName>; the folder is
     * created first if it is missing.
     */
    public static void downloadWithDownloadManager(final Activity activity,
                                            final String fileURL,
                                            final String fileName,
                                            final String folderName,
                                            final String notificationTitle,
                                            final String notificationDescription,
                                            final FileDownloadCallBack callBackListener) {
        final DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        File direct = activity.getExternalFilesDir(folderName);
        if (!direct.exists())
        {
            direct.mkdirs();
        }
        Uri uri = Uri.parse(fileURL);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription(notificationDescription);
        request.setTitle(notificationTitle);
        // Lets the media scanner index the file once it is finished.
        request.allowScanningByMediaScanner();
        request.setDestinationInExternalFilesDir(activity, folderName, fileName);

        // The returned id ties the poller and the receiver to this one download.
        final long enqueue = downloadManager.enqueue(request);
        // Polling starts before the receiver is registered, so progress can arrive first.
        postProgress(activity, downloadManager, enqueue, callBackListener);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // onReceive runs on the main thread. Any completion broadcast wakes it, and it then looks
        // up its own id, so while this download is still running neither branch matches and the
        // receiver stays registered.
        activity.registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context ctxt, Intent intent) {

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(enqueue);
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            // get the filename (uri) where the file is downloaded
                            activity.unregisterReceiver(this);
                            // The receiver is already unregistered here, so a later broadcast
                            // cannot report this download twice.
                            if(callBackListener != null) {
                                // COLUMN_LOCAL_FILENAME holds the absolute path of the saved file.
                                callBackListener.onFileLoadFinished(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)));
                            }
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            // get the error reason
                            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                            // The reason is DownloadManager's failure code, either an ERROR_
                            // constant or an HTTP status, and it is passed on unchanged.
                            activity.unregisterReceiver(this);
                            if(callBackListener != null) {
                                callBackListener.onDownloadFailed(reason);
                            }
                        }
                } }

        }, filter);
    }

    /**
     * Polls the row for downloadId in a loop on a new thread, posting bytes so far and total size
     * to the main thread on each pass. It stops after the pass that sees success or failure, so
     * the last counts still reach the listener, or at once when the row is gone.
     */
    private static void postProgress(final Context context,
                                     final DownloadManager downloadManager,
                                     final long downloadId,
                                     final FileDownloadCallBack callBackListener){
        // A handler on the main looper makes every callback run on the UI thread.
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isLoading = true;
                while (isLoading) {
                    DownloadManager.Query q = new DownloadManager.Query();
                    q.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(q);
                    // A removed download has no row, so polling stops.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        break;
                    }
                    final int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    // The total is -1 until the size is known.
                    final int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                        isLoading = false;
                    }
                    if(callBackListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBackListener.onPostProgress(bytes_downloaded, bytes_total);
                            }
                        });
                    }
                    cursor.close();
                }
            }
        }).start();
    }

    /**
     * Fetches fileUrl on a new thread and saves it under folderName, named after the last path
     * segment of the URL: a URL ending in /docs/a.pdf is written to a.pdf_tmp and then renamed to
     * a.pdf. Results go to the callback on the main thread, and every failure reports reason -1.
     */
    public static void downloadWithHttpUrlConnection(final Context context,
                                              final String fileUrl,
                                              final String folderName,
                                              final FileDownloadCallBack fileDownloadCallBack){
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(fileUrl);
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    int responseCode = httpConn.getResponseCode();

                    // Proceed only if the server responded OK
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // getContentLength is -1 when no length header is sent.
                        final int contentLength = httpConn.getContentLength();
                        // Prepare a folder for new file
                        File folder = context.getExternalFilesDir(folderName);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }

                        // Everything after the last slash, query string included, becomes the file
                        // name.
                        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length());
                        String saveTempFilePath = folder + File.separator + fileName + "_tmp";
                        final String resultFilepath = folder + File.separator + fileName;
                        // Create write stream for new file
                        InputStream inputStream = httpConn.getInputStream();
                        // Writing to the _tmp path keeps a partial download from appearing under
                        // the final name.
                        FileOutputStream outputStream = new FileOutputStream(saveTempFilePath);

                        // Start download file
                        int bytesRead = -1;
                        // Reads in 4 KB chunks and posts one progress update per chunk.
                        byte[] buffer = new byte[4096];
                        int bytesReadCount = 0;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                            bytesReadCount += bytesRead;
                            final int currentProgress = bytesReadCount;
                            if(fileDownloadCallBack != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fileDownloadCallBack.onPostProgress(currentProgress, contentLength);
                                    }
                                });
                            }
                        }

                        boolean isRenamedSuccessful = false;
                        File tempFile = null;
                        File resultFile = null;
                        // Only a complete body is renamed: with a Content-Length of 10000, reading
                        // 10000 bytes renames the file, while reading 9000 leaves
                        // isRenamedSuccessful false.
                        if (bytesReadCount == contentLength) {
                            tempFile = new File(saveTempFilePath);
                            resultFile = new File(resultFilepath);
                            isRenamedSuccessful = tempFile.renameTo(resultFile);
                        }

                        if (fileDownloadCallBack != null){
                            if (isRenamedSuccessful) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fileDownloadCallBack.onFileLoadFinished(resultFilepath);
                                    }
                                });
                            } else {
                                // Both files are set only when the sizes matched but the rename
                                // failed, so only that case deletes anything here.
                                if (tempFile != null) {
                                    tempFile.delete();
                                }
                                if (resultFile != null) {
                                    resultFile.delete();
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A size mismatch or failed rename reports the same -1 as
                                        // a non-200 status or an exception.
                                        fileDownloadCallBack.onDownloadFailed(-1);
                                    }
                                });
                            }
                        }
                        // The streams are closed after the callbacks are posted; the posted
                        // Runnables run later on the main thread.
                        outputStream.close();
                        inputStream.close();
                    } else if (fileDownloadCallBack != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                fileDownloadCallBack.onDownloadFailed(-1);
                            }
                        });
                    }
                    // A non-200 response is reported as reason -1.
                    httpConn.disconnect();
                }catch (Exception ex){
                    // Any exception, such as a malformed URL or a broken connection, is reported
                    // as -1.
                    if(fileDownloadCallBack != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                fileDownloadCallBack.onDownloadFailed(-1);
                            }
                        });
                    }
                }
            }
        }).start();

    }

    /**
     * All three methods are called on the main thread, and bytesTotal may be -1 when the size is
     * unknown.
     */
    public interface FileDownloadCallBack{
        void onPostProgress(int bytesDownloaded, int bytesTotal);
        void onFileLoadFinished(String filePath);
        void onDownloadFailed(int reason);
    }
}
