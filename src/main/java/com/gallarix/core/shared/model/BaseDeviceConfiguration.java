package com.gallarix.core.shared.model;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The device configuration the server hands out, as a map of setting name to value, with typed
 * getters for the settings every platform shares. A setting the map lacks gets its default.
 */
public class BaseDeviceConfiguration {

    public static final long DEFAULT_ARP_RECORD_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(30);
    public static final long DEFAULT_CAPTIVE_CACHE_TIME_MILLIS = TimeUnit.MINUTES.toMillis(30);

    protected Map<String, Object> configMap = new HashMap<>();

    public BaseDeviceConfiguration() {
    }

    public BaseDeviceConfiguration(Map<String, Object> configMap) {
        this.configMap = configMap;
    }

    public Map<String, Object> getConfigMap() {
        return configMap;
    }

    public boolean containsKey(String key) {
        return configMap.containsKey(key) && configMap.get(key) != null;
    }

    public String getStr(String key) {
        Object value = configMap.get(key);
        return value == null ? null : value.toString();
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return containsKey(key) ? getStr(key) : defaultValue;
    }

    /** A number of any kind, or its text; throws for a missing or non-numeric value. */
    public long getLong(String key) {
        Object value = configMap.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return (long) Double.parseDouble(String.valueOf(value));
    }

    public long getLong(String key, long defaultValue) {
        return containsKey(key) ? getLong(key) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        return (int) getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return containsKey(key) ? Boolean.parseBoolean(getStr(key)) : defaultValue;
    }

    public long getScanDeviceDetectedAttributesInterval() {
        return getLong("scan_device_detected_attributes_interval", TimeUnit.HOURS.toMillis(24));
    }

    public int getScanSMSHistoryMessagesTimePeriod() {
        return getInt("scan_sms_history_messages_time_period", (int) TimeUnit.DAYS.toMillis(14));
    }

    public int getPeriodicScanSMSHistoryMessagesTimePeriod() {
        return getInt("periodic_scan_sms_history_messages_time_period", (int) TimeUnit.DAYS.toMillis(3));
    }

    public int getScanSMSCountLimit() {
        return getInt("scan_sms_count_limit", 500);
    }

    public boolean isSendSMSContent() {
        return getBoolean("send_sms_content", false);
    }

    public long getFileUploadTimeoutInMillis() {
        return getLong("file_upload_timeout_millis", 120000L);
    }

    public long getSendDeviceInfoInterval() {
        return getLong("send_device_info_interval", TimeUnit.HOURS.toMillis(1));
    }

    public long getSendNetworkStatsInterval() {
        return getLong("send_network_stats_interval", TimeUnit.HOURS.toMillis(1));
    }

    public long getSendDeviceInfoUsbOnInterval() {
        return getLong("send_device_info_usb_on_interval", TimeUnit.HOURS.toMillis(1));
    }

    public long getServerConnectivityDelayThreshold() {
        return getLong("server_connectivity_delay_threshold", TimeUnit.DAYS.toMillis(1));
    }

    public int getAppUploadFrequencyThreshold() {
        return getInt("app_upload_frequency_threshold", 0);
    }

    public boolean shouldDownloadMmsAttachment() {
        return getBoolean("should_download_mms_attachment", false);
    }

    public boolean shouldDetectStageFright() {
        return getBoolean("should_detect_stage_fright", false);
    }

    public int mediaCrashAlertThreshold() {
        return getInt("media_crash_alert_threshold", 0);
    }

    public int mediaCrashAlertTurnOffThreshold() {
        return getInt("media_crash_alert_turn_off_threshold", 0);
    }

    public boolean isDeviceApiEnabled() {
        return getBoolean("device_api_enabled", false);
    }

    public boolean shouldUploadDailyLogs() {
        return getBoolean("should_upload_daily_logs", false);
    }

    public boolean shouldDetectArpPoisoning() {
        return getBoolean("should_detect_arp_poisoning", false);
    }

    public long getArpRecordLifetimeMillis() {
        return getLong("arp_record_lifetime_millis", DEFAULT_ARP_RECORD_LIFETIME_MILLIS);
    }

    public long getCaptiveCacheTimeMillis() {
        return getLong("captive_cache_time_millis", DEFAULT_CAPTIVE_CACHE_TIME_MILLIS);
    }

    public boolean isArpHighSensitivity() {
        return getBoolean("is_arp_high_sensitivity", false);
    }

    public long getMitmScheduleInterval() {
        return getLong("mitm_schedule_interval", 900000L);
    }

    public long getMitmConnectivityGracePeriod() {
        return getLong("mitm_connectivity_grace_period", 900000L);
    }

    public boolean shouldCollectGeoLocation() {
        return getBoolean("should_collect_geo_location", false);
    }

    public int getFastAnalysisAnalyticsThreshold() {
        return getInt("fast_analysis_analytics_threshold", 0);
    }

    public boolean shouldDetectRootAdvanced() {
        return getBoolean("should_detect_root_advanced", false);
    }

    public long getBulkModeInterval() {
        return getLong("bulk_mode_interval", 120000L);
    }

    public int getBulkCountThreshold() {
        return getInt("bulk_count_threshold", 10);
    }

    public long getBulkTimeThreshold() {
        return getLong("bulk_time_threshold", 60000L);
    }

    public long getGcmBulkTimeThreshold() {
        return getLong("gcm_bulk_time_threshold", 60000L);
    }

    public long getGcmBulkServiceDelay() {
        return getLong("gcm_bulk_service_delay", 60000L);
    }

    public String getAwsSharedBucketName() {
        return getStringOrDefault("aws_shared_bucket_name", "");
    }

    public String getAwsSharedRegionKey() {
        return getStringOrDefault("aws_shared_region_key", "");
    }

    public String getAwsSharedAccessKey() {
        return getStringOrDefault("aws_shared_access_key", "");
    }

    public String getAwsSharedSecretKey() {
        return getStringOrDefault("aws_shared_secret_key", "");
    }

    public String getDescriptionKey() {
        return getStringOrDefault("description_key", "");
    }

    public String getAwsDataBucketName() {
        return getStringOrDefault("aws_data_bucket_name", "");
    }

    public String getAwsDataRegion() {
        return getStringOrDefault("aws_data_region", "");
    }

    public String getAwsDataAccessKey() {
        return getStringOrDefault("aws_data_access_key", "");
    }

    public String getAwsDataSecretKey() {
        return getStringOrDefault("aws_data_secret_key", "");
    }

    public String getPolicyKey() {
        return getStringOrDefault("policy_key", "");
    }

    public String getPolicySseCustomerKey() {
        return getStringOrDefault("policy_sse_customer_key", "");
    }

    public int getGetThreatFactorsLimit() {
        return getInt("get_threat_factors_limit", 100);
    }

    public int getSecurityPatchMaxDateAllowed() {
        return getInt("security_patch_max_date_allowed", -1);
    }

    public int getGeoLocationValidTimeMin() {
        return getInt("geo_location_valid_time_min", 15);
    }

    public long getResendablePropertiesInterval() {
        return getLong("resendable_properties_interval", TimeUnit.DAYS.toMillis(7));
    }

    public boolean shouldRequestAccessibilityPermission() {
        return getBoolean("should_request_accessibility_permission", false);
    }

    public boolean shouldCheckBluetoothPairing() {
        return getBoolean("should_check_bluetooth_pairing", true);
    }

    public long getVerityModeChangeThreshold() {
        return getLong("veritymode_change_threshold", TimeUnit.HOURS.toMillis(12));
    }

    public int getApkBackupLifeTime() {
        return getInt("apk_backup_lifetime_min", AndroidDeviceConfiguration.DEFAULT_APK_BACKUP_LIFETIME_MIN);
    }

    public int getApkBackupMaxStorageMb() {
        return getInt("apk_backup_max_storage_mb", 100);
    }
}
