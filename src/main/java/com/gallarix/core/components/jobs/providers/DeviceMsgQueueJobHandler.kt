/*
 * Drains a stored queue of retry messages by handing each one to a handler chosen by its type and
 * deleting it once it expires or is handled successfully. executeJob is synchronized, so runs on
 * the same instance don't overlap. It keeps re-reading the table through processQueue while the
 * last pass deleted something. processQueue learns about deletions through deleteMessage, which
 * turns a failed delete into false. Messages whose handler returns false or throws stay in the
 * table for a later job.
 */
package com.gallarix.core.components.jobs.providers

import android.content.Context
import com.gallarix.core.collections.MapCompat
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.dao.RetryMsgDao
import com.gallarix.core.model.RetryMsg
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory
import com.gallarix.core.retry_msg.types.RetryMsgType
import org.apache.commons.collections4.CollectionUtils

class DeviceMsgQueueJobHandler(private val msgDao: RetryMsgDao, private val msgFactory: RetrySendMsgHandlerFactory) : IJobHandler {
    override fun getJobHandlerType(): String {
        return DEVICE_MSG_QUEUE_JOB
    }

    @Synchronized
    override fun executeJob(inputData: Map<String, Any>, context: Context): IJobHandler.JobHandlerResult {
        try {
            // className only feeds the log; a missing key gives an empty string, and a non-String
            // value throws and ends in FAILURE.
            val className: String = MapCompat.getOrDefaultCompat(inputData, "className", "") as String
            LogFacade.logInfo("DeviceMsgQueueJobHandler started from class:$className")
            // The table is read again after each pass that deleted a message. A failed read ends
            // the job with FAILURE straight away.
            var deleted: Boolean
            // Example: one expired, one handled true and one handled false: pass one deletes two
            // rows, pass two reads the remaining row, hands it to its handler again, deletes
            // nothing and stops.
            do {
                val messages = try {
                    msgDao.all
                } catch (e: Exception) {
                    LogFacade.logError("Could not select all event messages from DB. Exiting service.", e)
                    return IJobHandler.JobHandlerResult.FAILURE
                }

                deleted = processQueue(messages)
            } while (CollectionUtils.isNotEmpty(messages) && deleted)
            return IJobHandler.JobHandlerResult.SUCCESS
        } catch (e: Exception) {
            LogFacade.logError("Error occurred while executing device messages\n", e)
        }
        return IJobHandler.JobHandlerResult.FAILURE

    }

    /**
     * Returns whether any message was deleted, so that messages which stay (failed) end the job.
     */
    private fun processQueue(messages: List<RetryMsg>?): Boolean {
        var deleted = false
        if (!messages.isNullOrEmpty()) {
            LogFacade.logInfo("There are ${messages.size} messages in device queue")
            // One timestamp per pass, so a message that expires during the pass is still handled
            // instead of expired.
            val now = System.currentTimeMillis()
            for (msg: RetryMsg in messages) {
                var res = false
                var eventType: RetryMsgType? = null
                var id: Long = -1;
                try {
                    // An unknown type name makes valueOf throw; the catch below skips the message
                    // without deleting it, so it stays in the table.
                    eventType = RetryMsgType.valueOf(msg.retryType)
                    id = msg.id ?: -1

                    // ttl is compared with epoch milliseconds; expired messages are deleted
                    // without being handled.
                    if (msg.ttl < now) {
                        LogFacade.logInfo("Device queue message ttl is expired for: [#$id: $eventType]")
                        if (deleteMessage(msg)) deleted = true
                        continue
                    }

                    LogFacade.logInfo("Start handling msg: [#$id: $eventType]")
                    // Deleting a handled message waits until the finally block below.
                    res = msgFactory.getHandler(eventType).handleMsg(msg)
                } catch (e: Exception) {
                    LogFacade.logError("Error while handling device queue msg", e)
                    continue
                }

                try {
                    LogFacade.logInfo("Finish handling msg: [#$id: $eventType] with result: $res")
                } catch (e: Exception) {
                    LogFacade.logError("Error while handling device queue msg", e)
                } finally {
                    // Runs even if the log line throws, so a true result still leads to a delete.
                    if (res) {
                        if (deleteMessage(msg)) deleted = true
                    }
                }
            }
        } else {
            LogFacade.logInfo("No messages in event msg DB")
        }
        return deleted
    }

    /**
     * Delete failures are logged and answer false; the row stays but doesn't count as deleted, so
     * it doesn't make the loop read again.
     */
    private fun deleteMessage(msg: RetryMsg): Boolean {
        return try {
            msgDao.delete(msg)
            true
        } catch (e: Exception) {
            LogFacade.logError("can't delete message", e)
            false
        }
    }

    companion object {
        const val DEVICE_MSG_QUEUE_JOB = "DEVICE_MSG_QUEUE_JOB"
    }
}
