package com.gallarix.core.model.policy.details;

/** The "metadata" of policy mitigation details: what kind of object the finding is about. */
public class PolicyDetailsMetadata {
    public static final String APP = "app";
    public static final String SMS = "sms";
    public static final String ROOT = "root";
    public static final String NETWORK = "network";
    public static final String DEVICE_SETTINGS = "device_settings";

    private String type;

    public PolicyDetailsMetadata(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
