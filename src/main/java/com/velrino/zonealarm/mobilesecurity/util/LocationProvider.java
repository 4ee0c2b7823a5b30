package com.velrino.zonealarm.mobilesecurity.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.velrino.zonealarm.mobilesecurity.callbacks.LocationCallback;

/**
 * One location fix: the newest last-known location, else one update from an enabled provider; null
 * without a location permission or provider.
 */
public class LocationProvider {
    @SuppressWarnings("MissingPermission")
    public static void requestLocation(Context context, final LocationCallback callback) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onLocationResult(null);
            return;
        }
        Location best = null;
        String enabledProvider = null;
        for (String provider : manager.getProviders(true)) {
            enabledProvider = provider;
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null || enabledProvider == null) {
            callback.onLocationResult(best);
            return;
        }
        manager.requestSingleUpdate(enabledProvider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
