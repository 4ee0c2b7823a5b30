/*
 * Declares storage for ARP records keyed by ssid, bssid and gateway IP. On top of those calls it
 * builds a delete by record and an upsert that inserts a new record or merges it into the one
 * already found.
 */
package com.gallarix.core.dao;

import com.gallarix.core.model.ArpRecordModel;

public abstract class ArpRecordDao {

    public abstract void insert(ArpRecordModel record);

    public abstract void deleteByKey(String ssid, String bssid, String gwIp);

    public abstract void deleteOlderThan(long olderThan);

    public abstract ArpRecordModel findRecord(String ssid, String bssid, String gwIp);

    public void deleteRecord(ArpRecordModel record) {
        deleteByKey(record.ssid, record.bssid, record.gwIp);
    }

    /**
     * synchronized stops two saveRecord calls on the same DAO instance from interleaving their
     * lookup and insert.
     */
    public synchronized void saveRecord(ArpRecordModel record) {
        ArpRecordModel foundExisting = findRecord(record.ssid, record.bssid, record.gwIp);
        if (foundExisting == null) {
            insert(record);
        } else {
            foundExisting.clone(record);
            insert(foundExisting);
        }
    }
}
