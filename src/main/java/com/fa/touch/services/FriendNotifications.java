/*
 * Friend requests notifier: polls /friends/center/requests/ while friendship_activated is on,
 * under notification id 3, which cancelAllNotifications removes.
 */
package com.fa.touch.services;

import com.fa.touch.R;

/**
 * Notifies the unread count of the friends tab's page.
 */
public class FriendNotifications extends PageNotifications {
    private static final int NOTIFICATION_ID = 3;

    public FriendNotifications() {
        super("friendship_activated", "/friends/center/requests/", R.string.tabs_friends, R.drawable.btn_tabs_friends, NOTIFICATION_ID);
    }

    public static void cancelAllNotifications() {
        cancel(NOTIFICATION_ID);
    }
}
