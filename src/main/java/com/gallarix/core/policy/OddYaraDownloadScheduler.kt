/*
 * Controls the job of type ODD_DOWNLOAD_JOB, which can be armed after the configured interval,
 * re-armed half an hour out after a failure, or cleared of every pending instance. downloadNow
 * skips the job and queues an ODD retry message with RetrySendMsgManager instead. initOdd only
 * forwards to oddUtils.init.
 */
package com.gallarix.core.policy

import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.preferences.DeviceSettings
import com.gallarix.core.common.utils.ODDUtils
import com.gallarix.core.common.utils.Utils
import com.gallarix.core.model.RetryMsg
import com.gallarix.core.retry_msg.RetrySendMsgManager
import com.gallarix.core.retry_msg.types.RetryMsgType
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

internal class OddYaraDownloadScheduler(
    private val jobEnqueue: IJobEnqueue,
    private val retrySendMsgManager: RetrySendMsgManager,
    private val persistenceManager: DeviceSettings,
    private val utils: Utils,
    private var oddUtils: ODDUtils
) {

    /**
     * Yara file names.
     */
    private val oldFiles by lazy { listOf("dex.yara", "manifest.yara") }

    fun scheduleDailyDownload(configurationToUpload: HashSet<String>) {
        // Schedule new job for download after the configured interval.
        LogFacade.logInfo("scheduling daily ODD yara files download...")
        // The interval is in milliseconds, since it is added to currentTimeMillis; 86,400,000
        // makes the job due one day from now.
        val time = persistenceManager.dynamicConfigurationInterval
        // runAt only feeds the log line; schedule gets the relative delay time.
        val runAt = (System.currentTimeMillis() + time)
        LogFacade.logInfo("ODD yara files will be downloaded at: ${utils.formatDate(runAt)} with interval of $time")
        // newJob is what containsKey returns for the uploaded keys and the interval key, and
        // getPolicy maps it to how the job is enqueued.
        val newJob = persistenceManager.containsKey(
            configurationToUpload,
            "get_dynamic_configuration_interval"
        )
        jobEnqueue.schedule(time, "ODD_DOWNLOAD_JOB", null, jobEnqueue.getPolicy(newJob))
    }

    fun scheduleRetry() {
        // Try again a bit later
        LogFacade.logInfo("scheduling ODD yara files retry...")
        jobEnqueue.startJob("ODD_DOWNLOAD_JOB", 30 * 60 * 1000L, null) // 30 minutes
        LogFacade.logInfo("will try download ODD yara files again half hour")
    }

    fun cancelDownload() {
        // Cancel any scheduled job
        LogFacade.logInfo("canceling ODD yara files download scheduling...")
        // The type string must match the one passed to schedule and startJob, or those jobs would
        // survive the cancel.
        jobEnqueue.cancelAllJobsByType("ODD_DOWNLOAD_JOB")
    }

    fun downloadNow() {
        // Uses priority 0, whereas the policy scheduler's downloadNow uses 99.
        startDownload(0)
    }

    private fun startDownload(priority: Int) {
        LogFacade.logInfo("Starts downloading ODD yara files with priority $priority")
        try {
            // Carries the ODD type name, a 1, a UTC timestamp three days after now and the
            // priority; the other strings stay empty.
            val retryMsg = RetryMsg(
                "",
                RetryMsgType.ODD.name,
                "",
                "",
                "",
                1,
                DateTime(DateTimeZone.UTC).plusDays(3).millis,
                priority
            )
            retrySendMsgManager.addRetryMsg("ODDManager", RetryMsgType.ODD, retryMsg)
        } catch (exception: Exception) {
            LogFacade.logWarning("Can't start downloading ODD yara files")
        }
    }
    fun initOdd() {
        LogFacade.logInfo("ODD is enabled, calling init")
        oddUtils.init()
    }

    companion object
}
