/*
 * Holds one observed Wi-Fi network: its identifiers, an encryption code, analysis flags, a signal
 * location and a growing list of sighting times in seconds. encryptionFromScan turns a scan's
 * capabilities string into one of the encryption codes the constructor takes. computeHash and
 * toJson read the same fields with the same omission rules, so a value skipped in one is skipped
 * in the other. The hash leaves out deviceId and the timestamps, so two records that differ only
 * in those fields hash alike.
 */
package com.velrino.zonealarm.mobilesecurity.Model;

import android.location.Location;
import android.net.wifi.ScanResult;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * A class representing network info
 */

@SuppressWarnings("unused")
public class WifiNetworkInfo {
    /**
     * Some codes share values. STATE_UNSET and ENCRYPTION_NONE are both 0, and ENCRYPTION_OPEN
     * equals ENCRYPTION_PSK at 1, so a stored 1 can't tell the two apart.
     */
    public static int STATE_UNSET = 0;
    public static int ENCRYPTION_NONE = 0;
    public static int ENCRYPTION_PSK = 1;
    public static int ENCRYPTION_WEP = 2;
    public static int ENCRYPTION_WPA = 3;
    public static int ENCRYPTION_WPA2 = 4;
    public static int ENCRYPTION_OPEN = 1; // same as PSK
    public static int ENCRYPTION_UNKNOWN = 5;

    /**
     * A value of -1 marks a field that was never set; computeHash and toJson skip it.
     */
    private int clientState = -1;
    private String bssid;
    private String ssid;
    private int encryption = -1;
    private EncryptionFlags analyzeResult;
    private SignalLocation location;
    /**
     * Holds times in seconds, starting with the construction time; addTimestamps appends more.
     */
    private ArrayList<Long> timestamps;
    private String deviceId;

    public WifiNetworkInfo(int clientState, String bssid, String ssid, int encryption, EncryptionFlags analyzeResult, Location location, int signalStrength, String deviceId) {
        this.clientState = clientState;
        this.bssid = bssid;
        this.ssid = ssid;
        this.encryption = encryption;
        this.analyzeResult = analyzeResult;

        // With no location, latitude and longitude stay null and are left out of the location
        // JSON, but the signal strength is kept.
        if (location != null) {
            this.location = new WifiNetworkInfo.SignalLocation(signalStrength, location.getLatitude(), location.getLongitude());
        } else {
            this.location = new WifiNetworkInfo.SignalLocation(signalStrength, null, null);
        }

        this.deviceId = deviceId;

        timestamps = new ArrayList<>();
        // Dividing milliseconds by 1000 truncates to whole seconds, so 12345 ms becomes 12.
        timestamps.add(System.currentTimeMillis() / 1000);
    }

    public static int encryptionFromScan(ScanResult result) {
        // Order matters, because the first name found in capabilities wins. WPA2 is tested before
        // WPA since any string holding WPA2 also holds WPA. For example, [WPA2-PSK-CCMP] returns
        // ENCRYPTION_WPA2 and [WEP] returns ENCRYPTION_WEP.
        String[] caps = new String[]{"WPA2", "WPA", "WEP", "PSK"};

        for (String cap : caps) {
            if (result.capabilities != null && result.capabilities.contains(cap)) {
                switch (cap) {
                    case "PSK":
                        return ENCRYPTION_PSK;
                    case "WEP":
                        return ENCRYPTION_WEP;
                    case "WPA":
                        return ENCRYPTION_WPA;
                    case "WPA2":
                        return ENCRYPTION_WPA2;
                    default:
                        return ENCRYPTION_PSK;
                }
            }
        }

        // Reached when capabilities is null or holds none of the four names.
        return ENCRYPTION_NONE;
    }

    public String joinTimestamps() {
        // Joins with commas and no trailing separator, so [10, 20] gives "10,20", and an empty
        // list gives the empty string.
        String tmp = "";

        for (int i = 0; i < timestamps.size(); i++) {
            if (i == 0) {
                tmp += String.valueOf(timestamps.get(i));
            } else {
                tmp += "," + String.valueOf(timestamps.get(i));
            }
        }

        return tmp;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public int getClientState() {
        return clientState;
    }

    public int getEncryption() {
        return encryption;
    }

    public EncryptionFlags getAnalyzeResult() {
        return analyzeResult;
    }

    public SignalLocation getLocation() {
        return location;
    }

    /**
     * Returns the live list, so changes the caller makes alter this object's timestamps and its
     * JSON.
     */
    public ArrayList<Long> getTimestamps() {
        return timestamps;
    }

    public String computeHash() {
        // A null bssid or ssid is appended as the text null. The two are joined with no separator,
        // so "ab" plus "c" builds the same string as "a" plus "bc".
        String toHashStr = "";
        toHashStr += bssid;
        toHashStr += ssid;

        if (clientState != -1) toHashStr += clientState;
        if (encryption != -1 && encryption != ENCRYPTION_UNKNOWN) toHashStr += encryption;

        if (analyzeResult != null) {
            toHashStr += analyzeResult.toBits();
        }

        // The location goes in as its JSON text, so a location without coordinates adds only its
        // signal strength.
        toHashStr += location.toJson().toString();

        // Any failure in sha1Hex is logged and the method returns null, so callers must handle a
        // null hash.
        try {
            return AppUtils.getInstance().sha1Hex(toHashStr);
        } catch (Exception e) {
            AppLogger.error("Error while creating sha-1 string, returning null", e);
        }

        return null;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();

        // The bssid passes through formatBssid here but is hashed raw in computeHash.
        json.addProperty("bssid", AppUtils.getInstance().formatBssid(bssid));

        json.addProperty("ssid", ssid);

        if (clientState != -1) json.addProperty("clientState", clientState);
        if (encryption != -1 && encryption != ENCRYPTION_UNKNOWN)
            json.addProperty("encryption", encryption);

        if (analyzeResult != null) json.addProperty("analyzeResults", analyzeResult.toBits());

        json.add("location", location.toJson());

        if (deviceId != null) {
            json.addProperty("deviceId", deviceId);
        }

        // Gson writes the timestamp list as a JSON array of numbers under the key timeStamp.
        Gson gson = new GsonBuilder().create();
        JsonElement arrayElement = gson.toJsonTree(this.timestamps);
        json.add("timeStamp", arrayElement);

        return json;
    }

    /**
     * Appends in order and keeps duplicates, without checking against existing entries.
     */
    public void addTimestamps(ArrayList<Long> timestamps) {
        this.timestamps.addAll(timestamps);
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * An inner class, not static, so each instance is tied to an enclosing WifiNetworkInfo.
     */
    public class SignalLocation {
        private int signalStrength;
        private Double longitude;
        private Double latitude;

        public SignalLocation(int signalStrength, Double latitude, Double longitude) {
            this.signalStrength = signalStrength;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public JsonObject toJson() {
            JsonObject json = new JsonObject();

            json.addProperty("signalStrength", signalStrength);

            // Coordinates are written only as a pair; if either is null, both are dropped.
            if (latitude != null && longitude != null) {
                json.addProperty("latitude", latitude);
                json.addProperty("longitude", longitude);
            }

            return json;
        }

        @Override
        public String toString() {
            // Missing coordinates print as null, as in -60,null,null.
            return signalStrength + "," + latitude + "," + longitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public Double getLatitude() {
            return latitude;
        }

        public int getSignalStrength() {
            return signalStrength;
        }
    }
}
