/*
 * Handles one push per start command: it reads the title and content extras, logs them, passes
 * them on and stops.
 */
package com.weltarix.alipush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.sdk.android.push.CloudPushService;
import com.jkframework.log.LogUtils;
import com.jkframework.push.JKPushListener;

// 自定义推送消息接收服务
public class MyMessageIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each push is handed to the listener that register set, when there still is one.
        String title = intent.getStringExtra(CloudPushService.EXTRA_TITLE);
        String content = intent.getStringExtra(CloudPushService.EXTRA_CONTENT);
        LogUtils.log(AliPush.TAG, "onMessage title: " + title + ", content: " + content);
        JKPushListener listener = AliPush.getInstance().getPushListener();
        if (listener != null) {
            listener.onMessage(title, content);
        }
        // stopSelf with startId stops the service only if no later start has arrived, and
        // START_NOT_STICKY keeps the system from restarting it after a kill when no starts are
        // pending.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
