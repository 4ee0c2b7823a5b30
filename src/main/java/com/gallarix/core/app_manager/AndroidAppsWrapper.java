package com.gallarix.core.app_manager;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of apps as it is sent to the gateway (THREAT_LIST, APP_LIST, FAST_ANALYSIS), with the
 * flags of the scan that made it; or, as installation data, the apps added, updated and removed
 * since the last scan.
 */
public class AndroidAppsWrapper {

    public List<AppRecord> appList = new ArrayList<>();
    public boolean newInstall;
    public boolean offline;
    public boolean registrationFlow;
    private ArrayList<AppRecord> newApps = new ArrayList<>();
    private ArrayList<AppRecord> updatedApps = new ArrayList<>();
    private ArrayList<AppRecord> removedApps = new ArrayList<>();

    public AndroidAppsWrapper(AppRecord app) {
        appList.add(app);
    }

    public AndroidAppsWrapper(List<AppRecord> appList) {
        this.appList = appList;
    }

    /** Installation data; the first argument, when given, is the full app list. */
    public AndroidAppsWrapper(List<AppRecord> appList, List<AppRecord> newApps,
                              List<AppRecord> updatedApps, List<AppRecord> removedApps) {
        if (appList != null) {
            this.appList = appList;
        }
        this.newApps = new ArrayList<>(newApps);
        this.updatedApps = new ArrayList<>(updatedApps);
        this.removedApps = new ArrayList<>(removedApps);
    }


    public ArrayList<AppRecord> getNewApps() {
        return newApps;
    }

    public ArrayList<AppRecord> getUpdatedApps() {
        return updatedApps;
    }

    public ArrayList<AppRecord> getRemovedApps() {
        return removedApps;
    }
}
