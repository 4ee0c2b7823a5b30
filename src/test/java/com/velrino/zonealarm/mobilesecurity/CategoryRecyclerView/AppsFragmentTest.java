package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.click;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.row;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.scan;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.startSdkGateway;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;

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

/** The apps screen: a trojan the SDK found among the installed apps, and its uninstall. */
@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMaliciousAppIsOfferedForUninstall() throws Exception {
        // an installed app whose APK the gateway knows as a trojan
        File apk = new File(app.getCacheDir(), "bad.apk");
        Files.write(apk.toPath(), "bad app".getBytes());
        String hash = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk.toPath()))));
        PackageInfo bad = new PackageInfo();
        bad.packageName = "com.example.bad";
        bad.applicationInfo = new ApplicationInfo();
        bad.applicationInfo.packageName = bad.packageName;
        bad.applicationInfo.sourceDir = apk.getPath();
        bad.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(bad);

        startSdkGateway(gateway -> gateway.putThreatFactors(hash, "{\"hash\":\"" + hash + "\",\"threatFactors\":[\"TROJAN\"]}"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        scan(activity);
        waitFor(() -> GallarixSdkManager.getClient().getDetails().length() > 0);

        click(activity.findViewById(R.id.appsCircle));
        waitFor(() -> row(activity, "com.example.bad") != null);
        View trojan = row(activity, "com.example.bad");
        click(trojan);
        click(trojan.findViewById(R.id.button));
        Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.bad", uninstall.getDataString());
    }
}
