package com.gallarix.core.common.service_manager;

/**
 * Runs ROOT_DETECTION_JOB jobs while the SDK's foreground service runs.
 */
public final class RootDetectionService extends BaseService {
    @Override
    protected String getJobType() {
        return "ROOT_DETECTION_JOB";
    }
}
