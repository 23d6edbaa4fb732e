/*
 * Drives MainActivity as a user would: launching it, switching its four tabs, scrolling the feed,
 * tapping drawer items and opening it from a link or a notification. Each test checks the URL each
 * WebView last loaded, read through its shadow, and the intents drained with started(). The last
 * test follows the Messages tab from onPageFinished, which loads a script that calls
 * MessagesJavaScriptInterface, through to a TabNavigationActivity that shows the conversation.
 */
package com.fa.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.fa.touch.activity.TabNavigationActivity;
import com.fa.touch.settings.SettingsActivity;
import com.fa.touch.util.MessagesJavaScriptInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends AppHarness {
    /**
     * TITLES, WEB_VIEWS and PAGES are parallel arrays, indexed by tab position 0 to 3.
     */
    private static final String[] TITLES = { "News", "Friends", "Messages", "Notifications" };
    private static final int[] WEB_VIEWS = { R.id.TabNewsWebView, R.id.TabFriendsWebView,
            R.id.TabMessagesWebView, R.id.TabNotificationsWebView };
    private static final String[] PAGES = { "https://m.facebook.com", "https://m.facebook.com/friends/center/requests/",
            "https://m.facebook.com/messages/", "https://m.facebook.com/notifications.php?more" };

    private static String loaded(MainActivity activity, int webView) {
        // Reads the last URL given to loadUrl on that WebView, or null if there was none.
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    @Test
    public void launcherStartsMainScreen() {
        MainActivity activity = startMain();
        assertEquals("News", activity.getSupportActionBar().getTitle());
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabCount());
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(PAGES[0], loaded(activity, R.id.TabNewsWebView));
        assertNotNull(find(activity.getWindow().getDecorView(), DrawerLayout.class));
    }

    @Test
    public void tabsShowTheirPagesAndTitles() {
        MainActivity activity = startMain();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Runs from 3 down to 0 so every select() moves away from the tab already selected;
        // selecting tab 0 first would change nothing.
        for (int i = 3; i >= 0; i--) {
            tabs.getTabAt(i).select();
            idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(TITLES[i], activity.getSupportActionBar().getTitle());
            assertEquals(PAGES[i], loaded(activity, WEB_VIEWS[i]));
            WebView web = (WebView) activity.findViewById(WEB_VIEWS[i]);
            // On every tab, the client takes over a mailto link (returns true) instead of loading
            // it in the WebView.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:a@example.org"));
        }
        // Checks the reverse direction: moving the pager selects the matching tab.
        pager.setCurrentItem(2);
        idle();
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void scrollingUpHidesTabsAndButtonAndDownShowsThem() {
        MainActivity activity = startMain();
        WebView feed = (WebView) activity.findViewById(R.id.TabNewsWebView);
        View fab = activity.findViewById(R.id.fabbutton);
        // Only the scroll offset before the ACTION_UP differs: after moving to 300 the tabs and
        // button hide, and after moving back to 100 they show again.
        feed.scrollTo(0, 300);
        touch(feed, MotionEvent.ACTION_UP, 10);
        assertFalse(activity.tabsVisible());
        assertEquals(View.INVISIBLE, fab.getVisibility());
        feed.scrollTo(0, 100);
        touch(feed, MotionEvent.ACTION_UP, 10);
        assertTrue(activity.tabsVisible());
        assertEquals(View.VISIBLE, fab.getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        // Indexed by drawer position, with the header at 0. null marks positions this loop skips,
        // and every other key must arrive as the "page" extra of a TabNavigationActivity intent.
        String[] pages = { null, null, "profile", "groups", "trending", null, "pages", "photos", "onthisday", "events", "saved" };
        MainActivity activity = startMain();
        for (int position = 2; position < pages.length; position++) {
            if (pages[position] == null)
                continue;
            clickDrawerItem(activity, position);
            Intent intent = started();
            assertEquals(TabNavigationActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[position], intent.getStringExtra("page"));
        }
        // Position 12 opens the Play store page while com.fa.hub is absent and opens its
        // CareActivity once the package is installed; position 13 opens settings.
        clickDrawerItem(activity, 12);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.fa.hub"), started().getData());
        install("com.fa.hub");
        clickDrawerItem(activity, 12);
        assertEquals(new ComponentName("com.fa.hub", "com.fa.app.activity.CareActivity"), started().getComponent());
        clickDrawerItem(activity, 13);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
        // Position 1 closes the drawer; the loop then draws three frames, idling after each,
        // before checking that the drawer is shut.
        clickDrawerItem(activity, 1);
        DrawerLayout drawer = find(activity.getWindow().getDecorView(), DrawerLayout.class);
        for (int frame = 0; frame < 3; frame++, idle())
            drawer.computeScroll(); // what each drawn frame does while the drawer slides
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void linksInLoadInTheFeed() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/1"));
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertEquals("https://www.facebook.com/groups/1", loaded(start(MainActivity.class, view), R.id.TabNewsWebView));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A posted notification is cleared when MainActivity opens from an intent with
        // "start_url", and that URL goes to the news WebView.
        notifications.notify(1, new Notification());
        Intent notified = new Intent(app, MainActivity.class).putExtra("start_url", PAGES[3]);
        assertEquals(PAGES[3], loaded(start(MainActivity.class, notified), R.id.TabNewsWebView));
        assertEquals(0, shadowOf(notifications).size());

        // With facebook_zero on and a connected mobile network active, the same start_url intent
        // is not followed and the feed's home page loads instead.
        prefs.edit().putBoolean("facebook_zero", true).commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype 0, available true and state.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(PAGES[0], loaded(start(MainActivity.class, notified), R.id.TabNewsWebView));
    }

    @Test
    public void openedConversationShowsUnderMessagesTitle() {
        MainActivity activity = startMain();
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        idle();
        WebView messages = (WebView) activity.findViewById(R.id.TabMessagesWebView);
        // After onPageFinished on the messages page, the last URL loaded is a script that calls
        // MessagesInterface.onUrlChange.
        shadowOf(messages).getWebViewClient().onPageFinished(messages, PAGES[2]);
        assertTrue(shadowOf(messages).getLastLoadedUrl().contains("MessagesInterface.onUrlChange"));
        String conversation = "https://m.facebook.com/messages/read/?tid=7";
        ((MessagesJavaScriptInterface) shadowOf(messages).getJavascriptInterface("MessagesInterface")).onUrlChange(conversation);
        TabNavigationActivity screen = start(TabNavigationActivity.class, started());
        assertEquals("Messages", screen.getSupportActionBar().getTitle());
        assertEquals(conversation, shadowOf((WebView) screen.findViewById(R.id.TabsSettingsWebView)).getLastLoadedUrl());
    }
}
