package com.gallarix.sdk.config.remote.model.detection;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the device configuration's "detection_types": a detection type the server
 * supports for this device ({@link DetectionTypesConfig} names them) and whether it is on.
 */
public final class DetectionType {
    @SerializedName("type")
    private String type;
    @SerializedName("enabled")
    private boolean enabled;

    public DetectionType(String type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public String getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return type + "=" + enabled;
    }
}
