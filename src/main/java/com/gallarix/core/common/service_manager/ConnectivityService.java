package com.gallarix.core.common.service_manager;

/**
 * Runs CONNECTIVITY_JOB jobs while the SDK's foreground service runs.
 */
public final class ConnectivityService extends BaseService {
    @Override
    protected String getJobType() {
        return "CONNECTIVITY_JOB";
    }
}
