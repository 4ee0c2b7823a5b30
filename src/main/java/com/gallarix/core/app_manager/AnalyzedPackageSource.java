package com.gallarix.core.app_manager;

import java.util.ArrayList;
import java.util.List;

/**
 * The summary of one app scan, saved as app_scan_result.json: how many apps there are, how many
 * came from the Play Store or are system apps, their ids and the most recently installed ones.
 */
public class AnalyzedPackageSource {

    private int totalCount;
    private int playStoreCount;
    private int systemCount;
    private List<String> installedPackages = new ArrayList<>();
    private List<AppRecord> recentApps = new ArrayList<>();

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPlayStoreCount(int playStoreCount) {
        this.playStoreCount = playStoreCount;
    }

    public void setSystemCount(int systemCount) {
        this.systemCount = systemCount;
    }

    public void setAppIds(List<String> appIds) {
        this.installedPackages = appIds;
    }

    /** The ids of the scanned apps, as set by {@link #setAppIds}. */
    public List<String> getInstalledPackages() {
        return installedPackages;
    }

    public void setRecentApps(List<AppRecord> recentApps) {
        this.recentApps = recentApps;
    }
}
