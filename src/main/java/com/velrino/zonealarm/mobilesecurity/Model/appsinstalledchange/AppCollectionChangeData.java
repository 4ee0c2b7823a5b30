package com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange;

import com.google.gson.annotations.SerializedName;

/**
 * One app of the SDK's installation-change broadcast.
 */
public class AppCollectionChangeData {
    @SerializedName("name")
    String appName;
    @SerializedName("packageName")
    String packageName;
    @SerializedName("appId")
    String appId;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppId() {
        return appId;
    }
}
