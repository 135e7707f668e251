/*
 * Lazily created singleton around one private SharedPreferences file. Each typed getter returns a
 * fixed default for a missing key. Each setter writes one value and commits it at once.
 */
package dk.daltario.stp.core.utils.user;

import android.content.Context;
import android.content.SharedPreferences;

import dk.daltario.stp.core.network.NetworkConfig;

/**
 * Keeps the current user's session values in the shared preferences.
 */
public class UserPreferences {

    private static final String FILE_NAME = "user_preferences";
    private static UserPreferences instance;

    private UserPreferences() {
    }

    // Read through the current application each time, so a new application instance sees its own file
    private SharedPreferences sharedPreferences() {
        return NetworkConfig.application.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Lazy creation is not synchronized, so two threads calling first at the same moment may each
     * build an instance. The object has no fields, so either instance behaves the same.
     */
    public static UserPreferences getInstance() {
        if (instance == null)
            instance = new UserPreferences();

        return instance;
    }

    public long getLong(String key) {
        // Missing keys give 0, null and false, so a stored 0 or false cannot be told apart from an
        // absent key.
        return sharedPreferences().getLong(key, 0);
    }

    public String getString(String key) {
        return sharedPreferences().getString(key, null);
    }

    public boolean getBoolean(String key) {
        return sharedPreferences().getBoolean(key, false);
    }

    public void set(String key, long value) {
        // commit writes to storage on the calling thread before returning.
        sharedPreferences().edit().putLong(key, value).commit();
    }

    public void set(String key, String value) {
        sharedPreferences().edit().putString(key, value).commit();
    }

    public void set(String key, boolean value) {
        sharedPreferences().edit().putBoolean(key, value).commit();
    }

    /**
     * Removes every key in this file, not only the ones this class's callers set.
     */
    public void clearUserPref() {
        sharedPreferences().edit().clear().commit();
    }
}
