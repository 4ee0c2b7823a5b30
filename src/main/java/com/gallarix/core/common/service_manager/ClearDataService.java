package com.gallarix.core.common.service_manager;

/**
 * Runs DATA_CLEAR_JOB jobs while the SDK's foreground service runs.
 */
public final class ClearDataService extends BaseService {
    @Override
    protected String getJobType() {
        return "DATA_CLEAR_JOB";
    }
}
