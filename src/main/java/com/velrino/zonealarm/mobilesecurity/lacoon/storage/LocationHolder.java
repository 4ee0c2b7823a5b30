/*
 * Lazily creates one shared holder of the system LocationManager, using double-checked locking on
 * a private lock object. Only the context passed on the first call is used; later arguments are
 * ignored.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.storage;

import android.content.Context;
import android.location.LocationManager;

/**
 * Helper class for accessing location facilities.
 */
public class LocationHolder {

    private static final Object lock = new Object();
    private static LocationHolder instance;

    private LocationManager locationManager;

    private LocationHolder(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocationHolder(context);
                }
            }
        }

        return instance;
    }
}
