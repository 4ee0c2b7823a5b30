package com.velrino.zonealarm.mobilesecurity.Model.threatfactor;

import com.google.gson.annotations.SerializedName;

/**
 * The metadata of an app threat: the app's id and package name.
 */
public class ThreatFactorAppDetailsMetadata extends ThreatFactorMetadata {
    @SerializedName("appId")
    String mAppId;
    @SerializedName("packageName")
    String mPackageName;

    public String getAppId() {
        return mAppId;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
