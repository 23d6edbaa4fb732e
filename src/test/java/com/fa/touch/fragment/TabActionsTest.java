/*
 * Robolectric tests for the main screen's tab actions and the upload screen, each checking
 * outcomes rather than internals: web view reload counts, scroll positions, toolbar item
 * visibility, started intents, stored preferences and loaded URLs. showTab selects a tab through
 * the sliding tab layout, idles, and then looks up that tab's web view by id. Every test starts
 * its own activity. The menu test writes preferences and installs packages before starting a
 * second main activity, so that the new activity sees those settings.
 */
package com.fa.touch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fa.donation.DonateActivity;
import com.fa.touch.AppHarness;
import com.fa.touch.MainActivity;
import com.fa.touch.R;
import com.fa.touch.activity.UploadMediaActivityLollipop;

import org.junit.Test;

public class TabActionsTest extends AppHarness {
    /**
     * Indexed by tab position: 0 news, 1 friends, 2 messages, 3 notifications. Because showTab
     * indexes this array directly, tab must be in 0..3.
     */
    private static final int[] WEB_VIEWS = { R.id.TabNewsWebView, R.id.TabFriendsWebView,
            R.id.TabMessagesWebView, R.id.TabNotificationsWebView };

    private static WebView showTab(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        // Runs pending main-thread work so that the selected tab's views exist before findViewById
        // looks for them.
        idle();
        return (WebView) activity.findViewById(WEB_VIEWS[tab]);
    }

    @Test
    public void pullAtTheTopReloadsAndPageLoadsShowTheIndicator() {
        WebView feed = showTab(startMain(), 0);
        // A press at y 10 and a release at y 400 make a 390 px downward drag while the page is
        // scrolled to 0, which must count as exactly one pull-to-refresh reload.
        touch(feed, MotionEvent.ACTION_DOWN, 10);
        touch(feed, MotionEvent.ACTION_UP, 400);
        assertEquals(1, shadowOf(feed).getReloadInvocations());
        // With the page scrolled down 50 px, the same drag must not reload, so the count stays at
        // 1.
        feed.scrollTo(0, 50);
        touch(feed, MotionEvent.ACTION_DOWN, 10);
        touch(feed, MotionEvent.ACTION_UP, 400);
        assertEquals(1, shadowOf(feed).getReloadInvocations());

        // Calls the registered client directly to simulate a page load. The indicator is the
        // ProgressBar found inside the web view's parent, not an activity-wide one.
        shadowOf(feed).getWebViewClient().onPageStarted(feed, "https://m.facebook.com", null);
        ProgressBar indicator = find((View) feed.getParent(), ProgressBar.class);
        assertTrue(indicator.isShown() && indicator.isIndeterminate());
        shadowOf(feed).getWebViewClient().onPageFinished(feed, "https://m.facebook.com");
        assertFalse(indicator.isShown());
    }

    @Test
    public void tabMenusRefreshScrollAndOpenMessaging() {
        MainActivity activity = startMain();
        // Default settings: back-to-top is hidden and messaging is shown. With the messaging
        // package not installed, messaging is expected to open a market URI for it.
        for (int tab = 0; tab < 4; tab++) {
            WebView web = showTab(activity, tab);
            Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            assertFalse(menu.findItem(R.id.action_backtotop).isVisible());
            assertTrue(menu.findItem(R.id.action_messaging).isVisible());
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            assertEquals(1, shadowOf(web).getReloadInvocations());
            shadowOf(activity).clickMenuItem(R.id.action_messaging);
            assertEquals(Uri.parse("market://details?id=com.facebook.orca"), started().getData());
        }

        // Second pass: the donation and messaging packages are installed and both preferences are
        // false. Each tab should now show back-to-top and hide messaging.
        install("com.fa.donation.xl");
        install("com.facebook.orca");
        prefs.edit().putBoolean("hide_backtotop", false).putBoolean("show_messenger", false).commit();
        activity = startMain();
        for (int tab = 0; tab < 4; tab++) {
            WebView web = showTab(activity, tab);
            Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            assertTrue(menu.findItem(R.id.action_backtotop).isVisible());
            assertFalse(menu.findItem(R.id.action_messaging).isVisible());
            web.scrollTo(0, 200);
            shadowOf(activity).clickMenuItem(R.id.action_backtotop);
            // Scrolling to 200 and then choosing back-to-top must leave scrollY at 0 on every tab.
            assertEquals(0, web.getScrollY());
            // clickMenuItem still dispatches the hidden item, so the handler runs. With the
            // package now installed, it must launch that package directly instead of the store.
            shadowOf(activity).clickMenuItem(R.id.action_messaging);
            assertEquals("com.facebook.orca", started().getComponent().getPackageName());
        }
    }

    @Test
    public void gatedMenuOptionsWithoutDonationOpenDonateAndGoBack() {
        // No donation package is installed here, so after a tab is shown both preferences are
        // expected to be reset to true and DonateActivity to be started.
        prefs.edit().putBoolean("hide_backtotop", false).putBoolean("show_messenger", false).commit();
        showTab(startMain(), 2);
        assertTrue(prefs.getBoolean("hide_backtotop", false));
        assertTrue(prefs.getBoolean("show_messenger", false));
        assertEquals(DonateActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void feedButtonOpensUploadThroughTheSheetAndFoldsBack() {
        MainActivity activity = startMain();
        View fab = activity.findViewById(R.id.fabbutton);
        View sheet = activity.findViewById(R.id.bottom_sheet);
        // The click must swap visibility (sheet VISIBLE, button INVISIBLE) and start the upload
        // activity for a result, with extra "intent" set to "reveal".
        fab.performClick();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(View.INVISIBLE, fab.getVisibility());
        Intent upload = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UploadMediaActivityLollipop.class.getName(), upload.getComponent().getClassName());
        assertEquals("reveal", upload.getStringExtra("intent"));
        // A cancelled result must fold the sheet back, restoring the button.
        shadowOf(activity).receiveResult(upload, Activity.RESULT_CANCELED, null);
        assertEquals(View.INVISIBLE, sheet.getVisibility());
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void uploadGivesThePickedFileOrNothingToThePage() {
        UploadMediaActivityLollipop upload = start(UploadMediaActivityLollipop.class, new Intent());
        WebView web = (WebView) upload.findViewById(R.id.TabsSettingsWebView);
        // Holds, per attempt, the array handed to the page's callback. Attempt 0 returns RESULT_OK
        // and attempt 1 returns RESULT_CANCELED.
        final Uri[][] given = new Uri[2][];
        Uri picked = Uri.parse("content://media/external/images/1");
        for (int i = 0; i < 2; i++) {
            final int attempt = i;
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    given[attempt] = value;
                }
            }, null);
            Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
            // Both attempts return the same data intent and only the result code differs. So
            // given[1] stays null either because the callback received null or because it was
            // never called; assertNull cannot tell these apart.
            shadowOf(upload).receiveResult(chooser, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().setData(picked));
        }
        assertEquals(picked, given[0][0]);
        assertNull(given[1]);
    }

    @Test
    public void friendsButtonShowsTheFriendsList() {
        MainActivity activity = startMain();
        WebView friends = showTab(activity, 1);
        ((View) friends.getParent()).findViewById(R.id.fabbutton).performClick();
        assertEquals("https://m.facebook.com/friends/center/friends/", shadowOf(friends).getLastLoadedUrl());
    }
}
