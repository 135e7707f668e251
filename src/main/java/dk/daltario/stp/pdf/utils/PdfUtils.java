/*
 * Builds an absolute path for a PDF file name: inside the app's external files pdf folder when
 * external storage is mounted, otherwise directly in the internal cache directory.
 */
package dk.daltario.stp.pdf.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public final class PdfUtils {

    private static String PDF_STORAGE_FOLDER = "pdf/";

    public static String getFullPath(String fileName, Context context) {
        String fullPath;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File downloadFolder = context.getExternalFilesDir(PDF_STORAGE_FOLDER);
            if (downloadFolder != null) {
                // Creates the folder if needed; mkdirs returns false when it already exists, so
                // the logged value does not signal an error.
                Log.d("Created Folder:", String.valueOf(downloadFolder.mkdirs())); // 'false' is returned if folder already exists
            }
            File file = new File(downloadFolder, fileName);
            fullPath = file.getAbsolutePath();
        } else {
            fullPath = context.getCacheDir().getAbsolutePath() + File.separator + fileName;
        }
        return fullPath;
    }
}
