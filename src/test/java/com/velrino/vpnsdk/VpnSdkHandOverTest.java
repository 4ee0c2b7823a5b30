package com.velrino.vpnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.vpnsdk.core.EventBroadcaster;
import com.velrino.vpnsdk.log.LogStreamReader;
import com.velrino.vpnsdk.model.VpnGwConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Rules of the VPN SDK that hand values on between its parts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VpnSdkHandOverTest {
    @Test
    public void engineLogLinesKeepTheirOwnText() throws Exception {
        LogStreamReader.startReading(new ByteArrayInputStream("V\nD one\n\nE two\n".getBytes(StandardCharsets.UTF_8)));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 200 && !lines.contains("EOF on log stream"); i++) {
            Thread.sleep(10);
            lines.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nemo")) lines.add(item.msg);
        }
        assertEquals(List.of("D one", "E two", "EOF on log stream"), lines);
    }

    @Test
    public void aTunnelStartResultIsReadAsTheBooleanItIs() {
        Application app = RuntimeEnvironment.getApplication();
        new EventBroadcaster(app).onStartResult(true);
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(UrlReputationSdk.ACTION_MITMM_START_RESULT, sent.getAction());
        assertTrue(sent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
    }

    @Test
    public void gatewayPortsRunUpTo65535() {
        assertEquals(65535, new VpnGwConfiguration.Builder().setGW("vpn.example.com").setPort(65535).setCn("gw")
                .setFingerprint("AB").setUser("u").build().port);
        for (int port : new int[]{0, 65536}) {
            try {
                new VpnGwConfiguration.Builder().setPort(port);
                throw new AssertionError(port + " accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
