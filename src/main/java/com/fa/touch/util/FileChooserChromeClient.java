package com.fa.touch.util;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebChromeClient whose pages pick one file through openFileChooser. API 21 and later ask
 * through onShowFileChooser: its answer goes through the same chooser.
 */
public abstract class FileChooserChromeClient extends WebChromeClient {

    public abstract void openFileChooser(ValueCallback<Uri> uploadMsg);

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
            }
        });
        return true;
    }
}
