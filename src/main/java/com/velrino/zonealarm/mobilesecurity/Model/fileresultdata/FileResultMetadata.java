package com.velrino.zonealarm.mobilesecurity.Model.fileresultdata;

import com.google.gson.annotations.SerializedName;

/**
 * The scanned file as the SDK's file-scan details name it: the app id and the file's location.
 */
public class FileResultMetadata {
    @SerializedName("appId")
    String mAppId;
    @SerializedName("apkLocation")
    String mPath;

    public String getAppId() {
        return mAppId;
    }

    public String getPath() {
        return mPath;
    }
}
