/*
 * Drains a local queue of stored retry messages, one job run at a time. executeJob checks
 * connectivity and the server-down state, then runs two query-and-process phases: first priority
 * or retryable rows, then failed rows. Each phase hands rows to processMessages, which deletes
 * each row it handles and reports server trouble or handler failure by throwing. Those exceptions
 * end the phase, and the job then usually schedules a retry through msgManager using a delay from
 * serverStatus. The DAO is the only state shared between passes; executeJob is synchronized, so
 * two runs never interleave on one instance.
 */
package com.gallarix.core.components.jobs.providers

import android.content.Context
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import com.gallarix.core.collections.MapCompat
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.token.ServerDownState
import com.gallarix.core.common.utils.Utils
import com.gallarix.core.dao.RetryMsgDao
import com.gallarix.core.exceptions.MessageHandleException
import com.gallarix.core.exceptions.ServerDownException
import com.gallarix.core.exceptions.ServerNoResponseException
import com.gallarix.core.model.RetryMsg
import com.gallarix.core.retry_msg.RetryMsgHandler
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory
import com.gallarix.core.retry_msg.RetrySendMsgManager
import com.gallarix.core.retry_msg.types.RetryMsgType
import com.gallarix.core.status.StatusNotifier
import java.util.concurrent.TimeUnit

/**
 * The job handler that executeJob, processMessages and the small helpers below belong to; every
 * collaborator is injected through the constructor.
 */
class RetryMsgQueueJobHandler(
    private val utils: Utils,
    private val retryMsgDao: RetryMsgDao,
    private val msgFactory: RetrySendMsgHandlerFactory,
    private val serverStatus: ServerDownState,
    private val msgManager: RetrySendMsgManager,
    private val workingManager: StatusNotifier
) : IJobHandler {

    companion object

    /**
     * In server down mode only priority messages are handled, and the job returns once they are handled.
     */
    @Synchronized
    override fun executeJob(inputData: Map<String, Any>, context: Context): IJobHandler.JobHandlerResult {
        // Only the start log sits in this try; a throw from it ends the job with FAILURE before
        // any work.
        try {
            LogFacade.logInfo("Starting the RetryMsgQueueJob")
        } catch (e: Exception) {
            LogFacade.logError("Failed to executeJob RetryMsgQueueJobHandler", e)
            return IJobHandler.JobHandlerResult.FAILURE
        }


        try {
            // A missing "className" gives an empty string. A non-String value makes the cast
            // throw, and the outer catch turns that into FAILURE.
            val startedFrom = MapCompat.getOrDefaultCompat(inputData, "className", "") as String
            LogFacade.logInfo("RetryMsgQueueJobHandler started from class:" + startedFrom)


            // Defaults to true; a caller passing false skips the connectivity test. Having no
            // connection still returns SUCCESS, not FAILURE.
            val checkConnectivity = MapCompat.getOrDefaultCompat(inputData, "checkConnectivity", true) as Boolean
            if (checkConnectivity && !utils.isConnected()) {
                LogFacade.logInfo("Not connected to internet - exit.")
                return IJobHandler.JobHandlerResult.SUCCESS
            }

            // If we started when the server is down continue to handle only priority messages from db
            // **This mode will help us handle messages we MUST send to server even if we are in server down mode**
            var serverIsDown = false
            // Read once here for the down check; the 502 handling further down reads
            // serverStatus.downWindow again.
            val downWindow = serverStatus.downWindow

            // In case server is down - we will work on the priority requests as if nothing happened (but only priority messages will be given)
            if (downWindow.isDown) {
                // Server down with nothing pending: a retry is scheduled for retryTimestamp. For example,
                // retryTimestamp 10,000 ms from now gives diff 10,000 and "10 seconds". If retryTimestamp has
                // already passed, nothing is scheduled.
                if (!retryMsgDao.hasPending()) {
                    val nextTryTime = downWindow.retryTimestamp
                    val diff = nextTryTime - System.currentTimeMillis()

                    if (diff > 0) {
                        LogFacade.logWarning(
                            "Server is down, will try in: "
                                    + TimeUnit.MILLISECONDS.toSeconds(diff) + " seconds from now"
                        )
                        this.workingManager.report(StatusNotifier.StatusType.Error)
                        msgManager.scheduleRetry(diff)
                    }
                    return IJobHandler.JobHandlerResult.SUCCESS
                }

                LogFacade.logWarning("Server is down, but has priority msgs (will send priority msgs)")
                // With this flag set, phase one queries getPending instead of getRetryable, and
                // the job returns right after phase one.
                serverIsDown = true
            }

            // First - handle messages that do not support a "server is down"
            // These messages must be sent regardless if server is down or not
            run {
                // Each pass deletes what it handles, so the query is repeated until it brings no
                // rows not already read in this run.
                val seenIds = HashSet<Long?>()
                // Stays nullable: a null result from the DAO ends the loop the same way an empty
                // list does.
                var retryMsgQuery: List<RetryMsg>?
                do {
                    // HashSet.add returns false for an id already in seenIds, so the filter keeps
                    // only unseen rows. For example, a first pass returning ids 1,2 keeps both; a
                    // second pass returning 2,3 keeps only 3. Only the first row with a null id
                    // passes.
                    retryMsgQuery =
                        try {
                            if (serverIsDown) {
                                LogFacade.logInfo("Query the retry DB in server down mode")

                                // We are in server down mode and want to handle only priority messages
                                retryMsgDao.getPending()?.filter { seenIds.add(it.id) }
                            } else {
                                LogFacade.logInfo("calling findMsgsWithoutServerFailureSupport")
                                retryMsgDao.getRetryable()?.filter { seenIds.add(it.id) }
                            }
                        } catch (e: Exception) {
                            LogFacade.logError("Could not select all retry messages from DB. Exiting service.", e)
                            // In phase one a query error ends the job as SUCCESS, while the same
                            // error in phase two returns FAILURE.
                            return IJobHandler.JobHandlerResult.SUCCESS
                        }

                    try {
                        // Returns quietly for a null or empty list; the loop condition below then
                        // ends the phase.
                        processMessages(retryMsgQuery)
                    } catch (e: ServerDownException) {
                        LogFacade.logError("Got server down error in messages without server failure support!", e)
                        // Leaves the loop without scheduling a retry; flow goes on to the
                        // server-down and partly-down checks.
                        break
                    } catch (e: ServerNoResponseException) {
                        LogFacade.logWarning("Got 502 from server. Server is down")

                        // Example: delayMillis 30,000 logs "30 seconds" and schedules a retry
                        // 30,000 ms out. A value of 0 or less schedules nothing, yet the phase
                        // still ends.
                        val delayMillis = (serverStatus.downWindow.delayMillis)
                        if (delayMillis > 0) {
                            LogFacade.logWarning(
                                "Server is down, will try again in: "
                                        + TimeUnit.MILLISECONDS.toSeconds(delayMillis) + " seconds from now"
                            )
                            workingManager.report(StatusNotifier.StatusType.Error)
                            msgManager.scheduleRetry(delayMillis)
                        }
                        break
                    } catch (e: MessageHandleException) {
                        // A handler returned false. Phase one stops, but outside server-down mode
                        // the job still goes on to the partly-down check and phase two.
                        break
                    }
                } while (retryMsgQuery != null && retryMsgQuery.isNotEmpty())


                // In server down mode we exit once the priority messages are handled
                if (serverIsDown) {
                    LogFacade.logInfo("We are in server down mode, we will not continue to scan the DB for messages now")
                    return IJobHandler.JobHandlerResult.SUCCESS
                }

                // While the server is partially down, skip the remaining messages and reschedule
                try {
                    // The partly-down window is checked only after phase one, so messages that
                    // must be sent are never held back by it.
                    val partlyDownWindow = serverStatus.partlyDownWindow
                    // A partially down server skips the second phase entirely. The job returns
                    // SUCCESS even when retryTimestamp has already passed and no retry was scheduled.
                    if (partlyDownWindow.isDown) {
                        val nextTryTime = partlyDownWindow.retryTimestamp
                        val diff = nextTryTime - System.currentTimeMillis()

                        if (diff > 0) {
                            LogFacade.logWarning("Server is partially down, not trying to send messages to server until: " + nextTryTime + ". schedule in: " + TimeUnit.MILLISECONDS.toSeconds(diff) + " seconds from now")
                            // schedule a retry for the time the server is expected to be back up
                            msgManager.scheduleRetry(diff)
                        }
                        return IJobHandler.JobHandlerResult.SUCCESS
                    }
                } catch (e: ServerDownException) {
                    // The ServerDownException branch marks the server partly down and takes its
                    // delay from partlyDownWindow. The ServerNoResponseException branch takes its
                    // delay from downWindow.
                    serverStatus.markServerPartlyDown()
                    val delayMillis = serverStatus.partlyDownWindow.delayMillis
                    if (delayMillis > 0) {
                        LogFacade.logWarning("Server is partially down, will try again in: " + TimeUnit.MILLISECONDS.toSeconds(delayMillis) + " seconds from now")
                        msgManager.scheduleRetry(delayMillis)
                    }
                    return IJobHandler.JobHandlerResult.SUCCESS
                } catch (e: ServerNoResponseException) {
                    LogFacade.logWarning("Got 502 from server. Server is down")

                    serverStatus.lastMarkedDownAt

                    val delayMillis = serverStatus.downWindow.delayMillis
                    if (delayMillis > 0) {
                        LogFacade.logWarning("Server is down, will try again in: " + TimeUnit.MILLISECONDS.toSeconds(delayMillis) + " seconds from now")
                        msgManager.scheduleRetry(delayMillis)
                    }
                    return IJobHandler.JobHandlerResult.SUCCESS
                } catch (e: MessageHandleException) {
                    return IJobHandler.JobHandlerResult.SUCCESS
                }
            }

            // Second - handle messages that support a "server is down" status
            val seenFailed = HashSet<Long?>()
            // Unlike phase one, this loop calls processMessages first and checks for emptiness
            // after, leaving through break or one of the returns.
            mainLoop@ while (true) {
                val found =
                    try {
                        LogFacade.logInfo("calling findMsgsWithServerFailureSupport")
                        retryMsgDao.getFailed()?.filter { seenFailed.add(it.id) }
                    } catch (e: Exception) {
                        LogFacade.logError("Could not select all retry messages from DB. Exiting service.", e)
                        return IJobHandler.JobHandlerResult.FAILURE
                    }

                try {
                    processMessages(found)
                    // Breaks once a query brings no new rows; a non-empty list loops back for
                    // another query.
                    if (found == null || found.isEmpty()) {
                        break@mainLoop
                    }
                } catch (e: ServerDownException) {
                    // Server errors here end the whole job with SUCCESS after scheduling, unlike
                    // phase one, where a ServerDownException only breaks the loop.
                    serverStatus.markServerPartlyDown()
                    val delayMillis = serverStatus.partlyDownWindow.delayMillis
                    if (delayMillis > 0) {
                        LogFacade.logWarning("Server is partially down, will try again in: " + TimeUnit.MILLISECONDS.toSeconds(delayMillis) + " seconds from now")
                        msgManager.scheduleRetry(delayMillis)
                    }
                    return IJobHandler.JobHandlerResult.SUCCESS
                } catch (e: ServerNoResponseException) {
                    LogFacade.logWarning("Got 502 from server. Server is down")

                    serverStatus.lastMarkedDownAt

                    val delayMillis = serverStatus.downWindow.delayMillis
                    if (delayMillis > 0) {
                        LogFacade.logWarning("Server is down, will try again in: " + TimeUnit.MILLISECONDS.toSeconds(delayMillis) + " seconds from now")
                        msgManager.scheduleRetry(delayMillis)
                    }
                    return IJobHandler.JobHandlerResult.SUCCESS
                } catch (e: MessageHandleException) {
                    // A handler that returned false stops phase two; the job still reports
                    // SUCCESS.
                    break@mainLoop
                }
            }

            return IJobHandler.JobHandlerResult.SUCCESS
        } catch (e: Exception) {
            // Catches anything the inner blocks let through, such as a bad cast of the input
            // values or an unknown retry type name, and reports FAILURE.
            LogFacade.logError("Failed to executeJob RetryMsgQueueJobHandler", e)
            return IJobHandler.JobHandlerResult.FAILURE
        }
    }

    /**
     * Processes rows in list order. A row is deleted when handled, skipped, expired or badly
     * addressed. The method throws ServerDownException or ServerNoResponseException from a
     * handler, or MessageHandleException when a handler returns false. Rows after the one that
     * throws stay in the database for a later pass. handledMsgTypes is local to one call, so
     * "handle once per type" holds only within a single list.
     */
    private fun processMessages(retryMsgQuery: List<RetryMsg>?) {
        if (retryMsgQuery == null || retryMsgQuery.isEmpty()) {
            LogFacade.logInfo("No messages in retry DB")
            return
        }

        val handledMsgTypes = HashSet<String>()

        LogFacade.logInfo("There are " + retryMsgQuery.size + " messages in retry DB")

        for (retryMsg in retryMsgQuery) {
            var finalRetryMsg = retryMsg
            // Used only in log lines; it stays empty when targetUrl is null or empty.
            var msgUrl = ""
            // The -1 fallback is used in logs and in the latest-message comparison below.
            val msgId = finalRetryMsg.id ?: -1L

            if (finalRetryMsg.targetUrl != null && finalRetryMsg.targetUrl?.isNotEmpty() == true) {
                // Deleted through the DAO directly rather than defaultCleanMsg, so a delete error
                // here propagates to the caller.
                if (isBadUrl(finalRetryMsg.targetUrl!!)) {
                    // If the retryMsg is a bad message then clean it from DB
                    retryMsgDao.delete(finalRetryMsg)
                    continue
                }

                val endIndex = finalRetryMsg.targetUrl?.indexOf("?")?.takeIf { it != -1 } ?: finalRetryMsg.targetUrl?.length
                endIndex?.let {
                    msgUrl = finalRetryMsg.targetUrl!!.substring(0, it)
                }
            }

            // Delete the message if its TTL has passed
            if (finalRetryMsg.ttl < DateTime(DateTimeZone.UTC).millis) {
                LogFacade.logWarning("TTL passed for message #${msgId}" + " : " + msgUrl + ". Deleting from DB.")
                defaultCleanMsg(finalRetryMsg)
                continue
            }
            var shouldHandleMessage = true

            // For aggregated message types only the latest message of the type is sent, older ones are deleted
            val messageType = finalRetryMsg.retryType
            // valueOf throws IllegalArgumentException for a name not in RetryMsgType. Neither
            // phase catches that, so it reaches the outer catch.
            val retryType = RetryMsgType.valueOf(messageType)
            val shouldAggregateCallsWithSameIdenticalUrl =
                msgFactory.isAggregateAppListEnabled(retryType)
            // The two flags never both hold: a type that aggregates is never treated as a threat
            // report.
            val isThreatReport = !shouldAggregateCallsWithSameIdenticalUrl && msgFactory.isThreatList(retryType)

            if (shouldAggregateCallsWithSameIdenticalUrl) {
                if (!handledMsgTypes.contains(messageType)) {
                    LogFacade.logInfo("We need to handle only the latest message type " + messageType)
                    // The lookup runs only for the first row of a type in this list; after the
                    // type is recorded, later rows go straight to the skip check.
                    val findLastMsg = retryMsgDao.findByUrl(messageType)

                    if (findLastMsg != null) {
                        // Example: rows 5 and 8 of one type, where findByUrl returns 8. Processing
                        // 5 deletes 5 and handles 8 in its place. When row 8 comes up in the list,
                        // its type is already recorded, so it is skipped and deleted as handled.
                        if (findLastMsg.id == null || findLastMsg.id != msgId) {
                            LogFacade.logInfo("We have an newer message " + findLastMsg.id + " so we will delete the older " + msgId)
                            // Delete the older msg
                            defaultCleanMsg(finalRetryMsg)
                        }

                        // An expired latest message is deleted and the loop moves on without
                        // recording the type, so the next row of that type repeats the lookup.
                        if (findLastMsg.ttl < DateTime(DateTimeZone.UTC).millis) {
                            LogFacade.logWarning("TTL passed for message #" + (findLastMsg.id ?: -1L) + ". Deleting from DB.")
                            defaultCleanMsg(findLastMsg)
                            continue
                        }
                        LogFacade.logInfo("We found the latest message type " + messageType + " [#msgId: " + msgId + "] and we will only handle it")
                        finalRetryMsg = findLastMsg
                    }
                }
            }

            // Applies only to aggregated and threat-report types; other types may be handled any
            // number of times in one list.
            if ((isThreatReport || shouldAggregateCallsWithSameIdenticalUrl)
                && handledMsgTypes.contains(messageType)) {
                LogFacade.logInfo("We already handled this message type: " + messageType + " [#msgId: " + msgId + "]. this type of messages should be handled only once. No need to handle it again")
                shouldHandleMessage = false
            }

            val handleSuccess: Boolean

            if (shouldHandleMessage) {
                // Get the appropriate handler for this msg
                val handler: RetryMsgHandler? = msgFactory.getHandler(retryType)

                if (handler == null) {
                    // If no handler is found the msg counts as handled and is deleted
                    LogFacade.logDebug("Failed to create handler for msg: [#" + msgId + " : " + messageType + " " + msgUrl + "]")
                    handleSuccess = true
                } else {
                    LogFacade.logInfo("Start handling msg: [#" + msgId + " : " + messageType + " " + msgUrl + "]")
                    // On either server exception the priority is cleared and saved before
                    // rethrowing, so the row stays in the database with priority 0.
                    try {
                        handleSuccess = handler.handleMsg(finalRetryMsg)
                    } catch (e: ServerDownException) {
                        resetPriority(finalRetryMsg)
                        throw e
                    } catch (e: ServerNoResponseException) {
                        resetPriority(finalRetryMsg)
                        throw e
                    }
                }
            } else {
                // A skipped duplicate counts as success and is deleted below.
                handleSuccess = true
            }

            if (handleSuccess) {
                LogFacade.logInfo("Handling msg: [#" + msgId + " : " + messageType + " " + msgUrl + "] succeeded. Deleting msg from DB. ")
                defaultCleanMsg(finalRetryMsg)
            } else {
                // Throwing keeps this row in the database and leaves the rest of the list
                // unprocessed.
                LogFacade.logInfo("Handling msg [#" + msgId + " : " + messageType + " " + msgUrl + "] failed. Stop retry service.")
                // Stop processing on failure
                throw MessageHandleException()
            }

            // The type is recorded only after successful handling, because a failure has already
            // thrown above.
            if (isThreatReport
                || shouldAggregateCallsWithSameIdenticalUrl) {
                handledMsgTypes.add(messageType)
            }
        }
    }

    /**
     * Ignores null and swallows delete errors after logging them, so a failed delete never stops
     * the loop.
     */
    private fun defaultCleanMsg(retryMsg: RetryMsg?) {
        if (retryMsg != null) {
            try {
                retryMsgDao.delete(retryMsg)
            } catch (e: Exception) {
                LogFacade.logError("Could not delete message from DB.", e)
            }
        }
    }

    /**
     * Writes to the DAO only when priority is null or non-zero; a row already at 0 is not updated
     * again.
     */
    private fun resetPriority(retryMsg: RetryMsg) {
        val msgId = retryMsg.priority
        if (msgId == null || msgId != 0) {
            retryMsg.priority = 0
            retryMsgDao.update(retryMsg)
        }
    }

    /**
     * The fixed string by which this handler's type is reported.
     */
    override fun getJobHandlerType(): String {
        return "RETRY_MSG_QUEUE_JOB"
    }

    private fun isBadUrl(msgUrl: String): Boolean {
        if (msgUrl.startsWith("http://null/") || msgUrl.startsWith("https://null/")) {
            LogFacade.logWarning("Bad url (will be removed) : $msgUrl")
            return true
        }
        return false
    }
}
