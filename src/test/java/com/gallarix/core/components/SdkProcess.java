package com.gallarix.core.components;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ForegroundServiceUtils;
import com.gallarix.core.components.work_manager.WorkManagerTestSupport;
import com.gallarix.core.components.work_manager.manager.CoreWorkManagerWrapper;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.sdk.SBMClient;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubs.gateway.SdkGateway;

/**
 * The SDK started in this test's process as the host app starts it (SBMClient built with the API key,
 * initialize()), against the gateway stand-in, with a WorkManager that runs each job as soon as it may.
 */
public final class SdkProcess {
    public static final String API_KEY = "host-key";
    public static final String POLICY = "{\"groups\":[{\"group\":\"malware\",\"summary\":\"Malicious app\"}],"
            + "\"mitigations\":[{\"threat\":\"TROJAN\",\"group\":\"malware\"}]}";

    public static final String DEVICE_HASH = "device-hash";
    /** true prints the SDK's info lines too, not only its warnings and errors. */
    private static final boolean VERBOSE = false;

    public final SdkGateway gateway;
    public final Context context;
    public SBMClient client;

    public SdkProcess() throws Exception {
        gateway = SdkGateway.start(API_KEY).setPolicy(POLICY);
        context = RuntimeEnvironment.getApplication();
        // the settings the SDK reads for its servers: the gateway's URL, and the gateway settings
        // (VPNSettings, kept as JSON) that the device-registration calls are made to
        context.getSharedPreferences("com.lacoon", Context.MODE_PRIVATE).edit()
                .putString("gateway_url", gateway.baseUrl())
                .putString("vpn_settings", "{\"http\":\"" + gateway.scheme() + "\",\"uploadServer\":\""
                        + gateway.host() + "\",\"_hashedDeviceId\":\"" + DEVICE_HASH + "\"}")
                .commit();
        WorkManagerTestSupport.start(context);
        leaveOutTheAppsReceivers(context);
        // the host app itself, as the gateway knows it: no threat factors
        String ownHash = sha256(context.getApplicationInfo().publicSourceDir);
        gateway.putThreatFactors(ownHash, "{\"hash\":\"" + ownHash + "\",\"threatFactors\":[],\"state\":\"analyzed\"}");
    }

    /** Builds the client, initializes it and waits until it reports ready. */
    public SdkProcess ready() throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        client = new SBMClient.Builder(context, API_KEY)
                .setAuthorizationCallback((ready, event) -> result.set(new Object[]{ready, event}))
                .setLoggerCallback((level, message) -> {
                    if (level > 0 || VERBOSE) {
                        System.out.println("SDK" + level + " " + message);
                    }
                })
                .debug(true)
                .build();
        client.initialize();
        Object[] r = await(result::get);
        if (!Boolean.TRUE.equals(r[0])) {
            throw new AssertionError("not ready: " + r[1]);
        }
        return this;
    }

    /** The host here is a plain Application: the receivers of the app's own manifest, which need its start-up, are not its. */
    public static void leaveOutTheAppsReceivers(Context context) {
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : new java.util.ArrayList<>(
                org.robolectric.Shadows.shadowOf((android.app.Application) context).getRegisteredReceivers())) {
            if (wrapper.getBroadcastReceiver().getClass().getName().startsWith("com.velrino.zonealarm.mobilesecurity.")) {
                context.unregisterReceiver(wrapper.getBroadcastReceiver());
            }
        }
    }

    /** Runs the main looper until the condition gives a value (not null or false), for at most 30 s. */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The first request to a path ending so whose body holds the text, waiting for it while the main looper runs. */
    public SdkGateway.Request request(String pathEnd, String bodyPart) throws Exception {
        return await(() -> {
            for (SdkGateway.Request r : gateway.requestsTo(pathEnd)) {
                if (r.bodyText().contains(bodyPart)) {
                    return r;
                }
            }
            return null;
        });
    }

    /** The program's own job starter, as its schedulers start jobs. */
    public CoreWorkManagerWrapper jobs() {
        DeviceSettings settings = new DeviceSettings(context,
                context.getSharedPreferences("com.lacoon", Context.MODE_PRIVATE), new JsonConverter(), new NativeApi());
        return new CoreWorkManagerWrapper(context, settings, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
                new ForegroundServiceUtils());
    }

    /** The SDK's database (Lacoon.db), opened beside the program's own connection. */
    public SQLiteDatabase database() {
        return SQLiteDatabase.openDatabase(context.getDatabasePath("Lacoon.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void stop() {
        gateway.stop();
    }

    public static String sha256(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = Files.newInputStream(Paths.get(path))) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
