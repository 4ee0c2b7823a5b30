package com.gallarix.core.configuration

import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.preferences.DeviceSettings
import com.gallarix.core.common.utils.Utils

class DeviceConfigurationManager constructor(
        private val mJobEnqueue: IJobEnqueue,
        private val mPersistenceManager: DeviceSettings,
        private val mUtils: Utils) {

    companion object {
        private const val TAG = "DeviceConfigurationManager"
    }

    /**
     * Starts the device-configuration task.
     */
    fun runDeviceConfigurationNow() {
        LogFacade.logInfo("runDeviceConfigurationNow")
        // Uses KEEP here, whereas scheduleDaily picks its policy from applyImmediately.
        mJobEnqueue.startJob("DEVICE_CONFIGURATION_JOB", IJobEnqueue.JobHandlerPolicy.KEEP)

    }


    fun scheduleDaily(applyImmediately: Boolean = false) {
        LogFacade.logInfo("scheduling daily device config...")

        val interval = mPersistenceManager.dynamicConfigurationInterval
        // The interval is in milliseconds and this time only feeds the log. For example,
        // 86,400,000 logs a time one day from now, but schedule() gets the relative interval.
        val downloadTime = System.currentTimeMillis() + interval
        LogFacade.logInfo("Device config will be downloaded at: ${mUtils.formatDate(downloadTime)} with interval of $interval")

        mJobEnqueue.schedule(interval,
                "DEVICE_CONFIGURATION_JOB", null, mJobEnqueue.getPolicy(applyImmediately))


    }

    fun scheduleBulk(bulkTimeAtMillis: Long) {
        LogFacade.logInfo("scheduling device config after bulk...")

        val formattedDownloadTime = mUtils.formatDate(bulkTimeAtMillis)

        // Unlike scheduleDaily, this passes the given absolute time rather than an interval, with
        // no input data and no policy.
        mJobEnqueue.startJob("DEVICE_CONFIGURATION_JOB", bulkTimeAtMillis, null, null)

        LogFacade.logInfo("DeviceConfig will be checked at: $formattedDownloadTime")
    }


}
