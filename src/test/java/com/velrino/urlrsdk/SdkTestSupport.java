package com.velrino.urlrsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velrino.vpnsdk.dns.TrafficInterceptorManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.megafon.antivzlom.R;

/** Helpers for the tests of the URL-filtering SDKs; each test class runs in a JVM of its own (one process). */
public final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /**
     * Makes this JVM the service process :externalONPProcess. The SDK reads the process name from
     * /proc/PID/cmdline, so Robolectric's pid is pointed at a helper process whose command line ends with
     * that name; it lives until this JVM ends.
     */
    private static void becomeServiceProcess() throws Exception {
        String name = RuntimeEnvironment.getApplication().getPackageName() + ":externalONPProcess";
        Process helper = new ProcessBuilder("sh", "-c", "read x", name).start();
        ShadowProcess.setPid((int) helper.pid());
    }

    /**
     * Starts :externalONPProcess as the app's Application does there (UrlReputationSdk.init with the
     * block-page ids) and creates its VPN service.
     */
    public static ServiceController<TrafficInterceptorManager> startServiceProcess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        becomeServiceProcess();
        if (!UrlReputationSdk.init(app, R.string.onp_block_page, R.string.onp_badssl_page, R.string.onp_block_download))
            throw new AssertionError("service process start-up failed");
        await(() -> serviceLog(app).contains("startCleanerService: dispatched"));
        return Robolectric.buildService(TrafficInterceptorManager.class).create();
    }

    /** Hands the service a command (an action of TrafficInterceptorManager) as the app sends it. */
    public static int deliver(ServiceController<TrafficInterceptorManager> service, Intent command) {
        return service.get().onStartCommand(command, 0, 1);
    }

    public static Intent command(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), TrafficInterceptorManager.class)
                .setAction("com.velrino.vpnsdk.dns.TrafficInterceptorManager." + action);
    }

    /** What the SDK reports to the app. */
    public static class Events implements IUrlReputationSdkEvents {
        public final List<String> got = Collections.synchronizedList(new ArrayList<>());
        public void initFinished(boolean ok) { got.add("initFinished " + ok); }
        public void onpStarted(boolean ok) { got.add("onpStarted " + ok); }
        public void securityEvent(String host, long id) { got.add("securityEvent " + host + " " + id); }
        public void loopbackDetected() { got.add("loopbackDetected"); }
        public void nativeLoadFailed() { got.add("nativeLoadFailed"); }
        public void inspectionStopped() { got.add("inspectionStopped"); }
        public void inspectionStoppedByEnterpriseVPN() { got.add("inspectionStoppedByEnterpriseVPN"); }
        public void enterpriseVPNDisconnected() { got.add("enterpriseVPNDisconnected"); }
    }

    /**
     * The VPN service as the app process binds it: the app gets a ServiceProcessBinder. The service's
     * process has loaded its native libraries at its start-up.
     */
    public static ServiceController<TrafficInterceptorManager> serviceForTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<TrafficInterceptorManager> service = Robolectric.buildService(TrafficInterceptorManager.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrafficInterceptorManager.class),
                new ServiceProcessBinder(service.get().onBind(new Intent(app, TrafficInterceptorManager.class))));
        if (!ServiceProcessBinder.inServiceProcess(TrafficInterceptorManager::loadNative))
            throw new AssertionError("native libraries");
        return service;
    }

    /** Hands the service the app's next command with this action, as Android does. */
    public static void deliverNext(ServiceController<TrafficInterceptorManager> service, String action) throws Exception {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!String.valueOf(intent.getAction()).endsWith("." + action));
        Intent command = intent;
        ServiceProcessBinder.inServiceProcess(() -> deliver(service, command));
    }

    /** Runs the main looper until the condition holds (background threads of the SDK keep running). */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The service process's log (written by LogController). */
    public static String serviceLog(Context context) throws Exception {
        File log = new File(UrlReputationSdk.getLogDir(context), "urlr_sdk.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** The broadcasts sent so far with this action (a copy: the SDK's threads may be sending more meanwhile). */
    public static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()))
            if (action.equals(i.getAction())) found.add(i);
        return found;
    }
}
