package com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange;

import com.google.gson.annotations.SerializedName;

/**
 * One app of the SDK's installation-change broadcast (type "app").
 */
public class AppCollectionChangeData {
    @SerializedName("type")
    String type;
    @SerializedName("name")
    String appName;
    @SerializedName("packageName")
    String packageName;
    @SerializedName("appId")
    String appId;

    public String getType() {
        return type;
    }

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
