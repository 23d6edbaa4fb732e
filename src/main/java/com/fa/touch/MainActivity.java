/*
 * Builds the app's main screen: a toolbar, a four-page ViewPager tied to an icon TabLayout, and a
 * side drawer that opens other screens. onCreate first starts the notification services chosen in
 * preferences, then builds the tabs, then applies the tab, fullscreen, theme and lock options.
 * Each of those options first runs DonateActivity.checkForDonation; if that returns false, the
 * option is reset to true in preferences and DonateActivity is opened instead. The static
 * getLaunchIntent picks a start URL from an activity's intent. A nested listener keeps the tab
 * indicator in step with page swipes.
 */
package com.fa.touch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fa.donation.DonateActivity;
import com.fa.touch.activity.PremiumActivity;
import com.fa.touch.activity.PremiumActivityLollipop;
import com.fa.touch.activity.TabNavigationActivity;
import com.fa.touch.adapter.TabsPagerAdapter;
import com.fa.touch.services.Connectivity;
import com.fa.touch.services.FriendNotifications;
import com.fa.touch.services.MessageNotifications;
import com.fa.touch.services.TouchNotifications;
import com.fa.touch.settings.SettingsActivity;
import com.fa.touch.settings.UnlockActivity;
import com.fa.touch.tray.TrayAppPreferences;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.lang.ref.WeakReference;

/**
 * Tab selection and page swipes both end in the same onTabSelected handler, which moves the pager
 * and sets the toolbar title.
 */
public class MainActivity extends AppCompatActivity {
	private TabLayout slidingTabLayout;
	private ActionBar actionBar;
	private ViewPager viewPager;
	private TabsPagerAdapter mAdapter;
	/**
	 * The drawer built at the end of onCreate; its own click listener reads this field to close it
	 * again.
	 */
	private Drawer result;
	private SharedPreferences preferences;
	private TrayAppPreferences trayPreferences;
	/**
	 * Value of the "state" extra; only the exact string "unlocked" skips the unlock screen.
	 */
	private String lockState;
	private String webViewUrl;
	private Boolean isConnectedMobile;
	private Boolean isFacebookZero;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		trayPreferences = new TrayAppPreferences(getApplicationContext());

		// Each service starts only when its flag has been stored as true, because the default is
		// false, so a fresh install starts none of them.
		if (preferences.getBoolean("notifications_activated", false) == true) {
			Intent intent = new Intent(Touch.getTouchContext(), TouchNotifications.class);
			Touch.getTouchContext().startService(intent);
		}

		if (preferences.getBoolean("messages_activated", false) == true) {
			Intent intent = new Intent(Touch.getTouchContext(), MessageNotifications.class);
			Touch.getTouchContext().startService(intent);
		}

		if (preferences.getBoolean("friendship_activated", false) == true) {
			Intent intent = new Intent(Touch.getTouchContext(), FriendNotifications.class);
			Touch.getTouchContext().startService(intent);
		}

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The first title matches tab 0, because the pager is put on item 0 below and no selection
        // event fires for the starting tab.
        getSupportActionBar().setTitle(R.string.tabs_news);

		viewPager = (ViewPager) findViewById(R.id.pager);
		actionBar = getSupportActionBar();
		// Built with the framework fragment manager, not the support one.
		mAdapter = new TabsPagerAdapter(getFragmentManager(), this);

		viewPager.setAdapter(mAdapter);

        // Exactly one of the three branches runs, and each assigns slidingTabLayout, which the
        // hide_tabs and theme blocks below rely on. A stored "theme" of true, which is also the
        // default, uses the standard tab strip.
        if (preferences.getBoolean("theme", true) == true) {
			slidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
			slidingTabLayout.setVisibility(View.VISIBLE);
			slidingTabLayout.addTab(slidingTabLayout.newTab().setIcon(R.drawable.btn_tabs_feed));
			slidingTabLayout.addTab(slidingTabLayout.newTab().setIcon(R.drawable.btn_tabs_friends));
			slidingTabLayout.addTab(slidingTabLayout.newTab().setIcon(R.drawable.btn_tabs_messages));
			slidingTabLayout.addTab(slidingTabLayout.newTab().setIcon(R.drawable.btn_tabs_notifications));

			// Tab positions 0 to 3 follow the order in which the four tabs were added, and each
			// sets the matching title; any other position only moves the pager.
			slidingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					viewPager.setCurrentItem(tab.getPosition());

					switch (tab.getPosition()) {
						case 0:
							getSupportActionBar().setTitle(R.string.tabs_news);
							break;

						case 1:
							getSupportActionBar().setTitle(R.string.tabs_friends);
							break;

						case 2:
							getSupportActionBar().setTitle(R.string.tabs_messages);
							break;

						case 3:
							getSupportActionBar().setTitle(R.string.tabs_notifications);
							break;
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}
			});

			// Clearing first leaves this listener as the only page listener, so pages and tabs are
			// linked by just one path.
			viewPager.clearOnPageChangeListeners();
			viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(slidingTabLayout));

			viewPager.setCurrentItem(0);
        } else if(DonateActivity.checkForDonation(this)){
			slidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabstwo);
			slidingTabLayout.setVisibility(View.VISIBLE);
			slidingTabLayout.addTab(slidingTabLayout.newTab().setIcon(R.drawable.btn_tabs_feed));
			slidingTabLayout.addTab(slidingTabLayout.newTab().setIcon(R.drawable.btn_tabs_friends));
			slidingTabLayout.addTab(slidingTabLayout.newTab().setIcon(R.drawable.btn_tabs_messages));
			slidingTabLayout.addTab(slidingTabLayout.newTab().setIcon(R.drawable.btn_tabs_notifications));

			slidingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					viewPager.setCurrentItem(tab.getPosition());

					switch (tab.getPosition()) {
						case 0:
							getSupportActionBar().setTitle(R.string.tabs_news);
							break;

						case 1:
							getSupportActionBar().setTitle(R.string.tabs_friends);
							break;

						case 2:
							getSupportActionBar().setTitle(R.string.tabs_messages);
							break;

						case 3:
							getSupportActionBar().setTitle(R.string.tabs_notifications);
							break;
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}
			});

			viewPager.clearOnPageChangeListeners();
			viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(slidingTabLayout));

			viewPager.setCurrentItem(0);
		} else {
			// The dark layout was asked for without a donation: the donation screen opens, "theme"
			// is stored as true again, and the standard strip is built so the screen still works.
			startActivity(new Intent(this, DonateActivity.class));
			preferences.edit().putBoolean("theme", true).apply();

			slidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
			slidingTabLayout.setVisibility(View.VISIBLE);
			slidingTabLayout.addTab(slidingTabLayout.newTab().setIcon(R.drawable.btn_tabs_feed));
			slidingTabLayout.addTab(slidingTabLayout.newTab().setIcon(R.drawable.btn_tabs_friends));
			slidingTabLayout.addTab(slidingTabLayout.newTab().setIcon(R.drawable.btn_tabs_messages));
			slidingTabLayout.addTab(slidingTabLayout.newTab().setIcon(R.drawable.btn_tabs_notifications));

			slidingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					viewPager.setCurrentItem(tab.getPosition());

					switch (tab.getPosition()) {
						case 0:
							getSupportActionBar().setTitle(R.string.tabs_news);
							break;

						case 1:
							getSupportActionBar().setTitle(R.string.tabs_friends);
							break;

						case 2:
							getSupportActionBar().setTitle(R.string.tabs_messages);
							break;

						case 3:
							getSupportActionBar().setTitle(R.string.tabs_notifications);
							break;
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}
			});

			viewPager.clearOnPageChangeListeners();
			viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener(slidingTabLayout));

			viewPager.setCurrentItem(0);
		}

		// "hide_tabs" stored as false hides the strip when checkForDonation passes. Otherwise the
		// value is put back to true, so the prompt only appears again if the option is changed
		// once more.
		if (preferences.getBoolean("hide_tabs", true) == false) {
			if(DonateActivity.checkForDonation(this)){
				slidingTabLayout.setVisibility(View.GONE);
            } else {
				startActivity(new Intent(this, DonateActivity.class));
				preferences.edit().putBoolean("hide_tabs", true).apply();
            }
        }

		// Fullscreen hands the session to a premium activity and finishes this one, so the rest of
		// onCreate still runs on an activity that is closing.
		if (preferences.getBoolean("fullscreen", true) == false) {
			if(DonateActivity.checkForDonation(this)){
				// Devices on KitKat or older get PremiumActivity, and newer ones get the Lollipop
				// variant.
				if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT){
					startActivity(new Intent(this, PremiumActivity.class));
					finish();
				} else {
					startActivity(new Intent(this, PremiumActivityLollipop.class));
					finish();
				}
			} else {
				// Uses commit, which writes synchronously, before the donation screen opens; the
				// hide_tabs reset above uses the asynchronous apply.
				preferences.edit().putBoolean("fullscreen", true).commit();
				startActivity(new Intent(this, DonateActivity.class));
            }
		}

		// Recolors the action bar and the tab strip to the same dark gray; the strip here is the
		// second one chosen by the earlier theme branch.
		if (preferences.getBoolean("theme", true) == false) {
			if(DonateActivity.checkForDonation(this)){
				ColorDrawable colorBlack = new ColorDrawable(Color.parseColor("#303030"));

				setTheme(R.style.AppThemeDark);
				getSupportActionBar().setBackgroundDrawable(colorBlack);

				slidingTabLayout.setBackgroundColor(Color.parseColor("#303030"));
            } else {
				preferences.edit().putBoolean("theme", true).commit();
				startActivity(new Intent(this, DonateActivity.class));
            }
		}

		// Null when the activity was not started with a "state" extra.
		lockState = (String) getIntent().getSerializableExtra("state");

		// The unlock screen opens only when "lock" is stored as false and this start did not come
		// back marked "unlocked". For example, a launcher start has a null state, so the lock
		// applies.
		if((lockState == null || !lockState.equals("unlocked")) && preferences.getBoolean("lock", true) == false) {
			if(DonateActivity.checkForDonation(this)){
				startActivity(new Intent(this, UnlockActivity.class));
            } else {
				preferences.edit().putBoolean("lock", true).commit();
				startActivity(new Intent(this, DonateActivity.class));
            }
		}

		AccountHeader headerResult = new AccountHeaderBuilder()
				.withActivity(this)
				.withHeaderBackground(R.drawable.header)
				.build();

		// The two section headers are also drawer items, so they take up positions in the list.
		result = new DrawerBuilder()
				.withActivity(this)
				.withTranslucentStatusBar(true)
				.withToolbar(toolbar)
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
						// Only the help fallback to the store page returns false. Every other
						// case, including section headers and unknown positions, returns true.
						boolean handled = true;

						// Case numbers match the item list counted from one: 1 is the app entry, 5
						// and 11 are section headers that reach the default case, 12 is help and
						// 13 is settings.
						switch (position) {
							case 1:
								handled = true;
								// The first item is this screen, so choosing it only closes the
								// drawer.
								result.closeDrawer();
								break;

							case 2:
								// Each page case opens TabNavigationActivity and tells it which
								// section to load through the "page" extra.
								Intent goToWeb1 = new Intent(MainActivity.this, TabNavigationActivity.class);
								goToWeb1.putExtra("page", "profile");
								startActivity(goToWeb1);
								break;

							case 3:
								Intent goToWeb2 = new Intent(MainActivity.this, TabNavigationActivity.class);
								goToWeb2.putExtra("page", "groups");
								startActivity(goToWeb2);
								break;

							case 4:
								Intent goToWeb3 = new Intent(MainActivity.this, TabNavigationActivity.class);
								goToWeb3.putExtra("page", "trending");
								startActivity(goToWeb3);
								break;

							case 6:
								Intent goToWeb5 = new Intent(MainActivity.this, TabNavigationActivity.class);
								goToWeb5.putExtra("page", "pages");
								startActivity(goToWeb5);
								break;

                            case 7:
                                Intent goToWeb6 = new Intent(MainActivity.this, TabNavigationActivity.class);
                                goToWeb6.putExtra("page", "photos");
                                startActivity(goToWeb6);
                                break;

                            case 8:
								Intent goToWeb7 = new Intent(MainActivity.this, TabNavigationActivity.class);
								goToWeb7.putExtra("page", "onthisday");
								startActivity(goToWeb7);
								break;

                            case 9:
                                Intent goToWeb8 = new Intent(MainActivity.this, TabNavigationActivity.class);
                                goToWeb8.putExtra("page", "events");
                                startActivity(goToWeb8);
                                break;

                            case 10:
                                Intent goToWeb9 = new Intent(MainActivity.this, TabNavigationActivity.class);
                                goToWeb9.putExtra("page", "saved");
                                startActivity(goToWeb9);
                                break;

                            // Opens a screen in another installed package by explicit component.
                            // The package lookup decides which path runs.
                            case 12:
								String url;
								PackageManager packageManager = getPackageManager();

								try {
									packageManager.getPackageInfo("com.fa.hub", PackageManager.GET_ACTIVITIES);
									Intent intentnew = new Intent();
									intentnew.setComponent(new ComponentName("com.fa.hub", "com.fa.app.activity.CareActivity"));
									startActivity(intentnew);
								} catch (PackageManager.NameNotFoundException e) {
									url = "https://play.google.com/store/apps/details?id=com.fa.hub";
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									startActivity(i);
									handled = false;
								}
								break;

							case 13:
								startActivity(new Intent(MainActivity.this, SettingsActivity.class));
								handled = true;
								break;

							default:
								break;
						}

						return handled;
					}
				})
				.build();

		// Lets the drawer react to keyboard input.
		result.keyboardSupportEnabled(this, true);

        webViewUrl = "https://m.facebook.com/home.php?sk=h_chr&ref=bookmarks&app_id=YOUR_APP_ID";

		// Checked once at creation; a later network change does not update these values.
		isConnectedMobile = Connectivity.isConnectedMobile(getApplicationContext());
		isFacebookZero = preferences.getBoolean("facebook_zero", false);

		// The cast needs the application class to be Touch; the tracker is used in onResume.
		Touch application = (Touch) getApplication();
		mTracker = application.getDefaultTracker();
	}

	/**
	 * Chooses the URL to load from the activity's intent, or returns null so the caller uses its
	 * own default. A "facebook_zero" option combined with a mobile connection blocks the data and
	 * start_url paths. Example: no action, no data, start_url "/messages", option off gives
	 * "/messages" and clears all three notification groups.
	 */
	public static String getLaunchIntent(Activity activity) {
		SharedPreferences preferences;
		String webViewUrl;
		String answer = null;

		Boolean isConnectedMobile;
		Boolean isFacebookZero;

		preferences = PreferenceManager.getDefaultSharedPreferences(activity);

		webViewUrl = "https://m.facebook.com/home.php?sk=h_chr&ref=bookmarks&app_id=YOUR_APP_ID";

		isConnectedMobile = Connectivity.isConnectedMobile(activity.getApplicationContext());
		isFacebookZero = preferences.getBoolean("facebook_zero", false);

		// Any non-null action ends the choice here: ACTION_VIEW returns the intent's data, and
		// every other action returns null without looking at extras.
		if (activity.getIntent().getAction() != null) {
			if (activity.getIntent().getAction().equals(Intent.ACTION_VIEW)) {
				answer = activity.getIntent().getData().toString();
			}
		} else if (activity.getIntent().getDataString() != null && (isFacebookZero != true || isConnectedMobile != true)) {
			answer = activity.getIntent().getDataString();
		} else if ((isFacebookZero == true && isConnectedMobile == true) || activity.getIntent().getExtras() == null || activity.getIntent().getExtras().getString("start_url") == null) {
			answer = null;
		} else {
			String temp = activity.getIntent().getExtras().getString("start_url");
			answer = null;

			// Always true by this point, because the previous branch already handled the
			// "facebook_zero" plus mobile case.
			if (isFacebookZero != true || isConnectedMobile != true) {
				answer = temp;

				// Opening through a notification's start_url clears all three notification groups.
				TouchNotifications.cancelAllNotifications();
				MessageNotifications.cancelAllNotifications();
				FriendNotifications.cancelAllNotifications();
			}

			// The share link path is mapped to a full address; its %s placeholders are left as
			// they are.
			if (temp.equals("/sharer.php?u=%s&t=%s")) {
				answer = "http://m.facebook.com/sharer.php?u=%s&t=%s";
			}
		}

		return answer;
	}

    /**
     * Toggles the strip: visible becomes GONE, and hidden becomes VISIBLE.
     */
    public void showOrHideTabs() {
		slidingTabLayout.setVisibility(tabsVisible() ? View.GONE : View.VISIBLE);
    }

    /**
     * isShown also returns false when a parent view is hidden, not only when the strip itself is
     * hidden.
     */
    public boolean tabsVisible() {
		return slidingTabLayout.isShown();
	}

	/**
	 * A "Main" screen view is sent each time the activity returns to the foreground, not just once
	 * at creation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mTracker.setScreenName("Main");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}


	/**
	 * Mirrors pager movement onto the TabLayout. Remembering the last two scroll states shows
	 * whether a scroll was started by the user.
	 */
	private static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Weak, so the listener does not keep the TabLayout reachable; once it is cleared, the
		 * callbacks do nothing.
		 */
		private final WeakReference<TabLayout> mTabLayoutRef;
		private int mPreviousScrollState;
		private int mScrollState;

		public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
			mTabLayoutRef = new WeakReference<>(tabLayout);
		}

		/**
		 * Shifts the current state into the previous one, so onPageScrolled can tell a drag from a
		 * settle.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			mPreviousScrollState = mScrollState;
			mScrollState = state;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			TabLayout tabLayout = mTabLayoutRef.get();
			if (tabLayout != null) {
				// The indicator follows the scroll only while dragging, or while settling after a
				// drag. After a tab tap the state goes from idle to settling, so the flag is false
				// and the indicator is not dragged along.
				tabLayout.setScrollPosition(position, positionOffset,
						mScrollState == ViewPager.SCROLL_STATE_DRAGGING ||
								(mScrollState == ViewPager.SCROLL_STATE_SETTLING &&
										mPreviousScrollState == ViewPager.SCROLL_STATE_DRAGGING));
			}
		}

		/**
		 * Selecting the tab fires onTabSelected, which sets the title, so swipes and taps take the
		 * same path.
		 */
		@Override
		public void onPageSelected(int position) {
			TabLayout tabLayout = mTabLayoutRef.get();
			if (tabLayout != null) {
				tabLayout.getTabAt(position).select();
			}
		}
	}
}
