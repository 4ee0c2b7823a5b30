package com.gallarix.core.retry_msg

import android.content.Context
import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.dao.RetryMsgDao
import com.gallarix.core.model.RetryMsg

/**
 * The device queue: device property and network security messages, stored in the retry_msg table
 * and sent by the DEVICE_MSG_QUEUE_JOB, which this class starts and stops.
 */
class DeviceMsgManager(appContext: Context,
                       private val retryMsgDao: RetryMsgDao,
                       enqueue: IJobEnqueue) : RetryJobScheduler(appContext, DeviceMsgManager::class.java.simpleName, enqueue) {

    override fun getJobType(): String = "DEVICE_MSG_QUEUE_JOB"

    override fun countPendingMessages(): Int = retryMsgDao.count()

    fun addRetryMsg(retryMsg: RetryMsg) = retryMsgDao.update(retryMsg)

    fun triggerSend(caller: String) = startJob(caller)
}
