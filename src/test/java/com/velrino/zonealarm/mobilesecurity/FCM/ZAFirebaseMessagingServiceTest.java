package com.velrino.zonealarm.mobilesecurity.FCM;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.DeviceIdProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubs.licence.LicenceServer;

/** Push messaging: the Firebase token sent to the app's server, and pushes handed to the app. */
@RunWith(RobolectricTestRunner.class)
public class ZAFirebaseMessagingServiceTest {
    private static LicenceServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);

    @BeforeClass
    public static void startServer() throws Exception {
        server = LicenceServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Firebase hands its service an intent, as on a device. */
    private static void deliver(Intent intent) {
        Robolectric.buildService(ZAFirebaseMessagingService.class, intent).create().startCommand(0, 1).destroy();
    }

    private static long logged(String start) {
        return ShadowLog.getLogsForTag("ZA").stream().filter(item -> item.msg.startsWith(start)).count();
    }

    private long sent() {
        return server.paths().stream().filter("/v1/fcmToken"::equals).count();
    }

    @Test
    public void newTokenIsSentToTheServerOnce() {
        // start-up asked Firebase for a token: without Google Play services there is none
        waitFor(() -> logged("getInstanceId failed") == 1);
        long before = sent();
        // the server's own token, asked at start-up, comes with the send
        waitFor(() -> prefs.getString(PreferenceKeys.zaHeaderTokenKey, null) != null);

        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-1"));
        assertEquals("fcm-1", server.fcmToken(DeviceIdProvider.getDeviceId(app)));
        assertFalse(prefs.getBoolean(PreferenceKeys.shouldSendFcmTokenKey, true));
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-1"));
        assertEquals(before + 1, sent());
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-2"));
        assertEquals(before + 2, sent());
        assertEquals("fcm-2", server.fcmToken(DeviceIdProvider.getDeviceId(app)));
    }

    @Test
    public void tokenRefusedForWantOfTheServersTokenIsSentAgain() {
        waitFor(() -> prefs.getString(PreferenceKeys.zaHeaderTokenKey, null) != null);
        prefs.edit().putString(PreferenceKeys.zaHeaderTokenKey, "not-issued").commit();
        long before = sent();
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-3"));
        assertTrue(prefs.getBoolean(PreferenceKeys.shouldSendFcmTokenKey, false));
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-3"));
        assertEquals(before + 2, sent());
    }

    @Test
    public void updateAppsPushStartsAnAppScan() {
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("updateApps", "false"));
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("other", "true"));
        assertEquals(0, logged("got updateApps notifications"));
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("updateApps", "true"));
        // the SDK, not yet registered with its gateway, answers the scan at once
        waitFor(() -> logged("Finished scanning applications") == 1);
    }
}
