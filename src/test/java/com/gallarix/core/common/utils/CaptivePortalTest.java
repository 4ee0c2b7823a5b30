package com.gallarix.core.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gallarix.core.injection.CoreGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.logportal.LogPortal;

/** The captive-portal check on Wi-Fi (its check page served by the connectivity-check stand-in). */
@RunWith(RobolectricTestRunner.class)
public class CaptivePortalTest {
    private LogPortal checkHost;
    private String previousUrl;

    @Before
    public void start() throws Exception {
        checkHost = LogPortal.start();
        previousUrl = System.setProperty("gallarix.captiveCheckUrl", checkHost.checkUrl());
    }

    @After
    public void stop() {
        System.setProperty("gallarix.captiveCheckUrl", previousUrl);
        checkHost.stop();
    }

    @Test
    public void aCaptivePortalCountsAsNoConnection() {
        checkHost.setCaptivePortal(true);
        CoreGraph graph = new CoreGraph();
        shadowOf(graph.app.connectivityManager()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        assertTrue(graph.networkUtils.isCaptiveNetwork().isCaptive());
        assertFalse(graph.utils.isConnected());
    }
}
