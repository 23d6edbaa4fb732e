/*
 * Shows the mobile Facebook site in a scroll-aware WebView, with pull-to-refresh, floating action
 * buttons and a side drawer of shortcuts. onCreate reads shared preferences to choose the theme
 * and which buttons to show. Each premium option is honoured only when
 * DonateActivity.checkForDonation passes; otherwise it opens DonateActivity and writes the
 * preference back to its default. SwipeWebViewClient keeps facebook.com hosts inside the WebView,
 * sends other links to BrowserActivity, and drives the refresh indicator through mAttacher. Web
 * file uploads store their callback in mUploadMessage and a camera target in mCapturedImageURI,
 * which onActivityResult reads back to deliver a single reply.
 */
package com.fa.touch.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.fa.donation.DonateActivity;
import com.fa.touch.MainActivity;
import com.fa.touch.R;
import com.fa.touch.Touch;
import com.fa.touch.settings.SettingsActivity;
import com.fa.touch.util.FileChooserChromeClient;
import com.fa.touch.view.PullToRefreshView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.io.File;

/**
 * Implements the scroll callbacks so the WebView's gestures reach onUpOrCancelMotionEvent, and the
 * pull listener so a pull gesture reaches onRefresh.
 */
public class PremiumActivity extends AppCompatActivity implements ObservableScrollViewCallbacks, PullToRefreshView.OnPullToRefreshListener {

    private ObservableWebView myWebView;
    final AppCompatActivity activity = this;
    /**
     * Request code passed to startActivityForResult by the upload chooser; onActivityResult
     * ignores any other code.
     */
    private static final int FILECHOOSER_RESULTCODE = 2888;
    public Uri imageUri;
    private FloatingActionButton mBackToTopButton;
    private FloatingActionButton mMessengerButton;
    private FloatingActionMenu mFab;
    private FloatingActionButton mPostButton;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Pending upload callback from the WebView, set by openFileChooser and cleared after
     * onActivityResult delivers its one result; null means no upload is waiting.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * File URI a camera capture should be written to, delivered as the upload result when the
     * returned intent is null.
     */
    private Uri mCapturedImageURI = null;
    private FloatingActionButton mBackToTopFAB;
    /**
     * Read by the WebViewClient's page callbacks, which run on the UI thread after onCreate
     * returns, so by then it holds the attacher built from the WebView.
     */
    private PullToRefreshView.Attacher mAttacher;
    /**
     * Drawer built at the end of onCreate; the click handler uses it to close itself.
     */
    private Drawer result;
    private SharedPreferences preferences;
    private Tracker mTracker;
    private String page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Null when the intent has no "page" extra; a non-String extra would make this cast throw
        // ClassCastException.
        page = (String) getIntent().getSerializableExtra("page");

        // The "theme" preference defaults to true (normal theme). False asks for the dark theme,
        // which is applied only for donors, and setTheme has to run before setContentView to
        // affect the inflated views. Non-donors are sent to DonateActivity and the preference is
        // reset to true, so later launches skip this branch.
        if(preferences.getBoolean("theme", true) == false) {
            if (DonateActivity.checkForDonation(this))
                setTheme(R.style.AppThemeDark);
            else {
                Intent i = new Intent(this, DonateActivity.class);
                startActivity(i);

                preferences.edit().putBoolean("theme", true).apply();
            }
        }
        setContentView(R.layout.activity_fullscreen);

        myWebView = (ObservableWebView) findViewById(R.id.search_webview);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setSupportZoom(true);
        // Registers this activity to receive the WebView's scroll and touch-up callbacks.
        myWebView.setScrollViewCallbacks(this);

        // A non-null launch URL from MainActivity is loaded in place of the site's root page.
        final String launchIntent = MainActivity.getLaunchIntent(this);
        if (launchIntent == null) {
            myWebView.loadUrl("https://m.facebook.com");
        } else
            myWebView.loadUrl(launchIntent);

        // A WebView keeps only the last client set, so SwipeWebViewClient, set after the chrome
        // client, is the one that takes effect.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.setWebChromeClient(new FileChooserChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // pageTitle is always "Facebook", so the equals test below is false and the else
                // branch runs whenever the received title is empty, falling back to app_name.
                String pageTitle = "Facebook";

                if (!TextUtils.isEmpty(title))
                    setTitle(title);
                else if (!TextUtils.equals(pageTitle, "Welcome to Facebook")){
                    setTitle(R.string.app_name);
                }
            }

            // These openFileChooser overloads carry no @Override and are matched by their
            // signatures; each one feeds this two-argument version.
            public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ) {
                mUploadMessage = uploadMsg;

                try {
                    // Creates the target folder under the public Pictures directory when it does
                    // not exist yet.
                    File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");

                    if(!imageStorageDir.exists()){
                        imageStorageDir.mkdirs();
                    }

                    // The name embeds the current time in milliseconds, for example
                    // IMG_123456.jpg, so each capture gets its own file.
                    File file = new File(imageStorageDir + File.separator + "IMG_"+ String.valueOf(System.currentTimeMillis()) + ".jpg");
                    mCapturedImageURI = Uri.fromFile(file);

                    // Launched with FILECHOOSER_RESULTCODE so that onActivityResult can recognise
                    // the reply and pass it to mUploadMessage.
                    startActivityForResult( imageChooser(mCapturedImageURI), FILECHOOSER_RESULTCODE);
                }
                catch(Exception e){
                    // Any failure while preparing the directory, file or chooser is only reported
                    // in a long toast.
                    Toast.makeText(getBaseContext(), "Camera Exception:"+e, Toast.LENGTH_LONG).show();
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // An empty accept type is passed when the WebView supplies none.
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                // The capture hint is dropped; only the callback and accept type are forwarded.
                openFileChooser(uploadMsg, acceptType);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // Forwards to the three-argument overload, whose body is empty; returning true
                // reports the message as handled.
                onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
                return true;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            }

        });
        myWebView.setWebViewClient(SwipeWebViewClient);
        myWebView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are examined. Back walks the WebView's history while it can
                // go back. Every other case returns false so the activity's normal Back handling
                // runs.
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

        mAttacher = new PullToRefreshView.Attacher(this);
        // The handler reports false for every view. The field is then reassigned to an attacher
        // built around the WebView, and that second instance receives the refresh listener.
        mAttacher.attach(myWebView, new PullToRefreshView.ViewHandler<WebView>() {
            @Override
            public boolean isScrolledToTop(WebView view) {
                return false;
            }
        });

        mAttacher = new PullToRefreshView.Attacher(myWebView);
        mAttacher.setOnPullToRefreshListener(this);

        mBackToTopButton = (FloatingActionButton) findViewById(R.id.backtotop_button);
        mBackToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps the page to the top without animation.
                myWebView.scrollTo(0,0);
            }
        });

        mMessengerButton = (FloatingActionButton) findViewById(R.id.messages_button);
        mMessengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Returns null when the com.facebook.orca package is not installed or has no
                // launch activity. In that case its store page is opened instead, through the
                // market: scheme.
                Intent i = getPackageManager().getLaunchIntentForPackage("com.facebook.orca");
                if (i != null) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PremiumActivity.this.startActivity(i);
                } else {
                    /* Not Installed, open market page */
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    marketIntent.setData(Uri.parse("market://details?id=com.facebook.orca"));
                    PremiumActivity.this.startActivity(marketIntent);
                }
            }
        });

        mPostButton = (FloatingActionButton) findViewById(R.id.add_button);
        mPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Devices at or below API 19 (KitKat) get UploadMediaActivity; newer ones get the
                // Lollipop variant.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
                    startActivity(new Intent(PremiumActivity.this, UploadMediaActivity.class));
                else
                    startActivity(new Intent(PremiumActivity.this, UploadMediaActivityLollipop.class));
            }
        });

        // Second back-to-top button; onUpOrCancelMotionEvent also hides and shows it while
        // scrolling.
        mBackToTopFAB = (FloatingActionButton) findViewById(R.id.fabbutton);
        mBackToTopFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myWebView.scrollTo(0,0);
            }
        });

        mFab = (FloatingActionMenu) findViewById(R.id.menu);

        // "hide_backtotop" defaults to true, which hides the button. Turning it off shows the
        // button only for donors. Others are sent to DonateActivity, the preference is set back to
        // true, and the button keeps its layout visibility for this launch.
        if (preferences.getBoolean("hide_backtotop", true) == true)
            mBackToTopButton.setVisibility(View.GONE);
        else {
            if (DonateActivity.checkForDonation(this))
                mBackToTopButton.setVisibility(View.VISIBLE);
            else {
                Intent i = new Intent(this, DonateActivity.class);
                startActivity(i);

                preferences.edit().putBoolean("hide_backtotop", true).apply();
            }
        }

        // Same donor check as above, for the FAB version of the back-to-top button and its own
        // preference key.
        if (preferences.getBoolean("hide_backtotopfab", true) == true)
            mBackToTopFAB.setVisibility(View.GONE);
        else {
            if (DonateActivity.checkForDonation(this))
                mBackToTopFAB.setVisibility(View.VISIBLE);
            else {
                Intent i = new Intent(this, DonateActivity.class);
                startActivity(i);

                preferences.edit().putBoolean("hide_backtotopfab", true).apply();
            }
        }

        // "show_messenger" defaults to true, which leaves the button visible. Hiding it needs a
        // donation; otherwise DonateActivity opens and the preference is reset to true.
        if (preferences.getBoolean("show_messenger", true) == false) {
            if (DonateActivity.checkForDonation(this))
                mMessengerButton.setVisibility(View.GONE);
            else {
                Intent i = new Intent(this, DonateActivity.class);
                startActivity(i);

                preferences.edit().putBoolean("show_messenger", true).apply();
            }
        }

        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .build();

        // The click handler's positions count the account header as position 0 and each
        // SectionDrawerItem as one position, so help is 12 and settings is 13. Inserting or
        // removing an item shifts every later case.
        result = new DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withActionBarDrawerToggleAnimated(true)
                .withAccountHeader(headerResult)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.app_name).withIcon(getResources().getDrawable(R.drawable.btn_drawer_touch)),
                        new PrimaryDrawerItem().withName(R.string.tabs_people).withIcon(getResources().getDrawable(R.drawable.btn_drawer_profile)),
                        new PrimaryDrawerItem().withName(R.string.tabs_groups).withIcon(getResources().getDrawable(R.drawable.btn_drawer_groups)),
                        new PrimaryDrawerItem().withName(R.string.tabs_trending).withIcon(getResources().getDrawable(R.drawable.btn_drawer_trending)),
                        new SectionDrawerItem().withName(R.string.drawer_section_applications),
                        new PrimaryDrawerItem().withName(R.string.tabs_pages).withIcon(getResources().getDrawable(R.drawable.btn_drawer_pages)),
                        new PrimaryDrawerItem().withName(R.string.tabs_pictures).withIcon(getResources().getDrawable(R.drawable.btn_drawer_photos)),
                        new PrimaryDrawerItem().withName(R.string.tabs_onthisday).withIcon(getResources().getDrawable(R.drawable.btn_drawer_otd)),
                        new PrimaryDrawerItem().withName(R.string.tabs_events).withIcon(getResources().getDrawable(R.drawable.btn_drawer_onthisday)),
                        new PrimaryDrawerItem().withName(R.string.tabs_saved).withIcon(getResources().getDrawable(R.drawable.btn_drawer_saved)),
                        new SectionDrawerItem().withName(R.string.drawer_section_imprint),
                        new PrimaryDrawerItem().withName(R.string.tabs_help).withIcon(getResources().getDrawable(R.drawable.btn_drawer_help)),
                        new PrimaryDrawerItem().withName(R.string.tabs_settings).withIcon(getResources().getDrawable(R.drawable.btn_drawer_settings))

                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Stays true for every position except when the com.fa.hub package is
                        // missing.
                        boolean handled = true;

                        switch (position) {
                            // The first item only closes the drawer and leaves the current page
                            // loaded.
                            case 1:
                                PremiumActivity.this.result.closeDrawer();
                                break;
                            case 2:
                                PremiumActivity.this.myWebView.loadUrl("https://m.facebook.com/profile.php");
                                PremiumActivity.this.result.closeDrawer();
                                break;
                            case 3:
                                PremiumActivity.this.myWebView.loadUrl("https://m.facebook.com/groups/");
                                PremiumActivity.this.result.closeDrawer();
                                break;
                            case 4:
                                PremiumActivity.this.myWebView.loadUrl("https://m.facebook.com/search/trending-news/?ref=bookmark&app_id=343553122467255");
                                PremiumActivity.this.result.closeDrawer();
                                break;
                            case 6:
                                PremiumActivity.this.myWebView.loadUrl("https://m.facebook.com/pages/launchpoint/?from=pages_nav_discover&ref=bookmarks");
                                PremiumActivity.this.result.closeDrawer();
                                break;
                            case 7:
                                PremiumActivity.this.myWebView.loadUrl("https://m.facebook.com/photos/");
                                PremiumActivity.this.result.closeDrawer();
                                break;
                            case 8:
                                PremiumActivity.this.myWebView.loadUrl("https://m.facebook.com/onthisday/");
                                PremiumActivity.this.result.closeDrawer();
                                break;
                            case 9:
                                PremiumActivity.this.myWebView.loadUrl("https://m.facebook.com/events/");
                                PremiumActivity.this.result.closeDrawer();
                                break;
                            case 10:
                                PremiumActivity.this.myWebView.loadUrl("https://m.facebook.com/saved/");
                                PremiumActivity.this.result.closeDrawer();
                                break;
                            // getPackageInfo throws NameNotFoundException when com.fa.hub is not
                            // installed, so that exception leads to its Play Store page instead of
                            // launching its activity.
                            case 12:
                                // check if easy hub installed
                                PackageManager pm = PremiumActivity.this.getPackageManager();
                                try {
                                    pm.getPackageInfo("com.fa.hub", PackageManager.GET_ACTIVITIES);
                                    Intent intentnew = new Intent();
                                    intentnew.setComponent(new ComponentName("com.fa.hub", "com.fa.app.activity.CareActivity"));
                                    startActivity(intentnew);
                                } catch (PackageManager.NameNotFoundException e) {
                                    String url = "https://play.google.com/store/apps/details?id=com.fa.hub";
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                    handled = false;
                                }
                                break;
                            // Opens settings without closing the drawer, unlike the URL items.
                            case 13:
                                startActivity(new Intent(PremiumActivity.this, SettingsActivity.class));
                                break;
                        }

                        return handled;
                    }
                })
                .build();
        // Turns on keyboard navigation for the drawer in this activity.
        result.keyboardSupportEnabled(this, true);

        // obtain the shared Tracker instance
        Touch application = (Touch) getApplication();
        // Kept so onResume can report a screen view each time the activity comes to the
        // foreground.
        mTracker = application.getDefaultTracker();
    }

    /**
     * Built in a field initializer, so it exists before onCreate hands it to the WebView.
     */
    private WebViewClient SwipeWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

            boolean result = true;
            Uri uri = Uri.parse(urlNewString);
            String host = uri.getHost();
            // The host must equal facebook.com or end with ".facebook.com". For example,
            // m.facebook.com stays in the WebView, while notfacebook.com and URIs with no host,
            // such as mailto: links, go to BrowserActivity.
            if (host != null && (host.equals("facebook.com") || host.endsWith(".facebook.com"))) {
                result = false;
            } else {
                Intent SearchWeb = new Intent(view.getContext(),BrowserActivity.class);
                SearchWeb.putExtra("type", "websearch");
                SearchWeb.putExtra("websearch", urlNewString);
                view.getContext().startActivity(SearchWeb);
            }

            // False lets the WebView load the URL itself; true means the link was handed to
            // BrowserActivity and this WebView does not navigate.
            return result;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page load, including link taps and reloads, shows the refresh indicator until
            // onPageFinished clears it.
            mAttacher.setRefreshing();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mAttacher.setRefreshComplete();
        }
    };

    /**
     * Each upload request ends here and delivers exactly one value. A result code other than
     * RESULT_OK delivers null, which marks the upload as cancelled. On success, a null intent
     * means the camera path was used, so mCapturedImageURI is delivered; otherwise the chosen
     * content's data URI is delivered. The callback is then cleared so a later result cannot reuse
     * it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if(requestCode == FILECHOOSER_RESULTCODE)
        {
            // A result with no pending callback has nothing to deliver and is dropped.
            if (null == mUploadMessage)
                return;

            Uri result=null;

            if (resultCode != RESULT_OK)
                result = null;
            else
            {
                try
                {
                    if (intent == null) {
                        result = mCapturedImageURI;
                    } else {
                        result = intent.getData();
                    }
                }
                catch (Exception e)
                {
                    // An exception here leaves result null, and null is still delivered below.
                    Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                }

            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Scrolling up hides the FAB menu and the back-to-top FAB. Scrolling down shows the menu
     * again, and shows the FAB only while "hide_backtotopfab" is false. Any other scroll state
     * leaves both as they are.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // The menu is looked up late in onCreate, so a null check guards against using it before
        // that.
        if (mFab == null)
            return;

        if (scrollState == ScrollState.UP) {
            if (mFab.isShown()) {
                mFab.setVisibility(View.INVISIBLE);
            }

            if (mBackToTopFAB.isShown()) {
                mBackToTopFAB.setVisibility(View.INVISIBLE);
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!mFab.isShown()) {
                mFab.setVisibility(View.VISIBLE);
            }

            if (!mBackToTopFAB.isShown() && !preferences.getBoolean("hide_backtotopfab", true)) {
                mBackToTopFAB.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracker
        mTracker.setScreenName("Premium");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onRefresh() {
        // The reload fires onPageStarted and onPageFinished in SwipeWebViewClient, and those calls
        // start and stop the pull indicator.
        myWebView.reload();
    }
}
