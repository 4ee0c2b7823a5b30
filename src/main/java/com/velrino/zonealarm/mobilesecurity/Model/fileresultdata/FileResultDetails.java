package com.velrino.zonealarm.mobilesecurity.Model.fileresultdata;

import com.google.gson.annotations.SerializedName;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorFindings;

import java.util.List;

/**
 * The details of an SDK file scan (SBMFileScanResult.getDetails()) as Gson reads them: the file, its
 * findings, and whether the check reached the cloud.
 */
public class FileResultDetails {
    @SerializedName("metadata")
    FileResultMetadata mMetadata;
    @SerializedName("findings")
    List<ThreatFactorFindings> mFindings;
    @SerializedName("cloudAccess")
    boolean mOnline;

    public FileResultMetadata getMetadata() {
        return mMetadata;
    }

    public List<ThreatFactorFindings> getFindings() {
        return mFindings;
    }

    public boolean isOnline() {
        return mOnline;
    }
}
