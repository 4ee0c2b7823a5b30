/*
 * Decides which installed apps get a backup copy of their APK, and removes backup state that is no
 * longer needed. backupApk and backupAppList only enqueue a job, and only while the feature flag
 * is on. backupApps filters candidate records against the first app list, the temp APK list and
 * the stored upload statuses, then adds apps to the temp list while the storage quota allows.
 * clear deletes upload statuses for unknown apps, then expired temp entries, then APK files that
 * no known app matches. Each step has its own try block, so one failure does not stop the later
 * steps.
 */
package com.gallarix.core.app_manager;

import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.components.clearjob.AppManagerComponent;
import com.gallarix.core.components.jobs.appprocessing.ApkBackupJobHandler;
import com.gallarix.core.dao.ApkUploadStatusDao;
import com.gallarix.core.model.ApkUploadStatusModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class ApkBackupManager implements AppManagerComponent {

    private final DeviceSettings settings;
    private final FeatureFlags featureFlags;
    private final AppListManager appManager;
    private final ApkUploadStatusDao uploadStatusStore;
    private final IJobEnqueue jobEnqueuer;

    public ApkBackupManager(DeviceSettings settings, FeatureFlags featureFlags,
                            AppListManager appManager, ApkUploadStatusDao uploadStatusDao,
                            IJobEnqueue jobEnqueuer) {
        this.settings = settings;
        this.featureFlags = featureFlags;
        this.appManager = appManager;
        this.uploadStatusStore = uploadStatusDao;
        this.jobEnqueuer = jobEnqueuer;
    }

    /**
     * Enqueues under the same job name and APPEND policy as backupAppList, so single-package
     * requests and app-list requests go to one named job. The input carries only the package name,
     * with null labels.
     */
    public void backupApk(String packageName) {
        if (isBackupEnabled()) {
            LogFacade.logInfo("Checking apk backup for: " + packageName);
            jobEnqueuer.startJob("APK_BACKUP_JOB", IJobEnqueue.JobHandlerPolicy.APPEND,
                    ApkBackupJobHandler.Companion.buildInputData(packageName, null), null, false);
        }
    }

    public void backupAppList(String appLabels) {
        if (isBackupEnabled()) {
            LogFacade.logInfo("Checking apk backup for new applist");
            jobEnqueuer.startJob("APK_BACKUP_JOB", IJobEnqueue.JobHandlerPolicy.APPEND,
                    ApkBackupJobHandler.Companion.buildInputData(null, appLabels), null, false);
        }
    }

    public boolean isBackupEnabled() {
        return featureFlags.isEnabled("SBME-153.apk.upload.new.api.android");
    }

    /**
     * Counts the status rows even when the flag is off. The result is true only when the flag is
     * on and at least one row exists.
     */
    public boolean hasPendingUploads() {
        boolean isBackupEnabled = isBackupEnabled();
        int count = uploadStatusStore.count();

        return isBackupEnabled && count > 0;
    }

    /**
     * Filters the caller's list in place, because CollectionUtils.filter removes every element the
     * predicate rejects. If the first app list is empty, nothing is backed up at all.
     */
    public void backupApps(List<AppRecord> records) {
        if (CollectionUtils.isEmpty(records)) {
            LogFacade.logWarning("Got empty list");
            return;
        }

        Map<String, AppRecord> firstAppsById = AppListManager.mapByAppId(appManager.getFirstAppList());
        if (MapUtils.isEmpty(firstAppsById)) {
            LogFacade.logWarning("Got empty first app list");
            return;
        }

        LogFacade.logInfo(String.format("backup list before filter: %s apps", records.size()));

        final Map<String, String> statuses = loadUploadStatuses();

        final Map<String, AppRecord> tempAppsById = AppListManager.mapByAppId(appManager.getTempApkList());
        // Drop apps that are unchanged since the first app list, already pending, or marked not to upload
        CollectionUtils.filter(records, new Predicate() {
            @Override
            public boolean evaluate(Object object) {
                AppRecord app = (AppRecord) object;
                String appId = app.getAppID();

                AppRecord firstRecord = firstAppsById.get(appId);
                // An app is skipped only if its install time is unchanged. A record with the same
                // ID but a different install time, such as a reinstall, still passes.
                if (firstRecord != null && app.getInstallTime() == firstRecord.getInstallTime()) {
                    LogFacade.logVerbose("filter exist in first applist:", appId, app.getPackageName());
                    return false;
                }

                if (tempAppsById.containsKey(appId)) {
                    LogFacade.logVerbose("filter out exist:", appId, app.getPackageName());
                    return false;
                }

                String uploadStatus = statuses.get(appId);
                if (!StringUtils.isEmpty(uploadStatus) && "DO_NOT_UPLOAD".equals(uploadStatus)) {
                    return false;
                }

                return true;
            }
        });

        LogFacade.logInfo(String.format("backup list after filter: %s apps", records.size()));

        // A status of 0 skips only this app, so a smaller app later in the list can still fit. A
        // status of -1 ends the whole loop.
        for (AppRecord app : records) {
            int status = checkFreeSpace(app.getSize(), app.getAppID());
            if (status == 1) {
                appManager.addApp(app);
            } else if (status == -1) {
                LogFacade.logWarning("No space on disk, stopping");
                break;
            }
        }
    }

    /**
     * An entry expires when its age is at or above the lifetime. For example, a 60-minute lifetime
     * gives 3,600,000 ms, and an entry stamped exactly that long ago is removed. A lifetime of 0
     * expires every entry. Errors are logged and swallowed.
     */
    public void removeExpiredApks() {
        try {
            List<AppRecord> listApps = appManager.getTempApkList();
            if (CollectionUtils.isEmpty(listApps)) {
                return;
            }

            List<AppRecord> list = new ArrayList<>();

            long currentTimeMillis = System.currentTimeMillis();
            long ttlMillis = TimeUnit.MINUTES.toMillis(settings.getApkBackupLifetimeMin());
            for (AppRecord app : listApps) {

                if (currentTimeMillis - app.getTimestamp() >= ttlMillis) {
                    LogFacade.logInfo("expired apk: " + app.getAppID());
                    list.add(app);
                }
            }

            appManager.removeApps(list);
        } catch (Exception e) {
            LogFacade.logError("Error cleaning temp list", e);
        }
    }

    /**
     * If two rows share an appId, the later one overwrites the earlier in the map.
     */
    private Map<String, String> loadUploadStatuses() {
        Map<String, String> m = new HashMap<>();
        List<ApkUploadStatusModel> statuses = uploadStatusStore.getAll();
        for (ApkUploadStatusModel status : statuses) {
            m.put(status.appId, status.status);
        }
        return m;
    }

    @Override
    public void clear() {
        LogFacade.logInfo("Clearing unused back apks...");

        // Installed and temp records are merged into one map. A status or file survives if either
        // list knows the ID, and temp records replace installed ones on equal keys.
        Map<String, AppRecord> installedAppsById = AppListManager.mapByAppId(appManager.getApkList());
        Map<String, AppRecord> tempAppsById = AppListManager.mapByAppId(appManager.getTempApkList());
        installedAppsById.putAll(tempAppsById);

        try {
            List<ApkUploadStatusModel> statuses = uploadStatusStore.getAll();
            for (ApkUploadStatusModel status : statuses) {
                String appId = status.appId;
                AppRecord installedRecord = installedAppsById.get(appId);
                if (installedRecord == null) {
                    LogFacade.logInfo("status don't exist anymore " + appId);
                    uploadStatusStore.deleteByAppId(appId);
                }
            }
        } catch (Exception e) {
            LogFacade.logError("error while cleaning status records", e);
        }

        removeExpiredApks();

        try {
            File apkDir = new File(appManager.getTempDirPath());
            if (apkDir.exists()) {
                for (File file : apkDir.listFiles()) {
                    // Removes every ".apk" occurrence from the file name and looks up the rest as
                    // an app ID. For example, "com.x.apk" becomes "com.x". A file with no matching
                    // record is force-deleted.
                    String packageName = file.getName().replace(".apk", "");
                    AppRecord installedRecord = installedAppsById.get(packageName);
                    if (installedRecord == null) {
                        LogFacade.logInfo("deleting orphan apk: " + packageName);
                        FileUtils.forceDelete(file);
                    }
                }
            }
        } catch (Exception e) {
            LogFacade.logError("error while cleaning temp apks", e);
        }
    }

    // Returns 1 if the apk fits, 0 if the backup quota is exhausted, -1 if the disk is full or on error
    private int checkFreeSpace(long expectedSize, String packageName) {
        try {
            File directory = new File(appManager.getTempDirPath());
            // Example: a 100 MB setting gives 104,857,600 bytes. With 90 MB already used, 10 MB of
            // quota is left. If the device has 2 GB free, remaining is 10 MB, so a 15 MB APK
            // returns 0.
            long maxTempSize = settings.getApkBackupMaxStorageMb() * 1048576L;

            long tempDirSize = 0;
            if (directory.exists()) {
                tempDirSize = FileUtils.sizeOfDirectory(directory);
            }

            File filesDirectory = settings.getFilesDirectory();
            long deviceRemaining = new File(filesDirectory.getAbsoluteFile().toString()).getFreeSpace();

            // If the temp directory has already outgrown the quota, the value is clamped to 0
            // instead of going negative, so every non-empty APK then gets 0.
            long tempDirRemaining = Math.max(maxTempSize - tempDirSize, 0);
            long remaining = Math.min(deviceRemaining, tempDirRemaining);

            LogFacade.logInfo(String.format("Size: %s, Used: %s, Available: %s/%s, Total: %s, Apk: %s",
                    FileUtils.byteCountToDisplaySize(expectedSize),
                    FileUtils.byteCountToDisplaySize(tempDirSize),
                    FileUtils.byteCountToDisplaySize(remaining),
                    FileUtils.byteCountToDisplaySize(maxTempSize),
                    FileUtils.byteCountToDisplaySize(deviceRemaining),
                    packageName));

            // File.getFreeSpace returns 0 when the path does not name a partition, so that case is
            // also treated as a full disk. This check runs before the quota check, which means a
            // full disk gives -1 and not 0.
            if (deviceRemaining == 0) {
                LogFacade.logWarning("Not enough space on disk");
                return -1;
            }

            if (remaining < expectedSize) {
                LogFacade.logWarning("can't take more storage space, " + packageName);
                return 0;
            }

            return 1;

        } catch (Exception e) {
            LogFacade.logError("Error while checking free space", e);

            return -1;
        }
    }
}
