/*
 * Base for schedulers that run a retry job of a subclass-defined type through an IJobEnqueue.
 * Subclasses supply the job type and the number of pending messages. startJob checks that count
 * and enqueues only when it is above zero. scheduleHourly, startJobAfter and stop enqueue or
 * cancel without checking it.
 */
package com.gallarix.core.retry_msg

import android.content.Context
import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.utils.Period
import java.util.HashMap

abstract class RetryJobScheduler(
        private var context: Context,
        private val name: String,
        private val jobEnqueue: IJobEnqueue) {

    companion object {
        const val CHECK_CONNECTIVITY: String = "checkConnectivity"
    }

    abstract fun getJobType(): String

    abstract fun countPendingMessages(): Int

    fun scheduleHourly() {
        LogFacade.logVerbose("Schedule for $name with interval of: " + Period.ONE_HOUR)
        jobEnqueue.schedule(Period.ONE_HOUR.value.toLong(), getJobType(), null)
    }

    /**
     * Negative delays are clamped to 0. With a positive delay, the job is enqueued with that delay
     * and the input carries only className. For example, a delay of 5000 starts the job after 5000
     * ms without the connectivity flag. With zero delay, the job is enqueued under the KEEP
     * policy, and the input also carries checkConnectivity. Nothing is enqueued when
     * countPendingMessages returns 0 or less.
     */
    fun startJob(className: String, delay: Long = 0, checkConnectivity: Boolean = true) {
        val jobInput = HashMap<String, Any>()
        jobInput["className"] = className

        var delayParam = delay
        if (delayParam < 0) delayParam = 0
        val connectivityRequired = checkConnectivity

        val messagesCount = countPendingMessages()
        if (messagesCount > 0) {
            LogFacade.logInfo("Start $name now from: $className, number of messages in DB: $messagesCount, delay: $delayParam")

            if (delayParam > 0) {
                jobEnqueue.startJob(getJobType(), delayParam, jobInput, null, false)
            } else {
                jobInput[CHECK_CONNECTIVITY] = connectivityRequired
                jobEnqueue.startJob(getJobType(), IJobEnqueue.JobHandlerPolicy.KEEP, jobInput, null, false)
            }
        } else {
            LogFacade.logVerbose("There are no messages in the $name DB. we will not schedule the retry service")
        }
    }

    fun startJob(className: String, checkConnectivity: Boolean) = startJob(className, 0, checkConnectivity)

    fun startJob(className: String) = startJob(className, 0, true)

    fun startJobAfter(millis: Long) {
        LogFacade.logVerbose("Start $name in $millis milliseconds")
        jobEnqueue.startJob(getJobType(), millis, null, null, false)
    }

    fun stop() {
        LogFacade.logVerbose("Stopping $name scheduler.")
        // Cancels the periodic jobs of this type, including the one set up by scheduleHourly.
        jobEnqueue.cancelAllPeriodicJobsByType(getJobType(), -1)
    }

}
