package com.gallarix.core.model.gp;

/** Whether Google Play services are on the device; there are none on this host. */
public class GooglePlayServicesStatus {

    public boolean hasGooglePlayServices() {
        return false;
    }
}
