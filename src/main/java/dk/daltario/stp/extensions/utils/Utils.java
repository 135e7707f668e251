/*
 * Converts a dip count to whole pixels using the display density of the context's resources.
 */
package dk.daltario.stp.extensions.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public final class Utils {

    public static int convertDipToPixels(Context context, int dipValue) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue,
                r.getDisplayMetrics()
        );
        // The cast truncates toward zero: 3 dip at density 1.5 gives 4.5, which is returned as 4.
        return (int) px;
    }
}
