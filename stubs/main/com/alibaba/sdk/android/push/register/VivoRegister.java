/*
 * Stand-in for the cloud push SDK, which no registry here serves and whose push server cannot be
 * had. It does the service's work on this machine, with only the members that AliPush calls.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

/**
 * Records the ids the vendor channel was registered with; null until it is registered.
 */
public class VivoRegister {
    public static String[] registeredIds = null;

    public static void register(Context context) {
        registeredIds = new String[]{};
    }
}
