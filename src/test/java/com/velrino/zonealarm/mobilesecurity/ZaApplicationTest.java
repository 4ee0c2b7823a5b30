package com.velrino.zonealarm.mobilesecurity;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.startSdkGateway;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParser;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.services.BackgroundScanAlarmManager;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import stubs.gateway.SdkGateway;
import stubs.licence.LicenceServer;

/** The app's start in its main process (ZaApplication.onCreate, run by Robolectric as Android runs it). */
@RunWith(RobolectricTestRunner.class)
public class ZaApplicationTest {
    private static LicenceServer server;

    @BeforeClass
    public static void startLicenceServer() throws Exception {
        server = LicenceServer.start();
        server.setClientDetails("megafon", JsonParser.parseString("{\"clientDetails\":{\"androidClientVer\":{\"version\":1.0,\"build\":1},"
                + "\"supportedClientVersionAndroid\":{\"code\":1}}}").getAsJsonObject());
    }

    @AfterClass
    public static void stopLicenceServer() {
        server.stop();
    }

    private static int indexOf(List<String> lines, String start) {
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith(start)) return i;
        }
        throw new AssertionError("not logged: " + start);
    }

    @Test
    public void firstStartAsksTheLicenceServerAndStartsTheSdkUnlicensed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        SharedPreferences sdk = app.getSharedPreferences("com.lacoon", Context.MODE_PRIVATE);
        // the token (asked on a thread of its own), the client details it holds, the refused licence
        waitFor(() -> prefs.getString(PreferenceKeys.zaHeaderTokenKey, null) != null
                && prefs.getInt(PreferenceKeys.latestClientVersionKey, 0) == 1
                && sdk.getInt("NETWORK_DETECTION_SETTINGS", -1) == 1);
        List<String> paths = server.paths();
        assertTrue(paths.toString(), paths.contains("/v1/generateToken") && paths.contains("/v1/getClientDetails")
                && paths.contains("/v1/getStoredMapSettings") && paths.contains("/v1/getLicense")
                && paths.contains("/v1/getWhiteListedCertificates"));
        // no trial in this build: its duration is not asked for, the clock starts all the same
        assertFalse(paths.contains("/v1/getClientTrialDuration"));
        assertNotEquals(-1, prefs.getLong(PreferenceKeys.installTimeKey, -1));
        assertEquals(5, LicenseManager.getInstance().getLicenseStatus());
        // the refusal set the SDK to background-off for apps and device too
        assertEquals(1, sdk.getInt("APPS_DETECTION_SETTINGS", -1));

        // the first routine check comes an hour after the first start, then daily
        ShadowAlarmManager.ScheduledAlarm routine = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (BackgroundScanAlarmManager.AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                routine = alarm;
            }
        }
        assertEquals(System.currentTimeMillis() + 3600000L, routine.triggerAtTime, 60000);
        assertEquals(AlarmManager.INTERVAL_DAY, routine.interval);

        // in the order onCreate gives
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZA")) log.add(item.msg);
        int[] order = {indexOf(log, "Log initiated"), indexOf(log, "ZaApplication - onCreate"), indexOf(log, "retrieveToken - start"),
                indexOf(log, "ZAApplication - No token found"), indexOf(log, "Schedule first routine alarm"),
                indexOf(log, "updateLicense - start"), indexOf(log, "Update Notifications"), indexOf(log, "Init SDK Service"),
                indexOf(log, "Init ONP Service")};
        for (int i = 1; i < order.length; i++) assertTrue(log.toString(), order[i - 1] < order[i]);

        // the SDK client that start-up built registers with the gateway stand-in
        SdkGateway gateway = startSdkGateway();
        assertFalse(gateway.requestsTo("/prod/config").isEmpty());
        assertEquals(GallarixSdkManager.INIT_STATUS_INIT_SUCCEEDED, GallarixSdkManager.getInitStatus());
        gateway.stop();
    }
}
