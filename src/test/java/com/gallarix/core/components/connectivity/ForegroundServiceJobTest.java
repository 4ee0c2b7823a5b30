package com.gallarix.core.components.connectivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.gallarix.core.common.service_manager.ConnectivityChangeService;
import com.gallarix.core.common.service_manager.StatusUpdatesService;
import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * While the host runs a foreground service the core's jobs run as services (common.service_manager)
 * instead of WorkManager workers: a connectivity change still reaches the gateway, through
 * ConnectivityChangeService and StatusUpdatesService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class ForegroundServiceJobTest {
    private final SdkProcess process = new SdkProcess();

    public ForegroundServiceJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void jobsRunAsServicesInTheForeground() throws Exception {
        process.ready();
        process.client.setForegroundServiceRunning(true);

        process.context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        // Android starts each service the SDK asks for
        List<String> services = new ArrayList<>();
        SdkProcess.await(() -> {
            Intent started = shadowOf((Application) process.context).getNextStartedService();
            if (started != null) {
                services.add(started.getComponent().getShortClassName());
                Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, started).create().startCommand(0, 1);
            }
            return !process.gateway.requestsTo("/update_connection").isEmpty();
        });
        assertTrue(services.toString(), services.containsAll(Arrays.asList(
                ConnectivityChangeService.class.getName(), StatusUpdatesService.class.getName())));
    }
}
