package com.velrino.zonealarm.mobilesecurity.lacoon.storage;

/**
 * The network's gateway: its IP and MAC address. Stored with the ARP record (Gson, by field name).
 */
public class GatewayInfo {
    private String ip;
    private String mac;

    public GatewayInfo(String ip, String mac) {
        this.ip = ip;
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }
}
