/*
 * Stores a per-user display choice of NONE, SIMPLE or FANCY in a private SharedPreferences file
 * whose name ends with the current user ID. The single cached instance binds to that file when it
 * is first built. After the user changes, clearInstance must run so that getInstance opens the new
 * user's file.
 */
package dk.daltario.stp.dialognet.utils.zoom;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.DialogNetApplication;

public class ViewOptionPreferences {
    private static final String FIELD_VIEW_OPTION_VALUE = "view_option_value";
    private static ViewOptionPreferences instance;
    private String FILE_NAME = "view_option_preferences_";
    private SharedPreferences sharedPreferences ;

    public ViewOptionPreferences() {
        this.sharedPreferences =  DialogNetApplication.getInstance().getSharedPreferences(FILE_NAME + String.valueOf(UserManager.getCurrentUserID()), Context.MODE_PRIVATE);
    }

    public static ViewOptionPreferences getInstance() {
        if (instance == null)
            instance = new ViewOptionPreferences();

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }


    public void setViewOption(ViewOption viewOption) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(FIELD_VIEW_OPTION_VALUE, viewOption.name());
        editor.commit();
    }

    public ViewOption getViewOption() {
        // With no stored value this returns FANCY. A stored name that is not one of the enum
        // constants makes valueOf throw IllegalArgumentException.
        String viewOptionName = sharedPreferences.getString(FIELD_VIEW_OPTION_VALUE, ViewOption.FANCY.name());

        if (!TextUtils.isEmpty(viewOptionName))
            return ViewOption.valueOf(viewOptionName);

        return ViewOption.FANCY;
    }

    public enum ViewOption {
        NONE,
        SIMPLE,
        FANCY
    }
}
