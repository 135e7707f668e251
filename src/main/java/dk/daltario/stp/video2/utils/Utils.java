/*
 * Static helpers: a two-part file name check and a thread-safe generator of view IDs.
 */
package dk.daltario.stp.video2.utils;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class Utils {

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    public static boolean validateFileName(String oldFilename) {
        boolean validFileName = false;

        if (!TextUtils.isEmpty(oldFilename)) {
            // "clip.mp4" gives 2 non-empty parts and passes. "a.b.c" gives 3 parts and fails.
            // "clip." gives only ["clip"], since split drops trailing empty parts. ".mp4" has an
            // empty first part.
            String[] results = oldFilename.split("\\.");

            if (results.length == 2) {
                if (!TextUtils.isEmpty(results[0]) && !TextUtils.isEmpty(results[1])) {
                    validFileName = true;
                }
            }
        }

        return validFileName;
    }

    public static int generateViewId() {
        // Compare-and-set loop: it returns the current value and advances the counter, retrying if
        // another thread changed it first. IDs run from 1 to 16,777,215 and then wrap.
        for (; ; ) {
            int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
