package com.fa.touch.util;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.fa.touch.Touch;
import com.fa.touch.activity.TabNavigationActivity;

public class MessagesJavaScriptInterface {

    /**
     * Called from page script. The given url is passed to TabNavigationActivity as the "page"
     * extra, in a new task since the application context starts it.
     */
    @JavascriptInterface
    public void onUrlChange(String url) {
        Intent goToMessages = new Intent(Touch.getTouchContext(), TabNavigationActivity.class);
        goToMessages.putExtra("page", url);
        goToMessages.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Touch.getTouchContext().startActivity(goToMessages);
    }
}
