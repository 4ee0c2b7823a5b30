package com.gallarix.core.common.service_manager;

/**
 * Runs SERVER_DETECTED_ATTRIBUTES_JOB jobs while the SDK's foreground service runs.
 */
public final class ServerDetectedAttributesService extends BaseService {
    @Override
    protected String getJobType() {
        return "SERVER_DETECTED_ATTRIBUTES_JOB";
    }
}
