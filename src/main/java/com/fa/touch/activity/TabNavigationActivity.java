/*
 * Shows one web page in a full-screen WebView, chosen by the String extra "page" from the
 * launching intent. onCreate first applies the dark theme, but only if the user asked for it and
 * DonateActivity.checkForDonation passes. It then shows the advice snackbar once, sets up the
 * WebView and maps the page key to a URL and an action-bar title. The page field set there is read
 * again by onCreateOptionsMenu. The analytics tracker fetched at the end of onCreate is used by
 * onResume, so both rely on onCreate having run first.
 */
package com.fa.touch.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fa.donation.DonateActivity;
import com.fa.touch.R;
import com.fa.touch.Touch;
import com.fa.touch.util.PrefUtils;
import com.fa.touch.util.TouchWebViewClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

public class TabNavigationActivity extends AppCompatActivity {

    private SharedPreferences preferences;
    /**
     * Key from the launching intent. Besides choosing the page in onCreate, the value "licenses"
     * also suppresses the browser menu.
     */
    private String page;
    private WebView myWebView;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A false "theme" preference means dark mode was requested; the default of true keeps the
        // light theme.
        if (!preferences.getBoolean("theme", true)) {
            if (DonateActivity.checkForDonation(this)) {
                // setTheme runs before setContentView, so the layout inflated below picks up the
                // dark style.
                ColorDrawable colorBlack = new ColorDrawable(Color.parseColor("#303030"));
                setTheme(R.style.AppThemeDark);
                getSupportActionBar().setBackgroundDrawable(colorBlack);
                // Setting the status bar colour needs API 21 or newer, so older devices keep the
                // default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.setStatusBarColor(Color.parseColor("#000000"));
                }
            } else {
                // Without a donation the request is undone: the donation screen opens and "theme"
                // is written back to true, so later launches stay light until it is changed again.
                startActivity(new Intent(this, DonateActivity.class));
                preferences.edit().putBoolean("theme", true).apply();
            }
        }
        setContentView(R.layout.activity_tabs_browser);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The flag defaults to true and is written false right after the snackbar is shown, so the
        // advice appears only once until the flag is reset.
        if (PrefUtils.getBoolean("DAILY_ADVICE", true)) {
            // The "OK" action opens a store page for another app through an ACTION_VIEW intent,
            // letting the system pick the handler.
            SnackbarManager.show(Snackbar.with(getApplicationContext()).type(SnackbarType.MULTI_LINE).duration(Snackbar.SnackbarDuration.LENGTH_LONG).color(getResources().getColor(R.color.headsupmain)).actionColor(Color.WHITE).text(getString(R.string.advice_daily)).actionLabel("OK").actionListener(new ActionClickListener() {
                public void onActionClicked(Snackbar snackbar) {
                    String url = "https://play.google.com/store/apps/details?id=com.fa.daily";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }), TabNavigationActivity.this);
            PrefUtils.putBoolean("DAILY_ADVICE", false);
        }
        myWebView = (WebView) findViewById(R.id.TabsSettingsWebView);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.setWebChromeClient(new WebChromeClient());
        // This later call replaces the client set two lines above, so TouchWebViewClient is the
        // one in effect.
        myWebView.setWebViewClient(new TouchWebViewClient());
        // Back walks the WebView's history first. Returning false when there is no history lets
        // the activity handle Back and close.
        myWebView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        // Keys not matched below fall through to the final branch.
        page = (String) getIntent().getSerializableExtra("page");
        if (page.equals("profile")) {
            myWebView.loadUrl("https://m.facebook.com/profile.php");
            getSupportActionBar().setTitle(R.string.tabs_people);
        } else if (page.equals("events")) {
            myWebView.loadUrl("https://m.facebook.com/events/");
            getSupportActionBar().setTitle(R.string.tabs_events);
        } else if (page.equals("trending")) {
            myWebView.loadUrl("https://m.facebook.com/search/trending-news/?ref=bookmark&app_id=343553122467255");
            getSupportActionBar().setTitle(R.string.tabs_trending);
        } else if (page.equals("pages")) {
            myWebView.loadUrl("https://m.facebook.com/pages/launchpoint/?from=pages_nav_discover&ref=bookmarks");
            getSupportActionBar().setTitle(R.string.tabs_pages);
        } else if (page.equals("groups")) {
            myWebView.loadUrl("https://m.facebook.com/groups/");
            getSupportActionBar().setTitle(R.string.tabs_groups);
        } else if (page.equals("photos")) {
            myWebView.loadUrl("https://m.facebook.com/photos/");
            getSupportActionBar().setTitle(R.string.tabs_pictures);
        } else if (page.equals("onthisday")) {
            myWebView.loadUrl("https://m.facebook.com/onthisday/");
            getSupportActionBar().setTitle(R.string.tabs_onthisday);
        } else if (page.equals("saved")) {
            myWebView.loadUrl("https://m.facebook.com/saved/");
            getSupportActionBar().setTitle(R.string.tabs_saved);
        } else if (page.equals("help")) {
            myWebView.loadUrl("https://m.facebook.com/help/");
            getSupportActionBar().setTitle(R.string.tabs_help);
        } else if (page.equals("newssettings")) {
            myWebView.loadUrl("https://m.facebook.com/feed_preferences/home/");
            getSupportActionBar().setTitle(R.string.tabs_newssettings);
        } else if (page.equals("settings")) {
            myWebView.loadUrl("https://m.facebook.com/settings/");
            getSupportActionBar().setTitle(R.string.tabs_settings);
        } else if (page.equals("notifications")) {
            myWebView.loadUrl("https://m.facebook.com/settings/sms/");
            getSupportActionBar().setTitle(R.string.menu_getnotifications);
        } else if (page.equals("licenses")) {
            myWebView.loadUrl("file:///android_asset/licenses.html");
            getSupportActionBar().setTitle(R.string.settings_about_licenses_title);
        } else {
            // Any other value is treated as a URL and loaded only if its scheme is http or https.
            // A value with scheme file or javascript leaves the WebView blank, but the title is
            // set either way.
            if (isWebUrl(page))
                myWebView.loadUrl(page);
            getSupportActionBar().setTitle(R.string.tabs_messages);
        }
    /* Google Analytics */
        Touch application = (Touch) getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * Returns true only for a non-null string whose parsed scheme is http or https, compared
     * case-insensitively, so "HTTPS" passes. A string with no scheme gives a null scheme, which
     * fails both comparisons.
     */
    private static boolean isWebUrl(String url) {
        if (url == null)
            return false;
        String scheme = Uri.parse(url).getScheme();
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume sends one screen-view hit under this fixed screen name.
        mTracker.setScreenName("DrawerActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The licenses page gets no browser menu, so the external-open item is absent there.
        // Returning true still shows the menu, which is then empty.
        if (!page.equals("licenses"))
            getMenuInflater().inflate(R.menu.browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_external:
                // This uses the URL shown now, which may differ from the first one loaded after
                // the user navigates. With nothing loaded there is none, and nothing opens.
                String url = myWebView.getUrl();
                if (url == null)
                    return true;
                // ACTION_VIEW with the page URL lets the system choose an app to open it outside
                // this WebView.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            default:
                // Items this activity does not handle get the superclass behaviour.
                return super.onOptionsItemSelected(item);
        }
    }
}
