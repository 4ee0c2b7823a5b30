package com.gallarix.core.components.services;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * NotificationBlockListener, bound by the system as the host's notification listener: the system's
 * "VPN is activated by <app>" notification is snoozed for an hour, other system notifications are not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class NotificationBlockJobTest {
    private final SdkProcess process = new SdkProcess();
    /** The snoozes the listener asked the notification manager for: key and duration. */
    private final List<String> snoozed = new ArrayList<>();

    public NotificationBlockJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void theSystemVpnNotificationIsSnoozed() throws Exception {
        process.ready();
        NotificationBlockListener listener = bound(Robolectric.setupService(NotificationBlockListener.class));
        String appName = process.context.getApplicationInfo().loadLabel(process.context.getPackageManager()).toString();
        int vpnTitle = process.context.getResources().getIdentifier("vpn_title_long", "string", "android");

        listener.onNotificationPosted(systemNotification(1, "Battery saver is on"));
        listener.onNotificationPosted(systemNotification(2, String.format(process.context.getString(vpnTitle), appName)));

        assertEquals("[0|android|2|null|1000 3600000]", snoozed.toString());
    }

    /** The listener as the system binds it, with the system's notification manager recording snoozes. */
    private NotificationBlockListener bound(NotificationBlockListener listener) throws Exception {
        Class<?> wrapper = Class.forName(NotificationListenerService.class.getName() + "$NotificationListenerWrapper");
        ReflectionHelpers.setField(NotificationListenerService.class, listener, "mWrapper",
                ReflectionHelpers.callConstructor(wrapper, ClassParameter.from(NotificationListenerService.class, listener)));
        Class<?> manager = Class.forName("android.app.INotificationManager");
        ReflectionHelpers.setField(NotificationListenerService.class, listener, "mNoMan", Proxy.newProxyInstance(
                manager.getClassLoader(), new Class<?>[]{manager}, (proxy, method, args) -> {
                    if (method.getName().equals("snoozeNotificationUntilFromListener")) {
                        snoozed.add(args[1] + " " + args[2]);
                    }
                    return null;
                }));
        return listener;
    }

    private static StatusBarNotification systemNotification(int id, String title) {
        Notification notification = new Notification();
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        return new StatusBarNotification("android", "android", id, null, 1000, 0, notification,
                UserHandle.getUserHandleForUid(1000), null, 0);
    }
}
