package com.gallarix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.gallarix.core.components.work_manager.WorkManagerTestSupport;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.gateway.SdkGateway;

/** Starts the SDK as the host app does, against the gateway stand-in; each test class is a process of its own. */
final class SdkTestSupport {
    static final String API_KEY = "host-key";
    static final String POLICY = "{\"groups\":[{\"group\":\"malware\",\"summary\":\"Malicious app\"}],"
            + "\"mitigations\":[{\"threat\":\"TROJAN\",\"group\":\"malware\"}]}";

    /** The authorization results the host's callback received: {ready, SBMEventResult}. */
    static final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();

    private SdkTestSupport() {
    }

    /** Android installs the manifest's providers before the app starts; here the WorkManager one. */
    static Context startProcess(SdkGateway gateway) {
        Context context = RuntimeEnvironment.getApplication();
        WorkManagerTestSupport.createInitializer();
        com.gallarix.core.components.SdkProcess.leaveOutTheAppsReceivers(context);
        context.getSharedPreferences("com.lacoon", Context.MODE_PRIVATE).edit()
                .putString("gateway_url", gateway.baseUrl()).commit();
        return context;
    }

    static SBMClient buildClient(Context context, String apiKey) {
        return new SBMClient.Builder(context, apiKey)
                .setAuthorizationCallback((ready, result) -> results.add(new Object[]{ready, result}))
                .build();
    }

    /** Waits for the next authorization result, running the main looper meanwhile. */
    static Object[] nextResult() throws Exception {
        return await(() -> results.poll(20, TimeUnit.MILLISECONDS));
    }

    /** Runs the main looper until the condition gives a value (not null or false), for at most a minute. */
    static <T> T await(Callable<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** A gateway that knows the policy, and a client that has registered with it and is ready. */
    static SBMClient readyClient(SdkGateway gateway) throws Exception {
        return readyClient(gateway, API_KEY);
    }

    static SBMClient readyClient(SdkGateway gateway, String apiKey) throws Exception {
        gateway.setPolicy(POLICY);
        SBMClient client = buildClient(startProcess(gateway), apiKey);
        client.initialize();
        Object[] result = nextResult();
        if (!Boolean.TRUE.equals(result[0])) {
            throw new AssertionError("not ready: " + result[1]);
        }
        return client;
    }
}
