/*
 * Opens SettingsActivity and clicks every preference row in adapter order. A switch row must flip
 * its stored boolean, and a row with an intent must start TabNavigationActivity with a "page"
 * extra. Rows of neither kind are clicked without checks. The collected switch keys and page
 * extras are compared as exact ordered lists.
 */
package com.fa.touch.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fa.touch.AppHarness;
import com.fa.touch.activity.TabNavigationActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsActivityTest extends AppHarness {

    @Test
    public void switchesWriteTheirKeysAndEntriesOpenTheirPages() {
        SettingsActivity activity = start(SettingsActivity.class, new Intent());
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> switches = new ArrayList<>();
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference preference = (Preference) adapter.getItem(i);
            // For non-switch rows before is false. For switches it is the checked state before the
            // click.
            boolean before = preference instanceof SwitchPreference && ((SwitchPreference) preference).isChecked();
            list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            if (preference instanceof SwitchPreference) {
                switches.add(preference.getKey());
                // before is passed as the default, so if the click wrote no value under the key,
                // getBoolean returns before and the assertion fails.
                assertEquals(!before, prefs.getBoolean(preference.getKey(), before));
            } else if (preference.getIntent() != null) {
                Intent page = started();
                assertEquals(TabNavigationActivity.class.getName(), page.getComponent().getClassName());
                pages.add(page.getStringExtra("page"));
            }
        }
        // Compared with equals, so adding, removing or reordering a switch or page entry in the
        // settings screen changes these expected lists.
        assertEquals(Arrays.asList("notifications_activated", "messages_activated", "friendship_activated",
                "facebook_zero", "theme", "hide_tabs", "fullscreen", "lock", "hide_backtotop",
                "hide_backtotopfab", "show_messenger"), switches);
        assertEquals(Arrays.asList("help", "newssettings", "settings", "notifications", "licenses"), pages);
    }
}
