/*
 * Stand-in for the cloud push SDK, which no registry here serves and whose push server cannot be
 * had. It does the service's work on this machine, with only the members that AliPush calls.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService cloudPushService;

    /**
     * Starts a new push service; getCloudPushService returns null before this.
     */
    public static void init(Context applicationContext) {
        cloudPushService = new CloudPushService();
    }

    public static CloudPushService getCloudPushService() {
        return cloudPushService;
    }
}
