/*
 * Holds one application's or APK's scan outcome, built only through the static factories because
 * the constructor is private. createLocal and createFromServer fill status, threat level and
 * source from fixed values or arguments. copyOf puts the threat factors into a new list so that
 * changes to the copy's list leave the source list alone. Threat factors round-trip as JSON
 * through Gson via getThreatFactorsJson and parseThreatFactors. The two URL getters join a
 * preference key prefix with the app id.
 */
package com.velrino.zonealarm.mobilesecurity.Apps;

import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

// represents the scan result of an application
public class AppScanResult implements Serializable {
    private String appId;
    private String path;
    /**
     * May be null: isRansomware then reports false, and Gson serialises it as the JSON text null.
     */
    private List<String> threatFactors;
    private int threatLevel;
    private int status;
    private int source;
    private long scanTime;

    public static AppScanResult createLocal(String id, String path, List<String> factors) {
        return new AppScanResult(1, id, path, 1, factors, 1);
    }

    public static AppScanResult createFromServer(String appId, String path, List<String> factors, int source, long scanTime) {
        // The level depends only on whether any factor is listed: an empty list gives 0, while
        // ["RANSOMWARE"] or any other non-empty list gives 2.
        int threatLevel = factors.isEmpty() ? 0 : 2;
        AppScanResult scanResult = new AppScanResult(2, appId, path, threatLevel, factors, source);
        // The scan time is set only here; results from createLocal or copyOf keep the default 0.
        scanResult.scanTime = scanTime;
        return scanResult;
    }

    public static AppScanResult copyOf(AppScanResult scanResult) {
        List<String> copyOfList = new ArrayList<>();
        copyOfList.addAll(scanResult.getThreatFactors());

        return new AppScanResult(scanResult.status, scanResult.appId, scanResult.path, scanResult.threatLevel, copyOfList, scanResult.getSource());
    }

    private AppScanResult(int status, String id, String path, int threatLevel, List<String> factors, int source) {
        this.status = status;
        this.appId = id;
        this.path = path;
        this.threatLevel = threatLevel;
        this.threatFactors = factors;
        this.source = source;
    }

    public String getPath() {
        return path;
    }

    public String getAppId() {
        return appId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getSource() {
        return source;
    }

    public int getThreatLevel() {
        return threatLevel;
    }

    public boolean isRansomware() {
        // The match is exact and case-sensitive against the stored factor strings.
        return threatFactors != null && threatFactors.contains("RANSOMWARE");
    }

    public String getThreatFactorsJson() {
        Gson gson = new Gson();
        return gson.toJson(threatFactors);
    }

    public List<String> getThreatFactors() {
        return threatFactors;
    }

    public static List<String> parseThreatFactors(String factorsJson) {
        Gson gson = new Gson();

        Type listType = new TypeToken<List<String>>() {}.getType();
        // String.valueOf turns a null argument into the text "null", which Gson reads as a JSON
        // null, so the method returns null instead of throwing.
        return gson.fromJson(String.valueOf(factorsJson), listType);
    }

    public long getScanTime() {
        return scanTime;
    }

    public int getStatus() {
        return status;
    }

    public String getDetailsUrl() {
        return PreferenceKeys.MuteKeys.apkFileMuteKeyPrefix + getAppId();
    }

    public String getReportUrl() {
        return PreferenceKeys.MuteKeys.appMuteKeyPrefix + getAppId();
    }
}
