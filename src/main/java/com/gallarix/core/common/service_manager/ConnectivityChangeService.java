package com.gallarix.core.common.service_manager;

/**
 * Runs CONNECTIVITY_CHANGE_JOB jobs while the SDK's foreground service runs.
 */
public final class ConnectivityChangeService extends BaseService {
    @Override
    protected String getJobType() {
        return "CONNECTIVITY_CHANGE_JOB";
    }
}
