/*
 * Keeps one ArpRecord in memory, holding a gateway address and two string maps, and persists it as
 * JSON in arp_record.json through FileStore. loadRecord fills the record from that file on first
 * use, resetIfGatewayChanged empties both maps whenever the gateway IP differs, and saveRecord
 * writes the record back. reset is the only public entry point; it runs under a class-wide lock
 * and ends by dropping the in-memory record, so the next load reads the file again.
 */
package com.velrino.zonealarm.mobilesecurity.lacoon.mitm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.lacoon.error.LacoonException;
import com.velrino.zonealarm.mobilesecurity.lacoon.storage.ArpCache;
import com.velrino.zonealarm.mobilesecurity.lacoon.storage.FileStore;
import com.velrino.zonealarm.mobilesecurity.lacoon.storage.GatewayInfo;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Monitor ARP cache for changes.
 */
public class ArpMonitor {

    private static final Object LOCK = new Object();
    /**
     * Matches a line that starts with a dotted four-part number, then two word columns, then six
     * colon-separated two-character groups; group 1 captures the number and group 2 the
     * colon-separated groups.
     */
    private static final Pattern ARP_PATTERN = Pattern.compile("^(\\d+(?:\\.\\d+){3})\\s+\\w+\\s+\\w+\\s+(\\w{2}(?::\\w{2}){5}).*$");

    ArpRecord record;
    private Gson gson = new Gson();
    private ArpCache cache;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;

    public ArpMonitor(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        cache = new ArpCache();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void reset(Context context) {
        synchronized (LOCK) {
            try {
                loadRecord(context);
                resetIfGatewayChanged(context, "0.0.0.0");
            } catch (Exception e) {
                // Checked I/O failures are rethrown unchecked, so the record is not cleared when
                // loading or saving fails.
                throw new LacoonException(e);
            }
            record = null;
        }
    }

    /* Reset record parameters, when it is needed */
    private void resetIfGatewayChanged(Context context, String newGwIp) throws IOException {
        // A null gateway also counts as a change, so a record read from JSON without a gateway is
        // reset too.
        if (record != null
                && (record.gateway == null
                || !newGwIp.equals(record.gateway.getIp()))) {
            // new gateway - clear the hosts map and save
            record.gateway = new GatewayInfo(newGwIp, "");
            record.arpEntries.clear();
            record.knownHosts.clear();
            saveRecord(context);

            AppLogger.info("gateway IP changed, resetting data for new network");
        }
    }

    private void resetRecord(Context context) throws IOException {
        record = new ArpRecord();
        record.gateway = new GatewayInfo("0.0.0.0", "");
        record.arpEntries.clear();
        record.knownHosts.clear();
        saveRecord(context);
    }

    private void loadRecord(Context context) throws IOException {
        if (record == null) {
            try {
                String read = FileStore.getInstance().readFile("arp_record.json");
                if (read == null) {
                    resetRecord(context);
                } else {
                    record = gson.fromJson(read, ArpRecord.class);
                }
            } catch (FileNotFoundException e) {
                // file is not there, start fresh
                record = new ArpRecord();
            }
        }
    }

    private void saveRecord(Context context) throws IOException {
        if (record != null) {
            FileStore.getInstance().writeFile("arp_record.json", gson.toJson(record));
        }
    }

    /**
     * Shape that Gson writes to and reads from arp_record.json; both maps start empty and gateway
     * stays null until it is set.
     */
    public static class ArpRecord {
        public GatewayInfo gateway;
        public Map<String, String> arpEntries = new HashMap<>();
        public Map<String, String> knownHosts = new HashMap<>();
        public String label = "";
    }
}
