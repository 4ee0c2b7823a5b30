package com.velrino.zonealarm.mobilesecurity.Notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.megafon.antivzlom.R;

/** The app's system notifications as the manager posts, removes and schedules them. */
@RunWith(RobolectricTestRunner.class)
public class ZaNotificationManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager system = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private String text(int id) {
        Notification notification = shadowOf(system).getNotification(id);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void downloadNotificationsTakeASlotEachAndDismissingOneFreesIt() throws Exception {
        ZaNotificationManager manager = ZaNotificationManager.getInstance();
        manager.handleAction(new DownloadNotification(app, "/sdcard/Download/a.apk", false));
        manager.handleAction(new DownloadNotification(app, "/sdcard/Download/b.apk", false));
        assertEquals("a.apk is safe", text(1000));
        assertEquals("b.apk is safe", text(1001));

        // the user swipes the first one away: its slot is taken again by the next download
        shadowOf(system).getNotification(1000).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        system.cancel(1000);
        manager.handleAction(new DownloadNotification(app, "/sdcard/Download/c.apk", false));
        assertEquals("c.apk is safe", text(1000));
    }

    @Test
    public void withNotificationsOffOnlyHighPriorityOnesAreShown() {
        app.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE)
                .edit().putBoolean(PreferenceKeys.notificationsEnabledKey, false).commit();
        ZaNotificationManager manager = ZaNotificationManager.getInstance();
        manager.handleAction(new DownloadNotification(app, "/sdcard/Download/safe.apk", false));
        manager.handleAction(new DownloadNotification(app, "/sdcard/Download/unknown.apk", true));
        assertNull(text(1000));
        assertNotNull(text(1001));
    }

    /** The reminder alarm that the scheduler has set. */
    private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (ZaNotificationManager.NotificationScheduler.AlarmReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void trialRemindersComeOneADayUntilTheTrialEnds() throws Exception {
        TrialNotifier.getInstance().scheduleTrialEndNotifications(app, 30);
        ShadowAlarmManager.ScheduledAlarm first = reminderAlarm();
        assertEquals(AlarmManager.RTC, first.type);
        first.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Days left in your trial: 2", text(1073741822));

        // the reminder asks for the next one, a day later and a day shorter
        ShadowAlarmManager.ScheduledAlarm second = reminderAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, second.triggerAtTime - first.triggerAtTime, 60000);
        second.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Days left in your trial: 1", text(1073741822));
    }

    @Test
    public void mutingTheStagefrightWarningFromItsNotificationRemovesIt() throws Exception {
        // what StagefrightDetector stores when the media server is open to the attack
        app.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE)
                .edit().putBoolean("stage_fright_vulnerability", true).commit();
        ZaNotificationManager.getInstance().handleAction(new DeviceNotification(2));
        Notification warning = shadowOf(system).getNotification(6);
        assertEquals(app.getString(R.string.stagefright_device_notification_threat), text(6));

        assertEquals(app.getString(R.string.mute), warning.actions[0].title.toString());
        warning.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(system).getNotification(6));
        assertTrue(app.getSharedPreferences(PreferenceKeys.MuteKeys.muteSharedPreferencesKey, Context.MODE_PRIVATE)
                .getBoolean(PreferenceKeys.MuteKeys.stageFrightMuteKey, false));
    }

    @Test
    public void aHighRiskNetworkIsNotifiedAndASafeOneRemovesTheNotification() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a network check's result on a Wi-Fi network of rank -1 (high risk)
        ZaNotificationManager.getInstance().handleAction(new NetworkNotification(app, CheckResult.create(false, false, false, -1, app)));
        Notification risk = shadowOf(system).getNotification(2);
        assertNotNull(risk);
        assertTrue((risk.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        ZaNotificationManager.getInstance().handleAction(new NetworkNotification(app, CheckResult.create(false, false, false, 4, app)));
        assertNull(shadowOf(system).getNotification(2));
    }
}
