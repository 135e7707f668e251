/*
 * Thin wrapper over a private SharedPreferences file, with typed getters and setters keyed by
 * strings the caller supplies.
 */
package dk.daltario.stp.statistics.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The statistics identity in its own preferences file; a missing key reads as "", 0 or false.
 */
public final class Preferences {

    private static final String PREFERENCES_NAME = "statistics";

    private final SharedPreferences sharedPreferences;

    private Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        // Returns a new wrapper on each call; all wrappers read the same named preferences file.
        return new Preferences(context);
    }

    public String getString(String key) {
        // Reading a key that was stored under another type throws ClassCastException, so each key
        // must keep one type.
        return sharedPreferences.getString(key, "");
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, 0L);
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void set(String key, String value) {
        // apply writes to disk in the background, so readers see the new value at once even though
        // it may not be saved yet.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void set(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void set(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
