package com.velrino.zonealarm.mobilesecurity.Model.threatfactor;

import com.google.gson.annotations.SerializedName;

/**
 * What a threat's details are about, as the SDK reports it: "app", "network", "root" or "device_settings".
 */
public class ThreatFactorMetadata {
    @SerializedName("type")
    String mType;

    public String getType() {
        return mType;
    }
}
