/*
 * Application class that keeps a static application context for code that has no Context of its
 * own, and creates the analytics tracker lazily. getTouchContext returns null until onCreate has
 * run.
 */
package com.fa.touch;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Touch extends Application {
    private static Context context;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getTouchContext() {
        return context;
    }

    /**
     * The app's one analytics tracker, made on first use.
     */
    synchronized public Tracker getDefaultTracker() {
        // synchronized keeps two threads from each making a tracker.
        if (mTracker == null)
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        return mTracker;
    }
}
