/*
 * Wraps one SharedPreferences instance with typed getters and setters. Each setter opens a fresh
 * editor and commits it with apply(), so the in-memory value changes at once and the disk write
 * happens later in the background.
 */
package com.welvavan.sdk.framework.base.utils;

import android.content.SharedPreferences;

/**
 * Base class of the preference stores. Writes use apply().
 */
public class SharedPref {

    private final SharedPreferences preferences;

    public SharedPref(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /** Null when absent. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** -1 when absent. */
    public long getLong(String key) {
        // Because a missing key maps to -1, a stored -1 cannot be told apart from a missing key.
        return getLong(key, -1);
    }

    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
