/*
 * Shows the mobile site's friend-requests page in a scroll-observing WebView inside a MainActivity
 * tab, with pull-to-refresh, a floating button and a toolbar menu. onCreateView wires it all up.
 * It reads default preferences, installs a WebView client that keeps facebook.com hosts in place
 * and sends other links to BrowserActivity, and ties page-load start and finish to the refresh
 * spinner held in mAttacher. Scroll gestures hide or show the button and MainActivity's tabs.
 * onCreateOptionsMenu gates the back-to-top and messaging items on stored preferences and on
 * checkForDonation, opening DonateActivity and resetting the preference when no donation package
 * is found.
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
import com.github.clans.fab.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * The fragment registers itself as FAB click listener, scroll callback target and pull-to-refresh
 * listener, so all three kinds of event arrive in the methods below.
 */
public class FriendsFragment extends Fragment implements View.OnClickListener,
		ObservableScrollViewCallbacks, PullToRefreshView.OnPullToRefreshListener {

	/**
	 * Builds the fragment with no arguments bundle; all setup happens in onCreateView.
	 */
	public static FriendsFragment newInstance() {
		return new FriendsFragment();
	}

	private ObservableWebView myWebView;
	private SharedPreferences preferences;
	private PullToRefreshView mPullToRefreshView;
	private PullToRefreshView.Attacher mAttacher;
	private FloatingActionButton mFab;

	public FriendsFragment() {
	}

	/**
	 * This client is kept for the fragment's lifetime. Its load callbacks read mAttacher each time
	 * they run, so they drive whichever attacher the field holds at that moment.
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
			// Example: host m.facebook.com ends with .facebook.com, so returning false lets the
			// WebView load it. Host notfacebook.com matches neither test and goes to
			// BrowserActivity, as does a URL with no host, where getHost returns null.
			if (host != null && (host.equals("facebook.com") || host.endsWith(".facebook.com"))) {
				return false;
			} else {
				// Returning true after starting BrowserActivity stops the WebView from loading the
				// URL itself, so outside pages open only in that activity, passed through the
				// websearch extras.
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

		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		final View rootView = inflater.inflate(R.layout.fragment_friends,
				container, false);

		// Assigned here and read in onCreateOptionsMenu, which the framework calls only after
		// setHasOptionsMenu below has been called.
		preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		mFab = (FloatingActionButton) rootView.findViewById(R.id.fabbutton); // FAB
		mFab.setOnClickListener(this); // FAB listener

		myWebView = (ObservableWebView) rootView
				.findViewById(R.id.TabFriendsWebView); // Webview
		myWebView.setScrollViewCallbacks(this); // Interface for scrolling
												// actions
		WebSettings webSettings = myWebView.getSettings(); // Apply settings to
															// webview
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		// The start page is the friend-requests list; the FAB later switches the same WebView to
		// the friends list.
		myWebView.loadUrl("https://m.facebook.com/friends/center/requests/"); // Load
																				// the
																				// url
		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.setWebViewClient(SwipeWebViewClient);
		// On key-down, the back key steps back through the WebView's history and consumes the
		// event. With no history, or for any other key or key-up, returning false leaves the event
		// to the activity.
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

		// From here on mAttacher holds this second attacher, built on the WebView itself. The
		// refresh listener is registered on it, and the spinner calls in SwipeWebViewClient reach
		// it as well.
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
		// Scrolling UP hides the FAB and the tabs, and DOWN shows them again. showOrHideTabs is
		// called only when tabsVisible says the tabs are not already in the wanted state. The host
		// activity must be a MainActivity, or the cast throws.
		if (mFab != null) {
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

	/*
	 * Toolbar clicks are set here! Action overflow visibility, backtotop, ect
	 */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items from appearing twice when the menu is rebuilt or already
		// holds items inflated elsewhere.
		menu.clear();
		inflater.inflate(R.menu.fragment, menu);

		// Back-to-top is hidden by default. Turning it on works only if checkForDonation finds a
		// donation package; otherwise DonateActivity opens and the preference is written back to
		// true, so the next menu build hides the item.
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

		// The messenger item is shown by default, so the true branch changes nothing. Hiding it
		// also needs a donation package; without one, DonateActivity opens and show_messenger is
		// reset to true.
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
		// Submitting passes the query text to SearchActivity under the query extra. Returning
		// false leaves SearchView's own submit handling in place, and text changes are ignored.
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

		// Every item, handled or not, still reaches the superclass, whose result is returned.
		switch (item.getItemId()) {
		case R.id.action_refresh:
			myWebView.reload();
			break;
		case R.id.action_backtotop:
			myWebView.scrollTo(0, 0);
			break;
		case R.id.action_messaging:
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher activity. In that case the store details URI for com.facebook.orca is
			// viewed instead, and NEW_TASK starts either target in its own task.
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
	public void onClick(View v) {
		// The id is checked because this fragment is a shared click listener; only the FAB is
		// registered here.
		switch (v.getId()) {
		case R.id.fabbutton: // FAB
			myWebView.loadUrl("https://m.facebook.com/friends/center/friends/");
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Reloading fires onPageStarted and onPageFinished in SwipeWebViewClient, which show and
		// then clear the spinner.
		myWebView.reload();
	}

	/**
	 * Returns true when any listed donation package has a launch intent, that is, when it is
	 * installed with a launcher entry. Example: with only com.fa.donation.large installed,
	 * intentlarge is non-null and the result is true; with none installed, every lookup is null
	 * and the result is false. Needs an attached activity, since getActivity is dereferenced.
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
