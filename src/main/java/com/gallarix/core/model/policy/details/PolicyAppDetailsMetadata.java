package com.gallarix.core.model.policy.details;

/** Metadata of a finding about an app. */
public class PolicyAppDetailsMetadata extends PolicyDetailsMetadata {
    private String name;
    private String packageName;
    private String appId;
    private String apkLocation;

    public PolicyAppDetailsMetadata(String name, String packageName, String appId, String apkLocation) {
        super(APP);
        this.name = name;
        this.packageName = packageName;
        this.appId = appId;
        this.apkLocation = apkLocation;
    }
}
