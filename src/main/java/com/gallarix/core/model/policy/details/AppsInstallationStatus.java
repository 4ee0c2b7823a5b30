package com.gallarix.core.model.policy.details;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The apps installed, updated and removed since the last report, as the host app reads them. */
public class AppsInstallationStatus {
    @SerializedName("new")
    private ArrayList<PolicyAppDetailsMetadata> newApps;
    @SerializedName("updated")
    private ArrayList<PolicyAppDetailsMetadata> updatedApps;
    @SerializedName("removed")
    private ArrayList<PolicyAppDetailsMetadata> removedApps;

    public AppsInstallationStatus(ArrayList<PolicyAppDetailsMetadata> newApps,
                                  ArrayList<PolicyAppDetailsMetadata> updatedApps,
                                  ArrayList<PolicyAppDetailsMetadata> removedApps) {
        this.newApps = newApps;
        this.updatedApps = updatedApps;
        this.removedApps = removedApps;
    }
}
