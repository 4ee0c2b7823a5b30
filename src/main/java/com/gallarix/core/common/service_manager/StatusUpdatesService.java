package com.gallarix.core.common.service_manager;

/**
 * Runs STATUS_UPDATES_JOB jobs while the SDK's foreground service runs.
 */
public final class StatusUpdatesService extends BaseService {
    @Override
    protected String getJobType() {
        return "STATUS_UPDATES_JOB";
    }
}
