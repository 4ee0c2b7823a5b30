package com.gallarix.core.model;

/** Row of table scanned_files: an APK file already scanned. */
public class ScannedFilesModel {
    public Long id;
    public String appKey;
    public String appId;

    public ScannedFilesModel() {
    }

    public ScannedFilesModel(String appKey, String appId) {
        this.appKey = appKey;
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
