package com.gallarix.core.common.service_manager;

/**
 * Runs ODD_DOWNLOAD_JOB jobs while the SDK's foreground service runs.
 */
public final class ODDDownloadService extends BaseService {
    @Override
    protected String getJobType() {
        return "ODD_DOWNLOAD_JOB";
    }
}
