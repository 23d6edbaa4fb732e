/*
 * Checks PremiumActivityLollipop, the fullscreen screen, with a donation package installed before
 * each test. The tests cover what its WebView loads from the launch intent, drawer items loading
 * in place, the buttons that preferences and scrolling show or hide, and the answer from the file
 * chooser. Buttons and pages are found by id, and starts are drained with started() or, for the
 * chooser, through the activity shadow's result queue.
 */
package com.fa.touch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.fa.touch.AppHarness;
import com.fa.touch.R;
import com.fa.touch.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;

public class PremiumActivityTest extends AppHarness {

    @Before
    public void donate() {
        install("com.fa.donation.xl");
    }

    private PremiumActivityLollipop startFullscreen(Intent intent) {
        return start(PremiumActivityLollipop.class, intent);
    }

    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.search_webview);
    }

    @Test
    public void loadsTheLaunchLinkAndFollowsTheTitle() {
        // An intent without data loads the mobile home page; an intent with a view URI loads that
        // URI.
        assertEquals("https://m.facebook.com", shadowOf(web(startFullscreen(new Intent()))).getLastLoadedUrl());
        PremiumActivityLollipop activity = startFullscreen(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/events/9")));
        WebView web = web(activity);
        assertEquals("https://m.facebook.com/events/9", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Events");
        assertEquals("Events", activity.getTitle());
        // A drag on the WebView from y 10 down to y 400 reloads it exactly once.
        touch(web, MotionEvent.ACTION_DOWN, 10);
        touch(web, MotionEvent.ACTION_UP, 400);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void drawerItemsLoadInPlaceOrOpenHelpAndSettings() {
        PremiumActivityLollipop activity = startFullscreen(new Intent());
        String m = "https://m.facebook.com/";
        // Uses the same positions as the main screen's drawer, but here each page loads in this
        // screen's own WebView instead of starting another activity.
        String[] pages = { null, null, m + "profile.php", m + "groups/",
                m + "search/trending-news/?ref=bookmark&app_id=343553122467255", null,
                m + "pages/launchpoint/?from=pages_nav_discover&ref=bookmarks", m + "photos/", m + "onthisday/",
                m + "events/", m + "saved/" };
        for (int position = 2; position < pages.length; position++) {
            if (pages[position] == null)
                continue;
            clickDrawerItem(activity, position);
            assertEquals(pages[position], shadowOf(web(activity)).getLastLoadedUrl());
        }
        // com.fa.hub is not installed in this test, so position 12 opens its store page.
        clickDrawerItem(activity, 12);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.fa.hub"), started().getData());
        clickDrawerItem(activity, 13);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void buttonsFollowTheSettingsAndTheScroll() {
        PremiumActivityLollipop activity = startFullscreen(new Intent());
        // With default preferences, the back-to-top button starts out gone and the floating button
        // stays gone after scrolling.
        assertEquals(View.GONE, activity.findViewById(R.id.backtotop_button).getVisibility());
        web(activity).scrollTo(0, 300);
        web(activity).scrollTo(0, 100);
        touch(web(activity), MotionEvent.ACTION_UP, 10);
        assertEquals(View.GONE, activity.findViewById(R.id.fabbutton).getVisibility());
        // Without Messenger installed, the messages button opens Messenger's market page.
        activity.findViewById(R.id.messages_button).performClick();
        assertEquals(Uri.parse("market://details?id=com.facebook.orca"), started().getData());
        activity.findViewById(R.id.add_button).performClick();
        assertEquals(UploadMediaActivityLollipop.class.getName(), started().getComponent().getClassName());

        // Setting these three preferences to false, installing Messenger and starting a new screen
        // shows the back-to-top button, and the messages button, though gone, launches the
        // Messenger package when clicked.
        prefs.edit().putBoolean("hide_backtotop", false).putBoolean("hide_backtotopfab", false)
                .putBoolean("show_messenger", false).commit();
        install("com.facebook.orca");
        activity = startFullscreen(new Intent());
        WebView web = web(activity);
        View fab = activity.findViewById(R.id.fabbutton);
        View menu = activity.findViewById(R.id.menu);
        assertTrue(activity.findViewById(R.id.backtotop_button).getVisibility() != View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.messages_button).getVisibility());
        activity.findViewById(R.id.messages_button).performClick();
        assertEquals("com.facebook.orca", started().getComponent().getPackageName());
        // Moving to 300 and lifting hides the floating button and the menu; moving back to 100
        // shows both again.
        web.scrollTo(0, 300);
        touch(web, MotionEvent.ACTION_UP, 10);
        assertEquals(View.INVISIBLE, fab.getVisibility());
        assertEquals(View.INVISIBLE, menu.getVisibility());
        web.scrollTo(0, 100);
        touch(web, MotionEvent.ACTION_UP, 10);
        assertTrue(fab.isShown() && menu.isShown());
        // Both the floating button and the back-to-top button scroll the WebView to offset 0.
        fab.performClick();
        assertEquals(0, web.getScrollY());
        web.scrollTo(0, 100);
        activity.findViewById(R.id.backtotop_button).performClick();
        assertEquals(0, web.getScrollY());
    }

    @Test
    public void fileInputGetsThePickedFile() {
        PremiumActivityLollipop activity = startFullscreen(new Intent());
        WebView web = web(activity);
        // A one-slot array lets the anonymous callback hand its value back to the test.
        final Uri[][] given = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                given[0] = value;
            }
        }, null);
        // The chooser is started for a result, so it is read from the activity's result queue
        // rather than through started().
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/external/images/2");
        // Answering RESULT_OK with a data Uri must reach the callback as the first array element.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, given[0][0]);
    }
}
