package com.gallarix.core.common.service_manager;

/**
 * Runs APK_BACKUP_JOB jobs while the SDK's foreground service runs.
 */
public final class ApkBackupService extends BaseService {
    @Override
    protected String getJobType() {
        return "APK_BACKUP_JOB";
    }
}
