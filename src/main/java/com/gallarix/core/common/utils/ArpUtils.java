/*
 * Converts ARP records between the shared ArpRecord form and the ArpRecordModel database form, and
 * stores, finds and prunes them through the injected ArpRecordDao. It also reads the kernel ARP
 * table to find a gateway's MAC address. It formats IPv4 addresses given as packed numbers or hex
 * strings, lowest byte first, and compares MAC vendor prefixes. Lookups convert models back to
 * records; saves and deletes convert records to models first.
 */
package com.gallarix.core.common.utils;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.dao.ArpRecordDao;
import com.gallarix.core.model.ArpRecordModel;
import com.gallarix.core.shared.model.ArpRecord;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class ArpUtils {

    private ArpRecordDao mArpRecordModelDao;

    public ArpUtils(ArpRecordDao arpRecordModelDao) {
        mArpRecordModelDao = arpRecordModelDao;
    }

    public ArpRecordModel toDbModel(ArpRecord record) {
        ArpRecordModel model = new ArpRecordModel();

        model.ssid = record.getSsid();
        model.bssid = record.getBssid();
        model.gwIp = record.getGatewayIp();
        model.gwMac = record.getGatewayMac();
        model.setLastUpdate(record.getLastUpdate());

        return model;
    }

    public ArpRecord fromDBModel(ArpRecordModel model) {
        ArpRecord record = new ArpRecord();

        record.setSsid(model.ssid);
        record.setBssid(model.bssid);
        record.setGatewayIp(model.gwIp);
        record.setGatewayMac(model.gwMac);
        record.setLastUpdate(model.getLastUpdate());

        return record;
    }

    public ArpRecord findRecord(String ssid, String bssid, String gatewayIp) {
        // Returns null when the DAO finds no matching row.
        final ArpRecordModel model = mArpRecordModelDao.findRecord(ssid, bssid, gatewayIp);

        if (model != null) {
            return fromDBModel(model);
        }

        return null;
    }

    public void addRecord(ArpRecord record) {
        mArpRecordModelDao.saveRecord(toDbModel(record));
    }

    // remove single record
    public void removeRecord(ArpRecord record) {
        mArpRecordModelDao.deleteRecord(toDbModel(record));
    }

    // remove recodes which are older than time, (lastUpdate < time)
    public void removeOldRecodes(long time) {
        LogFacade.logInfo("removeOldRecodes: about to remove all Arp recodes with last update < " + time);
        // Only records with a last update strictly before time are deleted, as the comment above
        // states.
        mArpRecordModelDao.deleteOlderThan(time);
    }


    public String getMAC(String gatewayIp) {
        BufferedReader arpReader = null;
        String ip = null;
        String hwAddress = null;

        String gatewayMac = null;

        try {
            arpReader = new BufferedReader(new FileReader("/proc/net/arp"));
            //IP address       HW type     Flags       MAC Address            Mask     Device
            String line;
            while ((line = arpReader.readLine()) != null) {

                // Splits on runs of spaces. The header line passes the length check, but its
                // fourth token "type" fails the MAC pattern below, so it is ignored.
                String[] splitted = line.split(" +");

                // Basic sanity check
                if (splitted == null || splitted.length < 4) {
                    continue;
                }

                ip = splitted[0];
                hwAddress = splitted[3];

                // Each dot matches any character, so any xx:xx:xx:xx:xx:xx shape passes. The loop
                // does not break, so the last matching line for the gateway wins.
                if (hwAddress.matches("..:..:..:..:..:..") && ip.equals(gatewayIp)) {
                    gatewayMac = hwAddress;
                }
            }
        } catch (IOException e) {
            // On a read error the MAC found so far, or null, is returned.
            e.printStackTrace();
        } finally {
            if (arpReader != null) {
                try {
                    arpReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gatewayMac;
    }

    public String formatIP(int ipAdress) {
        // The lowest byte prints first. E.g. 0x0100A8C0 gives C0=192, A8=168, 00=0, 01=1, so
        // 192.168.0.1. The 0xFF mask keeps sign-extended bits of negative values out.
        return (ipAdress & 0xFF) + "." +
                ((ipAdress >> 8) & 0xFF) + "." +
                ((ipAdress >> 16) & 0xFF) + "." +
                (ipAdress >> 24 & 0xFF);
    }

    public String IPStrFromInt(long ipAdressInt) {
        StringBuilder sb = new StringBuilder("");
        long hex = ipAdressInt;
        // Same lowest-byte-first order as formatIP. Only the low 32 bits end up in the four
        // octets.
        sb.append(hex & 0xFF);

        for (int ii = 0; ii < 3; ii++) {
            hex >>= 8;
            sb.append(".")
                    .append(hex & 0xFF);
        }
        return sb.toString();
    }

    public String IPStrFromStr(String ipAdressStr) {
        // Parsed as a long so that 8-digit hex values above the int range still work, e.g.
        // "0100A8C0" gives 192.168.0.1.
        return IPStrFromInt(Long.parseLong(ipAdressStr, 16));
    }

    /**
     * Compare the first 8 characters of the mac string,
     * this represents a vendor/distributor.
     */
    public boolean hasSameVendor(String mac1, String mac2) {
        // The first 8 characters are the first three octets, e.g. "aa:bb:cc". mac1 must have at
        // least 8 characters, or substring throws StringIndexOutOfBoundsException.
        if (mac2.startsWith(mac1.substring(0, 8))) {
            return true;
        }
        return false;
    }
}
