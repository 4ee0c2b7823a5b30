/*
 * Retry job over an EventMsgDao queue: the pending count and the flush act directly on that DAO,
 * while scheduling is left to RetryJobScheduler.
 */
package com.gallarix.core.retry_msg;

import android.content.Context;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.dao.EventMsgDao;

public class EventMsgQueueJob extends RetryJobScheduler {
    private EventMsgDao queue;

    public EventMsgQueueJob(Context appContext, EventMsgDao queue, IJobEnqueue enqueue) {
        // The simple class name, EventMsgQueueJob, is passed to the scheduler as the name.
        super(appContext, EventMsgQueueJob.class.getSimpleName(), enqueue);
        this.queue = queue;
    }

    public void flushQueue() {
        queue.clear();
    }

    @Override
    public int countPendingMessages() {
        return queue.count();
    }

    @Override
    public String getJobType() {
        return "EVENT_MSG_QUEUE_JOB";
    }
}
