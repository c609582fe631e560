/*
 * Stand-in for the cloud push SDK, which no registry here serves and whose push server cannot be
 * had. It does the service's work on this machine, with only the members that AliPush calls.
 */
package com.alibaba.sdk.android.push.notification;

import android.util.SparseArray;

/**
 * Keeps the notification styles by id.
 */
public class CustomNotificationBuilder {
    private static CustomNotificationBuilder instance;

    private final SparseArray<BasicCustomPushNotification> notifications = new SparseArray<>();

    public static CustomNotificationBuilder getInstance() {
        if (instance == null)
            instance = new CustomNotificationBuilder();
        return instance;
    }

    /**
     * The style stored under id, or null.
     */
    public BasicCustomPushNotification a(int id) {
        return notifications.get(id);
    }

    public void setCustomNotification(int id, BasicCustomPushNotification notification) {
        notifications.put(id, notification);
    }
}
