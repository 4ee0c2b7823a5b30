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
import android.net.Uri;

import org.json.JSONObject;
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

/** An app installed while the SDK runs is scanned, and the host gets the installation report broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkAppInstallationTest {
    private final SdkGateway gateway = SdkGateway.start(SdkTestSupport.API_KEY);

    public SdkAppInstallationTest() throws Exception {
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void aNewAppIsReportedToTheHost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reports.add(intent.getStringExtra(SBMClient.ACTION_APP_INSTALLATION_CHANGE_EXTRA_DATA));
            }
        }, new IntentFilter(SBMClient.ACTION_APP_INSTALLATION_CHANGE));
        SdkTestSupport.readyClient(gateway);

        File apk = new File(context.getCacheDir(), "new.apk");
        Files.copy(Paths.get(SdkFileScanTest.resourceApk()), apk.toPath());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.newapp";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.sourceDir = apk.getPath();
        app.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(context.getPackageManager()).installPackage(app);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.packageName)));

        JSONObject report = SdkTestSupport.await(() -> {
            String json = reports.poll(20, TimeUnit.MILLISECONDS);
            return json != null && json.contains(app.packageName) ? new JSONObject(json) : null;
        });
        assertEquals(app.packageName, report.getJSONArray("new").getJSONObject(0).getString("packageName"));
    }
}
