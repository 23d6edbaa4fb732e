/*
 * Notifications page notifier: polls /notifications.php?more while notifications_activated is on,
 * under notification id 1, which cancelAllNotifications removes.
 */
package com.fa.touch.services;

import com.fa.touch.R;

/**
 * Notifies the unread count of the notifications tab's page.
 */
public class TouchNotifications extends PageNotifications {
    private static final int NOTIFICATION_ID = 1;

    public TouchNotifications() {
        super("notifications_activated", "/notifications.php?more", R.string.tabs_notifications, R.drawable.btn_tabs_notifications, NOTIFICATION_ID);
    }

    public static void cancelAllNotifications() {
        cancel(NOTIFICATION_ID);
    }
}
