package com.gallarix.core.common.service_manager;

/**
 * Runs DEVICE_DETECTED_ATTRIBUTE_JOB jobs while the SDK's foreground service runs.
 */
public final class DeviceDetectedAttributesService extends BaseService {
    @Override
    protected String getJobType() {
        return "DEVICE_DETECTED_ATTRIBUTE_JOB";
    }
}
