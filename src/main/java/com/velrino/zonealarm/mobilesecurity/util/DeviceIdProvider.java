package com.velrino.zonealarm.mobilesecurity.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;

import java.util.UUID;

/**
 * The device's id for the app's servers: made once, kept under {@link PreferenceKeys#deviceIdKey}.
 */
public class DeviceIdProvider {
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(PreferenceKeys.deviceIdKey, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(PreferenceKeys.deviceIdKey, deviceId).commit();
        }
        return deviceId;
    }
}
