package com.gallarix.core.configuration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.nativeapi.NativeApi;

/**
 * Holds the gateway settings (VPNSettings: scheme, upload server, device hash), kept as JSON in the
 * device settings so that they outlive the process.
 */
public class VPNSettingsProvider {
    static final String KEY = "vpn_settings";
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private final DeviceSettings deviceSettings;
    private final NativeApi nativeApi;

    public VPNSettingsProvider(DeviceSettings deviceSettings, NativeApi nativeApi) {
        this.deviceSettings = deviceSettings;
        this.nativeApi = nativeApi;
    }

    /** The stored settings, or the defaults when none were stored. */
    public VPNSettings getSettings() {
        String json = deviceSettings.getString(KEY, null);
        return json == null ? new VPNSettings() : GSON.fromJson(json, VPNSettings.class);
    }

    public void setSettings(VPNSettings settings) {
        deviceSettings.putString(KEY, GSON.toJson(settings));
    }
}
