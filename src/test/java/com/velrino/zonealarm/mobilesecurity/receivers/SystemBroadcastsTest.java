package com.velrino.zonealarm.mobilesecurity.receivers;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.gallarix.sdk.SBMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The manifest's receivers of the device's boot and of the SDK's status changes. */
@RunWith(RobolectricTestRunner.class)
public class SystemBroadcastsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("ZA").stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void afterBootTheFileScanStopsAtTheLicenceAndClearsTheNotifications() {
        notifications.notify(1000, new Notification());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // the scan logs its end before it clears the notifications
        waitFor(() -> logged("Boot scan for files finished") && shadowOf(notifications).getNotification(1000) == null);
        // web protection isn't ready to start
        waitFor(() -> logged("startFilteringIfNeeded - no need to start"));
    }

    @Test
    public void statusChangeRemovesTheThreatNotificationsOfAThreatFreeDevice() {
        // the malicious-apps and root notifications left from an earlier status
        notifications.notify(1, new Notification());
        notifications.notify(4, new Notification());
        app.sendBroadcast(new Intent(SBMClient.ACTION_STATUS_CHANGED).setPackage(app.getPackageName()));
        waitFor(() -> shadowOf(notifications).getNotification(1) == null && shadowOf(notifications).getNotification(4) == null);
    }
}
