/*
 * Central catalogue of key strings for the app's SharedPreferences, plus the file name the shown
 * classes open them with. Nested classes group the permission-state keys and the mute keys. The
 * fields are public static but not final, so they are not compile-time constants and can't serve
 * as switch labels. Stored data is found by the string values, not the field names.
 */
package com.velrino.zonealarm.mobilesecurity.prefs;

public class PreferenceKeys {
    public static String regularNotificationIdKey = "RegularNotificationId";
    public static String rootStateKey = "RootState";
    /**
     * This key and usbDebuggingStateKey are overwritten together after each successful device
     * settings scan and read back with a default of false.
     */
    public static String unknownSourcesKey = "UnknownSources";
    public static String usbDebuggingStateKey = "UsbDebuggingState";

    public static String smsSmishingEnabledKey = "smsSmishingEnabled";
    public static String smsSmishingDisableTypeKey = "smsSmishingDisableType";

    public static String ghostPushSetKey = "GhostPushSet";

    public static String wifiConnectivityNotificationIdKey = "wifiConnectivityChangedNotificationId";
    public static String taggingAbilityStatusKey = "taggingAbilityStatus";
    public static String currentNetworkOngoingIdentifierKey = "currentNetworkOngoingIdentifier";
    public static String currentNetworkOngoingTimeKey = "currentNetworkOngoingTime";

    public static String oddAssetsFolderCopiedKey = "hasOddAssetsFolderWasAlreadyCopied";
    public static String partnerActivationStateKey = "partnerActivationStateForTracker";
    public static String urlFilteringEnabledKey = "urlFilteringIsOn";
    public static String vpnInspectionConnectedKey = "vpnInspectionIsConnected";

    public static String nativeLoadFailedKey = "nativeLoadFailed";
    public static String loopbackDetectedKey = "loopbackDetected";

    public static String latestFcmTokenKey = "LatestFCMToken";
    public static String shouldSendFcmTokenKey = "ShouldSendFCMToServer";

    public static String faFlagStateKey = "FaFlagState";
    /**
     * The stored text is spelled differently from the field name. Existing values are found only
     * by this exact text, so renaming the field is harmless but editing the string is not.
     */
    public static String specificCarrierKey = "SpecificCarreir";

    /**
     * File name the tutorial controller, the device settings scanner and the SDK manager pass to
     * getSharedPreferences in private mode.
     */
    public static String preferencesFileName = "ZoneAlarm";
    public static String versionCodeKey = "versionCode";
    public static String versionNameKey = "versionName";
    public static String latestClientVersionKey = "latestClientVersion";

    public static String lastFullAppTestTimeKey = "LastFullAppTestTimeStamp";

    public static String deviceIdKey = "DeviceIdKey";
    public static String notificationsEnabledKey = "NotificationsEnabledKey";
    public static String backgroundScansEnabledKey = "BackgroundScansEnabledKey";

    public static String locationPermissionShowAgainKey = "LocationPermissionShowAgain";

    public static String storagePermissionShowAgainKey ="ReadExternalStoragePermissionShowAgain";

    /**
     * Set to false when the tutorial finishes, whichever branch it takes.
     */
    public static String shouldShowTutorialKey = "shouldShowTutorial";

    public static String zaTokenKey = "ZaToken";
    public static String zaRefreshTokenKey = "ZaReToken";
    public static String zaUserNameKey = "ZaUserName";
    public static String zaHeaderTokenKey = "ZaHeaderToken";

    /**
     * Read as a long with default -1; a stored 0 makes the tutorial's next button show the
     * not-registered label.
     */
    public static String trialDurationKey = "TrialDurationKey";
    public static String trialDurationFromServerKey = "TrialDurationFromServerKey";
    public static String installTimeKey = "InstallTimeKey";
    public static String totalSafeAppsKey = "TotalSafeAppsKey";
    public static String totalSafeApkFilesKey = "TotalSafeApkFilesKey";

    /**
     * Set to true when the tutorial finishes without skipping registration, in the same commit as
     * shouldShowTutorialKey.
     */
    public static String startScanAfterTutorialKey = "startScanAfterTutorial";

    public static String tempLicenseStateKey = "TempLicenseStateKey";
    public static String tempLicenseKey = "TempLicenseKey";

    public static String lastTimeWdusSentKey = "LastTimeWDUsSentKey";

    public static String activationCodeFromInstallKey = "ActivationCodeFromInstallKey";

    public static String partnerIdKey = "PartnerIdKey";

    public static class PermissionKeys {
        public static String storagePermissionStateKey = "StoragePermissionState";
        public static String locationPermissionStateKey = "LocationPermissionState";
        public static String smsPermissionStateKey = "SmsPermissionState";
    }

    /**
     * These strings are separate from the outer keys with similar names. For example,
     * unknownSourcesMuteKey stores under "UnknownSourcesKey" and unknownSourcesKey under
     * "UnknownSources", so the two never collide.
     */
    public static class MuteKeys {
        public static String muteSharedPreferencesKey = "MuteSharedPreferencesKey";
        public static String rootMuteKey = "RootKey";
        public static String stageFrightMuteKey = "StageFrightKey";
        public static String appMuteKeyPrefix = "AppMuteKeyPrefix";
        public static String apkFileMuteKeyPrefix = "ApkFileMuteKeyPrefix";
        public static String unknownSourcesMuteKey = "UnknownSourcesKey";
        public static String usbDebuggingMuteKey = "USBDebuggingKey";
        public static String wifiEncryptionMuteKey = "WifiEncryptionKey";
        public static String storagePermissionMuteKey = "StoragePermissionKey";
        public static String smsPermissionMuteKey = "SmsPermissionKey";
        public static String smsMuteKey = "SmsKey";
        public static String ransomewareMuteKey = "RansomewareKey";
        public static String vpnMuteKey = "VpnKey";
    }
}
