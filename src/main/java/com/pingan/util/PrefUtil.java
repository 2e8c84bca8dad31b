/*
 * Wraps one private SharedPreferences file for typed reads and writes. getInstance and getPrefs
 * build a new wrapper on every call, but each wrapper opens the same named file through the
 * application context, so a value written through one is seen by all.
 */
package com.pingan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的 SharedPreferences 读写
 */
public class PrefUtil {

    private static final String PREF_NAME = "tspa_prefs";

    private SharedPreferences prefs;

    private PrefUtil(Context context) {
        // Using the application context keeps the wrapper from holding on to whatever activity was
        // passed in.
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static PrefUtil getInstance(Context context) {
        return new PrefUtil(context);
    }

    public static PrefUtil getPrefs(Context context) {
        return getInstance(context);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after the write sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as an empty string, so callers cannot tell an absent value from a
        // stored empty one.
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
