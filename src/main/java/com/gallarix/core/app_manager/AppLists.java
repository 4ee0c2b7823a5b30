/*
 * Serializable holder for six AppRecord lists that describe one app snapshot: all apps, updated,
 * removed, store-installed, system and other apps. Each setter stores the given reference as it
 * is, and a list that is never set stays null. Serializing an instance needs AppRecord and the
 * list implementations to be serializable.
 */
package com.gallarix.core.app_manager;

import java.io.Serializable;
import java.util.List;

public class AppLists implements Serializable {

    private List<AppRecord> apps;

    private List<AppRecord> updatedApps;

    private List<AppRecord> removedApps;

    private List<AppRecord> playStoreApps;

    private List<AppRecord> systemApps;

    private List<AppRecord> otherApps;

    public AppLists() {
    }

    public void setApps(List<AppRecord> apps) {
        this.apps = apps;
    }

    public void setUpdatedApps(List<AppRecord> updatedApps) {
        this.updatedApps = updatedApps;
    }

    public void setRemovedApps(List<AppRecord> removedApps) {
        this.removedApps = removedApps;
    }

    public void setPlayStoreApps(List<AppRecord> playStoreApps) {
        this.playStoreApps = playStoreApps;
    }

    public void setSystemApps(List<AppRecord> systemApps) {
        this.systemApps = systemApps;
    }

    public void setOtherApps(List<AppRecord> otherApps) {
        this.otherApps = otherApps;
    }
}
