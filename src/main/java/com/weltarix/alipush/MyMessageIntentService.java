package com.weltarix.alipush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.sdk.android.push.CloudPushService;
import com.jkframework.b.a.a_2;
import com.jkframework.d.c_2;

// 自定义推送消息接收服务
public class MyMessageIntentService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each push is handed to the listener that register set, when there still is one.
        String title = intent.getStringExtra(CloudPushService.EXTRA_TITLE);
        String content = intent.getStringExtra(CloudPushService.EXTRA_CONTENT);
        c_2.b(AliPush.TAG, "onMessage title: " + title + ", content: " + content);
        a_2 listener = AliPush.getInstance().getPushListener();
        if (listener != null) {
            listener.a(title, content);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
