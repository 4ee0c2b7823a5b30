package com.gallarix.core.common.service_manager;

/**
 * Runs DEVICE_PROPERTIES_JOB jobs while the SDK's foreground service runs.
 */
public final class DevicePropertiesService extends BaseService {
    @Override
    protected String getJobType() {
        return "DEVICE_PROPERTIES_JOB";
    }
}
