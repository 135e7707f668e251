/*
 * Helpers for views and drawables that pick the right framework call for the running API level,
 * convert dip to pixels, and build new drawables from a background type pair.
 */
package dk.daltario.stp.calendar.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;

import dk.daltario.stp.calendar.ui.style.extension.BackgroundType;

public final class ViewUtils {


    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            // View.setBackground exists from API 16, which is above ICE_CREAM_SANDWICH_MR1; older
            // devices use the deprecated setter.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                view.setBackground(drawable);
            } else {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Get new instance of background
     *
     * @param backgroundPair Pair with background type and drawable or resource id
     * @param context        Context
     * @return New instance of drawable background
     */
    @SuppressWarnings("deprecation")
    public static Drawable getNewDrawableFromPair(Pair<BackgroundType, Object> backgroundPair, Context context) {
        // newDrawable on the constant state gives a new Drawable instance for each call, so each
        // view holds its own object. For FROM_RESOURCES, second must be an Integer resource id.
        return backgroundPair.first == BackgroundType.FROM_CODE ?
                ((Drawable) backgroundPair.second).getConstantState().newDrawable() :
                context.getResources().getDrawable((Integer) backgroundPair.second).getConstantState().newDrawable();
    }


    public static int convertDipToPixels(int inDips, Context context) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inDips, r.getDisplayMetrics());

        // The cast truncates, e.g. 3 dip at density 1.5 gives 4.5 px and returns 4.
        return (int) px;
    }


    public static Drawable getDrawable(Context context, int res) {
        // The theme-aware overload exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(res, context.getTheme());
        } else {
            return context.getResources().getDrawable(res);
        }
    }
}
