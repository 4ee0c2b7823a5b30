package com.gallarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.gateway.SdkGateway;

/** SBMClient.scanFile: an APK on disk is judged by the policy and the threat factors the gateway knows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkFileScanTest {
    private final SdkGateway gateway = SdkGateway.start(SdkTestSupport.API_KEY);
    private final BlockingQueue<SBMFileScanResult> scans = new LinkedBlockingQueue<>();

    public SdkFileScanTest() throws Exception {
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void anApkWithThreatFactorsOfThePolicyIsReportedAsItsGroup() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download.apk");
        Files.copy(Paths.get(resourceApk()), apk.toPath());
        String hash = String.format("%064x", new BigInteger(1,
                MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk.toPath()))));
        gateway.putThreatFactors(hash, "{\"hash\":\"" + hash + "\",\"threatFactors\":[\"TROJAN\"]}");
        SBMClient client = SdkTestSupport.readyClient(gateway);

        client.scanFile(scans::add, apk.getPath());
        SBMFileScanResult result = SdkTestSupport.await(() -> scans.poll(20, TimeUnit.MILLISECONDS));

        assertEquals(0, result.getStatus());
        JSONObject details = result.getDetails();
        assertEquals("malware", details.getJSONArray("findings").getJSONObject(0).getString("group"));
        assertTrue(gateway.requestsTo("/prod/fast-analyze").get(0).query.contains(hash));

        client.scanFile(scans::add, new File(apk.getParent(), "missing.apk").getPath());
        assertEquals(1, scans.poll(10, TimeUnit.SECONDS).getStatus());
    }

    static String resourceApk() throws Exception {
        Properties config = new Properties();
        try (InputStream in = SdkFileScanTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        return config.getProperty("android_resource_apk");
    }
}
