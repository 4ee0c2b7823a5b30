/*
 * Supplies fixed, canned security results in place of real checks, so each status getter returns a
 * preset level and only the state can vary. Most getters read one boolean mute preference from the
 * inherited prefs, pick state 3 when it is true and 4 otherwise, and pass the same key into
 * SecurityStatus. The constructor first writes false under two keys built from isNeutralLevel, so
 * the demo app entry that getAllAppStatusMap reads starts at state 4 each time an instance is
 * made. The SMS groups and the app scan result are built fresh on every call and are not stored.
 */
package com.velrino.zonealarm.mobilesecurity.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.sms.SmsGroup;
import com.velrino.zonealarm.mobilesecurity.sms.SmsRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DemoProtectionSettings extends SecurityStatusManager {

    /**
     * Protected, so instances come only from this class, a subclass or the same package. commit()
     * writes synchronously, so the false values are in place before any getter runs on this
     * instance.
     */
    protected DemoProtectionSettings(Context ctx) {
        super(ctx);
        // For demo malicious file always showing here
        final SharedPreferences.Editor editor = prefs.edit();
        // The keys are the report URL of the level-1 local result and the details URL of the
        // level-2 server result; the second is the key that getAllAppStatusMap reads back.
        editor.putBoolean(isNeutralLevel(1).getReportUrl(), false);
        editor.putBoolean(isNeutralLevel(2).getDetailsUrl(), false);
        editor.commit();
    }

    @Override
    public SecurityStatus getMitmStatus() {
        // State defaults to 4 and becomes 3 only when the rootMuteKey preference is true; that
        // same key is handed to SecurityStatus.
        int state = 4;
        boolean vpnPrefs = prefs.getBoolean(PreferenceKeys.MuteKeys.rootMuteKey, false);
        
        if (vpnPrefs) {
            state = 3;
        }
        
        int level = 1;
        SecurityStatus status = new SecurityStatus(level, state, PreferenceKeys.MuteKeys.rootMuteKey);
        
        return status;
    }

    @Override
    public SecurityStatus getServiceStatus() {
        int state = 4;
        // Same pattern as getMitmStatus, keyed on stageFrightMuteKey, with level kept at 1.
        boolean mitmPrefs = prefs.getBoolean(PreferenceKeys.MuteKeys.stageFrightMuteKey, false);
        
        if (mitmPrefs) {
            state = 3;
        }
        
        int level = 1;
        SecurityStatus status = new SecurityStatus(level, state, PreferenceKeys.MuteKeys.stageFrightMuteKey);
        
        return status;
    }

    @Override
    public SecurityStatus getDeviceStatus() {
        // Always level 1, built with the one-argument constructor, so no state or mute key is
        // attached.
        int level = 1;
        SecurityStatus status = new SecurityStatus(level);

        return status;
    }

    @Override
    public SecurityStatus getUsageAccessStatus() {
        // Level 2, with state taken from unknownSourcesMuteKey: true gives 3, while false or an
        // absent key gives 4.
        int state  = 4;
        boolean vpnPrefs = prefs.getBoolean(PreferenceKeys.MuteKeys.unknownSourcesMuteKey, false);

        if (vpnPrefs) {
            state = 3;
        }

        int level = 2;
        SecurityStatus modOverlayStatus = new SecurityStatus(level, state, PreferenceKeys.MuteKeys.unknownSourcesMuteKey);
        return modOverlayStatus;
    }

    @Override
    public SecurityStatus getOverlayStatus() {
        // Level 2, with state taken from usbDebuggingMuteKey in the same way.
        int state = 4;
        boolean ecryptionPrefs = prefs.getBoolean(PreferenceKeys.MuteKeys.usbDebuggingMuteKey, false);

        if (ecryptionPrefs) {
            state = 3;
        }

        int level = 2;
        SecurityStatus modOverlayStatus = new SecurityStatus(level, state, PreferenceKeys.MuteKeys.usbDebuggingMuteKey);
        return modOverlayStatus;
    }

    @Override
    public SecurityStatus getMalwareStatus(CheckResult result) {
        // The CheckResult is ignored, so any input, including null, yields level 1.
        int level = 1;
        return new SecurityStatus(level);
    }

    @Override
    public SecurityStatus getAdwareStatus(CheckResult result) {
        int level = 1;
        return new SecurityStatus(level);
    }

    @Override
    public SecurityStatus getSuspiciousStatus(CheckResult result) {
        // Level 2, with state taken from wifiEncryptionMuteKey in the same way.
        int state = 4;
        boolean ecryptionPrefs = prefs.getBoolean(PreferenceKeys.MuteKeys.wifiEncryptionMuteKey, false);
        
        if (ecryptionPrefs) {
            state = 3;
        }
        
        int level = 2;
        SecurityStatus suspiciousStatus = new SecurityStatus(level, state, PreferenceKeys.MuteKeys.wifiEncryptionMuteKey);

        return suspiciousStatus;
    }

    @Override
    public SecurityStatus getSafeBrowsingStatus(CheckResult result) {
        int level = 1;
        SecurityStatus safeBrowsing = new SecurityStatus(level);

        return safeBrowsing;
    }

    @Override
    public Map<AppScanResult, SecurityStatus> getAllAppStatusMap(boolean manualPhishingScan) {
        // Returns a one-entry map for the level-2 demo app, whose details URL doubles as its mute
        // key. Because the constructor wrote false there, state stays 4 until that preference is
        // set true elsewhere.
        Map<AppScanResult, SecurityStatus> result = new HashMap<>();
        AppScanResult neutralResult = isNeutralLevel(2);
        String reportUrl = neutralResult.getDetailsUrl();
        int state = 4;
        boolean rootedPrefs = prefs.getBoolean(reportUrl, false);
        if (rootedPrefs)
            state = 3;
        result.put(neutralResult, new SecurityStatus(2, state, reportUrl));
        return result;
    }

    /**
     * Builds a demo scan result. An argument of 1 gives a local result named Malicious App. Any
     * other value, such as 0 or 2, gives a server result for the absolute path of
     * /Malicious_Apk_File, stamped with the current time, so each call creates a new object.
     */
    public static AppScanResult isNeutralLevel(int risLvlMalicion) {

        AppScanResult neutralResult;

        if (risLvlMalicion == 1) {
            neutralResult = AppScanResult.createLocal("1234", "Malicious App", new ArrayList<>());
        } else {
            neutralResult = AppScanResult.createFromServer("123456", new File("/Malicious_Apk_File").getAbsolutePath(), new ArrayList<>(), 1, System.currentTimeMillis());
        }

        return neutralResult;
    }

    @Override
    public Pair<SecurityStatus, Map<String, SmsGroup>> getSmsThreatStatus() {

        // Builds two demo groups: the first holds one record and the second holds both records.
        SmsRecord smsRecord = SmsRecord.create("dummy.malicious.link", 1, System.currentTimeMillis(), 1L);
        Set<SmsRecord> smsRecords = new HashSet<>();
        smsRecords.add(smsRecord);

        SmsRecord smsRecord2 = SmsRecord.create("dummy2.malicious.link", 1, System.currentTimeMillis(), 1L);
        Set<SmsRecord> smsRecords2 = new HashSet<>();
        smsRecords2.add(smsRecord);
        smsRecords2.add(smsRecord2);


        SmsGroup smsGroup = SmsGroup.create("998", "123", "031234567", System.currentTimeMillis(), "1", smsRecords);
        SmsGroup smsGroup2 = SmsGroup.create("999", "123", "031234567", System.currentTimeMillis(), "1", smsRecords2);

        Map<String, SmsGroup> groupsMap = new HashMap<>();
        // Groups are keyed by getKey(); if the two keys matched, the second put would replace the
        // first.
        groupsMap.put(smsGroup.getKey(), smsGroup);
        groupsMap.put(smsGroup2.getKey(), smsGroup2);

        boolean muteVal = prefs.getBoolean(PreferenceKeys.MuteKeys.smsMuteKey, false);

        // The map always has at least one entry at this point, so level ends as 1.
        int level = 0;

        if (!groupsMap.isEmpty()) {
            level = 1;
        }

        // The SMS mute preference picks state 3 when true and 4 otherwise.
        Pair<SecurityStatus, Map<String, SmsGroup>> threatPair = new Pair<>(new SecurityStatus(level, muteVal ? 3 : 4, PreferenceKeys.MuteKeys.smsMuteKey), groupsMap);
        return threatPair;
    }

    @Override
    public int getThreatType(CheckResult result) {
        // Returns 3 for any result, including null.
        int threatType = 3;
        return threatType;
    }
}
