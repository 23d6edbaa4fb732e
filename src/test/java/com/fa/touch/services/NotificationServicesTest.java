/*
 * Tests the notification services against a local JDK HttpServer whose base URL is stored under
 * PageNotifications.SITE_KEY, so the services fetch from it. The server records each request's
 * path and Cookie header. It answers /notifications.php with the title "(2) Notifications", paths
 * starting with /friends with 404, and every other path with "(0) Messages". The first test starts
 * the main screen, runs each service it started, waits for their requests, and checks the single
 * resulting notification and its tap. The second test checks that a service fetches again after 15
 * minutes and stops itself once its preference is off.
 */
package com.fa.touch.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fa.touch.AppHarness;
import com.fa.touch.MainActivity;
import com.fa.touch.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationServicesTest extends AppHarness {
    /**
     * Written by the server's threads and read by the test thread, so a copy-on-write list keeps
     * size() and contains() consistent across them.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    private String serve() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Stored as "path cookie", e.g. "/notifications.php c_user=5". A request with no
                // Cookie header records "path null".
                requests.add(path + " " + exchange.getRequestHeaders().getFirst("Cookie"));
                String title = path.equals("/notifications.php") ? "(2) Notifications" : "(0) Messages";
                byte[] page = ("<html><head><title>" + title + "</title></head></html>").getBytes(StandardCharsets.UTF_8);
                // Friends paths get a 404 but still receive the same body length, so only the
                // status code tells them apart.
                exchange.sendResponseHeaders(path.startsWith("/friends") ? 404 : 200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // server is null when a test never called serve. stop(0) closes the server without waiting
        // for open exchanges.
        if (server != null)
            server.stop(0);
    }

    /** Runs every service the main screen started, and waits until each has read its page. */
    private void runStartedServices(int expectedRequests) throws Exception {
        Intent intent;
        // Drains every queued start intent. Each one is loaded as a Service subclass by class
        // name, then created and given one start command with startId 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
        // Polls at most 100 times × 50 ms = 5 s until expectedRequests have arrived. The extra 300
        // ms covers responses still being read after the request was logged, and idling the main
        // looper then runs whatever the services posted.
        for (int wait = 0; wait < 100 && requests.size() < expectedRequests; wait++)
            Thread.sleep(50);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unreadCountsBecomeOneNotificationThatOpensThePage() throws Exception {
        String site = serve();
        prefs.edit().putString(PageNotifications.SITE_KEY, site).putBoolean("notifications_activated", true)
                .putBoolean("messages_activated", true).putBoolean("friendship_activated", true).commit();
        CookieManager.getInstance().setCookie(site, "c_user=5");
        startMain();
        runStartedServices(3);
        assertTrue(requests.contains("/notifications.php c_user=5"));
        // Exactly one request per activated service. Only the notifications page reports a count
        // above zero (friends gets 404, messages reports 0), so exactly one notification is
        // expected.
        assertEquals(3, requests.size());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Notifications", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("2", shadowOf(shown.get(0)).getContentText());
        // The tap must carry no action, only a start_url extra pointing at the notifications page
        // with "?more".
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertNull(tap.getAction());
        assertEquals(site + "/notifications.php?more", tap.getStringExtra("start_url"));

        MainActivity opened = start(MainActivity.class, tap);
        assertEquals(site + "/notifications.php?more",
                shadowOf((WebView) opened.findViewById(R.id.TabNewsWebView)).getLastLoadedUrl());
        // Opening the main screen from that intent must load the URL in the news tab and clear
        // every shown notification.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void servicesCheckEveryFifteenMinutesAndStopWhenTurnedOff() throws Exception {
        prefs.edit().putString(PageNotifications.SITE_KEY, serve()).putBoolean("messages_activated", true).commit();
        Intent intent = new Intent(app, MessageNotifications.class);
        MessageNotifications service = Robolectric.buildService(MessageNotifications.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        // Advances the main looper's clock by 15 minutes. One fetch at start plus one rescheduled
        // fetch gives 2 requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        for (int wait = 0; wait < 100 && requests.size() < 2; wait++)
            Thread.sleep(50);
        assertEquals(2, requests.size());
        prefs.edit().putBoolean("messages_activated", false).commit();
        // With messages_activated now false, the next start command must make the service stop
        // itself.
        service.onStartCommand(intent, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
