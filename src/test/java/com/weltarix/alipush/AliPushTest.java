/*
 * Tests AliPush against the CloudPushService shown here: registration and the device id, account,
 * phone number and alias bindings, the push channel, sound and vibration settings, and the vendor
 * registers. freshPush clears AliPush's singleton fields and calls initPush before each test, but
 * register is left to the test itself, so some tests can check what fails before it. The helper
 * send hands a push to the service and then runs MyMessageIntentService on the intent the service
 * started, so any listener has been called by the time send returns.
 */
package com.weltarix.alipush;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.jkframework.push.JKPushListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AliPushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each push the listener gets is kept as "title:content".
     */
    private final List<String> received = new ArrayList<>();
    private final JKPushListener listener = new JKPushListener() {
        @Override
        public void onMessage(String title, String content) {
            received.add(title + ":" + content);
        }
    };
    private AliPush push;
    private CloudPushService service;

    @Before
    public void freshPush() throws Exception {
        // Any static field whose type is its own class is cleared, so getInstance builds a new
        // AliPush and notification builder for each test.
        for (Class<?> c : new Class<?>[]{AliPush.class, CustomNotificationBuilder.class}) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        push = AliPush.getInstance();
        push.initPush(app);
        service = PushServiceFactory.getCloudPushService();
    }

    /**
     * Sends a push and lets the system run the message service that it starts.
     */
    private boolean send(String target) {
        // False when the service refuses the push: no device id yet, a target that is not bound,
        // the channel off, or no message service set.
        if (!service.sendPush(target, "t", target))
            return false;
        // sendPush only queues the service start; building and starting it here is what delivers
        // the message.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MyMessageIntentService.class, intent).create().startCommand(0, 1);
        return true;
    }

    private String check() {
        final String[] status = new String[1];
        // The service's callbacks run during the call, so status is filled before checkConnection
        // returns; it stays null if neither callback runs.
        push.checkConnection(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                status[0] = response;
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                status[0] = "failed " + errorCode;
            }
        });
        return status[0];
    }

    @Test
    public void registerGivesDeviceIdChannelAndDefaultStyleOnce() {
        assertEquals(0, push.getRemindType());
        // Before register the check fails with the code "not init".
        assertEquals("failed not init", check());
        push.register(listener, app, 7);
        String id = push.getGUID();
        assertFalse(id.isEmpty());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Register creates notification channel "1" with the app's name and turns on both sound
        // (2) and vibration (1), giving remind type 3.
        assertEquals("店客云及", manager.getNotificationChannel("1").getName());
        assertEquals(3, push.getRemindType());
        assertEquals("on", check());

        push.setSoundType(false);
        // A second register keeps the device id and the first listener, ignores the null listener,
        // and leaves the remind type at 1, so the default style is set only once.
        push.register(null, app, 8);
        assertEquals(id, push.getGUID());
        assertSame(listener, push.getPushListener());
        assertEquals(1, push.getRemindType());
    }

    @Test
    public void accountPhoneAndAliasBindings() {
        push.bindAccount("u1");
        // A bind made before register reaches nothing, because the device has no id yet.
        assertFalse(service.sendPush("u1", "t", "c"));
        push.register(listener, app, 0);
        push.bindAccount("u1");
        push.bindPhoneNumber("138");
        // The empty number does not replace "138", while a second alias replaces the first.
        push.bindPhoneNumber("");
        push.setAlias("a1");
        push.setAlias("a2");
        // && stops at the first failed send, and the assertion then fails.
        assertTrue(send("u1") && send("138") && send("a2"));
        assertFalse(send("a1"));
        // An empty alias removes the alias that was set.
        push.setAlias("");
        assertFalse(send("a2"));
        push.bindAccount("");
        push.unbindPhoneNumber();
        // Both sends are made here, since || goes on while the first is false.
        assertFalse(send("u1") || send("138"));
        push.bindAccount("u2");
        push.unbindAccount();
        assertFalse(send("u2"));
    }

    @Test
    public void pushReachesListenerOnlyWhileChannelOnAndRegistered() {
        // startPush before register has nothing to turn on.
        push.startPush();
        push.register(listener, app, 0);
        assertTrue(send(push.getGUID()));
        assertEquals("[t:" + push.getGUID() + "]", received.toString());

        push.stopPush();
        assertEquals("off", check());
        assertFalse(send(push.getGUID()));
        push.startPush();
        assertEquals("on", check());
        // After unRegister the push is still handed to the message service, but the listener is no
        // longer called, so received keeps its one entry.
        push.unRegister();
        assertTrue(send(push.getGUID()));
        assertEquals(1, received.size());
    }

    @Test
    public void soundAndVibrationFlipTheirBits() {
        // Before register the remind type stays 0 whatever is set.
        push.setSoundType(true);
        assertEquals(0, push.getRemindType());
        push.register(listener, app, 0);
        // Vibration is bit 1 and sound bit 2: 3 without vibration is 2, and without sound as well
        // it is 0. Setting a bit to its current value changes nothing.
        push.setVibrateType(false);
        assertEquals(2, push.getRemindType());
        push.setVibrateType(false);
        assertEquals(2, push.getRemindType());
        push.setSoundType(false);
        assertEquals(0, push.getRemindType());
        push.setVibrateType(true);
        push.setSoundType(true);
        assertEquals(3, push.getRemindType());
        push.setSoundType(true);
        assertEquals(3, push.getRemindType());
    }

    @Test
    public void vendorChannelsReachTheirRegisters() {
        push.registerHWPush(app);
        push.registerMeizuPush(app, "mz", "mzk");
        push.registerMiPush(app, "mi", "mik");
        push.registerOPPOPush(app, "op", "ops");
        push.registerVivoPush(app);
        // Each register keeps the ids it was given; the Huawei and Vivo registers are given none.
        assertArrayEquals(new String[0], HuaWeiRegister.registeredIds);
        assertArrayEquals(new String[]{"mz", "mzk"}, MeizuRegister.registeredIds);
        assertArrayEquals(new String[]{"mi", "mik"}, MiPushRegister.registeredIds);
        assertArrayEquals(new String[]{"op", "ops"}, OppoRegister.registeredIds);
        assertArrayEquals(new String[0], VivoRegister.registeredIds);
    }
}
