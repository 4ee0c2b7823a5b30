package com.gallarix.core.model;

/** Row of table arp_records: the gateway MAC seen on a network. */
public class ArpRecordModel {
    public Long id;
    public String ssid;
    public String bssid;
    public String gwIp;
    public String gwMac;
    private Long lastUpdate;

    public ArpRecordModel() {
    }

    /** Copies every field but the id from other. */
    public void clone(ArpRecordModel other) {
        ssid = other.ssid;
        bssid = other.bssid;
        gwIp = other.gwIp;
        gwMac = other.gwMac;
        lastUpdate = other.lastUpdate;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
