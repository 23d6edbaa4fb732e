/*
 * Shows the mobile site's notifications page in a scroll-observing WebView inside a MainActivity
 * tab, with pull-to-refresh and a toolbar menu but no floating button. onCreateView sets up the
 * WebView with JavaScript and plugins on, and a client that keeps facebook.com hosts in the
 * WebView and hands other links to BrowserActivity. The same client starts and stops the
 * pull-to-refresh spinner through mAttacher as pages load. Scroll gestures show or hide
 * MainActivity's tabs. The menu logic ties the back-to-top and messaging items to preferences and
 * to checkForDonation.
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
import com.fa.touch.activity.BrowserActivity;
import com.fa.touch.activity.SearchActivity;
import com.fa.touch.view.PullToRefreshView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * Unlike the friends tab, there is no click listener here, only scroll callbacks and the
 * pull-to-refresh listener.
 */
public class NotificationsFragment extends Fragment implements
		ObservableScrollViewCallbacks, PullToRefreshView.OnPullToRefreshListener {

	public static NotificationsFragment newInstance() {
		return new NotificationsFragment();
	}

	private ObservableWebView myWebView;
	private SharedPreferences preferences;
	private PullToRefreshView mPullToRefreshView;
	private PullToRefreshView.Attacher mAttacher;

	public NotificationsFragment() {
	}

	/**
	 * mAttacher is read each time a page starts or finishes, so the spinner follows whatever
	 * attacher the field holds then.
	 */
	private WebViewClient SwipeWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) { // show
																			// page
																			// in
																			// apps
																			// webview
																			// if
																			// host
																			// ends
																			// with
																			// facebook.com,
																			// otherwise
																			// show
																			// in
																			// browser
			String host = Uri.parse(url).getHost();
			// Exact host facebook.com or any subdomain, such as m.facebook.com, stays in the
			// WebView. Lookalikes such as notfacebook.com, and URLs without a host, are sent on.
			if (host != null && (host.equals("facebook.com") || host.endsWith(".facebook.com"))) {
				return false;
			} else {
				// Starting BrowserActivity and returning true means the WebView never loads the
				// outside URL itself.
				Intent WebSearch = new Intent(view.getContext(),
						BrowserActivity.class);
				WebSearch.putExtra("type", "websearch");
				WebSearch.putExtra("websearch", url);
				view.getContext().startActivity(WebSearch);

				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favIcon) {
			mAttacher.setRefreshing(); // On '"pull-to-refresh spinner" started,
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mAttacher.setRefreshComplete(); // On '"pull-to-refresh spinner" end,
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// The layout is inflated without attaching it; the framework adds the returned view.
		final View rootView = inflater.inflate(R.layout.fragment_notifications,
				container, false);

		// Needed later by onCreateOptionsMenu, which only runs once setHasOptionsMenu has been
		// called below.
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		myWebView = (ObservableWebView) rootView.findViewById(R.id.TabNotificationsWebView); // Webview
		myWebView.setScrollViewCallbacks(this); // Interface for scrolling
												// actions
		WebSettings webSettings = myWebView.getSettings(); // Apply settings to
															// webview
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// The query suffix is passed to the server as written.
		myWebView
				.loadUrl("https://m.facebook.com/notifications.php?more"); // Load
																			// the
																			// url
		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.setWebViewClient(SwipeWebViewClient);
		// The back key goes back in page history when possible and consumes the key-down;
		// otherwise the activity gets the key.
		myWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						WebView webView = (WebView) v;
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

		mAttacher = new PullToRefreshView.Attacher(getActivity()); // Get the
																	// attacher
																	// instance
		mAttacher.attach(myWebView, new PullToRefreshView.ViewHandler<WebView>() { // Attach your
																	// custom
																	// content,
																	// and
																	// provide a
																	// custom
																	// 'view
																	// handler'
			@Override
			public boolean isScrolledToTop(final WebView view) {
				return false;
			}
		});

		// This replaces the attacher built above, so the refresh listener and the page-load
		// spinner calls both use this one.
		mAttacher = new PullToRefreshView.Attacher(myWebView); // pull-to-refresh
		mAttacher.setOnPullToRefreshListener(this);

		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll,
			boolean dragging) {
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// UP hides the tabs and DOWN shows them, each only if they are not already in that state;
		// STOP changes nothing. Casting getActivity assumes a MainActivity host.
		if (scrollState == ScrollState.UP) {
			if (((MainActivity) getActivity()).tabsVisible()) {
				((MainActivity) getActivity()).showOrHideTabs();
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (!((MainActivity) getActivity()).tabsVisible()) {
				((MainActivity) getActivity()).showOrHideTabs();
			}
		} else if (scrollState == ScrollState.STOP) {
		}
	}

	/*
	 * Toolbar clicks are set here! Action overflow visibility, backtotop, ect
	 */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing avoids duplicate items when the menu is inflated again.
		menu.clear();
		inflater.inflate(R.menu.fragment, menu);

		// Back-to-top stays hidden unless the preference is false and a donation package exists.
		// Without one, the donate screen opens and the preference returns to true, hiding the item
		// from the next build.
		if (preferences.getBoolean("hide_backtotop", true)) {
			menu.findItem(R.id.action_backtotop).setVisible(false);
		} else {
			if (checkForDonation()) {
				menu.findItem(R.id.action_backtotop).setVisible(true);
			} else {
				Intent donate = new Intent(getActivity(), DonateActivity.class);
				startActivity(donate);
				preferences.edit().putBoolean("hide_backtotop", true).apply();
			}
		}

		// Messaging can be hidden only by a donor; otherwise the donate screen opens and
		// show_messenger is forced back to true.
		if (preferences.getBoolean("show_messenger", true)) {
		} else {
			if (checkForDonation()) {
				menu.findItem(R.id.action_messaging).setVisible(false);
			} else {
				Intent donate = new Intent(getActivity(), DonateActivity.class);
				startActivity(donate);
				preferences.edit().putBoolean("show_messenger", true).apply();
			}
		}

		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		// A submitted query opens SearchActivity with the text in the query extra; changes while
		// typing are not handled.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String newText) {

				Intent goToWeb = new Intent(getActivity(), SearchActivity.class);
				goToWeb.putExtra("query", newText);
				startActivity(goToWeb);
				return false;
			}

			@Override
			public boolean onQueryTextChange(String query) {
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
			// A null launch intent means no launchable messenger package, so its store listing is
			// opened instead.
			Intent intent = getActivity().getPackageManager()
					.getLaunchIntentForPackage("com.facebook.orca");
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setData(Uri.parse("market://details?id=com.facebook.orca"));
				startActivity(i);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh() {
		// Reloading starts a new page load, which turns the spinner on and then off through the
		// WebView client.
		myWebView.reload();
	}

	/**
	 * True as soon as any of the donation package names has a launch intent, false only when every
	 * lookup returns null.
	 */
	public boolean checkForDonation() {
		Intent intentbasic = getActivity().getPackageManager()
				.getLaunchIntentForPackage("com.fa.donation.small");

		Intent intentstandard = getActivity().getPackageManager()
				.getLaunchIntentForPackage("com.fa.donation.standard");

		Intent intentmedium = getActivity().getPackageManager()
				.getLaunchIntentForPackage("com.fa.donation.medium");

		Intent intentlarge = getActivity().getPackageManager()
				.getLaunchIntentForPackage("com.fa.donation.large");

		Intent intentxl = getActivity().getPackageManager()
				.getLaunchIntentForPackage("com.fa.donation.xl");
		if (intentbasic != null || intentstandard != null
				|| intentmedium != null || intentmedium != null
				|| intentlarge != null || intentxl != null) {
			return true;
		} else {
			return false;
		}
	}
}
