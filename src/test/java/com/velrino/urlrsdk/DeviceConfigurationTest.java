package com.velrino.urlrsdk;

import static com.velrino.urlrsdk.SdkTestSupport.await;
import static com.velrino.urlrsdk.SdkTestSupport.deliverNext;
import static com.velrino.urlrsdk.SdkTestSupport.serviceForTheApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.velrino.urlrsdk.model.Policy;
import com.velrino.vpnsdk.dns.ShadowVpnBuilder;
import com.velrino.vpnsdk.dns.TrafficInterceptorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The device configuration that comes with a policy: its implied rules replace the apps and networks kept
 * out of the VPN, and running filtering restarts with them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVpnBuilder.class)
public class DeviceConfigurationTest {
    private static final String RULES = "{\"onp_implied_rules\": {\"onp_block_download_risk_level_threshould\": 3,"
            + " \"onp_android_exceptions_apps\": [\"com.example.bank\"],"
            + " \"onp_android_exceptions_subnets_hidden\": [\"10.10.0.0/16\"],"
            + " \"onp_android_exceptions_subnets_customer\": [\"172.20.0.0/16\", \"10.10.0.0/16\"],"
            + " \"onp_auto_suspend_packages_android\": [\"com.corp.vpn\"]}}";

    @Test
    public void impliedRulesReplaceTheExclusionsOfTheRunningVpn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo bank = new PackageInfo();
        bank.packageName = "com.example.bank";
        shadowOf(app.getPackageManager()).installPackage(bank);
        ServiceController<TrafficInterceptorManager> service = serviceForTheApp();
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        UrlReputationSdk.init(app, "customer-1", "product-key", events, null, "Security", 1);
        await(() -> events.got.contains("initFinished true"));
        UrlReputationSdk.setPolicy(new Policy(), "");
        ShadowVpnService.setPrepareResult(null);
        UrlReputationSdk.start(app);
        deliverNext(service, "CONNECT");
        await(() -> events.got.contains("onpStarted true"));
        assertTrue(ShadowVpnBuilder.last.routesTo("10.10.1.1"));
        assertFalse(ShadowVpnBuilder.last.routesTo("192.168.43.1"));
        assertFalse(ShadowVpnBuilder.last.disallowed.contains("com.example.bank"));

        UrlReputationSdk.setPolicy(new Policy().addCategory(31), RULES);
        assertFalse(service.get().isStarted());
        deliverNext(service, "CONNECT");
        assertTrue(service.get().isStarted());
        assertFalse(ShadowVpnBuilder.last.routesTo("10.10.1.1") || ShadowVpnBuilder.last.routesTo("172.20.3.4"));
        assertTrue(ShadowVpnBuilder.last.routesTo("192.168.43.1"));
        assertEquals("[" + app.getPackageName() + ", com.example.bank]", ShadowVpnBuilder.last.disallowed.toString());

        // the same rules again change nothing, and nothing restarts
        UrlReputationSdk.setPolicy(new Policy().addCategory(31), RULES);
        assertTrue(service.get().isStarted());
    }
}
