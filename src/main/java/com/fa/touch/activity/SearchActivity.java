/*
 * Opens the site's search page for the "query" extra in a WebView whose TouchWebViewClient handles
 * its links; the raw query also becomes the action bar title.
 */
package com.fa.touch.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.fa.touch.R;
import com.fa.touch.util.TouchWebViewClient;

/**
 * Shows the site's search results for the "query" extra, titled with the query.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_browser);
        String query = getIntent().getStringExtra("query");
        getSupportActionBar().setTitle(query);
        WebView myWebView = (WebView) findViewById(R.id.TabsSettingsWebView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebViewClient(new TouchWebViewClient());
        // Uri.encode escapes the query for the URL, so "a b&c" is sent as a%20b%26c.
        myWebView.loadUrl("https://m.facebook.com/search/?query=" + Uri.encode(query));
    }
}
