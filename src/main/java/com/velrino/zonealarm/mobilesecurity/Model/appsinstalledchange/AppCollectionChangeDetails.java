/*
 * Carries three lists of app change records, for new, updated and removed apps, in a shape that
 * Gson maps to and from JSON under the keys new, updated and removed.
 */
package com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppCollectionChangeDetails  {

    public List<AppCollectionChangeData> getNewApps() {
        return newApps;
    }

    public void setNewApps(List<AppCollectionChangeData> newApps) {
        this.newApps = newApps;
    }

    public List<AppCollectionChangeData> getUpdatedApps() {
        return updatedApps;
    }

    public void setUpdatedApps(List<AppCollectionChangeData> updatedApps) {
        this.updatedApps = updatedApps;
    }

    public List<AppCollectionChangeData> getRemovedApps() {
        return removedApps;
    }

    public void setRemovedApps(List<AppCollectionChangeData> removedApps) {
        this.removedApps = removedApps;
    }

    /**
     * The field names differ from the JSON keys because the annotation supplies the key, so
     * renaming a field leaves the JSON unchanged.
     */
    @SerializedName("new")
    List<AppCollectionChangeData> newApps;

    @SerializedName("updated")
    List<AppCollectionChangeData> updatedApps;

    @SerializedName("removed")
    List<AppCollectionChangeData> removedApps;

    /**
     * Stores the given lists as passed, with no copying or null check, so any of them may be null.
     */
    public AppCollectionChangeDetails(List<AppCollectionChangeData> newApps, List<AppCollectionChangeData> updatedApps, List<AppCollectionChangeData> removedApps) {
        this.newApps =newApps;
        this.updatedApps =updatedApps;
        this.removedApps=removedApps;
    }
}
