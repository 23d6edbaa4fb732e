/*
 * Base polling service. Each subclass passes its setting key, page path, title and icon resources
 * and notification id. Each start re-runs the check runnable: it stops the service if the setting
 * is off; otherwise it fetches the page on a new thread, posts the parsed count back to the main
 * thread to show, and reschedules itself. The static cancel goes through the Touch application
 * context.
 */
package com.fa.touch.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.webkit.CookieManager;

import com.fa.touch.MainActivity;
import com.fa.touch.Touch;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads one page of the site with the web views' cookies every 15 minutes while its setting is on,
 * and notifies the unread count that the site puts at the start of the page title as "(N) ...".
 * The notification opens the page in MainActivity.
 */
public abstract class PageNotifications extends Service {
    // The setting that holds the site's address; a run here points it at this machine.
    public static final String SITE_KEY = "site_address";
    private static final String DEFAULT_SITE = "https://m.facebook.com";
    /**
     * 15 minutes in milliseconds, 900000.
     */
    private static final long INTERVAL = 15 * 60 * 1000;
    /**
     * Matches the digits in parentheses that open the title, so "<title> (12) Notifications" gives
     * 12.
     */
    private static final Pattern UNREAD = Pattern.compile("<title>\\s*\\((\\d+)\\)", Pattern.CASE_INSENSITIVE);

    private final String setting;
    private final String path;
    private final int titleId;
    private final int iconId;
    private final int notificationId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The last count passed to show, kept so the same count is not notified twice in a row.
     */
    private int shown;

    protected PageNotifications(String setting, String path, int titleId, int iconId, int notificationId) {
        this.setting = setting;
        this.path = path;
        this.titleId = titleId;
        this.iconId = iconId;
        this.notificationId = notificationId;
    }

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PageNotifications.this);
            if (!preferences.getBoolean(setting, false)) {
                stopSelf();
                return;
            }
            final String url = preferences.getString(SITE_KEY, DEFAULT_SITE) + path;
            // The network read runs off the main thread; only show runs back on the handler's main
            // looper.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int count = readUnreadCount(url);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            show(url, count);
                        }
                    });
                }
            }).start();
            // Scheduled right away, 15 minutes after this run starts, whenever the read finishes.
            handler.postDelayed(this, INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending run first keeps repeated starts from running parallel 15-minute
        // loops.
        handler.removeCallbacks(check);
        check.run();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The count in the page's title, 0 when there is none or the page can't be read.
     */
    private static int readUnreadCount(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null)
                connection.setRequestProperty("Cookie", cookies);
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
                // The \A delimiter makes the whole body one token; an empty body gives an empty
                // string and so 0.
                Matcher matcher = UNREAD.matcher(scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "");
                return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private void show(String url, int count) {
        // Counts of 3 then 3 notify once; 3, 0, 3 notify twice, since a 0 still resets shown.
        if (count > 0 && count != shown) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("start_url", url);
            // Using the notification id as the request code keeps each page's PendingIntent apart,
            // and FLAG_UPDATE_CURRENT puts the latest start_url in it.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(iconId)
                    .setContentTitle(getString(titleId))
                    .setContentText(String.valueOf(count))
                    .setNumber(count)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            notificationManager().notify(notificationId, builder.build());
        }
        shown = count;
    }

    protected static void cancel(int notificationId) {
        notificationManager().cancel(notificationId);
    }

    private static NotificationManager notificationManager() {
        // Relies on Touch.onCreate having stored the context.
        return (NotificationManager) Touch.getTouchContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
