package com.velrino.zonealarm.mobilesecurity.CategoryRecyclerView;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.click;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.row;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.startSdkGateway;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velrino.zonealarm.mobilesecurity.Activities.MainActivity;
import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.wifidb.AppsDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/** The apps screen opened from the APK threat notification: the file is removed. */
@RunWith(RobolectricTestRunner.class)
public class AppsFragmentApkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMaliciousApkOpenedFromItsNotificationIsDeleted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File apk = new File(app.getExternalFilesDir(null), "game.apk");
        Files.write(apk.toPath(), "bad apk".getBytes());
        // what the file scan stored for it
        AppsDbHelper.getInstance().saveApk(AppScanResult.createFromServer(apk.getPath(), "hash", Collections.singletonList("TROJAN"), 1, System.currentTimeMillis()));
        startSdkGateway();
        // the tap on the APK threat notification
        Intent tap = ZaNotificationManager.createMainActivityIntent(app).setAction(AppUtils.appsAction)
                .putExtra("open_fragment_from_notification", 20).putExtra("malicious_apk_name", apk.getPath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(row(activity, "game.apk"));

        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(apk.exists());
        assertTrue(AppThreatManager.getInstance().getScanResults(true).isEmpty());
        // the list is rebuilt a moment later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> row(activity, "game.apk") == null);
    }
}
