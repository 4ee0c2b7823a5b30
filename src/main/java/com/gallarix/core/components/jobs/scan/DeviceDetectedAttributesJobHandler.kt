package com.gallarix.core.components.jobs.scan

import android.content.Context
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import com.gallarix.core.collections.MapCompat
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.dao.RetryMsgDao
import com.gallarix.core.model.RetryMsg
import com.gallarix.core.retry_msg.RetrySendMsgManager
import com.gallarix.core.retry_msg.types.RetryMsgType

class DeviceDetectedAttributesJobHandler(private val mRetryManager: RetrySendMsgManager, private val mRetryMsgDao : RetryMsgDao) : IJobHandler {

    override fun getJobHandlerType(): String = JOB_TYPE

    companion object {
        private const val JOB_TYPE = "DEVICE_DETECTED_ATTRIBUTE_JOB"

        fun createInputData(shouldPerformPeriodicScan: Boolean): Map<String, Any> {
            return mapOf(
                    "periodicScan" to shouldPerformPeriodicScan
            )
        }
    }

     override fun executeJob(inputData: Map<String, Any>, context: Context): IJobHandler.JobHandlerResult {

        // A missing flag counts as false. A value that is not a Boolean throws ClassCastException
        // here, outside the try, so it is not reported as FAILURE.
        val isPeriodicScan: Boolean = MapCompat.getOrDefaultCompat(inputData, "periodicScan", false) as Boolean

        try {
            val isPeriodicScanString: String = if(isPeriodicScan) {
                                                    "periodicScan"
                                               } else {""}

            LogFacade.logInfo("periodic scan: $isPeriodicScan")
            // Expires three days after now in UTC. For example, a run at noon UTC gives noon UTC
            // three days later.
            var msg = RetryMsg(
                    "",
                    RetryMsgType.SMS_SCAN.name,
                    isPeriodicScanString,
                    "",
                    "",
                    1,
                    DateTime(DateTimeZone.UTC).plusDays(3).millis,
                    0
            )
            mRetryMsgDao.update(msg)

            msg = RetryMsg(
                    "",
                    RetryMsgType.DEVICE_DETECTED_ATTRIBUTES.name,
                    "",
                    null,
                    "",
                    1,
                    DateTime(DateTimeZone.UTC).plusDays(3).millis,
                    0
            )
            // A failure here leaves the SMS_SCAN row from the first update already written.
            mRetryMsgDao.update(msg)

            // Both rows are written before the retry is scheduled.
            mRetryManager.scheduleRetry("DeviceDetectedAttributesJobHandler")
        }
        catch (e: Exception) {
            LogFacade.logError("DeviceDetectedAttributesJobHandler: executeJob: Got the following error when trying to save properties handler to retry msg mechanism", e)
            return IJobHandler.JobHandlerResult.FAILURE
        }
        return IJobHandler.JobHandlerResult.SUCCESS
    }
}
