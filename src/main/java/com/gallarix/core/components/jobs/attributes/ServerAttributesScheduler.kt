package com.gallarix.core.components.jobs.attributes

import android.app.AlarmManager
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.preferences.DeviceSettings
import com.gallarix.core.common.utils.Utils
import com.gallarix.core.model.RetryMsg
import com.gallarix.core.retry_msg.RetrySendMsgManager
import com.gallarix.core.retry_msg.types.RetryMsgType

class ServerAttributesScheduler constructor(private val mRetrySendMsgManager: RetrySendMsgManager,
                                            private val mUtils: Utils,
                                            private val mJobEnqueue: IJobEnqueue,
                                            private val mPersistenceManager: DeviceSettings) {

    companion object {
        /**
         * Query for server detected attributes every 30 minutes.
         */
        const val QUERY_RATE = AlarmManager.INTERVAL_HALF_HOUR
    }

    fun scheduleServerAttributes() {
        LogFacade.logInfo("scheduling server attributes retry...")

        // QUERY_RATE is 30 minutes in milliseconds (1,800,000), and no input data is attached.
        mJobEnqueue.startJob("SERVER_DETECTED_ATTRIBUTES_JOB",
                QUERY_RATE,
                null)

        LogFacade.logInfo("will try server attributes again half hour")
    }

    fun cancelServerAttributes() {
        LogFacade.logInfo("canceling server attributes scheduling...")

        // Cancels by job type only, so every pending server-attributes job is removed, whatever
        // its schedule.
        mJobEnqueue.cancelAllJobsByType("SERVER_DETECTED_ATTRIBUTES_JOB")
    }

    /**
     * Add retry message to the queue due to server attributes that was not sent.
     */
    fun queueRetryMessage() {
        try {
            // Only the type and a count of 1 are filled in. The last value is an absolute UTC time
            // three days ahead, e.g. now + 259,200,000 ms.
            val msg = RetryMsg(

                    "",
                    RetryMsgType.SERVER_ATTRIBUTES.name,
                    "",
                    "",
                    "",
                    1,
                    DateTime(DateTimeZone.UTC)
                            .plusDays(3)
                            .millis

            )
            mRetrySendMsgManager.addRetryMsg("ServerDetectedAttributesManager",
                    RetryMsgType.SERVER_ATTRIBUTES, msg)

        } catch (e: Exception) {
            // Any failure while building or queueing the message is logged and swallowed, so
            // callers never see an exception.
            LogFacade.logWarning("Can't start server attributes")
        }
    }


}
