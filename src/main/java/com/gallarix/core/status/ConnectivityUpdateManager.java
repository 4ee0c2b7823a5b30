package com.gallarix.core.status;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.vpn.VpnJobDispatcher;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;

/**
 * Reports the device's connectivity changes (with the Wi-Fi network, on Wi-Fi) to the gateway, and
 * remembers when the gateway last answered.
 */
public class ConnectivityUpdateManager {

    private final Utils utils;
    private final WifiManager wifiManager;
    private final DeviceSettings settings;
    private final CommonUtils commonUtils;
    private final VpnJobDispatcher dispatcher;

    public ConnectivityUpdateManager(Utils utils, WifiManager wifiManager, DeviceSettings settings,
                                     CommonUtils commonUtils, VpnJobDispatcher dispatcher) {
        this.utils = utils;
        this.wifiManager = wifiManager;
        this.settings = settings;
        this.commonUtils = commonUtils;
        this.dispatcher = dispatcher;
    }

    public void notifyConnectivityChange(NetworkInfo networkInfo) {
        JsonObject status = new JsonObject();
        status.addProperty("type", networkInfo.getTypeName());
        status.addProperty("subtype", networkInfo.getSubtypeName());
        status.addProperty("connected", networkInfo.isConnected());
        status.addProperty("timestamp", System.currentTimeMillis());
        WifiInfo wifi = networkInfo.getType() == ConnectivityManager.TYPE_WIFI && wifiManager != null
                ? wifiManager.getConnectionInfo() : null;
        if (wifi != null) {
            status.addProperty("ssid", wifi.getSSID());
            status.addProperty("bssid", wifi.getBSSID());
        }
        LogFacade.logInfo("Reporting connectivity change: " + status);
        dispatcher.sendConnectivityStatus(status.toString());
    }

    public void setLastConnectionTime(DateTime time) {
        settings.putLong("last_server_connection_time", time.getMillis());
    }
}
