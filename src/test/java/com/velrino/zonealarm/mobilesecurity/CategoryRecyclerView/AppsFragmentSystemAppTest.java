package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.row;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.startSdkGateway;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import ru.megafon.antivzlom.R;

/** A malicious system app, opened from the malicious apps notification: it can't be uninstalled, its settings open. */
@RunWith(RobolectricTestRunner.class)
public class AppsFragmentSystemAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMaliciousSystemAppLeadsToItsAppSettings() throws Exception {
        File apk = new File(app.getCacheDir(), "system.apk");
        Files.write(apk.toPath(), "bad system app".getBytes());
        String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk.toPath()))));
        PackageInfo bad = new PackageInfo();
        bad.packageName = "com.vendor.bad";
        bad.applicationInfo = new ApplicationInfo();
        bad.applicationInfo.packageName = bad.packageName;
        bad.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        bad.applicationInfo.sourceDir = apk.getPath();
        bad.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(bad);
        startSdkGateway(gateway -> gateway.putThreatFactors(hash, "{\"hash\":\"" + hash + "\",\"threatFactors\":[\"TROJAN\"]}"));
        waitFor(() -> GallarixSdkManager.getClient().getDetails().length() > 0);

        // the tap on the malicious apps notification
        Intent tap = ZaNotificationManager.createMainActivityIntent(app).setAction(AppUtils.appsAction)
                .putExtra("open_fragment_from_notification", 20).putExtra("malicious_application_name", "com.vendor.bad");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitFor(() -> row(activity, "com.vendor.bad") != null);
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.vendor.bad", details.getDataString());

        View row = row(activity, "com.vendor.bad");
        assertEquals(activity.getString(R.string.recommended_steps_system_app),
                ((TextView) row.findViewById(R.id.recommendedStepsMessage)).getText().toString());
    }
}
