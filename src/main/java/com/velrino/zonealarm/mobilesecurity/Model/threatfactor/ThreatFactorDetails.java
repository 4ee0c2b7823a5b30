package com.velrino.zonealarm.mobilesecurity.Model.threatfactor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One threat of the SDK's details (SBMClient.getDetails()) as Gson reads it: what it is about and its
 * findings.
 */
public class ThreatFactorDetails {
    @SerializedName("metadata")
    ThreatFactorMetadata mMetadata;
    @SerializedName("findings")
    List<ThreatFactorFindings> mFindings;

    public ThreatFactorMetadata getMetadata() {
        return mMetadata;
    }

    public List<ThreatFactorFindings> getFindings() {
        return mFindings;
    }
}
