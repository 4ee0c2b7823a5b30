package com.gallarix.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.gateway.SdkGateway;

/** A gateway that answers 502 is taken as down: the SDK stops calling it for a while. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkServerErrorsTest {
    private final SdkGateway gateway = SdkGateway.start(SdkTestSupport.API_KEY);
    private final BlockingQueue<SBMFileScanResult> scans = new LinkedBlockingQueue<>();

    public SdkServerErrorsTest() throws Exception {
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void aBadGatewayStopsTheCalls() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.apk");
        Files.copy(Paths.get(SdkFileScanTest.resourceApk()), apk.toPath());
        SBMClient client = SdkTestSupport.readyClient(gateway);

        gateway.failWith(502);
        assertEquals(1, scan(client, apk));

        // the gateway answers again, but the SDK waits before it calls a server that was down
        gateway.failWith(0);
        int calls = gateway.requests().size();
        assertEquals(1, scan(client, apk));
        assertEquals(calls, gateway.requests().size());
    }

    private int scan(SBMClient client, File apk) throws Exception {
        client.scanFile(scans::add, apk.getPath());
        return SdkTestSupport.await(() -> scans.poll(20, TimeUnit.MILLISECONDS)).getStatus();
    }
}
