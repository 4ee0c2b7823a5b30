/*
 * Persists the device's settings and detection state as typed values in SharedPreferences through
 * the inherited put/get helpers, with Gson JSON strings for lists, maps and objects. It also reads
 * and writes files in the app's private storage, optionally passing the content through the
 * inherited codec. A server device configuration enters through applyDeviceConfiguration, which
 * writes its own keys and then calls applyBaseConfiguration. Together they return the keys of the
 * scheduling intervals whose stored value changed, so callers can react to those changes. The app
 * analysis-level map is held as one JSON string, and its synchronized methods each read, change
 * and rewrite that string.
 */
package com.gallarix.core.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import com.gallarix.core.app_manager.AndroidAppsWrapper;
import com.gallarix.core.app_manager.AnalysisLevel;
import com.gallarix.core.common.Validate;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.IPersistenceManagerDex;
import com.gallarix.core.common.utils.Period;
import com.gallarix.core.common.utils.RootDetectionState;
import com.gallarix.core.common.wifi.WifiNetworkInfo;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.model.Detections;
import com.gallarix.core.model.ExternalMitmSite;
import com.gallarix.core.model.IExternalMitmSite;
import com.gallarix.core.model.RootDetectionCause;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.core.shared.model.AndroidDeviceConfiguration;
import com.gallarix.core.shared.model.BaseDeviceConfiguration;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Getters fall back to a fixed default when a key was never written, and most JSON readers return
 * an empty collection rather than null. The interface overrides for dm-verity, root flags and
 * retry timing read and write keys in the same preferences.
 */
public class DeviceSettings extends PreferencesStore
        implements RetryState, IPersistenceManagerDex {
    /**
     * Preference key for the device identifier, shared by getDeviceId, setDeviceId and
     * applyDeviceConfiguration.
     */
    private static String deviceIdKey = "deviceId";
    private static String deviceManagementKey = "deviceManagment";
    /**
     * Used both as the configuration key read by setBooleanConfig and as the preference key read
     * by shouldSdkSendAppList, so the two names must stay equal.
     */
    private static String shouldSdkSendAppListKey = "should_sdk_send_app_list";

    /**
     * Default for "sdk_jobs_interval", used when the configuration lacks the key and when nothing
     * has been stored yet.
     */
    private static final int defaultSyncInterval = Period.TWENTY_FOUR_HOURS.value;
    /**
     * Default for "get_dynamic_configuration_interval", used both when applying a configuration
     * and when reading the stored value.
     */
    public static final int dynamicConfigInterval = Period.TWENTY_FOUR_HOURS.value;
    /**
     * Kept for file access: private files directory, openFileInput/openFileOutput and getDir.
     */
    protected Context context;
    private final JsonConverter eventNotifier;
    private volatile boolean initialized = false;

    /**
     * The preferences and native API go to PreferencesStore, which supplies the put/get helpers
     * and the codec used in this class.
     */
    public DeviceSettings(Context aContext, SharedPreferences preferences, JsonConverter eventNotifier,
                          NativeApi nativeApi) {
        super(preferences, nativeApi);
        this.context = aContext;
        this.eventNotifier = eventNotifier;
    }

    public void setFirstRun(boolean b) {
        putBoolean("FIRST_RUN", b);
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install reports a first run until setFirstRun(false) is
        // stored.
        return getBoolean("FIRST_RUN", true);
    }

    public void setHasDeviceConfiguration(boolean b) {
        putBoolean("HAS_DEVICE_CONFIGURATION", b);
    }

    public boolean hasDeviceConfiguration() {
        return getBoolean("HAS_DEVICE_CONFIGURATION", false);
    }

    public long getFileUploadTimeoutMillis() {
        // Defaults to 120000 ms, that is two minutes; applyBaseConfiguration overwrites it from
        // the configuration.
        return getLong("FILE_UPLOAD_TIMEOUT_MILLIS", 120000L);
    }

    public void setFileUploadTimeoutMillis(long millis) {
        putLong("FILE_UPLOAD_TIMEOUT_MILLIS", millis);
    }

    public void setLastSuccessfulServerCall(long millis) {
        putLong("last_successful_server_call", millis);
    }

    /**
     * Reads the JSON list written by setExternalMitmSites or
     * setExternalMitmSitesFromConfiguration. A missing key, a stored "[]" or a JSON null all yield
     * a new empty list. A malformed string is not caught here, so the Gson exception reaches the
     * caller.
     */
    public List<IExternalMitmSite> getExternalMitmSites() {
        List list = null;
        String serializedList = getString("external_sites", null);
        if (serializedList != null) {
            // The anonymous TypeToken subclass keeps the generic element type, which Gson needs in
            // order to build ExternalMitmSite objects instead of generic maps.
            Type type = new TypeToken<Collection<ExternalMitmSite>>() {
            }.getType();
            list = new Gson().fromJson(serializedList, type);
        }
        // CollectionUtils.isEmpty treats null and an empty list alike, which covers a missing key
        // and a stored "null".
        if (CollectionUtils.isEmpty(list)) {
            list = new ArrayList<IExternalMitmSite>();
        }
        return list;
    }

    /**
     * A null or empty argument is stored as "[]", so the key always holds a JSON array after this
     * call.
     */
    protected void setExternalMitmSites(List<ExternalMitmSite> urls) {
        if (CollectionUtils.isEmpty(urls)) {
            urls = new ArrayList<ExternalMitmSite>();
        }
        String serializedList = new Gson().toJson(urls);
        putString("external_sites", serializedList);
    }

    /**
     * Always rewrites "external_sites". When the configuration lacks the key, holds an empty list
     * or fails to parse, the stored value becomes "[]", which clears any sites kept from an
     * earlier configuration.
     */
    protected void setExternalMitmSitesFromConfiguration(BaseDeviceConfiguration deviceConfiguration) {
        List<ExternalMitmSite> mitmSites = null;
        try {
            // Checking the raw map first means a missing key does not count as a parse error and
            // is not logged.
            if (deviceConfiguration.getConfigMap().containsKey("external_sites")) {
                String jsonString = deviceConfiguration.getStr("external_sites");
                Type type = new TypeToken<List<ExternalMitmSite>>() {
                }.getType();
                mitmSites = new Gson().fromJson(jsonString, type);
            }
        } catch (Throwable e) {
            LogFacade.logError("setExternalMitmSitesFromConfiguration: Failed to create list from key: external_sites", e);
        } finally {
            // Runs after a success or a caught Throwable alike, so a parse failure still ends with
            // a valid empty JSON array in storage.
            if (CollectionUtils.isEmpty(mitmSites)) {
                mitmSites = new ArrayList<ExternalMitmSite>();
            }
            String serializedList = new Gson().toJson(mitmSites);
            putString("external_sites", serializedList);
        }
    }

    /**
     * Reads a JSON string array from the given preference key. A null or empty key, a missing
     * value or an empty array each give a new empty list. A malformed stored string is not caught
     * here.
     */
    private List<String> getStringListForKey(String key) {
        if (StringUtils.isEmpty(key)) {
            return new ArrayList<String>();
        }
        List<String> result = null;
        String values = getString(key, null);
        if (values != null) {
            Type type = new TypeToken<Collection<String>>() {
            }.getType();
            result = new Gson().fromJson(values, type);
        }
        if (CollectionUtils.isEmpty(result)) {
            result = new ArrayList<String>();
        }
        return result;
    }

    public List<String> getResetRootStateIds() {
        return getStringListForKey("reset_root_state_ids");
    }

    public void setRootStateWasReset(boolean value) {
        putBoolean("ROOT_STATE_WAS_RESET", value);
    }

    public boolean isRootStateWasReset() {
        return getBoolean("ROOT_STATE_WAS_RESET", false);
    }

    public List<String> getResetRootDmVerityIds() {
        return getStringListForKey("reset_root_dmverity_ids");
    }

    public void setDmVerityRootStateWasReset(boolean value) {
        putBoolean("DM_VERITY_ROOT_STATE_WAS_RESET", value);
    }

    public boolean isDmVerityRootStateWasReset() {
        return getBoolean("DM_VERITY_ROOT_STATE_WAS_RESET", false);
    }

    /**
     * Reads the JSON array that applyBaseConfiguration stores through setStringConfig, whose
     * built-in default list applies when the configuration lacks the key. Parse errors are logged,
     * and the finally block turns null or empty into a new empty list.
     */
    public List<String> getUnofficialRomList() {
        List<String> result = null;
        try {
            String values = getString("unofficial_rom_list", null);
            if (values != null) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                result = new Gson().fromJson(values, type);
            }
        } catch (Exception e) {
            LogFacade.logError("getUnofficialRomList: Failed to get roms list", e);
        } finally {
            // Because this runs in finally, the method never returns null, whether parsing failed,
            // the key was missing or the array was empty.
            if (CollectionUtils.isEmpty(result)) {
                result = new ArrayList<String>();
            }
        }
        return result;
    }

    /**
     * Same flow as getUnofficialRomList, for the "unofficial_rom_package_list" key that
     * applyBaseConfiguration fills with its own default array.
     */
    public List<String> getUnofficialRomPackageList() {
        List<String> result = null;
        try {
            String values = getString("unofficial_rom_package_list", null);
            if (values != null) {
                Type type = new TypeToken<List<String>>() {
                }.getType();
                result = new Gson().fromJson(values, type);
            }
        } catch (Exception e) {
            LogFacade.logError("getUnofficialRomPackageList: Failed to get roms list", e);
        } finally {
            if (CollectionUtils.isEmpty(result)) {
                result = new ArrayList<String>();
            }
        }
        return result;
    }

    public void setHasUnofficialRom(boolean value) {
        putBoolean("HAS_UNOFFICIAL_ROM", value);
    }

    /**
     * Synchronized on this instance, unlike the getter.
     */
    public synchronized void setLastNetwork(int network) {
        putInt("last_network", network);
    }

    public int getLastNetwork() {
        return getInt("last_network", 8);
    }

    public void setLastLogsUploadTime(long timeStamp) {
        putLong("LAST_LOGS_UPLOAD_TIME_KEY", timeStamp);
    }

    public void setApiEnabled(boolean isEnabled) {
        putBoolean("IS_API_ENABLED", isEnabled);
    }

    public String getDeviceId() {
        // Returns the literal "N/A" until a configuration has supplied a device ID through
        // setDeviceId.
        return getString(deviceIdKey, "N/A");
    }

    public void setDeviceId(String deviceId) {
        putString(deviceIdKey, deviceId);
    }

    public void setDeviceManagement(String deviceManagement) {
        putString(deviceManagementKey, deviceManagement);
    }

    public String getDexKeys() {
        return getString("dex_keys", null);
    }

    public void setDexKeys(String serializedDexKeys) {
        putString("dex_keys", serializedDexKeys);
    }


    /**
     * When nothing has been stored, the default is the current UTC time, so each call in that
     * state returns a new "now".
     */
    @Override
    public long getLastTimestamp() {
        return getLong("mitm_connectivity_change_timestamp",
                new DateTime(DateTimeZone.UTC).getMillis());
    }

    /**
     * Moves the date from which connectivity checks are valid to now plus the MITM connectivity grace period.
     */
    public void updateConnectivityCheckValidDate() {
        long graceDuration = getMitmConnectivityGracePeriod();
        // Example: with the default grace period of 900000 ms and the current time T, the stored
        // value is T + 900000, fifteen minutes ahead.
        long graceDate = new DateTime(DateTimeZone.UTC).getMillis() + graceDuration;
        LogFacade.logInfo("set Connectivity Checks Valid Date to:" + new DateTime(graceDate).toString());
        LogFacade.logInfo("Connectivity Grace period is:" + graceDuration);
        // getLastTimestamp reads this same key, so after this call it returns the future instant
        // rather than the current time.
        putLong("mitm_connectivity_change_timestamp", graceDate);
    }


    public void setShouldDetectStageFright(boolean should) {
        putBoolean("SHOULD_DETECT_STAGE_FRIGHT", should);
    }

    public boolean isSmsPhishingDataCleared() {
        return getBoolean("SMS_PHISHING_DATA_CLEARED", false);
    }

    public void setSmsPhishingDataCleared(boolean value) {
        putBoolean("SMS_PHISHING_DATA_CLEARED", value);
    }

    /**
     * A registration is pending until "SMS_PHISHING_REGISTER_PENDING" is stored as false (nothing in the SDK
     * stores it): SmsObserverJobHandler registers the SMS observer each time it runs.
     */
    public boolean isSmsPhishingRegisterPending() {
        return getBoolean("SMS_PHISHING_REGISTER_PENDING", true);
    }

    public boolean shouldSendSmsContent() {
        return getBoolean("send_sms_content", false);
    }

    public void setSendSmsContent(boolean value) {
        putBoolean("send_sms_content", value);
    }

    public boolean shouldDetectRootAdvanced() {
        return getBoolean("SHOULD_DETECT_ROOT_ADVANCED", false);
    }

    public void setShouldDetectRootAdvanced(boolean shouldDetectRootAdvanced) {
        putBoolean("SHOULD_DETECT_ROOT_ADVANCED", shouldDetectRootAdvanced);
    }

    /**
     * Parses the stored enum name and falls back to Normal both when nothing is stored and when
     * the stored text is not a RootDetectionState constant.
     */
    public RootDetectionState getRootDetectionState() {
        RootDetectionState rootDetectionState = RootDetectionState.Normal;
        String value = getString("ROOT_DETECTION_STATE", rootDetectionState.name());
        try {
            // valueOf throws IllegalArgumentException for an unknown name and NullPointerException
            // for null. The local variable then keeps Normal, and the error is logged.
            rootDetectionState = RootDetectionState.valueOf(value);
        } catch (Exception e) {
            LogFacade.logError("Unable to get the Root Detection state", e);
        }
        return rootDetectionState;
    }

    /**
     * Stores the raw string without checking it; getRootDetectionState handles invalid names when
     * reading.
     */
    public void setRootDetectionState(String rootDetectionState) {
        putString("ROOT_DETECTION_STATE", rootDetectionState);
    }


    public void setMediaCrashAlertThreshold(int threshold) {
        putInt("MEDIA_CRASH_ALERT_THRESHOLD", threshold);
    }

    public void setMediaCrashAlertTurnOffThreshold(int threshold) {
        putInt("MEDIA_CRASH_ALERT_TURN_OFF_THRESHOLD", threshold);
    }

    public void setShouldDownloadMmsAttachment(boolean shouldDownloadMmsAttachment) {
        putBoolean("SHOULD_DOWNLOAD_MMS_ATTACHMENT", shouldDownloadMmsAttachment);
    }

    public void setShouldUploadDailyLogs(boolean shouldUploadDailyLogs) {
        putBoolean("SHOULD_UPLOAD_DAILY_LOGS", shouldUploadDailyLogs);
    }

    public boolean shouldDetectArpPoisoning() {
        return getBoolean("SHOULD_DETECT_ARP_POISONING", false);
    }

    public void setShouldDetectArpPoisoning(boolean shouldDetectArpPoisoning) {
        putBoolean("SHOULD_DETECT_ARP_POISONING", shouldDetectArpPoisoning);
    }

    public long getArpRecordLifetimeMillis() {
        return getLong("arp_record_lifetime_millis", BaseDeviceConfiguration.DEFAULT_ARP_RECORD_LIFETIME_MILLIS);
    }

    protected void setArpRecordLifetimeMillis(long arpRecordLifetimeMillis) {
        putLong("arp_record_lifetime_millis", arpRecordLifetimeMillis);
    }

    public long getCaptiveCacheTimeMillis() {
        return getLong("captive_cache_time_millis", BaseDeviceConfiguration.DEFAULT_CAPTIVE_CACHE_TIME_MILLIS);
    }

    protected void setCaptiveCacheTimeMillis(long captiveCacheTimeMillis) {
        putLong("captive_cache_time_millis", captiveCacheTimeMillis);
    }

    public boolean isArpHighSensitivity() {
        return getBoolean("is_arp_high_sensitivity", false);
    }

    protected void setArpHighSensitivity(boolean arpHighSensitivity) {
        putBoolean("is_arp_high_sensitivity", arpHighSensitivity);
    }

    public boolean shouldCollectGeoLocation() {
        return getBoolean("SHOULD_COLLECT_GEO_LOCATION", false);
    }

    public void setShouldCollectGeoLocation(boolean shouldCollectGeoLocation) {
        putBoolean("SHOULD_COLLECT_GEO_LOCATION", shouldCollectGeoLocation);
    }

    /**
     * Reads from the Context each time instead of caching the directory.
     */
    public File getFilesDirectory() {
        return context.getFilesDir();
    }

    /**
     * Reads a file from the app's private files directory as UTF-8 and returns its lines joined
     * with no separator. An empty file gives "". A missing file makes openFileInput throw
     * FileNotFoundException, which is an IOException.
     */
    public String readFileContent(String fileName) throws IOException {
        Validate.notEmpty(fileName, "fileName");
        FileInputStream inputStream = null;
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();

        try {
            // open the file for reading
            inputStream = context.openFileInput(fileName);

            streamReader = new InputStreamReader(inputStream, "UTF-8");

            // prepare the file for reading
            bufferedReader = new BufferedReader(streamReader);

            String line;

            // read every line of the file into the line-variable, on line at the time
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();

        } finally {

            // The readers are closed from the outermost inward. Each close sits behind a null
            // check because an earlier step may have thrown before that object was created.
            if (bufferedReader != null) {
                bufferedReader.close();
            }

            if (streamReader != null) {
                streamReader.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Replaces the whole file in the app's private files directory with content encoded as UTF-8.
     * readFileContent and readFileWithOptionalDecryption read files written here.
     */
    public void writeFileContent(String fileName, String content) throws IOException {
        Validate.notEmpty(fileName, "fileName");
        Validate.notNull(content, "content");
        FileOutputStream outputStream = null;
        PrintStream printStream = null;

        try {
            // MODE_PRIVATE without MODE_APPEND truncates an existing file, so each call overwrites
            // the earlier content.
            outputStream = context.openFileOutput(fileName, context.MODE_PRIVATE);
            // With autoflush false, data can stay buffered until close. PrintStream does not throw
            // IOException from print; it only sets its internal error flag.
            printStream = new PrintStream(outputStream, false, "UTF-8");
            printStream.print(content);
        } finally {
            if (printStream != null) {
                printStream.close();
            }

            // Close the output stream
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    @Override
    public boolean isFileExists(String filename) {
        try {
            File file = context.getFileStreamPath(filename);
            return (file != null && file.exists());
        } catch (Exception ex) {
            LogFacade.logError("Failed to check if file exists", ex);
            return false;
        }
    }

    /**
     * Empties the private files directory through the inherited cleanDirectory, keeping the entry
     * named "sbm_sdk_logs".
     */
    public void clearSdkLogs() throws IOException {
        File logPath = context.getFilesDir();
        List<String> ignoreFiles = new ArrayList<>();
        ignoreFiles.add("sbm_sdk_logs");
        cleanDirectory(logPath, ignoreFiles);
    }

    /**
     * Delegates to the codec inherited from PreferencesStore; this class uses the same codec for
     * encoded files.
     */
    public void resetStorage() {
        codec.reset();
    }

    public File getFile(String fileName) {
        return context.getFileStreamPath(fileName);
    }

    public String getLibraryVersion() {
        return getString("LIBRARY_VERSION", "");
    }

    public void setLibraryVersion(String version) {
        // Rejects a null or empty version through Validate before writing, so the stored value is
        // either absent (read back as "") or non-empty.
        Validate.notEmpty(version, "version");
        putString("LIBRARY_VERSION", version);
    }

    public long getSendDeviceInfoInterval() {
        return getLong("SEND_DEVICE_INFO_INTERVAL", Period.ONE_HOUR.value);
    }

    public void setSendDeviceInfoInterval(long millis, HashSet<String> settingsToNotify) {
        // The old value is read before putLong writes the new one. Swapping these two lines would
        // make every comparison see equal values and never report a change.
        addIfChanged(millis, getSendDeviceInfoInterval(), "SEND_DEVICE_INFO_INTERVAL", settingsToNotify);
        putLong("SEND_DEVICE_INFO_INTERVAL", millis);
    }

    public long getScanDeviceDetectedAttributesInterval() {
        return getLong("SCAN_DEVICE_DETECTED_ATTRIBUTES_INTERVAL", Period.TWENTY_FOUR_HOURS.value);
    }

    /**
     * Same read-compare-write order as setSendDeviceInfoInterval, for the attribute scan interval.
     */
    public void setScanDeviceDetectedAttributesInterval(long value, HashSet<String> settingsToNotify) {
        addIfChanged(value, getScanDeviceDetectedAttributesInterval(), "SCAN_DEVICE_DETECTED_ATTRIBUTES_INTERVAL", settingsToNotify);
        putLong("SCAN_DEVICE_DETECTED_ATTRIBUTES_INTERVAL", value);
    }

    /**
     * Adds the key only when a set is supplied and the value differs. For example, old 3600000 and
     * new 7200000 add the key, while 3600000 against 3600000 adds nothing. A null set makes this a
     * no-op, and calling twice with the same key leaves a single entry.
     */
    protected void addIfChanged(long newValue, long oldValue, String settingsKey, HashSet<String> settingsToNotify) {
        if (settingsToNotify != null && newValue != oldValue) {
            settingsToNotify.add(settingsKey);
        }
    }

    public void setSendNetworkStatsInterval(long millis) {
        putLong("SEND_NETWORK_STATS_INTERVAL", millis);
    }

    public void setSendDeviceInfoUsbInterval(long millis) {
        putLong("SEND_DEVICE_INFO_USB_INTERVAL", millis);
    }

    public String getServerVersion() {
        return getString("SERVER_VERSION", "");
    }

    public void setServerConnectivityDelayThreshold(long value) {
        putLong("SERVER_CONNECTIVITY_DELAY_THRESHOLD", value);
    }

    public void setAppUploadFrequencyThreshold(int count) {
        putInt("APP_UPLOAD_FREQUENCY_THRESHOLD", count);
    }

    public String getLastWifiDefaultGatewayIp() {
        return getString("LAST_WIFI_DEFAULT_GATEWAY_IP", "");
    }

    public void setLastWifiDefaultGatewayIp(String ip) {
        putString("LAST_WIFI_DEFAULT_GATEWAY_IP", ip);
    }

    @Override
    public long getDelay() {
        // RetryState delay, backed by the same key that setMitmScheduleInterval writes; the
        // default is 900000 ms, fifteen minutes.
        return getLong("mitm_schedule_interval", 900000L);
    }

    public void setMitmScheduleInterval(long millis, HashSet<String> settingsToNotify) {
        // getDelay reads the stored interval, so the comparison happens before the new value is
        // written.
        addIfChanged(millis, getDelay(), "mitm_schedule_interval", settingsToNotify);
        putLong("mitm_schedule_interval", millis);
    }

    public long getMitmConnectivityGracePeriod() {
        // Default of 900000 ms (fifteen minutes); updateConnectivityCheckValidDate adds this value
        // to the current time.
        return getLong("mitm_connectivity_grace_period", 900000L);
    }

    public void setMitmConnectivityGracePeriod(long millis) {
        putLong("mitm_connectivity_grace_period", millis);
    }

    public long getBulkModeUntil() {
        // Reads 0 until a deadline has been stored with setBulkModeUntil.
        return getLong("bulk_mode_until", 0L);
    }

    public void setBulkModeUntil(long milis) {
        putLong("bulk_mode_until", milis);
    }

    public long getBulkModeInterval() {
        // Default of 120000 ms, two minutes; applyBaseConfiguration overwrites it from the
        // configuration.
        return getLong("bulk_mode_interval", 120000L);
    }

    public void setBulkModeInterval(long milis) {
        putLong("bulk_mode_interval", milis);
    }

    public int getBulkCountThreshold() {
        // applyBaseConfiguration overwrites the default of 10 from the configuration each time one
        // is applied.
        return getInt("bulk_count_threshold", 10);
    }

    public void setBulkCountThreshold(int val) {
        putInt("bulk_count_threshold", val);
    }

    public long getBulkTimeThreshold() {
        return getLong("bulk_time_threshold", 60000L);
    }

    public void setBulkTimeThreshold(long milis) {
        putLong("bulk_time_threshold", milis);
    }

    public long getGcmBulkModeUntil() {
        // Reads 0 until setGcmBulkModeUntil stores a value. Unlike the GCM thresholds,
        // applyBaseConfiguration does not write this key.
        return getLong("gcm_bulk_mode_until", 0L);
    }

    public void setGcmBulkModeUntil(long milis) {
        putLong("gcm_bulk_mode_until", milis);
    }

    public long getGcmBulkTimeThreshold() {
        return getLong("gcm_bulk_time_threshold", 60000L);
    }

    public void setGcmBulkTimeThreshold(long val) {
        putLong("gcm_bulk_time_threshold", val);
    }

    public long getGcmBulkServiceDelay() {
        return getLong("gcm_bulk_service_delay", 60000L);
    }

    public void setGcmBulkServiceDelay(long val) {
        putLong("gcm_bulk_service_delay", val);
    }

    public void setFastAnalysisThreshold(int fastAnalysisThreshold) {
        putInt("fa_analytics_threshold", fastAnalysisThreshold);
    }

    public void setLastFastAnalysisLogSent(long timestamp) {
        putLong("last_fast_analysis_log_sent", timestamp);
    }

    public long getLastFastAnalysisLogSent() {
        return getLong("last_fast_analysis_log_sent", 0L);
    }

    public void setDmVerityOn(boolean on) {
        putBoolean("dm_verity_on", on);
    }

    /**
     * The dm-verity and root methods below implement interface members as plain boolean reads and
     * writes of individual keys, with false as every default.
     */
    @Override
    public boolean isDMVeritiyChanged() {
        return getBoolean("dm_verity_changed", false);
    }

    @Override
    public void setDMVeritiyChanged(boolean changed) {
        putBoolean("dm_verity_changed", changed);
    }

    @Override
    public boolean getPreviousDmVerityStatus() {
        return getBoolean("dm_verity_pervious_status", false);
    }

    @Override
    public void setPreviousDmVerityStatus(boolean dmVerityOn) {
        putBoolean("dm_verity_pervious_status", dmVerityOn);
    }

    @Override
    public boolean isContainPreviousDmVerityStatus() {
        // Uses contains rather than the getter, so a key never written is told apart from a stored
        // false that getPreviousDmVerityStatus would also return.
        return contains("dm_verity_pervious_status");
    }

    @Override
    public boolean isRWPartitionExists() {
        return getBoolean("rw_partition_exists", false);
    }

    @Override
    public void setRWPartitionExists(boolean partitionExists) {
        putBoolean("rw_partition_exists", partitionExists);
    }

    @Override
    public boolean hasUnixSocketOpened() {
        return getBoolean("root_unix_socket", false);
    }

    @Override
    public void setUnixSocketOpened(boolean unixSocketOpened) {
        putBoolean("root_unix_socket", unixSocketOpened);
    }

    @Override
    public boolean hasCompromiseProperty() {
        return getBoolean("root_system_property", false);
    }

    @Override
    public void setCompromiseProperty(boolean compromiseProperty) {
        putBoolean("root_system_property", compromiseProperty);
    }

    @Override
    public boolean isContainPreviousSystemVerifiedState() {
        // Same presence check as isContainPreviousDmVerityStatus, for the system-verified state.
        return contains("root_system_verified_property");
    }

    @Override
    public void setPreviousSystemVerifiedState(boolean isSystemVerified) {
        putBoolean("root_system_verified_property", isSystemVerified);
    }

    @Override
    public boolean getPreviousSystemVerifiedState() {
        return getBoolean("root_system_verified_property", false);
    }

    @Override
    public boolean hasRootApp() {
        return getBoolean("rooted_by_app", false);
    }

    @Override
    public void setRootApp(boolean hasRootApp) {
        putBoolean("rooted_by_app", hasRootApp);
    }

    public boolean isAdbEnabled() {
        return getBoolean("ADB_ENABLED", false);
    }

    public void setNoLocationPermission(boolean noLocationPermission) {
        putBoolean("NO_LOCATION_PERMISSION", noLocationPermission);
    }

    public void setNoSmsPermission(boolean noSmsPermission) {
        putBoolean("NO_SMS_PERMISSION", noSmsPermission);
    }

    public void setNoExternalStoragePermission(boolean noExternalStoragePermission) {
        putBoolean("NO_EXTERNAL_STORAGE_PERMISSION", noExternalStoragePermission);
    }

    public void setAppNotificationsDisabled(boolean appNotificationsDisabled) {
        putBoolean("APP_NOTIFICATIONS_DISABLED", appNotificationsDisabled);
    }

    public void setAdbEnabled(boolean adbEnabled) {
        putBoolean("ADB_ENABLED", adbEnabled);
    }

    public void setInstallNonMarketAppsEnabled(boolean settingsSystemInstallNonMarketAppsEnabled) {
        putBoolean("SETTINGS_SYSTEM_INSTALL_NON_MARKET_APPS_ENABLED", settingsSystemInstallNonMarketAppsEnabled);
    }

    public boolean isRootMountedChanged() {
        return getBoolean("root_mounted_changed", false);
    }

    public void setRootMountedChanged(boolean rootMountedChanged) {
        putBoolean("root_mounted_changed", rootMountedChanged);
    }

    public void setSuFileFound(boolean isSuFileFound) {
        putBoolean("su_file_found", isSuFileFound);
    }

    public void setSecurityPatchUpdated(boolean securityPatchUpdated) {
        putBoolean("security_patch_updated", securityPatchUpdated);
    }

    public boolean isDataFolderEncrypted() {
        // Defaults to true, so the folder counts as encrypted until a false value is stored.
        return getBoolean("data_folder_encrypted", true);
    }

    public void setDataFolderEncrypted(boolean dataFolderEncrypted) {
        putBoolean("data_folder_encrypted", dataFolderEncrypted);
    }

    public void setScreenLockSecured(boolean screenLockSecured) {
        putBoolean("screen_lock_secured", screenLockSecured);
    }

    public boolean isSeLinuxEnforcing() {
        // Also defaults to true until a check stores false.
        return getBoolean("se_linux_enforcing", true);
    }

    public void setSeLinuxEnforcing(boolean seLinuxEnforcing) {
        putBoolean("se_linux_enforcing", seLinuxEnforcing);
    }

    public void setOddAssetsAlreadyCopied(boolean oddAssetsAlreadyCopied) {
        putBoolean("odd_assets_already_copied", oddAssetsAlreadyCopied);
    }

    /**
     * Below are settings related to AWS
     **/

    public String getAwsSharedBucketName() {
        // The shared AWS values are rewritten on every applyBaseConfiguration call, whatever its
        // applyAwsConfiguration flag; unset values read back as "".
        return getString("aws_shared_bucket_name", "");
    }

    public void setAwsSharedBucketName(String sharedBucketName) {
        putString("aws_shared_bucket_name", sharedBucketName);
    }

    public String getAwsSharedRegionKey() {
        return getString("aws_shared_region_key", "");
    }

    public void setAwsSharedRegionKey(String sharedRegion) {
        putString("aws_shared_region_key", sharedRegion);
    }

    public String getAwsSharedAccessKey() {
        return getString("aws_shared_access_key", "");
    }

    public void setAwsSharedAccessKey(String sharedAccessKey) {
        putString("aws_shared_access_key", sharedAccessKey);
    }

    public String getAwsSharedSecretKey() {
        return getString("aws_shared_secret_key", "");
    }

    public void setAwsSharedSecretKey(String sharedSecretKey) {
        putString("aws_shared_secret_key", sharedSecretKey);
    }

    public void setDescriptionKey(String descriptionKey) {
        putString("description_key", descriptionKey);
    }

    /**
     * The data-bucket, policy and SSE setters that follow are written by applyBaseConfiguration
     * only when its applyAwsConfiguration flag is true.
     */
    public void setAwsDataBucketName(String policyBucketName) {
        putString("aws_data_bucket_name", policyBucketName);
    }


    public void setAwsDataRegion(String awsDataRegion) {
        putString("aws_data_region", awsDataRegion);
    }


    public void setAwsDataAccessKey(String policyAccessKey) {
        putString("aws_data_access_key", policyAccessKey);
    }


    public void setAwsDataSecretKey(String policySecretKey) {
        putString("aws_data_secret_key", policySecretKey);
    }


    public void setPolicyKey(String policyKey) {
        putString("policy_key", policyKey);
    }

    public void setPolicySseCustomerKey(String policySseCustomerKey) {
        putString("policy_sse_customer_key", policySseCustomerKey);
    }

    public String getSharedSseCustomerKey() {
        return getString("shared_sse_customer_key", "");
    }

    /**
     * Always rewrites the key. It stores "" when the configuration lacks the key or reading it
     * throws, so an earlier key does not survive a configuration without one.
     */
    protected void setSharedSseCustomerKeyFromConfiguration(BaseDeviceConfiguration deviceConfiguration) {
        String key = "";
        try {
            if (deviceConfiguration.getConfigMap().containsKey("shared_sse_customer_key")) {
                key = deviceConfiguration.getStr("shared_sse_customer_key");
            }
        } catch (Exception ex) {
            LogFacade.logError("Failed to get value from configuration: shared_sse_customer_key", ex);
        } finally {
            // Runs in finally, so the write also happens after a logged exception, with key still
            // "".
            putString("shared_sse_customer_key", key);
        }
    }

    public int getThreatFactorsLimit() {
        return getInt("get_threat_factors_limit", 100);
    }

    public void setThreatFactorsLimit(int getThreatFactors) {
        putInt("get_threat_factors_limit", getThreatFactors);
    }

    public long getPolicyLastModified() {
        // Reads -1 until a policy timestamp has been stored.
        return getLong("policy_last_modified", -1L);
    }

    public void setPolicyLastModified(long policyLastModified) {
        putLong("policy_last_modified", policyLastModified);
    }

    /**
     * The key is built per access key. For example, an accessKey of "k1" uses
     * "k1_YARA_FILE_LAST_MODIFIED", and -1 is returned until that key is set.
     */
    public long getYaraFileLastModified(String accessKey) {
        return getLong(accessKey + "_YARA_FILE_LAST_MODIFIED", -1L);
    }

    public void setYaraFileLastModified(String accessKey, long yaraFileLastModified) {
        putLong(accessKey + "_YARA_FILE_LAST_MODIFIED", yaraFileLastModified);
    }

    public long getSmsPeriodicScanTime() {
        return getLong("sms_periodic_scan_time", -1L);
    }

    public void setSmsPeriodicScanTime(long smsPeriodicScanTime) {
        putLong("sms_periodic_scan_time", smsPeriodicScanTime);
    }

    public void setLastSmsMessageReceivedTime(long smsLastReceivedTimeMillis) {
        putLong("LAST_SMS_MESSAGE_RECEIVED_TIME", smsLastReceivedTimeMillis);
    }

    public long getLastSmsMessageReceivedTime() {
        return getLong("LAST_SMS_MESSAGE_RECEIVED_TIME", -1L);
    }

    /**
     * The int argument is widened and stored as a long, which getFullScanSmsHistoryTimePeriod
     * reads back.
     */
    protected void setFullScanSmsHistoryTimePeriod(int fullScanHistoryTimeMillis) {
        putLong("FULL_SCAN_SMS_HISTORY_MESSAGES_TIME_PERIOD", fullScanHistoryTimeMillis);
    }

    public long getFullScanSmsHistoryTimePeriod() {
        return getLong("FULL_SCAN_SMS_HISTORY_MESSAGES_TIME_PERIOD", Period.TWO_WEEKS.value);
    }

    /**
     * Stored with putLong as well, so the long getter below reads it.
     */
    protected void setPeriodicScanSmsHistoryTimePeriod(int smsPeriodicScanTime) {
        putLong("PERIODIC_SCAN_SMS_HISTORY_MESSAGES_TIME_PERIOD", smsPeriodicScanTime);
    }

    public long getPeriodicScanSmsHistoryTimePeriod() {
        return getLong("PERIODIC_SCAN_SMS_HISTORY_MESSAGES_TIME_PERIOD", Period.THREE_DAYS.value);
    }

    /**
     * Stored as an int, in contrast to the two SMS history periods above.
     */
    protected void setScanSmsCountLimit(int scanSmsCountLimit) {
        putInt("SCAN_SMS_COUNT_LIMIT", scanSmsCountLimit);
    }

    public int getScanSmsCountLimit() {
        return getInt("SCAN_SMS_COUNT_LIMIT", 500);
    }

    public long getAppListFullScanTime() {
        return getLong("app_list_full_scan_time", -1L);
    }

    public void setAppListFullScanTime(long appListFullScanTime) {
        putLong("app_list_full_scan_time", appListFullScanTime);
    }

    public long getResendablePropertiesInterval() {
        // Default of 604800000 ms, which is seven days.
        return getLong("resendable_properties_interval", 604800000L);
    }

    public void setResendablePropertiesInterval(long resendablePropertiesInterval) {
        putLong("resendable_properties_interval", resendablePropertiesInterval);
    }

    public long getResendablePropertiesLastTimestamp() {
        // Defaults to 0 until a timestamp has been stored.
        return getLong("resendable_properties_last_timestamp", 0L);
    }

    public void setResendablePropertiesLastTimestamp(long resendablePropertiesLastTimestamp) {
        putLong("resendable_properties_last_timestamp", resendablePropertiesLastTimestamp);
    }

    public void setGeoLocationValidTimeMin(int geoLocationValidTimeMin) {
        putInt("geo_location_valid_time_min", geoLocationValidTimeMin);
    }

    public int getGeoLocationValidTimeMin() {
        return getInt("geo_location_valid_time_min", 15);
    }

    public void setSecurityPatchMaxDateAllowed(int value) {
        putInt("security_patch_max_date_allowed", value);
    }

    public int getSecurityPatchMaxDateAllowed() {
        // Returns -1 until a configuration has stored a value.
        return getInt("security_patch_max_date_allowed", -1);
    }

    /**
     * These accessibility accessors are synchronized on this instance; the other getters and
     * setters are not.
     */
    public synchronized void setHasAccessibilityPermission(boolean hasAccessibility) {
        putBoolean("has_accessibility_permission", hasAccessibility);
    }

    public synchronized boolean shouldRequestAccessibilityPermission() {
        return getBoolean("should_request_accessibility_permission", false);
    }

    public synchronized void setShouldRequestAccessibilityPermission(boolean b) {
        putBoolean("should_request_accessibility_permission", b);
    }

    public boolean shouldDetectBlueborneVulnerability() {
        return getBoolean("should_detect_blueborne_vulnerability", false);
    }

    public void setShouldDetectBlueborneVulnerability(boolean isBluebourneOn) {
        putBoolean("should_detect_blueborne_vulnerability", isBluebourneOn);
    }

    public boolean isBluetoothReset() {
        return getBoolean("is_bluetooth_reset", false);
    }

    public void setBluetoothReset(boolean isBluetoothReset) {
        putBoolean("is_bluetooth_reset", isBluetoothReset);
    }

    public boolean isBluetoothConnectionSuspicious() {
        return getBoolean("is_bluetooth_connection_suspicious", false);
    }

    public void setBluetoothConnectionSuspicious(boolean isBluetoothSuspicious) {
        putBoolean("is_bluetooth_connection_suspicious", isBluetoothSuspicious);
    }

    public boolean shouldCheckBluetoothPairing() {
        // Defaults to true, so pairing checks are on until a configuration turns them off.
        return getBoolean("should_check_bluetooth_pairing", true);
    }

    protected void setShouldCheckBluetoothPairing(boolean bShouldCheckBluetoothPairing) {
        putBoolean("should_check_bluetooth_pairing", bShouldCheckBluetoothPairing);
    }


    public long getLastBluetoothCrashDialogTimestamp() {
        return getLong("last_bluetooth_crash_dialog_timestamp", 0L);
    }

    public void setLastBluetoothCrashDialogTimestamp(long lastBluetoothCrashDialogTimestamp) {
        putLong("last_bluetooth_crash_dialog_timestamp", lastBluetoothCrashDialogTimestamp);
    }

    /**
     * Appends UTF-8 text to a file in a private app directory named by path. The name is validated
     * and the file is created if missing. Unlike writeFileContent, it keeps existing content.
     */
    public void appendToFile(String path, String fileName, String content) throws IOException {
        Validate.notEmpty(fileName, "fileName");
        Validate.notNull(content, "content");
        FileOutputStream outputStream = null;
        PrintStream printStream = null;

        try {
            // Context.getDir creates the private directory if it does not exist and returns it.
            File dir = context.getDir(path, context.MODE_PRIVATE); //Creating an internal dir;

            File file = new File(dir.getPath() + File.separator + fileName);
            // The true flag opens the stream in append mode, so content is added after the
            // existing bytes.
            outputStream = new FileOutputStream(file, true);
            printStream = new PrintStream(outputStream, false, "UTF-8");
            printStream.append(content);
        } finally {
            if (printStream != null) {
                printStream.close();
            }
            // Close the output stream
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    public void setLastAppScanTime(long appListScanTime) {
        putLong("last_app_scan_time", appListScanTime);
    }

    public void setMalwareAppsRemovedCount(int malwareAppsRemovedCount) {
        putInt("MALWARE_APPS_REMOVED_COUNT", malwareAppsRemovedCount);
    }

    public int getMalwareAppsRemovedCount() {
        return getInt("MALWARE_APPS_REMOVED_COUNT", 0);
    }

    /**
     * Serializes the whole map and overwrites the stored JSON. Callers pass the complete map, so
     * entries missing from it are dropped from storage.
     */
    private void saveAppAnalyzeTypeMap(String from, Map<String, AnalysisLevel> appIdAnalyzeTypeMap) {
        String newValue = new Gson().toJson(appIdAnalyzeTypeMap);
        putString("APP_ANALYZE_TYPE_MAP", newValue);
    }

    public boolean shouldSdkSendAppList() {
        return getBoolean(shouldSdkSendAppListKey, false);
    }


    /**
     * Returns a new map parsed from the stored JSON, or an empty HashMap when nothing is stored.
     * Changes to the returned map are kept only when a caller saves it again.
     */
    public synchronized Map<String, AnalysisLevel> getAppAnalyzeTypeMap(String from) {
        Map<String, AnalysisLevel> map = null;
        String mapAsString = getString("APP_ANALYZE_TYPE_MAP", null);

        if (StringUtils.isNotEmpty(mapAsString)) {
            Type type = new TypeToken<Map<String, AnalysisLevel>>() {
            }.getType();
            map = new Gson().fromJson(mapAsString, type);
        }

        if (map == null) {
            map = new HashMap<>();
        }

        return map;
    }

    /**
     * Rebuilds the stored map from newAppIds alone. IDs already present keep their level, new IDs
     * get analysisLevel and raise the ever-scanned counter, and stored IDs not in the list are
     * dropped. Example: stored {a:X, b:Y}, newAppIds [b, c], level Z gives {b:Y, c:Z} and adds one
     * to the counter.
     */
    public synchronized void updateAppAnalyzeTypeMap(String from, ArrayList<String> newAppIds, AnalysisLevel analysisLevel) {
        LogFacade.logVerbose("from", from, "updateAppAnalyzeTypeMap ");
        Map<String, AnalysisLevel> originAppIdMap = getAppAnalyzeTypeMap(from);
        long everScannedAppIdsCount = getEverScannedAppIdsCount();
        Map<String, AnalysisLevel> newAppIdMap = new HashMap<>();
        for (String appId : newAppIds) {
            // The check is against the stored map, not the map being built, so an ID that appears
            // twice in newAppIds and is not yet stored raises the counter twice.
            if (!originAppIdMap.containsKey(appId)) {
                newAppIdMap.put(appId, analysisLevel);
                LogFacade.logVerbose("setting appId", appId, "with type", analysisLevel);
                ++everScannedAppIdsCount;
            } else {
                newAppIdMap.put(appId, originAppIdMap.get(appId));
            }
        }
        // The map is saved before the counter, with both writes inside the synchronized method so
        // that concurrent updates do not interleave.
        saveAppAnalyzeTypeMap(from, newAppIdMap);
        setEverScannedAppIdsCount(everScannedAppIdsCount);
    }

    public long getEverScannedAppIdsCount() {
        return getLong("EVER_SCANNED_APP_IDS_COUNT", 0L);
    }

    public void setEverScannedAppIdsCount(long everScannedAppIdsCount) {
        putLong("EVER_SCANNED_APP_IDS_COUNT", everScannedAppIdsCount);
    }

    /**
     * Changes only the IDs that are already in the stored map, taking each new level from map. An
     * ID that is in appIds but missing from map is stored with a null level.
     */
    public synchronized void setAppAnalyzeTypesFromMap(String from, Map<String, AnalysisLevel> map, Set<String> appIds) {
        Map<String, AnalysisLevel> analyzeTypeMap = getAppAnalyzeTypeMap(from);
        for (String appId : appIds) {
            if (analyzeTypeMap.containsKey(appId)) {
                AnalysisLevel newAppAnalyzeType = map.get(appId);
                analyzeTypeMap.put(appId, newAppAnalyzeType);
                LogFacade.logVerbose("Setting AppId", appId, "with AppAnalyzeType", newAppAnalyzeType);
            }
        }
        saveAppAnalyzeTypeMap(from, analyzeTypeMap);
    }

    /**
     * Like setAppAnalyzeTypesFromMap, but sets one level for every listed ID that is already
     * stored. Unknown IDs are skipped and are not added.
     */
    public synchronized void setAppAnalyzeTypeForIds(String from, Set<String> appIds, AnalysisLevel analysisLevel) {
        Map<String, AnalysisLevel> analyzeTypeMap = getAppAnalyzeTypeMap(from);

        for (String appId : appIds) {
            if (analyzeTypeMap.containsKey(appId)) {
                analyzeTypeMap.put(appId, analysisLevel);
                LogFacade.logVerbose("Setting AppId", appId, "with AppAnalyzeType", analysisLevel);
            }
        }

        saveAppAnalyzeTypeMap(from, analyzeTypeMap);
    }

    public void setWifiNetworkScannedCount(int wifiNetworkScannedCount) {
        putInt("WIFI_NETWORK_SCANNED_COUNT", wifiNetworkScannedCount);
    }

    public int getWifiNetworkScannedCount() {
        return getInt("WIFI_NETWORK_SCANNED_COUNT", 0);
    }

    public void setLastConnectedWifiNetworks(Set<WifiNetworkInfo> lastConnectedWifiNetworkInfos) {
        // Overwrites the stored JSON with the whole set; a null argument is written as the JSON
        // text "null".
        putString("LAST_CONNECTED_WIFI_NETWORKS", new Gson().toJson(lastConnectedWifiNetworkInfos));
    }

    /**
     * A missing or empty string gives a new empty LinkedHashSet. Otherwise Gson builds the set
     * from the JSON, and a stored "null" yields null. Parse errors are not caught here.
     */
    public Set<WifiNetworkInfo> getLastConnectedWifiNetworks() {
        String lastConnectedNetworksStr = getString("LAST_CONNECTED_WIFI_NETWORKS", null);

        if (StringUtils.isEmpty(lastConnectedNetworksStr)) {
            return new LinkedHashSet<>();
        }


        Type type = new TypeToken<Set<WifiNetworkInfo>>() {
        }.getType();
        return new Gson().fromJson(lastConnectedNetworksStr, type);
    }

    public void setWifiNetworkAttackCount(int wifiNetworkAttackCount) {
        putInt("WIFI_NETWORK_ATTACK_COUNT", wifiNetworkAttackCount);
    }

    public int getWifiNetworkAttackCount() {
        return getInt("WIFI_NETWORK_ATTACK_COUNT", 0);
    }

    public boolean isFirstScanCompleted() {
        return getBoolean("FIRST_SCAN_COMPLETED", false);
    }

    public void setFirstScanCompleted(boolean isFirstScanCompleted) {
        putBoolean("FIRST_SCAN_COMPLETED", isFirstScanCompleted);
    }

    /**
     * Generic int reader for any key, with the caller's default when the key is absent.
     */
    public int getIntSetting(String settingName, int defaultValue) {
        return getInt(settingName, defaultValue);
    }


    public void setAppsDetectionSettings(int appsDetectionSettings) {
        putInt("APPS_DETECTION_SETTINGS", appsDetectionSettings);
    }

    public void setNetworkDetectionSettings(int networkDetectionSettings) {
        putInt("NETWORK_DETECTION_SETTINGS", networkDetectionSettings);
    }

    public void setDeviceDetectionSettings(int deviceDetectionSettings) {
        putInt("DEVICE_DETECTION_SETTINGS", deviceDetectionSettings);
    }

    public boolean isFileScanEnabled() {
        // Boolean.FALSE is unboxed to false for the default.
        return getBoolean("ENABLE_FILE_SCAN", Boolean.FALSE);
    }

    /**
     * Saves a stream either as raw bytes at the given path or, when decrypt is true, as
     * codec-encoded text through writeFileContent. It returns false on any IOException and true
     * otherwise.
     */
    public boolean saveStreamToFile(InputStream iStream, String file, boolean decrypt) {
        BufferedReader reader = null;
        InputStreamReader isReader = null;
        try {
            if (!decrypt) {
                // copy to file.
                IOUtils.copy(iStream, new FileOutputStream(new File(file)));
            } else {
                StringBuilder yaraData = new StringBuilder();
                String line;
                // This reader uses the platform default charset, while writeFileContent writes
                // UTF-8.
                isReader = new InputStreamReader(iStream);
                reader = new BufferedReader(isReader);

                // Every line, including the last, is given a "\n" terminator, so the encoded text
                // always ends with a newline when the stream is not empty.
                while ((line = reader.readLine()) != null) {
                    yaraData.append(line).append("\n");
                }
                LogFacade.logVerbose(file + " file content: " + yaraData);
                writeFileContent(file, codec.encode(yaraData.toString()));
            }
            LogFacade.logInfo("finished saving file " + file);
        } catch (IOException e) {
            // The finally block still runs before this return, so the readers are closed on
            // failure as well.
            return false;
        } finally {
            // Close failures are ignored so that they cannot change the true or false result
            // already chosen.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (isReader != null) {
                    isReader.close();
                }
            } catch (IOException ignored) {
            }
        }

        return true;
    }

    /**
     * Reads a private file through readFileContent, so lines are joined with no separator, and
     * decodes the text with the codec when decrypt is true. It returns null when reading throws an
     * IOException.
     */
    public String readFileWithOptionalDecryption(String file, boolean decrypt) {
        String content;
        try {
            content = readFileContent(file);
            if (decrypt) {
                content = codec.decode(content);
                LogFacade.logVerbose(file, "file content:", content);
            }
        } catch (IOException e) {
            return null;
        }

        return content;
    }

    /**
     * Applies the Android-specific keys and then the base configuration with AWS data settings
     * enabled. The returned set merges the interval keys that changed in both steps.
     */
    public HashSet<String> applyDeviceConfiguration(AndroidDeviceConfiguration configuration) {
        HashSet<String> settingsToNotify = new HashSet<>();
        setShouldDetectBlueborneVulnerability(configuration.shouldDetectBlueborneVulnerability());

        // Google services configuration
        setStringConfig(configuration, "google_services_config_json", null);

        // app list in SDK
        setBooleanConfig(configuration, shouldSdkSendAppListKey, false);

        // The current stored interval is read as an argument before setIntConfigWithInterval
        // writes the new one, so a change from the old value is detected.
        setIntConfigWithInterval(configuration, "sdk_jobs_interval", defaultSyncInterval,
                settingsToNotify, getSdkJobsInterval());
        // Detection types
        setStringConfig(configuration, "DETECTIONS_ANDROID", null);

        // Device ID
        setDeviceId(configuration.getDeviceId());
        setDeviceManagement(configuration.getDeviceManagment());
        // Passing true means the AWS data-bucket and policy keys are also written.
        settingsToNotify.addAll(applyBaseConfiguration(configuration, true));
        return settingsToNotify;
    }

    /**
     * Writes each base setting from the configuration and returns a new set holding the keys among
     * SCAN_DEVICE_DETECTED_ATTRIBUTES_INTERVAL, SEND_DEVICE_INFO_INTERVAL, mitm_schedule_interval
     * and get_dynamic_configuration_interval whose stored values changed. Other settings are
     * overwritten without being reported.
     */
    public HashSet<String> applyBaseConfiguration(BaseDeviceConfiguration dc, boolean applyAwsConfiguration) {
        HashSet<String> settingsToNotify = new HashSet<>();
        setScanDeviceDetectedAttributesInterval(dc.getScanDeviceDetectedAttributesInterval(), settingsToNotify);
        setFullScanSmsHistoryTimePeriod(dc.getScanSMSHistoryMessagesTimePeriod());
        setPeriodicScanSmsHistoryTimePeriod(dc.getPeriodicScanSMSHistoryMessagesTimePeriod());
        setScanSmsCountLimit(dc.getScanSMSCountLimit());
        setSendSmsContent(dc.isSendSMSContent());
        setFileUploadTimeoutMillis(dc.getFileUploadTimeoutInMillis());
        setSendDeviceInfoInterval(dc.getSendDeviceInfoInterval(), settingsToNotify);
        setSendNetworkStatsInterval(dc.getSendNetworkStatsInterval());
        setSendDeviceInfoUsbInterval(dc.getSendDeviceInfoUsbOnInterval());
        setServerConnectivityDelayThreshold(dc.getServerConnectivityDelayThreshold());
        setAppUploadFrequencyThreshold(dc.getAppUploadFrequencyThreshold());
        setShouldDownloadMmsAttachment(dc.shouldDownloadMmsAttachment());
        setShouldDetectStageFright(dc.shouldDetectStageFright());
        setMediaCrashAlertThreshold(dc.mediaCrashAlertThreshold());
        setMediaCrashAlertTurnOffThreshold(dc.mediaCrashAlertTurnOffThreshold());
        setApiEnabled(dc.isDeviceApiEnabled());
        setShouldUploadDailyLogs(dc.shouldUploadDailyLogs());
        setShouldDetectArpPoisoning(dc.shouldDetectArpPoisoning());
        setArpRecordLifetimeMillis(dc.getArpRecordLifetimeMillis());
        setCaptiveCacheTimeMillis(dc.getCaptiveCacheTimeMillis());
        setArpHighSensitivity(dc.isArpHighSensitivity());
        setMitmScheduleInterval(dc.getMitmScheduleInterval(), settingsToNotify);
        setMitmConnectivityGracePeriod(dc.getMitmConnectivityGracePeriod());
        // Both of these methods write their key even when the configuration lacks it, storing "[]"
        // or "" respectively.
        setExternalMitmSitesFromConfiguration(dc);
        setSharedSseCustomerKeyFromConfiguration(dc);
        setShouldCollectGeoLocation(dc.shouldCollectGeoLocation());
        setFastAnalysisThreshold(dc.getFastAnalysisAnalyticsThreshold());
        setShouldDetectRootAdvanced(dc.shouldDetectRootAdvanced());
        setBulkModeInterval(dc.getBulkModeInterval());
        setBulkCountThreshold(dc.getBulkCountThreshold());
        setBulkTimeThreshold(dc.getBulkTimeThreshold());
        setGcmBulkTimeThreshold(dc.getGcmBulkTimeThreshold());
        setGcmBulkServiceDelay(dc.getGcmBulkServiceDelay());

        setAwsSharedBucketName(dc.getAwsSharedBucketName());
        setAwsSharedRegionKey(dc.getAwsSharedRegionKey());
        setAwsSharedAccessKey(dc.getAwsSharedAccessKey());
        setAwsSharedSecretKey(dc.getAwsSharedSecretKey());
        setDescriptionKey(dc.getDescriptionKey());

        // When false, the data-bucket, region, key and policy values stored earlier stay
        // unchanged.
        if (applyAwsConfiguration) {
            setAwsDataBucketName(dc.getAwsDataBucketName());
            setAwsDataRegion(dc.getAwsDataRegion());
            setAwsDataAccessKey(dc.getAwsDataAccessKey());
            setAwsDataSecretKey(dc.getAwsDataSecretKey());
            setPolicyKey(dc.getPolicyKey());
            setPolicySseCustomerKey(dc.getPolicySseCustomerKey());
        }

        setThreatFactorsLimit(dc.getGetThreatFactorsLimit());
        setSecurityPatchMaxDateAllowed(dc.getSecurityPatchMaxDateAllowed());
        setGeoLocationValidTimeMin(dc.getGeoLocationValidTimeMin());
        setResendablePropertiesInterval(dc.getResendablePropertiesInterval());

        setShouldRequestAccessibilityPermission(dc.shouldRequestAccessibilityPermission());
        setShouldCheckBluetoothPairing(dc.shouldCheckBluetoothPairing());

        // The stored interval is read as an argument before the new value is written, so a change
        // is caught; the default applies when the configuration lacks the key.
        setIntConfigWithInterval(dc, "get_dynamic_configuration_interval",
                dynamicConfigInterval, settingsToNotify, getDynamicConfigurationInterval());

        setVerityModeChangeThreshold(dc.getVerityModeChangeThreshold());

        // The JSON array literal is stored when the configuration lacks the key;
        // getUnofficialRomList parses whatever ends up stored.
        setStringConfig(dc, "unofficial_rom_list",
                "[\"AOSP\",\"aosp\" ,\"lineage\", \"Cyanogen\", \" CM \", \".CM.\", \"paranoid\", \"Resurrection Remix\", \"dirtyunicorn\",\"dirty unicorn\",\"dirty_unicorn\",\"dirtycorn\",\"miui\",\"ominrom\",\"omni\",\"SlimROMs\",\"Ubuntu\", \"aokp\",\"carbon\",\"pac-rom\",\"cataclysm\",\"xenonhd\",\"blisspop\",\"euphoiria\",\"euphoriaos\",\"euphoria_os\", \"viper\",\"xosp\",\"Flyme\",\"copperheados\", \"copperhead_os\"]");
        // Same default mechanism for the package list that getUnofficialRomPackageList parses.
        setStringConfig(dc, "unofficial_rom_package_list",
                "[\"com.aosp\" ,\"com.lineage\", \"com.cyanogen\", \"com.cm\", \"com.paranoid\", \"com.dirtyunicorn\",\"com.dirty_unicorn\",\"com.dirtycorn\", \"com.miui\",\"com.ominrom\",\"com.omni\",\"com.aokp\",\"com.carbon\",\"com.pac-rom\",\"com.cataclysm\",\"com.xenonhd\",\"com.blisspop\",\"com.euphoiria\",\"com.euphoriaos\",\"com.euphoria_os\",\"com.viper\",\"com.xosp\",\"com.flyme\",\"com.copperheados\",\"com.copperhead_os\"]");

        setApkBackupLifetimeMin(dc.getApkBackupLifeTime());
        setApkBackupMaxStorageMb(dc.getApkBackupMaxStorageMb());

        // Defaults to true when the configuration lacks the key or reading it fails.
        setBooleanConfig(dc, "remove_sticky_notification_enabled", true);

        // Set last, after every other key has been written, so hasDeviceConfiguration reports true
        // only once a full pass has finished.
        setHasDeviceConfiguration(true);

        return settingsToNotify;
    }

    public boolean isMaliciousAppsDataCleared() {
        return getBoolean("MALICIOUS_APPS_DATA_CLEARED", false);
    }

    public void setMaliciousAppsDataCleared(boolean maliciousAppsDataCleared) {
        putBoolean("MALICIOUS_APPS_DATA_CLEARED", maliciousAppsDataCleared);
    }

    public boolean isMaliciousNetworkDataCleared() {
        return getBoolean("MALICIOUS_NETWORK_DATA_CLEARED", false);
    }

    public void setMaliciousNetworkDataCleared(boolean maliciousNetworkDataCleared) {
        putBoolean("MALICIOUS_NETWORK_DATA_CLEARED", maliciousNetworkDataCleared);
    }

    public boolean isMaliciousDeviceSettingsDataCleared() {
        return getBoolean("MALICIOUS_DEVICE_SETTINGS_DATA_CLEARED", false);
    }

    public void setMaliciousDeviceSettingsDataCleared(boolean maliciousDeviceSettingsDataCleared) {
        putBoolean("MALICIOUS_DEVICE_SETTINGS_DATA_CLEARED", maliciousDeviceSettingsDataCleared);
    }

    public boolean isRootingDataCleared() {
        return getBoolean("ROOTING_DATA_CLEARED", false);
    }

    public void setRootingDataCleared(boolean rootingDataCleared) {
        putBoolean("ROOTING_DATA_CLEARED", rootingDataCleared);
    }

    /**
     * Reads the configuration value as a long with an int default, reports the key when it differs
     * from oldSettingValue, and then stores it under the same key. The caller must read
     * oldSettingValue before this call.
     */
    protected void setIntConfigWithInterval(BaseDeviceConfiguration dc, String key,
                                            int defaultValue, HashSet<String> settingsToNotify, long oldSettingValue) {
        long newInterval = getLongConfig(dc, key, defaultValue);
        addIfChanged(newInterval, oldSettingValue, key, settingsToNotify);
        putLong(key, newInterval);
    }

    /**
     * Returns the configuration's long value for the key, or defaultValue when the key is absent
     * or reading it throws. The exception is logged.
     */
    public long getLongConfig(BaseDeviceConfiguration deviceConfiguration, String key, long defaultValue) {
        try {
            if (deviceConfiguration.containsKey(key)) {
                defaultValue = deviceConfiguration.getLong(key);
            }
        } catch (Exception ex) {
            LogFacade.logError("setLongConfig: Failed to get value from key: " + key, ex);
        }
        return defaultValue;
    }

    /**
     * Always writes the key. It stores defaultValue when the key is absent or reading throws, and
     * otherwise stores the configuration's value.
     */
    protected void setBooleanConfig(BaseDeviceConfiguration dc, String key, boolean defaultValue) {
        boolean value = defaultValue;
        try {
            if (dc.containsKey(key)) {
                value = dc.getBoolean(key, defaultValue);
            }
        } catch (Exception ex) {
            LogFacade.logError("setBooleanConfig: Failed to get value from key: " + key, ex);
        } finally {
            putBoolean(key, value);
        }
    }

    /**
     * Always writes the key, and a null value, whether from a null default or from the
     * configuration, is stored as "". For example, a missing key with a null default stores "".
     */
    protected void setStringConfig(BaseDeviceConfiguration dc, String key, String defaultValue) {
        String value = defaultValue;
        try {
            if (dc.containsKey(key)) {
                value = dc.getStringOrDefault(key, defaultValue);
            }
        } catch (Exception ex) {
            LogFacade.logError("setStringConfig: Failed to get value from key: " + key, ex);
            // The finally block applies the same null-to-"" step, so the value stored after an
            // exception comes out the same.
            value = (value == null) ? "" : value;
        } finally {
            value = (value == null) ? "" : value;
            putString(key, value);
        }
    }

    public long getSdkJobsInterval() {
        // Reads the value written by applyDeviceConfiguration through setIntConfigWithInterval.
        return getLong("sdk_jobs_interval", defaultSyncInterval);

    }

    public void setDynamicConfigurationInterval(Long newInterval, HashSet<String> settingsToNotify) {
        // newInterval is unboxed for the comparison and the write, so a null argument throws
        // NullPointerException before anything is stored.
        addIfChanged(newInterval, getDynamicConfigurationInterval(), "get_dynamic_configuration_interval", settingsToNotify);
        putLong("get_dynamic_configuration_interval", newInterval);
    }

    public long getDynamicConfigurationInterval() {
        return getLong("get_dynamic_configuration_interval",
                dynamicConfigInterval);
    }

    /**
     * Stores the detection types as JSON.
     */
    protected void setDetections(Detections detections) {
        // A null argument is serialized as the JSON text "null", which getDetections treats as
        // nothing stored.
        String jsonDetections = new Gson().toJson(detections);
        putString("DETECTIONS_ANDROID", jsonDetections);
    }

    /**
     * Loads the detection types, or empty ones when none are stored or they can't be parsed.
     */
    Detections getDetections() {
        // Always returns a non-null Detections object.
        Detections detections = null;
        try {
            String detectionsJson = getString("DETECTIONS_ANDROID", null);
            if (StringUtils.isNotEmpty(detectionsJson)) {
                detections = new Gson().fromJson(detectionsJson, Detections.class);
            }

            // A value returned here is already fixed, so the finally reassignment below does not
            // change it.
            if (detections != null) {
                return detections;
            }
        } catch (Exception e) {
            LogFacade.logError("Failed to parse Detections", e);
        } finally {
            // Runs after a parse failure or when nothing usable was stored, and gives the
            // fallthrough path a new empty Detections to return.
            detections = new Detections();
        }
        return detections;
    }

    /**
     * Returns the stored root detection settings. If reaching the nested Root throws, the
     * exception is logged and a new Root is returned instead.
     */
    public Detections.DetectionsAndroid.Root getRootDetectionRoot() {
        Detections.DetectionsAndroid.Root root;

        try {
            Detections detections = getDetections();
            root = detections.getDetectionsAndroid().getRoot();
        } catch (Exception e) {
            LogFacade.logError("Failed to get Detections.DetectionsAndroid.Root", e);
            root = new Detections.DetectionsAndroid.Root();
        }

        return root;
    }

    /**
     * A null cause is ignored and the stored value is kept. A serialization failure is logged and
     * the stored value is also left unchanged.
     */
    public void setRootDetectionCause(RootDetectionCause rootDetectionCause) {
        if (rootDetectionCause != null) {
            try {
                String rootDetectionCauseInJson = new Gson().toJson(rootDetectionCause);
                putString("ROOT_DETECTION_CAUSE", rootDetectionCauseInJson);
            } catch (Exception ex) {
                LogFacade.logError("Failed to setRootDetectionCause", ex);
            }
        }
    }

    /**
     * Never returns null. A missing value, an empty string, a stored "null" or a parse failure
     * each give a new RootDetectionCause.
     */
    public RootDetectionCause getRootDetectionCause() {
        RootDetectionCause rootDetectionCause = null;

        try {
            String rootDetectionCauseInJson = getString("ROOT_DETECTION_CAUSE", null);

            if (StringUtils.isNotEmpty(rootDetectionCauseInJson)) {
                rootDetectionCause = new Gson().fromJson(rootDetectionCauseInJson, RootDetectionCause.class);
            }
        } catch (Exception e) {
            LogFacade.logError("Failed to getRootDetectionCause", e);
            rootDetectionCause = new RootDetectionCause();
        } finally {
            if (null == rootDetectionCause) {
                rootDetectionCause = new RootDetectionCause();
            }
        }

        return rootDetectionCause;
    }

    /**
     * These RetryState overrides return true whatever is stored.
     */
    @Override
    public boolean isExpired() {
        return true;
    }

    @Override
    public boolean isDown() {
        return true;
    }

    @Override
    public long getVerityModeChangeThresholdInMillis() {
        // Default of 43200000 ms, which is twelve hours; applyBaseConfiguration overwrites it from
        // the configuration.
        return getLong("veritymode_change_threshold", 43200000L);
    }

    public void setVerityModeChangeThreshold(long dmVerityChangeThreshold) {
        putLong("veritymode_change_threshold", dmVerityChangeThreshold);
    }

    @Override
    public long getVerityModeLastCheckInMillis() {
        // Defaults to 0 until a check time has been stored.
        return getLong("veritymode_last_check_time_millis", 0L);
    }

    @Override
    public void setVerityModeLastCheckInMillis(long dmVerityLastCheck) {
        putLong("veritymode_last_check_time_millis", dmVerityLastCheck);
    }

    @Override
    public int getAndroidVersionInVerityModeLastCheck() {
        // Defaults to 0 until a check has stored the Android version.
        return getInt("android_version_in_veritymode_last_check", 0);
    }

    @Override
    public void setAndroidVersionInVerityModeLastCheck(int androidVer) {
        putInt("android_version_in_veritymode_last_check", androidVer);
    }

    @Override
    public String getVerityModeLastValue() {
        // Returns null until a value has been stored, unlike most string getters here, which
        // default to "".
        return getString("veritymode_last_value", null);
    }

    @Override
    public void setVerityModeLastValue(String dmVerityLastValue) {
        putString("veritymode_last_value", dmVerityLastValue);
    }

    @Override
    public boolean shouldSkipVeritymodeResult() {
        return getBoolean("veritymode_skip_prop", false);
    }

    @Override
    public void setSkipVeritymodeResult(boolean skipVerityMode) {
        putBoolean("veritymode_skip_prop", skipVerityMode);
    }

    public void setAppInstallationData(AndroidAppsWrapper appsWrapper) {
        // A null wrapper is ignored and the stored data is kept; clearAppInstallationData removes
        // it instead.
        if (appsWrapper != null) {
            String appInstallationData = new Gson().toJson(appsWrapper);
            putString("APP_INSTALLATION_DATA", appInstallationData);
        }
    }

    /**
     * Returns null when nothing is stored or when the stored JSON fails to parse; the failure is
     * logged.
     */
    public AndroidAppsWrapper getAppInstallationData() {
        try {
            String appInstallationDataInJson = getString("APP_INSTALLATION_DATA", null);

            if (StringUtils.isNotEmpty(appInstallationDataInJson)) {
                return new Gson().fromJson(appInstallationDataInJson, AndroidAppsWrapper.class);
            }
        } catch (Exception ex) {
            LogFacade.logError("Failed to getAppInstallationData", ex);
        }

        return null;
    }

    public void clearAppInstallationData() {
        // Removes the key through the inherited clearSetting, so the getter then returns null.
        clearSetting("APP_INSTALLATION_DATA");
    }


    public boolean isDeveloperModeEnabled() {
        return getBoolean("developer_mode_enabled", false);
    }

    public void setDeveloperModeEnabled(boolean enabled) {
        putBoolean("developer_mode_enabled", enabled);
    }

    public int getApkBackupLifetimeMin() {
        // applyBaseConfiguration overwrites this from the configuration's backup lifetime.
        return getInt("apk_backup_lifetime_min", AndroidDeviceConfiguration.DEFAULT_APK_BACKUP_LIFETIME_MIN);
    }

    public void setApkBackupLifetimeMin(int apkBackupLifetimeMin) {
        putInt("apk_backup_lifetime_min", apkBackupLifetimeMin);
    }

    public int getApkBackupMaxStorageMb() {
        // Defaults to 100 until a configuration stores a value.
        return getInt("apk_backup_max_storage_mb", 100);
    }

    public void setApkBackupMaxStorageMb(int apkBackupMaxStorageMb) {
        putInt("apk_backup_max_storage_mb", apkBackupMaxStorageMb);
    }

    /**
     * Checks membership in a settingsToNotify set of the kind returned by
     * applyDeviceConfiguration; a null set gives false.
     */
    @Override
    public boolean containsKey(HashSet<String> settingsToNotify, String settings) {
        return settingsToNotify != null && settingsToNotify.contains(settings);
    }

    /**
     * Always returns false, whatever is stored.
     */
    public boolean isRootCheckSkipped() { return false; }

    public long getAppListScanTimestamp() {
        return getLong("APP_LIST_SCAN_TIMESTAMP", 0L);
    }

    public void setAppListScanTimestamp(long timestamp) {
        putLong("APP_LIST_SCAN_TIMESTAMP", timestamp);
    }

    public int getLastScannedAppListHash() {
        // Returns -1 until an app list hash has been stored with setLastScannedAppListHash.
        return getInt("last_scanned_applist_hash", -1);
    }

    public void setLastScannedAppListHash(int appListHash) {
        putInt("last_scanned_applist_hash", appListHash);
    }


}
