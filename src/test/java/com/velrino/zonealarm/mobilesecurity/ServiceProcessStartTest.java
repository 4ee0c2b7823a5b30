package com.velrino.zonealarm.mobilesecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.urlrsdk.model.ProtectionStatus;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** ZaApplication.onCreate in the URL-reputation service process (:externalONPProcess). */
@RunWith(RobolectricTestRunner.class)
public class ServiceProcessStartTest {

    /** The SDK reads the process name from /proc/PID/cmdline: the pid is a helper's whose name ends in the service's. */
    @BeforeClass
    public static void becomeServiceProcess() throws Exception {
        Process helper = new ProcessBuilder("sh", "-c", "read x", "ru.megafon.antivzlom:externalONPProcess").start();
        ShadowProcess.setPid((int) helper.pid());
    }

    @Test
    public void serviceProcessStartsOnlyTheUrlReputationSdk() throws Exception {
        // init loaded the native side and left the SDK waiting for its customer (set by the app process)
        assertEquals(ProtectionStatus.FilterState.Not_Ready, UrlReputationSdk.getStatus().getState());
        // none of the app's own parts
        assertNull(LicenseManager.getInstance());
        assertNull(GallarixSdkManager.getInstance());
    }
}
