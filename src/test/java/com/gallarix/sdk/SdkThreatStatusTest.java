package com.gallarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.gateway.SdkGateway;

/**
 * The threat read-out: an installed app the gateway knows as a trojan becomes a threat of the policy's
 * group; the host is told by broadcast and reads it through getCurrentStatus and getDetails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkThreatStatusTest {
    private final SdkGateway gateway = SdkGateway.start(SdkTestSupport.API_KEY);

    public SdkThreatStatusTest() throws Exception {
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void anInstalledTrojanBecomesTheStatusOfItsGroup() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File apk = new File(context.getCacheDir(), "bad.apk");
        Files.copy(Paths.get(SdkFileScanTest.resourceApk()), apk.toPath());
        String hash = String.format("%064x", new BigInteger(1,
                MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk.toPath()))));
        gateway.putThreatFactors(hash, "{\"hash\":\"" + hash + "\",\"threatFactors\":[\"TROJAN\"]}");
        PackageInfo bad = new PackageInfo();
        bad.packageName = "com.example.bad";
        bad.applicationInfo = new ApplicationInfo();
        bad.applicationInfo.packageName = bad.packageName;
        bad.applicationInfo.sourceDir = apk.getPath();
        bad.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(bad);
        AtomicInteger statusChanges = new AtomicInteger();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                statusChanges.incrementAndGet();
            }
        }, new IntentFilter(SBMClient.ACTION_STATUS_CHANGED));

        SBMClient client = SdkTestSupport.readyClient(gateway);
        Map<String, String> status = SdkTestSupport.await(() -> client.getCurrentStatus().isEmpty() ? null
                : client.getCurrentStatus());

        assertEquals("Malicious app", status.get("malware"));
        assertEquals(1, client.getDetails().length());
        SdkTestSupport.await(() -> statusChanges.get() > 0);
    }
}
