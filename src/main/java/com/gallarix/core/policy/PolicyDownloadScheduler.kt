/*
 * Controls the job of type POLICY_DOWNLOAD_JOB, which can be armed after the configured interval,
 * after a caller-given quiet period, or half an hour out after a failure. cancelDownload clears
 * every pending job of that type, whichever method armed it. An immediate download can go two
 * ways: startDownload queues a POLICY retry message through RetrySendMsgManager, while
 * downloadPolicyNow calls the handler directly.
 */
package com.gallarix.core.policy

import javax.inject.Provider
import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.preferences.DeviceSettings
import com.gallarix.core.common.utils.Utils
import com.gallarix.core.model.RetryMsg
import com.gallarix.core.retry_msg.PolicyRetrySendMsgHandler
import com.gallarix.core.retry_msg.RetrySendMsgManager
import com.gallarix.core.retry_msg.types.RetryMsgType
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

internal class PolicyDownloadScheduler(
        private val jobEnqueue: IJobEnqueue,
        private val retrySendMsgManager: RetrySendMsgManager,
        private val persistenceManager: DeviceSettings,
        private val utils: Utils,
        private val policyRetrySendMsgHandler: Provider<PolicyRetrySendMsgHandler>
) {

    /**
     * Works like the ODD daily download but with the policy job type; runAt is computed only for
     * the log line.
     */
    fun scheduleDailyDownload(configurationToUpload: HashSet<String>) {
        // Schedule new job for download after the configured interval.
        LogFacade.logInfo("scheduling daily policy download...")
        val time = persistenceManager.dynamicConfigurationInterval
        val runAt = (System.currentTimeMillis() + time)
        LogFacade.logInfo("Policy will be downloaded at: ${utils.formatDate(runAt)} with interval of $time")
        val newJob = persistenceManager.containsKey(configurationToUpload, "get_dynamic_configuration_interval")
        jobEnqueue.schedule(time, "POLICY_DOWNLOAD_JOB", null, jobEnqueue.getPolicy(newJob))
    }

    fun scheduleRetry() {
        // Try again a bit later
        LogFacade.logInfo("scheduling policy retry...")
        // Unlike the daily schedule, the retry uses startJob with a fixed 1,800,000 ms delay and
        // no job policy.
        jobEnqueue.startJob("POLICY_DOWNLOAD_JOB", 30 * 60 * 1000L, null) // 30 minutes
        LogFacade.logInfo("will try download policy again in half hour")
    }

    fun cancelDownload() {
        // Cancel any scheduled job
        LogFacade.logInfo("canceling policy download scheduling...")
        jobEnqueue.cancelAllJobsByType("POLICY_DOWNLOAD_JOB")
    }

    /**
     * Queues through startDownload with priority 99 rather than calling the handler as
     * downloadPolicyNow does.
     */
    fun downloadNow() = startDownload(99)

    fun downloadPolicyNow() {
        // Provider.get runs on each call, so the handler is obtained only when a direct download
        // is asked for.
        policyRetrySendMsgHandler.get().downloadPolicy()
    }

    fun startDownload(priority: Int) {
        LogFacade.logInfo("Starts downloading policy with priority", priority)
        try {
            // Holds the POLICY type name, a 1, a UTC timestamp three days ahead and the priority,
            // with empty strings elsewhere.
            val retryMsg = RetryMsg(
                    "",
                    RetryMsgType.POLICY.name,
                    "",
                    "",
                    "",
                    1,
                    DateTime(DateTimeZone.UTC).plusDays(3).millis,
                    priority
                    )
            retrySendMsgManager.addRetryMsg("PolicyManager", RetryMsgType.POLICY, retryMsg)
        } catch (exception: Exception) {
            LogFacade.logWarning("Can't start downloading policy")
        }
    }

    /**
     * The delay is relative: a quietPeriodTime of 60,000 runs the job about one minute from now,
     * as the log line reports.
     */
    fun scheduleAfterBulk(quietPeriodTime: Long) {
        // schedule new job for download after quiet period time
        LogFacade.logInfo("scheduling policy after bulk...")
        jobEnqueue.startJob("POLICY_DOWNLOAD_JOB", quietPeriodTime, null)
        LogFacade.logInfo("We will try to download policy at: ${utils.formatDate(System.currentTimeMillis() + quietPeriodTime)}")
    }

    companion object
}
