package com.velrino.vpnsdk.dns;

import static com.velrino.urlrsdk.SdkTestSupport.await;
import static com.velrino.urlrsdk.SdkTestSupport.command;
import static com.velrino.urlrsdk.SdkTestSupport.deliver;
import static com.velrino.urlrsdk.SdkTestSupport.startServiceProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import com.velrino.urlrsdk.utils.HttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubs.logportal.LogPortal;

/**
 * Filtering in :externalONPProcess pauses for a captive portal until the connectivity check passes again,
 * and for a peer-to-peer Wi-Fi link until it is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowVpnBuilder.class)
public class NetworkChangeTest {
    private final LogPortal probe = LogPortal.start();
    private ShadowConnectivityManager networks;

    public NetworkChangeTest() throws Exception {
    }

    @After
    public void stopProbe() {
        probe.stop();
    }

    @Test
    public void filteringPausesForACaptivePortalAndForAPeerToPeerLink() throws Exception {
        System.setProperty(HttpUtils.CHECK_URL_SETTING, probe.checkUrl());
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<TrafficInterceptorManager> service = startServiceProcess();
        networks = shadowOf(app.getSystemService(ConnectivityManager.class));
        networks.clearAllNetworks();
        deliver(service, command("CONNECT"));

        probe.setCaptivePortal(true);
        NetworkInfo wifi = connect(1, ConnectivityManager.TYPE_WIFI, "\"Cafe\"");
        await(() -> !service.get().isStarted());
        probe.setCaptivePortal(false);
        await(() -> restartRequested(app));
        deliver(service, command("CONNECT"));
        assertTrue(service.get().isStarted());

        // the same Wi-Fi, now without DNS servers: a peer-to-peer link
        networks.setLinkProperties(ShadowNetwork.newInstance(1), new LinkProperties());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        await(() -> !service.get().isStarted());
        connect(2, ConnectivityManager.TYPE_MOBILE, "internet");
        await(() -> restartRequested(app));
    }

    @Test
    public void aCheckServerThatNeverAnswersFailsTheCheck() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(HttpUtils.CHECK_URL_SETTING, "http://127.0.0.1:" + silent.getLocalPort() + "/generate_204");
            // a blocked socket read ignores JUnit's interrupt, so the check runs on its own thread
            assertEquals(HttpUtils.CaptivePortalStatus.ConnectionFailed,
                    CompletableFuture.supplyAsync(HttpUtils::checkInternetConnection).get(10, TimeUnit.SECONDS));
        }
    }

    /** A network comes up and becomes the active one; the system announces it. */
    private NetworkInfo connect(int id, int type, String extra) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(extra);
        networks.addNetwork(ShadowNetwork.newInstance(id), info);
        networks.setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        return info;
    }

    private static boolean restartRequested(Application app) {
        Intent next = shadowOf(app).getNextStartedService();
        return next != null && String.valueOf(next.getAction()).endsWith(".CONNECT");
    }
}
