package com.velrino.zonealarm.mobilesecurity.util;

import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.startSdkGateway;
import static com.velrino.zonealarm.mobilesecurity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange.AppCollectionChangeConverter;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Which malicious app gets the popup: each one once, installed apps before files, again after a reinstall. */
@RunWith(RobolectricTestRunner.class)
public class MaliciousAppPopupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachAppIsAlertedOnceAndAgainAfterItsUninstall() throws Exception {
        AppScanResult file = AppScanResult.createFromServer("/sdcard/Download/game.apk", "hash-file", Collections.singletonList("TROJAN"), 1, 0);
        AppScanResult installed = AppScanResult.createLocal("com.example.bad", "hash-app", Collections.singletonList("TROJAN"));
        List<AppScanResult> found = Arrays.asList(file, installed);

        AppScanResult early = AppScanResult.createLocal("com.example.early", "hash-early", Collections.singletonList("TROJAN"));

        // before the SDK's first scan has completed, what is found is recorded but never shown
        assertNull(MaliciousAppPopup.pickModelToAlert(Collections.singletonList(early), app));

        startSdkGateway();
        waitFor(() -> GallarixSdkManager.getInstance().isFirstScanCompleted());
        assertEquals(installed, MaliciousAppPopup.pickModelToAlert(found, app));
        assertNull(MaliciousAppPopup.pickModelToAlert(Arrays.asList(file, installed, early), app));

        // the SDK reports the app uninstalled: a later install alerts again; the file stays known
        MaliciousAppPopup.forgetUninstalledApps(AppCollectionChangeConverter.toAppCollectionChangeData(
                "{\"removed\":[{\"type\":\"app\",\"packageName\":\"com.example.bad\",\"appId\":\"hash-app\"}]}").getRemovedApps(), app);
        assertEquals(installed, MaliciousAppPopup.pickModelToAlert(found, app));
    }
}
