package com.velrino.urlrsdk;

import static com.velrino.urlrsdk.SdkTestSupport.await;
import static com.velrino.urlrsdk.SdkTestSupport.broadcasts;
import static com.velrino.urlrsdk.SdkTestSupport.deliverNext;
import static com.velrino.urlrsdk.SdkTestSupport.serviceForTheApp;
import static com.velrino.urlrsdk.ServiceProcessBinder.inServiceProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velrino.urlrsdk.model.Policy;
import com.velrino.urlrsdk.utils.EnterpriseVPNDisconnectWatcher;
import com.velrino.vpnsdk.dns.ShadowVpnBuilder;
import com.velrino.vpnsdk.dns.TrafficInterceptorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;

/**
 * An enterprise VPN app takes the VPN over: the app hears that inspection stopped for it, and hears again
 * once that VPN is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVpnBuilder.class)
public class EnterpriseVpnTest {
    @Test
    public void anEnterpriseVpnStopsInspectionUntilItDisconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<TrafficInterceptorManager> service = serviceForTheApp();
        installVpnApp("org.strongswan.android");
        SdkTestSupport.Events events = new SdkTestSupport.Events();
        UrlReputationSdk.init(app, "customer-1", "product-key", events, null, "Security", 1);
        await(() -> events.got.contains("initFinished true"));
        UrlReputationSdk.setPolicy(new Policy(), "");
        ShadowVpnService.setPrepareResult(null);
        assertTrue(UrlReputationSdk.start(app));
        deliverNext(service, "CONNECT");
        await(() -> events.got.contains("onpStarted true"));

        // the enterprise VPN comes up and Android revokes this app's VPN
        ShadowConnectivityManager networks = shadowOf(app.getSystemService(ConnectivityManager.class));
        networks.clearAllNetworks();
        Network vpn = ShadowNetwork.newInstance(7);
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED);
        networks.addNetwork(vpn, up);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(capabilities).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        networks.setNetworkCapabilities(vpn, capabilities);
        inServiceProcess(() -> {
            service.get().onRevoke();
            return null;
        });
        await(() -> events.got.contains("inspectionStoppedByEnterpriseVPN"));
        assertTrue(UrlReputationSdk.isEnterpriseVPNConnected(app));

        networks.removeNetwork(vpn);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, down));
        await(() -> events.got.contains("enterpriseVPNDisconnected"));
    }

    @Test
    public void twoVpnDownBroadcastsReportTheDisconnectOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UrlReputationSdk.setContext(app);
        app.registerReceiver(new EnterpriseVPNDisconnectWatcher(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, down));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, down));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, broadcasts(UrlReputationSdk.ACTION_ENTERPRISE_VPN_DISCONNECTED).size());
    }

    private static void installVpnApp(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName vpnService = new ComponentName(packageName, packageName + ".VpnService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(vpnService);
        shadowOf(app.getPackageManager()).addIntentFilterForService(vpnService, new IntentFilter("android.net.VpnService"));
    }
}
