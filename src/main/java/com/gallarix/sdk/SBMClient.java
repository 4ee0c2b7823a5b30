package com.gallarix.sdk;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Top level entry point of the SDK.
 * <p/>
 * Create an SBMClient instance through {@link Builder} with an application id string.
 */
public final class SBMClient {
    /**
     * Sent once per install, only to the host package, when the apps analysis first completes (see
     * ScanControllerImpl.markFirstScanCompleted).
     */
    public static final String ACTION_FIRST_SCAN = "com.gallarix.sdk.ACTION_FIRST_SCAN_COMPLETED";
    public static final String ACTION_STATUS_CHANGED = "com.gallarix.sdk.ACTION_STATUS_CHANGED";
    public static final String ACTION_APP_INSTALLATION_CHANGE = "com.gallarix.sdk.ACTION_APP_INSTALLATION_CHANGE";
    public static final String ACTION_APP_INSTALLATION_CHANGE_EXTRA_DATA = "com.gallarix.sdk.ACTION_APP_INSTALLATION_CHANGE_EXTRA_DATA";
    public static final String MESSAGE_PROVIDER_KEY = "provider";
    public static final String MESSAGE_PROVIDER_VALUE = "GallaRixMobile";
    private SBMAuthorizationCallback authorizationCallback;
    private SBMClientImpl core;

    /**
     * If the core cannot be created, the failure goes to the authorization callback and the
     * exception on to build()'s caller; a later build() tries again.
     */
    private SBMClient(Context context, String apiKey, SBMAuthorizationCallback authCallback,
                      SBMLoggerCallback loggerCallback, boolean debug) {
        authorizationCallback = authCallback;
        try {
            core = SBMClientImpl.getInstance(context, apiKey, loggerCallback, debug);
        } catch (Exception e) {
            // With no authorization callback set, an init failure is reported nowhere.
            if (authCallback != null)
                authCallback.onAuthorizationCompleted(false, new SBMEventResult(SBMEventResult.AUTHORIZATION_FAILURE_EVENT_TYPE,
                        "Failed to init sdk"));
            throw e;
        }
    }

    /**
     * Initializes the SDK; the authorization result is reported to the {@link SBMAuthorizationCallback}.
     */
    public void initialize() {
        // The callback captured by the Builder receives the authorization outcome.
        core.initialize(authorizationCallback);
    }

    /**
     * Checks whether the first scan is already completed.
     */
    public boolean isFirstScanCompleted() {
        return core.isEnabled();
    }

    /**
     * Scan the device for one or more threats.
     *
     * @param callback       a callback that receives the scan results.
     * @param detectionTypes detection types of {@link SBMDetectionType} to be performed; all types when empty.
     */
    public void scan(SBMScanCallback callback, int timeDelta, TimeUnit timeUnit,
                     @SBMDetectionType.DetectionType int... detectionTypes) {
        // timeDelta is read in timeUnit as the scan timeout. Null or empty detectionTypes selects
        // all types.
        core.startScan(callback, timeDelta, timeUnit, detectionTypes);
    }

    /**
     * Scans the given file.
     *
     * @param callback callback that will be called on scan completion.
     * @param hashCode the file to scan.
     */
    public void scanFile(SBMFileScanCallback callback, String hashCode) {
        core.startFileScan(callback, hashCode);
    }

    /**
     * Returns the current status, in a map between category and details.
     */

    public Map<String, String> getCurrentStatus() {
        return core.getThreatGroups();
    }

    /**
     * Returns array of threat details in JSON form.
     */

    public JSONArray getDetails() {
        return core.getThreatDetailsJson();
    }

    /**
     * Sets the application/behaviour detection settings ({@link SBMDetectionSettings}).
     *
     * @param setting detection settings with type {@link SBMDetectionSettings}.
     */
    public void setAppsDetectionSettings(@SBMDetectionSettings.Settings int setting) {
        core.setAppsDetectionSettings(setting);
    }

    /**
     * Sets the network detection settings ({@link SBMDetectionSettings}).
     *
     * @param setting detection settings with type {@link SBMDetectionSettings}.
     */
    public void setNetworksDetectionSettings(@SBMDetectionSettings.Settings int setting) {
        core.setNetworksDetectionSettings(setting);
    }

    /**
     * Sets the root / device settings detection settings ({@link SBMDetectionSettings}).
     *
     * @param setting detection settings with type {@link SBMDetectionSettings}.
     */
    public void setDeviceDetectionSettings(@SBMDetectionSettings.Settings int setting) {
        core.setDeviceDetectionSettings(setting);
    }

    /**
     * Forwards an accessibility event to the SDK.
     */
    public void onAccessibilityEvent(AccessibilityEvent event) {
        core.onAccessibilityEvent(event);
    }

    /**
     * Reports whether a foreground service is running.
     */
    public void setForegroundServiceRunning(boolean isRunning) {
        core.setForegroundServiceRunning(isRunning);
    }

    /**
     * The id handed to callers is the core's install id.
     */
    public String getDeviceId() {
        return core.getInstallId();
    }

    public String getVersion() {
        return core.getLibraryVersion();
    }

    /**
     * Only the context and application id are required; the callbacks default to null and debug to
     * false.
     */
    public static final class Builder {
        private Context appContext;
        private String apiKey;
        private SBMLoggerCallback loggerCallback;
        private SBMAuthorizationCallback authorizationCallback;
        private boolean debug;

        /**
         * @param context   context; its application context is used.
         * @param gallaRix application id
         */
        public Builder(Context context, String gallaRix) {
            // Only the application context is kept, so the client does not hold on to a passed
            // Activity. A null context throws here.
            appContext = context.getApplicationContext();
            apiKey = gallaRix;
        }

        public Builder debug(boolean isDebug) {
            debug = isDebug;
            return this;
        }

        public Builder setLoggerCallback(SBMLoggerCallback loggerCallback) {
            this.loggerCallback = loggerCallback;
            return this;
        }

        public Builder setAuthorizationCallback(SBMAuthorizationCallback authorizationCallback) {
            this.authorizationCallback = authorizationCallback;
            return this;
        }

        /**
         * Each call constructs a new client and asks SBMClientImpl.getInstance for the core again.
         */
        public SBMClient build() {
            return new SBMClient(appContext, apiKey, authorizationCallback, loggerCallback, debug);
        }
    }
}
