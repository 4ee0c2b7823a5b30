package com.velrino.zonealarm.mobilesecurity.remote;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonParser;
import com.velrino.zonealarm.mobilesecurity.callbacks.LinkCheckCallback;
import com.velrino.zonealarm.mobilesecurity.callbacks.RequestCallback;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.remote.activation.ServerApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import stubs.licence.LicenceServer;

/** The app's server client (ServerApi over CiderServer) against the licence server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);

    /** The answer handed to a RequestCallback: the JSON, or "failed". */
    private static String storedSettings() {
        AtomicReference<String> answer = new AtomicReference<>();
        ServerApi.getInstance().getStoredSettings(true, false, new RequestCallback() {
            public void onSuccess(JSONObject response) {
                answer.set(response.toString());
            }

            public void onFailure() {
                answer.set("failed");
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** Asks for the token as start-up does, from a thread of its own, and waits for the request to end. */
    private static void requestToken() throws InterruptedException {
        Thread thread = new Thread(() -> ServerApi.getInstance().requestTokenAsync(true));
        thread.start();
        thread.join(10000);
    }

    @Test
    public void callsCarryTheTokenTheServerIssued() throws Exception {
        // start-up's token request, made while no server was set, has given up
        waitFor(() -> ShadowLog.getLogsForTag("ZA").stream().anyMatch(item -> item.msg.equals("Failed to retrieve token from server")));
        LicenceServer server = LicenceServer.start();
        try {
            server.setStoredSettings(JsonParser.parseString("{\"scanInterval\":12}").getAsJsonObject());
            // no token yet: the server turns the call away
            assertEquals("failed", storedSettings());
            requestToken();
            String token = prefs.getString(PreferenceKeys.zaHeaderTokenKey, null);
            assertEquals("{\"scanInterval\":12}", storedSettings());
            // a token is asked for once only
            requestToken();
            assertEquals(token, prefs.getString(PreferenceKeys.zaHeaderTokenKey, null));
            assertEquals(1, server.paths().stream().filter("/v1/generateToken"::equals).count());
            // a token the server didn't issue is refused
            prefs.edit().putString(PreferenceKeys.zaHeaderTokenKey, "forged").commit();
            assertEquals("failed", storedSettings());
        } finally {
            server.stop();
        }
    }

    @Test
    public void clientDetailsOfBothFormsSetTheSupportedVersion() throws Exception {
        LicenceServer server = LicenceServer.start();
        try {
            server.setClientDetails("new", JsonParser.parseString("{\"clientDetails\":{\"androidClientVer\":{\"version\":2.5,\"build\":25},"
                    + "\"supportedClientVersionAndroid\":{\"code\":7}}}").getAsJsonObject());
            server.setClientDetails("old", JsonParser.parseString("{\"androidClientVersion\":{\"version\":3.0,\"build\":30},"
                    + "\"latestSupportedClientVersionAndroid\":{\"code\":9}}").getAsJsonObject());
            ServerApi.getInstance().getClientDetails("new");
            waitFor(() -> prefs.getInt(PreferenceKeys.latestClientVersionKey, 0) == 7);
            assertEquals(25, prefs.getInt(PreferenceKeys.versionCodeKey, 0));
            ServerApi.getInstance().getClientDetails("old");
            waitFor(() -> prefs.getInt(PreferenceKeys.latestClientVersionKey, 0) == 9);
            assertEquals(30, prefs.getInt(PreferenceKeys.versionCodeKey, 0));
            // a vendor the server doesn't know: nothing changes
            ServerApi.getInstance().getClientDetails("unknown");
            waitFor(() -> server.paths().stream().filter("/v1/getClientDetails"::equals).count() == 3);
            assertEquals(9, prefs.getInt(PreferenceKeys.latestClientVersionKey, 0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void urlChecksWifiRanksAndWifiDataReachTheServerWithTheToken() throws Exception {
        waitFor(() -> ShadowLog.getLogsForTag("ZA").stream().anyMatch(item -> item.msg.equals("Failed to retrieve token from server")));
        LicenceServer server = LicenceServer.start();
        try {
            requestToken();
            server.putVerdict("http://phish.example/login", "malicious");
            server.putRank("aa:bb:cc:dd:ee:ff", 3);
            // the URL check (server 2) and the Wi-Fi ranks answer on the calling thread
            AtomicReference<String> verdicts = new AtomicReference<>();
            ServerApi.getInstance().sendUrlsForCheck(Arrays.asList("http://phish.example/login", "http://ok.example"), new LinkCheckCallback() {
                public void onSuccess(JSONObject response) {
                    verdicts.set(response.optString("http://phish.example/login") + " " + response.optString("http://ok.example"));
                }

                public void onFailure() {
                    verdicts.set("failed");
                }
            });
            assertEquals("malicious legit", verdicts.get());
            AtomicReference<String> ranks = new AtomicReference<>();
            ServerApi.getInstance().getWifiRanks(new String[]{"aa:bb:cc:dd:ee:ff", "11:22:33:44:55:66"}, new RequestCallback() {
                public void onSuccess(JSONObject response) {
                    ranks.set(response.toString());
                }

                public void onFailure() {
                    ranks.set("failed");
                }
            });
            assertEquals("{\"aa:bb:cc:dd:ee:ff\":3}", ranks.get());
            // the Wi-Fi data goes gzipped; once received, its sending time is kept
            ServerApi.getInstance().sendWdus(JsonParser.parseString("{\"wdus\":[{\"ssid\":\"Cafe\"}]}").getAsJsonObject());
            waitFor(() -> prefs.getLong(PreferenceKeys.lastTimeWdusSentKey, 0) > 0);
            assertEquals("Cafe", server.wdus().get(0).get("ssid").getAsString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutTheServerCallsFailAndTheTokenTriesEnd() throws Exception {
        assertEquals("failed", storedSettings());
        requestToken();
        assertNull(prefs.getString(PreferenceKeys.zaHeaderTokenKey, null));
    }
}
