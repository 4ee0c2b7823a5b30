package com.gallarix.core.common.service_manager;

/**
 * Runs POLICY_DOWNLOAD_JOB jobs while the SDK's foreground service runs.
 */
public final class PolicyDownloadService extends BaseService {
    @Override
    protected String getJobType() {
        return "POLICY_DOWNLOAD_JOB";
    }
}
