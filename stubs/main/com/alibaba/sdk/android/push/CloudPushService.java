/*
 * Stand-in for the cloud push SDK, which no registry here serves and whose push server cannot be
 * had. It does the service's work on this machine, with only the members that AliPush calls.
 */
package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Keeps the device's registration, bindings, aliases and push channel. A push sent with sendPush
 * starts the message service with the extras EXTRA_TITLE and EXTRA_CONTENT.
 */
public class CloudPushService {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    private Context context;
    private String deviceId = "";
    private String account = "";
    private String phoneNumber = "";
    private final Set<String> aliases = new HashSet<>();
    private boolean channelOn = false;
    private Class<? extends Service> intentService = null;

    /**
     * The stand-in writes no log of its own, so there is no level to change.
     */
    public void setLogLevel(int logLevel) {
    }

    /**
     * Gives the device a new id and turns its push channel on.
     */
    public void register(Context context, CommonCallback callback) {
        this.context = context.getApplicationContext();
        deviceId = UUID.randomUUID().toString().replace("-", "");
        channelOn = true;
        callback.onSuccess("register success");
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The stand-in keeps no app-open statistics.
     */
    public void onAppStart() {
    }

    public void setPushIntentService(Class<? extends Service> intentService) {
        this.intentService = intentService;
    }

    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        account = "";
        callback.onSuccess("");
    }

    public void bindPhoneNumber(String phoneNumber, CommonCallback callback) {
        this.phoneNumber = phoneNumber;
        callback.onSuccess(phoneNumber);
    }

    public void unbindPhoneNumber(CommonCallback callback) {
        phoneNumber = "";
        callback.onSuccess("");
    }

    public void addAlias(String alias, CommonCallback callback) {
        aliases.add(alias);
        callback.onSuccess(alias);
    }

    /**
     * A null alias removes them all. The callback may be null.
     */
    public void removeAlias(String alias, CommonCallback callback) {
        if (alias == null)
            aliases.clear();
        else
            aliases.remove(alias);
        if (callback != null)
            callback.onSuccess(alias);
    }

    public void turnOnPushChannel(CommonCallback callback) {
        setChannel(true, callback);
    }

    public void turnOffPushChannel(CommonCallback callback) {
        setChannel(false, callback);
    }

    private void setChannel(boolean on, CommonCallback callback) {
        if (deviceId.isEmpty()) {
            callback.onFailed("not registered", "the device has no id yet");
            return;
        }
        channelOn = on;
        callback.onSuccess(on ? "on" : "off");
    }

    /**
     * Reports "on" or "off", or fails before the device is registered.
     */
    public void checkPushChannelStatus(CommonCallback callback) {
        if (deviceId.isEmpty())
            callback.onFailed("not registered", "the device has no id yet");
        else
            callback.onSuccess(channelOn ? "on" : "off");
    }

    /**
     * The sending side: target is this device's id, its account, its phone number or one of its
     * aliases. Returns whether the push was handed to the message service, which happens only
     * while the channel is on.
     */
    public boolean sendPush(String target, String title, String content) {
        boolean mine = !deviceId.isEmpty() && (target.equals(deviceId) || target.equals(account)
                || target.equals(phoneNumber) || aliases.contains(target));
        if (!mine || !channelOn || intentService == null)
            return false;
        Intent intent = new Intent(context, intentService);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        context.startService(intent);
        return true;
    }
}
