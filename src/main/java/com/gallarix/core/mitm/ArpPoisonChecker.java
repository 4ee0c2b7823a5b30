package com.gallarix.core.mitm;

import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ArpUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.clearjob.AppManagerComponent;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.shared.model.ArpRecord;

import org.apache.commons.lang3.StringUtils;

/**
 * Flags a changed gateway MAC on a known network by comparing it with stored ArpRecords found by
 * ssid, bssid and gateway IP. Records older than the configured lifetime are ignored and purged.
 */
public class ArpPoisonChecker implements AppManagerComponent {

    private WifiManager wifiManager;
    private Utils utils;
    private ArpUtils arpUtils;
    private DeviceSettings settings;
    private NetworkUtils networkUtils;
    private JsonConverter arpRecordSerializer;

    public ArpPoisonChecker(WifiManager wifiManager,
                            Utils utils,
                            ArpUtils arpUtils,
                            DeviceSettings deviceSettings,
                            NetworkUtils networkUtils, JsonConverter arpRecordSerializer) {
        this.wifiManager = wifiManager;
        this.utils = utils;
        this.arpUtils = arpUtils;
        this.settings = deviceSettings;
        this.networkUtils = networkUtils;
        this.arpRecordSerializer = arpRecordSerializer;
    }

    /**
     * Check if we have arp poison attack on the network
     *
     * @return true if we have arp property, plus json value with arp info; false otherwise
     */
    public synchronized Pair<Boolean, String> checkArpPoisoning() {

        // The method is synchronized, so concurrent checks on this instance cannot interleave
        // their find, add and remove calls on stored records.
        LogFacade.logInfo("Starting arp check....");

        // Every non-detection path returns false. An exception also returns false, but the second
        // element then holds a short root-cause message instead of JSON, so callers must check the
        // boolean before parsing.
        try {
            // Step 0 - make sure we are on WiFi
            if (!utils.isWifiConnected()) {
                LogFacade.logInfo("wifi not connected, no arp poison");
                return Pair.create(false, null);
            }

            // Step 0.1 - make sure we have location permissions on Android 8.1 and higher
            if (utils.isAndroidVersionGreaterOrEqualTo(Build.VERSION_CODES.O_MR1) &&
                    utils.isLocationPermissionNotGranted()) {
                LogFacade.logInfo("no location permissions, no arp poison");
                return Pair.create(false, null);
            }

            // Step 1 - retrieve current wifi connection info
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            SupplicantState supplicantState = connectionInfo.getSupplicantState();
            if (!SupplicantState.COMPLETED.equals(supplicantState)) {
                LogFacade.logInfo(String.format("SupplicantState is %s, no arp poison", supplicantState.toString()));
                return Pair.create(false, null);
            }

            // Null here covers more than missing connection info. It also covers an empty bssid,
            // ssid or MAC, the 02:00:00:00:00:00 placeholder, and any exception inside
            // collectArpRecord.
            ArpRecord currentData = collectArpRecord(connectionInfo);

            if (currentData == null) {
                LogFacade.logInfo("No connection info, no arp poison");
                return Pair.create(false, null);
            }

            LogFacade.logInfo("current arp data: " + currentData.toString());

            // Step 2 - try to find pre-existing arpRecord matching the
            // bssid/ssid/gateway triplet of the current network
            ArpRecord prevData = arpUtils.findRecord(currentData.getSsid(),
                                                    currentData.getBssid(),
                                                    currentData.getGatewayIp());

            if (prevData == null) {
                // first time seeing this bssid/ssid/gateway, so store the info for future comparisons
                arpUtils.addRecord(currentData);
                LogFacade.logInfo("new network, no arp poison");
                return Pair.create(false, null);
            }

            LogFacade.logInfo("previous arp data: " + prevData.toString());

            // Step 3 - delete old arp record if it's too old
            if (!isRecentArpRecord(prevData.getLastUpdate())) {
                // An outdated baseline is dropped rather than compared, so a gateway change is
                // never reported against a record past its lifetime.
                arpUtils.removeRecord(prevData);
                LogFacade.logInfo("previous record too old, no arp poison");
                return Pair.create(false, null);
            }

            String prevMac = prevData.getGatewayMac();
            String currentMac = currentData.getGatewayMac();


            // When StringUtils.isEmpty rejects the stored MAC, the baseline is deleted. When it rejects only the
            // current MAC, the baseline is kept, so one failed lookup does not discard a good
            // record.
            if (StringUtils.isEmpty(prevMac)) {
                arpUtils.removeRecord(prevData);
                LogFacade.logWarning(String.format("Bad mac - old: %s new: %s, no arp poison", prevMac, currentMac));
                return Pair.create(false, null);
            } else if (StringUtils.isEmpty(currentMac)) {
                LogFacade.logDebug(String.format("Bad mac - old: %s new: %s, no arp poison", prevMac, currentMac));
                return Pair.create(false, null);
            }

            // Step 4 - current mac identical to the previous one, so all is good.
            if (prevMac.equals(currentMac)) {
                // Storing currentData, whose lastUpdate is the collection time, keeps the baseline
                // inside its lifetime while the gateway is unchanged.
                arpUtils.addRecord(currentData);
                LogFacade.logInfo(String.format("same mac old: %s new: %s , no arp poison", prevMac, currentMac));
                return Pair.create(false, null);
            }

            // Step 5 - possible arp poison here, but first -
            // make sure we are not talking about the access point itself
            if (prevData.getBssid().equals(currentMac)) {
                // ap is gateway, we're good
                arpUtils.addRecord(currentData);
                LogFacade.logInfo("ap is gw, no arp poison");
                return Pair.create(false, null);
            }


            // If the value is false, then we perform the vendor sanity check
            // If the value is true, then we skip vendor details sanity check
            if(settings.isArpHighSensitivity()){
                LogFacade.logInfo("skipping vendor check");
            }
            else{
                // Step 6 - perform additional sanity check:
                // a new gateway mac from the same vendor as the previous one is not treated as arp poison
                if (arpUtils.hasSameVendor(prevMac, currentMac)) {
                    // Unlike the same-MAC and AP-is-gateway paths, nothing is stored here, so
                    // later checks still compare against the earlier MAC.
                    LogFacade.logInfo(String.format("same vendor old: %s new: %s , no arp poison", prevMac, currentMac));
                    return Pair.create(false, null);
                }
            }

            // Draw the evidence, your honour
            JsonObject reason = new JsonObject();
            // The old and new records are added as JSON text inside string properties, not as
            // nested objects.
            reason.add("WifiDetails", networkUtils.wifiInfoToJson(connectionInfo));
            reason.addProperty("newArpData", arpRecordSerializer.toJson(currentData));
            reason.addProperty("oldArpData", arpRecordSerializer.toJson(prevData));

            LogFacade.logWarning("ARP attack is detected:\n" + reason.toString());

            return Pair.create(true, reason.toString());

        } catch (Exception e) {
            LogFacade.logError("Error while checking arp poison", e);
            return Pair.create(false, utils.getShortRootCauseMessage(e));
        }
    }

    /**
     * Checks if record's timestamp is recent enough.
     *
     * @param timestamp last updated timestamp of previous record
     * @return true if record's timestamp is recent enough
     */

    private boolean isRecentArpRecord(long timestamp) {
        // The comparison is strict: with a 3,600,000 ms lifetime, a record exactly 3,600,000 ms
        // old is not recent. A timestamp in the future gives a negative difference and counts as
        // recent.
        long timeDiff = System.currentTimeMillis() - timestamp;
        return (settings.getArpRecordLifetimeMillis() > timeDiff);
    }

    private ArpRecord collectArpRecord(WifiInfo info) {
        try {
            if (info != null) {
                ArpRecord extraData = new ArpRecord();
                // Taken before the lookups below, so it marks when collection started.
                extraData.setLastUpdate(System.currentTimeMillis());
                String bssid = info.getBSSID();
                if (StringUtils.isEmpty(bssid)) {
                    LogFacade.logWarning("empty bssid");
                    return null;
                }

                // 02:00:00:00:00:00 is a placeholder address, it cannot be used reliably
                if ("02:00:00:00:00:00".equals(bssid)) {
                    LogFacade.logWarning("bad arp ssid: 02:00:00:00:00:00");
                    return null;
                }
                extraData.setBssid(bssid);


                String ssid = networkUtils.getConnectedWifiSsid(info);
                if (StringUtils.isEmpty(ssid)) {
                    LogFacade.logWarning("empty ssid");
                    return null;
                }
                extraData.setSsid(ssid);

                // The DHCP gateway is stored before the MAC is validated. The whole record is
                // still discarded if the MAC lookup fails.
                String IP = arpUtils.formatIP(wifiManager.getDhcpInfo().gateway);
                extraData.setGatewayIp(IP);

                String mac = arpUtils.getMAC(IP);
                if (StringUtils.isEmpty(mac)) {
                    LogFacade.logWarning("empty mac");
                    return null;
                }
                // 02:00:00:00:00:00 is a placeholder address, it cannot be used reliably
                if ("02:00:00:00:00:00".equals(mac)) {
                    LogFacade.logWarning("bad arp mac: 02:00:00:00:00:00");
                    return null;
                }
                extraData.setGatewayMac(mac);

                LogFacade.logVerbose("arp record:", extraData);

                return extraData;
            } else {
                LogFacade.logWarning("connection info is null");
            }
        } catch (Exception e) {
            LogFacade.logError("Error collecting arp data", e);
        }
        // Reached when info is null or an exception was caught.
        return null;
    }

    /**
     * The cutoff is now minus the lifetime. For example, now = 1,000,000,000 and lifetime =
     * 3,600,000 give a cutoff of 996,400,000.
     */
    @Override
    public void clear() {
        // Calculate the lower bound for record retention
        long lowerBoundRetentionQuotaInMillis = System.currentTimeMillis() - settings.getArpRecordLifetimeMillis();

        // Perform the purge
        arpUtils.removeOldRecodes(lowerBoundRetentionQuotaInMillis);
    }
}
