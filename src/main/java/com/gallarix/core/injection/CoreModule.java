package com.gallarix.core.injection;

import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The module that hands the object graph the application context and the Android system objects
 * taken from it.
 */
public class CoreModule {
    private final Context context;

    public CoreModule(Context context) {
        this.context = context;
    }

    public Context context() {
        return context;
    }

    public PackageManager packageManager() {
        return context.getPackageManager();
    }

    public ContentResolver contentResolver() {
        return context.getContentResolver();
    }

    public Resources resources() {
        return context.getResources();
    }

    public DevicePolicyManager devicePolicyManager() {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public ConnectivityManager connectivityManager() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public WifiManager wifiManager() {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public TelephonyManager telephonyManager() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
