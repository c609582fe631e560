/*
 * Stand-in for the cloud push SDK, which no registry here serves and whose push server cannot be
 * had. It does the service's work on this machine, with only the members that AliPush calls.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
