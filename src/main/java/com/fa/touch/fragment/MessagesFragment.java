/*
 * Messages tab fragment. A scroll-observing WebView loads the messages page, and its
 * TouchWebViewClient subclass shows a progress bar while each page loads and then injects
 * URL_CHANGE_SCRIPT, which calls the Java object registered under INTERFACE_NAME. Gestures that
 * end in an up or down scroll switch the host's tabs, and a pull from the top reloads the page.
 * The options menu is rebuilt here, and two of its items depend on settings and the donation
 * check.
 */
package com.fa.touch.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fa.donation.DonateActivity;
import com.fa.touch.MainActivity;
import com.fa.touch.R;
import com.fa.touch.activity.SearchActivity;
import com.fa.touch.util.MessagesJavaScriptInterface;
import com.fa.touch.util.TouchWebViewClient;
import com.fa.touch.view.PullToRefreshView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * Messages tab: the messages page in a WebView, with scroll callbacks for the host activity's
 * tabs and pull-to-refresh. A page script reports URL changes to MessagesJavaScriptInterface, so
 * an opened conversation shows in TabNavigationActivity.
 */
public class MessagesFragment extends Fragment implements ObservableScrollViewCallbacks, PullToRefreshView.OnPullToRefreshListener {

    /**
     * The name the page script uses for the Java object; URL_CHANGE_SCRIPT and
     * addJavascriptInterface must use the same one.
     */
    private static final String INTERFACE_NAME = "MessagesInterface";
    // Checks the page's address twice a second and reports each change.
    private static final String URL_CHANGE_SCRIPT = "javascript:(function(){var last=location.href;"
            + "setInterval(function(){if(location.href!=last){last=location.href;"
            + INTERFACE_NAME + ".onUrlChange(last);}},500);})()";
    private ObservableWebView myWebView;
    private SharedPreferences preferences;
    private PullToRefreshView.Attacher mAttacher;

    public MessagesFragment() {
    }

    public static MessagesFragment newInstance() {
        return new MessagesFragment();
    }

    // TouchWebViewClient keeps the site's pages here and sends other links to BrowserActivity.
    private WebViewClient SwipeWebViewClient = new TouchWebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favIcon) {
            // mAttacher is assigned near the end of onCreateView, after loading has started; this
            // relies on the page callbacks coming later on the main thread.
            mAttacher.setRefreshing();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mAttacher.setRefreshComplete();
            // Runs again after every finished load, because each new document starts without the
            // previous one's timer.
            view.loadUrl(URL_CHANGE_SCRIPT);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_messages, container, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        myWebView = (ObservableWebView) rootView.findViewById(R.id.TabMessagesWebView);
        myWebView.setScrollViewCallbacks(this);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Registered before the first load, so the object is there when the injected script calls
        // it.
        myWebView.addJavascriptInterface(new MessagesJavaScriptInterface(), INTERFACE_NAME);
        myWebView.loadUrl("https://m.facebook.com/messages/");
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.setWebViewClient(SwipeWebViewClient);
        myWebView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back first steps through the WebView history; returning false when there is none
                // lets the activity handle Back.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    WebView webView = (WebView) v;
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        // The one-View Attacher puts its touch listener on the WebView and treats the page as at
        // its top when getScrollY is 0.
        mAttacher = new PullToRefreshView.Attacher(myWebView);
        mAttacher.setOnPullToRefreshListener(this);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        MainActivity activity = (MainActivity) getActivity();
        // Each branch calls showOrHideTabs only when tabsVisible reports the state that this
        // scroll direction changes.
        if (scrollState == ScrollState.UP && activity.tabsVisible()) {
            activity.showOrHideTabs();
        } else if (scrollState == ScrollState.DOWN && !activity.tabsVisible()) {
            activity.showOrHideTabs();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the host's items, so this fragment's menu replaces what is shown instead of
        // adding to it.
        menu.clear();
        inflater.inflate(R.menu.fragment, menu);
        // hide_backtotop defaults to true, so back to top stays hidden unless the setting is off.
        // With it off, the item shows only when a donation is installed; otherwise DonateActivity
        // opens and the flag is set back to true.
        if (preferences.getBoolean("hide_backtotop", true))
            menu.findItem(R.id.action_backtotop).setVisible(false);
        else if (DonateActivity.checkForDonation(getActivity()))
            menu.findItem(R.id.action_backtotop).setVisible(true);
        else {
            startActivity(new Intent(getActivity(), DonateActivity.class));
            preferences.edit().putBoolean("hide_backtotop", true).apply();
        }
        // Hiding the messaging item also needs a donation: without one, DonateActivity opens and
        // show_messenger is reset to true, so the item stays shown.
        if (!preferences.getBoolean("show_messenger", true)) {
            if (DonateActivity.checkForDonation(getActivity()))
                menu.findItem(R.id.action_messaging).setVisible(false);
            else {
                startActivity(new Intent(getActivity(), DonateActivity.class));
                preferences.edit().putBoolean("show_messenger", true).apply();
            }
        }
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                Intent goToWeb = new Intent(getActivity(), SearchActivity.class);
                goToWeb.putExtra("query", query);
                startActivity(goToWeb);
                // Returning false leaves the SearchView to its default handling after
                // SearchActivity opens.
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
        switch (item.getItemId()) {
            case R.id.action_refresh:
                myWebView.reload();
                break;
            case R.id.action_backtotop:
                myWebView.scrollTo(0, 0);
                break;
            case R.id.action_messaging:
                // Launches the messaging package when it is installed, and otherwise opens its
                // store page.
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.facebook.orca");
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.facebook.orca"));
                }
                // NEW_TASK starts it in a separate task instead of on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // A pull past the threshold reloads the current page, the same as the refresh action.
        myWebView.reload();
    }
}
