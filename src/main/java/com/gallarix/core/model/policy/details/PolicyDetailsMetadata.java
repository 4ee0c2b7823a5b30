package com.gallarix.core.model.policy.details;

/** The "metadata" of policy mitigation details: what kind of object the finding is about. */
public class PolicyDetailsMetadata {
    public static final String APP = "APP";
    public static final String SMS = "SMS";
    public static final String ROOT = "ROOT";
    public static final String NETWORK = "NETWORK";
    public static final String DEVICE_SETTINGS = "DEVICE_SETTINGS";

    private String type;

    public PolicyDetailsMetadata(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
