package com.gallarix.core.shared.model;

import java.util.Map;

/**
 * The device configuration of an Android device: the shared settings plus the gateway it talks to
 * (scheme and host), the device's ids and the Android-only detections.
 */
public class AndroidDeviceConfiguration extends BaseDeviceConfiguration {

    public static final int DEFAULT_APK_BACKUP_LIFETIME_MIN = 60 * 24;

    public AndroidDeviceConfiguration() {
    }

    public AndroidDeviceConfiguration(Map<String, Object> configMap) {
        super(configMap);
    }

    public String getHttp() {
        return getStringOrDefault("http", "https");
    }

    public long getKeepAliveInterval() {
        return getLong("keep_alive_interval", 0L);
    }

    public String getUploadServer() {
        return getStr("upload_server");
    }

    public String getHashedDeviceId() {
        return getStr("hashed_device_id");
    }

    public String getDeviceId() {
        return getStr("device_id");
    }

    public String getDeviceManagment() {
        return getStr("device_management");
    }

    public boolean shouldDetectBlueborneVulnerability() {
        return getBoolean("should_detect_blueborne_vulnerability", false);
    }
}
