package com.gallarix.core.components.receivers;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Bulk mode of ApkUpdateReceiver: once the gateway's bulk_count_threshold (5) of installs comes
 * within its bulk_time_threshold, the inventory job waits out bulk_mode_interval (10 minutes) and
 * then runs once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class BulkInstallJobTest {
    private final SdkProcess process = new SdkProcess();

    public BulkInstallJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    private void install(String packageName) throws Exception {
        File apk = File.createTempFile(packageName, ".apk");
        Files.write(apk.toPath(), packageName.getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(process.context.getPackageManager()).installPackage(info);
        process.context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    private boolean analysed(String packageName) {
        return process.gateway.requestsTo("/fast-analyze").stream().anyMatch(r -> r.bodyText().contains(packageName));
    }

    @Test
    public void theFifthInstallWaitsForTheEndOfBulkMode() throws Exception {
        process.ready();
        for (int i = 1; i <= 4; i++) {
            install("com.example.app" + i);
        }
        SdkProcess.await(() -> analysed("com.example.app4"));

        install("com.example.app5");
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertFalse(analysed("com.example.app5"));

        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        SdkProcess.await(() -> analysed("com.example.app5"));
    }
}
