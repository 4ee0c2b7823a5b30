package com.gallarix.core.common.service_manager;

/**
 * Runs DEVICE_CONFIGURATION_JOB jobs while the SDK's foreground service runs.
 */
public final class DeviceConfigurationService extends BaseService {
    @Override
    protected String getJobType() {
        return "DEVICE_CONFIGURATION_JOB";
    }
}
