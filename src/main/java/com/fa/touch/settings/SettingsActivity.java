package com.fa.touch.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.fa.touch.R;

/**
 * The settings screen. Its entries for site pages open them in TabNavigationActivity.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
