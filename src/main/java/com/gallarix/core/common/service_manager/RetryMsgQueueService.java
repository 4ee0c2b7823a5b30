package com.gallarix.core.common.service_manager;

/**
 * Runs RETRY_MSG_QUEUE_JOB jobs while the SDK's foreground service runs.
 */
public final class RetryMsgQueueService extends BaseService {
    @Override
    protected String getJobType() {
        return "RETRY_MSG_QUEUE_JOB";
    }
}
