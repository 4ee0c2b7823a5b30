package com.gallarix.core.components.jobs.device;

import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.gallarix.core.components.SdkProcess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** DEVICE_PROPERTIES_JOB, which the SDK's start schedules: the device's settings reach the gateway. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "androidx.work")
public class DevicePropertiesJobTest {
    private final SdkProcess process = new SdkProcess();

    public DevicePropertiesJobTest() throws Exception {
    }

    @After
    public void stop() {
        process.stop();
    }

    @Test
    public void theSettingsAreReportedAsDeviceProperties() throws Exception {
        Settings.Global.putInt(process.context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);

        process.ready();

        String properties = process.request("/insert_device_properties", "AdbEnabled").bodyText();
        assertTrue(properties, properties.contains("{\"key\":\"AdbEnabled\",\"value\":\"true\"}"));
    }
}
