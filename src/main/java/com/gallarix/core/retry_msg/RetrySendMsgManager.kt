package com.gallarix.core.retry_msg

import android.content.Context
import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.dao.RetryMsgDao
import com.gallarix.core.model.RetryMsg
import com.gallarix.core.retry_msg.types.RetryMsgType

/**
 * The retry queue: messages for the gateway are stored in the retry_msg table and sent by the
 * RETRY_MSG_QUEUE_JOB, which this class starts, delays when the server is down, and stops.
 */
class RetrySendMsgManager(appContext: Context,
                          private val retryMsgDao: RetryMsgDao,
                          enqueue: IJobEnqueue) : RetryJobScheduler(appContext, RetrySendMsgManager::class.java.simpleName, enqueue) {

    override fun getJobType(): String = "RETRY_MSG_QUEUE_JOB"

    override fun countPendingMessages(): Int = retryMsgDao.countActive()

    /**
     * Stores the message and starts the queue.
     */
    fun addRetryMsg(caller: String, type: RetryMsgType, retryMsg: RetryMsg) {
        LogFacade.logInfo("$caller queues a $type message")
        retryMsgDao.update(retryMsg)
        startRetrySendMsg(caller)
    }

    fun startRetrySendMsg(caller: String) = startJob(caller)

    fun scheduleRetry(caller: String) = startJob(caller)

    /**
     * Runs the queue again after the delay, whatever it holds now (used to back off while the
     * server is down).
     */
    fun scheduleRetry(delayMillis: Long) = startJobAfter(delayMillis)

    /** Drops every stored message. */
    fun flushQueue() = retryMsgDao.deleteAll()
}
