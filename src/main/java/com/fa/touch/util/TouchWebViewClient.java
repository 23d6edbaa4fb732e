/*
 * Routes WebView navigation by host: facebook.com and its subdomains load in place, and every
 * other URL goes to BrowserActivity through the "type" and "websearch" extras.
 */
package com.fa.touch.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fa.touch.activity.BrowserActivity;

public class TouchWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String host = Uri.parse(url).getHost();
        // The leading dot accepts m.facebook.com but rejects notfacebook.com; a null host sends
        // the URL to the browser branch.
        if (host != null && (host.equalsIgnoreCase("facebook.com")
                || host.toLowerCase(java.util.Locale.ROOT).endsWith(".facebook.com"))) {
            // Facebook pages stay in this WebView
            return false;
        } else {
            // Everything else opens in the in-app browser
            Intent WebSearch = new Intent(view.getContext(), BrowserActivity.class);
            WebSearch.putExtra("type", "websearch");
            WebSearch.putExtra("websearch", url);
            view.getContext().startActivity(WebSearch);
            // True stops this WebView from loading the URL itself.
            return true;
        }
    }
}
