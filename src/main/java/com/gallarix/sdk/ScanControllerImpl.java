/*
 * Runs on-demand threat scans and completes them from status events. scan() checks each requested
 * detection type against the stored DetectionTypesConfig and the authorization flag. For each
 * accepted type it registers the call's PendingScan in pendingScans and starts the matching
 * scheduler. A rejected type instead gets a NOT_SUPPORTED or UNAUTHORIZED status on that scan.
 * start() registers this object as the StatusNotifier listener; its onStatus callbacks then call
 * completeScans for the finished type. A finished app analysis also records first-scan completion
 * and broadcasts ACTION_FIRST_SCAN once.
 */
package com.gallarix.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.root.RootDetectionScheduler;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.sdk.config.remote.model.detection.DetectionTypesConfig;
import com.gallarix.sdk.settings.SdkConfigStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class ScanControllerImpl implements ScanController {

    /**
     * Passed as the category argument of every one-time apps job this controller schedules.
     */
    private static final String appsCategory = "c";

    SdkConfigStore preferences;
    MitmScheduler networkScanner;
    RootDetectionScheduler rootDetector;
    DevicePropertiesScheduler propertiesScanner;
    AppListProcessorManager appsScanner;
    StatusNotifier stateMonitor;

    // scans waiting for completion, keyed by detection type
    private final SparseArray<List<PendingScan>> pendingScans = new SparseArray<>();
    /**
     * Kept from the first start() call only; later contexts are ignored, and the first-scan
     * broadcast uses this one.
     */
    private Context context;
    private boolean started = false;
    /**
     * True from a FastAnalysis start event until the next AnalyzeApps start event or FastAnalysis
     * finish; it keeps an AnalyzeApps finish from completing app scans during a fast analysis.
     */
    private boolean fastAnalysisRunning = false;

    public ScanControllerImpl() {
        //do nothing
    }

    /**
     * Idempotent: the context is set only while still null and the listener is registered only
     * once, so scan() can safely call this on every request.
     */
    @Override
    public void start(Context context) {
        if (this.context == null) {
            this.context = context;
        }
        if (!started) {
            stateMonitor.setListener(this);
            started = true;
        }
    }

    @Override
    public void scan(Context context, SBMScanCallback callback, int timeDelta, TimeUnit timeUnit, boolean isAuthorized,
              int... detectionTypes) {

        LogFacade.logInfo(String.format("start scan timeout %s timeUnit %s detectionTypes %s", timeDelta, timeUnit,
                Arrays.toString(detectionTypes)));
        // Runs before any pending scan is registered, so the listener is in place and the context
        // is set before a completion can broadcast.
        start(context);
        // One PendingScan gathers the outcome of every type requested in this call.
        PendingScan scan = new PendingScan(callback, timeDelta, timeUnit);

        // The config is read once per call; a type runs only if both its enable flag and
        // isAuthorized are true.
        DetectionTypesConfig detectionTypesConfig = preferences.getDetectionTypesConfig();
        boolean appDetectionEnable = detectionTypesConfig.isAppsDetectionEnabled();
        boolean behaviorDetectionEnable = detectionTypesConfig.isDevicePropertiesDetectionEnabled();
        boolean rootDetectionEnable = detectionTypesConfig.isRootDetectionEnabled();
        boolean networkDetectionEnable = detectionTypesConfig.isMitmDetectionEnabled();

        List<Integer> supported = new ArrayList<>();
        boolean atLeastOne = false;

        // if given detect types is null or empty -> start all detect types
        if (detectionTypes == null || detectionTypes.length == 0) {
            // Null or empty means all four types, in the order app, root, network, device
            // settings, which is also the order they are started in.
            supported.add(SBMDetectionType.DETECTION_APP);
            supported.add(SBMDetectionType.DETECTION_ROOT);
            supported.add(SBMDetectionType.DETECTION_NETWORK);
            supported.add(SBMDetectionType.DETECTION_DEVICE_SETTINGS);
            detectionTypes = org.apache.commons.lang3.ArrayUtils.toPrimitive(supported.toArray(new Integer[supported.size()]));
        }

        // Example: types {ROOT, NETWORK}, authorized, root enabled, network disabled. ROOT is
        // added to the scan and to pendingScans and root detection starts; NETWORK gets
        // NOT_SUPPORTED; atLeastOne is true, so nothing is cancelled. With isAuthorized false,
        // every type gets UNAUTHORIZED and the scan is cancelled.
        for (int type : detectionTypes) {
            switch (type) {
                case SBMDetectionType.DETECTION_APP:
                    if (appDetectionEnable && isAuthorized) {
                        supported.add(type);
                        scan.addType(type);
                        addPendingScan(type, scan);
                        startAppsScan();
                        atLeastOne = true;
                    } else
                        scan.setStatus(type, isAuthorized ? SBMScanResult.NOT_SUPPORTED : SBMScanResult.UNAUTHORIZED);
                    break;

                case SBMDetectionType.DETECTION_ROOT:
                    if (rootDetectionEnable && isAuthorized) {
                        supported.add(type);
                        scan.addType(type);
                        addPendingScan(type, scan);
                        startRootScan();
                        atLeastOne = true;
                    } else
                        scan.setStatus(type, isAuthorized ? SBMScanResult.NOT_SUPPORTED : SBMScanResult.UNAUTHORIZED);
                    break;

                case SBMDetectionType.DETECTION_NETWORK:
                    if (networkDetectionEnable && isAuthorized) {
                        supported.add(type);
                        scan.addType(type);
                        addPendingScan(type, scan);
                        startNetworkScan();
                        atLeastOne = true;
                    } else
                        scan.setStatus(type, isAuthorized ? SBMScanResult.NOT_SUPPORTED : SBMScanResult.UNAUTHORIZED);
                    break;

                case SBMDetectionType.DETECTION_DEVICE_SETTINGS:
                    if (behaviorDetectionEnable && isAuthorized) {
                        supported.add(type);
                        scan.addType(type);
                        addPendingScan(type, scan);
                        startPropertiesScan();
                        atLeastOne = true;
                    } else {
                        scan.setStatus(type, isAuthorized ? SBMScanResult.NOT_SUPPORTED : SBMScanResult.UNAUTHORIZED);
                    }
                    break;

                // Types accepted earlier in the loop stay registered and started when this throws;
                // for example, {ROOT, 9} starts root detection and then fails.
                default:
                    throw new IllegalStateException("Unknown detection type: " + type);
            }
        }

        // Cancels only when no type was accepted; a mix of accepted and rejected types keeps the
        // rejected statuses on the still-pending scan.
        if (!atLeastOne) {
            LogFacade.logWarning("There are no supported detection types. Scan is canceled");
            scan.cancel();
        }
    }

    /**
     * Start-of-work events: only FastAnalysis and AnalyzeApps change state, and they do so by
     * toggling fastAnalysisRunning.
     */
    @Override
    public void onStatusWithDetail(StatusNotifier.StatusType category, String detail) {
        LogFacade.logVerbose("startedWorking with category: ", category);
        switch (category) {
            case FastAnalysis:
                fastAnalysisRunning = true;
                break;
            case AnalyzeApps:
                fastAnalysisRunning = false;
                break;
            default:
                break;
        }
    }

    /**
     * Finish events map each category to one detection type and complete every pending scan of
     * that type with SUCCESS; Error completes pending app and root scans with FAILURE.
     */
    @Override
    public void onStatus(StatusNotifier.StatusType category) {
        LogFacade.logVerbose("stoppedWorking with category: ", category);
        switch (category) {
            case FastAnalysis:
                fastAnalysisRunning = false;
                markFirstScanCompleted();
                completeScans(SBMDetectionType.DETECTION_APP, SBMScanResult.SUCCESS);
                break;
            case AnalyzeApps:
                // An AnalyzeApps finish counts only when no fast analysis is running; otherwise
                // the later FastAnalysis finish completes the app scans.
                if (!fastAnalysisRunning) {
                    markFirstScanCompleted();
                    completeScans(SBMDetectionType.DETECTION_APP, SBMScanResult.SUCCESS);
                }
                break;
            case Behaviour:
                completeScans(SBMDetectionType.DETECTION_DEVICE_SETTINGS, SBMScanResult.SUCCESS);
                break;
            case Root:
                completeScans(SBMDetectionType.DETECTION_ROOT, SBMScanResult.SUCCESS);
                break;
            case Network:
                completeScans(SBMDetectionType.DETECTION_NETWORK, SBMScanResult.SUCCESS);
                break;
            case Error:
                completeScans(SBMDetectionType.DETECTION_APP, SBMScanResult.FAILURE);
                completeScans(SBMDetectionType.DETECTION_ROOT, SBMScanResult.FAILURE);
                break;
            default:
                break;
        }
    }

    /**
     * Guarded by the stored flag, so ACTION_FIRST_SCAN is sent only when the flag goes from false
     * to true.
     */
    private void markFirstScanCompleted() {
        LogFacade.logInfo("setFirstScanCompleted");
        if (!preferences.isFirstScanCompleted()) {
            preferences.setFirstScanCompleted(true);
            LogFacade.logInfo("About to send first scan completed event");
            sendFirstScanCompletedBroadcast(context);
        }
    }

    private void sendFirstScanCompletedBroadcast(Context context) {
        LogFacade.logInfo("fireFirstScanCompletedEvent: " + SBMClient.ACTION_FIRST_SCAN);
        Intent intent = new Intent(SBMClient.ACTION_FIRST_SCAN);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Uses the same lock as addPendingScan. One PendingScan can sit in several type lists; it is
     * completed for this type and kept only while its own isDone() reports false.
     */
    private void completeScans(@SBMDetectionType.DetectionType int type, @SBMScanResult.ScanResult int status) {
        synchronized (pendingScans) {
            List<PendingScan> scans = pendingScans.get(type);
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(scans)) {
                List<PendingScan> remainingScans = new ArrayList<>();
                for (PendingScan scan : scans) {
                    scan.complete(type, status);
                    if (!scan.isDone()) {
                        remainingScans.add(scan);
                    }
                }

                // Empty lists are deleted rather than stored, so a type with no waiters has no
                // entry and a later completion for it does nothing.
                if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(remainingScans)) {
                    pendingScans.put(type, remainingScans);
                } else {
                    pendingScans.delete(type);
                }
            }
        }
    }

    private void startAppsScan() {
        LogFacade.logInfo("Starting apps scan");
        appsScanner.scheduleOneTimeJob(false, false, appsCategory);
    }

    private void startPropertiesScan() {
        LogFacade.logInfo("Starting properties and server detected attributes scan");
        propertiesScanner.runDevicePropertiesJobNow();
    }

    private void startRootScan() {
        LogFacade.logInfo("Starting root detection");
        rootDetector.runRootDetectionNow();
    }

    private void startNetworkScan() {
        LogFacade.logInfo("Starting network scan");
        networkScanner.scan(true);
    }

    /**
     * Creates the list for a type on first use and does not check for duplicates, so a request
     * like {APP, APP} adds the same scan twice and starts two apps jobs.
     */
    private void addPendingScan(@SBMDetectionType.DetectionType int type, PendingScan scan) {
        synchronized (pendingScans) {
            List<PendingScan> scans = pendingScans.get(type);
            if (scans == null) {
                scans = new ArrayList<>();
                pendingScans.put(type, scans);
            }
            scans.add(scan);
        }
    }
}
