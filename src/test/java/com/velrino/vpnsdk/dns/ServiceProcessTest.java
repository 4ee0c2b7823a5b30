package com.velrino.vpnsdk.dns;

import static com.velrino.urlrsdk.SdkTestSupport.await;
import static com.velrino.urlrsdk.SdkTestSupport.broadcasts;
import static com.velrino.urlrsdk.SdkTestSupport.command;
import static com.velrino.urlrsdk.SdkTestSupport.deliver;
import static com.velrino.urlrsdk.SdkTestSupport.serviceLog;
import static com.velrino.urlrsdk.SdkTestSupport.startServiceProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.manager.URLFInfo;
import com.velrino.urlrsdk.model.ProtectionStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

import ru.megafon.antivzlom.R;

/** The process :externalONPProcess: its start-up, then the VPN service started and bound as the app does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVpnBuilder.class, qualifiers = "mcc250")
public class ServiceProcessTest {
    @Test
    public void serviceProcessStartsUpAndFiltersThroughTheVpn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<TrafficInterceptorManager> service = startServiceProcess();
        assertEquals(ProtectionStatus.FilterState.Not_Ready, UrlReputationSdk.getStatus().getState());
        assertEquals(app.getString(R.string.onp_category_31), URLFInfo.categoryNames.get(31));
        assertTrue(serviceLog(app).contains("location from MCC <250>: <Russia> <ru>"));

        ITrafficInterceptorManager api = ITrafficInterceptorManager.Stub.asInterface(
                service.get().onBind(new Intent(app, TrafficInterceptorManager.class)));
        assertTrue(api.isNativeLoaded());
        assertTrue(api.getRootCA("Security").startsWith("-----BEGIN CERTIFICATE-----"));
        api.setCustomerID("customer-1");
        api.setProductKey("product-key");
        assertEquals("customer-1", UrlReputationSdk.getCustomerID());

        assertEquals(Service.START_STICKY, deliver(service, command("CONNECT")));
        assertTrue(broadcasts(UrlReputationSdk.ACTION_START).get(0).getBooleanExtra(UrlReputationSdk.ACTION_START, false));
        ShadowVpnBuilder vpn = ShadowVpnBuilder.last;
        assertEquals("[203.0.113.2/32]", vpn.dnsServers.toString());
        assertEquals(1500, vpn.mtu);
        assertTrue(vpn.disallowed.contains(app.getPackageName()));
        assertTrue(vpn.routesTo("8.8.8.8") && vpn.routesTo("192.168.1.1"));
        assertFalse(vpn.routesTo("127.0.0.1") || vpn.routesTo("192.168.43.1") || vpn.routesTo("224.0.0.251"));
        assertEquals("[]", api.getActionHistoryAfter(0));

        // zero-phishing on, then off again (the package was never updated here, so nothing is extracted)
        List<String> none = Collections.emptyList();
        api.setPolicy(none, none, none, none, none, none, 0, true, false, none, none);
        await(() -> serviceLog(app).contains("ZeroPhishingManager.start: true"));
        api.setPolicy(none, none, none, none, none, none, 0, false, false, none, none);
        await(() -> serviceLog(app).contains("ZeroPhishingManager.stop"));

        assertEquals(Service.START_NOT_STICKY, deliver(service, command("DISCONNECT")));
        assertFalse(service.get().isStarted());

        deliver(service, command("CONNECT"));
        service.get().onRevoke();
        assertFalse(service.get().isStarted());
        assertEquals(1, broadcasts(UrlReputationSdk.ACTION_REVOKED).size());
    }
}
