/*
 * Chooses one location from the last fixes cached by every location provider, keeping only fixes
 * younger than a validity window read from DeviceSettings. Among those, it keeps the fix with the
 * smallest accuracy radius. It asks for no new fixes, and it returns null when fine-location
 * permission is missing, no provider has a fresh fix, or the lookup fails before the loop.
 */
package com.gallarix.core.common.utils;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Picks the best recent location from the available providers
 */
public class GeoLocationUtils {

    private final Context mContext;
    private LocationManager mLocationManager;
    private DeviceSettings mPersistenceManager;

    public GeoLocationUtils(Context context,
                            LocationManager locationManager,
                            DeviceSettings persistenceManager) {
        this.mContext = context;
        this.mLocationManager = locationManager;
        this.mPersistenceManager = persistenceManager;
    }

    /**
     * Example: a setting of 5 minutes gives 300000 ms, so a fix 200000 ms old is kept and one
     * 400000 ms old is logged and skipped. With two valid fixes of 20 m and 8 m accuracy, the 8 m
     * one wins, and a tie keeps the fix seen first.
     */
    public Location getBestLocation() {
        Location location = null;

        try {
            if (isLocationPermissionGranted()) {
                List<String> prov = mLocationManager.getAllProviders();
                if (CollectionUtils.isNotEmpty(prov)) {
                    long now = System.currentTimeMillis();
                    // The window is read once per call, so a changed setting takes effect on the
                    // next call.
                    final long GEO_LOCATION_VALID_TIMESPAN_IN_MILLI = mPersistenceManager.getGeoLocationValidTimeMin() * 60 * 1000;

                    for (String provider : prov) {
                        // The per-provider try lets one failing provider be logged and skipped
                        // without losing fixes from the others.
                        try {
                            Location locationFromProvider = mLocationManager.getLastKnownLocation(provider);
                            if (locationFromProvider != null) {
                                long locationAge = now - locationFromProvider.getTime();
                                boolean locationValid = (locationAge < GEO_LOCATION_VALID_TIMESPAN_IN_MILLI);

                                if (locationValid) {
                                    LogFacade.logInfo(String.format("Location [%s] is valid. Taken %s millis ago.\n%s ",
                                            provider, locationAge, locationFromProvider.toString()));
                                    if (location == null) {
                                        location = locationFromProvider;
                                        continue;
                                    }

                                    // A smaller accuracy radius means a more precise location
                                    if (locationFromProvider.getAccuracy() < location.getAccuracy()) {
                                        LogFacade.logInfo(String.format("Location [%s] is better than previous", provider));
                                        location = locationFromProvider;
                                        continue;
                                    }

                                } else {
                                    LogFacade.logInfo(String.format("Location [%s] is invalid. Taken %s millis ago.\n%s ",
                                            provider, locationAge, locationFromProvider.toString()));

                                }
                            }
                        } catch (Exception e) {
                            LogFacade.logWarningWithThrowable(String.format("Error getting location [%s]:", provider), e);
                        }
                    }
                }
            }
        } catch (Exception errStartWifi) {
            // Only steps before the loop can fail into here, such as the permission check or
            // reading the provider list, so the result is null.
            LogFacade.logError("Failed to getBestLocation", errStartWifi);
        }

        return location;
    }


    /**
     * Checks fine location only; coarse permission alone counts as not granted.
     */
    private boolean isLocationPermissionGranted() {
        return Utils.hasPermissions(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
