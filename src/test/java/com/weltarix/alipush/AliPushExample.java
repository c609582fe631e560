package com.weltarix.alipush;

import android.app.Application;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.jkframework.push.JKPushListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the app's part: init, register with a listener, bind an account and an alias, then sends a
 * push through the stand-in push service and prints what arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class AliPushExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        AliPush push = AliPush.getInstance();
        push.initPush(app);
        push.register(new JKPushListener() {
            @Override
            public void onMessage(String title, String content) {
                System.out.println("push arrived: " + title + " / " + content);
            }
        }, app, android.R.drawable.stat_notify_chat);
        push.bindAccount("shop-owner");
        push.setAlias("store-0755001");
        System.out.println("device id: " + push.getGUID());

        CloudPushService server = PushServiceFactory.getCloudPushService();
        System.out.println("sent: " + server.sendPush("store-0755001", "VIP arrived", "VIP 1024 entered the store"));
        // the system starts the message service for the push
        Robolectric.buildService(MyMessageIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        System.out.println("remind type: " + push.getRemindType());
        push.setSoundType(false);
        System.out.println("remind type without sound: " + push.getRemindType());
    }
}
