/*
 * Keeps server endpoints that can be changed at run time in a private preferences file, and falls
 * back to the string resources when a key was never saved. One shared instance opens the file on
 * first use. Setters store a string under a key, and getters read it back or return the default.
 * Before any setBaseUrl call, for instance, getBaseUrl returns the development_server_url
 * resource.
 */
package dk.daltario.stp.dialognet.utils;

import android.content.SharedPreferences;
import android.support.annotation.StringRes;

import dk.daltario.stp.dialognet.DialogNetApplication;
import dk.daltario.stp.dialognet.R;

public class AppSettings {

    private static AppSettings instance;
    private static final String SETTINGS_FILE_POSTFIX = "_Settings";

    /**
     * Preference keys; renaming one makes earlier saved values unreachable, so its getter returns
     * the default.
     */
    private static final String BASE_URL = "baseUrl";
    private static final String API_VERSION = "apiVersion";
    private static final String PUSH_URL = "pushUrl";
    private static final String TASK_PLANNER_URL = "taskPlanerUrl";

    private SharedPreferences settingsPreferences;

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    private AppSettings() {
        DialogNetApplication application = DialogNetApplication.getInstance();
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        settingsPreferences = application.getSharedPreferences(getSettingsFileName(), 0);
    }

    public void setBaseUrl(String baseUrl){
        saveValue(BASE_URL, baseUrl);
    }

    public String getBaseUrl(){
        return getValue(BASE_URL, getFromResources(R.string.development_server_url));
    }

    public void setApiVersion(String apiVersion){
        saveValue(API_VERSION, apiVersion);
    }

    public String getApiVersion(){
        return  getValue(API_VERSION, getFromResources(R.string.stp_api_version));
    }

    public void setPushServiceUrl(String pushUrl){
        saveValue(PUSH_URL, pushUrl);
    }

    public String getPushServiceUrl(){
        return getValue(PUSH_URL, getFromResources(R.string.push_service_url));
    }

    public void setTaskPlannerUrl(String taskPlannerUrl) {
        saveValue(TASK_PLANNER_URL, taskPlannerUrl);
    }

    public String getTaskPlannerApiUrl(){
        return getValue(TASK_PLANNER_URL, getFromResources(R.string.task_planner_api_url));
    }

    // Save settings to preferences
    private void saveValue(String key, String value){
        SharedPreferences.Editor editor = settingsPreferences.edit();
        // A null value removes the key, so the getter falls back to its resource default again.
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following get sees the new value.
        editor.apply();
    }

    private String getValue(String key, String defaultValue){
        return settingsPreferences.getString(key, defaultValue);
    }

    /**
     * Looked up on each call, so the default follows the current resources.
     */
    private String getFromResources(@StringRes int id){
        return DialogNetApplication.getInstance().getResources().getString(id);
    }

    /**
     * The package name plus "_Settings"; for example, a.b becomes a.b_Settings.
     */
    public String getSettingsFileName() {
        return DialogNetApplication.getInstance().getPackageName() + SETTINGS_FILE_POSTFIX;
    }
}
