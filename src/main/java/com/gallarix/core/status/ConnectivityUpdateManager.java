package com.gallarix.core.status;

import android.content.SharedPreferences;
import android.net.NetworkInfo;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.vpn.VpnJobDispatcher;
import com.google.gson.JsonObject;

import org.joda.time.DateTime;

/**
 * Reports the device's connectivity changes to the gateway, and remembers when the gateway last
 * answered.
 */
public class ConnectivityUpdateManager {

    private final Utils utils;
    private final SharedPreferences preferences;
    private final DeviceSettings settings;
    private final CommonUtils commonUtils;
    private final VpnJobDispatcher dispatcher;

    public ConnectivityUpdateManager(Utils utils, SharedPreferences preferences, DeviceSettings settings,
                                     CommonUtils commonUtils, VpnJobDispatcher dispatcher) {
        this.utils = utils;
        this.preferences = preferences;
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
        LogFacade.logInfo("Reporting connectivity change: " + status);
        dispatcher.sendConnectivityStatus(status.toString());
    }

    public void setLastConnectionTime(DateTime time) {
        preferences.edit().putLong("last_server_connection_time", time.getMillis()).apply();
    }
}
