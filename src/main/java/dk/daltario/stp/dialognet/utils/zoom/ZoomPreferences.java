/*
 * Stores two per-user display settings, a high-contrast flag and a text zoom factor, in a private
 * SharedPreferences file named with the current user ID. getInstance caches one object bound to
 * the file chosen when it was built, so clearInstance is needed before another user's settings can
 * be read. The zoom factor is written as the float of a ZoomValue and read back either as that
 * enum or as the raw float.
 */
package dk.daltario.stp.dialognet.utils.zoom;

import android.content.Context;
import android.content.SharedPreferences;

import dk.daltario.stp.core.utils.user.UserManager;
import dk.daltario.stp.dialognet.DialogNetApplication;

/**
 * A class to manage the zoom preferences variables
 */

public class ZoomPreferences {

    private static ZoomPreferences instance;
    private String FILE_NAME = "zoom_preferences_";
    private static final String FIELD_CONTRAST = "contrast";
    private static final String FIELD_ZOOM_VALUE = "zoomValue";
    private SharedPreferences sharedPreferences;

    public ZoomPreferences() {
        this.sharedPreferences = DialogNetApplication.getInstance().getSharedPreferences(FILE_NAME + String.valueOf(UserManager.getCurrentUserID()), Context.MODE_PRIVATE);
    }

    public static ZoomPreferences getInstance() {
        if (instance == null)
            instance = new ZoomPreferences();

        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public boolean isHighContrastEnabled() {
        return sharedPreferences.getBoolean(FIELD_CONTRAST, false);
    }

    public void enableHighContrast(boolean isEnable) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FIELD_CONTRAST, isEnable);
        editor.commit();
    }

    public void setZoomValue(ZoomValue zoomValue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(FIELD_ZOOM_VALUE, zoomValue.value);
        editor.commit();
    }

    public ZoomValue getZoomValue() {
        // Matching uses exact float equality, which holds because setZoomValue only stores the
        // enum's own floats. For example, a stored 1.5f returns Large, while any other value such
        // as 1.25f falls through to Normal.
        float savedZoomValue = sharedPreferences.getFloat(FIELD_ZOOM_VALUE, ZoomValue.Normal.value);

        if (ZoomValue.Large.value == savedZoomValue) {
            return ZoomValue.Large;
        } else if (ZoomValue.XLarge.value == savedZoomValue) {
            return ZoomValue.XLarge;
        } else {
            return ZoomValue.Normal;
        }
    }

    public float getZoomValueAsFloat() {
        return sharedPreferences.getFloat(FIELD_ZOOM_VALUE, ZoomValue.Normal.value);
    }

    public enum ZoomValue {
        Normal(1.0f),
        Large(1.5f),
        XLarge(2f);

        private final float value;

        ZoomValue(float value) {
            this.value = value;
        }
    }
}
