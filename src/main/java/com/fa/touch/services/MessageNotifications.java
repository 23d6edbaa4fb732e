package com.fa.touch.services;

import com.fa.touch.R;

/**
 * Notifies the unread count of the messages tab's page.
 */
public class MessageNotifications extends PageNotifications {
    private static final int NOTIFICATION_ID = 2;

    public MessageNotifications() {
        super("messages_activated", "/messages/", R.string.tabs_messages, R.drawable.btn_tabs_messages, NOTIFICATION_ID);
    }

    public static void cancelAllNotifications() {
        cancel(NOTIFICATION_ID);
    }
}
