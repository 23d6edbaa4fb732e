/*
 * Checks the page screens opened with a "page" extra. TabNavigationActivity maps each key to a URL
 * and a title, its menu opens the current page outside the app, its WebView client keeps site
 * links inside and sends other links out, and a daily advice snackbar shows once. BrowserActivity
 * and SearchActivity are reached through the intents those screens start, read back with
 * started().
 */
package com.fa.touch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fa.touch.AppHarness;
import com.fa.touch.MainActivity;
import com.fa.touch.R;
import com.nispok.snackbar.Snackbar;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class PageScreensTest extends AppHarness {

    private TabNavigationActivity page(String key) {
        // Each call starts a fresh TabNavigationActivity through the whole lifecycle.
        return start(TabNavigationActivity.class, new Intent(app, TabNavigationActivity.class).putExtra("page", key));
    }

    private static WebView webView(android.app.Activity activity) {
        return (WebView) activity.findViewById(R.id.TabsSettingsWebView);
    }

    @Test
    public void eachKeyLoadsItsPageUnderItsTitle() throws Exception {
        String m = "https://m.facebook.com/";
        // Each row holds a key, the expected last loaded URL and the expected title. A key that is
        // itself an upper-case HTTPS URL is loaded unchanged under "Messages", while
        // "mailto:someone" loads nothing (null) but still takes that title.
        String[][] pages = { { "profile", m + "profile.php", "Profile" }, { "events", m + "events/", "Events" },
                { "trending", m + "search/trending-news/?ref=bookmark&app_id=343553122467255", "Trending" },
                { "pages", m + "pages/launchpoint/?from=pages_nav_discover&ref=bookmarks", "Pages" },
                { "groups", m + "groups/", "Groups" }, { "photos", m + "photos/", "Photos" },
                { "onthisday", m + "onthisday/", "On this day" }, { "saved", m + "saved/", "Saved" },
                { "help", m + "help/", "Help" }, { "newssettings", m + "feed_preferences/home/", "News feed settings" },
                { "settings", m + "settings/", "Settings" }, { "notifications", m + "settings/sms/", "Text notifications" },
                { "HTTPS://m.facebook.com/messages/read/", "HTTPS://m.facebook.com/messages/read/", "Messages" },
                { "mailto:someone", null, "Messages" },
                { "licenses", "file:///android_asset/licenses.html", "Licenses" } };
        for (String[] expected : pages) {
            TabNavigationActivity activity = page(expected[0]);
            assertEquals(expected[1], shadowOf(webView(activity)).getLastLoadedUrl());
            assertEquals(expected[2], activity.getSupportActionBar().getTitle());
            RoboMenu menu = new RoboMenu(activity);
            activity.onCreateOptionsMenu(menu);
            // The licenses page builds an empty options menu; every other key builds a single
            // item.
            assertEquals(expected[0].equals("licenses") ? 0 : 1, menu.size());
        }
        assertTrue(app.getAssets().open("licenses.html").available() > 0);
    }

    @Test
    public void openExternallyOpensThePageShownNow() {
        TabNavigationActivity activity = page("profile");
        // Loaded after the screen starts, so the menu action must send the current URL rather than
        // the profile page that loaded first.
        webView(activity).loadUrl("https://m.facebook.com/events/3");
        shadowOf(activity).clickMenuItem(R.id.action_external);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://m.facebook.com/events/3"), intent.getData());
        // Nothing was loaded on the mailto page, so the external action starts no activity.
        shadowOf(page("mailto:someone")).clickMenuItem(R.id.action_external);
        assertNull(started());
    }

    @Test
    public void dailyAdviceShowsOnceAndOpensItsStorePage() {
        // The first groups screen carries a Snackbar whose action opens the com.fa.daily store
        // page; a second groups screen shows none.
        Snackbar advice = find(page("groups").getWindow().getDecorView(), Snackbar.class);
        assertNotNull(advice);
        advice.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.fa.daily"), started().getData());
        assertNull(find(page("groups").getWindow().getDecorView(), Snackbar.class));
    }

    @Test
    public void outsideLinksOpenInTheBrowser() {
        WebView web = webView(page("profile"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false keeps m.facebook.com links in the WebView; true means the client handled the link
        // by starting an activity.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://m.facebook.com/groups/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:someone@example.org"));
        // A mailto link is passed on as the "websearch" extra.
        assertEquals("mailto:someone@example.org", started().getStringExtra("websearch"));
        // notfacebook.com ends with "facebook.com" but still counts as outside, so it goes to
        // BrowserActivity.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://notfacebook.com/"));
        Intent intent = started();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());

        BrowserActivity browser = start(BrowserActivity.class, intent);
        WebView browserWeb = webView(browser);
        assertEquals("https://notfacebook.com/", shadowOf(browserWeb).getLastLoadedUrl());
        // Inside BrowserActivity every link stays in its own WebView, and a received title becomes
        // the screen's title.
        assertFalse(shadowOf(browserWeb).getWebViewClient().shouldOverrideUrlLoading(browserWeb, "https://example.org/"));
        shadowOf(browserWeb).getWebChromeClient().onReceivedTitle(browserWeb, "Not the site");
        assertEquals("Not the site", browser.getTitle());
        // With history present, back calls goBack once and keeps the screen open.
        shadowOf(browserWeb).setCanGoBack(true);
        browser.onBackPressed();
        assertEquals(1, shadowOf(browserWeb).getGoBackInvocations());
        assertFalse(browser.isFinishing());

        WebView feed = (WebView) startMain().findViewById(R.id.TabNewsWebView);
        // The main feed applies the same split, sending outside links on with the "websearch"
        // extra.
        assertFalse(shadowOf(feed).getWebViewClient().shouldOverrideUrlLoading(feed, "https://m.facebook.com/groups/"));
        assertTrue(shadowOf(feed).getWebViewClient().shouldOverrideUrlLoading(feed, "https://example.org/"));
        assertEquals("https://example.org/", started().getStringExtra("websearch"));
    }

    @Test
    public void submittedQueryShowsItsResults() {
        MainActivity main = startMain();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("cats & dogs", true);
        SearchActivity search = start(SearchActivity.class, started());
        assertEquals("cats & dogs", search.getSupportActionBar().getTitle());
        assertEquals("https://m.facebook.com/search/?query=cats%20%26%20dogs", shadowOf(webView(search)).getLastLoadedUrl());
    }
}
