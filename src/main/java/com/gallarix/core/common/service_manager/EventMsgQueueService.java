package com.gallarix.core.common.service_manager;

/**
 * Runs EVENT_MSG_QUEUE_JOB jobs while the SDK's foreground service runs.
 */
public final class EventMsgQueueService extends BaseService {
    @Override
    protected String getJobType() {
        return "EVENT_MSG_QUEUE_JOB";
    }
}
