/*
 * Bundles client identity strings given by the caller with device facts read from
 * android.os.Build. The six constructor values are stored and returned unchanged. The OS and
 * device getters query Build on every call, so they describe the running device and nothing passed
 * in.
 */
package com.velrino.vpnsdk.model;

import android.os.Build;

public class LoginParameters {

    private final String client_name;
    private final String client_version;
    private final String client_build;
    private final String device_id;
    private final String mac_addr;
    private final String wifi_addr;

    public LoginParameters(String client_name, String client_version, String client_build, String device_id, String mac_addr, String wifi_addr) {
        this.client_name = client_name;
        this.client_version = client_version;
        this.client_build = client_build;
        this.device_id = device_id;
        this.mac_addr = mac_addr;
        this.wifi_addr = wifi_addr;
    }

    public String getClientName() {
        return client_name;
    }

    public String getClientVersion() {
        return client_version;
    }

    public String getClientBuild() {
        return client_build;
    }

    public String getOsVersion() {
        // Gives the API level as text, for example "28" on API level 28, not a release name.
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public String getDeviceType() {
        return Build.DEVICE;
    }

    /**
     * Returns the same Build.MODEL value as getDeviceName.
     */
    public String getDeviceTypeExtended() {
        return Build.MODEL;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    public String getOsName() {
        return "Android";
    }

    public String getDeviceId() {
        return device_id;
    }

    public String getMacAddr() {
        return mac_addr;
    }

    public String getWifiAddr() {
        return wifi_addr;
    }


}
