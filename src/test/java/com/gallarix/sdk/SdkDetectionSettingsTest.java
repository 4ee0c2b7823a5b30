package com.gallarix.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stubs.gateway.SdkGateway;

/** The host's background-detection settings switch the SDK's receivers on and off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkDetectionSettingsTest {
    private final SdkGateway gateway = SdkGateway.start(SdkTestSupport.API_KEY);

    public SdkDetectionSettingsTest() throws Exception {
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void settingsRegisterAndUnregisterTheReceivers() throws Exception {
        // what the manifest declares; the SDK registers its own receivers on top
        int apps = registered(ApkUpdateReceiver.class);
        int networks = registered(ConnectivityChangeReceiver.class);
        gateway.setPolicy(SdkTestSupport.POLICY);
        SBMClient client = SdkTestSupport.buildClient(SdkTestSupport.startProcess(gateway), SdkTestSupport.API_KEY);

        // before the SDK is ready the settings are kept, and applied once it is
        client.setAppsDetectionSettings(SBMDetectionSettings.BACKGROUND_OFF);
        client.setNetworksDetectionSettings(SBMDetectionSettings.BACKGROUND_OFF);
        client.initialize();
        SdkTestSupport.nextResult();
        assertEquals(apps, registered(ApkUpdateReceiver.class));
        assertEquals(networks, registered(ConnectivityChangeReceiver.class));

        client.setAppsDetectionSettings(SBMDetectionSettings.BACKGROUND_ALL);
        SdkTestSupport.await(() -> registered(ApkUpdateReceiver.class) == apps + 1);
        client.setAppsDetectionSettings(SBMDetectionSettings.BACKGROUND_OFF);
        SdkTestSupport.await(() -> registered(ApkUpdateReceiver.class) == apps);

        // a loaded dex keeps each detection's own setting: apps on, networks still off
        client.setAppsDetectionSettings(SBMDetectionSettings.BACKGROUND_ALL);
        SdkTestSupport.await(() -> registered(ApkUpdateReceiver.class) == apps + 1);
        SBMClientImpl.getInstance(null, null, null, false).localServer.onDexLoaded();
        assertEquals(networks, registered(ConnectivityChangeReceiver.class));
    }

    private static int registered(Class<?> receiverClass) {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (receiverClass.isInstance(wrapper.getBroadcastReceiver())) {
                count++;
            }
        }
        return count;
    }
}
