/*
 * Wraps the Alibaba Cloud push SDK in a singleton that callers reach through getInstance. initPush
 * initialises the SDK. register then takes the CloudPushService, keeps the listener and starts
 * registration without waiting for it. It also creates a high-importance notification channel on
 * Android O and later, and stores the default custom notification style under id 1. Until register
 * has run, pushService is null and the account, phone, alias, channel and connection methods
 * return without effect; checkConnection reports a failure instead. The sound and vibration
 * switches edit the remind type of that stored style, and the vendor register methods hand
 * straight to each phone maker's SDK bridge.
 */
package com.weltarix.alipush;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.BasicCustomPushNotification;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.jkframework.config.JKConfig;
import com.jkframework.log.LogUtils;
import com.jkframework.push.JKPushListener;

public class AliPush {
    static public final String TAG = "AliPush";
    /**
     * Key under which the single custom notification style is stored and read back by every
     * remind-type method.
     */
    final int BASIC_CUSTOM_NOTIF_ID = 1;
    private static AliPush aliPush;
    private JKPushListener mPushListener;
    /**
     * Null until register runs, and most SDK-facing methods return early while it is null.
     */
    private CloudPushService pushService;
    /**
     * Used as both the name and the description of the notification channel, so setAppName only
     * affects the channel when it is called before register.
     */
    private String appName = "店客云及";

    private void setBasicCusNotif(int icon) {
        // A style is built only when a returns null for id 1. A later call therefore keeps the
        // stored style, including any remind type already changed by setSoundType or
        // setVibrateType.
        if (CustomNotificationBuilder.getInstance().a(BASIC_CUSTOM_NOTIF_ID) == null) {
            BasicCustomPushNotification notification = new BasicCustomPushNotification();
            // 3: 声音和振动
            notification.setRemindType(3);
            // The icon is the drawable resource id that the caller passed to register.
            notification.setStatusBarDrawable(icon);
            CustomNotificationBuilder.getInstance().setCustomNotification(BASIC_CUSTOM_NOTIF_ID, notification);
        }
    }

    private void setIntentService() {
        if (pushService == null)
            return;

        // 绑定自定义推送消息接收服务
        pushService.setPushIntentService(MyMessageIntentService.class);
    }

    // 绑定账号，账号为空时解绑
    public void bindAccount(final String userAccount) {
        if (pushService == null)
            return;

        // Null and empty are treated alike, so bindAccount("") is the same as calling
        // unbindAccount.
        if (TextUtils.isEmpty(userAccount)) {
            unbindAccount();
        } else {
            // The result arrives later through the callback and is only logged, so callers cannot
            // learn whether binding worked.
            pushService.bindAccount(userAccount, new CommonCallback() {

                @Override
                public void onSuccess(String response) {
                    LogUtils.log(TAG, "bindAccount " + userAccount + " success");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    LogUtils.error(TAG, "bindAccount " + userAccount + " failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                }
            });
        }
    }

    public void bindPhoneNumber(final String phone){
        if (pushService==null)
            return;

        // Unlike bindAccount, an empty or null number does nothing and keeps any number already bound.
        if (!TextUtils.isEmpty(phone)){
            pushService.bindPhoneNumber(phone, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.log(TAG, "bindPhoneNumber " + phone + " success");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    LogUtils.error(TAG, "bindPhoneNumber " + phone + " failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                }
            });
        }
    }

    public void checkConnection(CommonCallback callback) {
        if (pushService == null) {
            // Failure is reported at once, with code "not init" and an empty message, so the
            // callback must not be null even before registration.
            callback.onFailed("not init", "");
            return;
        }
        pushService.checkPushChannelStatus(callback);
    }

    /**
     * Created on the first call and the same instance returned afterwards.
     */
    public static AliPush getInstance() {
        if (aliPush == null) {
            aliPush = new AliPush();
        }
        return aliPush;
    }

    public String getAppName() {
        return appName;
    }

    public String getGUID() {
        final String NOTCONNECTED = "";
        // Before register, the empty NOTCONNECTED constant is returned without touching the SDK.
        if (pushService == null)
            return NOTCONNECTED;

        return pushService.getDeviceId();
    }

    public JKPushListener getPushListener() {
        return mPushListener;
    }

    public int getRemindType() {
        // Returns 0 when nothing is stored for id 1, the same value as a style with neither sound
        // nor vibration.
        BasicCustomPushNotification notification = CustomNotificationBuilder.getInstance().a(BASIC_CUSTOM_NOTIF_ID);
        if (notification != null) {
            return notification.getRemindType();
        }
        return 0;
    }

    // 初始化sdk
    public void initPush(Context applicationContext) {
        // Expected to run before register, which takes its CloudPushService from this same
        // factory.
        PushServiceFactory.init(applicationContext);
    }

    public void register(JKPushListener listener, Context applicationContext, int icon) {
        // A second call is ignored, so the first listener and icon stay in effect. This also holds
        // after unRegister, which leaves pushService set.
        if (pushService != null)
            return;

        mPushListener = listener;

        pushService = PushServiceFactory.getCloudPushService();

        // 调试模式下输出调试日志，否则关闭日志
        pushService.setLogLevel(JKConfig.debug != 0 ? 2 : -1);
        // Registration completes later. onAppStart and setIntentService run only on success, so a
        // failed registration leaves pushService set but with no message service bound.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log(TAG, "init cloudchannel success" + ", DeviceId:" + pushService.getDeviceId());
                pushService.onAppStart();
                setIntentService();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.error(TAG,"init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//这段代码是用来开启推送的渠道。到了android o 就必须要开启
            NotificationManager mNotificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            String channelId = "1";
            String name = appName;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mNotificationChannel = new NotificationChannel(channelId, name, importance);
            mNotificationChannel.setDescription(name);
            mNotificationChannel.enableLights(true);
            mNotificationChannel.setLightColor(Color.RED);
            mNotificationChannel.enableVibration(true);
            // Alternates wait and vibrate durations in milliseconds, starting with a 100 ms wait.
            mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mNotificationChannel);
        }

        //创建默认通知样式
        setBasicCusNotif(icon);
    }

    public void registerHWPush(Application application) {
        HuaWeiRegister.register(application);
    }

    public void registerMeizuPush(Context applicationContext, String appId, String appKey) {
        MeizuRegister.register(applicationContext, appId, appKey);
    }

    public void registerMiPush(Context applicationContext, String appId, String appKey) {
        //第一参数为上下文，第二个参数为小米AppId，第三个参数为小米AppKey
        MiPushRegister.register(applicationContext, appId, appKey);
    }
    public void registerOPPOPush(Context applicationContext,String appId,String appKey){
        OppoRegister.register(applicationContext,appId,appKey);
    }

    public void registerVivoPush(Context applicationContext){
        VivoRegister.register(applicationContext);
    }

    public void setAlias(final String alias) {
        if (pushService == null)
            return;

        //这里清理一下原有的别名!!!
        pushService.removeAlias(null, null);

        if (!TextUtils.isEmpty(alias)) {
            pushService.addAlias(alias, new CommonCallback() {

                @Override
                public void onSuccess(String response) {
                    LogUtils.log(TAG, "addAlias " + alias +" success");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                }
            });
        }
    }

    public void setAppName(String name) {
        appName = name;
    }

    // 提醒类型中 2 表示声音
    public void setSoundType(boolean on) {
        BasicCustomPushNotification notification = CustomNotificationBuilder.getInstance().a(BASIC_CUSTOM_NOTIF_ID);
        if (notification != null) {
            // Treats 2 as the sound bit. Turning sound on takes 1 to 3 and 0 to 2, turning it off
            // takes 3 to 1, and repeating a call in the state already reached changes nothing.
            if (on && notification.getRemindType() < 2) {
                notification.setRemindType(notification.getRemindType() + 2);
            } else if (!on && notification.getRemindType() >= 2) {
                notification.setRemindType(notification.getRemindType() - 2);
            }
            Log.d(TAG, "getRemindType:" + notification.getRemindType());
            // Writes the edited style back under id 1 so that later notifications use it.
            CustomNotificationBuilder.getInstance().setCustomNotification(BASIC_CUSTOM_NOTIF_ID, notification);
        }
    }

    // 提醒类型中 1 表示振动
    public void setVibrateType(boolean on) {
        BasicCustomPushNotification notification = CustomNotificationBuilder.getInstance().a(BASIC_CUSTOM_NOTIF_ID);
        if (notification != null) {
            // Adds 1 only when the vibration bit is clear, so 0 becomes 1 and 2 becomes 3. Turning
            // vibration off takes 3 to 2 and 1 to 0, and a value already in the requested state is
            // left alone.
            if (on && notification.getRemindType() != 1 && notification.getRemindType() != 3) {
                notification.setRemindType(notification.getRemindType() + 1);
            } else if (!on && (notification.getRemindType() != 0) && (notification.getRemindType() != 2)) {
                notification.setRemindType(notification.getRemindType() - 1);
            }
            Log.d(TAG, "getRemindType:" + notification.getRemindType());
            CustomNotificationBuilder.getInstance().setCustomNotification(BASIC_CUSTOM_NOTIF_ID, notification);
        }
    }

    public void startPush() {
        if (pushService == null)
            return;

        // Returns without effect while the device id is null or empty, and the call is not retried
        // later.
        if (TextUtils.isEmpty(pushService.getDeviceId())){
            return;
        }

        pushService.turnOnPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log(TAG, "turn on push channel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.error(TAG, "turn on push channel failed." + "errorCode: " + errorCode + ", errorMsg:" + errorMessage);
            }
        });
    }

    public void stopPush() {
        if (pushService == null)
            return;
        // Unlike startPush, the device id is not checked, so this runs as soon as register has
        // run.
        pushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log(TAG, "turn off push channel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtils.error(TAG, "turn off push channel failed." + "errorCode: " + errorCode + ", errorMsg:" + errorMessage);
            }
        });
    }

    public void unRegister() {
        // Only clears the listener, so getPushListener returns null afterwards while the push
        // service stays registered.
        mPushListener = null;
    }

    public void unbindAccount() {
        if (pushService == null)
            return;

        // Both outcomes are ignored, so an unbind failure is not reported to the caller.
        pushService.unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {

            }
        });
    }

    public void unbindPhoneNumber(){
        if(pushService==null)
            return;

        // As with unbindAccount, the callback discards the result and no log line is written.
        pushService.unbindPhoneNumber(new CommonCallback() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {

            }
        });
    }
}
