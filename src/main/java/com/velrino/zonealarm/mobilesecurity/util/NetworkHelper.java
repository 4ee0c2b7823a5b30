package com.velrino.zonealarm.mobilesecurity.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * From Android 8.1 on, Wi-Fi names are hidden from apps without a location permission; then the name
 * comes from the active network's extra info.
 */
public class NetworkHelper {
    private static NetworkHelper instance;
    private final Context context;

    private NetworkHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        instance = new NetworkHelper(context);
    }

    public static NetworkHelper getInstance() {
        return instance;
    }

    public boolean isNetworkNameRestricted() {
        return AppUtils.getSdkVersion() >= Build.VERSION_CODES.O_MR1
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The active network's name without quotes, or "Wi-Fi" when it has none.
     */
    public String getNetworkName() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        String name = info == null ? null : info.getExtraInfo();
        if (name == null || name.replace("\"", "").isEmpty() || "<unknown ssid>".equals(name)) {
            return "Wi-Fi";
        }
        return name.replace("\"", "");
    }
}
