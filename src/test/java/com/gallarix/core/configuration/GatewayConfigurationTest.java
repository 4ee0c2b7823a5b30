package com.gallarix.core.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.core.shared.model.AndroidDeviceConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The device configuration from the gateway: stored in the device settings, and the gateway URLs built from it. */
@RunWith(RobolectricTestRunner.class)
public class GatewayConfigurationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NativeApi nativeApi = new NativeApi();
    private final DeviceSettings settings = new DeviceSettings(context,
            context.getSharedPreferences("com.lacoon", Context.MODE_PRIVATE), new JsonConverter(), nativeApi);

    private static AndroidDeviceConfiguration configuration(long dynamicInterval) {
        Map<String, Object> map = new HashMap<>();
        map.put("http", "http");
        map.put("upload_server", "127.0.0.1:8470");
        map.put("hashed_device_id", "hash-1");
        map.put("device_id", "device-1");
        map.put("get_dynamic_configuration_interval", dynamicInterval);
        map.put("scan_sms_count_limit", 200);
        return new AndroidDeviceConfiguration(map);
    }

    @Test
    public void configurationIsStoredAndPointsTheGatewayUrls() {
        new VPNSettingsProvider(settings, nativeApi).setSettings(new VPNSettings(configuration(3600000L), settings));

        VPNSettings stored = new VPNSettingsProvider(settings, nativeApi).getSettings();
        assertEquals("http://127.0.0.1:8470/device-registration/v1/upload_logs?device_hash=hash-1",
                stored.getLogsUploadingUrl(stored.getHashedDeviceId()));
        assertEquals("http://127.0.0.1:8470/device-registration/v1/api?device_hash=hash-1&apiClass=Policy",
                stored.getApiUrl(stored.getHashedDeviceId(), "Policy"));
        assertEquals("device-1", settings.getDeviceId());
        assertEquals(3600000L, settings.getDynamicConfigurationInterval());
        assertEquals(200, settings.getScanSmsCountLimit());
    }

    @Test
    public void onlyIntervalsThatChangeAreNamed() {
        VPNSettings first = new VPNSettings(configuration(3600000L), settings);
        assertTrue(first.getChangesSet().contains("get_dynamic_configuration_interval"));
        assertFalse(first.getChangesSet().contains("sdk_jobs_interval"));

        assertFalse(new VPNSettings(configuration(3600000L), settings).getChangesSet()
                .contains("get_dynamic_configuration_interval"));
        assertTrue(new VPNSettings(configuration(7200000L), settings).getChangesSet()
                .contains("get_dynamic_configuration_interval"));
    }
}
