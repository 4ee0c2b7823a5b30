package com.velrino.zonealarm.mobilesecurity.lacoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velrino.zonealarm.mobilesecurity.Activities.AlertActivity;
import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.Events.SecurityEvent;
import com.velrino.zonealarm.mobilesecurity.Model.CheckResult;
import com.velrino.zonealarm.mobilesecurity.Notifications.DownloadNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.lacoon.captive.CaptiveNetworkChecker;
import com.velrino.zonealarm.mobilesecurity.lacoon.mitm.MitmIntentService;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.receivers.ConnectivityChangedReceiver;
import com.velrino.zonealarm.mobilesecurity.util.JobTestSupport;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import ru.megafon.antivzlom.R;
import stubs.logportal.LogPortal;

/**
 * The network (MitM) check: started by a connectivity change or its alarm; a fresh install stops at the licence
 * check. The captive-portal check, against the log portal stand-in playing the probe page.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkCheckJobsTest {
    private static final String CHECK = "com.velrino.zonealarm.mobilesecurity.lacoon.mitm.action.CHECKMITM";
    private static final String STATE = "com.velrino.zonealarm.mobilesecurity.lacoon.mitm.extra.STATE";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager system = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences prefs = app.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
    private final ConnectivityChangedReceiver receiver = new ConnectivityChangedReceiver();

    @Before
    public void setUp() {
        // registered as the foreground service registers it
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ZaNotificationManager.getInstance().handleAction(new DownloadNotification(app, "/sdcard/Download/a.apk", false));
    }

    @After
    public void tearDown() {
        app.unregisterReceiver(receiver);
        ServiceState.setForceForeground(false);
    }

    private void connectivity(NetworkInfo.State state, int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void handle(Intent intent) {
        Robolectric.buildIntentService(MitmIntentService.class, intent).create().handleIntent();
    }

    /** The alarm that the ARP scan scheduler set for the next background check, or null. */
    private ShadowAlarmManager.ScheduledAlarm nextCheckAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (CHECK.equals(intent.getAction())) return alarm;
        }
        return null;
    }

    @Test
    public void wifiConnectedStartsTheCheckWhichStopsAtTheLicenceAndSchedulesTheNextOne() {
        prefs.edit().putBoolean(PreferenceKeys.shouldShowTutorialKey, false).commit();
        ServiceState.setForceForeground(true);
        connectivity(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_WIFI);
        Intent check = JobTestSupport.startedService(MitmIntentService.class);
        assertEquals(3, check.getIntExtra(STATE, 0));
        assertNotNull(JobTestSupport.startedService(AppThreatManager.ScanRefresherService.class));

        handle(check);
        assertNull(shadowOf(system).getNotification(1000));
        ShadowAlarmManager.ScheduledAlarm next = nextCheckAlarm();
        assertEquals(AlarmManager.RTC, next.type);
        assertEquals(5, shadowOf(next.operation).getSavedIntent().getIntExtra(STATE, 0));
        // 7 to 10 minutes while the network is new
        long delay = next.triggerAtTime - System.currentTimeMillis();
        assertTrue(String.valueOf(delay), delay > 6 * 60000 && delay <= 10 * 60000);
    }

    @Test
    public void checksWaitForTheTutorialTheClientVersionAndTheBackgroundSetting() {
        // the alarm's check in the background (Android O+): no next alarm may be set from there
        handle(new Intent(app, MitmIntentService.class).setAction(CHECK).putExtra(STATE, 5));
        assertNull(nextCheckAlarm());
        // tutorial not done: the next check is scheduled, but nothing is cancelled
        ServiceState.setForceForeground(true);
        handle(new Intent(app, MitmIntentService.class).setAction(CHECK).putExtra(STATE, 2));
        assertNotNull(nextCheckAlarm());
        assertNotNull(shadowOf(system).getNotification(1000));

        // a client older than the server's minimum version checks nothing
        prefs.edit().putBoolean(PreferenceKeys.shouldShowTutorialKey, false).putInt(PreferenceKeys.latestClientVersionKey, 2).commit();
        handle(new Intent(app, MitmIntentService.class).setAction(CHECK).putExtra(STATE, 1));
        assertNotNull(shadowOf(system).getNotification(1000));

        // background checks off: only the foreground check (state 1) runs
        prefs.edit().remove(PreferenceKeys.latestClientVersionKey)
                .putBoolean(PreferenceKeys.backgroundScansEnabledKey, false).commit();
        handle(new Intent(app, MitmIntentService.class).setAction(CHECK).putExtra(STATE, 4));
        assertNotNull(shadowOf(system).getNotification(1000));
        handle(new Intent(app, MitmIntentService.class).setAction(CHECK).putExtra(STATE, 1));
        assertNull(shadowOf(system).getNotification(1000));
    }

    @Test
    public void disconnectingForgetsTheNetworkAndRepeatedEventsAreDropped() throws Exception {
        prefs.edit().putString(PreferenceKeys.currentNetworkOngoingIdentifierKey, "0x1a2b").commit();
        File arp = new File(app.getFilesDir(), "arp_record.json");
        Files.write(arp.toPath(), "{\"gateway\":{\"ip\":\"10.0.0.1\",\"mac\":\"aa:bb:cc:dd:ee:ff\"},\"arpEntries\":{\"10.0.0.7\":\"11:22:33:44:55:66\"},\"knownHosts\":{},\"label\":\"\"}".getBytes());
        connectivity(NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_WIFI);
        assertEquals("no-wifi", prefs.getString(PreferenceKeys.currentNetworkOngoingIdentifierKey, null));
        // the ARP monitor's record of the left network is reset (on a thread of its own)
        com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor(() -> read(arp).contains("\"0.0.0.0\""));
        assertTrue(read(arp), read(arp).contains("\"arpEntries\":{}"));

        ServiceState.setForceForeground(true);
        connectivity(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_MOBILE);
        assertEquals(4, JobTestSupport.startedService(MitmIntentService.class).getIntExtra(STATE, 0));
        // the same event again within 300 ms
        connectivity(NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_MOBILE);
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            assertTrue(!MitmIntentService.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** The event log's lines of one type, as the events screen reads them. */
    private static List<String> events(int type) {
        List<String> result = new ArrayList<>();
        for (SecurityEvent event : EventsDbHelper.getInstance().getAllEvents()) {
            if (event.getType() == type) result.add(event.getMessage());
        }
        return result;
    }

    @Test
    public void aCheckedNetworkIsLoggedAndItsThreatToo() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // behind the licence check: the SDK's scan hands the check's result on (background, then foreground)
        Method processed = MitmIntentService.class.getDeclaredMethod("processNetworkResult", Context.class, CheckResult.class, int.class);
        processed.setAccessible(true);
        MitmIntentService service = Robolectric.buildIntentService(MitmIntentService.class).create().get();
        CheckResult attacked = CheckResult.create(true, false, false, 3, app);
        processed.invoke(service, app, attacked, 5);
        processed.invoke(service, app, CheckResult.create(true, false, false, 3, app), 1);
        CheckResult.clear(app);
        AlertActivity.setPendingType(0); // the network popup that the background check opened was closed

        assertEquals(Collections.singletonList(String.format(app.getString(R.string.background_network_scan_event), attacked.getSsid())), events(4));
        assertEquals(2, events(5).size());
        assertEquals(String.format(app.getString(R.string.new_network_threat_found_event), app.getString(R.string.high_risk), attacked.getSsid()), events(5).get(0));
    }

    @Test
    public void theCaptivePortalCheckTellsALoginPageFromAnOpenNetworkOrNoAnswer() throws Exception {
        LogPortal portal = LogPortal.start();
        String probe = System.getProperty("za.captiveCheckUrl", "http://127.0.0.1:9/probe.html");
        System.setProperty("za.captiveCheckUrl", portal.checkUrl());
        try {
            portal.setCaptivePortal(true);
            assertEquals(Boolean.TRUE, captive());
            // an empty answer, and no answer at all, are errors: not reported as a captive portal
            portal.setCaptivePortal(false);
            assertEquals(Boolean.FALSE, captive());
            assertTrue(CaptiveNetworkChecker.getInstance(app).checkCaptive().getNetworkError());
            System.setProperty("za.captiveCheckUrl", "http://127.0.0.1:9/probe.html");
            assertTrue(CaptiveNetworkChecker.getInstance(app).checkCaptive().getNetworkError());
        } finally {
            System.setProperty("za.captiveCheckUrl", probe);
            portal.stop();
        }
    }

    private Boolean captive() throws Exception {
        java.util.concurrent.BlockingQueue<Boolean> result = new java.util.concurrent.LinkedBlockingQueue<>();
        AppUtils.getInstance().checkCaptivePortal(app, result::add);
        return result.poll(20, java.util.concurrent.TimeUnit.SECONDS);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
