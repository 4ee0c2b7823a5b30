package com.gallarix.core.components.jobs.device

import android.content.Context
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import com.gallarix.core.collections.MapCompat
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.model.RetryMsg
import com.gallarix.core.retry_msg.DeviceMsgManager
import com.gallarix.core.retry_msg.types.RetryMsgType

class DevicePropertiesJobHandler(private val mDeviceMsgManager: DeviceMsgManager) : IJobHandler {

    override fun getJobHandlerType(): String = JOB_TYPE

    companion object {

        private const val JOB_TYPE = "DEVICE_PROPERTIES_JOB"
        /**
         * These keys are public so callers build input data with the same strings executeJob
         * reads.
         */
        const val PROPERTY_DATA = "DevicePropService.props.extra"
        const val PRIORITY = "DevicePropService.props.priority"
        const val TYPE = "DevicePropService.props.type"
    }

    override fun executeJob(inputData: Map<String, Any>, context: Context): IJobHandler.JobHandlerResult {
        try {
            LogFacade.logInfo("DevicePropertiesJobHandler: Starting the DevicePropertiesJob")

            // Missing entries default to an empty string and priority 0. A value of the wrong type
            // throws ClassCastException, and the outer catch turns it into FAILURE.
            val dataJson = MapCompat.getOrDefaultCompat(inputData, PROPERTY_DATA, "") as String
            val priority = MapCompat.getOrDefaultCompat(inputData, PRIORITY, 0) as Int
            val type = MapCompat.getOrDefaultCompat(inputData, TYPE, "") as String

            LogFacade.logVerbose("Got data json:", dataJson, " priority:", priority, " type:", type)
            try {
                // Expires three days after now in UTC. The input priority is passed through
                // unchanged.
                val retryMsg = RetryMsg(
                        "",
                        RetryMsgType.PROPERTIES_LIST.name,
                        type,
                        dataJson,
                        "",
                        1,
                        DateTime(DateTimeZone.UTC).plusDays(3).millis,
                        priority
                )
                mDeviceMsgManager.addRetryMsg(retryMsg)
                // The message is queued before the retry is scheduled.
                mDeviceMsgManager.triggerSend("DevicePropertiesJob")
            } catch (e: Exception) {
                LogFacade.logError("Got the following error when trying to save properties handler to retry msg mechanism", e)
                return IJobHandler.JobHandlerResult.FAILURE
            }
        } catch (e: Exception) {
            LogFacade.logError("DevicePropertiesJobHandler: General error while trying to execute job.", e)
            return IJobHandler.JobHandlerResult.FAILURE
        }
        return IJobHandler.JobHandlerResult.SUCCESS
    }
}
