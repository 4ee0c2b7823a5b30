package com.gallarix.core.common.service_manager;

/**
 * Runs LOGS_UPLOADER_JOB jobs while the SDK's foreground service runs.
 */
public final class LogsUploaderService extends BaseService {
    @Override
    protected String getJobType() {
        return "LOGS_UPLOADER_JOB";
    }
}
