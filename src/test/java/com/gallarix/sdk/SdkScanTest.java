package com.gallarix.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.gateway.SdkGateway;

/** SBMClient.scan: the requested detections run and report; the host gets one result per type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkScanTest {
    private final SdkGateway gateway = SdkGateway.start(SdkTestSupport.API_KEY);
    private final BlockingQueue<List<SBMScanResult>> scans = new LinkedBlockingQueue<>();

    public SdkScanTest() throws Exception {
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void scanRunsTheDetectionsTheServerAllows() throws Exception {
        gateway.setConfiguration("{\"detection_types\":[{\"type\":\"DEVICE_PROPERTIES\",\"enabled\":true},"
                + "{\"type\":\"APPS\",\"enabled\":true},{\"type\":\"ROOT\",\"enabled\":false}]}");
        gateway.setPolicy(SdkTestSupport.POLICY);
        Context context = SdkTestSupport.startProcess(gateway);
        SBMClient client = SdkTestSupport.buildClient(context, SdkTestSupport.API_KEY);

        // before authorization nothing runs
        client.scan(scans::add, -1, null, SBMDetectionType.DETECTION_DEVICE_SETTINGS);
        assertEquals(SBMScanResult.UNAUTHORIZED, scans.poll().get(0).getStatus());

        client.initialize();
        SdkTestSupport.nextResult();
        client.scan(scans::add, 50, TimeUnit.SECONDS, SBMDetectionType.DETECTION_DEVICE_SETTINGS,
                SBMDetectionType.DETECTION_ROOT);
        List<SBMScanResult> results = SdkTestSupport.await(() -> scans.poll(20, TimeUnit.MILLISECONDS));

        assertEquals(2, results.size());
        for (SBMScanResult result : results) {
            assertEquals(result.getType() == SBMDetectionType.DETECTION_ROOT ? SBMScanResult.NOT_SUPPORTED
                    : SBMScanResult.SUCCESS, result.getStatus());
        }
    }
}
