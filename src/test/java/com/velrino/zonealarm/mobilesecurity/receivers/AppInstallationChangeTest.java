package com.velrino.zonealarm.mobilesecurity.receivers;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.scan;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.startSdkGateway;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.gallarix.core.components.SdkProcess;
import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange.AppCollectionChangeConverter;
import com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange.AppCollectionChangeData;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorUtils;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.util.MaliciousAppPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A trojan installed while the app runs: the SDK's installation report reaches the app after the
 * app's analysis, so AppInstallationChangeReceiver finds it among the SDK's threats (for its popup)
 * rather than among the safe apps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInstallationChangeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aNewTrojanIsReportedAfterItsAnalysis() throws Exception {
        File apk = new File(app.getCacheDir(), "trojan.apk");
        Files.write(apk.toPath(), "a malicious app".getBytes());
        String hash = SdkProcess.sha256(apk.getPath());
        startSdkGateway(gateway -> gateway.putThreatFactors(hash, "{\"hash\":\"" + hash + "\",\"threatFactors\":[\"TROJAN\"]}"));
        waitFor(() -> GallarixSdkManager.getInstance().isFirstScanCompleted());

        // beside the app's receiver: each report's new apps, looked up as the receiver does when it arrives
        List<AppScanResult> found = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                List<AppCollectionChangeData> newApps = AppCollectionChangeConverter.toAppCollectionChangeData(
                        intent.getStringExtra("com.gallarix.sdk.ACTION_APP_INSTALLATION_CHANGE_EXTRA_DATA")).getNewApps();
                for (AppCollectionChangeData newApp : newApps) {
                    found.add(MaliciousAppPopup.buildAppMap(ThreatFactorUtils.getThreatApplicationsFromTFDetails()).get(newApp.getAppId()));
                }
            }
        }, new IntentFilter("com.gallarix.sdk.ACTION_APP_INSTALLATION_CHANGE"));

        PackageInfo trojan = new PackageInfo();
        trojan.packageName = "com.example.trojan";
        trojan.applicationInfo = new ApplicationInfo();
        trojan.applicationInfo.packageName = trojan.packageName;
        trojan.applicationInfo.sourceDir = apk.getPath();
        trojan.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(trojan);
        // unlicensed, the SDK listens for no installs: the home screen's scan finds the new app
        scan(Robolectric.buildActivity(MainActivity.class).setup().get());

        waitFor(() -> !found.isEmpty());
        assertNotNull("reported as safe", found.get(0));
        assertEquals("com.example.trojan", found.get(0).getAppId());
    }
}
