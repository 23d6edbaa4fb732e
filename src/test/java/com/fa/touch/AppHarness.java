/*
 * Shared base for the Robolectric tests. Each test instance holds the running Application and its
 * default SharedPreferences. Before every test, analytics is set to dry run and MediaStoreProvider
 * is registered under MediaStore.AUTHORITY. start drives an activity through its whole lifecycle
 * and then idles the main looper, so any work the activity posts is done before the test reads
 * started(), which drains the record of launched intents one at a time. install fakes a launcher
 * package for the donation and companion-app checks, and clickDrawerItem uses find and idle to
 * open a drawer, bring an item on screen and tap it.
 */
package com.fa.touch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/**
 * What the tests share: the app, its preferences, starting screens and reading what they start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void sendNoHits() {
        GoogleAnalytics.getInstance(app).setDryRun(true);
        // Registered before the test body runs, so a content-resolver call to the media authority
        // reaches the stub below.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Installs a package that has a launcher activity, such as a donation. */
    protected void install(String packageName) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // For "com.fa.donation.large" the activity is "com.fa.donation.large.Main"; a
        // launch-intent lookup for the package matches it through the MAIN and LAUNCHER filter
        // added next.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    /** The device's media store, as far as a camera file needs it: a scan gives its content Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Ignores method, arg and extras: every call returns the same fixed content Uri under
            // EXTRA_STREAM, while the other operations return null or 0.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible; the idle afterwards lets
        // posted tasks run before the caller asserts.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected MainActivity startMain() {
        return start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The next activity any screen started, or null. */
    protected Intent started() {
        // Each call removes the intent it returns, so consecutive calls walk through the starts in
        // order, and a test that expects no start can assert null.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static void idle() {
        // Advances the main looper's clock by one second, running tasks posted or delayed within
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the screen's drawer and taps its item at that position (the header is 0). */
    protected static void clickDrawerItem(Activity activity, int position) {
        DrawerLayout drawer = find(activity.getWindow().getDecorView(), DrawerLayout.class);
        // false skips the animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView items = find(drawer, RecyclerView.class);
        // Scrolling first makes the list bind a view holder for positions below the visible ones,
        // because findViewHolderForAdapterPosition returns null for an unbound position.
        items.scrollToPosition(position);
        idle();
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    protected static void touch(View view, int action, float y) {
        // downTime and eventTime are 0, x is fixed at 10 and meta state is 0; only action and y
        // vary between callers.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    /** The first view of that type under root, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // The root itself is checked first, so find(drawer, DrawerLayout.class) returns drawer.
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
