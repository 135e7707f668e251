/*
 * Two text helpers: one sets a bundled Roboto font from the assets on a view when that view is a
 * TextView, and the other uppercases a string's first character.
 */
package dk.daltario.stp.dialognet.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import dk.daltario.stp.dialognet.DialogNetApplication;

public class DialogNetTextUtils {

    public static enum FontTypeface {
        RobotoBold("fonts/Roboto-Bold.ttf"),
        RobotoRegular("fonts/Roboto-Regular.ttf"),
        RobotoLight("fonts/Roboto-Light.ttf"),
        RobotoMedium("fonts/Roboto-Medium.ttf");

        /**
         * Path inside the assets folder, passed to Typeface.createFromAsset.
         */
        private final String value;
        FontTypeface(String str){
            this.value = str;
        }
    }

    public static void applyTypeface(View v, FontTypeface fontType) {
        // Each call loads the font anew. Any failure, such as a missing asset, is swallowed and
        // the view keeps its font, and views that are not TextViews are left alone.
        try {
            if (v instanceof TextView) {
                Resources res = DialogNetApplication.getInstance().getResources();
                Typeface tf = Typeface.createFromAsset(res.getAssets(), fontType.value);
                ((TextView) v).setTypeface(tf);
            }
        } catch (Exception e) {
        }
    }

    public static String capitalizeFirstLetter(String original){
        // Null and empty strings come back unchanged; "menu" becomes "Menu", using the default
        // locale.
        if(original == null || original.length() == 0){
            return original;
        }
        return original.substring(0, 1).toUpperCase() + original.substring(1);
    }
}
