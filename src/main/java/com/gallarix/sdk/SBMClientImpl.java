/*
 * Builds the single SDK client, wires its injected collaborators and drives authorization and
 * registration. initialize checks the grace period, then either restarts detection for an install
 * whose first-run flag is already cleared or starts device configuration. Local server events
 * reach onEvent and advance or undo that state. Apps, network and device detection each combine
 * the remote DetectionTypesConfig with a stored integer setting; turning an area off deletes its
 * stored threats once, tracked by a data-cleared flag. The first-run flag plus the authorized,
 * authorizationCompleted and lastResult fields decide isReady() and whether a result reaches the
 * callback.
 */
package com.gallarix.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.google.gson.Gson;
import com.gallarix.core.accessibility.CrashDialogDetector;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.http.IAjaxUtils;
import com.gallarix.core.common.logging.ILoggerCallback;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.service_manager.BaseService;
import com.gallarix.core.common.utils.ApiProxy;
import com.gallarix.core.common.utils.ForegroundServiceUtils;
import com.gallarix.core.common.utils.RootDetectionState;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.common.work_manager.worker.BaseWorker;
import com.gallarix.core.components.jobs.dex.LoadDexScheduler;
import com.gallarix.core.components.clearjob.DataClearManager;
import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;
import com.gallarix.core.components.services.BackgroundService;
import com.gallarix.core.components.services.NotificationBlockListener;
import com.gallarix.core.configuration.DeviceConfigurationManager;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.root.RootDetectionHelper;
import com.gallarix.core.root.RootDetectionScheduler;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.injection.Injector;
import com.gallarix.core.injection.component.ComponentInjector;
import com.gallarix.core.model.policy.details.PolicyMitigationDetails;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.core.policy.OddYaraDownloadScheduler;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.policy.enums.ThreatType;
import com.gallarix.core.registration.RegistrationResult;
import com.gallarix.core.retry_msg.EventMsgQueueJob;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.server.LocalServerListener;
import com.gallarix.core.server.LocalServerService;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.PropertyInfo;
import com.gallarix.core.threats.ThreatManager;
import com.gallarix.core.threats.ThreatStatusListener;
import com.gallarix.core.threats.notifications.ThreatStatusNotifier;
import com.gallarix.sdk.injection.SdkInjector;
import com.gallarix.sdk.config.remote.model.detection.DetectionTypesConfig;
import com.gallarix.sdk.settings.AuthorizationAttemptStore;
import com.gallarix.sdk.settings.SdkConfigStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the Gallarix Mobile Protection Engine
 */
public final class SBMClientImpl implements ComponentInjector, LocalServerListener {

    /**
     * Set once by getInstance; later calls return this object and ignore their own arguments.
     */
    private static SBMClientImpl instance = null;
    /**
     * Used as the android.util.Log tag and also passed as the tag argument to loadDex, startJob
     * and scheduleOneTimeJob.
     */
    private static final String logTag = "k";
    private static final Object instanceLock = new Object();
    private Context appContext;
    /**
     * These package-private fields are assigned by SBMClientMembersInjector. The constructor uses
     * utils, nativeApi, settings and scanner right after SdkInjector.inject returns, so at least
     * those must be set by then.
     */
    Utils utils;
    SdkConfigStore settings;
    RootDetectionHelper serviceClient;
    EventMsgQueueJob retryHelper;
    DeviceConfigurationManager deviceConfigurationManager;
    ThreatManager threatRepository;
    DevicePropertiesScheduler detectionController;
    RootDetectionScheduler rootDetectionController;
    RetrySendMsgManager retryManager;
    AppListManager appManager;
    OddYaraDownloadScheduler policyManager;
    LoadDexScheduler libraryUpgrader;
    IAjaxUtils ajaxUtils;
    ThreatStatusNotifier threatStatusNotifier;
    ScanController scanner;
    FileScanner fileScanner;
    MitmScheduler networkDetector;
    CrashDialogDetector deviceEventHandler;
    AppListProcessorManager securityNotifier;
    LocalServerService localServer;
    DataClearManager updateScheduler;
    ForegroundServiceUtils foregroundService;
    AuthorizationAttemptStore authorizer;
    NativeApi nativeApi;
    /**
     * Set to true only by fireAuthorizedEvent on a type 0 result and never cleared in this class;
     * addServerListener and isReady read it.
     */
    private boolean authorized = false;
    /**
     * Reset to false on each initialize call so the next result is delivered even if its type
     * repeats lastResult's.
     */
    private boolean authorizationCompleted = false;
    private SBMAuthorizationCallback authorizationCallback;
    /**
     * Last result passed to the callback, kept to drop a repeat of the same type.
     */
    private SBMEventResult lastResult = null;

    /**
     * A null or empty apiKey throws IllegalArgumentException after appContext is set. The try
     * catches only Error, so the IllegalStateException from checkNativeApi or any other
     * RuntimeException leaves the constructor and getInstance without setting instance.
     */
    private SBMClientImpl(
            Context context,
            String apiKey,
            final SBMLoggerCallback callback,
            boolean verbose) {
        appContext = context.getApplicationContext();
        if (TextUtils.isEmpty(apiKey)) {
            throw new IllegalArgumentException("apiKey is empty");
        }

        try {
            // init dagger first
            SdkInjector.inject(context, this);
            // Registering this object as the core component lets core workers, services and
            // receivers be injected through the inject overloads at the end of this class.
            Injector.setComponent(this);

            // init log after dagger
            setupLogging(callback, verbose);
            // utils is read here, so injection must already have happened.
            LogFacade.logInfo("init starts: " + utils.getUserAgent());

            // native api
            checkNativeApi();

            // Stored only after the native library check has passed.
            settings.setApiKey(apiKey);

            scanner.start(context);
            // Runs on every construction but keeps any id already stored.
            ensureInstallId();
        } catch (Error e) {
            Log.e(logTag, "failed to init sdk", e);
        }
    }

    /**
     * Maps info, warning and error to levels 0, 1 and 2 of SBMLoggerCallback; a null callback is
     * passed on to LogFacade as null.
     */
    private void setupLogging(final SBMLoggerCallback callback, boolean verbose) {
        LogFacade.setLogCallback(verbose, callback == null ? null : new ILoggerCallback() {
            @Override
            public void info(String message) {
                callback.onLog(0, message);
            }

            @Override
            public void warning(String message) {
                callback.onLog(1, message);
            }

            @Override
            public void error(String message) {
                callback.onLog(2, message);
            }
        });
    }

    /**
     * Loads the native library and requires both keys to be non-empty. Any failure logs which
     * check failed and throws IllegalStateException, which the constructor's catch of Error does
     * not intercept.
     */
    private void checkNativeApi() {
        boolean initialized = nativeApi.loadLibrary();
        String encryptionKey = nativeApi.getEncryptionKey();
        String dexKey = nativeApi.getDexKey();
        boolean emptyEncKey = org.apache.commons.lang3.StringUtils.isEmpty(encryptionKey);
        boolean emptyDexKey = org.apache.commons.lang3.StringUtils.isEmpty(dexKey);

        if(!initialized || emptyEncKey || emptyDexKey) {
            LogFacade.logDebug("We failed to init the native api lib. nativeApiInitialized:" + initialized + ", " +
                    "emptyEncKey:" + emptyEncKey + ", " +
                    "emptyDexKey:" + emptyDexKey);

            throw new IllegalStateException();
        }
    }

    /**
     * Double-checked lazy creation under instanceLock. Once the instance exists, the context,
     * apiKey, callback and verbose of later calls have no effect.
     */
    static SBMClientImpl getInstance(Context context, String apiKey, SBMLoggerCallback callback, boolean verbose) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new SBMClientImpl(context, apiKey, callback, verbose);
                }
            }
        }

        return instance;
    }

    /**
     * Creates a random UUID only when none is stored, so the id getInstallId returns stays the
     * same across launches.
     */
    private void ensureInstallId() {
        if (TextUtils.isEmpty(settings.getDeviceUuid())) {
            settings.setDeviceUuid(UUID.randomUUID().toString());
        }
    }

    /**
     * A null callback keeps the previously stored one. Outside the grace period the call reports
     * type 1 and stops services. Otherwise it attaches the server listener. If the first-run flag
     * is false and isFirstAuthorizationAttempt holds, it restarts components and reports success;
     * otherwise it only starts device configuration and leaves reporting to the event handlers.
     * Any Exception reports type 1.
     */
    void initialize(SBMAuthorizationCallback callback) {
        LogFacade.logInfo("initialize starts");

        // Cleared first so fireAuthorizedEvent delivers this call's first result even when it has
        // the same type as lastResult.
        authorizationCompleted = false;

        if (callback != null) {
            authorizationCallback = callback;
        }

        boolean isFirstRun;
        try {
            if (!authorizer.isWithinAuthorizationGracePeriod()) {
                SBMEventResult res = new SBMEventResult(1, "API key is not valid");
                fireAuthorizedEvent(res);

                stopAllServices();
                return;
            }

            addServerListener();

            startBackgroundServiceIfNeeded();

            // isRegistered returns the stored first-run flag, which onDeviceConfigurationReceived
            // sets to false on first registration.
            isFirstRun = isRegistered();

            if (!isFirstRun && authorizer.isFirstAuthorizationAttempt()) {
                LogFacade.logInfo("SBM was started and registered");

                // init oddyara
                policyManager.initOdd();

                // When the stored library version differs, handleSdkUpgrade loads dex and reruns
                // device configuration instead, so this call applies no detection types and
                // schedules no retries.
                if (!handleSdkUpgrade()) {
                    LogFacade.logInfo("Restarting components");

                    // get the detection types configuration
                    DetectionTypesConfig config = settings.getDetectionTypesConfig();

                    // apply detection types
                    applyDeviceDetection(config, null);
                    applyAppsDetection(config);
                    applyNetworkDetection(config, null);

                    // schedule retries
                    retryManager.scheduleHourly();
                    retryHelper.scheduleHourly();

                    updateScheduler.scheduleClear();
                }

                // schedule the daily device configuration flow
                deviceConfigurationManager.scheduleDaily(false);

                registerThreatStatusListener();

                // Success is reported only on this branch; the else branch leaves the callback to
                // the device configuration events.
                fireAuthorizedEvent(new SBMEventResult(0, null));
            } else {
                LogFacade.logInfo("on first run");
                // run device configuration
                deviceConfigurationManager.runDeviceConfigurationNow();
            }
        } catch (Exception e) {
            LogFacade.logError("Failed to init sdk", e);
            // ensure caller knows we failed to init
            fireAuthorizedEvent(new SBMEventResult(1, "Failed to init sdk"));
        }
    }

    // the background service is started only on Android N and N_MR1
    private void startBackgroundServiceIfNeeded() {

        // True only for API 24 and 25: at least N and below O.
        if (utils.isAndroidVersionGreaterOrEqualTo(Build.VERSION_CODES.N) && utils.isAndroidVersionLowerThan(Build.VERSION_CODES.O)) {
            Intent startServiceIntent = new Intent(appContext, BackgroundService.class);
            appContext.startService(startServiceIntent);
        }
    }

    /**
     * Broadcasts a status change only when the notification carries at least one action or threat;
     * a pair of null or empty lists is ignored.
     */
    private void registerThreatStatusListener() {
        threatStatusNotifier.registerListener(new ThreatStatusListener() {
            @Override
            public void onThreatStatusChanged(List<ThreatAction> actions, List<BasicThreatModel> threats) {
                if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(actions) || org.apache.commons.collections4.CollectionUtils.isNotEmpty(threats)) {
                    LogFacade.logInfo("Malware status has changed");
                    fireStatusChangedEvent();
                }
            }
        });
    }

    /**
     * Unregisters app receivers and reports the result's message as a type 1 authorization result.
     */
    private void onRegistrationFailed(RegistrationResult result) {
        appManager.unregisterReceivers();

        SBMEventResult res = new SBMEventResult(1, result.getMessage());
        fireAuthorizedEvent(res);
    }

    void startScan(
            SBMScanCallback callback,
            int timeout,
            TimeUnit unit,
            int... apps) {
        // isReady() is evaluated once here and passed to the scanner with the app ids, timeout and
        // unit.
        scanner.scan(appContext, callback, timeout, unit, isReady(), apps);
    }

    void startFileScan(
            SBMFileScanCallback callback,
            String path) {
        fileScanner.scanFile(appContext, callback, isReady(), path);
    }

    /**
     * True only when the first-run flag is false and a type 0 result has been delivered at least
     * once.
     */
    private boolean isReady() {
        return !isRegistered() && authorized;
    }

    /**
     * Merges the group maps of the active threats that filterThreats keeps. For a key present in
     * several threats the first value wins: {a=1} then {a=2, b=3} gives {a=1, b=3}.
     */
    Map<String, String> getThreatGroups() {
        Map<String, String> groups = new HashMap<>();
        ArrayList<BasicThreatModel> threats = threatRepository.getActiveMalware(true);
        threats = filterThreats(threats);
        for (BasicThreatModel t : threats) {
            Map<String, String> threatGroups = t.getGroups();
            for (String key : threatGroups.keySet()) {
                if (!groups.containsKey(key)) {
                    groups.put(key, threatGroups.get(key));
                }
            }
        }

        return groups;
    }

    /**
     * Get threat group details in JSON format.
     * @return array of JSON objects describing the issues detected.
     */
    JSONArray getThreatDetailsJson() {
        JSONArray all = new JSONArray();
        ArrayList<BasicThreatModel> threats = threatRepository.getActiveMalware(true);
        threats = filterThreats(threats);

        for (int i = 0; i < threats.size(); i++) {
            PolicyMitigationDetails details = threats.get(i).getDetails();
            // Details go through Gson to a string and are re-parsed so the array holds org.json
            // objects.
            String jsonString = new Gson().toJson(details);
            try {
                // Slot i matches the i-th filtered threat. If one conversion throws, that slot
                // stays unset, and org.json pads it with null when a later index is written, so
                // indices stay aligned.
                all.put(i, new JSONObject(jsonString));
            } catch (JSONException e) {
                LogFacade.logError("Failed to convert details to JSONObject", e);
            }
        }

        return all;
    }

    /**
     * Returns the threats whose detection type is enabled. Those of a disabled type are collected
     * apart and, if there are any, handed to a ThreatReportTask on AsyncTask.THREAD_POOL_EXECUTOR.
     * With all four types enabled the input list itself is returned and the task is never created.
     */
    private ArrayList<BasicThreatModel> filterThreats(ArrayList<BasicThreatModel> threats) {
        ArrayList<BasicThreatModel> retList = new ArrayList<>();
        ArrayList<BasicThreatModel> filteredThreats = new ArrayList<>();

        DetectionTypesConfig config = settings.getDetectionTypesConfig();
        boolean applications = config.isAppsDetectionEnabled();
        boolean mitm = config.isMitmDetectionEnabled();
        boolean properties = config.isDevicePropertiesDetectionEnabled();
        boolean root = config.isRootDetectionEnabled();

        if (applications && mitm && properties && root) {
            return threats;
        }

        ThreatReportTask task = new ThreatReportTask(
                filteredThreats,
                threatRepository,
                settings);

        for (BasicThreatModel threat :
                threats) {
            boolean addToFiltered = false;
            ThreatType threatType = threat.getThreatType();

            // The checks short-circuit, so handleRootThreat and its enableRootDetection side
            // effect run only for threats not already matched as application or MITM threats.
            // Example: apps off, rest on. An APPLICATION threat moves to the filtered list; a
            // PROPERTY threat fails every check and is kept.
            if (isApplicationThreat(applications, threatType)
                    || isMitmThreat(mitm, threat, threatType)
                    || handleRootThreat(root, threat, threatType, task)
                    || isUnhandledProperty(properties, threat, threatType)
                    ) {
                addToFiltered = true;
            }

            if (addToFiltered) {
                filteredThreats.add(threat);
            } else {
                retList.add(threat);
            }
        }

        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(filteredThreats)) {
            // Started only after the loop has finished adding to filteredThreats, and skipped when
            // nothing was filtered.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        return retList;
    }

    /**
     * A PROPERTY threat matches only when property detection is off and its key is neither a MITM
     * nor a root key; the PropertyInfo cast is reached only after the PROPERTY check.
     */
    private boolean isUnhandledProperty(boolean properties, BasicThreatModel threat, ThreatType threatType) {
        return !properties && threatType.equals(ThreatType.PROPERTY) && !utils.isMITMProperty(((PropertyInfo) threat).getKey())
                && !utils.isRoot(((PropertyInfo) threat).getKey());
    }

    private boolean isMitmThreat(boolean mitm, BasicThreatModel threat, ThreatType threatType) {
        // Matches PROPERTY threats whose key utils classifies as MITM, and only while MITM
        // detection is off.
        return !mitm && threatType.equals(ThreatType.PROPERTY) && utils.isMITMProperty(((PropertyInfo) threat).getKey());
    }

    /**
     * Besides classifying a root-key PROPERTY threat while root detection is off, calls
     * enableRootDetection on the task for each such threat.
     */
    private boolean handleRootThreat(boolean root, BasicThreatModel threat, ThreatType threatType, ThreatReportTask task) {
        boolean isRootRelatedThreat = !root && threatType.equals(ThreatType.PROPERTY) && utils.isRoot(((PropertyInfo) threat).getKey());
        if (isRootRelatedThreat) {
            task.enableRootDetection();
        }
        return isRootRelatedThreat;
    }

    private boolean isApplicationThreat(boolean applications, ThreatType threatType) {
        return !applications && threatType.equals(ThreatType.APPLICATION);
    }

    /**
     * Any difference between the stored and running library version counts as an upgrade,
     * including a null stored value. It then loads dex, records the new version, starts the retry
     * job, reruns device configuration and registers connectivity listeners, and returns true.
     * Equal versions return false with no side effects.
     */
    private boolean handleSdkUpgrade() {
        String currLibraryVersion = settings.getLibraryVersion();
        String libraryVersion = utils.getLibraryVersion();

        if (!libraryVersion.equals(currLibraryVersion)) {
            LogFacade.logInfo(String.format("SDK was upgraded from %s to %s",
                    currLibraryVersion, libraryVersion));

            // start the dex loading process
            libraryUpgrader.loadDex(logTag);

            settings.setLibraryVersion(libraryVersion);

            // run retry process
            retryHelper.startJob(logTag);

            deviceConfigurationManager.runDeviceConfigurationNow();

            ApiProxy.registerConnectivityListeners(appContext, utils);
            return true;
        }

        return false;
    }

    /**
     * Returns the stored first-run flag, which onDeviceConfigurationReceived sets to false once
     * registration completes.
     */
    private boolean isRegistered() {
        return settings.isFirstRun();
    }

    /**
     * Skipped once authorized, so initialize calls after a success do not add this listener again.
     */
    private void addServerListener() {
        if (!authorized) {
            localServer.addListener(this);
            LogFacade.logInfo("added listeners");
        }
    }

    /**
     * Delivers a result when there is no previous one, when its type differs from lastResult's, or
     * when nothing has been delivered since the last initialize. Example: after a type 0 success,
     * a second type 0 from onDeviceConfigurationReceived is dropped, while a later type 1 is
     * delivered. A type 0 result sets authorized before the callback, so the isReady() value
     * passed already reflects it.
     */
    private void fireAuthorizedEvent(SBMEventResult result) {
        if (result == null) {
            return;
        }

        // don't report same result twice
        if (lastResult == null
                || (lastResult.getType() != result.getType())
                || authorizationCompleted == false) {
            LogFacade.logInfo("fireAuthorizedEvent: " + result);

            if (result.getType() == 0) {
                authorized = true;
            }
            authorizationCompleted = true;
            lastResult = result;
            if (authorizationCallback != null) {
                authorizationCallback.onAuthorizationCompleted(isReady(), result);
            }
        }
    }

    private void fireStatusChangedEvent() {
        String action = "com.gallarix.sdk.ACTION_STATUS_CHANGED";
        LogFacade.logInfo("fireStatusChangedEvent: " + action);
        Intent intent = new Intent(action);
        // Limits the broadcast to the host app's own package.
        intent.setPackage(appContext.getPackageName());
        appContext.sendBroadcast(intent);
    }

    boolean isEnabled() {
        // Reports whether the first scan has completed, which is separate from authorization.
        return settings.isFirstScanCompleted();
    }

    /**
     * Stops services, then removes non-root properties, root threats and MITM threats, marks each
     * area cleared and resets the root state to Normal. An exception at any step logs and skips
     * the remaining deletions.
     */
    private void onDeviceRemoved() {
        LogFacade.logWarning("Device was removed and is no longer registered.");

        try {
            stopAllServices();

            // delete all properties
            threatRepository.removePropertiesExcludingRoot();
            settings.setMaliciousDeviceSettingsDataCleared(true);

            // delete all root
            threatRepository.removeRootMalware();
            settings.setMaliciousNetworkDataCleared(true);
            settings.setRootDetectionState(RootDetectionState.Normal.name());
            settings.setRootingDataCleared(true);

            // delete all MITM
            threatRepository.removeMitmMalware();
        } catch (Exception e) {
            LogFacade.logError("Failed to stop all services", e);
        }
    }

    /**
     * All steps share one try, so an exception skips the rest; localServer is the only
     * collaborator checked for null.
     */
    private void stopAllServices() {
        try {
            if (localServer != null) {
                localServer.removeListener(this);
            }

            networkDetector.onConnectivityChanged();
            appManager.unregisterReceivers();
            appManager.stopAlarmScheduling();
            detectionController.stopDevicePropertiesReporting();
            rootDetectionController.stop();
        } catch (Exception e) {
            LogFacade.logError("Failed to stop all services", e);
        }
    }

    private void onDexLoaded() {
        LogFacade.logInfo("onDexLoaded");
        handleDexRelatedDetectionSettings();
    }

    /**
     * Acts only while still in first run and once a device configuration is stored, then completes
     * registration as if configuration had just arrived, with no apps set.
     */
    private void onPolicyDownloaded() {
        LogFacade.logInfo("onPolicyDownloaded");
        if (settings.isFirstRun() && settings.hasDeviceConfiguration()) {
            onDeviceConfigurationReceived(true, null);
        }
    }

    /**
     * Ignored after registration; during first run the failure is reported as a registration
     * failure.
     */
    private void onPolicyDownloadFailed() {
        LogFacade.logInfo("onPolicyDownloadFailed");
        if (!isRegistered()) {
            return;
        }
        RegistrationResult result = new RegistrationResult(null);
        result.setMessage("Failed to get policy");
        onRegistrationFailed(result);
    }

    /**
     * Does nothing until a policy has been received (policyLastModified above -1). Detection is
     * reapplied on every call. The one-time registration steps below run only while the first-run
     * flag is set, and clearing that flag makes later calls return right after the apply step.
     */
    @Override
    public void onDeviceConfigurationReceived(boolean onAuthorization, HashSet<String> appsToUpdate) {
        LogFacade.logInfo("onDeviceConfigurationReceived");

        // we only want to run if we got policy
        if (settings.getPolicyLastModified() > -1) {

            // get the detection types configuration
            DetectionTypesConfig config = settings.getDetectionTypesConfig();

            // apply detection types
            applyAppsDetection(config);
            applyDeviceDetection(config, appsToUpdate);
            applyNetworkDetection(config, appsToUpdate);

            if (!isRegistered()) {
                return;
            }

            LogFacade.logInfo("got device configuration for the first time");
            settings.setFirstRun(false);

            // init oddyara
            policyManager.initOdd();

            registerThreatStatusListener();

            // schedule a single security iteration
            securityNotifier.scheduleOneTimeJob(false, false, logTag);

            updateScheduler.scheduleClear();

            // mark we've used this version
            String libraryVersion = utils.getLibraryVersion();
            settings.setLibraryVersion(libraryVersion);

            // run root detection
            rootDetectionController.scheduleRootDetection(appsToUpdate);

            // run retry process
            retryManager.scheduleHourly();
            retryHelper.scheduleHourly();

            // Reported last, after all schedules are in place; fireAuthorizedEvent drops it if a
            // type 0 result was already delivered since initialize.
            fireAuthorizedEvent(new SBMEventResult(0, null));
        }
    }

    private void onDeviceConfigurationFailed() {
        // Same rule as onPolicyDownloadFailed: only a failure during first run is reported.
        if (isRegistered()) {
            RegistrationResult result = new RegistrationResult(null);
            result.setMessage("Failed to get device configuration");
            onRegistrationFailed(result);
        }
    }

    @Override
    public void onEvent(LocalServerService.LocalEvent event) {
        // AUTHORIZATION_FAILED falls through into default, which only breaks; events not listed
        // are ignored.
        switch (event) {
            case POLICY_DOWNLOADED:
                onPolicyDownloaded();
                break;
            case POLICY_DOWNLOAD_FAILED:
                onPolicyDownloadFailed();
                break;
            case DEVICE_CONFIGURATION_FAILED:
                onDeviceConfigurationFailed();
                break;
            case DEVICE_REMOVED:
                onDeviceRemoved();
                break;
            case DEX_LOADED:
                onDexLoaded();
                break;
            case CONNECTED_TO_WIFI:
                onConnectedToWifi();
                break;
            case AUTHORIZATION_FAILED:
                onAuthorizationFailed();
            default:
                break;
        }
    }

    private void onAuthorizationFailed() {
        SBMEventResult res = new SBMEventResult(1, "API Key is invalid");
        fireAuthorizedEvent(res);
    }

    /**
     * Set the detection settings for the apps detection.
     *
     * @param setting the detection setting
     */
    void setAppsDetectionSettings(int setting) {
        LogFacade.logInfo("setAppsDetectionSettings: " + setting);
        // The setting is stored in every case but applied now only when isReady(); otherwise only
        // a warning is logged.
        settings.setAppsDetectionSettings(setting);
        if (isReady()) {
            DetectionTypesConfig config = settings.getDetectionTypesConfig();
            applyAppsDetection(setting, config);
        } else {
            LogFacade.logWarning("SBMClient is not ready yet. Please call initialize method");
        }
    }

    private void applyAppsDetection(DetectionTypesConfig config) {
        int appsDetectionSettings = getAppsDetectionSettings();
        applyAppsDetection(appsDetectionSettings, config);
    }

    /**
     * With detection on: 2 unregisters receivers and starts alarms, 3 registers receivers and
     * stops alarms, 0 does both, and other values except 1 change nothing. Value 1 or detection
     * off unregisters receivers and stops alarms. Example: enable then disable sets the cleared
     * flag to false, then deletes APPLICATION threats and sets it true, so a second disable
     * deletes nothing.
     */
    private void applyAppsDetection(int appsDetectionSettings, DetectionTypesConfig config) {
        boolean detectMalware = config.isAppsDetectionEnabled();
        // if we enable detection, mark data as not cleared
        if (detectMalware) {
            settings.setMaliciousAppsDataCleared(false);
        }

        if (appsDetectionSettings != 1 && detectMalware) {
            if (appsDetectionSettings == 2) {
                appManager.unregisterReceivers();
                appManager.startAlarmScheduling();
            } else if (appsDetectionSettings == 3) {
                registerAppReceiver();
                appManager.stopAlarmScheduling();
            } else if (appsDetectionSettings == 0) {
                registerAppReceiver();
                appManager.startAlarmScheduling();
            }
        } else {
            appManager.unregisterReceivers();
            appManager.stopAlarmScheduling();
            if (!detectMalware && !settings.isMaliciousAppsDataCleared()) {
                // if we disable apps detection - delete apps
                threatRepository.removeMalwareByType(ThreatType.APPLICATION);
                settings.setMaliciousAppsDataCleared(true);
            }
        }
    }

    /**
     * Schedules one apps iteration unless the stored apps setting is 1 or apps detection is off.
     */
    private void onConnectedToWifi() {
        int appsDetectionSettings = getAppsDetectionSettings();
        DetectionTypesConfig config = settings.getDetectionTypesConfig();

        if (appsDetectionSettings != 1
                && config.isAppsDetectionEnabled()) {
            // schedule a single iteration for apps
            securityNotifier.scheduleOneTimeJob(false, false, logTag);
        }
    }

    /**
     * Re-reads the stored apps setting instead of using the value applyAppsDetection received, and
     * registers receivers only for 3 or 0.
     */
    private void registerAppReceiver() {
        int setting = getAppsDetectionSettings();
        if (setting == 3 ||
                setting == 0) {
            appManager.registerReceivers();
        } else {
            LogFacade.logInfo("We will not registered app receiver since it is configured as :" +
                    SBMDetectionSettings.convertSettingsToString(setting));
        }
    }

    private void handleDexRelatedDetectionSettings() {
        // This local shadows the settings field, hence this.settings below. Only network and
        // device detection are reapplied; the apps setting is only logged.
        int settings = getAppsDetectionSettings();
        LogFacade.logInfo("handleDexRelatedDetectionSettings settings: " + settings);

        DetectionTypesConfig config = this.settings.getDetectionTypesConfig();

        applyNetworkDetection(getNetworkDetectionSettings(), config, null);
        applyDeviceDetection(getDeviceDetectionSettings(), config, null);
    }

    private int getAppsDetectionSettings() {
        // Like the network and device getters, falls back to 0 when nothing is stored.
        return settings.getIntSetting(
                "APPS_DETECTION_SETTINGS",
                0);
    }

    /**
     * Set the detection settings for the network detection.
     *
     * @param setting the detection setting
     */
    void setNetworksDetectionSettings(int setting) {
        LogFacade.logInfo("setNetworksDetectionSettings: " + setting);
        // Same rule as setAppsDetectionSettings: always stored, applied only when ready.
        settings.setNetworkDetectionSettings(setting);
        if (isReady()) {
            DetectionTypesConfig config = settings.getDetectionTypesConfig();
            applyNetworkDetection(setting, config, null);
        } else {
            LogFacade.logWarning("SBMClient is not ready yet. Please call initialize method");
        }
    }

    private void applyNetworkDetection(DetectionTypesConfig config, HashSet<String> appsToScan) {
        int appsDetectionSettings = getNetworkDetectionSettings();
        applyNetworkDetection(appsDetectionSettings, config, appsToScan);
    }

    private int getNetworkDetectionSettings() {
        return settings.getIntSetting("NETWORK_DETECTION_SETTINGS", 0);
    }

    private int getDeviceDetectionSettings() {
        return settings.getIntSetting("DEVICE_DETECTION_SETTINGS", 0);
    }

    /**
     * With MITM detection on: 2 unregisters connectivity listeners and schedules from appsToScan,
     * 0 registers and schedules, 3 and 4 register and call onConnectivityChanged, and other values
     * except 1 do nothing. Value 1 or detection off unregisters listeners and calls
     * onConnectivityChanged; off also deletes MITM threats once, per the cleared flag.
     */
    private void applyNetworkDetection(int setting, DetectionTypesConfig config, HashSet<String> appsToScan) {
        boolean detectMitm = config.isMitmDetectionEnabled();
        // if we enable detection, mark data as not cleared
        if (detectMitm) {
            settings.setMaliciousNetworkDataCleared(false);
        }

        if (setting != 1 && detectMitm) {
            if (setting == 2) {
                ApiProxy.unregisterConnectivityListeners(appContext, utils);
                networkDetector.scheduleFromSet(appsToScan);
            } else if (setting == 3) {
                ApiProxy.registerConnectivityListeners(appContext, utils);
                networkDetector.onConnectivityChanged();
            } else if (setting == 0) {
                ApiProxy.registerConnectivityListeners(appContext, utils);
                networkDetector.scheduleFromSet(appsToScan);
            } else if (setting == 4) {
                ApiProxy.registerConnectivityListeners(appContext, utils);
                networkDetector.onConnectivityChanged();
            }
        } else {
            ApiProxy.unregisterConnectivityListeners(appContext, utils);
            networkDetector.onConnectivityChanged();
            if (!detectMitm && !settings.isMaliciousNetworkDataCleared()) {
                // if we disable network detection - delete network properties
                threatRepository.removeMitmMalware();
                settings.setMaliciousNetworkDataCleared(true);
            }
        }
    }

    /**
     * Set the detection settings for the properties detection.
     *
     * @param setting the detection setting
     */
    void setDeviceDetectionSettings(int setting) {
        LogFacade.logInfo("setDeviceDetectionSettings: " + setting);
        // Same rule as setAppsDetectionSettings: always stored, applied only when ready.
        settings.setDeviceDetectionSettings(setting);
        if (isReady()) {
            DetectionTypesConfig config = settings.getDetectionTypesConfig();
            applyDeviceDetection(setting, config, null);
        } else {
            LogFacade.logWarning("SBMClient is not ready yet. Please call initialize method");
        }
    }

    /**
     * Handles accessibility events.
     * @param event the accessibility event
     */
    void onAccessibilityEvent(AccessibilityEvent event) {
        // Exceptions from the handler are logged at debug level and do not reach the caller.
        try {
            deviceEventHandler.onAccessibilityEvent(event);
        } catch (Exception e) {
            LogFacade.logDebug("Error on handling accessibility events");
        }
    }

    private void applyDeviceDetection(DetectionTypesConfig config, HashSet<String> appsToScan) {
        int setting = getDeviceDetectionSettings();
        applyDeviceDetection(setting, config, appsToScan);
    }

    /**
     * Properties and root are handled independently. An enabled type clears its cleared flag; a
     * disabled type stops its job and deletes its data once, and root also resets its state to
     * Normal. Setting 1 then stops both jobs, and any other value schedules only the enabled ones.
     * Example: properties on, root off, setting 0 stops root, removes its data once, and schedules
     * only the properties job.
     */
    private void applyDeviceDetection(int deviceDetectionSetting, DetectionTypesConfig config, HashSet<String> appsToUpdate) {

        // if we disable properties detection - delete properties
        boolean deviceProperties = config.isDevicePropertiesDetectionEnabled();
        boolean rootDetection = config.isRootDetectionEnabled();
        if (deviceProperties) {
            settings.setMaliciousDeviceSettingsDataCleared(false);
        } else {
            // stop device properties reporting
            detectionController.stopDevicePropertiesReporting();

            if (!settings.isMaliciousDeviceSettingsDataCleared()) {
                // delete all device properties
                threatRepository.removePropertiesExcludingRoot();
                settings.setMaliciousDeviceSettingsDataCleared(true);
            }
        }

        if (rootDetection) {
            settings.setRootingDataCleared(false);
        } else {
            rootDetectionController.stop();

            if (!settings.isRootingDataCleared()) {
                // delete all root properties
                threatRepository.removeRootMalware();
                settings.setRootDetectionState(RootDetectionState.Normal.name());
                settings.setRootingDataCleared(true);
            }
        }

        switch (deviceDetectionSetting) {
            case 1:
                detectionController.stopDevicePropertiesReporting();
                rootDetectionController.stop();
                break;
            default:
                if (deviceProperties) {
                    detectionController.scheduleDevicePropertiesJob(appsToUpdate);
                }

                if (rootDetection) {
                    rootDetectionController.scheduleRootDetection(appsToUpdate);
                }
        }
    }

    /**
     * These ComponentInjector overloads only forward core workers, services, the notification
     * listener and receivers to SdkInjector.
     */
    @Override
    public void inject(Context context, BaseWorker baseWorker) {
        SdkInjector.inject(context, baseWorker);
    }

    @Override
    public void inject(Context context, BaseService baseWorker) {
        SdkInjector.inject(context, baseWorker);
    }

    @Override
    public void inject(Context context, NotificationBlockListener notificationBlockListener) {
        SdkInjector.inject(context, notificationBlockListener);
    }

    @Override
    public void inject(Context context, ConnectivityChangeReceiver connectivityChangeReceiver) {
        SdkInjector.inject(context, connectivityChangeReceiver);
    }

    @Override
    public void inject(Context context, ApkUpdateReceiver apkUpdateReceiver) {
        SdkInjector.inject(context, apkUpdateReceiver);
    }

    void setForegroundServiceRunning(boolean set) {
        foregroundService.setForegroundServiceRunning(set);
    }

    String getInstallId() {
        return settings.getDeviceUuid();
    }

    String getLibraryVersion() {
        return utils.getLibraryVersion();
    }
}
