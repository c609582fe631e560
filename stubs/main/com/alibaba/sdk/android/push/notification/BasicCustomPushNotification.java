/*
 * Stand-in for the cloud push SDK, which no registry here serves and whose push server cannot be
 * had. It does the service's work on this machine, with only the members that AliPush calls.
 */
package com.alibaba.sdk.android.push.notification;

/**
 * A notification style. Remind type: 1 vibration plus 2 sound.
 */
public class BasicCustomPushNotification {
    private int remindType = 0;
    private int statusBarDrawable = 0;

    public int getRemindType() {
        return remindType;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setStatusBarDrawable(int statusBarDrawable) {
        this.statusBarDrawable = statusBarDrawable;
    }
}
