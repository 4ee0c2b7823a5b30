/*
 * Builds SecurityStatus values for device, network, app, permission and SMS checks by querying the
 * scanners and managers it calls. Each status is a level plus a mute state and the preference key
 * that holds its mute flag. Mute flags live in the mute preference file: a stored true gives state
 * 3, false or absent gives 4, and statuses with no mute key get state 5. initialize or
 * initializeDebug creates the single instance, and getInstance returns null until one of them
 * runs. getCombinedThreatLevel and getThreatType fold four network-check statuses into one level
 * and type.
 */
package com.velrino.zonealarm.mobilesecurity.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Pair;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Apps.AppThreatManager;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.lacoon.root.RootScanner;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.DeviceSettingsScanner;
import com.velrino.zonealarm.mobilesecurity.services.stagefright.StagefrightDetector;
import com.velrino.zonealarm.mobilesecurity.sms.SmsGroup;
import com.velrino.zonealarm.mobilesecurity.sms.SmsManager;
import com.velrino.zonealarm.mobilesecurity.sms.SmsPermissionHelper;
import com.velrino.zonealarm.mobilesecurity.sms.SmsRecord;
import com.velrino.zonealarm.mobilesecurity.urlfiltering.UrlFilteringManager;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.PermissionRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SecurityStatusManager {

    private static SecurityStatusManager instance;
    protected Context context;
    protected SharedPreferences prefs;
    protected RootScanner rootScanner;
    protected AppUtils appUtils;
    protected Set<String> ignoredPackages;
    /**
     * Guards the replacement of ignoredPackages in loadIgnoredPackages.
     */
    protected Object lock = new Object();

    /**
     * Keeps the application context so the long-lived singleton does not hold the caller's
     * context. The constructor is protected so that initializeDebug can install a subclass.
     */
    protected SecurityStatusManager(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences(PreferenceKeys.MuteKeys.muteSharedPreferencesKey, Context.MODE_PRIVATE);
        rootScanner = RootScanner.getInstance();
        appUtils = AppUtils.getInstance();

        loadIgnoredPackages();
    }

    public static void initialize(Context context) {
        instance = new SecurityStatusManager(context);
    }

    /**
     * Installs DemoProtectionSettings, a subclass, in place of the regular instance.
     */
    public static void initializeDebug(Context context) {
        instance = new DemoProtectionSettings(context);
    }

    public static SecurityStatusManager getInstance() {
        return instance;
    }

    /**
     * Lower-cases with the default locale before matching, so Malicious gives 1. A null category
     * throws from toLowerCase, and an unlisted one throws with the category in the message.
     */
    public int parseCategory(String category) throws Exception {
        category = category.toLowerCase();
        switch (category) {
            case "malicious":
                return 1;
            case "suspicious":
                return 2;
            case "error":
                return -1;
            case "legit":
                return 0;
            default:
                throw new Exception("App security category is unfamiliar: " + category);
        }
    }

    /**
     * Reads the set from the main preference file, not the mute file, and falls back to an empty
     * set when none is stored.
     */
    public void loadIgnoredPackages() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PreferenceKeys.preferencesFileName,
                Context.MODE_PRIVATE);
        synchronized (lock) {
            ignoredPackages = sharedPreferences.getStringSet(PreferenceKeys.ghostPushSetKey, null);
            if (ignoredPackages == null) {
                ignoredPackages = new HashSet<>();
            }
        }
    }

    /**
     * Level follows the root scanner, 1 when rooted and 0 otherwise, and the mute state uses the
     * root mute key.
     */
    public SecurityStatus getMitmStatus() {
        int state = prefs.getBoolean(PreferenceKeys.MuteKeys.rootMuteKey, false) ? 3 : 4;
        if (rootScanner.isRooted()) {
            return new SecurityStatus(1, state, PreferenceKeys.MuteKeys.rootMuteKey);
        } else {
            return new SecurityStatus(0, state, PreferenceKeys.MuteKeys.rootMuteKey);
        }
    }

    /**
     * Level 1 when the Stagefright detector reports the device as vulnerable.
     */
    public SecurityStatus getServiceStatus() {
        int state = prefs.getBoolean(PreferenceKeys.MuteKeys.stageFrightMuteKey, false) ? 3 : 4;

        if (StagefrightDetector.getInstance().isVulnerable()) {
            return new SecurityStatus(1, state, PreferenceKeys.MuteKeys.stageFrightMuteKey);
        } else {
            return new SecurityStatus(0, state, PreferenceKeys.MuteKeys.stageFrightMuteKey);
        }
    }

    /**
     * Has no mute key: level 0 when the app is at its latest version, 1 otherwise, always with
     * state 5.
     */
    public SecurityStatus getDeviceStatus() {
        if (appUtils.checkAppLatestVersion()) {
            return new SecurityStatus(0);
        } else {
            return new SecurityStatus(1);
        }

    }

    /**
     * On API 26 and later it returns level 3 with state 5 and no key, without checking the
     * setting. Below that, enabled unknown sources give level 2.
     */
    public SecurityStatus getUsageAccessStatus() {
        if (Build.VERSION.SDK_INT >= 26) {
            return new SecurityStatus(3, 5, null);
        }

        int state = prefs.getBoolean(PreferenceKeys.MuteKeys.unknownSourcesMuteKey, false) ? 3 : 4;

        if (DeviceSettingsScanner.getInstance().isUnknownSourcesEnabled()) {
            return new SecurityStatus(2, state, PreferenceKeys.MuteKeys.unknownSourcesMuteKey);
        } else {
            return new SecurityStatus(0, state, PreferenceKeys.MuteKeys.unknownSourcesMuteKey);
        }
    }

    /**
     * Level 2 when ADB is enabled, under the USB-debugging mute key.
     */
    public SecurityStatus getOverlayStatus() {
        int state = prefs.getBoolean(PreferenceKeys.MuteKeys.usbDebuggingMuteKey, false) ? 3 : 4;
        if (DeviceSettingsScanner.getInstance().isAdbEnabled()) {
            return new SecurityStatus(2, state, PreferenceKeys.MuteKeys.usbDebuggingMuteKey);
        } else {
            return new SecurityStatus(0, state, PreferenceKeys.MuteKeys.usbDebuggingMuteKey);
        }
    }

    /**
     * A missing options object counts as no threat. Only a true WEP flag gives level 1, and the
     * status has no mute key.
     */
    public SecurityStatus getMalwareStatus(CheckResult checkResult) {
        if (checkResult.getOptions() != null && checkResult.getOptions().getWep()) {
            return new SecurityStatus(1);
        }

        return new SecurityStatus(0);
    }

    /**
     * Same rule as getMalwareStatus, but on the WPA flag.
     */
    public SecurityStatus getAdwareStatus(CheckResult checkResult) {
        if (checkResult.getOptions() != null && checkResult.getOptions().getWpa()) {
            return new SecurityStatus(1);
        }

        return new SecurityStatus(0);

    }

    /**
     * The mute state is computed first and shared by every branch. An unsupported feature gives
     * level 0. When it is supported, a missing VPN permission or a disconnected inspection each
     * give 2, and only with both in place is the level 0.
     */
    public SecurityStatus getVpnStatus() {
        int state = prefs.getBoolean(PreferenceKeys.MuteKeys.vpnMuteKey, false) ? 3 : 4;
        if (!UrlFilteringManager.getInstance().isOnpFeatureSupported()) {
            return new SecurityStatus(0, state, PreferenceKeys.MuteKeys.vpnMuteKey);
        } else {
            if (!PermissionRequests.isVpnPermissionGranted(context)) {
                return new SecurityStatus(2, state, PreferenceKeys.MuteKeys.vpnMuteKey);
            } else if (!UrlFilteringManager.getInstance().isVpnInspectionConnected()) {
                return new SecurityStatus(2, state, PreferenceKeys.MuteKeys.vpnMuteKey);
            }
        }

        return new SecurityStatus(0, state, PreferenceKeys.MuteKeys.vpnMuteKey);
    }

    /**
     * Checks support and then device compatibility before delegating, so an incompatible device
     * reports 2 without the VPN checks. A supported, compatible device gets exactly getVpnStatus's
     * result.
     */
    public SecurityStatus getWebProtectionStatus() {

        if (!UrlFilteringManager.getInstance().isOnpFeatureSupported()) {
            int state = prefs.getBoolean(PreferenceKeys.MuteKeys.vpnMuteKey, false) ? 3 : 4;
            return new SecurityStatus(0, state, PreferenceKeys.MuteKeys.vpnMuteKey);
        } else {
            if (!UrlFilteringManager.getInstance().doesDeviceCompatible()) {
                int state = prefs.getBoolean(PreferenceKeys.MuteKeys.vpnMuteKey, false) ? 3 : 4;
                return new SecurityStatus(2, state, PreferenceKeys.MuteKeys.vpnMuteKey);
            }
        }

        return getVpnStatus();
    }

    /**
     * Only encryption 1 gets a mute key and state; the no-threat result has state 5.
     */
    public SecurityStatus getSuspiciousStatus(CheckResult checkResult) {
        int state = prefs.getBoolean(PreferenceKeys.MuteKeys.wifiEncryptionMuteKey, false) ? 3 : 4;
        if (checkResult.getEncryption() == 1) {
            return new SecurityStatus(2, state, PreferenceKeys.MuteKeys.wifiEncryptionMuteKey);
        }

        return new SecurityStatus(0);
    }

    /**
     * An invalid RSSI gives level 1 with no mute key.
     */
    public SecurityStatus getSafeBrowsingStatus(CheckResult checkResult) {
        if (!checkResult.isRssiValid()) {
            return new SecurityStatus(1);
        }

        return new SecurityStatus(0);
    }

    // The first unmuted level 1 wins; otherwise any unmuted level 2 is reported
    public int getCombinedThreatLevel(CheckResult checkResult) {
        int state = 0;
        ArrayList<SecurityStatus> list = new ArrayList<>();
        list.add(getAdwareStatus(checkResult));
        list.add(getMalwareStatus(checkResult));
        list.add(getSuspiciousStatus(checkResult));
        list.add(getSafeBrowsingStatus(checkResult));

        // Statuses in state 3 are skipped, and those built with the one-argument constructor carry
        // state 5, so they are never skipped. In list order, adware 0 followed by malware 1
        // returns 1 at once, while a lone suspicious 2 leaves 2 after the loop.
        for (SecurityStatus status : list) {
            if (status.getState() != 3) {
                if (status.getLevel() == 1) {
                    return 1;
                } else if (status.getLevel() == 2) {
                    state = 2;
                }
            }
        }

        return state;
    }

    /**
     * Maps the combined level 0 to type 1, 2 to 2 and 1 to 3, so the level-1 case gets the highest
     * type. Other values are logged and treated as 1.
     */
    public int getThreatType(CheckResult checkResult) {

        switch (getCombinedThreatLevel(checkResult)) {
            case 0:
                return 1;
            case 2:
                return 2;
            case 1:
                return 3;
            default:
                AppLogger.error("Unfamiliar type of Threat definition");
                return 1;
        }
    }

    /**
     * Looks up each app's mute flag under its report URL. An app also counts as muted when it is
     * ransomware and the ransomware mute is set. With getMuted false, muted apps are left out;
     * otherwise they stay with state 3. Every entry has level 1.
     */
    public Map<AppScanResult, SecurityStatus> getAppStatusMap(List<AppScanResult> list, boolean getMuted) {
        Map<AppScanResult, SecurityStatus> map = new HashMap<>();
        boolean isRansomewareMuted = prefs.getBoolean(PreferenceKeys.MuteKeys.ransomewareMuteKey, false);
        for (AppScanResult appScanResult : list) {
            String prefKey = appScanResult.getReportUrl();
            boolean muted = prefs.getBoolean(prefKey, false)
                || (appScanResult.isRansomware() && isRansomewareMuted);
            if (!getMuted && muted) {
                continue;
            }
            map.put(appScanResult, new SecurityStatus(1, muted ? 3 : 4, prefKey));
        }
        return map;
    }

    /**
     * Returns the mute flag, except that for status 1 a ransomware app also returns true when
     * includeRansomware is set. For example, a status-1 ransomware app with no stored flag returns
     * includeRansomware.
     */
    public boolean isAppEnabled(AppScanResult appScanResult, boolean includeRansomware) {
        String prefKey = appScanResult.getReportUrl();
        boolean muted = prefs.getBoolean(prefKey, false);
        if(appScanResult.getStatus() == 1) {
            return muted || (appScanResult.isRansomware() && includeRansomware);
        } else {
            return muted;
        }
    }

    /**
     * Always level 1; only the mute state varies.
     */
    public SecurityStatus getLockStatus() {
        boolean muted = prefs.getBoolean(PreferenceKeys.MuteKeys.ransomewareMuteKey, false);

        return new SecurityStatus(1, muted ? 3 : 4, PreferenceKeys.MuteKeys.ransomewareMuteKey);
    }

    /**
     * Takes results from the threat manager with true and looks up mute flags under the details
     * URL rather than the report URL. Every entry gets level 2.
     */
    public Map<AppScanResult, SecurityStatus> getAllAppStatusMap(boolean getmuted) {
        List<AppScanResult> list = AppThreatManager.getInstance().getScanResults(true);
        Map<AppScanResult, SecurityStatus> map = new HashMap<>();
        for (AppScanResult appScanResult : list) {
            String prefKey = appScanResult.getDetailsUrl();
            boolean muted = prefs.getBoolean(prefKey, false);
            if (!getmuted && muted) {
                continue;
            }
            map.put(appScanResult, new SecurityStatus(2, muted ? 3 : 4, prefKey));
        }
        return map;

    }

    /**
     * Level 0 with storage permission, 2 without, under the storage mute key.
     */
    public SecurityStatus getPrivacyStatus() {

        int level = PermissionRequests.hasStoragePermission(context) ? 0 : 2;
        int state = prefs.getBoolean(PreferenceKeys.MuteKeys.storagePermissionMuteKey, false) ? 3 : 4;

        return new SecurityStatus(level, state, PreferenceKeys.MuteKeys.storagePermissionMuteKey);
    }

    /**
     * Level 0 when the receive-SMS permission is held, 2 without it.
     */
    public SecurityStatus getSmsStatus() {

        int level = SmsPermissionHelper.hasReceiveSmsPermission(context) ? 0 : 2;
        int state = prefs.getBoolean(PreferenceKeys.MuteKeys.smsPermissionMuteKey, false) ? 3 : 4;

        return new SecurityStatus(level, state, PreferenceKeys.MuteKeys.smsPermissionMuteKey);
    }


    /**
     * Level 1 when at least one SMS group holds a threatening record. The filtered map is returned
     * alongside, so callers get the groups behind the level.
     */
    public Pair<SecurityStatus,  Map<String, SmsGroup>> getSmsThreatStatus() {

        Map<String, SmsGroup> map = filterNonThreats(SmsManager.getInstance().getUnsyncedSms());
        boolean mute = prefs.getBoolean(PreferenceKeys.MuteKeys.smsMuteKey, false);
        int level = !map.isEmpty() ? 1 : 0;

        return new Pair<>(new SecurityStatus(level, mute ? 3 : 4, PreferenceKeys.MuteKeys.smsMuteKey),  map);
    }

    /**
     * A group is kept when any of its records has type 1 or 2, and it is stored under the group's
     * own key rather than the map key. Later matching records in the same group rewrite the same
     * entry.
     */
    private Map<String, SmsGroup> filterNonThreats(Map<String, SmsGroup> smsMap) {
        Map<String, SmsGroup> result = new HashMap<>();
        for(String key : smsMap.keySet()) {
            SmsGroup group = smsMap.get(key);
            for(SmsRecord record : group.getRecords()) {
                if(!isNeutralLevel(record.getType())) {
                    result.put(group.getKey(), group);
                }
            }
        }

        return result;
    }

    private boolean isNeutralLevel(int type) {
        return type != 2 && type != 1;
    }

    /**
     * Holds an immutable level, mute state and mute key. The one-argument constructor marks a
     * status that has no mute key with state 5.
     */
    public static class SecurityStatus {
        private int level;
        private int state;
        private String preferenceKey;

        public SecurityStatus(int level, int state, String preferenceKey) {
            this.level = level;
            this.state = state;
            this.preferenceKey = preferenceKey;
        }

        public SecurityStatus(int level) {
            this.level = level;
            this.state = 5;
            this.preferenceKey = null;
        }

        public int getLevel() {
            return level;
        }

        public int getState() {
            return state;
        }

        public String getPreferenceKey() {
            return preferenceKey;
        }
    }

}
