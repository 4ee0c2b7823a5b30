package com.gallarix.core.shared.model;

import java.util.Map;

/**
 * The short form of the device configuration: only the gateway (scheme and host) and the device's
 * ids.
 */
public class LeanDeviceConfiguration extends BaseDeviceConfiguration {

    public LeanDeviceConfiguration() {
    }

    public LeanDeviceConfiguration(Map<String, Object> configMap) {
        super(configMap);
    }

    public String getHttp() {
        return getStringOrDefault("http", "https");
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
}
