package com.velrino.zonealarm.mobilesecurity.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The daily routine check: the alarm that start-up sets and what AlarmReceiver does when it goes off. One test
 * (a JVM of its own): the manager keeps the context of the process's first application.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundScanAlarmManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);

    private ShadowAlarmManager.ScheduledAlarm routineAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (BackgroundScanAlarmManager.AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private static long logged(String message) {
        return ShadowLog.getLogsForTag("ZA").stream().filter(item -> item.msg.equals(message)).count();
    }

    @Test
    public void routineCheckIsRecordedAndTheLicenceUpdateWaitsForALicence() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = routineAlarm();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(System.currentTimeMillis(), prefs.getLong("last_routine_scan_time", 0), 60000);
        // start-up's update was the only one: the daily one runs only with an active licence
        assertEquals(1, logged("updateLicense - start"));
        // the repeating alarm goes on as it was; a check that isn't missed sets nothing new, nor does a later start
        BackgroundScanAlarmManager.getInstance().triggerMissedRoutineAlarm();
        BackgroundScanAlarmManager.getInstance().scheduleFirstRoutineAlarm();
        assertEquals(alarm.triggerAtTime, routineAlarm().triggerAtTime);

        // a day without a check (the process was stopped): the next one goes off at once, then daily
        prefs.edit().putLong("last_routine_scan_time", System.currentTimeMillis() - AlarmManager.INTERVAL_DAY - 1000).commit();
        BackgroundScanAlarmManager.getInstance().triggerMissedRoutineAlarm();
        assertEquals(0, routineAlarm().triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, routineAlarm().interval);
    }
}
