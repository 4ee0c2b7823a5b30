/*
 * Enqueues a "LOGS_UPLOADER_JOB" only when utils reports internet connectivity, then stores the
 * current time in DeviceSettings as the last upload time. The Boolean result tells the caller
 * whether that happened. For each UploadType except Interval, the job gets a report label built
 * from the type and the optional description; Interval runs get null input data.
 */
package com.gallarix.core.common.logging.upload

import org.joda.time.DateTime
import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.preferences.DeviceSettings
import com.gallarix.core.common.utils.Utils
import org.apache.commons.lang3.StringUtils

class LogUploadManager(private val persistenceManager: DeviceSettings, private val utils: Utils, private val jobEnqueue: IJobEnqueue) {

    enum class UploadType {
        General,
        SpeedTest,
        Registration,
        Interval
    }

    fun uploadLogs(type: UploadType, description: String?): Boolean {
        val shouldSendLogs = utils.checkInternetConnectivity()
        if(shouldSendLogs) {
            // The local description shadows the parameter. For example, SpeedTest with "slow"
            // gives "_REPORT_SpeedTest.to_slow", and SpeedTest with null or "" gives
            // "_REPORT_SpeedTest".
            val description = if(StringUtils.isNotEmpty(description)) "_REPORT_$type.to_$description" else "_REPORT_$type"
            var inputData: Map<String, String>? = null
            if (type != UploadType.Interval) {
                inputData = mapOf("com.lacoon.common.logging.ACTION_ALARM_USER_REQUESTED_TO_LOAD" to description)
            }
            jobEnqueue.startJob("LOGS_UPLOADER_JOB", IJobEnqueue.JobHandlerPolicy.KEEP, inputData)
            // The time is recorded when the job is enqueued, not when the upload finishes.
            updateLastUploadTime()
        } else {
            LogFacade.logInfo("No internet connectivity, won't upload logs")
        }
        return shouldSendLogs
    }

    private fun updateLastUploadTime() {
        val now = DateTime.now()
        persistenceManager.setLastLogsUploadTime(now.millis)
    }

}
