package com.velrino.urlrsdk;

import static com.velrino.urlrsdk.SdkTestSupport.await;
import static com.velrino.urlrsdk.SdkTestSupport.deliverNext;
import static com.velrino.urlrsdk.SdkTestSupport.serviceForTheApp;
import static com.velrino.urlrsdk.ServiceProcessBinder.inServiceProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.security.KeyChain;

import com.velrino.urlrsdk.model.Policy;
import com.velrino.urlrsdk.model.ProtectionStatus;
import com.velrino.vpnsdk.dns.ShadowVpnBuilder;
import com.velrino.vpnsdk.dns.TrafficInterceptorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVpnService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The app process: URL filtering through the SDK's API, the VPN service bound and started as Android does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVpnBuilder.class)
public class AppProcessTest {
    @Test
    public void urlFilteringStartsAndStopsThroughTheBoundService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<TrafficInterceptorManager> service = serviceForTheApp();

        // a process left from an earlier run of the app, and the service's process
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(
                process(app.getPackageName(), Process.myPid()), process(app.getPackageName(), 4242),
                process(app.getPackageName() + ":externalONPProcess", 4343)));

        SdkTestSupport.Events events = new SdkTestSupport.Events();
        assertTrue(UrlReputationSdk.init(app, "customer-1", "product-key", events, null, "Security", 1));
        UrlReputationSdk.setEnterpriseVPNAppsEnabled(false);
        assertTrue(ShadowProcess.wasKilled(4242));
        assertFalse(ShadowProcess.wasKilled(4343));
        await(() -> events.got.contains("initFinished true") && sslInspectionCommand() != null);
        await(() -> UrlReputationSdk.getStatus().getState() == ProtectionStatus.FilterState.Ready);
        assertEquals(false, sslInspectionCommand().getBooleanExtra(sslInspectionCommand().getAction(), true));
        Intent install = UrlReputationSdk.getCertificateInstallIntent(app);
        assertEquals("URL filtering root CA (stand-in)", install.getStringExtra(KeyChain.EXTRA_NAME));

        ShadowVpnService.setPrepareResult(null); // the user has allowed the VPN
        Policy policy = new Policy();
        policy.addCategory(31);
        UrlReputationSdk.setPolicy(policy, "");
        assertTrue(UrlReputationSdk.start(app));
        deliverNext(service, "CONNECT");
        await(() -> events.got.contains("onpStarted true"));
        assertEquals(ProtectionStatus.FilterState.Filtering, UrlReputationSdk.getStatus().getState());
        assertEquals(0, UrlReputationSdk.getActionHistoryList().size());

        new DomainActionResolver().blockEvent("phishing.example", 7);
        await(() -> events.got.contains("securityEvent phishing.example 7"));

        assertTrue(UrlReputationSdk.stop());
        deliverNext(service, "DISCONNECT");
        assertEquals(ProtectionStatus.FilterState.Ready, UrlReputationSdk.getStatus().getState());
        assertFalse(service.get().isStarted());

        assertTrue(UrlReputationSdk.start(app));
        deliverNext(service, "CONNECT");
        await(() -> events.got.contains("onpStarted true") && service.get().isStarted());
        inServiceProcess(() -> {
            service.get().onRevoke();
            return null;
        });
        await(() -> events.got.contains("inspectionStopped"));
        assertEquals(ProtectionStatus.FilterState.Ready, UrlReputationSdk.getStatus().getState());

        // the app process's own log, which it can switch off
        File log = new File(UrlReputationSdk.getLogDir(app), "urlr_sdk_client.log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("VPN startResult: true"));
        UrlReputationSdk.setFileLoggerEnable(false);
        long size = log.length();
        UrlReputationSdk.LogD("test", "not written");
        assertEquals(size, log.length());
    }

    private static ActivityManager.RunningAppProcessInfo process(String name, int pid) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, null);
        info.uid = Process.myUid();
        return info;
    }

    private static Intent sslInspectionCommand() {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
            if (String.valueOf(i.getAction()).endsWith("ACTION_ENABLE_SSL_INSPECTION")) return i;
        return null;
    }
}
