/*
 * Hosts the main feed in an ObservableWebView with pull-to-refresh, a floating button that expands
 * into a sheet, and an options menu. onCreateView wires it all: it loads the URL handed over by
 * MainActivity or the site's home page, and installs a client that keeps hosts ending in
 * facebook.com in place and sends other links to BrowserActivity. That client toggles the refresh
 * indicator on each page start and finish. Scroll gestures hide or show the button and the host's
 * tabs. Tapping the button expands the sheet, the end of that animation starts an upload screen
 * for a result, and the result contracts the sheet again.
 */
package com.fa.touch.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fa.donation.DonateActivity;
import com.fa.touch.MainActivity;
import com.fa.touch.R;
import com.fa.touch.activity.BrowserActivity;
import com.fa.touch.activity.SearchActivity;
import com.fa.touch.activity.UploadMediaActivity;
import com.fa.touch.activity.UploadMediaActivityLollipop;
import com.fa.touch.view.PullToRefreshView;
import com.github.clans.fab.FloatingActionButton;
import com.github.fabtransitionactivity.SheetLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

public class FeedFragment extends Fragment implements View.OnClickListener, ObservableScrollViewCallbacks, PullToRefreshView.OnPullToRefreshListener, SheetLayout.OnFabAnimationEndListener {

    /**
     * Declared for view binding, but onCreateView also assigns it directly through findViewById.
     */
    @Bind(R.id.fabbutton)
    FloatingActionButton mFab;
    @Bind(R.id.bottom_sheet)
    SheetLayout mSheetLayout;
    /**
     * Request code for the upload screen; onActivityResult contracts the sheet only when this code
     * comes back.
     */
    private static final int REQUEST_CODE = 1;
    private SharedPreferences preferences;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Read by the web client on every page start and finish. The instance kept is the one built
     * around myWebView, with this fragment as its refresh listener.
     */
    private PullToRefreshView.Attacher mAttacher;
    private ObservableWebView myWebView;
    private CookieSyncManager mCookieSyncManager;

    public FeedFragment() {
    }

    /**
     * Returning false lets the WebView load URLs whose host ends in facebook.com. Any other URL,
     * including one with no host, opens BrowserActivity with type "websearch" and the URL, and
     * returning true stops the load here. For example, a link whose host is m.facebook.com stays
     * in the feed, while one on another domain is handed off.
     */
    private WebViewClient SwipeWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            if (uri.getHost() != null && uri.getHost().endsWith("facebook.com")) {
                return false;
            }
            Intent WebSearch = new Intent(view.getContext(), BrowserActivity.class);
            WebSearch.putExtra("type", "websearch");
            WebSearch.putExtra("websearch", url);
            view.getContext().startActivity(WebSearch);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favIcon) {
            // Each page start shows the refresh indicator and each finish clears it, so it follows
            // every load, including reloads from the menu.
            mAttacher.setRefreshing();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mAttacher.setRefreshComplete();
        }
    };

    public static FeedFragment newInstance() {
        return new FeedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mFab = (FloatingActionButton) rootView.findViewById(R.id.fabbutton);
        mFab.setOnClickListener(this);
        ButterKnife.bind(getActivity());
        mSheetLayout = (SheetLayout) rootView.findViewById(R.id.bottom_sheet);
        // The sheet needs the button to animate from, and it reports the end of that expansion to
        // onFabAnimationEnd.
        mSheetLayout.setFab(mFab);
        mSheetLayout.setFabAnimationEndListener(this);
        myWebView = (ObservableWebView) rootView.findViewById(R.id.TabNewsWebView);
        myWebView.setScrollViewCallbacks(this);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // A URL handed over by MainActivity takes precedence; with none, the feed opens at the
        // site's home page.
        String urlIntent = MainActivity.getLaunchIntent(getActivity());
        if (urlIntent == null)
            myWebView.loadUrl("https://m.facebook.com");
        else
            myWebView.loadUrl(urlIntent);
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.setWebViewClient(SwipeWebViewClient);
        // Back steps through page history while there is any. Returning false once none is left
        // passes the key on to the activity.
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
        mAttacher = new PullToRefreshView.Attacher(getActivity());
        mAttacher.attach(myWebView, new PullToRefreshView.ViewHandler<WebView>() {
            @Override
            public boolean isScrolledToTop(WebView view) {
                return false;
            }
        });
        mAttacher = new PullToRefreshView.Attacher(myWebView);
        // Pulling down calls onRefresh, which reloads the current page.
        mAttacher.setOnPullToRefreshListener(this);
        mCookieSyncManager = CookieSyncManager.createInstance(getActivity());
        // Long presses on the WebView raise a context menu for it.
        registerForContextMenu(myWebView);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * Only the direction reported at the end of a gesture matters; any state other than UP or DOWN
     * changes nothing. showOrHideTabs flips the tabs, so each call is guarded by tabsVisible to
     * avoid flipping them out of the wanted state. The casts require the host activity to be a
     * MainActivity.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (mFab != null) {
            // Hide the FAB and the tabs when scrolling up, show them again when scrolling down.
            if (scrollState == ScrollState.UP) {
                if (mFab.isShown()) {
                    mFab.setVisibility(View.INVISIBLE);
                }
                if (((MainActivity) getActivity()).tabsVisible()) {
                    ((MainActivity) getActivity()).showOrHideTabs();
                }
            } else if (scrollState == ScrollState.DOWN) {
                if (!mFab.isShown()) {
                    mFab.setVisibility(View.VISIBLE);
                }
                if (!((MainActivity) getActivity()).tabsVisible()) {
                    ((MainActivity) getActivity()).showOrHideTabs();
                }
            }
        }
    }

    /**
     * Lets the host load a URL into the feed later. myWebView must already exist, so onCreateView
     * has to have run first.
     */
    public void loadFromIntent(String url) {
        myWebView.loadUrl(url);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes items already in the menu, so only this fragment's items show.
        menu.clear();
        inflater.inflate(R.menu.fragment, menu);
        // hide_backtotop defaults to true, which hides the item. Turning it off shows the item
        // only for donors; otherwise the donation screen opens and the preference reverts to true.
        if (preferences.getBoolean("hide_backtotop", true))
            menu.findItem(R.id.action_backtotop).setVisible(false);
        else {
            if (DonateActivity.checkForDonation(getActivity()))
                menu.findItem(R.id.action_backtotop).setVisible(true);
            else {
                startActivity(new Intent(getActivity(), DonateActivity.class));
                preferences.edit().putBoolean("hide_backtotop", true).apply();
            }
        }
        // Likewise, setting show_messenger to false hides the messaging item only for donors.
        // Otherwise the donation screen opens, the preference reverts to true and the item keeps
        // its menu default.
        if (!preferences.getBoolean("show_messenger", true)) {
            if (DonateActivity.checkForDonation(getActivity()))
                menu.findItem(R.id.action_messaging).setVisible(false);
            else {
                startActivity(new Intent(getActivity(), DonateActivity.class));
                preferences.edit().putBoolean("show_messenger", true).apply();
            }
        }
        // Submitting a query opens SearchActivity with it. Returning false also lets the
        // SearchView run its own default submit handling.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                Intent goToWeb = new Intent(getActivity(), SearchActivity.class);
                goToWeb.putExtra("query", query);
                startActivity(goToWeb);
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items break instead of returning, so every call still reaches the superclass,
        // whose result is returned.
        switch (item.getItemId()) {
            case R.id.action_refresh:
                myWebView.reload();
                break;
            case R.id.action_backtotop:
                myWebView.scrollTo(0, 0);
                break;
            case R.id.action_messaging:
                // Launches the messaging app if a launch intent exists for its package; otherwise
                // it opens that package's store listing through a market: URI. Both intents carry
                // FLAG_ACTIVITY_NEW_TASK.
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.facebook.orca");
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    marketIntent.setData(Uri.parse("market://details?id=com.facebook.orca"));
                    startActivity(marketIntent);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabbutton:
                mSheetLayout.expandFab();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFabAnimationEnd() {
        // API 19 and below get UploadMediaActivity, newer versions UploadMediaActivityLollipop.
        // Both receive "intent" = "reveal" and REQUEST_CODE, and the custom transition replaces
        // the default animation.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(getActivity(), UploadMediaActivity.class);
            intent.putExtra("intent", "reveal");
            startActivityForResult(intent, REQUEST_CODE);
            getActivity().overridePendingTransition(R.anim.open_add, R.anim.close_feed);
        } else {
            Intent intent = new Intent(getActivity(), UploadMediaActivityLollipop.class);
            intent.putExtra("intent", "reveal");
            startActivityForResult(intent, REQUEST_CODE);
            getActivity().overridePendingTransition(R.anim.open_add, R.anim.close_feed);
        }
    }

    @Override
    public void onRefresh() {
        myWebView.reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the upload request, whatever its resultCode, shrinks the sheet back into
        // the button.
        if (requestCode == REQUEST_CODE) {
            mSheetLayout.contractFab();
        }
    }

    /**
     * Returns true when at least one of the listed donation packages has a launch intent, meaning
     * it is installed and launchable; with none found it returns false.
     */
    public boolean checkForDonation() {
        Intent intentbasic = getActivity().getPackageManager().getLaunchIntentForPackage("com.fa.donation.small");
        Intent intentstandard = getActivity().getPackageManager().getLaunchIntentForPackage("com.fa.donation.standard");
        Intent intentmedium = getActivity().getPackageManager().getLaunchIntentForPackage("com.fa.donation.medium");
        Intent intentlarge = getActivity().getPackageManager().getLaunchIntentForPackage("com.fa.donation.large");
        Intent intentxl = getActivity().getPackageManager().getLaunchIntentForPackage("com.fa.donation.xl");

        return intentbasic != null ||
                intentstandard != null ||
                intentmedium != null ||
                intentmedium != null ||
                intentlarge != null ||
                intentxl != null;
    }
}
