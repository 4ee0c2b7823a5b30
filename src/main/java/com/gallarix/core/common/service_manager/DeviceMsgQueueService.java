package com.gallarix.core.common.service_manager;

/**
 * Runs DEVICE_MSG_QUEUE_JOB jobs while the SDK's foreground service runs.
 */
public final class DeviceMsgQueueService extends BaseService {
    @Override
    protected String getJobType() {
        return "DEVICE_MSG_QUEUE_JOB";
    }
}
