package com.gallarix.core.common.wifi;

import java.util.Objects;

/** A Wi-Fi network the device was connected to; two are equal when bssid and ssid are. */
public class WifiNetworkInfo {
    private long timestamp;
    private String bssid;
    private String ssid;

    public WifiNetworkInfo(long timestamp, String bssid, String ssid) {
        this.timestamp = timestamp;
        this.bssid = bssid;
        this.ssid = ssid;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WifiNetworkInfo)) {
            return false;
        }
        WifiNetworkInfo other = (WifiNetworkInfo) o;
        return Objects.equals(bssid, other.bssid) && Objects.equals(ssid, other.ssid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bssid, ssid);
    }
}
