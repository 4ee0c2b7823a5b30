/*
 * Holds the backend settings for a device, with Gson serialization names on most fields, and turns
 * them into endpoint URLs. Two constructors fill the object from an AndroidDeviceConfiguration or
 * a LeanDeviceConfiguration. Each also writes values into a DeviceSettings, so building a
 * VPNSettings changes that shared settings object. Nearly every URL builder joins the scheme in
 * mHttp, "://", the host in mUploadServer, a path under /device-registration/v1/, and a
 * device_hash query parameter. The getters, equals, hashCode and toString cover the serialized
 * fields but leave out the unannotated mChangesSet.
 */
package com.gallarix.core.configuration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Period;
import com.gallarix.core.shared.model.AndroidDeviceConfiguration;
import com.gallarix.core.shared.model.LeanDeviceConfiguration;

import java.util.HashSet;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class VPNSettings {

    /**
     * Default for mCheckConnectivityInterval, taken from the ten-minute Period value.
     */
    private static final long CHECK_CONNECTIVITY_INTERVAL = Period.TEN_MIN.value;
    /**
     * Static and not final, so a change made before an instance is built changes the keep-alive
     * default of that instance; the int is widened to long when assigned.
     */
    private static int VPN_KEEP_ALIVE_INTERVAL = Period.EIGHT_HOURS.value;
    public static final String HEADER_SBM_API_KEY = "X-sbm-api-key";
    @Expose
    @SerializedName("_serverVersion")
    private String mServerVersion;

    @Expose
    @SerializedName("_hashedDeviceId")
    private String mHashedDeviceId;

    /**
     * Starts at VPN_KEEP_ALIVE_INTERVAL, so a JSON object without "keepAliveInterval" keeps that
     * default; the Android constructor overwrites it, while the Lean constructor leaves it as is.
     */
    @Expose
    @SerializedName("keepAliveInterval")
    private long mVpnKeepAliveInterval = VPN_KEEP_ALIVE_INTERVAL;

    @Expose
    @SerializedName("uploadServer")
    private String mUploadServer;

    /**
     * Final and never reassigned in this class, yet it still takes part in equals, hashCode and
     * toString.
     */
    @Expose
    @SerializedName("reconnectInterval")
    private final long mCheckConnectivityInterval = CHECK_CONNECTIVITY_INTERVAL;

    /**
     * Scheme put in front of "://" in every URL builder; "https" unless deserialization or a
     * constructor replaces it.
     */
    @Expose
    @SerializedName("http")
    private String mHttp = "https";

    /**
     * This field and the next two back only deprecated getters; their defaults are one hour, ten
     * minutes and false.
     */
    @Expose
    @SerializedName("deviceInfoInterval")
    private long sendDeviceInfoInterval = Period.ONE_HOUR.value;

    @Expose
    @SerializedName("deviceInfoUsbOnInterval")
    private long sendDeviceInfoUsbOnInterval = Period.TEN_MIN.value;

    @Expose
    @SerializedName("sendDeviceInfo")
    private boolean sendDeviceInfo = false;

    /**
     * Has no serialization annotations and is filled only by the AndroidDeviceConfiguration
     * constructor, so it is null after the no-arg or Lean constructor.
     */
    private HashSet<String> mChangesSet;

    /**
     * Leaves every field at its initializer default; the other constructors chain here first.
     */
    public VPNSettings() {
    }

    /**
     * Copies the scheme, keep-alive interval, upload host and device hash from the configuration;
     * mServerVersion stays null.
     */
    public VPNSettings(AndroidDeviceConfiguration deviceConfiguration, DeviceSettings deviceSettings) {
        this();
        this.mHttp = deviceConfiguration.getHttp();
        this.mVpnKeepAliveInterval = deviceConfiguration.getKeepAliveInterval();
        this.mUploadServer = deviceConfiguration.getUploadServer();
        this.mHashedDeviceId = deviceConfiguration.getHashedDeviceId();
        // Applies the configuration to the shared DeviceSettings as a side effect and keeps the
        // returned set of changes for getChangesSet.
        this.mChangesSet = deviceSettings.applyDeviceConfiguration(deviceConfiguration);
    }

    /**
     * Unlike the Android variant, this leaves the keep-alive interval at its default, pushes the
     * device id and management value into DeviceSettings, and never sets mChangesSet.
     */
    public VPNSettings(LeanDeviceConfiguration deviceConfiguration, DeviceSettings deviceSettings) {
        this();
        this.mHttp = deviceConfiguration.getHttp();
        this.mUploadServer = deviceConfiguration.getUploadServer();
        this.mHashedDeviceId = deviceConfiguration.getHashedDeviceId();
        deviceSettings.setDeviceId(deviceConfiguration.getDeviceId());
        deviceSettings.setDeviceManagement(deviceConfiguration.getDeviceManagment());
    }

    /**
     * @return string representation of server version.
     */
    @Deprecated
    public String getServerVersion() {
        return mServerVersion;
    }

    /**
     * @return hashed device id (device hash).
     */
    public String getHashedDeviceId() {
        return mHashedDeviceId;
    }

    /**
     * Returns the bare upload host without a scheme, the same value every URL builder puts after
     * "://".
     */
    public String getGwServer() {
        return mUploadServer;
    }

    public String getLogsUploadingUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/upload_logs?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getNetworkStatsUploadUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/upload_stats?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getDeviceInfoUploadUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/upload_device_info?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getSyncThreatFactorsUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/sync_threat_factors?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getURLThreatFactorsUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/get_url_threat_factors?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getStorageInfoUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/policy/storage_info?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    /**
     * apiClass becomes a second query parameter after device_hash, for example
     * "...api?device_hash=abc&apiClass=X".
     */
    public String getApiUrl(String hashedDeviceId, String apiClass) {
        return String.format(mHttp + "://%s/device-registration/v1/api?device_hash=%s&apiClass=%s",
                mUploadServer, hashedDeviceId, apiClass);
    }

    public String getMultipartApiUrl(String hashedDeviceId, String apiClass) {
        return String.format(mHttp + "://%s/device-registration/v1/api/multipart?device_hash=%s&apiClass=%s",
                mUploadServer, hashedDeviceId, apiClass);
    }

    public String getAppsUploadUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/app/upload_app?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getCanUploadAppUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/app/upload_request?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getConnectivityStatusUpdateUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/update_connection?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getToggleOffUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/device_toggle?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getDisableUrl(String hashedDeviceId, String source) {
        return String.format(mHttp + "://%s/device-registration/v1/device_disabled?device_hash=%s&source=%s",
                mUploadServer, hashedDeviceId, source);
    }

    public String getPropertyUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/insert_device_property?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getPropertiesUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/insert_device_properties?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getDeviceDetectedAttributesUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/insert_device_detected_attributes?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getGCMUpdateUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/change_gcm?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    /**
     * Produces the same URL as getGCMUpdateUrl, since both use the change_gcm path.
     */
    public String getFCMUpdateUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/change_gcm?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    public String getKeepAliveUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/device_keep_alive?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    /**
     * %b writes the flag as "true" or "false" in the vpn_enabled parameter.
     */
    public String getVpnStatusUrl(String hashedDeviceId, boolean vpnStatus) {
        return String.format(mHttp + "://%s/device-registration/v1/vpn_state?device_hash=%s&vpn_enabled=%b",
                mUploadServer, hashedDeviceId, vpnStatus);
    }

    public String getDexData(String hashedDeviceId) {
        return String.format(mHttp + "://%s/device-registration/v1/dex-data?device_hash=%s",
                mUploadServer, hashedDeviceId);
    }

    /**
     * Same path as the one-argument overload but uses the given host instead of mUploadServer; the
     * scheme still comes from mHttp.
     */
    public String getDexData(String hashedDeviceId, String uploadServer) {
        return String.format(mHttp + "://%s/device-registration/v1/dex-data?device_hash=%s",
                uploadServer, hashedDeviceId);
    }

    public String getSamplingUploadUrl(String hashedDeviceId, String sampleType) {
        return String.format(mHttp + "://%s/device-registration/v1/sampling?device_hash=%s&sample_type=%s",
                mUploadServer, hashedDeviceId, sampleType);
    }

    public String getAuditUrl(String hashedDeviceId, String severity, String category, String event) {
        return String.format(mHttp + "://%s/device-registration/v1/audit?device_hash=%s&severity=%s&category=%s&event=%s",
                mUploadServer, hashedDeviceId, severity, category, event);
    }

    /**
     * Builds the fixed query first, then adds optional parts; null, empty or whitespace-only
     * values for payload and error are skipped.
     */
    public String getDeviceStatisticsUrl(String hashedDeviceId, String deviceId, String managementId, String severity, String category, String event, String payload, String error) {
        String url = String.format(mHttp + "://%s/device-registration/v1/device-statistics?device_hash=%s&deviceId=%s&managementId=%s&severity=%s&category=%s&event=%s",
                mUploadServer, hashedDeviceId, deviceId, managementId, severity, category, event);
        StringBuilder urlBuilder = new StringBuilder(url);
        // payload is appended after a bare "&" as it stands, so it must already be in key=value
        // form; for example payload "a=1&b=2" with a blank error gives the base URL followed by
        // "&a=1&b=2".
        if (StringUtils.isNotBlank(payload))
            urlBuilder.append("&").append(payload);

        if (StringUtils.isNotBlank(error))
            urlBuilder.append("&error=").append(error);

        return urlBuilder.toString();
    }

    /**
     * Here and in the next two builders the scheme is passed as a format argument rather than
     * concatenated, which gives the same shape of URL.
     */
    public String getReportAlertUrl(String hashedDeviceId) {
        return String.format("%s://%s/device-registration/v1/report_alert?device_hash=%s",
                mHttp, mUploadServer, hashedDeviceId);
    }

    /**
     * Has no device_hash parameter and ends with a trailing slash.
     */
    public String getVpnDetailsUrl() {
        return String.format("%s://%s/device-registration/v1/radius-admin/credentials/",
                mHttp, mUploadServer);
    }

    /**
     * sha256 comes before device_hash in the query string.
     */
    public String getAppAnalysisUrl(String hashedDeviceId, String apkHash) {
        return String.format("%s://%s/device-registration/v1/analysis-result/result?sha256=%s&device_hash=%s",
                mHttp, mUploadServer, apkHash, hashedDeviceId);
    }

    public String getRealTimeReportUrl(String hashedDeviceId) {
        return String.format(mHttp + "://%s-props.backend.example/reports?device_hash=%s",
                getRealTimeDomain(mUploadServer),
                hashedDeviceId);
    }

    /**
     * Splits on a literal dot, which is escaped because split takes a regex, and returns the first
     * label; a host with no dot is returned whole. Trailing empty pieces are dropped, so for input
     * made only of dots such as "..." the array is empty and null is returned.
     */
    public String getRealTimeDomain(String uploadServer) {
        String[] address = uploadServer.split("\\.");

        if(address.length > 0) {
            return address[0];
        }

        return null;
    }

    public long getVPNKeepAliveInterval() {
        return mVpnKeepAliveInterval;
    }

    public long getCheckConnectivityInterval() {
        return mCheckConnectivityInterval;
    }

    public String getHttp() {
        return mHttp;
    }

    @Deprecated
    public long getSendDeviceInfoInterval() {
        return sendDeviceInfoInterval;
    }

    @Deprecated
    public long getSendDeviceInfoUsbOnInterval() {
        return sendDeviceInfoUsbOnInterval;
    }

    @Deprecated
    public boolean isSendDeviceInfo() {
        return sendDeviceInfo;
    }

    /**
     * Returns the stored set itself, not a copy, or null when the Android constructor was not
     * used.
     */
    public HashSet<String> getChangesSet() {
        return mChangesSet;
    }

    /**
     * Requires the exact same class, so a subclass instance is never equal, and compares every
     * field except mChangesSet.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        VPNSettings that = ((VPNSettings) o);

        if (mVpnKeepAliveInterval != that.mVpnKeepAliveInterval)
            return false;
        if (mCheckConnectivityInterval != that.mCheckConnectivityInterval)
            return false;
        if (sendDeviceInfoInterval != that.sendDeviceInfoInterval)
            return false;
        if (sendDeviceInfoUsbOnInterval != that.sendDeviceInfoUsbOnInterval)
            return false;
        if (sendDeviceInfo != that.sendDeviceInfo)
            return false;
        if (!Objects.equals(mUploadServer, that.mUploadServer))
            return false;
        if (!Objects.equals(mHttp, that.mHttp))
            return false;
        if (!Objects.equals(mServerVersion, that.mServerVersion))
            return false;
        return Objects.equals(mHashedDeviceId, that.mHashedDeviceId);
    }

    /**
     * Uses the same fields as equals, so equal objects hash alike; each long is folded to an int
     * by XORing its high 32 bits into its low 32 bits.
     */
    @Override
    public int hashCode() {
        int result = Objects.hashCode(mUploadServer);
        result = 31 * result + (int) (mVpnKeepAliveInterval ^ (mVpnKeepAliveInterval >>> 32));
        result = 31 * result + (int) (mCheckConnectivityInterval ^ (mCheckConnectivityInterval >>> 32));
        result = 31 * result + Objects.hashCode(mHttp);
        result = 31 * result + (int) (sendDeviceInfoInterval ^ (sendDeviceInfoInterval >>> 32));
        result = 31 * result + (int) (sendDeviceInfoUsbOnInterval ^ (sendDeviceInfoUsbOnInterval >>> 32));
        result = 31 * result + (sendDeviceInfo ? 1 : 0);
        result = 31 * result + Objects.hashCode(mServerVersion);
        result = 31 * result + Objects.hashCode(mHashedDeviceId);
        return result;
    }

    /**
     * Lists the same fields as equals; mChangesSet is not printed.
     */
    @Override
    public String toString() {
        return "VPNSettings{" +
                "mUploadServer='" + mUploadServer + '\'' +
                ", mVpnKeepAliveInterval=" + mVpnKeepAliveInterval +
                ", mCheckConnectivityInterval=" + mCheckConnectivityInterval +
                ", mHttp='" + mHttp + '\'' +
                ", sendDeviceInfoInterval=" + sendDeviceInfoInterval +
                ", sendDeviceInfoUsbOnInterval=" + sendDeviceInfoUsbOnInterval +
                ", sendDeviceInfo=" + sendDeviceInfo +
                ", mServerVersion='" + mServerVersion + '\'' +
                ", mHashedDeviceId='" + mHashedDeviceId + '\'' +
                '}';
    }
}
