/*
 * Checks the four preference-gated options against donation packages. Without a donation package,
 * MainActivity sets each option in GATED back to true and records one DonateActivity start per
 * key, and the donation list opens one market page per size. With a package installed through
 * install(), the tests check the dark colours, the hidden tabs, the hand-over to the fullscreen
 * screen and the unlock screen in turn.
 */
package com.fa.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.fa.donation.DonateActivity;
import com.fa.touch.activity.PremiumActivityLollipop;
import com.fa.touch.activity.TabNavigationActivity;
import com.fa.touch.settings.UnlockActivity;

import org.junit.Test;

public class DonationExtrasTest extends AppHarness {
    private static final String[] GATED = { "theme", "hide_tabs", "fullscreen", "lock" };

    /**
     * commit() writes before returning, so the screen started next reads false.
     */
    private void turnOff(String... keys) {
        for (String key : keys)
            prefs.edit().putBoolean(key, false).commit();
    }

    private static int color(View view) {
        // Throws ClassCastException when the background is not a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void withoutDonationGatedOptionsOpenDonateAndGoBack() {
        turnOff(GATED);
        assertFalse(DonateActivity.checkForDonation(app));
        startMain();
        // The keys are read in GATED order and each matching start is drained with started(), so
        // four keys expect four DonateActivity intents.
        for (String key : GATED) {
            assertTrue(key, prefs.getBoolean(key, false));
            assertEquals(DonateActivity.class.getName(), started().getComponent().getClassName());
        }
        ListView donations = find(start(DonateActivity.class, new Intent(app, DonateActivity.class)).getWindow().getDecorView(), ListView.class);
        String[] sizes = { "small", "standard", "medium", "large", "xl" };
        for (int i = 0; i < sizes.length; i++) {
            // Calls performItemClick with no view, position i and id i; position 0 maps to "small"
            // and position 4 to "xl" in the market URI.
            donations.performItemClick(null, i, i);
            assertEquals(Uri.parse("market://details?id=com.fa.donation." + sizes[i]), started().getData());
        }
        install("com.fa.donation.large");
        assertTrue(DonateActivity.checkForDonation(app));
    }

    @Test
    public void darkThemeAndHiddenTabsWithDonation() {
        install("com.fa.donation.small");
        turnOff("theme", "hide_tabs");
        MainActivity activity = startMain();
        assertEquals(Color.parseColor("#303030"), color(activity.findViewById(R.id.toolbar)));
        assertEquals(Color.parseColor("#303030"), color(activity.findViewById(R.id.sliding_tabstwo)));
        assertEquals(View.GONE, activity.findViewById(R.id.sliding_tabstwo).getVisibility());
        assertFalse(prefs.getBoolean("theme", true));
        // With a donation present, switching to the dark theme and hidden tabs starts no other
        // screen.
        assertNull(started());

        TabNavigationActivity page = start(TabNavigationActivity.class, new Intent(app, TabNavigationActivity.class).putExtra("page", "help"));
        assertEquals(Color.BLACK, page.getWindow().getStatusBarColor());
        assertEquals(Color.parseColor("#303030"), color(start(PremiumActivityLollipop.class, new Intent()).getWindow().getDecorView()));
    }

    @Test
    public void fullscreenModeOpensTheFullscreenScreen() {
        install("com.fa.donation.standard");
        turnOff("fullscreen");
        MainActivity activity = startMain();
        // MainActivity finishes itself, and the first start it records is PremiumActivityLollipop.
        assertTrue(activity.isFinishing());
        assertEquals(PremiumActivityLollipop.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void appLockLetsInOnlyWithTheRightCode() {
        install("com.fa.donation.medium");
        turnOff("lock");
        startMain();
        Intent lock = started();
        assertEquals(UnlockActivity.class.getName(), lock.getComponent().getClassName());
        // The code is stored after the lock intent was recorded but before UnlockActivity starts.
        prefs.edit().putString("lock_code", "1234").commit();
        UnlockActivity unlock = start(UnlockActivity.class, lock);
        EditText code = (EditText) unlock.findViewById(R.id.lock_code);
        Button button = (Button) unlock.findViewById(R.id.unlock_button);
        // Both an empty entry and a reversed code set the "Wrong code" error and start nothing.
        for (String wrong : new String[] { "", "4321" }) {
            code.setText(wrong);
            button.performClick();
            assertEquals("Wrong code", code.getError().toString());
            assertNull(started());
        }
        code.setText("1234");
        button.performClick();
        Intent unlocked = started();
        assertEquals("unlocked", unlocked.getStringExtra("state"));
        assertTrue(unlock.isFinishing());
        // An intent carrying state "unlocked" lets MainActivity start without showing the lock
        // screen again.
        start(MainActivity.class, unlocked);
        assertNull(started());

        UnlockActivity again = start(UnlockActivity.class, lock);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        prefs.edit().remove("lock_code").commit();
        // With no stored code, the unlock screen finishes at once and passes on state "unlocked".
        assertTrue(start(UnlockActivity.class, lock).isFinishing());
        assertEquals("unlocked", started().getStringExtra("state"));
    }
}
