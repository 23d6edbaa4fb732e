/*
 * Loads the site's photo composer in a WebView and answers its file input. openFileChooser stores
 * the page's callback and a new camera file URI, then starts the chooser under
 * FILECHOOSER_RESULTCODE. onActivityResult hands the chosen URI to the stored callback and then
 * clears it, so each request is answered once.
 */
package com.fa.touch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fa.touch.R;
import com.fa.touch.util.FileChooserChromeClient;
import com.fa.touch.util.TouchWebViewClient;

import java.io.File;

/**
 * The new post screen: the site's page for a post with photos. The page's file input gets a
 * chooser of the gallery and the camera, and the picked image or the camera photo goes back to
 * the page (null when cancelled).
 */
public class UploadMediaActivity extends AppCompatActivity {

    private static final int FILECHOOSER_RESULTCODE = 2888;
    private ValueCallback<Uri> mUploadMessage;
    private Uri mCapturedImageURI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_browser);
        WebView myWebView = (WebView) findViewById(R.id.TabsSettingsWebView);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        myWebView.setWebViewClient(new TouchWebViewClient());
        myWebView.setWebChromeClient(new FileChooserChromeClient() {
            // The three-argument and two-argument forms ignore the accept type and capture
            // arguments and funnel into the one-argument form.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                File imageStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                imageStorageDir.mkdirs();
                // A new file in the public Pictures directory, named from the current time in
                // milliseconds, for the camera to write into; mkdirs above makes sure the
                // directory exists.
                mCapturedImageURI = Uri.fromFile(new File(imageStorageDir, "IMG_" + System.currentTimeMillis() + ".jpg"));
                startActivityForResult(imageChooser(mCapturedImageURI), FILECHOOSER_RESULTCODE);
            }
        });
        myWebView.loadUrl("https://m.facebook.com/?pageload=composer_photo");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Ignores other request codes, and results that arrive with no pending callback.
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null)
            return;
        Uri result = null;
        if (resultCode == RESULT_OK)
            result = intent == null ? mCapturedImageURI : intent.getData();
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }
}
