/*
 * Sends stored event messages to the server in batches grouped by type, unless the device is
 * offline or ServerDownState records a full or partial outage. executeJob checks those conditions,
 * then loops reading rows not yet seen in this run and passes them to processEventMessages. That
 * method deletes expired rows, hands each type's list to one handler from EventMsgHandlerFactory
 * and deletes the list on success. Outage exceptions thrown by a handler come back to executeJob,
 * which reads the matching down window and reschedules through EventMsgQueueJob.startJobAfter. A
 * handler returning false ends the run quietly with SUCCESS.
 */
package com.gallarix.core.components.jobs.providers

import android.content.Context
import com.gallarix.core.collections.MapCompat
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.token.ServerDownState
import com.gallarix.core.common.token.DownWindow
import com.gallarix.core.common.utils.Utils
import com.gallarix.core.dao.EventMsgDao
import com.gallarix.core.exceptions.MessageHandleException
import com.gallarix.core.exceptions.ServerDownException
import com.gallarix.core.exceptions.ServerNoResponseException
import com.gallarix.core.model.EventMsg
import com.gallarix.core.retry_msg.EventMsgHandlerFactory
import com.gallarix.core.retry_msg.EventMsgQueueJob
import com.gallarix.core.retry_msg.types.EventType
import java.util.concurrent.TimeUnit

class EventMsgQueueJobHandler(private val utils: Utils,
                              private val eventMsgDao: EventMsgDao,
                              private val msgFactory: EventMsgHandlerFactory,
                              private val timeOutPersistenceManager: ServerDownState,
                              private val msgManager: EventMsgQueueJob) : IJobHandler {

    override fun getJobHandlerType(): String {
        return EVENT_MSG_QUEUE_JOB
    }

    @Synchronized
    override fun executeJob(inputData: Map<String, Any>, context: Context): IJobHandler.JobHandlerResult {
        try {

            val className: String = MapCompat.getOrDefaultCompat(inputData, "className", "") as String
            LogFacade.logInfo("EventMsgQueueJobHandler started from class:$className")

            // Defaults to true, and passing false skips the check. When offline the job returns
            // SUCCESS without rescheduling itself.
            val checkConnectivity: Boolean = MapCompat.getOrDefaultCompat(inputData, "checkConnectivity", true) as Boolean
            if(checkConnectivity && !utils.isConnected()) {
                LogFacade.logInfo("Not connected to internet - exit.")
                return IJobHandler.JobHandlerResult.SUCCESS
            }

            val serverStatus: DownWindow = timeOutPersistenceManager.downWindow
            if (serverStatus.isDown) {
                // Example: retryTimestamp 90 000 ms after now gives a delay of 90 000, logged as
                // 90 seconds and passed to startJobAfter. A timestamp already passed gives zero or
                // less, so only a debug line is written and the job ends without sending or
                // rescheduling.
                val delayTimeInMillis: Long = serverStatus.retryTimestamp - System.currentTimeMillis()
                if (delayTimeInMillis > 0) {
                    LogFacade.logInfo("Server is down, will try in: " + TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis) + " seconds from now")
                    msgManager.startJobAfter(delayTimeInMillis)
                } else {
                    LogFacade.logDebug("Server is down but the delayTimeInMillis is illegal $delayTimeInMillis")
                }
                return IJobHandler.JobHandlerResult.SUCCESS
            }

            // Exceptions from sending are caught below and the job still returns SUCCESS. A
            // MessageHandleException leaves the failed type's rows, and any types not yet reached,
            // in the table for a later run.
            try {
                val fallbackStatus: DownWindow = timeOutPersistenceManager.partlyDownWindow
                // Partial outage is tracked by a separate down window with its own retry time.
                if (!fallbackStatus.isDown) {
                    // Repeats until a read brings no rows not already read in this run. Handled
                    // messages are deleted inside each pass.
                    val seenIds = HashSet<Long?>()
                    do {
                        val msgList = try {
                            // HashSet.add returns false for an id already in the set, so rows left
                            // from an earlier pass, such as ones whose delete failed, are not sent
                            // twice. Rows with a null id share one entry, so only the first of
                            // them passes in a run. Example: pass one reads 1, 2, 3; pass two
                            // reads 3 and a new 4 and keeps only 4; pass three keeps nothing and
                            // the loop ends.
                            eventMsgDao.all?.filter { seenIds.add(it.id) }
                        } catch (e: Exception) {
                            LogFacade.logError("Could not select all event messages from DB. Exiting service.", e)
                            return IJobHandler.JobHandlerResult.FAILURE
                        }

                        processEventMessages(msgList)
                    } while (!msgList.isNullOrEmpty())
                } else {
                    val retryTimeMillis: Long = fallbackStatus.retryTimestamp
                    val delayTimeInMillis = retryTimeMillis - System.currentTimeMillis()
                    if (delayTimeInMillis > 0) {
                        LogFacade.logInfo("Server is partially down, not trying to send messages to server until: " + retryTimeMillis + ". schedule in: " + TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis) + " seconds from now")
                        msgManager.startJobAfter(delayTimeInMillis)
                    } else {
                        LogFacade.logDebug("Server is down but the delayTimeInMillis is illegal $delayTimeInMillis")
                    }
                }
            } catch (e: ServerDownException) {
                // Only this path records a partial outage; the delay comes from the window just
                // updated.
                timeOutPersistenceManager.markServerPartlyDown()
                val fallbackStatus: DownWindow = timeOutPersistenceManager.partlyDownWindow
                val delayTimeInMillis: Long = fallbackStatus.delayMillis
                if (delayTimeInMillis > 0) {
                    LogFacade.logInfo("Server is partially down, will try again in: " + TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis) + " seconds from now")
                    msgManager.startJobAfter(delayTimeInMillis)
                } else {
                    LogFacade.logDebug("Server is partially down but the delayTimeInMillis is illegal $delayTimeInMillis")
                }
            } catch (e: ServerNoResponseException) {
                // Reschedules from delayMillis of the full down window as read after the failure;
                // a value of zero or less only logs and does not reschedule.
                LogFacade.logWarning("Got 502 from server. Server is down")
                timeOutPersistenceManager.lastMarkedDownAt
                val serverVerifier: DownWindow = timeOutPersistenceManager.downWindow
                val delayTimeInMillis: Long = serverVerifier.delayMillis
                if (delayTimeInMillis > 0) {
                    LogFacade.logInfo("Server is down, will try again in: " + TimeUnit.MILLISECONDS.toSeconds(delayTimeInMillis) + " seconds from now")
                    msgManager.startJobAfter(delayTimeInMillis)
                } else {
                    LogFacade.logDebug("Server is down but the delayTimeInMillis is illegal $delayTimeInMillis")
                }
            } catch (e: MessageHandleException) {
                // do nothing
            }
        } catch (e: Exception) {
            // Other exceptions, such as an unknown type name in EventType.valueOf or a null
            // handler, end here with FAILURE.
            LogFacade.logError("Failed to executeJob EventMsgQueueJobHandler", e)
            return IJobHandler.JobHandlerResult.FAILURE
        }
        return IJobHandler.JobHandlerResult.SUCCESS
    }

    private fun processEventMessages(msgList: List<EventMsg>?) {
        if (!msgList.isNullOrEmpty()) {
            val msgMap: HashMap<String, MutableList<EventMsg>> = HashMap<String, MutableList<EventMsg>>()
            for (msg: EventMsg in msgList) {
                val id: Long? = msg.id
                // DateTime millis is epoch milliseconds, so the UTC zone doesn't change the
                // comparison. Expired rows are deleted and left out of the groups; a failed delete
                // is only logged.
                if (msg.ttl < org.joda.time.DateTime(org.joda.time.DateTimeZone.UTC).millis) {
                    LogFacade.logWarning(("TTL passed for message [$id ${msg.type}]. Deleting from DB."))
                    try {
                        eventMsgDao.delete(msg)
                    } catch (e: Exception) {
                        LogFacade.logError("Could not delete message from DB.", e)
                    }

                } else {
                    val type: String = msg.type
                    // Each list keeps the read order within its type. HashMap gives no order
                    // between types, so which type is sent first is unspecified.
                    if (!msgMap.containsKey(type) || msgMap[type] == null) {
                        val list: MutableList<EventMsg> = ArrayList<EventMsg>()
                        list.add(msg)
                        msgMap[type] = list
                    } else {
                        msgMap[type]!!.add(msg)
                    }
                }
            }
            for ((key, value) in msgMap) {
                val eventMsgHandler = msgFactory.createMsgHandler(EventType.valueOf(key))
                LogFacade.logInfo("Start handling msg: [$key]")
                // Outage exceptions reach executeJob, which reschedules. A false result stops all
                // remaining types by throwing MessageHandleException.
                val res = try {
                    eventMsgHandler!!.handleMsgs(value)
                } catch (ex: ServerDownException) {
                    throw ex
                } catch (ex: ServerNoResponseException) {
                    throw ex
                }
                if(!res) {
                    LogFacade.logInfo("Handling msg [$key] failed. Stop event queue service. ")
                    throw MessageHandleException()
                }

                LogFacade.logInfo("Handling msg: [$key] succeeded. Deleting msg from DB. ")
                // A failed delete stops deleting the rest of this type's list but not later types.
                // The rows left are filtered out by seenIds for the rest of this run, so they are
                // sent again only in a later run.
                try {
                    for (msg: EventMsg in value) {
                        eventMsgDao.delete(msg)
                    }
                } catch (e: Exception) {
                    LogFacade.logError("Could not delete message from DB.", e)
                }
            }
        } else {
            LogFacade.logInfo("No messages in event msg DB")
        }
    }

    companion object {
        const val EVENT_MSG_QUEUE_JOB = "EVENT_MSG_QUEUE_JOB"
    }
}
