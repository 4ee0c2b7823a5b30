package com.velrino.zonealarm.mobilesecurity.services.target26;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import stubs.licence.LicenceServer;

/** Foreground protection (API 26+): the service, its retry alarm, and its end when the licence is refused. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTargetOTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void leaveTheForeground() {
        ServiceState.setForceForeground(false);
    }

    private ShadowAlarmManager.ScheduledAlarm retryAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (ForegroundServiceTargetO.RetryReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void protectionRunsInTheForegroundUntilTheLicenceServerRefusesTheUpdate() throws Exception {
        LicenceServer server = LicenceServer.start();
        try {
            // the app's screen is up: the service may be started
            ServiceState.setForceForeground(true);
            ForegroundServiceTargetO.startService(app);
            Intent start = shadowOf(app).getNextStartedService();
            assertTrue(start.getBooleanExtra("service_on", false));
            assertEquals(System.currentTimeMillis() + 10000, retryAlarm().triggerAtTime, 5000);

            ServiceController<ForegroundServiceTargetO> service = Robolectric.buildService(ForegroundServiceTargetO.class, start).create().startCommand(0, 1);
            waitFor(ForegroundServiceTargetO::isRunning);
            assertEquals(7, shadowOf(service.get()).getLastForegroundNotificationId());
            assertNotNull(ForegroundServiceTargetO.receiver);
            // the retry alarm finds it alive
            retryAlarm().operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(app).getNextStartedService());

            // web protection's notification is up; the licence server refuses the update: protection stops
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            notifications.notify(11, new Notification());
            LicenseManager.getInstance().updateLicense(app);
            waitFor(() -> shadowOf(app).peekNextStartedService() != null);
            Intent stop = shadowOf(app).getNextStartedService();
            assertFalse(stop.getBooleanExtra("service_on", true));
            service.withIntent(stop).startCommand(0, 2);
            waitFor(() -> !ForegroundServiceTargetO.isRunning());
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
            assertNull(ForegroundServiceTargetO.receiver);
            assertNull(shadowOf(notifications).getNotification(11));
        } finally {
            server.stop();
        }
    }

    @Test
    public void fromTheBackgroundNothingStartsAndTheRetriesEnd() {
        // launching from the background is a remote feature flag, off in this build
        ForegroundServiceTargetO.startService(app);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(retryAlarm());

        app.sendBroadcast(new Intent(app, ForegroundServiceTargetO.RetryReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        // a stop with nothing running sends nothing
        ForegroundServiceTargetO.stopService(app);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
