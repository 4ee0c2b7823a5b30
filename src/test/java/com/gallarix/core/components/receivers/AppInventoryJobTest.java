package com.gallarix.core.components.receivers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.gallarix.core.components.SdkProcess;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

/**
 * APP_LIST_PROCESSOR_JOB started by ApkUpdateReceiver on an install: the new app is looked up at the
 * gateway by its hash, with its indicators (retry queue, THREAT_LIST), and again by the fast analysis
 * that its FAST_ANALYSIS event starts (event queue, FAST_ANALYSIS_JOB); a malicious one becomes a
 * threat of the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class AppInventoryJobTest {
    private final SdkProcess process = new SdkProcess();

    public AppInventoryJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void anInstalledAppIsAnalysedAndItsThreatReported() throws Exception {
        // a device east of UTC: the indicators' times stay UTC
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jerusalem"));
        DateTimeZone.setDefault(DateTimeZone.forID("Asia/Jerusalem"));
        process.ready();
        File apk = File.createTempFile("trojan", ".apk");
        Files.write(apk.toPath(), "a malicious app".getBytes());
        String hash = SdkProcess.sha256(apk.getPath());
        process.gateway.putThreatFactors(hash, "{\"hash\":\"" + hash + "\",\"threatFactors\":[\"TROJAN\"],\"state\":\"analyzed\"}");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.trojan";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.firstInstallTime = 1700000000000L;
        info.lastUpdateTime = 1700000000000L;
        shadowOf(process.context.getPackageManager()).installPackage(info);

        process.context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.trojan")));

        String body = process.request("/fast-analyze", "com.example.trojan").bodyText();
        assertTrue(body, body.contains("{\\\"name\\\":\\\"APP__SETUP_TIMES\\\",\\\"data\\\":{\\\"installed\\\":"
                + "\\\"2023-11-14 22:13:20+00:00\\\""));
        SdkProcess.await(() -> process.client.getDetails().toString().contains("com.example.trojan"));
        // and once more by the fast analysis that the install's FAST_ANALYSIS event starts
        SdkProcess.await(() -> process.gateway.requestsTo("/fast-analyze").stream()
                .filter(r -> hash.equals(r.query.substring("hash=".length()))).count() == 2);
    }
}
