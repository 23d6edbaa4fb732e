package com.fa.touch.tray;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's preferences, as MainActivity makes them at start.
 */
public class TrayAppPreferences {
    private final SharedPreferences preferences;

    public TrayAppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
