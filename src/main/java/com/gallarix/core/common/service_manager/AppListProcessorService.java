package com.gallarix.core.common.service_manager;

/**
 * Runs APP_LIST_PROCESSOR_JOB jobs while the SDK's foreground service runs.
 */
public final class AppListProcessorService extends BaseService {
    @Override
    protected String getJobType() {
        return "APP_LIST_PROCESSOR_JOB";
    }
}
