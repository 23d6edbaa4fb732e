/*
 * Static helpers over the default shared preferences of the application context stored by Touch,
 * so callers need no Context. Writes use apply, which returns before the value reaches disk.
 */
package com.fa.touch.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fa.touch.Touch;

/**
 * Reads and writes flags in the app's default shared preferences.
 */
public class PrefUtils {

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences preferences() {
        // Needs Touch.onCreate to have run first.
        return PreferenceManager.getDefaultSharedPreferences(Touch.getTouchContext());
    }
}
