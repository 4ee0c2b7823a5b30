package com.velrino.zonealarm.mobilesecurity.Apps;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.app.AlarmManager;

import com.velrino.zonealarm.mobilesecurity.Notifications.DownloadNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.services.BackgroundScanAlarmManager;
import com.velrino.zonealarm.mobilesecurity.util.JobTestSupport;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;
import com.velrino.zonealarm.mobilesecurity.wifidb.AppsDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app and APK scans of a fresh, unlicensed install: each stops at the licence check. */
@RunWith(RobolectricTestRunner.class)
public class AppScanJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager system = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void showANotification() {
        ZaNotificationManager.getInstance().handleAction(new DownloadNotification(app, "/sdcard/Download/a.apk", false));
        assertNotNull(shadowOf(system).getNotification(1000));
    }

    @After
    public void tearDown() {
        ServiceState.setForceForeground(false);
    }

    @Test
    public void refreshOfLocallyScannedApksStopsAtTheLicenceCheck() throws Exception {
        // an APK that the on-device engine judged offline (source 2) waits for the server's verdict
        java.io.File apk = new java.io.File(app.getFilesDir(), "a.apk");
        apk.createNewFile();
        AppsDbHelper.getInstance().saveApk(AppScanResult.createFromServer(apk.getAbsolutePath(), "0a1b2c",
                new ArrayList<>(), 2, System.currentTimeMillis()));
        ServiceState.setForceForeground(true);
        AppThreatManager.ScanRefresherService.startRefresh(app);
        Intent refresh = JobTestSupport.startedService(AppThreatManager.ScanRefresherService.class);
        assertEquals(1, refresh.getIntExtra("type", 0));

        Robolectric.buildIntentService(AppThreatManager.ScanRefresherService.class, refresh).create().handleIntent();
        // unlicensed: the app's notifications are taken down instead of a scan
        assertNull(shadowOf(system).getNotification(1000));
    }

    @Test
    public void appInstallationReportOfTheSdkStopsAtTheLicenceCheck() {
        Intent change = new Intent("com.gallarix.sdk.ACTION_APP_INSTALLATION_CHANGE").setPackage(app.getPackageName())
                .putExtra("com.gallarix.sdk.ACTION_APP_INSTALLATION_CHANGE_EXTRA_DATA",
                        "{\"new\":[{\"type\":1,\"name\":\"Evil\",\"packageName\":\"com.example.evil\",\"appId\":\"ab12\"}],"
                                + "\"updated\":[],\"removed\":[]}");
        app.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(system).getNotification(1000));
    }

    @Test
    public void theFileScanReportsTheRefusalAndTheRefreshWaitsForTheBackgroundSetting() {
        List<Integer> codes = new ArrayList<>();
        AppThreatManager.getInstance().checkAllFiles(codes::add);
        assertEquals(Collections.singletonList(1), codes);

        // background scans turned off: the refresh service does nothing, the notification stays
        ZaNotificationManager.getInstance().handleAction(new DownloadNotification(app, "/sdcard/Download/b.apk", false));
        app.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).edit()
                .putBoolean(PreferenceKeys.backgroundScansEnabledKey, false).commit();
        Robolectric.buildIntentService(AppThreatManager.ScanRefresherService.class,
                new Intent(app, AppThreatManager.ScanRefresherService.class)
                        .setAction("com.velrino.zonealarm.mobilesecurity.lacoon.mitm.action.ACTION_CHECK_SCANS_REFRESH")
                        .putExtra("type", 1)).create().handleIntent();
        assertEquals(1, shadowOf(system).size());
    }

    /** What the hourly file-search alarm delivers to the app's alarm receiver. */
    private void fileSearchAlarm() {
        new BackgroundScanAlarmManager.AlarmReceiver().onReceive(app, new Intent(app, BackgroundScanAlarmManager.AlarmReceiver.class)
                .putExtra("com.velrino.zonealarm.mobilesecurity.services.ALARM_TYPE", 2));
    }

    @Test
    public void theHourlySearchScansStorageForANewApkUpToTheLicenceCheckAndComesBackInAnHour() throws Exception {
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File known = new File(downloads, "known.apk");
        known.createNewFile();
        AppsDbHelper.getInstance().saveApk(AppScanResult.createFromServer(known.getCanonicalPath(), "11aa",
                new ArrayList<>(), 1, System.currentTimeMillis()));
        // only APKs it knows: no scan
        fileSearchAlarm();
        ScheduledAlarm next = nextAlarm();
        assertEquals(AlarmManager.RTC, next.type);
        assertEquals(3600000L, next.triggerAtTime - System.currentTimeMillis(), 60000);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(system).getNotification(1000));

        new File(downloads, "new.apk").createNewFile();
        fileSearchAlarm();
        waitFor(() -> shadowOf(system).getNotification(1000) == null);
    }

    private ScheduledAlarm nextAlarm() {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("com.velrino.zonealarm.mobilesecurity.services.ALARM_TYPE", 0) == 2) {
                return alarm;
            }
        }
        return null;
    }
}
