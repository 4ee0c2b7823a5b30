/*
 * Coordinates app and APK threat scans through a process-wide singleton built by init. Entry
 * points pass the client and license gates in canStartScan, hand the app list or files to the
 * scanning SDK client, and wrap the caller's callback in NotifyingScanCallback. A finished scan
 * therefore also raises a notification, a malicious-app popup check and event processing. File
 * results arrive one by one in onFileScanned, which stores each success in the app database and,
 * after the last file, refreshes the saved count and reports once. ScanRefresherService re-submits
 * stored results whose files still exist.
 */
package com.velrino.zonealarm.mobilesecurity.Apps;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.Model.fileresultdata.FileResultConverter;
import com.velrino.zonealarm.mobilesecurity.Model.fileresultdata.FileResultDetails;
import com.velrino.zonealarm.mobilesecurity.Model.fileresultdata.FileResultMetadata;
import com.velrino.zonealarm.mobilesecurity.Model.threatfactor.ThreatFactorUtils;
import com.velrino.zonealarm.mobilesecurity.Notifications.ApkThreatNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.MalwareAppsNotification;
import com.velrino.zonealarm.mobilesecurity.Notifications.ZaNotificationManager;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;
import com.velrino.zonealarm.mobilesecurity.callbacks.AnalysisListener;
import com.velrino.zonealarm.mobilesecurity.callbacks.ScanCallback;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.sdksecurity.GallarixSdkManager;
import com.velrino.zonealarm.mobilesecurity.services.BackgroundScanAlarmManager;
import com.velrino.zonealarm.mobilesecurity.services.filemonitoring.ApkFileSearcher;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.velrino.zonealarm.mobilesecurity.util.LicenseManager;
import com.velrino.zonealarm.mobilesecurity.util.MaliciousAppPopup;
import com.velrino.zonealarm.mobilesecurity.util.ServiceState;
import com.velrino.zonealarm.mobilesecurity.wifidb.AppsDbHelper;
import com.velrino.zonealarm.mobilesecurity.wifidb.EventsDbHelper;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.gallarix.sdk.SBMClient;
import com.gallarix.sdk.SBMFileScanResult;
import com.gallarix.sdk.SBMScanResult;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * manages app-threat related functionality:
 *   fetch list of discovered threats
 *   notify when new threats discovered
 *   start background task to scan apps and address file system scans
 *
 */
public class AppThreatManager {
    /**
     * Null until init runs, so getInstance callers such as ScanRefresherService depend on init
     * having been called first.
     */
    private static AppThreatManager instance;
    protected Context context;
    protected PackageManager packageManager;
    protected SharedPreferences preferences;
    protected AppsDbHelper scanResultStore;
    protected PackageHelper packageHelper;

    public static void init(Context context, boolean forceReInit) {
        // With forceReInit true, a new manager replaces the old one even when one exists; holders
        // of the old reference keep using it.
        if (instance == null || forceReInit) {
            instance = new AppThreatManager(context);
        }
    }

    protected AppThreatManager(Context context) {
        this.context = context;
        packageManager = this.context.getPackageManager();
        preferences = this.context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        scanResultStore = AppsDbHelper.getInstance();
        // PackageHelper.initialize must already have run, otherwise this stores null and
        // getInstalledAppsCount fails.
        packageHelper = PackageHelper.getInstance();
    }

    public static AppThreatManager getInstance() {
        return instance;
    }

    /**
     * refresh scan results with server
     *
     */
    public static class ScanRefresherService extends IntentService {
        private static final String workerName = "AppThreatManager$ScanRefresherService";

        public ScanRefresherService() {
            super(workerName);
        }

        /**
         * Sends the action string and type extra 1 that onHandleIntent requires, so both must
         * change together. When AppUtils.isInstallAllowed is false, no service starts and the
         * refusal is only logged.
         */
        public static void startRefresh(Context context) {
            Intent serviceIntent = new Intent(context, ScanRefresherService.class);
            serviceIntent.setAction("com.velrino.zonealarm.mobilesecurity.lacoon.mitm.action.ACTION_CHECK_SCANS_REFRESH");
            serviceIntent.putExtra("type", 1);

            if (AppUtils.isInstallAllowed()) {
                context.startService(serviceIntent);
            } else {
                if (AppUtils.isCrashlyticsEnabled()) {
                    Crashlytics.logException(new Exception("Can't start Refresh Scan's service - not safe"));
                }
                AppLogger.info("Can't start Refresh Scan's service - not safe");
            }
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if ("com.velrino.zonealarm.mobilesecurity.lacoon.mitm.action.ACTION_CHECK_SCANS_REFRESH".equals(action)
                        && intent.getIntExtra("type", 0) == 1) {
                    if (BackgroundScanAlarmManager.isAlarmEnabled(getApplicationContext())) {
                        refreshServerScans();
                    } else {
                        AppLogger.info("Background apps refresh scan is disabled");
                    }
                }
            }
        }

        /**
         * Loads stored results of scan type 2 and, when there are any, records an analytics event
         * and passes them to refreshAppsStatus. A null or empty list ends the refresh early with
         * only a debug log.
         */
        private void refreshServerScans() {
            AppsDbHelper dbHelper = AppsDbHelper.getInstance();
            List<AppScanResult> appsList = dbHelper.getApksByScanType(new int[]{2});

            if (appsList == null || appsList.isEmpty()) {
                if (appsList == null) {
                    AppLogger.debug("No apps to refresh - models is null");
                } else {
                    AppLogger.debug("All apps are check by server");
                }
                return;
            }

            ZaApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Server scan refresher")
                    .setAction("Some apps with odd found")
                    .build());

            AppLogger.info("Some apps have been scanned locally. Start refresh status with server");

            // Uses the singleton, so AppThreatManager.init must have run in this process before
            // the service handles an intent.
            AppThreatManager.getInstance().refreshAppsStatus(appsList);
        }
    }

    /**
     * helper class for public scan methods - call custom callback (when not null) and display notification
     */
    protected static class NotifyingScanCallback implements ScanCallback {
        public NotifyingScanCallback(int scanType, ScanCallback listener) {
            this.listener = listener;
            this.scanType = scanType;
        }

        private ScanCallback listener;
        private int scanType;

        /**
         * The order is fixed: the caller's callback first, then the notification, the popup step
         * and event processing. These side effects happen even when the caller passed a null
         * listener.
         */
        @Override
        public void onScanFinished(int errorCode) {
            if (listener != null) {
                listener.onScanFinished(errorCode);
            }

            showNotification(scanType);

            // In forced-foreground mode the popup is only checked; otherwise it is shown directly.
            if (ServiceState.isForceForeground()) {
                MaliciousAppPopup.checkNewMaliciousApp(scanType, "AppThreatManager");
            } else {
                MaliciousAppPopup.showMaliciousAppPopup(scanType, "AppThreatManager");
            }

            EventsDbHelper.getInstance().scheduleProcessing(scanType);
        }

        private void showNotification(int scanType) {
            // 1 = applications scan, otherwise apk files scan
            if (scanType == 1) {
                ZaNotificationManager.getInstance().handleAction(new MalwareAppsNotification());
            } else {
                ZaNotificationManager.getInstance().handleAction(new ApkThreatNotification());
            }
        }
    }

    /**
     * Counts every stored type-2 result (onlyMalicious false) and writes it with commit, a
     * synchronous write, so getScanCount sees it at once.
     */
    private void saveScanCount() {
        SharedPreferences.Editor editor = preferences.edit();

        int scanCount = scanResultStore.getApksByAnalysis(false, 2).size();
        editor.putInt(PreferenceKeys.totalSafeApkFilesKey, scanCount).commit();
    }

    /**
     * Applies two gates in order: disabled client, then inactive license. On failure it reports
     * error code 1 to a non-null listener, cancels all notifications and returns false. The from
     * text only tags the log line, for example " - checkAllFiles (1)".
     */
    private boolean canStartScan(ScanCallback listener, String from) {
        String assertPostfix = org.apache.commons.lang3.StringUtils.isEmpty(from) ? "" : " - " + from;
        if (AppUtils.getInstance().isClientDisabled()) {
            AppLogger.info("Not running scans: this client is using an old version" + assertPostfix);
            if (listener != null) {
                listener.onScanFinished(1);
            }

            ZaNotificationManager.getInstance().cancelAllNotifications();
            return false;
        }
        if (!LicenseManager.getInstance().isActive()) {
            AppLogger.info("Not running scans: license is not ok" + assertPostfix);
            if (listener != null) {
                listener.onScanFinished(1);
            }

            ZaNotificationManager.getInstance().cancelAllNotifications();
            return false;
        }
        return true;
    }

    public int getInstalledAppsCount() {
        // Counts installed applications that have a launch intent, using
        // PackageHelper.filterLaunchable.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        return packageHelper.filterLaunchable(packages).size();
    }

    public int getScanCount() {
        return preferences.getInt(PreferenceKeys.totalSafeApkFilesKey, 0);
    }

    public List<AppScanResult> getScanResults(boolean onlyMalicious) {
        return scanResultStore.getApksByAnalysis(onlyMalicious, 2);
    }

    public void scanAppsAndFiles(ScanCallback appsScanListener, ScanCallback filesScanListener) {
        scanApps(appsScanListener);
        checkAllFiles(filesScanListener);
    }

    /**
     * scan for malicious apps
     *
     * @param listener: callback to report when done
     */
    public void scanApps(ScanCallback listener) {
        // Scan type 1 makes the wrapper show the malicious-apps notification when the scan ends.
        final ScanCallback notifyingListener = new NotifyingScanCallback(1, listener);
        try {
            SBMClient client = GallarixSdkManager.getClient();
            client.scan(
                    result -> onAppsScanFinished(notifyingListener, result),
                    -1,
                    null,
                    2);

        } catch (Exception e) {
            // Failures from getting the client or starting the scan go to
            // AppUtils.logErrorWithCallback together with the wrapping callback.
            AppUtils.logErrorWithCallback("Failed to perform apps scan", e, notifyingListener);
        }
    }

    /**
     * Only the first SDK result's status is reported, so the SDK must return at least one result;
     * an empty list would throw IndexOutOfBoundsException here.
     */
    private static void onAppsScanFinished(ScanCallback listener, List<SBMScanResult> results) {
        SBMScanResult result = results.get(0);
        int errorCode = result.getStatus();
        AppLogger.info("Finished scanning applications (result: " + errorCode + ")");

        listener.onScanFinished(errorCode);
    }

    /**
     * Paths starting with "com.velrino." are skipped, and the listener is then never called. A
     * null name throws inside the try, which only logs it.
     */
    public void checkFile(String origFileName, AnalysisListener listener) {
        // The callback reaches the listener through onFileChecked once scanFiles reports.
        // scanFiles wraps it as a type-2 scan, so the APK notification and popup step also run for
        // this single file.
        final String fileName = origFileName;

        AppLogger.info("start checkFile");
        try {
            if (!fileName.startsWith("com.velrino.")) {
                final File file = new File(fileName);
                scanFiles(Arrays.asList(file), errorCode -> onFileChecked(file, listener, fileName, errorCode));
            }
        } catch (Exception e) {
            AppLogger.error("Exception in checkApp - " + e.toString(), e);
        }
    }

    /**
     * onFileScanned saves a successful result before it reports, so the lookup by absolute path
     * can find it. With one file, scanFiles reports 0 unless that file's status was 4. So a failed
     * status other than 4 still leads to a lookup here, and that ends in onAnalysisFailed only if
     * no row exists.
     */
    private void onFileChecked(File file, AnalysisListener listener, String fileName, int errorCode) {
        if (errorCode == 0) {
            AppScanResult scanResult = scanResultStore.getApkByPath(file.getAbsolutePath(), 2);
            if (scanResult != null) {
                listener.onAnalysisDone(scanResult, scanResult.getThreatLevel());
            } else {
                listener.onAnalysisFailed();
                AppLogger.error("File not exist in database");
            }
        } else {
            listener.onAnalysisFailed();
            AppLogger.error("Server error on file: " + fileName);
        }
    }

    /**
     * check files (apks) on device storage for malicious content
     *
     * @param listener: callback to report when done
     */
    public void checkAllFiles(ScanCallback listener) {
        // Stays empty if the search throws, so scanFiles then finishes at once with code 0.
        Collection<File> apkFilesFromDevice = new HashSet<>();

        // A failed gate reports code 1 straight to the raw listener, without the notifying
        // wrapper.
        if (!canStartScan(listener, "checkAllFiles (1)")) {
            return;
        }

        try {
            ApkFileSearcher scanner = new ApkFileSearcher(context);
            apkFilesFromDevice = scanner.search();
        } catch (Exception e) {
            AppLogger.error("Search for apk files", e);
            ZaApplication.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Threat Manager")
                    .setAction("Search for apk files")
                    .build());

            if (AppUtils.isCrashlyticsEnabled()) {
                Crashlytics.logException(e);
            }
        }

        scanFiles(apkFilesFromDevice, listener);
    }

    /**
     * Passes a null listener, so only the wrapper's notification and popup steps report the
     * outcome.
     */
    public void refreshAppsStatus(List<AppScanResult> appsList) {
        Collection<File> files = new HashSet<>();

        if (!canStartScan(null, "checkAllFiles (2)")) {
            return;
        }

        // Observable.fromIterable with forEach emits synchronously on this thread here, so files
        // is fully filled before scanFiles reads it.
        io.reactivex.Observable.fromIterable(appsList).forEach(appScanResult -> addExistingFile(files, appScanResult));

        scanFiles(files, null);
    }

    /**
     * Builds each path from the result's app id and drops entries whose file no longer exists on
     * disk; the set also removes duplicates.
     */
    private static void addExistingFile(Collection files, AppScanResult appScanResult) {
        File file = new File(appScanResult.getAppId());
        if (file.exists()) {
            files.add(file);
        }
    }

    /**
     * scan received files
     *
     * @param targetFiles: list of files to scan
     * @param origListener: callback to report when done
     */
    private void scanFiles(Collection<File> targetFiles, ScanCallback origListener) {
        // Scan type 2 selects the APK notification in the wrapper, which also runs when
        // origListener is null.
        final ScanCallback listener = new NotifyingScanCallback(2, origListener);

        final long startTime = System.currentTimeMillis();
        final int totalFilesCount = targetFiles.size();

        // With no files the wrapper is told 0 at once, so callers and notifications still fire
        // exactly once.
        if (totalFilesCount == 0) {
            AppLogger.info("No file to scan. Apk's list is empty");
            listener.onScanFinished(0);
            return;
        }

        SBMClient client = GallarixSdkManager.getClient();

        // Shared by every per-file callback and kept atomic, so counting stays correct whichever
        // threads the SDK delivers results on.
        final AtomicInteger successCount = new AtomicInteger(0);
        final AtomicInteger processCount = new AtomicInteger(0);

        try {
            for (final File file : targetFiles) {
                String path = file.getAbsolutePath();
                // Each file gets its own request; completion is detected in onFileScanned by
                // counting callbacks, not by this loop ending.
                client.scanFile(result -> onFileScanned(processCount, file, successCount, totalFilesCount, listener, startTime, result), path);
            }
        } catch (Exception e) {
            // Requests submitted before the exception may still call back later through
            // onFileScanned.
            saveScanCount();
            AppUtils.logErrorWithCallback("Failed to perform files scan", e, listener);
        }
    }

    private void onFileScanned(AtomicInteger processedCount, File file, AtomicInteger succeededCount,
                               int totalCount, ScanCallback listener, long startTime, SBMFileScanResult result) {

        int errorCode = result.getStatus();

        // Only status 0 counts as a success. A conversion or save error after that is logged, but
        // the file stays counted as succeeded.
        if (errorCode == 0) {
            succeededCount.incrementAndGet();
            try {
                FileResultDetails details = FileResultConverter.toFileResultDetails(result.getDetails());

                FileResultMetadata metadata = details.getMetadata();
                List<String> threatFactors = ThreatFactorUtils.getThreatFactorList(details.getFindings());

                // Source is 1 for an online result and 2 otherwise; the threat level follows from
                // whether any factor was found.
                AppScanResult scanResult = AppScanResult.createFromServer(metadata.getPath(), metadata.getAppId(),
                        threatFactors, details.isOnline() ? 1 : 2,
                        System.currentTimeMillis()
                );

                scanResultStore.saveApk(scanResult);
            } catch (Exception e) {
                AppUtils.logErrorWithCallback("Error: failed to scan File (" + file.getAbsolutePath() + ")", e, null);
            }
        } else {
            AppLogger.warn("Failed to scan File (" + file.getAbsolutePath() + ")");
        }

        // Exactly one callback sees the count reach totalCount, so saving the count and reporting
        // happen once per batch.
        if (processedCount.incrementAndGet() == totalCount) {
            AppLogger.info("Finished scanning apk files (results: " + succeededCount.get() + "/" + totalCount + " succeeded)");
            saveScanCount();

            // Only the last arriving callback's status decides the report. For example, statuses
            // 0, 4, 0 arriving in that order give 0, while a 4 arriving last gives 4.
            listener.onScanFinished(errorCode != 4 ? 0 : 4);

            if (totalCount > 1) {
                // Elapsed milliseconds divided by 1000 give seconds; for example 2500 ms is logged
                // as 2.50 sec. It is logged only for batches of more than one file.
                float timeTook = (System.currentTimeMillis() - startTime) / 1000.0F;
                AppLogger.info(String.format("scan time (" + totalCount + " files) =  %.2f sec", timeTook));
            }
        }
    }
}
