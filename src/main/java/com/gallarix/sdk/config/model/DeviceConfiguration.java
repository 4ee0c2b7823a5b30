/*
 * Holds the device settings that Gson fills from a JSON object. Each snake_case key named in
 * @SerializedName maps onto a private field, and nothing in the class sets a field after that.
 * Callers read values through the accessors, which hand back the stored field directly, so list
 * fields come back as the same List instance Gson created. A key missing from the JSON leaves its
 * field at the Java default of 0, false or null. equals, hashCode and toString each walk all
 * thirty fields in the same declaration order, including fields with no accessor here, so two
 * configurations are equal only when every key's value matches.
 */
package com.gallarix.sdk.config.model;

import com.google.gson.annotations.SerializedName;
import com.gallarix.core.model.Detections;
import com.gallarix.core.model.ExternalMitmSite;
import com.gallarix.core.server.apis.VersionedObject;
import com.gallarix.sdk.config.remote.model.detection.DetectionType;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Device configuration deserialized from JSON.
 */
public final class DeviceConfiguration implements VersionedObject {
    /**
     * Compared first in equals and folded first into hashCode, so a difference here alone makes
     * two otherwise identical configurations unequal.
     */
    @SerializedName("last_modified_time")
    private long lastModifiedTime;
    @SerializedName("should_detect_blueborne_vulnerability")
    private boolean shouldDetectBlueborneVulnerability;
    /**
     * Null when the JSON has no detections_android key or gives it as null; equals and hashCode
     * handle null, but callers of getDetectionsAndroid must check for it.
     */
    @SerializedName("detections_android")
    private Detections detectionsAndroid;
    /**
     * Milliseconds, going by the key name; stays 0 if the key is absent.
     */
    @SerializedName("captive_cache_time_millis")
    private long captiveCacheTimeMillis;
    @SerializedName("is_arp_high_sensitivity")
    private boolean isArpHighSensitivity;
    /**
     * Null, not empty, when the key is missing, and getExternalSites returns this same reference.
     */
    @SerializedName("external_sites")
    private List<ExternalMitmSite> externalSites;
    /**
     * The field keeps the JSON key's get_ prefix, so its accessor reads getThreatFactorsLimit and
     * returns this int directly.
     */
    @SerializedName("get_threat_factors_limit")
    private int getThreatFactorsLimit;
    @SerializedName("veritymode_change_threshold")
    private long veritymodeChangeThreshold;
    @SerializedName("get_threats_interval")
    private long getThreatsInterval;
    @SerializedName("mitm_connectivity_grace_period")
    private long mitmConnectivityGracePeriod;

    @SerializedName("wake_up_with_local_scheduler_ios")
    private boolean wakeUpWithLocalSchedulerIos;
    @SerializedName("should_detect_root_advanced")
    private boolean shouldDetectRootAdvanced;

    /**
     * The element type is Object, so Gson picks each element's runtime type from the JSON value
     * itself; with Gson's default settings a JSON number becomes a Double and a string stays a
     * String.
     */
    @SerializedName("reset_root_dmverity_ids")
    private List<Object> resetRootDmverityIds;
    @SerializedName("get_dynamic_configuration_interval")
    private long getDynamicConfigurationInterval;
    /**
     * Same Object element typing as resetRootDmverityIds; compared with List.equals, so element
     * order matters.
     */
    @SerializedName("reset_root_state_ids")
    private List<Object> resetRootStateIds;
    @SerializedName("should_check_bluetooth_pairing")
    private boolean shouldCheckBluetoothPairing;
    /**
     * An int of minutes, going by the key name; defaults to 0 when absent.
     */
    @SerializedName("geo_location_valid_time_min")
    private int geoLocationValidTimeMin;
    @SerializedName("bulk_count_threshold")
    private int bulkCountThreshold;
    @SerializedName("enable_ios_profile_protection")
    private boolean enableIosProfileProtection;
    @SerializedName("bulk_time_threshold")
    private long bulkTimeThreshold;
    @SerializedName("get_network_inspection_events_interval")
    private long getNetworkInspectionEventsInterval;
    /**
     * equals compares this list element by element, so it relies on DetectionType's own equals.
     */
    @SerializedName("detection_types")
    private List<DetectionType> detectionTypes;
    @SerializedName("mitm_schedule_interval")
    private long mitmScheduleInterval;
    @SerializedName("mitm_request_timeout")
    private long mitmRequestTimeout;
    @SerializedName("security_patch_max_date_allowed")
    private int securityPatchMaxDateAllowed;

    @SerializedName("send_device_info_interval")
    private long sendDeviceInfoInterval;

    /**
     * Milliseconds, going by the key name.
     */
    @SerializedName("arp_record_lifetime_millis")
    private long arpRecordLifetimeMillis;
    @SerializedName("should_detect_arp_poisoning")
    private boolean shouldDetectArpPoisoning;
    @SerializedName("bulk_mode_interval")
    private long bulkModeInterval;
    /**
     * The only plain String field; null when absent, printed as null by toString and hashed as 0.
     */
    @SerializedName("server_api_source")
    private String serverAPISource;

    /**
     * Boolean accessors are named after the field with no is or get prefix added, while numeric
     * and object accessors use get.
     */
    public final boolean shouldDetectBlueborneVulnerability() {
        return shouldDetectBlueborneVulnerability;
    }

    public final Detections getDetectionsAndroid() {
        return detectionsAndroid;
    }

    public final long getCaptiveCacheTimeMillis() {
        return captiveCacheTimeMillis;
    }

    public final boolean isArpHighSensitivity() {
        return isArpHighSensitivity;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes what equals and
     * hashCode see on this instance.
     */
    public final List<ExternalMitmSite> getExternalSites() {
        return externalSites;
    }

    public final int getThreatFactorsLimit() {
        return getThreatFactorsLimit;
    }

    public final long getVeritymodeChangeThreshold() {
        return veritymodeChangeThreshold;
    }

    public final long getMitmConnectivityGracePeriod() {
        return mitmConnectivityGracePeriod;
    }

    public final boolean shouldDetectRootAdvanced() {
        return shouldDetectRootAdvanced;
    }

    public final long getDynamicConfigurationInterval() {
        return getDynamicConfigurationInterval;
    }

    public final boolean shouldCheckBluetoothPairing() {
        return shouldCheckBluetoothPairing;
    }

    public final int getGeoLocationValidTimeMin() {
        return geoLocationValidTimeMin;
    }

    public final int getBulkCountThreshold() {
        return bulkCountThreshold;
    }

    public final long getBulkTimeThreshold() {
        return bulkTimeThreshold;
    }

    public final List<DetectionType> getDetectionTypes() {
        return detectionTypes;
    }

    public final long getMitmScheduleInterval() {
        return mitmScheduleInterval;
    }

    public final int getSecurityPatchMaxDateAllowed() {
        return securityPatchMaxDateAllowed;
    }

    public final long getSendDeviceInfoInterval() {
        return sendDeviceInfoInterval;
    }

    public final long getArpRecordLifetimeMillis() {
        return arpRecordLifetimeMillis;
    }

    public final boolean shouldDetectArpPoisoning() {
        return shouldDetectArpPoisoning;
    }

    public final long getBulkModeInterval() {
        return bulkModeInterval;
    }

    /**
     * May return null when the JSON omitted server_api_source.
     */
    public final String getServerAPISource() {
        return serverAPISource;
    }

    /**
     * Returns false for null, since instanceof fails on null; the class is final, so no subclass
     * can make the comparison asymmetric.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof DeviceConfiguration))
            return false;
        DeviceConfiguration deviceConfiguration = (DeviceConfiguration) other;
        // The chain stops at the first field that differs. Primitives use ==; reference fields go
        // through Intrinsics.areEqual, which treats two nulls as equal and otherwise calls equals
        // on the first, so a null list never equals an empty one.
        return (this.lastModifiedTime == deviceConfiguration.lastModifiedTime) &&
                (this.shouldDetectBlueborneVulnerability == deviceConfiguration.shouldDetectBlueborneVulnerability) &&
                (Intrinsics.areEqual(this.detectionsAndroid, deviceConfiguration.detectionsAndroid)) &&
                (this.captiveCacheTimeMillis == deviceConfiguration.captiveCacheTimeMillis) &&
                (this.isArpHighSensitivity == deviceConfiguration.isArpHighSensitivity) &&
                (Intrinsics.areEqual(this.externalSites, deviceConfiguration.externalSites)) &&
                (this.getThreatFactorsLimit == deviceConfiguration.getThreatFactorsLimit) &&
                (this.veritymodeChangeThreshold == deviceConfiguration.veritymodeChangeThreshold) &&
                (this.getThreatsInterval == deviceConfiguration.getThreatsInterval) &&
                (this.mitmConnectivityGracePeriod == deviceConfiguration.mitmConnectivityGracePeriod) &&
                (this.wakeUpWithLocalSchedulerIos == deviceConfiguration.wakeUpWithLocalSchedulerIos) &&
                (this.shouldDetectRootAdvanced == deviceConfiguration.shouldDetectRootAdvanced) &&
                (Intrinsics.areEqual(this.resetRootDmverityIds, deviceConfiguration.resetRootDmverityIds)) &&
                (this.getDynamicConfigurationInterval == deviceConfiguration.getDynamicConfigurationInterval) &&
                (Intrinsics.areEqual(this.resetRootStateIds, deviceConfiguration.resetRootStateIds)) &&
                (this.shouldCheckBluetoothPairing == deviceConfiguration.shouldCheckBluetoothPairing) &&
                (this.geoLocationValidTimeMin == deviceConfiguration.geoLocationValidTimeMin) &&
                (this.bulkCountThreshold == deviceConfiguration.bulkCountThreshold) &&
                (this.enableIosProfileProtection == deviceConfiguration.enableIosProfileProtection) &&
                (this.bulkTimeThreshold == deviceConfiguration.bulkTimeThreshold) &&
                (this.getNetworkInspectionEventsInterval == deviceConfiguration.getNetworkInspectionEventsInterval) &&
                (Intrinsics.areEqual(this.detectionTypes, deviceConfiguration.detectionTypes)) &&
                (this.mitmScheduleInterval == deviceConfiguration.mitmScheduleInterval) &&
                (this.mitmRequestTimeout == deviceConfiguration.mitmRequestTimeout) &&
                (this.securityPatchMaxDateAllowed == deviceConfiguration.securityPatchMaxDateAllowed) &&
                (this.sendDeviceInfoInterval == deviceConfiguration.sendDeviceInfoInterval) &&
                (this.arpRecordLifetimeMillis == deviceConfiguration.arpRecordLifetimeMillis) &&
                (this.shouldDetectArpPoisoning == deviceConfiguration.shouldDetectArpPoisoning) &&
                (bulkModeInterval == deviceConfiguration.bulkModeInterval) &&
                Intrinsics.areEqual(serverAPISource, deviceConfiguration.serverAPISource);
    }

    /**
     * Combines the same thirty fields that equals compares, so equal configurations always get
     * equal hash codes; int overflow during the multiplications simply wraps.
     */
    @Override
    public int hashCode() {
        // Each long is folded to an int by XOR of its upper and lower halves, because >>> binds
        // tighter than ^. Example: 4294967298 (0x100000002) shifted right by 32 gives 1, the XOR
        // gives 0x100000003, and the int cast keeps 3.
        int result = (int) (lastModifiedTime ^ lastModifiedTime >>> 32);
        // Each later step multiplies the running result by 31 before adding, so field order
        // changes the hash; booleans add 1 or 0 and null references add 0.
        result = result * 31 + (shouldDetectBlueborneVulnerability ? 1 : 0);
        result = result * 31 + (detectionsAndroid != null ? detectionsAndroid.hashCode() : 0);
        result = result * 31 + (int) (captiveCacheTimeMillis ^ captiveCacheTimeMillis >>> 32);
        result = result * 31 + (isArpHighSensitivity ? 1 : 0);
        result = result * 31 + (externalSites != null ? externalSites.hashCode() : 0);
        result = result * 31 + getThreatFactorsLimit;
        result = result * 31 + (int) (veritymodeChangeThreshold ^ veritymodeChangeThreshold >>> 32);
        result = result * 31 + (int) (getThreatsInterval ^ getThreatsInterval >>> 32);
        result = result * 31 + (int) (mitmConnectivityGracePeriod ^ mitmConnectivityGracePeriod >>> 32);
        result = result * 31 + (wakeUpWithLocalSchedulerIos ? 1 : 0);
        result = result * 31 + (shouldDetectRootAdvanced ? 1 : 0);
        result = result * 31 + (resetRootDmverityIds != null ? resetRootDmverityIds.hashCode() : 0);
        result = result * 31 + (int) (getDynamicConfigurationInterval ^ getDynamicConfigurationInterval >>> 32);
        result = result * 31 + (resetRootStateIds != null ? resetRootStateIds.hashCode() : 0);
        result = result * 31 + (shouldCheckBluetoothPairing ? 1 : 0);
        result = result * 31 + geoLocationValidTimeMin;
        result = result * 31 + bulkCountThreshold;
        result = result * 31 + (enableIosProfileProtection ? 1 : 0);
        result = result * 31 + (int) (bulkTimeThreshold ^ bulkTimeThreshold >>> 32);
        result = result * 31 + (int) (getNetworkInspectionEventsInterval ^ getNetworkInspectionEventsInterval >>> 32);
        result = result * 31 + (detectionTypes != null ? detectionTypes.hashCode() : 0);
        result = result * 31 + (int) (mitmScheduleInterval ^ mitmScheduleInterval >>> 32);
        result = result * 31 + (int) (mitmRequestTimeout ^ mitmRequestTimeout >>> 32);
        result = result * 31 + securityPatchMaxDateAllowed;
        result = result * 31 + (int) (sendDeviceInfoInterval ^ sendDeviceInfoInterval >>> 32);
        result = result * 31 + (int) (arpRecordLifetimeMillis ^ arpRecordLifetimeMillis >>> 32);
        result = result * 31 + (shouldDetectArpPoisoning ? 1 : 0);
        result = result * 31 + (int) (bulkModeInterval ^ bulkModeInterval >>> 32);
        result = result * 31 + (serverAPISource != null ? serverAPISource.hashCode() : 0);
        return result;
    }

    /**
     * The text starts with SDKDeviceConfiguration rather than the class name, so anything
     * searching logs for this output must match that label.
     */
    @Override
    public String toString() {
        return "SDKDeviceConfiguration(lastModifiedTime=" +
                lastModifiedTime + ", shouldDetectBlueborneVulnerability=" +
                shouldDetectBlueborneVulnerability + ", detectionsAndroid=" + detectionsAndroid +
                ", captiveCacheTimeMillis=" + captiveCacheTimeMillis +
                ", isArpHighSensitivity=" + isArpHighSensitivity +
                ", externalSites=" + externalSites +
                ", getThreatFactorsLimit=" + getThreatFactorsLimit +
                ", veritymodeChangeThreshold=" + veritymodeChangeThreshold +
                ", getThreatsInterval=" + getThreatsInterval +
                ", mitmConnectivityGracePeriod=" + mitmConnectivityGracePeriod +
                ", wakeUpWithLocalSchedulerIos=" + wakeUpWithLocalSchedulerIos +
                ", shouldDetectRootAdvanced=" + shouldDetectRootAdvanced +
                ", resetRootDmverityIds=" + resetRootDmverityIds +
                ", getDynamicConfigurationInterval=" + getDynamicConfigurationInterval +
                ", resetRootStateIds=" + resetRootStateIds +
                ", shouldCheckBluetoothPairing=" + shouldCheckBluetoothPairing +
                ", geoLocationValidTimeMin=" + geoLocationValidTimeMin +
                ", bulkCountThreshold=" + bulkCountThreshold +
                ", enableIosProfileProtection=" + enableIosProfileProtection +
                ", bulkTimeThreshold=" + bulkTimeThreshold +
                ", getNetworkInspectionEventsInterval=" + getNetworkInspectionEventsInterval +
                ", detectionTypes=" + detectionTypes +
                ", mitmScheduleInterval=" + mitmScheduleInterval +
                ", mitmRequestTimeout=" + mitmRequestTimeout +
                ", securityPatchMaxDateAllowed=" + securityPatchMaxDateAllowed +
                ", sendDeviceInfoInterval=" + sendDeviceInfoInterval +
                ", arpRecordLifetimeMillis=" + arpRecordLifetimeMillis +
                ", shouldDetectArpPoisoning=" + shouldDetectArpPoisoning +
                ", bulkModeInterval=" + bulkModeInterval +
                ", serverAPISource=" + serverAPISource +
                ")";
    }
}
