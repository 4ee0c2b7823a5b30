package com.velrino.vpnsdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.velrino.urlrsdk.UrlReputationSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.List;

/** The system's "VPN is active" notification is snoozed for an hour once the app has named itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = NotificationListenerTest.ShadowSnoozingListener.class)
public class NotificationListenerTest {
    /** The device's notification service: it keeps what the listener snoozes. */
    @Implements(NotificationListenerService.class)
    public static class ShadowSnoozingListener extends ShadowNotificationListenerService {
        static final List<String> snoozed = new ArrayList<>();

        @Implementation
        protected void snoozeNotification(String key, long durationMs) {
            snoozed.add(key + " " + durationMs);
        }
    }

    @Test
    public void theSystemsVpnNotificationIsSnoozed() {
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        StatusBarNotification earlier = notification("android", 1, "Security is activated");
        ((ShadowNotificationListenerService) shadowOf(listener)).addActiveNotification(earlier);
        listener.onListenerConnected();
        assertEquals(0, ShadowSnoozingListener.snoozed.size());

        UrlReputationSdk.setAppName("Security");
        listener.onListenerConnected();
        listener.onNotificationPosted(notification("com.other.app", 2, "Security is activated"));
        listener.onNotificationPosted(notification("android", 3, "USB debugging connected"));
        listener.onNotificationPosted(notification("android", 4, "Security is activated"));
        assertEquals(List.of(earlier.getKey() + " 3600000", notification("android", 4, "").getKey() + " 3600000"),
                ShadowSnoozingListener.snoozed);
    }

    private static StatusBarNotification notification(String pkg, int id, String title) {
        Application app = RuntimeEnvironment.getApplication();
        Notification n = new Notification.Builder(app, "vpn").setContentTitle(title).build();
        return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, n, Process.myUserHandle(), null, 0);
    }
}
