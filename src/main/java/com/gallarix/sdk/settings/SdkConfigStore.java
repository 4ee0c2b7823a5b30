/*
 * Persists the SDK's device configuration and identity values on top of DeviceSettings.
 * applyConfiguration copies a DeviceConfiguration into individual settings and marks the
 * configuration as present. Detection types, API key, device UUID and API source are stored
 * encrypted through the codec, by setEncryptedString and getDecryptedString, which must be paired
 * for the same key. The down and expired checks both read the same NETWORK_DETECTION_SETTINGS
 * integer.
 */
package com.gallarix.sdk.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.sdk.config.model.DeviceConfiguration;
import com.gallarix.sdk.config.remote.model.detection.DetectionType;
import com.gallarix.sdk.config.remote.model.detection.DetectionTypesConfig;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;

public final class SdkConfigStore extends DeviceSettings {
   public static final SdkConfigStore.Companion Companion = new SdkConfigStore.Companion();

   public SdkConfigStore(Context ctx, SharedPreferences defaultPreferences, JsonConverter gsonUtils, NativeApi nativeApi) {
      super(ctx, defaultPreferences, gsonUtils, nativeApi);
   }

   /**
    * Only the three interval setters receive the result set, so any entries in the returned set
    * come from them. Geo location collection is always switched on, whatever the configuration
    * holds. The has-configuration flag is written last, after every other value.
    */
   public final HashSet<String> applyConfiguration(DeviceConfiguration newConfiguration) {
      HashSet<String> result = new HashSet<>();
      this.setSendDeviceInfoInterval(newConfiguration.getSendDeviceInfoInterval(), result);
      this.setShouldDetectArpPoisoning(newConfiguration.shouldDetectArpPoisoning());
      this.setArpRecordLifetimeMillis(newConfiguration.getArpRecordLifetimeMillis());
      this.setCaptiveCacheTimeMillis(newConfiguration.getCaptiveCacheTimeMillis());
      this.setArpHighSensitivity(newConfiguration.isArpHighSensitivity());
      this.setMitmScheduleInterval(newConfiguration.getMitmScheduleInterval(), result);
      this.setMitmConnectivityGracePeriod(newConfiguration.getMitmConnectivityGracePeriod());
      this.setExternalMitmSites(newConfiguration.getExternalSites());
      this.setShouldCollectGeoLocation(true);
      this.setShouldDetectRootAdvanced(newConfiguration.shouldDetectRootAdvanced());
      this.setBulkModeInterval(newConfiguration.getBulkModeInterval());
      this.setBulkCountThreshold(newConfiguration.getBulkCountThreshold());
      this.setBulkTimeThreshold(newConfiguration.getBulkTimeThreshold());
      this.setThreatFactorsLimit(newConfiguration.getThreatFactorsLimit());
      this.setSecurityPatchMaxDateAllowed(newConfiguration.getSecurityPatchMaxDateAllowed());
      this.setGeoLocationValidTimeMin(newConfiguration.getGeoLocationValidTimeMin());
      this.setShouldCheckBluetoothPairing(newConfiguration.shouldCheckBluetoothPairing());
      this.setDynamicConfigurationInterval(Long.valueOf(newConfiguration.getDynamicConfigurationInterval()), result);
      this.setVerityModeChangeThreshold(newConfiguration.getVeritymodeChangeThreshold());
      this.setShouldDetectBlueborneVulnerability(newConfiguration.shouldDetectBlueborneVulnerability());
      this.setDetections(newConfiguration.getDetectionsAndroid());
      this.saveDetectionTypes(newConfiguration.getDetectionTypes());
      this.setServerApiSource(newConfiguration.getServerAPISource());
      this.setHasDeviceConfiguration(true);
      return result;
   }

   private final void saveDetectionTypes(List<? extends DetectionType> detectionTypes) {
      LogFacade.logVerbose(new Object[]{"setDetectionTypesConfig", detectionTypes});
      // Null leaves the previously stored list untouched.
      if(detectionTypes != null) {
         this.setEncryptedString("DETECTION_TYPES", (new Gson()).toJson(detectionTypes));
      }

   }

   public final DetectionTypesConfig getDetectionTypesConfig() {
      Type collectionType = (new TypeToken<List<DetectionType>>() {}).getType();
      String detectionTypes = this.getDecryptedString("DETECTION_TYPES", null);
      DetectionTypesConfig config;
      // If nothing is stored, a default DetectionTypesConfig is returned instead of null.
      if(detectionTypes == null) {
         config = new DetectionTypesConfig();
      } else {
         List detectionTypesList = (new Gson()).fromJson(detectionTypes, collectionType);
         config = new DetectionTypesConfig(detectionTypesList);
      }

      LogFacade.logVerbose(new Object[]{"getDetectionTypesConfig", config});
      return config;
   }

   @Override
   public boolean isDown() {
      int networkDetectionSettings = this.getIntSetting("NETWORK_DETECTION_SETTINGS", 0);
      // The default 0 counts as down, as does 3. A value of 1 or 2 does not.
      return networkDetectionSettings == 3 || networkDetectionSettings == 0;
   }

   @Override
   public boolean isExpired() {
      int networkDetectionSettings = this.getIntSetting("NETWORK_DETECTION_SETTINGS", 0);
      // 0 counts as expired here too, so an unset value makes both isDown and isExpired true. Only
      // 1 makes neither true.
      return networkDetectionSettings == 0 || networkDetectionSettings == 2;
   }

   public final void setApiKey(String apiKey) {
      this.setEncryptedString("api_key", apiKey);
   }

   public final String getApiKey() {
      String apiKey = this.getDecryptedString("api_key", "");
      return apiKey;
   }

   public final void setDeviceUuid(String uuid) {
      this.setEncryptedString("device_uuid", uuid);
   }

   public final String getDeviceUuid() {
      String uuid = this.getDecryptedString("device_uuid", "");
      return uuid;
   }

   /**
    * A null source is stored as null, so later reads fall back to the fixed default in
    * getServerApiSource.
    */
   private final void setServerApiSource(String apiSource) {
      this.setEncryptedString("server_api_source", apiSource);
   }

   public final String getServerApiSource() {
      String apiSource = this.getDecryptedString("server_api_source", "ZONE_ALARM");
      return apiSource;
   }

   /**
    * Stores the value encrypted with the store's codec (its key comes from the native library).
    */
   private void setEncryptedString(String key, String value) {
      this.putString(key, value == null ? null : this.codec.encode(value));
   }

   private String getDecryptedString(String key, String defaultValue) {
      String value = this.getString(key, null);
      // The default is returned as given and is never passed through the codec. Only a stored
      // value is decoded.
      return value == null ? defaultValue : this.codec.decode(value);
   }

   public final void setComponentsActivated(boolean activated) {
      this.putBoolean("components_activated", activated);
   }

   public final boolean isPolicyDownloadPending() {
      return this.getBoolean("policy_download_pending", false);
   }

   /**
    * Base URL of the SDK gateway, stored under "gateway_url"; ServerApiInvoker appends
    * "/prod/" and the API name.
    */
   public final String getGatewayUrl() {
      return this.getString("gateway_url", "https://sdk-gateway.example");
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
