/*
 * The caller sets the extra "type" to "websearch" and puts the address under the extra
 * "websearch"; with any other type the WebView stays empty. The options menu adds one action that
 * hands the current page's address to another app.
 */
package com.fa.touch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fa.touch.R;

/**
 * The in-app browser for links outside the site: it loads the "websearch" link, follows further
 * links itself, takes each page's title, and Back steps through its history.
 */
public class BrowserActivity extends AppCompatActivity {

    private WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_browser);
        myWebView = (WebView) findViewById(R.id.TabsSettingsWebView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient with no overrides makes the WebView load clicked links itself instead of
        // sending them to another app.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
        if ("websearch".equals(getIntent().getStringExtra("type")))
            myWebView.loadUrl(getIntent().getStringExtra("websearch"));
    }

    @Override
    public void onBackPressed() {
        // Back only closes the activity once the WebView has no earlier page.
        if (myWebView.canGoBack())
            myWebView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.browser, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_external) {
            // getUrl is the page the WebView shows now, which may differ from the address that
            // opened it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myWebView.getUrl())));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
