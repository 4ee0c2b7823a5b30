/*
 * Reads the device's connection state through ConnectivityManager, detects whether a VPN network
 * is up, and lists installed apps that offer a VPN service. The connection helpers build on each
 * other: the active network info feeds the type lookup, and the type lookup feeds the connected
 * check. The VPN and app checks stand alone and read system settings, networks or the package
 * manager directly.
 */
package com.velrino.urlrsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.velrino.urlrsdk.UrlReputationSdk;

import java.util.ArrayList;
import java.util.List;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * Returns null when there is no default network, so callers must null-check.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Gives -1 for no network or a not-yet-connected one, otherwise a ConnectivityManager TYPE_*
     * constant such as TYPE_WIFI.
     */
    public static int getActiveNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        if (networkInfo == null || !networkInfo.isConnected()) return -1;

        return networkInfo.getType();
    }

    /**
     * True only when an active network exists and is connected, since every other case maps to -1.
     */
    public static boolean isNetworkConnected(Context context) {
        return getActiveNetworkType(context) != -1;
    }

    /**
     * A null or empty setting means no always-on VPN, so the result is false. It is also false
     * when the setting names this app itself.
     */
    public static boolean isAlwaysOnVpnOtherApp(Context context) {
        String app = Settings.Secure.getString(context.getContentResolver(), "always_on_vpn_app");
        if (TextUtils.isEmpty(app)) return false;
        return !app.equals(context.getPackageName());
    }

    public static boolean isVPNConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getAllNetworks only exists from API 21, so older devices scan the legacy NetworkInfo
            // list for TYPE_VPN instead.
            if (Build.VERSION.SDK_INT < 21) {
                for (NetworkInfo networkInfo : connectivityManager.getAllNetworkInfo()) {
                    if (networkInfo.isConnectedOrConnecting() && networkInfo.getType() == ConnectivityManager.TYPE_VPN) { return true; }
                }
            }
            else {
                Network[] listNetwork = connectivityManager.getAllNetworks();
                for (Network network : listNetwork) {
                    // A network that went away after the listing has no info or capabilities.
                    NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                    if(networkInfo != null && networkInfo.isConnectedOrConnecting())
                    {
                        NetworkCapabilities netcaps = connectivityManager.getNetworkCapabilities(network);
                        // A network counts as VPN only if it has VPN transport and lacks the
                        // NOT_VPN capability.
                        if(netcaps != null && netcaps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && !netcaps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN))
                            return true;
                    }
                }
            }
        }
        catch (Throwable e) {
            // Any error during the scan is logged, and the method reports no VPN.
            UrlReputationSdk.LogW(TAG,"isVPNConnected: "+e.toString());
        }
        return false;
    }


    /**
     * Each pair holds an app's uid first and its package name second. The list is empty when no
     * other app has a service that answers the VpnService action.
     */
    public static List<android.util.Pair<Integer, String>> getVpnApps(Context context) {
        final PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        String myPackage = context.getPackageName();
        List<android.util.Pair<Integer, String>> vpnApps = new ArrayList<>();

        for (ApplicationInfo app : apps) {
            // The calling app is never reported as a VPN app.
            if (myPackage.equals(app.packageName)) {
                continue;
            }
            // an app that exposes a VpnService is treated as a VPN app
            Intent intent = new Intent("android.net.VpnService");
            intent.setPackage(app.packageName);
            List<ResolveInfo> services = pm.queryIntentServices(intent, 0);
            if (services != null && !services.isEmpty()) {
                vpnApps.add(new android.util.Pair<>(app.uid, app.packageName));
            }
        }

        return vpnApps;
    }


}
