/*
 * Receives a single Location result from a location lookup.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

import android.location.Location;

public interface LocationCallback
{
    public void onLocationResult(Location location);
}
