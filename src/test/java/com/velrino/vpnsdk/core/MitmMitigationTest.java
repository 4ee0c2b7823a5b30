package com.velrino.vpnsdk.core;

import static com.velrino.urlrsdk.SdkTestSupport.await;
import static com.velrino.urlrsdk.SdkTestSupport.broadcasts;
import static com.velrino.urlrsdk.SdkTestSupport.deliverNext;
import static com.velrino.urlrsdk.SdkTestSupport.serviceLog;
import static com.velrino.urlrsdk.SdkTestSupport.startServiceProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.model.ConnectionState;
import com.velrino.vpnsdk.dns.TrafficInterceptorManager;
import com.velrino.vpnsdk.interfaces.VpnStateListener;
import com.velrino.vpnsdk.model.LoginLogDetails;
import com.velrino.vpnsdk.model.SetupResult;
import com.velrino.vpnsdk.model.VpnGwConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The MitM-mitigation calls of UrlReputationSdk in :externalONPProcess: a tunnel to a VPN gateway through the
 * nemo engine, whose stand-in reaches no gateway, so the gateway check fails and nothing starts. Each call's
 * command reaches the service as Android hands it on; its result comes back as a broadcast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MitmMitigationTest {
    @Test
    public void setupFailsWithoutAVerifiedGatewayAndNothingStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<TrafficInterceptorManager> service = startServiceProcess();

        VpnGwConfiguration gateway = new VpnGwConfiguration.Builder().setGW("127.0.0.1").setPort(4443)
                .setCn("gateway").setFingerprint("AB:CD").setUser("user").build();
        LoginLogDetails login = new LoginLogDetails.Builder().setClientName("Security").setClientVersion("1.0")
                .setClientBuild("1").setDeviceId("device-1").build();
        UrlReputationSdk.setupMitmMitigation(app, gateway, login, new NoListener(), "secret".toCharArray());
        deliverNext(service, "ACTION_SET_MITMM");
        await(() -> !broadcasts(UrlReputationSdk.ACTION_SET_MITMM_RESULT).isEmpty());
        assertEquals("SAVE_CONF_FAILED", result(UrlReputationSdk.ACTION_SET_MITMM_RESULT).getStringExtra(Intent.EXTRA_RETURN_RESULT));
        await(() -> serviceLog(app).contains("nemo: E nemo stand-in"));

        UrlReputationSdk.startMitmMitigation();
        deliverNext(service, "ACTION_START_MITMM");
        await(() -> !broadcasts(UrlReputationSdk.ACTION_MITMM_START_RESULT).isEmpty());
        assertFalse(result(UrlReputationSdk.ACTION_MITMM_START_RESULT).getBooleanExtra(Intent.EXTRA_RETURN_RESULT, true));

        UrlReputationSdk.getMitmStatus();
        deliverNext(service, "ACTION_STATUS_MITMM");
        await(() -> !broadcasts(UrlReputationSdk.ACTION_MITMM_STATUS_RESULT).isEmpty());
        assertEquals("NOT_CONFIGURED", result(UrlReputationSdk.ACTION_MITMM_STATUS_RESULT).getStringExtra(Intent.EXTRA_RETURN_RESULT));

        // stop has no result broadcast of its own; with no tunnel there is nothing to stop
        UrlReputationSdk.stopMitmMitigation();
        deliverNext(service, "ACTION_STOP_MITMM");
        await(() -> serviceLog(app).contains("stopMitmMitigation: no pipe"));

        // a setup that throws (no gateway configuration) still answers, with INTERNAL_ERROR
        UrlReputationSdk.setupMitmMitigation(app, null, login, new NoListener(), "secret".toCharArray());
        deliverNext(service, "ACTION_SET_MITMM");
        await(() -> broadcasts(UrlReputationSdk.ACTION_SET_MITMM_RESULT).size() == 2);
        assertEquals("INTERNAL_ERROR", broadcasts(UrlReputationSdk.ACTION_SET_MITMM_RESULT).get(1).getStringExtra(Intent.EXTRA_RETURN_RESULT));
    }

    /** The app's listener; results reach it in the app's process, which registers the SDK's receiver. */
    private static class NoListener implements VpnStateListener {
        public void onTrustFailed() { }
        public void onStartResult(boolean success) { }
        public void onDisconnected() { }
        public void onSetupResult(SetupResult result) { }
        public void onStatusResult(ConnectionState state) { }
    }

    private static Intent result(String action) {
        return broadcasts(action).get(0);
    }
}
