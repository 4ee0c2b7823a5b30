/*
 * Scans one APK file for threats on a background thread and reports a JSON result through the
 * caller's callback. scanFile checks the path and the detection-type settings, then queues
 * scanFileAsync on a single-thread executor. That task resolves an AppRecord through loadAppInfo,
 * checks policy first, and otherwise gets threat factors from the cache, from the network service
 * or from local analysis. It then turns the mitigation details into a JSONObject with
 * toJsonObject. The injected fields and a Context must be in place before scanFile runs, because
 * both paths read them.
 */
package com.gallarix.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.app_manager.AppRecord;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.IPolicyUtils;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.ScannedFilesDao;
import com.gallarix.core.model.ScannedFilesModel;
import com.gallarix.core.model.policy.AppThreatFactors;
import com.gallarix.core.model.policy.details.PolicyAppDetailsMetadata;
import com.gallarix.core.model.policy.details.PolicyMitigationDetails;
import com.gallarix.core.model.policy.details.PolicyMitigationFileDetails;
import com.gallarix.core.policy.PolicyApiHandler;
import com.gallarix.core.policy.threatfactors.AppThreatFactorsCache;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.sdk.settings.SdkConfigStore;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

final class FileScanner {

    /**
     * Package-private so FileScannerMembersInjector can assign it; like the other injected fields
     * it is null until the factory has run.
     */
    Utils utils;

    IPolicyUtils policyUtils;

    PolicyApiHandler policyService;

    ODDUtils oddUtils;

    AppListManager appManager;

    AppThreatFactorsCache threatFactorsCache;

    ScannedFilesDao scannedFilesStore;

    SdkConfigStore appSettings;

    /**
     * A single worker thread runs scans one at a time, in the order they were submitted, so two
     * scans never touch the stores at the same time through this instance.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private Context context;

    public FileScanner() {}

    /**
     * Keeps the first non-null Context it receives and ignores later ones, so loadAppInfo always
     * uses the Context from the earliest scan that supplied one.
     */
    public void setContext(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    /**
     * Result codes seen in this class: 0 for a completed scan, 1 for a failure, 3 or 4 when no
     * scan runs; only the asynchronous path calls back from the executor thread.
     */
    public void scanFile(Context context, SBMFileScanCallback callback, boolean checkInCloud, String filePath) {
        LogFacade.logInfo("start file scan: " + filePath);
        setContext(context);

        File file = null;
        // An invalid path leaves file null, and the next check treats that the same as a file that
        // does not exist.
        if (utils.isFilePathValid(filePath)) {
            file = new File(filePath);
        }

        if (file == null || !file.exists()) {
            LogFacade.logWarning("Unable to locate the apk in " + file);
            reportFileScanFailure(callback, filePath);
            return;
        }

        // Both conditions must hold to scan; otherwise the callback is invoked synchronously on
        // the caller's thread.
        if (appSettings.getDetectionTypesConfig().hasSupportedDetectionTypes() && checkInCloud) {
            scanFileAsync(callback, file, filePath);
        } else {
            // For example, checkInCloud=false always gives 4 whatever the config says, while
            // checkInCloud=true only reaches here when no detection types are supported, giving 3.
            int errorCode = checkInCloud ? 3 : 4;
            LogFacade.logWarning("There are no supported detection types. Scan is canceled");
            reportScanResult(callback, filePath, errorCode);
        }
    }

    private void scanFileAsync(SBMFileScanCallback callback, File file, String filePath) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppRecord app = null;
                    // The identifier read from the file is the key into scannedFilesStore; when it
                    // is empty the lookup is skipped and pin stays null.
                    String appSha = utils.getIdentifierFromFile(file);
                    ScannedFilesModel record = null;
                    String pin = null;
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(appSha)) {
                        record = scannedFilesStore.getByAppKey(appSha);
                        if (record != null) {
                            pin = record.getAppId();
                        }
                    }
                    // Passing a stored app id lets loadAppInfo reuse it instead of hashing the
                    // file again.
                    app = loadAppInfo(file, pin);
                    if (app == null) {
                        LogFacade.logWarning("Android app is null");
                        reportFileScanFailure(callback, filePath);
                        return;
                    }

                    // From here on, the app id is the key for the stored-file record, the cache
                    // lookup and the network calls.
                    String packagePinInfo = app.getAppID();
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(packagePinInfo)) {
                        // Inserts only when there was no earlier record and the identifier is
                        // non-empty, so rescanning the same file adds no second row.
                        if (record == null && org.apache.commons.lang3.StringUtils.isNotEmpty(appSha)) {
                            scannedFilesStore.insert(new ScannedFilesModel(appSha, packagePinInfo));
                        }
                    }

                    // A non-null policy match ends the search: the threat-factor lookup is skipped
                    // and downloadMitigationPolicy stays true.
                    BasicThreatModel mitigation = policyUtils.checkInPolicySingleApp(app);
                    AppThreatFactorsDetails tf = null;
                    boolean downloadMitigationPolicy = true;
                    if (mitigation == null) {
                        // A cache hit avoids both the network and local analysis.
                        AppThreatFactors threatFactors = threatFactorsCache.getThreatFactors(packagePinInfo);
                        if (threatFactors != null) {
                            tf = threatFactors.toAppThreatFactorsDetails();
                            LogFacade.logInfo(String.format("found TF in cache for %s sha: %s", app.getPackageName(), packagePinInfo));

                        }

                        if (tf == null) {
                            // With no cached factors, connectivity decides between the network
                            // service and offline analysis, and the report records which one was
                            // used.
                            downloadMitigationPolicy = utils.isConnected(false);
                            if (downloadMitigationPolicy) {
                                LogFacade.logVerbose("Calling get tf");
                                tf = policyService.getThreatFactorsDetails(packagePinInfo);
                                // Falls back to a sync call when the direct fetch returns nothing
                                // or an empty factor array.
                                if (tf == null || org.apache.commons.lang3.ArrayUtils.isEmpty(tf.getThreatFactors())) {
                                    LogFacade.logVerbose("Calling sync tf");
                                    tf = policyService.syncThreatFactors(app);
                                }
                                if (tf != null) {
                                    // The expiry is an absolute time in milliseconds, for example
                                    // now=1000 plus a random TTL of 500 gives 1500.
                                    long ttl = System.currentTimeMillis() + threatFactorsCache.getRandomTtl();
                                    LogFacade.logVerbose("Updating TF until", ttl);
                                    // Only non-empty results are cached, so an empty answer is
                                    // requested again on the next scan.
                                    if (org.apache.commons.lang3.ArrayUtils.isNotEmpty(tf.getThreatFactors())) {
                                        threatFactorsCache.cacheThreatFactors(tf, app.getPackageName(), ttl);
                                    }
                                }
                            } else {
                                // Offline: compute threat factors locally from the APK
                                StringBuilder calculatedHashValues = new StringBuilder();
                                Set<String> threatFactorSet = new HashSet<>();
                                // analyzeApk fills threatFactorSet in place; the set is then
                                // copied to an array.
                                oddUtils.analyzeApk(app.getApkLocation(), app.getAppID(), threatFactorSet, calculatedHashValues);
                                final String[] threatFactorsArr = threatFactorSet.toArray(new String[threatFactorSet.size()]);
                                // An empty set leaves tf null, so no threat-factor check follows
                                // and the report has no mitigation.
                                if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(threatFactorSet)) {
                                    tf = new AppThreatFactorsDetails(packagePinInfo);
                                    tf.setThreatFactors(threatFactorsArr);
                                }
                            }
                        }

                        // Factors from any of the three sources are checked against policy the
                        // same way.
                        if (tf != null) {
                            mitigation = policyUtils.checkThreatFactorsSingleApp(app, tf);
                        }

                    } else {
                        LogFacade.logVerbose("Threat found in policy:", mitigation);
                    }
                    boolean finalDownloadMitigationPolicy = downloadMitigationPolicy;
                    JSONObject jsonReport;
                    // A mitigation supplies its own details; otherwise a details object is built
                    // from the app's metadata with a null second argument, and both carry the
                    // download flag.
                    if (mitigation != null) {
                        PolicyMitigationDetails md = mitigation.getDetails();
                        PolicyMitigationFileDetails mfd = new PolicyMitigationFileDetails(md, finalDownloadMitigationPolicy);
                        jsonReport = toJsonObject(mfd);
                    } else {
                        PolicyAppDetailsMetadata metadata = new PolicyAppDetailsMetadata(app.getName(),
                                app.getPackageName(), app.getAppID(), app.getApkLocation());
                        PolicyMitigationDetails md = new PolicyMitigationDetails(metadata, null);
                        PolicyMitigationFileDetails mfd = new PolicyMitigationFileDetails(md, finalDownloadMitigationPolicy);
                        jsonReport = toJsonObject(mfd);
                    }

                    // Null here means toJsonObject could not reparse the serialized details.
                    if (jsonReport == null) {
                        reportFileScanFailure(callback, filePath);
                    } else {
                        deliverResult(callback, jsonReport, 0);
                    }
                } catch (Exception e) {
                    // Any exception in the task, from the stores, the network or parsing, is
                    // turned into a result with code 1, so the callback is still called.
                    LogFacade.logWarningWithThrowable("Error while local check", e);
                    reportFileScanFailure(callback, filePath);
                }
            }
        });
    }

    /**
     * Serializes with Gson, which uses the runtime class, so the fields of
     * PolicyMitigationFileDetails are included, then reparses the string into an org.json object.
     */
    private JSONObject toJsonObject(PolicyMitigationDetails mitigationDetails) {
        Gson gson = new Gson();
        String json = gson.toJson(mitigationDetails);
        JSONObject fileDetails = null;
        try {
            // On a parse error the method logs and returns null instead of throwing.
            fileDetails = new JSONObject(json);
        } catch (JSONException e) {
            LogFacade.logError("Failed to convert details to JSONObject", e);
        }
        return fileDetails;
    }

    /**
     * Reports code 1 with details that hold only the path.
     */
    private void reportFileScanFailure(SBMFileScanCallback callback, String filePath) {
        deliverResult(callback, buildDetailsForPath(filePath), 1);
    }

    /**
     * No app is known here, so name, package and id are null; the cloud-access flag is the
     * connectivity at the time of the call.
     */
    private JSONObject buildDetailsForPath(String filePath) {
        final boolean cloudAccess = utils.isConnected(false);
        PolicyAppDetailsMetadata metadata = new PolicyAppDetailsMetadata(null, null, null, filePath);
        return toJsonObject(new PolicyMitigationFileDetails(metadata, null, cloudAccess));
    }

    /**
     * Same shape as a failure report, but with the caller's error code (3 or 4 from scanFile).
     */
    private void reportScanResult(SBMFileScanCallback callback, String filePath, int errorCode) {
        JSONObject fileDetails = buildDetailsForPath(filePath);
        callback.onFileScanCompleted(new SBMFileScanResult(fileDetails, errorCode));
    }

    /**
     * Every outcome reaches the callback through an SBMFileScanResult that holds the details and a
     * code.
     */
    private void deliverResult(SBMFileScanCallback callback, JSONObject fileDetails, int resultCode) {
        callback.onFileScanCompleted(new SBMFileScanResult(fileDetails, resultCode));
    }

    /**
     * Tries two ways to build an AppRecord, and returns null if both throw.
     */
    private AppRecord loadAppInfo(File file, final String pin) {
        final String path = file.getAbsolutePath();
        AppRecord app = null;

        try {
            // Requires setContext to have stored a Context; a null one throws here, and the
            // exception is caught below.
            final PackageManager pm = context.getPackageManager();

            // getPackageArchiveInfo returns null for a file it cannot parse; the dereference then
            // throws and the fallback runs.
            final PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, 0);
            app = appManager.createAppInfoWithSha(pkgInfo.applicationInfo, false, file, true, pin);
        } catch (Exception e) {
            LogFacade.logWarningWithThrowable("Failed to get Android App", e);
        }

        // Fallback that builds the record directly when the app manager failed or returned null.
        if (app == null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo appInfo = pm.getPackageArchiveInfo(path, 0);

                // An archive's ApplicationInfo has no source paths, and loadLabel needs them to
                // read the label from the APK's resources.
                appInfo.applicationInfo.sourceDir = path;
                appInfo.applicationInfo.publicSourceDir = path;

                String appName = (String) appInfo.applicationInfo.loadLabel(pm);
                String packageName = appInfo.packageName;
                // Reuses the stored id when there is one, otherwise hashes the file; for example
                // pin "" or null leads to calculateSHA256.
                String sha256 = org.apache.commons.lang3.StringUtils.isEmpty(pin) ? utils.calculateSHA256(file) : pin;
                // Fields that cannot be read from the archive are filled with empty, zero, false
                // or null values.
                app = new AppRecord(appName, "", sha256, packageName, file, null, false, 0L, 0L, null, 0);

            } catch (Exception e) {
                LogFacade.logWarningWithThrowable("Failed to get package name", e);
            }
        }

        return app;
    }
}
