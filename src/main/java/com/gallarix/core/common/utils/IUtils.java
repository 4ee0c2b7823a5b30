/*
 * Declares device queries: a hashed device id, permission and service checks, connectivity, Google
 * Play services status, and decoding a string into the type a Gson TypeToken names.
 */
package com.gallarix.core.common.utils;

import com.google.gson.reflect.TypeToken;
import com.gallarix.core.model.gp.GooglePlayServicesStatus;

public interface IUtils {

    String getHashedDeviceId();

    /**
     * The NotGranted checks return true when the permission is missing, the reverse of the has and
     * are queries.
     */
    boolean isLocationPermissionNotGranted();

    boolean isExternalStoragePermissionNotGranted();

    boolean isConnected();

    boolean isSMSPermissionNotGranted();

    boolean isAccessibilityServiceEnabled();

    boolean hasGooglePlayServices();

    GooglePlayServicesStatus getGooglePlayServicesStatus();

    boolean areNotificationsEnabled();

    <T> T loadByTypeFromData(TypeToken<T> type, String data);
}
