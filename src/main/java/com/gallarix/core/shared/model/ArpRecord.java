package com.gallarix.core.shared.model;

/**
 * The gateway of one Wi-Fi network as seen at a time: network (SSID, BSSID), gateway IP and MAC.
 */
public class ArpRecord {

    private long lastUpdate;
    private String ssid;
    private String bssid;
    private String gatewayIp;
    private String gatewayMac;

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getGatewayIp() {
        return gatewayIp;
    }

    public void setGatewayIp(String gatewayIp) {
        this.gatewayIp = gatewayIp;
    }

    public String getGatewayMac() {
        return gatewayMac;
    }

    public void setGatewayMac(String gatewayMac) {
        this.gatewayMac = gatewayMac;
    }

    @Override
    public String toString() {
        return "ArpRecord{ssid='" + ssid + "', bssid='" + bssid + "', gatewayIp='" + gatewayIp
                + "', gatewayMac='" + gatewayMac + "', lastUpdate=" + lastUpdate + "}";
    }
}
