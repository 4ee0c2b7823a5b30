package com.velrino.zonealarm.mobilesecurity.wifidb;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrino.zonealarm.mobilesecurity.Model.EncryptionFlags;
import com.velrino.zonealarm.mobilesecurity.Model.WifiNetworkInfo;
import com.velrino.zonealarm.mobilesecurity.lacoon.captive.CaptiveNetworkChecker;
import com.velrino.zonealarm.mobilesecurity.lacoon.mitm.MitmIntentService;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.receivers.RankCache;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;
import com.velrino.zonealarm.mobilesecurity.services.whitelist.WhiteListManager;
import com.velrino.zonealarm.mobilesecurity.util.JobTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import stubs.licence.LicenceServer;

/** The Wi-Fi data that the app exchanges with its server: network reports, Wi-Fi ranks, BSSID and certificate whitelists. */
@RunWith(RobolectricTestRunner.class)
public class WifiDataJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
    private LicenceServer server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.startServerWithToken();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static WifiNetworkInfo network(String bssid) {
        return new WifiNetworkInfo(1, bssid, "Cafe", 3, new EncryptionFlags(0), null, -60, "device-1");
    }

    @Test
    public void theNetworkCheckAlarmSendsTheStoredNetworkReports() {
        WifiInfoDatabase.getInstance(app).save(network("00:1a:2b:3c:4d:5e"));
        WifiInfoDatabase.getInstance(app).save(network("00:1a:2b:3c:4d:5e"));
        // the background check that the ARP scan scheduler's alarm starts
        Robolectric.buildIntentService(MitmIntentService.class, new Intent(app, MitmIntentService.class)
                .setAction("com.velrino.zonealarm.mobilesecurity.lacoon.mitm.action.CHECKMITM")
                .putExtra("com.velrino.zonealarm.mobilesecurity.lacoon.mitm.extra.STATE", 5)).create().handleIntent();
        waitFor(() -> WifiInfoDatabase.getInstance(app).getAll().isEmpty());
        assertEquals(1, server.wdus().size());
        JsonObject wdu = server.wdus().get(0);
        assertEquals("0x1a2b3c4d5e", wdu.get("bssid").getAsString());
        // one report a network, the times it was seen merged
        assertEquals(2, wdu.getAsJsonArray("timeStamp").size());

        // one new report within the hour waits for more (20) or for six hours
        WifiInfoDatabase.getInstance(app).save(network("00:99:88:77:66:55"));
        com.velrino.zonealarm.mobilesecurity.util.AppUtils.getInstance().sendWdus();
        assertEquals(1, WifiInfoDatabase.getInstance(app).getAll().size());
        assertEquals(1, Collections.frequency(server.paths(), "/v1/wifi"));
    }

    @Test
    public void wifiRanksComeFromTheServerOnceAndThenFromTheCache() {
        server.putRank("0x1a2b3c4d5e", 3);
        Map<String, Integer> ranks = new RankCache(app).getRanks(new String[]{"0x1a2b3c4d5e", "0x777"});
        assertEquals(Integer.valueOf(3), ranks.get("0x1a2b3c4d5e"));
        assertEquals(null, ranks.get("0x777"));

        server.stop();
        ranks = new RankCache(app).getRanks(new String[]{"0x1a2b3c4d5e"});
        assertEquals(Integer.valueOf(3), ranks.get("0x1a2b3c4d5e"));
    }

    @Test
    public void storedSettingsAtStartUpBringTheBssidWhiteList() {
        JsonObject settings = new JsonObject();
        JsonArray bssids = new JsonArray();
        bssids.add("0x1a2b3c4d5e");
        settings.add("singtelBssids", bssids);
        server.setStoredSettings(settings);
        // as ZaApplication asks for them
        ServerApi.getInstance().getStoredSettings(true, false, WhiteListManager.getInstance());
        waitFor(() -> WhiteListManager.getInstance().isBssidWhiteListed("0x1a2b3c4d5e"));

        // a malformed list keeps the one stored; a refresh isn't asked for in this build (no whitelisting support)
        server.setStoredSettings(JsonParser.parseString("{\"singtelBssids\":[1]}").getAsJsonObject());
        ServerApi.getInstance().getStoredSettings(true, false, WhiteListManager.getInstance());
        waitFor(() -> Collections.frequency(server.paths(), "/v1/getStoredMapSettings") == 2);
        WhiteListManager.getInstance().refreshWhiteList();
        shadowIdle();
        assertTrue(WhiteListManager.getInstance().isBssidWhiteListed("0x1a2b3c4d5e"));
        assertEquals(2, Collections.frequency(server.paths(), "/v1/getStoredMapSettings"));
    }

    @Test
    public void theCertificateWhiteListIsStoredByPublicKey() {
        server.setCertificates(JsonParser.parseString("{\"partnerA\":[\"pk1\",\"pk2\"],\"partnerB\":[\"pk3\"]}").getAsJsonObject());
        CaptiveNetworkChecker.getInstance(app).refreshWhiteList(app);
        SharedPreferences whiteList = app.getSharedPreferences("sharedPreferencePublicKeyWhiteListName", Context.MODE_PRIVATE);
        waitFor(() -> whiteList.getAll().size() == 3);
        assertEquals("partnerA", whiteList.getString("pk2", null));
        assertEquals("partnerB", whiteList.getString("pk3", null));

        // a new list replaces the old one
        server.setCertificates(JsonParser.parseString("{\"partnerC\":[\"pk4\"]}").getAsJsonObject());
        CaptiveNetworkChecker.getInstance(app).refreshWhiteList(app);
        waitFor(() -> whiteList.getAll().size() == 1);
        assertFalse(whiteList.contains("pk1"));
    }

    private static void shadowIdle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
