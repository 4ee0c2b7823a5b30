package com.gallarix.core.model;

/** Row of table scanned_apps: an app id already scanned. */
public class ScannedAppsModel {
    public Long id;
    public String mAppId;

    public ScannedAppsModel() {
    }

    public ScannedAppsModel(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }
}
