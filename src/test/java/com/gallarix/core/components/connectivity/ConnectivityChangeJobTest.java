package com.gallarix.core.components.connectivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.WorkManager;

import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/**
 * CONNECTIVITY_CHANGE_JOB, which ConnectivityChangeReceiver starts once the network has settled: the
 * new connection is reported to the gateway (STATUS_UPDATES_JOB, update_connection), and on Wi-Fi the
 * MiTM checks (CONNECTIVITY_JOB) are scheduled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class ConnectivityChangeJobTest {
    private final SdkProcess process = new SdkProcess();

    public ConnectivityChangeJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void aNewConnectionIsReportedToTheGateway() throws Exception {
        process.ready();
        ConnectivityManager connectivity = (ConnectivityManager) process.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);

        process.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        String status = process.request("/update_connection", "\"connected\":true").bodyText();
        assertTrue(status, status.contains("\"type\":\"WIFI\""));
        // and on Wi-Fi the MiTM checks are scheduled
        assertFalse(WorkManager.getInstance(process.context).getWorkInfosByTag("CONNECTIVITY_JOB").get().isEmpty());
    }
}
